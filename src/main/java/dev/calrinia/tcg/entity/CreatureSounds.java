/*
 * Registers five sound events for every creature kind in the game's sound registry and keeps them
 * in an EnumMap so entities can fetch one by kind and event name.
 */
package dev.calrinia.tcg.entity;

import dev.calrinia.tcg.CalriniaTcg;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * One complete sound family per creature.
 */
public final class CreatureSounds {

    public static final List<String> EVENTS = List.of("ambient", "roar", "attack", "hurt", "death");

    private static final EnumMap<CreatureKind, Map<String, SoundEvent>> SOUNDS = new EnumMap<>(CreatureKind.class);

    /**
     * Must run before get, which otherwise finds no map for the kind; each identifier is
     * creature.<id>.<event> passed through CalriniaTcg.id, for example creature.kuriboh.hurt.
     */
    public static void register() {
        for (CreatureKind kind : CreatureKind.values()) {
            HashMap<String, SoundEvent> events = new HashMap<>();
            for (String event : EVENTS) {
                Identifier id = CalriniaTcg.id("creature." + kind.id + "." + event);
                events.put(event, Registry.register(BuiltInRegistries.SOUND_EVENT, id,
                        SoundEvent.createVariableRangeEvent(id)));
            }
            SOUNDS.put(kind, Map.copyOf(events));
        }
    }

    /**
     * Returns null for an event name outside EVENTS.
     */
    public static SoundEvent get(CreatureKind kind, String event) {
        return SOUNDS.get(kind).get(event);
    }

    private CreatureSounds() { }
}
