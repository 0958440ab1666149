// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.goal.target;

import java.util.Comparator;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.targeting.TargetingConditions;
import org.jspecify.annotations.Nullable;

/** Picks the nearest living entity of the class within follow range that the selector accepts. */
public class NearestAttackableTargetGoal<T extends LivingEntity> extends TargetGoal {
    protected final Class<T> targetType;
    private final int randomInterval;
    private final TargetingConditions.@Nullable Selector selector;
    private @Nullable LivingEntity found;

    /**
     * Ignores mustSee and mustReach, which the host uses for line-of-sight and reachability
     * checks.
     */
    public NearestAttackableTargetGoal(Mob mob, Class<T> targetType, int randomInterval, boolean mustSee,
            boolean mustReach, TargetingConditions.@Nullable Selector selector) {
        super(mob);
        this.targetType = targetType;
        this.randomInterval = randomInterval;
        this.selector = selector;
    }

    protected double getFollowDistance() {
        return mob.getAttributeValue(Attributes.FOLLOW_RANGE);
    }

    @Override
    public boolean canUse() {
        if (randomInterval > 0 && mob.getRandom().nextInt(randomInterval) != 0 || !(mob.level() instanceof ServerLevel level)) return false;
        double range = getFollowDistance();
        // The box spans the full range vertically, while the host's spans only 4 blocks up and
        // down.
        found = level.getEntitiesOfClass(targetType, mob.getBoundingBox().inflate(range), e -> e != mob && e.isAlive()
                        && mob.canAttack(e) && mob.distanceToSqr(e) <= range * range && (selector == null || selector.test(e, level)))
                .stream().min(Comparator.comparingDouble(mob::distanceToSqr)).orElse(null);
        return found != null;
    }

    @Override
    public void start() {
        mob.setTarget(found);
    }
}
