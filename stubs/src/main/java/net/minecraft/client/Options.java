// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class Options {
    public final KeyMapping keyShift = new KeyMapping("key.sneak", InputConstants.Type.KEYSYM, 340, KeyMapping.Category.MOVEMENT);
    /**
     * Only sneak here; the real array holds every key binding.
     */
    public KeyMapping[] keyMappings = {keyShift};
}
