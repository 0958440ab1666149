/*
 * Sets up a custom villager profession for duelists, two spawn egg items and server event hooks
 * that together handle duelist villagers. A villager counts as a duelist if it carries the entity
 * tag or already has the profession. When such a villager loads, it is pinned to the profession,
 * kept from despawning and given a deck. Right-clicking it starts a challenge through DuelManager,
 * and escrowed deck contents go back to a player when they join. The egg items are registered when
 * the class is initialised, not by register().
 */
package dev.calrinia.tcg.village;

import com.google.common.collect.ImmutableSet;
import com.mojang.serialization.Codec;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.adventure.AdventureData;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.duel.DuelManager;
import dev.calrinia.tcg.duel.DuelRules;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;
import java.util.Random;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.entity.npc.villager.VillagerProfession;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.SpawnEggItem;
import net.minecraft.world.item.component.TypedEntityData;

public final class DuelistVillage {
    /**
     * Entity tag that marks a duelist; the duelist egg writes it into spawn data and isDuelist
     * checks it.
     */
    public static final String TAG = "yugiohtcg.duelist";
    public static final ResourceKey<VillagerProfession> PROFESSION = ResourceKey.create(Registries.VILLAGER_PROFESSION, CalriniaTcg.id("duelist"));
    /**
     * Persistent per-villager list of card ids, filled lazily by deck().
     */
    public static final AttachmentType<List<String>> DECK = AttachmentRegistry.create(CalriniaTcg.id("duelist_deck"), b -> b.persistent(Codec.STRING.listOf()));
    /**
     * Deck contents held on a player; copyOnDeath keeps them through respawn until returnEscrow
     * hands them back on the next join.
     */
    public static final AttachmentType<DeckContents> ESCROW = AttachmentRegistry.create(CalriniaTcg.id("duelist_escrow"), b -> b.persistent(DeckContents.CODEC).copyOnDeath());
    public static final Item VENDOR_EGG = egg("card_vendor_spawn_egg", "card_vendor");
    public static final Item DUELIST_EGG = egg("duelist_spawn_egg", "duelist");

    /**
     * Builds spawn NBT for a level-1 plains villager with XP 1 and persistence required, then
     * registers a spawn egg that applies that data.
     */
    private static Item egg(String id, String profession) {
        CompoundTag data = new CompoundTag();
        CompoundTag villager = new CompoundTag();
        villager.putString("type", "minecraft:plains");
        villager.putString("profession", "yugiohtcg:" + profession);
        villager.putInt("level", 1);
        data.put("VillagerData", villager);
        data.putInt("Xp", 1);
        data.putBoolean("PersistenceRequired", true);
        // Only duelist eggs get the tag, so villagers from card_vendor eggs are not matched by
        // isDuelist through the tag.
        if (profession.equals("duelist")) {
            ListTag tags = new ListTag();
            tags.add(StringTag.valueOf(TAG));
            data.put("Tags", tags);
        }
        return Registry.register(BuiltInRegistries.ITEM, CalriniaTcg.id(id), new SpawnEggItem(
                new Item.Properties().setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id(id)))
                        .spawnEgg(EntityTypes.VILLAGER)
                        .component(DataComponents.ENTITY_DATA, TypedEntityData.of(EntityTypes.VILLAGER, data))));
    }

    public static void register() {
        // Both job-site predicates reject every point of interest, and the item sets and trade map
        // are empty, so the profession has no workstation and no trades.
        Registry.register(BuiltInRegistries.VILLAGER_PROFESSION, PROFESSION, new VillagerProfession(
                Component.translatable("entity.minecraft.villager.yugiohtcg.duelist"),
                h -> false,
                h -> false,
                ImmutableSet.of(),
                ImmutableSet.of(),
                SoundEvents.VILLAGER_WORK_LIBRARIAN,
                new Int2ObjectOpenHashMap<>()
        ));
        // Runs on every entity load, so tagged villagers are converted and given a deck even if
        // they were created before these hooks existed.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof Villager villager && isDuelist(villager)) {
                villager.setVillagerData(villager.getVillagerData().withProfession(level.registryAccess(), PROFESSION));
                // Keeps XP at 1 or more, the same as the egg data, and leaves higher values
                // unchanged.
                villager.setVillagerXp(Math.max(1, villager.getVillagerXp()));
                villager.setPersistenceRequired();
                // Called only for its side effect of creating and attaching a deck when it is
                // missing or invalid.
                deck(villager);
            }
        });
        UseEntityCallback.EVENT.register((player, level, hand, entity, hit) -> {
            // Spectators and baby villagers fall through to PASS, so normal interaction applies to
            // them.
            if (entity instanceof Villager villager && isDuelist(villager) && !player.isSpectator() && !villager.isBaby()) {
                // The callback also runs on the client; only the server side starts the challenge,
                // but both sides return SUCCESS so the interaction is consumed.
                if (player instanceof ServerPlayer server) {
                    DuelManager.challenge(server, villager, hand);
                }
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });
        ServerPlayConnectionEvents.JOIN.register((handler, sender, server) -> returnEscrow(handler.player));
    }

    public static boolean isDuelist(Villager villager) {
        // Either marker is enough, so a villager with only the tag still counts before the load
        // hook has set its profession.
        return villager.entityTags().contains(TAG) || villager.getVillagerData().profession().is(PROFESSION);
    }

    /**
     * Returns the stored deck, or builds and stores a new one when none exists or
     * DuelRules.validDeck rejects it.
     */
    public static List<String> deck(Villager villager) {
        List<String> cards = villager.getAttached(DECK);
        if (cards == null || !DuelRules.validDeck(cards)) {
            // Seeded from the UUID so a villager always rebuilds the same deck
            cards = ResidentDecks.create(new Random(villager.getUUID().getMostSignificantBits() ^ villager.getUUID().getLeastSignificantBits()));
            villager.setAttached(DECK, cards);
        }
        return cards;
    }

    public static void returnEscrow(ServerPlayer player) {
        DeckContents contents = player.getAttached(ESCROW);
        if (contents != null) {
            // The attachment is removed before queueing so the same contents are not queued again
            // on a later join.
            player.removeAttached(ESCROW);
            AdventureData.queueDeck(player, contents);
        }
    }

}
