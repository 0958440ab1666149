/*
 * Rules for which monster an equipment card can attach to and the bonuses it grants; accepts
 * applies the target rules and CardText renders them.
 */
package dev.calrinia.tcg.card;

import java.util.Arrays;

public record EquipmentDefinition(
        String race,
        String attribute,
        String frame,
        String subtype,
        String excludeRace,
        boolean anyTarget,
        int maxLevel,
        int attack,
        int defense,
        Integer fixedAttack,
        Integer fixedDefense,
        boolean piercing,
        int attacks,
        boolean direct,
        String formula
) {
    /**
     * Null strings become empty, so accepts and CardText can treat empty as no restriction without
     * null checks.
     */
    public EquipmentDefinition {
        race = race == null ? "" : race;
        attribute = attribute == null ? "" : attribute;
        frame = frame == null ? "" : frame;
        subtype = subtype == null ? "" : subtype;
        excludeRace = excludeRace == null ? "" : excludeRace;
        formula = formula == null ? "" : formula;
    }

    /**
     * The rule is a pipe-separated list matched exactly: "Dragon|Machine" accepts Machine but not
     * Mach.
     */
    private static boolean matches(String rule, String value) {
        return Arrays.asList(rule.split("\\|")).contains(value);
    }

    /**
     * With anyTarget, a race or attribute match is enough and frame and subtype are ignored;
     * otherwise every non-empty rule must hold. excludeRace is compared whole. maxLevel 0 means no
     * cap, while maxLevel 4 accepts a level 4 monster but not a level 5 one.
     */
    public boolean accepts(CardDefinition monster) {
        return monster != null && monster.isMonster() && (anyTarget
                ? !race.isEmpty() && matches(race, monster.race())
                || !attribute.isEmpty() && matches(attribute, monster.attribute())
                : (race.isEmpty() || matches(race, monster.race()))
                && (attribute.isEmpty() || matches(attribute, monster.attribute()))
                && (frame.isEmpty() || frame.equals(monster.frame()))
                && (subtype.isEmpty() || subtype.equals(monster.subtype())))
                && !monster.race().equals(excludeRace) && (maxLevel == 0
                || monster.level() <= maxLevel);
    }
}
