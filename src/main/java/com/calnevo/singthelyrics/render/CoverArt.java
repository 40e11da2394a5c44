/*
 * Turns image bytes into a 128×128 ARGB pixel array and an accent colour, then bakes that array
 * into a shaped texture registered under one fixed id. submit writes the pixels, their key and the
 * dominant colour into volatile fields. texture compares the key and shape with what it last built
 * and re-rasterises only when they differ, reusing the same DynamicTexture after the first bake.
 * shapePixel masks the cover, or a procedural note when there is none, with an anti-aliased
 * circle, vinyl disc or rounded square. clear resets the art, so hasCover turns false and Colors
 * falls back from the album accent.
 */
package com.calnevo.singthelyrics.render;

import com.mojang.blaze3d.platform.NativeImage;
import com.calnevo.singthelyrics.SingTheLyrics;
import com.calnevo.singthelyrics.config.Enums;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;

import javax.imageio.ImageIO;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.texture.DynamicTexture;
import net.minecraft.resources.ResourceLocation;

/**
 * Album art: the selected {@link Enums.CoverShape} is baked into a {@code NativeImage} and
 * handed to the HUD as a registered dynamic texture. Without art a procedural placeholder is drawn.
 */
public final class CoverArt {

    private CoverArt() {
    }

    /** Baked texture size. */
    public static final int SIZE = 128;

    private static final ResourceLocation TEX = ResourceLocation.fromNamespaceAndPath("singthelyrics", "dynamic/cover");

    /** Decoded, square-cropped source pixels (ARGB, {@link #SIZE}² — row-major). */
    private static volatile int[] pixels;
    private static volatile String pixelsKey = "";
    /** Dominant colour of the current art, or -1 when none. */
    private static volatile int dominant = -1;

    private static DynamicTexture texture;
    /**
     * Starts null so the first texture() call always bakes.
     */
    private static String builtFor = null;

    /** Drops the current art. */
    public static void clear() {
        // The baked texture is left as is; texture() rebakes once the key and shape no longer
        // match what it last built.
        pixels = null;
        pixelsKey = "";
        dominant = -1;
    }

    public static int dominantColor() {
        return dominant;
    }

    public static boolean hasCover() {
        return pixels != null;
    }

