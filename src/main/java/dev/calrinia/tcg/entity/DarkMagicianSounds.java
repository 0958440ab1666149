/*
 * Registers the Dark Magician's sound events under creature.dark_magician. identifiers, each with
 * a volume-scaled range. The static initializers do the registering, so calling the empty
 * register() just loads the class early enough during startup.
 */
package dev.calrinia.tcg.entity;

import dev.calrinia.tcg.CalriniaTcg;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

public final class DarkMagicianSounds {
    public static final SoundEvent STEP = event("step");
    public static final SoundEvent CHARGE = event("charge");
    public static final SoundEvent IMPACT = event("impact");
    public static final SoundEvent MELEE = event("melee");
    public static final SoundEvent SIT = event("sit");
    public static final SoundEvent RISE = event("rise");
    public static final SoundEvent SWIM = event("swim");

    private static SoundEvent event(String name) {
        Identifier id = CalriniaTcg.id("creature.dark_magician." + name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id,
                SoundEvent.createVariableRangeEvent(id));
    }

    public static void register() {}

    private DarkMagicianSounds() {}
}
