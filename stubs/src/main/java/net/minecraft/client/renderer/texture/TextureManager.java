// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.texture;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.resources.Identifier;

/** Keeps registered textures by id. */
public class TextureManager {
    private final Map<Identifier, AbstractTexture> textures = new HashMap<>();

    public void register(Identifier id, AbstractTexture texture) { textures.put(id, texture); }

    /**
     * Here release only forgets the texture; the host also closes it.
     */
    public void release(Identifier id) { textures.remove(id); }
}
