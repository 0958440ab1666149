// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.nbt;

public interface Tag {
    Tag copy();
}
