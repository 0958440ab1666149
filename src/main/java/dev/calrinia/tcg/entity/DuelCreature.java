/*
 * Implements a summoned creature mob whose behaviour depends on its CreatureKind: walking,
 * swimming or flying movement, melee combat, breeding, baby stats and periodic rests. Timing is
 * kept as game-time stamps in synced entity data (attack, roar, rest start and end), so client and
 * server derive attack age, roar age, rest state and rest amount from the same values. aiStep
 * drives the server side each tick: it counts down love, updates anger, decides when to rest,
 * fires idle gestures and resolves a melee strike that doHurtTarget only queued. The goals
 * registered in registerGoals read and set the same fields, with the inner FlightGoal and SwimGoal
 * steering fliers and aquatic kinds directly through delta movement. Damage, new targets and love
 * all cancel resting through stopRest.
 */
package dev.calrinia.tcg.entity;

import dev.calrinia.tcg.CalriniaTcg;

import java.util.EnumSet;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.FluidTags;
import net.minecraft.util.Mth;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityReference;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.NeutralMob;
import net.minecraft.world.entity.SpawnGroupData;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.ai.goal.target.ResetUniversalAngerTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.storage.ValueInput;
import net.minecraft.world.level.storage.ValueOutput;
import net.minecraft.world.phys.Vec3;

import org.jspecify.annotations.Nullable;

/**
 * Neutral mob with a delayed melee strike, a hold-still rest window and per-kind movement; all
 * tick counts assume 20 ticks per second, so a rest lasts four to six minutes.
 */
public class DuelCreature extends AgeableMob implements NeutralMob {
	public static final int ATTACK_TICKS = 24;
	public static final int ROAR_TICKS = 60;
	public static final int DEATH_TICKS = 40;
	public static final int MIN_REST_TICKS = 20 * 60 * 4;
	public static final int MAX_REST_TICKS = 20 * 60 * 6;
	public static final double BABY_STAT_FACTOR = 1.0 / 3.0;
	/**
	 * Multiplies the final attribute value by 1 + (-1 + 1/3), so a baby's max health of 30 becomes
	 * 10.
	 */
	private static final AttributeModifier BABY_STATS = new AttributeModifier(
			CalriniaTcg.id("baby_stats"), -1 + BABY_STAT_FACTOR,
			AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL);
	/**
	 * Game time when the last strike began; attackAge measures from it, and aiStep applies the
	 * damage 10 ticks later.
	 */
	private static final EntityDataAccessor<Long> ATTACK = SynchedEntityData
			.defineId(DuelCreature.class, EntityDataSerializers.LONG);
	private static final EntityDataAccessor<Long> ROAR = SynchedEntityData
			.defineId(DuelCreature.class, EntityDataSerializers.LONG);
	private static final EntityDataAccessor<Integer> COLOR = SynchedEntityData
			.defineId(DuelCreature.class, EntityDataSerializers.INT);
	private static final EntityDataAccessor<Long> REST = SynchedEntityData
			.defineId(DuelCreature.class, EntityDataSerializers.LONG);
	/**
	 * Rest lasts while game time is below this stamp; stopRest pushes it into the past instead of
	 * clearing REST.
	 */
	private static final EntityDataAccessor<Long> REST_END = SynchedEntityData
			.defineId(DuelCreature.class, EntityDataSerializers.LONG);
	private static final EntityDataAccessor<Integer> REST_STYLE = SynchedEntityData
			.defineId(DuelCreature.class, EntityDataSerializers.INT);

	private final CreatureKind kind;
	private long angerEnd = -1;
	private @Nullable EntityReference<LivingEntity> angerTarget;
	private @Nullable Entity pendingStrike;
	/**
	 * Counts down on the server each tick while there is no target, and an idle gesture fires when
	 * it reaches zero.
	 */
	private int gestureDelay = 160;
	/**
	 * Rest countdown; it ticks down only while the creature is calm, neither resting nor landing,
	 * and AI is on.
	 */
	private int restDelay = 400;
	/**
	 * Consecutive calm ticks; a rest can begin only after more than 100 of them.
	 */
	private int quietTicks;
	private PanicGoal panicGoal;
	/**
	 * Block under the creature when its rest began; the rest continues only while this block keeps
	 * a collision shape.
	 */
	private BlockPos restSupport;
	/**
	 * Set when a flier decides to rest; FlightGoal then descends until it lands and calls
	 * tryBeginRest.
	 */
	private boolean landingToRest;
	private int loveTicks;
	private UUID loveCause;

