/*
 * Holds the whole state of a two-seat card duel and changes it through a single entry point,
 * apply. apply checks the seat, the expected revision and the action's own rules, then mutates the
 * sides, records the action for animation and bumps the revision. Each seat owns a Side with deck,
 * hand, graveyard, field zones of Monster objects and life points, and the opponent of a seat is
 * written 1 - seat. Rule helpers work on this state through package-private methods such as draw,
 * destroy, useSummon and randomInt. view turns the state into per-viewer snapshots that report the
 * last action from the viewer's side.
 */
package dev.calrinia.tcg.duel;

import dev.calrinia.tcg.card.BattleCards;
import dev.calrinia.tcg.card.EquipmentDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

/** Authoritative duel state. */
public final class DuelGame {
    /**
     * Action codes accepted by apply; any other value makes apply return false without changing
     * state.
     */
    public static final int PLAY = 1;
    public static final int ATTACK = 2;
    public static final int CHANGE = 3;
    public static final int END_TURN = 4;
    public static final int SURRENDER = 5;
    public static final int EQUIP = 6;
    public static final int CAST = 7;

    /**
     * A card in a field zone. Bit 0 of mode means defense position, and values 2 and 3 mean
     * face-down, so mode 3 is face-down defense.
     */
    public static final class Monster {
        public final String id;
        public int mode;
        /**
         * -1 means the monster has never attacked. attacksUsed counts only attacks made during
         * attackTurn.
         */
        public int attackTurn = -1;
        public int changeTurn;
        public int attacksUsed;
        public final List<Equipment> equipment = new ArrayList<>();
        public final List<SpellRules.Buff> buffs = new ArrayList<>();
        /**
         * While -1, destroy sends the card to the graveyard of the side whose field holds it;
         * otherwise it goes to this seat's graveyard.
         */
        public int originalOwner = -1;
        public int controlReturn = Integer.MAX_VALUE;
        public int controlHome = -1;
        public final List<SpellRules.Control> control = new ArrayList<>();

        Monster(String id, int mode, int turn) {
            this.id = id;
            this.mode = mode;
            // Set one below the summon turn so the changeTurn == turn check in CHANGE lets a
            // freshly summoned monster change position on its summon turn.
            changeTurn = turn - 1;
        }

        public boolean defense() {
            return (mode & 1) != 0;
        }

        public boolean hidden() {
            return mode >= 2;
        }
    }

    /**
     * A card attached to a monster. owner is the seat whose graveyard receives it when the monster
     * is destroyed. snapshot is fixed at equip time. counters rise each time the equipped monster
     * fights as attacker or defender.
     */
    public static final class Equipment {
        public final String id;
        public final int owner;
        public final int turn;
        public final int snapshot;
        public int counters;

        Equipment(String id, int owner, int turn, int snapshot) {
            this.id = id;
            this.owner = owner;
            this.turn = turn;
            this.snapshot = snapshot;
        }
    }

    /**
     * blockedTurns above zero stops every attack through canAttack and drops by one when this side
     * ends its turn. skipDraw above zero replaces the next turn-start draw with a decrement.
     */
    public static final class Side {
        public final List<String> deck = new ArrayList<>();
        public final List<String> hand = new ArrayList<>();
        public final List<String> graveyard = new ArrayList<>();
        public final Monster[] field = new Monster[DuelRules.ZONES];
        public int lp = DuelRules.STARTING_LP;
        public int blockedTurns;
        public int skipDraw;
        public boolean discardAtEnd;

        public int countMonsters() {
            int count = 0;
            for (Monster monster : field) if (monster != null) count++;
            return count;
        }
    }

    public record VisibleMonster(String id, int mode, boolean canAttack, boolean canChange, int attack, int defense,
                                 boolean exhausted, boolean direct, List<EquipmentRules.Modifier> equipment,
                                 List<BattleValue> battle) {
        /**
         * Shorter form for callers without battle previews, which fills battle with an empty list.
         */
        public VisibleMonster(String id, int mode, boolean canAttack, boolean canChange, int attack, int defense,
                              boolean exhausted, boolean direct, List<EquipmentRules.Modifier> equipment) {
            this(id, mode, canAttack, canChange, attack, defense, exhausted, direct, equipment, List.of());
        }
    }

    public record BattleValue(int attack, int defense, List<EquipmentRules.Modifier> equipment) {
    }

