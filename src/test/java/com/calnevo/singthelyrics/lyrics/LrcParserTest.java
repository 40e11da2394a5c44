/*
 * Checks that LRC parsing keeps only timed lines, applies the offset tag and derives end times. It
 * then checks time lookup, blank-skipping and clamped progress on hand-built Lyrics and LyricLine
 * values.
 */
package com.calnevo.singthelyrics.lyrics;

import java.util.List;

import org.junit.jupiter.api.Test;

import static org.junit.jupiter.api.Assertions.*;

class LrcParserTest {
    @Test
    void parsesStampsOffsetAndBlankLinesSkippingTagAndBadLines() {
        // The tag lines, the untimed line and the malformed [xx:yy] stamp are dropped. The line
        // with two stamps gives two entries, and entries come out sorted by start, not by file
        // order.
        Lyrics l = LrcParser.parse("k", """
                [ar:Someone]
                [offset:+500]
                not a lyric
                [00:01.00][00:10.50]chorus
                [00:05.5]verse
                [00:07.00]
                [xx:yy]bad
                [00:12.00][Bridge] hum
                """);
        // "[Bridge]" is not a timestamp, so it stays in the text after the leading stamp.
        assertEquals(List.of("chorus", "verse", "", "chorus", "[Bridge] hum"),
                l.lines().stream().map(LyricLine::text).toList());
        // each start 500 ms sooner; ".5" is 500 ms
        assertEquals(List.of(500L, 5000L, 6500L, 10000L, 11500L),
                l.lines().stream().map(LyricLine::startMs).toList());
        assertEquals(5000, l.get(0).endMs(), "a line ends where the next starts");
        assertEquals(16500, l.get(4).endMs(), "the last lasts 5 s");
    }

    @Test
    void textWithoutTimedLinesIsEmpty() {
        assertTrue(LrcParser.parse("k", "[ar:Someone]\n[offset:200]\nplain words").isEmpty());
        assertTrue(LrcParser.parse("k", null).isEmpty());
    }

    @Test
    void indexAtAndNextSung() {
        Lyrics l = new Lyrics("k", List.of(new LyricLine(1000, 2000, "a"), new LyricLine(2000, 3000, " "),
                new LyricLine(3000, 4000, ""), new LyricLine(4000, 5000, "d")));
        // 999 is before the first start, giving -1; 99 000 is past the last end yet still maps to
        // the last index, 3.
        assertEquals(-1, l.indexAt(999));
        assertEquals(0, l.indexAt(1000));
        assertEquals(2, l.indexAt(3999));
        assertEquals(3, l.indexAt(99_000));
        assertEquals("d", l.nextSung(0).text(), "blank lines are skipped");
        assertEquals("a", l.nextSung(-1).text());
        assertNull(l.nextSung(3));
    }

    @Test
    void progressStaysWithinZeroAndOne() {
        LyricLine line = new LyricLine(1000, 3000, "x");
        assertEquals(0f, line.progress(0));
        assertEquals(0.5f, line.progress(2000));
        assertEquals(1f, line.progress(9000));
        // A zero-length line: progress jumps from 0 at its start to 1 one millisecond later.
        LyricLine empty = new LyricLine(1000, 1000, "x");
        assertEquals(0f, empty.progress(1000), "no division by zero");
        assertEquals(1f, empty.progress(1001));
    }
}
