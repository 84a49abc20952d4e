// Stand-in for Google Maps (play-services-maps, needs Google Play services and an API key): what a new marker
// is made of (position, title; an icon is accepted), with its getters.
package com.google.android.gms.maps.model;

public final class MarkerOptions {
    private LatLng position;
    private String title;

    public MarkerOptions position(LatLng latLng) {
        if (latLng == null) throw new IllegalArgumentException("latlng cannot be null - a position is required.");
        position = latLng;
        return this;
    }

    public MarkerOptions title(String title) { this.title = title; return this; }

    public MarkerOptions icon(BitmapDescriptor icon) { return this; }

    public LatLng getPosition() { return position; }

    public String getTitle() { return title; }
}
