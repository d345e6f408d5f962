/*
 * Asks the user to confirm discarding the current recording. The activity has no title and no
 * layout of its own; an alert dialog is its only content. The service reference is static and is
 * set from outside through initService and releaseService, so all instances share it, and OK can
 * cancel the recording only while it is non-null. While the screen is resumed, the recorder
 * notification is hidden and a receiver for the rec_save broadcast can close the screen; onPause
 * undoes both. Every way out of the dialog ends in finish(): a button, dismissal, the back key or
 * the search UI closing.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.widget.VRRemoteView;

public class VoiceListBackCancelDialogActivity extends Activity{
    /**
     * Built once in onCreateDialog and reused after that; it stays null until the first showDialog
     * call.
     */
    private Dialog mDialog = null;
    private static final int CANCEL = 1;

    private static final String TAG = "VoiceListBackCancelDialogActivity";
    /**
     * Static, so it outlives any single instance. Only initService and releaseService change it.
     */
    private static VoiceRecorderService mService;

    /**
     * Non-null only between onResume and the next onPause or onDestroy. Both clear it after
     * unregistering, so it is never unregistered twice.
     */
    private BroadcastReceiver mBroadcastReceiver = null;
    private IntentFilter intentFilter = null;

    /**
     * Messages with any code not listed below are passed to the base Handler and leave the screen
     * open.
     */
    private Handler mEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // Service and storage events that close this screen
                case VRConsts.BroadcastMessage.SD_MOUNT:
                case VRConsts.BroadcastMessage.SD_UNMOUNT:
                case VRConsts.BroadcastMessage.MEDIA_SCANNING:
                case VRConsts.BroadcastMessage.FINISH:
                case VRConsts.BroadcastMessage.LOW_BATTERY:
                case VRConsts.BroadcastMessage.FILE_DELETE:

                finish();
                break;
            }
            super.handleMessage(msg);
        }
    };

    public static void initService(VoiceRecorderService service) {
        mService = service;
    }

    public static void releaseService() {
        mService = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VRLog.V(TAG, "onCreate()");

        super.onCreate(savedInstanceState);
        // Requested before any content is attached, as Window requires; the activity shows nothing
        // but the dialog.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        showDialog(CANCEL);

        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        // Closing the search UI also ends this screen, so the activity does not remain without its
        // dialog.
        searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
            public void onDismiss() {
                finish();
            }
        });
        VRLog.secD(TAG ,"onCreate() END");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Handing back the cached dialog keeps one instance across repeated showDialog calls, so
        // the listeners below are attached only once.
        if (mDialog != null) {
            return mDialog;
        }

        getIntent().getStringExtra("mime_type");
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        switch (id) {
            case CANCEL:
                mDialogBuilder.setTitle(R.string.cancel)
                             .setMessage(getString(R.string.vr_cancel_recording))
							 .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                public boolean onKey(DialogInterface dialog, int keyCode,
                                                        KeyEvent event) {
                                                    // Back finishes the activity but returns false, so
                                                    // the dialog's own back handling still runs.
                                                    if (keyCode == KeyEvent.KEYCODE_BACK)
                                                        finish();
                                                    return false;
                                                }
                                            });
                mDialogBuilder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // With no service attached, OK only closes the screen and leaves the
                        // recording as it is.
                        if (mService != null) {
							VRLog.V(TAG, "cencel recording in quickpanel while recording or pause by cancel dialog");
                            mService.cancelRecording();
                    	}
                        finish();

                    }
                });
                mDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // Brings the notification back before leaving, because onResume hid it.
                        VRRemoteView.registerNotification();
                        finish();
                    }
                });

                mDialog = mDialogBuilder.create();
                // The listener fires however the dialog goes away, including the dismiss in
                // onPause, and each time the activity finishes.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                return mDialog;
        }
        return null;
    }

    @Override
    protected void onPause() {
        VRLog.V(TAG, "onPause()");
        // The notification returns as soon as the screen leaves the foreground, which mirrors the
        // hide in onResume.
        VRRemoteView.registerNotification();
		
        // If the dialog is showing, dismissing it fires the dismiss listener above, so pausing
        // also finishes the screen.
        if (mDialog != null)
            mDialog.dismiss();

        if(mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }        

        super.onPause();
        VRLog.secD(TAG ,"onPause() END");
    }
    

    @Override
    protected void onResume() {
        VRLog.V(TAG, "onResume()");
		VRRemoteView.hideNotification();
        // A new filter and receiver are made on every resume, because onPause released the
        // previous pair.
        intentFilter = new IntentFilter();
        intentFilter.addAction("com.sec.android.app.voicerecorder.rec_save");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                
                // The filter holds only this action, so the check passes for every delivery, and
                // the screen closes while resumed.
                if (action.equals("com.sec.android.app.voicerecorder.rec_save")) {
                    finish();
                }
            }
        };

        registerReceiver(mBroadcastReceiver, intentFilter, Manifest.permission.RECORDER_PERMISSION, null);
        super.onResume();
        VRLog.secD(TAG ,"onResume() END");
    }

    @Override
    protected void onDestroy() {
        VRLog.V(TAG, "onDestroy()");
        // Repeats the cleanup from onPause in case the activity is destroyed while the receiver is
        // still registered. The null check prevents a second unregister.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        
        if(mBroadcastReceiver != null) {
            unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }          
        super.onDestroy();
        VRLog.secD(TAG ,"onDestroy() END");
    }
}
