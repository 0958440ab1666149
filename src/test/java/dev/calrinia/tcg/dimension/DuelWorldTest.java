/*
 * Tests the duel dimension. It checks the biome source that maps wrapped biomes onto six duel
 * biomes, and the JSON data that joins the dimension, its biomes, placed features and sapling
 * trees. It also checks how creatures spawn around a player standing on a hand-built landscape.
 * The constructor registers an entity-load listener that records every DuelCreature loaded into
 * the duel level, with its position and game time, in spawns. The spawning tests read that list
 * after ticking the server. terrain, visitor, near and add build the scene and query it.
 */
package dev.calrinia.tcg.dimension;

import static org.junit.jupiter.api.Assertions.*;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.entity.CreatureHabitat;
import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.DuelCreature;
import dev.calrinia.tcg.entity.ModCreatures;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.Identifier;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.BiomeTags;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeSource;
import net.minecraft.world.level.biome.Biomes;
import net.minecraft.world.level.biome.Climate;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.portal.TeleportTransition;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The duel dimension's data and biomes, and its creatures appearing around the players in it. */
class DuelWorldTest {
    final MinecraftServer server = TestHost.server();
    final ServerLevel duel = server.getLevel(DuelDimension.LEVEL);
    /**
     * Filled by the load listener. It includes creatures placed by add as well as natural spawns,
     * which is why fullCapsStopNewCreatures expects exactly the 160 it added.
     */
    final List<Spawn> spawns = new ArrayList<>();

    record Spawn(DuelCreature creature, BlockPos pos, long time) {
    }

    DuelWorldTest() {
        // The listener compares the level with this instance's duel level, so loads into other
        // levels are ignored. Position and time are taken at load, before the creature moves.
        ServerEntityEvents.ENTITY_LOAD.register((entity, level) -> {
            if (entity instanceof DuelCreature c && level == duel) spawns.add(new Spawn(c, c.blockPosition(), level.getGameTime()));
        });
    }

    @AfterEach
    void stop() {
        server.stop();
    }

