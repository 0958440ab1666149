/*
 * Checks and resolves spell cards from a duel hand, with each spell's costs, condition, target
 * rules and effect list read from SpellCatalog. canCast checks affordability, conditions and
 * targets without changing state, and cast runs it again before paying costs and applying each
 * effect in order, using locations to choose monsters and boost to build stat modifiers. A field
 * target below 5 means zone target % 5 on the caster's side, and 5 to 9 means the enemy's side; a
 * graveyard target indexes the caster's graveyard followed by the enemy's. Buffs and control
 * entries store the last turn they last, and endTurn drops expired ones and moves each monster to
 * its latest controller.
 */
package dev.calrinia.tcg.duel;

import dev.calrinia.tcg.card.BattleCards;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.SpellCatalog;
import dev.calrinia.tcg.card.SpellDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/** Data-driven execution of spell effects plus their persistent modifiers. */
public final class SpellRules {

    /**
     * expires is the last turn the buff applies, since endTurn removes it once expires <=
     * game.turn(); Integer.MAX_VALUE keeps it until cleared.
     */
    public record Buff(String id, int expires, EquipmentRules.Modifier modifier) {}
    /**
     * Control entries form a stack on the monster, and the last unexpired entry decides which seat
     * holds it.
     */
    public record Control(int controller, int expires) {}
    /**
     * targetCard is empty when the spell selected nothing, and targetMode is that monster's mode
     * before any effect ran.
     */
    public record Cast(String targetCard, int targetMode) {}

    private record Location(int owner, int zone, DuelGame.Monster monster) {}

    private SpellRules() {}

    /**
     * Returns false for any cost, condition or target the spell can't meet, so cast can rely on
     * these checks holding.
     */
    public static boolean canCast(DuelGame game, int seat, int handIndex, int target, int targetZone) {
        DuelGame.Side own = game.side(seat);
        DuelGame.Side enemy = game.side(1 - seat);
        if (handIndex < 0 || handIndex >= own.hand.size()) return false;
        CardDefinition source = BattleCards.get(own.hand.get(handIndex));
        SpellDefinition rule = SpellCatalog.of(source);
        // Life must stay above the cost (1000 LP cannot pay 1000), and the discard cost counts the
        // hand without the spell itself: a hand of 3 can discard at most 2.
        if (rule == null || own.lp <= rule.lpCost() || own.hand.size() - 1 < rule.discardCost()) return false;
        // A condition with no case here places no restriction.
        switch (rule.condition()) {
            case "own_lp_9000" -> { if (own.lp < 9000) return false; }
            case "enemy_lp_3000" -> { if (enemy.lp <= 3000) return false; }
            case "no_faceup" -> { if (Arrays.stream(own.field).anyMatch(m -> m != null && !m.hidden())) return false; }
            case "own_psychic" -> {
                if (Arrays.stream(own.field).noneMatch(m -> m != null && !m.hidden() && BattleCards.get(m.id).race().equals("Psychic"))) return false;
            }
            case "grave_7" -> { if (own.graveyard.stream().filter(id -> BattleCards.get(id).isMonster()).count() < 7) return false; }
            // Own hand needs 3 because the spell being cast is still in it.
            case "both_hand_2" -> { if (own.hand.size() < 3 || enemy.hand.size() < 2) return false; }
            default -> {}
        }
        // A graveyard target needs an empty own zone to revive into, and every revive effect's
        // filter must accept the chosen card.
        if (rule.graveTarget()) {
            List<String> visible = new ArrayList<>(own.graveyard);
            visible.addAll(enemy.graveyard);
            return targetZone >= 0 && targetZone < DuelRules.ZONES && own.field[targetZone] == null
                    && target >= 0 && target < visible.size()
                    && rule.effects().stream().filter(e -> e.kind().equals("revive"))
                    .allMatch(e -> e.accepts(BattleCards.get(visible.get(target))));
        }
        for (SpellDefinition.Effect effect : rule.effects()) {
            // Tokens need room for the full amount at once plus an unused summon; a face-up own
            // monster must exist to receive redistributed attack.
            if (effect.kind().equals("tokens") && (own.countMonsters() + effect.amount() > DuelRules.ZONES || !game.canSummon())) return false;
            if (effect.kind().equals("redistribute_attack")
                    && Arrays.stream(own.field).noneMatch(m -> m != null && !m.hidden())) return false;
        }
        if (!rule.fieldTarget()) return true;
        if (target < 0 || target >= 10) return false;
        int targetOwner = target < 5 ? seat : 1 - seat;
        int zone = target % 5;
        DuelGame.Monster monster = game.side(targetOwner).field[zone];
        if (monster == null) return false;
        // Spells limited to "own" or "enemy" reject a target on the other side.
        if (rule.target().equals("own") && targetOwner != seat) return false;
        if (rule.target().equals("enemy") && targetOwner == seat) return false;
        // Only effects scoped to the target are checked against the chosen monster.
        for (SpellDefinition.Effect effect : rule.effects()) {
            if (!effect.scope().equals("target")) continue;
            if (!effect.accepts(BattleCards.get(monster.id))) return false;
            if ((effect.kind().equals("boost") || effect.kind().equals("redistribute_attack")) && monster.hidden()) return false;
            if (effect.kind().equals("conceal") && BattleCards.isToken(monster.id)) return false;
            if (effect.formula().equals("face_down") && !monster.hidden()) return false;
            if (effect.kind().equals("control") && (targetOwner == seat || freeZone(own) < 0)) return false;
            // A face-down enemy monster can't satisfy an effect that filters by race, attribute or
            // frame.
            if (monster.hidden() && targetOwner != seat && (!effect.race().isEmpty()
                    || !effect.attribute().isEmpty() || !effect.frame().isEmpty())) return false;
        }
        return true;
    }

