/*
 * Implements a bucket that, when empty, fills only from DuelLiquidBlock blocks and, when filled,
 * places its fluid through the inherited BucketItem placement. Player use and dispenser firing
 * share the same two operations. Filling calls pickupWithNoctilite on the liquid block, and
 * placing calls emptyContents and returns this mod's empty bucket. registerDispensers binds
 * behaviours to the DuelFluids bucket items, so those items must already exist when it runs.
 */
package dev.calrinia.tcg.dimension;

import net.minecraft.advancements.triggers.CriteriaTriggers;
import net.minecraft.core.BlockPos;
import net.minecraft.core.dispenser.BlockSource;
import net.minecraft.core.dispenser.DefaultDispenseItemBehavior;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BucketItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.DispenserBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;

/** Buckets which scoop and place the duel liquid blocks. */
public final class NoctiliteBucketItem extends BucketItem {
    public NoctiliteBucketItem(Fluid content, Item.Properties properties) {
        super(content, properties);
    }

    /**
     * Ray-casts from the player's view using this bucket's fluid context, and a miss returns PASS
     * so other handlers may act. The hit block pos is where fluid is scooped. The neighbour on the
     * hit face, target, is where fluid is placed. Both permission checks must pass, or the use
     * fails.
     */
    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        BlockHitResult hit = getPlayerPOVHitResult(level, player, getFluidContext());
        if (hit.getType() != HitResult.Type.BLOCK) return InteractionResult.PASS;
        BlockPos pos = hit.getBlockPos();
        BlockPos target = pos.relative(hit.getDirection());
        if (!level.mayInteract(player, pos) || !player.mayUseItemAt(target, hit.getDirection(), held)) return InteractionResult.FAIL;
        ItemStack result;
        // A bucket with EMPTY content fills, and any other content places. Filling accepts only a
        // DuelLiquidBlock, and other blocks give PASS. An empty result from pickup means nothing
        // was taken, so the use fails before any sound, game event or advancement trigger fires.
        if (content == Fluids.EMPTY) {
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof DuelLiquidBlock liquid)) return InteractionResult.PASS;
            result = liquid.pickupWithNoctilite(player, level, pos, state);
            if (result.isEmpty()) return InteractionResult.FAIL;
            liquid.getPickupSound().ifPresent(sound -> player.playSound(sound, 1F, 1F));
            level.gameEvent(player, GameEvent.FLUID_PICKUP, pos);
            if (player instanceof ServerPlayer serverPlayer) CriteriaTriggers.FILLED_BUCKET.trigger(serverPlayer, result);
        } else {
            if (!emptyContents(player, level, target, hit)) return InteractionResult.FAIL;
            // Players with infinite materials keep the filled bucket, and everyone else receives
            // an empty bucket.
            result = player.hasInfiniteMaterials() ? held : new ItemStack(DuelFluids.EMPTY_BUCKET);
            if (player instanceof ServerPlayer serverPlayer) CriteriaTriggers.PLACED_BLOCK.trigger(serverPlayer, target, held);
        }
        player.awardStat(Stats.ITEM_USED.get(this));
        // createFilledResult handles swapping the held stack for result, including when more than
        // one bucket is held.
        return InteractionResult.SUCCESS.heldItemTransformedTo(ItemUtils.createFilledResult(held, player, result));
    }

    /** Registers dispenser behaviour for emptying and filling these buckets. */
    public static void registerDispensers() {
        // Shared behaviour for the water and lava buckets. It places the content into the block
        // the dispenser faces, with no player and no hit result. On success one bucket is swapped
        // for an empty one; otherwise the default behaviour ejects the item.
        DefaultDispenseItemBehavior filled = new DefaultDispenseItemBehavior() {
            @Override public ItemStack execute(BlockSource source, ItemStack stack) {
                BlockPos pos = source.pos().relative(source.state().getValue(DispenserBlock.FACING));
                // The cast holds because this behaviour is registered only for the two filled
                // buckets below.
                if (((NoctiliteBucketItem) stack.getItem()).emptyContents(null, source.level(), pos, null)) {
                    return consumeWithRemainder(source, stack, new ItemStack(DuelFluids.EMPTY_BUCKET));
                }
                return super.execute(source, stack);
            }
        };
        DispenserBlock.registerBehavior(DuelFluids.WATER_BUCKET, filled);
        DispenserBlock.registerBehavior(DuelFluids.LAVA_BUCKET, filled);
        // The empty bucket fills from a facing DuelLiquidBlock. Any other block, or an empty
        // pickup result, falls back to ejecting the bucket.
        DispenserBlock.registerBehavior(DuelFluids.EMPTY_BUCKET, new DefaultDispenseItemBehavior() {
            @Override public ItemStack execute(BlockSource source, ItemStack stack) {
                BlockPos pos = source.pos().relative(source.state().getValue(DispenserBlock.FACING));
                BlockState state = source.level().getBlockState(pos);
                if (state.getBlock() instanceof DuelLiquidBlock liquid) {
                    ItemStack filledStack = liquid.pickupWithNoctilite(null, source.level(), pos, state);
                    if (!filledStack.isEmpty()) {
                        source.level().gameEvent(null, GameEvent.FLUID_PICKUP, pos);
                        return consumeWithRemainder(source, stack, filledStack);
                    }
                }
                return super.execute(source, stack);
            }
        });
    }
}
