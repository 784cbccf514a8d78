package jn.app.mp3allinonepro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.models.Album;
import jn.app.mp3allinonepro.utils.PreferencesUtils;

public class AlbumLoader {

    /**
     * Every album, in the order the Albums tab stored; the list is an ArrayList.
     */
    public static List<Album> getAllAlbums(Context context) {
        ArrayList<Album> albums = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Albums.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Albums._ID, MediaStore.Audio.Albums.ALBUM, MediaStore.Audio.Albums.ARTIST,
                        MediaStore.Audio.Media.ARTIST_ID, MediaStore.Audio.Albums.NUMBER_OF_SONGS, MediaStore.Audio.Albums.FIRST_YEAR},
                null, null, PreferencesUtils.getInstance(context).getAlbumSortOrder());
        if (cursor != null) {
            while (cursor.moveToNext()) {
                albums.add(new Album(cursor.getLong(0), cursor.getString(1), cursor.getString(2), cursor.getLong(3),
                        cursor.getInt(4), cursor.getInt(5)));
            }
            cursor.close();
        }
        return albums;
    }
}
