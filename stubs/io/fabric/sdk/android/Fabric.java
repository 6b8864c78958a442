package io.fabric.sdk.android;

// Plain stand-in (Fabric's crash reporting needs its hosted service, which cannot run here): with
// logs the kits it is given and starts none.

import android.content.Context;
import android.util.Log;

public class Fabric {

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "stand-in, not started: " + kit.getClass().getSimpleName());
        }
    }
}