    /** Executes the chosen effect and returns the card that the frontend should animate, if any. */
    public static Cast cast(DuelGame game, int seat, int handIndex, int target, int targetZone) {
        // Returns null with no state changed when the spell can't be cast.
        if (!canCast(game, seat, handIndex, target, targetZone)) return null;
        DuelGame.Side own = game.side(seat);
        DuelGame.Side enemy = game.side(1 - seat);
        // The spell leaves the hand first, so the random discard cost can't pick it.
        String cardId = own.hand.remove(handIndex);
        SpellDefinition rule = SpellCatalog.of(BattleCards.get(cardId));
        // Graveyard size before discards marks where the enemy graveyard begins in the revive
        // index; discards only append, so the earlier indices stay valid.
        int ownGrave = own.graveyard.size();
        String animatedCard = "";
        int animatedMode = 0;
        own.lp -= rule.lpCost();
        discard(game, seat, rule.discardCost());
        if (rule.fieldTarget()) {
            // The target is read before any effect runs, because destroy or control may move it
            // afterwards.
            DuelGame.Monster selected = game.side(target < 5 ? seat : 1 - seat).field[target % 5];
            animatedCard = selected.id;
            animatedMode = selected.mode;
        }

        for (SpellDefinition.Effect effect : rule.effects()) {
            // Monsters are chosen again for each effect, so an effect sees what earlier effects of
            // the same spell did.
            List<Location> affected = locations(game, seat, target, effect);
            switch (effect.kind()) {
                case "draw", "draw_to", "redraw", "coin_draw" -> {
                    // coin_draw picks one seat at random, while the other draw kinds use the
                    // effect's scope.
                    int[] players = effect.kind().equals("coin_draw") ? new int[]{game.randomInt(2) == 0 ? seat : 1 - seat}
                            : seats(seat, effect.scope());
                    for (int player : players) {
                        DuelGame.Side drawer = game.side(player);
                        int count = switch (effect.kind()) {
                            // draw_to fills the hand up to the amount: amount 5 with 3 in hand
                            // draws 2, and with 6 in hand draws 0.
                            case "draw_to" -> Math.max(0, effect.amount() - drawer.hand.size());
                            case "redraw" -> drawer.hand.size();
                            default -> effect.amount();
                        };
                        // redraw sends the whole hand to the graveyard at random, then draws the
                        // same number of cards.
                        if (effect.kind().equals("redraw")) discard(game, player, count);
                        // Drawing stops as soon as the game ends.
                        for (int i = 0; i < count && !game.over(); i++) game.draw(player);
                    }
                }
                case "heal", "damage" -> {
                    // target_attack uses the targeted monster's current attack, with equipment and
                    // buffs included.
                    int value = effect.formula().equals("target_attack") ? EquipmentRules.stats(game,
                            game.side(target < 5 ? seat : 1 - seat).field[target % 5], target < 5 ? seat : 1 - seat, null).attack()
                            : amount(game, seat, effect);
                    for (int player : seats(seat, effect.scope())) {
                        DuelGame.Side life = game.side(player);
                        life.lp = effect.kind().equals("heal")
                                ? (int) Math.min(999_999L, life.lp + (long) value) : Math.max(0, life.lp - value);
                    }
                }
                case "discard" -> { for (int player : seats(seat, effect.scope())) discard(game, player, effect.amount()); }
                case "discard_later" -> own.discardAtEnd = true;
                case "skip_draw" -> own.skipDraw += effect.amount();
                case "block" -> {
                    enemy.blockedTurns = effect.amount();
                    // Blocking also clears the face-down bit of every enemy monster, leaving only
                    // the position bit.
                    for (DuelGame.Monster blocked : enemy.field) if (blocked != null) blocked.mode &= 1;
                }
                case "destroy" -> {
                    // These formulas reduce the matches to a single face-up monster; on a tie the
                    // first in scan order wins, because the sort keeps the original order.
                    if (effect.formula().equals("lowest_attack") || effect.formula().equals("highest_attack")
                            || effect.formula().equals("highest_defense")) {
                        boolean defense = effect.formula().equals("highest_defense");
                        Comparator<Location> comparator = Comparator.comparingInt(location -> defense
                                ? EquipmentRules.stats(game, location.monster, location.owner, null).defense()
                                : EquipmentRules.stats(game, location.monster, location.owner, null).attack());
                        if (!effect.formula().equals("lowest_attack")) comparator = comparator.reversed();
                        affected = affected.stream().filter(location -> !location.monster.hidden())
                                .sorted(comparator).limit(1).toList();
                    }
                    for (Location loc : affected) game.destroy(game.side(loc.owner()), loc.zone());
                }
                case "boost" -> {
                    // The roll gives 100 to 600 in steps of 100.
                    int dice = effect.formula().equals("dice") ? 100 * (1 + game.randomInt(6)) : 0;
                    for (Location loc : affected) {
                        if (loc.monster.hidden()) continue;
                        var modifier = boost(game, loc.owner, loc.monster, effect, cardId);
                        // With a dice roll, the computed modifier is replaced by the effect's flat
                        // stats plus the roll.
                        if (dice > 0) modifier = new EquipmentRules.Modifier(cardId, effect.attack()+dice,
                                effect.defense()+dice, null, null, false, 1, false);
                        // turns 1 expires at the end of the current turn; turns 0 lasts until
                        // cleared.
                        loc.monster.buffs.add(new Buff(cardId, effect.turns() == 0 ? Integer.MAX_VALUE
                                : game.turn() + effect.turns() - 1, modifier));
                    }
                }
                case "control" -> {
                    Location loc = affected.getFirst();
                    DuelGame.Monster controlled = loc.monster;
                    // The first owner is recorded once, so later control changes keep it.
                    if (controlled.originalOwner < 0) controlled.originalOwner = loc.owner;
                    controlled.controlHome = loc.owner;
                    // Permanent control empties the stack so only the new entry remains; temporary
                    // control first records the current owner indefinitely, so control goes back
                    // to them when the new entry expires.
                    if (effect.turns() == 0) controlled.control.clear();
                    else if (controlled.control.isEmpty()) controlled.control.add(new Control(loc.owner, Integer.MAX_VALUE));
                    controlled.control.add(new Control(seat, effect.turns() == 0
                            ? Integer.MAX_VALUE : game.turn() + effect.turns() - 1));
                    game.side(loc.owner).field[loc.zone()] = null;
                    // canCast has already required a free own zone for control, so free is not -1
                    // here.
                    int free = freeZone(own);
                    own.field[free] = controlled;
                    controlled.controlReturn = effect.turns() == 0 ? Integer.MAX_VALUE : game.turn() + effect.turns() - 1;
                    controlled.mode &= 1;
                }
                case "tokens" -> {
                    for (int i = 0; i < effect.amount(); i++) {
                        // Each token is placed in the lowest free zone with mode 1 and takes the
                        // turn's summon once.
                        own.field[freeZone(own)] = new DuelGame.Monster(effect.formula(), 1, game.turn());
                    }
                    game.useSummon();
                }
                case "position" -> {
                    // Sets the position bit from the amount's low bit and keeps the face-down bit.
                    for (Location loc : affected) loc.monster.mode = loc.monster.mode & 2 | effect.amount() & 1;
                }
                case "reveal" -> { for (Location loc : affected) loc.monster.mode &= 1; }
                case "conceal" -> {
                    // Tokens are never turned face-down.
                    for (Location loc : affected) if (!BattleCards.isToken(loc.monster.id)) loc.monster.mode |= 2;
                }
                case "disarm", "cleanse" -> {
                    for (Location loc : affected) {
                        // Each equipment card goes to its own owner's graveyard, not to the
                        // monster's.
                        loc.monster.equipment.forEach(equipment -> game.side(equipment.owner).graveyard.add(equipment.id));
                        loc.monster.equipment.clear();
                        if (effect.kind().equals("cleanse")) loc.monster.buffs.clear();
                    }
                }
                case "redistribute_attack" -> {
                    Location victim = affected.getFirst();
                    // Half the victim's attack, rounded down: 1501 gives 750.
                    int stolen = EquipmentRules.stats(game, victim.monster, victim.owner, null).attack() / 2;
                    // The receiver is the caster's face-up monster with the highest attack;
                    // canCast ensured one exists.
                    DuelGame.Monster receiver = Arrays.stream(own.field).filter(monster -> monster != null && !monster.hidden())
                            .max(Comparator.comparingInt(monster -> EquipmentRules.stats(game, monster, seat, null).attack())).orElseThrow();
                    int expires = game.turn() + effect.turns() - 1;
                    victim.monster.buffs.add(new Buff(cardId, expires, new EquipmentRules.Modifier(cardId,
                            -stolen, 0, null, null, false, 1, false)));
                    receiver.buffs.add(new Buff(cardId, expires, new EquipmentRules.Modifier(cardId,
                            stolen, 0, null, null, false, 1, false)));
                }
                case "revive" -> {
                    // Using the example ownGrave of 4, target 2 is own graveyard index 2, and
                    // target 6 is enemy index 2.
                    List<String> grave = target < ownGrave ? own.graveyard : enemy.graveyard;
                    int index = target < ownGrave ? target : target - ownGrave;
                    animatedCard = grave.remove(index);
                    own.field[targetZone] = new DuelGame.Monster(animatedCard, 0, game.turn());
                    // A revived card records whose graveyard it came from as its original owner.
                    own.field[targetZone].originalOwner = grave == own.graveyard ? seat : 1 - seat;
                }
                // An effect kind with no case stops resolution with an exception.
                default -> throw new IllegalStateException("Unsupported spell effect " + effect.kind());
            }
        }
        // The spell reaches the graveyard only after its effects, so the revive index math is
        // unaffected.
        own.graveyard.add(cardId);
        game.checkLifePoints(seat);
        return new Cast(animatedCard, animatedMode);
    }

