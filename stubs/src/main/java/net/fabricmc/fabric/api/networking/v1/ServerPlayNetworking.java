// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** In process, through the registered codecs: send() records the copy that arrives on the player and hands it to the client receivers if this is the client's player. */
public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        CustomPacketPayload copy = PayloadTypeRegistry.clientboundPlay().wire(payload);
        player.sent.add(copy);
        // The client receiver runs inside this call, not later on the client thread as in Fabric.
        if (ClientPlayNetworking.connection() == player) ClientPlayNetworking.receive(copy);
    }

    /** What the host does when a payload comes from the player's client: the server receiver for its type handles the decoded copy. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean receive(ServerPlayer player, T payload) {
        T copy = PayloadTypeRegistry.serverboundPlay().wire(payload);
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(copy.type());
        if (handler == null) return false;
        handler.receive(copy, () -> player);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();
    }
}
