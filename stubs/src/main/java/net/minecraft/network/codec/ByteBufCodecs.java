// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.network.codec;

import net.minecraft.network.FriendlyByteBuf;

public final class ByteBufCodecs {
    public static final StreamCodec<FriendlyByteBuf, Boolean> BOOL = StreamCodec.of(FriendlyByteBuf::writeBoolean, FriendlyByteBuf::readBoolean);
    /**
     * Writes fixed-width longs, not the host's var-longs.
     */
    public static final StreamCodec<FriendlyByteBuf, Long> VAR_LONG = StreamCodec.of(FriendlyByteBuf::writeLong, FriendlyByteBuf::readLong);

    private ByteBufCodecs() {
    }
}
