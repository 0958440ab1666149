/*
 * Catalogues every duel monster and answers the body questions other entity code asks of it:
 * whether a kind is a dragon, flies, has wings, lives in water or stays passive. Ten kinds carry
 * hand-set family, size, health and damage. Every other constant is built from its id alone and
 * copies those numbers from the CreatureProfile loaded from JSON. The predicates test the family
 * first and read the profile only for EXPANSION kinds, so the hand-set ten never depend on profile
 * flags. Changing an id changes both the JSON entry a kind maps to and the sound identifiers built
 * from it.
 */
package dev.calrinia.tcg.entity;

/**
 * Every creature kind with its family and base size and stats. Expansion kinds take theirs from
 * the anatomy profile.
 */
public enum CreatureKind {
    /**
     * The ten hand-set kinds pass width, height, health and damage directly, and the int literals
     * for health and damage widen to double; BLUE_EYES has the largest box here, 2.2 by 2.8, and
     * the highest health, 120.
     */
    BLUE_EYES("blue_eyes_white_dragon", Family.DRAGON, 2.2F, 2.8F, 120, 14),
    DARK_MAGICIAN("dark_magician", Family.MAGE, 0.75F, 2.25F, 70, 10),
    DARK_MAGICIAN_GIRL("dark_magician_girl", Family.MAGE, 0.65F, 1.95F, 60, 8),
    RED_EYES("red_eyes_black_dragon", Family.DRAGON, 2.0F, 2.5F, 100, 12),
    BABY_DRAGON("baby_dragon", Family.DRAGON, 1.15F, 1.55F, 40, 5),
    THOUSAND_DRAGON("thousand_dragon", Family.DRAGON, 2.1F, 2.6F, 110, 13),
    AVIAN("elemental_hero_avian", Family.HERO, 0.8F, 2.1F, 65, 8),
    TIME_WIZARD("time_wizard", Family.CLOCK, 0.85F, 1.3F, 35, 4),
    KURIBOH("kuriboh", Family.FURBALL, 0.85F, 0.95F, 25, 3),
    WINGED_KURIBOH("winged_kuriboh", Family.FURBALL, 0.85F, 0.95F, 25, 3),

