// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.advancements.triggers;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/** Advancements are not tracked: triggers do nothing. */
public final class CriteriaTriggers {
    public static final FilledBucketTrigger FILLED_BUCKET = new FilledBucketTrigger();
    public static final PlacedBlockTrigger PLACED_BLOCK = new PlacedBlockTrigger();

    private CriteriaTriggers() {
    }

    public static final class FilledBucketTrigger {
        public void trigger(ServerPlayer player, ItemStack stack) {
        }
    }

    public static final class PlacedBlockTrigger {
        public void trigger(ServerPlayer player, BlockPos pos, ItemStack stack) {
        }
    }
}
