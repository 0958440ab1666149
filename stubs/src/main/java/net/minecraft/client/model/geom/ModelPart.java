// Stand-in for the host (Minecraft 26.x): only what the mod calls.
package net.minecraft.client.model.geom;

import com.mojang.blaze3d.vertex.PoseStack;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import net.minecraft.core.Direction;
import org.joml.Quaternionf;
import org.joml.Vector3f;
import org.joml.Vector3fc;

/** Keeps its cubes and children (the given collections, by reference) and real pose values. */
public final class ModelPart {
    public float x, y, z, xRot, yRot, zRot;
    public float xScale = 1, yScale = 1, zScale = 1;
    public boolean visible = true;
    private final List<Cube> cubes;
    private final Map<String, ModelPart> children;
    private PartPose initialPose = PartPose.ZERO;

    public ModelPart(List<Cube> cubes, Map<String, ModelPart> children) {
        this.cubes = cubes;
        this.children = children;
    }

    public PartPose getInitialPose() { return initialPose; }
    public void setInitialPose(PartPose pose) { initialPose = pose; }
    public void resetPose() { loadPose(initialPose); }

    public void loadPose(PartPose p) {
        x = p.x(); y = p.y(); z = p.z(); xRot = p.xRot(); yRot = p.yRot(); zRot = p.zRot();
        xScale = p.xScale(); yScale = p.yScale(); zScale = p.zScale();
    }

    public ModelPart getChild(String name) {
        ModelPart part = children.get(name);
        if (part == null) throw new NoSuchElementException("Can't find part " + name);
        return part;
    }

    public List<ModelPart> getAllParts() {
        List<ModelPart> all = new ArrayList<>(List.of(this));
        children.values().forEach(c -> all.addAll(c.getAllParts()));
        return all;
    }

    public void translateAndRotate(PoseStack pose) {
        pose.translate(x / 16.0F, y / 16.0F, z / 16.0F);
        if (xRot != 0 || yRot != 0 || zRot != 0) pose.mulPose(new Quaternionf().rotationZYX(zRot, yRot, xRot));
        if (xScale != 1 || yScale != 1 || zScale != 1) pose.scale(xScale, yScale, zScale);
    }

    public void visit(PoseStack pose, Visitor visitor) { visit(pose, visitor, ""); }

    private void visit(PoseStack pose, Visitor visitor, String path) {
        if (cubes.isEmpty() && children.isEmpty()) return;
        pose.pushPose();
        translateAndRotate(pose);
        for (int i = 0; i < cubes.size(); i++) visitor.visit(pose.last(), path, i, cubes.get(i));
        children.forEach((name, child) -> child.visit(pose, visitor, path + "/" + name));
        pose.popPose();
    }

    @FunctionalInterface
    public interface Visitor { void visit(PoseStack.Pose pose, String path, int index, Cube cube); }

    public static final class Cube {
        public final Polygon[] polygons;
        public final float maxZ;

        public Cube(int u, int v, float x, float y, float z, float w, float h, float d,
                    float growX, float growY, float growZ, boolean mirror, float texW, float texH,
                    Set<Direction> faces) {
            maxZ = z + d + growZ;
            polygons = new Polygon[faces.size()];
            // Each polygon here has no vertices and a zero normal; the real Cube builds its faces'
            // vertices, UVs and normals from the box and texture size.
            for (int i = 0; i < polygons.length; i++) polygons[i] = new Polygon(new Vertex[0], new Vector3f());
        }
    }

    public record Polygon(Vertex[] vertices, Vector3fc normal) { }

    public record Vertex(float x, float y, float z, float u, float v) {
        public float worldX() { return x / 16.0F; }
        public float worldY() { return y / 16.0F; }
        public float worldZ() { return z / 16.0F; }
    }
}
