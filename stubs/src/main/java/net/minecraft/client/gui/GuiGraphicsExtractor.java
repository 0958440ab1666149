// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.gui;

import com.mojang.blaze3d.pipeline.RenderPipeline;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import org.joml.Matrix3x2fStack;

/** Draws nothing; only the pose stack is kept. */
public class GuiGraphicsExtractor {
    private final Matrix3x2fStack pose = new Matrix3x2fStack(16);

    public Matrix3x2fStack pose() { return pose; }
    public void nextStratum() {}
    public void fill(int x1, int y1, int x2, int y2, int color) {}
    public void fillGradient(int x1, int y1, int x2, int y2, int top, int bottom) {}
    public void outline(int x, int y, int width, int height, int color) {}
    public void horizontalLine(int x1, int x2, int y, int color) {}
    public void enableScissor(int x1, int y1, int x2, int y2) {}
    /**
     * Unmatched calls pass silently here, while Minecraft's scissor stack throws on an underflow.
     */
    public void disableScissor() {}
    public void text(Font font, String text, int x, int y, int color, boolean shadow) {}
    public void text(Font font, Component text, int x, int y, int color, boolean shadow) {}
    public void text(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {}
    public void centeredText(Font font, String text, int x, int y, int color) {}
    public void centeredText(Font font, Component text, int x, int y, int color) {}
    public void textWithWordWrap(Font font, Component text, int x, int y, int width, int color) {}
    public void item(ItemStack stack, int x, int y) {}
    public void blit(RenderPipeline pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
            int uWidth, int vHeight, int textureWidth, int textureHeight) {}
}
