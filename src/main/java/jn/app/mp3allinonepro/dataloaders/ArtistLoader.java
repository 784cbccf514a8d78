/*
 * Reads MediaStore's artist table into Artist objects, one per row, sorted by the order saved in
 * PreferencesUtils; a null cursor gives an empty list.
 */
package jn.app.mp3allinonepro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.models.Artist;
import jn.app.mp3allinonepro.utils.PreferencesUtils;

public class ArtistLoader {

    /**
     * Every artist, in the order the Artists tab stored; the list is an ArrayList.
     */
    public static List<Artist> getAllArtists(Context context) {
        ArrayList<Artist> artists = new ArrayList<>();
        // With no selection, every artist row is returned.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Artists.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Artists._ID, MediaStore.Audio.Artists.ARTIST,
                        MediaStore.Audio.Artists.NUMBER_OF_ALBUMS, MediaStore.Audio.Artists.NUMBER_OF_TRACKS},
                null, null, PreferencesUtils.getInstance(context).getArtistSortOrder());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // Indexes 0 to 3 follow the projection above (id, name, album count, track count),
                // so both must change together.
                artists.add(new Artist(cursor.getLong(0), cursor.getString(1), cursor.getInt(2), cursor.getInt(3)));
            }
            cursor.close();
        }
        return artists;
    }
}
