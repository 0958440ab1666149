// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.network.syncher;

public final class EntityDataSerializer<T> {
    public EntityDataAccessor<T> createAccessor(int id) {
        return new EntityDataAccessor<>(id, this);
    }
}
