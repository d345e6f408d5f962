/*
 * Stand-in for the vendor's carrier customisation features, which are not on AOSP. No carrier
 * customisation here: every feature is off, every string is empty.
 */
package com.sec.android.app;

public class CscFeature {
    private static final CscFeature sInstance = new CscFeature();

    public static CscFeature getInstance() {
        return sInstance;
    }

    public boolean getEnableStatus(String tag) {
        return false;
    }

    public boolean getEnableStatus(String tag, boolean defaultValue) {
        return defaultValue;
    }

    public String getString(String tag) {
        return "";
    }
}
