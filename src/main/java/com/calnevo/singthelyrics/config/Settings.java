/*
 * Describes every user option as data, so the options UI can list, label, cycle, snap and reset
 * settings without naming config fields itself. Each option is a record holding its localization
 * key, a default and getter/setter lambdas that read and write the live config returned by
 * StlConfig.get(). categories() builds the Category → Group → Option tree on its first call and
 * caches it. Because the lambdas call cfg() on every access instead of capturing one instance,
 * they keep working after StlConfig.load or resetToDefaults swap in a new instance.
 * reset(Category) resets one tab and then saves, and map turns an option list into other objects
 * such as widgets.
 */
package com.calnevo.singthelyrics.config;

import com.calnevo.singthelyrics.audio.Spectrum;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.function.Consumer;
import java.util.function.DoubleFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;

/**
 * Central catalogue of every user-facing option.  Options are described once, here,
 * as data, organised as Category → Group → Option.
 * To add an option: add a field to {@link StlConfig}, then a line below.
 */
public final class Settings {

    /** Prefix for the localization keys ({@code …option.<key>} / {@code …option.<key>.desc}). */
    public static final String P = "singthelyrics.";

    /**
     * Only static members are used, so no instances are created.
     */
    private Settings() {}

    /** One row in the options UI.  Each option knows how to label, describe and reset itself. */
    public sealed interface Opt permits Bool, Choice, Num, Color, Pick, Info {
        /**
         * Suffix shared by all of this option's localization keys; each record supplies it as its
         * key component.
         */
        String key();

        /**
         * The label key is P + "option." + key, e.g. key "show_widget" gives
         * "singthelyrics.option.show_widget".
         */
        default Component name() { return Component.translatable(P + "option." + key()); }

        /**
         * The tooltip key is the label key plus ".desc"; Info overrides this to put its live
         * status text in front.
         */
        default Component description() {
            return Component.translatable(P + "option." + key() + ".desc");
        }

        /** Resets the option back to its default value. */
        void reset();
    }

    public record Bool(
            String key, boolean def,
            Supplier<Boolean> get,
            Consumer<Boolean> set) implements Opt {
        /**
         * Reset goes through the same setter the UI uses, so it writes the live config field;
         * saving is left to the caller.
         */
        @Override public void reset() { set.accept(def); }
    }

    /**
     * The Class object is kept because the generic E is erased at runtime, and values() needs it
     * to list the constants.
     */
    public record Choice<E extends Enum<E>>(
            String key, Class<E> type, E def,
            Supplier<E> get,
            Consumer<E> set) implements Opt {
        @Override public void reset() { set.accept(def); }

        /**
         * Constants come back in declaration order, which is the order cycle steps through.
         */
        public E[] values() { return type.getEnumConstants(); }

        /** {@code enum.name().lowercase()} is the translation suffix. */
        public static Component label(Enum<?> e) {
            // The key is P + "value." + the lowercased constant name, e.g. TOP_LEFT gives
            // "singthelyrics.value.top_left"; Locale.ROOT keeps the lowercasing the same whatever
            // the player's locale is.
            return Component.translatable(P + "value." + e.name().toLowerCase(Locale.ROOT));
        }

        /**
         * Moves dir constants along from the current one and wraps at both ends, e.g. with 3
         * constants at ordinal 0, dir -1 gives floorMod(-1, 3) = 2, the last constant, where plain
         * % would give -1 and index out of bounds.
         */
        public void cycle(int dir) {
            E[] v = values();
            // The getter must return a non-null constant, since ordinal() is called on it;
            // StlConfig.sanitize replaces null enums when the file is loaded.
            set.accept(v[Math.floorMod(get.get().ordinal() + dir, v.length)]);
        }
    }

    /**
     * Numeric option.  Stored as a {@code double} so one widget serves doubles and
     * integers alike (integers are rounded on write, see {@link #integer}).
     */
    public record Num(
            String key, double min, double max, double step, double def,
            Supplier<Double> get,
            Consumer<Double> set,
            DoubleFunction<String> fmt) implements Opt {
        @Override public void reset() { set.accept(def); }

        /**
         * Rounds v to the nearest whole step counted from min, then clamps. For widget_scale (min
         * 0.5, step 0.05), v = 0.93 gives (0.43 / 0.05) = 8.6, which rounds to 9, and 9 × 0.05 +
         * 0.5 = 0.95.
         */
        public double snap(double v) {
            double s = Math.round((v - min) / step) * step + min;
            // Clamping comes after rounding because the rounded value can fall outside [min, max]
            // when v is already outside it or when max − min is not a whole multiple of step.
            return Math.max(min, Math.min(max, s));
        }

        /**
         * The text comes from fmt and is wrapped as a literal, so the number itself is not looked
         * up as a translation key.
         */
        public Component format(double v) { return Component.literal(fmt.apply(v)); }
    }

