// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.world.entity.monster;

/**
 * No performRangedAttack here, unlike Minecraft's.
 */
public interface RangedAttackMob {
}
