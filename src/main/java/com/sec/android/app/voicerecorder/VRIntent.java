/*
 * Static, stateless helpers that send the voice recorder's broadcasts and open its error screens,
 * each building a fresh Intent from the caller's Context.
 */
package com.sec.android.app.voicerecorder;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * This class include sending intent method.
 */
public class VRIntent {

    // Send intent to Music
    public static void sendMusicStopCommand(Context context) {        
        Log.d("VRIntent", "sendMusicStopCommand - send intent to music");
        // Implicit broadcast, so any receiver registered for this action string gets it; the
        // command and from extras are plain strings.
        Intent i = new Intent("com.android.music.musicservicecommand");
        i.putExtra("command", "pause");
        i.putExtra("from", "com.sec.android.app.voicerecorder");
        context.sendBroadcast(i);
    }
    
    // Send intent to startNoSdActivity
    public static void startNoSdActivity(Context context) {
        // Explicit intent naming the activity class, so it resolves without any intent filter.
        Intent intent = new Intent(context, ActivityNoSd.class);
        context.startActivity(intent);
    }
    
    // Send intent to startNoFileActivity
    public static void startNoFileActivity(Context context) {
        Intent intent = new Intent(context, ActivityNoFile.class);
        context.startActivity(intent);
    }
    
    // Broadcast that the voice recorder is finishing.
    public static void sendDestroyBroadcast(Context context) {
        Intent stopNotiService = new Intent("com.android.voicerecorder.VOICE_INTENT_FINISH");        
        context.sendBroadcast(stopNotiService);
    }
    
    // Broadcast the elapsed time to the notification.
    public static void sendElapsedTime2Notification(Context context, int command, long elapsedTime, boolean init) {
        Intent notificationIntent;
        Log.d("VRIntent", "sendElapsedTime2Notification() - elapsedTime : " + elapsedTime);
        notificationIntent = new Intent("com.android.notification.voicerecordcommand");
        // All four extras travel with the broadcast; elapsedTime is passed through unchanged as a
        // long.
        notificationIntent.putExtra("command", command);
        notificationIntent.putExtra("currentTime", elapsedTime);
        notificationIntent.putExtra("init", init);
        notificationIntent.putExtra("from", "com.sec.app.voicerecorder.activity");
        
        context.sendBroadcast(notificationIntent);
    }
}
