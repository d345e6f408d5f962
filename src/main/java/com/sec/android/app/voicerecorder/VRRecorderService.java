/*
 * Runs audio recording as a bound Android service. Clients call in through the binder stub, and
 * quick-panel notification buttons and system broadcasts drive the same start, pause, resume, save
 * and cancel methods. One MediaRecorder writes mono AMR-NB audio to a path the caller supplies. On
 * save, ".tmp" is removed from the file name and the file is inserted into the MediaStore audio
 * table. Every entry point shares the state field and the timing fields mBaseTime and
 * mRemotePauseTime, so getDuration and the notification chronometer read whatever the control
 * methods last wrote. initRecording must run before startRecording, which fails while no recorder
 * exists.
 */
package com.sec.android.app.voicerecorder;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class VRRecorderService extends Service implements MediaRecorder.OnErrorListener, MediaRecorder.OnInfoListener{
    
    private final String TAG = "RecorderService";

    private MediaRecorder mRecorder;
    /**
     * Last duration in milliseconds reported by onInfo code 806. getDuration returns it only in
     * the idle state, and releaseMediaRecorder resets it to 0.
     */
    private long mRecordingTimeInMiliSecond = 0;
    
    /**
     * Set by initRecording. In MMS mode no duration limit is applied, and reaching the size limit
     * sets mShowStopDueToMmsLimit instead of showing the memory-full toast at once.
     */
    private boolean mMmsMode = false;
    private boolean mIsFromMessenger = false;
    /**
     * saveRecording reads these flags to choose the toast after a successful save. Every failure
     * path in saveRecording clears both, so a leftover flag cannot change the message of a later
     * save.
     */
    private boolean mShowStopDueToIncomingCall = false;
    private boolean mShowStopDueToMmsLimit = false;
    /**
     * True from registerNotification until hideNotification. While it is true, the locale-change
     * broadcast rebuilds the notification.
     */
    private boolean isRegisteredRemoteView = false;
    
    /**
     * Path given to initRecording. saveRecording rewrites it to the renamed path without ".tmp",
     * and cancelRecording deletes whatever file it names.
     */
    private String mFilePath = null;
	private String mTitle = null;

    /**
     * Current recorder state, always one of the three constants below. Every control method and
     * listener checks or writes it.
     */
    private int mRecorderServiceState = VRRecorderService.STATE_RECORDER_IDLE;
    
    /**
     * Last size reported by onInfo code 805. getFilepreSize returns it only when idle, and it is
     * reset to 0 after a save or cancel.
     */
    private int mFileSize = 0;
    
    // Recorder state
    private final static int STATE_RECORDER_REC = 0;
    /**
     * The values are only compared for equality, so their numeric order means nothing.
     */
    private final static int STATE_RECORDER_PAUSED = 2;
    private final static int STATE_RECORDER_IDLE = 1;
    
    public Handler recordHandler = new Handler();

    /**
     * Receivers and the call listener are created in onCreate and unregistered and nulled in
     * onDestroy.
     */
    private BroadcastReceiver mNotificationManagerEventReceiver = null;
    private BroadcastReceiver mMusicCommandListener = null;
    private BroadcastReceiver mSDCardMountEventReceiver = null;
    private BroadcastReceiver mStopFromAlarmReceiver = null;
    private CallListener mCallListener = null;
    
    private AudioManager mAudioManager = null;
    
    private RemoteViews remoteViews = null;
    private NotificationManager mNotificationManager = null;
    
    /**
     * mRemoteStartTime is the base handed to the notification chronometer, in the
     * SystemClock.elapsedRealtime time base. mRemotePauseTime holds the elapsedRealtime of the
     * last pause, and it is cleared to 0 on resume and on the notification save action.
     */
    private long mRemoteStartTime = 0;
    private long mRemotePauseTime = 0;
    
    /**
     * Elapsed-realtime instant at which recording would have begun if there had been no pauses.
     * resumeRecording moves it forward by each pause length, so elapsedRealtime minus mBaseTime is
     * the time actually recorded. For example: start at 1000, pause at 5000, resume at 8000. The
     * base becomes 4000, and at 10000 the duration is 6000.
     */
    private long mBaseTime = 0;

    @Override
    public void onCreate() {
        super.onCreate();
        Log.v(TAG, "onCreate");
        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        registerNotificationManagerEventListener();
        registerMusicCommandListener();
        registerTelephonyListener();
        registerExternalStorageListener();
        registerStopAlarmListener();
    }

    /**
     * While recording or paused, answering a call (offhook) or a ringing call saves the recording
     * at once. Only the ringing case sets the flag, so only then does saveRecording show the call
     * toast instead of the normal saved toast. The idle call state is ignored.
     */
    private class CallListener extends PhoneStateListener {
        public void onCallStateChanged(int state, String incomingNumber) {
            Log.v(TAG, "onCallStateChanged");
            switch (state) {
            case TelephonyManager.CALL_STATE_IDLE:
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                if (getRecorderServiceState() == VRRecorderService.STATE_RECORDER_REC
                        || getRecorderServiceState() == VRRecorderService.STATE_RECORDER_PAUSED) {
                    saveRecording();
                }
                break;
            case TelephonyManager.CALL_STATE_RINGING:
                if (getRecorderServiceState() == VRRecorderService.STATE_RECORDER_REC
                        || getRecorderServiceState() == VRRecorderService.STATE_RECORDER_PAUSED) {                
                    mShowStopDueToIncomingCall = true;
                    saveRecording();
                }
                break;
            }
        }
    }
    
    /**
     * Only the HIDENOTIFICATION action does anything: it removes the notification and stops the
     * service. START_NOT_STICKY tells the system not to recreate the service after it is killed.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        if(intent != null && intent.getAction() != null) {
            if(intent.getAction().equals("com.android.voicerecorder.HIDENOTIFICATION")) {
                // 117506049 is the id of the quick panel recording notification
                ((NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE)).cancel(117506049);
                stopSelf();
            }
        }
        return START_NOT_STICKY;
    }
    
    /**
     * Releases the recorder, stopping it first if not idle. It then unregisters each receiver and
     * the call listener and abandons audio focus, so none of them calls back into the destroyed
     * service.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");
        if (mRecorder != null) {
            releaseMediaRecorder();
        }
        recordHandler = null;
        
        if (mSDCardMountEventReceiver != null) {
            unregisterReceiver(mSDCardMountEventReceiver);
            mSDCardMountEventReceiver = null;
        }
        unregisterNotificationManagerEventListener();
        unregisterMusicCommandListener();
        unregisterAlarmListner();
        if (mCallListener != null) {
            ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(mCallListener, PhoneStateListener.LISTEN_NONE);
            mCallListener = null;
        }
        mAudioManager.abandonAudioFocus(mAudioFocusListener);
    }
    
    /**
     * Returns the stub that forwards each remote call to this service's public methods.
     */
    @Override
    public IBinder onBind(Intent intent) {
        Log.v(TAG, "onBind()");
        return mBinder;
    }
    
    @Override
    public boolean onUnbind(Intent intent) {
        Log.v(TAG, "onUnbind()");
        return super.onUnbind(intent);
    }

    public int getRecorderServiceState() {
        return mRecorderServiceState;
    }

    /**
     * Stops music playback, stores the path, title and mode flags, and makes sure the recording
     * directory exists. It then builds a new MediaRecorder, releasing any previous one first so
     * repeated calls do not leave an old recorder open. If prepare throws, it returns false with
     * mRecorder null. The state is not changed here; only startRecording moves it to recording.
     */
    public boolean initRecording(String filepath, String title,
              int inputsrc, boolean mms, boolean isFromMessenger,
              long maxFileSize, int durationLimit) {
        Log.v(TAG, "initRecording E. path = " + filepath + ", title = " + title);

        VRIntent.sendMusicStopCommand(this);
        mFilePath = filepath;
        mTitle = title;
        mMmsMode = mms;
        mIsFromMessenger = isFromMessenger;
        createAudioFilePath();

        if (mRecorder != null) {
            releaseMediaRecorder();
        }
        mRecorder = new MediaRecorder();

        // MediaRecorder needs the audio source set before the output format. The format must come
        // before the encoder, the output file and the limits, and all of them must precede
        // prepare.
        mRecorder.setAudioSource(inputsrc);
        mRecorder.setOutputFormat(MediaRecorder.OutputFormat.RAW_AMR);
        mRecorder.setMaxFileSize(maxFileSize);
        // In MMS mode only the file size caps the recording. Otherwise either limit can end it
        // through onInfo.
        if (mMmsMode == false) {
            mRecorder.setMaxDuration(durationLimit);
        }
        mRecorder.setOutputFile(mFilePath);
        // 12200 bit/s, one channel and 8000 Hz are the AMR-NB narrowband settings at its highest
        // bit rate.
        mRecorder.setAudioEncodingBitRate(12200);
        mRecorder.setAudioChannels(1);
        mRecorder.setAudioSamplingRate(8000);
        mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);

        try {
            mRecorder.prepare();
        } catch (IllegalStateException e) {
            VRUtil.printException(TAG, e);
            releaseMediaRecorder();
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            VRUtil.printException(TAG, e);
            releaseMediaRecorder();
            e.printStackTrace();
            return false;
        }

        // Listeners are attached only after a successful prepare. Audio focus is requested so that
        // another app taking focus triggers a save through mAudioFocusListener.
        mRecorder.setOnErrorListener(this);
        mRecorder.setOnInfoListener(this);
        mAudioManager.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC,
                AudioManager.AUDIOFOCUS_GAIN);

        Log.v(TAG, "initRecording X");
        return true;
    }

    /**
     * While recording, returns the time since the pause-adjusted base. While paused, returns the
     * time recorded up to the pause: with base 4000 and a pause at 9000 it returns 5000. When
     * idle, returns the last onInfo duration, which is 0 after a release.
     */
    public long getDuration() {
        return mRecorderServiceState == STATE_RECORDER_REC ? SystemClock.elapsedRealtime() - mBaseTime
                : mRecorderServiceState == STATE_RECORDER_PAUSED ? mRemotePauseTime - mBaseTime : mRecordingTimeInMiliSecond;
    }

    /**
     * When idle, returns the last size from onInfo. Otherwise it reads the current length of the
     * file on disk and narrows it to int.
     */
    public int getFilepreSize() {
        return mRecorderServiceState == STATE_RECORDER_IDLE ? mFileSize : (int) new File(mFilePath).length();
    }

    /**
     * Starts the prepared recorder and sets both timing bases to now, so getDuration counts from
     * 0. IllegalStateException must be caught before RuntimeException because it is a subclass.
     * The first path only releases the recorder; the second also deletes the file and hides the
     * notification through cancelRecording.
     */
    public boolean startRecording() {
        Log.v(TAG, "startRecording E");
        VRIntent.sendMusicStopCommand(this);
        if (mRecorder == null) {
            Log.e(TAG, "mRecorder is null");
            return false;
        }
        try {
            mRecorder.start();
        } catch (IllegalStateException e) {
            VRUtil.printException(TAG, e);
            releaseMediaRecorder();
            mRecorderServiceState = STATE_RECORDER_IDLE;
            return false;
        } catch (RuntimeException re) {
            VRUtil.printException(TAG, re);
            mRecorderServiceState = STATE_RECORDER_IDLE;
            cancelRecording();
            return false;
        }

        mRecordingTimeInMiliSecond = 0;
        mRemoteStartTime = SystemClock.elapsedRealtime();
        mBaseTime = mRemoteStartTime;
        // Alerts stay off while audio is being captured. Pause, save and cancel turn them back on.
        disableAlertSound();
        mRecorderServiceState = STATE_RECORDER_REC;

        // Start and resume send the same code. Start passes the current clock, while resume passes
        // the pause length instead.
        VRIntent.sendElapsedTime2Notification(this, 11, SystemClock.elapsedRealtime(), true);

        Log.v(TAG, "startRecording X");
        return true;
    }

    /**
     * Stops and releases the recorder, then reads the file's duration to check that it is a usable
     * audio file. It renames the file without ".tmp" and inserts it into MediaStore. On every path
     * that has a recorder, the state ends idle, alerts are re-enabled and the notification is
     * hidden. Returns true only when both the rename and the insert succeed. Called from clients,
     * the notification save button and each automatic-stop listener.
     */
    public boolean saveRecording() {
        Log.v(TAG, "saveRecording E");

        // With no recorder there is nothing to save. The state is forced to idle so that later
        // calls treat the service as stopped.
        if(mRecorder == null){
            Log.e(TAG, "mRecorder is null");
            mRecorderServiceState = STATE_RECORDER_IDLE;
            return false;
        }
        
        // The recorder is stopped and released before the file is read, so the retriever sees the
        // finished file.
        releaseMediaRecorder();
        MediaMetadataRetriever mediaInfo = new MediaMetadataRetriever();
        long duration = 0;
        try {
            mediaInfo.setDataSource(mFilePath);
            String dur = mediaInfo.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // parseInt throws on a null or non-numeric duration. Like a failing setDataSource,
            // this sends control to the catch block: it shows the failure toast, resets state and
            // deletes the file.
            duration = Integer.parseInt(dur);
            Log.v(TAG, "saveRecording - duration is " + duration);
        } catch (Exception ex) {
            Log.e(TAG, "saveRecording - Fails to getting info " + mFilePath, ex);                
            showSaveFailedToast();
            mShowStopDueToIncomingCall = false;
            mShowStopDueToMmsLimit = false;
            
            releaseMediaRecorder();
            enableAlertSound();
            mRecorderServiceState = STATE_RECORDER_IDLE;
            
            VRIntent.sendElapsedTime2Notification(this, 12, SystemClock.elapsedRealtime(), false);
            hideNotification();
            
            if (mFilePath != null) {
                File f = new File(mFilePath);
                f.delete();
            }
            
            mFileSize = 0;
            
            return false;
        }
        
        boolean registered = true;
        try {
            ContentValues values = new ContentValues();
            File f = new File(mFilePath);
            // The modification time is read from the temporary file before the rename and stored
            // in seconds.
            values.put(MediaStore.Audio.Media.DATE_MODIFIED, f.lastModified() / 1000L);
            Log.v(TAG, "mFilePath: " + mFilePath);
            // Removes every ".tmp" in the path, so "/x/rec.amr.tmp" becomes "/x/rec.amr". A path
            // without ".tmp" is left unchanged.
            mFilePath = mFilePath.replace(".tmp", "");
            Log.v(TAG, "After replacing mFilePath: " + mFilePath);
            File mNewFile = new File(mFilePath);
            // registered first holds the rename result and is then combined with the insert
            // result. The insert is still attempted after a failed rename, and either failure
            // makes the method report failure.
            registered = f.renameTo(mNewFile);
            
            values.put(MediaStore.Audio.Media.TITLE, mTitle);
            values.put(MediaStore.Audio.AudioColumns.MIME_TYPE, "audio/amr");
            values.put(MediaStore.Audio.Media.DATA, mFilePath);
            values.put(MediaStore.Audio.Media.DURATION, duration);
            values.put(MediaStore.Audio.Media.SIZE, mNewFile.length());
            values.put("is_sound", 1);
            registered = getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values) != null && registered;
        } catch (Exception e) {
            VRUtil.printException(TAG, e);
            Log.e(TAG, "error error error error error error error");
            registered = false;
        }

        // Runs whether or not the rename and insert succeeded, so the service is idle and the
        // notification is gone before any toast.
        mFileSize = 0;
        enableAlertSound();
        mRecorderServiceState = STATE_RECORDER_IDLE;
        VRIntent.sendElapsedTime2Notification(this, 12, SystemClock.elapsedRealtime(), false);
        
        hideNotification();

        // On this failure only the failure toast appears and both pending flags are cleared. The
        // file is kept, unlike on the metadata failure path.
        if (!registered) {
            showSaveFailedToast();
            mShowStopDueToIncomingCall = false;
            mShowStopDueToMmsLimit = false;
            return false;
        }

        // Toast priority is incoming call, then MMS limit, then the normal saved message. Each
        // flag is cleared once it has been used.
        if (mShowStopDueToIncomingCall) {
            showStopDueToIncomingCall();
            mShowStopDueToIncomingCall = false;
        } else if (mShowStopDueToMmsLimit) {
            showStopDueToMmsLimit();
            mShowStopDueToMmsLimit = false;
        } else {
            showSaveToast();
        }

        Log.v(TAG, "saveRecording X");
        return true;
    }

    /**
     * Works only while recording. The pause time is taken just before MediaRecorder.pause so
     * getDuration and the notification freeze at that moment. The exception handling matches
     * startRecording, and on failure the state ends idle.
     */
    public boolean pauseRecording() {
        Log.v(TAG, "pauseRecording E");

        if (mRecorderServiceState != STATE_RECORDER_REC) {
            Log.d(TAG, "resumeRecording() - recorder state is not paused");
            return false;
        }
        
        try {
            mRemotePauseTime = SystemClock.elapsedRealtime();
            mRecorder.pause();
            Log.d(TAG, "pauseRecording() - mRemotePauseTime : " + mRemotePauseTime);
        } catch (IllegalStateException e) {
            VRUtil.printException(TAG, e);
            releaseMediaRecorder();
            mRemotePauseTime = 0;
            mRecorderServiceState = STATE_RECORDER_IDLE;
            return false;
        } catch (RuntimeException re) {
            VRUtil.printException(TAG, re);
            mRecorderServiceState = STATE_RECORDER_IDLE;
            cancelRecording();
            return false;
        }

        enableAlertSound();
        mRecorderServiceState = STATE_RECORDER_PAUSED;
        VRIntent.sendElapsedTime2Notification(this, 13, 0, false);
        
        Log.v(TAG, "pauseRecording X");
        return true;
    }

    /**
     * The music stop command is sent even when the state check then fails. After a successful
     * resume, the pause length is added to mBaseTime so the paused span is left out of
     * getDuration. See the example on mBaseTime.
     */
    public boolean resumeRecording() {
        Log.v(TAG, "resumeRecording E");
        VRIntent.sendMusicStopCommand(this);
        if (mRecorderServiceState != STATE_RECORDER_PAUSED) {
            Log.d(TAG, "resumeRecording() - recorder state is not paused");
            return false;
        }

        try {
            mRecorder.resume();
        } catch (IllegalStateException e) {
            VRUtil.printException(TAG, e);
            releaseMediaRecorder();
            mRecorderServiceState = STATE_RECORDER_IDLE;
            return false;
        } catch (RuntimeException re) {
            re.printStackTrace();
            mRecorderServiceState = STATE_RECORDER_IDLE;
            cancelRecording();
            return false;
        }

        // Computed before mRemotePauseTime is cleared below, because it needs the pause instant.
        long intervalTime = SystemClock.elapsedRealtime() - mRemotePauseTime;
        disableAlertSound();
        mRecorderServiceState = STATE_RECORDER_REC;
        Log.d(TAG, "resumeRecording() - intervalTime : " + intervalTime);
        mRemotePauseTime = 0;
        VRIntent.sendElapsedTime2Notification(this, 11, intervalTime, false);
        mRemoteStartTime = mBaseTime + intervalTime;
        mBaseTime = mRemoteStartTime;
        
        Log.v(TAG, "resumeRecording X");
        return true;
    }
    
    /**
     * Skips stop when idle, because a recorder that never started cannot be stopped. A
     * RuntimeException from stop is logged and ignored, and reset and release still run, so
     * afterwards mRecorder is always null. The state is not changed here. The binder exposes this
     * method as resetRecording. It always returns true.
     */
    public boolean releaseMediaRecorder() {
        Log.v(TAG, "releaseMediaRecorder E");
        if (mRecorder != null) {
            if (mRecorderServiceState != STATE_RECORDER_IDLE) {
                try {
                    mRecorder.stop();
                } catch (RuntimeException re) {
                    VRUtil.printException(TAG, re);
                }
            }
            mRecorder.reset();
            mRecorder.release();
            mRecorder = null;
        }
        mRecordingTimeInMiliSecond = 0;
        Log.v(TAG, "releaseMediaRecorder X");
        return true;
    }

    /**
     * Releases the recorder and deletes the file at mFilePath, ignoring the delete result. It then
     * returns to idle with alerts enabled and the notification hidden. Used after start, pause or
     * resume failures and after MediaRecorder errors.
     */
    public boolean cancelRecording() {
        Log.v(TAG, "cancelRecording E");
        
        if (mRecorder != null) {
            releaseMediaRecorder();
        }

        if (mFilePath != null) {
            File f = new File(mFilePath);
            f.delete();
        }
        
        mFileSize = 0;
        
        enableAlertSound();
        mRecorderServiceState = STATE_RECORDER_IDLE;
        VRIntent.sendElapsedTime2Notification(this, 12, SystemClock.elapsedRealtime(), false);
        hideNotification();
        
        Log.v(TAG, "cancelRecording X");
        return true;
    }

    /**
     * Creates the directory returned by VRUtil.getFilePath when it is missing, ignoring the result
     * of mkdirs. It does not look at mFilePath.
     */
    private void createAudioFilePath() {
        File file = new File(VRUtil.getFilePath(this));

        if (!file.isDirectory()) {
            file.mkdirs();
        }
    }

    /**
     * Each stub method forwards to the service method of the same name, except resetRecording,
     * which maps to releaseMediaRecorder.
     */
    private final IVRRecordService.Stub mBinder = new IVRRecordService.Stub() {

        public boolean initRecording(String filepath, String title, int inputsrc,
                boolean mms, boolean isFromMessenger, long maxFileSize, int durationLimit) {
            return VRRecorderService.this.initRecording(filepath, title, inputsrc, mms,
                    isFromMessenger, maxFileSize, durationLimit);
        }

        public int getRecorderServiceState() {
            return VRRecorderService.this.getRecorderServiceState();
        }

        public boolean startRecording() {
            return VRRecorderService.this.startRecording();
        }

        public boolean saveRecording() {
            return VRRecorderService.this.saveRecording();
        }

        public long getDuration() {
            return VRRecorderService.this.getDuration();            
        }
        
        public int getFilepreSize() {
            return VRRecorderService.this.getFilepreSize();            
        }
        
        public boolean pauseRecording() {
            return VRRecorderService.this.pauseRecording();
        }

        public boolean resumeRecording() {
            return VRRecorderService.this.resumeRecording();
        }

        public boolean resetRecording() {
            return VRRecorderService.this.releaseMediaRecorder();
        }

        public boolean cancelRecording() {
            return VRRecorderService.this.cancelRecording();
        }

        public boolean registerNotification() {
            return VRRecorderService.this.registerNotification();
        }

        public boolean hideNotification() {
            return VRRecorderService.this.hideNotification();
        }

        public String getTitle() {
            return VRRecorderService.this.getTitle();
        }
    };
    
    /**
     * Any recorder error cancels the recording, deleting the file, and then sends its own code to
     * the notification helper.
     */
    public void onError(MediaRecorder mr, int arg1, int arg2) {
        Log.e(TAG, "onError arg1=" + arg1 + " arg2=" + arg2);
        cancelRecording();
        VRIntent.sendElapsedTime2Notification(this, 8585, SystemClock.elapsedRealtime(), false);
    }

    /**
     * Stores periodic size and duration updates. When either limit is reached it broadcasts
     * VOICE_INTENT_DURATION_FULL. The recorder itself is not stopped here; the save happens only
     * when another component reacts to the broadcast.
     */
    public void onInfo(MediaRecorder mr, int what, int extra) {
        // 805: file size update, 806: duration update
        if (what == 805) {
            Log.i(TAG, "onInfo - FileSize = " + extra);
            mFileSize = extra;
        }
        else if (what == 806) {
            Log.i(TAG, "onInfo - Duration = " + extra);
            mRecordingTimeInMiliSecond = extra;
        }
        
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
            Log.v(TAG, "onInfo - MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED");
            Intent i = new Intent("com.android.voicerecorder.VOICE_INTENT_DURATION_FULL");
            sendBroadcast(i);
        }
        
        else if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) {
            Log.v(TAG, "onInfo - MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED");
            // In MMS mode the toast waits for saveRecording through the flag; otherwise the
            // memory-full toast shows now. The broadcast carries FROM_MESSENGER only when
            // initRecording was told the request came from the messenger.
            if (mMmsMode == true) {
                mShowStopDueToMmsLimit = true;
            } else { 
                showMemoryFull();
            }
            
            Intent i = new Intent("com.android.voicerecorder.VOICE_INTENT_DURATION_FULL");
            if (mIsFromMessenger == true) {
                i.putExtra("FROM_MESSENGER", true);
            }
            sendBroadcast(i);
        }
    }
    
    private String getTitle(){
        return mTitle;
    }
    
    /**
     * Listens for call state changes so that CallListener can save an active recording when a call
     * arrives.
     */
    private void registerTelephonyListener() {
        TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
        mCallListener = new CallListener();
        tm.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
    }
    
    /**
     * Turns the three media-removal broadcasts into a VOICE_INTENT_REMOVE_SD_CARD broadcast and
     * does not stop recording itself. The "file" data scheme is required because these broadcasts
     * carry a data URI, and a filter without a scheme does not match intents that have data.
     */
    private void registerExternalStorageListener() {
        mSDCardMountEventReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Log.v(TAG, "mSDCardMountEventReceiver.onReceive");
                if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) ||
                            intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
                            intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                    Intent i = new Intent("com.android.voicerecorder.VOICE_INTENT_REMOVE_SD_CARD");
                    context.sendBroadcast(i);
                }
            }
        };

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addDataScheme("file");
        registerReceiver(mSDCardMountEventReceiver, iFilter);
    }

    /**
     * Handles the quick-panel buttons. "rec" resumes when paused or starts when idle, redraws the
     * notification as recording on success and shows the failure toast otherwise. "rec_pause"
     * redraws it as paused. "rec_save" saves, hides the notification and clears both remote timing
     * fields. A locale change rebuilds the notification in the new language, but only while it is
     * shown.
     */
    private void registerNotificationManagerEventListener(){
        if (mNotificationManagerEventReceiver == null) {
            mNotificationManagerEventReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Log.d(TAG, "intent.getIntExtra(RECORD_FUNCTION, 0" + intent.getIntExtra("recordFunction", 0));
                    String action = intent.getAction();
                    if ("com.sec.android.app.voicerecorder.rec".equals(action)) {                      
                        if (getRecorderServiceState() == STATE_RECORDER_PAUSED) {
                            if (resumeRecording()) {                 
                                pressRec();
                            } else {
                                showSaveFailedToast();
                            }
                        } else if (getRecorderServiceState() == STATE_RECORDER_IDLE) {
                            if (startRecording()) {
                                pressRec();
                            } else {
                                showSaveFailedToast();
                            }
                        }
                    } else if ("com.sec.android.app.voicerecorder.rec_pause".equals(action)) {
                        if (pauseRecording()) {
                            pressRecPause();
                        }
                    } else if ("com.sec.android.app.voicerecorder.rec_save".equals(action)) {                        
                        saveRecording();
                        hideNotification();
                        mRemotePauseTime = 0;
                        mRemoteStartTime = 0;
                    } else if ("com.sec.android.app.voicerecorder.sweep_left".equals(action)) {
                    } else if (action.equals( Intent.ACTION_LOCALE_CHANGED ) && isRegisteredRemoteView) { 
                        registerNotification();
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.sec.android.app.voicerecorder.rec");
            iFilter.addAction("com.sec.android.app.voicerecorder.rec_pause");
            iFilter.addAction("com.sec.android.app.voicerecorder.rec_save");
            iFilter.addAction("com.sec.android.app.voicerecorder.sweep_left");
            iFilter.addAction( Intent.ACTION_LOCALE_CHANGED );
            // Registered with RECORDER_PERMISSION, so only broadcasters holding that permission
            // reach this receiver.
            registerReceiver(mNotificationManagerEventReceiver, iFilter, Manifest.permission.RECORDER_PERMISSION, null);
        }
    }
    
    private void unregisterNotificationManagerEventListener() {
        if (mNotificationManagerEventReceiver != null) {
            unregisterReceiver(mNotificationManagerEventReceiver);
            mNotificationManagerEventReceiver = null;
        }
    }

    /**
     * A music-service command from any sender other than this package, including one with no
     * "from" extra, saves a recording that is not idle. Device shutdown does the same.
     */
    private void registerMusicCommandListener() {
        if (mMusicCommandListener == null) {
            mMusicCommandListener = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    
                    if (action.equals("com.android.music.musicservicecommand")) {
                        String from = intent.getStringExtra("from");
                        Log.v(TAG, "registerMusicCommandListener - onReceive. from = " + from);
                        if (from == null || !from.equals("com.sec.android.app.voicerecorder")) {
                            if (getRecorderServiceState() != STATE_RECORDER_IDLE) { 
                                saveRecording();
                            }
                        }
                    }
                    else if (action.equals(Intent.ACTION_SHUTDOWN)) {
                        Log.v(TAG, "registerMusicCommandListener - Intent.ACTION_SHUTDOWN.");
                        if (getRecorderServiceState() != STATE_RECORDER_IDLE) {
                            saveRecording(); 
                        }
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.android.music.musicservicecommand");
            iFilter.addAction(Intent.ACTION_SHUTDOWN);
            registerReceiver(mMusicCommandListener, iFilter);
        }
    }
    
    /**
     * A voice-command broadcast whose "command" extra is "stop" saves the recording when the
     * service is not idle.
     */
    private void registerStopAlarmListener() {
        if (mStopFromAlarmReceiver == null) {
            mStopFromAlarmReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if ("com.sec.android.app.voicecommand".equals(intent.getAction())) {
                        if ("stop".equals(intent.getStringExtra("command"))) {
                            if (mRecorderServiceState!=STATE_RECORDER_IDLE){
                                saveRecording();
                            }
                        }
                    }
                }
            };

            IntentFilter iFilter = new IntentFilter();
            iFilter.addAction("com.sec.android.app.voicecommand");
            registerReceiver(mStopFromAlarmReceiver, iFilter);
        }

    }

    private void unregisterAlarmListner(){
        if (mStopFromAlarmReceiver != null) {
            unregisterReceiver(mStopFromAlarmReceiver);
            mStopFromAlarmReceiver = null;
        }
    }
    
    private void unregisterMusicCommandListener() {
        if (mMusicCommandListener != null) {
            unregisterReceiver(mMusicCommandListener);
            mMusicCommandListener = null;
        }
    }

    private RemoteViews createRecordRemoteViews() {
        RemoteViews remoteRecordViews = new RemoteViews(getPackageName(), R.layout.remote_view_voicerecord);
        return remoteRecordViews;
    }
    
    /**
     * The content intent opens VoiceRecorder, and CLEAR_TOP with SINGLE_TOP reuses an existing
     * instance. The broadcast PendingIntents share one request code but have different actions, so
     * each is a separate PendingIntent. The layout's record, pause and save buttons send the
     * actions that mNotificationManagerEventReceiver handles.
     */
    private void setupRecordRemoteButtons(RemoteViews aRemoteViews) {

        Intent notificationIntent = new Intent(this, VoiceRecorder.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentPI = PendingIntent.getActivity(this, 117506049, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        
        PendingIntent pendingRec = PendingIntent.getBroadcast(this, 117506049, new Intent("com.sec.android.app.voicerecorder.rec"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingPause = PendingIntent.getBroadcast(this, 117506049, new Intent("com.sec.android.app.voicerecorder.rec_pause"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingSave = PendingIntent.getBroadcast(this, 117506049, new Intent("com.sec.android.app.voicerecorder.rec_save"), PendingIntent.FLAG_IMMUTABLE);
        PendingIntent pendingSweepLeft = PendingIntent.getBroadcast(this, 117506049, new Intent("com.sec.android.app.voicerecorder.sweep_left"), PendingIntent.FLAG_IMMUTABLE);

        aRemoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_launch, contentPI);
        aRemoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_record, pendingRec);
        aRemoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_pause, pendingPause);
        aRemoteViews.setOnClickPendingIntent(R.id.quickpanel_voicerecord_save, pendingSave);
    }
    
    /**
     * Builds the base notification with icon, timestamp and app-name ticker. Its contentIntent
     * wraps an empty Intent; taps are handled by the RemoteViews click targets set in
     * setupRecordRemoteButtons.
     */
    private Notification makeRecNotification() {
        Notification notification = new Notification(R.drawable.icon, null, System.currentTimeMillis());
        notification.contentIntent = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE);
        notification.tickerText = getResources().getText(R.string.app_name);
        return notification;
    }

    /**
     * Shows the notification in the recording form when recording, and in the paused form in every
     * other state, including idle. It then marks the notification as shown for the locale-change
     * handler.
     */
    public boolean registerNotification() {
        if(mNotificationManager == null) {
            mNotificationManager = (NotificationManager)getSystemService(NOTIFICATION_SERVICE);
        }
        
        if (mRecorderServiceState == STATE_RECORDER_REC) {
            pressRec();
        } else {
            pressRecPause();
        }
        
        isRegisteredRemoteView = true;
        
        return true;
    }

    /**
     * The running chronometer counts from mRemoteStartTime, which start and resume set to the
     * pause-adjusted base, so it shows recorded time. notify and startForeground use the same id,
     * so one notification also keeps the service in the foreground. Each call rebuilds and reposts
     * it.
     */
    private void pressRec() {
        if(remoteViews == null) remoteViews = createRecordRemoteViews();
        setupRecordRemoteButtons(remoteViews);

        remoteViews.setChronometer(R.id.quickpanel_time, mRemoteStartTime, null, true);
        remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record, View.GONE);
        remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_pause, View.VISIBLE);
        remoteViews.setTextViewText(R.id.quickpanel_voicerecord_description, getString(R.string.quickpanel_rec));
        remoteViews.setTextColor(R.id.quickpanel_voicerecord_description, Color.RED);

        Notification notification = makeRecNotification();
        notification.contentView = remoteViews;
        mNotificationManager.notify(117506049, notification);
        startForeground(117506049, notification);
    }

    private void pressRecPause() {
        if(remoteViews == null) remoteViews = createRecordRemoteViews();
        // A stopped chronometer shows now minus its base. Setting the base to now minus the
        // recorded time makes it display the time at the pause. For example: base 4000, paused at
        // 9000, now 12000. This gives 7000, and the display shows 5000.
        mRemoteStartTime = SystemClock.elapsedRealtime() - mRemotePauseTime + mBaseTime;
        setupRecordRemoteButtons(remoteViews);
        
        remoteViews.setChronometer(R.id.quickpanel_time, mRemoteStartTime, null, false);
        remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_record, View.VISIBLE);
        remoteViews.setViewVisibility(R.id.quickpanel_voicerecord_pause, View.GONE);
        remoteViews.setTextViewText(R.id.quickpanel_voicerecord_description, getString(R.string.paused));
        remoteViews.setTextColor(R.id.quickpanel_voicerecord_description, Color.WHITE);

        Notification notification = makeRecNotification();
        notification.contentView = remoteViews;
        mNotificationManager.notify(117506049, notification);
        startForeground(117506049, notification);
    }

    /**
     * Cancels the shared notification id and leaves the foreground state, removing the
     * notification. The locale-change handler then stops rebuilding it. Always returns true.
     */
    public boolean hideNotification() {
        NotificationManager manager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancel(117506049);
        stopForeground(true);
        
        isRegisteredRemoteView = false;
        
        return true;
    }
    
    /**
     * Passes flag 4 to StatusBarManager.disable while recording. The null check covers a device
     * without that service.
     */
    private void disableAlertSound() {
        StatusBarManager statusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBarManager != null) {
            statusBarManager.disable(4);
        }
    }
    
    /**
     * DISABLE_NONE clears whatever disableAlertSound set.
     */
    private void enableAlertSound() {
        StatusBarManager statusBarManager = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
        if (statusBarManager != null) {
            statusBarManager.disable(StatusBarManager.DISABLE_NONE);
        }
    }
    
    /**
     * Permanent or transient loss of focus saves a recording that is active or paused. Ducking and
     * regaining focus are ignored, so regaining focus does not restart recording.
     */
    private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
        public void onAudioFocusChange(int focusChange) {
            Log.d(TAG, "onAudioFocusChange - focusChange : " + focusChange);
            
            switch (focusChange) {
            case AudioManager.AUDIOFOCUS_LOSS:
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
                if (getRecorderServiceState() == STATE_RECORDER_REC
                        || getRecorderServiceState() == STATE_RECORDER_PAUSED) {
                    saveRecording();
                }
                break;
            case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK:
                break;
            case AudioManager.AUDIOFOCUS_GAIN:
                break;
            }
        }
    };
    
    /**
     * Each helper shows one string resource as a long toast. saveRecording chooses among this one,
     * the MMS-limit toast and the saved toast.
     */
    public void showStopDueToIncomingCall() {
        Toast.makeText(this, getString(R.string.call_auto_save), Toast.LENGTH_LONG).show();
    }
    
    public void showStopDueToMmsLimit() {
        Toast.makeText(this, getString(R.string.msg_recording_mms_limit), Toast.LENGTH_LONG).show();
    }

    public void showMemoryFull() {
        Toast.makeText(this, getString(R.string.Memory_Full), Toast.LENGTH_LONG).show();
    }
    
    public void showSaveToast() {
        Toast.makeText(this, getString(R.string.Saved), Toast.LENGTH_LONG).show();        
    }
    
    public void showSaveFailedToast() {
        Toast.makeText(this, getString(R.string.recording_failed), Toast.LENGTH_LONG).show();
    }
}
