/*
 * Releases decks that an inventory clear removes from a server player. The head hook snapshots the
 * deck ids the player holds, and the return hook hands that snapshot to
 * DeckRegistry.releaseDeleted. Both hooks share one field on the inventory, so they must run as a
 * pair around the same call.
 */
package dev.calrinia.tcg.mixin;

import dev.calrinia.tcg.deck.DeckRegistry;

import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

import org.spongepowered.asm.mixin.Final;
import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.Unique;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Mixin(Inventory.class)
abstract class DeckClearMixin {
	@Shadow
	@Final
	public Player player;
	/**
	 * Holds the snapshot only between the head and return hooks of one call, and is empty
	 * otherwise.
	 */
	@Unique
	private Set<String> yugiohtcg$beforeClear = Set.of();

	@Inject(method = "clearOrCountMatchingItems", at = @At("HEAD"))
	private void beforeClear(Predicate<ItemStack> predicate, int count, Container craft, CallbackInfoReturnable<Integer> cir) {
		// Calls with a count of zero and players that are not server players are skipped, which
		// leaves the snapshot empty.
		if (count != 0 && player instanceof ServerPlayer serverPlayer) {
			yugiohtcg$beforeClear = DeckRegistry.heldIds(serverPlayer);
		}
	}

	@Inject(method = "clearOrCountMatchingItems", at = @At("RETURN"))
	private void afterClear(Predicate<ItemStack> predicate, int count, Container craft, CallbackInfoReturnable<Integer> cir) {
		if (count != 0 && player instanceof ServerPlayer serverPlayer) {
			DeckRegistry.releaseDeleted(serverPlayer.level().getServer(), yugiohtcg$beforeClear);
		}
		// The reset runs even when nothing was recorded, so an old snapshot never reaches a later
		// call.
		yugiohtcg$beforeClear = Set.of();
	}
}
