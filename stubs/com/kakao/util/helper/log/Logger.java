package com.kakao.util.helper.log;

// Replacement doing the real work (Kakao link is not served): writes to Android's log.

import android.util.Log;

public class Logger {

    public static void e(String message) {
        Log.e("Kakao", message);
    }
}
