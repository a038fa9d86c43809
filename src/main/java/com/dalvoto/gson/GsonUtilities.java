package com.dalvoto.gson;

import com.dalvoto.model.Exclude;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * The one Gson of the app (server calls, preferences, JSON columns): dates in the server's
 * format, fields marked with Exclude left out.
 */
public class GsonUtilities {

    /**
     * The pattern has no time zone, so dates are read and written in the device's default zone.
     */
    private static final Gson gson = new GsonBuilder()
            .setDateFormat("yyyy-MM-dd'T'HH:mm:ss")
            .setExclusionStrategies(new ExclusionStrategy() {
                @Override
                public boolean shouldSkipField(FieldAttributes f) {
                    // Only this annotation on a field decides; whole classes are never skipped.
                    return f.getAnnotation(Exclude.class) != null;
                }

                @Override
                public boolean shouldSkipClass(Class<?> clazz) {
                    return false;
                }
            })
            .create();

    public static Gson getGson() {
        return gson;
    }
}
