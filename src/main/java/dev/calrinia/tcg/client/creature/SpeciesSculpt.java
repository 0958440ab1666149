/*
 * Builds one creature model into a CreatureMesh by adding bones and primitive shapes. The
 * constructor first hands whole kinds, or whole anatomies, to dedicated sculpt classes. Otherwise
 * it creates a body, chest and head bone chain, and an anatomy-specific builder positions that
 * chain and hangs shapes and child bones on it. The builders share those three bone fields and the
 * serial counter that keeps generated bone names unique, and they reuse the eyes, mouth, horns,
 * tail, limb, weapon and wings helpers. After the builder runs, the constructor adds default wings
 * unless a builder already made them, then scales the root to the profile's height.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;
import dev.calrinia.tcg.entity.CreatureProfile;

import java.util.Set;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.util.Mth;

/**
 * Species modeller. Some kinds and anatomies are handed to dedicated sculpts; the
 * rest are built from the kind's anatomy profile out of orbs, rods, rings, lofts,
 * faces and membranes on a body/chest/head bone chain, then scaled to the profile's
 * height.
 */
final class SpeciesSculpt {
    /**
     * Receives every bone and shape; the bones map on it is also read back to find parts built
     * earlier by name.
     */
    final CreatureMesh mesh;
    final CreatureKind kind;
    final CreatureProfile profile;
    /**
     * Stay null when the constructor delegates to another sculpt, because those branches return
     * before the chain is built. Quadruped sauropods and serpents replace head with a bone
     * re-parented onto their neck.
     */
    ModelPart body;
    ModelPart chest;
    ModelPart head;
    /**
     * Incremented once per generated bone whose name ends in "_s" plus a number (eyes, lids, jaws,
     * horns, fingers), so repeated helper calls never reuse a name.
     */
    int serial;
    final boolean baby;

