// Stand-in for the fused location provider (play-services-location, needs the Google Play services app): the
// request's interval, smallest displacement and priority (defaults as in the real class), which
// FusedLocationProviderClient hands on to the framework's LocationManager.
package com.google.android.gms.location;

public final class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval = 3600000L;
    private float smallestDisplacement;
    private int priority = 102;

    /** @deprecated as in the real SDK (still served up to play-services-location 20). */
    @Deprecated
    public LocationRequest() {}

    public LocationRequest setInterval(long millis) {
        if (millis < 0) throw new IllegalArgumentException("invalid interval: " + millis);
        interval = millis;
        return this;
    }

    public long getInterval() { return interval; }

    public LocationRequest setSmallestDisplacement(float meters) {
        if (meters < 0) throw new IllegalArgumentException("invalid displacement: " + meters);
        smallestDisplacement = meters;
        return this;
    }

    public float getSmallestDisplacement() { return smallestDisplacement; }

    /**
     * Any value is kept here, whereas the real class throws IllegalArgumentException for a
     * priority that is not one of its constants.
     */
    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public int getPriority() { return priority; }
}
