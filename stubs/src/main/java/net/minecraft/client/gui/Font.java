// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.gui;

import net.minecraft.util.FormattedCharSequence;

/** Every character is 6 pixels wide. */
public class Font {
    /**
     * The real Font measures each glyph's own width instead.
     */
    public int width(String text) {
        return text.codePointCount(0, text.length()) * 6;
    }

    public int width(FormattedCharSequence text) {
        return width(text.toString());
    }
}
