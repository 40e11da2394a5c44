package com.calnevo.singthelyrics.config;

/**
 * Settings enums, grouped as nested types so they read together and stay one
 * source file (e.g. {@code Enums.WidgetCorner}).
 */
public final class Enums {
    private Enums() {}

    /** Corner the now-playing widget is anchored to. */
    public enum WidgetCorner {
        TOP_LEFT, TOP_CENTER, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT
    }

    /** How lyrics are drawn — in the world or as a screen overlay. */
    public enum LyricsMode { WORLD, SCREEN }

    /** Reveal animation for lyrics. */
    public enum Animation { TYPEWRITER, FADE, DROP, RISE, WORDS }

    /** Mood of the lyric effects. */
    public enum AppearStyle { SOFT, STANDARD, AGGRESSIVE }

    /** Lyric typeface, named by its font namespace and path. */
    public enum LyricFont {
        /**
         * STANDARD uses the built-in default font; SOFT and AGGRESSIVE name fonts under this mod's
         * own namespace.
         */
        STANDARD("minecraft", "default"),
        SOFT("singthelyrics", "soft"),
        AGGRESSIVE("singthelyrics", "aggressive"),
        UNIFORM("minecraft", "uniform"),
        ALT("minecraft", "alt"),
        /**
         * The path is "illageralt", not the constant's name.
         */
        ILLAGER("minecraft", "illageralt");

        /**
         * Together with path this names the font; both are fixed per constant.
         */
        public final String namespace;
        public final String path;

        LyricFont(String namespace, String path) {
            this.namespace = namespace;
            this.path = path;
        }
    }

    /** Accent colour theme. */
    public enum Accent {
        ICE, MINT, CORAL, LAVENDER, HONEY, ROSE, SKY, LIME, CREAM, WHITE, ALBUM, RAINBOW, CUSTOM
    }

    /** Cover-art shape, or off. */
    public enum CoverShape {
        OFF, SQUARE, CIRCLE, VINYL
    }

    /** Visualiser shape. */
    public enum VisualizerType { BARS, MIRROR, WAVE, DOTS, RING }

    /** Where the visualiser is shown. */
    public enum VisualizerPlace { WIDGET, ABOVE_HOTBAR, BOTH }

    /** Visualiser colour source. */
    public enum VisualizerColor { ACCENT, RAINBOW, GRADIENT, WHITE }

    /** Where the spectrum reads its samples from. */
    public enum AudioSource { SYSTEM, SIMULATED }

    /** Shadow / outline / glow effect on lyrics. */
    public enum TextEffect { NONE, GLOW_OUTLINE, SOFT_GLOW, OUTLINE, SHADOW }

    /** Colour of the glow effect. */
    public enum GlowColor { ACCENT, WHITE, BLACK, CUSTOM }
}
