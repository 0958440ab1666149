// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.renderer.texture;

import com.mojang.blaze3d.platform.NativeImage;
import java.util.function.Supplier;

public class DynamicTexture extends AbstractTexture {
    /**
     * Pixels are ignored here; the host keeps and uploads them.
     */
    public DynamicTexture(Supplier<String> label, NativeImage pixels) {
    }
}
