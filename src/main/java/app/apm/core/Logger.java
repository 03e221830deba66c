/*
 * Sends APM messages to the Android log under one fixed tag, at info or debug level.
 */
package app.apm.core;

import android.util.Log;

/**
 * APM 日志
 */
public class Logger {

    private static final String TAG = "APM";

    public static void info(String msg) {
        Log.i(TAG, msg);
    }

    public static void debug(String msg) {
        Log.d(TAG, msg);
    }
}
