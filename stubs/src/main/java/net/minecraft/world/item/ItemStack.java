// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world.item;

import com.mojang.serialization.Codec;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ItemLike;

/** Item, count and components. */
public final class ItemStack {
    public static final ItemStack EMPTY = new ItemStack((ItemLike) null, 0);
    /** Saves item id, count and the components whose type has a persistent codec. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public static final Codec<ItemStack> CODEC = Codec.of(stack -> {
        Map<String, Object> out = new LinkedHashMap<>();
        out.put("id", BuiltInRegistries.ITEM.getKey(stack.getItem()).toString());
        out.put("count", stack.getCount());
        Map<String, Object> saved = new LinkedHashMap<>();
        stack.components.forEach((type, value) -> {
            if (type.codec() != null && !Objects.equals(stack.item.components().get(type), value))
                saved.put(BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(type).toString(), ((Codec) type.codec()).encode(value));
        });
        out.put("components", saved);
        return out;
    }, data -> {
        Map<String, Object> in = (Map<String, Object>) data;
        ItemStack stack = new ItemStack(BuiltInRegistries.ITEM.getValue(Identifier.parse((String) in.get("id"))), ((Number) in.get("count")).intValue());
        ((Map<String, Object>) in.getOrDefault("components", Map.of())).forEach((key, value) -> {
            DataComponentType type = BuiltInRegistries.DATA_COMPONENT_TYPE.getValue(Identifier.parse(key));
            stack.components.put(type, type.codec().decode(value));
        });
        return stack;
    });

    private final Item item;
    private int count;
    private final Map<DataComponentType<?>, Object> components;

    public ItemStack(ItemLike item) {
        this(item, 1);
    }

    public ItemStack(ItemLike item, int count) {
        this.item = item == null ? null : item.asItem();
        this.count = count;
        this.components = new LinkedHashMap<>(this.item == null ? Map.of() : this.item.components());
    }

    public Item getItem() {
        return isEmpty() ? Items.AIR : item;
    }

    public boolean is(Item other) {
        return getItem() == other;
    }

    public boolean isEmpty() {
        return item == null || item == Items.AIR || count <= 0;
    }

    public int getCount() {
        return isEmpty() ? 0 : count;
    }

    public void setCount(int count) {
        if (this != EMPTY) this.count = count;
    }

    public void grow(int amount) {
        setCount(count + amount);
    }

    public void shrink(int amount) {
        grow(-amount);
    }

    /** Shrinks unless the user has infinite materials. */
    public void consume(int amount, LivingEntity user) {
        if (!(user instanceof net.minecraft.world.entity.player.Player p && p.hasInfiniteMaterials())) shrink(amount);
    }

    /**
     * Does nothing here; in Minecraft it adds damage and breaks the stack when it wears out.
     */
    public void hurtAndBreak(int amount, LivingEntity user, EquipmentSlot slot) {
    }

    public int getMaxStackSize() {
        return getOrDefault(DataComponents.MAX_STACK_SIZE, 1);
    }

    public ItemStack copy() {
        return copyWithCount(getCount());
    }

    public ItemStack copyWithCount(int count) {
        if (isEmpty()) return EMPTY;
        ItemStack copy = new ItemStack(item, count);
        copy.components.clear();
        copy.components.putAll(components);
        return copy;
    }

    public ItemStack split(int amount) {
        int taken = Math.min(amount, getCount());
        ItemStack part = copyWithCount(taken);
        shrink(taken);
        return part;
    }

    /** An empty stack has no components. */
    @SuppressWarnings("unchecked")
    public <T> T get(DataComponentType<? extends T> type) {
        return isEmpty() ? null : (T) components.get(type);
    }

    public <T> T getOrDefault(DataComponentType<? extends T> type, T fallback) {
        T value = get(type);
        return value == null ? fallback : value;
    }

    public boolean has(DataComponentType<?> type) {
        return !isEmpty() && components.containsKey(type);
    }

    @SuppressWarnings("unchecked")
    public <T> T set(DataComponentType<T> type, T value) {
        return (T) (value == null ? components.remove(type) : components.put(type, value));
    }

    @SuppressWarnings("unchecked")
    public <T> T remove(DataComponentType<? extends T> type) {
        return (T) components.remove(type);
    }

    public static boolean isSameItemSameComponents(ItemStack a, ItemStack b) {
        return a.getItem() == b.getItem() && (a.isEmpty() && b.isEmpty() || a.components.equals(b.components));
    }

    @Override
    public String toString() {
        return getCount() + " " + getItem();
    }
}
