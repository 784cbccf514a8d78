/*
 * Holds shared preference key names, font asset file names and language code strings used across
 * the app, plus two static UI helpers: one applies a cached typeface to a text view and one clears
 * a label whenever an edit field changes. The helpers keep no state of their own, and fonts come
 * from FontManager, which loads each asset once.
 */
package com.nbsp.materialfilepicker.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Constant {

    public static final String PREFERENCE_TAG = "userPref";
    /**
     * Mutable global flag, not final, so any code can switch it at runtime; it starts as false.
     */
    public static boolean isAdsDisabled = false;
    public static final String HELP_TAG = "helpPref";
    public static final String EFFECT = "effectPref";

    public static final String  ADD_SHOW = "fulladshow";
    public static final String  ADD_SHOW_SAVE = "fulladshowsavedialog";

    public static final String LASTSONGINDEX = "lastsongindex";
    public static final String ISPLAYING = "isPlayingSong";
    public static final String LAST_SONGPLAYED = "lastSongplayed";
    public static final String ISSHUFFLE = "isshuffle";

    /**
     * Asset file names passed to FontManager.get, which loads them from the app's assets folder by
     * exactly this name.
     */
    public static final String HELVETICA = "Helvetica Neue LT Com 35 Thin.ttf";
    public static final String HELVETICA_BOLD = "Helvetica Neue LT Com 77 Bold Condensed V1.ttf";
    public static final String HELVETICA_LIGHT = "HelveticaNeue Light.ttf";

    /**
     * Views that are not TextView instances are left unchanged; the application context supplies
     * the asset manager for the font lookup.
     */
    public static void setFont(View view, String font) {

        if (view instanceof TextView) {
            ((TextView) view).setTypeface(FontManager.get(font, view.getContext().getApplicationContext()));
        }

        if (view instanceof EditText) {
            ((EditText) view).setTypeface(FontManager.get(font, view.getContext().getApplicationContext()));
        }

        if (view instanceof Button) {
            ((Button) view).setTypeface(FontManager.get(font, view.getContext().getApplicationContext()));
        }

    }

    /**
     * Language codes are numeric strings from "0" to "10"; they are not final, so reassigning one
     * changes it for every caller.
     */
    public static String LANGUAGE_ENGLISH="0";
    public static String LANGUAGE_ARABIC="1";
    public static String LANGUAGE_GERMAN="2";
    public static String LANGUAGE_SPANISH="3";
    public static String LANGUAGE_FRENCH="4";
    public static String LANGUAGE_INDONESSIAN="5";
    public static String LANGUAGE_ITALIAN="6";
    public static String LANGUAGE_JAPANESE="7";
    public static String LANGUAGE_KOREAN="8";
    public static String LANGUAGE_RUSSIAN="9";
    public static String LANGUAGE_TURKISH ="10";

    /**
     * Every change to editText, including a deletion, empties textView; each call adds another
     * watcher rather than replacing an earlier one.
     */
    public static void textchangeListnerOnEdittext(final EditText editText, final TextView textView) {
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                textView.setText("");
            }
        });
    }

}
