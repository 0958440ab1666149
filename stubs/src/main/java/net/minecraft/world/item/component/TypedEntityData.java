// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world.item.component;

import net.minecraft.nbt.CompoundTag;

public record TypedEntityData<I>(I type, CompoundTag tag) {
    public static <I> TypedEntityData<I> of(I type, CompoundTag tag) {
        return new TypedEntityData<>(type, tag.copy());
    }

    /**
     * Keeps any id entry, unlike Minecraft, which strips it from the copy.
     */
    public CompoundTag copyTagWithoutId() {
        return tag.copy();
    }
}
