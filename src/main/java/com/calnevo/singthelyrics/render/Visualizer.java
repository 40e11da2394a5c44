package com.calnevo.singthelyrics.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.calnevo.singthelyrics.audio.Spectrum;
import com.calnevo.singthelyrics.config.Enums;
import com.calnevo.singthelyrics.config.StlConfig;

import net.minecraft.client.gui.GuiGraphics;

/**
 * Draws the spectrum in any of the modes from
 * {@link com.calnevo.singthelyrics.config.Enums.VisualizerType}.
 * Colors come from {@link StlConfig#visualizerColor} (accent, white, gradient,
 * or a rainbow across the band positions).
 * Everything draws with {@link GuiGraphics} fills.
 */
public final class Visualizer {

    private Visualizer() {
    }

    /** ARGB for bar {@code i} of {@code n} (0 = lowest band, n-1 = highest). */
    private static int color(int i, int n, float level, float alpha) {
        StlConfig c = StlConfig.get();
        int accent = Colors.accent();
        int rgb = switch (c.visualizerColor) {
            // i / n stays below 1, so the last bar never wraps back to the first bar's hue.
            case RAINBOW -> Colors.rainbow((float) i / n);
            // The colour reaches full white at a level of 1.25 or more.
            case GRADIENT -> Colors.mix(Colors.scale(accent, 0.65f), 0xFFFFFF, Math.min(1f, level * 0.8f));
            case WHITE -> 0xF2F2F2;
            default -> accent; // ACCENT
        };
        return Colors.argb(rgb, alpha);
    }

    /**
     * Draws the visualizer inside the rectangle x, y, w, h.
     *
     * @param alpha global fade 0..1 (also scaled by the configured opacity).
     */
    public static void drawRect(GuiGraphics g, int x, int y, int w, int h,
                                Enums.VisualizerType type, float alpha) {
        StlConfig c = StlConfig.get();
        // The bar count is at least 4, at most the configured count, and at most w / 2 so each
        // slot keeps about 2 px. With w = 182 and 64 bars it stays 64; with w = 20 it becomes 10.
        int n = Math.max(4, Math.min(c.visualizerBars, Math.max(4, w / 2)));
        float[] b = Spectrum.bands();
        float[] pk = Spectrum.peaks();
        alpha *= (float) c.visualizerOpacity;

        switch (type) {
            case WAVE -> drawWave(g, x, y, w, h, alpha);
            case DOTS -> {
                float slot = (float) w / n;
                int size = Math.max(1, Math.min(3, (int) (slot * 0.6f)));
                for (int i = 0; i < n; i++) {
                    int bx = x + (int) (i * slot + (slot - size) / 2f);
                    // Each dot takes size + 1 px of height, so with h = 16 and size 3 a full band
                    // lights 4 dots.
                    int lit = Math.round(b[i] * h / (size + 1f));
                    for (int d = 0; d < lit; d++) {
                        int by = y + h - (d + 1) * (size + 1);
                        if (by < y) break;
                        // The colour level is the dot's row fraction, so in GRADIENT mode higher
                        // dots get brighter.
                        g.fill(bx, by, bx + size, by + size, color(i, n, (float) d / Math.max(1, h / (size + 1)), alpha));
                    }
                }
            }
            default -> { // BARS / MIRROR / RING(rect = MIRROR for the hotbar strip)
                boolean mirror = (type == Enums.VisualizerType.MIRROR) || (type == Enums.VisualizerType.RING);
                float slot = (float) w / n;
                int bw = Math.max(1, (int) (slot * 0.7f));
                int mid = y + h / 2;
                for (int i = 0; i < n; i++) {
                    int bx = x + (int) (i * slot + (slot - bw) / 2f);
                    float v = b[i];
                    int col = color(i, n, v, alpha);
                    int colDim = color(i, n, v * 0.5f, alpha * 0.55f);
                    if (mirror) {
                        // The minimum of 1 keeps a 2 px sliver visible for silent bands.
                        int half = Math.max(1, Math.round(v * h / 2f));
                        g.fillGradient(bx, mid - half, bx + bw, mid, colDim, col);       // upper half (brightest at center)
                        g.fillGradient(bx, mid, bx + bw, mid + half, col, colDim);
                    } else {
                        int bh = Math.max(1, Math.round(v * h));
                        g.fillGradient(bx, y + h - bh, bx + bw, y + h, col, colDim);     // grows upward from the floor
                        // The peak tick sits one pixel above the held peak height and is skipped
                        // once it would leave the rect.
                        int py = y + h - Math.max(1, Math.round(pk[i] * h)) - 1;
                        if (py >= y) g.fill(bx, py, bx + bw, py + 1, color(i, n, 1f, alpha * 0.8f));
                    }
                }
            }
        }
    }

