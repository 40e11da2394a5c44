/*
 * Drives the mod end to end through the shared Host game. Each test resets the config, then ticks,
 * draws frames, presses keys or opens screens. It then checks what the mod left in NowPlaying,
 * LyricsService, the config file on disk and the Drawn record of texts, fills and blits. All tests
 * share one game, one config singleton and one cache directory, so they rely on the reset in
 * defaults, and on Host.lyrics() ticking and drawing until the lyrics are READY before any line is
 * read. Some checks reach private static fields by reflection; job16 swaps one and puts it back in
 * a finally block.
 */
package com.calnevo.singthelyrics;

import com.calnevo.singthelyrics.audio.Spectrum;
import com.calnevo.singthelyrics.config.Enums;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.gui.QuickSettingsScreen;
import com.calnevo.singthelyrics.lyrics.LyricLine;
import com.calnevo.singthelyrics.lyrics.LyricsService;
import com.calnevo.singthelyrics.media.Artwork;
import com.calnevo.singthelyrics.media.MediaSource;
import com.calnevo.singthelyrics.media.NowPlaying;
import com.calnevo.singthelyrics.media.TrackInfo;
import com.calnevo.singthelyrics.render.Colors;
import com.calnevo.singthelyrics.render.CoverArt;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.lwjgl.glfw.GLFW;

import stubs.Drawn;

import static com.calnevo.singthelyrics.Host.GAME;
import static com.calnevo.singthelyrics.Host.drawAt;
import static com.calnevo.singthelyrics.Host.texts;
import static com.calnevo.singthelyrics.Host.until;
import static org.junit.jupiter.api.Assertions.*;

/** One short test per job of PROJECT.md, through the mod as the stand-in loader and game join it. */
class JobsTest {
    /**
     * Tests read this file back as text to see which values were saved.
     */
    private static final Path CONFIG = Host.GAME_DIR.resolve("config").resolve("singthelyrics.json");
    private final Minecraft mc = Minecraft.getInstance();

    @BeforeEach
    void defaults() {
        // Touching Host runs its static block, so the game and lookup server exist before any
        // config call. The reset then drops whatever an earlier test changed.
        Host.game();
        StlConfig.resetToDefaults();
        // Assertions compare whole drawn strings with LyricLine.text(), so a line split over rows
        // would fail every contains check below.
        StlConfig.get().lineWidth = 400; // one row per lyric line
    }

    @Test
    void job01StartLoadsConfigAndStartsSources() throws Exception {
        // After the reset in defaults, the saved file must carry the default bar count of 32.
        assertTrue(Files.readString(CONFIG).contains("\"visualizerBars\": 32"));
        // Both of the mod's key mappings must be registered with the game.
        assertTrue(GAME.keyMappings().containsAll(List.of(SingTheLyrics.OPEN_SETTINGS, SingTheLyrics.RELOAD)));
        // One tick is enough for the media source to publish a track.
        GAME.tick();
        assertNotNull(NowPlaying.current());
    }

    @Test
    void job02DetectsTheDemoTrackEachTick() throws Exception {
        GAME.tick();
        TrackInfo t = NowPlaying.current();
        assertEquals(Host.TITLE, t.title());
        assertTrue(t.playing());
        // While playing, positionNow grows with wall time, so after 60 ms it must exceed the
        // position stored when the track was detected.
        Thread.sleep(60);
        assertTrue(t.positionNow() > t.positionMs());
    }

    @Test
    void job03FindsSyncedLyricsAndCachesThem() throws Exception {
        // The first synced line starts at 5000 ms, which is [00:05.00] in the lyric file written
        // to the cache.
        List<LyricLine> lines = Host.lyrics();
        assertEquals("There's a comet moving slowly", lines.get(0).text());
        assertEquals(5000, lines.get(0).startMs());
        // The fetched lyrics carry the key of the track now playing, tying the result to it.
        assertEquals(NowPlaying.current().key(), LyricsService.current().key());
        // The cache file name contains slow_comet, taken from the track title.
        try (var files = Files.list(Host.GAME_DIR.resolve("config/singthelyrics/cache"))) {
            assertTrue(files.anyMatch(f -> f.getFileName().toString().contains("slow_comet")));
        }
    }

