package com.dalvoto.customview.styled;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Typefaces created from assets, kept by asset path so each file is read once.
 */
public class Typefaces {

    /**
     * Guarded by its own monitor, since a HashMap is not thread-safe.
     */
    private static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    /**
     * Returns null when the asset is missing or is not a font; such a path is not cached.
     */
    public static Typeface get(Context context, String assetPath) {
        // Lookup and creation happen under one lock, so two threads never create the same typeface
        // at the same time.
        synchronized (cache) {
            Typeface typeface = cache.get(assetPath);
            if (typeface == null) {
                try {
                    typeface = Typeface.createFromAsset(context.getAssets(), assetPath);
                    cache.put(assetPath, typeface);
                } catch (Exception e) {
                    // Each later call for the same path reads the asset again and logs again.
                    Log.e("Typefaces", "Could not get typeface '" + assetPath + "': " + e.getMessage());
                    return null;
                }
            }
            return typeface;
        }
    }
}
