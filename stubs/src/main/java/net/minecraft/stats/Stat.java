// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.stats;

public record Stat<T>(StatType<T> type, T value) {
}