    @Test
    void job04ReloadKeyDropsTheCacheAndRefetches() throws Exception {
        // Ensures the cache file exists before it is overwritten.
        Host.lyrics();
        Path cache;
        try (var files = Files.list(Host.GAME_DIR.resolve("config/singthelyrics/cache"))) {
            cache = files.filter(f -> f.toString().contains("slow_comet")).findFirst().orElseThrow();
        }
        // Overwrites the cache with a one-line stale lyric. If the reload reused the cache, the
        // first line would read "stale".
        Files.writeString(cache, "[00:01.00]stale");
        // K is pressed to reload; after one tick the service must be LOADING again rather than
        // READY.
        GAME.press(GLFW.GLFW_KEY_K);
        GAME.tick();
        assertEquals(LyricsService.State.LOADING, LyricsService.state());
        assertEquals("There's a comet moving slowly", Host.lyrics().get(0).text());
        // The refetch writes the server's lyrics back over the stale cache file.
        assertTrue(Files.readString(cache).contains("[00:05.00]There's a comet moving slowly"));
    }

    @Test
    void job05LooksUpAlbumDurationAndCover() {
        // Album and cover arrive over later ticks, so frames are played until both are in.
        until(() -> "Night Ferry".equals(NowPlaying.current().album()) && CoverArt.hasCover());
        // The lookup's duration agrees with the 245000 ms Host sets for the demo track.
        assertEquals(245000, Artwork.lookup("Slow Comet", "Umbra Lake").durationMs());
        StlConfig.get().accent = Enums.Accent.ALBUM;
        // With the ALBUM accent, the colour is the cover's dominant colour. In packed RGB the low
        // byte is blue and bits 16 to 23 are red, so a blue cover gives blue > red.
        int accent = Colors.accent();
        assertEquals(CoverArt.dominantColor(), accent);
        assertTrue((accent & 0xFF) > (accent >> 16 & 0xFF), "the blue cover gives a blue accent");
    }

    @Test
    void job06DrawsTheNowPlayingCard() {
        until(() -> "Night Ferry".equals(NowPlaying.current().album()));
        Host.lyrics();
        StlConfig.get().widgetCorner = Enums.WidgetCorner.TOP_RIGHT;
        StlConfig.get().widgetOpacity = 0.5;
        Drawn.clear();
        GAME.frame();
        Drawn.Text title = Drawn.TEXTS.stream().filter(t -> t.text().startsWith("Umbra Lake")).findFirst().orElseThrow();
        // In the top right corner, the title's x lies past half the scaled screen width.
        assertTrue(title.x() > mc.getWindow().getGuiScaledWidth() / 2f);
        // Opacity 0.5 must show as 128 in the alpha byte (bits 24 to 31) of the title's colour.
        assertEquals(128, title.color() >>> 24);
        // 4:05 is 245000 ms written as minutes and seconds.
        assertTrue(texts("gui").containsAll(List.of("Night Ferry", "4:05")));
        assertTrue(Drawn.BLITS.contains(ResourceLocation.fromNamespaceAndPath("singthelyrics", "dynamic/cover")));

        // With the widget off, the next fresh frame must no longer draw the album line.
        StlConfig.get().showWidget = false;
        Drawn.clear();
        GAME.frame();
        assertFalse(texts("gui").contains("Night Ferry"));
    }

    @Test
    void job07DrawsEachVisualizerShape() {
        StlConfig c = StlConfig.get();
        c.showVisualizer = false;
        Drawn.clear();
        GAME.frame();
        // Fills drawn without a visualizer form the baseline; each shape must add more than 8
        // fills on top of it.
        int without = Drawn.FILLS.size();
        c.showVisualizer = true;
        c.visualizerPlace = Enums.VisualizerPlace.BOTH;
        for (Enums.VisualizerType type : Enums.VisualizerType.values()) {
            c.visualizerType = type;
            Drawn.clear();
            GAME.frame();
            assertTrue(Drawn.FILLS.size() > without + 8, type.name());
        }
        // The frames drawn above must have moved the spectrum off zero.
        float sum = 0;
        for (float b : Spectrum.bands()) sum += b;
        assertTrue(sum > 0, "simulated spectrum moves while playing");
    }

