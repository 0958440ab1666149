/*
 * Registers the dragon's five sound events, each under the mod namespace, when the class
 * initializes.
 */
package dev.calrinia.tcg.entity;

import dev.calrinia.tcg.CalriniaTcg;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class BlueEyesSounds {
    public static final SoundEvent FLAP = event("flap");
    public static final SoundEvent STEP = event("step");
    public static final SoundEvent CHARGE = event("charge");
    public static final SoundEvent BREATH = event("breath");
    public static final SoundEvent IMPACT = event("impact");

    /**
     * Builds ids such as creature.blue_eyes_white_dragon.flap and registers a variable-range event
     * carrying that same id.
     */
    private static SoundEvent event(String name) {
        Identifier id = CalriniaTcg.id("creature.blue_eyes_white_dragon." + name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    /**
     * Calling this forces class loading, which registers all five fields.
     */
    public static void register() {
    }

    private BlueEyesSounds() {
    }
}
