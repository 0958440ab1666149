/*
 * Registers every duel creature's entity type with an adult and a baby spawn egg, plus the hostile
 * scapegoat form and the magic bolt projectile, and looks them up by kind or scapegoat variant.
 * Static initializers run in textual order, so the maps come first, then the named types, then the
 * static block. That block reuses the scapegoat eggs and registers the remaining kinds
 * generically. register() later attaches default attributes and spawn rules to each type in TYPES,
 * and eggs() lists all eggs in a fixed order.
 */
package dev.calrinia.tcg.entity;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.dimension.DuelDimension;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.List;

import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.SpawnPlacementTypes;
import net.minecraft.world.entity.SpawnPlacements;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.component.TypedEntityData;
import net.minecraft.world.level.levelgen.Heightmap;

public final class ModCreatures {
    /**
     * Filled only through register(kind, ...), so neither the scapeghost nor the bolt is in it.
     */
    private static final EnumMap<CreatureKind, EntityType<? extends DuelCreature>> TYPES =
            new EnumMap<>(CreatureKind.class);
    private static final EnumMap<CreatureKind, Item> EGGS = new EnumMap<>(CreatureKind.class);
    private static final EnumMap<CreatureKind, Item> BABY_EGGS = new EnumMap<>(CreatureKind.class);

