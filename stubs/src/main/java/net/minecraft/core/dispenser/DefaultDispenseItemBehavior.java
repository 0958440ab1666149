// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.core.dispenser;

import net.minecraft.world.item.ItemStack;

/** Dispenses by handing the stack back (no item is thrown in the stand-in). */
public class DefaultDispenseItemBehavior implements DispenseItemBehavior {
    @Override
    public final ItemStack dispense(BlockSource source, ItemStack stack) {
        return execute(source, stack);
    }

    protected ItemStack execute(BlockSource source, ItemStack stack) {
        return stack;
    }

    /**
     * A remainder is dropped when items are left; the host stores or spawns it.
     */
    protected ItemStack consumeWithRemainder(BlockSource source, ItemStack stack, ItemStack remainder) {
        stack.shrink(1);
        return stack.isEmpty() ? remainder : stack;
    }
}
