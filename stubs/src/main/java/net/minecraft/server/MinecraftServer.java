// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.server;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URISyntaxException;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;

/**
 * The in-process server: its levels (the overworld, and one for each dimension file in the data on the classpath),
 * its players, start/stop and ticks with their Fabric events.
 */
public class MinecraftServer {
    /**
     * Unlike the host, which builds its levels from the dimension registry, the constructor makes
     * the overworld plus one level for each data/<namespace>/dimension/<name>.json found on the
     * classpath, and it reads only the file's name.
     */
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private int tickCount;

    public MinecraftServer() {
        levels.put(Level.OVERWORLD, new ServerLevel(this, Level.OVERWORLD));
        try {
            for (var url : Collections.list(MinecraftServer.class.getClassLoader().getResources("data"))) {
                var uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                    }
                }
                // data/<namespace>/dimension/<name>.json: only its id is read.
                var data = Path.of(uri);
                try (var files = Files.walk(data, 3)) {
                    for (var file : files.map(data::relativize).sorted().toList()) {
                        if (file.getNameCount() != 3 || !file.getName(1).toString().equals("dimension")) continue;
                        var name = file.getName(2).toString();
                        if (!name.endsWith(".json")) continue;
                        var key = ResourceKey.create(Registries.DIMENSION, Identifier.fromNamespaceAndPath(
                                file.getName(0).toString(), name.substring(0, name.length() - ".json".length())));
                        levels.computeIfAbsent(key, dimension -> new ServerLevel(this, dimension));
                    }
                }
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (URISyntaxException e) {
            throw new IllegalStateException(e);
        }
    }

    public ServerLevel overworld() {
        return levels.get(Level.OVERWORLD);
    }

    public ServerLevel getLevel(ResourceKey<Level> key) {
        return levels.get(key);
    }

    public Iterable<ServerLevel> getAllLevels() {
        return levels.values();
    }

    public PlayerList getPlayerList() {
        return playerList;
    }

    public int getTickCount() {
        return tickCount;
    }

    /**
     * Both events fire back to back with no world loading between them, unlike the host.
     */
    public void start() {
        ServerLifecycleEvents.SERVER_STARTING.invoker().onServerStarting(this);
        ServerLifecycleEvents.SERVER_STARTED.invoker().onServerStarted(this);
    }

    /** Fires stopping, disconnects every player, then fires stopped. */
    public void stop() {
        ServerLifecycleEvents.SERVER_STOPPING.invoker().onServerStopping(this);
        playerList.removeAll();
        ServerLifecycleEvents.SERVER_STOPPED.invoker().onServerStopped(this);
    }

    public void tickServer() {
        ServerTickEvents.START_SERVER_TICK.invoker().onStartTick(this);
        tickCount++;
        // Every level gets a time check that always answers yes, unlike the host's tick time
        // budget.
        for (ServerLevel level : levels.values()) level.tick(() -> true);
        ServerTickEvents.END_SERVER_TICK.invoker().onEndTick(this);
    }
}
