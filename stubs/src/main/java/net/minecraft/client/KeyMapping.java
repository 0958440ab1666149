// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.resources.Identifier;

public class KeyMapping {
    private final String name;
    private boolean down;
    private int clicks;

    /**
     * This stub drops type, key and category; Minecraft keeps them for the mapping.
     */
    public KeyMapping(String name, InputConstants.Type type, int key, Category category) {
        this.name = name;
    }

    public String getName() { return name; }
    public boolean isDown() { return down; }

    /** A press counts one click for consumeClick. */
    public void setDown(boolean down) {
        if (down && !this.down) clicks++;
        this.down = down;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    public record Category(Identifier id) {
        public static final Category MOVEMENT = new Category(Identifier.withDefaultNamespace("movement"));

        public static Category register(Identifier id) {
            return new Category(id);
        }
    }
}
