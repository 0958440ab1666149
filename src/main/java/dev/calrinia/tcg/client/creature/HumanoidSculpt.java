/*
 * Sculpts a humanoid creature model into a CreatureMesh by building a bone hierarchy (body, chest,
 * head, limbs and costume pieces) and filling each bone with faces. All geometry comes from four
 * primitives: shape() lofts elliptical 12-sided rings into a capped tube, orb() stacks rings into
 * an ellipsoid, panel() extrudes a flat outline by ear clipping, and rod() passes tapered
 * cylinders to the mesh. The girl, hero and baby flags are fixed in the constructor and decide
 * dimensions, materials and which branches of build() run. The constructor itself runs build(), so
 * an instance is finished as soon as it exists.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import java.util.ArrayList;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;

final class HumanoidSculpt {
    private final CreatureMesh mesh;
    /**
     * Flags read by every build step; girl and hero compare the kind against different constants,
     * so at most one of them is true.
     */
    private final boolean girl, hero, baby;
    /**
     * Elliptical cross-section in the plane of constant y, centred at (x, y, z); width and depth
     * are half-extents along X and Z, so a ring of width 2 spans 4 units across.
     */
    private record Ring(float x, float y, float z, float width, float depth) {}

    HumanoidSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        this.mesh = mesh;
        this.girl = kind == CreatureKind.DARK_MAGICIAN_GIRL;
        this.hero = kind == CreatureKind.AVIAN;
        this.baby = baby;
        // Set before build() runs, so the flag is already in place when every face of this model
        // is added.
        if (girl) this.mesh.continuousMaterialUv = true;
        build();
    }

    private ModelPart bone(ModelPart parent, String name, float x, float y, float z) {
        return mesh.bone(parent, name, x, y, z);
    }

    /** 以 Y 轴为中心的截面，只给出 Y、宽和厚。 */
    private Ring ring(float y, float width, float depth) {
        return new Ring(0, y, 0, width, depth);
    }

    /** 保留部件当前偏移，把给定旋转写入初始姿态并立即应用。 */
    private void pose(ModelPart part, float pitch, float yaw, float roll) {
        part.setInitialPose(PartPose.offsetAndRotation(part.x, part.y, part.z, pitch, yaw, roll));
        part.loadPose(part.getInitialPose());
    }

    /**
     * Always uses 8 sides; unequal radii give a taper, which the hair, crest and lash tips use to
     * narrow almost to a point.
     */
    private void rod(ModelPart part, int material, float startX, float startY, float startZ, float endX, float endY, float endZ, float startRadius, float endRadius) {
        mesh.rod(part, material, new CreatureMesh.Point(startX, startY, startZ), new CreatureMesh.Point(endX, endY, endZ), startRadius, endRadius, 8);
    }

    /**
     * Extrudes a flat polygon, given as x,y pairs, from z to z + depth: front and back caps are
     * triangulated by ear clipping and each outline edge gets a side quad. The outline must be
     * simple, since a self-crossing outline leaves no ear and throws.
     */
    private void panel(ModelPart part, int material, float z, float depth, float... xy) {
        int sides = xy.length / 2; float sign = 0;
        // Shoelace sum, equal to twice the signed area; the square (0,0),(1,0),(1,1),(0,1) gives
        // +2.
        for (int i = 0; i < sides; i++) { int j = (i + 1) % sides; sign += xy[i*2] * xy[j*2+1] - xy[j*2] * xy[i*2+1]; }
        // A negative sum means the outline runs the other way, so it is reversed in place. Callers
        // can then mirror an outline with s = -1 and still get the winding the ear test expects.
        if (sign < 0) { float[] t = xy.clone(); for (int i = 0; i < sides; i++) { xy[i*2] = t[(sides-i-1)*2]; xy[i*2+1] = t[(sides-i-1)*2+1]; } }
        ArrayList<Integer> vertices = new ArrayList<>();
        for (int i = 0; i < sides; i++) vertices.add(i);
        // Each pass cuts one ear and removes its tip, so an n-gon yields n - 2 triangles per cap.
        while (vertices.size() > 2) {
            boolean clipped = false;
            for (int k = 0; k < vertices.size(); k++) {
                int a = vertices.get((k + vertices.size() - 1) % vertices.size()), b = vertices.get(k), c = vertices.get((k + 1) % vertices.size());
                // A cross product at or below a small epsilon marks a reflex or collinear corner,
                // which cannot be an ear.
                if (cross(xy, a, b, c) <= 1.0e-6F) continue;
                boolean contains = false;
                for (int t : vertices) {
                    if (t == a || t == b || t == c) continue;
                    // The tests use >= 0, so a vertex lying on the triangle's edge also blocks the
                    // ear, which avoids zero-width slivers.
                    if (cross(xy, a, b, t) >= 0 && cross(xy, b, c, t) >= 0 && cross(xy, c, a, t) >= 0) { contains = true; break; }
                }
                if (contains) continue;
                CreatureMesh.Point pa = new CreatureMesh.Point(xy[a*2], xy[a*2+1], z), pb = new CreatureMesh.Point(xy[b*2], xy[b*2+1], z), pc = new CreatureMesh.Point(xy[c*2], xy[c*2+1], z);
                // Front and back triangles use opposite vertex order, so each cap faces away from
                // the slab.
                mesh.face(part, material, pa, pc, pb); mesh.face(part, material, pa.add(0, 0, depth), pb.add(0, 0, depth), pc.add(0, 0, depth));
                vertices.remove(k); clipped = true; break;
            }
            // A full pass with no ear happens only for a self-intersecting or degenerate outline.
            if (!clipped) throw new IllegalArgumentException("Invalid costume outline");
        }
        // Side walls use the possibly reversed order from above, so each wall faces outward.
        for (int i = 0; i < sides; i++) { int j = (i + 1) % sides; CreatureMesh.Point a = new CreatureMesh.Point(xy[i*2], xy[i*2+1], z), b = new CreatureMesh.Point(xy[j*2], xy[j*2+1], z); mesh.face(part, material, a, b, b.add(0,0,depth), a.add(0,0,depth)); }
    }

    /**
     * Z component of (b - a) x (c - a); for the square, corner (0,1),(0,0),(1,0) gives +1, the
     * same sign as a counter-clockwise outline.
     */
    private float cross(float[] p, int a, int b, int c) { return (p[b*2] - p[a*2]) * (p[c*2+1] - p[a*2+1]) - (p[b*2+1] - p[a*2+1]) * (p[c*2] - p[a*2]); }

    /**
     * Lofts the rings in the order given, joining neighbours with quads, and closes both ends with
     * triangle fans from the first and last ring centres. At least one ring is required.
     */
    private void shape(ModelPart part, int material, Ring... rings) {
        int sides = 12; CreatureMesh.Point[][] points = new CreatureMesh.Point[rings.length][sides];
        for (int r = 0; r < rings.length; r++) for (int i = 0; i < sides; i++) {
            // The half-step offset keeps vertices off the axes; with 12 sides the first vertex
            // sits at 15 degrees.
            double a = (i + 0.5) * Math.PI * 2 / sides;
            points[r][i] = new CreatureMesh.Point(rings[r].x + (float)Math.cos(a) * rings[r].width, rings[r].y, rings[r].z + (float)Math.sin(a) * rings[r].depth);
        }
        for (int r = 0; r < rings.length - 1; r++) for (int i = 0; i < sides; i++) { int j = (i + 1) % sides;
            mesh.face(part, material, points[r][j], points[r][i], points[r+1][i], points[r+1][j]); }
        // Caps are wound oppositely, so passing the rings in reverse order turns the whole surface
        // inside out, which hat() relies on.
        Ring a = rings[0], b = rings[rings.length - 1];
        for (int i = 0; i < sides; i++) { int j = (i + 1) % sides;
            mesh.face(part, material, new CreatureMesh.Point(a.x,a.y,a.z), points[0][i], points[0][j]);
            mesh.face(part, material, new CreatureMesh.Point(b.x,b.y,b.z), points[rings.length-1][j], points[rings.length-1][i]); }
    }

    /**
     * Seven rings sampled at 30-degree steps from pole to pole: ring 3 (90 degrees) sits at cy
     * with the full width and depth, and ring 0 sits at cy - height. The sin factor is clamped to
     * 0.015 so the pole rings stay small but never collapse.
     */
    private void orb(ModelPart part, int material, float cx, float cy, float cz, float width, float height, float depth) { Ring[] rings = new Ring[7]; for (int i = 0; i < rings.length; i++) { double a = i * Math.PI / (rings.length - 1); float s = Math.max(.015F, (float)Math.sin(a)); rings[i] = new Ring(cx, cy - (float)Math.cos(a) * height, cz, width * s, depth * s); } shape(part, material, rings); }

    private void build() {
        // Baby, then girl, then default values; the legs use this length for both thigh and shin.
        float leg = baby ? 5.4F : girl ? 9.2F : 9.5F, torso = baby ? 8.5F : girl ? 11.4F : 13.0F;
        // Negative y points up in this layout, since the legs hang at positive offsets. With an
        // adult default leg of 9.5, the body bone sits at -19.9, which leaves room for thigh, shin
        // and foot beneath it.
        ModelPart body = bone(mesh.root, "body", 0, -leg*2-.9F, 0); shape(body, !hero && !girl ? 11 : 0, ring(-3,girl?2.8F:3.2F,2.05F),ring(-1,girl?4.15F:3.6F,2.35F),ring(1,girl?3.85F:3.6F,2.1F));
        ModelPart chest = bone(body, "chest", 0, -torso, 0); float shoulders = girl ? 4.6F : 5.25F;
        // The first shape builds the torso from the chest origin down toward the body; the second
        // is a short neck tube that rises above the chest origin toward the head.
        shape(chest, hero ? 2 : 0, ring(0,2.6F,1.9F),ring(1.6F,shoulders,2.25F),ring(3.5F,shoulders*.93F,girl&&!baby?2.8F:2.4F),ring(5.3F,shoulders*.79F,2.1F),ring(torso-3,girl?2.3F:3.1F,1.7F),ring(torso-1,girl?4.0F:3.6F,2.22F)); shape(chest, 9, ring(-2.1F,1.12F,1.18F),ring(.35F,1.22F,1.2F));
        ModelPart head = bone(chest, "head", 0, -1.75F, 0); face(head);
        // Heroes get a helmet in place of hair, hat and cape.
        if (hero) helmet(head); else { hair(head); hat(head); cape(chest, torso); }
        if (girl) {
            for (int s : new int[]{-1,1}) collar(chest, s);
            // Three shrinking orbs at the same height, each a little further forward in z, layer
            // into one chest brooch.
            orb(chest,7,0,2.4F,-2.91F,1.04F,1.04F,.32F); orb(chest,8,0,2.4F,-3.19F,.72F,.72F,.1F); orb(chest,5,0,2.4F,-3.28F,.5F,.54F,.08F);
            shape(body,7,ring(-2.3F,3.05F,2.23F),ring(-1.5F,3.4F,2.32F)); ModelPart skirt = bone(body,"skirt",0,-1.45F,0);
            // Babies get a flared solid skirt with a hem band; other girls get two mirrored ribbon
            // panels on posed bones.
            if (baby) { shape(skirt,0,ring(0,3.37F,2.3F),ring(4.2F,5.1F,3.2F)); shape(skirt,7,ring(4.22F,5.11F,3.21F),ring(4.75F,5.22F,3.3F)); } else for (int s : new int[]{-1,1}) {
                // Outlines are multiplied by s, so the left ribbon is a mirror image; panel()
                // repairs the winding flipped by the mirroring.
                ModelPart ribbon = bone(skirt,"ribbon_"+s,s*3.1F,.5F,0); pose(ribbon,.13F,-s*.25F,-s*.35F); panel(ribbon,7,.12F,.22F,s*0,-.1F,s*1.7F,.3F,s*3.5F,6.5F,s*.8F,5.2F); panel(ribbon,11,-.015F,.1F,s*.25F,.4F,s*1.42F,.7F,s*2.8F,5.48F,s*1.06F,4.71F);
            }
            panel(skirt,7,-2.54F,.25F,-2.5F,.1F,2.5F,.1F,1.8F,3.4F,0,baby?5:6.8F,-1.8F,3.4F); panel(skirt,0,-2.62F,.16F,-2.05F,.27F,2.05F,.27F,1.4F,3.23F,0,baby?4.5F:6,-1.4F,3.23F);
            panel(chest,9,-2.55F,.18F,-2.67F,-.3F,2.67F,-.3F,2.34F,.9F,0,1.73F,-2.34F,.9F); panel(chest,7,-2.83F,.15F,-.28F,3.65F,.28F,3.65F,.48F,8.55F,0,10.2F,-.48F,8.55F);
        } else if (hero) {
            // Per side: a pectoral orb on its own bone, three stacked abdominal orbs and a side
            // panel, followed by one orb at the front of the body.
            for (int s : new int[]{-1,1}) { ModelPart pec = bone(chest,"pectoral_"+s,s*2.05F,2.5F,-1.85F); orb(pec,2,0,0,0,2.32F,2.05F,1.28F); for (int i=0;i<3;i++) orb(chest,1,s*1.25F,5.4F+i*1.8F,-1.82F,1.3F,1.02F,.61F); panel(chest,0,-2.06F,.35F,s*4.7F,3.3F,s*3.6F,7.8F,s*2.2F,11,s*3.4F,5.8F); } orb(body,8,0,-1.9F,-2.14F,.84F,.9F,.35F);
        } else {
            // Default kind: a belt band on the body, and per side two layered chest panels, a
            // coat-front panel and a rod trim.
            shape(body,7,ring(-2.15F,3.39F,2.4F),ring(-1.48F,3.5F,2.48F)); for (int s : new int[]{-1,1}) { panel(chest,1,-2.49F,.32F,s*.25F,1.2F,s*4.3F,.65F,s*4.1F,3.1F,s*.4F,5.3F); panel(chest,0,-2.57F,.2F,s*.52F,1.53F,s*3.83F,1.08F,s*3.64F,2.88F,s*.59F,4.46F); panel(body,0,-2.7F,.35F,s*.3F,-1.1F,s*3.5F,-1.1F,s*5.2F,7.2F,s*.9F,6.4F); rod(body,7,s*.8F,.1F,-2.77F,s*1.2F,5.8F,-2.78F,.16F,.12F); }
        }
        // Called last because it needs shoulders, which is set while the chest is built.
        limbs(body, chest, leg, shoulders);
    }

    /**
     * Lofts a flap between a top and a bottom polyline of five points, with a second layer 0.15
     * behind it. The vertex order is swapped when s < 0 because mirroring in x reverses the
     * winding. Rods trace both edges.
     */
    private void collar(ModelPart chest, int s) { CreatureMesh.Point[] top={new CreatureMesh.Point(s*.15F,1.9F,-2.88F),new CreatureMesh.Point(s*2.7F,.4F,-2.66F),new CreatureMesh.Point(s*4.75F,-1.3F,-1.25F),new CreatureMesh.Point(s*5.5F,-1.6F,.85F),new CreatureMesh.Point(s*3.7F,-.95F,2.1F)}, bottom={new CreatureMesh.Point(s*.22F,3.12F,-2.85F),new CreatureMesh.Point(s*2.9F,1.95F,-2.55F),new CreatureMesh.Point(s*5.2F,.45F,-1.05F),new CreatureMesh.Point(s*5.75F,.05F,1.1F),new CreatureMesh.Point(s*4.03F,.53F,2.45F)}; for(int i=0;i<top.length-1;i++){ if(s<0){mesh.face(chest,0,top[i],top[i+1],bottom[i+1],bottom[i]);mesh.face(chest,0,bottom[i].add(0,0,.15F),bottom[i+1].add(0,0,.15F),top[i+1].add(0,0,.15F),top[i].add(0,0,.15F));}else{mesh.face(chest,0,bottom[i],bottom[i+1],top[i+1],top[i]);mesh.face(chest,0,top[i].add(0,0,.15F),top[i+1].add(0,0,.15F),bottom[i+1].add(0,0,.15F),bottom[i].add(0,0,.15F));} rod(chest,7,top[i].x(),top[i].y(),top[i].z(),top[i+1].x(),top[i+1].y(),top[i+1].z(),.2F,.2F); rod(chest,7,bottom[i].x(),bottom[i].y(),bottom[i].z(),bottom[i+1].x(),bottom[i+1].y(),bottom[i+1].z(),.2F,.2F); }
    }

    /**
     * Face plate, then per side an ear orb, an eye bone with layered sclera and iris panels and
     * highlight orbs, a brow rod, and an eyelid bone. Lash rods are added only for girls. A nose
     * panel and a jaw bone with two mouth rods finish the face.
     */
    private void face(ModelPart head) { panel(head,9,-2.4F,4.65F,-2.45F,-6,2.45F,-6,2.92F,-4.65F,2.65F,-1.05F,1.2F,.35F,0,.72F,-1.2F,.35F,-2.65F,-1.05F,-2.92F,-4.65F); for(int s:new int[]{-1,1}){ orb(head,9,s*2.77F,-2.3F,.12F,.5F,.94F,.47F); ModelPart eye=bone(head,"eye_"+s,s*1.3F,-3.01F,-2.43F); panel(eye,4,-.075F,.085F,-1.08F,-.46F,-.58F,-.82F,.32F,-.85F,1.02F,-.35F,.72F,.47F,-.48F,.61F,-1.04F,.18F); panel(eye,6,-.1F,.04F,-.96F,-.35F,-.52F,-.66F,.26F,-.66F,.86F,-.29F,.61F,.37F,-.43F,.45F,-.88F,.12F); orb(eye,hero?4:5,.02F,-.06F,-.16F,.42F,.56F,.075F); orb(eye,4,.05F,-.07F,-.235F,.19F,.4F,.035F); orb(eye,6,-.13F,-.35F,-.27F,.13F,.17F,.02F); orb(eye,6,.23F,.24F,-.255F,.075F,.085F,.02F); if(girl){rod(eye,4,s*.86F,-.4F,-.17F,s*1.22F,-.77F,-.17F,.075F,.025F);rod(eye,4,s*.91F,-.19F,-.17F,s*1.26F,-.43F,-.17F,.06F,.015F);} rod(head,hero?4:10,s*.49F,-4.23F,-2.48F,s*2.16F,-4.31F,-2.48F,.1F,.055F); ModelPart lid=bone(head,"eyelid_"+s,s*1.3F,-3.9F,-2.76F); panel(lid,9,-.025F,.07F,-1.1F,0,1.1F,0,1.11F,1.58F,-1.11F,1.58F); rod(lid,4,-.94F,1.53F,-.046F,.91F,1.53F,-.046F,.045F,.043F); } panel(head,9,-2.82F,.36F,-.24F,-2,.13F,-2.25F,.38F,-1.17F,-.16F,-1.12F); ModelPart jaw=bone(head,"jaw",0,-.62F,-2.46F); rod(jaw,girl?7:4,-.47F,0,-.01F,.41F,-.06F,-.01F,.058F,.048F); rod(jaw,9,-.31F,.12F,-.045F,.29F,.11F,-.045F,.044F,.025F); }
    private void hair(ModelPart head) {
        // Non-girls get a back plate and two tapered rod locks, then return early.
        if (!girl) { panel(head,0,1.65F,1.25F,-2.7F,-5.8F,2.7F,-5.8F,3.01F,-4.6F,2.88F,.13F,-2.88F,.13F,-3.01F,-4.6F); for(int s:new int[]{-1,1}){ ModelPart lock=bone(head,"hair_"+s,s*2.4F,-5,1.2F); rod(lock,10,0,0,0,s*.4F,4,0,.95F,.16F);} return; }
        shape(head,10,new Ring(0,-6.7F,.45F,2.2F,2),new Ring(0,-5.2F,.7F,3.23F,2.78F),new Ring(0,-2,.9F,3.2F,2.55F));
        // Three locks per side, each stepped outward and back by i; the last ring shrinks to about
        // 0.03 so each lock ends in a point.
        for (int s : new int[]{-1,1}) { for (int i=0;i<3;i++) { ModelPart lock=bone(head,"hair_"+s+"_"+i,s*(2.5F-i*.3F),-3.2F,1.6F+i*.52F); shape(lock,10,new Ring(0,0,0,1.15F,1.03F),new Ring(s*(1.65F+i*.52F),2.7F,1.2F+i*.55F,.93F,.88F),new Ring(s*(3.1F+i*.8F),3.9F,2.6F,.46F,.58F),new Ring(s*(4.1F+i*.75F),3.2F,3.8F,.03F,.04F)); }
            ModelPart front=bone(head,"hair_front_"+s,s*2.48F,-4.8F,-1.56F); shape(front,10,new Ring(0,0,0,.9F,.74F),new Ring(s*.37F,3.4F,-.62F,.68F,.52F),new Ring(s*.66F,6.55F,-.67F,.37F,.35F),new Ring(s*.3F,8.1F,-1.2F,.025F,.025F)); }
        panel(head,10,-2.83F,.72F,-2.8F,-6.08F,.62F,-6.2F,-.05F,-3.65F,-1.14F,-2.55F,-1.85F,-3.8F,-2.5F,-2.61F,-2.95F,-4.8F); panel(head,10,-2.76F,.77F,.7F,-6.25F,2.5F,-6,3,-4.5F,2.6F,-2.73F,1.53F,-4.6F);
    }
    private void hat(ModelPart head) {
        // The hat sits at the head origin on a bone of its own, so it carries its own pose apart
        // from the head.
        ModelPart hat=bone(head,"hat",0,0,0);
        Ring[] form=girl?new Ring[]{
                new Ring(0,-5.8F,.6F,3.45F,3.12F),
                new Ring(0,-7.15F,.8F,4.13F,3.65F),new Ring(0,-9.5F,1.65F,3.65F,3.34F),
                new Ring(0,-12.6F,2.95F,2.88F,2.8F),new Ring(0,-15.5F,4.65F,1.88F,2.0F),
                new Ring(0,-18.0F,6.35F,.86F,1.13F),new Ring(0,-19.8F,7.4F,.035F,.07F)
        }:new Ring[]{
                new Ring(0,-5.25F,.42F,3.36F,3.2F),new Ring(0,-7.8F,.8F,4.05F,3.5F),
                new Ring(0,-10.2F,1.8F,3.54F,3.15F),new Ring(0,-12.5F,3,2.6F,2.6F),
                new Ring(0,-14.5F,4.45F,1.5F,1.85F),new Ring(0,-16,6,.035F,.05F)
        };
        // 截面倒序传入 shape，翻转帽壳各面的绕序
        Ring[] reversed=new Ring[form.length]; for(int i=0;i<form.length;i++) reversed[i]=form[form.length-i-1];
        shape(hat,0,reversed);
        // 每个中间截面外沿绕一圈略有起伏的饰边
        for (int i=1;i<form.length-1;i++) { Ring r=form[i]; float amount=.18F; for(int j=0;j<30;j++){double a=j*Math.PI*2/30;double b=(j+1)*Math.PI*2/30;rod(hat,7,(float)Math.cos(a)*(r.width+.06F),r.y+(float)Math.sin(a)*amount,r.z+(float)Math.sin(a)*(r.depth+.06F),(float)Math.cos(b)*(r.width+.06F),r.y+(float)Math.sin(b)*amount,r.z+(float)Math.sin(b)*(r.depth+.06F),.15F,.15F);} }
        // The jewel spiral runs 25 segments of 0.26 radians while its radius shrinks by 1/32 per
        // step, from 0.64 to 0.64 * (1 - 25/32) = 0.14.
        if(girl){panel(hat,7,-3.17F,.37F,-3.77F,-7.15F,.85F,-6.63F,2.45F,-5.78F,1.08F,-4.85F,.37F,-5.77F,-2.7F,-3.5F,-3.47F,-4.07F); panel(hat,0,-3.24F,.22F,-3.42F,-6.79F,.73F,-6.34F,1.79F,-5.74F,1.13F,-5.33F,.49F,-6.15F,-2.7F,-4.02F,-3.09F,-4.33F); ModelPart jewel=bone(hat,"hat_jewel",3.08F,-5.7F,-2.53F); orb(jewel,7,0,0,0,.83F,1.03F,.4F); for(int i=0;i<25;i++){float a=i*.26F,b=(i+1)*.26F,ra=.64F*(1-i/32F),rb=.64F*(1-(i+1)/32F); rod(jewel,11,(float)Math.cos(a)*ra,(float)Math.sin(a)*ra,-.40F,(float)Math.cos(b)*rb,(float)Math.sin(b)*rb,-.40F,.055F,.055F);} }
        else { panel(hat,1,-2.91F,.42F,-3.6F,-6.1F,0,-4.84F,3.6F,-6.1F,2.8F,-4.59F,0,-3.79F,-2.8F,-4.59F); for(int s:new int[]{-1,1}){ panel(hat,0,-2.67F,.62F,s*2.95F,-5.05F,s*3.93F,-4,s*3.35F,.45F,s*2.44F,-1.23F); rod(hat,7,s*3.42F,-4.34F,-2.73F,s*3.04F,-.23F,-2.73F,.15F,.11F);} rod(hat,1,0,-5.1F,-2.81F,0,-9.3F,-1.28F,.35F,.2F); }
    }
    /**
     * Helmet cap, a back plate, and per side a visor panel, a rod and a crest bone with a horn and
     * four tapered fins; a centre plate and a tall back-swept spike follow.
     */
    private void helmet(ModelPart head) { shape(head,0,new Ring(0,-7.2F,.1F,.75F,1.6F),new Ring(0,-5.65F,.4F,3.25F,2.95F),new Ring(0,-4.1F,.6F,3.08F,2.81F)); panel(head,0,1.74F,.99F,-2.61F,-5.8F,2.61F,-5.8F,2.91F,-4.61F,2.62F,.14F,-2.62F,.14F,-2.91F,-4.61F); for(int s:new int[]{-1,1}){panel(head,0,-2.69F,.58F,s*.27F,-5.8F,s*3.01F,-5.1F,s*2.48F,-3.31F,s*.63F,-3.77F); rod(head,8,s*.25F,-5.63F,-2.76F,s*2.55F,-4.59F,-2.76F,.1F,.12F); ModelPart crest=bone(head,"hair_crest_"+s,s*2.56F,-5.66F,.7F); rod(crest,0,0,0,0,s*1.8F,-3.2F,2.2F,1.2F,.1F); for(int i=0;i<4;i++)rod(crest,6,s*.3F,1+i*.82F,1,s*(1.7F+i*.45F),-1+i*.38F,5.8F,.74F,.025F);} panel(head,8,-3.02F,.36F,0,-6.34F,.78F,-4.72F,.44F,-2.72F,0,-2.03F,-.44F,-2.72F,-.78F,-4.72F); rod(head,0,0,-6.2F,-1.3F,0,-10.4F,.6F,.91F,.06F); }

    private void cape(ModelPart chest, float torso) {
        // Each cape segment is a child of the previous one, so posing an upper segment also
        // carries every segment below it.
        ModelPart parent=chest; float length=girl?3.25F:4.5F;
        for(int i=0;i<4;i++) {
            // The first segment hangs 1 below and 2.3 behind the chest origin; each later one
            // starts 0.12 short of its parent's length.
            parent=bone(parent,"cape_"+i,0,i==0?1:length-.12F,i==0?2.3F:.3F);
            // Half-width grows 0.48 per segment, so the cape flares toward the hem.
            float x=(girl?4.1F:4.9F)+i*.48F;
            // A girl's last segment uses a seven-point outline whose points reach length + 0.8 at
            // the corners and length * 0.88 in the middle, giving a notched hem.
            if (girl&&i==3) panel(parent,7,.08F,.24F,-x,0,x,0,x+.8F,length+.8F,x*.32F,length*.57F,0,length*.88F,-x*.32F,length*.57F,-x-.8F,length+.8F);
            else {
                // Other segments stack three layers: an outer panel, a thinner inner lining at
                // negative z, and a trim panel behind.
                panel(parent,7,.08F,.24F,-x,0,x,0,x+.43F,length,-x-.43F,length);
                panel(parent,11,-.05F,.075F,-x+.35F,.05F,x-.35F,.05F,x+.02F,length-.09F,-x-.02F,length-.09F);
                panel(parent,girl?7:0,.35F,.1F,-x+.33F,.07F,x-.33F,.07F,x+.04F,length-.12F,-x-.04F,length-.12F);
            }
        }
    }

    private void limbs(ModelPart body, ModelPart chest, float leg, float shoulders) {
        // Left side first (s = -1); index i is 0 or 1 for arms and later 2 or 3 for legs, which
        // keeps the bone names unique.
        for(int s:new int[]{-1,1}){int i=s<0?0:1;float armLength=baby?4.25F:6,sleeve=baby?3.5F:5.5F;
            // Arm chain: upper arm, then lower arm, then hand. Non-girls add a shoulder orb and
            // pad. Fingers start at x = -0.66 and step 0.43, so four fingers span 1.29; the outer
            // two are 1 long and the inner two 1.22. Only the right hand (s = 1) holds a staff,
            // and only for non-heroes.
            ModelPart arm=bone(chest,"limb_"+i,s*shoulders,1.3F,0); shape(arm,girl?9:0,ring(-.3F,girl?1.32F:1.9F,1.37F),new Ring(s*.2F,armLength*.45F,0,girl?1.22F:1.72F,1.29F),new Ring(s*.32F,armLength,0,1.02F,1.02F)); if(!girl){orb(arm,hero?0:1,s*.2F,0,0,2.65F,1.85F,2.54F); panel(arm,hero?6:7,-2.23F,.32F,-2,-.66F,0,-1.4F,2.3F,-.35F,1.7F,1,0,1.67F,-1.7F,1);} ModelPart lower=bone(arm,"lower_"+i,s*.32F,armLength-.15F,0); shape(lower,0,ring(-.14F,1.5F,1.36F),ring(1.2F,1.57F,1.4F),new Ring(0,sleeve,0,.92F,1.05F)); shape(lower,hero?6:7,ring(-.44F,1.65F,1.49F),ring(.04F,1.59F,1.45F)); rod(lower,hero?6:7,0,.9F,-1.41F,0,sleeve-.45F,-1.06F,.14F,.1F); ModelPart hand=bone(lower,"foot_"+i,0,sleeve-.05F,0); shape(hand,hero?6:9,ring(0,.92F,.68F),ring(1.45F,.95F,.65F)); for(int f=0;f<4;f++){ModelPart finger=bone(hand,"finger_"+i+"_"+f,-.66F+f*.43F,1.15F,-.08F);rod(finger,hero?6:9,0,0,0,0,f==0||f==3?1:1.22F,-.27F,.21F,.14F);} rod(hand,hero?6:9,s*.76F,.26F,-.1F,s*1.2F,1.08F,-.35F,.27F,.19F); if(s==1&&!hero)staff(hand);
            // Leg chain: thigh, then shin, then foot, with shin and foot offsets derived from leg
            // so that longer legs push every lower bone down. Non-girls get a knee orb.
            i+=2; ModelPart thigh=bone(body,"limb_"+i,s*(girl?2.02F:2.12F),.65F,0); shape(thigh,girl&&!baby?9:0,ring(0,girl?1.93F:2.14F,1.79F),ring(leg*.35F,girl?1.82F:1.92F,1.72F),ring(leg,1.2F,1.16F)); ModelPart shin=bone(thigh,"lower_"+i,0,leg-.25F,0); shape(shin,0,ring(-.64F,1.47F,1.31F),ring(1.4F,1.67F,1.48F),ring(leg-1,1.07F,1.12F),ring(leg,1.15F,1.16F)); shape(shin,hero?6:7,ring(-1.13F,1.79F,1.51F),ring(-.51F,1.49F,1.34F)); rod(shin,hero?6:7,0,.05F,-1.43F,0,leg-1.15F,-1.15F,.14F,.11F); ModelPart foot=bone(shin,"foot_"+i,0,leg-.56F,0); shape(foot,hero?6:0,new Ring(0,-.25F,-.55F,1.2F,1.71F),new Ring(0,.75F,-1.1F,1.38F,2.15F),new Ring(0,1.08F,-1.15F,1.39F,2.18F)); if(!girl)orb(shin,hero?6:1,0,-.24F,-1.32F,1.48F,1.38F,.62F);
        }
    }

    /**
     * Posed like pose() does, with pitch 0.7 for girls and 1.02 otherwise. For a non-girl adult,
     * top is -22 and the shaft runs from -21 to 8. Girls get a head orb and two mirrored spirals
     * of 40 segments whose radius falls from 2.02 to 2.02 * (1 - 40/49), about 0.37; other kinds
     * get a head orb flanked by two bent prongs.
     */
    private void staff(ModelPart hand){ModelPart staff=bone(hand,"staff",0,1,-.75F);float top=girl?7:baby?-14:-22;staff.setInitialPose(PartPose.offsetAndRotation(0,1,-.75F,girl?.7F:1.02F,0,-.18F));staff.loadPose(staff.getInitialPose());int stick=girl?8:5;rod(staff,stick,0,girl?-2:top+1,0,0,girl?top:baby?6:8,0,.37F,.3F);for(int i=0;i<3;i++)orb(staff,girl?7:1,0,girl?-1.5F+i*.45F:top+2+i*.7F,0,.56F,.18F,.56F);if(girl){orb(staff,8,0,top-.95F,0,2.5F,2.7F,.88F);for(int s:new int[]{-1,1})for(int j=0;j<40;j++){float a=j*.22F,b=(j+1)*.22F,ra=2.02F*(1-j/49F),rb=2.02F*(1-(j+1)/49F);rod(staff,12,(float)Math.cos(a)*ra,top-.95F+(float)Math.sin(a)*ra,s*.875F,(float)Math.cos(b)*rb,top-.95F+(float)Math.sin(b)*rb,s*.875F,.13F,.12F);} }else{orb(staff,5,0,top-.8F,0,1.7F,2.08F,1.65F);for(int s:new int[]{-1,1}){rod(staff,1,s*.9F,top+1,0,s*1.99F,top-.84F,0,.29F,.2F);rod(staff,1,s*1.99F,top-.84F,0,s*.75F,top-3,0,.2F,.06F);}}}
}
