// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.resources.model.sprite;

import net.minecraft.resources.Identifier;

public record Material(Identifier texture) { }
