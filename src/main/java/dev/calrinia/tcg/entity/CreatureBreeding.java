/*
 * Brings two adult, in-love creatures of the same breedable kind together and spawns a baby once
 * they have stayed close. canUse picks the nearest valid partner, tick steers toward it and counts
 * close ticks, and birth spawns the child and puts both parents on cooldown. partner and
 * closeTicks are the only state carried between these calls. Because birth moves both ages away
 * from 0, canMate fails afterwards, which ends the goal for this mob and for the partner if it
 * runs the same goal.
 */
package dev.calrinia.tcg.entity;

import java.util.Comparator;
import java.util.EnumSet;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.level.gamerules.GameRules;
import net.minecraft.world.phys.Vec3;

/** Breeding goal for eligible creatures: seeks the nearest willing partner and breeds after a short courtship. */
public final class CreatureBreeding extends Goal {
    public static final int LOVE_TICKS = 600;
    /**
     * Age given to both parents after birth. canMate requires age 0, so neither breeds again until
     * the age counts back down.
     */
    public static final int COOLDOWN_TICKS = 6000;
    /**
     * Number of consecutive close ticks needed, 3 seconds at 20 ticks per second.
     */
    public static final int COURTSHIP_TICKS = 60;

    private final DuelCreature mob;
    private DuelCreature partner;
    private int closeTicks;

    public CreatureBreeding(DuelCreature mob) {
        this.mob = mob;
        // Claims movement and looking, so other goals using those flags don't steer the creature
        // during courtship.
        setFlags(EnumSet.of(Goal.Flag.MOVE, Goal.Flag.LOOK));
    }

    public static boolean eligible(DuelCreature creature) {
        // Only Kuriboh, Winged Kuriboh and non-ghost Scapegoats can breed.
        return creature.kind() == CreatureKind.KURIBOH
                || creature.kind() == CreatureKind.WINGED_KURIBOH
                || creature instanceof ScapegoatEntity goat && !goat.variant().ghost();
    }

    public static boolean canMate(DuelCreature left, DuelCreature right) {
        // The check is symmetric: both must be distinct, the same kind, alive, adult, in love and
        // without a target.
        return left != right
                && left.kind() == right.kind()
                && eligible(left)
                && eligible(right)
                && left.isAlive()
                && right.isAlive()
                && left.getAge() == 0
                && right.getAge() == 0
                && left.isInLove()
                && right.isInLove()
                && left.getTarget() == null
                && right.getTarget() == null;
    }

    @Override
    public boolean canUse() {
        if (!mob.isInLove() || !eligible(mob) || mob.getAge() != 0 || mob.getTarget() != null) {
            return false;
        }
        // Searches a box inflated by 8 blocks and keeps the closest match by squared distance.
        partner = mob.level().getEntitiesOfClass(DuelCreature.class, mob.getBoundingBox().inflate(8.0),
                        other -> canMate(mob, other)).stream()
                .min(Comparator.comparingDouble(mob::distanceToSqr))
                .orElse(null);
        return partner != null;
    }

    @Override
    public boolean canContinueToUse() {
        // 144 is 12 squared, so a partner drifting beyond 12 blocks ends the pursuit.
        return partner != null && canMate(mob, partner) && mob.distanceToSqr(partner) < 144.0;
    }

    @Override
    public boolean requiresUpdateEveryTick() {
        return true;
    }

    @Override
    public void start() {
        closeTicks = 0;
    }

    @Override
    public void stop() {
        partner = null;
        closeTicks = 0;
        mob.getNavigation().stop();
    }

    @Override
    public void tick() {
        if (partner == null) {
            return;
        }

        mob.getLookControl().setLookAt(partner, 20.0F, 20.0F);
        if (mob.kind().flies()) {
            Vec3 toward = partner.position().subtract(mob.position());
            double distance = toward.length();
            // Flying kinds nudge their velocity instead: 0.12 per tick toward the partner, or zero
            // within 1.5 blocks so the lerp brakes them. The move is skipped when the box shifted
            // 4 steps (0.48 blocks) ahead would collide. Each tick closes 25% of the gap, so a
            // resting mob reaches 0.03 on the first tick.
            Vec3 target = distance < 1.5 ? Vec3.ZERO : toward.normalize().scale(0.12);
            if (mob.level().noCollision(mob, mob.getBoundingBox().move(target.scale(4.0)))) {
                mob.setDeltaMovement(mob.getDeltaMovement().lerp(target, 0.25));
            }
        } else {
            mob.getNavigation().moveTo(partner, 0.8);
        }

        // Counts only consecutive ticks within 3 blocks (9 = 3²) with line of sight; any break
        // resets the count to 0.
        closeTicks = mob.distanceToSqr(partner) < 9.0 && mob.hasLineOfSight(partner) ? closeTicks + 1 : 0;
        if (closeTicks >= COURTSHIP_TICKS) {
            birth((ServerLevel) mob.level());
        }
    }

    private void birth(ServerLevel level) {
        // Rechecks because the partner may have lost love, died or gained a target since the last
        // check.
        if (!canMate(mob, partner)) {
            return;
        }

        AgeableMob child = mob.getBreedOffspring(level, partner);
        // With no offspring nothing is reset, so closeTicks stays at the threshold and birth is
        // retried next tick.
        if (child == null) {
            return;
        }

        child.setBaby(true);
        child.setPos(mob.getX(), mob.getY(), mob.getZ());
        child.setPersistenceRequired();
        child.setHealth(child.getMaxHealth());
        // Read before resetLove, preferring this mob's cause and falling back to the partner's.
        UUID cause = mob.loveCause() != null ? mob.loveCause() : partner.loveCause();
        mob.resetLove();
        partner.resetLove();
        mob.setAge(COOLDOWN_TICKS);
        partner.setAge(COOLDOWN_TICKS);
        level.addFreshEntity(child);
        if (cause != null && level.getPlayerByUUID(cause) instanceof ServerPlayer player) {
            player.awardStat(Stats.ANIMALS_BRED);
        }
        level.sendParticles(ParticleTypes.HEART, mob.getX(), mob.getY() + mob.getBbHeight(), mob.getZ(),
                7, 0.3, 0.25, 0.3, 0.0);
        if (level.getGameRules().get(GameRules.MOB_DROPS)) {
            // 1 + nextInt(7) gives 1 to 7 experience, dropped only when the mob drops rule is on.
            level.addFreshEntity(new ExperienceOrb(level, mob.getX(), mob.getY(), mob.getZ(),
                    1 + mob.getRandom().nextInt(7)));
        }
    }
}