    /** Color option stored as an int. */
    public record Color(
            String key, int def,
            Supplier<Integer> get,
            Consumer<Integer> set) implements Opt {
        @Override public void reset() { set.accept(def); }
    }

    /**
     * Option that picks one value out of a dynamic list (e.g. an audio device), shown
     * by its label.  The values are re-read from the supplier on every cycle.
     */
    public record Pick(
            String key, String def,
            Supplier<List<String>> values,
            Function<String, Component> label,
            Supplier<String> get,
            Consumer<String> set) implements Opt {
        @Override public void reset() { set.accept(def); }

        /**
         * The list is read fresh on each call, so devices added or removed since the last cycle
         * are taken into account.
         */
        public void cycle(int dir) {
            List<String> v = values.get();
            // An empty list leaves the value unchanged; floorMod by a size of 0 would throw
            // ArithmeticException.
            if (v.isEmpty()) return;
            // indexOf gives -1 when the stored value is not in the list, and -1 is then treated as
            // index 0. For example, with list [a, b, c] and a missing value, dir +1 selects b and
            // dir -1 wraps to c.
            int i = v.indexOf(get.get());
            set.accept(v.get(Math.floorMod((i < 0 ? 0 : i) + dir, v.size())));
        }

        /**
         * Labels the stored value even if it is no longer in the current list.
         */
        public Component current() { return label.apply(get.get()); }
    }

    /** Read-only row showing a live status line (audio capture diagnostics). */
    public record Info(String key, Supplier<Component> value) implements Opt {
        /**
         * Does nothing, so resetting a category leaves this read-only row alone.
         */
        @Override public void reset() { /* not resettable */ }
        /**
         * The supplier is called every time, so the tooltip shows the status as of that moment.
         * copy() gives a mutable component to append to and leaves the one returned by value
         * untouched.
         */
        @Override public Component description() {
            return value.get().copy().append("\n")
                    .append(Component.translatable(P + "option." + key + ".desc"));
        }
    }

    /** A titled group of options inside a category. */
    public record Group(String key, List<Opt> options) {
        /**
         * The key is P + "group." + key, e.g. "singthelyrics.group.widget_display".
         */
        public Component name() { return Component.translatable(P + "group." + key); }
    }

    /** A tab in the options UI. */
    public record Category(String key, List<Group> groups) {
        /**
         * The key is P + "category." + key, e.g. "singthelyrics.category.visualizer".
         */
        public Component name() { return Component.translatable(P + "category." + key); }
    }

    // ── Registry ─────────────────────────────────────────────────────────────────

    private static StlConfig cfg() { return StlConfig.get(); }

    /** Default instance the options take their default values from. */
    private static final StlConfig DEFAULTS = new StlConfig();

    /**
     * Null until categories() first runs; after that, the same list is returned on every call.
     */
    private static List<Category> categories;

    /**
     * bool, choice and dbl build their records with the arguments passed through unchanged.
     */
    private static Bool bool(String key, boolean def,
                             Supplier<Boolean> get,
                             Consumer<Boolean> set) {
        return new Bool(key, def, get, set);
    }

    private static <E extends Enum<E>> Choice<E> choice(String key, Class<E> type, E def,
                                                        Supplier<E> get,
                                                        Consumer<E> set) {
        return new Choice<>(key, type, def, get, set);
    }

    private static Num dbl(String key, double min, double max, double step, double def,
                           Supplier<Double> get,
                           Consumer<Double> set,
                           DoubleFunction<String> fmt) {
        return new Num(key, min, max, step, def, get, set, fmt);
    }

