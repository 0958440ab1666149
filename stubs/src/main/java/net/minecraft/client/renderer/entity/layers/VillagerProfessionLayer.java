// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.entity.layers;

import net.minecraft.resources.Identifier;

/** Target of the mod's clothing mixin; nothing applies mixins here. */
public class VillagerProfessionLayer {
    /**
     * Returns id unchanged here; the host builds a texture path from kind and id.
     */
    private Identifier getIdentifier(String kind, Identifier id) { return id; }
}
