package dev.calrinia.tcg.card;

import java.util.HashMap;
import java.util.Map;

/** Cards as they take part in a duel: the catalog's cards and the tokens that spells create. */
public final class BattleCards {
    private static final Map<String, CardDefinition> TOKENS = tokens();

    private BattleCards() {
    }

    public static CardDefinition get(String id) {
        CardDefinition card = CardCatalog.BY_ID.get(id);
        // A catalog card wins over a token with the same id; tokens are looked up only when the
        // catalog has none.
        return card != null ? card : TOKENS.get(id);
    }

    public static boolean isToken(String id) {
        return TOKENS.containsKey(id);
    }

    // A token is named by the formula of a "tokens" effect and drawn with the art of the card that casts it.
    private static Map<String, CardDefinition> tokens() {
        Map<String, CardDefinition> tokens = new HashMap<>();
        for (CardDefinition card : CardCatalog.ALL) {
            SpellDefinition rule = SpellCatalog.of(card);
            if (rule == null) continue;
            for (SpellDefinition.Effect effect : rule.effects()) {
                if (effect.kind().equals("tokens")) {
                    // When several cards make tokens with the same formula, the first card in
                    // catalog order names and draws it.
                    tokens.putIfAbsent(effect.formula(), new CardDefinition(0, effect.formula(), 0,
                            card.name() + " Token", card.namePt() + " Token", 1, effect.attack(), effect.defense(),
                            effect.attribute(), effect.race(), "token", card.id()));
                }
            }
        }
        // Built once at class load; the copy cannot be changed afterwards.
        return Map.copyOf(tokens);
    }
}
