package jn.app.mp3allinonepro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import jn.app.mp3allinonepro.models.Song;
import jn.app.mp3allinonepro.utils.PreferencesUtils;

/**
 * Songs from MediaStore audio media. The library lists (all songs, an album's, an artist's) hold
 * only music rows (is_music != 0), so recordings saved as music show up and tones saved as
 * ringtone, alarm or notification do not; a folder or a path is listed whatever its flags.
 */
public class SongLoader {

    static final String IS_MUSIC = MediaStore.Audio.Media.IS_MUSIC + " != 0";

    public static ArrayList<Song> getAllSongs(Context context) {
        return getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                IS_MUSIC, null, PreferencesUtils.getInstance(context).getSongSortOrder());
    }

    /**
     * An id with no row gives the placeholder Song.
     */
    public static Song getSongForID(Context context, long id) {
        ArrayList<Song> songs = getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media._ID + " = ?", new String[]{String.valueOf(id)}, null);
        return songs.isEmpty() ? new Song() : songs.get(0);
    }

    /**
     * A file that is not indexed yet gives a Song with ids -1 that still carries the path, and
     * the file name without extension as title.
     */
    public static Song getSongFromPath(String path, Context context) {
        ArrayList<Song> songs = getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA + " = ?", new String[]{path}, null);
        if (!songs.isEmpty()) {
            return songs.get(0);
        }
        String name = new File(path).getName();
        int dot = name.lastIndexOf('.');
        return new Song(-1, -1, -1, dot > 0 ? name.substring(0, dot) : name, "", "", 0, path);
    }

    /**
     * Only files directly in the folder, oldest added first (callers reverse it for newest first).
     */
    public static ArrayList<Song> getSongListInFolder(Context context, String folder) {
        String dir = new File(folder).getPath();
        ArrayList<Song> songs = getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                MediaStore.Audio.Media.DATA + " LIKE ?", new String[]{dir + "/%"},
                MediaStore.Audio.Media.DATE_ADDED + ", " + MediaStore.Audio.Media._ID);
        for (Iterator<Song> it = songs.iterator(); it.hasNext(); ) {
            if (!dir.equals(new File(it.next().location).getParent())) {
                it.remove();
            }
        }
        return songs;
    }

    /**
     * Shared by the loaders: one Song per row of uri, whose audio id is in idColumn (_id for
     * media, audio_id for playlist and genre members).
     */
    static ArrayList<Song> getSongs(Context context, Uri uri, String idColumn, String selection, String[] selectionArgs, String sortOrder) {
        ArrayList<Song> songs = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(uri, new String[]{idColumn,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.ALBUM,
                        MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Media.ALBUM_ID,
                        MediaStore.Audio.Media.DATA},
                selection, selectionArgs, sortOrder);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                songs.add(new Song(cursor.getLong(0), cursor.getLong(6), cursor.getLong(5), cursor.getString(1),
                        cursor.getString(2), cursor.getString(3), cursor.getInt(4), cursor.getString(7)));
            }
            cursor.close();
        }
        return songs;
    }
}
