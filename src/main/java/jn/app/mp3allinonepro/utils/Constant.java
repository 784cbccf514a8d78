/*
 * Holds shared preference keys, language codes, screen-origin codes and font asset names. It also
 * has two view helpers: setFont applies a cached asset font through FontManager to text views, and
 * textchangeListnerOnEdittext clears an error label whenever its field is edited.
 */
package jn.app.mp3allinonepro.utils;

import android.graphics.Typeface;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

public class Constant {

	public static final String PREFERENCE_TAG = "userPref";

	public static final String ADD_SHOW = "fulladshow";
	public static final String ADD_SHOW_SAVE = "fulladshowsavedialog";
	/**
	 * Language codes are numeric strings from "0" to "10". Unlike the tags above, these and the
	 * int codes below are not final, so any code may reassign them at runtime.
	 */
	public static String LANGUAGE_ENGLISH = "0";
	public static String LANGUAGE_ARABIC = "1";
	public static String LANGUAGE_GERMAN = "2";
	public static String LANGUAGE_SPANISH = "3";
	public static String LANGUAGE_FRENCH = "4";
	public static String LANGUAGE_INDONESSIAN = "5";
	public static String LANGUAGE_ITALIAN = "6";
	public static String LANGUAGE_JAPANESE = "7";
	public static String LANGUAGE_KOREAN = "8";
	public static String LANGUAGE_RUSSIAN = "9";
	public static String LANGUAGE_TURKISH = "10";
	/**
	 * Origin and fragment codes are all distinct (1 to 14, with SONG_FRAGMENT taking 12 out of
	 * sequence), so a receiver can tell them apart by value alone.
	 */
	public static int FROM_ALBUM_INFO = 1;
	public static int FROM_ARTIST_INFO = 2;
	public static int FROM_FOLDER_INFO = 3;
	public static int FROM_GENRE_INFO = 4;
	public static int FROM_PLAYLIST_INFO = 5;
	public static int SONG_FRAGMENT = 12;
	public static int FROM_RECORDED_FRAGMENT = 6;
	public static int FROM_RECORDED_INSTANCE_FRAGMENT = 7;
	public static int CONVERTED_FRAGMENT = 8;
	public static int EXTRACTED_FRAGMENT = 9;
	public static int MERGED_FRAGMENT = 10;
	public static int MIXED_FRAGMENT = 11;
	public static int TRIMMED_FRAGMENT = 13;
	public static int SPLITTED_FRAGMENT = 14;
	public static final String HELP_TAG = "helpPref";

	/**
	 * Asset file names, passed unchanged to FontManager.get as both the cache key and the asset
	 * path.
	 */
	public static final String HELVETICA = "Helvetica Neue LT Com 35 Thin.ttf";
	public static final String HELVETICA_LIGHT = "HelveticaNeue Light.ttf";
	public static final String HELVETICA_BOLD = "Helvetica Neue LT Com 77 Bold Condensed V1.ttf";

	/**
	 * Only TextView, EditText and Button instances are changed, and any other view is ignored. A
	 * font that fails to load comes back as null, which is passed straight to setTypeface.
	 */
	public static void setFont(View view, String font) {
		if (view instanceof TextView) {
			Typeface tf = FontManager.get(font, view.getContext()
					.getApplicationContext());
			TextView tv = (TextView) view;
			tv.setTypeface(tf);
		}
		if (view instanceof EditText) {
			Typeface tf = FontManager.get(font, view.getContext()
					.getApplicationContext());
			EditText et = (EditText) view;
			et.setTypeface(tf);
		}
		if (view instanceof Button) {
			Typeface tf = FontManager.get(font, view.getContext()
					.getApplicationContext());
			Button bt = (Button) view;
			bt.setTypeface(tf);
		}

	}

	/**
	 * Each call adds one more watcher. After every edit of the field, including clearing it, the
	 * error text is set to empty.
	 */
	public static void textchangeListnerOnEdittext(EditText editText,
			final TextView errorText) {

		editText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

				errorText.setText("");

			}
		});
	}
}
