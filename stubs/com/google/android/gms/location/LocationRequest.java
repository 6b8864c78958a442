package com.google.android.gms.location;

// Plain stand-in (Google Play services is a host app that cannot run here): how often a
// listener wants fixes; the interval is handed on to Android's LocationManager.

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private long interval;

    public LocationRequest setInterval(long interval) {
        this.interval = interval;
        return this;
    }

    /** LocationManager takes one interval per listener, so the fastest one is not kept. */
    public LocationRequest setFastestInterval(long fastestInterval) {
        return this;
    }

    /** The fused stand-in always asks both GPS and network, so the priority is not kept. */
    public LocationRequest setPriority(int priority) {
        return this;
    }

    public long getInterval() {
        return interval;
    }
}
