// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.stats;

import net.minecraft.resources.Identifier;
import net.minecraft.world.item.Item;

public final class Stats {
    public static final StatType<Item> ITEM_USED = new StatType<>();
    public static final Identifier ANIMALS_BRED = Identifier.withDefaultNamespace("animals_bred");

    private Stats() {
    }
}
