// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.levelgen.feature;

public final class ConfiguredFeature<FC, F> {
}
