/*
 * Permission name strings for the recorder service, grouped under a nested permission class the
 * way platform-generated Manifest classes are.
 */
package com.sec.android.app.voicerecorder;

public final class Manifest {
    public static final class permission {
        public static final String RECORDER_PERMISSION =
            "com.sec.android.app.voicerecorder.service.RECORDER_PERMISSION";
        public static final String RECORDER_CALLBACK_PERMISSION =
            "com.sec.android.app.voicerecorder.service.RECORDER_CALLBACK_PERMISSION";
    }
}
