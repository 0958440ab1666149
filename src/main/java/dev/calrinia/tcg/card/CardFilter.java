/*
 * A search filter over card definitions where -1 bounds and empty strings mean no restriction; ALL
 * is the filter that accepts every card.
 */
package dev.calrinia.tcg.card;

public record CardFilter(
        int minAttack, int maxAttack, int minDefense, int maxDefense,
        int minStars, int maxStars, String attribute, String race, String frame
) {
    public static final CardFilter ALL = new CardFilter(
            -1, -1, -1, -1, -1, -1, "", "", ""
    );

    public boolean matches(CardDefinition card) {
        // Setting any numeric bound limits results to monsters. The frame values equipment and
        // spell test the card's kind rather than its frame string, since equipment cards also
        // carry the spell frame. Any other value must equal the frame exactly.
        return (minAttack < 0 && maxAttack < 0 && minDefense < 0 && maxDefense < 0
                && minStars < 0 && maxStars < 0 || card.isMonster()) && (minAttack < 0
                || card.attack() >= minAttack) && (maxAttack < 0 || card.attack() <= maxAttack)
                && (minDefense < 0 || card.defense() >= minDefense)
                && (maxDefense < 0 || card.defense() <= maxDefense)
                && (minStars < 0 || card.level() >= minStars)
                && (maxStars < 0 || card.level() <= maxStars)
                && (attribute.isEmpty() || attribute.equals(card.attribute()))
                && (race.isEmpty() || race.equals(card.race()))
                && (frame.isEmpty() || switch (frame) {
                    case "equipment" -> card.isEquipment();
                    case "spell" -> card.isSpell();
                    default -> frame.equals(card.frame());
                });
    }
}