    /** Visible action preceding an authoritative snapshot. */
    public record Animation(int action, boolean yours, int index, int target, int mode, String card,
                            String targetCard, int targetMode, int yourDamage, int opponentDamage,
                            BattleValue attacker, BattleValue defender) {
    }

    /** Viewer-specific information; hidden card ids are left blank. */
    public record View(
            String id, int revision, String you, String opponent, int yourLp, int opponentLp,
            List<String> hand, List<VisibleMonster> field, List<VisibleMonster> enemyField, int opponentHand,
            int yourDeck, int opponentDeck, int turn, boolean yourTurn, boolean canSummon, int result,
            String message, List<String> rewards, Animation animation, List<String> newRewards,
            List<String> graveyard, List<String> enemyGraveyard, int yourSwords, int enemySwords
    ) {
    }

    private final Side[] sides = {new Side(), new Side()};
    private final Random random;
    private int active;
    private int turn = 1;
    /**
     * Bumped on every accepted action. apply rejects any call whose expectedRevision differs, so a
     * client acting on an outdated view is refused.
     */
    private int revision;
    /**
     * -1 while the duel runs, otherwise the winning seat.
     */
    private int winner = -1;
    /**
     * One summon per turn; PLAY sets it and END_TURN clears it.
     */
    private boolean summoned;
    /**
     * The last* fields record the latest accepted action and are read only by view to build the
     * Animation.
     */
    private int lastAction;
    private int lastSeat;
    private int lastIndex;
    private int lastTarget;
    private int lastMode;
    private String lastCard = "";
    private String lastTargetCard = "";
    private int lastTargetMode;
    private int lastSelfDamage;
    private int lastEnemyDamage;
    private BattleValue lastAttacker;
    private BattleValue lastDefender;
    private String message = "ui.yugiohtcg.f386c681cd";

    /**
     * Copies and shuffles each deck with the shared Random, then draws the opening hand. The end
     * of the deck list is the top, because draw takes removeLast.
     */
    public DuelGame(List<String> first, List<String> second, Random random, int startingSeat) {
        if (!DuelRules.validDeck(first) || !DuelRules.validDeck(second)) throw new IllegalArgumentException("Invalid deck");
        this.random = random;
        active = startingSeat;
        for (int seat = 0; seat < 2; seat++) {
            Side side = sides[seat];
            side.deck.addAll(seat == 0 ? first : second);
            Collections.shuffle(side.deck, random);
            for (int i = 0; i < DuelRules.INITIAL_HAND; i++) draw(seat);
        }
    }

    public Side side(int seat) {
        return sides[seat];
    }

    public int active() {
        return active;
    }

    public int turn() {
        return turn;
    }

    public int revision() {
        return revision;
    }

    public int winner() {
        return winner;
    }

    public boolean over() {
        return winner >= 0;
    }

    public boolean canSummon() {
        return !summoned;
    }

    void useSummon() {
        summoned = true;
    }

    int randomInt(int bound) {
        return random.nextInt(bound);
    }

    /**
     * Both seats are checked in order, so if both are at or below zero the second check wins and
     * seat is declared winner.
     */
    void checkLifePoints(int seat) {
        if (sides[seat].lp <= 0) winner = 1 - seat;
        if (sides[1 - seat].lp <= 0) winner = seat;
    }

