/*
 * Replaces LyricsService's fetched lyrics with four lines of known timing, keyed to the current
 * track. It then draws the lyric frame at chosen playback times and checks which texts come out.
 * Config changes and the fetched lyrics are put back after each test.
 */
package com.calnevo.singthelyrics.render;

import com.calnevo.singthelyrics.Host;
import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.lyrics.LyricLine;
import com.calnevo.singthelyrics.lyrics.Lyrics;
import com.calnevo.singthelyrics.lyrics.LyricsService;
import com.calnevo.singthelyrics.media.NowPlaying;
import com.calnevo.singthelyrics.media.TrackInfo;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import static com.calnevo.singthelyrics.Host.drawAt;
import static org.junit.jupiter.api.Assertions.*;

/** The lyric frame's countdown, karaoke and visibility branches, on lyrics of known timing. */
class LyricsFrameTest {
    private static final String LINE = "Every lantern on the river hums along to a tune we both know";
    private static final List<LyricLine> LINES = List.of(
            new LyricLine(0, 15_000, LINE),
            new LyricLine(15_000, 20_000, "next line here"),
            new LyricLine(20_000, 40_000, ""),
            new LyricLine(40_000, 45_000, "after the break"));
    private Lyrics fetched;

    @BeforeEach
    void inject() throws Exception {
        Host.game();
        Host.lyrics();
        // Kept so restore can return the real fetched lyrics to the shared service.
        fetched = LyricsService.current();
        StlConfig.resetToDefaults();
        StlConfig.get().lineWidth = 400;
        set(LyricsService.class, "lyrics", new Lyrics(NowPlaying.current().key(), LINES));
    }

    @AfterEach
    void restore() throws Exception {
        set(LyricsService.class, "lyrics", fetched);
        StlConfig.resetToDefaults();
        Host.GAME.tick();
    }

    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        // The fields are static, so the target object is null.
        f.set(null, value);
    }

    private static List<String> drawn(long ms) {
        drawAt(ms);
        return Host.texts("SEE_THROUGH");
    }

    private static boolean dots(long ms) {
        // The round dot drawn during the instrumental countdown.
        return drawn(ms).contains("\u25cf");
    }

    @Test
    void countdownHoldsForAThirdOfTheGapAtMostFourSeconds() {
        StlConfig.get().instrumentalCountdown = true;
        // The sung line is reckoned to end at 8 s (60 chars); 7 s to the next line: 2.33 s hold.
        assertTrue(drawn(5000).contains(LINE));
        assertTrue(drawn(10_000).isEmpty());
        assertTrue(dots(10_800));
        // A blank line from 20 s with the next at 40 s: a third would be 6.7 s, the hold is 4 s.
        assertTrue(drawn(23_500).isEmpty());
        assertTrue(dots(24_500));
    }

    @Test
    void karaokeLightsMoreOfTheLineAsItGoes() {
        StlConfig.get().karaoke = true;
        // lit share = elapsed / (85% of 15 s)
        assertEquals(14, lit(3000));
        assertEquals(28, lit(6000));
        assertEquals(LINE.length(), lit(13_000));
        StlConfig.get().karaoke = false;
        assertEquals(LINE.length(), lit(3000));
    }

    private static int lit(long ms) {
        // The longest drawn text that is a prefix of LINE gives the lit length. With karaoke off,
        // the whole line is drawn as one text.
        return drawn(ms).stream().filter(LINE::startsWith).mapToInt(String::length).max().orElse(0);
    }

    @Test
    void lyricsOfAnotherTrackAreIgnored() throws Exception {
        set(LyricsService.class, "lyrics", new Lyrics("someone | else", LINES));
        assertTrue(drawn(5000).isEmpty());
    }

    @Test
    void hideWhenPausedHidesOnlyWhilePaused() throws Exception {
        TrackInfo t = NowPlaying.current();
        set(NowPlaying.class, "track", new TrackInfo(t.title(), t.artist(), t.album(), t.durationMs(),
                t.positionNow(), System.currentTimeMillis(), false, 1.0, t.sourceApp()));
        assertTrue(drawn(5000).contains(LINE));
        StlConfig.get().hideWhenPaused = true;
        assertTrue(drawn(5000).isEmpty());
        Host.GAME.tick(); // playing again
        assertTrue(drawn(5000).contains(LINE));
    }
}
