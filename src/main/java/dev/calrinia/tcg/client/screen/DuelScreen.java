/*
 * Runs the client-side duel table: it holds the latest server snapshot and draws both fields,
 * hands, decks, life points, animations and the end-of-duel reward panel from it. Mouse handlers
 * turn clicks, drags, right clicks and scrolling into DuelPackets.Request messages through action,
 * which sets awaiting until update delivers the next snapshot. When update sees a new revision, it
 * keeps the old view in previous so that extractRenderState can animate from the old board to the
 * new one for animationDuration milliseconds. While awaiting is set or that window is open, busy()
 * turns hand and field clicks into card previews instead of moves. The layout sizes computed in
 * init and layoutHand are shared by the hit tests and the drawing code.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.BattleCards;
import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardText;
import dev.calrinia.tcg.card.SpellCatalog;
import dev.calrinia.tcg.card.SpellDefinition;
import dev.calrinia.tcg.duel.DuelGame;
import dev.calrinia.tcg.duel.DuelRules;
import dev.calrinia.tcg.duel.EquipmentRules;
import dev.calrinia.tcg.network.DuelPackets;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.network.chat.Component;

/**
 * Extends TableScreen, which supplies the snapshot in data, the horizontal layout fields left and
 * innerWidth, the button factory and the base mouse and render handling this class falls back to.
 */
public final class DuelScreen extends TableScreen {
   /**
    * Four labels indexed by dragMode (0 to 3) and shown in the footer while a monster is held. Bit
    * 0 of a mode rotates the card into defense in card(), and modes 2 and up draw it face down.
    */
   private static final String[] MODES = new String[]{"ui.yugiohtcg.d8f13ecb84", "ui.yugiohtcg.19927a0283", "ui.yugiohtcg.33a0cfbf92", "ui.yugiohtcg.a6c4243cbb"};
   /**
    * Pixel height of the top bar. It also marks the drop band for direct attacks and the top edge
    * of the clip region for the opponent's hand.
    */
   private static final int HEADER = 40;
   /**
    * Hand cards shown per page; an absolute hand index is handPage * HAND_LIMIT + slot, so a
    * 10-card hand has page 0 with 7 cards and page 1 with 3.
    */
   private static final int HAND_LIMIT = 7;
   /**
    * Width of one field zone column, innerWidth / DuelRules.ZONES, used by zoneX and the fieldAt
    * hit test.
    */
   private int cell;
   private int cardWidth;
   private int cardHeight;
   private int handWidth;
   private int handHeight;
   /**
    * Zero-based page of the hand being shown, clamped to the last non-empty page whenever the hand
    * size changes.
    */
   private int handPage;
   /**
    * Absolute hand index of the card being dragged, or -1. Cleared on release and whenever a new
    * revision arrives, because indexes from the old hand may not match the new one.
    */
   private int dragHand = -1;
   /**
    * Own field slot pressed to start an attack drag, or -1.
    */
   private int dragZone = -1;
   /**
    * Summon position chosen for a held monster, kept in 0 to 3 by a right click or the scroll
    * wheel and sent as the mode of a PLAY request.
    */
   private int dragMode;
   /**
    * Hand index of a grave-targeting spell waiting for a placement click. Together with
    * rebornTarget it switches mouseClicked into placement mode until a zone is picked or a new
    * revision arrives.
    */
   private int rebornHand = -1;
   /**
    * Grave entry picked in the RebornScreen callback, or -1 while no pick has been made.
    */
   private int rebornTarget = -1;
   /**
    * Pointer position at the press, compared with later positions to decide whether a press became
    * a drag.
    */
   private double pressX;
   private double pressY;
   /**
    * Latest pointer position, refreshed by clicks, drags and every rendered frame.
    */
   private double pointerX;
   private double pointerY;
   /**
    * Pointer position captured when a new revision arrived; own play and equip animations start
    * from this point.
    */
   private int animationX;
   private int animationY;
   /**
    * Integer.MIN_VALUE means no earlier frame position is known, so the first frame after init is
    * not counted as mouse movement.
    */
   private int lastMouseX = Integer.MIN_VALUE;
   private int lastMouseY = Integer.MIN_VALUE;
   /**
    * Latches true once the pointer has moved more than 4 px from the press; a release without it
    * counts as a click and opens a preview.
    */
   private boolean moved;
   /**
    * Set by action and cleared by update, so at most one request is outstanding at a time.
    */
   private boolean awaiting;
   /**
    * Set when the opponent plays, equips or casts during their turn. It lowers enemyReveal so
    * their hand slides back up, and it stops the middle card from being lifted.
    */
   private boolean enemyPlayed;
   private boolean handExpanded = true;
   /**
    * Top edge of the own hand, eased toward a target each frame. -1 marks it unplaced, and init
    * then seeds it at the expanded position.
    */
   private float handY = -1.0F;
   /**
    * Eased 0 to 1 factor that slides the opponent's card backs down below the header during their
    * turn.
    */
   private float enemyReveal;
   /**
    * Timestamp of the last rendered frame, used to compute the per-frame time step dt.
    */
   private long frameTime = now();
   /**
    * Time the current turn began; the opponent's middle card is lifted only 650 ms after it.
    */
   private long turnStarted = now();
   private long animationStarted;
   /**
    * View shown before the latest revision change. It stays null until the first change, which
    * keeps animation progress at 1.
    */
   private DuelGame.View previous;
   private AlbumButton pass;
   private AlbumButton leave;
   private AlbumButton claim;
   /**
    * Set by the claim button; hides the result panel for the rest of this screen's life.
    */
   private boolean rewardDismissed;
   /**
    * Start time of the result panel's grow animation. update sets it 700 ms into the future when a
    * result first appears, and extractRenderState fills it in when it is still 0.
    */
   private long resultStarted;
   /**
    * Per-seat life point animation state, with index 0 for this player and 1 for the opponent.
    * lpTarget -1 means no change has been seen yet, so displayedLp reads the snapshot directly.
    */
   private final float[] lpFrom = new float[]{-1.0F, -1.0F};
   private final int[] lpTarget = new int[]{-1, -1};
   /**
    * Amount shown in the floating damage number; positive values are losses and negative values
    * are gains.
    */
   private final int[] damageAmount = new int[]{0, 0};
   private final long[] damageStarted = new long[]{0L, 0L};
   /**
    * Footer message and the time it stops showing, set through hint() for 2.2 s.
    */
   private String hint = "";
   private long hintUntil;

   /**
    * Monotonic millisecond clock derived from System.nanoTime; every timer in this screen compares
    * values from it, never wall-clock time.
    */
   private static long now() {
      return System.nanoTime() / 1000000L;
   }

   /**
    * Starts from the first snapshot; the layout waits until init runs.
    */
   public DuelScreen(DuelPackets.Ui data) {
      super(CardText.tr("ui.yugiohtcg.c1332648c3"), data);
   }

   /**
    * The token of the current snapshot; action sends it with every request.
    */
   public String gameId() {
      return this.data.token();
   }

   private DuelGame.View game() {
      return this.data.game();
   }

   /**
    * Replaces the snapshot. On a revision change it also records everything the animations need,
    * keeping the outgoing view in previous and setting the start time, start pointer and per-seat
    * life point transitions.
    */
   public void update(DuelPackets.Ui next) {
      // Any incoming snapshot unlocks input, even one carrying the same revision.
      this.awaiting = false;
      // Only the transition from no result to a result schedules the panel, 700 ms ahead, so it
      // appears after the final move's animation has had time to play.
      if (next.game().result() >= 0 && this.game().result() < 0) {
         this.resultStarted = now() + 700L;
      }

      if (next.revision() != this.data.revision()) {
         // The outgoing view must be saved before data is replaced at the end of the method,
         // because the animations read before-and-after pairs from previous and game().
         this.previous = this.game();
         this.animationStarted = now();
         this.awaiting = false;
         this.animationX = (int)this.pointerX;
         this.animationY = (int)this.pointerY;
         // A new turn restarts the turn timer and lets the opponent's hand be revealed again. The
         // own hand starts expanded only when the new turn is this player's.
         if (next.game().turn() != this.game().turn()) {
            this.turnStarted = now();
            this.enemyPlayed = false;
            this.handExpanded = next.game().yourTurn();
         }

         DuelGame.Animation event = next.game().animation();

         // Seat 0 is this player and seat 1 the opponent. For example, a drop from 8000 to 6500 LP
         // starts the animation at the value currently on screen, which may still be
         // mid-animation, and ends it at 6500, showing 1500 as damage.
         for(int seat = 0; seat < 2; ++seat) {
            int before = seat == 0 ? this.game().yourLp() : this.game().opponentLp();
            int after = seat == 0 ? next.game().yourLp() : next.game().opponentLp();
            if (before != after) {
               this.lpFrom[seat] = this.displayedLp(seat, now());
               this.lpTarget[seat] = after;
               // For an ATTACK the floating number uses the damage reported in the event rather
               // than the life point difference; other actions use before - after, which is
               // negative for a gain.
               this.damageAmount[seat] = event != null && event.action() == DuelGame.ATTACK ? (seat == 0 ? event.yourDamage() : event.opponentDamage()) : before - after;
               // Damage caused by a cast starts 780 ms late, so the number appears after the
               // enlarged spell card has been shown.
               this.damageStarted[seat] = now() + (event != null && event.action() == DuelGame.CAST ? 780 : 0);
            }
         }

         // An opponent play, equip or cast ends the reveal of their hand for the rest of the turn.
         if (event != null && (event.action() == DuelGame.PLAY || event.action() == DuelGame.EQUIP || event.action() == DuelGame.CAST) && !event.yours()) {
            this.enemyPlayed = true;
         }

         // After this player's own play or equip, the hand collapses so the field stays visible.
         if (event != null && (event.action() == DuelGame.PLAY || event.action() == DuelGame.EQUIP) && event.yours()) {
            this.handExpanded = false;
         }

         // Pending selections refer to hand and field indexes of the old snapshot, so they are all
         // dropped on a revision change.
         this.rebornTarget = -1;
         this.rebornHand = -1;
         this.dragZone = -1;
         this.dragHand = -1;
      }

      this.data = next;
      // width stays 0 until init has run, and layoutHand needs the screen size.
      if (this.width > 0) {
         this.layoutHand();
      }

      // Keeps the page within range after the hand shrinks. For example, going from 8 cards to 7
      // makes the last page (7 - 1) / 7 = 0, so page 1 falls back to 0.
      this.handPage = Math.clamp(this.handPage, 0, Math.max(0, (this.game().hand().size() - 1) / HAND_LIMIT));
   }

   // Sends a duel request to the server; ignored while a reply is still pending.
   private void action(int op, int index, int target, int mode) {
      // awaiting is cleared only in update, so the flag holds until the next snapshot arrives;
      // busy() and the leave button both read it.
      if (!this.awaiting) {
         this.awaiting = true;
         ClientPlayNetworking.send(new DuelPackets.Request(this.data.token(), this.data.revision(), op, index, target, mode, "", List.of()));
      }
   }

