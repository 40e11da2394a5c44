package com.calnevo.singthelyrics.lyrics;

import com.calnevo.singthelyrics.SingTheLyrics;
import com.calnevo.singthelyrics.media.TrackInfo;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicInteger;

import net.neoforged.fml.loading.FMLPaths;

/**
 * Fetches lyrics for the current track on background threads and keeps only the latest one.
 * Failures retry with backoff, and a slow fetch for a superseded track is ignored rather
 * than blocking.
 */
public final class LyricsService {
    private LyricsService() {}

    /** Where the fetch stands. */
    public enum State { IDLE, LOADING, READY, NOT_FOUND, ERROR }

    private static final AtomicInteger THREADS = new AtomicInteger();
    /**
     * Daemon threads, so an idle or running fetch never keeps the JVM alive.
     */
    private static final ExecutorService POOL = Executors.newCachedThreadPool(
            r -> {
                Thread t = new Thread(r, "SingTheLyrics-Fetch-" + THREADS.incrementAndGet());
                t.setDaemon(true);
                return t;
            });

    private static final long RETRY_MS = 3000;
    private static final long WATCHDOG_MS = 30000;
    /** Delay before fetching a newly seen track, so its metadata can settle first. */
    private static final long SETTLE_MS = 600;

    private static volatile String key;       // key being fetched / shown
    private static volatile Lyrics lyrics = Lyrics.NONE;
    private static volatile State state = State.IDLE;
    private static volatile long stateSince;
    private static volatile long keySince;    // when `key` was last set
    /**
     * attempts, running and pending are only touched under the class lock: onTrack and reload are
     * synchronized, and submit is only called from them.
     */
    private static int attempts;              // tries for the current key
    private static Future<?> running;
    private static TrackInfo pending;

    public static Lyrics current() {
        return lyrics;
    }

    public static State state() {
        return state;
    }

    /** Called each time media info arrives. */
    public static synchronized void onTrack(TrackInfo t) {
        if (t == null) return;
        long now = System.currentTimeMillis();
        String k = t.key();

        // A new key clears the lyrics and interrupts any in-flight fetch, then parks the track in
        // pending. Fetching waits for a later call with the same key at least SETTLE_MS after the
        // key changed.
        if (!k.equals(key)) { // a new track: settle briefly, then fetch it once
            key = k;
            keySince = now;
            lyrics = Lyrics.NONE;
            attempts = 0;
            setState(State.LOADING);
            if (running != null) {
                running.cancel(true);
            }
            running = null;
            pending = t;
            return;
        }

        if (pending != null && now - keySince >= SETTLE_MS) { // metadata stable: fetch now
            TrackInfo p = pending;
            pending = null;
            // Prefers the latest info if it has a duration, otherwise the info first seen for this
            // key.
            submit(t.durationMs() > 0 ? t : p);
            return;
        }

        // same track: retry on error (escalating backoff), unstick a wedged LOADING
        boolean retry = state == State.ERROR && now - stateSince
                > Math.min(20000, RETRY_MS << Math.min(3, Math.max(0, attempts - 1)));
        boolean stuck = state == State.LOADING && pending == null && now - stateSince > WATCHDOG_MS;
        // Error backoff by attempts: 1 waits 3 s, 2 waits 6 s, 3 waits 12 s, and 4 or more cap at
        // 20 s. LOADING with nothing pending refetches after 30 s.
        if (retry || stuck) {
            if (running != null) {
                running.cancel(true);
            }
            setState(State.LOADING);
            submit(t);
        }
    }

    private static void submit(TrackInfo t) {
        String k = t.key();
        String title = t.title();
        String artist = t.artist();
        String album = t.album();
        long dur = t.durationMs();
        // Counts submissions for the current key; it resets to 0 when the key changes.
        attempts++;
        running = POOL.submit(() -> {
            Lyrics l;
            State s;
            try {
                l = load(k, title, artist, album, dur);
                s = l.isEmpty() ? State.NOT_FOUND : State.READY;
            } catch (IOException e) { // network error: leave it for a later tick to retry
                SingTheLyrics.LOGGER.info("[SingTheLyrics] lyric lookup failed for '{}' ({}), will retry", k, e.getMessage());
                l = Lyrics.NONE;
                s = State.ERROR;
            } catch (Throwable e) { // an unexpected crash must not kill the retry loop for good
                SingTheLyrics.LOGGER.warn("[SingTheLyrics] lyric lookup crashed for '{}'", k, e);
                l = Lyrics.NONE;
                s = State.ERROR;
            }
            // cancel(true) only interrupts, so a superseded fetch can still finish. Its result is
            // dropped here unless its key is still current and it was not cancelled (a refetch of
            // the same key cancels it under this lock, which leaves its interrupt flag set).
            synchronized (LyricsService.class) {
                if (k.equals(key) && !Thread.currentThread().isInterrupted()) {
                    lyrics = l;
                    setState(s);
                }
            }
        });
    }

    private static void setState(State s) {
        state = s;
        stateSince = System.currentTimeMillis();
    }

    /** Drop the cached lyrics for this track and fetch fresh. */
    public static synchronized void reload(TrackInfo t) {
        if (t == null) return;
        try {
            // Deletion errors are ignored; the fetch may then reuse the old cache file.
            Files.deleteIfExists(cacheFile(t.key()));
        } catch (Exception ignored) {
        }
        // Forces onTrack to treat the same track as new, including the settle delay.
        key = null;
        onTrack(t);
    }

    private static Lyrics load(String k, String title, String artist, String album, long dur) throws IOException {
        // disk cache first - a non-empty hit is used as is
        Path cache = cacheFile(k);
        try {
            if (Files.isReadable(cache)) {
                Lyrics cached = LrcParser.parse(k, Files.readString(cache, StandardCharsets.UTF_8));
                // An empty or unparseable cache file falls through to the network.
                if (!cached.isEmpty()) {
                    return cached;
                }
            }
        } catch (Exception ignored) {
        }

        String lrc = Lrclib.find(title, artist, album, dur); // throws on network error (-> retry)
        if (lrc == null) {
            // Not-found results are not cached, so every later fetch for this key queries again.
            return Lyrics.NONE; // not in the database
        }
        try {
            Files.createDirectories(cache.getParent());
            Files.writeString(cache, lrc, StandardCharsets.UTF_8);
        } catch (Exception e) {
            SingTheLyrics.LOGGER.debug("[SingTheLyrics] could not cache lyrics", e);
        }
        return LrcParser.parse(k, lrc);
    }

    private static Path cacheFile(String k) {
        // Each run of characters other than letters, digits, '.', '_' and '-' becomes one
        // underscore: "A/B: C" becomes "A_B_C". Names over 120 characters are cut and given the
        // key's hash in hex, so long keys with the same prefix stay apart.
        String name = k.replaceAll("[^\\p{L}\\p{N}._-]+", "_");
        if (name.length() > 120) {
            name = name.substring(0, 120) + "_" + Integer.toHexString(k.hashCode());
        }
        return FMLPaths.CONFIGDIR.get().resolve("singthelyrics").resolve("cache").resolve(name + ".lrc");
    }
}
