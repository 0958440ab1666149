// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.stats;

public final class StatType<T> {
    public Stat<T> get(T value) {
        return new Stat<>(this, value);
    }
}
