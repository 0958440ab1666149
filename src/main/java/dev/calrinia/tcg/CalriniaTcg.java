/*
 * Fabric entry point for the mod: when the loader calls onInitialize, it runs each subsystem's
 * register() method in a fixed sequence and then logs a one-line summary. Other classes use id()
 * to place their registry names under the shared mod namespace, and LOGGER for output.
 */
package dev.calrinia.tcg;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDrops;
import dev.calrinia.tcg.card.CardItems;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.deck.DeckRegistry;
import dev.calrinia.tcg.dimension.DuelDimension;
import dev.calrinia.tcg.duel.DuelManager;
import dev.calrinia.tcg.economy.CardVendor;
import dev.calrinia.tcg.entity.BlueEyesParticles;
import dev.calrinia.tcg.entity.BlueEyesSounds;
import dev.calrinia.tcg.entity.CreatureSounds;
import dev.calrinia.tcg.entity.DarkMagicianGirlSounds;
import dev.calrinia.tcg.entity.DarkMagicianSounds;
import dev.calrinia.tcg.entity.ModCreatures;
import dev.calrinia.tcg.entity.ScapegoatSounds;
import dev.calrinia.tcg.table.ModTables;
import dev.calrinia.tcg.village.DuelistVillage;

import net.fabricmc.api.ModInitializer;
import net.minecraft.resources.Identifier;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 游戏王 TCG 模组入口。
 */
public final class CalriniaTcg implements ModInitializer {
    public static final String MOD_ID = "yugiohtcg";
    public static final Logger LOGGER = LoggerFactory.getLogger(MOD_ID);

    /**
     * Builds a namespaced identifier; for example, id("adventure") gives yugiohtcg:adventure,
     * which is the name of the player progress attachment.
     */
    public static Identifier id(String path) {
        return Identifier.fromNamespaceAndPath(MOD_ID, path);
    }

    @Override
    public void onInitialize() {
        // Each register() runs once, in the order listed, so moving a call changes what already
        // exists when the later calls run.
        DeckItems.register();
        DeckRegistry.register();
        ModTables.register();
        CreatureSounds.register();
        ScapegoatSounds.register();
        BlueEyesSounds.register();
        BlueEyesParticles.register();
        DarkMagicianSounds.register();
        DarkMagicianGirlSounds.register();
        DuelDimension.register();
        ModCreatures.register();
        CardVendor.register();
        DuelistVillage.register();
        CardItems.register();
        CardCollection.register();
        CardDrops.register();
        DuelManager.register();

        // Only the card count is computed, from CardCatalog.SIZE; the drop chance and stack
        // figures are fixed text in the message.
        LOGGER.info("Calrinia TCG loaded: {} cards, 5% hostile mob drop chance, stacks up to 3", CardCatalog.SIZE);
    }
}
