/*
 * Caches Typefaces loaded from app assets in a static Hashtable keyed by file name, so each font
 * file is read once per process. A failed load returns null, caches nothing and is retried on the
 * next call.
 */
package jn.app.mp3allinonepro.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontManager {
	private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

	public static Typeface get(String name, Context context) {
		Typeface tf = fontCache.get(name);
		if (tf == null) {
			try {
				tf = Typeface.createFromAsset(context.getAssets(), name);
			} catch (Exception e) {
				// font could not be loaded; nothing is cached
				return tf;
			}
			fontCache.put(name, tf);
		}
		return tf;
	}
}