    /**
     * From here on each constant uses the one-argument constructor, so its family is EXPANSION and
     * its numbers are read from creatures.json while the enum initialises; an id with no entry
     * there makes the whole enum fail, not just this kind.
     */
    SUMMONED_SKULL("summoned_skull"),
    BLACK_LUSTER_SOLDIER("black_luster_soldier"),
    BUSTER_BLADER("buster_blader"),
    METEOR_BLACK_DRAGON("meteor_black_dragon"),
    METALZOA("metalzoa"),
    ZOA("zoa"),
    MYSTICAL_SAND("mystical_sand"),
    MYSTICAL_ELF("mystical_elf"),
    BLACK_SKULL_DRAGON("black_skull_dragon"),
    PERFECTLY_ULTIMATE_GREAT_MOTH("perfectly_ultimate_great_moth"),
    BLUE_EYES_ULTIMATE_DRAGON("blue_eyes_ultimate_dragon"),
    GATE_GUARDIAN("gate_guardian"),
    MUSHROOM_MAN("mushroom_man"),
    FLAME_SWORDSMAN("flame_swordsman"),
    JUDGE_MAN("judge_man"),
    GAIA_THE_FIERCE_KNIGHT("gaia_the_fierce_knight"),
    GAIA_THE_DRAGON_CHAMPION("gaia_the_dragon_champion"),
    CURSE_OF_DRAGON("curse_of_dragon"),
    DRAGON_PIPER("dragon_piper"),
    CELTIC_GUARDIAN("celtic_guardian"),
    TORIKE("torike"),
    SANGAN("sangan"),
    LARVAE_MOTH("larvae_moth"),
    GOKIBORE("gokibore"),
    HERCULES_BEETLE("hercules_beetle"),
    BASIC_INSECT("basic_insect"),
    BIG_INSECT("big_insect"),
    KILLER_NEEDLE("killer_needle"),
    GREAT_MOTH("great_moth"),
    HARPIE_LADY("harpie_lady"),
    GIANT_SOLDIER_OF_STONE("giant_soldier_of_stone"),
    MEGAZOWLER("megazowler"),
    URABY("uraby"),
    CRAWLING_DRAGON_2("crawling_dragon_2"),
    KING_OF_YAMIMAKAI("king_of_yamimakai"),
    CATAPULT_TURTLE("catapult_turtle"),
    MYSTIC_HORSEMAN("mystic_horseman"),
    RABID_HORSEMAN("rabid_horseman"),
    CRAWLING_DRAGON("crawling_dragon"),
    CRASS_CLOWN("crass_clown"),
    ARMORED_ZOMBIE("armored_zombie"),
    DRAGON_ZOMBIE("dragon_zombie"),
    PUMPKING_THE_KING_OF_GHOSTS("pumpking_the_king_of_ghosts"),
    NIGHTMARE_SCORPION("nightmare_scorpion"),
    DARK_PLANT("dark_plant"),
    FAITH_BIRD("faith_bird"),
    SPIKED_SNAIL("spiked_snail"),
    MONSTER_EGG("monster_egg"),
    FIREGRASS("firegrass"),
    MAN_EATER("man_eater"),
    LORD_OF_ZEMIA("lord_of_zemia"),
    ANCIENT_JAR("ancient_jar"),
    DARKFIRE_DRAGON("darkfire_dragon"),
    BIG_EYE("big_eye"),
    HURRICAIL("hurricail"),
    FIRE_EYE("fire_eye"),
    MONSTURTLE("monsturtle"),
    DARK_SHADE("dark_shade"),
    FIEND_REFLECTION_2("fiend_reflection_2"),
    LALA_LI_OON("lala_li_oon"),
    KEY_MACE("key_mace"),
    TURTLE_TIGER("turtle_tiger"),
    DORON("doron"),
    MECH_MOLE_ZOMBIE("mech_mole_zombie"),
    HAPPY_LOVER("happy_lover"),
    PENGUIN_KNIGHT("penguin_knight"),
    PETIT_DRAGON("petit_dragon"),
    ARCHFIEND_MARMOT_OF_NEFARIOUSNESS("archfiend_marmot_of_nefariousness"),
    PETIT_ANGEL("petit_angel"),
    HINOTAMA_SOUL("hinotama_soul"),
    WINGED_CLEAVER("winged_cleaver"),
    THUNDER_KID("thunder_kid"),
    MEOTOKO("meotoko"),
    HOURGLASS_OF_LIFE("hourglass_of_life"),
    HANIWA("haniwa"),
    YASHINOKI("yashinoki"),
    THE_DRDEK("the_drdek"),
    DISSOLVEROCK("dissolverock"),
    MEDA_BAT("meda_bat"),
    ROOT_WATER("root_water"),
    PREVENT_RAT("prevent_rat"),
    ROCK_OGRE_GROTTO_2("rock_ogre_grotto_2"),
    WING_EGG_ELF("wing_egg_elf"),
    MAVELUS("mavelus"),
    ANCIENT_TREE_OF_ENLIGHTENMENT("ancient_tree_of_enlightenment"),
    UNKNOWN_WARRIOR_OF_FIEND("unknown_warrior_of_fiend"),
    GORGON_EGG("gorgon_egg"),
    GROUND_ATTACKER_BUGROTH("ground_attacker_bugroth"),
    PETIT_MOTH("petit_moth"),
    MYSTICAL_SHEEP_2("mystical_sheep_2"),
    SERPENT_MARAUDER("serpent_marauder"),
    BIO_PLANT("bio_plant"),
    YAMADRON("yamadron"),
    SEIYARYU("seiyaryu"),
    FLYING_PENGUIN("flying_penguin"),
    MILLENNIUM_SHIELD("millennium_shield"),
    FAIRYS_GIFT("fairys_gift"),
    LABYRINTH_WALL("labyrinth_wall"),
    FIEND_S_MIRROR("fiend_s_mirror"),
    JIRAI_GUMO("jirai_gumo"),
    SANGA_OF_THE_THUNDER("sanga_of_the_thunder"),
    KAZEJIN("kazejin"),
    SUIJIN("suijin"),
    DUNGEON_WORM("dungeon_worm"),
    LA_JINN_THE_MYSTICAL_GENIE_OF_THE_LAMP("la_jinn_the_mystical_genie_of_the_lamp"),
    PARROT_DRAGON("parrot_dragon"),
    BICKURIBOX("bickuribox"),
    HARPIES_PET_DRAGON("harpies_pet_dragon"),
    STEEL_SCORPION("steel_scorpion"),
    LEGHUL("leghul"),
    OOGUCHI("ooguchi"),
    METAL_DRAGON("metal_dragon"),
    KARAKURI_SPIDER("karakuri_spider"),
    MECHANICALCHASER("mechanicalchaser"),
    SKY_DRAGON("sky_dragon"),
    THUNDER_DRAGON("thunder_dragon"),
    KAISER_DRAGON("kaiser_dragon"),
    STONE_GHOST("stone_ghost"),
    BOLT_ESCARGOT("bolt_escargot"),
    BOLT_PENGUIN("bolt_penguin"),
    ELECTRIC_SNAKE("electric_snake"),
    SKULL_RED_BIRD("skull_red_bird"),
    CRIMSON_SUNBIRD("crimson_sunbird"),
    SOUL_HUNTER("soul_hunter"),
    INSECT_SOLDIERS_OF_THE_SKY("insect_soldiers_of_the_sky"),
    GARVAS("garvas"),
    AMEBA("ameba"),
    BOO_KOO("boo_koo"),
    RAINBOW_FLOWER("rainbow_flower"),
    HOSHININGEN("hoshiningen"),
    WILMEE("wilmee"),
    KATTAPILLAR("kattapillar"),
    MAN_EATER_BUG("man_eater_bug"),
    FUNGI_OF_THE_MUSK("fungi_of_the_musk"),
    CYBER_SAURUS("cyber_saurus"),
    BRACCHIO_RAIDUS("bracchio_raidus"),
    PRISMAN("prisman"),
    BEAN_SOLDIER("bean_soldier"),
    CANNON_SOLDIER("cannon_soldier"),
    STAR_BOY("star_boy"),
    FLAME_CEREBRUS("flame_cerebrus"),
    KWAGAR_HERCULES("kwagar_hercules"),
    MECHALEON("mechaleon"),
    MEGA_THUNDERBALL("mega_thunderball"),
    SLIME_TOAD("slime_toad"),
    DARK_ELF("dark_elf"),
    POT_THE_TRICK("pot_the_trick"),
    WRETCHED_GHOST_OF_THE_ATTIC("wretched_ghost_of_the_attic"),
    NEEDLE_WORM("needle_worm"),
    TRAKODON("trakodon"),
    B_DRAGON_JUNGLE_KING("b_dragon_jungle_king"),
    GIANT_SCORPION_OF_THE_TUNDRA("giant_scorpion_of_the_tundra"),
    ABYSS_FLOWER("abyss_flower"),
    TENTACLE_PLANT("tentacle_plant"),
    LIVING_VASE("living_vase"),
    VIOLENT_RAIN("violent_rain"),
    TENDERNESS("tenderness"),
    PENGUIN_SOLDIER("penguin_soldier"),
    FAIRY_DRAGON("fairy_dragon"),
    SHINING_FRIENDSHIP("shining_friendship"),
    HIROS_SHADOW_SCOUT("hiros_shadow_scout"),
    TWIN_HEADED_THUNDER_DRAGON("twin_headed_thunder_dragon"),
    HOURGLASS_OF_COURAGE("hourglass_of_courage"),
    ROCK_SPIRIT("rock_spirit"),
    SNAKEYASHI("snakeyashi"),
    NEKOGAL_2("nekogal_2"),
    ARMORED_RAT("armored_rat"),
    WINGED_EGG_OF_NEW_LIFE("winged_egg_of_new_life"),
    TRENT("trent"),
    MYSTICAL_SHEEP_1("mystical_sheep_1"),
    FLAME_VIPER("flame_viper"),
    HUNGRY_BURGER("hungry_burger"),
    SENGENJIN("sengenjin"),
    TRI_HORNED_DRAGON("tri_horned_dragon"),
    SERPENT_NIGHT_DRAGON("serpent_night_dragon"),
    COSMO_QUEEN("cosmo_queen"),
    CRAB_TURTLE("crab_turtle"),
    METEOR_DRAGON("meteor_dragon"),
    FIREWING_PEGASUS("firewing_pegasus"),
    MAGICIAN_OF_BLACK_CHAOS("magician_of_black_chaos"),
    SCAPEGOAT("scapegoat");

