/*
 * Sets up the mod's client side: fluid and portal rendering, creature and particle registration,
 * three packet receivers that drive the card screens, a collection key, a card-use hook and a
 * client command. Each receiver decodes the payload's JSON with the shared DuelPackets Gson into a
 * view record. It then walks past overlay screens through their parent() links to find the screen
 * underneath. A token or kind match decides whether that screen is updated in place or replaced.
 * The key mapping is polled from the end-of-tick event rather than handled by a callback.
 */
package dev.calrinia.tcg.client;

import com.mojang.blaze3d.platform.InputConstants;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.card.CardItem;
import dev.calrinia.tcg.client.creature.CreatureRenderer;
import dev.calrinia.tcg.client.creature.WhiteBurstParticle;
import dev.calrinia.tcg.client.screen.AdventureScreen;
import dev.calrinia.tcg.client.screen.CardPreviewScreen;
import dev.calrinia.tcg.client.screen.CollectionScreen;
import dev.calrinia.tcg.client.screen.DeckEditorScreen;
import dev.calrinia.tcg.client.screen.DeckVaultScreen;
import dev.calrinia.tcg.client.screen.DuelLobbyScreen;
import dev.calrinia.tcg.client.screen.DuelScreen;
import dev.calrinia.tcg.client.screen.PackScreen;
import dev.calrinia.tcg.client.screen.RebornScreen;
import dev.calrinia.tcg.client.screen.RewardsScreen;
import dev.calrinia.tcg.client.screen.ShopScreen;
import dev.calrinia.tcg.client.screen.StorageScreen;
import dev.calrinia.tcg.client.screen.TradeScreen;
import dev.calrinia.tcg.dimension.DuelDimension;
import dev.calrinia.tcg.dimension.DuelFluids;
import dev.calrinia.tcg.network.CommercePackets;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.network.TradePackets;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.ClientCommands;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.keymapping.v1.KeyMappingHelper;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.fabricmc.fabric.api.event.player.UseItemCallback;
import net.minecraft.client.KeyMapping;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.renderer.block.FluidModel;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.resources.model.sprite.Material;
import net.minecraft.world.InteractionResult;

