// Stand-in for the fused location provider (play-services-location, needs the Google Play services app): the
// callback FusedLocationProviderClient delivers LocationResults to.
package com.google.android.gms.location;

public class LocationCallback {
    public void onLocationResult(LocationResult result) {}
}
