/*
 * Gives one sheep species behavior driven by its saved color variant: the variant decides whether
 * a sheep is passive, its size, name, sounds and pick item, and whether it targets players.
 * Natural spawns share a SheepGroup across a flock, so each member takes the next color from one
 * list. A passive sheep that is hurt turns nearby Kings against the attacker. FleeGoal moves
 * passive sheep away from the nearest threat found by nearestThreat and isThreat. FleeGoal sets
 * and clears the synced FLEEING flag, aiStep also clears it, and it is read to block resting and
 * gestures.
 */
package dev.calrinia.tcg.entity;

import dev.calrinia.tcg.CalriniaTcg;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.EnumSet;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.util.DefaultRandomPos;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.pathfinder.Path;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * A sheep creature in many color variants. Ordinary colors are passive and flee from threats;
 * the King is larger and defends nearby passive sheep, and ghost variants hunt players.
 */
public class ScapegoatEntity extends DuelCreature {

    /**
     * Radius in blocks for noticing threats; nearestThreat tests both the inflated box and the
     * squared distance, so the search covers a sphere rather than the box corners.
     */
    public static final double FEAR_RANGE = 8;
    /**
     * Fleeing continues while the threat is closer than this; truncated to an int, it is also the
     * horizontal range for flee destinations.
     */
    public static final double SAFE_RANGE = 12;
    /**
     * Navigation speed modifier used for every flee path and returned by panicSpeed.
     */
    public static final double FLEE_SPEED = 1.1;

    public static final float KING_SCALE = 1.5F;
    /**
     * Transient King modifier: ADD_MULTIPLIED_TOTAL multiplies the final scale by 1 + 0.5, so a
     * scale of 1 becomes 1.5, matching KING_SCALE. Its fixed id lets setColorVariant remove it
     * before re-adding.
     */
    private static final AttributeModifier KING_SIZE = new AttributeModifier(
            CalriniaTcg.id("sheep_king_size"), 0.5, AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);

    /**
     * Synced flag that is true while FleeGoal runs; FleeGoal and aiStep write it.
     */
    private static final EntityDataAccessor<Boolean> FLEEING =
            SynchedEntityData.defineId(ScapegoatEntity.class, EntityDataSerializers.BOOLEAN);

    public ScapegoatEntity(EntityType<? extends ScapegoatEntity> type, Level level) {
        super(type, level, CreatureKind.SCAPEGOAT);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder data) {
        super.defineSynchedData(data);
        data.define(FLEEING, false);
    }

    // -- Variants ----------------------------------------------------------------------------------

    @Override
    public boolean passive() {
        // Ghosts and the King are the non-passive variants; every other color, lamb colors
        // included, counts as passive.
        return !variant().ghost() && variant() != ScapegoatVariant.KING;
    }

    @Override
    public void setColorVariant(int color) {
        super.setColorVariant(color);
        // Scale and target changes are made only on the server.
        if (!level().isClientSide()) {
            AttributeInstance size = getAttribute(Attributes.SCALE);
            if (size != null) {
                // Removing by id first keeps the modifier from stacking on repeated calls:
                // switching to King adds it once, and switching away drops it.
                size.removeModifier(KING_SIZE.id());
                if (variant() == ScapegoatVariant.KING) size.addTransientModifier(KING_SIZE);
                // Recomputes the bounding box so the new scale takes effect for collision.
                refreshDimensions();
            }
            // A variant that has become passive drops its target and melee, so a former King or
            // ghost stops attacking.
            if (passive()) {
                setTarget(null);
                cancelMelee();
            }
        }
    }

