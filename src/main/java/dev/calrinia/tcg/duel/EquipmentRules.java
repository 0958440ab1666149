/*
 * Works out a monster's effective battle stats from its card values plus its equipment and buffs.
 * `modifier` turns one equipment into a `Modifier` by applying its card's formula to the current
 * game state. `preview` collects the modifiers from all equipment followed by all buffs, and
 * `combine` folds them onto the base stats. `modifiers`, `stats` and `battle` differ only in
 * whether the battle in progress counts. `moon_mirror` recurses into `modifier` for the opposing
 * monster.
 */
package dev.calrinia.tcg.duel;

import dev.calrinia.tcg.card.BattleCards;

import java.util.ArrayList;
import java.util.List;

public final class EquipmentRules {
    public record Modifier(String id,int attack,int defense,Integer fixedAttack,Integer fixedDefense,boolean piercing,int attacks,boolean direct){}
    public record Stats(int attack,int defense,boolean piercing,int attacks,boolean direct){}
    private EquipmentRules(){}

    // The battle flag counts the battle in progress for battle-dependent formulas.
    public static Modifier modifier(DuelGame g,DuelGame.Monster m,int seat,DuelGame.Equipment e,DuelGame.Monster target){
      // Outside-battle evaluation: the battle flag is false.
      return modifier(g,m,seat,e,target,false);
    }
    private static Modifier modifier(DuelGame g,DuelGame.Monster m,int seat,DuelGame.Equipment e,DuelGame.Monster target,boolean battle){
      var rule=BattleCards.get(e.id).equipment(); var self=BattleCards.get(m.id); var owner=g.side(e.owner); var enemy=g.side(1-e.owner);
      int atk=rule.attack(),def=rule.defense(); Integer fatk=rule.fixedAttack(),fdef=rule.fixedDefense();
      // Counts how many of the monster's standbys have passed. Example: equipment placed by its
      // owner on turn 4 onto their own seat's monster gives firstStandby 6. Turn 6 or 7 then
      // yields 1, and turn 8 yields 2.
      int firstStandby=e.turn+(e.owner==seat?2:1),elapsed=g.turn()<firstStandby?0:1+(g.turn()-firstStandby)/2;
      switch(rule.formula()){
        case "level_difference" -> { if(target!=null) atk+=500*Math.max(0,BattleCards.get(target.id).level()-self.level()); }
        case "hidden_defense" -> { if(target!=null&&target.hidden()&&target.defense()) atk+=1500; }
        case "level_100" -> atk+=self.level()*100;
        case "same_field" -> { for(int s=0;s<2;s++)for(var f:g.side(s).field)if(f!=null&&f!=m&&!f.hidden()&&f.id.equals(m.id))atk+=800; }
        case "own_monsters_minus" -> atk-=owner.countMonsters()*600;
        case "all_equips" -> { int n=(int)owner.graveyard.stream().filter(id->BattleCards.get(id).isEquipment()).count(); for(int s=0;s<2;s++)for(var x:g.side(s).field)if(x!=null)n+=(int)x.equipment.stream().filter(item->item.owner==e.owner).count(); atk+=200*n;def+=200*n; }
        case "grave_monsters" -> atk+=200*(int)owner.graveyard.stream().filter(id->BattleCards.get(id).isMonster()).count();
        case "enemy_monsters" -> atk+=300*enemy.countMonsters();
        case "germ" -> atk-=300*elapsed;
        case "slippers" -> atk+=self.race().equals("Fairy")?1000:-1000;
        case "gravity" -> atk+=400*(elapsed+1);
        case "own_equips" -> { int n=0; for(int s=0;s<2;s++)for(var x:g.side(s).field)if(x!=null)n+=(int)x.equipment.stream().filter(item->item.owner==e.owner).count(); atk+=500*n;def+=500*n; }
        case "magnum" -> { if(m.defense())def+=self.attack();else atk+=self.defense(); }
        // The fixed attack doubles the base when this seat trails in LP and halves it when it
        // leads. Equal LP leaves it unset.
        case "megamorph" -> { int lp=g.side(seat).lp,other=g.side(1-seat).lp; if(lp!=other)fatk=lp<other?self.attack()*2:self.attack()/2; }
        case "moon_mirror" -> {
          if(target!=null){ int oppSide=1-seat; var copies=new ArrayList<Modifier>();
            // Other moon_mirror equipment is skipped, so two mirrors facing each other cannot
            // recurse without end.
            target.equipment.stream().filter(item->!BattleCards.get(item.id).equipment().formula().equals("moon_mirror"))
              .forEach(item->copies.add(modifier(g,target,oppSide,item,m,battle)));
            target.buffs.forEach(buff->copies.add(buff.modifier()));
            // Both fixed values become the target's larger combined stat plus 100.
            var original=combine(target.id,copies); fatk=fdef=Math.max(original.attack(),original.defense())+100; }
        }
        case "decay" -> atk-=200*elapsed;
        case "same_grave" -> { for(int s=0;s<2;s++)atk+=900*(int)g.side(s).graveyard.stream().filter(m.id::equals).count(); }
        case "battle_counters" -> { atk+=500*(e.counters+(battle?1:0));def+=500*(e.counters+(battle?1:0)); }
        // Grows with this seat's LP deficit, capped between 0 and 2000.
        case "psychic" -> atk+=Math.clamp(g.side(1-seat).lp-g.side(seat).lp,0,2000);
        case "double_battle" -> { if(battle){atk+=self.attack();def+=self.defense();} }
        case "soul_eater" -> atk+=e.snapshot;
        case "double_attack" -> fatk=self.attack()*2;
        case "own_faceup" -> { int n=0; for(var x:owner.field)if(x!=null&&!x.hidden())n++; atk+=800*n;def+=800*n; }
        case "unstable" -> { int lp=g.side(seat).lp,other=g.side(1-seat).lp; if(lp!=other)fatk=lp<other?2400:1000; }
        case "" -> {}
        // An unrecognised formula fails loudly instead of being ignored.
        default -> throw new IllegalStateException("Unknown equipment formula: "+rule.formula());
      }
      return new Modifier(e.id,atk,def,fatk,fdef,rule.piercing(),rule.attacks(),rule.direct());
    }
    /**
     * Buffs come after equipment, so under `combine` a buff's fixed value overrides an
     * equipment's.
     */
    public static List<Modifier> preview(DuelGame g,DuelGame.Monster subject,int seat,DuelGame.Monster target,boolean battle){var list=new ArrayList<>(subject.equipment.stream().map(item->modifier(g,subject,seat,item,target,battle)).toList());subject.buffs.forEach(buff->list.add(buff.modifier()));return List.copyOf(list);}
    // Modifiers evaluated outside of combat.
    public static List<Modifier> modifiers(DuelGame g,DuelGame.Monster m,int s,DuelGame.Monster target){return preview(g,m,s,target,false);}    public static Stats stats(DuelGame g,DuelGame.Monster m,int s,DuelGame.Monster t){return combine(m.id,preview(g,m,s,t,t!=null));}    public static Stats battle(DuelGame g,DuelGame.Monster m,int s,DuelGame.Monster t){return combine(m.id,preview(g,m,s,t,true));}
    /**
     * The last fixed value replaces the base, then every flat bonus is added and the sum is
     * clamped at 0. Example: base 1200, fixed 2000 and +500 gives 2500. Each modifier adds attacks
     * − 1 to a base of one attack.
     */
    public static Stats combine(String id,List<Modifier> mods){
      int atk=DuelRules.attack(id),def=DuelRules.defense(id),attacks=0; Integer fa=null,fd=null,sa=0,sd=0; boolean pierce=false,direct=false;
      for(var x:mods){ if(x.fixedAttack()!=null)fa=x.fixedAttack(); if(x.fixedDefense()!=null)fd=x.fixedDefense(); sa+=x.attack();sd+=x.defense();pierce|=x.piercing();direct|=x.direct();attacks+=x.attacks()-1; }
      return new Stats(Math.max(0,(fa==null?atk:fa)+sa),Math.max(0,(fd==null?def:fd)+sd),pierce,1+attacks,direct);
    }
}
