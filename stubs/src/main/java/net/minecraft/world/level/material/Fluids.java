// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.material;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class Fluids {
    /**
     * The game's class also holds water, lava and their flowing forms.
     */
    public static final Fluid EMPTY = new Fluid() {
        @Override public Item getBucket() { return Items.AIR; }
        @Override protected BlockState createLegacyBlock(FluidState state) { return Blocks.AIR.defaultBlockState(); }
        @Override public boolean isSource(FluidState state) { return false; }
        @Override public int getAmount(FluidState state) { return 0; }
        @Override protected boolean isEmpty() { return true; }
    };

    private Fluids() {
    }
}
