// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.object.builder.v1.world.poi;

import net.minecraft.resources.Identifier;
import net.minecraft.world.level.block.Block;

public final class PoiHelper {
    private PoiHelper() {
    }

    /** Points of interest are not kept here. */
    public static void register(Identifier id, int ticketCount, int searchDistance, Block... blocks) {
    }
}
