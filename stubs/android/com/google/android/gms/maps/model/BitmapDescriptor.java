// Stand-in for com.google.android.gms.maps.model.BitmapDescriptor (play-services-maps, a client of the
// Google Play services app, which no machine here has): remembers the image it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final int resourceId;
    private final Bitmap bitmap;

    BitmapDescriptor(int resourceId, Bitmap bitmap) {
        this.resourceId = resourceId;
        this.bitmap = bitmap;
    }

    /** The drawable resource it was made from, 0 if it was made from a bitmap. */
    public int getResourceId() {
        return resourceId;
    }

    /** The bitmap it was made from, null if it was made from a resource. */
    public Bitmap getBitmap() {
        return bitmap;
    }
}
