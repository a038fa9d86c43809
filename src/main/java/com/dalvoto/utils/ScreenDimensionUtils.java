/*
 * Converts density-independent pixels to pixels and reads the screen width, both from the
 * application context's display metrics.
 */
package com.dalvoto.utils;

import android.content.Context;

import com.dalvoto.DalvoToApp;

public class ScreenDimensionUtils {
    public static int convertDipToPixels(float dips) {
        Context context = DalvoToApp.getContext();
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the cast rounds to nearest for positive values: 10 dip at density 2.75
        // gives 27.5 + 0.5 = 28.0, cast to 28.
        return (int)(dips * density + 0.5f);
    }

    public static int getScreenWidth() {
        Context context = DalvoToApp.getContext();
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
