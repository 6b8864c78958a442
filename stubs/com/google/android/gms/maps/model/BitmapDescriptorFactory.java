package com.google.android.gms.maps.model;

// Plain stand-in (Google Maps draws through Google Play services, which cannot run here).

import android.graphics.Bitmap;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromBitmap(Bitmap image) {
        return new BitmapDescriptor(image);
    }
}
