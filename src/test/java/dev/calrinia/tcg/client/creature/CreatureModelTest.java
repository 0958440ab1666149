/*
 * Builds a CreatureRenderer per creature kind, poses its models through render states, and checks
 * that every bone value and posed vertex is a finite number. The first test runs adults and babies
 * of each kind through a list of poses ending in death. The second checks which parts each
 * scapegoat variant shows and that the king's cape moves. The third lets six creatures fight and
 * checks that charge, beam and cast effects are submitted exactly while they are active. The
 * collector counts submissions in submitted and runs each geometry into a Checked buffer.
 */
package dev.calrinia.tcg.client.creature;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.entity.BlueEyesDragon;
import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.CreatureRestStyle;
import dev.calrinia.tcg.entity.DuelCreature;
import dev.calrinia.tcg.entity.ModCreatures;
import dev.calrinia.tcg.entity.ScapegoatEntity;
import dev.calrinia.tcg.entity.ScapegoatVariant;
import dev.calrinia.tcg.entity.StaffMagicCaster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.entity.EntityType;

import org.junit.jupiter.api.Test;

class CreatureModelTest {
    /**
     * One renderer context, shared by every renderer the tests build.
     */
    private static final EntityRendererProvider.Context CONTEXT = new EntityRendererProvider.Context();
    /**
     * Counts geometry passed to the collector; the fight test resets it before each submit and
     * expects it to stay 0 while a creature is idle.
     */
    private int submitted;
    /** Does what the host's collector does with submitted geometry: runs it, here into a buffer that checks each vertex. */
    private final SubmitNodeCollector collector = (pose, type, geometry) -> {
        submitted++;
        geometry.render(pose.last(), new Checked());
    };

    @Test
    void everyKindAdultAndBabyIsBuiltAndAnimatedThroughEveryPose() {
        var server = TestHost.server();
        // Base poses, in order: neutral, walking, flying with bank, swimming, attacking, roaring
        // and hurt; one pose per rest style and then death are appended after them.
        List<Consumer<CreatureRenderState>> poses = new ArrayList<>(List.of(s -> { },
                s -> { s.walkAnimationPos = 7; s.walkAnimationSpeed = 1; },
                s -> { s.flightSpeed = 1; s.bank = .4f; },
                s -> { s.swimming = true; s.swimWaterHeight = .8f; },
                s -> s.attackAge = 14, s -> s.roarAge = 30, s -> s.hurtAge = 4));
        for (var style : CreatureRestStyle.values()) poses.add(s -> { s.restStyle = style; s.restAmount = .7f; });
        // Death goes last, so the first and last body readings compare the neutral pose with
        // dying.
        poses.add(s -> s.deathTime = 30);
        for (CreatureKind kind : CreatureKind.values()) {
            var renderer = new CreatureRenderer<DuelCreature>(CONTEXT, kind);
            for (boolean baby : new boolean[]{false, true}) {
                String what = kind + (baby ? " baby" : "");
                DuelCreature creature = spawn(server.overworld(), ModCreatures.type(kind), baby, 0);
                // The model holds both rigs; after each submit, only the rig matching baby may be
                // visible.
                CreatureRig rig = baby ? renderer.getModel().baby : renderer.getModel().adult;
                CreatureRig hidden = baby ? renderer.getModel().adult : renderer.getModel().baby;
                assertTrue(rig.baby == baby && hidden.baby != baby, what);
                List<float[]> body = new ArrayList<>();
                for (var pose : poses) {
                    // A fresh state for each pose at partial tick 0.5, so no pose's changes carry
                    // into the next.
                    var state = renderer.createRenderState(creature, .5f);
                    pose.accept(state);
                    renderer.submit(state, new PoseStack(), collector, null);
                    assertTrue(rig.mesh.root.visible && !hidden.mesh.root.visible, what);
                    assertTrue(checkPosed(rig, what) > 0, what + " has no geometry");
                    ModelPart b = rig.mesh.bones.get("body");
                    // Records the body bone's height and x and z rotation for the
                    // neutral-versus-death comparison.
                    body.add(new float[]{b.y, b.xRot, b.zRot});
                }
                assertTrue(!Arrays.equals(body.getFirst(), body.getLast()), what + " does not die");
            }
        }
        server.stop();
    }