    /** Decodes image bytes, center-crops to a square and extracts the dominant colour. */
    public static void submit(String key, byte[] data) {
        try {
            BufferedImage src = ImageIO.read(new ByteArrayInputStream(data));
            // ImageIO returns null for formats it cannot read; the previous art then stays in
            // place.
            if (src == null) return;
            // Crops the centred square. For example, a 300×200 source gives side 200 and a source
            // rectangle of x 50–250, y 0–200, scaled to 128×128.
            int side = Math.min(src.getWidth(), src.getHeight());
            BufferedImage sq = new BufferedImage(SIZE, SIZE, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = sq.createGraphics();
            g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
            g.drawImage(src,
                    0, 0, SIZE, SIZE,
                    (src.getWidth() - side) / 2, (src.getHeight() - side) / 2,
                    (src.getWidth() + side) / 2, (src.getHeight() + side) / 2,
                    null);
            g.dispose();
            int[] px = sq.getRGB(0, 0, SIZE, SIZE, null, 0, SIZE);
            dominant = findDominant(px);
            pixels = px;
            pixelsKey = key;
        } catch (Exception e) {
            SingTheLyrics.LOGGER.debug("[SingTheLyrics] could not decode cover", e);
        }
    }

    /** (Re)bakes the dynamic texture for {@code shape} (cached) and returns its id. */
    public static ResourceLocation texture(Enums.CoverShape shape) {
        // Combining the art key with the shape means a change to either forces a rebake.
        String want = pixelsKey + "|" + shape;
        if (!want.equals(builtFor)) {
            builtFor = want;
            // Reads the volatile field once, so the whole bake uses one array even if submit
            // replaces it meanwhile.
            int[] src = pixels;
            NativeImage img = new NativeImage(NativeImage.Format.RGBA, SIZE, SIZE, false);
            for (int y = 0; y < SIZE; y++) {
                for (int x = 0; x < SIZE; x++) {
                    int argb = shapePixel(shape, src, x, y);
                    img.setPixelRGBA(x, y, toAbgr(argb));
                }
            }
            // The first bake registers the texture; later bakes overwrite its pixels and re-upload
            // under the same id.
            if (texture == null) {
                texture = new DynamicTexture(img);
                Minecraft.getInstance().getTextureManager().register(TEX, texture);
            } else {
                texture.setPixels(img);
                texture.upload();
            }
        }
        return TEX;
    }

    // --- shapes ---

    private static int shapePixel(Enums.CoverShape shape, int[] src, int x, int y) {
        float cx = SIZE / 2f, r = SIZE / 2f;
        // Samples pixel centres. Pixel (0,0) gives dx = dy = −63.5 and d ≈ 89.8, past the 64
        // radius, so CIRCLE makes it fully transparent.
        float dx = (x + 0.5f) - cx, dy = (y + 0.5f) - cx;
        float d = (float) Math.sqrt(dx * dx + dy * dy);

        int cover = src != null ? src[y * SIZE + x] : placeholder(x, y);
        return switch (shape) {
            case CIRCLE -> withAlpha(cover, edge(r - 0.5f - d));
            case VINYL -> vinyl(src, x, y, dx, dy, d, r);
            default -> withAlpha(cover, roundedRect(x, y, 14));
        };
    }

    /**
     * Inside 40% of the radius the whole cover is shrunk onto a label. With s = 51.2/128 = 0.4, dx
     * = 10 maps to source column 10/0.4 + 64 = 89. A hole of 5% of the radius is cut fully
     * transparent.
     */
    private static int vinyl(int[] src, int x, int y, float dx, float dy, float d, float r) {
        float outer = edge(r - 0.5f - d);
        if (outer <= 0f) return 0;
        float labelR = r * 0.40f, holeR = r * 0.05f;
        if (d < labelR + 0.5f) {
            float s = (labelR * 2f) / SIZE;
            int lx = clampPx((int) (dx / s + SIZE / 2f));
            int ly = clampPx((int) (dy / s + SIZE / 2f));
            int lbl = src != null ? src[ly * SIZE + lx] : placeholder(lx, ly);
            float hole = edge(d - holeR);
            int disc = discColor(d, r, dx, dy);
            int c = blend(disc, lbl, edge(labelR - d));
            return withAlpha(c, hole * outer);
        }
        return withAlpha(discColor(d, r, dx, dy), outer);
    }

    private static int discColor(float d, float r, float dx, float dy) {
        // Grooves vary the grey between 18 and 27, and the rim and label ring are set to 30. The
        // sheen peaks along the 45° diagonal, sharpened by the 18th power, and adds up to 38. Blue
        // is raised 8% for a cool tint.
        float groove = (float) (0.5 + 0.5 * Math.sin(d * 2.6));
        float base = 18f + groove * 9f;
        if (d > r * 0.93f || (d > r * 0.42f && d < r * 0.46f)) base = 30f; // rim / label rings
        double ang = Math.atan2(dy, dx);
        float sheen = (float) Math.pow(Math.abs(Math.cos(ang - Math.PI / 4)), 18) * 38f;
        int v = Math.min(255, (int) (base + sheen));
        return (0xFF << 24) | (v << 16) | (v << 8) | (int) Math.min(255, v * 1.08f);
    }

    /** Procedural music-note placeholder used when no art is available. */
    private static int placeholder(int x, int y) {
        // t runs from 0 at the top-left to about 1 at the bottom-right, giving a diagonal
        // gradient.
        float t = (x + y) / (SIZE * 2f);
        int c = Colors.mix(0x3A2A6B, 0x1E6E7E, t);
        // stem, head and flag of a note glyph
        int nx = x - 52, ny = y - 30;
        boolean note = (nx >= 18 && nx < 24 && ny >= 0 && ny < 56)
                || Math.pow(nx - 10, 2) / 140 + Math.pow(ny - 58, 2) / 80 < 1
                || (nx >= 18 && nx < 40 && ny >= 0 && ny < 8 - (nx - 18) / 4);
        return 0xFF000000 | (note ? 0xE8F6FF : c);
    }

    private static float roundedRect(int x, int y, int rad) {
        // Measures how far the pixel lies outside the square inset by rad. Only corner pixels are
        // outside on both axes. At (0,0) with rad 14, px = py = 13.5 and the distance is about
        // 19.1, so coverage is 0.
        float px = Math.max(Math.max(rad - (x + 0.5f), (x + 0.5f) - (SIZE - rad)), 0f);
        float py = Math.max(Math.max(rad - (y + 0.5f), (y + 0.5f) - (SIZE - rad)), 0f);
        return edge(rad - (float) Math.sqrt(px * px + py * py));
    }

    /** 1px anti-aliased coverage for a signed distance. */
    private static float edge(float signedDist) {
        // Distances of 0.5 or more give full coverage and −0.5 or less give none, linear in
        // between.
        return Math.max(0f, Math.min(1f, signedDist + 0.5f));
    }

    private static int clampPx(int v) {
        return Math.max(0, Math.min(SIZE - 1, v));
    }

    /** Multiplies a packed ARGB colour's alpha by {@code a}. */
    private static int withAlpha(int argb, float a) {
        // Multiplies rather than replaces, so fully opaque cover pixels take exactly the shape's
        // coverage.
        int alpha = (int) (((argb >>> 24) & 0xFF) * a);
        return (alpha << 24) | (argb & 0xFFFFFF);
    }

    private static int blend(int a, int b, float t) {
        return 0xFF000000 | Colors.mix(a & 0xFFFFFF, b & 0xFFFFFF, t);
    }

    /** Packed ARGB → the order {@link NativeImage#setPixelRGBA} takes (A<<24|B<<16|G<<8|R). */
    private static int toAbgr(int argb) {
        int a = (argb >>> 24) & 0xFF, r = (argb >> 16) & 0xFF, g = (argb >> 8) & 0xFF, b = argb & 0xFF;
        return (a << 24) | (b << 16) | (g << 8) | r;
    }

    /** Dominant vivid hue across a sampled pixel grid, brightened for the HUD. */
    private static int findDominant(int[] px) {
        // Samples every third pixel and skips greyish (saturation below 0.22) or dark (brightness
        // below 0.20) ones. It sorts the rest into 12 hue bins of 30°, weighted by saturation ×
        // brightness. It takes the weighted mean RGB of the heaviest bin, caps its saturation at
        // 0.75 and lifts its brightness to at least 0.85. If no pixel qualifies it returns light
        // grey, so a successful submit never leaves the value at −1.
        final int bins = 12;
        float[] weight = new float[bins];
        float[][] sum = new float[bins][3];
        float[] hsb = new float[3];
        for (int i = 0; i < px.length; i += 3) {
            int pixel = px[i];
            int r = (pixel >> 16) & 0xFF, g = (pixel >> 8) & 0xFF, b = pixel & 0xFF;
            Color.RGBtoHSB(r, g, b, hsb);
            if (hsb[1] < 0.22f || hsb[2] < 0.20f) continue;
            // The min keeps a hue of exactly 1.0 in the last bin instead of indexing past the
            // array.
            int bin = Math.min(bins - 1, (int) (hsb[0] * bins));
            float w = hsb[1] * hsb[2];
            weight[bin] += w;
            sum[bin][0] += r * w;
            sum[bin][1] += g * w;
            sum[bin][2] += b * w;
        }
        int best = -1;
        for (int i = 0; i < bins; i++) if (weight[i] > 0 && (best < 0 || weight[i] > weight[best])) best = i;
        if (best < 0) return 0xEDEDED;
        int r = (int) (sum[best][0] / weight[best]);
        int g = (int) (sum[best][1] / weight[best]);
        int b = (int) (sum[best][2] / weight[best]);
        Color.RGBtoHSB(r, g, b, hsb);
        return Color.HSBtoRGB(hsb[0], Math.min(hsb[1], 0.75f), Math.max(hsb[2], 0.85f)) & 0xFFFFFF;
    }
}
