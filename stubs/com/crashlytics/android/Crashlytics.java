package com.crashlytics.android;

// Plain stand-in (Crashlytics needs its hosted service, which cannot run here): a kit for
// Fabric.with that reports nothing.

import io.fabric.sdk.android.Kit;

public class Crashlytics extends Kit {
}
