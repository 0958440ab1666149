/*
 * Runs the client entrypoint after the mod's and checks client registrations by drawing through
 * them. A shared collector runs any submitted geometry straight into a Recorder, which adds each
 * vertex to the vertices list. The first test covers creature and bolt renderers, the duel fluid
 * textures, the portal cover and the white burst particle's lifetime. The second syncs server
 * creatures to client copies tick by tick and checks that exactly one charge sound plays per
 * creature while it charges or casts.
 */
package dev.calrinia.tcg.client;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.calrinia.tcg.TestHost;
import dev.calrinia.tcg.client.creature.CreatureRenderer;
import dev.calrinia.tcg.client.creature.DarkMagicBoltRenderer;
import dev.calrinia.tcg.dimension.DuelDimension;
import dev.calrinia.tcg.dimension.DuelFluids;
import dev.calrinia.tcg.dimension.DuelPortalBlockEntity;
import dev.calrinia.tcg.dimension.DuelPortals;
import dev.calrinia.tcg.entity.BlueEyesDragon;
import dev.calrinia.tcg.entity.BlueEyesParticles;
import dev.calrinia.tcg.entity.BlueEyesSounds;
import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.DarkMagicBolt;
import dev.calrinia.tcg.entity.DarkMagicianGirlSounds;
import dev.calrinia.tcg.entity.DarkMagicianSounds;
import dev.calrinia.tcg.entity.DuelCreature;
import dev.calrinia.tcg.entity.ModCreatures;
import dev.calrinia.tcg.entity.StaffMagicCaster;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.fabricmc.fabric.api.client.particle.v1.ParticleProviderRegistry;
import net.fabricmc.fabric.api.client.render.fluid.v1.FluidRenderingRegistry;
import net.fabricmc.fabric.api.client.rendering.v1.EntityRendererRegistry;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.resources.sounds.AbstractSoundInstance;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntitySpawnReason;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

class ClientRenderingTest {
    @BeforeAll
    static void client() throws Exception {
        // Loading TestHost runs its static initializer, which calls the mod's onInitialize once
        // per JVM.
        Class.forName(TestHost.class.getName()); // the mod's entrypoint runs before the client's, as in the host
        new CalriniaTcgClient().onInitializeClient();
    }

    /**
     * Filled by Recorder for every geometry the collector runs; cleared before each portal cell so
     * a cell's draw is seen alone.
     */
    private final List<Vec3> vertices = new ArrayList<>();
    /**
     * Renders each submitted geometry at once with the pose's last entry; the render type is
     * ignored.
     */
    private final SubmitNodeCollector collector = (pose, type, geometry) -> geometry.render(pose.last(), new Recorder());

