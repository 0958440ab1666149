package dev.calrinia.tcg.client.creature;

import com.mojang.blaze3d.platform.NativeImage;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.entity.ScapegoatVariant;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.resources.Identifier;

final class ScapegoatMaterials {
    /**
     * Looks the variant up by id, while register keys each texture by savedId, so byId must map a
     * savedId back to that same variant for the two to match.
     */
    static Identifier texture(int id) { return CalriniaTcg.id("scapegoat/materials/" + ScapegoatVariant.byId(id).id); }

    static void register() {
        TextureManager textures = Minecraft.getInstance().getTextureManager();
        for (var variant : ScapegoatVariant.values()) {
            // The sixteen colours fill a 4×4 grid of cells, and the ghost flag changes only the
            // sixth.
            int[] colors = {variant.wool, variant.wool, 0xDBCCA3, 0xB9F7F6, 0x292128, variant.ghost() ? 0x9BFFFF : 0xD64357, 0xFFF5E9,
                    0x927C4E, 0xC9B582, 0xE8CAAD, 0xFFF9EE, 0xA63450, 0x7D6A44, 0x601C35, 0x842840, 0xD35B75};
            NativeImage image = new NativeImage(16, 16, false);
            // Each 4×4 pixel block takes colour (y/4)·4 + x/4. For example, entry 13 covers x 4–7
            // and y 12–15. The OR with 0xff000000 makes every pixel fully opaque.
            for (int y = 0; y < 16; y++) for (int x = 0; x < 16; x++) image.setPixel(x, y, 0xff000000 | colors[(y / 4) * 4 + x / 4]);
            textures.register(texture(variant.savedId), new DynamicTexture(() -> "Sheep materials: " + variant.id, image));
        }
    }
}