public final class CalriniaTcgClient implements ClientModInitializer {
    @Override
    public void onInitializeClient() {

        // Duel fluids use the same texture for still and flowing.
        Material water = new Material(CalriniaTcg.id("block/duel_water"));
        Material lava = new Material(CalriniaTcg.id("block/duel_lava"));
        FluidRenderingRegistry.register(DuelFluids.WATER, DuelFluids.FLOWING_WATER,
                new FluidModel.Unbaked(water, water, null, null));
        FluidRenderingRegistry.register(DuelFluids.LAVA, DuelFluids.FLOWING_LAVA,
                new FluidModel.Unbaked(lava, lava, null, null));

        BlockEntityRenderers.register(
                DuelDimension.PORTAL_ENTITY, context -> new DuelPortalRenderer());
        CreatureRenderer.register();
        WhiteBurstParticle.register();

        // A closed view only shuts the screen when the trade screen underneath has the same token,
        // so a close for some other trade leaves the current screen open.
        ClientPlayNetworking.registerGlobalReceiver(TradePackets.Response.TYPE, (payload, context) -> {
            var view = DuelPackets.GSON.fromJson(payload.json(), TradePackets.View.class);
            var mc = context.client();
            Screen current = mc.gui.screen();
            // A preview opened from a card item has a null parent, so the walk can end on null; a
            // null screen fails every instanceof check below.
            while (current instanceof CardPreviewScreen preview) {
                current = preview.parent();
            }
            if (view.closed()) {
                if (current instanceof TradeScreen trade
                        && trade.token().equals(view.token())) {
                    // Clearing the screen also drops any previews stacked above the trade screen.
                    mc.gui.setScreen(null);
                }
                return;
            }
            // Any other screen, including a trade screen with another token, is replaced by a
            // fresh TradeScreen.
            if (current instanceof TradeScreen trade && trade.token().equals(view.token())) {
                trade.update(view);
            } else {
                mc.gui.setScreen(new TradeScreen(view));
            }
        });

        // Commerce views carry a kind of "pack" or "shop". An open screen is updated only when
        // both its token and its kind match; otherwise a new screen of that kind opens, replacing
        // a matching screen of the other kind.
        ClientPlayNetworking.registerGlobalReceiver(CommercePackets.Response.TYPE, (pl, ctx) -> {
            var view = DuelPackets.GSON.fromJson(pl.json(), CommercePackets.View.class);
            var mc = ctx.client();
            Screen current = mc.gui.screen();
            while (current instanceof CardPreviewScreen preview) {
                current = preview.parent();
            }
            if (current instanceof PackScreen pack && pack.token().equals(view.token())
                    && view.kind().equals("pack")) {
                pack.update(view);
            } else if (current instanceof ShopScreen shop && shop.token().equals(view.token())
                    && view.kind().equals("shop")) {
                shop.update(view);
            } else if (view.kind().equals("shop")) {
                mc.gui.setScreen(new ShopScreen(view));
            } else if (view.kind().equals("pack")) {
                mc.gui.setScreen(new PackScreen(view));
            } else if (current instanceof ShopScreen shop && shop.token().equals(view.token())) {
                mc.gui.setScreen(null);
            }
        });

        ClientPlayNetworking.registerGlobalReceiver(DuelPackets.Response.TYPE, (pl, ctx) -> {
            var ui = DuelPackets.GSON.fromJson(pl.json(), DuelPackets.Ui.class);
            var mc = ctx.client();
            Screen current = mc.gui.screen();
            // Duel views can arrive while a preview, the collection or a reborn screen sits over
            // the table screen, so all three are unwrapped.
            while (current instanceof CardPreviewScreen || current instanceof CollectionScreen
                    || current instanceof RebornScreen) {
                if (current instanceof CardPreviewScreen preview) {
                    current = preview.parent();
                } else if (current instanceof CollectionScreen album) {
                    current = album.parent();
                } else {
                    // The loop condition leaves only RebornScreen for this branch, so the cast
                    // cannot fail.
                    current = ((RebornScreen) current).parent();
                }
            }
            // A matching screen that is already open is updated in place.
            if (ui.screen().equals("duel") && current instanceof DuelScreen duel
                    && duel.gameId().equals(ui.token())) {
                duel.update(ui);
                return;
            }
            // Storage is updated in place only when there is nothing to claim; otherwise it falls
            // through and is reopened behind a rewards screen.
            if (ui.screen().equals("storage") && current instanceof StorageScreen storage
                    && ui.rewards().isEmpty() && ui.pending() == 0) {
                storage.update(ui);
                return;
            }
            // The vault is updated without any token check.
            if (ui.screen().equals("vault") && current instanceof DeckVaultScreen vault) {
                vault.update(ui);
                return;
            }
            // An unknown screen name yields null, which closes the current screen unless rewards
            // wrap it.
            Screen opened = switch (ui.screen()) {
                case "deck" -> new DeckEditorScreen(ui);
                case "lobby" -> new DuelLobbyScreen(ui);
                case "vault" -> new DeckVaultScreen(ui);
                case "adventure" -> new AdventureScreen(ui);
                case "storage" -> new StorageScreen(ui);
                case "duel" -> new DuelScreen(ui);
                default -> null;
            };
            // Outside of duels, pending rewards are shown before the table screen.
            if (!ui.screen().equals("duel") && (!ui.rewards().isEmpty() || ui.pending() > 0)) {
                opened = new RewardsScreen(opened, ui.rewards(), ui.fresh(), ui.pending());
            }
            // This replaces the whole stack, including any overlays unwrapped above.
            mc.gui.setScreen(opened);
        });

        // Key that opens the collection screen.
        var category = KeyMapping.Category.register(CalriniaTcg.id("collection"));
        KeyMapping album = KeyMappingHelper.registerKeyMapping(new KeyMapping(
                "key.yugiohtcg.collection", InputConstants.Type.KEYSYM, InputConstants.KEY_Y, category));
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            // Draining every queued click keeps presses from piling up; clicks made while a screen
            // is open or with no player are consumed and dropped.
            while (album.consumeClick()) {
                if (client.player != null && client.gui.screen() == null) {
                    client.gui.setScreen(new CollectionScreen());
                }
            }
        });

        // Using a card item on the client opens its preview.
        UseItemCallback.EVENT.register((player, level, hand) -> {
            // PASS on the server side and for spectators leaves the use to the other handlers.
            if (!level.isClientSide() || player.isSpectator()) {
                return InteractionResult.PASS;
            }
            var held = player.getItemInHand(hand).getItem();
            if (held instanceof CardItem card) {
                // A null parent makes the preview return to no screen when closed.
                Minecraft.getInstance().gui.setScreen(new CardPreviewScreen(card.card(), null));
                return InteractionResult.SUCCESS;
            }
            return InteractionResult.PASS;
        });

        ClientCommandRegistrationCallback.EVENT.register((dispatcher, registryAccess) -> dispatcher.register(
                ClientCommands.literal("calrinia")
                        .requires(FabricClientCommandSource::attended)
                        .executes(ctx -> {
                            // Open the screen in a scheduled task rather than
                            // inside the command dispatch.
                            Minecraft.getInstance().schedule(() -> {
                                final Minecraft client = Minecraft.getInstance();
                                // Whatever screen is open when the task runs becomes the
                                // collection's parent.
                                client.gui.setScreen(new CollectionScreen(client.gui.screen()));
                            });
                            return 1;
                        })));
    }
}
