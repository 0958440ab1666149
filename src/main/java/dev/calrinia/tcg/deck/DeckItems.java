/*
 * Registers the deck item and its two data components in static initializers, and creates or
 * rewrites deck stacks. Calling the empty register() loads the class and so runs those
 * registrations. update keeps the contents, the incomplete flag and the custom name consistent,
 * and DeckRegistry.adopt relies on that.
 */
package dev.calrinia.tcg.deck;

import com.mojang.serialization.Codec;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.duel.DuelRules;

import java.util.List;

import net.minecraft.core.Registry;
import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.component.DataComponents;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class DeckItems {
    /**
     * The flag is present only while DuelRules.validDeck rejects the cards. It is removed rather
     * than set to false, so adopt can test it with has().
     */
    public static final DataComponentType<Boolean> INCOMPLETE = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            CalriniaTcg.id("incomplete_deck"),
            DataComponentType.<Boolean>builder().persistent(Codec.BOOL).networkSynchronized(ByteBufCodecs.BOOL).build()
    );

    /**
     * Stored and synced with DeckContents' own codecs, so the network copy is subject to the
     * stream codec's size limits.
     */
    public static final DataComponentType<DeckContents> CONTENTS = Registry.register(
            BuiltInRegistries.DATA_COMPONENT_TYPE,
            CalriniaTcg.id("deck_contents"),
            DataComponentType.<DeckContents>builder().persistent(DeckContents.CODEC).networkSynchronized(DeckContents.STREAM_CODEC).build()
    );

    public static final Item DECK = Registry.register(
            BuiltInRegistries.ITEM,
            CalriniaTcg.id("deck"),
            new DeckItem(new Item.Properties().setId(ResourceKey.create(Registries.ITEM, CalriniaTcg.id("deck"))).stacksTo(1))
    );

    private DeckItems() {}

    public static void register() {}

    public static ItemStack create(String name, List<String> cards) {
        // The two-argument constructor assigns a fresh random id, but the name is not reserved
        // here. DeckRegistry.adopt reserves it later, or renames the deck if the name is taken.
        return create(new DeckContents(name, cards));
    }

    public static ItemStack create(DeckContents deck) {
        ItemStack stack = new ItemStack(DECK);
        update(stack, deck);
        return stack;
    }

    public static void update(ItemStack stack, DeckContents deck) {
        stack.set(CONTENTS, deck);
        // Removing instead of setting false keeps valid and never-flagged stacks identical.
        if (DuelRules.validDeck(deck.cards())) stack.remove(INCOMPLETE);
        else stack.set(INCOMPLETE, true);
        // The label carries the deck name as a translation argument. adopt builds the same
        // component to detect a stale name.
        stack.set(DataComponents.CUSTOM_NAME, Component.translatable("item.yugiohtcg.named_deck", deck.name()));
    }
}
