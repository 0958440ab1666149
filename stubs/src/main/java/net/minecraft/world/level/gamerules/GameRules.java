// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.gamerules;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.server.MinecraftServer;
import org.jspecify.annotations.Nullable;

public class GameRules {
    public static final GameRule<Boolean> SPAWN_MOBS = new GameRule<>(true);
    public static final GameRule<Boolean> MOB_DROPS = new GameRule<>(true);
    private final Map<GameRule<?>, Object> values = new HashMap<>();

    @SuppressWarnings("unchecked")
    public <T> T get(GameRule<T> rule) {
        return (T) values.getOrDefault(rule, rule.defaultValue());
    }

    /**
     * This ignores server, which the game uses to run change callbacks.
     */
    public <T> void set(GameRule<T> rule, T value, @Nullable MinecraftServer server) {
        values.put(rule, value);
    }
}
