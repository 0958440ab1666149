/*
 * Covers the inside of a duel portal with one translucent, full-bright quad. extractRenderState
 * reads the world each frame: it exits unless this block is the gate's bottom corner, asks
 * DuelPortals for the gate size and records which side of the gate the camera is on. submit then
 * turns that State into four vertices in block-local space. A width of 0 in the State is the only
 * signal between the two steps that nothing should be drawn.
 */
package dev.calrinia.tcg.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import dev.calrinia.tcg.CalriniaTcg;
import dev.calrinia.tcg.dimension.DuelDimension;
import dev.calrinia.tcg.dimension.DuelPortalBlock;
import dev.calrinia.tcg.dimension.DuelPortalBlockEntity;
import dev.calrinia.tcg.dimension.DuelPortals;

import net.minecraft.client.renderer.SubmitNodeCollector;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.state.BlockEntityRenderState;
import net.minecraft.client.renderer.feature.ModelFeatureRenderer;
import net.minecraft.client.renderer.rendertype.RenderTypes;
import net.minecraft.client.renderer.state.level.CameraRenderState;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Draws a translucent cover texture across the inner rectangle of a duel portal,
 * submitted once from the portal's bottom corner cell.
 */
public final class DuelPortalRenderer implements BlockEntityRenderer<DuelPortalBlockEntity, DuelPortalRenderer.State> {
    public static final class State extends BlockEntityRenderState {
        int width;
        int height;
        /** -1 / +1, which side of the gate plane the camera is on. */
        int side;
        /**
         * True when the gate runs along the X axis, so its plane faces Z.
         */
        boolean xAxis;
    }

    @Override
    public State createRenderState() {
        return new State();
    }

    /**
     * The quad can reach far beyond the corner block, so it must not be culled when that block
     * itself is out of view.
     */
    public boolean shouldRenderOffScreen() {
        return true;
    }

    public int getViewDistance() {
        return 128;
    }

    @Override
    public void extractRenderState(final DuelPortalBlockEntity blockEntity, final State state, final float
            partialTick, final Vec3 camera, final ModelFeatureRenderer.CrumblingOverlay crumbling) {
        BlockEntityRenderer.super.extractRenderState(blockEntity, state, partialTick, camera, crumbling);
        // Reset first so each early return leaves the state marked as empty, whatever a previous
        // extraction left in it.
        state.width = 0;
        Level level = blockEntity.getLevel();
        if (level == null) {
            return;
        }
        BlockPos pos = blockEntity.getBlockPos();
        Direction.Axis axis = blockEntity.getBlockState().getValue(DuelPortalBlock.AXIS);

        // Only the bottom corner cell of a gate draws the cover.
        if (level.getBlockState(pos.below()).is(DuelDimension.PORTAL)
                || level.getBlockState(pos.relative(axis == Direction.Axis.X ? Direction.WEST : Direction.NORTH))
                        .is(DuelDimension.PORTAL)) {
            return;
        }
        DuelPortals.Shape shape = DuelPortals.shape(level, pos, axis);
        if (shape == null) {
            return;
        }
        state.width = shape.width();
        state.height = shape.height();
        state.xAxis = axis == Direction.Axis.X;
        // Offset from the block centre along the gate's normal, e.g. camera z 10.2 at block z 10
        // gives -0.3, so side is -1.
        double side = state.xAxis ? camera.z - pos.getZ() - 0.5 : camera.x - pos.getX() - 0.5;
        state.side = side < 0 ? -1 : 1;
    }

    @Override
    public void submit(final State state, final PoseStack pose, final SubmitNodeCollector collector, final CameraRenderState camera) {
        if (state.width == 0) {
            return;
        }
        float width = state.width;
        float height = state.height;
        boolean xAxis = state.xAxis;
        collector.submitCustomGeometry(pose,
                RenderTypes.entityTranslucentEmissive(
                        CalriniaTcg.id("textures/environment/duel_portal_cover.png")),
                (entry, consumer) -> {
                    int side = state.side;
                    // Nudge the plane slightly toward the viewer.
                    float plane = 0.5f + side * 0.001f;
                    // Mirror U depending on the axis and the viewing side.
                    float left = xAxis ? (side > 0 ? 0f : 1f) : (side < 0 ? 0f : 1f);
                    // Corners go bottom-left, bottom-right, top-right, top-left; v is 1 at the
                    // bottom so the texture's top row lies at the gate top.
                    vertex(entry, consumer, xAxis, 0f, 0f, plane, left, 1f, side);
                    vertex(entry, consumer, xAxis, width, 0f, plane, 1f - left, 1f, side);
                    vertex(entry, consumer, xAxis, width, height, plane, 1f - left, 0f, side);
                    vertex(entry, consumer, xAxis, 0f, height, plane, left, 0f, side);
                });
    }

    /**
     * Corner in gate local space: {@code along} runs along the gate, {@code up}
     * along the world Y, {@code depth} the offset from the gate plane.
     */
    private static void vertex(final PoseStack.Pose entry, final VertexConsumer consumer, final boolean xAxis,
            final float along, final float up, final float depth, final float u, final float v, final int
                    normalSide) {
        // along maps to X and depth to Z for X gates, and the reverse otherwise; alpha 145 of 255
        // keeps the cover see-through.
        consumer.addVertex(entry, xAxis ? along : depth, up, xAxis ? depth : along)
                .setColor(255, 255, 255, 145)
                .setUv(u, v)
                .setOverlay(OverlayTexture.NO_OVERLAY)
                // Full bright.
                .setLight(15728880)
                .setNormal(entry, xAxis ? 0f : normalSide, 0f, xAxis ? normalSide : 0f);
    }
}