    /**
     * Surrender is accepted from either seat, even out of turn, and ends the duel at once.
     */
    public boolean apply(int seat, int expectedRevision, int action, int index, int target, int mode) {
        if (seat < 0 || seat > 1 || over() || expectedRevision != revision) return false;
        if (action == SURRENDER) {
            winner = 1 - seat;
            lastAction = action;
            lastSeat = seat;
            lastCard = lastTargetCard = "";
            lastSelfDamage = lastEnemyDamage = 0;
            lastAttacker = lastDefender = null;
            message = "ui.yugiohtcg.3f5e1a9264";
            revision++;
            return true;
        }
        // Every other action requires the active seat.
        if (seat != active) return false;
        Side own = sides[seat];
        Side enemy = sides[1 - seat];
        String animatedCard = "";
        String animatedTarget = "";
        int animatedTargetMode = 0;
        int selfDamage = 0;
        int enemyDamage = 0;
        BattleValue attackSnapshot = null;
        BattleValue defenseSnapshot = null;
        switch (action) {
            case PLAY -> {
                // PLAY needs an unused summon, a valid hand index holding a monster card, an empty
                // target zone and a mode from 0 to 3.
                if (summoned || index < 0 || index >= own.hand.size() || !zone(target) || own.field[target] != null || mode < 0 || mode > 3) return false;
                if (!BattleCards.get(own.hand.get(index)).isMonster()) return false;
                own.field[target] = new Monster(own.hand.remove(index), mode, turn);
                animatedCard = own.field[target].id;
                summoned = true;
                message = "ui.yugiohtcg.8daf1bd08c";
            }
            case ATTACK -> {
                if (!zone(index) || !canAttack(seat, index)) return false;
                Monster attacker = own.field[index];
                animatedCard = attacker.id;
                // target -1 is a direct attack; any other target must be an occupied enemy zone.
                if (target < -1 || target >= DuelRules.ZONES || target >= 0 && enemy.field[target] == null) return false;
                // A direct attack is allowed only against an empty enemy field, unless the
                // attacker's stats grant direct.
                if (target == -1 && enemy.countMonsters() > 0 && !EquipmentRules.stats(this, attacker, seat, null).direct()) return false;
                // Attacking forces the attacker face-up in attack position.
                attacker.mode = 0;
                int attack = EquipmentRules.battle(this, attacker, seat, target < 0 ? null : enemy.field[target]).attack();
                attackSnapshot = value(attacker, seat, target < 0 ? null : enemy.field[target]);
                if (target == -1) {
                    enemyDamage = attack;
                    // LP is clamped at zero so the lp == 0 winner checks below detect a loss.
                    enemy.lp = Math.max(0, enemy.lp - attack);
                    message = "Ataque direto: " + attack + " de dano.";
                } else {
                    if (!zone(target) || enemy.field[target] == null) return false;
                    Monster defender = enemy.field[target];
                    animatedTarget = defender.id;
                    // & 1 records only the position, not the face-down state.
                    animatedTargetMode = defender.mode & 1;
                    var defenseStats = EquipmentRules.battle(this, defender, 1 - seat, attacker);
                    defenseSnapshot = value(defender, 1 - seat, attacker);
                    defender.equipment.forEach(equipment -> equipment.counters++);
                    int value = defender.defense() ? defenseStats.defense() : defenseStats.attack();
                    boolean piercing = EquipmentRules.stats(this, attacker, seat, defender).piercing();
                    // The defender is flipped face-up while keeping its position.
                    defender.mode &= 1;
                    // Against defense, 1800 attack into 2000 defense gives -200. Nothing is
                    // destroyed and the attacker's side loses 200. Against attack position, 1500
                    // into 1500 gives 0, so both monsters are destroyed and no one takes damage.
                    int difference = attack - value;
                    if (defender.defense()) {
                        if (difference > 0) {
                            destroy(enemy, target);
                            if (piercing) {
                                enemyDamage = difference;
                                enemy.lp = Math.max(0, enemy.lp - difference);
                            }
                        } else if (difference < 0) {
                            selfDamage = -difference;
                            own.lp = Math.max(0, own.lp + difference);
                        }
                    } else {
                        if (difference >= 0) destroy(enemy, target);
                        if (difference <= 0) destroy(own, index);
                        if (difference > 0) {
                            enemyDamage = difference;
                            enemy.lp = Math.max(0, enemy.lp - difference);
                        }
                        if (difference < 0) {
                            selfDamage = -difference;
                            own.lp = Math.max(0, own.lp + difference);
                        }
                    }
                    message = defender.defense() ? "Batalha contra defesa: diferença de " + Math.abs(difference) + "." : "Batalha entre monstros: " + Math.abs(difference) + " de dano.";
                }
                attacker.equipment.forEach(equipment -> equipment.counters++);
                // The first attack in a new turn restarts the count before it is incremented.
                if (attacker.attackTurn != turn) attacker.attacksUsed = 0;
                attacker.attackTurn = turn;
                attacker.attacksUsed++;
                if (own.lp == 0) winner = 1 - seat;
                if (enemy.lp == 0) winner = seat;
            }
            case CHANGE -> {
                if (!zone(index) || own.field[index] == null || mode < 0 || mode > 3) return false;
                Monster card = own.field[index];
                // A monster may change position only once per turn, not after attacking that turn,
                // and only to a different mode.
                if (card.changeTurn == turn || card.attackTurn == turn || card.mode == mode) return false;
                // Tokens keep only the position bit, so they can never be face-down.
                card.mode = BattleCards.isToken(card.id) ? mode & 1 : mode;
                animatedCard = card.id;
                card.changeTurn = turn;
                message = "ui.yugiohtcg.24204f0196";
            }
            case EQUIP -> {
                // target 0-4 names the caster's zones and 5-9 the opponent's zones, mapped back
                // with target % 5.
                if (index < 0 || index >= own.hand.size() || target < 0 || target >= 10) return false;
                EquipmentDefinition rule = BattleCards.get(own.hand.get(index)).equipment();
                int targetSeat = target < 5 ? seat : 1 - seat;
                Monster monster = sides[targetSeat].field[target % 5];
                if (rule == null || monster == null || monster.hidden() || !rule.accepts(BattleCards.get(monster.id))) return false;
                int snapshot = 0;
                if (rule.formula().equals("soul_eater")) {
                    // With two other normal-frame monsters on the caster's field, snapshot becomes
                    // 2000.
                    for (Monster other : own.field) if (other != null && other != monster && BattleCards.get(other.id).frame().equals("normal")) snapshot += 1000;
                }
                animatedCard = own.hand.remove(index);
                monster.equipment.add(new Equipment(animatedCard, seat, turn, snapshot));
                animatedTarget = monster.id;
                animatedTargetMode = monster.mode;
                // Cleared so the recorded lastMode for an equip is 0.
                mode = 0;
                message = "ui.yugiohtcg.29adf19e2f";
            }
            case CAST -> {
                if (!SpellRules.canCast(this, seat, index, target, mode)) return false;
                animatedCard = own.hand.get(index);
                // Damage from a spell is taken as the LP change on each side across the cast.
                int beforeSelf = own.lp;
                int beforeEnemy = enemy.lp;
                var cast = SpellRules.cast(this, seat, index, target, mode);
                animatedTarget = cast.targetCard();
                animatedTargetMode = cast.targetMode();
                selfDamage = beforeSelf - own.lp;
                enemyDamage = beforeEnemy - enemy.lp;
                message = "ui.yugiohtcg.8271b57fdf";
            }
            case END_TURN -> {
                // End-of-turn spell effects run for the seat that is ending its turn, before
                // control passes to the other seat.
                SpellRules.endTurn(this, seat);
                if (own.blockedTurns > 0) own.blockedTurns--;
                active = 1 - active;
                turn++;
                summoned = false;
                // A pending skipDraw is used up instead of drawing, and an empty deck on draw ends
                // the duel.
                if (side(active).skipDraw > 0) side(active).skipDraw--;
                else draw(active);
                message = over() ? "ui.yugiohtcg.e6e22dca9f" : "ui.yugiohtcg.0d95957c79";
            }
            default -> { return false; }
        }
        lastAction = action;
        lastSeat = seat;
        lastIndex = index;
        lastTarget = target;
        lastMode = mode;
        lastCard = animatedCard;
        lastTargetCard = animatedTarget;
        lastTargetMode = animatedTargetMode;
        lastSelfDamage = selfDamage;
        lastEnemyDamage = enemyDamage;
        lastAttacker = attackSnapshot;
        lastDefender = defenseSnapshot;
        revision++;
        return true;
    }

