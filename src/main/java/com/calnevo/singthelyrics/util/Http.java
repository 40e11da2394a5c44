package com.calnevo.singthelyrics.util;

import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/**
 * Small blocking GET helpers for the lyrics and artwork lookups. Meant for background threads
 * only; every request has a bounded timeout.
 */
public final class Http {
    private static final HttpClient CLIENT = HttpClient.newBuilder()
            .connectTimeout(Duration.ofSeconds(8))
            .followRedirects(HttpClient.Redirect.NORMAL)
            .build();
    /** Whole-request limit, on top of the connect timeout. */
    private static final Duration TIMEOUT = Duration.ofSeconds(15);
    /** LRCLIB asks clients to name themselves. */
    private static final String AGENT = "SingTheLyrics (Minecraft mod)";

    private Http() {}

    /** UTF-8 query-string encoding; a space becomes '+', null becomes "". */
    public static String enc(String s) {
        return URLEncoder.encode(s == null ? "" : s, StandardCharsets.UTF_8);
    }

    /** Parsed JSON body, or null on any failure (network, error status, bad JSON). */
    public static JsonElement json(String url) {
        try {
            return jsonOrThrow(url);
        } catch (IOException e) {
            return null;
        }
    }

    /**
     * Parsed JSON body. A 404 means "not there" and gives null. Any other error status throws an
     * IOException whose message starts with "HTTP &lt;code&gt;", which is what Lrclib's retry looks for.
     */
    public static JsonElement jsonOrThrow(String url) throws IOException {
        HttpResponse<byte[]> r = get(url);
        int code = r.statusCode();
        if (code == 404) {
            return null;
        }
        if (code < 200 || code >= 300) {
            throw new IOException("HTTP " + code + " from " + url);
        }
        try {
            return JsonParser.parseString(new String(r.body(), StandardCharsets.UTF_8));
        } catch (JsonParseException e) {
            throw new IOException("bad JSON from " + url, e);
        }
    }

    /** Body bytes of a successful response, or null on any failure. */
    public static byte[] bytes(String url) {
        try {
            HttpResponse<byte[]> r = get(url);
            return r.statusCode() >= 200 && r.statusCode() < 300 ? r.body() : null;
        } catch (IOException e) {
            return null;
        }
    }

    private static HttpResponse<byte[]> get(String url) throws IOException {
        HttpRequest req;
        try {
            req = HttpRequest.newBuilder(URI.create(url))
                    .timeout(TIMEOUT)
                    .header("User-Agent", AGENT)
                    .GET()
                    .build();
        } catch (IllegalArgumentException e) {
            throw new IOException("bad URL " + url, e);
        }
        try {
            return CLIENT.send(req, HttpResponse.BodyHandlers.ofByteArray());
        } catch (InterruptedException e) {
            // A cancelled fetch (Future.cancel(true)) ends as an IOException; the flag is kept so
            // the caller can see it was interrupted.
            Thread.currentThread().interrupt();
            throw new IOException("interrupted", e);
        }
    }
}
