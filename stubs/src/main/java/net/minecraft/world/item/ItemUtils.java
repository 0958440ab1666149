// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.world.entity.player.Player;

public final class ItemUtils {
    private ItemUtils() {
    }

    /** Uses one of held and hands out result: the new held stack, or into the inventory. */
    public static ItemStack createFilledResult(ItemStack held, Player player, ItemStack result) {
        if (player.hasInfiniteMaterials()) {
            // Adds duplicates too, unlike Minecraft's default.
            player.getInventory().add(result);
            return held;
        }
        held.shrink(1);
        if (held.isEmpty()) return result;
        if (!player.getInventory().add(result)) player.drop(result, false);
        return held;
    }
}
