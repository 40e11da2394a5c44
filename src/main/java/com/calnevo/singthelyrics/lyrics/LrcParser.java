package com.calnevo.singthelyrics.lyrics;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Parses LRC text (synced lyrics) into {@link Lyrics}. */
public final class LrcParser {
    /** One leading [..] group. */
    private static final Pattern TAG = Pattern.compile("^\\[([^\\]]*)\\]");
    /** mm:ss, mm:ss.xx or mm:ss.xxx (a ':' before the fraction is accepted too). */
    private static final Pattern STAMP = Pattern.compile("(\\d+):(\\d{1,2})(?:[.:](\\d{1,3}))?");
    private static final Pattern OFFSET = Pattern.compile("(?i)offset:\\s*([+-]?\\d+)");
    /** How long the last line lasts, since no next line ends it. */
    private static final long LAST_LINE_MS = 5000;

    private LrcParser() {}

    /**
     * Timed lines sorted by start. A line with several stamps is repeated at each one; a stamped
     * line with no text stays as a blank line (instrumental breaks); tag lines like [ar:..] are
     * skipped, except [offset:ms], where a positive value shows the lyrics that much sooner.
     * Returns empty lyrics when there is no timed line.
     */
    public static Lyrics parse(String key, String lrc) {
        if (lrc == null || lrc.isBlank()) {
            return new Lyrics(key, List.of());
        }
        List<long[]> starts = new ArrayList<>(); // {start ms, index into texts}
        List<String> texts = new ArrayList<>();
        long offset = 0;

        for (String raw : lrc.split("\\r?\\n|\\r")) {
            String rest = raw.strip();
            List<Long> stamps = new ArrayList<>();
            Matcher m = TAG.matcher(rest);
            while (m.find()) {
                String inner = m.group(1).trim();
                Matcher s = STAMP.matcher(inner);
                Matcher o = OFFSET.matcher(inner);
                if (s.matches()) {
                    stamps.add(toMs(s));
                } else if (o.matches() && stamps.isEmpty()) {
                    offset = Long.parseLong(o.group(1));
                } else {
                    // A tag line such as [ar:..] (no stamps: skipped), or bracketed text after
                    // the stamps, which stays part of the lyric.
                    break;
                }
                rest = rest.substring(m.end()).strip();
                m = TAG.matcher(rest);
            }
            if (stamps.isEmpty()) {
                continue;
            }
            texts.add(rest);
            for (long t : stamps) {
                starts.add(new long[] {t, texts.size() - 1});
            }
        }
        if (starts.isEmpty()) {
            return new Lyrics(key, List.of());
        }

        // Stable sort, so equal stamps keep file order.
        starts.sort(Comparator.comparingLong(a -> a[0]));
        List<LyricLine> lines = new ArrayList<>(starts.size());
        for (int i = 0; i < starts.size(); i++) {
            long start = Math.max(0, starts.get(i)[0] - offset);
            long end = i + 1 < starts.size()
                    ? Math.max(0, starts.get(i + 1)[0] - offset)
                    : start + LAST_LINE_MS;
            lines.add(new LyricLine(start, end, texts.get((int) starts.get(i)[1])));
        }
        return new Lyrics(key, lines);
    }

    /** "01:02.5" is 62500 ms, "01:02.05" 62050 ms, "01:02.005" 62005 ms. */
    private static long toMs(Matcher s) {
        long ms = Long.parseLong(s.group(1)) * 60_000L + Long.parseLong(s.group(2)) * 1000L;
        String frac = s.group(3);
        if (frac != null) {
            // Pad to three digits: ".5" is 500 ms, ".05" is 50 ms.
            ms += Long.parseLong((frac + "00").substring(0, 3));
        }
        return ms;
    }
}
