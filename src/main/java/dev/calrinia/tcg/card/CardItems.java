/*
 * Registers one stackable item per catalog card when the class is first loaded, and adds a
 * creative tab that lists the mod's blocks, eggs, materials and all card items. Item ids come from
 * card ids, and the replacement table becomes registry aliases. ALL keeps catalog order, so a
 * catalog index is also an index into ALL.
 */
package dev.calrinia.tcg.card;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.dimension.DuelDimension;
import dev.calrinia.tcg.economy.CardVendor;
import dev.calrinia.tcg.entity.ModCreatures;
import dev.calrinia.tcg.table.ModTables;
import dev.calrinia.tcg.village.DuelistVillage;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.fabric.api.creativetab.v1.FabricCreativeModeTab;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public final class CardItems {
    /**
     * Calling register first initializes this class, so the card items are registered before the
     * tab that lists them.
     */
    public static final List<CardItem> ALL = registerCards();

    private CardItems() {
    }

    private static List<CardItem> registerCards() {
        var items = new ArrayList<CardItem>();
        for (CardDefinition card : CardCatalog.ALL) {
            var key = ResourceKey.create(Registries.ITEM, CalriniaTcg.id(card.id()));
            var item = new CardItem(new Item.Properties()
                    .setId(key)
                    .stacksTo(CardCatalog.MAX_STACK), card);
            items.add(Registry.register(BuiltInRegistries.ITEM, key, item));
        }
        // Each old id becomes an alias of its new id, so lookups by a replaced id resolve to the
        // item of its new id.
        CardCatalog.REPLACEMENTS.forEach((oldId, newId) -> BuiltInRegistries.ITEM.addAlias(
                CalriniaTcg.id(oldId), CalriniaTcg.id(newId)));
        return List.copyOf(items);
    }

    public static void register() {
        Registry.register(BuiltInRegistries.CREATIVE_MODE_TAB, CalriniaTcg.id("cards"),
                FabricCreativeModeTab.builder()
                        .title(Component.literal("Calrinia TCG"))
                        .icon(() -> new ItemStack(CardVendor.PACK))
                        .displayItems((parameters, output) -> {
                            output.accept(ModTables.DECK);
                            output.accept(ModTables.DUEL);
                            output.accept(ModTables.ADVENTURE);
                            output.accept(ModTables.STORAGE);
                            output.accept(ModTables.DECK_STORAGE);
                            output.accept(ModTables.TRADE);
                            output.accept(CardVendor.COUNTER_ITEM);
                            output.accept(CardVendor.PACK);
                            output.accept(DuelistVillage.VENDOR_EGG);
                            output.accept(DuelistVillage.DUELIST_EGG);
                            ModCreatures.eggs().forEach(output::accept);
                            DuelDimension.blocks().forEach(output::accept);
                            DuelDimension.foodsAndMaterials().forEach(output::accept);
                            ALL.forEach(output::accept);
                        })
                        .build());
    }

}
