// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.entity.Entity;

/**
 * Unlike the host, joining and leaving load and save no player data and send no packets, and
 * getPlayers returns a copy rather than the live list.
 */
public class PlayerList {
    private final MinecraftServer server;
    private final Map<ServerPlayer, ServerGamePacketListenerImpl> connections = new LinkedHashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public List<ServerPlayer> getPlayers() {
        return List.copyOf(connections.keySet());
    }

    public ServerPlayer getPlayer(UUID id) {
        for (ServerPlayer player : connections.keySet()) if (player.getUUID().equals(id)) return player;
        return null;
    }

    public ServerGamePacketListenerImpl connection(ServerPlayer player) {
        return connections.get(player);
    }

    /** Join: the player enters its level and JOIN fires. With no client player yet, this one becomes the client's. */
    public void placeNewPlayer(ServerPlayer player) {
        var connection = new ServerGamePacketListenerImpl(player);
        connections.put(player, connection);
        player.level().addNewPlayer(player);
        if (ClientPlayNetworking.connection() == null) ClientPlayNetworking.connect(player);
        ServerPlayConnectionEvents.JOIN.invoker().onPlayReady(connection, payload -> ServerPlayNetworking.send(player, payload), server);
    }

    /** Leave: DISCONNECT fires, then the player is disconnected and leaves its level. */
    public void remove(ServerPlayer player) {
        var connection = connections.get(player);
        if (connection == null) return;
        ServerPlayConnectionEvents.DISCONNECT.invoker().onPlayDisconnect(connection, server);
        connections.remove(player);
        player.disconnect();
        player.remove(Entity.RemovalReason.UNLOADED_WITH_PLAYER);
        if (ClientPlayNetworking.connection() == player) ClientPlayNetworking.connect(null);
    }

    public void removeAll() {
        new ArrayList<>(connections.keySet()).forEach(this::remove);
    }
}
