/*
 * Static wrappers over android.util.Log. The three-argument i joins the message and the extra with
 * one space before logging, so ("t", "a", "b") logs "a b".
 */
package org;

import android.util.Log;

/**
 * Project-wide log helper. Every call hands on to android.util.Log.
 */
public class Logger {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String tag, String msg, String extra) {
        Log.i(tag, msg + " " + extra);
    }

    public static void e(String tag, String msg, Throwable tr) {
        Log.e(tag, msg, tr);
    }
}
