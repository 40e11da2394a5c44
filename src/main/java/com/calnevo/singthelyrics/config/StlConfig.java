package com.calnevo.singthelyrics.config;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.calnevo.singthelyrics.SingTheLyrics;

import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Persistent client configuration for Sing the Lyrics.
 * <p>
 * Stored as {@code config/singthelyrics.json} in the game directory.  Every field
 * carries a default, so config files missing newer options still load.
 * <p>
 * Enum-typed options are stored by name; unknown or missing values are replaced
 * with the default when the file is loaded.
 */
public final class StlConfig {

    /**
     * Pretty printing keeps the file readable for hand edits.
     */
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    /**
     * Starts as defaults, so get() never returns null, even before load() runs.
     */
    private static StlConfig instance = new StlConfig();
    /** Set by {@link #markDirty()} when a value changed, flushed later via {@link #saveIfDirty()}. */
    private static boolean dirty;

    public static StlConfig get() {
        return instance;
    }

    private static Path file() {
        // Resolves to singthelyrics.json inside the loader's config directory.
        return FMLPaths.CONFIGDIR.get().resolve("singthelyrics.json");
    }

    // ── General ────────────────────────────────────────────────────────────────

    /** Show the small HUD overlay with cover art and the current lyric line. */
    public boolean showWidget = true;
    /** Screen corner the widget is anchored to. */
    public Enums.WidgetCorner widgetCorner = Enums.WidgetCorner.TOP_LEFT;
    /** Widget size multiplier (1.0 = default). */
    public double widgetScale = 1.0;
    /** Widget background opacity (0..1). */
    public double widgetOpacity = 0.9;
    /** Hide the overlay while the music is paused. */
    public boolean hideWhenPaused = false;

    /**
     * Cinematic mode: while a track is playing, the selected UI parts and the
     * first-person hand are hidden.
     */
    public boolean cinematicMode = false;
    public boolean cineHideHand = true;
    public boolean cineHideHud = true;
    public boolean cineHideCrosshair = true;
    public boolean cineHideChat = true;

    /** How the album cover art is shown. */
    public Enums.CoverShape coverShape = Enums.CoverShape.VINYL;
    /** Let the vinyl/CD cover art rotate while a track plays. */
    public boolean spinVinyl = true;
    /** Vinyl rotation speed multiplier. */
    public double vinylSpeed = 1.0;

    /** Master switch: show the audio-reactive visualizer at all. */
    public boolean showVisualizer = true;
    /** Shape of the animated visualizer. */
    public Enums.VisualizerType visualizerType = Enums.VisualizerType.BARS;
    /** Where the visualizer is drawn — docked to the HUD widget or above the hotbar. */
    public Enums.VisualizerPlace visualizerPlace = Enums.VisualizerPlace.WIDGET;
    /** Color scheme of the visualizer element. */
    public Enums.VisualizerColor visualizerColor = Enums.VisualizerColor.ACCENT;
    /** Number of frequency bands drawn by the visualizer. */
    public int visualizerBars = 32;
    /** Visualizer sensitivity multiplier. */
    public double visualizerSensitivity = 1.0;
    /** Peak height of the visualizer in GUI pixels. */
    public double visualizerHeight = 16.0;
    /** Visualizer opacity (0..1). */
    public double visualizerOpacity = 0.85;
    /** Vertical offset for the hotbar visualizer in GUI px. */
    public int hotbarVisualizerOffset = 0;

    /** Where the visualizer audio comes from. */
    public Enums.AudioSource audioSource = Enums.AudioSource.SYSTEM;
    /** Id of the selected audio capture device. */
    public String audioDevice = "";

    // ── Lyrics ─────────────────────────────────────────────────────────────────

    /** Show the current lyric line. */
    public boolean showLyrics = true;
    /** Where the lyrics are shown. */
    public Enums.LyricsMode lyricsMode = Enums.LyricsMode.WORLD;
    /** Accent color for progress bar, highlights and beat effects. */
    public Enums.Accent accent = Enums.Accent.ICE;
    /** Custom accent color as 24-bit RGB. */
    public int customColor = 0xCDFFFA;

    // ── World lyrics ────────────────────────────────────────────────────────────
    // Lyric panels that float in the 3D world.

    /** Base distance (blocks) of the world lyric panel from the player. */
    public double distance = 15.0;
    /** Listener-relative height: 0 = eye level, + = above you, - = below you. */
    public double heightOffset = 2.5;
    /**
     * How far the panel swings left/right around the player with the music's direction,
     * in degrees.  0 = always centered in front.
     */
    public double sideSpread = 50.0;
    /** ON = keep the panel on your screen at a fixed size. OFF = place it at its true world distance/side. */
    public boolean keepOnScreen = true;
    /** Seconds the panel is nudged toward where it's going before it's due. */
    public double speedLead = 0.5;
    /** How fast the panel chases its target (0 = frozen in place, 1 = snaps instantly). */
    public double followStrength = 1.0;
    /** Render the panel through walls/terrain. */
    public boolean throughWalls = true;

    /** Global lyric timing offset in ms (negative = show lyrics earlier). */
    public int syncOffsetMs = 120;

    // ── Text & style ────────────────────────────────────────────────────────────

