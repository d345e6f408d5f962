/*
 * Turns hardware media-button broadcasts into VRIntent.sendMediaButtonReceived calls while
 * VoiceRecorderService is running. If the service is not running, the receiver unregisters itself
 * from AudioManager and drops the event. Otherwise it reads the KeyEvent extra and handles
 * ACTION_DOWN and ACTION_UP events. For these it forwards a normalized key code, the repeat count,
 * and true for a press or false for a release. Keys that are not listed are ignored.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.view.KeyEvent;

import com.sec.android.app.voicerecorder.service.VoiceRecorderService;

public class MediaButtonReceiver extends BroadcastReceiver {

    private String TAG = MediaButtonReceiver.class.getSimpleName();
    
    @Override
    public void onReceive(Context context, Intent intent) {
        // Unregistering here stops later button events from being sent to this receiver after the
        // service has stopped; the ComponentName must match the one used when the receiver was
        // registered.
        if (!VRUtil.isServiceRunning(context, VoiceRecorderService.class.getName())){
            VRLog.V(TAG, "received media button event but service is not running : unregister MediaButtonEventReceiver at the VoiceRecorder");
            AudioManager mAudioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
             mAudioManager.unregisterMediaButtonEventReceiver(
                     new ComponentName("com.sec.android.app.voicerecorder", MediaButtonReceiver.class.getName()));
            return;
        }

        // A broadcast without a key event extra does nothing.
        KeyEvent event = intent.getParcelableExtra(Intent.EXTRA_KEY_EVENT);
        
        if(event != null) {
            int keycode = event.getKeyCode();
            int action = event.getAction();
            // The repeat count is forwarded unchanged; it is 0 for the first press and rises while
            // the key is held.
            int keyrepeatCount = event.getRepeatCount();
        
            if(action == KeyEvent.ACTION_DOWN) {
                switch(keycode) {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        VRIntent.sendMediaButtonReceived(context,KeyEvent.KEYCODE_VOLUME_UP, keyrepeatCount,true);
                        break;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        VRIntent.sendMediaButtonReceived(context,KeyEvent.KEYCODE_VOLUME_DOWN, keyrepeatCount,true);
                        break;
                        
                    // The headset hook and the three play/pause keys are all sent as
                    // KEYCODE_HEADSETHOOK, so one code covers them.
                    case KeyEvent.KEYCODE_HEADSETHOOK:
                    case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
                    case KeyEvent.KEYCODE_MEDIA_PLAY:
                    case KeyEvent.KEYCODE_MEDIA_PAUSE:
                        VRIntent.sendMediaButtonReceived(context,KeyEvent.KEYCODE_HEADSETHOOK, keyrepeatCount,true);
                        break;
                        
                    // Next and previous are both sent as KEYCODE_MEDIA_PREVIOUS; for example,
                    // pressing next sends PREVIOUS with true.
                    case KeyEvent.KEYCODE_MEDIA_NEXT:
                    case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
                        VRIntent.sendMediaButtonReceived(context,KeyEvent.KEYCODE_MEDIA_PREVIOUS, keyrepeatCount,true);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                        VRIntent.sendMediaButtonReceived(context,KeyEvent.KEYCODE_MEDIA_REWIND, keyrepeatCount,true);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        VRIntent.sendMediaButtonReceived(context,KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, keyrepeatCount,true);
                        break;
                 }
            }else if (action == KeyEvent.ACTION_UP){
                // On release, only stop and the two seek keys are forwarded. Releasing either
                // rewind or fast forward is sent as KEYCODE_MEDIA_FAST_FORWARD with false, so
                // either direction ends with the same code.
                switch(keycode) {
                    case KeyEvent.KEYCODE_MEDIA_STOP:
                        VRIntent.sendMediaButtonReceived(context,KeyEvent.KEYCODE_MEDIA_STOP, keyrepeatCount,false);
                        break;
                    case KeyEvent.KEYCODE_MEDIA_REWIND:
                    case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
                        VRIntent.sendMediaButtonReceived(context,KeyEvent.KEYCODE_MEDIA_FAST_FORWARD, keyrepeatCount,false);
                        break;
                 }
            }
        }
    }

}
