// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world;

import net.minecraft.core.NonNullList;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;

/**
 * Stacks are stored under Item<i> keys, not in the host's Items list with slots.
 */
public final class ContainerHelper {
    private ContainerHelper() {
    }

    public static void saveAllItems(ValueOutput output, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size(); i++) if (!items.get(i).isEmpty()) output.store("Item" + i, ItemStack.CODEC, items.get(i));
    }

    public static void loadAllItems(ValueInput input, NonNullList<ItemStack> items) {
        for (int i = 0; i < items.size(); i++) items.set(i, input.read("Item" + i, ItemStack.CODEC).orElse(ItemStack.EMPTY));
    }
}
