// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.levelgen.feature.treedecorators;

import com.mojang.serialization.MapCodec;

public record TreeDecoratorType<P extends TreeDecorator>(MapCodec<P> codec) {
}
