package com.google.android.gms.location;

// Plain stand-in (Google Play services is a host app that cannot run here): the
// location API and its fused provider, which hands on to Android's LocationManager.

import com.google.android.gms.common.api.Api;

public class LocationServices {
    public static final Api<Void> API = new Api<>();
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