    /**
     * Unknown scopes, "own" included, mean the caster only.
     */
    private static int[] seats(int seat, String scope) {
        return switch (scope) {
            case "both" -> new int[]{seat, 1 - seat};
            case "enemy" -> new int[]{1 - seat};
            default -> new int[]{seat};
        };
    }

    /**
     * Scans both fields, seat 0 then seat 1 in zone order, and keeps monsters that match the
     * scope, the card filter and the formula's position or equipment requirement.
     */
    private static List<Location> locations(DuelGame game, int seat, int target, SpellDefinition.Effect effect) {
        List<Location> result = new ArrayList<>();
        for (int owner = 0; owner < 2; owner++) for (int zone = 0; zone < DuelRules.ZONES; zone++) {
            var monster = game.side(owner).field[zone]; if (monster == null) continue;
            boolean select = (!effect.scope().equals("own") || owner == seat)
                    && (!effect.scope().equals("enemy") || owner != seat)
                    && (!effect.scope().equals("target") || zone == target % 5
                    && owner == (target < 5 ? seat : 1 - seat));
            // Face-down monsters are skipped whenever the effect filters by race, attribute or
            // frame, as canCast requires for the enemy side.
            if (!select || !effect.accepts(BattleCards.get(monster.id)) || (effect.formula().equals("face_up") && monster.hidden())
                    || (effect.formula().equals("face_down") && !monster.hidden())
                    || effect.formula().equals("attack_position") && (monster.defense() || monster.hidden())
                    || effect.formula().equals("equipped") && monster.equipment.isEmpty()
                    || monster.hidden() && (!effect.race().isEmpty() || !effect.attribute().isEmpty() || !effect.frame().isEmpty())) {
                continue;
            }
            result.add(new Location(owner, zone, monster));
        }
        return result;
    }

