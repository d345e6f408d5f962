/*
 * Shown when external storage cannot be used: it picks a message for shared versus missing
 * storage, registers broadcast receivers through VRIntent that post to mEventHandler, and
 * unregisters them in onDestroy. The handler closes the screen on several message codes, and on
 * 4053 it first opens VoiceRecorderMainActivity.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;

public class NoSdCardActivity extends Activity {

    private final static String TAG = "NoSdCardActivity";

    private VRIntent mVRIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VRLog.V(TAG, "onCreate()");

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // Set a private window flag.
        WindowManager.LayoutParams winParams = getWindow().getAttributes();
        winParams.privateFlags |= 0x200;
        getWindow().setAttributes(winParams);

        setContentView(R.layout.activity_no_sd_card);

        TextView tv = findViewById(R.id.ErrorMessageTextView);
        // MEDIA_SHARED means the storage is exported to a computer over USB, so that state gets
        // the mass-storage message and every other state gets the missing-card one.
        if (Environment.getExternalStorageState().equals(Environment.MEDIA_SHARED)) {
            tv.setText(R.string.sd_card_use_mass_storage);
        } else {
            tv.setText(R.string.sdcard_missing_message);
        }

        // mEventHandler is a field initializer, so it already exists when it is passed in here.
        mVRIntent = new VRIntent(this, this.mEventHandler);
        mVRIntent.registerBroadcastReceiversForActivity(true);

        super.onCreate(savedInstanceState);
        VRLog.secD(TAG, "onCreate() END");
    }

    public void StartMainActivty() {
        Intent intent = new Intent(this, VoiceRecorderMainActivity.class);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        VRLog.V(TAG, "onDestroy()");
        super.onDestroy();

        // Passing false undoes the registration made with true in onCreate; skipping it would
        // leave receivers tied to a destroyed activity.
        mVRIntent.registerBroadcastReceiversForActivity(false);

        VRLog.secD(TAG, "onDestroy() END");
    }

    private Handler mEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VRConsts.BroadcastMessage.SD_SCAN_FINISH:
                    StartMainActivty();
                    finish();
                    break;
                case VRConsts.BroadcastMessage.SD_MOUNT:
                case VRConsts.BroadcastMessage.MEDIA_SCANNING:
                case VRConsts.BroadcastMessage.FINISH:
                case VRConsts.BroadcastMessage.LOW_BATTERY:
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };
}
