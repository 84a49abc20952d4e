// Stand-in for com.google.firebase.Timestamp (Firebase common): a point in time as whole seconds
// since the epoch, read from the system clock.
package com.google.firebase;

public final class Timestamp {
    private final long seconds;

    private Timestamp(long seconds) {
        this.seconds = seconds;
    }

    public static Timestamp now() {
        // Drops the nanoseconds the real Timestamp keeps.
        return new Timestamp(Math.floorDiv(System.currentTimeMillis(), 1000L));
    }

    public long getSeconds() {
        return seconds;
    }
}