    /**
     * No attacks happen on the duel's first turn, while blocked, or in defense position. A monster
     * that has already attacked this turn may attack again only while attacksUsed is below its
     * stats' attacks count.
     */
    public boolean canAttack(int seat, int zone) {
        Monster card = sides[seat].field[zone];
        return !over() && seat == active && turn > 1 && sides[seat].blockedTurns == 0 && card != null && !card.defense()
                && (card.attackTurn != turn || card.attacksUsed < EquipmentRules.stats(this, card, seat, null).attacks());
    }

    void draw(int seat) {
        Side side = sides[seat];
        // Drawing from an empty deck loses the duel for that seat.
        if (side.deck.isEmpty()) winner = 1 - seat;
        else side.hand.add(side.deck.removeLast());
    }

    private static boolean zone(int slot) {
        return slot >= 0 && slot < DuelRules.ZONES;
    }

    /**
     * Builds the battle snapshot stored for the animation, using the equipment preview against the
     * given opponent.
     */
    private BattleValue value(Monster monster, int seat, Monster target) {
        var modifiers = EquipmentRules.preview(this, monster, seat, target, true);
        var stats = EquipmentRules.combine(monster.id, modifiers);
        return new BattleValue(stats.attack(), stats.defense(), modifiers);
    }

    /**
     * Produces seven previews. Entries 0-4 use each enemy zone as the opponent, treating empty or
     * face-down zones as none. Entries 5 and 6 have no opponent and differ only in the last flag
     * passed to preview.
     */
    private List<BattleValue> battlePreviews(Monster monster, int owner) {
        var values = new ArrayList<BattleValue>();
        for (int i = 0; i < 7; i++) {
            var target = i < 5 ? sides[1 - owner].field[i] : null;
            if (target != null && target.hidden()) target = null;
            var mods = EquipmentRules.preview(this, monster, owner, target, i != 5);
            var stats = EquipmentRules.combine(monster.id, mods);
            values.add(new BattleValue(stats.attack(), stats.defense(), mods));
        }
        return List.copyOf(values);
    }

