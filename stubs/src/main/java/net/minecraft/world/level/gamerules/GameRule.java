// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.gamerules;

public final class GameRule<T> {
    private final T defaultValue;

    GameRule(T defaultValue) {
        this.defaultValue = defaultValue;
    }

    public T defaultValue() { return defaultValue; }
}
