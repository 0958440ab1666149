/*
 * Data for a spell card: whom it targets, its costs, an optional condition and a list of effects,
 * each effect with its own monster filter.
 */
package dev.calrinia.tcg.card;

import java.util.List;

public record SpellDefinition(
        String target,
        int lpCost,
        int discardCost,
        String condition,
        List<Effect> effects,
        int power
) {
    /**
     * A missing target means none, so neither graveTarget nor fieldTarget is true. Effects must be
     * present, since List.copyOf rejects null.
     */
    public SpellDefinition {
        target = target == null ? "none" : target;
        condition = condition == null ? "" : condition;
        effects = List.copyOf(effects);
    }

    public boolean graveTarget() {
        return target.equals("grave");
    }

    public boolean fieldTarget() {
        // The own, enemy and any targets aim at cards on the field; grave and none do not.
        return target.equals("own") || target.equals("enemy") || target.equals("any");
    }

    public record Effect(
            String kind,
            String scope,
            int amount,
            int attack,
            int defense,
            int turns,
            String race,
            String attribute,
            String frame,
            String formula
    ) {
        /**
         * Scope defaults to own; empty filter strings mean no restriction in accepts.
         */
        public Effect {
            scope = scope == null ? "own" : scope;
            race = race == null ? "" : race;
            attribute = attribute == null ? "" : attribute;
            frame = frame == null ? "" : frame;
            formula = formula == null ? "" : formula;
        }

        public boolean accepts(CardDefinition card) {
            // Only race allows a pipe-separated list; attribute and frame must match exactly, and
            // non-monsters are always refused.
            return card != null && card.isMonster()
                    && (race.isEmpty() || List.of(race.split("\\|")).contains(card.race()))
                    && (attribute.isEmpty() || attribute.equals(card.attribute()))
                    && (frame.isEmpty() || frame.equals(card.frame()));
        }
    }
}
