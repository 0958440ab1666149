// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.network.protocol.game;

/** A creative-inventory change of one slot of the player's inventory menu. */
public record ServerboundSetCreativeModeSlotPacket(short slotNum) {
}