    @Test
    void scapegoatVariantsShowTheirPartsAndTheKingsCapeWaves() {
        var server = TestHost.server();
        var renderer = new CreatureRenderer<DuelCreature>(CONTEXT, CreatureKind.SCAPEGOAT);
        for (var variant : ScapegoatVariant.values()) {
            for (boolean baby : new boolean[]{false, true}) {
                var goat = (ScapegoatEntity) spawn(server.overworld(), ModCreatures.sheepType(variant), baby, 0);
                goat.setVariant(variant);
                CreatureRig rig = baby ? renderer.getModel().baby : renderer.getModel().adult;
                List<Double> cape = new ArrayList<>();
                // Age 3 is drawn calm and age 40 fleeing, both walking, to give the cape two
                // different moments.
                for (float age : new float[]{3, 40}) {
                    var state = renderer.createRenderState(goat, .5f);
                    state.ageInTicks = age;
                    state.fleeing = age > 10;
                    state.walkAnimationSpeed = 1;
                    renderer.submit(state, new PoseStack(), collector, null);
                    assertTrue(renderer.getTextureLocation(state).getPath().endsWith("/" + variant.id), variant.id);
                    checkPosed(rig, variant.id);
                    double[] drape = {0};
                    // Sums each cape cube's maxZ weighted by its index plus one; a moved cube
                    // changes the sum, which the KING check relies on.
                    rig.mesh.bones.get("king_cape").visit(new PoseStack(), (p, path, i, cube) -> drape[0] += cube.maxZ * (i + 1));
                    cape.add(drape[0]);
                }
                var bones = rig.mesh.bones;
                String what = variant.id + (baby ? " baby" : "");
                // Only KING shows the crown; ghost variants show the wisp; lambs show lamb horns;
                // all others except KING show sheep horns.
                assertEquals(variant == ScapegoatVariant.KING, bones.get("king_crown").visible, what);
                assertEquals(variant.ghost(), bones.get("ghost_wisp").visible, what);
                assertEquals(variant.lamb(), bones.get("lamb_horn_1").visible, what);
                assertEquals(variant != ScapegoatVariant.KING && !variant.lamb(), bones.get("sheep_horn_1").visible, what);
                if (variant == ScapegoatVariant.KING) assertNotEquals(cape.get(0), cape.get(1), "the cape does not move");
            }
        }
        server.stop();
    }