    @Test
    void renderersFluidsPortalCoverAndParticlesAreRegistered() {
        var server = TestHost.server();
        var level = server.overworld();
        var context = new EntityRendererProvider.Context();
        for (CreatureKind kind : CreatureKind.values()) {
            // assertInstanceOf both checks the type and returns the cast renderer, so its model
            // can be read.
            CreatureRenderer<?> renderer = assertInstanceOf(CreatureRenderer.class, EntityRendererRegistry.get(ModCreatures.type(kind)).create(context));
            assertEquals(kind, renderer.getModel().adult.kind);
        }
        // The SCAPEGHOST type is drawn by the creature renderer, with SCAPEGOAT as its baby
        // model's kind.
        CreatureRenderer<?> ghost = assertInstanceOf(CreatureRenderer.class, EntityRendererRegistry.get(ModCreatures.SCAPEGHOST).create(context));
        assertEquals(CreatureKind.SCAPEGOAT, ghost.getModel().baby.kind);

        var bolt = new DarkMagicBolt(ModCreatures.DARK_MAGIC_BOLT, level);
        // Given motion along z and added to the level before its render state is made.
        bolt.setDeltaMovement(new Vec3(0, 0, .85));
        level.addFreshEntity(bolt);
        var boltRenderer = assertInstanceOf(DarkMagicBoltRenderer.class, EntityRendererRegistry.get(ModCreatures.DARK_MAGIC_BOLT).create(context));
        boltRenderer.submit(boltRenderer.createRenderState(bolt, 0), new PoseStack(), collector, null);
        assertTrue(!vertices.isEmpty(), "the bolt draws nothing");

        for (var fluid : List.of(DuelFluids.WATER, DuelFluids.FLOWING_WATER, DuelFluids.LAVA, DuelFluids.FLOWING_LAVA)) {
            var model = FluidRenderingRegistry.get(fluid);
            // Both water fluids use duel_water and both lava fluids duel_lava, and each fluid's
            // still and flowing materials share one texture.
            String texture = fluid == DuelFluids.WATER || fluid == DuelFluids.FLOWING_WATER ? "block/duel_water" : "block/duel_lava";
            assertEquals(texture, model.stillMaterial().texture().getPath());
            assertEquals(texture, model.flowingMaterial().texture().getPath());
        }

        // Of a lit gate's cells, the bottom corner alone draws the cover, over the whole opening.
        var gate = DuelPortals.createExit(level, new BlockPos(0, 70, 0), Direction.Axis.X);
        @SuppressWarnings("unchecked")
        var cover = (DuelPortalRenderer) ((BlockEntityRendererProvider<DuelPortalBlockEntity, DuelPortalRenderer.State>)
                BlockEntityRenderers.get(DuelDimension.PORTAL_ENTITY)).create(new BlockEntityRendererProvider.Context());
        int drawn = 0;
        // Every cell of the gate is drawn with the camera five blocks off along z; cells that draw
        // nothing are skipped, and exactly one must draw.
        for (int y = 0; y < gate.height(); y++) for (int x = 0; x < gate.width(); x++) {
            var portal = (DuelPortalBlockEntity) level.getBlockEntity(gate.at(x, y));
            var state = cover.createRenderState();
            cover.extractRenderState(portal, state, 0, Vec3.atCenterOf(gate.at(x, y)).add(0, 0, 5), null);
            vertices.clear();
            cover.submit(state, new PoseStack(), collector, null);
            if (vertices.isEmpty()) continue;
            drawn++;
            assertEquals(gate.bottom(), gate.at(x, y));
            // The cover is one quad 0.501 in front of the cell, spanning the whole width and
            // height. Coordinates are rounded to three places to absorb float error, e.g. 0.50099
            // becomes 0.501.
            assertEquals(List.of(new Vec3(0, 0, .501), new Vec3(gate.width(), 0, .501),
                    new Vec3(gate.width(), gate.height(), .501), new Vec3(0, gate.height(), .501)), vertices.stream()
                    .map(v -> new Vec3(Math.round(v.x * 1000) / 1000.0, Math.round(v.y * 1000) / 1000.0, Math.round(v.z * 1000) / 1000.0)).toList());
        }
        assertEquals(1, drawn);

        // The provider gets a sprite lookup that answers null, and the burst starts at height 70
        // with x speed 0.2.
        var burst = ParticleProviderRegistry.getInstance().get(BlueEyesParticles.WHITE_BURST).create(random -> null)
                .createParticle(BlueEyesParticles.WHITE_BURST, new ClientLevel(Level.OVERWORLD), 0, 70, 0, .2, 0, 0, RandomSource.create());
        int life = 0;
        // Ticks until the particle dies, capped at 100 so one that never dies still ends the loop;
        // a life of 17 to 24 ticks passes.
        while (burst.isAlive() && life < 100) {
            burst.tick();
            life++;
        }
        assertTrue(life > 16 && life <= 24, "white burst lived " + life);
        server.stop();
    }