    /**
     * Adapts an int config field to the double-based Num. Reads widen to double, and writes round
     * to the nearest int. For example, a value of 31.6 for visualizer_bars stores 32. The int
     * range, step and default are widened to double too.
     */
    private static Num integer(String key, int min, int max, int step, int def,
                               Supplier<Integer> get,
                               Consumer<Integer> set,
                               DoubleFunction<String> fmt) {
        return new Num(key, min, max, step, def,
                () -> (double) get.get(),
                v -> set.accept((int) Math.round(v)), fmt);
    }

    /**
     * Locale.ROOT keeps the decimal separator a dot in every locale, so "%.2fx" renders 1.25 as
     * "1.25x".
     */
    private static DoubleFunction<String> formatter(String pattern) {
        return v -> String.format(Locale.ROOT, pattern, v);
    }

    /** Fraction (0..1) formatter: renders {@code 0.9} as "90%". */
    private static DoubleFunction<String> percent() {
        // Math.round returns a long, so the text has no decimals. For example, 0.85 × 100 rounds
        // to 85 and renders "85%".
        return v -> Math.round(v * 100.0) + "%";
    }

    /**
     * List.of makes the group's option list unmodifiable and rejects null entries.
     */
    private static Group group(String key, Opt... opts) { return new Group(key, List.of(opts)); }

    /** The full, ordered option catalogue.  Built once; options are pure accessors into {@link #cfg()}. */
    public static List<Category> categories() {
        // Built on first use, so building the options waits until the config classes can be
        // reached. Later calls reuse the same objects.
        if (categories == null) categories = build();
        return categories;
    }

