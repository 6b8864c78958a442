package com.google.android.gms.maps;

// Plain stand-in (Google Maps draws through Google Play services, which cannot run here).

import com.google.android.gms.maps.model.LatLng;

public class CameraUpdate {
    final LatLng target;
    final float zoom;

    CameraUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}
