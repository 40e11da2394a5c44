/*
 * Drives LyricsService's onTrack and state by hand against the loopback catalog server and the
 * on-disk lyrics cache. A track must be reported again after a settle delay before any fetch
 * starts. The tests then poll state until the fetch's outcome shows. All tests share the service's
 * static state and the server's armed failures, which are cleared after each test.
 */
package com.calnevo.singthelyrics.lyrics;

import com.calnevo.singthelyrics.Host;
import com.calnevo.singthelyrics.lyrics.LyricsService.State;
import com.calnevo.singthelyrics.media.TrackInfo;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static com.calnevo.singthelyrics.lyrics.LyricsService.onTrack;
import static com.calnevo.singthelyrics.lyrics.LyricsService.state;
import static org.junit.jupiter.api.Assertions.*;

/** Drives LyricsService by hand; the game is never ticked, so the demo track stays out. */
class LyricsServiceTest {
    /**
     * Where LyricsService keeps fetched lyrics as .lrc files, one per track key.
     */
    private static final Path CACHE = Host.GAME_DIR.resolve("config/singthelyrics/cache");

    @BeforeAll
    static void host() {
        Host.game();
    }

    @AfterEach
    void heal() {
        Host.SERVER.failNext(200, 0);
    }

    private static TrackInfo track(String title, String artist) {
        // Duration and position 0, playing at rate 1, captured now; the key the service works by
        // comes from title and artist.
        return new TrackInfo(title, artist, "", 0, 0, System.currentTimeMillis(), true, 1, "test");
    }

    /** First sight (LOADING, nothing fetched), then the call after the settle that fetches. */
    private static void settle(TrackInfo t) throws InterruptedException {
        onTrack(t);
        assertEquals(State.LOADING, state());
        // 650 ms clears the 600 ms settle the service waits out before fetching.
        Thread.sleep(650);
        onTrack(t);
    }

    private static void await(State s) throws InterruptedException {
        // Waits up to 8 s, polling every 20 ms, since a fetch with retries can take seconds.
        long end = System.currentTimeMillis() + 8000;
        while (state() != s) {
            assertTrue(System.currentTimeMillis() < end, "still " + state() + ", not " + s);
            Thread.sleep(20);
        }
    }

    @Test
    void settlesBeforeFetchingThenReadyOrNotFound() throws Exception {
        TrackInfo t = track("Neon Orchard", "Mira Castell");
        onTrack(t);
        onTrack(t);
        Thread.sleep(300);
        assertEquals(State.LOADING, state(), "no fetch before the 600 ms settle");
        assertTrue(LyricsService.current().isEmpty());
        Thread.sleep(350);
        onTrack(t);
        await(State.READY);
        assertEquals("Streetlights ripen on the avenue", LyricsService.current().get(0).text());

        settle(track("Paper Lanterns", "Nobody"));
        await(State.NOT_FOUND);
    }

    @Test
    void errorRetriesOnlyAfterTheBackoff() throws Exception {
        TrackInfo t = track("Copper Kites", "The Quiet Harbors");
        // Enough failing answers that the fetch ends in ERROR; failNext(200, 0) below lets the
        // later refetch succeed.
        Host.SERVER.failNext(503, 1000);
        settle(t);
        await(State.ERROR);
        Host.SERVER.failNext(200, 0);
        // The error backoff is 3 s: at 2.5 s the call leaves ERROR in place, and at 3.1 s it
        // refetches.
        Thread.sleep(2500);
        onTrack(t);
        assertEquals(State.ERROR, state(), "no refetch before 3 s");
        Thread.sleep(600);
        onTrack(t);
        await(State.READY);
    }

    @Test
    void nonEmptyCacheFileIsUsedAnEmptyOneIsNot() throws Exception {
        Files.createDirectories(CACHE);
        // "nobody / else | café noir": runs of other characters become one '_', letters stay
        Files.writeString(CACHE.resolve("nobody_else_café_noir.lrc"), "[00:01.00]from the cache");
        settle(track("Café Noir", "Nobody / Else"));
        await(State.READY); // not in the catalog: only the cache can answer
        assertEquals("from the cache", LyricsService.current().get(0).text());

        Path kettle = CACHE.resolve("juniper_the_wires_kettle_song.lrc");
        // A cached file that parses to no timed lines counts as missing, so the service fetches
        // again and overwrites it.
        Files.writeString(kettle, "[ar:no timed lines]");
        settle(track("Kettle Song", "Juniper & the Wires"));
        await(State.READY);
        assertTrue(Files.readString(kettle).startsWith("[00:02.50]Seven o'clock"), "refetched and cached");
    }

    @Test
    void resultForASupersededTrackIsDropped() throws Exception {
        Host.SERVER.failNext(503, 1000); // keeps the first fetch busy retrying
        settle(track("Paper Boats", "Nobody"));
        Thread.sleep(200);
        // Switching tracks makes the earlier fetch's result stale; the new track is still inside
        // its settle, so state stays LOADING.
        onTrack(track("Glass Rivers", "Nobody"));
        Thread.sleep(2500); // the first fetch has ended by now
        assertEquals(State.LOADING, state(), "the cancelled fetch's ERROR is not shown");
        assertTrue(LyricsService.current().isEmpty());
    }
}
