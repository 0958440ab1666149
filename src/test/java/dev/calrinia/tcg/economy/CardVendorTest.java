/*
 * Exercises the vendor villager through the same paths a client uses. An interact on the play
 * connection opens a shop view, and BUY requests that quote the shown token and revision spend
 * emeralds or starchips. Tests cover the exchange, pack and card offers, each refusal message with
 * nothing taken, the dropping of stale or forged requests, which villagers serve and when the shop
 * closes, and the spawn egg. Helpers read the newest commerce response from the player's sent
 * packets and count card items in the 36 main slots.
 */
package dev.calrinia.tcg.economy;

import static org.junit.jupiter.api.Assertions.*;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.CardItem;
import dev.calrinia.tcg.collection.CardCollection;
import dev.calrinia.tcg.network.CommercePackets;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.village.DuelistVillage;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityTypes;
import net.minecraft.world.entity.npc.villager.Villager;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;

/** The card vendor villager driven as the host does: a click on it, then the requests that ShopScreen sends. */
class CardVendorTest {
    /**
     * Spawns a villager with the vendor profession at (x, 0, 0), so x is its distance from a
     * player at the origin.
     */
    static Villager vendor(ServerPlayer player, double x) {
        var villager = EntityTypes.VILLAGER.create(player.level(), EntitySpawnReason.SPAWN_ITEM_USE);
        villager.setVillagerData(villager.getVillagerData().withProfession(null, CardVendor.PROFESSION));
        villager.setPos(x, 0, 0);
        player.level().addFreshEntity(villager);
        return villager;
    }

    /** The last commerce view sent to the player, or null. */
    static CommercePackets.View view(ServerPlayer player) {
        // Scans from the newest packet, so the latest commerce response wins; it is parsed from
        // JSON with the duel packets' Gson.
        for (int i = player.sent.size() - 1; i >= 0; i--)
            if (player.sent.get(i) instanceof CommercePackets.Response r) return DuelPackets.GSON.fromJson(r.json(), CommercePackets.View.class);
        return null;
    }

    static int cards(ServerPlayer player, String id) {
        int n = 0;
        // Adds up the stack counts of card items with this id over slots 0 to 35, hotbar included.
        for (int i = 0; i < 36; i++)
            if (player.getInventory().getItem(i).getItem() instanceof CardItem c && c.card().id().equals(id)) n += player.getInventory().getItem(i).getCount();
        return n;
    }

    static void use(ServerPlayer player, Villager villager) {
        // Interacts at the villager's own position through the play connection, as a right-click
        // arrives.
        player.getServer().getPlayerList().connection(player).interact(villager, InteractionHand.MAIN_HAND, villager.position());
    }

    /** ShopScreen's buy button: request(0, selected) with the token and revision of the view shown. */
    static CommercePackets.View buy(ServerPlayer player, int offer) {
        var shown = view(player);
        ServerPlayNetworking.receive(player, new CommercePackets.Request(shown.token(), shown.revision(), CommercePackets.BUY, offer));
        return view(player);
    }

    @Test
    void vendorOpensTheShopAndSellsExchangePackAndCard() {
        var server = TestHost.server();
        var player = TestHost.join(server, "Buyer");
        // Two emeralds: one to exchange and one left over to check the count.
        player.getInventory().setItem(0, new ItemStack(Items.EMERALD, 2));
        use(player, vendor(player, 2));
        var shop = view(player);
        assertEquals("shop", shop.kind());
        // At level 1 the shop lists eight offers, with the exchange, the pack and then the cards
        // first.
        assertEquals(8, shop.offers().size(), "two offers and six cards at level 1");
        assertEquals(java.util.List.of("exchange", "pack", "card"), shop.offers().subList(0, 3).stream().map(CommercePackets.Offer::kind).toList());
        assertEquals(2, shop.emeralds());

        // Offer 0 trades one emerald for 100 starchips and raises the revision by exactly one.
        var after = buy(player, 0);
        assertEquals(1, player.getInventory().countItem(Items.EMERALD));
        assertEquals(100, Starchips.of(player));
        assertEquals(100, after.balance());
        assertEquals(shop.revision() + 1, after.revision());
        // The pack costs 80: the balance drops from 100 to 20.
        buy(player, 1);
        assertEquals(20, Starchips.of(player));
        assertEquals(1, player.getInventory().countItem(CardVendor.PACK));

        var card = view(player).offers().get(2);
        // The balance is set to the card's price plus 5, so a successful sale must leave exactly
        // 5.
        player.setAttached(Starchips.BALANCE, card.price() + 5L);
        after = buy(player, 2);
        assertEquals(5, Starchips.of(player));
        // A card sale lowers that offer's remaining stock by one, gives one card item, adds it to
        // the collection and sends the discovered message.
        assertEquals(card.remaining() - 1, after.offers().get(2).remaining());
        assertEquals(1, cards(player, card.card()));
        assertTrue(CardCollection.of(player).contains(card.card()));
        assertEquals("message.yugiohtcg.discovered", ((MutableComponent) player.messages.getLast()).key());
        server.stop();
    }

