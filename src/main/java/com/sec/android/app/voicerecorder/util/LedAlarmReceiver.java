/*
 * Handles a broadcast by turning the LED notification on when VRUtil.isEnabledLED(context, false)
 * is true. Otherwise it calls isEnabledLED again with true, ignores the result, and turns the
 * notification off.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class LedAlarmReceiver extends BroadcastReceiver{
    private static final String TAG = "LedAlarmReceiver";

    @Override
    public void onReceive(Context aContext, Intent aIntent) {
        VRLog.V(TAG, "onReceive()");
        if(VRUtil.isEnabledLED(aContext,false)){
            VRLog.V(TAG, "onReceive() set led true");
            VRUtil.setLEDNotification(aContext.getApplicationContext(), true);
        }
        else {
            VRLog.V(TAG, "onReceive() set led false");
            VRUtil.isEnabledLED(aContext,true);
            VRUtil.setLEDNotification(aContext.getApplicationContext(), false);
        }
    }
    
}
