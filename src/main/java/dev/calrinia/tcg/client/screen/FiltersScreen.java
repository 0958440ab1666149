/*
 * Edits a card filter on its own screen and hands the result back through the callback when Done
 * is pressed. The constructor copies the six numeric bounds into text and the attribute, race and
 * frame choices into fields. The edit boxes and cycling buttons change only those copies. Done
 * turns the text back into numbers, passes a new filter to the callback and returns to the parent,
 * while closing any other way drops the edits.
 */
package dev.calrinia.tcg.client.screen;

import dev.calrinia.tcg.card.CardCatalog;
import dev.calrinia.tcg.card.CardDefinition;
import dev.calrinia.tcg.card.CardFilter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

final class FiltersScreen extends Screen {
  private final Screen parent;
  private final Consumer<CardFilter> apply;
  /**
   * Text for min and max attack, defense and stars, in that order; empty text means no bound.
   */
  private final String[] values = new String[6];
  private String attribute;
  private String race;
  private String frame;
  private final List<String> attributes;
  private final List<String> races;
  private int left;
  private int w;

  FiltersScreen(Screen parent, CardFilter filter, Consumer<CardFilter> apply) {
    super(Component.translatable("filters.yugiohtcg.title"));
    this.parent = parent;
    this.apply = apply;
    int[] numbers = {filter.minAttack(), filter.maxAttack(), filter.minDefense(), filter.maxDefense(), filter.minStars(), filter.maxStars()};
    // Negative bounds become empty text and number turns empty text back into -1, so an unset
    // bound survives the round trip.
    for (int i = 0; i < 6; i++) values[i] = numbers[i] < 0 ? "" : Integer.toString(numbers[i]);
    attribute = filter.attribute();
    race = filter.race();
    frame = filter.frame();
    attributes = new ArrayList<>();
    attributes.add("");
    // The list starts with an empty entry meaning all, then each distinct monster attribute in
    // sorted order; races are built the same way.
    attributes.addAll(CardCatalog.ALL.stream().filter(CardDefinition::isMonster).map(CardDefinition::attribute).distinct().sorted().toList());
    races = new ArrayList<>();
    races.add("");
    races.addAll(CardCatalog.ALL.stream().filter(CardDefinition::isMonster).map(CardDefinition::race).distinct().sorted().toList());
  }

  /**
   * Returns -1 for empty or non-numeric text, and for digits too large for an int.
   */
  private static int number(String text) {
    try {
      return Integer.parseInt(text);
    } catch (Exception e) {
      return -1;
    }
  }

  /**
   * Steps to the following option and wraps at the end; with three options and old at index 2, (2
   * + 1) % 3 gives 0. A value not in the list has index -1, so it also yields the first entry.
   */
  private String next(List<String> options, String old) {
    return options.get((options.indexOf(old) + 1) % options.size());
  }

  /**
   * The text is the category name and a colon, then either the all text for an empty value or the
   * translation of category + ".yugiohtcg." + value.
   */
  private String label(String category, String value) {
    return Component.translatable("filters.yugiohtcg." + category).getString() + ": "
        + (value.isEmpty() ? Component.translatable("screen.yugiohtcg.filter.all").getString()
            : Component.translatable((category.equals("frame") ? "frame" : category) + ".yugiohtcg." + value).getString());
  }

  protected void init() {
    w = Math.min(440, width - 30);
    left = (width - w) / 2;
    for (int i = 0; i < 6; i++) {
      int index = i;
      // Boxes fill two columns and three rows 32 pixels apart: i % 2 picks the column and i / 2
      // the row, so box 3 sits in the right column at y 84.
      EditBox input = new EditBox(font, left + i % 2 * (w / 2 + 3), 52 + i / 2 * 32, w / 2 - 6, 18, Component.translatable("filters.yugiohtcg.value." + i));
      input.setMaxLength(i >= 4 ? 2 : 6);
      input.setValue(values[i]);
      input.setResponder(v -> {
        // Non-digits are stripped, and the box is rewritten only when something was removed; a
        // repeat call then sees only digits and makes no further change.
        values[index] = v.replaceAll("[^0-9]", "");
        if (!v.equals(values[index])) input.setValue(values[index]);
      });
      addRenderableWidget(input);
    }
    addRenderableWidget(new AlbumButton(left, 151, w / 2 - 3, 20, Component.literal(label("attribute", attribute)), b -> {
      attribute = next(attributes, attribute);
      b.setMessage(Component.literal(label("attribute", attribute)));
    }));
    addRenderableWidget(new AlbumButton(left + w / 2 + 3, 151, w / 2 - 3, 20, Component.literal(label("race", race)), b -> {
      race = next(races, race);
      b.setMessage(Component.literal(label("race", race)));
    }));
    addRenderableWidget(new AlbumButton(left, 177, w, 20, Component.literal(label("frame", frame)), b -> {
      frame = next(List.of("", "normal", "effect", "fusion", "ritual", "equipment", "spell"), frame);
      b.setMessage(Component.literal(label("frame", frame)));
    }));
    addRenderableWidget(new AlbumButton(left, height - 27, 75, 20, Component.translatable("filters.yugiohtcg.clear"), b -> {
      Arrays.fill(values, "");
      frame = "";
      race = "";
      attribute = "";
      // Running init again makes the boxes and button labels show the cleared values.
      rebuildWidgets();
    }));
    addRenderableWidget(new AlbumButton(left + w - 85, height - 27, 85, 20, Component.translatable("gui.done"), b -> {
      // The callback gets the filter before the screen returns to its parent.
      apply.accept(new CardFilter(number(values[0]), number(values[1]), number(values[2]), number(values[3]), number(values[4]), number(values[5]), attribute, race, frame));
      onClose();
    }));
  }

  @Override
  public void onClose() {
    minecraft.gui.setScreen(parent);
  }

  @Override
  public boolean isPauseScreen() {
    return false;
  }

  @Override
  public void extractBackground(GuiGraphicsExtractor g, int mx, int my, float delta) {
    g.fillGradient(0, 0, width, height, 0xFF141727, 0xFF29213A);
  }

  @Override
  public void extractRenderState(GuiGraphicsExtractor g, int mx, int my, float delta) {
    g.centeredText(font, title, width / 2, 15, CardRenderer.GOLD);
    // Each caption sits 11 pixels above its box, in the same columns and rows as init.
    for (int i = 0; i < 6; i++) CardRenderer.fitText(g, font, Component.translatable("filters.yugiohtcg.value." + i).getString(), left + i % 2 * (w / 2 + 3), 41 + i / 2 * 32, w / 2 - 6, 0xFFC8BDD5);
    super.extractRenderState(g, mx, my, delta);
  }
}
