/*
 * Saves the current recording as soon as the screen is created. It then asks, in an untitled
 * activity showing an alert dialog that names the saved file, whether to open that file in the
 * voice list. The static service reference, set from outside through initService and
 * releaseService, performs the save and supplies the saved file's name and URI. The URI is read
 * right after saving, so OK can fall back to it if the service has been released since. OK starts
 * VoiceListActivity on that URI and sets the static IntentCheck flag; every other exit, and any
 * pause, finishes the activity.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;

import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.widget.VRRemoteView;

public class VoiceListBackSaveDialogActivity extends Activity {
    private Dialog mDialog = null;
    private static final int SAVE = 1;

    private static final String TAG = "VoiceListBackSaveDialogActivity";
    private static VoiceRecorderService mService;
    /**
     * Read in onCreate right after saving. OK uses it only when the service is null by the time
     * the button is pressed.
     */
    private String lastUri = null;
    /**
     * Name of the saved file, placed in the dialog message. It stays null when no service is
     * attached.
     */
    private String getName = null;
    /**
     * Public and static; OK sets it to true just before starting VoiceListActivity. Nothing in
     * this class resets it.
     */
    public static boolean IntentCheck =false;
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
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        
        // Hidden before saving. Unlike the cancel screen, this class never brings the notification
        // back.
        VRRemoteView.hideNotification();
        
        // The save runs once per creation, before the dialog appears, so the question is about a
        // file that is already saved. With no service, nothing is saved and lastUri stays null.
        if (mService != null) {
            mService.saveRecording();
            lastUri = mService.getBackLastSavedFileUriString();
        }
        

        showDialog(SAVE);

        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        intentFilter.addDataScheme("file");
        
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
            public void onDismiss() {
                finish();
            }
        });
        
        VRLog.secD(TAG ,"onCreate() END");
    }
    
    @Override
    protected void onPause() {
        VRLog.V(TAG, "onPause()");
        // Any loss of the foreground ends this screen, including the launch of VoiceListActivity
        // from OK, so the user never returns to it.
        super.onPause();
        finish();
        VRLog.secD(TAG ,"onPause() END");
    }
    

    @Override
    protected Dialog onCreateDialog(int id) {
        if (mDialog != null) {
            return mDialog;
        }
        
        getIntent().getStringExtra("mime_type");
        AlertDialog.Builder mDialogBuilder = new AlertDialog.Builder(this);
        switch (id) {
        case SAVE: 
	    // Read from the service once, when the dialog is first built; the cached dialog keeps this
	    // message afterwards.
	    if (mService != null) 
		getName = mService.getBackFileName();
            mDialogBuilder.setTitle(R.string.app_name).
                                setMessage(getString(R.string.ask_for_listen_when_record_only_mode,getName))
                               .setOnKeyListener(new DialogInterface.OnKeyListener() {
                                                    public boolean onKey(DialogInterface dialog, int keyCode,
                                                            KeyEvent event) {
                                                        if (keyCode == KeyEvent.KEYCODE_BACK)
                                                            finish();
                                                        return false;
                                                    }
                                                });
							
            mDialogBuilder
            .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {

                    Uri uri = null;   
                    String UriStr;
                    // The live service value takes priority; lastUri covers only the case where
                    // the service was released after onCreate.
                    if (mService != null)  {
                        UriStr = mService.getBackLastSavedFileUriString();
                    }
                    else 
                    {
                        UriStr = lastUri;
                    }
                    
                    if (UriStr != null) 
                        uri = Uri.parse(UriStr);
                    
                    // Nothing is started without a URI. OK then only closes the
                    // dialog, and the dismiss listener finishes the activity.
                    if (uri != null) {               
                        
                        Intent i = new Intent(VoiceListBackSaveDialogActivity.this, VoiceListActivity.class);
                        i.setData(uri);
                        i.putExtra("isFromApp", true);
                        i.putExtra("FRM", "FRM_QUICK");
                        // Together, CLEAR_TOP and SINGLE_TOP reuse an existing VoiceListActivity
                        // in the task and deliver this intent to it instead of stacking a new
                        // copy.
                        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                	i.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		   	IntentCheck = true;
                        startActivity(i);
                        }
                                     
                }
            });  
            mDialogBuilder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
					finish();
				}
 			});

            mDialog = mDialogBuilder.create();
            // Runs after either button and after cancellation, so every way out of the dialog ends
            // in finish().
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
    protected void onDestroy() {
        VRLog.V(TAG, "onDestroy()");
        // Dismisses the dialog before the activity goes away, so it does not outlive its window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onDestroy();
        VRLog.secD(TAG ,"onDestroy() END");
    }
}
