package com.google.android.gms.maps.model;

// Plain stand-in (Google Maps draws through Google Play services, which cannot run here): a
// marker's image.

import android.graphics.Bitmap;

public class BitmapDescriptor {
    private final Bitmap bitmap;

    BitmapDescriptor(Bitmap bitmap) {
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }
}
