package com.google.android.gms.location;

// Plain stand-in (Google Play services is a host app that cannot run here).

import android.location.Location;

public interface LocationListener {

    void onLocationChanged(Location location);
}
