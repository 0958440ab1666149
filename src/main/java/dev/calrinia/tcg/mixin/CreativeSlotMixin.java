/*
 * Mixin into the server's game packet listener that runs at the start of each creative slot
 * change, right after the handler moves onto the server thread, passing the server and the item
 * now in the targeted inventory slot to DeckRegistry.creativeReplacement before the rest of the
 * handler runs.
 */
package dev.calrinia.tcg.mixin;

import dev.calrinia.tcg.deck.DeckRegistry;

import net.minecraft.network.protocol.game.ServerboundSetCreativeModeSlotPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerGamePacketListenerImpl.class)
abstract class CreativeSlotMixin {
	@Shadow
	public ServerPlayer player;

	/**
	 * Injecting after ensureRunningOnSameThread puts this on the server thread rather than the
	 * network thread the packet arrived on.
	 */
	@Inject(method = "handleSetCreativeModeSlot", at = @At(value = "INVOKE", target = "Lnet/minecraft/network/protocol/PacketUtils;ensureRunningOnSameThread", shift = At.Shift.AFTER))
	private void beforeSetSlot(ServerboundSetCreativeModeSlotPacket packet, CallbackInfo ci) {
		int slot = packet.slotNum();
		// The slot number comes from the client packet, so negative or out-of-range values are
		// skipped rather than passed to getSlot.
		if (slot >= 0 && slot < player.inventoryMenu.slots.size()) {
			DeckRegistry.creativeReplacement(player.level().getServer(), player.inventoryMenu.getSlot(slot).getItem());
		}
	}
}
