// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.rendertype;

import net.minecraft.resources.Identifier;

public final class RenderTypes {
    private static final RenderType LIGHTNING = new RenderType("lightning", null);

    public static RenderType lightning() { return LIGHTNING; }

    public static RenderType entityTranslucentEmissive(Identifier texture) {
        return new RenderType("entity_translucent_emissive " + texture, null);
    }
}
