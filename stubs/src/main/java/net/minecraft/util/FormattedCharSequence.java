// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.util;

/** Text in display order; toString gives the plain text. */
public interface FormattedCharSequence {
    static FormattedCharSequence forward(String text) {
        return new FormattedCharSequence() {
            @Override
            public String toString() {
                return text;
            }
        };
    }
}
