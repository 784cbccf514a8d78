/*
 * Loads typefaces from app assets by file name and caches them in a static Hashtable, so each font
 * is created once per process. A failed load returns null and caches nothing, so the next call
 * tries again.
 */
package com.nbsp.materialfilepicker.ui;

import android.content.Context;
import android.graphics.Typeface;

import java.util.Hashtable;

public class FontManager {

    private static Hashtable<String, Typeface> fontCache = new Hashtable<String, Typeface>();

    public static Typeface get(String name, Context context) {

        // Hashtable accepts no null keys, so a null name throws NullPointerException here.
        Typeface tf = fontCache.get(name);
        if (tf == null) {
            try {
                tf = Typeface.createFromAsset(context.getAssets(), name);
            } catch (Exception e) {
                return tf;
            }
            fontCache.put(name, tf);
        }
        return tf;
    }
}
