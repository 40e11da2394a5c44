package com.calnevo.singthelyrics.lyrics;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calnevo.singthelyrics.util.Http;
import com.calnevo.singthelyrics.util.TitleCleaner;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/** LRCLIB lookup (https://lrclib.net) for time-synced lyrics. */
public final class Lrclib {
    /** Base URL, overridable with {@code -Dsingthelyrics.lrclib.url}; must end with a slash. */
    private static final String API = System.getProperty("singthelyrics.lrclib.url", "https://lrclib.net/api/");

    private Lrclib() {}

    /** @return the synced LRC text, or null if the track isn't in the database. */
    public static String find(String title, String artist, String album, long durationMs) throws IOException {
        // Players often dump "Artist - Title" into the title field; recover the real pair.
        String[] ta = TitleCleaner.splitDashed(title, artist);
        // If cleaning strips the title to nothing, the raw trimmed title is used instead. If that
        // is blank too, no lookup is made.
        String t = TitleCleaner.title(ta[0]);
        String a = TitleCleaner.artist(ta[1]);
        if (t.isBlank()) {
            t = title.trim();
        }
        if (t.isBlank()) {
            return null;
        }
        // An effectively final copy so the step lambdas can capture it.
        String ft = t;

        // Try /search first, then the exact /get (when artist and duration are known), then a
        // free-text query. Only synced lyrics are ever used.
        List<Step> steps = new ArrayList<>();
        steps.add(() -> search(API + "search?track_name=" + Http.enc(ft)
                + (a.isBlank() ? "" : "&artist_name=" + Http.enc(a)), durationMs, ft));
        // The exact /get needs both artist and duration. Duration is sent in whole seconds with
        // rounding: 215499 ms is sent as 215 and 215500 ms as 216.
        if (durationMs > 0 && !a.isBlank()) {
            steps.add(() -> synced(Http.jsonOrThrow(API + "get?track_name=" + Http.enc(ft)
                    + "&artist_name=" + Http.enc(a)
                    + (album != null && !album.isBlank() ? "&album_name=" + Http.enc(album) : "")
                    + "&duration=" + Math.round(durationMs / 1000.0))));
        }
        // The trim means a blank artist leaves just the title as the query.
        steps.add(() -> search(API + "search?q=" + Http.enc((a + " " + ft).trim()), durationMs, ft));

        // Only the last IOException is kept, and any later step that finds lyrics still wins. If
        // nothing was found and any step threw, the error is rethrown, so the caller sees a
        // failure and not "not in the database".
        IOException error = null;
        for (Step s : steps) {
            // Checked between steps, so a fetch cancelled by interrupt stops before issuing
            // further requests.
            if (Thread.currentThread().isInterrupted()) {
                throw new IOException("cancelled");
            }
            try {
                String r = withRetry(s);
                if (r != null) {
                    return r;
                }
            } catch (IOException e) {
                error = e;
            }
        }
        if (error != null) {
            throw error;
        }
        return null;
    }

    /** One retry after a short pause on HTTP 502, 503 or 429. */
    private static String withRetry(Step s) throws IOException {
        try {
            return s.run();
        } catch (IOException e) {
            // Status is detected from the exception message text. String.valueOf turns a null
            // message into "null", which matches nothing and is rethrown.
            String m = String.valueOf(e.getMessage());
            if (!m.contains("HTTP 503") && !m.contains("HTTP 429") && !m.contains("HTTP 502")) {
                throw e;
            }
            try {
                Thread.sleep(1200);
            } catch (InterruptedException ie) {
                // Restores the interrupt flag so find stops at its next step check, then rethrows
                // the original error.
                Thread.currentThread().interrupt();
                throw e;
            }
            // A failure on this second attempt propagates; there is never a third try.
            return s.run();
        }
    }

    /** Picks the syncedLyrics of the result closest in duration, preferring matching track names. */
    private static String search(String url, long durationMs, String title) throws IOException {
        JsonElement e = Http.jsonOrThrow(url);
        if (e == null || !e.isJsonArray()) {
            return null;
        }
        String best = null;
        // Lower score wins. The score is the duration difference in ms, plus 100000 if it is over
        // 10 s, plus 50000 on a name mismatch. A mismatched name 0 ms off (50000) beats a matching
        // name 12 s off (112000). Ties keep the earlier result.
        double bestScore = Double.MAX_VALUE;
        String want = title.toLowerCase(Locale.ROOT);
        for (JsonElement item : e.getAsJsonArray()) {
            if (!item.isJsonObject()) {
                continue;
            }
            JsonObject o = item.getAsJsonObject();
            String lrc = synced(o);
            if (lrc == null) {
                continue;
            }
            double score = 0;
            if (durationMs > 0 && o.has("duration") && !o.get("duration").isJsonNull()) {
                double diff = Math.abs(o.get("duration").getAsDouble() * 1000.0 - durationMs);
                score += diff;
                if (diff > 10000) {
                    score += 100000; // a version with a different runtime - a last resort
                }
            }
            // Prefer results whose track name actually contains what we asked for.
            String name = o.has("trackName") && !o.get("trackName").isJsonNull()
                    ? o.get("trackName").getAsString().toLowerCase(Locale.ROOT) : "";
            // A missing trackName becomes "", which every string contains, so it is never
            // penalised.
            if (!name.contains(want) && !want.contains(name)) {
                score += 50000;
            }
            if (score < bestScore) {
                bestScore = score;
                best = lrc;
            }
        }
        return best;
    }

    /**
     * Returns null for a missing, JSON-null or blank syncedLyrics; plain lyrics are never used.
     */
    private static String synced(JsonElement e) {
        if (e == null || !e.isJsonObject()) {
            return null;
        }
        JsonElement s = e.getAsJsonObject().get("syncedLyrics");
        return s == null || s.isJsonNull() || s.getAsString().isBlank() ? null : s.getAsString();
    }

    private interface Step {
        String run() throws IOException;
    }
}
