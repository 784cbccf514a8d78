package jn.app.mp3allinonepro.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Flags and sleep-timer values kept across screens. getInstance may be given a null context
 * (PlaylistFragment before its view exists); the instance is then made from the application
 * context that PreferencesUtils keeps.
 */
public class PreferencesUtility {

    private static final String PLAYLIST_REFRESH = "playlist_refresh";
    private static final String LAST_SLEEP_TIMER = "last_sleep_timer";
    private static final String NEXT_SLEEP_TIMER = "next_sleep_timer";
    private static final String UPDATE_SCREEN = "update_screen";

    private static PreferencesUtility sInstance;
    private static SharedPreferences mPreferences;

    private PreferencesUtility(Context context) {
        mPreferences = Prefs.getPrefs(context);
    }

    public static synchronized PreferencesUtility getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new PreferencesUtility(context != null ? context.getApplicationContext() : PreferencesUtils.sContext);
        }
        return sInstance;
    }

    public void SetPlaylistRefresh(boolean value) {
        mPreferences.edit().putBoolean(PLAYLIST_REFRESH, value).apply();
    }

    public boolean GetPlaylistRefresh() {
        return mPreferences.getBoolean(PLAYLIST_REFRESH, false);
    }

    /**
     * Minutes last chosen in the sleep-timer dialog.
     */
    public void setLastSleepTimer(int minutes) {
        mPreferences.edit().putInt(LAST_SLEEP_TIMER, minutes).apply();
    }

    public int getLastSleepTimer() {
        return mPreferences.getInt(LAST_SLEEP_TIMER, 0);
    }

    /**
     * The elapsedRealtime (ms) at which the sleep timer fires.
     */
    public void setNextSleepTimer(long value) {
        mPreferences.edit().putLong(NEXT_SLEEP_TIMER, value).apply();
    }

    public long getNextSleepTimer() {
        return mPreferences.getLong(NEXT_SLEEP_TIMER, 0);
    }

    /**
     * Static, but needs getInstance to have run first (its callers always call it just before).
     */
    public static void SetUpdateScreen(boolean value) {
        mPreferences.edit().putBoolean(UPDATE_SCREEN, value).apply();
    }

    public boolean NeedToUpdate() {
        return mPreferences.getBoolean(UPDATE_SCREEN, false);
    }
}
