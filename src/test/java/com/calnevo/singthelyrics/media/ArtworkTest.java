package com.calnevo.singthelyrics.media;

import com.calnevo.singthelyrics.Host;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class ArtworkTest {
    @BeforeAll
    static void host() {
        Host.game();
    }

    @AfterEach
    void heal() {
        Host.SERVER.failNext(200, 0);
    }

    @Test
    void deezerImageFillsTheGapButITunesAlbumAndDurationStay() {
        // iTunes' first match for the words "l o" is Kettle Song, which has no cover; Deezer's
        // fielded artist:"l" track:"o" finds Neon Orchard (Mira Castell), which has one.
        Artwork.Result r = Artwork.lookup("o", "l");
        assertNotNull(r.image());
        assertEquals("Small Rooms", r.album());
        assertEquals(151_000, r.durationMs());
    }

    @Test
    void deezerAloneWhenITunesFailsRetryingItsQueryLoose() {
        Host.SERVER.failNext(500, 1); // the iTunes search
        // title and artist swapped: the fielded query misses, the loose one finds Neon Orchard
        Artwork.Result r = Artwork.lookup("Mira Castell", "Neon Orchard");
        assertNotNull(r.image());
        assertEquals("Glasshouse Summer", r.album());
        assertEquals(178_000, r.durationMs());
    }
}
