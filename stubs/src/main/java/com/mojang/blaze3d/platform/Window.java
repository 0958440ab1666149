// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package com.mojang.blaze3d.platform;

public class Window {
    /**
     * Fixed size here; Minecraft's follows the window and GUI scale.
     */
    public int getGuiScaledWidth() {
        return 960;
    }

    public int getGuiScaledHeight() {
        return 540;
    }
}
