/*
 * Static wrappers that pass a tag and message, with an optional Throwable, straight through to
 * android.util.Log at the verbose, debug, warning, error and info levels. The sec-prefixed
 * variants forward the same arguments to android.util.secutil.Log instead; VRContextualTag uses
 * secV for output that includes a found place name. None of them filters, formats or changes the
 * message.
 */
package com.sec.android.app.voicerecorder.util;

public class VRLog {

    public static void V(String tag, String message) {
        android.util.Log.v(tag, message);
    }

    public static void D(String tag, String message) {
        android.util.Log.d(tag, message);
    }

    public static void W(String tag, String message) {
        android.util.Log.w(tag, message);
    }

    public static void E(String tag, String message) {
        android.util.Log.e(tag, message);
    }

    public static void I(String tag, String message) {
        android.util.Log.i(tag, message);
    }

    /**
     * The Throwable overloads pass the exception along so the underlying log call can include its
     * stack trace.
     */
    public static void V(String tag, String message, Throwable tr) {
        android.util.Log.v(tag, message, tr);
    }

    public static void D(String tag, String message, Throwable tr) {
        android.util.Log.d(tag, message, tr);
    }

    public static void W(String tag, String message, Throwable tr) {
        android.util.Log.w(tag, message, tr);
    }

    public static void E(String tag, String message, Throwable tr) {
        android.util.Log.e(tag, message, tr);
    }

    public static void I(String tag, String message, Throwable tr) {
        android.util.Log.i(tag, message, tr);
    }

    /**
     * From here on each method forwards to android.util.secutil.Log, matching the android.util.Log
     * wrappers one for one, level by level.
     */
    public static void secV(String tag, String message) {
        android.util.secutil.Log.secV(tag, message);
    }

    public static void secD(String tag, String message) {
        android.util.secutil.Log.secD(tag, message);
    }

    public static void secW(String tag, String message) {
        android.util.secutil.Log.secW(tag, message);
    }

    public static void secE(String tag, String message) {
        android.util.secutil.Log.secE(tag, message);
    }

    public static void secI(String tag, String message) {
        android.util.secutil.Log.secI(tag, message);
    }

    public static void secV(String tag, String message, Throwable tr) {
        android.util.secutil.Log.secV(tag, message, tr);
    }

    public static void secD(String tag, String message, Throwable tr) {
        android.util.secutil.Log.secD(tag, message, tr);
    }

    public static void secW(String tag, String message, Throwable tr) {
        android.util.secutil.Log.secW(tag, message, tr);
    }

    public static void secE(String tag, String message, Throwable tr) {
        android.util.secutil.Log.secE(tag, message, tr);
    }

    public static void secI(String tag, String message, Throwable tr) {
        android.util.secutil.Log.secI(tag, message, tr);
    }
}
