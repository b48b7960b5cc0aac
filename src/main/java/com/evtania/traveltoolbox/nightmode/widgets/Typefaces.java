/*
 * Loads typefaces from the app's fonts asset folder and keeps each one in a process-wide map keyed
 * by file name. Views that ask for the same font then share one Typeface, and the asset is read
 * only once.
 */
package com.evtania.traveltoolbox.nightmode.widgets;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.Hashtable;

public class Typefaces {
    private static final String TAG = "Info";

    /**
     * Shared by every caller, so each lookup and insert happens inside synchronized(cache).
     */
    private static final Hashtable<String, Typeface> cache = new Hashtable<String, Typeface>();

    public static Typeface get(Context c, String fileName) {
        // A null or empty name returns null without touching the assets.
        if (fileName==null || fileName.length()==0)
            return null;
        synchronized (cache) {
            if (!cache.containsKey(fileName)) {

                try {
                    // The name is relative to the fonts folder, so "bold.ttf" loads
                    // "fonts/bold.ttf".
                    Typeface t = Typeface.createFromAsset(c.getAssets(),
                            "fonts/" + fileName);

                    cache.put(fileName, t);
                } catch (Exception e) {
                    Log.e(TAG, "Could not get typeface '" + fileName
                            + "' because " + e.getMessage());
                    // A failed load is not cached, so the next call with the same name tries the
                    // asset again.
                    return null;
                }
            }
            return cache.get(fileName);
        }
    }
}
