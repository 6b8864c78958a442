package com.google.android.gms.common.api;

// Plain stand-in (Google Play services is a host app that cannot run here): an API that a
// GoogleApiClient is built with.

public class Api<O> {
}