    // -- Pack anger --------------------------------------------------------------------------------

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // Kings are alerted only when the hit was applied, dealt positive damage, struck a passive
        // sheep and has a living causing entity; getEntity gives the shooter rather than the
        // projectile.
        boolean applied = super.hurtServer(level, source, damage);
        if (applied && damage > 0 && passive() && source.getEntity() instanceof LivingEntity attacker) {
            // When a passive sheep is struck, every King within sixteen blocks turns on the striker.
            List<ScapegoatEntity> kings = level.getEntitiesOfClass(
                    ScapegoatEntity.class,
                    getBoundingBox().inflate(16),
                    e -> e.isAlive() && e.variant() == ScapegoatVariant.KING);
            for (ScapegoatEntity king : kings) {
                // The box search can return Kings slightly beyond 16 blocks, so the squared check
                // trims the set to a true 16-block sphere; a King that struck the sheep is not
                // turned against itself.
                if (king == attacker || king.distanceToSqr(this) > 16 * 16) continue;
                if (!king.canAttack(attacker)) continue;
                king.setTarget(attacker);
                king.startPersistentAngerTimer();
            }
        }
        return applied;
    }

    // -- Spawning ----------------------------------------------------------------------------------

    @Override
    public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
        ItemStack stack = player.getItemInHand(hand);
        // Using a Scapegoat spawn egg on a living sheep spawns from the egg at this sheep's block
        // instead of running the parent interaction; the client only reports success.
        if (isAlive()
                && stack.getItem() instanceof CreatureSpawnEgg egg
                && egg.kind() == CreatureKind.SCAPEGOAT) {
            return level() instanceof ServerLevel server
                    ? egg.spawn(server, player, stack, blockPosition(), false, false)
                    : InteractionResult.SUCCESS;
        }
        return super.interact(player, hand, location);
    }

    @Override
    public ItemStack getPickResult() {
        // Passes both the variant and the baby flag, so the picked egg matches color and age.
        return new ItemStack(ModCreatures.sheepEgg(variant(), isBaby()));
    }

    @Override
    protected SoundEvent speciesSound(String event) {
        // Kings and ghosts have their own sounds; the other variants share the species sounds.
        return ScapegoatSounds.get(variant(), event);
    }

    // -- Variant helpers ---------------------------------------------------------------------------

    public ScapegoatVariant variant() {
        // byId falls back to blue light, so an unknown saved id still yields a valid variant.
        return ScapegoatVariant.byId(colorVariant());
    }

    public void setVariant(ScapegoatVariant variant) {
        // Goes through setColorVariant so scale, target and melee are updated along with the
        // color.
        setColorVariant(variant.savedId);
    }

    /**
     * Group data for one spawn batch; passing true to the vanilla ageable group data allows babies
     * in the batch.
     */
    private static final class SheepGroup extends AgeableMob.AgeableMobGroupData {
        final List<ScapegoatVariant> colors;
        /**
         * Index of the next color; it grows with each member and wraps by modulo.
         */
        int next;

        SheepGroup(List<ScapegoatVariant> colors) {
            super(true);
            this.colors = colors;
        }

        ScapegoatVariant nextColor() {
            // With the ten non-ghost, non-King colors, members 0 to 9 get distinct colors and the
            // eleventh repeats the first; the one-entry list of a King flock gives King to every
            // member.
            return colors.get(next++ % colors.size());
        }
    }

    /** Naturally spawned Scapegoats come as flocks that share one color list. */
    @Override
    public @Nullable SpawnGroupData finalizeSpawn(
            ServerLevelAccessor level,
            DifficultyInstance difficulty,
            EntitySpawnReason reason,
            @Nullable SpawnGroupData group) {
        // Scapeghosts keep their own color.
        if (!(this instanceof ScapeghostEntity)
                && (reason == EntitySpawnReason.NATURAL || reason == EntitySpawnReason.CHUNK_GENERATION)) {
            // Only a call without a SheepGroup builds one; later calls that are passed this group
            // reuse its list and counter.
            if (!(group instanceof SheepGroup)) {
                // 15 in 16 flocks cycle through a shuffled list of the ordinary colors,
                // 1 in 16 is a flock of Kings only.
                ArrayList<ScapegoatVariant> colors = new ArrayList<>(Arrays.stream(ScapegoatVariant.values())
                        .filter(v -> !v.ghost() && v != ScapegoatVariant.KING)
                        .toList());
                // Fisher–Yates shuffle with the entity's random: each position i swaps with a
                // uniform j in 0..i, so every order is equally likely.
                for (int i = colors.size() - 1; i > 0; i--) { // shuffle
                    int j = random.nextInt(i + 1);
                    ScapegoatVariant swap = colors.get(i);
                    colors.set(i, colors.get(j));
                    colors.set(j, swap);
                }
                group = new SheepGroup(random.nextInt(16) == 0 ? List.of(ScapegoatVariant.KING) : colors);
            }
            // The cast holds because group is either the SheepGroup passed in or the one just
            // built.
            setVariant(((SheepGroup) group).nextColor());
        }
        return super.finalizeSpawn(level, difficulty, reason, group);
    }

    // -- Name --------------------------------------------------------------------------------------

    /** Each variant has its own translated name. */
    @Override
    protected Component getTypeName() {
        return Component.translatable(variant().translationKey());
    }

    // -- Panic -------------------------------------------------------------------------------------

    public boolean fleeing() {
        return entityData.get(FLEEING);
    }

    @Override
    protected double panicSpeed() {
        return FLEE_SPEED;
    }

    // -- Goals -------------------------------------------------------------------------------------

    /** Players in survival, ghost sheep, non-passive duel creatures, neutral mobs, monsters and
     *  any other mob able to deal damage. */
    public static boolean isThreat(LivingEntity entity) {
        // Dead or removed entities never count, so canContinueToUse ends fleeing once the threat
        // dies.
        if (!entity.isAlive() || entity.isRemoved()) return false;
        // Spectators and creative players are ignored; survival and adventure players count.
        if (entity instanceof Player player) return !player.isSpectator() && !player.isCreative();
        if (entity instanceof ScapegoatEntity sheep) return sheep.variant().ghost(); // Scapeghosts stalk sheep
        if (entity instanceof DuelCreature creature) return !creature.passive(); // other duel creatures
        // Neutral mobs count even when they are not angry.
        if (entity instanceof NeutralMob || entity instanceof Enemy
                || entity.getType().getCategory() == MobCategory.MONSTER) return true;
        // Other mobs count if they shoot, are pufferfish, or have a positive attack damage; the
        // null check skips mobs without that attribute.
        return entity instanceof Mob mob
                && (mob instanceof RangedAttackMob
                        || entity.getType() == EntityTypes.PUFFERFISH
                        || mob.getAttribute(Attributes.ATTACK_DAMAGE) != null
                                && mob.getAttributeValue(Attributes.ATTACK_DAMAGE) > 0);
    }

    private @Nullable LivingEntity nearestThreat() {
        // The box search is narrowed by distance and line of sight, so threats behind walls or in
        // the box corners are ignored.
        List<LivingEntity> found = level()
                .getEntitiesOfClass(
                        LivingEntity.class,
                        getBoundingBox().inflate(FEAR_RANGE),
                        e -> e != this
                                && isThreat(e)
                                // A sheep in love does not fear players.
                                && (!isInLove() || !(e instanceof Player))
                                && distanceToSqr(e) <= FEAR_RANGE * FEAR_RANGE
                                && hasLineOfSight(e));
        // Returns the closest candidate, or null when none is found.
        return found.stream().min(Comparator.comparingDouble(this::distanceToSqr)).orElse(null);
    }

    /** No resting while fleeing or while a threat is in sight. */
    @Override
    public boolean calmForRest() {
        return super.calmForRest() && !fleeing() && nearestThreat() == null;
    }

    /** No gesture while fleeing or while a threat is in sight. */
    @Override
    public void beginGesture() {
        if (!fleeing() && nearestThreat() == null) super.beginGesture();
    }

    @Override
    protected void registerGoals() {
        super.registerGoals();
        // FleeGoal claims MOVE and LOOK at priority 2, so goals with a larger priority number that
        // use those flags cannot run alongside it.
        goalSelector.addGoal(2, new FleeGoal());
        // Ghost variants hunt players.
        targetSelector.addGoal(
                2,
                new NearestAttackableTargetGoal<>(this, Player.class, 4, true, false, (player, level) ->
                        variant().ghost()) {
                    @Override
                    protected double getFollowDistance() {
                        // Replaces the follow-range attribute with a fixed 16-block search radius.
                        return 16.0;
                    }
                });
    }

    @Override
    public void aiStep() {
        super.aiStep();
        // Without this reset, a sheep whose AI was switched off, or that died mid-flee, would keep
        // reporting fleeing.
        if (!level().isClientSide() && (isNoAi() || !isAlive())) {
            entityData.set(FLEEING, false);
        }
    }

    // -- Save --------------------------------------------------------------------------------------

    @Override
    protected void readAdditionalSaveData(ValueInput in) {
        super.readAdditionalSaveData(in);
        // A saved base health of 20 is moved to the species value, keeping the health fraction.
        AttributeInstance health = getAttribute(Attributes.MAX_HEALTH);
        // Only an exact base of 20 is migrated. Example: at 15 of 20 health the fraction is 0.75,
        // and if the species value were 8, health would become 6.
        if (health.getBaseValue() == 20) {
            // Guards the division when max health is zero.
            float fraction = getMaxHealth() > 0 ? getHealth() / getMaxHealth() : 0;
            health.setBaseValue(CreatureKind.SCAPEGOAT.health);
            setHealth(fraction * getMaxHealth());
        }
    }

    // -- The flee ----------------------------------------------------------------------------------

    private final class FleeGoal extends Goal {
        /**
         * Set by canUse, replaced in tick by a nearer threat, cleared in stop.
         */
        private @Nullable LivingEntity threat;
        /**
         * Path from the last successful findPath, used by start and tick.
         */
        private @Nullable Path path;
        /**
         * Ticks left until the next re-plan.
         */
        private int repath;

        FleeGoal() {
            setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
        }

        @Override
        public boolean requiresUpdateEveryTick() {
            // Ticking every tick keeps repath in game ticks, so 10 means half a second.
            return true;
        }

        private boolean findPath() {
            if (threat == null) return false;
            // Tries up to twelve random positions; fails if none passes both distance tests.
            for (int i = 0; i < 12; i++) {
                Vec3 target = DefaultRandomPos.getPosAway(
                        ScapegoatEntity.this,
                        (int) SAFE_RANGE, // horizontal range
                        4, // vertical range
                        threat.position());
                if (target == null) continue;
                // The destination must be clearly farther from the threat than the sheep is now.
                if (threat.distanceToSqr(target) <= ScapegoatEntity.this.distanceToSqr(threat) + 4)
                    continue;
                // An accuracy of 0 asks for a path ending on the target block.
                Path candidate = ScapegoatEntity.this.getNavigation().createPath(target.x, target.y, target.z, 0);
                if (candidate == null || candidate.getEndNode() == null) continue;
                Vec3 end = candidate.getEndNode().asVec3();
                // The path may stop short of its target, so the reachable end is tested again with
                // a margin of 1. Example: at 5 blocks (25 squared), the target must be farther
                // than about 5.39 and the end farther than about 5.10.
                if (threat.distanceToSqr(end) <= ScapegoatEntity.this.distanceToSqr(threat) + 1) continue;
                path = candidate;
                return true;
            }
            return false;
        }

        @Override
        public boolean canUse() {
            // Set first because findPath reads it.
            threat = nearestThreat();
            return passive()
                    && isAlive()
                    && !isResting() // a sleeping sheep dreams undisturbed
                    && threat != null
                    && findPath();
        }

        @Override
        public boolean canContinueToUse() {
            // Stops when the threat is gone, no longer counts, is a player while the sheep is in
            // love, reaches SAFE_RANGE, or the path has ended. Fleeing starts within FEAR_RANGE
            // but ends only past SAFE_RANGE, and line of sight is not rechecked.
            return passive()
                    && threat != null
                    && isThreat(threat)
                    && (!isInLove() || !(threat instanceof Player))
                    && distanceToSqr(threat) < SAFE_RANGE * SAFE_RANGE
                    && !getNavigation().isDone();
        }

        @Override
        public void start() {
            entityData.set(FLEEING, true);
            getNavigation().moveTo(path, FLEE_SPEED);
            repath = 10;
        }

        @Override
        public void tick() {
            if (--repath <= 0) {
                repath = 10;
                // Switch to whichever threat is now nearest, then path away again.
                LivingEntity close = nearestThreat();
                // With no threat near, the old one is kept; if findPath fails, the current path
                // keeps running.
                if (close != null) threat = close;
                if (findPath()) getNavigation().moveTo(path, FLEE_SPEED);
            }
        }

        @Override
        public void stop() {
            // Clearing the flag lets resting and gestures resume.
            entityData.set(FLEEING, false);
            getNavigation().stop();
            threat = null;
            path = null;
        }
    }
}
