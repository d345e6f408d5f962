/*
 * Declares a Service whose onBind only logs and returns null, so a client that binds to it gets no
 * binder to call.
 */
package com.sec.android.app.voicerecorder.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.sec.android.app.voicerecorder.util.VRLog;

public class VoiceRecorderServiceCallback extends Service {
    private static final String TAG="VoiceRecorderServiceCallback";
    
    @Override
    public IBinder onBind(Intent intent) {
        VRLog.V(TAG,"Binded");
        return null;
    }

}
