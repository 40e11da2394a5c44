package com.calnevo.singthelyrics.render;

import com.calnevo.singthelyrics.config.Enums;
import com.calnevo.singthelyrics.config.StlConfig;

import java.awt.Color;

/** Accent palette math: named colours, rainbow cycling, alpha packing, colour scaling and mixing. */
public final class Colors {

    private Colors() {
    }

    /** Fixed palette colour for a named accent (anything without one falls back to white). */
    public static int palette(Enums.Accent accent) {
        return switch (accent) {
            case ICE -> 0xBDEFFF;
            case MINT -> 0xA8F0C6;
            case CORAL -> 0xFF8A70;
            case LAVENDER -> 0xC4B0FF;
            case HONEY -> 0xFFD36B;
            case ROSE -> 0xFF9EC4;
            case SKY -> 0x7FC8FF;
            case LIME -> 0xC8F56A;
            case CREAM -> 0xFFF1D0;
            case WHITE -> 0xFFFFFF;
            default -> 0xFFFFFF;
        };
    }

    /** Resolves the configured accent to an RGB int (album colour needs {@link CoverArt} data). */
    public static int accent() {
        StlConfig c = StlConfig.get();
        return switch (c.accent) {
            // The alpha byte is dropped so a custom colour is plain RGB like the palette entries.
            case CUSTOM -> c.customColor & 0xFFFFFF;
            // -1 is the "no art" sentinel, so without a cover the accent falls back to ICE.
            case ALBUM -> CoverArt.dominantColor() != -1 ? CoverArt.dominantColor() : palette(Enums.Accent.ICE);
            case RAINBOW -> rainbow(0f);
            default -> palette(c.accent);
        };
    }

    /** Hue cycling over 12 seconds; {@code phase} shifts it by a fraction of a cycle. */
    public static int rainbow(float phase) {
        // Cycle position plus phase, wrapped to 0..1. For example, 3000 ms into a cycle is 0.25,
        // and with phase 0.9 that gives 0.15.
        float hue = ((System.currentTimeMillis() % 12000L) / 12000f + phase) % 1f;
        // HSBtoRGB sets the alpha byte to 0xFF. The mask strips it so the result is plain RGB like
        // the other accents.
        return Color.HSBtoRGB(hue, 0.45f, 1f) & 0xFFFFFF;
    }

    /** Packs an RGB colour with a float alpha into the vanilla ARGB int. */
    public static int argb(int rgb, float alpha) {
        // Alpha is clamped to 0..255, so out-of-range floats saturate instead of spilling into the
        // colour bits. For example, 0.5 gives 128.
        int a = Math.max(0, Math.min(255, Math.round(alpha * 255f)));
        return (a << 24) | (rgb & 0xFFFFFF);
    }

    /** Scales an RGB colour's brightness. */
    public static int scale(int rgb, float f) {
        // Each channel is capped at 255 so factors above 1 brighten without carrying into the next
        // channel.
        int r = Math.min(255, (int) (((rgb >> 16) & 0xFF) * f));
        int g = Math.min(255, (int) (((rgb >> 8) & 0xFF) * f));
        int b = Math.min(255, (int) ((rgb & 0xFF) * f));
        return (r << 16) | (g << 8) | b;
    }

    /** Linear blend between two RGB colours. */
    public static int mix(int a, int b, float t) {
        int r = (int) (((a >> 16) & 0xFF) * (1 - t) + ((b >> 16) & 0xFF) * t);
        int g = (int) (((a >> 8) & 0xFF) * (1 - t) + ((b >> 8) & 0xFF) * t);
        int bl = (int) ((a & 0xFF) * (1 - t) + (b & 0xFF) * t);
        return (r << 16) | (g << 8) | bl;
    }
}