    /**
     * Only the hand-set kinds use DRAGON, MAGE, HERO, CLOCK and FURBALL; EXPANSION is the marker
     * every predicate below uses to defer to the profile.
     */
    public enum Family {
        DRAGON, MAGE, HERO, CLOCK, FURBALL, EXPANSION
    }

    /**
     * The id is the key into creatures.json and the middle part of each sound identifier, for
     * example creature.kuriboh.roar.
     */
    public final String id;
    public final Family family;
    /**
     * These four are fixed at construction; for expansion kinds they are read once from the
     * profile, so later profile() calls do not change them.
     */
    public final float width;
    public final float height;
    public final double health;
    public final double damage;

    CreatureKind(String id, Family family, float width, float height, double health, double damage) {
        this.id = id;
        this.family = family;
        this.width = width;
        this.height = height;
        this.health = health;
        this.damage = damage;
    }

    /**
     * Reading the profile inside the constructor makes CreatureProfile load its JSON during this
     * enum's class initialisation, so a failing load surfaces as an error the first time any
     * creature kind is touched.
     */
    CreatureKind(String id) {
        this.id = id;
        family = Family.EXPANSION;
        CreatureProfile p = CreatureProfile.of(id);
        this.width = p.width();
        this.height = p.height();
        this.health = p.health();
        this.damage = p.damage();
    }

