/*
 * Redirects the profession identifier passed to the villager profession layer's identifier lookup,
 * so two custom professions render with vanilla clothing textures instead of their own.
 */
package dev.calrinia.tcg.mixin;

import dev.calrinia.tcg.CalriniaTcg;

import net.minecraft.client.renderer.entity.layers.VillagerProfessionLayer;
import net.minecraft.resources.Identifier;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.ModifyVariable;

@Mixin(VillagerProfessionLayer.class)
public abstract class CardVendorTextureMixin {
	// Custom professions reuse the clothing textures of vanilla professions.
	@ModifyVariable(method = "getIdentifier(Ljava/lang/String;Lnet/minecraft/resources/Identifier;)Lnet/minecraft/resources/Identifier;", at = @At("HEAD"), argsOnly = true)
	private Identifier calrinia$clothing(Identifier id) {
		// This runs at method head on the argument only: card_vendor becomes librarian, duelist
		// becomes cartographer, and any other identifier passes through unchanged.
		return id.equals(CalriniaTcg.id("card_vendor")) ? Identifier.withDefaultNamespace("librarian")
				: id.equals(CalriniaTcg.id("duelist")) ? Identifier.withDefaultNamespace("cartographer") : id;
	}
}
