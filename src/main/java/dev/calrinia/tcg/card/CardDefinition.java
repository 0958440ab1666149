/*
 * Immutable card data read from the catalog JSON. A card's kind comes from which optional parts
 * are set: a non-null equipment makes it equipment, a non-blank spell key makes it a spell, and
 * neither makes it a monster.
 */
package dev.calrinia.tcg.card;

public record CardDefinition(
        int number,
        String id,
        int passcode,
        String name,
        String namePt,
        int level,
        int attack,
        int defense,
        String attribute,
        String race,
        String frame,
        String artSource,
        String subtype,
        EquipmentDefinition equipment,
        String spell
) {
    /**
     * Fills spell with an empty string, so a card built this way is never a spell.
     */
    public CardDefinition(
            int number, String id, int passcode, String name, String namePt, int level, int attack,
            int defense, String attribute, String race, String frame, String artSource,
            String subtype, EquipmentDefinition equipment
    ) {
        this(number, id, passcode, name, namePt, level, attack, defense, attribute, race,
                frame, artSource, subtype, equipment, "");
    }

    /**
     * Defaults to a plain monster: empty subtype and spell, and no equipment.
     */
    public CardDefinition(
            int number, String id, int passcode, String name, String namePt, int level, int attack,
            int defense, String attribute, String race, String frame, String artSource
    ) {
        this(number, id, passcode, name, namePt, level, attack, defense, attribute, race,
                frame, artSource, "", null, "");
    }

    public boolean isEquipment() {
        return equipment != null;
    }

    public boolean isSpell() {
        return spell != null && !spell.isBlank();
    }

    public boolean isMonster() {
        return !isEquipment() && !isSpell();
    }

    public String translationKey() {
        return "item.yugiohtcg." + id;
    }

    public String attackText() {
        // A negative value renders as "?", so -1 gives "?" and 2500 gives "2500".
        return attack < 0 ? "?" : Integer.toString(attack);
    }

    public String defenseText() {
        return defense < 0 ? "?" : Integer.toString(defense);
    }
}
