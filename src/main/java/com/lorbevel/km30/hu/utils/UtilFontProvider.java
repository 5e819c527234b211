/*
 * Loads Typeface objects from the app's fonts asset folder and memoizes them by file name in
 * getFont. The plain and bold helpers create a fresh Typeface on every call and never touch the
 * cache.
 */
package com.lorbevel.km30.hu.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

public class UtilFontProvider {
    /**
     * Keyed by the asset file name passed to getFont; 4 is only the initial capacity.
     */
    private static HashMap<String, Typeface> fontCache = new HashMap<String, Typeface>(4);

    public static Typeface getFont(final Context context, final String font) {
        Typeface ret = fontCache.get(font);

        if (ret != null)
            return ret;

        ret = Typeface.createFromAsset(context.getAssets(), "fonts/" + font);

        fontCache.put(font, ret);

        return ret;
    }


    public static Typeface getPlainFont(final Context context){
        return Typeface.createFromAsset(context.getAssets(),"fonts/HSW721C.TTF");
    }

    public static Typeface getBoldFont(final Context context){
        return Typeface.createFromAsset(context.getAssets(),"fonts/HSW721CB_0.TTF");
    }
}
