/*
 * Item behind deck stacks. Each server inventory tick passes the stack to DeckRegistry.adopt, and
 * the tooltip reads the CONTENTS component to show the card count, an incomplete warning and the
 * deck id.
 */
package dev.calrinia.tcg.deck;

import dev.calrinia.tcg.duel.DuelRules;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;

final class DeckItem extends Item {
    DeckItem(Properties properties) {
        super(properties);
    }

    @Override
    public void inventoryTick(ItemStack stack, ServerLevel level, Entity owner, EquipmentSlot slot) {
        // This runs on every tick, but adopt rewrites the stack only when its contents, label or
        // flag differ from the registry's view.
        DeckRegistry.adopt(level.getServer(), stack);
    }

    @Override
    public void appendHoverText(ItemStack stack, TooltipContext context, TooltipDisplay display, Consumer<Component> components, TooltipFlag flag) {
        DeckContents deck = stack.get(DeckItems.CONTENTS);
        if (deck == null) return;
        components.accept(Component.translatable("deck.yugiohtcg.count", deck.cards().size()).withStyle(ChatFormatting.GOLD));
        // The warning is recomputed from the cards rather than read from the INCOMPLETE component.
        if (!DuelRules.validDeck(deck.cards())) components.accept(Component.translatable("deck.yugiohtcg.incomplete").withStyle(ChatFormatting.RED));
        // An empty id means the deck has not been adopted yet, so no ID line is shown.
        if (!deck.id().isEmpty()) components.accept(Component.literal("ID " + deck.id()).withStyle(ChatFormatting.DARK_GRAY));
    }
}
