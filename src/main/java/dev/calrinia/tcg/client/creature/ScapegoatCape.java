/*
 * Rebuilds the king's cape mesh from scratch on each update call: it clears the cape part, samples
 * a 13-by-25 grid of points, then adds front and back faces and edge rods. Each point's depth
 * follows a draped shape, pushed out by wind that moves with age and movement. A smooth maximum
 * keeps that depth from sinking under an ellipsoid body surface. Rows run top (t=0) to bottom
 * (t=1) and columns run across (u from -1 to 1).
 */
package dev.calrinia.tcg.client.creature;

import net.minecraft.client.model.geom.ModelPart;

final class ScapegoatCape {
    static void update(CreatureMesh m, float age, float movement) {
        ModelPart cape = m.bones.get("king_cape");
        m.clearGeometry(cape);
        int columns = 24, rows = 12;
        CreatureMesh.Point[][] p = new CreatureMesh.Point[rows + 1][columns + 1];
        for (int j = 0; j <= rows; j++) for (int i = 0; i <= columns; i++) {
            float t = j / (float) rows, u = i / (float) columns * 2 - 1;
            // Width swells from 5.65 at the top to its peak of 7.65 at t = 2/3, where
            // sin(t·π·0.75) reaches 1.
            float y = -5.6f + t * 13.5f, width = 5.65f + 2 * (float) Math.sin(t * Math.PI * .75), x = u * width;
            // The clamp keeps the square-root argument at 0.04 or more, so shoulder never drops
            // below 1.4.
            float shoulder = (float) Math.sqrt(Math.max(.04, 1 - x * x / 73.96 - 0.46638905413444376)) * 7;
            // Depth blends from the shoulder curve at the top row to a bottom hem that is deepest
            // in the middle (8.2) and 1.1 shallower at the edges.
            float drape = shoulder * (1 - t) + t * (8.2f - 1.1f * u * u);
            float fold = (1 + (float) Math.cos(u * Math.PI * 4.5 + t * .8f)) * (.04f + .30f * t);
            // The t² factor keeps the top row still and lets the hem swing most, and any movement
            // up to 1 doubles the sway at most.
            float wind = t * t * (((float) Math.sin(age * .105f - 3.4f * t + 2 * u) * .75f
                    + (float) Math.sin(age * .061f - 5f * t + u) * .4f) * (1 + movement));
            float skin = (float) Math.sqrt(Math.max(0, 1 - x * x / 73.96 - y * y / 67.24)) * 7;
            float cloth = drape + wind, delta = cloth - skin;
            // This is a smoothed max of cloth and skin. With cloth 3 and skin 1, delta is 2 and z
            // = (4 + √4.2)/2 ≈ 3.02, just outside the cloth. When the two are equal, z is about
            // 0.22 above them.
            float z = (cloth + skin + (float) Math.sqrt(delta * delta + .2f)) * .5f;
            p[j][i] = new CreatureMesh.Point(x + .3f * t * t * (float) Math.sin(age * .065f), y + .24f * t * t * (float) Math.sin(u * 3 + age * .09f), z + .1f + fold);
        }
        for (int j = 0; j < rows; j++) for (int i = 0; i < columns; i++) {
            float fold = (float) Math.cos(((i + .5f) / columns * 2 - 1) * Math.PI * 4.5 + j / (float) rows * .8f);
            // The material follows the same fold cosine, taken at the cell centre. For the
            // top-left cell, u ≈ -0.958 and the cosine is about 0.56, which falls between 0.1 and
            // 0.7, so it gets material 11.
            int mat = fold < -.45 ? 13 : fold < .1 ? 14 : fold > .7 ? 15 : 11;
            m.face(cape, mat, p[j][i], p[j + 1][i], p[j + 1][i + 1], p[j][i + 1]);
            // The back face lists the same corners in reverse order, 0.035 behind the front,
            // always with material 14.
            m.face(cape, 14, p[j][i + 1].add(0, 0, -.035f), p[j + 1][i + 1].add(0, 0, -.035f), p[j + 1][i].add(0, 0, -.035f), p[j][i].add(0, 0, -.035f));
        }
        for (int i = 0; i < columns; i++) {
            m.rod(cape, 6, p[0][i], p[0][i + 1], .24f, .24f, 6);
            m.rod(cape, 6, p[rows][i], p[rows][i + 1], .23f, .23f, 6);
        }
    }
}
