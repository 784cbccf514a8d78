package jn.app.mp3allinonepro.dataloaders;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import jn.app.mp3allinonepro.models.Genre;

public class GenreLoader {

    /**
     * Every genre by name; genres with no name are left out, because their rows show the first
     * letter of the name.
     */
    public static List<Genre> getAllGenres(Context context) {
        ArrayList<Genre> genres = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Genres.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Genres._ID, MediaStore.Audio.Genres.NAME},
                null, null, MediaStore.Audio.Genres.DEFAULT_SORT_ORDER);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                if (!TextUtils.isEmpty(cursor.getString(1))) {
                    genres.add(new Genre(cursor.getString(1), cursor.getInt(0)));
                }
            }
            cursor.close();
        }
        return genres;
    }
}