    void destroy(Side side, int slot) {
        if (side.field[slot] == null) return;
        var monster = side.field[slot];
        var grave = monster.originalOwner < 0 ? side.graveyard : sides[monster.originalOwner].graveyard;
        if (!BattleCards.isToken(monster.id)) grave.add(monster.id);
        // Each equipment card goes to the graveyard of the seat that attached it, which may differ
        // from the monster's side.
        side.field[slot].equipment.forEach(e -> sides[e.owner].graveyard.add(e.id));
        side.field[slot] = null;
    }

    private List<VisibleMonster> visible(int viewer, int owner) {
        var result = new ArrayList<VisibleMonster>();
        for (int slot = 0; slot < DuelRules.ZONES; slot++) {
            // For a face-down enemy card, stats are null, so attack and defense show as -1.
            // exhausted compares attackTurn with the current turn when the owner is active, and
            // with the previous turn otherwise. That lets the opponent's view show a monster
            // exhausted by attacks made during its owner's last turn.
            Monster card = sides[owner].field[slot];
            boolean hidden = card != null && viewer != owner && card.hidden();
            var stats = card == null || hidden ? null : EquipmentRules.stats(this, card, owner, null);
            result.add(card == null ? new VisibleMonster("", -1, false, false, 0, 0, false, false, List.of())
                    : new VisibleMonster(viewer != owner && card.hidden() ? "" : card.id, card.mode, viewer == owner && canAttack(owner, slot),
                    viewer == owner && owner == active && !over() && card.changeTurn != turn && card.attackTurn != turn,
                    stats == null ? -1 : stats.attack(), stats == null ? -1 : stats.defense(),
                    card.attackTurn == turn - (active == owner ? 0 : 1) && card.attacksUsed >= (stats == null ? 1 : stats.attacks()),
                    stats != null && stats.direct(), hidden ? List.of() : EquipmentRules.modifiers(this, card, owner, null),
                    viewer == owner ? battlePreviews(card, owner) : List.of()));
        }
        return List.copyOf(result);
    }

    /**
     * Convenience form with no newly earned rewards.
     */
    public View view(String id, int viewer, String name, String opponent, List<String> rewards) {
        return view(id, viewer, name, opponent, rewards, List.of());
    }

    public View view(String id, int viewer, String name, String opponent, List<String> rewards, List<String> newRewards) {
        Side own = sides[viewer];
        Side enemy = sides[1 - viewer];
        // The Animation is rewritten for the viewer. The opponent's PLAY or EQUIP hides the hand
        // index as -1, and the opponent's face-down PLAY or CHANGE blanks the card id. The two
        // damage values are swapped into your-side and enemy-side order. result is 1 for a win, 0
        // for a loss and -1 while running. The final two values carry each side's blockedTurns.
        return new View(id, revision, name, opponent, own.lp, enemy.lp, List.copyOf(own.hand), visible(viewer, viewer),
                visible(viewer, 1 - viewer), enemy.hand.size(), own.deck.size(), enemy.deck.size(), turn,
                active == viewer && !over(), !summoned && active == viewer && !over(), over() ? winner == viewer ? 1 : 0 : -1,
                message, rewards, new Animation(lastAction, lastSeat == viewer,
                lastSeat != viewer && (lastAction == PLAY || lastAction == EQUIP) ? -1 : lastIndex,
                lastTarget, lastMode, lastAction != PLAY && lastAction != CHANGE || lastSeat == viewer || lastMode < 2 ? lastCard : "", lastTargetCard,
                lastTargetMode, lastSeat == viewer ? lastSelfDamage : lastEnemyDamage,
                lastSeat == viewer ? lastEnemyDamage : lastSelfDamage, lastAttacker, lastDefender), newRewards,
                List.copyOf(own.graveyard), List.copyOf(enemy.graveyard), own.blockedTurns, enemy.blockedTurns);
    }
}
