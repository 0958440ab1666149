// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.phys.BlockHitResult;

public class BucketItem extends Item {
    protected final Fluid content;

    public BucketItem(Fluid content, Properties properties) {
        super(properties);
        this.content = content;
    }

    protected ClipContext.Fluid getFluidContext() {
        return content == Fluids.EMPTY ? ClipContext.Fluid.SOURCE_ONLY : ClipContext.Fluid.NONE;
    }

    /** Puts the fluid's block at pos. */
    public boolean emptyContents(LivingEntity user, Level level, BlockPos pos, BlockHitResult hit) {
        // Unlike Minecraft, there is no replaceability check, water evaporation or sound; the
        // fluid block is simply set.
        return content != Fluids.EMPTY && level.setBlock(pos, content.defaultFluidState().createLegacyBlock(), 11);
    }
}
