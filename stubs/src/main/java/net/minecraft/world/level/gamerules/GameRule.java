// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.gamerules;

public final class GameRule<T> {
    private final String id;
    private final T defaultValue;

    GameRule(String id, T defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }

    public String id() { return id; }
    public T defaultValue() { return defaultValue; }
}
