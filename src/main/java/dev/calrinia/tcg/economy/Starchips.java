/*
 * Stores a player's Starchips as a long attachment that is saved, kept on death and synced only to
 * that player, with checked spend and credit operations and a price rule for monster cards.
 */
package dev.calrinia.tcg.economy;

import com.mojang.serialization.Codec;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.card.CardDefinition;

import net.fabricmc.fabric.api.attachment.v1.AttachmentRegistry;
import net.fabricmc.fabric.api.attachment.v1.AttachmentSyncPredicate;
import net.fabricmc.fabric.api.attachment.v1.AttachmentType;
import net.minecraft.network.codec.ByteBufCodecs;
import net.minecraft.world.entity.player.Player;

/** Server-owned persistent balance. */
public final class Starchips {
	public static final AttachmentType<Long> BALANCE = AttachmentRegistry.create(CalriniaTcg.id("starchips"), builder -> builder
			.initializer(() -> 0L).persistent(Codec.LONG.xmap(value -> Math.max(0L, value), value -> value)).copyOnDeath()
			.syncWith(ByteBufCodecs.VAR_LONG, AttachmentSyncPredicate.targetOnly()));

	private Starchips() {
	}

	public static long of(Player player) {
		return player == null ? 0 : player.getAttachedOrElse(BALANCE, 0L);
	}

	public static boolean spend(Player player, long amount) {
		// A negative amount or one above the balance returns false and leaves the balance
		// unchanged.
		if (amount < 0 || of(player) < amount) {
			return false;
		}
		player.setAttached(BALANCE, of(player) - amount);
		return true;
	}

	public static boolean canCredit(Player player, long amount) {
		// Checks for overflow without computing the sum; for example, a balance of Long.MAX_VALUE
		// - 50 cannot take 100.
		return amount >= 0 && of(player) <= Long.MAX_VALUE - amount;
	}

	public static void credit(Player player, long amount) {
		if (!canCredit(player, amount)) {
			throw new IllegalArgumentException("Invalid balance increment");
		}
		player.setAttached(BALANCE, of(player) + amount);
	}

	public static int price(CardDefinition card) {
		if (!card.isMonster()) {
			throw new IllegalArgumentException("Vendors only sell monsters");
		}
		// The price is a tenth of attack, or of defense when attack is not positive. Attack 2500
		// costs 250, attack 0 with defense 2000 costs 200, and both 0 cost 1.
		var value = card.attack() > 0 ? card.attack() : card.defense();
		return value == 0 ? 1 : value / 10;
	}
}
