package com.calnevo.singthelyrics.lyrics;

import com.calnevo.singthelyrics.Host;

import java.io.IOException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

/**
 * Against the loopback catalog. "or" is in the title Neon Orchard (2:58) and in the artist The
 * Quiet Harbors of Copper Kites (3:12): the search by track name finds only Neon Orchard, the
 * free-text search both.
 */
class LrclibTest {
    private static final String NEON = "Streetlights ripen", KITES = "We tied our names";

    @BeforeAll
    static void host() {
        Host.game();
    }

    @AfterEach
    void heal() {
        Host.SERVER.failNext(200, 0);
    }

    @Test
    void picksTheResultClosestInDuration() throws IOException {
        // "o" is in all four titles; Neon Orchard is 8 s off, Copper Kites 6 s
        assertTrue(Lrclib.find("o", "", null, 186_000).contains(KITES));
        assertTrue(Lrclib.find("o", null, null, 0).contains("Seven o'clock"), "no duration: the first result");
    }

    @Test
    void afterAFailedStepTheFreeTextSearchWeighsNameAndDuration() throws IOException {
        // a 500 is not retried: the track-name search fails and the free-text one answers
        Host.SERVER.failNext(500, 1);
        assertTrue(Lrclib.find("or", "", null, 192_000).contains(KITES),
                "other name, exact duration beats matching name 14 s off");
        Host.SERVER.failNext(500, 1);
        assertTrue(Lrclib.find("or", "", null, 215_000).contains(NEON),
                "when both are over 10 s off, the matching name wins though 14 s further");
    }

    @Test
    void retriesOnceOn429And502And503() throws IOException {
        for (int status : new int[] {429, 502, 503}) {
            Host.SERVER.failNext(status, 1);
            assertTrue(Lrclib.find("or", "", null, 192_000).contains(NEON), "track-name search retried: " + status);
        }
    }

    @Test
    void unknownSongIsNullNotAnError() throws IOException {
        assertNull(Lrclib.find("Paper Lanterns", "Nobody", "Nowhere", 200_000));
    }

    @Test
    void lastingFailureOrInterruptThrows() {
        Host.SERVER.failNext(503, 100);
        IOException e = assertThrows(IOException.class, () -> Lrclib.find("Slow Comet", "", null, 0));
        assertTrue(e.getMessage().contains("HTTP 503"), e.getMessage());
        Host.SERVER.failNext(200, 0);
        Thread.currentThread().interrupt();
        try {
            assertEquals("cancelled", assertThrows(IOException.class,
                    () -> Lrclib.find("Slow Comet", "Umbra Lake", null, 0)).getMessage());
        } finally {
            Thread.interrupted();
        }
    }
}
