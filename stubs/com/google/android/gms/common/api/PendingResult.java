package com.google.android.gms.common.api;

// Plain stand-in (Google Play services is a host app that cannot run here): a result
// that is ready at once.

public class PendingResult<R> {
    private final R result;

    public PendingResult(R result) {
        this.result = result;
    }

    public void setResultCallback(ResultCallback<R> callback) {
        callback.onResult(result);
    }
}
