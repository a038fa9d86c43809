/*
 * Stand-in for Google Play services' com.google.android.gms.location.LocationRequest (a client of
 * the Google Play services app, which no machine here has): how often fixes are wanted.
 */
package com.google.android.gms.location;

public class LocationRequest {

    private long interval = 3600000L;
    private long fastestInterval = 600000L;
    private int priority = 102;

    /**
     * Negative intervals are kept here; the real class throws.
     */
    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public long getFastestInterval() {
        return fastestInterval;
    }
}
