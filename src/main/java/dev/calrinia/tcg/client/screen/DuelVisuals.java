/*
 * Static drawing helpers for duel screens: character portraits described by a bundled JSON file,
 * the card back, filled discs, thick lines and a smoothstep easing curve. PORTRAITS is read once
 * when the class initialises; if that fails, the IllegalStateException escapes the static
 * initialiser and any use of the class fails. Portrait stages are 1-based indexes into that array.
 */
package dev.calrinia.tcg.client.screen;

import com.google.gson.Gson;

import dev.calrinia.tcg.CalriniaTcg;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;

import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.renderer.RenderPipelines;

final class DuelVisuals {
	/**
	 * Gson fills these fields from JSON keys of the same names; a missing texture size reads as 0
	 * and missing layers as null.
	 */
	record Portrait(int stage, String name, int width, int height,
			int sourceX, int sourceY, int textureWidth, int textureHeight,
			List<PortraitLayer> layers) {}
	/**
	 * Offsets and sizes are in the portrait's source pixels and get the same scale as the
	 * portrait.
	 */
	record PortraitLayer(int sourceX, int sourceY, int width, int height, int x, int y) {}
	private static final Portrait[] PORTRAITS = load();

	private static Portrait[] load() {
		// A missing resource yields a null stream; the reader then throws and the catch reports
		// the missing art.
		try (InputStream stream = DuelVisuals.class.getResourceAsStream("/assets/yugiohtcg/characters.json")) {
			return new Gson().fromJson(new InputStreamReader(stream, StandardCharsets.UTF_8), Portrait[].class);
		} catch (Exception exception) {
			throw new IllegalStateException("Missing character art", exception);
		}
	}

	/**
	 * Returns the first matching portrait's stage, or 0, which portrait() ignores.
	 */
	static int stageOf(String name) {
		for (Portrait portrait : PORTRAITS) if (portrait.name().equals(name)) return portrait.stage();
		return 0;
	}

	/** Draws the portrait of a 1-based stage fitted and centred in the box, followed by its layers. */
	static void portrait(GuiGraphicsExtractor g, int stage, int x, int y, int w, int h) {
		if (stage<1 || stage>PORTRAITS.length) return;
		Portrait p = PORTRAITS[stage-1];
		// Uniform fit: a 200×100 portrait in a 100×100 box gets scale 0.5, is drawn 100×50 and
		// sits 25 px down.
		float scale = Math.min((float)w/p.width,(float)h/p.height);
		int dw = Math.round(p.width*scale), dh = Math.round(p.height*scale);
		g.blit(RenderPipelines.GUI_TEXTURED, CalriniaTcg.id("textures/character/stage_"+stage+".png"),
			x+(w-dw)/2, y+(h-dh)/2, p.sourceX, p.sourceY, dw, dh, p.width, p.height,
			p.textureWidth > 0 ? p.textureWidth : p.width,
			p.textureHeight > 0 ? p.textureHeight : p.height);
		// Each layer is placed relative to the scaled portrait's top-left corner and drawn from
		// the same stage texture.
		if (p.layers != null) for (PortraitLayer layer : p.layers) g.blit(RenderPipelines.GUI_TEXTURED,
			CalriniaTcg.id("textures/character/stage_"+stage+".png"),
			x + (w-dw)/2 + Math.round(layer.x*scale), y + (h-dh)/2 + Math.round(layer.y*scale),
			layer.sourceX+.5F, layer.sourceY+.5F, Math.round(layer.width*scale), Math.round(layer.height*scale),
			layer.width-1, layer.height-1, p.textureWidth, p.textureHeight);
	}

	static void back(GuiGraphicsExtractor g, int x, int y, int w, int h) {
		// The card-back texture is mapped whole onto the w×h box.
		g.blit(RenderPipelines.GUI_TEXTURED, CalriniaTcg.id("textures/card_back.png"),
			x, y, 0F, 0F, w, h, 1058, 1486, 1058, 1486);
	}

	static void disc(GuiGraphicsExtractor g, int x, int y, int radius, int color) {
		for (int dy=-radius; dy<=radius; dy++) {
			// Half-width of each row from the circle equation: radius 3 gives span 3 at dy 0, a 7
			// px row.
			int span = (int) Math.sqrt(radius*radius - dy*dy);
			g.fill(x-span, y+dy, x+span+1, y+dy+1, color);
		}
	}

	static void line(GuiGraphicsExtractor g, float x1, float y1, float x2, float y2, int thickness, int color) {
		// One step per pixel along the longer axis, at least 1, so the stamped squares touch.
		int steps = Math.max(1, (int) Math.max(Math.abs(x2-x1), Math.abs(y2-y1)));
		// Steps by half the thickness because neighbouring squares overlap; thickness 4 stamps
		// every 2nd step.
		for (int i=0; i<=steps; i += Math.max(1, thickness / 2)) {
			float t = (float) i / steps;
			// For odd thicknesses the extra pixel goes to the right and bottom.
			g.fill(Math.round(x1 + (x2-x1)*t)-thickness/2, Math.round(y1 + (y2-y1)*t)-thickness/2,
				Math.round(x1 + (x2-x1)*t)+(thickness+1)/2, Math.round(y1 + (y2-y1)*t)+(thickness+1)/2, color);
		}
	}

	static float ease(float t) {
		// Smoothstep on t clamped to 0..1: t 0.25 gives 0.0625 × 2.5 = 0.15625.
		t = Math.clamp(t, 0F, 1F);
		return t*t*(3-2*t);
	}
}
