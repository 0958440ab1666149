// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.core.dispenser;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Has no dispenser block entity here, unlike the host record.
 */
public record BlockSource(ServerLevel level, BlockPos pos, BlockState state) {
}