   /**
    * Recomputes every layout size from the current window size; it runs again on each resize.
    */
   protected void init() {
      super.init();
      // A 29 px margin on each side; the field columns share the remaining innerWidth.
      this.left = 29;
      this.innerWidth = this.width - 58;
      this.cell = this.innerWidth / DuelRules.ZONES;
      this.lastMouseX = this.lastMouseY = Integer.MIN_VALUE;
      // The card height starts at 34% of the screen (at least 48 px), the width is capped to the
      // column minus 12 px, and the height is then recomputed from the final width so the
      // renderer's aspect ratio is kept.
      this.cardHeight = Math.max(48, Math.round(this.height * 0.34F));
      this.cardWidth = Math.min(this.cell - 12, Math.round((float)this.cardHeight * CardRenderer.WIDTH / CardRenderer.HEIGHT));
      this.cardHeight = Math.round((float)this.cardWidth * CardRenderer.HEIGHT / CardRenderer.WIDTH);
      this.layoutHand();
      this.handHeight = Math.round((float)this.handWidth * CardRenderer.HEIGHT / CardRenderer.WIDTH);
      // handY is seeded only once, so after a resize the per-frame easing moves the hand to its
      // new target instead of snapping it there.
      if (this.handY < 0.0F) {
         this.handY = (float)(this.height - this.handHeight - 3);
      }

      // Ends the turn; extractRenderState enables this button only on this player's turn while
      // idle and nothing is held.
      this.pass = this.button(this.width / 2 - 78, 5, 85, CardText.tr("ui.yugiohtcg.ba8b0cd18d"), () -> this.action(DuelGame.END_TURN, 0, 0, 0));
      // During a running duel this button surrenders; once a result exists it closes the screen.
      this.leave = this.button(this.width / 2 + 12, 5, 66, CardText.tr("ui.yugiohtcg.e3a0133c90"), () -> {
         if (this.game().result() < 0) {
            this.action(DuelGame.SURRENDER, 0, 0, 0);
         } else {
            super.onClose();
         }

      });
      // Dismisses the result panel; modalVisible turns false, so clicks reach the board again.
      this.claim = this.button(this.width / 2 - 66, this.height - 29, 132, CardText.tr("ui.yugiohtcg.76a111b223"), () -> {
         this.rewardDismissed = true;
         this.claim.visible = false;
      });
      this.claim.visible = false;
   }

   /**
    * Escape closes the screen only after the duel has a result; before that, leaving goes through
    * the surrender button.
    */
   public boolean shouldCloseOnEsc() {
      return this.game().result() >= 0;
   }

   /**
    * Centers the card within its column. For example, with left 29, cell 80 and cardWidth 60, slot
    * 2 starts at 29 + 160 + 10 = 199.
    */
   private int zoneX(int slot) {
      return this.left + slot * this.cell + (this.cell - this.cardWidth) / 2;
   }

   /**
    * The enemy row sits just below the 40 px header at y 45, and the own row is one card height
    * plus 6 px lower.
    */
   private int zoneY(boolean own) {
      return 45 + (own ? this.cardHeight + 6 : 0);
   }

   /**
    * Sizes hand cards so that up to HAND_LIMIT of them fit, each overlapping by 3%. For example,
    * with a width of 400 and 7 cards the fit limit is 376 / (1 + 0.97 * 6) = 55 px, which is then
    * capped by the column width and by 40% of the screen height.
    */
   private void layoutHand() {
      int count = Math.max(1, Math.min(HAND_LIMIT, this.game().hand().size()));
      int natural = Math.min(this.cell - 5, Math.round(this.height * 0.4F * CardRenderer.WIDTH / CardRenderer.HEIGHT));
      this.handWidth = Math.min(natural, (int)((float)(this.width - 24) / (1.0F + 0.97F * (float)(count - 1))));
      this.handHeight = Math.round((float)this.handWidth * CardRenderer.HEIGHT / CardRenderer.WIDTH);
   }

   /**
    * Spaces cards 5 px apart when they fit; otherwise it overlaps them so the row spans width -
    * 24, and it centers the row. For example, width 400, handWidth 55 and 7 cards give step
    * min(60, 321 / 6 = 53) = 53, a row 373 px wide starting at 13, and slot 3 at 172.
    */
   private int handX(int slot, int count) {
      int step = Math.min(this.handWidth + 5, (this.width - 24 - this.handWidth) / Math.max(1, count - 1));
      return (this.width - (this.handWidth + step * (count - 1))) / 2 + slot * step;
   }

   /**
    * Cards on the current page. For example, 10 cards on page 1 give min(7, 3) = 3; a zero or
    * negative result leaves the loops over it empty.
    */
   private int visibleHand() {
      return Math.min(HAND_LIMIT, this.game().hand().size() - this.handPage * HAND_LIMIT);
   }

   /**
    * Returns the zone under the point for one row, or -1. The column test covers the whole cell
    * width, not only the card, while the row test uses the card's height.
    */
   private int fieldAt(double x, double y, boolean own) {
      if (y < this.zoneY(own) || y > this.zoneY(own) + this.cardHeight) {
         return -1;
      }
      for(int i = 0; i < DuelRules.ZONES; ++i) {
         if (x >= this.left + i * this.cell && x < this.left + (i + 1) * this.cell) {
            return i;
         }
      }
      return -1;
   }

   /**
    * Shows a footer message for 2200 ms; it takes priority over the turn line but not over the
    * held-card text.
    */
   private void hint(String text) {
      this.hint = text;
      this.hintUntil = now() + 2200L;
   }

   /**
    * Does nothing when the zone's card id is empty; otherwise it opens a preview carrying the
    * monster's equipment and current stats, with this screen as parent.
    */
   private void preview(DuelGame.VisibleMonster monster) {
      if (!monster.id().isEmpty()) {
         this.minecraft.gui.setScreen(new CardPreviewScreen(BattleCards.get(monster.id()), this, monster.equipment(), monster.attack(), monster.defense()));
      }
   }

   /**
    * Cast animations run 1900 ms and all other actions 700 ms, judged by the animation in the
    * current snapshot.
    */
   private int animationDuration() {
      return this.game().animation() != null && this.game().animation().action() == DuelGame.CAST ? 1900 : 700;
   }

   /**
    * True while a request is pending or the last revision's animation is still running; board
    * actions are refused during either.
    */
   private boolean busy() {
      return this.awaiting || this.previous != null && now() - this.animationStarted < this.animationDuration();
   }

   /**
    * Searches from the rightmost visible card because later cards are drawn over earlier ones
    * where they overlap, so the card on top wins. Returns an absolute hand index.
    */
   private int handAt(double x, double y) {
      if (y < this.handY || y >= this.handY + this.handHeight) {
         return -1;
      }
      for(int i = this.visibleHand() - 1; i >= 0; --i) {
         if (x >= this.handX(i, this.visibleHand()) && x < this.handX(i, this.visibleHand()) + this.handWidth) {
            return this.handPage * HAND_LIMIT + i;
         }
      }
      return -1;
   }

   /**
    * Handles clicks in priority order: mode cycling while a card is held, base widgets, the result
    * panel, reborn placement, hand cards, field previews and finally own-turn actions.
    */
   public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
      this.pointerX = event.x();
      this.pointerY = event.y();
      // A right click while a hand card is held cycles dragMode 0, 1, 2, 3 and back to 0.
      if (event.button() == 1 && this.dragHand >= 0) {
         this.dragMode = (this.dragMode + 1) % 4;
         return true;
      }
      if (super.mouseClicked(event, doubleClick)) {
         return true;
      }
      // While the result panel is open it swallows every click; a left click on a reward card
      // opens its preview.
      if (this.modalVisible()) {
         int reward = this.rewardAt(event.x(), event.y());
         if (event.button() == 0 && reward >= 0) {
            this.minecraft.gui.setScreen(new CardPreviewScreen(CardCatalog.BY_ID.get(this.game().rewards().get(reward)), this));
         }
         return true;
      }
      // Second step of a grave-targeting spell: a left click on an empty own zone casts it,
      // sending the chosen grave entry as target and the zone as mode. Clicks elsewhere are
      // swallowed, so the selection stays pending.
      if (this.rebornHand >= 0 && this.rebornTarget >= 0 && event.button() == 0) {
         int zone = this.fieldAt(event.x(), event.y(), true);
         if (zone >= 0 && this.game().field().get(zone).mode() < 0) {
            this.action(DuelGame.CAST, this.rebornHand, this.rebornTarget, zone);
         }
         return true;
      }
      // A middle click, or any hand click when it is not this player's turn or the screen is busy,
      // only previews the card; otherwise a left press starts a drag.
      int hand = this.handAt(event.x(), event.y());
      if (hand >= 0 && (event.button() == 0 || event.button() == 2)) {
         if (event.button() == 2 || !this.game().yourTurn() || this.busy()) {
            this.minecraft.gui.setScreen(new CardPreviewScreen(CardCatalog.BY_ID.get(this.game().hand().get(hand)), this));
            return true;
         }
         this.dragHand = hand;
         this.dragMode = 0;
         this.pressX = event.x();
         this.pressY = event.y();
         this.moved = false;
         return true;
      }
      // A middle click on any occupied zone, a left click on an enemy zone, or a left click at any
      // time this player cannot act previews the monster and drops any drag in progress.
      if (event.button() == 2 || event.button() == 0) {
         for(boolean own : new boolean[]{true, false}) {
            int zone = this.fieldAt(event.x(), event.y(), own);
            if (zone >= 0) {
               DuelGame.VisibleMonster m = (own ? this.game().field() : this.game().enemyField()).get(zone);
               if (!m.id().isEmpty() && (event.button() == 2 || !own || !this.game().yourTurn() || this.busy() || this.game().result() >= 0)) {
                  this.dragHand = this.dragZone = -1;
                  this.preview(m);
                  return true;
               }
            }
         }
      }