    /**
     * Scales the amount by a count: enemy_hand with amount 300 and 4 enemy cards gives 1200.
     */
    private static int amount(DuelGame game, int seat, SpellDefinition.Effect effect) {
        return switch (effect.formula()) {
            case "enemy_hand" -> effect.amount() * game.side(1 - seat).hand.size();
            case "own_monsters" -> effect.amount() * (int) Arrays.stream(game.side(seat).field)
                    .filter(monster -> monster != null && !monster.hidden() && effect.accepts(BattleCards.get(monster.id))).count();
            default -> effect.amount();
        };
    }

    /**
     * Builds additive deltas from the monster's current stats, so a formula that sets a value
     * subtracts the current one: fixed_attack 1000 on 1800 attack gives -800.
     */
    public static EquipmentRules.Modifier boost(DuelGame game, int owner, DuelGame.Monster monster,
                                                SpellDefinition.Effect effect, String sourceId) {
        int attack = effect.attack();
        int defense = effect.defense();
        Integer replacement = null;
        boolean piercing = false;
        boolean direct = false;
        int attacks = 1;
        var stats = EquipmentRules.stats(game, monster, owner, null);
        switch (effect.formula()) {
            // Swapping 1200/1800 gives attack +600 and defense -600.
            case "swap_stats" -> { attack += stats.defense() - stats.attack(); defense += stats.attack() - stats.defense(); }
            // Subtracts the larger half, so 1501 drops by 751 to 750.
            case "half_attack" -> attack -= stats.attack() - stats.attack() / 2;
            case "double_attack" -> attack += stats.attack();
            case "fixed_attack" -> attack += effect.amount() - stats.attack();
            case "add_defense" -> attack += stats.defense();
            case "subtract_defense" -> attack -= stats.defense();
            case "dice" -> { attack += 350; defense += 350; }
            case "all_count_100" -> attack += 100 * (game.side(0).countMonsters() + game.side(1).countMonsters());
            case "own_count_200" -> attack += 200*(int)Arrays.stream(game.side(owner).field)
                    .filter(candidate -> candidate != null && effect.accepts(BattleCards.get(candidate.id))).count();
            case "grave_count_300" -> attack += 300*(int)game.side(owner).graveyard.stream()
                    .filter(id -> effect.accepts(BattleCards.get(id))).count();
            case "own_levels_100" -> attack += 100 * Arrays.stream(game.side(owner).field).filter(m -> m != null)
                    .mapToInt(m -> BattleCards.get(m.id).level()).sum();
            case "piercing" -> piercing = true;
            case "direct" -> direct = true;
            case "double_strike" -> attacks = 2;
            default -> {}
        }
        return new EquipmentRules.Modifier(sourceId, attack, defense, replacement, null,
                piercing, attacks, direct);
    }

