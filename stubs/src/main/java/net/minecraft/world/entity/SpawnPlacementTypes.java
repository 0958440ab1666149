// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity;

public interface SpawnPlacementTypes {
    SpawnPlacementType ON_GROUND = new SpawnPlacementType() { };
    SpawnPlacementType IN_WATER = new SpawnPlacementType() { };
}
