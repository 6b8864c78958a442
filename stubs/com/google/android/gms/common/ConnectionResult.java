package com.google.android.gms.common;

// Plain stand-in (Google Play services is a host app that cannot run here): the
// outcome of a connection; the stand-in always connects.

public class ConnectionResult {
    public static final int SUCCESS = 0;
}
