// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.inventory;

/** The player's own inventory menu, the one creative slot changes address. */
public class InventoryMenu extends AbstractContainerMenu {
}
