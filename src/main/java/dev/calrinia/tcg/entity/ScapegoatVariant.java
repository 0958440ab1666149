package dev.calrinia.tcg.entity;

/**
 * The color variants of the Scapegoat, with the id they are saved under and their wool color.
 */
public enum ScapegoatVariant {
    // Ordinary colors.
    YELLOW_LIGHT(2, "yellow_light", 0xEFD269),
    YELLOW_DARK(4, "yellow_dark", 0xE6A032),
    RED_LIGHT(3, "red_light", 0xEE7848),
    RED_DARK(5, "red_dark", 0xB73535),
    BLUE_LIGHT(0, "blue_light", 0x78B2E7),
    BLUE_DARK(6, "blue_dark", 0x356B99),
    PINK_LIGHT(1, "pink_light", 0xEDA2BB),
    PINK_DARK(7, "pink_dark", 0xBD547B),

    // The King: not passive, and larger.
    KING(8, "king", 0x9860BE),

    // Lamb colors.
    WHITE(9, "white", 0xEEE9DF),
    BEIGE(10, "beige", 0xE3BCA3),

    // Ghost variants.
    GHOST_YELLOW(11, "ghost_yellow", 0x805227),
    GHOST_RED(12, "ghost_red", 0x862E32),
    GHOST_BLUE(13, "ghost_blue", 0x29446E),
    GHOST_PINK(14, "ghost_pink", 0x65324F);

    /**
     * savedId is what gets stored, independent of declaration order: BLUE_LIGHT is 0 but declared
     * fifth. Ids must stay unique, since byId returns the first match.
     */
    public final int savedId;
    public final int wool;
    /** Name used in translation keys and item ids. */
    public final String id;

    ScapegoatVariant(int savedId, String id, int wool) {
        this.savedId = savedId;
        this.id = id;
        this.wool = wool;
    }

    public boolean ghost() {
        // Ghost status comes from the id prefix alone, so any variant whose id starts with
        // "ghost_" is a ghost.
        return id.startsWith("ghost_");
    }

    /** White and beige are the lamb colors. */
    public boolean lamb() {
        return this == WHITE || this == BEIGE;
    }

    /** The spawn-egg item id: blue light uses the plain scapegoat egg id. */
    public String eggId(boolean baby) {
        // PINK_DARK as a baby gives "scapegoat_pink_dark_baby_spawn_egg"; adult BLUE_LIGHT gives
        // "scapegoat_spawn_egg".
        return "scapegoat" + (this == BLUE_LIGHT ? "" : "_" + id) + (baby ? "_baby" : "") + "_spawn_egg";
    }

    public String translationKey() {
        return "entity.yugiohtcg." + "scapegoat." + id;
    }

    public static ScapegoatVariant byId(int id) {
        for (ScapegoatVariant variant : values()) if (variant.savedId == id) return variant;
        // Ids with no match, including unsaved or out-of-range ones, become BLUE_LIGHT.
        return BLUE_LIGHT;
    }
}
