/*
 * Builds the plain-string lines shown in tooltips and the text used for searching, resolving
 * translation keys through Component.getString. target and signed feed equipment, and searchable
 * combines raw card fields, translated names and the equipment or spell lines.
 */
package dev.calrinia.tcg.card;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import net.minecraft.network.chat.Component;

public final class CardText {
    private CardText() {
    }

    public static String tr(String key) {
        return Component.translatable(key).getString();
    }

    /**
     * Describes what an equipment can attach to, mirroring EquipmentDefinition.accepts.
     * Pipe-separated races become translated names joined by " / ", so "Dragon|Machine" yields the
     * two race names. Parts join with " / " when anyTarget is set, since any part suffices, and
     * with " + " otherwise. A generic any-target line appears when no rule is set, and a positive
     * maxLevel adds a level-cap suffix.
     */
    public static String target(EquipmentDefinition rule) {
        var targets = new ArrayList<String>();
        if (!rule.race().isEmpty()) {
            targets.add(Arrays.stream(rule.race().split("\\|"))
                    .map(s -> tr("race.yugiohtcg." + s)).collect(Collectors.joining(" / ")));
        }
        if (!rule.attribute().isEmpty()) {
            targets.add(tr("attribute.yugiohtcg." + rule.attribute()));
        }
        if (!rule.frame().isEmpty()) {
            targets.add(tr("equipment.yugiohtcg.target." + rule.frame()));
        }
        if (!rule.subtype().isEmpty()) {
            targets.add(tr("equipment.yugiohtcg.target.spirit"));
        }
        if (!rule.excludeRace().isEmpty()) {
            targets.add(tr("equipment.yugiohtcg.target.non_machine"));
        }
        if (targets.isEmpty()) {
            targets.add(tr("equipment.yugiohtcg.target.any"));
        }
        var result = String.join(rule.anyTarget() ? " / " : " + ", targets);
        if (rule.maxLevel() > 0) {
            result += " · " + Component.translatable("equipment.yugiohtcg.level", rule.maxLevel()).getString();
        }
        return result;
    }

    /**
     * Positive numbers get a plus sign and negatives keep their own minus: 500 gives "+500 ATK"
     * and -300 gives "-300 ATK".
     */
    public static String signed(int number, String stat) {
        return (number > 0 ? "+" : "") + number + " " + stat;
    }

    public static List<String> equipment(EquipmentDefinition e) {
        var lines = new ArrayList<String>();
        lines.add(tr("race.yugiohtcg.Equip"));
        lines.add(target(e));
        if (e.piercing()) {
            lines.add(tr("equipment.yugiohtcg.piercing"));
        }
        // Only counts above one get a line, with the count in the key, as in attacks.2.
        if (e.attacks() > 1) {
            lines.add(tr("equipment.yugiohtcg.attacks." + e.attacks()));
        }
        if (e.direct()) {
            lines.add(tr("equipment.yugiohtcg.direct"));
        }
        if (e.fixedAttack() != null) {
            lines.add("= " + e.fixedAttack() + " ATK");
        }
        if (e.fixedDefense() != null) {
            lines.add("= " + e.fixedDefense() + " DEF");
        }
        if (e.attack() != 0) {
            lines.add(signed(e.attack(), "ATK"));
        }
        if (e.defense() != 0) {
            lines.add(signed(e.defense(), "DEF"));
        }
        // Formula translations use " / " as a line separator, so one translated string can span
        // several tooltip lines.
        if (!e.formula().isEmpty()) {
            lines.addAll(Arrays.asList(
                    tr("equipment.yugiohtcg.formula." + e.formula()).split(" / ")));
        }
        return List.copyOf(lines);
    }

    /**
     * Joins raw fields with their translated forms so a search can match by either, then appends
     * the equipment or spell text for those kinds.
     */
    public static String searchable(CardDefinition card) {
        var text = card.number() + " " + card.name() + " " + card.namePt() + " "
                + card.attribute() + " " + card.race() + " "
                + tr("attribute.yugiohtcg." + card.attribute()) + " "
                + tr("race.yugiohtcg." + card.race()) + " " + card.frame()
                + " ATK " + card.attack() + " DEF " + card.defense()
                + " " + card.level();
        text += " " + tr(card.translationKey());
        return card.isEquipment() ? text + " " + String.join(" ", equipment(card.equipment()))
                : card.isSpell() ? text + " " + String.join(" ", spell(card)) : text;
    }

    public static List<String> spell(CardDefinition card) {
        var lines = new ArrayList<String>();
        lines.add(tr("card.yugiohtcg.spell"));
        // The spell text is split on " / " the same way as equipment formulas, giving one line per
        // part after the header.
        lines.addAll(Arrays.asList(tr("spell.yugiohtcg." + card.spell()).split(" / ")));
        return List.copyOf(lines);
    }
}
