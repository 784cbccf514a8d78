/*
 * Singleton that stores the sort order for songs, albums and artists in the default preferences.
 * Each order is an ORDER BY clause, and each getter falls back to the matching MediaStore default
 * until a value is set. The first getInstance call fixes the context. It also stores that context
 * in sContext, which PreferencesUtility falls back to when given a null context.
 */
package jn.app.mp3allinonepro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.provider.MediaStore;

/**
 * The sort orders of the Songs, Albums and Artists tabs, stored as MediaStore ORDER BY clauses and
 * read by the loaders. Created once with the application context (MyApplication warms it up).
 */
public class PreferencesUtils {

    private static final String SONG_SORT_ORDER = "song_sort_order";
    private static final String ALBUM_SORT_ORDER = "album_sort_order";
    private static final String ARTIST_SORT_ORDER = "artist_sort_order";

    private static PreferencesUtils sInstance;
    /**
     * Package-visible so PreferencesUtility can build its instance when a caller has no context;
     * it is set only by the first getInstance call.
     */
    static Context sContext;
    private final SharedPreferences mPreferences;

    private PreferencesUtils(Context context) {
        mPreferences = Prefs.getPrefs(context);
    }

    /**
     * Only the first caller's context is used; later contexts are ignored.
     */
    public static synchronized PreferencesUtils getInstance(Context context) {
        if (sInstance == null) {
            // The application context is kept instead of the caller's, so no Activity outlives its
            // screen through this static field.
            sContext = context.getApplicationContext();
            sInstance = new PreferencesUtils(sContext);
        }
        return sInstance;
    }

    public void setSongSortOrder(String value) {
        mPreferences.edit().putString(SONG_SORT_ORDER, value).apply();
    }

    public String getSongSortOrder() {
        // Until a value is set, MediaStore's own default order for the table is returned.
        return mPreferences.getString(SONG_SORT_ORDER, MediaStore.Audio.Media.DEFAULT_SORT_ORDER);
    }

    public void setAlbumSortOrder(String value) {
        mPreferences.edit().putString(ALBUM_SORT_ORDER, value).apply();
    }

    public String getAlbumSortOrder() {
        return mPreferences.getString(ALBUM_SORT_ORDER, MediaStore.Audio.Albums.DEFAULT_SORT_ORDER);
    }

    public void setArtistSortOrder(String value) {
        mPreferences.edit().putString(ARTIST_SORT_ORDER, value).apply();
    }

    public String getArtistSortOrder() {
        return mPreferences.getString(ARTIST_SORT_ORDER, MediaStore.Audio.Artists.DEFAULT_SORT_ORDER);
    }
}
