/*
 * Keeps one ongoing quick-panel notification in step with the voice recorder service's recording
 * and playback state, and uses that notification to keep the service in the foreground.
 * initService supplies the service, and registerNotification gets the NotificationManager and
 * calls the state method that matches what the service reports. rec, recPause, play, playPause and
 * playStop each build a fresh RemoteViews from createRecordRemoteViews, show only the buttons for
 * that state, post it under REMOTEVIEWSREQ and save the state so reRegisterRemoteView can rebuild
 * it. During playback a daemon thread reposts the play notification every 500 ms so its time
 * follows the player, while the paused and stopped states arm a two-minute timer that hides it.
 * All state is static and shared, and every state method does nothing until registerNotification
 * has set the manager.
 */
package com.sec.android.app.voicerecorder.widget;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.SystemClock;
import android.view.View;
import android.widget.RemoteViews;

import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.VoiceListBackCancelDialogActivity;
import com.sec.android.app.voicerecorder.VoiceListBackSaveDialogActivity;
import com.sec.android.app.voicerecorder.VoiceRecorderMainActivity;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRLog;

/**
 * The constructor is private, so the class is used only through its static methods, and those
 * build plain RemoteViews objects rather than instances of this class.
 */
public class VRRemoteView extends RemoteViews {
    /**
     * One id is used for notify, cancel and startForeground, so each state change replaces the
     * single posted notification instead of adding a second one; every PendingIntent built here
     * also uses it as its request code.
     */
    public static final int REMOTEVIEWSREQ = 117506049;
    private static final String TAG = "VRRemoteView";
    private static final boolean DEBUG = false;   

    /**
     * Created without a Looper argument, so it is bound to the thread that first loads this class,
     * and mRemoteViewDisappear runs there when the delay armed by playPause or playStop ends.
     */
    private static Handler mRemoteViewDisappearTimerHandler = new Handler();
    /**
     * Null means not registered: every state method checks it first, so they are no-ops until
     * registerNotification sets it and again after hideNotification clears it.
     */
    private static NotificationManager mNotificationManager;
    /**
     * The state builders and createRecordRemoteViews read this without a null check, so they
     * depend on it being set whenever mNotificationManager is non-null.
     */
    private static VoiceRecorderService mVRService;
    private static RemoteViewUpdateThread mRemoteViewUpdateThread =  null;
    /**
     * Kept from the last play() call so the update thread can move the chronometer on the same
     * notification without rebuilding all the views.
     */
    private static Notification mPlayNotification =  null;
    private static RemoteViews mPlayremoteViews =  null;
        
    private static final Object mSynchronizedObj = new Object();
    /**
     * One value for each public state method, plus UNREGISTED for no notification, which
     * reRegisterRemoteView skips.
     */
    private enum STATE{UNREGISTED, REC, REC_PAUSED, PLAY, PLAY_PAUSED, PLAY_STOP};
    
    private static STATE last_saved_state = STATE.UNREGISTED;
    /**
     * Read only when rebuilding the PLAY_PAUSED state, so a rebuilt paused notification keeps the
     * icon its caller passed in.
     */
    private static int last_saved_icon = R.drawable.voice_rec_indicate_pause;
    
    private VRRemoteView(String packageName, int layoutId) {
        super(packageName, layoutId);
    }       

    public static void initService(VoiceRecorderService service) {
        mVRService = service;
    }
    
    /**
     * Only the service reference and the playback update thread are dropped; the posted
     * notification and the manager are left as they are.
     */
    public static void releaseService() {
        mVRService = null;
        UpdateStop();
    }
    
    /**
     * Posts again whatever the last state method showed, cancelling the old notification first so
     * the new one is posted fresh; for UNREGISTED, or with no manager, it does nothing. A rebuilt
     * PLAY state calls play(), whose UpdateStart does not start a second thread while one is still
     * held.
     */
    public static void reRegisterRemoteView() {
        if(mNotificationManager != null) {
            switch (last_saved_state) {
                case REC:
                    mNotificationManager.cancel(REMOTEVIEWSREQ);
                    rec();
                    break;
                case REC_PAUSED:
                    mNotificationManager.cancel(REMOTEVIEWSREQ);
                    recPause();
                    break;
                case PLAY:
                    mNotificationManager.cancel(REMOTEVIEWSREQ);
                    play();
                    break;
                case PLAY_PAUSED:
                    mNotificationManager.cancel(REMOTEVIEWSREQ);
                    playPause(last_saved_icon);
                    break;
                case PLAY_STOP:
                    mNotificationManager.cancel(REMOTEVIEWSREQ);
                    playStop();
                    break;
                default:
                    break;
            }
        }
    }
    