    public static final EntityType<BlueEyesDragon> BLUE_EYES =
            register(CreatureKind.BLUE_EYES, BlueEyesDragon::new);
    public static final EntityType<DarkMagicianEntity> DARK_MAGICIAN =
            register(CreatureKind.DARK_MAGICIAN, DarkMagicianEntity::new);
    public static final EntityType<DarkMagicianGirlEntity> DARK_MAGICIAN_GIRL =
            register(CreatureKind.DARK_MAGICIAN_GIRL, DarkMagicianGirlEntity::new);
    public static final EntityType<ScapegoatEntity> SCAPEGOAT =
            register(CreatureKind.SCAPEGOAT, ScapegoatEntity::new);
    /**
     * Hostile scapegoat form: MONSTER category, absent on peaceful difficulty, a 0.9-block cube.
     * It is registered directly, so it gets no kind eggs and no TYPES entry.
     */
    public static final EntityType<ScapeghostEntity> SCAPEGHOST =
            Registry.register(BuiltInRegistries.ENTITY_TYPE, CalriniaTcg.id("scapeghost"),
                    EntityType.Builder.of(ScapeghostEntity::new, MobCategory.MONSTER)
                            .notInPeaceful().sized(0.9F, 0.9F).clientTrackingRange(12)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE,
                                    CalriniaTcg.id("scapeghost"))));
    /**
     * updateInterval(1) sends position updates to tracking clients every tick for this small, fast
     * projectile; the tracking range is 10 chunks.
     */
    public static final EntityType<DarkMagicBolt> DARK_MAGIC_BOLT =
            Registry.register(BuiltInRegistries.ENTITY_TYPE, CalriniaTcg.id("dark_magic_bolt"),
                    EntityType.Builder.<DarkMagicBolt>of(DarkMagicBolt::new, MobCategory.MISC)
                            .sized(0.25F, 0.25F).clientTrackingRange(10).updateInterval(1)
                            .build(ResourceKey.create(Registries.ENTITY_TYPE,
                                    CalriniaTcg.id("dark_magic_bolt"))));
    private static final EnumMap<ScapegoatVariant, Item> SHEEP_EGGS =
            new EnumMap<>(ScapegoatVariant.class);
    private static final EnumMap<ScapegoatVariant, Item> SHEEP_BABY_EGGS =
            new EnumMap<>(ScapegoatVariant.class);

    static {
        for (ScapegoatVariant variant : ScapegoatVariant.values()) {
            for (boolean baby : new boolean[] {false, true}) {
                // BLUE_LIGHT reuses the SCAPEGOAT eggs, which already carry its CardColor, so the
                // same item isn't registered twice; this relies on SCAPEGOAT's initializer having
                // run above.
                Item item = variant == ScapegoatVariant.BLUE_LIGHT
                        ? (baby ? BABY_EGGS : EGGS).get(CreatureKind.SCAPEGOAT)
                        : registerSheepEgg(variant, baby);
                (baby ? SHEEP_BABY_EGGS : SHEEP_EGGS).put(variant, item);
            }
        }
        // Kinds without a dedicated class become plain DuelCreatures; the four excluded ones
        // already have typed fields, and registering them here would register the same id twice.
        for (CreatureKind kind : CreatureKind.values()) {
            if (kind != CreatureKind.BLUE_EYES && kind != CreatureKind.DARK_MAGICIAN
                    && kind != CreatureKind.DARK_MAGICIAN_GIRL
                    && kind != CreatureKind.SCAPEGOAT) {
                register(kind, (entityType, level) -> new DuelCreature(entityType, level, kind));
            }
        }
    }

    private static <T extends DuelCreature> EntityType<T> register(
            CreatureKind kind, EntityType.EntityFactory<T> factory) {
        // Seabed kinds count as water creatures for mob caps; all other kinds are ordinary
        // creatures.
        EntityType<T> type = Registry.register(BuiltInRegistries.ENTITY_TYPE,
                CalriniaTcg.id(kind.id),
                EntityType.Builder.of(factory, CreatureHabitat.of(kind) == CreatureHabitat.SEABED
                                ? MobCategory.WATER_CREATURE : MobCategory.CREATURE)
                        .sized(kind.width, kind.height).clientTrackingRange(12).build(
                        ResourceKey.create(Registries.ENTITY_TYPE, CalriniaTcg.id(kind.id))));
        TYPES.put(kind, type);

        for (boolean baby : new boolean[] {false, true}) {
            // The egg id is the kind id followed by _spawn_egg, or _baby_spawn_egg for the baby
            // egg.
            String egg = kind.id + (baby ? "_baby" : "") + "_spawn_egg";
            CompoundTag ageTag = new CompoundTag();
            // A negative Age marks a baby under vanilla ageing, and 0 an adult; the tag becomes
            // the egg's entity data.
            ageTag.putInt("Age", baby ? -24_000 : 0);
            if (kind == CreatureKind.SCAPEGOAT) {
                // Plain scapegoat eggs preset the BLUE_LIGHT card colour so they match that
                // variant's entry in the variant maps.
                ageTag.putInt("CardColor", ScapegoatVariant.BLUE_LIGHT.savedId);
            }
            (baby ? BABY_EGGS : EGGS).put(kind, Registry.register(BuiltInRegistries.ITEM,
                    CalriniaTcg.id(egg), new CreatureSpawnEgg(kind, baby, new Item.Properties()
                            .setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id(egg)))
                            .spawnEgg(type).component(DataComponents.ENTITY_DATA,
                                    TypedEntityData.of(type, ageTag)))));
        }
        return type;
    }

    private static Item registerSheepEgg(ScapegoatVariant variant, boolean baby) {
        // Ghost variants spawn a SCAPEGHOST and the rest a SCAPEGOAT, with Age and CardColor
        // preset as on the kind eggs.
        EntityType<? extends ScapegoatEntity> type = sheepType(variant);
        String id = variant.eggId(baby);
        CompoundTag data = new CompoundTag();
        data.putInt("Age", baby ? -24_000 : 0);
        data.putInt("CardColor", variant.savedId);
        return Registry.register(BuiltInRegistries.ITEM, CalriniaTcg.id(id),
                new CreatureSpawnEgg(CreatureKind.SCAPEGOAT, baby, variant,
                        new Item.Properties()
                                .setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id(id)))
                                .spawnEgg(type).component(DataComponents.ENTITY_DATA,
                                        TypedEntityData.of(type, data))));
    }

    public static EntityType<? extends ScapegoatEntity> sheepType(ScapegoatVariant variant) {
        return variant.ghost() ? SCAPEGHOST : SCAPEGOAT;
    }

    public static Item sheepEgg(ScapegoatVariant variant, boolean baby) {
        // Never null: the static loop fills both maps for every variant.
        return (baby ? SHEEP_BABY_EGGS : SHEEP_EGGS).get(variant);
    }

    public static EntityType<? extends DuelCreature> type(CreatureKind kind) {
        // Every kind has an entry after class init: four from the named fields and the rest from
        // the static loop.
        return TYPES.get(kind);
    }

    public static Item egg(CreatureKind kind) {
        return EGGS.get(kind);
    }

    public static Item babyEgg(CreatureKind kind) {
        return BABY_EGGS.get(kind);
    }

    /**
     * Reads EGGS, so it depends on BLUE_EYES having been registered above.
     */
    public static final Item BLUE_EYES_EGG = egg(CreatureKind.BLUE_EYES);

    public static Collection<Item> eggs() {
        ArrayList<Item> result = new ArrayList<>();
        for (CreatureKind kind : CreatureKind.values()) {
            // Scapegoat kind eggs are skipped here because they already appear as the BLUE_LIGHT
            // variant; the full variant set is inserted right after WINGED_KURIBOH instead.
            if (kind == CreatureKind.SCAPEGOAT) {
                continue;
            }
            result.add(egg(kind));
            result.add(babyEgg(kind));
            if (kind == CreatureKind.WINGED_KURIBOH) {
                for (ScapegoatVariant variant : ScapegoatVariant.values()) {
                    result.add(sheepEgg(variant, false));
                    result.add(sheepEgg(variant, true));
                }
            }
        }
        // The returned list is an unmodifiable snapshot.
        return List.copyOf(result);
    }

    public static void register() {
        // The scapeghost isn't in TYPES, so it takes the scapegoat kind's attributes here.
        FabricDefaultAttributeRegistry.register(SCAPEGHOST, DuelCreature.attributes(CreatureKind.SCAPEGOAT));
        TYPES.forEach((kind, type) -> {
            FabricDefaultAttributeRegistry.register(type, DuelCreature.attributes(kind));
            // Scapegoats and Kuribohs never spawn naturally in the duel dimension.
            SpawnPlacements.register(type, CreatureHabitat.of(kind) == CreatureHabitat.SEABED
                            ? SpawnPlacementTypes.IN_WATER : SpawnPlacementTypes.ON_GROUND,
                    Heightmap.Types.MOTION_BLOCKING_NO_LEAVES,
                    (t, level, reason, pos, random) ->
                            (reason == EntitySpawnReason.NATURAL
                            || reason == EntitySpawnReason.CHUNK_GENERATION)
                            && level.getLevel().dimension().equals(DuelDimension.LEVEL)
                            && (kind == CreatureKind.SCAPEGOAT
                            || kind == CreatureKind.KURIBOH)
                            ? false : CreatureHabitat.of(kind).accepts(level, pos));
        });
    }

    private ModCreatures() {
    }
}
