/*
 * Loads fonts from assets by bare name and remembers them in a static map keyed by that name.
 * getFont checks the map, then tries fonts/<name>.ttf, then fonts/<name>.otf through
 * Typefaces.get. It caches the first non-null result. Any error is logged, and null is returned.
 */
package com.dalvoto.customview.styled;

import android.content.Context;
import android.graphics.Typeface;
import android.util.Log;

import java.util.HashMap;
import java.util.Map;

public class FontsFactory {

    /**
     * Only non-null typefaces are stored, so a hit never yields null, and a font that failed is
     * looked up again on every call.
     */
    public static final Map<String, Typeface> cache = new HashMap<String, Typeface>();

    public static Typeface getFont(Context context, String fontName) {
        Typeface elem = null;
        if (cache.containsKey(fontName)) {
            elem = cache.get(fontName);
        } else {
            try {
                // Try the .ttf asset first, then fall back to .otf
                String fontLocationTTF = getFontLocationTTF(fontName);
                Typeface fontTtf = Typefaces.get(context, fontLocationTTF);
                if (fontTtf != null) {
                    cache.put(fontName, fontTtf);
                    elem = fontTtf;
                } else {
                    String fontLocationOTF = getFontLocationOTF(fontName);
                    Typeface fontOtf = Typefaces.get(context, fontLocationOTF);
                    if (fontOtf != null) {
                        cache.put(fontName, fontOtf);
                        elem = fontOtf;
                    }
                }
            } catch (Throwable e) {
                Log.e("Font_err", e.getMessage());
                e.printStackTrace();
            }

        }

        return elem;
    }

    public static String getFontLocationTTF(String elem) {
        // For example, "helvneue" becomes "fonts/helvneue.ttf".
        return "fonts/" + elem + ".ttf";
    }

    public static String getFontLocationOTF(String elem) {
        return "fonts/" + elem + ".otf";
    }
}
