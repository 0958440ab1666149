// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.player.Player;

public final class EntityTypes {
    public static final EntityType<Player> PLAYER = register("player", EntityType.Builder.<Player>createNothing(MobCategory.MISC).sized(0.6F, 1.8F).eyeHeight(1.62F));
    public static final EntityType<Villager> VILLAGER = register("villager", EntityType.Builder.of(Villager::new, MobCategory.MISC).sized(0.6F, 1.95F));
    public static final EntityType<ItemEntity> ITEM = register("item", EntityType.Builder.<ItemEntity>of(ItemEntity::new, MobCategory.MISC).sized(0.25F, 0.25F));
    public static final EntityType<ExperienceOrb> EXPERIENCE_ORB = register("experience_orb", EntityType.Builder.<ExperienceOrb>of(ExperienceOrb::new, MobCategory.MISC).sized(0.5F, 0.5F));
    /**
     * Here the zombie is a bare Mob with no goals, 0.6 by 1.8 in size; in Minecraft it is a
     * Zombie, 0.6 by 1.95.
     */
    public static final EntityType<Mob> ZOMBIE = register("zombie", EntityType.Builder.<Mob>of((type, level) -> new Mob(type, level) {}, MobCategory.MONSTER));
    /**
     * createNothing leaves no factory, so creating a pufferfish gives null here.
     */
    public static final EntityType<Mob> PUFFERFISH = register("pufferfish", EntityType.Builder.<Mob>createNothing(MobCategory.WATER_AMBIENT).sized(0.7F, 0.7F));

    private static <T extends Entity> EntityType<T> register(String id, EntityType.Builder<T> builder) {
        Identifier name = Identifier.withDefaultNamespace(id);
        return Registry.register(BuiltInRegistries.ENTITY_TYPE, name, builder.build(ResourceKey.create(Registries.ENTITY_TYPE, name)));
    }

    private EntityTypes() {
    }
}
