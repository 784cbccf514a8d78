/*
 * Loads one artist's songs through SongLoader.getSongs, keeping only music rows whose artist id
 * matches.
 */
package jn.app.mp3allinonepro.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

import jn.app.mp3allinonepro.models.Song;

public class ArtistSongLoader {

    /**
     * The artist's music rows by title.
     */
    public static ArrayList<Song> getSongsForArtist(Context context, long artistId) {
        // There is no track sort here, so the media default order alone decides.
        return SongLoader.getSongs(context, MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media._ID,
                SongLoader.IS_MUSIC + " AND " + MediaStore.Audio.Media.ARTIST_ID + " = ?", new String[]{String.valueOf(artistId)},
                MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }
}