    /**
     * Looks the profile up again on every call instead of storing it, and returns null for an id
     * with no JSON entry, which the rest-style checks guard against.
     */
    public CreatureProfile profile() {
        return CreatureProfile.of(id);
    }
    /**
     * Both are false for every hand-set kind whatever the JSON says, because the family test
     * short-circuits before the profile is read.
     */
    public boolean aquatic() { return family == Family.EXPANSION && profile().water(); }
    public boolean passive() { return family == Family.EXPANSION && profile().passive(); }

    /**
     * && binds tighter than ||, so this reads DRAGON, or EXPANSION with the profile's dragon flag;
     * BABY_DRAGON is true by family, DARK_MAGICIAN is false, and a hand-set kind never reads its
     * profile here.
     */
    public boolean dragon() { return family == Family.DRAGON || family == Family.EXPANSION && profile().dragon(); }

    /**
     * Hand-set kinds fly when they are dragons or are WINGED_KURIBOH or AVIAN, so RED_EYES flies
     * and KURIBOH does not; expansion kinds take the JSON flag alone, even when their dragon flag
     * is set.
     */
    public boolean flies() {
        return family == Family.EXPANSION ? profile().flies() : dragon() || this == WINGED_KURIBOH || this == AVIAN;
    }

    /**
     * For hand-set kinds wings follow flight, so the dragons, WINGED_KURIBOH and AVIAN have wings
     * and the rest do not; expansion kinds use a separate wings flag, so a profile can fly without
     * wings or have wings without flying.
     */
    public boolean hasWings() { return family == Family.EXPANSION ? profile().wings() : flies() || this == AVIAN; }
}
