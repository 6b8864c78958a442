package com.google.android.gms.maps;

// Plain stand-in (Google Maps draws through Google Play services, which cannot run here).

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdateFactory {

    public static CameraUpdate newLatLngZoom(LatLng latLng, float zoom) {
        return new CameraUpdate(latLng, zoom);
    }
}
