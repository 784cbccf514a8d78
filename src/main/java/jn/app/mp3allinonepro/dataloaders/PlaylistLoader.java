/*
 * Reads every stored playlist from MediaStore and builds a Playlist for each row. Each playlist's
 * song count comes from a second query on that playlist's member table, so getPlaylists calls
 * countSongs once per row, and n playlists cost n + 1 queries.
 */
package jn.app.mp3allinonepro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.models.Playlist;

public class PlaylistLoader {

    /**
     * Every stored playlist by name with its song count; the list is an ArrayList. Both callers
     * pass false for the flag, which changes nothing here.
     */
    public static List<Playlist> getPlaylists(Context context, boolean flag) {
        ArrayList<Playlist> playlists = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Playlists._ID, MediaStore.Audio.Playlists.NAME},
                null, null, MediaStore.Audio.Playlists.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The id is read once and used both for the Playlist and for its member count.
                long id = cursor.getLong(0);
                playlists.add(new Playlist(id, cursor.getString(1), countSongs(context, id)));
            }
            cursor.close();
        }
        return playlists;
    }

    /**
     * Counts a playlist's members by the cursor's row count, without reading any row. A null
     * cursor gives 0, so a failed query looks the same as an empty playlist.
     */
    private static int countSongs(Context context, long playlistId) {
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Playlists.Members.getContentUri("external", playlistId),
                new String[]{MediaStore.Audio.Playlists.Members.AUDIO_ID}, null, null, null);
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }
}
