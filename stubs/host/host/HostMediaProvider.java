// Stands in for the device's media provider (authority "media") as it was before scoped storage:
// audio and video rows addressed by _data, albums, artists and genres grouped from the audio rows,
// genre and playlist members, in one SQLite database; values are bound as parameters.
package host;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Keeps every table in one in-memory SQLite database made in onCreate, so its rows last only as
 * long as this provider instance, unlike a device's media provider, which keeps its databases on
 * disk. Each call first turns the URI into a query source and a table with target(), then builds
 * its WHERE clause with where(), which binds the URI's parent and item ids after the caller's own
 * arguments. Inserts, updates and deletes go through writable(), which accepts only URIs that name
 * a table to write. The triggers in SCHEMA fill in artists, albums, genres and genre membership
 * from the audio rows, and drop a deleted song's or playlist's membership rows.
 */
public class HostMediaProvider extends ContentProvider {

    private static final String AUDIO_COLUMNS = "_data, _display_name, _size, mime_type, date_added, date_modified,"
            + " title, title_key, duration, artist, artist_key, artist_id, album, album_key, album_id, genre, track, year,"
            + " is_music, is_alarm, is_notification, is_ringtone, is_podcast";
    // Run by the audio triggers: names get their ids and sort keys, a genre tag its genre and membership.
    private static final String LINK = "INSERT OR IGNORE INTO artists(name) VALUES(new.artist);"
            + " INSERT OR IGNORE INTO albums(name) VALUES(new.album);"
            + " INSERT OR IGNORE INTO genres(name) SELECT new.genre WHERE new.genre IS NOT NULL;"
            + " INSERT OR IGNORE INTO genre_map(audio_id, genre_id) SELECT new._id, _id FROM genres WHERE name = new.genre;"
            + " UPDATE audio SET title_key = lower(trim(title)), artist_key = lower(trim(artist)), album_key = lower(trim(album)),"
            + " artist_id = (SELECT _id FROM artists WHERE name = artist), album_id = (SELECT _id FROM albums WHERE name = album)"
            + " WHERE _id = new._id;";
    private static final String[] SCHEMA = {
            "CREATE TABLE audio (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER,"
                    + " mime_type TEXT, date_added INTEGER DEFAULT (strftime('%s', 'now')), date_modified INTEGER, title TEXT,"
                    + " title_key TEXT, duration INTEGER, artist TEXT, artist_key TEXT, artist_id INTEGER, album TEXT,"
                    + " album_key TEXT, album_id INTEGER, genre TEXT, track INTEGER, year INTEGER, is_music INTEGER DEFAULT 0,"
                    + " is_alarm INTEGER DEFAULT 0, is_notification INTEGER DEFAULT 0, is_ringtone INTEGER DEFAULT 0,"
                    + " is_podcast INTEGER DEFAULT 0)",
            "CREATE TABLE video (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _display_name TEXT, _size INTEGER,"
                    + " mime_type TEXT, date_added INTEGER DEFAULT (strftime('%s', 'now')), date_modified INTEGER, title TEXT,"
                    + " duration INTEGER, artist TEXT, album TEXT)",
            "CREATE TABLE artists (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE albums (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE genres (_id INTEGER PRIMARY KEY, name TEXT UNIQUE)",
            "CREATE TABLE genre_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, genre_id INTEGER, UNIQUE(audio_id, genre_id))",
            "CREATE TABLE playlists (_id INTEGER PRIMARY KEY, name TEXT, _data TEXT,"
                    + " date_added INTEGER DEFAULT (strftime('%s', 'now')), date_modified INTEGER)",
            "CREATE TABLE playlist_map (_id INTEGER PRIMARY KEY, audio_id INTEGER, playlist_id INTEGER, play_order INTEGER)",
            "CREATE TRIGGER audio_insert AFTER INSERT ON audio BEGIN " + LINK + " END",
            "CREATE TRIGGER audio_update AFTER UPDATE OF title, artist, album, genre ON audio BEGIN"
                    + " DELETE FROM genre_map WHERE audio_id = old._id; " + LINK + " END",
            "CREATE TRIGGER audio_delete AFTER DELETE ON audio BEGIN DELETE FROM genre_map WHERE audio_id = old._id;"
                    + " DELETE FROM playlist_map WHERE audio_id = old._id; END",
            "CREATE TRIGGER playlist_delete AFTER DELETE ON playlists BEGIN"
                    + " DELETE FROM playlist_map WHERE playlist_id = old._id; END"};
    // The grouped views; like the device's, albums and artists count music only.
    private static final String ALBUMS = "(SELECT album_id AS _id, album_id, album, album_key, artist, artist_id, artist_key,"
            + " COUNT(*) AS numsongs, MIN(year) AS minyear, MAX(year) AS maxyear FROM audio WHERE is_music != 0 GROUP BY album_id)";
    private static final String ARTISTS = "(SELECT artist_id AS _id, artist, artist_key, COUNT(DISTINCT album_id) AS number_of_albums,"
            + " COUNT(*) AS number_of_tracks FROM audio WHERE is_music != 0 GROUP BY artist_id)";
    private static final String GENRES = "(SELECT _id, name FROM genres WHERE _id IN (SELECT genre_id FROM genre_map))";
    private static final String GENRE_MEMBERS = "(SELECT audio.*, audio_id, genre_id FROM audio JOIN genre_map ON audio_id = audio._id)";
    private static final String PLAYLIST_MEMBERS = "(SELECT " + AUDIO_COLUMNS + ", playlist_map._id AS _id, audio_id, playlist_id,"
            + " play_order FROM playlist_map JOIN audio ON audio._id = audio_id)";

    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        for (String sql : SCHEMA) {
            db.execSQL(sql);
        }
        return true;
    }

    /**
     * Reads content://media/VOLUME/{audio|video}/KIND[/ID[/members[/ID]]] into {query source, table written,
     * parent column, parent id, item column, item id}; null for a URI this provider does not serve.
     */
    private static String[] target(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 3) {
            return null;
        }
        String id = s.size() > 3 ? s.get(3) : null;
        String item = s.size() > 5 ? s.get(5) : null;
        String kind = s.get(1) + "/" + s.get(2) + (s.size() > 4 ? "/" + s.get(4) : "");
        switch (s.size() > 6 ? "" : kind) {
            case "audio/media":
                return new String[]{"audio", "audio", null, null, "_id", id};
            case "video/media":
                return new String[]{"video", "video", null, null, "_id", id};
            case "audio/albums":
                return new String[]{ALBUMS, null, null, null, "_id", id};
            case "audio/artists":
                return new String[]{ARTISTS, null, null, null, "_id", id};
            case "audio/genres":
                return new String[]{GENRES, "genres", null, null, "_id", id};
            case "audio/genres/members":
                return new String[]{GENRE_MEMBERS, "genre_map", "genre_id", id, "audio_id", item};
            case "audio/playlists":
                return new String[]{"playlists", "playlists", null, null, "_id", id};
            case "audio/playlists/members":
                return new String[]{PLAYLIST_MEMBERS, "playlist_map", "playlist_id", id, "_id", item};
            default:
                return null;
        }
    }

    private static String[] writable(Uri uri) {
        String[] t = target(uri);
        if (t == null || t[1] == null) {
            throw new UnsupportedOperationException("Unknown URI: " + uri);
        }
        return t;
    }

    /** The caller's selection, narrowed to the URI's parent and item; their ids are bound after its args. */
    private static String where(String selection, String[] t, List<String> args) {
        String where = TextUtils.isEmpty(selection) ? "1" : "(" + selection + ")";
        for (int i = 2; i < 6; i += 2) {
            if (t[i] != null && t[i + 1] != null) {
                where += " AND " + t[i] + " = ?";
                args.add(t[i + 1]);
            }
        }
        return where;
    }

    private static List<String> args(String[] selectionArgs) {
        return selectionArgs == null ? new ArrayList<String>() : new ArrayList<>(Arrays.asList(selectionArgs));
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        String[] t = target(uri);
        if (t == null) {
            return null;
        }
        List<String> args = args(selectionArgs);
        Cursor c = db.query(t[0], projection, where(selection, t, args), args.toArray(new String[0]), null, null, sortOrder);
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String[] t = writable(uri);
        ContentValues v = new ContentValues(values);
        if (t[2] != null) {
            v.put(t[2], t[3]);
        }
        String data = v.getAsString("_data");
        if (data != null && (t[1].equals("audio") || t[1].equals("video"))) {
            // As the device does: names from the file when the caller gives none.
            File file = new File(data);
            String name = file.getName();
            if (!v.containsKey("_display_name")) {
                v.put("_display_name", name);
            }
            if (v.getAsString("title") == null) {
                v.put("title", name.lastIndexOf('.') > 0 ? name.substring(0, name.lastIndexOf('.')) : name);
            }
            if (v.getAsString("artist") == null) {
                v.put("artist", "<unknown>");
            }
            if (v.getAsString("album") == null) {
                v.put("album", file.getParentFile().getName());
            }
        }
        long id = db.insert(t[1], null, v);
        if (id < 0) {
            return null;
        }
        getContext().getContentResolver().notifyChange(uri, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        String[] t = writable(uri);
        List<String> args = args(selectionArgs);
        int count = db.update(t[1], values, where(selection, t, args), args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String[] t = writable(uri);
        List<String> args = args(selectionArgs);
        int count = db.delete(t[1], where(selection, t, args), args.toArray(new String[0]));
        if (count > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // As the device does: an audio or video row's own mime type.
        String[] t = target(uri);
        if (t == null || t[5] == null || !(t[1].equals("audio") || t[1].equals("video"))) {
            return null;
        }
        try (Cursor c = db.query(t[1], new String[]{"mime_type"}, "_id = ?", new String[]{t[5]}, null, null, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }
}
