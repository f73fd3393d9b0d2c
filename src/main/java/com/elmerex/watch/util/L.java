/*
 * Every method forwards to android.util.Log at the level of its name, and every method but w(tag,
 * msg) uses TAG, so one filter shows the app's log.
 */
package com.elmerex.watch.util;

import android.util.Log;

/**
 * Log shorthand with one app tag. A null message is logged as "null".
 */
public class L {
    /**
     * AppTestBase reads the app's log by this tag.
     */
    public static final String TAG = "watch";

    public static void d(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void v(String msg) {
        Log.v(TAG, String.valueOf(msg));
    }

    public static void w(String msg) {
        Log.w(TAG, String.valueOf(msg));
    }

    /**
     * Lines logged here go under the caller's tag, not TAG.
     */
    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void wtf(String msg) {
        Log.wtf(TAG, String.valueOf(msg));
    }
}
