package com.google.android.gms.maps;

// Plain stand-in (Google Maps draws through Google Play services, which cannot run here).

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
