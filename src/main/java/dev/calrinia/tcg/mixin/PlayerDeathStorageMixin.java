/*
 * Calls DeathStorage.protect for a server player at the start of die, before the rest of the death
 * handling runs.
 */
package dev.calrinia.tcg.mixin;

import dev.calrinia.tcg.storage.DeathStorage;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.damagesource.DamageSource;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(ServerPlayer.class)
public abstract class PlayerDeathStorageMixin {
	@Inject(method = "die", at = @At("HEAD"))
	private void yugiohtcg$protectCards(DamageSource source, CallbackInfo ci) {
		// The cast through Object is needed because at compile time the mixin class is not a
		// ServerPlayer.
		DeathStorage.protect((ServerPlayer) (Object) this);
	}
}
