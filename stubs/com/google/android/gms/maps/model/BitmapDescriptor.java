// Stand-in for Google Maps (play-services-maps, needs Google Play services and an API key): a marker image,
// keeping the bitmap it was made from.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) { this.bitmap = bitmap; }

    /** Stand-in only (the real class has no public members): the bitmap it was made from. */
    public Bitmap getBitmap() { return bitmap; }
}
