// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.core.Holder;
import org.jspecify.annotations.Nullable;

public class AttributeMap {
    private final Map<Holder<Attribute>, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        supplier.baseValues.forEach((attribute, base) -> instances.put(attribute, new AttributeInstance(attribute, base)));
    }

    public @Nullable AttributeInstance getInstance(Holder<Attribute> attribute) { return instances.get(attribute); }

    /** The instance's value, or the attribute's default when the entity lacks it. */
    public double getValue(Holder<Attribute> attribute) {
        AttributeInstance instance = instances.get(attribute);
        return instance == null ? attribute.value().getDefaultValue() : instance.getValue();
    }
}
