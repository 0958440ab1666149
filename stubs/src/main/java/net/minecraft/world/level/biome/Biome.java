// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.level.biome;

import com.mojang.serialization.Codec;
import net.minecraft.core.Holder;

public final class Biome {
    public static final Codec<Holder<Biome>> CODEC = Codec.of(holder -> null, data -> null);
}
