/*
 * Registers and looks up sound events for two variant families, King and ghost; every other
 * variant defers to the shared species sounds in CreatureSounds. register must run before get,
 * because get reads the map that register fills and a missing key yields null. Each name in
 * CreatureSounds.EVENTS is registered once per family under creature.family.event and stored under
 * family.event.
 */
package dev.calrinia.tcg.entity;

import dev.calrinia.tcg.CalriniaTcg;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * Sounds for the King and ghost variants; all other variants use the species sounds.
 */
public final class ScapegoatSounds {
    private static final Map<String, SoundEvent> SOUNDS = new HashMap<>();

    public static void register() {
        for (String family : List.of("scapegoat_king", "scapeghost")) {
            for (String event : CreatureSounds.EVENTS) {
                Identifier id = CalriniaTcg.id("creature." + family + "." + event);
                SOUNDS.put(
                        family + "." + event,
                        Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id)));
            }
        }
    }

    public static SoundEvent get(ScapegoatVariant variant, String event) {
        if (variant.ghost()) return SOUNDS.get("scapeghost." + event);
        if (variant == ScapegoatVariant.KING) return SOUNDS.get("scapegoat_king." + event);
        return CreatureSounds.get(CreatureKind.SCAPEGOAT, event);
    }
}
