package com.mivolia.chulgabang.log;

import android.util.Log;

import com.mivolia.chulgabang.commons.Constants;

/**
 * The app's one log: every message goes under the tag Constants.LOG. Debug messages are written
 * only while Constants.DEBUGGING is on; errors always are.
 */
public class Logger {

    public static void log(int priority, String msg) {
        if (Constants.DEBUGGING || priority >= Log.ERROR) {
            Log.println(priority, Constants.LOG, String.valueOf(msg));
        }
    }
}
