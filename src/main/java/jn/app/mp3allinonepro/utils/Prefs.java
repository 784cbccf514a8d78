/*
 * Returns the package's default SharedPreferences. PreferencesUtils and PreferencesUtility both
 * store their values there, so their keys must stay distinct.
 */
package jn.app.mp3allinonepro.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default preferences (language, equalizer settings).
 */
public class Prefs {

    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }
}
