// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;

/** Attributes per living entity type, as Fabric's default attribute registry keeps them. */
public final class DefaultAttributes {
    public static AttributeSupplier getSupplier(EntityType<?> type) {
        AttributeSupplier supplier = FabricDefaultAttributeRegistry.ATTRIBUTES.get(type);
        return supplier != null ? supplier : LivingEntity.createLivingAttributes().build();
    }

    private DefaultAttributes() {
    }
}
