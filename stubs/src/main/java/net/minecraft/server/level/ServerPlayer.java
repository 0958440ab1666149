// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.resources.Identifier;
import net.minecraft.server.MinecraftServer;
import net.minecraft.stats.Stat;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.player.Player;

/** Keeps what reaches the player: system messages, payloads sent to it, and its stats. */
public class ServerPlayer extends Player {
    public final List<Component> messages = new ArrayList<>();
    public final List<CustomPacketPayload> sent = new ArrayList<>();
    public final Map<Object, Integer> stats = new HashMap<>();
    private final MinecraftServer server;
    private boolean disconnected;

    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(level, name);
        this.server = server;
    }

    @Override public ServerLevel level() { return (ServerLevel) super.level(); }
    public MinecraftServer getServer() { return server; }
    public boolean hasDisconnected() { return disconnected; }
    public void disconnect() { disconnected = true; }
    @Override public void sendSystemMessage(Component message) { messages.add(message); }
    /**
     * The overlay flag is ignored here, while the host shows overlay messages above the hotbar
     * instead of in chat.
     */
    public void sendSystemMessage(Component message, boolean overlay) { messages.add(message); }
    @Override public void awardStat(Identifier stat) { stats.merge(stat, 1, Integer::sum); }
    @Override public void awardStat(Stat<?> stat) { stats.merge(stat, 1, Integer::sum); }

    @Override
    public void die(DamageSource source) {
        super.die(source);
    }
}
