package com.mivolia.chulgabang.entity.value;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;

import com.mivolia.chulgabang.BuildConfig;

import lombok.Getter;

/**
 * The phone and the app version, as sent with registration and login. The Context is only kept to
 * read them and is never serialized.
 */
@Getter
public class Device {
    private transient Context context;

    private String uuid;
    private ClientType clientType = ClientType.ANDROID;
    private String model = Build.MODEL;
    private String osVersion = Build.VERSION.RELEASE;
    private String ver = BuildConfig.VERSION_NAME;
    private int width;
    private int height;

    public Device(Context context) {
        this.context = context;
        this.uuid = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.width = metrics.widthPixels;
        this.height = metrics.heightPixels;
    }
}
