package com.google.android.gms.common.api;

// Plain stand-in (Google Play services is a host app that cannot run here).

public interface ResultCallback<R> {

    void onResult(R result);
}
