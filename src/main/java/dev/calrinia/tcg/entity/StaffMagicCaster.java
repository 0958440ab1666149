package dev.calrinia.tcg.entity;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.phys.Vec3;

/**
 * A spellcaster that casts through a staff.
 */
public interface StaffMagicCaster {
    boolean casting();

    /** Progress through the casting gesture at the given partial tick. */
    float castAge(float partialTick);

    /** Progress through the release at the given partial tick. */
    float releaseAge(float partialTick);

    /** Position of the staff. */
    Vec3 staffPosition();

    /** The charging sound; Dark Magician's by default. */
    default SoundEvent chargeSound() {
        // Implementers override this to use a charging sound of their own.
        return DarkMagicianSounds.CHARGE;
    }
}
