/*
 * Chooses an idle pose from a creature's body type and decodes a stored pose number back into a
 * constant.
 */
package dev.calrinia.tcg.entity;

import java.util.Set;

import net.minecraft.util.RandomSource;

/**
 * How a creature settles when it decides to idle.
 */
public enum CreatureRestStyle {
    /**
     * fromId decodes by ordinal, so reordering or inserting constants changes what stored numbers
     * mean; ground never picks LEDGE.
     */
    SETTLED, CROSS_LEGGED, SIDE_SEATED, KNEELING, LEDGE, ANIMAL_SIT, LYING;

    /**
     * The exclusions run first, so NEKOGAL_2, ZOA and METALZOA are never humanoid even if their
     * profile anatomy is in the set below.
     */
    public static boolean humanoid(CreatureKind kind) {
        if (kind == CreatureKind.NEKOGAL_2 || kind == CreatureKind.ZOA || kind == CreatureKind.METALZOA) return false;
        if (kind.family == CreatureKind.Family.MAGE || kind.family == CreatureKind.Family.HERO
                || kind.family == CreatureKind.Family.CLOCK) return true;
        if (kind == CreatureKind.WILMEE || kind == CreatureKind.THUNDER_KID || kind == CreatureKind.MECH_MOLE_ZOMBIE) return true;
        return kind.profile() != null && Set.of("warrior", "woman", "clown", "fairy", "demon", "golem", "guardian")
                .contains(kind.profile().anatomy());
    }

    public static boolean quadruped(CreatureKind kind) {
        return kind.dragon() || kind == CreatureKind.SCAPEGOAT || kind == CreatureKind.NEKOGAL_2
                || kind == CreatureKind.ZOA || kind == CreatureKind.METALZOA
                || kind.profile() != null && Set.of("beast", "turtle", "centaur").contains(kind.profile().anatomy());
    }

    /**
     * Humanoid is tested before quadruped, so a kind that is both gets a seated pose;
     * DARK_MAGICIAN, a MAGE, gets KNEELING when nextInt(4) returns 2.
     */
    public static CreatureRestStyle ground(CreatureKind kind, RandomSource random) {
        if (humanoid(kind)) {
            CreatureRestStyle[] styles = {CROSS_LEGGED, SIDE_SEATED, KNEELING, LYING};
            return styles[random.nextInt(styles.length)];
        }
        if (quadruped(kind)) return random.nextBoolean() ? ANIMAL_SIT : LYING;
        return SETTLED;
    }

    /**
     * Any number outside 0 to 6, such as -1 or 7, falls back to SETTLED.
     */
    public static CreatureRestStyle fromId(int id) {
        return id >= 0 && id < values().length ? values()[id] : SETTLED;
    }
}
