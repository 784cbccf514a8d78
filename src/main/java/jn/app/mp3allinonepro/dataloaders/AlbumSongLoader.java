/*
 * Loads one album's songs by passing SongLoader.getSongs an audio-media query for music rows with
 * that album id.
 */
package jn.app.mp3allinonepro.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

import jn.app.mp3allinonepro.models.Song;

public class AlbumSongLoader {

    /**
     * The album's music rows in track order.
     */
    public static ArrayList<Song> getSongsForAlbum(Context context, long albumId) {
        // Rows that share a track number, such as untagged ones with track 0, fall back to the
        // media default order.
        return SongLoader.getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                SongLoader.IS_MUSIC + " AND " + MediaStore.Audio.Media.ALBUM_ID + " = ?", new String[]{String.valueOf(albumId)},
                MediaStore.Audio.Media.TRACK + ", " + MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }
}
