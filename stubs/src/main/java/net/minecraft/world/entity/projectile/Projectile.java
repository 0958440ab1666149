// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import org.jspecify.annotations.Nullable;

public abstract class Projectile extends Entity {
    private @Nullable Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) {
        super(type, level);
    }

    public void setOwner(@Nullable Entity owner) { this.owner = owner; }
    public @Nullable Entity getOwner() { return owner; }

    /**
     * Unlike Minecraft, the owner and pickability are never checked here.
     */
    protected boolean canHitEntity(Entity target) {
        return target.isAlive() && !target.isSpectator();
    }
}
