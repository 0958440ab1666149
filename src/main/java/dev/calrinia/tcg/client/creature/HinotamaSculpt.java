/*
 * Builds the bone tree and ring geometry of one creature. A body hangs under the mesh root, with a
 * chest and head at the body's origin. The head gets a ring-built shape, thirteen flame tongues
 * around it, seven flame cores, face panels mirrored per side and a jaw, and fit(25) is called
 * once every part is in place.
 */
package dev.calrinia.tcg.client.creature;

import dev.calrinia.tcg.entity.CreatureKind;

import net.minecraft.client.model.geom.ModelPart;

final class HinotamaSculpt extends SculptTools {
    HinotamaSculpt(CreatureMesh mesh, CreatureKind kind, boolean baby) {
        super(mesh, kind, baby);
        ModelPart body = b(mesh.root, "body", 0, -10, 0);
        ModelPart chest = b(body, "chest", 0, 0, 0);
        ModelPart head = b(chest, "head", 0, 0, 0);
        mesh.rings(head,
                0, new float[][]{
                        {-10, 0.05F, 0.05F, 1.0F, 0}, {-6, 4, 3.6F}, {-2, 6.1F, 4.9F},
                        {3, 6.4F, 5.0F}, {7, 4.6F, 3.7F}, {9, 0.15F, 0.15F}
        });
        // The thirteen tongues sit at equal angles on an ellipse of 4.7 by 3.9. i % 3 - 1 cycles
        // their height through -1, 0 and 1, and the length 8 + i % 5 runs from 8 to 12. For i = 4,
        // the angle is about 1.93 rad, x about -1.67, z about 3.65, the height 0 and the length
        // 12.
        for (int i = 0; i < 13; i++) {
            double angle = i * Math.PI * 2 / 13;
            float x = (float) Math.cos(angle) * 4.7F;
            float z = (float) Math.sin(angle) * 3.9F;
            ModelPart tongue = b(head, "flame_tongue_" + i, x, i % 3 - 1, z);
            float length = 8 + i % 5;
            // The first argument cycles 1, 0, 7 with i. The fourth values in the later rows scale
            // with x, so tongues on opposite sides mirror each other, and the last row's first
            // value is -length.
            mesh.rings(tongue, i % 3 == 0 ? 1 : i % 3 == 1 ? 0 : 7, new float[][]{
                    {3, 1.5F, 1.5F}, {0, 2.3F, 1.6F}, {-length * 0.38F, 1.8F, 1.0F, -x * 0.12F, 0.4F},
                    {-length * 0.73F, 0.8F, 0.55F, x * 0.14F, 1.2F},
                    {-length, 0.035F, 0.035F, x * 0.53F, 2.9F}
            });
        }
        for (int i = 0; i < 7; i++) {
            // Cores are spaced 1.2 apart in x, from -3.6 to 3.6, and their last row's first value
            // is -6, -7 or -8 as i % 3 cycles.
            ModelPart core = b(head, "flame_core_" + i, (i - 3) * 1.2F, 3.0F, -4.25F);
            mesh.rings(core, 1, new float[][]{
                    {3, 0.2F, 0.2F}, {0, 1.0F, 0.65F}, {-3.5F, 0.8F, 0.4F},
                    {-6 - i % 3, 0.035F, 0.035F, 0.5F, 0.4F}
            });
        }
        SpeciesFace face = new SpeciesFace(mesh, false);
        // Each panel is built once per side, with its x-like arguments multiplied by side, so the
        // face comes out mirrored.
        for (int side : new int[]{-1, 1}) {
            face.panel(head, 4, -5.03F, 0.2F, side * 0.65F, 0.65F,
                    side * 4.7F, -0.8F, side * 3.8F, 1.9F, side * 1.1F, 1.7F);
            face.panel(head, 1, -5.26F, 0.04F, side * 1.8F, 1.2F,
                    side * 3.8F, 0.4F, side * 3.2F, 1.4F);
        }
        ModelPart jaw = b(head, "jaw", 0, 4.3F, -4.8F);
        face.panel(jaw, 4, -0.25F, 0.15F, -4.0F, -0.2F, -2.6F, 0.3F, -1.4F,
                0, 0, 0.5F, 1.6F, 0, 2.8F, 0.3F, 4.0F, -0.2F, 2.5F, 1.5F, 0, 2.0F, -2.7F, 1.5F);
        // fit(25) runs only after every part has been added.
        fit(25);
    }
}
