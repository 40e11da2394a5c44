/*
 * Checks how TitleCleaner splits "Artist - Title" uploads into {title, artist}. It also checks the
 * removal of video, remaster, featuring, Topic and VEVO noise.
 */
package com.calnevo.singthelyrics.util;

import org.junit.jupiter.api.Test;

import static com.calnevo.singthelyrics.util.TitleCleaner.*;
import static org.junit.jupiter.api.Assertions.*;

class TitleCleanerTest {
    @Test
    void splitsArtistDashTitleOnlyForABlankOrTheSameArtist() {
        assertArrayEquals(new String[] {"Slow Comet", "Umbra Lake"}, splitDashed(" Umbra Lake - Slow Comet ", null));
        // An en dash also splits. The given artist starts with the dashed part, so the split is
        // taken but the given artist is kept.
        assertArrayEquals(new String[] {"Slow Comet", "Umbra Lake VEVO"}, splitDashed("Umbra Lake \u2013 Slow Comet", "Umbra Lake VEVO"));
        assertArrayEquals(new String[] {"Now - Then", "Other Band"}, splitDashed("Now - Then", "Other Band"));
        // Only the first spaced dash splits, and a hyphen inside a word is no separator.
        assertArrayEquals(new String[] {"Song - Live", "Band"}, splitDashed("Band - Song - Live", ""));
        assertArrayEquals(new String[] {"Semi-Charmed Life", ""}, splitDashed("Semi-Charmed Life", ""));
    }

    @Test
    void titleDropsUploadNoiseOnly() {
        assertEquals("Slow Comet", title("Slow  Comet (Official Music Video) [HD]"));
        assertEquals("Slow Comet", title("Slow Comet - Remastered 2009"));
        assertEquals("Slow Comet", title("Slow Comet feat. Mira Castell"));
        // Parentheses and a "- Live" suffix that describe the performance stay.
        assertEquals("Slow Comet (Live at Home) - Live", title("Slow Comet (Live at Home) - Live"));
        assertEquals("", title(null));
    }

    @Test
    void artistDropsTopicVevoAndFeaturing() {
        assertEquals("Umbra Lake", artist("Umbra Lake - Topic"));
        assertEquals("UmbraLake", artist("UmbraLakeVEVO"));
        assertEquals("Umbra Lake", artist("Umbra Lake ft. Mira Castell"));
        assertEquals("VEVO", artist("VEVO"));
    }
}