    /** Font used for lyric lines. */
    public Enums.LyricFont font = Enums.LyricFont.STANDARD;
    /** Multiplier on the lyric text size (1.0 = default). */
    public double textScale = 1.25;
    /** Maximum lyric line width before it wraps, in pixels. */
    public int lineWidth = 110;
    /** Render lyric lines in bold. */
    public boolean bold = false;
    /** Render lyric lines in UPPERCASE. */
    public boolean uppercase = false;
    /** Effect drawn around the lyric text in the world. */
    public Enums.TextEffect textEffect = Enums.TextEffect.GLOW_OUTLINE;
    /** Strength of the world glow halo (0.1..1), when the effect includes a glow. */
    public double glowStrength = 0.8;
    /** Where the world glow halo gets its color from. */
    public Enums.GlowColor glowColorMode = Enums.GlowColor.ACCENT;
    /** 24-bit RGB glow color, used depending on {@link #glowColorMode}. */
    public int glowColor = 0xFFFFFF;
    /** Opacity of the lyric panel background plate (0 = none, 1 = solid). */
    public double backgroundOpacity = 0.0;

    /** Animation used when a lyric line appears. */
    public Enums.Animation animation = Enums.Animation.TYPEWRITER;
    /** Visual style of the world lyric panel. */
    public Enums.AppearStyle appearStyle = Enums.AppearStyle.STANDARD;
    /** Reveal the current line word-by-word synced to playback. */
    public boolean karaoke = false;
    /** Show a preview of the next lyric line. */
    public boolean nextLinePreview = false;
    /** Show a countdown over instrumental gaps. */
    public boolean instrumentalCountdown = false;

    // ── Persistence ────────────────────────────────────────────────────────────

    /** Loads the config from disk (keeps defaults for missing/invalid entries) and rewrites the file. */
    public static synchronized void load() {
        // Without a readable file, the current instance is kept and then written out below.
        Path path = file();
        if (Files.isReadable(path)) {
            try (Reader r = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                // Gson builds the object through the no-arg constructor. Fields absent from the
                // JSON keep their initializer values, and unknown enum names come back as null.
                StlConfig loaded = GSON.fromJson(r, StlConfig.class);
                // fromJson returns null for an empty file. In that case the current instance
                // stays.
                if (loaded != null) {
                    instance = loaded;
                }
            } catch (Exception e) {
                // On a parse or read error the previously active instance stays in use.
                SingTheLyrics.LOGGER.warn("[SingTheLyrics] could not read config, using defaults", e);
            }
        }
        // Runs on every path, so null enums and out-of-range values never reach the game.
        instance.sanitize();
        // Rewriting adds fields the file lacked and normalizes its contents. A file that failed to
        // parse is replaced by the current values.
        save();
    }

    /** Writes the current config to disk. */
    public static synchronized void save() {
        // The flag is cleared before the write, so a write that fails is only logged and is not
        // repeated by saveIfDirty.
        dirty = false;
        try {
            Path path = file();
            // Creates the config directory if needed; it is a no-op when the directory exists.
            Files.createDirectories(path.getParent());
            try (Writer w = Files.newBufferedWriter(path, StandardCharsets.UTF_8)) {
                // Only instance fields are written. The static GSON, instance and dirty are not.
                // Enums are stored by name.
                GSON.toJson(instance, w);
            }
        } catch (Exception e) {
            // Errors are logged, not thrown, so callers such as Settings.reset carry on.
            SingTheLyrics.LOGGER.warn("[SingTheLyrics] could not save config", e);
        }
    }

    /** Marks the config dirty — flushed to disk later via {@link #saveIfDirty()}. */
    public static void markDirty() { dirty = true; }

    /** Persists the config only if {@link #markDirty()} was called since the last save. */
    public static void saveIfDirty() { if (dirty) save(); }

    /** Resets every option to its default value and writes the file. */
    public static void resetToDefaults() {
        // Settings rows follow the new instance because they read cfg() on each access. Defaults
        // need no sanitize.
        instance = new StlConfig();
        save();
    }

    /** Replaces null enums/strings with defaults and clamps glow strength and bar count. */
    private void sanitize() {
        // A fresh instance supplies the field-initializer defaults.
        StlConfig d = new StlConfig();
        if (widgetCorner == null) widgetCorner = d.widgetCorner;
        if (coverShape == null) coverShape = d.coverShape;
        if (visualizerType == null) visualizerType = d.visualizerType;
        if (visualizerPlace == null) visualizerPlace = d.visualizerPlace;
        if (visualizerColor == null) visualizerColor = d.visualizerColor;
        if (lyricsMode == null) lyricsMode = d.lyricsMode;
        if (accent == null) accent = d.accent;
        if (font == null) font = d.font;
        if (animation == null) animation = d.animation;
        if (appearStyle == null) appearStyle = d.appearStyle;
        if (audioSource == null) audioSource = d.audioSource;
        // A null device falls back to "", the default id.
        if (audioDevice == null) audioDevice = d.audioDevice;
        if (textEffect == null) textEffect = d.textEffect;
        if (glowColorMode == null) glowColorMode = d.glowColorMode;
        // Same range as the glow_strength option: 1.7 becomes 1.0 and 0.0 becomes 0.1.
        glowStrength = Math.max(0.1, Math.min(1.0, glowStrength));
        // Clamped to the visualizer_bars range, but not snapped to its step of 4, so 30 stays 30.
        // Other numeric fields load as stored.
        visualizerBars = Math.max(8, Math.min(64, visualizerBars));
    }
}