    @Test
    void job08AudioDeviceAndStatusRows() {
        // With no capture on this system, the device list holds just the default entry.
        assertEquals(List.of(""), Spectrum.deviceIds());
        assertEquals("Default output", Spectrum.deviceLabel("").getString());
        assertEquals("Audio capture is not supported on this system", Spectrum.status().getString());
        // A configured id the system does not offer is appended to the list and labelled as
        // missing.
        StlConfig.get().audioDevice = "gone";
        assertEquals(List.of("", "gone"), Spectrum.deviceIds());
        assertEquals("Missing device", Spectrum.deviceLabel("gone").getString());
        StlConfig.get().audioSource = Enums.AudioSource.SIMULATED;
        // Switching the source to SIMULATED changes the status line.
        assertEquals("Simulated audio (no capture)", Spectrum.status().getString());
    }

    @Test
    void job09LyricsInTheWorldAlternateSides() throws Exception {
        List<LyricLine> lines = Host.lyrics();
        drawAt(lines.get(1).startMs() + 1500);
        // With throughWalls at its default, world lyrics go through the SEE_THROUGH display mode;
        // with it off they go through POLYGON_OFFSET.
        assertTrue(texts("SEE_THROUGH").contains(lines.get(1).text()));
        // anchor() is the lyric anchor relative to the player, so the sign of x tells which side
        // the line sits on.
        double first = anchor().x;
        StlConfig.get().throughWalls = false;
        drawAt(lines.get(2).startMs() + 1500);
        assertTrue(texts("POLYGON_OFFSET").contains(lines.get(2).text()));
        // Opposite signs give a negative product; an x of zero on either line fails as well.
        assertTrue(first * anchor().x < 0, "consecutive lines sit on opposite sides");

        mc.options.hideGui = true;
        drawAt(lines.get(2).startMs() + 1600);
        // hideGui is restored before the assertion, so a failed check cannot leave the GUI hidden
        // for later tests.
        mc.options.hideGui = false;
        assertTrue(texts("POLYGON_OFFSET").isEmpty());
    }

    @Test
    void job10LyricsAsAScreenOverlay() {
        List<LyricLine> lines = Host.lyrics();
        StlConfig.get().lyricsMode = Enums.LyricsMode.SCREEN;
        drawAt(lines.get(3).startMs() + 1500);
        // In SCREEN mode the line goes through the NORMAL display mode, and nothing goes through
        // SEE_THROUGH.
        assertTrue(texts("NORMAL").contains(lines.get(3).text()));
        assertTrue(texts("SEE_THROUGH").isEmpty());
    }

    @Test
    void job11AnimationAndStyle() {
        List<LyricLine> lines = Host.lyrics();
        StlConfig c = StlConfig.get();
        c.uppercase = true;
        c.nextLinePreview = true;
        drawAt(lines.get(4).startMs() + 1500);
        List<String> drawn = texts("SEE_THROUGH");
        // Uppercase applies both to the current line and to the preview of the next one.
        assertTrue(drawn.contains(lines.get(4).text().toUpperCase()));
        assertTrue(drawn.contains(lines.get(5).text().toUpperCase()), "next-line preview");

        c.uppercase = false;
        c.karaoke = true;
        drawAt(lines.get(4).startMs() + 1500);
        String line = lines.get(4).text();
        // With karaoke the line is drawn in pieces, so some drawn text must be a non-empty proper
        // prefix of it.
        assertTrue(texts("SEE_THROUGH").stream().anyMatch(s -> !s.isEmpty() && line.startsWith(s) && !s.equals(line)),
                "karaoke draws the sung part apart from the rest");

        c.instrumentalCountdown = true;
        c.textEffect = Enums.TextEffect.NONE;
        drawAt(lines.get(8).startMs() + 15_000); // inside the 20.5 s instrumental gap
        // The countdown must draw exactly five dot glyphs, each as its own text.
        assertEquals(5, texts("SEE_THROUGH").stream().filter("\u25cf"::equals).count());
    }

    @Test
    void job12QuickSettingsScreenFromItsKey() throws Exception {
        // O opens the quick settings screen on the next tick.
        GAME.press(GLFW.GLFW_KEY_O);
        GAME.tick();
        Screen screen = assertInstanceOf(QuickSettingsScreen.class, mc.screen);
        Drawn.clear();
        GAME.frame();
        assertTrue(texts("gui").containsAll(List.of("Sing the Lyrics", "Widget", "World Lyrics")));
        AbstractWidget toggle = (AbstractWidget) screen.children().stream()
                .filter(w -> w.getClass().getSimpleName().equals("Toggle")).findFirst().orElseThrow();
        // Clicking 4 px inside the first Toggle of the opening tab must turn the widget off.
        screen.mouseClicked(toggle.getX() + 4, toggle.getY() + 4, 0);
        assertFalse(StlConfig.get().showWidget);
        // Pressing O again with the screen open closes it. Closing writes the config, so the file
        // already holds showWidget false without another tick.
        GAME.press(GLFW.GLFW_KEY_O);
        assertNull(mc.screen);
        assertTrue(Files.readString(CONFIG).contains("\"showWidget\": false"));
    }

