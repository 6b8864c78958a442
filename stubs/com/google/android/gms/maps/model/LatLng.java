package com.google.android.gms.maps.model;

// Plain stand-in (Google Maps draws through Google Play services, which cannot run here).

public class LatLng {
    public final double latitude;
    public final double longitude;

    public LatLng(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }
}
