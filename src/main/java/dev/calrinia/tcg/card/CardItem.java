/*
 * A game item that carries one card definition and shows its data in the hover tooltip; using it
 * in hand reports success without changing anything.
 */
package dev.calrinia.tcg.card;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.component.TooltipDisplay;
import net.minecraft.world.level.Level;

public final class CardItem extends Item {
    /**
     * Set once per item at registration, so every stack of this item shows the same card.
     */
    private final CardDefinition card;

    public CardItem(Properties properties, CardDefinition card) {
        super(properties);
        this.card = card;
    }

    public CardDefinition card() {
        return card;
    }

    @Override
    public InteractionResult use(Level level, Player player, InteractionHand hand) {
        return InteractionResult.SUCCESS;
    }

    /**
     * Always starts with the catalog number, then shows one of three layouts. Spells are checked
     * first, so a card with both a spell key and equipment shows only spell text. Spell and
     * equipment lines come pre-translated from CardText, while monster lines use translation keys
     * built from attribute and race.
     */
    @Override
    public void appendHoverText(
            ItemStack stack,
            TooltipContext context,
            TooltipDisplay display,
            Consumer<Component> lines,
            TooltipFlag tooltipFlag
    ) {
        lines.accept(Component.literal("ID #" + card.number()).withStyle(ChatFormatting.GOLD));
        if (card.isSpell()) {
            CardText.spell(card).forEach(line -> lines.accept(
                    Component.literal(line).withStyle(ChatFormatting.GREEN)
            ));
            return;
        }
        if (card.isEquipment()) {
            CardText.equipment(card.equipment()).forEach(line -> lines.accept(
                    Component.literal(line).withStyle(ChatFormatting.GREEN)
            ));
            return;
        }
        lines.accept(Component.translatable("attribute.yugiohtcg." + card.attribute())
                .withStyle(ChatFormatting.AQUA));
        lines.accept(Component.translatable("race.yugiohtcg." + card.race())
                .withStyle(ChatFormatting.GRAY));
        lines.accept(Component.translatable("tooltip.yugiohtcg.level", card.level())
                .withStyle(ChatFormatting.YELLOW));
        // Negative stats appear as "?" through attackText and defenseText.
        lines.accept(Component.literal("ATK " + card.attackText() + " / DEF " + card.defenseText())
                .withStyle(ChatFormatting.GRAY));
    }

}
