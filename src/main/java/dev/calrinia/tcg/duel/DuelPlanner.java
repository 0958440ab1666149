/*
 * Picks and plays one move per call for the computer seat, seat 1, against seat 0. `step` lists
 * every legal-looking option: spells, equipment, monster plays, position changes and attacks.
 * `threat`, `monsterValue`, `changeValue` and `spellScore` give each option a score. Stats come
 * from `EquipmentRules.battle`, so equipment, buffs and formulas count in every estimate. The best
 * option that `DuelGame.apply` accepts is played; if none is accepted, the turn ends.
 */
package dev.calrinia.tcg.duel;

import dev.calrinia.tcg.card.BattleCards;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.SpellCatalog;
import dev.calrinia.tcg.card.SpellDefinition;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Set;

final class DuelPlanner {
    /**
     * The meaning of `index`, `target` and `mode` depends on `action`. Only `score` is used for
     * ranking.
     */
    private record Choice(int action,int index,int target,int mode,double score){}

    private DuelPlanner(){}

    // Scores every candidate action for seat 1, applies the best accepted one and
    // ends the turn when none is accepted.
    static void step(DuelGame g){
        if(g.over()||g.active()!=1) return;
        DuelGame.Side me=g.side(1),opp=g.side(0);
        var choices=new ArrayList<Choice>();
        double threat=threat(g);
        for(int h=0;h<me.hand.size();h++){
            CardDefinition card=BattleCards.get(me.hand.get(h));
            if(card.isSpell()){
                SpellDefinition s=SpellCatalog.of(card);
                // Grave spells index the combined own-then-enemy graveyard, and field spells try
                // ten targets. Target t below 5 is own zone t; otherwise it is enemy zone t%5. The
                // zone is clamped to 0 when the field is full.
                int max=s.graveTarget()?me.graveyard.size()+opp.graveyard.size():s.fieldTarget()?10:1,z=Math.max(0,SpellRules.freeZone(me));
                for(int t=0;t<max;t++) if(SpellRules.canCast(g,1,h,t,z))
                    choices.add(new Choice(DuelGame.CAST,h,t,z,spellScore(g,s,t)));
            }else if(card.isEquipment()){
                for(int s=0;s<2;s++) for(int z=0;z<DuelRules.ZONES;z++){
                    var m=g.side(s).field[z]; if(m==null||m.hidden()||!card.equipment().accepts(BattleCards.get(m.id)))continue;
                    var before=EquipmentRules.battle(g,m,s,null);
                    // The equipment is attached only long enough to measure it.
                    var e=new DuelGame.Equipment(card.id(),1,g.turn(),1000*Math.max(0,me.countMonsters()-1));
                    m.equipment.add(e);
                    EquipmentRules.Stats after;
                    // The `finally` removes the trial equipment even if stat evaluation throws, so
                    // the real field is left unchanged.
                    try{after=EquipmentRules.battle(g,m,s,null);}finally{m.equipment.removeLast();}
                    // The target uses the same encoding as spells: enemy zones are shifted by 5.
                    // Because `changeValue` negates the result for seat 0, weakening an enemy
                    // monster scores positive. The -100 makes a neutral equip fall below the
                    // acceptance threshold of zero.
                    choices.add(new Choice(DuelGame.EQUIP,h,z+(s==0?5:0),0,changeValue(g,m,s,before,after)-100));
                }
            }else if(g.canSummon()&&SpellRules.freeZone(me)>=0){
                // Mode 3 is the same mode used below to pull a weaker monster out of attack
                // position.
                int mode=card.attack()<threat?3:0;
                // Example: 1500 attack and 1200 defense in mode 0 gives d = 1500 + 180 = 1680. The
                // score is then 900 + 1344 = 2244.
                double d=mode==0?card.attack()+card.defense()*.15:card.defense()+card.attack()*.15;
                choices.add(new Choice(DuelGame.PLAY,h,SpellRules.freeZone(me),mode,900+d*.8));
            }
        }
        for(int z=0;z<DuelRules.ZONES;z++){
            var m=me.field[z]; if(m==null)continue;
            var cur=EquipmentRules.battle(g,m,1,null);
            // A monster that already changed position or attacked this turn may not change.
            boolean can=m.changeTurn!=g.turn()&&m.attackTurn!=g.turn();
            if(can){
                // The three cases are: raise a defender that now matches the threat; lower an
                // attacker that is weaker than the threat; flip a hidden defender face up when the
                // hand holds an equipment that would boost it.
                if(m.defense()&&cur.attack()>=threat) choices.add(new Choice(DuelGame.CHANGE,z,0,0,700+cur.attack()*.2));
                else if(!m.defense()&&cur.attack()<threat) choices.add(new Choice(DuelGame.CHANGE,z,0,3,900+(threat-cur.attack())*.6));
                else if(m.hidden()&&m.defense()&&me.hand.stream().map(CardCatalog.BY_ID::get)
                        .anyMatch(x->x.isEquipment()&&x.equipment().accepts(BattleCards.get(m.id))&&(x.equipment().attack()>0||x.equipment().defense()>0||!x.equipment().formula().isEmpty())))
                    choices.add(new Choice(DuelGame.CHANGE,z,0,1,500));
            }
            if(!g.canAttack(1,z))continue;
            var direct=EquipmentRules.battle(g,m,1,null);
            if(opp.countMonsters()==0||direct.direct())
                choices.add(new Choice(DuelGame.ATTACK,z,-1,0,direct.attack()+(direct.attack()>=opp.lp?100_000:0)));
            for(int t=0;t<DuelRules.ZONES;t++){
                var d=opp.field[t]; if(d==null)continue;
                var attacker=EquipmentRules.battle(g,m,1,d.hidden()?null:d);
                var de=d.hidden()?null:EquipmentRules.battle(g,d,0,m);
                // A hidden defender's stats are assumed to be 2200. Losing attacks (diff < 0) are
                // never proposed.
                int resistance=de==null?2200:(d.defense()?de.defense():de.attack());
                int diff=attacker.attack()-resistance;
                if(diff<0)continue;
                // Against defense position, a tie scores 0, so it is never chosen. Against attack
                // position, a tie subtracts the attacker's own value. Example: 2000 against a
                // 1500-attack monster gives diff = 500 plus the target's value.
                double value=d.defense()?(diff>0?monsterValue(g,d,0)+(attacker.piercing()?diff:0):0)
                        : monsterValue(g,d,0)+(diff==0?-monsterValue(g,m,1):diff);
                // Lethal only counts when damage carries over, meaning an attack-position target
                // or piercing.
                if((!d.defense()||attacker.piercing())&&diff>=opp.lp)value+=100_000;
                choices.add(new Choice(DuelGame.ATTACK,z,t,0,value));
            }
        }
        choices.sort(Comparator.comparingDouble(Choice::score).reversed());
        // Options are tried best first. If `apply` rejects one, the next is tried. Options with a
        // score of zero or less are never tried.
        for(var x:choices)if(x.score>0&&g.apply(1,g.revision(),x.action,x.index,x.target,x.mode))return;
        g.apply(1,g.revision(),DuelGame.END_TURN,0,0,0);
    }