	public boolean isInLove() {
		return loveTicks > 0;
	}

	public @Nullable UUID loveCause() {
		return loveCause;
	}

	public boolean canFallInLove() {
		// Needs an adult (age exactly 0), no current love and no target, on top of the breeding
		// eligibility check.
		return CreatureBreeding.eligible(this) && isAlive() && getAge() == 0 && !isInLove()
				&& getTarget() == null;
	}

	/**
	 * Only the server starts love; it also ends any rest and marks the creature persistent so it
	 * will not despawn while waiting to breed.
	 */
	public void setInLove(Player player) {
		if (!level().isClientSide() && canFallInLove()) {
			loveTicks = CreatureBreeding.LOVE_TICKS;
			loveCause = player.getUUID();
			stopRest();
			setPersistenceRequired();
		}
	}

	public void resetLove() {
		loveTicks = 0;
		loveCause = null;
	}

	protected boolean customFlightController() {
		return false;
	}

	protected double panicSpeed() {
		return 1.35;
	}

	/**
	 * Resting fliers count as grounded, so aiStep turns gravity back on and travel uses normal
	 * walking physics.
	 */
	public boolean airborneMotion() {
		return kind.flies() && isAlive() && !isResting();
	}

	protected boolean landingForRest() {
		return landingToRest;
	}

	protected void cancelRestLanding() {
		landingToRest = false;
	}

	public DuelCreature(EntityType<? extends DuelCreature> type, Level level, CreatureKind kind) {
		super(type, level);
		this.kind = kind;
		// kind is assigned only after super returns, so gravity is set here once and again in
		// every aiStep.
		setNoGravity(kind.flies());
		if (kind.id.equals("scapegoat")) {
			entityData.set(COLOR, random.nextInt(4));
		}
		// Random first delays keep creatures spawned together from gesturing or resting on the
		// same tick.
		gestureDelay = 180 + random.nextInt(240);
		restDelay = 400 + random.nextInt(400);
	}

	public CreatureKind kind() {
		return kind;
	}

	public int getMaxSpawnClusterSize() {
		// && binds tighter than ||, so every Kuriboh, and a scapegoat only when passive, spawns in
		// groups of up to four.
		return kind == CreatureKind.KURIBOH
				|| kind == CreatureKind.SCAPEGOAT && passive() ? 4 : 1;
	}

	public boolean passive() {
		return kind.passive();
	}

	public float ageScaledDamage(float adultDamage) {
		// Scales by one third for babies, for example 9 adult damage becomes 3.
		return (float) (adultDamage * (isBaby() ? BABY_STAT_FACTOR : 1));
	}

	@Override
	protected void ageBoundaryReached() {
		super.ageBoundaryReached();
		updateAgeAttributes();
	}

	/**
	 * Adds the baby modifier to max health and attack damage while the creature is a baby and
	 * removes it once adult, then rescales current health so its fraction of the maximum is kept:
	 * 15 of 30 becomes 5 of 10.
	 */
	private void updateAgeAttributes() {
		if (level().isClientSide()) {
			return;
		}
		float previousMax = getMaxHealth();
		float previousHealth = getHealth();
		for (Holder<Attribute> attribute : List.of(Attributes.MAX_HEALTH, Attributes.ATTACK_DAMAGE)) {
			AttributeInstance instance = getAttribute(attribute);
			if (instance == null) {
				continue;
			}
			AttributeModifier existing = instance.getModifier(BABY_STATS.id());
			if (isBaby()) {
				// Replaces a modifier with the same id but different values, and skips the work
				// when the exact one is already present.
				if (!BABY_STATS.equals(existing)) {
					instance.removeModifier(BABY_STATS.id());
					instance.addPermanentModifier(BABY_STATS);
				}
			} else if (existing != null) {
				instance.removeModifier(BABY_STATS.id());
			}
		}
		// The previousMax check avoids dividing by zero when no health has been set yet.
		if (previousMax > 0 && previousMax != getMaxHealth()) {
			setHealth(previousHealth / previousMax * getMaxHealth());
		}
	}

