package com.calnevo.singthelyrics.util;

import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns the title and artist a player reports into search-ready forms. Plain rules only: the
 * noise video sites and stores add to names is dropped, the rest is left alone.
 */
public final class TitleCleaner {
    /** A bracketed group that is about the upload, not the song: "(Official Video)", "[Remastered 2011]". */
    private static final Pattern NOISE_GROUP = Pattern.compile(
            "\\s*[(\\[][^)\\]]*\\b(official|video|audio|lyrics?|visuali[sz]er|remaster(ed)?|explicit|hq|hd|4k"
                    + "|feat\\.?|ft\\.|featuring|prod\\.?)\\b[^)\\]]*[)\\]]",
            Pattern.CASE_INSENSITIVE);
    /** An unbracketed "feat. Someone" tail. */
    private static final Pattern FEAT_TAIL = Pattern.compile(
            "\\s+(feat\\.?|ft\\.|featuring)\\s.*$", Pattern.CASE_INSENSITIVE);
    /** A dashed "- Remastered 2009" tail. */
    private static final Pattern REMASTER_TAIL = Pattern.compile(
            "\\s+[-\u2013\u2014]\\s+[^-\u2013\u2014]*\\bremaster(ed)?\\b.*$", Pattern.CASE_INSENSITIVE);
    /** First " - " (or en/em dash) with spaces around it. */
    private static final Pattern DASH = Pattern.compile("\\s+[-\u2013\u2014]\\s+");

    private TitleCleaner() {}

    /**
     * Recovers {title, artist} when the title field holds "Artist - Title": when the artist is
     * blank, or the part before the dash names the same artist. Otherwise both come back as they
     * were (null as ""). Only the first dash splits, so "Band - Song - Live" gives "Song - Live".
     */
    public static String[] splitDashed(String title, String artist) {
        String t = title == null ? "" : title.trim();
        String a = artist == null ? "" : artist.trim();
        Matcher m = DASH.matcher(t);
        if (m.find() && m.start() > 0 && m.end() < t.length()) {
            String left = t.substring(0, m.start()).trim();
            String right = t.substring(m.end()).trim();
            String l = artist(left).toLowerCase(Locale.ROOT);
            String ca = artist(a).toLowerCase(Locale.ROOT);
            // "BandVEVO" uploading "Band - Song" counts as the same artist once both are cleaned.
            if (ca.isEmpty() || (!l.isEmpty() && (l.contains(ca) || ca.contains(l)))) {
                return new String[] {right, ca.isEmpty() ? left : a};
            }
        }
        return new String[] {t, a};
    }

    /** The title without upload noise and featured-artist tails; "" for null. */
    public static String title(String s) {
        if (s == null) {
            return "";
        }
        String t = NOISE_GROUP.matcher(s).replaceAll("");
        t = REMASTER_TAIL.matcher(t).replaceAll("");
        t = FEAT_TAIL.matcher(t).replaceAll("");
        return tidy(t);
    }

    /** The artist without "- Topic", "VEVO" and featured-artist tails; "" for null. */
    public static String artist(String s) {
        if (s == null) {
            return "";
        }
        String a = s.trim();
        // YouTube's auto-generated channels: "Band - Topic".
        a = a.replaceAll("(?i)\\s*-\\s*topic$", "");
        // "BandVEVO" and "Band VEVO", but not a name that is all "VEVO".
        a = a.replaceAll("(?<=\\S)\\s*VEVO$", "");
        a = FEAT_TAIL.matcher(a).replaceAll("");
        return tidy(a);
    }

    /** Collapses runs of spaces and drops separators left dangling at either end. */
    private static String tidy(String s) {
        return s.replaceAll("\\s+", " ")
                .replaceAll("^[\\s\\-\u2013\u2014|:]+|[\\s\\-\u2013\u2014|:]+$", "")
                .trim();
    }
}