    /**
     * Categories, groups and options come back from categories() in the order they are added here.
     */
    private static List<Category> build() {
        // Each default is read from the matching DEFAULTS field, and each accessor reads or writes
        // the same field on cfg(). audio_device takes its choices and labels from Spectrum, and
        // audio_status shows Spectrum.status(). The visualizer_bars range of 8 to 64 matches the
        // clamp StlConfig.sanitize applies on load.
        List<Category> list = new ArrayList<>();

        // ── Widget ────────────────────────────────────────────────────────────────
        list.add(new Category("widget", List.of(
                group("widget_display",
                        bool("show_widget", DEFAULTS.showWidget, () -> cfg().showWidget, v -> cfg().showWidget = v),
                        choice("widget_corner", Enums.WidgetCorner.class, DEFAULTS.widgetCorner,
                                () -> cfg().widgetCorner, v -> cfg().widgetCorner = v),
                        bool("hide_when_paused", DEFAULTS.hideWhenPaused,
                                () -> cfg().hideWhenPaused, v -> cfg().hideWhenPaused = v)
                ),
                group("widget_size",
                        dbl("widget_scale", 0.5, 2.0, 0.05, DEFAULTS.widgetScale,
                                () -> cfg().widgetScale, v -> cfg().widgetScale = v, formatter("%.2fx")),
                        dbl("widget_opacity", 0.1, 1.0, 0.05, DEFAULTS.widgetOpacity,
                                () -> cfg().widgetOpacity, v -> cfg().widgetOpacity = v, percent())
                ),
                group("cover",
                        choice("cover_shape", Enums.CoverShape.class, DEFAULTS.coverShape,
                                () -> cfg().coverShape, v -> cfg().coverShape = v),
                        bool("spin_vinyl", DEFAULTS.spinVinyl,
                                () -> cfg().spinVinyl, v -> cfg().spinVinyl = v),
                        dbl("vinyl_speed", 0.25, 3.0, 0.25, DEFAULTS.vinylSpeed,
                                () -> cfg().vinylSpeed, v -> cfg().vinylSpeed = v, formatter("%.2fx"))
                ),
                group("cinematic",
                        bool("cinematic_mode", DEFAULTS.cinematicMode,
                                () -> cfg().cinematicMode, v -> cfg().cinematicMode = v),
                        bool("cine_hide_hand", DEFAULTS.cineHideHand,
                                () -> cfg().cineHideHand, v -> cfg().cineHideHand = v),
                        bool("cine_hide_hud", DEFAULTS.cineHideHud,
                                () -> cfg().cineHideHud, v -> cfg().cineHideHud = v),
                        bool("cine_hide_crosshair", DEFAULTS.cineHideCrosshair,
                                () -> cfg().cineHideCrosshair, v -> cfg().cineHideCrosshair = v),
                        bool("cine_hide_chat", DEFAULTS.cineHideChat,
                                () -> cfg().cineHideChat, v -> cfg().cineHideChat = v)
                )
        )));

        // ── Visualizer ────────────────────────────────────────────────────────────
        list.add(new Category("visualizer", List.of(
                group("visualizer_main",
                        bool("show_visualizer", DEFAULTS.showVisualizer,
                                () -> cfg().showVisualizer, v -> cfg().showVisualizer = v),
                        choice("visualizer_type", Enums.VisualizerType.class, DEFAULTS.visualizerType,
                                () -> cfg().visualizerType, v -> cfg().visualizerType = v),
                        choice("visualizer_place", Enums.VisualizerPlace.class, DEFAULTS.visualizerPlace,
                                () -> cfg().visualizerPlace, v -> cfg().visualizerPlace = v),
                        choice("visualizer_color", Enums.VisualizerColor.class, DEFAULTS.visualizerColor,
                                () -> cfg().visualizerColor, v -> cfg().visualizerColor = v)
                ),
                group("visualizer_tuning",
                        integer("visualizer_bars", 8, 64, 4, DEFAULTS.visualizerBars,
                                () -> cfg().visualizerBars, v -> cfg().visualizerBars = v, formatter("%.0f")),
                        dbl("visualizer_sensitivity", 0.25, 3.0, 0.05, DEFAULTS.visualizerSensitivity,
                                () -> cfg().visualizerSensitivity, v -> cfg().visualizerSensitivity = v,
                                formatter("%.2fx")),
                        dbl("visualizer_height", 6.0, 40.0, 1.0, DEFAULTS.visualizerHeight,
                                () -> cfg().visualizerHeight, v -> cfg().visualizerHeight = v, formatter("%.0f px")),
                        dbl("visualizer_opacity", 0.1, 1.0, 0.05, DEFAULTS.visualizerOpacity,
                                () -> cfg().visualizerOpacity, v -> cfg().visualizerOpacity = v, percent()),
                        integer("hotbar_offset", -40, 80, 1, DEFAULTS.hotbarVisualizerOffset,
                                () -> cfg().hotbarVisualizerOffset, v -> cfg().hotbarVisualizerOffset = v,
                                formatter("%+.0f px"))
                ),
                group("visualizer_audio",
                        choice("audio_source", Enums.AudioSource.class, DEFAULTS.audioSource,
                                () -> cfg().audioSource, v -> cfg().audioSource = v),
                        new Pick("audio_device", "",
                                Spectrum::deviceIds,
                                Spectrum::deviceLabel,
                                () -> cfg().audioDevice, v -> cfg().audioDevice = v),
                        // Live audio capture status.
                        new Info("audio_status",
                                Spectrum::status)
                )
        )));

        // ── Lyrics ────────────────────────────────────────────────────────────────
        list.add(new Category("lyrics", List.of(
                group("lyrics_display",
                        bool("show_lyrics", DEFAULTS.showLyrics,
                                () -> cfg().showLyrics, v -> cfg().showLyrics = v),
                        choice("lyrics_mode", Enums.LyricsMode.class, DEFAULTS.lyricsMode,
                                () -> cfg().lyricsMode, v -> cfg().lyricsMode = v),
                        choice("accent", Enums.Accent.class, DEFAULTS.accent,
                                () -> cfg().accent, v -> cfg().accent = v),
                        new Color("custom_color", DEFAULTS.customColor,
                                () -> cfg().customColor, v -> cfg().customColor = v)
                ),
                group("timing",
                        integer("sync_offset", -2000, 2000, 10, DEFAULTS.syncOffsetMs,
                                () -> cfg().syncOffsetMs, v -> cfg().syncOffsetMs = v, formatter("%+.0f ms"))
                ),
                group("animation",
                        choice("animation", Enums.Animation.class, DEFAULTS.animation,
                                () -> cfg().animation, v -> cfg().animation = v),
                        choice("appear_style", Enums.AppearStyle.class, DEFAULTS.appearStyle,
                                () -> cfg().appearStyle, v -> cfg().appearStyle = v)
                ),
                group("extras",
                        bool("karaoke", DEFAULTS.karaoke, () -> cfg().karaoke, v -> cfg().karaoke = v),
                        bool("next_line", DEFAULTS.nextLinePreview,
                                () -> cfg().nextLinePreview, v -> cfg().nextLinePreview = v),
                        bool("countdown", DEFAULTS.instrumentalCountdown,
                                () -> cfg().instrumentalCountdown, v -> cfg().instrumentalCountdown = v)
                )
        )));

        // ── Text & Style ──────────────────────────────────────────────────────────
        list.add(new Category("text", List.of(
                group("text_font",
                        choice("font", Enums.LyricFont.class, DEFAULTS.font,
                                () -> cfg().font, v -> cfg().font = v),
                        dbl("text_scale", 0.5, 4.0, 0.05, DEFAULTS.textScale,
                                () -> cfg().textScale, v -> cfg().textScale = v, formatter("%.2fx")),
                        integer("line_width", 40, 400, 5, DEFAULTS.lineWidth,
                                () -> cfg().lineWidth, v -> cfg().lineWidth = v, formatter("%.0f px"))
                ),
                group("text_style",
                        bool("bold", DEFAULTS.bold, () -> cfg().bold, v -> cfg().bold = v),
                        bool("uppercase", DEFAULTS.uppercase, () -> cfg().uppercase, v -> cfg().uppercase = v),
                        choice("text_effect", Enums.TextEffect.class, DEFAULTS.textEffect,
                                () -> cfg().textEffect, v -> cfg().textEffect = v),
                        dbl("glow_strength", 0.1, 1.0, 0.05, DEFAULTS.glowStrength,
                                () -> cfg().glowStrength, v -> cfg().glowStrength = v, percent()),
                        choice("glow_color_mode", Enums.GlowColor.class, DEFAULTS.glowColorMode,
                                () -> cfg().glowColorMode, v -> cfg().glowColorMode = v),
                        new Color("glow_color", DEFAULTS.glowColor,
                                () -> cfg().glowColor, v -> cfg().glowColor = v),
                        dbl("background", 0.0, 1.0, 0.05, DEFAULTS.backgroundOpacity,
                                () -> cfg().backgroundOpacity, v -> cfg().backgroundOpacity = v, percent())
                )
        )));

        // ── World lyrics ──────────────────────────────────────────────────────────
        list.add(new Category("world", List.of(
                group("world_placement",
                        dbl("distance", 4.0, 40.0, 0.5, DEFAULTS.distance,
                                () -> cfg().distance, v -> cfg().distance = v, formatter("%.1f")),
                        dbl("height", -5.0, 10.0, 0.1, DEFAULTS.heightOffset,
                                () -> cfg().heightOffset, v -> cfg().heightOffset = v, formatter("%.1f")),
                        dbl("side_spread", 0.0, 90.0, 1.0, DEFAULTS.sideSpread,
                                () -> cfg().sideSpread, v -> cfg().sideSpread = v, formatter("%.0f°")),
                        bool("keep_on_screen", DEFAULTS.keepOnScreen,
                                () -> cfg().keepOnScreen, v -> cfg().keepOnScreen = v),
                        bool("through_walls", DEFAULTS.throughWalls,
                                () -> cfg().throughWalls, v -> cfg().throughWalls = v)
                ),
                group("world_motion",
                        dbl("speed_lead", 0.0, 2.0, 0.1, DEFAULTS.speedLead,
                                () -> cfg().speedLead, v -> cfg().speedLead = v, formatter("%.1f s")),
                        dbl("follow", 0.0, 1.0, 0.05, DEFAULTS.followStrength,
                                () -> cfg().followStrength, v -> cfg().followStrength = v, percent())
                )
        )));

        // The list holds five categories, in this order: widget, visualizer, lyrics, text, world.
        return list;
    }

    // ── Utilities used by the screen ─────────────────────────────────────────────

    /** Resets every option in a category and saves. */
    public static void reset(Category cat) {
        // Each option resets through its own setter, and Info rows do nothing. The file is written
        // once, after every option in the category has been reset, not once per option.
        for (Group g : cat.groups()) for (Opt o : g.options()) o.reset();
        StlConfig.save();
    }

    /** Applies a {@link Function} to every option in a list (e.g. to build widgets). */
    public static <T> List<T> map(List<Opt> opts, Function<Opt, T> fn) {
        // Sized to the input up front. The result keeps the input order, with one entry per
        // option.
        List<T> out = new ArrayList<>(opts.size());
        for (Opt o : opts) out.add(fn.apply(o));
        return out;
    }
}
