/*
 * Lists the songs of one genre by reading that genre's member rows through SongLoader.getSongs. It
 * uses audio_id as the id column, so each Song carries the media id and not the member row id.
 */
package jn.app.mp3allinonepro.dataloaders;

import android.content.Context;
import android.provider.MediaStore;

import java.util.ArrayList;

import jn.app.mp3allinonepro.models.Song;

public class GenreSongLoader {

    /**
     * Takes a genre id and returns that genre's members by title.
     */
    public static ArrayList<Song> getSongsForGenre(Context context, int genreId) {
        return SongLoader.getSongs(context, MediaStore.Audio.Genres.Members.getContentUri("external", genreId),
                MediaStore.Audio.Genres.Members.AUDIO_ID, null, null, MediaStore.Audio.Genres.Members.DEFAULT_SORT_ORDER);
    }
}