    @Test
    void theBiomeSourceMapsTheWrappedBiomesToItsSixDuelBiomes() {
        // Six distinct biome holders, one per category name. assertSame below checks for these
        // exact holders.
        Map<String, Holder<Biome>> duelBiomes = new HashMap<>();
        for (String name : new String[]{"plains", "desert", "mountain", "beach", "ocean", "forest"}) duelBiomes.put(name, Holder.direct(new Biome()));
        Map<Integer, Holder<Biome>> wrapped = new HashMap<>();
        // Each case is a wrapped biome key, an optional tag, and the expected category. Untagged
        // vanilla keys such as STONY_SHORE and BIRCH_FOREST must map by key, the tagged cases by
        // tag, and an untagged swamp falls to plains.
        Object[][] cases = {{Biomes.PLAINS, null, "plains"}, {Biomes.DESERT, null, "desert"}, {Biomes.FOREST, null, "forest"},
                {Biomes.BIRCH_FOREST, null, "forest"}, {Biomes.STONY_SHORE, null, "beach"}, {key("beach"), BiomeTags.IS_BEACH, "beach"},
                {key("deep_ocean"), BiomeTags.IS_OCEAN, "ocean"}, {key("badlands"), BiomeTags.IS_BADLANDS, "desert"},
                {key("jagged_peaks"), BiomeTags.IS_MOUNTAIN, "mountain"}, {key("swamp"), null, "plains"}};
        // The case index doubles as the x coordinate, because the wrapped source looks biomes up
        // by x alone.
        for (int i = 0; i < cases.length; i++) {
            Biome biome = new Biome();
            // Only cases with a tag call bind on their biome. The others stay untagged.
            if (cases[i][1] != null) ((net.minecraft.tags.TagKey<Biome>) cases[i][1]).bind(biome);
            wrapped.put(i, new Holder.Reference<>((ResourceKey<Biome>) cases[i][0], biome));
        }
        // A minimal wrapped source. getNoiseBiome ignores y, z and the sampler and returns the
        // holder stored under x.
        BiomeSource source = new BiomeSource() {
            protected com.mojang.serialization.MapCodec<? extends BiomeSource> codec() { return null; }
            protected Stream<Holder<Biome>> collectPossibleBiomes() { return wrapped.values().stream(); }
            public Holder<Biome> getNoiseBiome(int x, int y, int z, Climate.Sampler s) { return wrapped.get(x); }
        };
        DuelBiomeSource duelSource = new DuelBiomeSource(source, duelBiomes);
        for (int i = 0; i < cases.length; i++) {
            assertSame(duelBiomes.get((String) cases[i][2]), duelSource.getNoiseBiome(i, 0, 0, new Climate.Sampler()), "case " + i);
        }
        // However many wrapped biomes there are, the duel source offers only its six.
        assertEquals(6, duelSource.collectPossibleBiomes().distinct().count());
        duelBiomes.remove("ocean");
        // Without the ocean entry the map lacks a category, and construction must throw
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> new DuelBiomeSource(source, duelBiomes));
    }

    @Test
    void theDimensionFileJoinsTheClimateItsSixBiomesAndTheSaplingsTreesInTheForest() throws IOException {
        // The dimension's biome_source type must be the id under which DuelBiomeSource.CODEC is
        // registered.
        JsonObject source = data("dimension", "yugiohtcg:duel_monsters").getAsJsonObject("generator").getAsJsonObject("biome_source");
        assertEquals(BuiltInRegistries.BIOME_SOURCE.getKey(DuelBiomeSource.CODEC).toString(), source.get("type").getAsString());
        JsonObject biomes = source.getAsJsonObject("biomes");
        assertEquals(Set.of("plains", "desert", "mountain", "beach", "ocean", "forest"), biomes.keySet());
        // Loads each category's biome file only so that data asserts the file exists.
        for (String category : biomes.keySet()) data("worldgen/biome", biomes.get(category).getAsString());
        List<String> forest = new ArrayList<>();
        // features is an array of generation steps, each an array of placed-feature ids. The
        // configured feature behind each one is collected in order.
        for (JsonElement step : data("worldgen/biome", biomes.get("forest").getAsString()).getAsJsonArray("features")) {
            for (JsonElement placed : step.getAsJsonArray()) forest.add(data("worldgen/placed_feature", placed.getAsString()).get("feature").getAsString());
        }

        String fruit = BuiltInRegistries.TREE_DECORATOR_TYPE.getKey(DuelFruitDecorator.TYPE).toString();
        Block[][] trees = {{DuelDimension.SAPLING, DuelDimension.LOG, DuelDimension.LEAVES},
                {DuelDimension.SILVER_SAPLING, DuelDimension.SILVER_LOG, DuelDimension.SILVER_LEAVES},
                {DuelDimension.AMBER_SAPLING, DuelDimension.AMBER_LOG, DuelDimension.AMBER_LEAVES}};
        List<String> grown = new ArrayList<>();
        for (Block[] tree : trees) {
            // The tree feature id is the sapling's block id with _sapling replaced by _tree, so
            // each sapling names the tree it grows.
            String feature = BuiltInRegistries.BLOCK.getKey(tree[0]).toString().replace("_sapling", "_tree");
            grown.add(feature);
            JsonObject config = data("worldgen/configured_feature", feature).getAsJsonObject("config");
            assertEquals(BuiltInRegistries.BLOCK.getKey(tree[1]).toString(), config.getAsJsonObject("trunk_provider").getAsJsonObject("state").get("Name").getAsString());
            assertEquals(BuiltInRegistries.BLOCK.getKey(tree[2]).toString(), config.getAsJsonObject("foliage_provider").getAsJsonObject("state").get("Name").getAsString());
            List<String> decorators = new ArrayList<>();
            config.getAsJsonArray("decorators").forEach(d -> decorators.add(d.getAsJsonObject().get("type").getAsString()));
            // Only the first tree, the plain sapling's, carries exactly one decorator, the fruit
            // type. The silver and amber trees carry none.
            assertEquals(tree[0] == DuelDimension.SAPLING ? List.of(fruit) : List.of(), decorators, feature);
        }
        // The forest biome must place exactly the three sapling trees, in the same order as the
        // trees array.
        assertEquals(grown, forest);
    }

    /** data/<namespace>/<kind>/<path>.json of the id, which must be on the classpath. */
    static JsonObject data(String kind, String id) throws IOException {
        // Example: kind dimension with id yugiohtcg:duel_monsters reads
        // /data/yugiohtcg/dimension/duel_monsters.json. A missing file fails the assertion, naming
        // the kind and id.
        Identifier file = Identifier.parse(id);
        try (var in = DuelWorldTest.class.getResourceAsStream("/data/" + file.getNamespace() + "/" + kind + "/" + file.getPath() + ".json")) {
            assertNotNull(in, kind + " " + id);
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }

    static ResourceKey<Biome> key(String path) {
        // Keys in the vanilla namespace, for wrapped biomes that have no constant in Biomes.
        return ResourceKey.create(Registries.BIOME, Identifier.withDefaultNamespace(path));
    }

    /** Land of magic grass west of x=20 with caves under it; east of it sand cut by channels of water seven deep. */
    void terrain() {
        // Covers a 161 x 161 square around the player. West of x 20 there is grass at y 64 over
        // stone layers at 44 and 40 for cave spawns. To the east, x % 8 of 4..7 is a beach strip
        // with sand at 64, and 0..3 is a channel with a sand floor at 57 under water from 58 to
        // 64.
        for (int x = -80; x <= 80; x++) {
            for (int z = -80; z <= 80; z++) {
                if (x < 20) {
                    put(x, 64, z, DuelDimension.GRASS);
                    put(x, 44, z, DuelDimension.STONE);
                    put(x, 40, z, DuelDimension.STONE);
                } else if (x % 8 > 3) {
                    put(x, 64, z, DuelDimension.SAND);
                } else {
                    put(x, 57, z, DuelDimension.SAND);
                    // UPDATE_CLIENTS sends the change to clients without neighbour block updates.
                    // put uses the same flag.
                    for (int y = 58; y <= 64; y++) duel.setBlock(new BlockPos(x, y, z), DuelFluids.WATER_BLOCK.defaultBlockState(), Block.UPDATE_CLIENTS);
                }
            }
        }
    }

    void put(int x, int y, int z, Block block) {
        duel.setBlock(new BlockPos(x, y, z), block.defaultBlockState(), Block.UPDATE_CLIENTS);
    }

    ServerPlayer visitor() {
        ServerPlayer ana = TestHost.join(server, "Ana");
        // Places the player on the grass at x 0, z 0 in the duel level.
        ana.teleport(new TeleportTransition(duel, new Vec3(0.5, 65, 0.5), Vec3.ZERO, 0, 0, TeleportTransition.DO_NOTHING));
        return ana;
    }

    List<DuelCreature> near(ServerPlayer player) {
        // The box is inflated by 96, then filtered to a true distance under 96, so only the sphere
        // counts.
        return duel.getEntitiesOfClass(DuelCreature.class, new AABB(player.position(), player.position()).inflate(96), c -> c.distanceToSqr(player) < 96 * 96);
    }

    @Test
    void creaturesAppearEveryFortyTicksInTheirHabitatsInHerdsAndWithinTheirCaps() {
        terrain();
        ServerPlayer ana = visitor();
        // After 39 ticks nothing has spawned. The first spawn cycle falls on tick 40.
        TestHost.tick(server, 39);
        assertEquals(List.of(), spawns);
        // Rounds of ten cycles fill the caps; the creatures are cleared after each round.
        for (int cycle = 0; cycle < 40; cycle++) {
            TestHost.tick(server, 40);
            var species = new EnumMap<CreatureKind, Integer>(CreatureKind.class);
            var habitats = new EnumMap<CreatureHabitat, Integer>(CreatureHabitat.class);
            for (DuelCreature c : near(ana)) {
                species.merge(c.kind(), 1, Integer::sum);
                habitats.merge(CreatureHabitat.of(c.kind()), 1, Integer::sum);
            }
            // Per-kind limits near the player: 6 for SCAPEGOAT, 8 for KURIBOH and 2 for every
            // other kind.
            species.forEach((kind, n) -> assertTrue(n <= (kind == CreatureKind.SCAPEGOAT ? 6 : kind == CreatureKind.KURIBOH ? 8 : 2), kind + " x" + n));
            int[] caps = {22, 6, 8, 5, 8}; // land, beach, seabed, sky, cave
            habitats.forEach((habitat, n) -> assertTrue(n <= caps[habitat.ordinal()], habitat + " x" + n));
            assertTrue(near(ana).size() <= 40);
            if (cycle % 10 == 9) near(ana).forEach(DuelCreature::discard);
        }
        var seen = EnumSet.noneOf(CreatureHabitat.class);
        for (Spawn s : spawns) {
            CreatureHabitat habitat = CreatureHabitat.of(s.creature().kind());
            seen.add(habitat);
            // Each spawn falls on a multiple of 40 ticks, with at most four spawns sharing one
            // tick.
            assertEquals(0, s.time() % 40, "spawned on the fortieth tick");
            assertTrue(spawns.stream().filter(o -> o.time() == s.time()).count() <= 4, "four a cycle");
            double d = Vec3.atBottomCenterOf(s.pos()).distanceTo(ana.position());
            // Spawns land between 23 and 80 blocks from the player, always inside the 96 used by
            // near.
            assertTrue(d >= 23 && d <= 80, "distance " + d);
            BlockState below = duel.getBlockState(s.pos().below());
            String where = s.creature().kind() + " at " + s.pos();
            switch (habitat) {
                // Land and beach spawns stand on the surface at y 65. Seabed spawns stand on the
                // channel floor at y 58. Sky spawns float at 67..72. Cave spawns stand on stone
                // below 55.
                case LAND -> assertTrue(below.is(DuelDimension.GRASS) && s.pos().getY() == 65, where);
                case BEACH -> assertTrue(below.is(DuelDimension.SAND) && s.pos().getY() == 65, where);
                case SEABED -> assertTrue(below.is(DuelDimension.SAND) && s.pos().getY() == 58, where);
                case SKY -> assertTrue(s.pos().getY() >= 67 && s.pos().getY() <= 72, where);
                case CAVE -> assertTrue(below.is(DuelDimension.STONE) && s.pos().getY() < 55, where);
            }
            // A kind whose cluster size is over one must have a companion of the same kind,
            // spawned on the same tick, within 12 blocks.
            if (s.creature().getMaxSpawnClusterSize() > 1) {
                assertTrue(spawns.stream().anyMatch(o -> o != s && o.time() == s.time() && o.creature().kind() == s.creature().kind()
                        && Vec3.atBottomCenterOf(o.pos()).distanceTo(Vec3.atBottomCenterOf(s.pos())) <= 12), "herd of " + where);
            }
        }
        assertEquals(5, seen.size(), "every habitat got creatures: " + seen);
    }

    @Test
    void fullCapsStopNewCreatures() {
        terrain();
        ServerPlayer ana = visitor();
        // 160 Kuribohs at x 5000..5477, far beyond the player's 96-block range. Two full cycles
        // add none, so the level-wide limit is already met at 160.
        for (int i = 0; i < 160; i++) add(CreatureKind.KURIBOH, new BlockPos(5000 + 3 * i, 65, 0));
        TestHost.tick(server, 80);
        assertEquals(160, spawns.size(), "none beyond the level's cap");

        // Discards them and ticks once so the removals take effect before the list is cleared.
        spawns.forEach(s -> s.creature().discard());
        TestHost.tick(server, 1);
        spawns.clear();
        // 22 land creatures around the player: only other habitats may fill up.
        for (int i = 0; i < 22; i++) add(CreatureKind.KURIBOH, new BlockPos(-30 - i, 65, 30));
        TestHost.tick(server, 400);
        assertEquals(22, spawns.stream().filter(s -> CreatureHabitat.of(s.creature().kind()) == CreatureHabitat.LAND).count());
        assertTrue(spawns.size() > 22);
    }

    void add(CreatureKind kind, BlockPos pos) {
        // addFreshEntity fires the load event, so creatures added here also land in spawns.
        DuelCreature c = ModCreatures.type(kind).create(duel, EntitySpawnReason.COMMAND);
        c.setPos(Vec3.atBottomCenterOf(pos));
        duel.addFreshEntity(c);
    }
}
