// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.network.syncher;

import org.joml.Vector3fc;

public final class EntityDataSerializers {
    public static final EntityDataSerializer<Boolean> BOOLEAN = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Integer> INT = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Long> LONG = new EntityDataSerializer<>();
    public static final EntityDataSerializer<Vector3fc> VECTOR3 = new EntityDataSerializer<>();

    private EntityDataSerializers() {
    }
}
