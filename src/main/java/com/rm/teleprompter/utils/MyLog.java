package com.rm.teleprompter.utils;

import android.util.Log;

/**
 * Log calls used across the app; each passes straight on to android.util.Log.
 */
public class MyLog {

    /**
     * Each call passes tag and message through unchanged.
     */
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }
}