      // The rest of the handling applies only while the duel runs, it is this player's turn and
      // nothing is animating or pending.
      if (this.game().result() < 0 && this.game().yourTurn() && !this.busy()) {
         if (event.button() == 0) {
            for(int i = this.visibleHand() - 1; i >= 0; --i) {
               int x = this.handX(i, this.visibleHand());
               if (event.x() >= x && event.x() < x + this.handWidth && event.y() >= this.handY && event.y() < this.handY + this.handHeight) {
                  // A monster card pressed while canSummon is false shows a hint instead of
                  // starting a drag.
                  if (!this.game().canSummon() && CardCatalog.BY_ID.get(this.game().hand().get(this.handPage * HAND_LIMIT + i)).isMonster()) {
                     this.hint(CardText.tr("ui.yugiohtcg.90572c1c49"));
                     return true;
                  }
                  this.dragHand = this.handPage * HAND_LIMIT + i;
                  this.dragMode = 0;
                  this.pressX = event.x();
                  this.pressY = event.y();
                  this.moved = false;
                  return true;
               }
            }
         }

         int slot = this.fieldAt(event.x(), event.y(), true);
         // mode() < 0 marks an empty zone, so only occupied own zones react here.
         if (slot >= 0 && this.game().field().get(slot).mode() >= 0) {
            DuelGame.VisibleMonster monster = this.game().field().get(slot);
            if (event.button() == 1) {
               if (monster.canChange()) {
                  // XOR with 1 flips between attack and defense, and with Shift held XOR with 2
                  // flips the face-down bit instead; for example mode 0 becomes 1, or 2 with
                  // Shift.
                  this.action(DuelGame.CHANGE, slot, 0, monster.mode() ^ (this.minecraft.options.keyShift.isDown() ? 2 : 1));
               } else {
                  this.hint(CardText.tr("ui.yugiohtcg.a3d338a4c1"));
               }

               return true;
            }

            // A left press on an own monster starts a possible attack drag; the release decides
            // between an attack and a preview.
            if (event.button() == 0) {
               this.dragZone = slot;
               this.pressX = event.x();
               this.pressY = event.y();
               this.moved = false;
               return true;
            }
         }

         return false;
      } else {
         return false;
      }
   }

   /**
    * Tracks the pointer only while a hand card or attacker is held, and latches moved once the
    * pointer is more than 4 px from the press.
    */
   public boolean mouseDragged(MouseButtonEvent event, double dx, double dy) {
      if (this.dragHand >= 0 || this.dragZone >= 0) {
         this.pointerX = event.x();
         this.pointerY = event.y();
         this.moved |= Math.hypot(this.pointerX - this.pressX, this.pointerY - this.pressY) > 4.0;
         return true;
      } else {
         return super.mouseDragged(event, dx, dy);
      }
   }

   /**
    * Only left-button releases finish a drag; hand drags resolve by card kind and zone drags as
    * attacks.
    */
   public boolean mouseReleased(MouseButtonEvent event) {
      if (event.button() != 0) {
         return super.mouseReleased(event);
      } else if (this.dragHand >= 0) {
         // Rechecks the distance at release in case the last drag event came before the final
         // pointer position.
         this.moved |= Math.hypot(event.x() - this.pressX, event.y() - this.pressY) > 4.0;
         CardDefinition held = CardCatalog.BY_ID.get(this.game().hand().get(this.dragHand));
         // A press and release without movement counts as a click and previews the held card.
         if (!this.moved) {
            this.minecraft.gui.setScreen(new CardPreviewScreen(held, this));
            this.dragHand = -1;
            return true;
         } else {
            if (held.isSpell()) {
               SpellDefinition rule = SpellCatalog.of(held);
               // Grave-targeting spell: the candidate list is the own graveyard followed by the
               // opponent's, and accepted requires every "revive" effect to accept the card (true
               // when there are none). The picker opens only if some grave card qualifies and an
               // own zone is empty; the placement click is then handled in mouseClicked.
               if (rule.graveTarget()) {
                  List<String> grave = new ArrayList(this.game().graveyard());
                  grave.addAll(this.game().enemyGraveyard());
                  Predicate<CardDefinition> accepted = (c) -> rule.effects().stream().filter((e) -> e.kind().equals("revive")).allMatch((e) -> e.accepts(c));
                  if (!grave.stream().noneMatch((id) -> accepted.test(CardCatalog.BY_ID.get(id))) && !this.game().field().stream().noneMatch((m) -> m.mode() < 0)) {
                     // dragHand is cleared below, so the spell's hand index is kept in rebornHand
                     // until the placement click.
                     this.rebornHand = this.dragHand;
                     this.minecraft.gui.setScreen(new RebornScreen(this, grave, (chosen) -> {
                        this.rebornTarget = chosen;
                        this.hint(CardText.tr("ui.yugiohtcg.817fb4bce9"));
                     }, accepted));
                  } else {
                     this.hint(CardText.tr("ui.yugiohtcg.38b3f07f9b"));
                  }
               } else if (rule.fieldTarget()) {
                  int target = this.fieldAt(event.x(), event.y(), true);
                  boolean own = true;
                  if (target < 0) {
                     target = this.fieldAt(event.x(), event.y(), false);
                     own = false;
                  }

                  if (target >= 0 && this.spellTarget((own ? this.game().field() : this.game().enemyField()).get(target), own)) {
                     this.action(DuelGame.CAST, this.dragHand, target + (own ? 0 : DuelRules.ZONES), 0);
                  } else {
                     this.hint(CardText.tr("ui.yugiohtcg.cb9abcf318"));
                  }
               } else if (event.y() < this.height - 30) {
                  this.action(DuelGame.CAST, this.dragHand, 0, 0);
               }

               this.dragHand = -1;
               return true;
            } else {
               // Equipment can go on an own monster first, then on an enemy one encoded as ZONES +
               // slot. Monsters need canSummon and an empty own zone, and they are summoned in the
               // position chosen in dragMode.
               int target = this.fieldAt(event.x(), event.y(), true);
               if (this.heldEquipment()) {
                  if (target >= 0 && this.equipmentTarget(this.game().field().get(target))) {
                     this.action(DuelGame.EQUIP, this.dragHand, target, 0);
                  } else {
                     target = this.fieldAt(event.x(), event.y(), false);
                     if (target >= 0 && this.equipmentTarget(this.game().enemyField().get(target))) {
                        this.action(DuelGame.EQUIP, this.dragHand, target + DuelRules.ZONES, 0);
                     } else {
                        this.hint(CardText.tr("ui.yugiohtcg.cb9abcf318"));
                     }
                  }
               } else if (!this.game().canSummon()) {
                  this.hint(CardText.tr("ui.yugiohtcg.90572c1c49"));
               } else if (target >= 0 && this.game().field().get(target).mode() < 0) {
                  this.action(DuelGame.PLAY, this.dragHand, target, this.dragMode);
               } else {
                  this.hint(CardText.tr("ui.yugiohtcg.1ac7d40a11"));
               }

               this.dragHand = -1;
               return true;
            }
         }
      } else if (this.dragZone >= 0) {
         // The drag is cleared before any branch runs, so every outcome ends it.
         int slot = this.dragZone;
         this.dragZone = -1;
         DuelGame.VisibleMonster monster = this.game().field().get(slot);
         this.moved |= Math.hypot(event.x() - this.pressX, event.y() - this.pressY) > 4.0;
         if (!this.moved) {
            this.preview(monster);
         } else if (monster.canAttack()) {
            int target = this.fieldAt(event.x(), event.y(), false);
            // A direct attack is a drop on the header right of center + 80 px, or inside the
            // top-right portrait square. For example, with width 480 the portrait is min(76, 60) =
            // 60, so x > 420 and y < 60 also count.
            int portrait = Math.min(76, this.width / 8);
            boolean directTarget = event.y() < HEADER && event.x() > this.width / 2 + 80 || event.x() > this.width - portrait && event.y() < portrait;
            // A direct drop is honored only when the enemy field is empty or the monster has the
            // direct flag; otherwise the release is treated as an attack on the enemy zone under
            // the pointer.
            if (!directTarget || !this.enemyEmpty() && !monster.direct()) {
               // Monster attacks need an occupied enemy zone; a miss shows which of the two rules
               // blocked it.
               if (target >= 0 && this.game().enemyField().get(target).mode() >= 0) {
                  this.action(DuelGame.ATTACK, slot, target, 0);
               } else {
                  this.hint(!this.enemyEmpty() && !monster.direct() ? CardText.tr("ui.yugiohtcg.8083b03bca") : CardText.tr("ui.yugiohtcg.120f6e772a"));
               }
            } else {
               // A target of -1 in an ATTACK request means an attack on the opponent directly.
               this.action(DuelGame.ATTACK, slot, -1, 0);
            }
         } else {
            // The hint explains a refused attack, checking the first turn first and then
            // exhaustion.
            this.hint(this.game().turn() == 1 ? CardText.tr("ui.yugiohtcg.15bd546746") : (monster.exhausted() ? CardText.tr("ui.yugiohtcg.3ffde3b4e7") : CardText.tr("ui.yugiohtcg.c0672c6f4f")));
         }

         return true;
      } else {
         return super.mouseReleased(event);
      }
   }

   /**
    * True when every enemy zone is empty (mode < 0).
    */
   private boolean enemyEmpty() {
      return this.game().enemyField().stream().allMatch((m) -> m.mode() < 0);
   }

   private boolean heldEquipment() {
      return this.dragHand >= 0 && (CardCatalog.BY_ID.get(this.game().hand().get(this.dragHand))).isEquipment();
   }

   private boolean heldMonster() {
      return this.dragHand >= 0 && (CardCatalog.BY_ID.get(this.game().hand().get(this.dragHand))).isMonster();
   }

   /**
    * An equipment card fits an occupied face-up zone (mode 0 or 1) whose card is accepted by the
    * held equipment's rules. It is used both for the release and for the zone highlight.
    */
   private boolean equipmentTarget(DuelGame.VisibleMonster monster) {
      return this.heldEquipment() && monster.mode() >= 0 && monster.mode() < 2 && (CardCatalog.BY_ID.get(this.game().hand().get(this.dragHand))).equipment().accepts((BattleCards.get(monster.id())));
   }

   /**
    * Checks a field-targeting spell against one occupied zone. The spell's target side ("own" or
    * "enemy") must match, and each effect scoped "target" can reject: control needs an enemy
    * monster plus a free own zone, boost excludes face-down cards, the "face_down" formula
    * requires one, and race, attribute or frame filters need a known card, face up unless it is
    * own. Effects with other scopes are not checked.
    */
   private boolean spellTarget(DuelGame.VisibleMonster monster, boolean own) {
      if (this.dragHand >= 0 && monster.mode() >= 0) {
         SpellDefinition rule = SpellCatalog.of(CardCatalog.BY_ID.get(this.game().hand().get(this.dragHand)));
         if (rule == null || !rule.fieldTarget() || rule.target().equals("own") && !own || rule.target().equals("enemy") && own) {
            return false;
         } else {
            for(SpellDefinition.Effect effect : rule.effects()) {
               if (effect.scope().equals("target")) {
                  if (effect.kind().equals("control") && (own || this.game().field().stream().noneMatch((m) -> m.mode() < 0))) {
                     return false;
                  }

                  if (effect.kind().equals("boost") && monster.mode() >= 2 || effect.formula().equals("face_down") && monster.mode() < 2) {
                     return false;
                  }

                  if (!effect.race().isEmpty() || !effect.attribute().isEmpty() || !effect.frame().isEmpty()) {
                     if ((monster.mode() < 2 || own) && !monster.id().isEmpty() && effect.accepts(BattleCards.get(monster.id()))) {
                        continue;
                     }

                     return false;
                  }
               }
            }

            return true;
         }
      } else {
         return false;
      }
   }

   /**
    * Scrolling down (negative vertical) moves forward. While a monster is held it cycles the
    * position, with floorMod keeping 0 - 1 at 3; otherwise it pages the hand within range.
    */
   public boolean mouseScrolled(double x, double y, double horizontal, double vertical) {
      if (this.heldMonster()) {
         this.dragMode = Math.floorMod(this.dragMode + (vertical < 0.0 ? 1 : -1), 4);
      } else {
         this.handPage = Math.clamp(this.handPage + (vertical < 0.0 ? 1 : -1), 0, Math.max(0, (this.game().hand().size() - 1) / HAND_LIMIT));
      }
      return true;
   }

   private void card(GuiGraphicsExtractor g, String id, int mode, int x, int y, int w, boolean hide) {
      this.card(g, id, mode, x, y, w, hide, null);
   }

   /**
    * Draws a card centered on its box so that the defense rotation pivots on the center; it draws
    * a card back when the card is hidden or its id is unknown. A given state overrides the drawn
    * attack, defense and exhausted look.
    */
   private void card(GuiGraphicsExtractor g, String id, int mode, int x, int y, int w, boolean hide, DuelGame.VisibleMonster state) {
      int h = Math.round((float)w * CardRenderer.HEIGHT / CardRenderer.WIDTH);
      boolean defense = (mode & 1) != 0;
      g.pose().pushMatrix();
      g.pose().translate(x + w / 2.0F, y + h / 2.0F);
      // Bit 0 of the mode marks defense: the card is turned a quarter turn and scaled down so it
      // stays within the zone's height.
      if (defense) {
         g.pose().rotate((float)Math.PI / 2F);
         g.pose().scale(0.7118644F, 0.7118644F);
      }

      CardDefinition definition = BattleCards.get(id);
      if (definition != null && !hide) {
         if (state != null) {
            CardRenderer.draw(g, this.font, definition, -w / 2, -h / 2, (float)w / CardRenderer.WIDTH, true, state.exhausted(), state.attack(), state.defense());
         } else {
            CardRenderer.draw(g, this.font, definition, -w / 2, -h / 2, (float)w / CardRenderer.WIDTH, true);
         }
      } else {
         DuelVisuals.back(g, -w / 2, -h / 2, w, h);
      }

      g.pose().popMatrix();
   }

   /**
    * Draws one row of zones from the given snapshot. The skip slot's card is left out because an
    * animation or the drag draws it elsewhere, although its frame is still drawn.
    */
   private void field(GuiGraphicsExtractor g, boolean own, DuelGame.View shown, int skip, int mx, int my) {
      List<DuelGame.VisibleMonster> monsters = own ? shown.field() : shown.enemyField();

      for(int i = 0; i < DuelRules.ZONES; ++i) {
         int x = this.zoneX(i);
         int y = this.zoneY(own);
         DuelGame.VisibleMonster monster = monsters.get(i);
         // A zone is highlighted when the held equipment or spell fits it, when it is an empty own
         // zone while a monster is held or a reborn placement is pending, or when it is an
         // occupied enemy zone while a ready attacker is dragged.
         boolean target = this.equipmentTarget(monster) || this.spellTarget(monster, own) || (own && (this.heldMonster() || this.rebornTarget >= 0) && monster.mode() < 0 || !own && this.dragZone >= 0 && this.game().field().get(this.dragZone).canAttack() && monster.mode() >= 0);
         g.fill(x - 2, y - 2, x + this.cardWidth + 2, y + this.cardHeight + 2, -15000020);
         g.outline(x - 2, y - 2, this.cardWidth + 4, this.cardHeight + 4, target ? -8069697 : (own ? -12231818 : -10138777));
         if (monster.mode() < 0) {
            g.centeredText(this.font, "+", x + this.cardWidth / 2, y + this.cardHeight / 2 - 4, -10199437);
         } else if (i != skip) {
            // Face-down monsters (mode 2 and up) are drawn as card backs with the stored state.
            this.card(g, monster.id(), monster.mode(), x, y, this.cardWidth, monster.mode() >= 2, monster);
            // A strip below an own monster marks it as able to attack.
            if (own && monster.canAttack()) {
               g.fill(x + 4, y + this.cardHeight + 1, x + this.cardWidth - 4, y + this.cardHeight + 3, -8133446);
            }
         }
      }

      // Equipment labels go on a later stratum so that neighbouring cards in the row cannot cover
      // them.
      g.nextStratum();

      for(int i = 0; i < DuelRules.ZONES; ++i) {
         if (i != skip && !monsters.get(i).equipment().isEmpty()) {
            this.equipmentLabels(g, monsters.get(i), this.zoneX(i), this.zoneY(own));
         }
      }

   }

   /**
    * Draws one frame: it advances the hand and reveal easing, picks which snapshot to show, draws
    * fields, hands, animations, the drag, header, banners and damage numbers, and finally the
    * result panel.
    */
   public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
      long time = now();
      // The time step is capped at 0.1 s, so after a stall the easing moves at most that far at
      // once.
      float dt = Math.min(0.1F, (float)(time - this.frameTime) / 1000.0F);
      this.frameTime = time;
      this.pointerX = mx;
      this.pointerY = my;
      DuelGame.View view = this.game();
      DuelGame.Animation event = view.animation();
      // Animation progress from 0 to 1; it stays 1 until the first revision change. For example, a
      // cast started 950 ms ago is at 950 / 1900 = 0.5.
      float progress = this.previous == null ? 1.0F : Math.clamp((float)(time - this.animationStarted) / (float)this.animationDuration(), 0.0F, 1.0F);
      boolean animating = progress < 1.0F && event != null;
      // The hand expands or collapses only on real mouse movement: moving into the bottom 18 px
      // expands it, and moving into the board area between header and hand collapses it.
      if (this.lastMouseX != Integer.MIN_VALUE && (mx != this.lastMouseX || my != this.lastMouseY)) {
         if (my > this.height - 18) {
            this.handExpanded = true;
         }

         if (my > HEADER && my < this.height - this.handHeight - 8) {
            this.handExpanded = false;
         }
      }

      this.lastMouseX = mx;
      this.lastMouseY = my;
      // Holding a card, dragging an attacker or waiting on the opponent's turn always keeps the
      // hand collapsed.
      if (this.dragHand >= 0 || this.dragZone >= 0 || !view.yourTurn()) {
         this.handExpanded = false;
      }

      // Exponential easing: each frame covers dt * 13 of the remaining distance, about 22% at 60
      // frames per second.
      float targetY = !this.handExpanded ? (float)(this.height - 19) : (float)(this.height - this.handHeight - 3);
      this.handY += (targetY - this.handY) * Math.min(1.0F, dt * 13.0F);
      // The opponent's hand slides down only during their turn, while the duel runs and until they
      // have played something.
      float reveal = !view.yourTurn() && view.result() < 0 && !this.enemyPlayed ? 1.0F : 0.0F;
      this.enemyReveal += (reveal - this.enemyReveal) * Math.min(1.0F, dt * 8.0F);
      int ownSkip = -1;
      int enemySkip = -1;
      // Cards being animated are hidden in their zones: a PLAY's destination, the acting zone of
      // an ATTACK or CHANGE, and for an attack on a monster also the defender's zone on the other
      // side.
      if (animating && (event.action() == DuelGame.PLAY || event.action() == DuelGame.ATTACK || event.action() == DuelGame.CHANGE)) {
         int skip = event.action() == DuelGame.PLAY ? event.target() : event.index();
         if (event.yours()) {
            ownSkip = skip;
         } else {
            enemySkip = skip;
         }

         if (event.action() == DuelGame.ATTACK && event.target() >= 0) {
            if (event.yours()) {
               enemySkip = event.target();
            } else {
               ownSkip = event.target();
            }
         }
      }

      // For grave-targeting casts, mode carries the placement zone (as sent from the reborn
      // click), so that zone stays empty while the revived card grows into it.
      if (animating && event.action() == DuelGame.CAST && SpellCatalog.of(CardCatalog.BY_ID.get(event.card())).graveTarget()) {
         if (event.yours()) {
            ownSkip = event.mode();
         } else {
            enemySkip = event.mode();
         }
      }

      if (animating && event.action() == DuelGame.CAST) {
         int destination = this.controlDestination(event);
         if (destination >= 0) {
            if (event.yours()) {
               ownSkip = destination;
            } else {
               enemySkip = destination;
            }
         }
      }

      // A dragged attacker is drawn at the pointer, so its own zone is left empty.
      if (this.dragZone >= 0 && this.moved && view.field().get(this.dragZone).canAttack()) {
         ownSkip = this.dragZone;
      }

      // The old board is shown until the attack lands (progress 0.52) or the spell takes effect
      // (0.4). For example, an attack 300 ms into 700 is at 0.43 and still shows previous.
      DuelGame.View shown = animating && (event.action() == DuelGame.ATTACK && progress < 0.52F || event.action() == DuelGame.CAST && progress < 0.4F) ? this.previous : view;
      this.field(g, false, shown, enemySkip, mx, my);
      this.field(g, true, shown, ownSkip, mx, my);
      this.swords(g, true, shown.yourSwords(), time);
      this.swords(g, false, shown.enemySwords(), time);
      g.nextStratum();
      boolean enemySummon = animating && (event.action() == DuelGame.PLAY || event.action() == DuelGame.EQUIP || event.action() == DuelGame.CAST) && !event.yours();
      // During an opponent play the count comes from the old snapshot and the middle card is left
      // out, because the PLAY animation starts from that slot.
      int enemyCount = Math.min(HAND_LIMIT, enemySummon ? this.previous.opponentHand() : view.opponentHand());
      // At reveal 0 the backs sit fully above the header and are cut off by the scissor; at reveal
      // 1 they show half their height below it.
      int enemyY = Math.round(HEADER - (float)this.handHeight + this.enemyReveal * (float)this.handHeight * 0.5F);
      if (this.enemyReveal > 0.01F) {
         g.enableScissor(0, HEADER, this.width, this.height);

         for(int i = 0; i < enemyCount; ++i) {
            // During the end-turn animation into the opponent's turn, their last card is left out
            // because the draw animation draws it.
            if ((!enemySummon || i != enemyCount / 2) && (!animating || event.action() != DuelGame.END_TURN || view.yourTurn() || i != enemyCount - 1)) {
               int x = this.handX(i, enemyCount);
               // The middle card is lifted 10 px and outlined 650 ms into the opponent's turn
               // until they play.
               boolean selected = !this.enemyPlayed && i == enemyCount / 2 && time - this.turnStarted > 650L;
               DuelVisuals.back(g, x, enemyY + (selected ? 10 : 0), this.handWidth, this.handHeight);
               if (selected) {
                  g.outline(x - 1, enemyY + 9, this.handWidth + 2, this.handHeight + 2, CardRenderer.GOLD);
               }
            }
         }

         g.disableScissor();
      }

      g.nextStratum();

      for(int i = 0; i < this.visibleHand(); ++i) {
         int index = this.handPage * HAND_LIMIT + i;
         // Skips the card being dragged and, during this player's own end-turn draw, the new last
         // card that the draw animation is moving in.
         if (index != this.dragHand && (!animating || event.action() != DuelGame.END_TURN || !view.yourTurn() || index != view.hand().size() - 1)) {
            this.card(g, view.hand().get(index), 0, this.handX(i, this.visibleHand()), Math.round(this.handY), this.handWidth, false);
         }
      }

      // The page indicator appears only with more than one page; for example, 10 cards on page 0
      // show 1/2.
      if (view.hand().size() > HAND_LIMIT) {
         g.fill(2, this.height - 13, 71, this.height, -367781852);
         g.text(this.font, this.handPage + 1 + "/" + ((view.hand().size() + HAND_LIMIT - 1) / HAND_LIMIT) + CardText.tr("ui.yugiohtcg.735a281829"), 5, this.height - 10, CardRenderer.GOLD, false);
      }

      g.nextStratum();
      if (animating) {
         this.animation(g, event, progress);
      }

      if (this.dragHand >= 0) {
         // A held monster is drawn in its chosen position, and as a back when that position is
         // face down.
         this.card(g, view.hand().get(this.dragHand), this.heldMonster() ? this.dragMode : 0, mx - this.handWidth / 2, my - this.handHeight / 2, this.handWidth, this.heldMonster() && this.dragMode >= 2);
      }

      // While an attacker is dragged, a line runs from its zone to the pointer and the card
      // follows the pointer with the battle values for the enemy zone underneath; index 6 is used
      // when no enemy zone is under the pointer.
      if (this.dragZone >= 0 && this.moved && view.field().get(this.dragZone).canAttack()) {
         DuelVisuals.line(g, this.zoneX(this.dragZone) + this.cardWidth / 2.0F, this.zoneY(true) + this.cardHeight / 2.0F, mx, my, 3, -1196686);
         DuelGame.VisibleMonster monster = view.field().get(this.dragZone);
         int target = this.fieldAt(mx, my, false);
         int index = target >= 0 ? target : 6;
         DuelGame.VisibleMonster effective = this.withBattle(monster, monster.battle().isEmpty() ? null : monster.battle().get(index));
         this.card(g, effective.id(), 0, mx - this.cardWidth / 2, my - this.cardHeight / 2, this.cardWidth, false, effective);
         if (!effective.equipment().isEmpty()) {
            this.equipmentLabels(g, effective, mx - this.cardWidth / 2, my - this.cardHeight / 2);
         }
      }

      g.nextStratum();
      this.header(g, time);
      // The turn-change banner shows during the first 65% of the end-turn animation.
      if (animating && event.action() == DuelGame.END_TURN && progress < 0.65F) {
         int y = this.height / 2 - 11;
         g.fill(this.width / 2 - 80, y - 4, this.width / 2 + 80, y + 19, -349887177);
         g.centeredText(this.font, view.yourTurn() ? CardText.tr("ui.yugiohtcg.052196b91a") : CardText.tr("ui.yugiohtcg.8367657e75"), this.width / 2, y + 3, CardRenderer.GOLD);
      }

      this.pass.active = view.yourTurn() && !this.busy() && this.dragHand < 0 && this.dragZone < 0;
      this.pass.visible = view.result() < 0;
      this.leave.active = !this.awaiting;
      this.leave.setMessage(Component.literal(view.result() < 0 ? CardText.tr("ui.yugiohtcg.e3a0133c90") : CardText.tr("ui.yugiohtcg.3ffa2a9e9b")));
      // The claim button is kept out of the super call and the later result() decides its
      // visibility; it is then drawn after the panel, as is the leave button, so both sit on top
      // of it.
      this.claim.visible = false;
      super.extractRenderState(g, mx, my, delta);
      this.damage(g, time);
      this.claim.visible = false;
      // The result panel waits for the current animation to finish; resultStarted is filled in
      // here if update did not set it.
      if (this.modalVisible() && progress >= 1.0F) {
         if (this.resultStarted == 0L) {
            this.resultStarted = time;
         }

         this.result(g);
         g.nextStratum();
         if (this.claim.visible) {
            this.claim.extractRenderState(g, mx, my, delta);
         }

         this.leave.extractRenderState(g, mx, my, delta);
      }
   }

   /**
    * Draws the top bar: this player's name and LP right-aligned to 88 px left of center, the
    * opponent's name, LP and portrait from 87 px right of center, both deck piles, and the footer
    * text line.
    */
   private void header(GuiGraphicsExtractor g, long time) {
      DuelGame.View v = this.game();
      g.fill(0, 0, this.width, HEADER, -99609568);
      int sideWidth = this.width / 2 - 88;
      int rightEdge = this.width / 2 - 88;
      int nameWidth = Math.min(sideWidth, this.font.width(v.you()));
      CardRenderer.fitText(g, this.font, v.you(), rightEdge - nameWidth, 5, sideWidth, -1581329);
      String ownLp = Math.round(this.displayedLp(0, time)) + " LP";
      // LP text is scaled up to 1.8 times, but never wider than its side's space.
      float ownScale = Math.min(1.8F, (float)sideWidth / (float)this.font.width(ownLp));
      this.scaledText(g, ownLp, rightEdge - Math.round((float)this.font.width(ownLp) * ownScale), 19, ownScale, -6624786);
      int portrait = DuelVisuals.stageOf(v.opponent());
      int rx = this.width / 2 + 87;
      int portraitSize = Math.min(76, this.width / 8);
      if (portrait > 0) {
         // On screens narrower than 380 px the portrait moves below the header, and the opponent's
         // text then no longer leaves room for it.
         DuelVisuals.portrait(g, portrait, this.width - portraitSize, this.width < 380 ? HEADER : 0, portraitSize, portraitSize);
      }

      int statsWidth = this.width - rx - (portrait > 0 && this.width >= 380 ? portraitSize : 8);
      CardRenderer.fitText(g, this.font, v.opponent(), rx, 5, statsWidth, CardRenderer.GOLD);
      String enemyLp = Math.round(this.displayedLp(1, time)) + " LP";
      this.scaledText(g, enemyLp, rx, 19, Math.min(1.8F, (float)statsWidth / (float)this.font.width(enemyLp)), -11402);
      this.deckPile(g, true);
      this.deckPile(g, false);
      // Outlines the opponent's area as a drop target while a ready attacker is dragged and a
      // direct attack is allowed.
      if (this.dragZone >= 0 && v.field().get(this.dragZone).canAttack() && (this.enemyEmpty() || v.field().get(this.dragZone).direct())) {
         g.outline(rx - 3, 1, this.width - rx + 1, 38, -7280450);
      }

      // Footer priority: a held equipment shows its target rule, a held monster its position label
      // and any other held card its name; otherwise an active hint, else the turn number and whose
      // turn it is.
      String text = this.dragHand >= 0 ? (this.heldEquipment() ? CardText.tr("ui.yugiohtcg.ceb5977bde") + CardText.target(CardCatalog.BY_ID.get(v.hand().get(this.dragHand)).equipment()) : (this.heldMonster() ? CardText.tr(MODES[this.dragMode]) : Component.translatable(CardCatalog.BY_ID.get(v.hand().get(this.dragHand)).translationKey()).getString())) : (time < this.hintUntil ? this.hint : CardText.tr("ui.yugiohtcg.66b2b63489") + v.turn() + " · " + (v.yourTurn() ? CardText.tr("ui.yugiohtcg.4d62b13487") : CardText.tr("ui.yugiohtcg.055b2b63cf")) + CardText.tr("ui.yugiohtcg.afff55df7d"));
      // The footer bar is drawn only when the hand is collapsed, a card is held or a hint is
      // active, so it never covers the expanded hand otherwise.
      if (!this.handExpanded || this.dragHand >= 0 || time < this.hintUntil) {
         g.fill(0, this.height - 14, this.width, this.height, -317713376);
         CardRenderer.fitText(g, this.font, text, 10, this.height - 11, this.width - 20, -3885104);
      }

   }

   /**
    * Draws the moving parts of the current event for progress t from 0 to 1; the static board
    * around them comes from field().
    */
   private void animation(GuiGraphicsExtractor g, DuelGame.Animation e, float t) {
      if (e.action() == DuelGame.CAST) {
         this.spellAnimation(g, e, t);
      } else if (e.action() == DuelGame.EQUIP) {
         float eased = DuelVisuals.ease(t);
         // Equip targets are encoded from the actor's side, with values below ZONES on the actor's
         // own row. For example, an opponent equipping one of their own monsters gives false ==
         // true, which is false, so the enemy row.
         boolean targetOwn = e.yours() == e.target() < DuelRules.ZONES;
         int tx = this.zoneX(e.target() % DuelRules.ZONES);
         int ty = this.zoneY(targetOwn);
         // Own cards fly from the pointer position saved in update; opponent cards come from the
         // top center.
         int sx = e.yours() ? this.animationX - this.cardWidth / 2 : this.width / 2 - this.cardWidth / 2;
         int sy = e.yours() ? this.animationY - this.cardHeight / 2 : HEADER - this.handHeight / 2;
         // The card shrinks to 35% of its width as it reaches the target, and an opponent's card
         // stays hidden for the first 35%.
         int w = Math.round(this.cardWidth * (1.0F - 0.65F * eased));
         this.card(g, e.card(), 0, Math.round(sx + (tx - sx) * eased), Math.round(sy + (ty - sy) * eased), w, !e.yours() && t < 0.35F);
         if (t > 0.5F) {
            g.outline(tx - 3, ty - 3, this.cardWidth + 6, this.cardHeight + 6, -9444186);
         }
      } else {
         int sx;
         int sy;
         if (e.action() == DuelGame.PLAY) {
            float eased = DuelVisuals.ease(t);
            int count = Math.min(HAND_LIMIT, this.previous.opponentHand());
            // An opponent's card starts from the middle back of their hand, the slot left empty by
            // the hand drawing.
            sx = e.yours() ? this.animationX - this.cardWidth / 2 : this.handX(count / 2, count) + (this.handWidth - this.cardWidth) / 2;
            sy = e.yours() ? this.animationY - this.cardHeight / 2 : HEADER - this.handHeight / 2 + 10;
            int x = Math.round(sx + (this.zoneX(e.target()) - sx) * eased);
            int y = Math.round(sy + (this.zoneY(e.yours()) - sy) * eased);
            boolean flip = !e.yours() && e.mode() < 2;
            boolean back = e.mode() >= 2 || !e.yours() && t < 0.5F;
            g.pose().pushMatrix();
            g.pose().translate(x + this.cardWidth / 2.0F, y + this.cardHeight / 2.0F);
            // Opponent face-up plays flip by squeezing the width: |t - 0.5| * 6 gives 0.6 at t =
            // 0.4, a 0.03 minimum at 0.5 and full width from t = 0.67; the back shows until 0.5.
            g.pose().scale(flip ? Math.clamp(Math.abs(t - 0.5F) * 6.0F, 0.03F, 1.0F) : 1.0F, 1.0F);
            this.card(g, e.card(), e.mode(), -this.cardWidth / 2, -this.cardHeight / 2, this.cardWidth, back);
            g.pose().popMatrix();
         } else {
            float motion;
            int x;
            int y;
            if (e.action() == DuelGame.ATTACK) {
               sx = this.zoneX(e.index());
               sy = this.zoneY(e.yours());
               // A direct attack (target < 0) flies toward the top corner on the opponent's side:
               // right for this player, left for the opponent.
               x = e.target() < 0 ? (e.yours() ? this.width - this.cardWidth - 12 : 12) : this.zoneX(e.target());
               y = e.target() < 0 ? 0 : this.zoneY(!e.yours());
               if (e.target() >= 0) {
                  DuelGame.VisibleMonster targetAfter = (e.yours() ? this.game().enemyField() : this.game().field()).get(e.target());
                  DuelGame.VisibleMonster targetBefore = (e.yours() ? this.previous.enemyField() : this.previous.field()).get(e.target());
                  // A defender gone after the attack shrinks after impact and rises up to 20 px;
                  // for example, at t = 0.76 the scale is 0.24 / 0.48 = 0.5.
                  float shrink = targetAfter.mode() < 0 && t > 0.52F ? (1.0F - t) / 0.48F : 1.0F;
                  boolean hidden = targetBefore.mode() >= 2 && t < 0.35F;
                  // A face-down defender turns over around t = 0.35 and is fully face up by 0.45
                  // (0.1 * 10).
                  float flip = targetBefore.mode() >= 2 ? Math.clamp(Math.abs(t - 0.35F) * 10.0F, 0.03F, 1.0F) : 1.0F;
                  g.pose().pushMatrix();
                  g.pose().translate(x + this.cardWidth / 2.0F, y + this.cardHeight / 2.0F - (1.0F - shrink) * 20.0F);
                  g.pose().scale(shrink * flip, shrink);
                  this.card(g, e.targetCard(), e.targetMode(), -this.cardWidth / 2, -this.cardHeight / 2, this.cardWidth, hidden, this.withBattle(targetBefore, e.defender()));
                  g.pose().popMatrix();
               }

               // The attacker travels out over the first 48% and back over the remaining 52%; for
               // example, t = 0.24 gives ease(0.5).
               motion = t < 0.48F ? DuelVisuals.ease(t / 0.48F) : DuelVisuals.ease((1.0F - t) / 0.52F);
               List<DuelGame.VisibleMonster> after = e.yours() ? this.game().field() : this.game().enemyField();
               // An attacker destroyed in the battle disappears after impact instead of returning.
               if (t < 0.52F || after.get(e.index()).mode() >= 0) {
                  int ax = Math.round(sx + (x - sx) * motion);
                  int ay = Math.round(sy + (y - sy) * motion);
                  DuelGame.VisibleMonster effective = this.withBattle((e.yours() ? this.previous.field() : this.previous.enemyField()).get(e.index()), e.attacker());
                  this.card(g, e.card(), 0, ax, ay, this.cardWidth, false, effective);
                  if (!effective.equipment().isEmpty()) {
                     this.equipmentLabels(g, effective, ax, ay);
                  }
               }

               if (t > 0.4F && t < 0.72F) {
                  // The impact ring grows from 8 px at t = 0.4 to about 50 px at 0.72.
                  int r = Math.round(8.0F + (t - 0.4F) * 130.0F);
                  g.outline(x + this.cardWidth / 2 - r, y + this.cardHeight / 2 - r, r * 2, r * 2, -1258358);
               }
            } else if (e.action() == DuelGame.CHANGE) {
               DuelGame.VisibleMonster old = (e.yours() ? this.previous.field() : this.previous.enemyField()).get(e.index());
               float oldAngle = (old.mode() & 1) == 0 ? 0.0F : (float)Math.PI / 2F;
               float newAngle = (e.mode() & 1) == 0 ? 0.0F : (float)Math.PI / 2F;
               float eased = DuelVisuals.ease(t);
               float angle = oldAngle + (newAngle - oldAngle) * eased;
               g.pose().pushMatrix();
               g.pose().translate((float)this.zoneX(e.index()) + this.cardWidth / 2.0F, (float)this.zoneY(e.yours()) + this.cardHeight / 2.0F);
               g.pose().rotate(angle);
               // Scaling by 1 - 0.288 * sin(angle) reaches 0.712 at a quarter turn, close to the
               // factor card() uses for defense cards, so the end pose matches the static one.
               float scale = 1.0F - 0.288F * (float)Math.sin(angle);
               boolean flips = (old.mode() >= 2) != (e.mode() >= 2);
               // A change between face-up and face-down also squeezes the width to near zero at
               // the halfway point, where the drawn face switches.
               g.pose().scale(scale * (flips ? Math.max(0.03F, Math.abs(t - 0.5F) * 2.0F) : 1.0F), scale);
               this.card(g, e.card(), 0, -this.cardWidth / 2, -this.cardHeight / 2, this.cardWidth, (t < 0.5F ? old.mode() : e.mode()) >= 2);
               g.pose().popMatrix();
            } else if (e.action() == DuelGame.END_TURN) {
               boolean own = this.game().yourTurn();
               boolean drew = own ? this.game().yourDeck() < this.previous.yourDeck() : this.game().opponentDeck() < this.previous.opponentDeck();
               // Only a turn change in which the new active player's deck shrank plays the draw
               // animation.
               if (!drew) {
                  return;
               }

               float k = DuelVisuals.ease(t);
               int index = this.game().hand().size() - 1;
               int count = own ? this.visibleHand() : Math.min(HAND_LIMIT, this.game().opponentHand());
               // This player's new card flies to its slot when it lands on the page shown,
               // otherwise to the center. The opponent's card flies to their last slot.
               x = own && index / HAND_LIMIT == this.handPage ? this.handX(index % HAND_LIMIT, count) : (own ? this.width / 2 - this.handWidth / 2 : this.handX(Math.max(0, count - 1), count));
               y = own ? Math.round(this.handY) : Math.round(HEADER - (float)this.handHeight + this.enemyReveal * (float)this.handHeight * 0.5F);
               int startX = own ? 1 : this.width - 24;
               int startY = this.height / 2 - 15;
               // The card grows from the 21 px deck pile width to the hand width, starting at the
               // pile's position.
               int w = Math.round(21.0F + (this.handWidth - 21) * k);
               x = Math.round(startX + (x - startX) * k);
               y = Math.round(startY + (y - startY) * k);
               // The opponent's card stays a back, and this player's card shows its face after
               // 65%; index >= 0 guards an empty hand.
               this.card(g, own && index >= 0 ? this.game().hand().get(index) : "", 0, x, y, w, !own || t < 0.65F);
            }
         }
      }
   }

   /**
    * Returns the monster with attack, defense and equipment taken from a battle value while
    * keeping all other fields; with no value it returns the monster unchanged.
    */
   private DuelGame.VisibleMonster withBattle(DuelGame.VisibleMonster monster, DuelGame.BattleValue value) {
      return value == null ? monster : new DuelGame.VisibleMonster(monster.id(), monster.mode(), monster.canAttack(), monster.canChange(), value.attack(), value.defense(), monster.exhausted(), monster.direct(), value.equipment());
   }

   /**
    * Draws a glowing sword over every zone of one side while its sword count is positive. Each
    * zone's glow is phase-shifted by its index, and the alpha swings between 33 and 99.
    */
   private void swords(GuiGraphicsExtractor g, boolean own, int turns, long time) {
      if (turns > 0) {
         for(int i = 0; i < DuelRules.ZONES; ++i) {
            int x = this.zoneX(i) + this.cardWidth / 2;
            int y = this.zoneY(own) + this.cardHeight / 2;
            float glow = 0.6F + 0.3F * (float)Math.sin(time / 270.0 + i);
            int alpha = Math.round(glow * 110.0F);
            g.fill(x - 7, y - this.cardHeight / 3, x + 8, y + this.cardHeight / 3, alpha << 24 | 16774845);
            DuelVisuals.line(g, x, y - this.cardHeight / 3, x, y + this.cardHeight / 3, 3, -68692);
            DuelVisuals.line(g, x - 8, y - this.cardHeight / 5, x + 8, y - this.cardHeight / 5, 3, -1521304);
            DuelVisuals.line(g, x, y + this.cardHeight / 3, x - 4, y + this.cardHeight / 3 - 7, 2, -1);
            DuelVisuals.line(g, x, y + this.cardHeight / 3, x + 4, y + this.cardHeight / 3 - 7, 2, -1);
         }

      }
   }

   /**
    * For the first 42% the cast card is shown enlarged at the center, popping in over 0.1 and out
    * over the last 0.09 (for example t = 0.05 gives 0.5 and t = 0.38 gives 0.44). The rest remaps
    * t from 0.4 to 1 onto p and plays the effect named by the spell.
    */
   private void spellAnimation(GuiGraphicsExtractor g, DuelGame.Animation e, float t) {
      CardDefinition definition = CardCatalog.BY_ID.get(e.card());
      if (definition != null) {
         if (t < 0.42F) {
            float scale = Math.min(1.0F, t / 0.1F) * Math.min(1.0F, (0.42F - t) / 0.09F);
            int w = Math.round(Math.min(this.width / 3.0F, this.height * 0.56F * CardRenderer.WIDTH / CardRenderer.HEIGHT) * scale);
            int h = Math.round((float)w * CardRenderer.HEIGHT / CardRenderer.WIDTH);
            int x = (this.width - w) / 2;
            int y = (this.height - h) / 2;
            g.fill(x - 8, y - 8, x + w + 8, y + h + 8, -1307027382);
            this.card(g, e.card(), 0, x, y, w, false);
         } else {
            float p = Math.clamp((t - 0.4F) / 0.6F, 0.0F, 1.0F);
            // Grave-targeting spells always use the "reborn" effect, whatever their own spell name
            // is.
            String spell = SpellCatalog.of(definition).graveTarget() ? "reborn" : definition.spell();
            switch (spell) {
               case "swords":
                  for(int i = 0; i < DuelRules.ZONES; ++i) {
                     int x = this.zoneX(i) + this.cardWidth / 2;
                     // Swords fall from one screen height above into the row opposite the caster.
                     int y = this.zoneY(!e.yours()) + Math.round(this.cardHeight / 2.0F - (1.0F - DuelVisuals.ease(p)) * this.height);
                     DuelVisuals.line(g, x, y - 35, x, y + 35, 5, -2892);
                     DuelVisuals.line(g, x - 12, y - 18, x + 12, y - 18, 4, -1388165);
                  }
                  break;
               case "reborn": {
                  // The revived card grows from nothing in the zone carried in the event's mode.
                  int x = this.zoneX(e.mode());
                  int y = this.zoneY(e.yours());
                  float k = DuelVisuals.ease(p);
                  g.pose().pushMatrix();
                  g.pose().translate(x + this.cardWidth / 2.0F, y + this.cardHeight / 2.0F);
                  g.pose().scale(k, k);
                  this.card(g, e.targetCard(), 0, -this.cardWidth / 2, -this.cardHeight / 2, this.cardWidth, false);
                  g.pose().popMatrix();
                  g.outline(x - 3, y - 3, this.cardWidth + 6, this.cardHeight + 6, -8257602);
                  break;
               }
               case "raigeki": {
                  List<DuelGame.VisibleMonster> old = e.yours() ? this.previous.enemyField() : this.previous.field();

                  for(int i = 0; i < DuelRules.ZONES; ++i) {
                     // Strikes are staggered per zone. Zone 0 runs from p = 0 to 0.4 and zone 2
                     // from 0.2 to 0.6; monsters from the old board shrink once their strike
                     // passes 0.35.
                     float hit = Math.clamp((p - i * 0.1F) * 2.5F, 0.0F, 1.0F);
                     int x = this.zoneX(i) + this.cardWidth / 2;
                     int y = this.zoneY(!e.yours()) + this.cardHeight / 2;
                     if (old.get(i).mode() >= 0 && hit < 1.0F) {
                        float shrink = 1.0F - DuelVisuals.ease(Math.max(0.0F, hit - 0.35F) / 0.65F);
                        g.pose().pushMatrix();
                        g.pose().translate((float)x, (float)y);
                        g.pose().scale(shrink, shrink);
                        DuelGame.VisibleMonster m = old.get(i);
                        this.card(g, m.id(), m.mode(), -this.cardWidth / 2, -this.cardHeight / 2, this.cardWidth, m.mode() >= 2, m);
                        g.pose().popMatrix();
                     }

                     if (hit > 0.0F && hit < 0.8F) {
                        int px = x;
                        int py = 40;

                        // Each bolt runs from y 40 down to the zone center in 8 segments, jittered
                        // up to 10 px sideways except the last, which ends exactly at the center.
                        for(int n = 1; n <= 8; ++n) {
                           int nx = x + (n == 8 ? 0 : (int)(Math.sin(n * 17 + i + now() / 35L) * 10.0));
                           int ny = 40 + (y - 40) * n / 8;
                           DuelVisuals.line(g, px, py, nx, ny, 6, -2007052545);
                           DuelVisuals.line(g, px, py, nx, ny, 2, -1);
                           px = nx;
                           py = ny;
                        }

                        DuelVisuals.disc(g, x, y, Math.round(this.cardWidth * hit), 1717161983);
                     }
                  }
                  break;
               }
               case "dark_hole": {
                  // The radius rises and falls with sin(p * pi), peaking at p = 0.5 at a quarter
                  // of the smaller screen side.
                  float radius = Math.min(this.width, this.height) * 0.25F * (float)Math.sin(p * Math.PI);

                  for(int r = (int)radius; r > 0; r -= 3) {
                     DuelVisuals.disc(g, this.width / 2, this.height / 2, r, -16777216 | Math.min(100, r) * 65538);
                  }

                  // Seven spiral arms of 37 segments each, turning as p advances.
                  for(int arm = 0; arm < 7; ++arm) {
                     for(int n = 1; n < 38; ++n) {
                        double angle = arm * Math.PI * 2.0 / 7.0 + n * 0.17 + p * 12.0F;
                        float r = radius * (float)n / 38.0F;
                        double prior = angle - 0.17;
                        float pr = radius * (float)(n - 1) / 38.0F;
                        DuelVisuals.line(g, this.width / 2.0F + (float)Math.cos(prior) * pr, this.height / 2.0F + (float)Math.sin(prior) * pr, this.width / 2.0F + (float)Math.cos(angle) * r, this.height / 2.0F + (float)Math.sin(angle) * r, 2, -8034875);
                     }
                  }

                  // Every monster on the old board, on both sides, spirals into the center while
                  // shrinking to nothing.
                  for(boolean own : new boolean[]{true, false}) {
                     for(int i = 0; i < DuelRules.ZONES; ++i) {
                        DuelGame.VisibleMonster m = (own ? this.previous.field() : this.previous.enemyField()).get(i);
                        if (m.mode() >= 0) {
                           float sx = this.zoneX(i) + this.cardWidth / 2.0F;
                           float sy = this.zoneY(own) + this.cardHeight / 2.0F;
                           float k = DuelVisuals.ease(p);
                           g.pose().pushMatrix();
                           g.pose().translate(sx + (this.width / 2.0F - sx) * k, sy + (this.height / 2.0F - sy) * k);
                           g.pose().rotate(p * 10.0F);
                           g.pose().scale(1.0F - k, 1.0F - k);
                           this.card(g, m.id(), m.mode(), -this.cardWidth / 2, -this.cardHeight / 2, this.cardWidth, m.mode() >= 2, m);
                           g.pose().popMatrix();
                        }
                     }
                  }
                  break;
               }
               case "greed":
                  // Two card backs fly between the center and the caster's hand edge, the second
                  // one 0.3 behind.
                  for(int i = 0; i < 2; ++i) {
                     float k = DuelVisuals.ease(Math.clamp(p * 1.3F - i * 0.3F, 0.0F, 1.0F));
                     int x = Math.round((e.yours() ? 0 : this.width - 25) + (this.width / 2.0F - (e.yours() ? 0 : this.width - 25)) * k);
                     int y = Math.round(this.height / 2.0F + ((e.yours() ? this.height : 0) - this.height / 2.0F) * k);
                     DuelVisuals.back(g, x - this.handWidth / 2, y - this.handHeight / 2, this.handWidth, this.handHeight);
                  }
                  break;
               default:
                  this.genericSpellAnimation(g, e, p);
            }

         }
      }
   }

   /**
    * For a spell with a control effect, returns the first zone on the caster's side that was empty
    * before, is occupied now and holds the target card; otherwise -1. It hides that zone and
    * steers the stolen card's flight.
    */
   private int controlDestination(DuelGame.Animation e) {
      SpellDefinition rule = SpellCatalog.of(CardCatalog.BY_ID.get(e.card()));
      if (rule != null && !rule.effects().stream().noneMatch((f) -> f.kind().equals("control"))) {
         List<DuelGame.VisibleMonster> before = e.yours() ? this.previous.field() : this.previous.enemyField();
         List<DuelGame.VisibleMonster> after = e.yours() ? this.game().field() : this.game().enemyField();

         for(int z = 0; z < DuelRules.ZONES; ++z) {
            if (before.get(z).mode() < 0 && after.get(z).mode() >= 0 && after.get(z).id().equals(e.targetCard())) {
               return z;
            }
         }

         return -1;
      } else {
         return -1;
      }
   }

   /**
    * Animates any spell without its own effect by comparing the old and new boards: removed or
    * replaced monsters spin out, stolen ones fly to their new zone, changed stats flash, drawn
    * cards fly from the deck and discarded cards fall from the hand.
    */
   private void genericSpellAnimation(GuiGraphicsExtractor g, DuelGame.Animation e, float p) {
      DuelGame.View view = this.game();
      float k = DuelVisuals.ease(p);

      for(boolean own : new boolean[]{true, false}) {
         List<DuelGame.VisibleMonster> before = own ? this.previous.field() : this.previous.enemyField();
         List<DuelGame.VisibleMonster> after = own ? view.field() : view.enemyField();
         List<DuelGame.VisibleMonster> opposite = own ? view.enemyField() : view.field();

         for(int i = 0; i < DuelRules.ZONES; ++i) {
            DuelGame.VisibleMonster old = before.get(i);
            DuelGame.VisibleMonster current = after.get(i);
            int x = this.zoneX(i);
            int y = this.zoneY(own);
            if (old.mode() >= 0 && (current.mode() < 0 || !old.id().equals(current.id()))) {
               // A stolen monster sits on the side opposite the caster, at the zone given by
               // target modulo ZONES.
               int movedTo = own != e.yours() && i == e.target() % DuelRules.ZONES ? this.controlDestination(e) : -1;
               g.pose().pushMatrix();
               if (movedTo >= 0) {
                  // A moving card translates its top-left corner toward the destination and tilts
                  // slightly, peaking at p = 0.5.
                  g.pose().translate(x + (this.zoneX(movedTo) - x) * k, y + (this.zoneY(!own) - y) * k);
                  g.pose().rotate((float)Math.sin(p * Math.PI) * 0.18F);
               } else {
                  g.pose().translate(x + this.cardWidth / 2.0F, y + this.cardHeight / 2.0F);
                  g.pose().rotate(p * 2.4F);
                  g.pose().scale(1.0F - k, 1.0F - k);
                  g.pose().translate(-((float)this.cardWidth) / 2.0F, -((float)this.cardHeight) / 2.0F);
               }

               // Halfway through, the flying card switches to its state on the new side.
               DuelGame.VisibleMonster flying = movedTo >= 0 && p >= 0.5F ? opposite.get(movedTo) : old;
               this.card(g, flying.id(), flying.mode(), 0, 0, this.cardWidth, flying.mode() >= 2, flying);
               g.pose().popMatrix();
            } else if (current.mode() >= 0 && (old.attack() != current.attack() || old.defense() != current.defense() || old.equipment().size() != current.equipment().size())) {
               int alpha = (int)Math.round(210.0 * Math.sin(p * Math.PI));
               // One color when attack plus defense did not fall, another when it did. For
               // example, 1500/1200 becoming 1800/1200 gives 3000 >= 2700, the first color.
               int color = (current.attack() + current.defense() >= old.attack() + old.defense() ? 7531196 : 14505093) | alpha << 24;
               g.outline(x - 3, y - 3, this.cardWidth + 6, this.cardHeight + 6, color);
               // Masking with 0x44ffffff keeps the RGB and cuts the alpha down for a fainter disc.
               DuelVisuals.disc(g, x + this.cardWidth / 2, y + this.cardHeight / 2, Math.round(this.cardWidth * p), color & 0x44ffffff);
            }
         }

         int drew = own ? this.previous.yourDeck() - view.yourDeck() : this.previous.opponentDeck() - view.opponentDeck();

         // At most 6 drawn cards are animated per side, each starting 0.12 of p later than the one
         // before.
         for(int i = 0; i < Math.min(drew, 6); ++i) {
            float f = DuelVisuals.ease(Math.clamp(p * 1.6F - i * 0.12F, 0.0F, 1.0F));
            int x = Math.round((own ? 0 : this.width - 25) + (this.width * 0.5F - (own ? 0 : this.width - 25)) * f);
            int y = Math.round(this.height * 0.5F + ((own ? this.height : 0) - this.height * 0.5F) * f);
            DuelVisuals.back(g, x - this.handWidth / 2, y - this.handHeight / 2, this.handWidth, this.handHeight);
         }

         // The cast card itself is subtracted on the caster's side. For example, a hand going from
         // 5 to 3 with the cast card gone counts 1 discard.
         int lost = own ? this.previous.hand().size() - view.hand().size() - (e.yours() ? 1 : 0) : this.previous.opponentHand() - view.opponentHand() - (!e.yours() ? 1 : 0);
         if (lost > 0) {
            for(int i = 0; i < Math.min(lost, 5); ++i) {
               // Up to 5 discarded backs fan out around the center at 0.3 hand widths apart
               // (offsets -2 to 2).
               int x = Math.round(this.width * 0.5F + (float)(i - 2) * (float)this.handWidth * 0.3F);
               int y = Math.round((own ? this.height : 0) + (this.height * 0.5F - (own ? this.height : 0)) * k);
               g.pose().pushMatrix();
               g.pose().translate(x, y);
               g.pose().rotate(p * 2.0F);
               g.pose().scale(1.0F - k, 1.0F - k);
               DuelVisuals.back(g, -this.handWidth / 2, -this.handHeight / 2, this.handWidth, this.handHeight);
               g.pose().popMatrix();
            }
         }
      }

   }

   /**
    * Draws the result panel growing from the center over 600 ms. With reward cards it fills the
    * height minus 44 px; otherwise it is 104 px tall, or 125 px when a star chip message or
    * pending rewards need the extra line.
    */
   private void result(GuiGraphicsExtractor g) {
      DuelGame.View v = this.game();
      boolean cards = !v.rewards().isEmpty();
      int cw = this.rewardWidth();
      int ch = Math.round((float)cw * CardRenderer.HEIGHT / CardRenderer.WIDTH);
      int w = cards ? Math.min(this.width - 30, Math.max(220, cw * 3 + 36)) : Math.min(this.width - 36, 300);
      int panelH = cards ? this.height - 44 : ("reward.yugiohtcg.starchips".equals(this.data.message()) || this.data.pending() > 0 ? 125 : 104);
      int panelY = (this.height - panelH) / 2;
      int x = (this.width - w) / 2;
      float age = (float)Math.max(0L, now() - this.resultStarted);
      float grow = DuelVisuals.ease(Math.clamp(age / 600.0F, 0.0F, 1.0F));
      g.nextStratum();
      g.pose().pushMatrix();
      g.pose().translate(this.width / 2.0F, this.height / 2.0F);
      g.pose().scale(Math.max(0.01F, grow), Math.max(0.01F, grow));
      g.pose().translate(-((float)this.width) / 2.0F, -((float)this.height) / 2.0F);
      g.fill(x, panelY, x + w, panelY + panelH, -183166938);
      g.outline(x, panelY, w, panelH, CardRenderer.GOLD);
      String title = v.result() == 1 ? CardText.tr("ui.yugiohtcg.7a6918ff97") : CardText.tr("ui.yugiohtcg.124af4e13c");
      // The title scale is capped at 4, by the panel width and by height / 85, the same factor
      // rewardWidth uses to reserve space for it.
      float scale = Math.min(4.0F, Math.min((float)(w - 24) / (float)this.font.width(title), this.height / 85.0F));
      this.scaledText(g, title, (this.width - Math.round((float)this.font.width(title) * scale)) / 2, panelY + 15, scale, CardRenderer.GOLD);

      for(int i = 0; i < v.rewards().size(); ++i) {
         int cx = this.rewardX(i);
         int cy = this.rewardY();
         RewardAnimation.card(g, this.font, v.rewards().get(i), v.newRewards().contains(v.rewards().get(i)), cx, cy, cw, this.width / 2, i, age);
      }

      if ("reward.yugiohtcg.starchips".equals(this.data.message())) {
         g.centeredText(this.font, Component.translatable(this.data.message(), Integer.valueOf(10)), this.width / 2, panelY + 62, -8830);
      }

      if (this.data.pending() > 0) {
         CardRenderer.fitText(g, this.font, Component.translatable("screen.yugiohtcg.pending_rewards", this.data.pending()).getString(), x + 10, panelY + panelH - 41, w - 20, CardRenderer.GOLD);
      }

      g.pose().popMatrix();
      // The claim button is placed in screen coordinates outside the grow transform, and it
      // becomes visible only once the panel is at full size.
      this.claim.setY(panelY + panelH - 27);
      this.claim.setMessage(Component.literal(cards ? CardText.tr("ui.yugiohtcg.76a111b223") : CardText.tr("ui.yugiohtcg.b8cb6f8bec")));
      this.claim.visible = grow >= 1.0F;
   }

   private boolean modalVisible() {
      return this.game().result() >= 0 && !this.rewardDismissed;
   }

   /**
    * Reserves 52 px plus the scaled title height at the top, then picks the largest card width
    * that fits three across and fits the height down to rewardBottom, with a 28 px minimum. For
    * example, height 255 gives scale 3 and a top of 52 + 27 = 79.
    */
   private int rewardWidth() {
      int top = 52 + Math.round(9.0F * Math.min(4.0F, this.height / 85.0F));
      return Math.max(28, Math.min((this.width - 66) / 3, Math.round((float)(this.rewardBottom() - top) * CardRenderer.WIDTH / CardRenderer.HEIGHT)));
   }

   /**
    * Centers the reward row with 10 px gaps; for example, width 400, three 60 px cards: the row is
    * 200 px starting at 100, so card 2 is at 240.
    */
   private int rewardX(int i) {
      int w = this.rewardWidth();
      int count = this.game().rewards().size();
      return (this.width - (w * count + 10 * (count - 1))) / 2 + i * (w + 10);
   }

   /**
    * The cards end 55 px above the bottom, 15 px higher when the pending rewards line is shown.
    */
   private int rewardBottom() {
      return this.height - 55 - (this.data.pending() > 0 ? 15 : 0);
   }

   private int rewardY() {
      return this.rewardBottom() - Math.round((float)this.rewardWidth() * CardRenderer.HEIGHT / CardRenderer.WIDTH);
   }

   /**
    * Ignores clicks for 2100 ms after resultStarted; the difference is negative while
    * resultStarted is still in the future, which also gives -1.
    */
   private int rewardAt(double x, double y) {
      if (now() - this.resultStarted < 2100L) {
         return -1;
      } else {
         int w = this.rewardWidth();
         int h = Math.round((float)w * CardRenderer.HEIGHT / CardRenderer.WIDTH);

         for(int i = 0; i < this.game().rewards().size(); ++i) {
            if (x >= this.rewardX(i) && x < this.rewardX(i) + w && y >= this.rewardY() && y < this.rewardY() + h) {
               return i;
            }
         }

         return -1;
      }
   }

   /**
    * Scales the text around its top-left corner, so x and y stay its anchor at any scale.
    */
   private void scaledText(GuiGraphicsExtractor g, String text, int x, int y, float scale, int color) {
      g.pose().pushMatrix();
      g.pose().translate((float)x, (float)y);
      g.pose().scale(scale, scale);
      g.text(this.font, text, 0, 0, color, false);
      g.pose().popMatrix();
   }

   /**
    * Draws a deck pile at the screen edge as four offset layers under a back, with the remaining
    * count on top; its position matches where the draw animations start.
    */
   private void deckPile(GuiGraphicsExtractor g, boolean own) {
      int x = own ? 1 : this.width - 24;
      int y = this.height / 2 - 15;
      int w = 21;
      int h = 32;
      int count = own ? this.game().yourDeck() : this.game().opponentDeck();

      for(int i = 3; i >= 0; --i) {
         g.fill(x + i, y + i, x + w + i, y + h + i, -4346739);
      }

      DuelVisuals.back(g, x, y, w, h);
      DeckCounter.draw(g, count, x, y + (h - w) / 2, w);
   }

   /**
    * Before any change this is the snapshot LP. Afterwards it eases from lpFrom to lpTarget over
    * 430 ms, starting 820 ms after damageStarted; for example, started at 1000 and read at 2035, t
    * = (2035 - 1000 - 820) / 430 = 0.5.
    */
   private float displayedLp(int seat, long time) {
      if (this.lpTarget[seat] < 0) {
         return seat == 0 ? (float)this.game().yourLp() : (float)this.game().opponentLp();
      } else {
         float t = this.damageStarted[seat] == 0L ? 1.0F : Math.clamp((float)(time - this.damageStarted[seat] - 820L) / 430.0F, 0.0F, 1.0F);
         return this.lpFrom[seat] + (float)(this.lpTarget[seat] - this.lpFrom[seat]) * DuelVisuals.ease(t);
      }
   }

   /**
    * Each seat's floating number lives 1250 ms: it appears at 25%, flies from 40% to 70% toward
    * that seat's LP text while shrinking from 4.2 to 1.6 times, and fades over the last 15%.
    * Losses are shown with a minus sign and gains with a plus.
    */
   private void damage(GuiGraphicsExtractor g, long time) {
      for(int seat = 0; seat < 2; ++seat) {
         float t = (float)(time - this.damageStarted[seat]) / 1250.0F;
         if (this.damageAmount[seat] != 0 && !(t < 0.25F) && !(t >= 1.0F)) {
            float fly = DuelVisuals.ease(Math.clamp((t - 0.4F) / 0.3F, 0.0F, 1.0F));
            float scale = 4.2F - fly * 2.6F;
            String text = (this.damageAmount[seat] > 0 ? "−" : "+") + Math.abs(this.damageAmount[seat]);
            float destination = seat == 0 ? this.width / 2.0F - 130.0F : this.width / 2.0F + 137.0F;
            int x = Math.round(this.width / 2.0F + (destination - this.width / 2.0F) * fly - this.font.width(text) * scale / 2.0F);
            int y = Math.round(this.height / 2.0F - 15.0F + (20.0F - this.height / 2.0F + 15.0F) * fly);
            int alpha = Math.round(255.0F * Math.min(1.0F, (1.0F - t) / 0.15F));
            g.nextStratum();
            this.scaledText(g, text, x, y, scale, alpha << 24 | (this.damageAmount[seat] > 0 ? 16726856 : 6942125));
         }
      }

   }

   private void equipmentLabels(GuiGraphicsExtractor g, DuelGame.VisibleMonster monster, int x, int y) {
      List<String> lines = new ArrayList();
      boolean piercing = false;
      boolean direct = false;
      int extra = 0;
      int atk = 0;
      int def = 0;
      Integer fixedAtk = null;
      Integer fixedDef = null;

      // Combines all modifiers: piercing and direct are OR-ed, extra attacks add attacks - 1 each,
      // attack and defense bonuses add up, and for fixed values the last modifier that sets one
      // wins.
      for(EquipmentRules.Modifier mod : monster.equipment()) {
         piercing |= mod.piercing();
         direct |= mod.direct();
         extra += mod.attacks() - 1;
         atk += mod.attack();
         def += mod.defense();
         if (mod.fixedAttack() != null) {
            fixedAtk = mod.fixedAttack();
         }

         if (mod.fixedDefense() != null) {
            fixedDef = mod.fixedDefense();
         }
      }

      if (piercing) {
         lines.add(CardText.tr("ui.yugiohtcg.5ff92323e9"));
      }

      if (direct) {
         lines.add(CardText.tr("ui.yugiohtcg.ed31c789f0"));
      }

      // For example, modifiers with 2 attacks and 1 attack give extra = 1, shown as 2.
      if (extra > 0) {
         lines.add(extra + 1 + CardText.tr("ui.yugiohtcg.7260e1eb94"));
      }

      if (fixedAtk != null) {
         // A fixed value is shown with any flat bonus appended; for example, fixed 1000 with +300
         // reads "ATK =1000+300".
         lines.add("ATK =" + fixedAtk + (atk == 0 ? "" : (atk > 0 ? "+" + atk : Integer.toString(atk))));
      } else if (atk != 0) {
         lines.add(CardText.signed(atk, "ATK"));
      }

      if (fixedDef != null) {
         lines.add("DEF =" + fixedDef + (def == 0 ? "" : (def > 0 ? "+" + def : Integer.toString(def))));
      } else if (def != 0) {
         lines.add(CardText.signed(def, "DEF"));
      }

      // The modifier count line is added unconditionally, so any equipped monster shows at least
      // one label.
      lines.add(CardText.tr("ui.yugiohtcg.b2e669b7c6") + monster.equipment().size());
      int shown = lines.size();
      int w = Math.min(40, this.cardWidth - 8);
      int sx = x + this.cardWidth - 10;

      // Labels hang off the card's right edge, 40 px wide at most, and are pulled back so they
      // stay 2 px inside the screen; each line sits 11 px below the one before.
      sx = Math.min(this.width - w - 2, sx);

      for(int i = 0; i < shown; ++i) {
         String line = lines.get(i);
         int sy = y + 12 + i * 11;
         g.fill(sx, sy, sx + w, sy + 10, -283691218);
         CardRenderer.fitText(g, this.font, line, sx + 3, sy + 1, w - 6, -4131379);
      }

   }
}