	public static AttributeSupplier.Builder attributes(CreatureKind kind) {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, kind.health)
				.add(Attributes.MOVEMENT_SPEED, 0.25)
				.add(Attributes.ATTACK_DAMAGE, kind.damage)
				.add(Attributes.FOLLOW_RANGE, 40)
				.add(Attributes.ARMOR, kind.dragon() ? 8 : 2)
				.add(Attributes.KNOCKBACK_RESISTANCE, kind.dragon() ? 0.7 : 0.15);
	}

	@Override
	protected void defineSynchedData(SynchedEntityData.Builder data) {
		super.defineSynchedData(data);
		// The -1000 defaults make attackAge and roarAge start above 1000, so the first attack is
		// not on cooldown, and isResting starts false.
		data.define(ATTACK, -1000L);
		data.define(ROAR, -1000L);
		data.define(COLOR, 0);
		data.define(REST, -1000L);
		data.define(REST_END, -1000L);
		data.define(REST_STYLE, 0);
	}

	public CreatureRestStyle restStyle() {
		return CreatureRestStyle.fromId(entityData.get(REST_STYLE));
	}

	public boolean hasRestCompany() {
		// Counts any entity within 10 blocks, except removed ones and spectator or creative
		// players, as company that stops a rest.
		return !level().getEntities(this, getBoundingBox().inflate(10),
				e -> !e.isRemoved() && distanceToSqr(e) < 100 && (!(e instanceof Player p)
						|| !p.isSpectator() && !p.isCreative())).isEmpty();
	}

	/**
	 * All of these must hold at once; aiStep checks this every tick and ends an active rest as
	 * soon as one fails.
	 */
	public boolean calmForRest() {
		return isAlive() && !isInLove() && getTarget() == null && pendingStrike == null
				&& attackAge(0) >= ATTACK_TICKS && hurtTime == 0 && !isOnFire() && !isInWater()
				&& !isPassenger() && !isVehicle()
				&& (panicGoal == null || !panicGoal.isRunning()) && !hasRestCompany();
	}

	public boolean isResting() {
		return entityData.get(REST_END) > level().getGameTime();
	}

	public float restAmount(float partial) {
		long start = entityData.get(REST);
		long end = entityData.get(REST_END);
		float now = level().getGameTime() + partial;
		// Ramps from 0 to 1 over the first 20 ticks and back to 0 over the last 20; with start
		// 100, end 5000 and now 110 it yields min(0.5, 244.5) = 0.5.
		return start < 0 || now >= end ? 0
				: Mth.clamp(Math.min((now - start) / 20, (end - now) / 20), 0, 1);
	}

	/**
	 * Server-only, and only on the ground with a solid block just below the feet; it stores that
	 * block as the rest support and sets a rest length of 4800 to 7200 ticks.
	 */
	public boolean tryBeginRest() {
		if (level().isClientSide() || !onGround() || !calmForRest()) {
			return false;
		}
		BlockPos support = BlockPos.containing(getX(), getY() - 0.05, getZ());
		if (level().getBlockState(support).getCollisionShape(level(), support).isEmpty()) {
			return false;
		}
		CreatureRestStyle style = CreatureRestStyle.ground(kind, random);
		// Humanoid kinds switch to the ledge style when a drop-off edge is next to them, and
		// selectRestLedge also turns them to face it.
		if (CreatureRestStyle.humanoid(kind) && selectRestLedge(support)) {
			style = CreatureRestStyle.LEDGE;
		}
		entityData.set(REST_STYLE, style.ordinal());
		restSupport = support;
		entityData.set(REST, level().getGameTime());
		entityData.set(REST_END, level().getGameTime() + MIN_REST_TICKS
				+ random.nextInt(MAX_REST_TICKS - MIN_REST_TICKS + 1));
		// Halting navigation and motion here keeps the creature from sliding on the tick the rest
		// begins.
		getNavigation().stop();
		setDeltaMovement(Vec3.ZERO);
		landingToRest = false;
		return true;
	}

	/**
	 * Accepts a nearly full support block whose horizontal neighbour is loaded, open and dry, with
	 * a solid, dry block beneath it: a one-block step down.
	 */
	private boolean selectRestLedge(BlockPos support) {
		var shape = level().getBlockState(support).getCollisionShape(level(), support);
		if (shape.isEmpty() || shape.max(Direction.Axis.X) - shape.min(Direction.Axis.X) < 0.9
				|| shape.max(Direction.Axis.Z) - shape.min(Direction.Axis.Z) < 0.9) {
			return false;
		}
		for (Direction direction : Direction.Plane.HORIZONTAL) {
			BlockPos side = support.relative(direction);
			if (!level().hasChunkAt(side)
					|| !level().getBlockState(side).getCollisionShape(level(), side).isEmpty()
					|| !level().getFluidState(side).isEmpty()
					|| !level().getFluidState(side.below()).isEmpty()
					|| level().getBlockState(side.below())
							.getCollisionShape(level(), side.below()).isEmpty()) {
				continue;
			}
			// Only use an edge the creature already stands close to.
			double edge = (getX() - support.getX() - 0.5) * direction.getStepX()
					+ (getZ() - support.getZ() - 0.5) * direction.getStepZ();
			// With the support at x=10 and the creature at x=10.7, the east edge scores 0.2 and is
			// chosen; 0.1 would be skipped.
			if (edge < 0.15) {
				continue;
			}
			setYRot(direction.toYRot());
			yBodyRot = yHeadRot = getYRot();
			return true;
		}
		return false;
	}

	private void stopRest() {
		// Only the end stamp is reset, which is enough for isResting and restAmount to report no
		// rest.
		entityData.set(REST_END, -1000L);
		landingToRest = false;
		restSupport = null;
		quietTicks = 0;
		// Re-rolls the wait so a creature that was just woken does not lie down again at once.
		restDelay = 400 + random.nextInt(400);
	}

	public int colorVariant() {
		return entityData.get(COLOR);
	}

	public void setColorVariant(int color) {
		// Scapegoats accept variants 0 to 14, all other kinds 0 to 3; out-of-range input is
		// clamped, not rejected.
		entityData.set(COLOR, Math.clamp(color, 0, kind == CreatureKind.SCAPEGOAT ? 14 : 3));
	}

	@Override
	public boolean canBreatheUnderwater() {
		// kind is still null while the superclass constructor runs, so the null check covers any
		// call made before it is assigned.
		return kind != null && kind.aquatic() || super.canBreatheUnderwater();
	}

	@Override
	public boolean checkSpawnObstruction(LevelReader level) {
		// Seabed kinds may spawn only inside water and where nothing obstructs them; every other
		// kind uses the default check.
		return CreatureHabitat.of(kind) == CreatureHabitat.SEABED
				? level.getFluidState(blockPosition()).is(FluidTags.WATER) && level.isUnobstructed(this)
				: super.checkSpawnObstruction(level);
	}

	@Override
	public @Nullable SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty,
			EntitySpawnReason reason, @Nullable SpawnGroupData group) {
		SpawnGroupData result = super.finalizeSpawn(level, difficulty, reason, group);
		// Only naturally spawned creatures may despawn.
		if (reason != EntitySpawnReason.NATURAL && reason != EntitySpawnReason.CHUNK_GENERATION) {
			setPersistenceRequired();
		}
		return result;
	}

	public float attackAge(float partial) {
		// Elapsed ticks since the last strike began, with the partial tick added for smooth client
		// reads.
		return level().getGameTime() - entityData.get(ATTACK) + partial;
	}

	public float roarAge(float partial) {
		return level().getGameTime() - entityData.get(ROAR) + partial;
	}

	public void beginGesture() {
		// Server-only; the roar stamp is synced so roarAge restarts for clients, and babies play
		// the sound at a higher pitch.
		if (!level().isClientSide() && isAlive() && !isResting()) {
			entityData.set(ROAR, level().getGameTime());
			playSound(gestureSound(), 0.55f, isBaby() ? 1.25f : 1f);
		}
	}

	@Override
	protected void registerGoals() {
		// Top-priority goal that claims movement, look and jump while resting, so lower-priority
		// goals using those flags cannot run and move the creature.
		goalSelector.addGoal(0, new Goal() {
			{
				setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
			}

			@Override
			public boolean canUse() {
				return isResting();
			}

			@Override
			public void tick() {
				getNavigation().stop();
				setDeltaMovement(0, getDeltaMovement().y, 0);
			}
		});
		goalSelector.addGoal(0, new FlightGoal());
		goalSelector.addGoal(0, new SwimGoal());
		// Kept in a field so calmForRest can see whether the creature is still fleeing.
		panicGoal = new PanicGoal(this, panicSpeed()) {
			@Override
			public boolean canUse() {
				// Only passive kinds flee when hurt; the others fight back.
				return passive() && super.canUse();
			}
		};
		goalSelector.addGoal(1, panicGoal);
		goalSelector.addGoal(1, new FloatGoal(this) {
			@Override
			public boolean canUse() {
				return !kind().flies() && super.canUse();
			}
		});
		// Fliers skip ground melee, floating and strolling because FlightGoal handles their
		// chasing and wandering.
		goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.1, true) {
			@Override
			public boolean canUse() {
				return !kind().flies() && super.canUse();
			}
		});
		goalSelector.addGoal(3, new CreatureBreeding(this));
		goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7) {
			@Override
			public boolean canUse() {
				return !kind().flies() && super.canUse();
			}

			@Override
			protected @Nullable Vec3 getPosition() {
				CreatureHabitat habitat = CreatureHabitat.of(kind());
				// Tries up to 10 random positions and returns null when none fits, which leaves
				// the stroll goal idle this time.
				for (int i = 0; i < 10; i++) {
					Vec3 position = super.getPosition();
					if (position == null) {
						continue;
					}
					// Beach and cave species only wander to spots their habitat accepts.
					if (level() instanceof ServerLevel serverLevel
							&& (habitat == CreatureHabitat.BEACH || habitat == CreatureHabitat.CAVE)
							&& !habitat.accepts(serverLevel, BlockPos.containing(position))) {
						continue;
					}
					return position;
				}
				return null;
			}
		});
		goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 12));
		goalSelector.addGoal(7, new RandomLookAroundGoal(this));
		targetSelector.addGoal(1, new HurtByTargetGoal(this) {
			@Override
			public boolean canUse() {
				return !passive() && super.canUse();
			}
		});
		targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10,
				true, false, (target, level) -> !passive() && isAngryAt(target, level)));
		targetSelector.addGoal(3, new ResetUniversalAngerTargetGoal<>(this, false));
	}

	@Override
	public void aiStep() {
		// Runs before super.aiStep so movement this tick uses the current flying or resting state.
		setNoGravity(airborneMotion());
		super.aiStep();
		if (level() instanceof ServerLevel level) {
			// Love is dropped whenever the creature is not an adult; otherwise it counts down,
			// with one heart particle every 10 ticks.
			if (getAge() != 0) {
				resetLove();
			} else if (loveTicks > 0) {
				loveTicks--;
				if (loveTicks % 10 == 0) {
					level.sendParticles(ParticleTypes.HEART, getX(), getY() + getBbHeight(), getZ(),
							1, 0.25, 0.15, 0.25, 0);
				}
			}
			updatePersistentAnger(level, true);
			// A dead creature drops its queued strike and skips rest, gesture and strike handling.
			if (!isAlive()) {
				pendingStrike = null;
				return;
			}
			// Resting continues only while calm and while the stored support block is still solid;
			// breaking it ends the rest.
			if (calmForRest() && (!isResting() || restSupport != null && !level()
					.getBlockState(restSupport).getCollisionShape(level(), restSupport).isEmpty())) {
				if (!isNoAi()) {
					quietTicks++;
					// After the delay runs out and more than 100 calm ticks, each roll has a 1 in
					// 3 chance: fliers start landing, walkers try to rest at once.
					if (!isResting() && !landingToRest && --restDelay <= 0 && quietTicks > 100) {
						restDelay = 400 + random.nextInt(400);
						if (random.nextInt(3) == 0) {
							if (kind.flies()) {
								landingToRest = true;
							} else {
								tryBeginRest();
							}
						}
					}
				}
			} else {
				if (isResting() || landingToRest) {
					stopRest();
				}
				quietTicks = 0;
			}
			if (!isNoAi() && --gestureDelay <= 0 && getTarget() == null) {
				beginGesture();
				gestureDelay = 260 + random.nextInt(260);
			}
			// The strike hits 10 ticks after it began, only if the target is still alive, in reach
			// and in sight and this creature was not hurt meanwhile.
			if ((pendingStrike != null) && attackAge(0) >= 10) {
				Entity target = pendingStrike;
				pendingStrike = null;
				if (target.isAlive() && hurtTime == 0 && canReach(target)
						&& hasLineOfSight(target) && super.doHurtTarget(level, target)) {
					onMeleeHit();
				}
			}
		}
	}

	public boolean canReach(Entity target) {
		// Reach grows with both widths: two 0.6-wide mobs reach 0.36 + 0.3 + 1.5 = 2.16 blocks,
		// compared in squared form.
		return distanceToSqr(target) < Math.pow(getBbWidth() * 0.6 + target.getBbWidth() * 0.5 + 1.5, 2);
	}

	@Override
	public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
		// Clears rest and the queued strike before super when the hit would count, and again after
		// it if the damage was applied, when love is also dropped.
		if (damage > 0 && isAlive() && !isInvulnerableTo(level, source)) {
			stopRest();
			pendingStrike = null;
		}
		boolean applied = super.hurtServer(level, source, damage);
		if (applied) {
			stopRest();
			pendingStrike = null;
			resetLove();
		}
		return applied;
	}

	@Override
	public void setTarget(@Nullable LivingEntity target) {
		super.setTarget(target);
		// Gaining any target ends rest and love; clearing the target changes neither.
		if (target != null) {
			stopRest();
			resetLove();
		}
	}

	@Override
	public boolean doHurtTarget(ServerLevel level, Entity target) {
		// Queues a strike instead of dealing damage: a new one needs at least 24 ticks since the
		// last, a reachable target and a non-passive kind.
		if (passive() || !isAlive() || attackAge(0) < ATTACK_TICKS || !canReach(target)) {
			return false;
		}
		stopRest();
		entityData.set(ATTACK, level.getGameTime());
		pendingStrike = target;
		playMeleeStartSound();
		return true;
	}

	protected void playMeleeStartSound() {
		playSound(speciesSound("attack"), 0.6f, isBaby() ? 1.25f : 1f);
	}

	protected void onMeleeHit() {
	}

	protected void cancelMelee() {
		pendingStrike = null;
	}

	@Override
	public void travel(Vec3 input) {
		// Fliers that are not resting move with air physics at a fixed 0.02 speed; everything else
		// walks.
		if (airborneMotion()) {
			travelFlying(input, 0.02f);
		} else {
			super.travel(input);
		}
	}

	@Override
	public boolean causeFallDamage(double distance, float multiplier, DamageSource source) {
		// Fliers never take fall damage, including while resting on the ground.
		return !kind.flies() && super.causeFallDamage(distance, multiplier, source);
	}

	@Override
	protected void tickDeath() {
		deathTime++;
		// Removes the body after 40 ticks on the server, sending entity event 60 first.
		if (deathTime >= DEATH_TICKS && !level().isClientSide() && !isRemoved()) {
			level().broadcastEntityEvent(this, (byte) 60);
			remove(Entity.RemovalReason.KILLED);
		}
	}

	@Override
	public float getAgeScale() {
		return isBaby() ? 0.58f : 1;
	}

	@Override
	public ItemStack getPickResult() {
		return new ItemStack(isBaby() ? ModCreatures.babyEgg(kind) : ModCreatures.egg(kind));
	}

	@Override
	public @Nullable AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) {
		// Offspring need two eligible parents of the same kind; the child takes one parent's color
		// variant at random.
		if (!(partner instanceof DuelCreature other) || kind != other.kind()
				|| !CreatureBreeding.eligible(this) || !CreatureBreeding.eligible(other)) {
			return null;
		}
		DuelCreature child = ModCreatures.type(kind).create(level, EntitySpawnReason.BREEDING);
		if (child != null) {
			child.setColorVariant(random.nextBoolean() ? colorVariant() : other.colorVariant());
		}
		return child;
	}

	@Override
	public InteractionResult interact(Player player, InteractionHand hand, Vec3 location) {
		// Using a spawn egg of this kind on the creature spawns through the egg at this position
		// on the server; the client only reports success.
		if (isAlive() && player.getItemInHand(hand).getItem() instanceof CreatureSpawnEgg egg
				&& egg.kind() == kind) {
			return level() instanceof ServerLevel server
					? egg.spawn(server, player, player.getItemInHand(hand), blockPosition(), false, false)
					: InteractionResult.SUCCESS;
		}
		return super.interact(player, hand, location);
	}

	@Override
	public long getPersistentAngerEndTime() {
		return angerEnd;
	}

	@Override
	public void setPersistentAngerEndTime(long time) {
		angerEnd = time;
	}

	@Override
	public @Nullable EntityReference<LivingEntity> getPersistentAngerTarget() {
		return angerTarget;
	}

	@Override
	public void setPersistentAngerTarget(@Nullable EntityReference<LivingEntity> target) {
		angerTarget = target;
	}

	@Override
	public void startPersistentAngerTimer() {
		// Anger lasts 400 to 799 ticks.
		setTimeToRemainAngry(400 + random.nextInt(400));
	}

	@Override
	protected void addAdditionalSaveData(ValueOutput output) {
		super.addAdditionalSaveData(output);
		addPersistentAngerSaveData(output);
		output.putInt("CardColor", colorVariant());
		output.putInt("InLove", loveTicks);
		if (loveCause != null) {
			output.putString("LoveCause", loveCause.toString());
		}
	}

	@Override
	protected void readAdditionalSaveData(ValueInput input) {
		super.readAdditionalSaveData(input);
		// Runs after super has restored the age, so the baby modifier matches the loaded age.
		updateAgeAttributes();
		readPersistentAngerSaveData(level(), input);
		setColorVariant(input.getIntOr("CardColor", colorVariant()));
		// Love survives loading only for adults and is clamped to the normal love duration.
		loveTicks = getAge() == 0 ? Math.clamp(input.getIntOr("InLove", 0), 0, CreatureBreeding.LOVE_TICKS) : 0;
		try {
			// A missing or malformed stored id fails to parse and leaves loveCause null.
			loveCause = UUID.fromString(input.getStringOr("LoveCause", ""));
		} catch (IllegalArgumentException ignored) {
			loveCause = null;
		}
	}

	protected SoundEvent speciesSound(String event) {
		return CreatureSounds.get(kind, event);
	}

	private SoundEvent gestureSound() {
		return speciesSound("roar");
	}

	@Override
	protected SoundEvent getAmbientSound() {
		return speciesSound("ambient");
	}

	@Override
	public int getAmbientSoundInterval() {
		return 300;
	}

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return speciesSound("hurt");
	}

	@Override
	protected SoundEvent getDeathSound() {
		return speciesSound("death");
	}

	@Override
	protected float getSoundVolume() {
		return 0.6f;
	}

	/**
	 * Steers aquatic kinds while in water by blending delta movement toward a destination, chasing
	 * the target if there is one.
	 */
	private final class SwimGoal extends Goal {
		private Vec3 destination = Vec3.ZERO;
		private int ticks;

		SwimGoal() {
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK, Flag.JUMP));
		}

		@Override
		public boolean canUse() {
			return kind.aquatic() && isInWater();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			LivingEntity target = getTarget();
			if (target != null && target.isAlive()) {
				destination = target.position();
				getLookControl().setLookAt(target, 20, 20);
				// doHurtTarget enforces the cooldown, so calling it every tick while in reach
				// queues at most one strike per 24 ticks.
				if (canReach(target)) {
					doHurtTarget((ServerLevel) level(), target);
				}
			} else if (--ticks <= 0 || distanceToSqr(destination) < 1) {
				ticks = 60 + random.nextInt(60);
				BlockPos pos = blockPosition().offset(random.nextInt(13) - 6,
						random.nextInt(7) - 3, random.nextInt(13) - 6);
				if (CreatureHabitat.of(kind) == CreatureHabitat.SEABED) {
					// Seabed species aim just above the floor of the water column.
					for (int depth = 0; depth < 48 && pos.getY() > level().getMinY() + 1
							&& level().getFluidState(pos.below()).is(FluidTags.WATER);
							pos = pos.below(), depth++) {
					}
					// If the lowest point is not water the old destination stays; otherwise it
					// aims one block above the deepest water found, up to 48 blocks down.
					if (level().getFluidState(pos).is(FluidTags.WATER)) {
						destination = Vec3.atCenterOf(pos.above());
					}
				} else if (level().getFluidState(pos).is(FluidTags.WATER)) {
					destination = Vec3.atCenterOf(pos);
				} else {
					// Non-water picks make the creature hold its current position.
					destination = position();
				}
			}
			Vec3 direction = destination.subtract(position());
			// Swims at 0.17 and stops inside 0.3 blocks; the move is skipped when the box shifted
			// three moves ahead would collide.
			Vec3 movement = direction.length() < 0.3 ? Vec3.ZERO : direction.normalize().scale(0.17);
			if (level().noCollision(DuelCreature.this, getBoundingBox().move(movement.scale(3)))) {
				setDeltaMovement(getDeltaMovement().lerp(movement, 0.2));
			}
			if (direction.horizontalDistanceSqr() > 0.01) {
				setYRot(Mth.rotLerp(0.15f, getYRot(),
						(float) (Mth.atan2(-direction.x, direction.z) * Mth.RAD_TO_DEG)));
				yBodyRot = getYRot();
			}
		}
	}

	/**
	 * Steers flying kinds through delta movement: chasing at a height above the enemy, descending
	 * to rest, or wandering at a height above the ground.
	 */
	private final class FlightGoal extends Goal {
		private Vec3 destination = Vec3.ZERO;
		private int wanderTicks;

		FlightGoal() {
			setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
		}

		@Override
		public boolean canUse() {
			return !customFlightController() && kind.flies() && !isResting() && !isInLove();
		}

		@Override
		public boolean requiresUpdateEveryTick() {
			return true;
		}

		@Override
		public void tick() {
			LivingEntity enemy = getTarget();
			if (enemy != null && enemy.isAlive()) {
				// Keeps the aim at least 0.45 above the enemy's feet and above the ground under
				// it.
				double low = groundY(enemy.blockPosition()) + 0.45;
				destination = new Vec3(enemy.getX(), Math.max(low, enemy.getY() + 0.45),
						enemy.getZ());
				if (canReach(enemy) && hasLineOfSight(enemy)) {
					doHurtTarget((ServerLevel) level(), enemy);
				}
			} else if (landingToRest) {
				double floor = groundY(blockPosition());
				BlockPos ground = BlockPos.containing(getX(), floor - 1.0, getZ());
				// Landing is abandoned over fluid so fliers never rest on water.
				if (!level().getFluidState(ground).isEmpty()) {
					landingToRest = false;
					wanderTicks = 0;
				} else {
					// Continue descending until collision resolves the rest support.
					destination = new Vec3(getX(), floor - 0.08, getZ());
					if (onGround()) {
						tryBeginRest();
						return;
					}
				}
			} else if (--wanderTicks <= 0 || distanceToSqr(destination) < 2) {
				// A new wander point every 100 to 199 ticks or when within about 1.4 blocks: up to
				// 7 blocks away, 5 to 7 blocks above ground for dragons or 1.5 to 3.5 for others,
				// capped below the world top.
				wanderTicks = 100 + random.nextInt(100);
				double x = getX() + (random.nextDouble() - 0.5) * 14;
				double z = getZ() + (random.nextDouble() - 0.5) * 14;
				double floor = groundY(BlockPos.containing(x, getY() + 4, z));
				destination = new Vec3(x, Math.min(level().getMaxY() - getBbHeight() - 1,
						floor + (kind.dragon() ? 5.0 : 1.5)
								+ random.nextDouble() * 2),
						z);
			}
			Vec3 wish = destination.subtract(position());
			// Idle speed is 0.1, or 0.18 for dragons; chasing uses 0.29 for every flier.
			double speed = enemy == null ? kind.dragon() ? 0.18 : 0.1 : 0.29;
			Vec3 desired = wish.length() < (landingToRest ? 0.03 : 0.8) ? Vec3.ZERO
					: wish.normalize().scale(speed);
			// Obstacle checks probe five moves ahead; landing skips them because a descent always
			// meets the ground and would be turned upward.
			if (!landingToRest && !level().noCollision(DuelCreature.this,
					getBoundingBox().move(desired.scale(5)))) {
				Vec3 up = new Vec3(0, 0.18, 0);
				if (level().noCollision(DuelCreature.this, getBoundingBox().move(up.scale(5)))) {
					desired = up;
				} else {
					// Failing to climb, it tries the horizontal perpendicular, else stops, and
					// zeroes the wander timer so a new point is picked next tick.
					Vec3 sideways = new Vec3(-desired.z, 0, desired.x);
					desired = level().noCollision(DuelCreature.this,
							getBoundingBox().move(sideways.scale(5)))
									? sideways
									: Vec3.ZERO;
					wanderTicks = 0;
				}
			}
			// Lerping by 0.13 gives gradual acceleration and turns instead of instant velocity
			// changes.
			setDeltaMovement(getDeltaMovement().lerp(desired, 0.13));
			if (desired.horizontalDistanceSqr() > 0.001) {
				float yaw = (float) (Mth.atan2(-desired.x, desired.z) * Mth.RAD_TO_DEG);
				setYRot(Mth.rotLerp(0.12f, getYRot(), yaw));
				yBodyRot = getYRot();
			}
			if (enemy != null) {
				getLookControl().setLookAt(enemy, 20, 20);
			}
		}

		/**
		 * Scans down through blocks with no collision and no fluid, at most 48 blocks or to the
		 * world bottom, and returns the height just above the first block that stops it: solid at
		 * y 64 from a start at 70 gives 65.
		 */
		private double groundY(BlockPos start) {
			BlockPos.MutableBlockPos p = start.mutable();
			int min = Math.max(level().getMinY(), start.getY() - 48);
			while (p.getY() > min
					&& level().getBlockState(p).getCollisionShape(level(), p).isEmpty()
					&& level().getFluidState(p).isEmpty()) {
				p.move(0, -1, 0);
			}
			return p.getY() + 1;
		}
	}
}
