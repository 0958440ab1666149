// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.network.chat;

public interface Component {
    /** Literal text, or the translation key (no language is loaded), followed by appended parts. */
    String getString();

    /**
     * Plain text only; the host keeps styles.
     */
    default net.minecraft.util.FormattedCharSequence getVisualOrderText() {
        return net.minecraft.util.FormattedCharSequence.forward(getString());
    }

    static MutableComponent literal(String text) {
        return new MutableComponent(text, null);
    }

    static MutableComponent translatable(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }
}
