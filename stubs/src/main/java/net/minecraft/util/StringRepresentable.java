// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.util;

/**
 * Minecraft's version requires getSerializedName; this one declares nothing.
 */
public interface StringRepresentable {
}