    @Test
    void blueEyesChargeAndBreathAndTheMagesCastAreShownFromTheirOwnFight() {
        var server = TestHost.server();
        ServerLevel level = server.overworld();
        List<DuelCreature> fighters = new ArrayList<>();
        for (boolean baby : new boolean[]{false, true}) {
            // fighters.size() is read before each add, so the six stand at z 0, 40, 80, 120, 160
            // and 200: adults first, then babies.
            fighters.add(spawn(level, ModCreatures.BLUE_EYES, baby, fighters.size() * 40));
            fighters.add(spawn(level, ModCreatures.DARK_MAGICIAN, baby, fighters.size() * 40));
            fighters.add(spawn(level, ModCreatures.DARK_MAGICIAN_GIRL, baby, fighters.size() * 40));
        }
        for (var fighter : fighters) {
            // Each is hit by its own duelist, who stands off in sight and out of reach.
            var foe = TestHost.join(server, "Duelist" + fighter.getId());
            foe.setPos(12, 64, fighter.getZ());
            fighter.hurtServer(level, level.damageSources().mobAttack(foe), 1);
        }
        var renderers = fighters.stream().map(f -> new CreatureRenderer<DuelCreature>(CONTEXT, f.kind())).toList();
        int[] shown = new int[fighters.size()], beams = new int[fighters.size()], idle = new int[fighters.size()];
        for (int tick = 0; tick < 130; tick++) {
            TestHost.tick(server, 1);
            for (int i = 0; i < fighters.size(); i++) {
                var fighter = fighters.get(i);
                var renderer = renderers.get(i);
                var state = renderer.createRenderState(fighter, .5f);
                submitted = 0;
                renderer.submit(state, new PoseStack(), collector, null);
                // A dragon counts as active while charging or while its beam is younger than
                // BEAM_TICKS; a mage counts as active while casting.
                boolean active = fighter instanceof BlueEyesDragon dragon
                        ? dragon.charging() || dragon.beamAge(.5f) < BlueEyesDragon.BEAM_TICKS
                        : ((StaffMagicCaster) fighter).casting();
                String what = fighter.kind() + (fighter.isBaby() ? " baby" : "") + " at tick " + tick;
                assertEquals(active, submitted > 0, what);
                CreatureRig rig = fighter.isBaby() ? renderer.getModel().baby : renderer.getModel().adult;
                checkPosed(rig, what);
                if (active) shown[i]++;
                else idle[i]++;
                // Once charging has lasted 25 ticks, the jaw must sit at 0.6 radians, within 1e-4.
                if (fighter instanceof BlueEyesDragon dragon && dragon.charging() && state.chargeAge >= 25) {
                    // Fully charged: head level to the aim, jaw wide open.
                    assertEquals(.6f, rig.mesh.bones.get("jaw").xRot, 1e-4f, what);
                }
                if (state.beamAge < BlueEyesDragon.BEAM_TICKS) beams[i]++;
            }
        }
        for (int i = 0; i < fighters.size(); i++) {
            String what = fighters.get(i).kind() + (fighters.get(i).isBaby() ? " baby" : "");
            // Within 130 ticks, each fighter must have both active and idle ticks, and every
            // dragon must have fired at least once.
            assertTrue(shown[i] > 0 && idle[i] > 0, what + " never cast or never rested");
            if (fighters.get(i) instanceof BlueEyesDragon) assertTrue(beams[i] > 0, what + " never fired");
        }
        server.stop();
    }

    private static DuelCreature spawn(ServerLevel level, EntityType<? extends DuelCreature> type, boolean baby, int z) {
        // SPAWN_ITEM_USE, with baby set before the creature is added at x 0.5, y 64 and z + 0.5.
        DuelCreature creature = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
        creature.setBaby(baby);
        creature.setPos(0.5, 64, z + 0.5);
        level.addFreshEntity(creature);
        return creature;
    }

    /** Every bone's pose and every posed vertex must be a number; answers the polygon count. */
    private static int checkPosed(CreatureRig rig, String what) {
        rig.mesh.bones.forEach((name, p) -> {
            for (float v : new float[]{p.x, p.y, p.z, p.xRot, p.yRot, p.zRot, p.xScale, p.yScale, p.zScale})
                assertTrue(Float.isFinite(v), what + " bone " + name);
        });
        int[] polygons = {0};
        // Walks the cubes from the root and counts their polygons, sending each vertex through the
        // pose transform into a Checked buffer.
        rig.mesh.root.visit(new PoseStack(), (pose, path, index, cube) -> {
            for (var polygon : cube.polygons) {
                polygons[0]++;
                for (var v : polygon.vertices()) new Checked().addVertex(pose, v.worldX(), v.worldY(), v.worldZ());
            }
        });
        return polygons[0];
    }

    private static final class Checked implements VertexConsumer {
        /**
         * Fails on any non-finite value and returns a new buffer; integer colour, overlay and
         * light values are not checked.
         */
        private static VertexConsumer check(float... values) {
            for (float v : values) assertTrue(Float.isFinite(v), "vertex data is not a number");
            return new Checked();
        }
        @Override public VertexConsumer addVertex(float x, float y, float z) { return check(x, y, z); }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setColor(int argb) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return check(u, v); }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int light) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return check(x, y, z); }
    }
}
