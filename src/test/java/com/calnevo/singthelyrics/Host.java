package com.calnevo.singthelyrics;

import com.calnevo.singthelyrics.config.StlConfig;
import com.calnevo.singthelyrics.lyrics.LyricLine;
import com.calnevo.singthelyrics.lyrics.LyricsService;
import com.calnevo.singthelyrics.media.NowPlaying;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Comparator;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.stream.Stream;

import stubs.Drawn;
import stubs.Game;
import stubs.LookupServer;

import static org.junit.jupiter.api.Assertions.fail;

/**
 * One game per test JVM, joined as the program joins it: the stand-in web services on loopback
 * with the catalog of stubs/, a fresh game directory, the demo track (its title written as
 * "Artist - Title"), the mod loaded by the stand-in loader, and a player in a world.
 */
public final class Host {
    public static final String TITLE = "Umbra Lake - Slow Comet";
    public static final Path GAME_DIR = Path.of("target", "test-game").toAbsolutePath();
    public static final LookupServer SERVER;
    public static final Game GAME;

    static {
        try {
            if (Files.exists(GAME_DIR)) {
                try (Stream<Path> s = Files.walk(GAME_DIR)) {
                    s.sorted(Comparator.reverseOrder()).forEach(p -> p.toFile().delete());
                }
            }
            System.setProperty("stubs.gamedir", GAME_DIR.toString());
            System.setProperty("singthelyrics.demo", "true");
            System.setProperty("singthelyrics.demo.title", TITLE);
            System.setProperty("singthelyrics.demo.artist", "");
            System.setProperty("singthelyrics.demo.duration", "245000");
            SERVER = LookupServer.start(Path.of("stubs", "catalog"));
            SERVER.pointSettings();
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        GAME = Game.get();
        GAME.enterWorld();
    }

    private Host() {}

    /** Loads the game once; a no-op after the first call. */
    public static Game game() {
        return GAME;
    }

    /** Plays the game (a tick and a frame every 20 ms) until the condition holds, at most 15 s. */
    public static void until(BooleanSupplier done) {
        long end = System.currentTimeMillis() + 15_000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            GAME.tick();
            GAME.frame();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** The demo track's lyrics, fetched. */
    public static List<LyricLine> lyrics() {
        until(() -> LyricsService.state() == LyricsService.State.READY);
        return LyricsService.current().lines();
    }

    /** Shifts the sync offset so the lyrics stand at {@code ms}, then draws one frame afresh. */
    public static void drawAt(long ms) {
        StlConfig.get().syncOffsetMs = (int) (ms - NowPlaying.current().positionNow());
        Drawn.clear();
        GAME.frame();
    }

    /** The texts drawn in the last frame through the given route ("gui" or a Font.DisplayMode name). */
    public static List<String> texts(String via) {
        synchronized (Drawn.TEXTS) {
            return Drawn.TEXTS.stream().filter(t -> t.via().equals(via)).map(Drawn.Text::text).toList();
        }
    }
}
