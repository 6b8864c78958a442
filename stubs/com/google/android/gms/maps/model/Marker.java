package com.google.android.gms.maps.model;

// Plain stand-in (Google Maps draws through Google Play services, which cannot run here): a
// marker that GoogleMap keeps.

public class Marker {
    private final LatLng position;
    private final BitmapDescriptor icon;

    public Marker(MarkerOptions options) {
        position = options.getPosition();
        icon = options.getIcon();
    }

    public LatLng getPosition() {
        return position;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }
}
