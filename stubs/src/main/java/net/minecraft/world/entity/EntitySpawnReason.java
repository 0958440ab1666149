// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

/**
 * Only some of Minecraft's spawn reasons are listed.
 */
public enum EntitySpawnReason { NATURAL, CHUNK_GENERATION, SPAWNER, BREEDING, SPAWN_ITEM_USE, COMMAND, EVENT, LOAD }
