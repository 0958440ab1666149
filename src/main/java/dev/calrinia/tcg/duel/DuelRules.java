package dev.calrinia.tcg.duel;

import dev.calrinia.tcg.card.BattleCards;
import dev.calrinia.tcg.card.CardCatalog;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Deck limits and base stat helpers for duels. */
public final class DuelRules {
    public static final int MIN_DECK=40,MAX_DECK=60,STARTING_LP=8000,ZONES=5,INITIAL_HAND=5;

    private DuelRules(){}

    public static boolean validDeck(List<String> c){return c!=null&&c.size()>=MIN_DECK&&validDraft(c);}
    // Non-empty, at most MAX_DECK known cards, at most three copies of each.
    public static boolean validDraft(List<String> c){
      if(c==null||c.isEmpty()||c.size()>MAX_DECK)return false;
      // merge returns the running count, so the fourth copy of an id fails. Null and unknown ids
      // fail too.
      var n=new HashMap<String,Integer>();for(var id:c)if(id==null||!CardCatalog.BY_ID.containsKey(id)||n.merge(id,1,Integer::sum)>3)return false;return true;
    }

    // A full deck that uses no more copies than are available.
    public static boolean canBuild(List<String> c,Map<String,Integer> owned){
      if(!validDeck(c))return false;
      return canSave(c,owned);
    }

    // Drafts need not reach the minimum deck size, but may not use more copies
    // of a card than are available.
    public static boolean canSave(List<String> c,Map<String,Integer> owned){
      if(!validDraft(c))return false;
      var counts=counts(c);
      // Cards absent from owned count as zero copies.
      return counts.entrySet().stream()
        .allMatch(e->owned.getOrDefault(e.getKey(),0)>=e.getValue());
    }
    public static Map<String,Integer> counts(List<String> c){var n=new HashMap<String,Integer>();c.forEach(id->n.merge(id,1,Integer::sum));return n;}

    /**
     * Negative base stats read as 0. These are the starting values in combine.
     */
    public static int attack(String id){return Math.max(0,BattleCards.get(id).attack());}
    public static int defense(String id){return Math.max(0,BattleCards.get(id).defense());}
}
