// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world.item;

/** An immutable item, count and components; create() gives a fresh stack. */
public record ItemStackTemplate(ItemStack stack) {
    public ItemStackTemplate {
        stack = stack.copy();
    }

    public ItemStack create() {
        return stack.copy();
    }
}
