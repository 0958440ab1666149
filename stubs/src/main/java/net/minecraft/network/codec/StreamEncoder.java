// Stand-in for the host (Minecraft 26.x / Fabric): only what the mod calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<B, V> {
    void encode(B buffer, V value);
}
