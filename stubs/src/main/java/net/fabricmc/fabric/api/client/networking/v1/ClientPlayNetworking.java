// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.client.networking.v1;

import java.util.HashMap;
import java.util.Map;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.client.Minecraft;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;

/** The one in-process client: it plays as connection(), the first player that joined (or the one set by connect). */
public final class ClientPlayNetworking {
    private static final Map<CustomPacketPayload.Type<?>, PlayPayloadHandler<?>> RECEIVERS = new HashMap<>();
    private static ServerPlayer connection;

    private ClientPlayNetworking() {
    }

    public static ServerPlayer connection() {
        return connection;
    }

    /** The client now plays as this player (null: disconnected). */
    public static void connect(ServerPlayer player) {
        connection = player;
        Minecraft.getInstance().player = player;
    }

    public static <T extends CustomPacketPayload> boolean registerGlobalReceiver(CustomPacketPayload.Type<T> type, PlayPayloadHandler<T> handler) {
        return RECEIVERS.putIfAbsent(type, handler) == null;
    }

    /** Hands the payload to the server receiver, as sent by connection(); fails if its codec refuses it. */
    public static void send(CustomPacketPayload payload) {
        if (connection == null) throw new IllegalStateException("No player is connected");
        // The server receiver runs inside this call, not later on the server thread as in Fabric.
        ServerPlayNetworking.receive(connection, payload);
    }

    /** What the host does when a payload arrives from the server: the client receiver for its type handles it. */
    @SuppressWarnings("unchecked")
    public static <T extends CustomPacketPayload> boolean receive(T payload) {
        var handler = (PlayPayloadHandler<T>) RECEIVERS.get(payload.type());
        if (handler == null) return false;
        handler.receive(payload, Minecraft::getInstance);
        return true;
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends CustomPacketPayload> {
        void receive(T payload, Context context);
    }

    public interface Context {
        Minecraft client();
    }
}