    /**
     * Recording state: shows the pause, save-while-recording and cancel buttons and hides the play
     * controls and the plain save button.
     */
    public static void rec() {
        if(mNotificationManager != null) {
            last_saved_state = STATE.REC;
            Notification notification = makeRecNotification(R.drawable.icon);
            RemoteViews remoteViews = createRecordRemoteViews();
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_launch_recorder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpaenl_voicerecord_record_indicator, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_pause, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_stop, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_new, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_standby, View.GONE);   
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save_while_recording, View.VISIBLE);   
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_cancel, View.VISIBLE);         
            // In this state the description is empty and its colour is red, while the other states
            // show white text.
            remoteViews.setTextViewText(R.id.quickpanel_voicerecord_description, "");
            remoteViews.setTextColor(R.id.quickpanel_voicerecord_description, Color.RED);
            // The base is set in the past by the recorded length, so the running chronometer shows
            // that length and keeps counting: at an elapsedRealtime of 500000 ms with 12000 ms
            // recorded, the base is 488000 and the display starts at 0:12.
            remoteViews.setChronometer(R.id.quickpanel_time, SystemClock.elapsedRealtime()
                    - mVRService.getRecDuration(), null, true);     
            notification.contentView = remoteViews;
            // notify posts the view, and startForeground with the same id ties the service's
            // foreground status to it. An IllegalArgumentException from startForeground is logged
            // and swallowed, so the notification stays posted even when that call fails.
            mNotificationManager.notify(REMOTEVIEWSREQ, notification);
            try {
                mVRService.startForeground(REMOTEVIEWSREQ, notification);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                VRLog.E(TAG, "error occurred while rec() : ", e);
            }
            // Cancels any pending hide left by playPause or playStop, so a notification for active
            // recording is not removed two minutes later.
            mRemoteViewDisappearTimerHandler.removeCallbacks(mRemoteViewDisappear);            
        }
    }
    
    /**
     * Paused recording: the record button resumes and save is offered. The chronometer is stopped
     * on the recorded length, using the same base as in rec().
     */
    public static void recPause() {
        if(mNotificationManager != null) {
            last_saved_state = STATE.REC_PAUSED;
            Notification notification = makeRecNotification(R.drawable.icon);
            RemoteViews remoteViews = createRecordRemoteViews();
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_launch_recorder, View.VISIBLE); 
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpaenl_voicerecord_record_indicator, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_stop, View.GONE); 
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_new, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_standby, View.GONE);   
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save_while_recording, View.GONE);   
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_cancel, View.GONE);          
            remoteViews.setTextViewText(R.id.quickpanel_voicerecord_description, mVRService.getString(R.string.paused));
            remoteViews.setTextColor(R.id.quickpanel_voicerecord_description, Color.WHITE);
            remoteViews.setChronometer(R.id.quickpanel_time, SystemClock.elapsedRealtime()
                    - mVRService.getRecDuration(), null, false);
            notification.contentView = remoteViews;                     
            mNotificationManager.notify(REMOTEVIEWSREQ, notification);
            try {
                mVRService.startForeground(REMOTEVIEWSREQ, notification);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                VRLog.E(TAG, "error occurred while recPause() : ", e);                
            }
            mRemoteViewDisappearTimerHandler.removeCallbacks(mRemoteViewDisappear);
        }
    }
    /**
     * The notification and views are kept in static fields because the update thread reposts them
     * later.
     */
    public static void play() {
        if (mNotificationManager != null) {
            last_saved_state = STATE.PLAY;
            mPlayNotification = makeRecNotification(R.drawable.stat_play);
            mPlayremoteViews = createRecordRemoteViews();
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_launch_recorder, View.VISIBLE);
            mPlayremoteViews.setViewVisibility(R.id.quickpaenl_voicerecord_record_indicator, View.GONE);
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record, View.GONE);
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_pause, View.GONE);
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save, View.GONE);
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play, View.GONE);
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_pause, View.VISIBLE);
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_stop, View.VISIBLE);
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_new, View.GONE);
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_standby, View.GONE);   
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save_while_recording, View.GONE);   
            mPlayremoteViews.setViewVisibility(R.id.quickpanel_voicerecord_cancel, View.GONE);         
            mPlayremoteViews.setTextViewText(R.id.quickpanel_voicerecord_description, mVRService.getSelectedFileName());               
            mPlayremoteViews.setTextColor(R.id.quickpanel_voicerecord_description, Color.WHITE);
            // The chronometer is not left running (false), because the update thread resets its
            // base from the player's real position every 500 ms, so the display stays correct
            // after seeks or stalls.
            mPlayremoteViews.setChronometer(R.id.quickpanel_time, SystemClock.elapsedRealtime()
                    - mVRService.getCurrentPosition(), null, false);     
            mPlayNotification.contentView = mPlayremoteViews;
            mNotificationManager.notify(REMOTEVIEWSREQ, mPlayNotification);
            try {
                mVRService.startForeground(REMOTEVIEWSREQ, mPlayNotification);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                VRLog.E(TAG, "error occurred while play() : ", e);                
            }
            mRemoteViewDisappearTimerHandler.removeCallbacks(mRemoteViewDisappear);
            // Started only after the static fields above are filled, because playUpdate
            // dereferences them on its first tick.
            UpdateStart();
        }        
    }
       
    /**
     * Paused playback: offers play and record-new, and saves the caller's icon so
     * reRegisterRemoteView can post the same notification again.
     */
    public static void playPause(int icon) {
        if(mNotificationManager != null) {
            synchronized (mSynchronizedObj) {
                last_saved_state = STATE.PLAY_PAUSED;
            }
            last_saved_icon = icon;
            Notification notification = makeRecNotification(icon);
            RemoteViews remoteViews = createRecordRemoteViews();
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_launch_recorder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpaenl_voicerecord_record_indicator, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_stop, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_new, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_standby, View.GONE);   
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save_while_recording, View.GONE);   
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_cancel, View.GONE);                  
            remoteViews.setTextViewText(R.id.quickpanel_voicerecord_description, mVRService.getSelectedFileName());
            remoteViews.setTextColor(R.id.quickpanel_voicerecord_description, Color.WHITE);
            remoteViews.setChronometer(R.id.quickpanel_time, SystemClock.elapsedRealtime()
                    - mVRService.getCurrentPosition(), null, false);
            notification.contentView = remoteViews;
            mNotificationManager.notify(REMOTEVIEWSREQ, notification);
            try {
                mVRService.startForeground(REMOTEVIEWSREQ, notification);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                VRLog.E(TAG, "error occurred while playPause() : ", e);                
            }   
            // Hides the notification after 120000 ms (two minutes) unless a later rec, recPause or
            // play removes this callback first.
            mRemoteViewDisappearTimerHandler.postDelayed(mRemoteViewDisappear, 120000);
            // Stopping the updates leaves the chronometer frozen at the paused position that was
            // set above.
            UpdateStop();
        }
    }
    
    /**
     * Playback stopped: only the standby button and the launcher area stay visible.
     */
    public static void playStop() {
        if(mNotificationManager != null) {
            synchronized (mSynchronizedObj) {
                last_saved_state = STATE.PLAY_STOP;
            }
            Notification notification = makeRecNotification(R.drawable.icon);
            RemoteViews remoteViews = createRecordRemoteViews();
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_launch_recorder, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpaenl_voicerecord_record_indicator, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_pause, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_play_stop, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record_new, View.GONE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_standby, View.VISIBLE);
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_save_while_recording, View.GONE);   
            remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_cancel, View.GONE);                  
            remoteViews.setTextViewText(R.id.quickpanel_voicerecord_description, mVRService.getString(R.string.standby));            
            remoteViews.setTextColor(R.id.quickpanel_voicerecord_description, Color.WHITE);
            // A base equal to the current time with the chronometer stopped makes it show zero.
            remoteViews.setChronometer(R.id.quickpanel_time, SystemClock.elapsedRealtime(), null, false);
            notification.contentView = remoteViews;
            mNotificationManager.notify(REMOTEVIEWSREQ, notification);
            try {
                mVRService.startForeground(REMOTEVIEWSREQ, notification);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                VRLog.E(TAG, "error occurred while playStop() : ", e);
            }
            mRemoteViewDisappearTimerHandler.postDelayed(mRemoteViewDisappear, 120000);
            UpdateStop();
        }
    }
    
    /**
     * Gets the manager once, then picks the recording state and then the playback state from the
     * service. The two checks are independent, so if both match, the playback call runs last and
     * its notification replaces the recording one. The method returns true in every case, even
     * when no service is set and nothing happens.
     */
    public static boolean registerNotification() {
        if(mVRService != null) {
            if(mNotificationManager == null) {
                mNotificationManager = (NotificationManager)mVRService.getSystemService(Context.NOTIFICATION_SERVICE);
            }
            // 1002: recording, 1003: recording paused
            if(mVRService.getMediaRecorderState() == VRConsts.MediaRecorderState.RECORDING) {
                rec();
            } else if(mVRService.getMediaRecorderState() == VRConsts.MediaRecorderState.PAUSED) {
                recPause();
            } 
            if(mVRService.isPlaying()) {
                play();
            } else if(mVRService.isPaused()) {
                playPause(R.drawable.stat_pause);
            }            
        }
        return true;
    }
    
    /**
     * Clearing mNotificationManager turns every state method into a no-op until
     * registerNotification runs again. The state is reset to UNREGISTED so reRegisterRemoteView
     * does not bring the notification back.
     */
    public static boolean hideNotification() {
        VRLog.D(TAG, "hideNotification()");
        if(mNotificationManager != null) {
            mNotificationManager.cancel(REMOTEVIEWSREQ);
            mNotificationManager = null;
        }       
        if (mVRService != null) {
            // The true argument also removes the notification tied to the foreground status.
            mVRService.stopForeground(true);            
        }
        
        mRemoteViewDisappearTimerHandler.removeCallbacks(mRemoteViewDisappear);
        last_saved_state = STATE.UNREGISTED;
        UpdateStop();
        return true;
    }

    /**
     * Every button in the one layout is given its action here, so the state methods only need to
     * switch visibility. Launch, save and cancel open activities; the other buttons send
     * broadcasts with the action strings below. All the PendingIntents share one request code, but
     * they differ by target class or action, so each one stays distinct. With flags 0, an existing
     * matching PendingIntent is reused as it is.
     */
    private static RemoteViews createRecordRemoteViews() {
        RemoteViews remoteViews = new RemoteViews(mVRService.getPackageName(), R.layout.view_quickpanel_voicerecorder);
        // The new Throwable makes the log entry carry the stack of the caller that rebuilt the
        // views.
        VRLog.D(TAG,"createRecordRemoteViews() : " +remoteViews+","+R.layout.view_quickpanel_voicerecorder, new Throwable());
        Intent launchRecorderIntent = new Intent(mVRService, VoiceRecorderMainActivity.class);
        launchRecorderIntent.setAction(Intent.ACTION_MAIN);
        launchRecorderIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // NEW_TASK is needed to start an activity from outside an activity context, and CLEAR_TOP
        // brings an existing recorder screen forward instead of stacking another one on top.
        launchRecorderIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        launchRecorderIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        launchRecorderIntent.putExtra("from", "com.sec.android.app.voicerecorder.vrremoteview");
        PendingIntent launchRecoderPendingIntent = PendingIntent.getActivity(mVRService, REMOTEVIEWSREQ, launchRecorderIntent, PendingIntent.FLAG_IMMUTABLE);        
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_launch_recorder, launchRecoderPendingIntent);          
        
        Intent saveIntent = new Intent(mVRService, VoiceListBackSaveDialogActivity.class);
        // Both save buttons share this intent; rec() shows only the save-while-recording button
        // and recPause() shows only the plain save button, so just one of them is visible at a
        // time.
        PendingIntent savePendingIntent = PendingIntent.getActivity(mVRService, REMOTEVIEWSREQ, saveIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_save_while_recording, savePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_save, savePendingIntent);
        
        Intent cancelIntent = new Intent(mVRService, VoiceListBackCancelDialogActivity.class);
        PendingIntent cancelPendingIntent = PendingIntent.getActivity(mVRService, REMOTEVIEWSREQ, cancelIntent, PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_cancel, cancelPendingIntent);
        
        
        PendingIntent recordPendingIntent = PendingIntent.getBroadcast(mVRService, REMOTEVIEWSREQ, new Intent("com.sec.android.app.voicerecorder.rec"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent recordPausePendingIntent = PendingIntent.getBroadcast(mVRService, REMOTEVIEWSREQ, new Intent("com.sec.android.app.voicerecorder.rec_pause"), PendingIntent.FLAG_IMMUTABLE);
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_record, recordPendingIntent);  
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_record_pause, recordPausePendingIntent);
        
        PendingIntent playPendingIntent = PendingIntent.getBroadcast(mVRService, REMOTEVIEWSREQ, new Intent("com.sec.android.app.voicerecorder.play"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent playPausePendingIntent = PendingIntent.getBroadcast(mVRService, REMOTEVIEWSREQ, new Intent("com.sec.android.app.voicerecorder.play_pause"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent playStopPendingIntent = PendingIntent.getBroadcast(mVRService, REMOTEVIEWSREQ, new Intent("com.sec.android.app.voicerecorder.play_stop"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent recordNewPendingIntent = PendingIntent.getBroadcast(mVRService, REMOTEVIEWSREQ, new Intent("com.sec.android.app.voicerecorder.rec_new"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent standbyPendingIntent = PendingIntent.getBroadcast(mVRService, REMOTEVIEWSREQ, new Intent("com.sec.android.app.voicerecorder.standby"), PendingIntent.FLAG_IMMUTABLE);
        
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_play, playPendingIntent);  
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_play_pause, playPausePendingIntent);
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_play_stop, playStopPendingIntent);    
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_record_new, recordNewPendingIntent);  
        remoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_standby, standbyPendingIntent);    
        
        return remoteViews;

    }
    
    /**
     * Builds the notification shell that every state method fills with its own content view.
     */
    private static Notification makeRecNotification(int icon) {
        
        Notification notification = new Notification(icon, null,System.currentTimeMillis());              
        // The ongoing flag stops the user from swiping the notification away while the service
        // depends on it for foreground status.
        notification.flags |= Notification.FLAG_ONGOING_EVENT;
        notification.contentIntent = PendingIntent.getActivity(mVRService, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        notification.tickerText =  mVRService.getResources().getText(R.string.app_name);
        notification.when = System.currentTimeMillis();        
        
        return notification;
    }
    
    /**
     * Runs on the handler's thread after the two-minute delay and fully unregisters the
     * notification, including foreground status.
     */
    private static Runnable mRemoteViewDisappear = new Runnable() {        
        @Override
        public void run() {
            hideNotification();
        }
    };
    
    /**
     * The loop is controlled only by the static isStarted flag, which start sets and interrupt
     * clears. UpdateStop's interrupt wakes the 500 ms sleep and ends the loop.
     */
    private static class RemoteViewUpdateThread extends Thread {
        private static boolean isStarted = false;

        @Override
        public synchronized void start() {
            isStarted = true;
            super.start();
        }

        @Override
        public void interrupt() {
            isStarted = false;
            super.interrupt();
        }

        @Override
        public void run() {
            while (isStarted) {
                playUpdate();
                try { Thread.sleep(500); } catch (InterruptedException e) { return; }
            }
        }
    }
    
    /**
     * The lock makes sure that calls to play() from different threads start at most one update
     * thread. The thread is a daemon, so it does not keep the process alive on its own.
     */
    public static void UpdateStart() {
        synchronized (mSynchronizedObj) {
            if (mRemoteViewUpdateThread == null) {
                mRemoteViewUpdateThread = new RemoteViewUpdateThread();
                mRemoteViewUpdateThread.setDaemon(true);
                mRemoteViewUpdateThread.start();
            }
        }
    }
    
    /**
     * The thread is interrupted only while it is alive, and the reference is always dropped, so the
     * next UpdateStart creates a new thread.
     */
    public static void UpdateStop() {
        synchronized (mSynchronizedObj) {
            if (mRemoteViewUpdateThread != null) {
                if (mRemoteViewUpdateThread.isAlive()) {
                    mRemoteViewUpdateThread.interrupt();
                }
                mRemoteViewUpdateThread = null;
            }
        }
    }
    
    /**
     * Runs on the update thread every 500 ms. It sets the chronometer base to now minus the
     * playback position and posts the stored notification again while the saved state is PLAY: at an elapsedRealtime of 800000
     * ms with the player at 30000 ms, the base is 770000 and the display shows 0:30. If posting
     * throws IllegalArgumentException, the notification is rebuilt from the saved state through
     * reRegisterRemoteView. Any other exception is only logged, so the loop keeps running.
     */
    private static void playUpdate() {
        mPlayremoteViews.setChronometer(R.id.quickpanel_time,
                SystemClock.elapsedRealtime() - mVRService.getCurrentPosition(), null, false);        
        mPlayNotification.contentView = mPlayremoteViews;
        try {
            synchronized (mSynchronizedObj) {
                if(mPlayNotification != null && mNotificationManager !=null && last_saved_state == STATE.PLAY) {
                    mNotificationManager.notify(REMOTEVIEWSREQ, mPlayNotification);
                }
            }
        } catch (IllegalArgumentException e) {
            VRLog.W(TAG, "block IllegalArgumentException(" + mPlayNotification.contentView+ "," + mPlayremoteViews
                    + "," +(mPlayremoteViews!=null?mPlayremoteViews.getLayoutId():0)+")", e);
            reRegisterRemoteView();
        } catch (Exception e) {
            VRLog.W(TAG, "block Exception", e);
        }
    }
}
