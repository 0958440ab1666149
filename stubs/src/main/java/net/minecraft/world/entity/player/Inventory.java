// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.player;

import java.util.Arrays;
import java.util.function.Predicate;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** 36 main slots (0-8 the hotbar), 4 armor slots (36-39), the offhand (40), and the selected hotbar slot. */
public class Inventory implements Container {
    public static final int INVENTORY_SIZE = 36, SLOT_OFFHAND = 40;
    public final Player player;
    private final ItemStack[] items = new ItemStack[41];
    private int selected;

    public Inventory(Player player) {
        this.player = player;
        Arrays.fill(items, ItemStack.EMPTY);
    }

    @Override public int getContainerSize() { return items.length; }
    @Override public ItemStack getItem(int slot) { return slot >= 0 && slot < items.length ? items[slot] : ItemStack.EMPTY; }
    @Override public void setItem(int slot, ItemStack stack) { items[slot] = stack; }
    public int getSelectedSlot() { return selected; }
    public void setSelectedSlot(int slot) { selected = slot; }

    public int getFreeSlot() {
        for (int i = 0; i < INVENTORY_SIZE; i++) if (items[i].isEmpty()) return i;
        return -1;
    }

    public int getSlotWithRemainingSpace(ItemStack stack) {
        for (int i = 0; i < INVENTORY_SIZE; i++) {
            if (ItemStack.isSameItemSameComponents(items[i], stack) && items[i].getCount() < items[i].getMaxStackSize()) return i;
        }
        return -1;
    }

    public int countItem(Item item) {
        int count = 0;
        for (ItemStack stack : items) if (stack.is(item)) count += stack.getCount();
        return count;
    }

    /** Fills matching stacks, then free slots; what does not fit stays in the stack. */
    public boolean add(ItemStack stack) {
        while (!stack.isEmpty()) {
            int slot = getSlotWithRemainingSpace(stack);
            if (slot < 0) slot = getFreeSlot();
            if (slot < 0) return false;
            if (items[slot].isEmpty()) {
                items[slot] = stack.split(stack.getMaxStackSize());
            } else {
                int moved = Math.min(stack.getCount(), items[slot].getMaxStackSize() - items[slot].getCount());
                items[slot].grow(moved);
                stack.shrink(moved);
            }
        }
        return true;
    }

    /** Removes up to count matching items (all when count is negative, none when 0) and answers how many matched. */
    public int clearOrCountMatchingItems(Predicate<ItemStack> predicate, int count, Container craft) {
        // craft is ignored here; Minecraft also searches those slots and the carried stack.
        int total = 0;
        for (int i = 0; i < items.length; i++) {
            if (items[i].isEmpty() || !predicate.test(items[i])) continue;
            int take = count < 0 ? items[i].getCount() : Math.min(count - total, items[i].getCount());
            total += count == 0 ? items[i].getCount() : take;
            if (count != 0) items[i].shrink(take);
            if (count > 0 && total >= count) break;
        }
        return total;
    }
}
