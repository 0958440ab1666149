// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.Holder;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import org.jspecify.annotations.Nullable;

/** Health from the attributes, hurt, death, hands; moves by its motion. */
public abstract class LivingEntity extends Entity {
    public int hurtTime, hurtDuration = 10, deathTime;
    public float yBodyRot, yHeadRot;
    private final AttributeMap attributes;
    private final Map<InteractionHand, ItemStack> hands = new EnumMap<>(InteractionHand.class);
    private float health;
    private @Nullable LivingEntity lastHurtByMob;
    private int lastHurtByMobTimestamp;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        attributes = new AttributeMap(DefaultAttributes.getSupplier(type));
        health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.MOVEMENT_SPEED).add(Attributes.ARMOR)
                .add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.SCALE);
    }

    @Override
    public void tick() {
        super.tick();
        if (hurtTime > 0) hurtTime--;
        if (isDeadOrDying()) tickDeath();
        aiStep();
    }

    public void aiStep() {
        if (!level().isClientSide() && !isImmobile()) serverAiStep();
        travel(Vec3.ZERO);
    }

    protected boolean isImmobile() { return isDeadOrDying(); }

    protected void serverAiStep() {
    }

    public void travel(Vec3 input) {
        drift();
    }

    protected void travelFlying(Vec3 input, float speed) {
        drift();
    }

    /** Moves by the motion, without gravity; a block below stops the fall and is ground. */
    private void drift() {
        Vec3 motion = getDeltaMovement();
        if (motion.y < 0 && !level().noCollision(this, getBoundingBox().move(0, motion.y, 0))) motion = motion.multiply(1, 0, 1);
        setPos(position().add(motion));
        setOnGround(motion.y <= 0 && !level().noCollision(this, getBoundingBox().move(0, -0.05, 0)));
        setDeltaMovement(motion.scale(0.91));
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved()) remove(RemovalReason.KILLED);
    }

    public @Nullable AttributeInstance getAttribute(Holder<Attribute> attribute) { return attributes.getInstance(attribute); }
    public double getAttributeValue(Holder<Attribute> attribute) { return attributes.getValue(attribute); }
    public float getHealth() { return health; }
    public void setHealth(float health) { this.health = Math.clamp(health, 0, getMaxHealth()); }
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    public boolean isDeadOrDying() { return health <= 0; }
    @Override public boolean isAlive() { return super.isAlive() && !isDeadOrDying(); }
    public boolean isBaby() { return false; }
    public float getAgeScale() { return isBaby() ? 0.5F : 1; }
    public final float getScale() { return (float) getAttributeValue(Attributes.SCALE); }
    @Override protected float dimensionScale() { return getScale() * getAgeScale(); }
    public boolean canBreatheUnderwater() { return false; }
    public boolean canAttack(LivingEntity target) { return !target.isSpectator(); }

    public boolean hasLineOfSight(Entity other) {
        return other.level() == level() && level().clip(new ClipContext(getEyePosition(), other.getEyePosition(), ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, this)).getType() == HitResult.Type.MISS;
    }

    public @Nullable LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }

    @Override
    public boolean hurtServer(ServerLevel level, DamageSource source, float damage) {
        // This stub has no invulnerability window after a hit, so several hits in a row all take
        // full effect; Minecraft lets a hit within that window deal only its excess over the last
        // one.
        if (isInvulnerableTo(level, source) || isDeadOrDying()) return false;
        actuallyHurt(level, source, Math.max(0, damage));
        hurtTime = hurtDuration = 10;
        if (source.getEntity() instanceof LivingEntity attacker) {
            lastHurtByMob = attacker;
            lastHurtByMobTimestamp = tickCount;
        }
        playSound(isDeadOrDying() ? getDeathSound() : getHurtSound(source), getSoundVolume(), 1);
        if (isDeadOrDying()) die(source);
        return true;
    }

    protected void actuallyHurt(ServerLevel level, DamageSource source, float damage) {
        // No armor, enchantment or absorption reduction is applied in this stub.
        setHealth(getHealth() - damage);
    }

    public void die(DamageSource source) {
        // This stub drops no loot, gives no kill credit and sets no dead state; it only fires
        // Fabric's after-death event.
        if (level() instanceof ServerLevel) net.fabricmc.fabric.api.entity.event.v1.ServerLivingEntityEvents.AFTER_DEATH.invoker().afterDeath(this, source);
    }

    public ItemStack getItemInHand(InteractionHand hand) { return hands.getOrDefault(hand, ItemStack.EMPTY); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { hands.put(hand, stack); }

    protected @Nullable SoundEvent getHurtSound(DamageSource source) { return null; }
    protected @Nullable SoundEvent getDeathSound() { return null; }
    protected float getSoundVolume() { return 1; }
    /**
     * Both sounds are null here, while Minecraft returns generic small and big fall sounds.
     */
    public Fallsounds getFallSounds() { return new Fallsounds(null, null); }

    public record Fallsounds(SoundEvent small, SoundEvent big) {
    }
}
