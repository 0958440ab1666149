// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/** In process: send() records the payload on the player and hands it to the client receivers if this is the client's player. */
public final class ServerPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();

    private ServerPlayNetworking() {
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    public static void send(ServerPlayer player, CustomPacketPayload payload) {
        PayloadTypeRegistry.clientboundPlay().check(payload);
        player.sent.add(payload);
        if (ClientPlayNetworking.connection() == player) ClientPlayNetworking.receive(payload);
    }

    /** What the host does when a payload arrives from the player's client: the server receiver for its type handles it. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean receive(ServerPlayer player, T payload) {
        PayloadTypeRegistry.serverboundPlay().check(payload);
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler == null) return false;
        handler.receive(payload, new Context() {
            public ServerPlayer player() { return player; }
            public MinecraftServer server() { return player.level().getServer(); }
            public PacketSender responseSender() { return p -> send(player, p); }
        });
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        ServerPlayer player();

        MinecraftServer server();

        PacketSender responseSender();
    }
}
