// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.core;

public final class SectionPos {
    public static int blockToSectionCoord(int block) {
        return block >> 4;
    }
}
