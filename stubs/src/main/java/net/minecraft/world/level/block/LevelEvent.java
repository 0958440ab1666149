// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.block;

public final class LevelEvent {
    public static final int LAVA_FIZZ = 1501;

    private LevelEvent() {
    }
}