    /**
     * Strongest attack on the opponent's field; a hidden monster counts as 1800, and an empty
     * field gives 0.
     */
    private static double threat(DuelGame g){
        double v=0;for(var m:g.side(0).field)if(m!=null)v=Math.max(v,m.hidden()?1800:EquipmentRules.battle(g,m,0,null).attack());return v;
    }

    /**
     * Example: a visible 2000/1000 monster with one equipment scores 600 + 1400 + 300 = 2300.
     * Hidden enemy monsters are valued at a flat 1700.
     */
    private static double monsterValue(DuelGame g,DuelGame.Monster m,int s){
        if(s==0&&m.hidden())return 1700;var x=EquipmentRules.battle(g,m,s,null);return 600+Math.max(x.attack(),x.defense())*.7+m.equipment.size()*300;
    }

    /**
     * Scores a stat change from `before` to `after`. A defense gain weighs more when the monster
     * is in defense position.
     */
    private static double changeValue(DuelGame g,DuelGame.Monster m,int subject,EquipmentRules.Stats before,EquipmentRules.Stats after){
        double value=(after.attack()-before.attack())*.9+(after.defense()-before.defense())*(m.defense()?.65:.2);
        if(after.direct()&&!before.direct())value+=after.attack()*.8;
        value+=(after.attacks()-before.attacks())*after.attack()*.5;
        if(after.piercing()&&!before.piercing())value+=500;
        // Bonus when the change lifts an own monster to the strongest enemy attack.
        if(subject==1&&before.attack()<threat(g)&&after.attack()>=threat(g))value+=2200;
        // The sign is flipped for an enemy monster, so buffing the opponent scores negative.
        return subject==1?value:-value;
    }
    /**
     * Starts from the LP cost and discard cost, then adds a value for each effect. An unaffordable
     * draw returns -100,000 at once.
     */
    private static double spellScore(DuelGame g,SpellDefinition s,int t){
        DuelGame.Side me=g.side(1),opp=g.side(0);double v=-s.lpCost()*.55-s.discardCost()*650;
        for(var e:s.effects()){
            // Damage and heal values are scaled by this sign, so damage to the enemy raises the
            // score and healing the enemy lowers it.
            int sign=e.scope().equals("enemy")?-1:1;
            switch(e.kind()){
                case "tokens"->v+=e.amount()*(threat(g)>0?950:500);
                case "damage"->{
                  int n=e.amount();
                  if(e.formula().equals("enemy_hand"))n*=opp.hand.size();
                  if(e.formula().equals("own_monsters"))n*=(int)Arrays.stream(me.field).filter(m->m!=null&&!m.hidden()&&e.accepts(BattleCards.get(m.id))).count();
                  // Enemy damage that reaches the opponent's LP adds the lethal bonus.
                  v-=sign*n;if(sign<0&&n>=opp.lp)v+=100_000;
                }
                // Only missing LP counts. Example: with 7500 LP, healing 1000 is worth 500 × 0.55
                // = 275.
                case "heal"->v+=sign*Math.min(e.amount(),Math.max(0,DuelRules.STARTING_LP-(sign<0?opp.lp:me.lp)))*.55;
                case "draw","draw_to","coin_draw"->{
                  // `draw_to` counts one more than the gap between the current hand and `amount`.
                  int draw=e.kind().equals("draw_to")?Math.max(0,e.amount()-me.hand.size()+1):e.amount();
                  if(me.deck.size()<draw)return -100_000;
                  v+=draw*(e.scope().equals("both")?350:1300)*(e.kind().equals("coin_draw")?.3:1);
                }
                case "redraw"->v+=me.hand.stream().map(CardCatalog.BY_ID::get).noneMatch(CardDefinition::isMonster)?1200:100;
                case "discard"->v+=e.scope().equals("enemy")?Math.min(e.amount(),opp.hand.size())*1200:
                        e.scope().equals("both")?Math.min(e.amount(),opp.hand.size())*300:-Math.min(e.amount(),me.hand.size()-1)*750;
                case "discard_later"->v-=Math.max(0,me.hand.size()-2)*500;
                case "skip_draw"->v-=900;
                case "block"->v+=opp.blockedTurns==0?opp.countMonsters()*800:0;
                case "revive"->{var pool=new ArrayList<>(me.graveyard);pool.addAll(opp.graveyard);var r=BattleCards.get(pool.get(t));v+=800+Math.max(r.attack(),r.defense())*.8;}
                case "control"->v+=monsterValue(g,opp.field[t%5],0)*1.8;
                case "destroy","boost"->{
                  var entries=new ArrayList<double[]>();
                  // Monsters are filtered by the scope. For scope "target", t < 5 means own zone t
                  // and otherwise enemy zone t%5.
                  for(int seat=0;seat<2;seat++)for(int z=0;z<DuelRules.ZONES;z++){var m=g.side(seat).field[z];if(m==null||e.scope().equals("own")&&seat==0||e.scope().equals("enemy")&&seat==1||e.scope().equals("target")&&(z!=t%5||seat!=(t<5?1:0)))continue;
                    // Each row is {value, attack, defense}. A hidden enemy can only be scored for
                    // an unfiltered destroy, using fixed guesses.
                    if(seat==0&&m.hidden()){if(e.kind().equals("destroy")&&e.race().isEmpty()&&e.attribute().isEmpty()&&e.frame().isEmpty()&&(e.formula().isEmpty()||e.formula().equals("face_down")))entries.add(new double[]{1700,2200,1800});}
                    else{if(!e.accepts(BattleCards.get(m.id))||e.formula().equals("face_down")&&!m.hidden()||Set.of("face_up","lowest_attack","highest_attack","highest_defense").contains(e.formula())&&m.hidden()||e.formula().equals("attack_position")&&(m.defense()||m.hidden())||e.formula().equals("equipped")&&m.equipment.isEmpty())continue;var stats=EquipmentRules.battle(g,m,seat,null);
                      // Destroying an own monster subtracts its value.
                      if(e.kind().equals("destroy"))entries.add(new double[]{(seat==1?-1:1)*monsterValue(g,m,seat),stats.attack(),stats.defense()});
                      else if(!m.hidden()){var list=new ArrayList<>(EquipmentRules.preview(g,m,seat,null,true));list.add(SpellRules.boost(g,seat,m,e,""));v+=changeValue(g,m,seat,stats,EquipmentRules.combine(m.id,list));}}
                  }
                  // Ordering rows lets a single-target effect (amount 1) take the first row as the
                  // card's choice.
                  if(e.formula().equals("lowest_attack"))entries.sort(Comparator.comparingDouble(x->x[1]));else if(e.formula().equals("highest_attack"))entries.sort(Comparator.comparingDouble((double[]x)->x[1]).reversed());else if(e.formula().equals("highest_defense"))entries.sort(Comparator.comparingDouble((double[]x)->x[2]).reversed());
                  if(e.amount()==1&&!entries.isEmpty())v+=entries.getFirst()[0];else for(var x:entries)v+=x[0];
                }
                case "reveal"->v+=Arrays.stream(opp.field).filter(m->m!=null&&m.hidden()).count()*350;
                // Worth the stat gained by forcing the opposite position; a hidden target is worth
                // 100.
                case "position"->{var m=opp.field[t%5];var st=m.hidden()?null:EquipmentRules.battle(g,m,0,null);v+=st==null?100:e.amount()==0&&m.defense()?Math.max(0,st.defense()-st.attack()):e.amount()==1&&!m.defense()?Math.max(0,st.attack()-st.defense()):0;}
                case "conceal"->v+=t<5?100:500;
                // Each enemy equipment removed adds 700, and each own equipment removed subtracts
                // 700.
                case "disarm","cleanse"->{for(int seat=0;seat<2;seat++)for(var x:g.side(seat).field)if(x!=null&&(e.scope().equals("both")||e.scope().equals("enemy")&&seat==0))v+=(seat==0?1:-1)*x.equipment.size()*700;}
                case "redistribute_attack"->v+=EquipmentRules.battle(g,opp.field[t%5],0,null).attack()*.9;
                default->{}
            }
        }
        return v;
    }
}