    /**
     * The checks run in a fixed order: the named kinds first, then the anatomy and tag checks,
     * then the built-in builders. A kind that matches an earlier check never reaches a later one.
     */
    SpeciesSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        this.mesh = mesh;
        this.kind = kind;
        this.profile = kind.profile();
        this.baby = baby;
        // Each delegated sculpt is built only for its effect on the shared mesh. The early return
        // skips the bone chain, the default wings and the height scaling below.
        if (kind == CreatureKind.SCAPEGOAT) {
            new ScapegoatSculpt(mesh, baby);
            return;
        }
        if (kind == CreatureKind.FAIRY_DRAGON) {
            new FairyDragonSculpt(mesh, kind, baby);
            return;
        }
        if (kind == CreatureKind.WILMEE) {
            new WilmeeSculpt(mesh, kind, baby);
            return;
        }
        if (kind == CreatureKind.SPIKED_SNAIL) {
            new SpikedSnailSculpt(mesh, kind, baby);
            return;
        }
        if (kind == CreatureKind.DRAGON_ZOMBIE) {
            new ZombieDragonSculpt(mesh, kind, baby);
            return;
        }
        if (kind == CreatureKind.FLAME_CEREBRUS) {
            new CerebrusSculpt(mesh, kind, baby);
            return;
        }
        if (kind == CreatureKind.SUMMONED_SKULL) {
            new SkullSculpt(mesh, kind, baby);
            return;
        }
        if (kind == CreatureKind.NEKOGAL_2) {
            new NekogalSculpt(mesh, kind, baby);
            return;
        }
        if (kind == CreatureKind.HINOTAMA_SOUL) {
            new HinotamaSculpt(mesh, kind, baby);
            return;
        }
        // These anatomy checks call equals on the profile's anatomy, so that value must be
        // non-null or a NullPointerException is thrown here.
        if (profile.anatomy().equals("serpent")) {
            new SerpentSculpt(mesh, kind, baby);
            return;
        }
        if (profile.anatomy().equals("larva")) {
            new LarvaSculpt(mesh, kind, baby);
            return;
        }
        if (profile.anatomy().equals("dinosaur")) {
            new DinosaurSculpt(mesh, kind, baby);
            return;
        }
        // Birds tagged penguin skip the dedicated bird sculpt and fall through to the switch
        // below, where bird() builds them.
        if (profile.anatomy().equals("bird") && !profile.has("penguin")) {
            new BirdSculpt(mesh, kind, baby);
            return;
        }
        if (profile.anatomy().equals("dragon")) {
            new SpeciesDragon(mesh, kind, baby);
            return;
        }
        if (profile.has("zoa")) {
            new ZoaSculpt(mesh, kind, baby);
            return;
        }
        // All three bones start at their parent's origin; every builder relocates them with locate
        // before adding shapes.
        this.body = bone(mesh.root, "body", 0, 0, 0);
        this.chest = bone(body, "chest", 0, 0, 0);
        this.head = bone(chest, "head", 0, 0, 0);
        // Any anatomy string not listed makes the switch throw IllegalArgumentException with that
        // string, so a new anatomy needs both a case here and a height in authoredHeight.
        switch (profile.anatomy()) {
            case "warrior", "woman", "clown", "fairy" -> humanoid();
            case "demon", "golem", "guardian", "crystal" -> giant();
            case "beast", "turtle", "dinosaur" -> quadruped();
            case "centaur" -> centaur();
            case "insect", "arachnid", "snail" -> arthropod();
            case "bird" -> bird();
            case "serpent", "fish" -> serpent();
            case "plant", "flower", "mushroom", "pumpkin", "tree" -> flora();
            case "furball", "orb", "cloud", "slime", "spirit", "star", "ram" -> sprite();
            case "egg", "jar", "hourglass", "shield", "wall", "book", "burger",
                    "machine" -> object();
            default -> throw new IllegalArgumentException("Missing anatomy " + profile.anatomy());
        }
        // Builders that make their own wings create a bone named "wing_-1" (the left side of
        // wings() or harpyLimbs). This check keeps those wings from being doubled by this default
        // pair with span 14.
        if (profile.wings() && !mesh.bones.containsKey("wing_-1")) {
            wings(chest, -2F, 2F, 14F, has("feather_wings") || has("butterfly_wings"));
        }
        // Maps the unscaled build onto the profile's height: height times 16 gives model units,
        // and dividing by the authored height gives the factor. Example: height 2 for a warrior
        // gives 32 / 41, about 0.78.
        float scale = profile.height() * 16F / authoredHeight();
        // The root sits at y 24 with no rotation, and the scale is stored in the initial pose.
        // loadPose then copies that pose into the live pose, so a later reset returns to the
        // scaled pose.
        mesh.root.setInitialPose(PartPose.offsetAndRotation(0, 24, 0, 0, 0, 0).withScale(scale));
        mesh.root.loadPose(mesh.root.getInitialPose());
    }

    /**
     * Model-unit height of each anatomy as built before scaling. Humanoid and giant builds, and
     * the dragon entry, have separate baby values; some entries depend on tags. Anatomies not
     * listed, such as egg, jar, burger or the sprite forms, use 21.
     */
    private float authoredHeight() {
        return switch (profile.anatomy()) {
            case "warrior", "woman", "clown", "fairy" -> baby ? 30F : 41F;
            case "demon", "golem", "guardian", "crystal" -> baby ? 30F : 40F;
            case "dragon" -> baby ? 37F : 50F;
            case "beast" -> 22F;
            case "turtle" -> 18F;
            case "centaur" -> 38F;
            case "dinosaur" -> has("sauropod") ? 43F : 30F;
            case "insect" -> has("moth") ? 18F : 15F;
            case "arachnid" -> has("scorpion") ? 22F : 13F;
            case "bird" -> 25F;
            case "serpent" -> 29F;
            case "fish" -> 15F;
            case "snail", "larva" -> 14F;
            case "plant", "flower", "mushroom", "pumpkin" -> 25F;
            case "tree" -> 43F;
            case "hourglass", "shield", "wall", "book", "machine" -> 27F;
            default -> 21F;
        };
    }

    private boolean has(String part) { return profile.has(part); }

    /**
     * The fallback is handed to the profile's shape lookup; what it returns for an unset name is
     * decided there.
     */
    private float shape(String name, float fallback) { return profile.shape(name, fallback); }

    /**
     * Bone names matter: several builders look bones up later by name, such as foot_1, cape_ and
     * wing_ bones. A reused name goes to the mesh under the same key.
     */
    private ModelPart bone(ModelPart parent, String name, float x, float y, float z) {
        return mesh.bone(parent, name, x, y, z);
    }
    /**
     * Replaces the whole initial pose with a pure offset, so any earlier rotation or scale on the
     * part is dropped. Call it before rotating or scaling a part.
     */
    private void locate(ModelPart part, float x, float y, float z) {
        part.setInitialPose(PartPose.offset(x, y, z)); part.loadPose(part.getInitialPose());
    }
    /**
     * Keeps the part's current offset but replaces its rotation (radians) and drops any scale,
     * then loads the pose so the change shows at once.
     */
    private void rotate(ModelPart part, float x, float y, float z) {
        part.setInitialPose(PartPose.offsetAndRotation(part.x, part.y, part.z, x, y, z));
        part.loadPose(part.getInitialPose());
    }
    private void orb(ModelPart part, int mat, float x, float y, float z,
            float rx, float ry, float rz) { mesh.orb(part, mat, x, y, z, rx, ry, rz); }
    /**
     * Lower-case coordinates are the start point and upper-case the end point; r0 is the start
     * radius and r1 the end radius.
     */
    private void rod(ModelPart part, int mat, float x, float y, float z,
            float X, float Y, float Z, float r0, float r1) {
        mesh.rod(part, mat, new CreatureMesh.Point(x, y, z), new CreatureMesh.Point(X, Y, Z), r0, r1, 6);
    }
    /**
     * A rod from the given root radius down to a fixed tip radius of .045, used for teeth, claws,
     * horn tips and similar points.
     */
    private void spike(ModelPart part, int mat, float x, float y, float z,
            float X, float Y, float Z, float root) { rod(part, mat, x, y, z, X, Y, Z, root, .045F); }
    private void box(ModelPart part, int mat, float x, float y, float z,
            float w, float h, float d) { mesh.box(part, mat, x, y, z, w, h, d); }

    private void eyes(ModelPart parent, float spacing, float y, float z, float radius, int count) {
        // Insect and arachnid eyes (and larva, if reached) are compound: a dark iris layer with no
        // pupil or inner highlight layers.
        boolean compound = Set.of("insect", "arachnid", "larva").contains(profile.anatomy());
        for (int i = 0; i < count; i++) {
            // Horizontal layout by count: 1 is centred; 3 sits at -spacing, 0 and +spacing; 5
            // ignores spacing and uses -2.65, 0, 2.65 for the first three and -1.35, 1.35 for the
            // last two. A count of 2 gives -spacing and +spacing.
            float x = count == 1 ? 0 : count == 3 ? (i - 1) * spacing
                    : count == 5
                    ? (i < 3 ? (i - 1) * 2.65F : i == 3 ? -1.35F : 1.35F)
                    : (i == 0 ? -spacing : spacing);
            // Negative y is up in this model space, as the leg offsets show. So the middle of
            // three eyes sits two radii higher, and the five-eye layout raises the first row by
            // 1.5 and lowers the second by 1.3.
            float localY = count == 3 && i == 1 ? y - radius * 2.0F
                    : (count == 5 ? y + (i < 3 ? -1.5F : 1.3F) : y);
            // Place each eye just outside the parent's surface.
            float eyeZ = mesh.surfaceZ(parent, x, localY, z) + .035F;
            // Each eye takes two serial numbers, one for the eye bone and one for its lid bone.
            // Every shape layer below sits further along -z, the side the eyes face, so each layer
            // is drawn over the previous one.
            ModelPart eye = bone(parent, "eye_s" + serial++, x, localY, eyeZ);
            // The outer layer uses the full radius; later layers shrink the radius and their depth
            // values so they fit inside it.
            orb(eye, 4, 0, 0, 0, radius * 1.08F, radius * .67F, .14F);
            orb(eye, compound ? 5 : 6, 0, -.02F, -.10F, radius * .89F, radius * .52F, .09F);
            if (!compound) {
                orb(eye, 5, 0, 0, -.18F, radius * .38F, radius * .46F, .065F);
                orb(eye, 4, 0, 0, -.235F, radius * .14F, radius * .40F, .032F);
            }
            orb(eye, 6, -radius * .12F, -radius * .18F, -.27F, radius * .10F, radius * .11F, .015F);
            // The lid bone is placed above the eye by .68 radius and .30 in front of it. Its orb
            // is shifted back down by the same .68 radius, so it covers the top of the eye.
            ModelPart lid = bone(parent, "eyelid_s" + serial++, x, localY - radius * .68F,
                    eyeZ - .30F);
            orb(lid, 0, 0, radius * .67F, 0, radius * 1.1F, radius * .69F, .027F);
        }
    }

    private void mouth(ModelPart parent, float y, float z, float width) {
        // Snap the mouth onto the parent's front surface.
        z = mesh.surfaceZ(parent, 0, y, z) - .02F;
        // Only a mouth on the head field gets the plain name "jaw". Mouths on any other bone
        // (masks, extra heads, a tree's trunk) get serial names, so every jaw bone name stays
        // unique.
        ModelPart jaw = bone(parent, parent == head ? "jaw" : "jaw_s" + serial++, 0, y, z);
        // Any of four tags turns on teeth. This makes the lip taller (.72 instead of .18) and adds
        // a gum layer and a row of six teeth.
        boolean teeth = has("teeth") || has("jaw") || has("skull") || has("fanged");
        orb(jaw, 4, 0, 0, 0, width, teeth ? .72F : .18F, .15F);
        if (teeth) orb(jaw, 7, 0, .26F, -0.08F, width * .72F, .26F, .11F);
        if (teeth) {
            for (int i = 0; i < 6; i++) {
                // The six teeth are spread evenly about the centre at width/3 steps. For width 3
                // they sit at x -2.5, -1.5, -.5, .5, 1.5 and 2.5. Their root radius is width/8,
                // capped at .26.
                float x = (i - 2.5F) * width / 3.0F;
                spike(jaw, 6, x, -.55F, -.19F, x, .45F, -.20F, Math.min(.26F, width / 8.0F));
            }
        }
    }

    private void horns(ModelPart parent, float x, float y, float z, boolean ram) {
        // Both sides are built mirrored by multiplying x by -1 and 1. Only the ram style creates
        // bones ("horn_s" plus serial); the plain style draws straight onto the parent.
        for (int side : new int[] { -1, 1 }) {
            if (ram) {
                ModelPart horn = bone(parent, "horn_s" + serial++, side * x, y, z);
                float px = 0, py = 0, pz = 0;
                // The spiral is nine chained rods, each starting where the last ended. The angle t
                // grows by .52 per step; x follows sin t and y follows 1 - cos t, so the horn
                // curls outward and downward while moving back .17 per step. At i = 1, t = .52
                // gives an end of about (±1.69, .44, -.17).
                for (int i = 1; i <= 9; i++) {
                    double t = i * .52;
                    float nx = side * (float) Math.sin(t) * 3.4F;
                    float ny = (float) (1 - Math.cos(t)) * 3.3F;
                    float nz = -i * .17F;
                    // The radii shrink by .13 per segment but are clamped at .2 and .09. At i = 9
                    // the rod runs from radius .38 down to .25.
                    rod(horn, 8, px, py, pz, nx, ny, nz, Math.max(.2F, 1.55F - i * .13F), Math.max(.09F, 1.42F - i * .13F));
                    px = nx;
                    py = ny;
                    pz = nz;
                }
            } else {
                // The plain horn rises 4 units, goes 2 outward and 2 back, then ends in a spike 4
                // units higher.
                rod(parent, 1, side * x, y, z, side * (x + 2), y - 4, z + 2, 1.1F, .65F);
                spike(parent, 1, side * (x + 2), y - 4, z + 2, side * (x + 2.4F), y - 8, z + .5F, .66F);
            }
        }
    }

    private void tail(ModelPart parent, float x, float y, float z, int segments, float radius, boolean curly) {
        ModelPart node = parent;
        for (int i = 0; i < segments; i++) {
            // Segments form a bone chain. The first bone takes the given offset from the parent,
            // and each later bone sits 3.2 behind the previous one, which is less than the 3.25
            // rod length, so the segments overlap slightly.
            node = bone(node, "tail_" + i, i == 0 ? x : 0, i == 0 ? y : 0, i == 0 ? z : 3.2F);
            // The radius tapers linearly with a floor of .2, and each rod's end radius is one step
            // smaller with a floor of .1. Radius 1.1 over 6 segments gives 1.1 at the root and, at
            // i = 5, 1.1 × 1/6 ≈ .18, clamped to .2.
            float r = Math.max(.2F, radius * (1 - i / (float) segments));
            rod(node, 0, 0, 0, -.18F, 0, 0, 3.25F, r, Math.max(.1F, r - radius / segments));
            // Each curly segment is rotated against its own parent, so the small x and y turns add
            // up along the chain into a curl.
            if (curly) rotate(node, -.18F, .2F, 0);
            if (has("spines") || has("spikes")) spike(node, 1, 0, -r, 1, 0, -r - 2, 2, .6F);
        }
    }

    private void limb(ModelPart parent, int slot, float x, float y, float z,
            float length, boolean arm, int material) {
        // Slot parity picks the side: even slots are -1 and odd slots are +1. By convention slots
        // 0 and 1 are arms and 2 and 3 are legs, and each slot's limb_, lower_ and foot_ names can
        // be built once.
        int side = slot % 2 == 0 ? -1 : 1;
        ModelPart upper = bone(parent, "limb_" + slot, x, y, z);
        // The upper rod ends at length × .53 but the lower bone starts at .52, and the foot bone
        // sits at .46 while the lower rod reaches .48, so the joints overlap instead of leaving
        // gaps.
        rod(upper, material, 0, 0, 0, side * .45F, length * .53F, 0,
                arm ? 1.4F : 2.0F, arm ? 1.05F : 1.45F);
        ModelPart lower = bone(upper, "lower_" + slot, side * .45F, length * .52F, 0);
        rod(lower, has("armor") ? 1 : material, 0, 0, 0, 0, length * .48F, 0,
                arm ? 1.08F : 1.5F, arm ? .8F : 1.15F);
        ModelPart foot = bone(lower, "foot_" + slot, 0, length * .46F, 0);
        orb(foot, arm ? material : 12, 0, .4F, arm ? -.2F : -1.1F,
                arm ? 1.2F : 1.6F, arm ? .9F : 1.0F, arm ? .7F : 2.2F);
        // The claws tag gives three claw-coloured digits on arms and legs alike. Without it, arms
        // get four fingers and legs none. Digits are centred by subtracting 1 or 1.5 from the
        // index before the .55 spacing.
        for (int k = 0; k < (has("claws") ? 3 : (arm ? 4 : 0)); k++) {
            ModelPart finger = bone(foot, "finger_s" + serial++,
                    (k - (has("claws") ? 1.0F : 1.5F)) * .55F, .55F, -.50F);
            rod(finger, has("claws") ? 6 : material, 0, 0, 0, 0,
                    arm ? 1.1F : .25F, arm ? -.2F : -2.0F, .29F, .06F);
        }
        // Weapons go only in the +1 hand and a shield only in the -1 hand, so one creature can
        // carry both.
        if (arm && side == 1 && (has("sword") || has("greatsword") || has("lance")
                || has("axe") || has("mace") || has("club") || has("staff") || has("scythe"))) {
            weapon(foot);
        }
        if (arm && side == -1 && has("shield")) {
            ModelPart sh = bone(foot, "shield", 0, -2F, -1.2F);
            orb(sh, 0, 0, 0, 0, 3.5F, 5, .5F);
            orb(sh, 8, 0, 0, -.55F, 1, 1, .3F);
        }
    }

    private void weapon(ModelPart hand) {
        // The bone is named "staff" whatever the weapon is. Its .95 radian tilt about x angles the
        // weapon forward out of the hand.
        ModelPart staff = bone(hand, "staff", 0, .35F, -.65F);
        rotate(staff, .95F, 0, -.18F);
        boolean longPole = has("lance") || has("staff") || has("scythe");
        boolean big = has("greatsword");
        // The shaft runs upward (negative y) from y 3. Pole weapons reach -22, a greatsword -23
        // and anything else -15.
        rod(staff, 8, 0, 3, 0, 0, longPole ? -22 : big ? -23 : -15, 0, .42F, .32F);
        if (has("staff")) {
            orb(staff, 8, 0, -22, 0, 2.4F, 3.0F, .5F);
            orb(staff, 5, 0, -22, -.5F, 1.5F, 1.8F, .30F);
        } else if (has("mace") || has("club")) {
            orb(staff, 1, 0, -14, 0, 2.4F, 3.4F, 2.3F);
            for (int i = 0; i < 6; i++) {
                double a = i * Math.PI / 3.0;
                spike(staff, 8, (float) Math.cos(a) * 1.6F, -14F, (float) Math.sin(a) * 1.6F,
                        (float) Math.cos(a) * 4.0F, -14F, (float) Math.sin(a) * 4.0F, .8F);
            }
        } else if (has("axe") || has("scythe")) {
            mesh.loft(staff, 6, -.3F, .3F, 4, 5, 4, 5, -15F, -15F);
        } else {
            // Swords, and pole tags with no head of their own such as lance, end here: a
            // crossguard at y -4, then a blade tapering to .03. A greatsword blade ends at -23, a
            // lance's at -27 and others at -16.
            rod(staff, 7, -(big ? 3 : 2), -4, 0, big ? 3 : 2, -4, 0, .5F, .5F);
            rod(staff, 1, 0, -4, 0, 0, big ? -23 : longPole ? -27 : -16, 0, big ? 2.0F : 1.05F, .03F);
        }
    }

    private void wings(ModelPart parent, float y, float z, float span, boolean feathered) {
        for (int side : new int[] { -1, 1 }) {
            // The left wing bone is named "wing_-1", which is what the constructor checks before
            // adding default wings.
            ModelPart wing = bone(parent, "wing_" + side, side * 3F, y, z);
            rod(wing, 1, 0, 0, 0, side * span * .47F, -1, -1, 1, .55F);
            ModelPart hand = bone(wing, "wingtip_" + side, side * span * .47F, -1, -1);
            rod(hand, 1, 0, 0, 0, side * span * .53F, 0, -1, .6F, .12F);
            // The feathered and butterfly branch ends in continue, so these wings never also get
            // membranes.
            if (feathered || has("butterfly_wings") || has("butterfly")) {
                rotate(wing, -.65F, 0, 0);
                // The first four quills hang off the arm bone and the rest off the tip bone. The
                // quill length peaks at i = 4: with span 14, quill 4 is 14 × .53 = 7.42 and quill
                // 0 is 14 × .35 = 4.9.
                int quills = has("butterfly") || has("butterfly_wings") ? 5 : 9;
                for (int i = 0; i < quills; i++) {
                    ModelPart quill = bone(i < 4 ? wing : hand, "feather_" + side + "_" + i,
                            side * (i < 4 ? i * span * .10F : (i - 4) * span * .075F), .35F, 0);
                    float length = span * (.53F - Math.abs(i - 4) * .045F);
                    mesh.loft(quill, i % 3 == 0 ? 1 : 3, 0, length, 1.4F, .30F, .16F, .17F,
                            0F, .50F);
                }
                continue;
            }
            if (has("moth") || has("wasp")) {
                for (int upperLower : new int[] { -1, 1 }) {
                    // Moths and wasps get two membranes per side, a forward one (-1) and a rear
                    // one (+1). Each spans the same five-point outline mirrored in z and lies flat
                    // in the y = 0 plane.
                    mesh.membrane(wing, 3, new CreatureMesh.Point(0, 0, 0),
                            new CreatureMesh.Point(side * span * .25F, 0, upperLower * span * .70F),
                            new CreatureMesh.Point(side * span * .90F, 0, upperLower * span * .45F),
                            new CreatureMesh.Point(side * span, 0, upperLower * span * .15F),
                            new CreatureMesh.Point(side * span * .50F, 0, 0));
                    // The eyespot is drawn on both faces of the wing (face -1 and +1). Four
                    // shrinking discs sit progressively further from the membrane, so the smaller
                    // ones lie on top.
                    if (has("eyespot")) for (int face : new int[] { -1, 1 }) {
                        orb(wing, 7, side * span * .55F, face * .27F,
                                upperLower * span * .37F, 3.8F, .11F, 4.5F);
                        orb(wing, 1, side * span * .55F, face * .39F,
                                upperLower * span * .37F, 2.8F, .08F, 3.4F);
                        orb(wing, 4, side * span * .55F, face * .49F,
                                upperLower * span * .37F, 1.55F, .06F, 2.4F);
                        orb(wing, 5, side * span * .55F, face * .57F,
                                upperLower * span * .37F, .70F, .035F, 1.4F);
                    }
                }
            } else {
                // Bat-style wings split the membrane across the arm and tip bones so each half
                // moves with its own bone.
                mesh.membrane(wing, 3, new CreatureMesh.Point(0, 0, 0),
                        new CreatureMesh.Point(side * span * .47F, 0, -1),
                        new CreatureMesh.Point(side * span * .50F, 0, span * .37F),
                        new CreatureMesh.Point(0, 0, span * .35F));
                mesh.membrane(hand, 3, new CreatureMesh.Point(0, 0, 0),
                        new CreatureMesh.Point(side * span * .53F, 0, -1),
                        new CreatureMesh.Point(side * span * .45F, 0, span * .30F),
                        new CreatureMesh.Point(side * span * .22F, 0, span * .48F),
                        new CreatureMesh.Point(0, 0, span * .35F));
                // Two finger rods run across the tip membrane at .22 and .45 of the span; the
                // nearer one reaches further back (.48 of span) than the outer one (.30).
                for (float along : new float[] { .22F, .45F })
                    rod(hand, 1, 0, -.3F, 0, side * span * along, -.3F,
                            span * (along < .30F ? .48F : .30F), .35F, .10F);
            }
        }
    }

    // --- Humanoids and fantasy heroes -------------------------------------

    private void humanoid() {
        // Only woman and fairy count as female here; clown changes the trunk and adds props near
        // the end. Baby builds use fixed leg, hip and waist sizes and skip the profile's shape
        // values.
        boolean female = profile.anatomy().equals("woman") || profile.anatomy().equals("fairy");
        boolean clown = profile.anatomy().equals("clown");
        float legLength = baby ? 10 : shape("leg", female ? 19.8F : 18);
        float chestLength = baby ? 10F : 14F;
        float shoulder = shape("shoulder", female ? 4.7F : 6.3F);
        float hip = baby ? 3.6F : shape("hip", female ? 4.35F : 3.7F);
        float waist = baby ? 2.9F : shape("waist", female ? 2.8F : 3.2F);

        // The body bone is lifted by the leg length plus one, so the legs hung from it reach down
        // to y 0. The chest sits chestLength above the body.
        locate(body, 0, -legLength - 1F, 0);
        locate(chest, 0, -chestLength, 0);
        mesh.rings(body, 0, new float[][] { { -3f, hip * .90F, 2.5F }, { 0, hip, 2.7F }, { 1.6F, hip * .82F, 2.2F } });
        // Chest rings run from y 0 at the neck down to chestLength - 1, which lands just above the
        // body bone. Shoulder width is at y 2 and the waist four units above the bottom.
        mesh.rings(chest, 0, new float[][] { { 0, 2.2F, 1.7F }, { 2f, shoulder, 2.5F }, { 5f, shoulder * .85F, 2.5F }, { chestLength - 4F, waist, 1.9F }, { chestLength - 1F, hip * .94F, 2.5F } });
        // Pectorals need a non-baby build that is female or muscular. The bust shape, looked up
        // with fallback 1, must be above zero, so a profile can switch them off with a zero bust.
        if (!baby && (female || has("muscular")) && shape("bust", 1) > 0F) {
            for (int side : new int[] { -1, 1 }) {
                ModelPart pec = bone(chest, "pectoral_" + side, side * (female ? 2F : 2.5F), female ? 4.6F : 3.8F, -1.95F);
                orb(pec, 0, 0, 0, 0, female ? 2.1F : 2.7F, female ? 1.85F : 2.15F, shape("bust", female ? 1.65F : 1.2F));
            }
        }
        rod(chest, 9, 0, .25F, 0, 0, -2, 0, 1.2F, 1.05F);

        locate(head, 0, -5, 0);
        // s enlarges only the crown for babies. The whole baby head is scaled by 1.15 below.
        float s = baby ? 1.22F : 1F;
        SpeciesFace sculpt = new SpeciesFace(mesh, female);
        sculpt.face(bone(head, "facial_planes", 0, 3.0F, 0));
        if (baby) {
            // This runs after locate(head) because locate replaces the whole pose and would drop
            // the scale.
            head.setInitialPose(PartPose.offset(head.x, head.y, head.z).withScale(1.15F));
            head.loadPose(head.getInitialPose());
        }
        if (has("pointed_ears") || has("cat")) {
            for (int side : new int[] { -1, 1 }) spike(head, 9, side * 2.3F, -.8F, 0, side * 5.1F, -2.4F, .5F, 1);
        }
        if (has("harpy")) {
            ModelPart crest = bone(head, "hair_crest", 0, -2.8F, .7F);
            // Harpies get a swept-back crest, two side locks and eight plumes (hair_0 to hair_7,
            // four per side), and no long hair.
            mesh.rings(crest, 10, new float[][] { { -14, .05F, .05F, 0, 11 }, { -9, 2, .80F, 0, 7 }, { -4, 3.3F, 1.40F, 0, 3 }, { 0, 3, 1.8F, 0, 1 } });
            for (int side : new int[] { -1, 1 }) rod(head, 10, side * .7F, -2.7F, -1.2F, side * 2.2F, -.9F, -2.35F, .80F, .08F);
            for (int side : new int[] { -1, 1 }) for (int i = 0; i < 4; i++) {
                ModelPart plume = bone(head, "hair_" + (side < 0 ? i : i + 4), side * (1.8F + i * .3F), -1, i * .6F);
                rod(plume, 10, 0, 0, 0, side * (2 + i * .4F), -5 - i * .7F, 4 + i, 1, .035F);
            }
        } else if (female) {
            // Hair strands fanned around the sides and back of the head.
            for (int i = 0; i < 9; i++) {
                // Nine strands at π/8 steps cover a half circle. cos runs from 1 to -1 across the
                // sides while sin stays at or above zero, so every strand sits at or behind the
                // head's centre.
                double a = i * Math.PI / 8.0;
                float hx = (float) Math.cos(a) * 2.5F, hz = (float) Math.sin(a) * 2.2F;
                ModelPart hair = bone(head, "hair_" + i, hx, -2.5F, hz);
                rod(hair, 10, 0, 0, 0, hx * .20F, baby ? 6 : 10, hz * .30F, 1.15F, .15F);
            }
            for (int side : new int[] { -1, 1 }) rod(head, 10, side * .7F, -3, -1.5F, side * 2.2F, -.8F, -2.35F, 1.3F, .25F);
        }
        if (has("hat")) {
            ModelPart hat = bone(head, "hat", 0, -3, 0);
            orb(hat, 0, 0, 0, 0, 5, .6F, 4.3F);
            mesh.rings(hat, 0, new float[][] { { -9, .12F, .12F, 2, 1 }, { -5, 1.7F, 1.5F, 1, 0 }, { 0, 3, 2.6F } });
            rod(hat, 7, -3.1F, -.5F, 0, 3.1F, -.5F, 0, .6F, .6F);
        }
        // The queen tag makes the central crown spikes taller (8 instead of 5.7). Outer spikes
        // rise .3 less for each step from the centre.
        if (has("crown") && !has("magician_chaos")) {
            orb(head, 1, 0, -2.5F, .4F, 3.1F * s, 1.55F, 2.5F * s);
            for (int i = -2; i <= 2; i++) spike(head, 8, i * 1.2F, -3.4F, -1.25F, i * 1.55F, -(has("queen") ? 8 : 5.7F) - Math.abs(i) * .3F, -1.2F, .6F);
        }
        if (has("helmet") || has("luster") || has("blader") || has("magician_chaos")) {
            mesh.rings(head, 1, new float[][] { {-5, .30F, .30F, 0, .70F}, {-3, 3.25F, 2.65F, 0, .35F}, {-1.7F, 3.10F, 2.6F, 0, .4F} });
            for (int side : new int[] { -1, 1 }) {
                sculpt.panel(head, 0, -2.50F, .60F, side * .40F, -2.50F,
                        side * 3.0F, -2.1F, side * 3.15F, 1.3F,
                        side * 2.4F, 2.7F, side * 2.5F, -1.20F);
                rod(head, 7, side * .45F, -2.65F, -2.68F, side * 2.75F, -2.30F, -2.65F, .15F, .11F);
            }
            // magician_chaos reaches this helmet branch and also takes the shoulder rods further
            // down, though it skips the crown above.
            if (has("magician_chaos")) for (int side : new int[] { -1, 1 }) {
                spike(head, 1, side * 2, -3, 1.0F, side * 2.3F, -10, 2, .80F);
            }
            if (has("flame")) {
                ModelPart flame = bone(head, "flame_crest", 0, -4F, 1.0F);
                sculpt.panel(flame, 7, -.60F, 1.2F, -1.0F, 1, -1.5F, -3.0F, 0, -7.0F, 1.2F, -3.0F, 1F, 1F);
            }
        }
        // The blader tag also gets plain horns, matching its helmet above.
        if (has("horns") || has("blader")) horns(head, 2.3F, -2, 1, false);
        if (has("beard")) for (int i = 0; i < 5; i++) rod(head, 6, (i - 2) * .8F, 1.2F, -1.8F, (i - 2) * .5F, 6F, -.4F, .62F, .15F);
        if (has("luster") || has("magician_chaos")) for (int side : new int[] { -1, 1 }) {
            rod(chest, 8, side * 2, 2, -2.2F, side * 3.4F, 5, -2.1F, .35F, .25F);
            spike(head, 7, side * 2, -3, .7F, side * 3, -8, 2, .8F);
        }

        // Harpies replace arms and plain legs with wing-arms and bird legs. Everyone else gets
        // arms in slots 0 and 1 and legs in slots 2 and 3.
        if (has("harpy")) {
            harpyLimbs(legLength, shoulder);
        } else {
            for (int side : new int[] { -1, 1 }) {
                limb(chest, side < 0 ? 0 : 1, side * shoulder, 2, 0, baby ? 8 : 12, true, has("armor") ? 1 : 9);
                // Female and muscular builds get ringed legs; others get the simpler rod legs from
                // limb() at ±1.9. A dress turns either kind of leg into cloth (material 9).
                if (female || has("muscular")) sculptedLeg(side, legLength, has("dress") ? 9 : 0, false);
                else limb(body, side < 0 ? 2 : 3, side * 1.9F, 0, 0, legLength, false, has("dress") ? 9 : 0);
                if (has("armor")) orb(chest, 1, side * shoulder, 1.7F, .2F, 2.6F, 2, 2.7F);
            }
        }

        if (has("armor")) {
            for (int side : new int[] { -1, 1 }) {
                sculpt.panel(chest, 1, -2.72F, .35F, side * .20F, 1.6F,
                        side * 5.8F, 1.8F, side * 5.1F, 4.7F, side * .45F, 6F);
                sculpt.panel(body, 1, -2.55F, .35F, side * .40F, -1.5F,
                        side * 3.4F, -1.4F, side * 4.6F, 5.4F, side * 1F, 4.8F);
                rod(chest, 7, side * .6F, 2, -2.82F, side * 4.9F, 2.25F, -2.82F, .17F, .12F);
            }
            mesh.rings(body, 7, new float[][] { { -2.0F, 3.70F, 2.5F }, { -.9F, 3.80F, 2.5F } });
        }
        if (has("dress")) {
            ModelPart skirt = bone(body, "skirt", 0, 0, 0);
            mesh.rings(skirt, 11, new float[][] { { 0, 3.5F, 2.3F }, { legLength * .40F, 4.7F, 3.0F }, { legLength * .87F, 6.6F, 4.0F } });
        }
        if (has("cape")) {
            for (int i = 0; i < 3; i++) {
                // Each cape panel after the first hangs from the previous one, found by its name
                // cape_(i-1) in the mesh's bone map, so the three panels form a chain 6 units
                // apart.
                ModelPart cape = bone(i == 0 ? chest : mesh.bones.get("cape_" + (i - 1)),
                        "cape_" + i, 0, i == 0 ? 1 : 6F, i == 0 ? 2.6F : .55F);
                mesh.rings(cape, 11, new float[][] { { 0, 4.5F + i * .45F, .35F }, { 6.1F, 4.9F + i * .6F, .4F } });
            }
        }
        // These wings create "wing_-1", so the constructor does not add a second pair.
        if (!has("harpy") && (has("feather_wings") || has("butterfly"))) wings(chest, 2, 1.7F, 14, true);
        if (has("tail")) tail(body, 0, 0, 2, 7, .65F, true);
        if (has("key")) {
            // foot_1 exists on both branches above, as the right hand from limb() or the harpy's
            // claw bone, so the key always has a parent.
            ModelPart key = bone(mesh.bones.get("foot_1"), "staff", 0, 0, -.6F);
            rotate(key, .95F, 0, -.18F);
            rod(key, 8, 0, 3, 0, 0, -18, 0, .45F, .45F);
            orb(key, 8, 0, -19, 0, 2.1F, 2.1F, .5F);
            box(key, 8, -.2F, -4, 0, 2.7F, 1, .5F);
        }
        if (clown) {
            // The clown belly is one large orb in front of the body with three buttons. The ruff
            // is ten ribbons at π/5 steps, a full circle around the neck.
            orb(body, 0, 0, -5.5F, 0, baby ? 5.3F : 6.6F, 7.3F, 4.5F);
            for (int i = 0; i < 3; i++) orb(body, 8, 0, -9 + i * 2.7F, -4.4F, .65F, .65F, .30F);
            for (int side : new int[] { -1, 1 }) {
                rod(head, 0, side * .7F, -3, 0, side * 5, -4, 0, 1.4F, .20F);
                orb(head, 8, side * 5, -4, 0, .9F, .9F, .9F);
            }
            for (int i = 0; i < 10; i++) {
                double a = i * Math.PI / 5.0;
                ModelPart ruff = bone(chest, "ribbon_" + i, (float) Math.cos(a) * 2.6F, -1, (float) Math.sin(a) * 1.7F);
                rod(ruff, 10, 0, 0, 0, (float) Math.cos(a) * 2.2F, 1, (float) Math.sin(a) * 2.2F, .9F, .12F);
            }
        }
        if (has("bean")) orb(chest, 0, 0, 6, 0, 6, 8, 4);
    }

    /**
     * Ringed leg with thigh, shin and foot; digitigrade legs get three clawed toes
     * and a rear spur.
     */
    private void sculptedLeg(int side, float length, int material, boolean digitigrade) {
        // Side -1 uses slot 2 and side +1 slot 3, the same leg slots limb() uses, so both kinds of
        // leg share bone names.
        int slot = side < 0 ? 2 : 3;
        float thigh = baby ? 1.85F : has("muscular") ? 2.7F : 2.45F;
        // Thigh rings run from slightly above the hip (-.70) down to .53 of the leg, where the
        // knee bone starts at .52.
        ModelPart upper = bone(body, "limb_" + slot, side * (baby ? 1.65F : 2.25F), .6F, 0);
        mesh.rings(upper, material, new float[][] {
                { -.70F, thigh * .70F, 1.8F }, { 1.6F, thigh, 2.1F },
                { length * .35F, thigh * .72F, 1.6F }, { length * .53F, 1.15F, 1.1F }
        });
        ModelPart lower = bone(upper, "lower_" + slot, 0, length * .52F, 0);
        // Digitigrade legs draw the shin and foot in material 0 whatever material was passed, so
        // only the thigh takes the leg material.
        mesh.rings(lower, digitigrade ? 0 : material, new float[][] {
                { -.40F, 1.17F, 1.15F }, { length * .10F, 1.6F, 1.5F },
                { length * .33F, .95F, 1.0F }, { length * .47F, .72F, .85F }
        });
        ModelPart foot = bone(lower, "foot_" + slot, 0, length * .46F, 0);
        orb(foot, digitigrade ? 0 : 12, 0, .55F, -.80F, 1.25F, .80F, 1.9F);
        // Each toe is a rod with a claw spike continuing from its tip; names come from the serial
        // counter.
        if (digitigrade) for (int toe = 0; toe < 3; toe++) {
            ModelPart digit = bone(foot, "finger_s" + serial++, (toe - 1) * .8F, .55F, -1.1F);
            rod(digit, 0, 0, 0, 0, (toe - 1) * .45F, .15F, -2.3F, .36F, .24F);
            spike(digit, 8, (toe - 1) * .45F, .15F, -2.2F, (toe - 1) * .55F, .7F, -3.8F, .28F);
        }
        // Rear spur.
        if (digitigrade) spike(foot, 8, 0, .5F, .4F, 0, 1, 2.6F, .35F);
    }

    private void harpyLimbs(float legLength, float shoulder) {
        for (int side : new int[] { -1, 1 }) {
            int slot = side < 0 ? 0 : 1;
            // Harpy legs are always digitigrade with material 0.
            sculptedLeg(side, legLength, 0, true);
            // The wing bone carries the name "wing_" plus side, so the constructor sees "wing_-1"
            // and adds no second wings.
            ModelPart wing = bone(chest, "wing_" + side, side * shoulder, 2, 0);
            // The arm chain is wing, limb_, wingtip_, lower_, then foot_, so parts looked up by
            // limb_, lower_ or foot_ names still exist on harpies.
            ModelPart upper = bone(wing, "limb_" + slot, 0, 0, 0);
            rod(upper, 9, 0, 0, 0, side * 5.6F, 2, 0, 1.5F, 1.05F);
            ModelPart hand = bone(upper, "wingtip_" + side, side * 5.5F, 2, 0);
            ModelPart lower = bone(hand, "lower_" + slot, 0, 0, 0);
            rod(lower, 0, 0, 0, 0, side * 8, 0, -.6F, 1.2F, .5F);
            ModelPart claw = bone(lower, "foot_" + slot, side * 8F, 0, -.6F);
            orb(claw, 0, 0, 0, 0, 1, .7F, .8F);
            for (int i = 0; i < 3; i++) spike(claw, 8, side * .4F, 0, (i - 1) * .45F, side * 2.5F, 1, (i - 1) * .7F, .25F);
            // Of the 13 feathers, numbers 0 to 4 sit on the upper arm, growing from 5 to 10.2
            // long. Numbers 5 to 12 sit on the forearm, shrinking from 11 to 4.2 at .85 per step.
            // Baby feathers are 80 percent length. Every third feather uses material 1.
            for (int i = 0; i < 13; i++) {
                boolean arm = i >= 5;
                float x = arm ? (i - 5) * 1.07F : i * 1.15F;
                ModelPart feather = bone(arm ? lower : upper, "feather_" + side + "_" + i, side * x, .25F, .2F);
                float length = (arm ? 11 - (i - 5) * .85F : 5 + i * 1.3F) * (baby ? .8F : 1);
                mesh.rings(feather, i % 3 == 0 ? 1 : 3, new float[][] {
                        { 0, .7F, .3F }, { length * .34F, 1.3F, .35F, side * .6F, .5F }, { length, .06F, .06F, side * 1.9F, 1.1F } });
            }
            // Hip feathers.
            for (int i = 0; i < 4; i++) {
                // Hip feathers are numbered 0 to 3 on the left and 4 to 7 on the right so the
                // names do not clash.
                ModelPart feather = bone(body, "feather_hip_" + (side < 0 ? i : i + 4),
                        side * (2.7F + i * .35F), -.8F, i * .7F - 1F);
                mesh.rings(feather, i % 2 == 0 ? 1 : 3, new float[][] {
                        { 0, 1.0F, .3F }, { 2.2F, 1.2F, .4F, side * .5F, .5F },
                        { 5.3F, .03F, .03F, side * 2F, 1F } });
            }
        }
    }

    // --- Giant, golem, guardians, sovereigns -------------------------------

    private void giant() {
        // Sub-builders are tried in this order, and each one returns. A profile with several of
        // these tags gets the first match.
        if (has("eyes5")) { manyEyed(); return; }
        if (has("lava") || (profile.anatomy().equals("golem") && has("round"))) { rockCreature(); return; }
        if (has("child")) { smallDemon(); return; }
        if (profile.anatomy().equals("guardian")) { guardian(); return; }
        boolean guardian = profile.anatomy().equals("guardian");
        boolean golem = profile.anatomy().equals("golem");
        boolean crystal = profile.anatomy().equals("crystal");
        // Baby giants have shorter legs and trunk: body at -12 instead of -17 and chest -9 instead
        // of -13.
        locate(body, 0, baby ? -12 : -17, 0);
        locate(chest, 0, baby ? -9 : -13, 0);
        locate(head, 0, -5, -.2F);
        if (crystal) {
            // The end rings have near-zero radii (.05), which closes the crystal into points at
            // both ends.
            mesh.rings(chest, 1, new float[][] { { -8F, .05F, .05F }, { 0, 6, 4 }, { 12, 3, 2 }, { 15, .05F, .05F } });
            for (int side : new int[] { -1, 1 }) {
                ModelPart fragment = bone(chest, "crystal_" + side, side * 4, 5, -1);
                mesh.rings(fragment, 3, new float[][] { { -5F, .05F, .05F }, { 0, 3, 2 }, { 5F, .05F, .05F } });
            }
        } else {
            orb(body, 0, 0, -1, 0, 6, 5, 4);
            orb(chest, 0, 0, 5, 0, has("zoa") ? 9F : 8F, 8, 5);
            // Five pairs of rib rods step 1.55 down the chest front, each angled slightly upward
            // toward the side.
            if (has("ribs")) for (int i = 0; i < 5; i++) for (int side : new int[] { -1, 1 })
                rod(chest, 1, side * .3F, 2.0F + i * 1.55F, -4.4F, side * 6.3F, 1.0F + i * 1.55F, -3.8F, .45F, .20F);
            orb(head, has("skull") ? 1 : 9, 0, 0, 0, baby ? 4.9F : 4.5F, 5, 3.5F);
            // A cyclops gets one centred eye of radius 1.8; others get two eyes of radius 1 spaced
            // 1.9 either side.
            eyes(head, has("cyclops") ? 0 : 1.9F, -.8F, -3.3F, has("cyclops") ? 1.8F : 1, has("eyes5") ? 5 : (has("cyclops") ? 1 : 2));
            mouth(head, 2, -3.1F, 2.8F);
        }
        if (has("horns")) horns(head, 3.5F, -3, 1, false);

        for (int i = 0; i < 4; i++) {
            // i 0 and 1 are arms on the chest at ±7 and length 13. i 2 and 3 are legs on the body
            // at ±3.6 and length 16 (11 for babies).
            float x = (i % 2 == 0 ? -1 : 1) * (i < 2 ? 7F : 3.6F);
            limb(i < 2 ? chest : body, i, x, i < 2 ? 3 : 1, 0, i < 2 ? 13F : (baby ? 11F : 16F), i < 2, has("metal") ? 1 : 0);
        }
        // This looks up the limb bones by name, so it must run after the limb loop above.
        if (has("skull")) for (int side : new int[] { -1, 1 }) {
            int limb = side < 0 ? 0 : 1;
            orb(mesh.bones.get("limb_" + limb), 1, 0, 1, 0, 3.4F, 4.1F, 3.1F);
            orb(mesh.bones.get("lower_" + limb), 1, 0, 2, 0, 1.8F, 3.3F, 1.7F);
            orb(mesh.bones.get("limb_" + (side < 0 ? 2 : 3)), 0, 0, 3, 0, 2.9F, 4.4F, 2.8F);
            spike(mesh.bones.get("foot_" + limb), 1, side * .8F, 0, 0, side * 2.5F, 4, -1, .7F);
        }
        if (golem || has("armor")) for (int side : new int[] {-1,1}) {
            orb(chest, 1, side * 7F, 2, .2F, 3.5F, 3, 3.4F);
            orb(body, 1, side * 3.5F, 0, -3, 3, 2.5F, 1.2F);
        }
        // The stacked tag adds a second face above the head: an orb with its own pair of eyes and
        // three alternating gems down the chest.
        if (has("stacked")) {
            orb(head, 7, 0, -6, 0, 5.4F, 3.5F, 4);
            eyes(head, 2, -6, -3.8F, .8F, 2);
            for (int i = 0; i < 3; i++) orb(chest, i % 2 == 0 ? 8 : 7, 0, 3 + i * 4, -5.1F, 1.65F, 1.65F, .4F);
        }
        if (guardian) {
            orb(chest, 8, 0, 5, -5.1F, 2.5F, 3, .4F);
            orb(chest, 5, 0, 5, -5.55F, 1.4F, 1.8F, .15F);
        }
        // Ten hair bones sit at π/5 steps around an ellipse of 7 by 4 at chest height, each
        // hanging a tapered lock downward.
        if (has("manes") || has("fur")) for (int i = 0; i < 10; i++) {
            double a = i * Math.PI / 5.0;
            ModelPart hair = bone(chest, "hair_" + i, (float) Math.cos(a) * 7F, 2F, (float) Math.sin(a) * 4F);
            rod(hair, 10, 0, 0, 0, 0, 6, 1, 1.8F, .10F);
        }
        // These wings create "wing_-1", so the constructor skips its default pair.
        if (profile.wings()) wings(chest, 1, 3, 23F, has("feather_wings"));
        if (has("genie")) {
            ModelPart pony = bone(head, "hair_pony", 0, -4F, 2F);
            rod(pony, 10, 0, 0, 0, 0, -3, 5, 1.1F, .3F);
            orb(body, 8, 0, 2, -4, 5.8F, 1, 1);
        }
    }

    private void rockCreature() {
        boolean lava = has("lava");
        // The rock body is built on the head bone, placed at the chest's origin. The head rings
        // form the whole torso, widening from the top down to y 8.
        locate(body, 0, -7, 0);
        locate(chest, 0, -8, 0);
        locate(head, 0, 0, 0);
        mesh.rings(head, 0, new float[][] { { -10F, 3.3F, 3 }, { -5F, 6.6F, 5.3F }, { 1, 7.6F, 5.4F }, { 8, 9, 5.8F }, { 14, 7.5F, 5.2F } });
        // There are four rows of seven stones at 2π/7 steps. Rows 0 to 2 skip stones where sin(a)
        // is below -.55, which are indices 5 and 6 on the -z face side, so the face stays clear.
        // Row 3 sits lower at y 7.3, below the face, and keeps all seven.
        for (int ring = 0; ring < 4; ring++) for (int i = 0; i < 7; i++) {
            double a = i * Math.PI * 2.0 / 7.0;
            float base = 4.7F + ring * .6F;
            if (ring < 3 && Math.sin(a) < -.55) continue;
            ModelPart stone = bone(head, "stone_" + ring + "_" + i, (float) Math.cos(a) * base, -5 + ring * 4.1F, (float) Math.sin(a) * base * .72F);
            orb(stone, ring % 2 == 0 ? 1 : 0, 0, 0, 0, 2.6F, 2.3F, 2.2F);
        }
        eyes(head, 2.4F, -3, -5.6F, .95F, 2);
        mouth(head, 2.3F, -5.6F, 3.8F);
        for (int side : new int[] { -1, 1 }) {
            int arm = side < 0 ? 0 : 1;
            ModelPart upper = bone(chest, "limb_" + arm, side * 7F, 1, 0);
            orb(upper, 1, 0, 1, 0, 3.7F, 4.4F, 3.6F);
            ModelPart lower = bone(upper, "lower_" + arm, side * .4F, 4, 0);
            orb(lower, 0, 0, 2, 0, 2.9F, 3.5F, 2.8F);
            ModelPart hand = bone(lower, "foot_" + arm, 0, 4.6F, -.5F); orb(hand, 1, 0, 0, 0, 3, 2.5F, 2.8F);
            ModelPart thigh = bone(body, "limb_" + (side < 0 ? 2 : 3), side * 4F, 2, 0);
            orb(thigh, 0, 0, 1, 0, 3.3F, 3, 3);
            ModelPart low = bone(thigh, "lower_" + (side < 0 ? 2 : 3), 0, 2, 0);
            ModelPart foot = bone(low, "foot_" + (side < 0 ? 2 : 3), 0, 1.5F, -1); orb(foot, 1, 0, 0, 0, 3.3F, 1.8F, 4);
        }
        // Six glowing seams run down the front. Their depth is snapped just outside the head
        // surface, and each is two rods that bend at the middle.
        if (lava) for (int i = 0; i < 6; i++) {
            float y = -5 + i * 3.1F, z = mesh.surfaceZ(head, 0, y, -5.8F) - .07F;
            rod(head, 7, -3, y, z, -1, y + .6F, z - .05F, .20F, .23F);
            rod(head, 7, -1, y + .6F, z - .05F, 2.7F, y - .5F, z, .23F, .15F);
        }
    }

    private void smallDemon() {
        locate(body, 0, -7, 0);
        locate(chest, 0, -8, 0);
        locate(head, 0, -5, -1);
        orb(chest, 0, 0, 3, 0, 6.8F, 8, 4.8F);
        orb(chest, 2, 0, 4, -4, 4.5F, 5.5F, 1.1F);
        orb(head, 0, 0, 0, 0, 5.5F, 5.4F, 4.4F);
        eyes(head, 2.8F, -1, -4, 1.15F, 2);
        orb(head, 7, 0, 1.1F, -4, 4.2F, 1.35F, 1.3F);
        orb(head, 4, 0, 1.8F, -4.85F, 3.5F, 1.4F, .55F);
        for (int t = 0; t < 8; t++) spike(head, 6, (t - 3.5F) * .8F, .8F, -5.2F, (t - 3.5F) * .8F, 2, -5.25F, .25F);
        // This builder makes its own "jaw" bone from lofts and eight lower teeth instead of
        // calling mouth(), matching the eight upper teeth above.
        ModelPart jaw = bone(head, "jaw", 0, 2.3F, -1.3F);
        mesh.loft(jaw, 7, -4.1F, .6F, 3.9F, .75F, 3.2F, .70F, .25F, 0);
        mesh.loft(jaw, 4, -3.6F, -.5F, 3.2F, .12F, 2.6F, .12F, -.5F, -.6F);
        orb(jaw, 7, 0, -.45F, -2.5F, 2.2F, .15F, 1);
        for (int t = 0; t < 8; t++) spike(jaw, 6, (t - 3.5F) * .77F, -.55F, -3.6F, (t - 3.5F) * .75F, -1.45F, -3.6F, .23F);
        horns(head, 4, -3, 0, false);
        for (int side : new int[] {-1,1}) {
            limb(chest, side < 0 ? 0 : 1, side * 6, 1, 0, 8, true, 0);
            limb(body, side < 0 ? 2 : 3, side * 3.2F, 2, 0, 4.5F, false, 0);
        }
        // The tail starts 3 units behind the body centre.
        tail(body, 0, 0, 3, 5, 1.3F, true);
    }

    private void guardian() {
        locate(body, 0, -13, 0);
        locate(chest, 0, -11, 0);
        locate(head, 0, 0, 0);
        // Only one head style is built: wind, then water, then the mask default, in that order of
        // precedence.
        boolean wind = has("wind"), water = has("water"), stacked = has("stacked");
        mesh.rings(chest, 0, new float[][] { {2,6,4},{8,7,5},{13,4.7F,3.6F} });
        if (wind) {
            orb(head, 0, 0, 0, 0, 11, 10, 7);
            orb(head, 1, 0, -4, -4.4F, 7, 7, 3);
            eyes(head, 3.6F, 1, -6.9F, 1.35F, 2);
            mouth(head, 5, -6, 4.4F);
            horns(head, 7, -6, 1, false);
            for (int side : new int[] {-1,1}) {
                rod(head, 7, side * .6F, -7, -7, side * 3, -5, -7, .42F, .4F);
                rod(head, 7, side * 3, -5, -7, side * 1, -2, -7, .4F, .15F);
            }
        } else if (water) {
            mesh.rings(head, 0, new float[][] { {-10,5,4},{-5,10,6},{8,7,5},{12,5.5F,4} });
            eyes(head, 3, -1, -5.8F, 1.5F, 2);
            mouth(head, 5, -5.2F, 3.5F);
            for (int side : new int[] {-1,1}) {
                rod(head, 1, side * 6, -6, 0, side * 12, -12, 1, 2, 1.5F);
                spike(head, 1, side * 12, -12, 1, side * 13, -20, 3, 1.5F);
            }
            for (int i = 0; i < 5; i++) rod(head, 7, -4F, 7 + i * .7F, -4.8F, 4F, 7 + i * .7F, -4.8F, .25F, .23F);
        } else {
            int heads = stacked ? 3 : 1;
            for (int i = 0; i < heads; i++) {
                // Stacked guardians get three masks, 10 units apart upward, made in materials 0, 1
                // and 7. Each mask is its own bone with its own eyes and mouth.
                ModelPart mask = bone(head, "guardian_mask_" + i, 0, -i * 10, 0);
                mesh.loft(mask, i == 0 ? 0 : (i == 1 ? 1 : 7), -5.7F, 4.5F, 8, 5.2F, 8, 5.2F, 0, 0);
                eyes(mask, 3, -1, -5.8F, 1.1F, 2);
                // The mouth's parent here is a mask, not the head, so each gets a serial jaw name.
                mouth(mask, 2.2F, -5.8F, 3.8F);
                for (int side : new int[] {-1,1}) {
                    orb(mask, 8, side * 6, -3, -4.9F, 1.2F, 1.2F, .8F);
                    spike(mask, 1, side * 6, -4, 0, side * 9, -9, 1, 1.3F);
                }
            }
            orb(head, 8, 0, 5.3F, -5.4F, 3.3F, 1.5F, .9F);
        }
        for (int side : new int[] {-1,1}) {
            // Wind guardians get shorter arms (8 instead of 14) set wider apart. Leg limbs use
            // material 1 for all three styles.
            limb(chest, side < 0 ? 0 : 1, side * (wind ? 9F : 8F), 2, 0, wind ? 8 : 14, true, 0);
            limb(body, side < 0 ? 2 : 3, side * 4F, 0, 0, 12, false, 1);
        }
    }

    private void manyEyed() {
        locate(body, 0, -7, 0);
        locate(chest, 0, -6, 0);
        locate(head, 0, 0, 0);
        // One large central eye sits above the centre, then two pairs below it. The spacing
        // argument is 0 for the single eye because the count of 1 centres it anyway.
        orb(head, 0, 0, 0, 0, 8.5F, 10, 6.3F);
        eyes(head, 0, -4.5F, -5.8F, 2.1F, 1);
        eyes(head, 3.6F, -.2F, -5.9F, 1.0F, 2);
        eyes(head, 2.5F, 3, -5.8F, .9F, 2);
        mouth(head, 5.8F, -4.8F, 1.9F);
        for (int side : new int[] {-1,1}) {
            limb(body, side < 0 ? 2 : 3, side * 4, 2, 0, 4, false, 0);
            limb(chest, side < 0 ? 0 : 1, side * 7.1F, 0, 0, 7, true, 0);
        }
        for (int i = 0; i < 4; i++) rod(head, 1, -5.2F, -1 + i * 1.6F, -5.1F, 5.2F, -.7F + i * 1.6F, -5.08F, .22F, .18F);
    }

    // --- Quadrupeds, avians, arthropods, serpents and vegetation ----------

    private void quadruped() {
        if (has("mole")) { mole(); return; }
        boolean turtle = profile.anatomy().equals("turtle"), dinosaur = profile.anatomy().equals("dinosaur"),
                centaur = profile.anatomy().equals("centaur");
        // Each size comes from the profile's shape values, with fallbacks for frog, turtle and
        // other quadrupeds. Leg height sets how high the body sits.
        float legs = shape("legHeight", has("frog") ? 6 : (turtle ? 7 : 14));
        float width = shape("bodyWidth", turtle ? 8 : 4.2F), depth = shape("bodyDepth", turtle ? 4.5F : 4.8F), lengthScale = shape("bodyLength", turtle ? 10 : 11);
        locate(body, 0, -legs, 0);
        locate(chest, 0, -1, -5);
        // The trunk is two lofts that meet near z = 1. The front one runs forward from 1 -
        // lengthScale and the rear one runs back to 1 + lengthScale, overlapping by .15 and
        // tapering at the rear.
        mesh.loft(body, 0, 1 - lengthScale, 1, width * .79F, depth * .86F, width, depth, -1, -1);
        mesh.loft(body, 0, .85F, 1 + lengthScale, width, depth, width * .63F, depth * .67F, -1, -.2F);
        if (turtle) {
            orb(body, 1, 0, -4, 2, 8.5F, 5.3F, 9.8F);
            for (int s = 0; s < 5; s++) orb(body, 7, (s % 2 == 0 ? -1 : 1) * 3, -8.3F, 4 - s * 2.5F, 1.6F, .4F, 2);
        }
        // Sauropod necks are five chained bones, each 4 units higher. The head field is then
        // re-parented onto the last one, so every later head part follows the neck.
        if (has("sauropod")) {
            ModelPart neck = chest;
            for (int i = 0; i < 5; i++) {
                neck = bone(neck, "neck_" + i, 0, -4, i == 0 ? -3 : -.6F);
                rod(neck, 0, 0, 1, 0, 0, -4.3F, -.6F, 3F - i * .35F, 2.7F - i * .35F);
            }
            head = mesh.reparent("head", neck, 0, -4, -2);
        } else {
            // For other quadrupeds the neck is a single rod, and the head is placed at its upper
            // end. Example horse: the rod runs from (0, 0, 2) to (0, -8, -4) and the head sits at
            // (0, -8, -5).
            float neckLength = has("rex") ? -9
                    : (has("horse") || centaur ? -8
                    : (has("frog") ? -1 : -3));
            float neckLift = -(has("frog") ? 0 : 5);
            rod(chest, 0, 0, 0, 2, 0, neckLength, neckLift + 1, width * .67F, shape("headWidth", 3) * .77F);
            locate(head, 0, neckLength, neckLift);
        }
        // Baby heads are 1.18 times larger in every dimension. Frogs get a wider, flatter head.
        float hs = baby ? 1.18F : 1F, hw = shape("headWidth", has("frog") ? 6 : 3.8F) * hs, hh = shape("headHeight", has("frog") ? 3.7F : 4) * hs, hl = shape("headLength", 4.8F) * hs;
        orb(head, 0, 0, 0, 0, hw, hh, hl);
        // A rex gets a snout loft and a separate jaw_dinosaur bone with six teeth per side, spaced
        // hl/6 back from the front.
        if (has("rex")) {
            mesh.loft(head, 0, -hl - 2.5F, -hl * .4F, hw * .77F, hh * .5F, hw * .90F, hh * .66F, .1F, .1F);
            ModelPart jaw = bone(head, "jaw_dinosaur", 0, hh * .52F, -hl * .35F);
            mesh.loft(jaw, 2, -hl - 1.8F, -.4F, hw * .72F, .7F, hw * .78F, .85F, 0, 0);
            for (int side : new int[] { -1, 1 }) for (int i = 0; i < 6; i++)
                spike(jaw, 6, side * hw * .67F, -.4F, -.7F - i * hl / 6F,
                        side * hw * .64F, -1.7F, -.7F - i * hl / 6F, .25F);
        }
        if (has("tiger")) {
            for (int side : new int[] {-1,1}) {
                orb(head, 9, side * hw * .43F, 1, -hl * .74F, hw * .55F, 1.8F, 1.5F);
                spike(head, 9, side * hw * .70F, -hh * .55F, 0, side * hw, -hh - 2, 0, 1.7F);
                for (int i = 0; i < 3; i++) rod(head, 4, side * hw * .79F, -1 + i * 1.6F, -hl * .55F, side * hw * .43F, -.5F + i * 1.6F, -hl * .81F, .33F, .08F);
            }
            orb(head, 4, 0, .4F, -hl - 1.15F, 1.15F, .7F, .20F);
            // This passes the head width as the horn offset and builds the spiral (ram) style.
            horns(head, hw, -1, 1, true);
        }
        if (has("horse") || centaur || has("dog") || has("rat") || has("lion")) {
            mesh.loft(head, 0, -hl - 2, -hl * .4F, hw * .58F, hh * .46F, hw * .80F, hh * .63F, 1.1F, .8F);
            orb(head, 4, 0, .7F, -hl - 2.07F, hw * .44F, .5F, .13F);
        }
        if (has("horse") || centaur) {
            // Tilt the head up and run a mane down the neck.
            rotate(head, .48F, 0, 0);
            for (int i = 0; i < 7; i++) {
                // Seven mane bones run down and back along the neck, named flame_ instead of hair_
                // when the profile has the flame tag.
                ModelPart mane = bone(chest, (has("flame") ? "flame_" : "hair_") + i,
                        0, -7F + i * .95F, -1F + i * .5F);
                mesh.rings(mane, 10, new float[][] { { 0, 1F, .8F }, { -2F, 1.7F, 1.1F, 0, 1F },
                        { -6F, .05F, .05F, 0, 3F } });
            }
        }
        if (has("horse") || centaur || has("dog") || has("lion") || has("rat")) {
            for (int side : new int[] { -1, 1 }) {
                ModelPart ear = bone(head, "ear_" + side, side * hw * .72F, -hh * .66F, 1);
                if (has("rat")) orb(ear, 0, 0, -.7F, 0, 1.9F, 1.9F, .4F);
                else spike(ear, 0, 0, 0, 0, side * .35F, (has("horse") || centaur) ? -4 : -2.7F, 0, 1.15F);
            }
        }
        if (has("long_ears")) for (int side : new int[] { -1, 1 }) {
            ModelPart ear = bone(head, "ear_" + side, side * 2F, -3, 0);
            rod(ear, 0, 0, 0, 0, side * 1F, -9, 1, 1.2F, .1F);
        }
        if (has("rhino") || has("triceratops")) {
            orb(head, 1, 0, -1, 2, 6, 5.5F, 1.1F);
            for (int s : new int[] { -1, 1 }) spike(head, 8, s * 2.2F, -3, -2, s * 2.8F, -6, -7, 1);
        }
        if (has("horn") || has("rhino")) spike(head, 6, 0, -2, -3, 0, -5, -7, 1.2F);
        if (has("curled_horns")) horns(head, 3, -2, 0, true);
        eyes(head, hw * .53F, has("frog") ? -2 : -.7F, -hl * .88F, has("frog") ? 1.4F : .72F, 2);
        mouth(head, 1.5F, -hl * .88F, has("frog") ? 4.2F : hw * .58F);
        // Twelve fleece orbs sit at π/6 steps on an ellipse scaled by the body width and length.
        if (has("fluffy")) for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6;
            orb(body, 10, (float) Math.cos(a) * width * .80F, -3, (float) Math.sin(a) * lengthScale * .74F, 2.2F, 2.4F, 2.3F);
        }
        if (has("manes")) for (int i = 0; i < 12; i++) {
            double a = i * Math.PI / 6;
            ModelPart mane = bone(chest, "hair_" + i, (float) Math.cos(a) * width, -2 + (float) Math.sin(a) * depth, -2);
            rod(mane, 10, 0, 0, 0, (float) Math.cos(a) * 1.3F, 3, -2, 1.8F, .08F);
        }
        // Two extra heads at the chest sides, each with eyes and a serial-named jaw, make three
        // heads in all.
        if (has("heads3")) for (int side : new int[] {-1,1}) {
            ModelPart beast = bone(chest, "beasthead_" + side, side * 5F, -3, -3);
            orb(beast, 0, 0, 0, 0, 3.4F, 3.7F, 4.5F);
            eyes(beast, 1.4F, -1, -4.2F, .8F, 2);
            mouth(beast, 1.2F, -4.1F, 2F);
        }
        for (int i = 0; i < 4; i++) {
            int side = i % 2 == 0 ? -1 : 1;
            boolean fore = i < 2;
            // Forelegs attach at z = 1 - lengthScale × .62 and hind legs at 1 + lengthScale × .63;
            // with lengthScale 11 that is about -5.8 and 7.9. The leg length is legs - 2 because
            // legs hang from y 2 on a body raised by legs. A rex's forelegs become short arms.
            if (has("rex") && fore) limb(body, i, side * width * .80F, -1, 1 - lengthScale * .62F, 5, true, 0);
            else quadrupedLeg(body, i, side * (turtle ? 6 : width * .80F), 2,
                    fore ? 1 - lengthScale * .62F : 1 + lengthScale * .63F,
                    legs - 2, width, has("horse") || centaur);
        }
        // Frogs get no tail. Others get 9, 5 or 6 segments from the body's rear at z =
        // lengthScale, and the curl comes from the curl_tail tag.
        if (!has("frog")) tail(body, 0, 0, lengthScale, dinosaur ? 9 : (has("horse") || centaur ? 5 : 6), dinosaur ? width * .65F : (has("rat") ? .65F : 1.1F), has("curl_tail"));
        // Six dorsal spikes run along the back at z -5 to 10, three units apart, each leaning
        // back.
        if (has("spines") || has("armor")) for (int i = 0; i < 6; i++) spike(body, 1, 0, -depth, -5 + i * 3, 0, -depth - 3, -3 + i * 3, 1.1F);
        if (has("catapult")) {
            ModelPart bow = bone(body, "catapult", 0, -8, 1);
            box(bow, 4, -2, -1, -7, 4, 1.8F, 14); for (int s : new int[] {-1,1}) rod(bow,8,0,0,-4,s*8,1,-6,.5F,.2F);
        }
        if (has("crab")) for (int side : new int[] {-1,1}) {
            ModelPart claw = bone(chest, "claw_" + side, side * 7F, -1, -1);
            rod(claw, 0, 0, 0, 0, side * 4, 0, -4, 1.2F, .85F); orb(claw, 1, side * 4, 0, -5, 2F, 1.5F, 3);
        }
        // With the rider tag, centaur() sends centaurs here, so they become a horse carrying a
        // mounted knight.
        if (centaur) mountedKnight();
        if (profile.wings()) wings(body, -5, -3, has("horse") || centaur ? 22 : 16, has("feather_wings"));
    }

    private void mountedKnight() {
        ModelPart rider = bone(body, "rider", 0, -8, -1);
        // The rider bone sits 8 above the horse's body; its torso rings run from y -12 down to 0
        // at the saddle.
        mesh.rings(rider, 1, new float[][] { { -12F, 2.8F, 2 }, { -10F, 4.4F, 2.6F }, { -6F, 3.4F, 2.3F }, { 0, 3, 2.3F } });
        rod(rider, 9, 0, -11, 0, 0, -14, 0, 1.1F, 1);
        ModelPart visor = bone(rider, "rider_head", 0, -17, 0);
        // The knight's face uses a non-female face sculpt, placed 3 below the visor bone.
        new SpeciesFace(mesh, false).face(bone(visor, "rider_face", 0, 3, 0));
        mesh.rings(visor, 1, new float[][] { { -5F, .05F, .05F }, { -3F, 3.1F, 2.6F }, { -1.3F, 3.2F, 2.7F } });
        horns(visor, 2.4F, -3F, 1, false);
        for (int side : new int[] {-1,1}) {
            ModelPart arm = bone(rider, "rider_arm_" + side, side * 4F, -10, 0);
            rod(arm,9,0,0,0,side*1F,5,-2,1.3F,.9F); rod(arm,1,side*1F,5,-2,side*1F,7,-5,1,.85F);
            orb(arm, 1, 0, 0, 0, 2.1F, 1.6F, 2.2F);
            ModelPart hand = bone(arm, "rider_hand_" + side, side * 1F, 7, -5);
            orb(hand, 9, 0, 0, 0, 1, .8F, .9F);
            // Only the +1 hand holds a weapon.
            if (side == 1) weapon(hand);
            ModelPart leg = bone(rider, "rider_leg_" + side, side * 2.5F, -1, 0);
            rod(leg, 9, 0,0,0, side*4,4,-3, 1.9F, 1.4F); rod(leg,1,side*4,4,-3,side*3.5F,10,-1,1.5F,1.05F); orb(leg,1,side*3.5F,10,-2,1.25F,1,2.1F);
        }
        // These two armour plates go on the horse's head, not the rider's.
        for (int side : new int[] {-1,1}) orb(head, 1, side*1.6F, -2.2F, -1.8F, 1.6F, 2.1F, 1.1F);
    }

    private void mole() {
        locate(body, 0, -8, 0);
        locate(chest, 0, -9, 0);
        locate(head, 0, -6, -1.5F);
        orb(body, 0, 0, -1, 0, 5.4F, 5.1F, 3.9F);
        orb(chest, 0, 0, 2, 0, 6, 7, 4);
        orb(chest, 2, 0, 2, -3.45F, 3.6F, 5.5F, .8F);
        orb(head, 0, 0, 0, 0, 4.3F, 5.3F, 3.5F);
        mesh.loft(head, 9, -7, -2, 1.4F, 1.3F, 3.4F, 2.4F, 1.0F, .5F);
        orb(head,4,0,1,-7.02F,1.2F,.7F,.13F);
        eyes(head, 1.7F, -1, -3, .62F, 2);
        for (int i=0;i<7;i++) rod(head,4,-2.6F,-4+i*.75F,-2.5F,-1.3F,-3.8F+i*.75F,-3.2F,.16F,.12F);
        for (int side : new int[] {-1,1}) {
            // The mole's forelimbs are built by hand with the same limb_, lower_ and foot_ names
            // as limb(), ending in four large clawed digits. Its hind legs use limb().
            int i = side < 0 ? 0 : 1; ModelPart arm = bone(chest, "limb_" + i, side*4.7F, 1, 0);
            rod(arm,0,0,0,0,side*1,5,-2,2.2F,1.6F); orb(arm,1,0,0,0,2.5F,2.4F,2.2F);
            ModelPart paw=bone(arm,"lower_"+i,side,4.9F,-2); rod(paw,0,0,0,0,0,3,-4,1.65F,1.9F);
            ModelPart digit=bone(paw,"foot_"+i,0,3,-4); orb(digit,1,0,0,0,2.6F,1.2F,2.1F);
            for(int toe=0;toe<4;toe++){ModelPart claw=bone(digit,"finger_s"+serial++,(toe-1.5F)*1.1F,0,-1);rod(claw,1,0,0,0,0,0,-2.6F,.52F,.4F);spike(claw,8,0,0,-2.5F,0,1.2F,-5.3F,.4F);}
            limb(body, side < 0 ? 2 : 3, side*3.5F, 1, 0, 6, false, 0);
        }
        tail(body,0,1,3,5,1.2F,false);
    }

    /** Quadruped leg with thigh, knee, shin and a hoof or clawed paw. */
    private void quadrupedLeg(ModelPart parent, int slot, float x, float y, float z, float length, float width, boolean equine) {
        // Forelegs bend their knee .6 forward and hind legs 2.3 backward. The last two thigh rings
        // drift toward the knee, and the lower bone starts at that knee offset.
        boolean foreleg = slot < 2;
        float knee = foreleg ? -.6F : 2.3F;
        ModelPart upper = bone(parent, "limb_" + slot, x, y, z);
        mesh.rings(upper, has("metal") ? 1 : 0, new float[][] {
            {-2, width*.42F, width*.40F}, {1, width*.49F, width*.50F},
            {length*.37F, width*.29F, width*.31F, 0, knee*.6F}, {length*.55F, .9F, 1, 0, knee}
        });
        ModelPart lower = bone(upper, "lower_" + slot, 0, length * .54F, knee);
        // Hind shins angle forward by 1.9 and the paw is placed at the same offset so it meets the
        // rod's end.
        rod(lower, has("metal") ? 1 : 0, 0, 0, 0, 0, length * .47F, foreleg ? 0 : -1.9F,
                .95F, .5F);
        orb(lower,0,0,0,0,1.05F,1.05F,1.05F);
        ModelPart paw=bone(lower,"foot_"+slot,0,length*.46F,foreleg?0:-1.9F);
        // Equine legs end in a ringed hoof in material 12; other legs get a paw orb, plus three
        // claws for claws, lion, dog or dinosaur profiles.
        if(equine) mesh.rings(paw, 12, new float[][]{{-.4F,.65F,.7F},{1.2F,1.05F,1.3F,0,-.45F}});
        else {
           orb(paw,0,0,.5F,-1,1.25F,.85F,1.9F);
           if(has("claws")||has("lion")||has("dog")||profile.anatomy().equals("dinosaur"))
                for(int toe=0;toe<3;toe++) spike(paw,6,(toe-1)*.65F,.6F,-1.9F,(toe-1)*.7F,.8F,-3.1F,.22F);
        }
    }

    private void centaur() {
        // A rider-tagged centaur is built as a quadruped, which adds the mounted knight because
        // its anatomy is centaur.
        if (has("rider")) { quadruped(); return; }
        // The horse body sits high and further back (z 3), while the human chest is moved 8
        // forward so the torso rises from the front of the horse body.
        locate(body, 0, -17, 3);
        locate(chest, 0, -14, -8);
        locate(head, 0, -5, -.5F);
        mesh.loft(body, 0, -8, 11, 5, 5, 4.2F, 4.3F, 0, 0);
        mesh.rings(chest, 0, new float[][] { {0,3,2.5F}, {3,6,3.1F}, {10,4.2F,2.8F}, {17,4.3F,3.4F} });
        rod(chest, 9, 0, 1, 0, 0, -3, 0, 1.5F, 1.35F);
        orb(head, 0, 0, 0, 0, 3.2F, 4.3F, 3.3F);
        mesh.loft(head, 0, -6.5F, -1.5F, 2.1F, 2.1F, 2.8F, 3.1F, 1, 0);
        eyes(head, 1.9F, -.4F, -4, .65F, 2); mouth(head, 2.3F, -6.5F, 1.4F);
        for (int side : new int[] {-1,1}) { spike(head,0,side*2,-3,0,side*3,-7,.7F,1); limb(chest, side < 0 ? 0 : 1, side * 5.7F, 3, 0, 13, true, 0); }
        for (int i = 0; i < 4; i++) {
            // Centaur legs use leg_ and knee_ names instead of the limb_ slots; the arms from
            // limb() keep slots 0 and 1.
            int side = i % 2 == 0 ? -1 : 1; ModelPart leg = bone(body, "leg_" + i, side*3.5F,1,i<2?-5:8);
            rod(leg, 0, 0, -1, 0, 0, 8, i < 2 ? 0 : 2, 2.1F, 1); ModelPart fetlock=bone(leg, "knee_" + i, 0, 7.5F, i < 2 ? 0 : 2);
            rod(fetlock, 0, 0, 0, 0, 0, 8, -1.3F, 1, .6F); mesh.rings(fetlock, 12, new float[][] { {7,.7F,1,0,-1.2F}, {9,1.3F,1.7F,0,-1.5F} });
        }
        for (int i=0;i<7;i++){ModelPart mane=bone(head,"hair_"+i,0,-3+i*.9F,2.2F);rod(mane,10,0,0,0,0,2,3.2F,1,.04F);}
        tail(body,0,-1,10,6,.9F,false);
    }

    private void arthropod() {
        boolean arachnid = profile.anatomy().equals("arachnid"), larva = profile.anatomy().equals("larva"),
                snail = profile.anatomy().equals("snail"), beetle = has("beetle"), moth = has("moth"),
                mantis = has("mantis"), short_legs = has("short_legs");
        locate(body, 0, -6, 0);
        locate(chest, 0, 0, -4);
        locate(head, 0, -1, -3);
        if (larva) {
            orb(head, 0, 0, 0, 0, 4.4F, 4.4F, 3.8F);
            ModelPart segment = chest; int count = (has("long") || has("worm")) ? 9 : 6;
            for (int i=0;i<count;i++) { segment = bone(segment, "segment_" + i, 0, 0, i == 0 ? 1 : 2.8F); orb(segment, i%2==0?0:1,0,0,0,3.7F-i*.22F,3.8F-i*.22F,2.2F); for(int s:new int[]{-1,1}) rod(segment,2,s*2,2,0,s*4,4,0,.55F,.16F); if(has("spikes")) spike(segment,1,0,-3,0,0,-6,0,.65F); }
        } else if (snail) {
            // The snail's shell spiral is eight rods from one centre whose end radius shrinks .33
            // per step. The head is moved in front of the foot.
            orb(body, 0, 0, 2, 0, 4, 2.7F, 9); orb(body, 1, 0, -1, 3, 5.8F, 6, 5.7F); for(int i=0;i<8;i++){double a=i*.8;rod(body,7,0,-1,0,(float)Math.sin(a)*(4-i*.33F),-1+(float)Math.cos(a)*(4-i*.33F),-2.65F,.4F,.35F);} locate(head,0,0,-6); orb(head,0,0,0,0,3,3,3);
        } else {
            // Abdomen size depends on the wide, moth and wasp tags; moths get a rounder, taller
            // body.
            orb(body, 0, 0, -1, 2, has("wide") ? 6 : (moth ? 3.4F : 4.5F), moth ? 5 : 3.5F, has("wasp") ? 8 : (moth ? 8.5F : 6.5F));
            orb(chest, 1, 0, 0, 0, mantis?2.6F:3.8F, moth ? 4.5F : 3.4F, 4.5F); orb(head, 0, 0, 0, 0, mantis?4.2F:3.3F, mantis?2.3F:3.1F, 3.2F);
            if (beetle) for(int s:new int[]{-1,1}) orb(body,1,s*(has("wide")?2.95F:2.3F),-2.2F,2,has("wide")?3.2F:2.6F,2.9F,6.2F);
            if (has("stripes")) for(int i=0;i<4;i++) mesh.loft(body,4,2+i*1.9F,2.5F+i*1.9F,4.25F-i*.52F,3.05F-i*.33F,4.2F-i*.52F,3-i*.33F,-1,-1);
        }
        eyes(head, mantis ? 2.8F : 1.4F, -.8F, -2.95F, mantis ? 1.55F : (beetle ? .65F : .9F), 2);
        // Beetles, moths and mantises skip the mouth because the mandible block below gives them
        // claws instead.
        if (!beetle && !moth && !mantis) mouth(head, 1.2F, -3.2F, 1.6F);
        // Arachnids get eight legs, larvae and snails none, and other arthropods six.
        int legs = arachnid ? 8 : (larva || snail ? 0 : 6);
        for (int i=0;i<legs;i++) {
            // Legs come in pairs (i/2) spaced 2.8 along z from -4, alternating sides. With integer
            // division the thigh ends at z offsets -1, 0, 1 and 2, so the pairs fan from front to
            // back.
            int side = i % 2 == 0 ? -1 : 1; ModelPart leg = bone(body, "leg_" + i, side*3.5F, 0, (i/2)*2.8F-4);
            float spread = short_legs ? 2.3F : 5, drop = short_legs ? 4 : 8;
            rod(leg, 0, 0, 0, 0, side*spread, -2, i/2-1, beetle||mantis?1:.65F, .48F);
            // Each thigh rises 2 units outward and the shin drops by drop. Short legs shrink the
            // spread from 5 to 2.3 and the drop from 8 to 4.
            ModelPart shin = bone(leg, "knee_" + i, side*spread, -2, i/2-1); rod(shin, 1, 0, 0, 0, side*2, drop, 1, beetle?.75F:.5F, .13F);
            if(beetle||mantis) for(int j=0;j<3;j++) spike(shin,7,side*.5F,1+j*drop/4,0,side*2.5F,1+j*drop/4,-1,.3F);
        }
        if (has("antennae") || has("eyes_stalk")) for(int s:new int[]{-1,1}){ModelPart antenna=bone(head,"antenna_"+s,s*1.5F,-2,-1);rod(antenna,0,0,0,0,s*2,-5,-2,.3F,.12F);if(has("eyes_stalk")) orb(antenna,5,s*2,-5,-2,.8F,.8F,.8F);}
        if(has("long_horn")){rod(head,1,0,-2,0,0,-6,-5,1.4F,.8F);spike(head,1,0,-6,-5,0,-8,-11,.8F);for(int s:new int[]{-1,1})spike(head,1,0,-6,-5,s*3.3F,-8,-11,.8F);}
        if(has("mandibles")||mantis||moth||beetle)for(int s:new int[]{-1,1}){ModelPart claw=bone(head,"claw_"+s,s*2,1,-2);rod(claw,1,0,0,0,s*2,0,-3,.7F,.4F);spike(claw,1,s*2,0,-3,0,0,-5,.4F);}
        // The scorpion tail is six chained segments, each tilted -.23 from its parent, so the tilt
        // builds into an arch over the back, ending in a stinger. Two pincers are added at the
        // chest.
        if(has("scorpion")){ModelPart tail=body;for(int i=0;i<6;i++){tail=bone(tail,"segment_"+i,0,i==0?-1:-2.1F,i==0?6:1.8F);orb(tail,1,0,0,0,1.9F-i*.19F,2F,2F);rotate(tail,-.23F,0,0);}spike(tail,7,0,0,0,0,-3,-4,.65F);for(int s:new int[]{-1,1}){ModelPart arm=bone(chest,"claw_"+s,s*3,0,-1);rod(arm,0,0,0,0,s*5,0,-5,.8F,.6F);orb(arm,1,s*5,0,-7,2F,1.5F,3);spike(arm,1,s*4,0,-8,s*4.5F,0,-11,.6F);}}
        // The moth rotation looks up the wing bones just made by wings(), so it must follow that
        // call.
        if(profile.wings()||has("fly")){wings(body,-3,-1,moth?25:12,false);if(moth)for(int s:new int[]{-1,1})rotate(mesh.bones.get("wing_"+s),-.62F,0,s*.12F);}
        if(has("sting")&&!arachnid)spike(body,7,0,0,7,0,1,13,1.1F);
    }

    private void bird() {
        // The constructor sends birds without the penguin tag to the dedicated bird sculpt, so
        // from there this builder runs for penguin-tagged birds.
        boolean penguin = has("penguin");
        locate(body, 0, -11, 0);
        locate(chest, 0, -1, -1);
        locate(head, 0, -7, -2);
        orb(chest, 0, 0, 0, 0, 5, 7, 4.4F); orb(chest, 6, 0, 1, -3.1F, 3.8F, 5.2F, 1.3F);
        orb(head, 0, 0, 0, 0, baby ? 3.6F : 3.1F, 3.5F, 3.2F); eyes(head, 1.3F, -.1F, -2.9F, .75F, 2);
        // The beak is a loft on a bone named "jaw", standing in for the mouth.
        ModelPart beak = bone(head, "jaw", 0, 1, -3); mesh.loft(beak,8,-4,0,.08F,.2F,2,1,0,0);
        for (int s : new int[] {-1,1}) limb(body, s < 0 ? 2 : 3, s * 2.3F, 5, 0, 5, false, 8);
        // Flying profiles get feathered wings (span 12 for penguins); others get two flipper rods
        // instead.
        if (profile.flies()) wings(chest, -3, 1, penguin ? 12 : 20, true);
        else for (int s : new int[]{-1,1}) { ModelPart fin = bone(chest,"flipper_"+s,s*4.5F,-3,0); rod(fin,0,0,0,0,s*1.3F,8,0,1.6F,.2F); }
        if (has("crest")) for (int i=0;i<5;i++) spike(head,7,(i-2)*.6F,-2.5F,0,(i-2)*1.4F,-6,2+i*.3F,.65F);
        if (has("longtail") || has("phoenix")) for(int i=0;i<7;i++){ModelPart tail=bone(body,"feather_tail_"+i,(i-3)*.6F,2,3);rod(tail,7,0,0,0,(i-3)*1.6F,4,15-Math.abs(i-3),1,.12F);}
        if (has("sword")) weapon(bone(chest,"bird_hand",5,3,-1));
        if(has("mirror")){orb(chest,1,0,1,-4.5F,4.1F,5,.45F);orb(chest,6,0,1,-5,3.3F,4.2F,.14F);}
        if(has("helmet")||has("armor")){orb(head,1,0,-2,.5F,3.2F,1.8F,2.9F);for(int s:new int[]{-1,1})orb(chest,7,s*4.4F,-3,0,2.3F,1.1F,2.3F);}
    }

    private void serpent() {
        // Serpent anatomy is sent to its own sculpt by the constructor, so from there this builder
        // runs for fish.
        boolean fish = profile.anatomy().equals("fish");
        locate(body, 0, fish ? -7 : -8, 0);
        locate(chest, 0, -2, -2);
        locate(head, 0, fish ? 0 : -13, -1);
        // A fish is one long head orb at the body origin with a short, thick four-segment tail.
        if (fish) {
            locate(head, 0, 0, 0);
            orb(head, 0, 0, 0, 0, 5, 5, 9); eyes(head, 1.5F,0,-8.3F,1,2); mouth(head,2,-8,3); tail(body,0,0,7,4,3,false);
        } else {
            ModelPart neck = chest;
            for (int i = 0; i < 4; i++) { neck = bone(neck,"neck_"+i,0,-3.2F,0); rod(neck,0,0,1,0,0,-3.6F,0,3F-i*.3F,2.7F-i*.3F); }
            // As with sauropods, the head field is moved onto the last of four neck bones so eyes
            // and mouth follow it.
            head = mesh.reparent("head", neck, 0, -3, -.8F);
            orb(head, 0, 0, 0, 0, 3.7F, 3.1F, 4.1F); eyes(head,1.65F,-.7F,-3.8F,.95F,2); mouth(head,1.4F,-3.9F,2.5F);
            tail(body,0,1,1,10,3.7F,true); if(has("cobra")) orb(head,1,0,1,2,6.7F,5,.95F);
        }
        // Every build here gets a pair of fins on the chest; thunder or flame tags add two spikes
        // on the head.
        for (int s:new int[]{-1,1}) { ModelPart fin=bone(chest,"fin_"+s,s*3,0,0); spike(fin,3,0,0,0,s*6,-3,4,2.2F); if(has("thunder")||has("flame")) spike(head,7,s*2,-1,1,s*5,-5,3,.9F);} 
    }

    private void flora() {
        // These are default positions; the tree and the plant branch below relocate some bones.
        String form = profile.anatomy(); locate(body, 0, -3, 0); locate(chest, 0, -7, 0); locate(head, 0, -6, 0);
        if (form.equals("tree")) {
            locate(chest, 0, -15, 0);
            locate(head, 0, -7, -1);
            // The tree trunk is the chest's rings, widening downward, and its face is drawn on the
            // chest, so its mouth gets a serial jaw name.
            mesh.rings(chest, 0, new float[][] { { -12F, 2.2F, 2.5F }, { -4F, 4.2F, 3.5F }, { 8F, 5, 4 }, { 17F, 7, 5 } });
            eyes(chest,1.7F,-7,-3.1F,.9F,2); mouth(chest,-4,-3.6F,2.7F);
            // Nine leaf bones all start at one point 12 above the chest and radiate at 2π/9 steps;
            // the palm tag changes their material to 7.
            for(int s:new int[]{-1,1}){ModelPart branch=bone(chest,"branch_arm"+s,s*3,-4,0);rod(branch,0,0,0,0,s*9,-8,1,2,.7F);for(int i=0;i<4;i++)spike(branch,1,s*6,-6,0,s*(8+i*1.6F),-12-i,2,.6F);}for(int i=0;i<9;i++){double a=i*Math.PI*2/9;ModelPart leaf=bone(chest,"leaf_"+i,0,-12,0);rod(leaf,has("palm")?7:10,0,0,0,(float)Math.cos(a)*12,-4,(float)Math.sin(a)*12,2.4F,.12F);}
        } else if (form.equals("mushroom")) {
            // The mushroom face sits on the stem (chest) under a two-layer cap on the head, with
            // seven spots spread at 2π/7 steps around the cap.
            rod(chest,0,0,8,0,0,-6,0,3.6F,3.2F); orb(head,1,0,-2,0,9.5F,3.7F,8); orb(head,7,0,-3,0,8.8F,3.9F,7.2F);
            eyes(chest,1.3F,1,-3,.8F,2); mouth(chest,3,-3.1F,1.3F); for(int i=0;i<7;i++){double a=i*Math.PI*2/7;orb(head,2,(float)Math.cos(a)*5.5F,-5.7F,(float)Math.sin(a)*4.6F,.8F,.18F,.8F);} if(has("many_caps"))for(int s:new int[]{-1,1}){ModelPart cap=bone(chest,"leaf_"+s,s*5,-1,0);rod(cap,0,0,5,0,0,0,0,.9F,.7F);orb(cap,7,0,-1,0,4,2,3.5F);}
        } else if (form.equals("pumpkin")) {
            // The pumpkin gets eight ribs at π/4 steps around a core orb, one large centred eye, a
            // wide mouth and a stem.
            orb(head, 7, 0, 1, 0, 8, 8, 7); for (int i=0;i<8;i++){double a=i*Math.PI/4;orb(head,0,(float)Math.sin(a)*5,1,(float)Math.cos(a)*4,2.7F,7.1F,2.8F);} eyes(head,0,-2,-6.9F,2,1); mouth(head,4,-6.4F,4.8F); rod(head,10,0,-6,0,0,-9,1,1.3F,.6F);
        } else if (form.equals("flower")) {
            // Each petal's z rotation of a - π/2 turns its local +y axis to (cos a, sin a), so the
            // petal rings run outward from the face disc. Eyes appear only with the jaw tag.
            rod(chest,9,0,8,0,0,-6,0,1.1F,.85F); orb(head,0,0,0,0,3.7F,3.5F,2); mouth(head,0,-2,2.7F); if(has("jaw"))eyes(head,1.5F,-1.8F,-1.7F,.65F,2); int petals=has("petals4")?4:6;for(int i=0;i<petals;i++){double a=i*Math.PI*2/petals;ModelPart petal=bone(head,"petal_"+i,(float)Math.cos(a)*3,(float)Math.sin(a)*3,.4F);rotate(petal,0,0,(float)a-Mth.HALF_PI);mesh.rings(petal,7,new float[][]{{0,1.3F,.7F},{3.6F,3,.65F},{7.1F,.05F,.05F}});}
        } else {
            // The plant branch puts the head at the chest origin and adds a stalk rod on the body
            // underneath.
            locate(head,0,0,0);orb(head,0,0,2,0,5.5F,6,4);eyes(head,1.5F,1,-4.05F,.8F,2);mouth(head,3,-4.05F,2.3F);rod(body,0,0,-1,0,0,-6,0,2.1F,2F);if(has("trumpets2"))for(int s:new int[]{-1,1}){ModelPart tube=bone(head,"stalk_"+s,s*2,-2,0);rod(tube,7,0,0,0,s*1.5F,-7,0,.55F,.8F);orb(tube,7,s*1.5F,-7,-.2F,1.7F,1.2F,1.2F);orb(tube,4,s*1.5F,-7,-1.3F,1.15F,.8F,.08F);}
        }
        // Every form except the pumpkin stands on six roots at π/3 steps, all starting at the body
        // origin.
        if (!form.equals("pumpkin")) for(int i=0;i<6;i++){double a=i*Math.PI/3;ModelPart root=bone(body,"rootleg_"+i,0,0,0);rod(root,0,0,0,0,(float)Math.cos(a)*8,2,(float)Math.sin(a)*8,1.35F,.16F);}
        if(has("arms")||has("tendrils")||has("roots"))for(int s:new int[]{-1,1}){ModelPart arm=bone(chest,"vine_"+s,s*3,1,0);rod(arm,9,0,0,0,s*5,3,0,1.2F,.7F);rod(arm,9,s*5,3,0,s*7,-2,-1,.7F,.15F);}
        if(has("potted")||has("vase"))mesh.rings(body,1,new float[][]{{-2,5,4},{3,3.5F,3}});
    }

    private void sprite() {
        String form = profile.anatomy(); boolean ram=form.equals("ram"); boolean furball=form.equals("furball")||ram;
        // The ram goes to sheep() before any bone is located, because sheep() sets its own
        // positions.
        if(ram){sheep();return;}
        locate(body,0,-9,0);locate(chest,0,0,0);locate(head,0,0,0);
        if(has("tornado")){tornado();return;}
        // Star points start at -π/2, straight up since negative y is up. The five points are 72
        // degrees apart and 9 from the centre. Cloud, slime and furball bodies add bumps on a ring
        // behind the centre: 16 for furballs, 9 otherwise.
        if(form.equals("star")){for(int i=0;i<5;i++){double a=i*Math.PI*2/5-Math.PI/2;spike(head,0,0,0,0,(float)Math.cos(a)*9,(float)Math.sin(a)*9,0,3F);}orb(head,0,0,0,0,5.4F,5.2F,2.5F);}else{orb(head,0,0,0,0,ram?8:6.5F,ram?8:6,ram?6.8F:5);if(form.equals("cloud")||form.equals("slime")||furball)for(int i=0;i<(furball?16:9);i++){double a=i*Math.PI*2/(furball?16:9);ModelPart bump=bone(head,"fur_"+i,(float)Math.cos(a)*5.5F,(float)Math.sin(a)*5.2F,1.2F);orb(bump,i%4==0?1:0,0,0,0,ram?2:2.4F,ram?1.8F:2.6F,ram?2:2.4F);}}
        // With spider legs, the eyes and mouth are replaced by a single flat orb snapped to the
        // front surface.
        if(!has("spider_legs")){eyes(head,has("cyclops")?0:(has("tornado")?1.6F:2.4F),-1,ram?-6.5F:(form.equals("star")?-2.4F:-4.8F),has("cyclops")?2:(has("tornado")?.65F:1.25F),has("cyclops")?1:(has("eyes3")?3:2));mouth(head,2.1F,ram?-6.7F:(form.equals("star")?-2.4F:-4.7F),ram?.8F:(has("teeth")?3F:1.3F));} else orb(head,6,-1.3F,-2,mesh.surfaceZ(head,-1.3F,-2,-4.7F)-.05F,.9F,1.0F,.08F);
        if(has("horns")||ram)horns(head,ram?6F:4F,-3,0,ram);
        if(has("halo")){ModelPart halo=bone(head,"halo",0,-8,0);orb(halo,8,0,0,0,3,.35F,2.5F);}
        if(has("spikes"))for(int i=0;i<7;i++){double a=i*Math.PI*2/7;spike(head,6,(float)Math.cos(a)*5,(float)Math.sin(a)*5,0,(float)Math.cos(a)*9,(float)Math.sin(a)*9,0,1.1F);}
        // Both the hands and the furball blocks use slots 0 to 3; in each, the first two are arms.
        if(has("hands"))for(int i=0;i<4;i++)limb(body,i,(i%2==0?-1:1)*4.8F,2,i<2?-2:2,5,i<2,7);if(furball)for(int i=0;i<4;i++)limb(body,i,(i%2==0?-1:1)*(ram?4:4.8F),ram?4:2,i<2?-2:2,ram?4:5,i<2&&!ram,ram?8:7);
        if(profile.wings())wings(chest,-1,2,12,has("feather_wings"));if(has("flame"))for(int i=0;i<9;i++){ModelPart flame=bone(head,"flame_"+i,(i%3-1)*3,-3,(i/3)*2-2);spike(flame,7,0,0,0,(i%3-1)*1.8F,-7-i%4,1,1.5F);}
        // Legs hang from the head's sides in pairs spread along z from -1.5 to 1.5 pair steps.
        // Spider legs give eight and tendrils six.
        if(has("spider_legs")||has("tendrils"))for(int i=0;i<(has("spider_legs")?8:6);i++){int s=i%2==0?-1:1;float spread=(i/2-1.5F)*3;ModelPart leg=bone(head,"leg_"+i,s*5,0,(i/2-1.5F)*1.4F);rod(leg,7,0,0,0,s*4,-4,spread,.55F,.4F);ModelPart knee=bone(leg,"knee_"+i,s*4,-4,spread);rod(knee,7,0,0,0,s*3,8,spread*.4F,.43F,.035F);}
        // Root legs lift the body to -20 and run a stalk down to six roots at π/3 steps, 13 below
        // the body.
        if(has("root_legs")){locate(body,0,-20,0);rod(body,9,0,2,0,0,14,0,1.4F,1);for(int i=0;i<6;i++){double a=i*Math.PI/3;ModelPart root=bone(body,"rootleg_"+i,0,13,0);rod(root,7,0,0,0,(float)Math.cos(a)*7,6,(float)Math.sin(a)*7,.8F,.1F);}
        }
    }

    private void tornado() {
        // The vortex is a cone of quads on its own bone: 29 rings by 24 segments.
        ModelPart vortex=bone(head,"vortex_0",0,0,0);
        int rings=28,segments=24;
        CreatureMesh.Point[][] grid=new CreatureMesh.Point[rings+1][segments];
        for(int ring=0;ring<=rings;ring++) for(int i=0;i<segments;i++){
            // Ring y runs from -11 to 10 while the radius shrinks linearly: y -11 gives .7 + 21 ×
            // .34 = 7.84, and y 10 gives .7. The funnel is widest at the top.
            float y=-11+21F*ring/rings, radius=.7F+(10-y)*.34F;
            double angle=i*Math.PI*2/segments;
            grid[ring][i]=new CreatureMesh.Point((float)Math.cos(angle)*radius,y,(float)Math.sin(angle)*radius);
        }
            for(int ring=0;ring<rings;ring++)for(int i=0;i<segments;i++){
                // The band index shifts by one every three segments and every ring, so materials
                // 6, 0 and 4 form slanted stripes around the funnel.
                int n=(i+1)%segments, band=(ring+i/3)%5, material=band<2?6:(band==4?4:0);
                mesh.face(vortex,material,grid[ring][i],grid[ring+1][i],grid[ring+1][n],grid[ring][n]);
            }
            for(int i=0;i<segments;i++){
                int n=(i+1)%segments;
                // The two caps are triangle fans to the axis; the bottom fan lists its rim points
                // in reverse order, so the two fans wind opposite ways.
                mesh.face(vortex,0,new CreatureMesh.Point(0,-11,0),grid[0][i],grid[0][n]);
                mesh.face(vortex,0,new CreatureMesh.Point(0,10,0),grid[rings][n],grid[rings][i]);
            }
            // Eyes with thin eyelids, carried by their own bones.
            for(int s:new int[]{-1,1}){float x=s*1.6F,y=-1;float r=.7F+(10-y)*.34F;float z=-(float)Math.sqrt(r*r-x*x)+.025F;ModelPart eye=bone(head,"eye_s"+serial++,x,y,z);orb(eye,4,0,0,0,.96F,.43F,.11F);orb(eye,8,0,0,-.08F,.82F,.30F,.06F);ModelPart lid=bone(head,"eyelid_s"+serial++,x,y-.42F,z-.15F);orb(lid,0,0,.4F,0,.97F,.44F,.035F);}
            ModelPart jaw=bone(head,"jaw",0,2.1F,-3.3460002F); orb(jaw,7,0,0,0,1.55F,.6F,.15F);
        }

    private void sheep() {
        locate(body,0,-9.2F,0);locate(chest,0,0,0);locate(head,0,0,0);
        // The fleece profile is 13 rings over a half turn: y goes from -8.2 to 8.2 while both
        // radii follow sin a, floored at .012 so the end rings never collapse to zero. The middle
        // ring (i = 6) is at y 0 with radii 8.6 and 7.
        float[][] fleece=new float[13][3];for(int i=0;i<13;i++){double a=i*Math.PI/12;float r=Math.max(.012F,(float)Math.sin(a));fleece[i]=new float[]{-(float)Math.cos(a)*8.2F,r*8.6F,r*7};}
        mesh.rings(head,0,fleece);
        for(int i=0;i<9;i++){double a=i*Math.PI*2/9;ModelPart tuft=bone(head,"fur_"+i,(float)Math.cos(a)*7,(float)Math.sin(a)*6.9F,.7F);orb(tuft,0,0,0,0,1.8F,1.4F,2.1F);}
        // Each eye is a chain of four short rods following a sine arch, with a thin lid bone just
        // above and in front.
        for(int s:new int[]{-1,1}){ModelPart eye=bone(head,"eye_s"+serial++,s*2.55F,-1.15F,-6.58F);for(int i=0;i<4;i++)rod(eye,4,-1+i*.5F,-.12F+(float)Math.sin(i*Math.PI/4)*.34F,0,-.5F+i*.5F,-.12F+(float)Math.sin((i+1)*Math.PI/4)*.34F,-.01F,.105F,.102F);ModelPart lid=bone(head,"eyelid_s"+serial++,s*2.55F,-1.5F,-6.72F);orb(lid,0,0,.33F,0,1.1F,.4F,.04F);
            // Spiral horn built from tapering segments.
            ModelPart horn=bone(head,"horn_s"+serial++,s*6.5F,-4,-1.9F);float a0=0,a1=0,a2=0;for(int i=1;i<=16;i++){double t=-2.0420352248333655+i*.39;float r=3.0F-i*.075F;float x=s*((float)Math.cos(t)*r+1.45F),y=(float)Math.sin(t)*r+2.7F,z=-i*.11F;rod(horn,8,a0,a1,a2,x,y,z,Math.max(.28F,1.65F-i*.075F),Math.max(.18F,1.6F-i*.08F));a0=x;a1=y;a2=z;}}
        ModelPart jaw=bone(head,"jaw",0,1.75F,-6.88F);rod(jaw,4,-.55F,0,0,-.25F,.30F,-.02F,.08F,.075F);rod(jaw,4,-.24F,.30F,-.021F,.23F,.31F,-.023F,.075F,.075F);rod(jaw,4,.24F,.30F,-.021F,.55F,0,0,.075F,.08F);
        // Four short legs at the body's corners end in hoof orbs. A tuft bone sits on the fleece
        // top.
        for(int i=0;i<4;i++){int s=i%2==0?-1:1;ModelPart leg=bone(body,"limb_"+i,s*4.1F,5.7F,i<2?-3.1F:3.1F);rod(leg,0,0,0,0,0,2.1F,0,1.25F,1);ModelPart hoof=bone(leg,"lower_"+i,0,1.7F,0);ModelPart foot=bone(hoof,"foot_"+i,0,.8F,-.35F);orb(foot,8,0,0,0,1.05F,.85F,1.2F);rod(foot,4,0,-.1F,-1.15F,0,.48F,-1.02F,.045F,.035F);}ModelPart tuft=bone(head,"fur_top",0,-7.8F,0);rod(tuft,0,0,0,0,-1.4F,-1.7F,.2F,.7F,.06F);
    }

    // --- Objects, machines and relic things -------------------------------

    private void object() {
        String form = profile.anatomy();
        // Objects share these positions; some cases move the head down by 2 afterwards.
        locate(body,0,-2,0);locate(chest,0,-10,0);locate(head,0,0,0);
        switch(form){
            // Cyclops eggs get one eye of radius 2. Cracked eggs get a five-rod zigzag whose y
            // steps alternate by 1 through i % 2.
            case "egg" -> { orb(head,0,0,0,0,5.5F,8.5F,4.5F); eyes(head,1.7F,.1F,-4.58F,has("cyclops")?2:.9F,has("cyclops")?1:2); if(has("ornate")) for(int s:new int[]{-1,1})for(int i=0;i<3;i++) spike(head,7,s*4,-4+i*3,0,s*(8-i),-5+i*3,1,.65F); if(has("cracked")) for(int i=0;i<5;i++) rod(head,4,(i-2)*1.7F,-1.2F+i%2,-4.3F,(i-1)*1.7F,-1.2F+(i+1)%2,-4.3F,.13F,.12F); }
            // The face lid reuses the bone name "hat" and the pipe reuses "staff". The piper's two
            // arm rods on each side reach from the jar's sides to the pipe.
            case "jar" -> { if(has("haniwa")){orb(head,0,0,0,0,4.7F,7.5F,3.5F);for(int s:new int[]{-1,1})orb(head,4,s*1.4F,0,-3.4F,.65F,1.1F,.12F);orb(head,4,0,2.5F,-3.3F,.65F,.7F,.12F);}else{mesh.rings(head,0,new float[][]{{-7,3.4F,3.4F},{-5,4.2F,4.2F},{0,5.5F,4.7F},{5,4.5F,3.7F},{8,2.6F,2.6F}});orb(head,4,0,-7.1F,0,2.6F,.2F,2.6F);eyes(head,0,-1,-4.6F,2,1);mouth(head,3,-4.4F,2.6F);} if(has("face_lid")){ModelPart lid=bone(head,"hat",0,-8,0);orb(lid,7,0,0,0,4.8F,1,4.2F);orb(lid,1,0,-2,0,3.6F,1.1F,3.1F);} if(has("piper")){ModelPart pipe=bone(head,"staff",0,-1,-5.8F);rod(pipe,7,-5,0,0,5,0,0,.55F,.65F);rod(pipe,1,4.94F,0,0,6,0,0,.66F,1);for(int s:new int[]{-1,1}){ModelPart hand=bone(pipe,"finger_piper_"+s,s*2,0,0);orb(hand,6,0,0,0,1.2F,1,.9F);}for(int s:new int[]{-1,1}){rod(head,0,s*4,1,0,s*5,0,-3,1.2F,.8F);rod(head,0,s*5,0,-3,s*2,-1,-5.8F,.8F,.65F);}} }
            // The glass is a ring profile pinched to radius .45 at the middle. Sand fills the
            // lower half, with four posts and two caps at y ±11.
            case "hourglass" -> { locate(head,0,-2,0);mesh.rings(head,6,new float[][]{{-10,4,3},{-7,3.3F,2.5F},{0,.45F,.45F},{7,3.3F,2.5F},{10,4,3}});mesh.rings(head,7,new float[][]{{2,.2F,.2F},{8,3.1F,2.4F}});for(int s:new int[]{-1,1})rod(head,8,s*4.8F,-11,0,s*4.8F,11,0,.5F,.5F);for(int s:new int[]{-1,1})orb(head,1,0,s*11,0,5.5F,.7F,4.5F); }
            case "shield" -> { locate(head,0,-2,0); if(has("mirror")) mirror(); else {orb(head,8,0,0,0,7.5F,11,1.7F);orb(head,7,0,0,-1.75F,6.2F,9.3F,.35F);} if(has("eye_glyph")){orb(head,8,0,0,-2.15F,3.3F,1.75F,.2F);orb(head,4,0,0,-2.37F,.7F,1.25F,.08F);} if(has("horns")) horns(head,6,-6,0,false); }
            // Bricks form a 5 by 4 grid with a checkerboard z offset of 1.2, and every third brick
            // by (x + y) % 3 uses material 1. Example: x 2, y 1 gets offset 1.2 and material 1.
            case "wall" -> { for(int x=0;x<5;x++) for(int y=0;y<4;y++) { float offset=(x+y)%2==0?0:1.2F; box(head,(x+y)%3==0?1:0,(x-2)*4,-14+y*5,-2+offset,3.94F,4.94F,4.5F);} }
            // Nine thin page lines, 1.4 apart, are drawn on each of two pages in front of the
            // cover.
            case "book" -> { box(head,0,-7,-9,0,14,17,1);box(head,6,-6.5F,-8.5F,-1,13,16,.95F);rod(head,8,0,-9,-1,0,8,-1,.4F,.4F);for(int page=0;page<2;page++)for(int i=0;i<9;i++)box(head,4,page==0?-5.7F:.8F,-7+i*1.4F,-1.05F,4.7F,.12F,.04F); }
            case "burger" -> { orb(head,1,0,-3,0,8.5F,3.5F,7);orb(head,0,0,5,0,8.5F,2,7);orb(head,7,0,2,0,8,1.2F,6.7F);orb(head,9,0,0,0,8.4F,.6F,7);mouth(head,2,-6.8F,6);for(int i=0;i<9;i++){double a=i*Math.PI*2/9;orb(head,6,(float)Math.cos(a)*5,-5.7F,(float)Math.sin(a)*4,.3F,.12F,.55F);} }
            // The orb tag gives one large eye. Jets add a nose loft, two chest cannons and flat
            // fins. The blades tag adds four blades at 90 degrees.
            case "machine" -> { orb(head,0,0,0,0,6,6,4.5F);eyes(head,has("orb")?0:2,-1,-4.3F,has("orb")?1.8F:1.1F,has("orb")?1:2);if(has("jet")){mesh.loft(head,1,-10,-3,.12F,.2F,4.2F,2,1,1);for(int s:new int[]{-1,1}){ModelPart cannon=bone(chest,"cannon_"+s,s*4,2,3);rod(cannon,1,0,0,-2,0,0,5,2.2F,2);orb(cannon,7,0,0,5.1F,1.4F,1.4F,.15F);mesh.membrane(head,1,new CreatureMesh.Point(s*3,2,0),new CreatureMesh.Point(s*11,2,4),new CreatureMesh.Point(s*11,2,7),new CreatureMesh.Point(s*3,2,6));}}if(has("cannon"))for(int s:new int[]{-1,1}){ModelPart cannon=bone(head,"cannon_"+s,s*5,-4,0);rod(cannon,1,0,0,1,0,0,-9,1.8F,1.5F);orb(cannon,4,0,0,-9.05F,1.05F,1.05F,.1F);}if(has("blades"))for(int i=0;i<4;i++){double a=i*Math.PI/2;ModelPart blade=bone(head,"blade_"+i,(float)Math.cos(a)*5,(float)Math.sin(a)*5,0);rod(blade,1,0,0,0,(float)Math.cos(a)*8,(float)Math.sin(a)*8,0,1.2F,.03F);} }
            default -> {}
        }
        // Arms use slots 0 and 1 and legs slots 2 and 3, matching limb()'s side rule.
        if(has("arms")) for(int i=0;i<2;i++) limb(chest,i,i==0?-4.8F:4.8F,1,0,8,true,0);
        if(has("legs")||has("feet")||has("haniwa")) for(int i=2;i<4;i++) limb(body,i,i==2?-2F:2F,-3,0,5,false,0);
        if(profile.wings()) wings(head,0,2,15,has("feather_wings"));
    }

    private void mirror() {
        // The mirror is an oval of 20 slices. Each slice adds a front frame quad, a centre-fan
        // triangle for the glass, a side wall 2.4 deep, and a back fan closing at z 1.2.
        int segments=20;
        for(int i=0;i<segments;i++){
            double a=i*Math.PI*2/segments, b=(i+1)*Math.PI*2/segments;
            float rx=7.5F, ry=11, thick=2.4F;
            CreatureMesh.Point f0=new CreatureMesh.Point((float)Math.cos(a)*rx,(float)Math.sin(a)*ry,-1.2F);
            CreatureMesh.Point f1=new CreatureMesh.Point((float)Math.cos(b)*rx,(float)Math.sin(b)*ry,-1.2F);
            CreatureMesh.Point r0=new CreatureMesh.Point((float)Math.cos(a)*6.2F,(float)Math.sin(a)*9.4F,-1.2F);
            CreatureMesh.Point r1=new CreatureMesh.Point((float)Math.cos(b)*6.2F,(float)Math.sin(b)*9.4F,-1.2F);
            // Every fourth frame segment uses material 8; the rest use 0.
            mesh.face(head,i%4==0?8:0,f0,r0,r1,f1);
            mesh.face(head,1,new CreatureMesh.Point(0,0,-1.2F),r1,r0);
            CreatureMesh.Point b0=f0.add(0,0,thick);
            CreatureMesh.Point b1=f1.add(0,0,thick);
            mesh.face(head,0,f0,f1,b1,b0); mesh.face(head,0,new CreatureMesh.Point(0,0,1.2F),b0,b1);
        }
        // A thin rod runs diagonally across the glass, just in front of it at z -1.27. Layered
        // orbs sit at the top (y 10), with curled arms on both sides.
        rod(head,7,-3.2F,-7,-1.27F,3.4F,5,-1.27F,.075F,.06F);
        orb(head,7,0,10,-1.3F,2.2F,1.9F,.8F);orb(head,5,0,10,-2,.8F,.9F,.2F);
        for(int s:new int[]{-1,1}){rod(head,8,s*6,5,0,s*9,6.3F,0,.75F,.65F);rod(head,8,s*9,6.3F,0,s*9,9,0,.65F,.5F);spike(head,8,s*9,9,0,s*4.5F,11,0,.5F);}
    }
}
