package dev.calrinia.tcg.duel;

import static dev.calrinia.tcg.TestHost.ui;
import static dev.calrinia.tcg.TestHost.use;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.card.BattleCards;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.deck.DeckContents;
import dev.calrinia.tcg.deck.DeckItems;
import dev.calrinia.tcg.network.DuelPackets;
import dev.calrinia.tcg.table.TableEntity;

import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;

/** What the duel tests share: decks, using a table, the requests the screens send and the views that come back. */
public final class Duels {
    /** Forty copies of the thirteen strongest monsters and one more: wins against weak decks in a few turns. */
    public static final List<String> STRONG = CardCatalog.ALL.stream().filter(CardDefinition::isMonster)
        .sorted(Comparator.comparingInt(CardDefinition::attack).reversed()).limit(14)
        .flatMap(c -> Stream.of(c.id(), c.id(), c.id())).limit(40).toList();

    /** Forty copies of the fourteen weakest monsters. */
    public static final List<String> WEAK = CardCatalog.ALL.stream().filter(CardDefinition::isMonster)
        .sorted(Comparator.comparingInt(CardDefinition::attack)).limit(14)
        .flatMap(c -> Stream.of(c.id(), c.id(), c.id())).limit(40).toList();

    private Duels() {
    }

    /**
     * This replaces whatever is in the main hand with a new deck item holding the given name and
     * cards. The stack is returned.
     */
    public static ItemStack hold(ServerPlayer player, String name, List<String> cards) {
        var stack = DeckItems.create(new DeckContents(name, cards, ""));
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        return stack;
    }

    /** Whether a deck with these cards is in the player's main inventory. */
    public static boolean holds(ServerPlayer player, List<String> cards) {
        // Slots 0 to 35 are the main inventory and hotbar; armour and the offhand are not checked.
        // The card lists must match in order.
        for (int i = 0; i < 36; i++) {
            var stack = player.getInventory().getItem(i);
            if (!stack.isEmpty() && stack.get(DeckItems.CONTENTS) instanceof DeckContents deck && deck.cards().equals(cards)) return true;
        }
        return false;
    }

    public static TableEntity table(MinecraftServer server, Block block, BlockPos pos) {
        // Flag 3 updates neighbours and sends the change to clients. The cast assumes the block
        // carries a TableEntity.
        server.overworld().setBlock(pos, block.defaultBlockState(), 3);
        return (TableEntity) server.overworld().getBlockEntity(pos);
    }

    public static DuelGame.View game(ServerPlayer player) {
        return ui(player).game();
    }

    /** A duel_action as the screens send it, with the token and revision of the last view. */
    public static void send(ServerPlayer player, int operation, int index, int target, int mode) {
        var ui = ui(player);
        // The token and revision are read from the latest view. Values taken from an older view
        // would be stale.
        ServerPlayNetworking.receive(player, new DuelPackets.Request(ui.token(), ui.revision(), operation, index, target, mode, "", List.of()));
    }

    public static int free(List<DuelGame.VisibleMonster> field) {
        // A mode below zero marks an empty zone. The result is -1 when all zones are taken.
        for (int i = 0; i < field.size(); i++) if (field.get(i).mode() < 0) return i;
        return -1;
    }

    /** The first enemy monster that the monster in this slot beats (hidden, defending or weaker), -1 for a direct attack, -2 for none. */
    public static int target(DuelGame.View view, int slot) {
        var enemy = view.enemyField();
        // An enemy field with every zone empty allows a direct attack.
        if (enemy.stream().allMatch(m -> m.mode() < 0)) return -1;
        for (int i = 0; i < 5; i++)
            if (enemy.get(i).mode() > 0 || enemy.get(i).mode() == 0 && enemy.get(i).attack() < view.field().get(slot).attack()) return i;
        return -2;
    }

    /** Plays against the computer until the duel ends: summons a monster, attacks with all it can, ends the turn; ticks while the AI plays. */
    public static DuelGame.View win(MinecraftServer server, ServerPlayer player) {
        // At 5 ticks for each waiting step, 5000 steps allow up to 25000 ticks of computer play
        // before giving up.
        for (int step = 0; step < 5000 && game(player).result() < 0; step++) {
            var view = game(player);
            if (!view.yourTurn()) {
                TestHost.tick(server, 5);
                continue;
            }
            int zone = free(view.field());
            // The free zone is read once, so at most one summon is made per turn.
            for (int i = 0; view.canSummon() && zone >= 0 && i < view.hand().size(); i++)
                if (BattleCards.get(view.hand().get(i)).isMonster()) {
                    send(player, 1, i, zone, 0);
                    break;
                }
            // The result is checked again after every attack, because a direct attack can end the
            // duel mid-turn.
            for (int slot = 0; slot < 5 && game(player).result() < 0; slot++) {
                // The view is read fresh each time, because the previous attack may have emptied
                // an enemy zone.
                int target = target(game(player), slot);
                if (game(player).field().get(slot).canAttack() && target > -2) send(player, 2, slot, target, 0);
            }
            if (game(player).result() < 0) send(player, 4, 0, 0, 0);
        }
        return game(player);
    }
}
