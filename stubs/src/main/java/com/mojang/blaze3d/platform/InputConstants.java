// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package com.mojang.blaze3d.platform;

public final class InputConstants {
    public static final int KEY_Y = 89;
    public static final int KEY_ESCAPE = 256;
    public static final int KEY_BACKSPACE = 259;

    private InputConstants() {
    }

    public enum Type { KEYSYM }
}