    @Test
    void chargeSoundsPlayWhileTheDragonChargesAndTheMagesCast() {
        var server = TestHost.server();
        var level = server.overworld();
        var client = Minecraft.getInstance();
        // The client level uses the same dimension as the server level the fighters live in.
        client.level = new ClientLevel(level.dimension());
        List<DuelCreature> fighters = new ArrayList<>(), copies = new ArrayList<>();
        var events = List.of(BlueEyesSounds.CHARGE, DarkMagicianSounds.CHARGE, DarkMagicianGirlSounds.CHARGE);
        for (var type : List.of(ModCreatures.BLUE_EYES, ModCreatures.DARK_MAGICIAN, ModCreatures.DARK_MAGICIAN_GIRL)) {
            DuelCreature fighter = type.create(level, EntitySpawnReason.SPAWN_ITEM_USE);
            // Each fighter stands 40 blocks further along z (0.5, 40.5, 80.5), so the three fights
            // stay apart.
            fighter.setPos(0.5, 64, fighters.size() * 40 + .5);
            level.addFreshEntity(fighter);
            // Hit by a duelist who stands off, in sight and out of reach: the fight starts the charge.
            var foe = TestHost.join(server, "Duelist" + fighters.size());
            // Twelve blocks away on x at the same z: in sight but out of reach, as the comment
            // above says.
            foe.setPos(12, 64, fighter.getZ());
            fighter.hurtServer(level, level.damageSources().mobAttack(foe), 1);
            fighters.add(fighter);
            // The client's copy of the creature, as the host makes it when the creature comes in view.
            DuelCreature copy = type.create(client.level, EntitySpawnReason.LOAD);
            copy.setPos(fighter.position());
            client.level.addFreshEntity(copy);
            copies.add(copy);
        }
        List<Set<Object>> heard = List.of(new HashSet<>(), new HashSet<>(), new HashSet<>());
        boolean[] quiet = new boolean[3];
        for (int tick = 0; tick < 140; tick++) {
            // From tick 10 the girl's copy is gone, so her expected count becomes 0 even while the
            // server fighter still casts.
            if (tick == 10) { // the girl leaves the client's view mid-cast
                copies.get(2).discard();
                client.level.removeEntity(copies.get(2));
            }
            TestHost.tick(server, 1);
            // Each tick, the server fighters' dirty data is copied onto the client copies, as the
            // network would, before the client ticks.
            for (int i = 0; i < 3; i++) copies.get(i).getEntityData().assignValues(fighters.get(i).getEntityData().packDirty());
            client.tick();
            for (int i = 0; i < 3; i++) {
                var event = events.get(i);
                // Counts active sound instances of this creature's charge event only.
                var playing = client.getSoundManager().playing().stream()
                        .filter(s -> ((AbstractSoundInstance) s).getSound() == event && client.getSoundManager().isActive(s)).toList();
                // The sound is expected exactly while the client copy exists and the server
                // fighter charges (dragon) or casts (mages).
                boolean charging = !copies.get(i).isRemoved() && (i == 0
                        ? fighters.get(0) instanceof BlueEyesDragon d && d.charging()
                        : ((StaffMagicCaster) fighters.get(i)).casting());
                assertEquals(charging ? 1 : 0, playing.size(), event.location() + " at tick " + tick);
                heard.get(i).addAll(playing);
                // Becomes true once a sound was heard and then a tick had none, i.e. the sound
                // stopped.
                quiet[i] |= heard.get(i).size() > 0 && playing.isEmpty();
            }
        }
        assertTrue(quiet[0] && quiet[1] && quiet[2], "a charge sound never stopped");
        // heard collects distinct instances: one for the dragon's single charge, and two for the
        // Dark Magician because a second cast starts a new instance.
        assertEquals(1, heard.get(0).size(), "one charge, one sound");
        assertEquals(2, heard.get(1).size(), "the second cast sounds anew");
        server.stop();
    }

    /**
     * Records only positions and fails on any non-finite coordinate; colour, uv, overlay, light
     * and normal are ignored.
     */
    private final class Recorder implements VertexConsumer {
        @Override public VertexConsumer addVertex(float x, float y, float z) {
            assertTrue(Float.isFinite(x) && Float.isFinite(y) && Float.isFinite(z));
            vertices.add(new Vec3(x, y, z));
            return this;
        }
        @Override public VertexConsumer setColor(int r, int g, int b, int a) { return this; }
        @Override public VertexConsumer setColor(int argb) { return this; }
        @Override public VertexConsumer setUv(float u, float v) { return this; }
        @Override public VertexConsumer setOverlay(int overlay) { return this; }
        @Override public VertexConsumer setLight(int light) { return this; }
        @Override public VertexConsumer setNormal(float x, float y, float z) { return this; }
    }
}
