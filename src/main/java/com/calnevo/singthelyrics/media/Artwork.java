package com.calnevo.singthelyrics.media;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.calnevo.singthelyrics.util.Http;
import com.calnevo.singthelyrics.util.TitleCleaner;

/**
 * Duration and album-art lookup against public music catalogs.
 *
 * <p>iTunes is asked first; Deezer fills in the artwork (and any missing album or duration) when iTunes has no
 * image.
 *
 * <p>All lookups are blocking and intended to be called from a background thread.
 */
public final class Artwork {
	/** Search endpoints, overridable with {@code -Dsingthelyrics.itunes.url} and {@code -Dsingthelyrics.deezer.url}. */
	private static final String ITUNES = System.getProperty("singthelyrics.itunes.url", "https://itunes.apple.com/search");
	private static final String DEEZER = System.getProperty("singthelyrics.deezer.url", "https://api.deezer.com/search");

	private Artwork() {}

	/** What we found. {@code image} may be null; {@code durationMs} is 0 when not found. */
	public record Result(byte[] image, String album, long durationMs) {}

	/** Look up a track. Blocking. */
	public static Result lookup(String title, String artist) {
		// Index 0 of the split result is used as the title and index 1 as the artist.
		String[] ta = TitleCleaner.splitDashed(title, artist);
		String t = TitleCleaner.title(ta[0]);
		String a = TitleCleaner.artist(ta[1]);
		// With an empty artist the trim drops the leading space, so only the title is searched.
		String term = (a + " " + t).trim();

		Result r = itunes(term);
		if (r == null || r.image == null) {
			Result d = deezer(t, a);
			if (d != null) {
				// Deezer's image always replaces the null iTunes image, but an iTunes album and a
				// positive iTunes duration win over Deezer's.
				r = r == null
						? d
						: new Result(
								d.image,
								r.album != null ? r.album : d.album,
								r.durationMs > 0 ? r.durationMs : d.durationMs);
			}
		}
		// Null when neither catalog matched.
		return r;
	}

	private static Result itunes(String term) {
		JsonElement e = Http.json(ITUNES + "?entity=song&limit=1&term=" + Http.enc(term));
		JsonObject first = first(e, "results");
		if (first == null) return null;

		String art = str(first, "artworkUrl100");
		byte[] img = null;
		if (art != null) {
			// Ask for a larger image by editing the size in the artwork URL.
			img = Http.bytes(art.replace("100x100bb.jpg", "300x300bb.png"));
			// The second try keeps the original extension; img stays null if both fetches fail.
			if (img == null) img = Http.bytes(art.replace("100x100bb", "300x300bb"));
		}
		long dur = first.has("trackTimeMillis") ? first.get("trackTimeMillis").getAsLong() : 0;
		return new Result(img, str(first, "collectionName"), dur);
	}

	private static Result deezer(String title, String artist) {
		// The quoted form is a fielded query; with a blank artist only the bare title is sent.
		String q = artist.isBlank() ? title : "artist:\"" + artist + "\" track:\"" + title + "\"";
		JsonObject first = first(Http.json(DEEZER + "?limit=1&q=" + Http.enc(q)), "data");
		if (first == null) {
			// The strict form matches nothing when one tag is slightly off; retry loose.
			first = first(Http.json(DEEZER + "?limit=1&q=" + Http.enc(artist + " " + title)), "data");
		}
		if (first == null) return null;

		JsonObject album = first.has("album") && first.get("album").isJsonObject()
				? first.getAsJsonObject("album")
				: null;
		String cover = album == null ? null : str(album, "cover_medium");
		byte[] img = cover == null ? null : Http.bytes(cover);
		// Deezer reports whole seconds, so 215 becomes 215_000 ms.
		long dur = first.has("duration") ? first.get("duration").getAsLong() * 1000 : 0;
		return new Result(img, album == null ? null : str(album, "title"), dur);
	}

	/**
	 * Null for a non-object body, a missing or non-array key, an empty array, or a non-object
	 * first element.
	 */
	private static JsonObject first(JsonElement e, String arrayKey) {
		if (e == null || !e.isJsonObject()) return null;
		JsonElement arr = e.getAsJsonObject().get(arrayKey);
		if (arr == null || !arr.isJsonArray()) return null;
		JsonArray a = arr.getAsJsonArray();
		return a.isEmpty() || !a.get(0).isJsonObject() ? null : a.get(0).getAsJsonObject();
	}

	private static String str(JsonObject o, String k) {
		JsonElement v = o.get(k);
		// Absent keys and JSON null both come back as null.
		return v == null || v.isJsonNull() ? null : v.getAsString();
	}
}
