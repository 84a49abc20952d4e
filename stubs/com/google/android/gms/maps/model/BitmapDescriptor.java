// Stand-in for Google Maps (play-services-maps, needs Google Play services and an API key): a marker image;
// nothing is drawn here, so it keeps nothing.
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {
    BitmapDescriptor() {}
}