    /**
     * Stops early if the hand runs out; each discarded card is chosen at random.
     */
    private static void discard(DuelGame game, int owner, int count) {
        DuelGame.Side side = game.side(owner);
        for (int i = 0; i < count && !side.hand.isEmpty(); i++) {
            side.graveyard.add(side.hand.remove(game.randomInt(side.hand.size())));
        }
    }

    /**
     * Only the seat whose turn ends runs its end-of-turn discard, but buffs and control expire on
     * both fields.
     */
    static void endTurn(DuelGame game, int current) {
        DuelGame.Side own = game.side(current);
        if (own.discardAtEnd) { discard(game, current, own.hand.size()); own.discardAtEnd = false; }
        for (int seat = 0; seat < 2; seat++) for (int zone = 0; zone < DuelRules.ZONES; zone++) {
            DuelGame.Monster monster = game.side(seat).field[zone]; if (monster == null) continue;
            monster.buffs.removeIf(buff -> buff.expires() <= game.turn());
            monster.control.removeIf(control -> control.expires() <= game.turn());
            // With no control entries left, the monster belongs to the seat it sits on.
            int controller = monster.control.isEmpty() ? seat : monster.control.getLast().controller();
            if (controller == seat) continue;
            int free = freeZone(game.side(controller));
            // A monster whose controller has no free zone is destroyed.
            if (free < 0) game.destroy(game.side(seat), zone);
            else {
                game.side(seat).field[zone] = null;
                game.side(controller).field[free] = monster;
                // Once a move has been carried out, controlReturn is reset to the no-return value.
                monster.controlReturn = Integer.MAX_VALUE;
            }
        }
    }

    /**
     * Returns the lowest empty zone, or -1 when the field is full.
     */
    public static int freeZone(DuelGame.Side side) {
        for (int zone = 0; zone < DuelRules.ZONES; zone++) if (side.field[zone] == null) return zone;
        return -1;
    }
}