    /** The oscilloscope-style waveform line across the rect's vertical center. */
    private static void drawWave(GuiGraphics g, int x, int y, int w, int h, float alpha) {
        float[] wave = Spectrum.wave();
        int mid = y + h / 2;
        int prev = mid;
        for (int px = 0; px < w; px++) {
            // This maps the column onto a fractional wave index. Math.max(1, w - 1) avoids
            // dividing by zero when w is 1.
            float f = (float) px / Math.max(1, w - 1) * (wave.length - 1);
            int i = (int) f;
            float v = wave[i] + (wave[Math.min(wave.length - 1, i + 1)] - wave[i]) * (f - i);
            int cy = mid - Math.round(v * h / 2f);
            cy = Math.max(y, Math.min(y + h - 1, cy));
            // Join vertical gaps so fast oscillations read as a line, not dots.
            int lo = Math.min(prev, cy), hi = Math.max(prev, cy) + 1;
            // The column index and width are passed as i and n, so RAINBOW spans the whole width.
            int col = color(px, w, Math.abs(v), alpha);
            g.fill(x + px, lo, x + px + 1, hi, col);
            g.fill(x + px, Math.min(mid, cy), x + px + 1, Math.max(mid, cy) + 1,
                    Colors.argb(col & 0xFFFFFF, alpha * 0.18f)); // faint fill between the line and the center
            prev = cy;
        }
    }

    /**
     * Radial bars around a circle (used under the cover art): each bar grows outward
     * from {@code radius} in the direction of the bar.
     */
    public static void drawRing(GuiGraphics g, float cx, float cy, float radius, float length, float alpha) {
        StlConfig c = StlConfig.get();
        int n = c.visualizerBars;
        float[] b = Spectrum.bands();
        alpha *= (float) c.visualizerOpacity;
        PoseStack pose = g.pose();
        // Each bar takes 55 % of its share of the circumference. With radius 16 and 32 bars that
        // is about 1.7 px.
        float barW = Math.max(1f, (float) (2 * Math.PI * radius / n) * 0.55f);
        for (int i = 0; i < n; i++) {
            // Mirror the spectrum so both halves meet with the low bands at the top of the ring.
            int bi = (i < n / 2) ? i : (n - 1 - i);
            // Only every other band is sampled, and the index is capped at 63.
            float v = b[Math.min(Spectrum.MAX_BANDS - 1, bi * 2 % Math.max(1, n))];
            float len = 1f + v * length;
            pose.pushPose();
            pose.translate(cx, cy, 0);
            // The bar is drawn along negative y, so bar 0 points straight up and later bars go
            // round in rotation order.
            pose.mulPose(Axis.ZP.rotation((float) (i * 2 * Math.PI / n)));
            // 1 px wide column pushed up; rotated into position.
            pose.translate(-barW / 2f, 0, 0);
            // Scaling x turns the 1 px fill into a bar of fractional width barW.
            pose.scale(barW, 1f, 1f);
            g.fill(0, (int) -(radius + len), 1, (int) -radius, color(i, n, v, alpha));
            pose.popPose();
        }
    }
}
