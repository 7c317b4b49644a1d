/*
 * Caches Typefaces by asset path in one static map, so each font file is read from assets at most
 * once per process. The four public getters differ only in the StaticVariables path they pass.
 */
package com.company.wallpaperslockscreen.helpers;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's fonts from assets, each loaded once.
 */
public class FontHelper {
    private static final Map<String, Typeface> typefaces = new HashMap<>();

    private static Typeface GetTypeface(Context context, String path) {
        Typeface typeface = typefaces.get(path);
        // On a miss the face is built from the given context's assets and stored; later calls get
        // that same instance whatever context they pass.
        if (typeface == null) {
            typeface = Typeface.createFromAsset(context.getAssets(), path);
            typefaces.put(path, typeface);
        }
        return typeface;
    }

    public static Typeface GetTypefaceRobotoRegular(Context context) {
        return GetTypeface(context, StaticVariables.RobotoRegular);
    }

    public static Typeface GetTypefaceRobotoLight(Context context) {
        return GetTypeface(context, StaticVariables.RobotoLight);
    }

    public static Typeface GetTypefaceRobotoMedium(Context context) {
        return GetTypeface(context, StaticVariables.RobotoMedium);
    }

    public static Typeface GetTypefaceRobotoThin(Context context) {
        return GetTypeface(context, StaticVariables.RobotoThin);
    }
}
