/*
 * Checks TrackInfo's extrapolated playback position and its case- and space-insensitive,
 * artist-first key.
 */
package com.calnevo.singthelyrics.media;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class TrackInfoTest {
    private static TrackInfo at10s(long durationMs, boolean playing) {
        // Position 10 s captured at 1000 ms with rate 1.5: at 3000 ms, 2000 ms × 1.5 = 3000 ms is
        // added, giving 13 000 unless paused or capped.
        return new TrackInfo("Song", "Band", "", durationMs, 10_000, 1_000, playing, 1.5, "test");
    }

    @Test
    void positionAdvancesAtTheRateWhilePlaying() {
        assertEquals(10_000, at10s(60_000, false).positionAt(3_000), "paused");
        assertEquals(13_000, at10s(60_000, true).positionAt(3_000));
        assertEquals(12_000, at10s(12_000, true).positionAt(3_000), "capped at a known duration");
        assertEquals(13_000, at10s(0, true).positionAt(3_000), "no cap when unknown");
    }

    @Test
    void keyIgnoresCaseAndSpacesArtistFirst() {
        assertEquals("band | song", TrackInfo.keyOf(" Song ", "BAND"));
        assertEquals(" | song", TrackInfo.keyOf("Song", null));
        assertEquals("band | song", at10s(0, true).key());
    }
}
