// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.core.component;

import com.mojang.serialization.Codec;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.component.BundleContents;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.TypedEntityData;

public final class DataComponents {
    /**
     * Any int is accepted here, whereas Minecraft's codec allows only 1 to 99.
     */
    public static final DataComponentType<Integer> MAX_STACK_SIZE = register("max_stack_size", Codec.INT);
    public static final DataComponentType<Component> CUSTOM_NAME = register("custom_name", Codec.of(name -> name, data -> (Component) data));
    /**
     * With a null codec these components are not saved here, though Minecraft persists them.
     */
    public static final DataComponentType<ItemContainerContents> CONTAINER = register("container", null);
    public static final DataComponentType<BundleContents> BUNDLE_CONTENTS = register("bundle_contents", null);
    public static final DataComponentType<TypedEntityData<EntityType<?>>> ENTITY_DATA = register("entity_data", null);

    private DataComponents() {
    }

    private static <T> DataComponentType<T> register(String name, Codec<T> codec) {
        return Registry.register(BuiltInRegistries.DATA_COMPONENT_TYPE, Identifier.withDefaultNamespace(name),
                DataComponentType.<T>builder().persistent(codec).build());
    }
}
