/*
 * Registers two Fabric use callbacks. One turns the dimension's grass or dirt into its farmland
 * when a hoe is used on it. The other feeds duel creatures their matching food, which heals them
 * and then either speeds a young one's growth or starts breeding. Each callback returns PASS when
 * its conditions fail, so other handlers still see the click. World changes happen only on the
 * server, while the client side returns SUCCESS without changing anything.
 */
package dev.calrinia.tcg.dimension;

import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.DuelCreature;
import dev.calrinia.tcg.entity.ScapegoatEntity;

import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.item.HoeItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;

/** Right-click with a hoe to till the dimension's grass/dirt, and right-click with their food to
 *  feed duel creatures. */
public final class DuelGardening {

    public static void register() {
        UseBlockCallback.EVENT.register((player, level, hand, hit) -> {
            BlockPos pos = hit.getBlockPos();
            BlockState state = level.getBlockState(pos);
            ItemStack tool = player.getItemInHand(hand);
            // Clicking the underside, clicking a block with something on top, or using any non-hoe
            // item falls through untouched.
            if (player.isSpectator() || !(tool.getItem() instanceof HoeItem)
                    || hit.getDirection() == Direction.DOWN || !level.isEmptyBlock(pos.above())
                    || !(state.is(DuelDimension.GRASS) || state.is(DuelDimension.DIRT))) {
                return InteractionResult.PASS;
            }
            // The block swap, the sound (heard by everyone, since the player argument is null) and
            // the hoe damage are done once, on the server.
            if (!level.isClientSide()) {
                level.setBlockAndUpdate(pos, DuelDimension.FARMLAND.defaultBlockState());
                level.playSound(null, pos, SoundEvents.HOE_TILL, SoundSource.BLOCKS, 1f, 1f);
                if (!player.isCreative()) {
                    tool.hurtAndBreak(1, player, hand.asEquipmentSlot());
                }
            }
            return InteractionResult.SUCCESS;
        });

        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            if (player.isSpectator() || !(entity instanceof DuelCreature creature) || !creature.isAlive()) {
                return InteractionResult.PASS;
            }
            ItemStack stack = player.getItemInHand(hand);
            // Moon fruit works only on non-ghost scapegoats, and starberries work only on either
            // Kuriboh kind; any other pairing returns PASS.
            boolean moonFruit = creature instanceof ScapegoatEntity goat && !goat.variant().ghost()
                    && stack.is(DuelDimension.MOON_FRUIT.asItem());
            boolean starberry = (creature.kind() == CreatureKind.KURIBOH
                    || creature.kind() == CreatureKind.WINGED_KURIBOH)
                    && stack.is(DuelDimension.STARBERRY);
            if (!moonFruit && !starberry) {
                return InteractionResult.PASS;
            }
            // On the server, a creature at full health that can neither grow nor breed refuses the
            // food, so nothing is consumed. The client skips this check.
            if (!level.isClientSide() && creature.getHealth() >= creature.getMaxHealth()
                    && !creature.canAgeUp() && !creature.canFallInLove()) {
                return InteractionResult.PASS;
            }
            if (level instanceof ServerLevel server) {
                // Moon fruit heals 2 health and a starberry heals 5.
                creature.heal(moonFruit ? 2f : 5f);
                if (creature.canAgeUp()) {
                    // Babies have negative age, so the age is negated into remaining ticks; for
                    // example, age -24000 passes 24000. Growth takes priority, and only creatures
                    // that cannot age up are put in love.
                    creature.ageUp(AgeableMob.getSpeedUpSecondsWhenFeeding(-creature.getAge()), true);
                } else if (creature.canFallInLove()) {
                    creature.setInLove(player);
                }
                if (!player.isCreative()) {
                    stack.shrink(1);
                }
                // Five heart particles appear at three quarters of the creature's height.
                server.sendParticles(ParticleTypes.HEART, creature.getX(),
                        creature.getY() + creature.getBbHeight() * 0.75, creature.getZ(), 5, 0.2, 0.15, 0.2, 0.0);
                level.playSound(null, creature.blockPosition(), SoundEvents.GENERIC_EAT.value(),
                        SoundSource.NEUTRAL, 0.55f, 1.2f);
            }
            return InteractionResult.SUCCESS;
        });
    }

    private DuelGardening() {}
}
