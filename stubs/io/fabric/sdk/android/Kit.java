package io.fabric.sdk.android;

// Plain stand-in (Fabric's crash reporting needs its hosted service, which cannot run here): a kit
// that Fabric.with is given.

public abstract class Kit {
}
