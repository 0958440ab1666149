// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.food;

public final class Foods {
    public static final FoodProperties BEETROOT = new FoodProperties(1, 1.2F, false);

    private Foods() {
    }
}