    @Test
    void job13ConfigScreenFromTheModsList() throws Exception {
        // Without the stubs.yacl property, the mods-list entry opens the quick settings screen.
        assertInstanceOf(QuickSettingsScreen.class, GAME.configScreen(null));
        // With the property set, a screen named YACLScreen is returned instead, and closing it
        // must save bold.
        System.setProperty("stubs.yacl", "true");
        try {
            StlConfig.get().bold = true;
            Screen yacl = GAME.configScreen(null);
            assertEquals("YACLScreen", yacl.getClass().getSimpleName());
            mc.setScreen(yacl);
            yacl.onClose();
            assertTrue(Files.readString(CONFIG).contains("\"bold\": true"));
        } finally {
            // Cleared in finally so later tests get the quick settings screen again.
            System.clearProperty("stubs.yacl");
        }
    }

    @Test
    void job14ConfigLoadsSanitizedAndSaves() throws Exception {
        // NOPE is not an accent and falls back to ICE, 100 bars is clamped to 64, and the valid
        // bold is kept.
        Files.writeString(CONFIG, "{\"accent\": \"NOPE\", \"visualizerBars\": 100, \"bold\": true}");
        StlConfig.load();
        assertEquals(Enums.Accent.ICE, StlConfig.get().accent);
        assertEquals(64, StlConfig.get().visualizerBars);
        assertTrue(StlConfig.get().bold);
        // Loading rewrites the file with every field, including widgetCorner, which the written
        // JSON left out.
        assertTrue(Files.readString(CONFIG).contains("\"widgetCorner\": \"TOP_LEFT\""));
        StlConfig.get().bold = false;
        StlConfig.markDirty();
        // markDirty followed by one tick is enough for the change to be saved.
        GAME.tick();
        assertTrue(Files.readString(CONFIG).contains("\"bold\": false"));
    }

    @Test
    void job15CinematicModeHidesHandAndHud() {
        StlConfig c = StlConfig.get();
        // Cinematic mode with cineHideChat off cancels the hand and the crosshair and hotbar
        // layers, but keeps chat.
        c.cinematicMode = true;
        c.cineHideChat = false;
        GAME.tick();
        Drawn.clear();
        GAME.frame();
        assertTrue(GAME.handCancelled());
        assertTrue(GAME.cancelledLayers().containsAll(List.of(VanillaGuiLayers.CROSSHAIR, VanillaGuiLayers.HOTBAR)));
        assertFalse(GAME.cancelledLayers().contains(VanillaGuiLayers.CHAT));
        assertFalse(texts("gui").isEmpty(), "the mod's own layer stays");
        c.cinematicMode = false;
        // One frame after the mode is turned off, with no tick, clears both the cancelled layers
        // and the hand flag.
        GAME.frame();
        assertTrue(GAME.cancelledLayers().isEmpty());
        assertFalse(GAME.handCancelled());
    }

    @Test
    void job16ShutdownStopsTheSources() throws Exception {
        // Replaces the private static source with a probe that records stop(). The demo source is
        // put back in finally so later tests keep a working source.
        Field f = NowPlaying.class.getDeclaredField("source");
        f.setAccessible(true);
        Object demo = f.get(null);
        boolean[] stopped = {false};
        f.set(null, new MediaSource() {
            public String name() { return "probe"; }
            public void start() {}
            public TrackInfo latest() { return null; }
            public void stop() { stopped[0] = true; }
        });
        try {
            // shutdown must call stop on whatever source is current.
            GAME.shutdown();
        } finally {
            f.set(null, demo);
        }
        assertTrue(stopped[0]);
    }

    /**
     * Reads LyricsRenderer's private static anchor by reflection and subtracts the player's
     * position, so the result is an offset from the player.
     */
    private static Vec3 anchor() throws Exception {
        Field f = com.calnevo.singthelyrics.render.LyricsRenderer.class.getDeclaredField("anchor");
        f.setAccessible(true);
        Vec3 a = (Vec3) f.get(null);
        return a.subtract(Minecraft.getInstance().player.position());
    }
}
