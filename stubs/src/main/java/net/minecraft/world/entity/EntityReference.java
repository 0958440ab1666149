// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

import java.util.UUID;

public final class EntityReference<T> {
    private final UUID uuid;

    public EntityReference(UUID uuid) {
        this.uuid = uuid;
    }

    public static <T extends Entity> EntityReference<T> of(T entity) {
        return new EntityReference<>(entity.getUUID());
    }

    public UUID getUUID() { return uuid; }
}
