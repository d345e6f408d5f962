/*
 * Turns a maximum-MMS-size setting, which arrives as a string extra on one broadcast action, into
 * a numeric size and stores both values through VRSettings.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class VoiceRecCscReceiver extends BroadcastReceiver {
    private static final String TAG = "VoiceRecCscReceiver";
    private static final String KEY_PREF = "csc_pref_key_mms_max_size";
    private static final String MMS_MAX_SIZE = "com.android.mms.transaction.CscReceiver";
    private static final String MMS_MAX_SIZE1 = "com.android.mms.transaction.SmsReceiver";
    private static final String MMS_MAX_SIZE2 = "com.android.mms.transaction.MmsSystemEventReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        VRLog.V(TAG, "onReceive()");
        // The default size, which is stored only when the extra holds a value that is not
        // recognized.
        long lMmsMaxSize = 302080;

        String action = intent.getAction();
        
        VRLog.V(TAG, action);
        if (action.equals(MMS_MAX_SIZE)) {
            String mms_max_size = intent.getStringExtra(KEY_PREF);
            VRLog.V(TAG, "mms_max_size : " + mms_max_size + "");

            // A missing extra stores nothing. An unrecognized value stores a label quoting the raw
            // string together with the default size, then returns before the normal store below.
            if (mms_max_size != null) {
                if (mms_max_size.equals("1m")) {
                    lMmsMaxSize = 1018880;
                } else if (mms_max_size.equals("600")) {
                    lMmsMaxSize = 609280;
                } else if (mms_max_size.equals("1.2m")) {
                    lMmsMaxSize = 1223680;
                } else {
                	VRLog.V(TAG, "VoiceRecCscReceiver cannot catch the mms_max_size : " + mms_max_size);
                    VRSettings.setMmsMaxSize(context, "cannot catch the mms max size : " + mms_max_size, lMmsMaxSize);
                    return;
                }

                VRSettings.setMmsMaxSize(context, mms_max_size, lMmsMaxSize);
            }
        }
    }
}