    @Test
    void refusedPurchasesKeepEverythingAndSayWhy() {
        var server = TestHost.server();
        var player = TestHost.join(server, "Poor");
        var villager = vendor(player, 2);
        use(player, villager);
        // With no emerald and no starchips, the exchange and the pack are each refused with their
        // own message and nothing changes.
        assertEquals("shop.yugiohtcg.need_emerald", buy(player, 0).message());
        assertEquals(0, Starchips.of(player));
        assertEquals("shop.yugiohtcg.insufficient", buy(player, 1).message());
        assertEquals(0, Starchips.of(player));
        assertEquals(0, player.getInventory().countItem(CardVendor.PACK));

        player.getInventory().setItem(5, new ItemStack(Items.EMERALD));
        // Adding 100 to a balance 50 below Long.MAX_VALUE would pass the maximum, so the exchange
        // is refused and the emerald stays.
        player.setAttached(Starchips.BALANCE, Long.MAX_VALUE - 50);
        assertEquals("shop.yugiohtcg.need_emerald", buy(player, 0).message(), "the balance would overflow");
        assertEquals(1, player.getInventory().countItem(Items.EMERALD));

        player.setAttached(Starchips.BALANCE, 100_000L);
        // Using up the villager's trade at index 3 makes the shop's offer 3 report sold out.
        var offer = villager.getOffers().get(3);
        while (!offer.isOutOfStock()) offer.increaseUses();
        assertEquals("shop.yugiohtcg.sold_out", buy(player, 3).message());
        // With all 36 main slots full, even an affordable pack is refused as inventory full and
        // the balance is untouched.
        for (int i = 0; i < 36; i++) player.getInventory().setItem(i, new ItemStack(CardVendor.COUNTER_ITEM));
        assertEquals("shop.yugiohtcg.inventory_full", buy(player, 1).message());
        assertEquals(100_000L, Starchips.of(player));

        var shown = view(player);
        // Freeing slot 0 means that a valid pack purchase would now succeed, so a missing response
        // can only come from the request being dropped.
        player.getInventory().setItem(0, ItemStack.EMPTY);
        int sent = player.sent.size();
        // One request quotes the previous revision and the other a made-up token; neither sends a
        // packet or spends.
        ServerPlayNetworking.receive(player, new CommercePackets.Request(shown.token(), shown.revision() - 1, CommercePackets.BUY, 1));
        ServerPlayNetworking.receive(player, new CommercePackets.Request("forged", shown.revision(), CommercePackets.BUY, 1));
        assertEquals(sent, player.sent.size(), "stale or foreign requests are dropped");
        assertEquals(100_000L, Starchips.of(player));
        server.stop();
    }

    @Test
    void onlyANearAdultFreeVendorServesAndLeavingClosesTheShop() {
        var server = TestHost.server();
        var player = TestHost.join(server, "Walker");
        var other = TestHost.join(server, "Other");
        // A baby vendor 1 block away, a villager without the profession and a vendor 20 blocks
        // away each open no view.
        var baby = vendor(player, 1);
        baby.setBaby(true);
        use(player, baby);
        var plain = EntityTypes.VILLAGER.create(player.level(), EntitySpawnReason.SPAWN_ITEM_USE);
        player.level().addFreshEntity(plain);
        use(player, plain);
        use(player, vendor(player, 20));
        assertNull(view(player), "baby, plain and far villagers open nothing");

        var villager = vendor(player, 2);
        // While another player trades with the vendor it serves no one else; removing that player
        // frees it.
        use(other, villager);
        use(player, villager);
        assertNull(view(player), "the vendor is busy with another player");
        server.getPlayerList().remove(other);
        use(player, villager);
        var shop = view(player);
        assertEquals("shop", shop.kind());
        assertSame(player, villager.getTradingPlayer());

        player.setAttached(Starchips.BALANCE, 500L);
        // Moving 30 blocks off and ticking 20 times closes the shop: a close view is sent and the
        // villager has no trading player.
        player.setPos(30, 0, 0);
        TestHost.tick(server, 20);
        assertEquals("close", view(player).kind());
        assertNull(villager.getTradingPlayer());
        player.setPos(0, 0, 0);
        // A buy with the old token after closing spends nothing, even back in range.
        ServerPlayNetworking.receive(player, new CommercePackets.Request(shop.token(), shop.revision(), CommercePackets.BUY, 1));
        assertEquals(500L, Starchips.of(player));
        server.stop();
    }

    @Test
    void vendorSpawnEggMakesAVendor() {
        var server = TestHost.server();
        var player = TestHost.join(server, "Breeder");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(DuelistVillage.VENDOR_EGG));
        // Using the egg on top of the block below (2, 0, 0) spawns exactly one villager there, a
        // vendor but not a duelist, and uses up the egg.
        server.getPlayerList().connection(player).useItemOn(InteractionHand.MAIN_HAND,
                new BlockHitResult(new Vec3(2, 0, 0), Direction.UP, new BlockPos(2, -1, 0), false));
        var spawned = player.level().getEntitiesOfClass(Villager.class, new net.minecraft.world.phys.AABB(-5, -5, -5, 5, 5, 5));
        assertEquals(1, spawned.size());
        assertTrue(CardVendor.isVendor(spawned.getFirst()));
        assertFalse(DuelistVillage.isDuelist(spawned.getFirst()));
        use(player, spawned.getFirst());
        assertEquals("shop", view(player).kind());
        assertTrue(player.getItemInHand(InteractionHand.MAIN_HAND).isEmpty());
        server.stop();
    }
}
