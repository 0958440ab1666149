// Stand-in for the host (Fabric API): only what the mod calls.
package net.fabricmc.fabric.api.networking.v1;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;

/** Records payload types and their codecs for one direction. */
public final class PayloadTypeRegistry<B extends FriendlyByteBuf> {
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> SERVERBOUND = new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);
    private static final PayloadTypeRegistry<RegistryFriendlyByteBuf> CLIENTBOUND = new PayloadTypeRegistry<>(RegistryFriendlyByteBuf::new);
    private final Map<CustomPacketPayload.Type<?>, StreamCodec<? super B, ?>> codecs = new LinkedHashMap<>();
    private final Supplier<B> buffers;

    private PayloadTypeRegistry(Supplier<B> buffers) {
        this.buffers = buffers;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> serverboundPlay() {
        return SERVERBOUND;
    }

    public static PayloadTypeRegistry<RegistryFriendlyByteBuf> clientboundPlay() {
        return CLIENTBOUND;
    }

    public <T extends CustomPacketPayload> void register(CustomPacketPayload.Type<T> type, StreamCodec<? super B, T> codec) {
        if (codecs.putIfAbsent(type, codec) != null) throw new IllegalArgumentException("Payload type already registered: " + type.id());
    }

    @SuppressWarnings("unchecked")
    public <T extends CustomPacketPayload> StreamCodec<? super B, T> codec(CustomPacketPayload.Type<T> type) {
        return (StreamCodec<? super B, T>) codecs.get(type);
    }

    /**
     * What the host's connection does with a payload: encodes it with the codec of its type and decodes the copy that arrives.
     * Fails like the host for a type not registered, a payload its codec refuses or bytes left over.
     */
    @SuppressWarnings("unchecked")
    <T extends CustomPacketPayload> T wire(T payload) {
        var codec = codec((CustomPacketPayload.Type<T>) payload.type());
        if (codec == null) throw new IllegalArgumentException("Payload type not registered: " + payload.type().id());
        B buffer = buffers.get();
        codec.encode(buffer, payload);
        T copy = codec.decode(buffer);
        if (buffer.readableBytes() > 0) throw new IllegalStateException(buffer.readableBytes() + " bytes left after decoding " + payload.type().id());
        return copy;
    }
}
