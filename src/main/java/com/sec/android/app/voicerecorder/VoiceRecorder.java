/*
 * Drives a voice-recorder screen whose recording runs in a bound service, so the activity mostly
 * mirrors and steers that service. onCreate binds the service, and onServiceConnected calls
 * handleServiceConnected. That method converts the service's state code into mRecordingState (0
 * idle, 1 recording, 2 paused) and redraws through changeState. Button clicks go through onClick
 * to doStart, doPause, doResume, doStop and doCancel; each calls the service and then changeState.
 * Handler runnables poll the duration every 100 ms, step the disc animation each second, blink the
 * time while paused and retry binding. Broadcast receivers react to service commands, battery,
 * media, shutdown and other players, and a messenger launch changes file-size limits and what
 * happens after a file is saved.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

/**
 * The activity is its own click and touch listener for every control button, and also the settings
 * observer, so storage-setting changes arrive in OnVRSettingChanged.
 */
public class VoiceRecorder extends Activity implements View.OnClickListener, View.OnTouchListener,
        VRSettings.OnVRSettingChangedObserver {

    private final String TAG = "VoiceRecorder";

    /**
     * initializeViews fills this with six image views, two digits per unit with the tens digit
     * first, and refreshTimeView draws into them.
     */
    private ImageView[] timeView; // hour, min, sec
    private ImageView diskView;
    private ImageView shadow;
    private ImageView mRecStateImage;
    private VRButton mRecordButton;
    private VRButton mStopButton;
    private VRButton mPauseButton;
    private VRButton mListButton;
    private VRButton mCancelButton;
    
    /**
     * These are the two separators between the hour, minute and second digit pairs; drawColonView
     * repaints them after state changes and layout rebuilds.
     */
    private ImageView[] RecTimeColonImageView;

    /**
     * prepareNewRecording sets mFileName from VRUtil.createNewFileName, or refreshViewData takes
     * it from the service title. Each createFilePath call rewrites mFilePath, and the no-service
     * fallbacks in doStop, doPause, doResume and doCancel delete the file at that path.
     */
    public String mFileName;
    public String mFilePath;
    
    private TableLayout idleTable, msgTable;
    private LinearLayout idlePanel, mRecPanel, mMsgPanel, mRecTimePanel;

    /**
     * The field is null until onServiceConnected and again after onServiceDisconnected, so most
     * calls check it first; doStart treats null as a cue to start the bind retry timer.
     */
    private IVRRecordService mService = null;

    /**
     * One static toast is reused: each message replaces it, and the cancel before show clears a
     * toast already queued on it.
     */
    private static Toast mtoast = null;
    
    private AlertDialog mLowBtteryPopup = null;
    private AlertDialog mCancelPopup = null;
    
    /**
     * onDestroy sets this to null, so startBindTimer, startRecTimer and stopRecTimer each create a
     * new Handler when they find it missing.
     */
    private Handler mMainHandler = new Handler();

    private static boolean mbStart = false;

    private BroadcastReceiver mServiceStateListener = null;
    private BroadcastReceiver mBatteryReceiver = null;
    //for PowerManager wake-lock
    private PowerManager.WakeLock wakeLock;

    /**
     * This flag records whether wakeLock is currently held, which lets enableWakeLock and
     * disableWakeLock be called repeatedly from changeState without double acquiring or releasing.
     */
    private boolean mLocked = false;
    /**
     * These two flags keep a second low-battery dialog or cancel dialog from being stacked over
     * one already showing; each dialog's buttons reset its flag.
     */
    private boolean mPopupLowBattShow = false;
    private boolean mCancelPopupShow = false;
    /**
     * checkLowBattery sets this flag once the battery check fails, and postProcessFileSaving then
     * skips opening the player or list.
     */
    private boolean mFromLowBatt = false;
    private boolean mExitFlag = false;
    /**
     * This is true when the current stop or cancel came from the user. The idle command in
     * mServiceStateListener checks it so post-processing does not run a second time after the stop
     * button.
     */
    private boolean mUserStopped = false;
    /**
     * In messenger mode this marks that the service's current recording belongs to this session,
     * so a later reconnect or cancelled child activity does not stop it.
     */
    private boolean mMmsRecordingStarted = false;
    /**
     * onClick sets this click guard for one second and keyHandler clears it; onTouch consumes
     * touches while it is set.
     */
    private boolean mKeyPressing = false;
    /**
     * onBackPressed sets this flag so that record, pause and list clicks arriving while the
     * activity finishes are ignored.
     */
    private boolean isBackKeyPressed = false;

    private TextView mFileNameView, mFileNameView_msg, mFileSizeView_msg;

    // 0: idle, 1: recording, 2: paused
    private int mRecordingState = 0;
    /**
     * This index steps the disc animation through six frames; stepAnimationRecImage advances it
     * and wraps it back to 0.
     */
    private int mRecStateIndex = 0;

    /**
     * The recording length in milliseconds, read from the service. A value under 1000 makes back,
     * onPause in messenger mode and other players' stop commands cancel instead of save, and it
     * makes onTouch swallow pause and stop touches.
     */
    private long mDuration = 0;
    /**
     * The byte limit passed to initRecording: the messenger's remaining size in MMS mode, or the
     * capped free storage otherwise. getSizeString also uses it for the total shown in the size
     * label.
     */
    private long mMessengerSize;
    /**
     * 0xFFFFFFFFL is 4294967295 bytes, the largest unsigned 32-bit value. doStart clamps the
     * normal-mode free-space figure to it, so 6 GB of free space is passed as 4294967295.
     */
    private static final long MAX_VOICE_FILE_SIZE = 0xFFFFFFFFL;

    /**
     * The stop button and the rec_stop broadcast set this static flag, and doStart clears it.
     * While it is set, the idle command handler skips its own stop and post-processing.
     */
    private static boolean mDoNotGoToActivityVoicePlayer = false;

    private ImageView mLeftDiskImage = null;
    private ImageView mRightDiskImage = null;

    /**
     * mServiceStateListener sets this from the FROM_MESSENGER extra of a duration-full broadcast,
     * and postProcessFileSaving reads it, then resets it to false.
     */
    private static boolean mIsFromMessenger = false;

    /**
     * This keeps startRecTimer from posting a second copy of the time and disc runnables while
     * they are already scheduled.
     */
    private boolean mTimerActive = false;

    /**
     * The left disc shows frame mRecStateIndex and the right disc the following frame, both taken
     * modulo 6.
     */
    private int[] mDiskImages = { R.drawable.voice_rec_disc_01, 
            R.drawable.voice_rec_disc_02, R.drawable.voice_rec_disc_03, 
            R.drawable.voice_rec_disc_04,   R.drawable.voice_rec_disc_05, 
            R.drawable.voice_rec_disc_06 };

    /**
     * Index 0 is the dim indicator used while idle or paused; during recording
     * stepAnimationRecImage alternates between the two images.
     */
    private int[] mRecStateImages = {
            R.drawable.voice_rec_info_rec_dim, 
            R.drawable.voice_rec_info_rec  };

    
    /**
     * This static counter adds 250 ms on each bind retry in mBindServiceRunner, and startBindTimer
     * resets it to 0.
     */
    private static int DELAY_TIME = 0;

    /**
     * Both receivers are registered before the early-exit checks, so onDestroy finds them
     * registered even when the activity finishes at once without building a layout.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        Log.v(TAG, "onCreate E");
        
        registerStatusReceiver();
        registerServiceStateListener();

        // When the media scanner is running or a call is active, the activity shows a toast and
        // finishes without binding the service or inflating views.
        if (VRUtil.checkMediaScannerRunning(getContentResolver())) {
            mtoast = Toast.makeText(this, R.string.media_scanning, Toast.LENGTH_SHORT);
            mtoast.show();
            finish();
            
        } else if (VRUtil.isCallInProgress(this)) {
            mtoast = Toast.makeText(this, getString(R.string.no_play_or_rec_during_call),
                    Toast.LENGTH_SHORT);
            mtoast.cancel();
            mtoast.show();
            finish();

        } else {

            // Binding completes asynchronously, so mService stays null here; onServiceConnected
            // later performs the first state sync through handleServiceConnected.
            VRUtil.bindToService(this, mServiceConnection);
           
            if (VRUtil.isLandscape(this)) {
                setContentView(R.layout.voice_recorder_land);
            } else {
                setContentView(R.layout.voice_recorder);
            }

            // The observer must be registered before the MMS and storage values are initialised,
            // so later changes to them reach OnVRSettingChanged.
            VRSettings.getVRSettings(this).setOnVRSettingChangedObserver(this);
            VRSettings.getVRSettings(this).initMmsMode();
            VRSettings.getVRSettings(this).InitInternalStorageSelected();
            
            // initializeViews has to run before refreshTimeView, because it creates the timeView
            // array that refreshTimeView writes into.
            initializeViews();
            refreshTimeView(0, 0, 0);
        }        
    }

    /**
     * The scanner and call checks run again because either condition can start while the activity
     * is in the background.
     */
    @Override
    public void onResume() {
        
        Log.v(TAG, "onResume E");
        super.onResume();

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        if (VRUtil.checkMediaScannerRunning(getContentResolver())) {
            mtoast = Toast.makeText(this, R.string.media_scanning, Toast.LENGTH_SHORT);
            mtoast.show();
            finish();
        } else if (VRUtil.isCallInProgress(this)) {
            mtoast = Toast.makeText(this, getString(R.string.no_play_or_rec_during_call),
                    Toast.LENGTH_SHORT);
            mtoast.cancel();
            mtoast.show();
            finish();
        } else {

            // The service's code 1 means idle, so for any other state the notification raised in
            // onPause is hidden now that the screen is visible again.
            try {
                if (mService != null) {
                    int state = mService.getRecorderServiceState();
                    if (state != 1) {
                        mService.hideNotification();
                    }
                }
            } catch (RemoteException e) {
                VRUtil.printException(TAG, e);
            }

            // On the first resume the binding is usually still pending, so this runs only when
            // coming back to an already bound service; the connection callback covers the other
            // case.
            if (mService != null) {
                handleServiceConnected();
            }

            // The battery receiver registered here is removed again by unregisterReceivers in
            // onPause, so the pair stays balanced across resume and pause.
            checkLowBattery();
            VRUtil.checkMemory(this);
            registerbatteryStateListener();

            Log.v(TAG, "onResume X");

            super.onResume();
        }
    }

    /**
     * Re-syncs the screen with the service after binding or resuming. It reads the service state
     * and duration, sets mRecordingState, then either redraws the running or paused time or
     * prepares a new idle recording. If the remote call fails, the state stays 1, so the screen
     * falls back to idle.
     */
    private void handleServiceConnected() {
        Log.v(TAG, "handleServiceConnected E");

        // service state: 0 recording, 1 idle, 2 paused
        int recorderServiceState = 1;

        try {
            recorderServiceState = mService.getRecorderServiceState();
            mDuration = mService.getDuration();
            Log.v(TAG, "handleServiceConnected(). recorderServiceState = "
                    + recorderServiceState);
        } catch (RemoteException e) {
            VRUtil.printException(TAG, e);
        }

        // The service codes are translated into the activity's codes: service 0 becomes 1
        // (recording), service 1 becomes 0 (idle) and service 2 stays 2 (paused). Unknown codes
        // leave mRecordingState unchanged.
        switch (recorderServiceState) {
        case 0:
            mRecordingState = 1;
            break;

        case 1:
            mRecordingState = 0;
            break;

        case 2:
            mRecordingState = 2;
            break;

        default:
            break;
        }

        // In messenger mode a session starts idle. If the service is busy before this activity
        // started anything, that recording is saved with doStop(false), marked as user-stopped,
        // and a fresh file name is prepared.
        if (isFromMessenger()) {

            Log.v(TAG, "handleServiceConnected - isFromMessenger true");

            if (mMmsRecordingStarted == false && recorderServiceState != 1) {
                doStop(false);
                mUserStopped = true;
                prepareNewRecording();
                return;
            }

            mMmsRecordingStarted = true;
        }

        // This second switch redraws from the service code; state 1 goes through
        // prepareNewRecording so a new file name is ready for the next recording.
        switch (recorderServiceState) {
        case 0:
            refreshRecordingTimeFromService();

            drawColonView();

            changeState(1);
            break;

        case 1:
            prepareNewRecording();
            break;

        case 2:
            refreshRecordingTimeFromService();
            changeState(2);
            break;

        default:
            break;
        }
    }

    /**
     * Leaving the screen keeps a normal recording running in the background behind a notification.
     * A messenger recording is instead stopped, or cancelled first if it is under one second long.
     */
    @Override
    public void onPause() {
        super.onPause();
        Log.v(TAG, "onPause"); 

        // Dismissing the dialog also resets its flag, so checkLowBattery can show it again on the
        // next resume.
        if (mLowBtteryPopup != null) {
            mLowBtteryPopup.dismiss();
            mPopupLowBattShow = false;
        }

        if ((mRecordingState == 1) || 
                (mRecordingState == 2)) {

            // The notification is registered only while the service is not idle (code 1), so a
            // stopped recorder leaves no notification behind.
            if (isFromMessenger() == false) {

                try {
                    if (mService != null) {
                        int state = mService.getRecorderServiceState();
                        if (state != 1) {
                            mService.registerNotification();
                        }
                    }
                } catch (RemoteException e) {
                    VRUtil.printException(TAG, e);
                }

            } else {
                try {
                    if (mService != null) {
                        int state = mService.getRecorderServiceState();
                        if (state != 1) {

                            // A messenger recording shorter than one second is discarded with
                            // doCancel rather than kept as a file.
                            if (mDuration < 1000) {
                                Log.e(TAG, "onPause - duration < 1000");
                                doCancel();
                            }

                            doStop(false);
                        }
                    }
                } catch (RemoteException e) {
                    VRUtil.printException(TAG, e);
                }
            }
        }

        // This removes only the battery and media receiver; mStatusReceiver and
        // mServiceStateListener stay registered until onDestroy.
        unregisterReceivers();

        VRSettings.getVRSettings(this).setInternalStorageSelected(
                VRSettings.getVRSettings(this).getInternalStorageSelected());
    }

    /**
     * Teardown order matters here. Timers and the wake lock are stopped while mMainHandler still
     * exists, pending bind and pause runnables are removed before the handler is dropped, and the
     * long-lived receivers are unregistered last.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.v(TAG, "onDestroy");

        if (null != mCancelPopup) {
            mCancelPopup.dismiss();
            mCancelPopupShow = false;
        }

        // stopRecTimer removes the time and disc runnables so they cannot run against views of a
        // destroyed activity.
        stopRecTimer();
        disableWakeLock();
        VRUtil.unbindFromService(this);
        VRSettings.getVRSettings(this).clear();

        mBatteryReceiver = null;
        // These removals catch a bind retry or pause blink still queued at destroy time.
        mMainHandler.removeCallbacks(mBindServiceRunner);
        mMainHandler.removeCallbacks(mPauseAnimationRunner);
        mMainHandler= null;
        
        unRegisterStatusReceiver();
        
        if (null != mServiceStateListener) {
            unregisterReceiver(mServiceStateListener);
            mServiceStateListener = null;
        }
    }

    /**
     * Runs after a recording has been saved. A messenger launch opens the saved file in
     * ActivityVoicePlayer with request code 0, and its RESULT_OK later returns the file to the
     * caller. A normal launch opens the clip list with request code 10 when the stop came from the
     * user. Nothing happens after a low-battery stop.
     */
    private void postProcessFileSaving() {
        
        // After a low-battery stop the flag also keeps mIsFromMessenger set, because the reset
        // below is skipped.
        if (!mFromLowBatt) {

            if (isFromMessenger() == true) {

                // launched from Messaging: play back the saved file
                String filePath = createFilePath().replace(".tmp", "");

                Intent intent = new Intent(this, ActivityVoicePlayer.class);
                intent.putExtra("path", filePath);
                intent.putExtra("title", mFileName);
                startActivityForResult(intent, 0);

            } else {

                // mIsFromMessenger is true only after a messenger duration-full broadcast; in that
                // case the list is not opened for a normal-mode screen.
                if (mUserStopped == true && mIsFromMessenger == false) {
                    Intent intent = new Intent(this, ActivityVoiceClip.class);
                    startActivityForResult(intent, 10);
                }
            }

            mIsFromMessenger = false;
        }
    }

    /**
     * Starts a recording from idle. With no service yet, it schedules bind retries, and
     * mBindServiceRunner calls doStart again once bound. Otherwise it checks for a call and free
     * storage, chooses the size and time limits, then calls initRecording followed by
     * startRecording. Only when both succeed does it switch to the recording state.
     */
    public void doStart() {

        Log.v(TAG, "doStart E");

        // A tap before binding completes is not lost: the bind timer replays it after connection,
        // or finishes the activity after about a second.
        if (mService == null) {
            startBindTimer();

        } else if (mRecordingState != 1 &&
                mRecordingState != 2) {

            // A call in progress blocks recording with a toast; the state stays idle.
            if (VRUtil.isCallInProgress(this)) {
                mtoast = Toast.makeText(this, getString(R.string.no_play_or_rec_during_call),
                        Toast.LENGTH_SHORT);
                mtoast.cancel();
                mtoast.show();
                return;
            }

            mUserStopped = false;
            mDoNotGoToActivityVoicePlayer = false;

            // checkAvailableStorage receives the selected storage (internal or external); when
            // there is no room, a Memory_Full toast is shown and nothing is started.
            if (VRUtil.checkAvailableStorage(VRSettings.getVRSettings(this)
                    .getInternalStorageSelected())) {

                refreshTimeView(0, 0, 0);
                boolean isMms = false;

                if (isFromMessenger() == true || VRSettings.getVRSettings(this).getMmsMode()) {
                    isMms = true;
                }

                // The value stays -1 in MMS mode; only normal mode reads the configured record
                // time from the settings.
                int recordTime_mills = -1;
                if (isMms) {
                    mMessengerSize = VRUtil.getRemainSize(this);

                } else {
                    // VRUtil.avaliableSize is clamped in place, so the clamped value is also what
                    // other readers of that field see afterwards.
                    if (VRUtil.avaliableSize > MAX_VOICE_FILE_SIZE) {
                        VRUtil.avaliableSize = MAX_VOICE_FILE_SIZE;
                    }
                    mMessengerSize = VRUtil.avaliableSize;
                    recordTime_mills = VRSettings.getVRSettings(this).getRecordTime();
                    Log.d(TAG, "doStart() - normal mode. remain size2= " + mMessengerSize
                            + ", mRecordingTime = " + recordTime_mills);
                }

                // The temporary .amr.tmp path comes from createFilePath, which also updates
                // mFilePath for the no-service cleanup paths.
                try {
                    boolean ret = mService.initRecording(createFilePath(),
                                        mFileName, 1, isMms, isFromMessenger(),
                                        mMessengerSize, recordTime_mills);

                    if (ret == true) {
                        ret = mService.startRecording();
                        
                    } else {
                        Log.e(TAG, "doStart() - Recording initializing failed! Cancel recording.");
                        mtoast = Toast.makeText(this, R.string.recording_failed, 
                                Toast.LENGTH_SHORT);
                        mtoast.cancel();
                        mtoast.show();
                        changeState(0);
                    }
                    
                    if (ret == true) {
                        changeState(1);
                        
                    } else {
                        mtoast = Toast.makeText(this, R.string.recording_failed, Toast.LENGTH_SHORT);
                        mtoast.cancel();
                        mtoast.show();
                    }
                    
                    Log.v(TAG, "doStart X");

                } catch (RemoteException e) {
                    VRUtil.printException(TAG, e);
                }

            } else {

                Log.d(TAG, "doStart - memory Full.");
                mtoast = Toast.makeText(this, R.string.Memory_Full, Toast.LENGTH_SHORT);
                mtoast.cancel();
                mtoast.show();
                Log.v(TAG, "doStart X");
            }
        } else {
            Log.e(TAG, "doStart() - current State is Recording or puase.");
        }
    }

    /**
     * Saves the current recording. The argument also becomes mUserStopped, so a stop with true
     * suppresses the second post-processing pass that the idle command would otherwise start. If
     * the remote save throws, the method returns without touching the UI.
     */
    public void doStop(boolean saveAndStartList) {

        Log.v(TAG, "doStop E");

        mUserStopped = saveAndStartList;

        // In the idle state there is nothing to save, so this branch only logs.
        if (mRecordingState == 0) {
            Log.e(TAG, "doStop - current state is stop");

        } else if (mService == null) {
            // Without a service the recording cannot be finalised, so the partial temporary file
            // is deleted and the screen reset to idle.
            Log.e(TAG, "doStop - mService is null");
            changeState(0);
            if (mFilePath != null) {
                File fs = new File(mFilePath);
                fs.delete();
            }

        } else {
            try {
                mService.saveRecording();
            } catch (RemoteException e) {
                VRUtil.printException(TAG, e);
                return;
            }

            // The UI goes idle right after the save request. The service's later idle command then
            // runs prepareNewRecording for the next file name.
            changeState(0);

            // With true, postProcessFileSaving runs here directly, and
            // mDoNotGoToActivityVoicePlayer or mUserStopped keeps the idle command from doing it
            // again.
            if (saveAndStartList) {
                Log.v(TAG, "doStop launch list");
                postProcessFileSaving();
            }

            Log.v(TAG, "doStop X");
        }
    }

    /**
     * Pauses a running recording; calls from any state other than 1 only log. The UI is left
     * unchanged if the remote pause throws.
     */
    public void doPause() {

        Log.v(TAG, "doPause E");

        if (mRecordingState != 1) {
            Log.e(TAG, "doPause - current state is paused or stopped");

        } else if (mService == null) {
            Log.e(TAG, "doPause - mService is null");
            changeState(0);

            if (mFilePath != null) {
                File fs = new File(mFilePath);
                fs.delete();
            }

        } else {
            try {
                mService.pauseRecording();
            } catch (RemoteException e) {
                VRUtil.printException(TAG, e);
                return;
            }

            // This starts the 500 ms blink loop of mPauseAnimationRunner, which keeps reposting
            // itself only while the state stays 2.
            mMainHandler.postDelayed(mPauseAnimationRunner, 500);

            // changeState(2) must come before the time refresh: refreshRecordingTimeFromService
            // skips redrawing an unchanged duration unless the state is 2, so this order makes the
            // paused time always get drawn.
            changeState(2);
            refreshRecordingTimeFromService();

            Log.v(TAG, "doPause X");
        }
    }

    /**
     * Resumes only from the paused state. changeState(1) restarts the timers and wake lock, and on
     * its next run the blink runner sees state 1, shows the time panel and stops reposting.
     */
    public void doResume() {

        Log.v(TAG, "doResume E");

        if (mRecordingState != 2) {
            Log.e(TAG, "doResume - current state is not pause");

        } else if (mService == null) {
            Log.e(TAG, "doResume - mService is null");
            changeState(0);

            if (mFilePath != null) {
                File fs = new File(mFilePath);
                fs.delete();
            }

        } else {
            try {
                mService.resumeRecording();
            } catch (RemoteException e) {
                VRUtil.printException(TAG, e);
                return;
            }

            changeState(1);

            Log.v(TAG, "doResume X");
        }
    }

    /**
     * Discards the current recording; from idle it does nothing. mUserStopped is set before the
     * remote cancel so that the service's resulting idle command does not open the player or list.
     */
    public void doCancel() {

        Log.v(TAG, "doCancel E");

        if (mRecordingState != 0) {
            if (mService == null) {
                Log.e(TAG, "doCancel - mService is null");
                changeState(0);

                if (mFilePath != null) {
                    File fs = new File(mFilePath);
                    fs.delete();
                }

            } else {
                // The size label is refreshed from the service before a new file name is prepared.
                try {
                    mUserStopped = true;
                    mService.cancelRecording();

                    String fileSize = getSizeString();
                    mFileSizeView_msg.setText(fileSize);
                    
                } catch (RemoteException e) {
                    VRUtil.printException(TAG, e);
                    return;
                }

                // prepareNewRecording makes a new file name and calls changeState(0), which also
                // stops the timers and releases the wake lock.
                prepareNewRecording();

                Log.v(TAG, "doCancel X");
            }
        }
    }

    /**
     * The single place that rearranges panels, buttons, timers, wake lock and indicator for a
     * state. MMS mode, from a messenger launch or from settings, first refreshes the name and size
     * labels. Values other than 0, 1 and 2 change only those labels.
     */
    private void changeState(int newState) {

        Log.v(TAG, "changeState E. state : " + newState);

        boolean isMms = false;

        if (isFromMessenger() == true || VRSettings.getVRSettings(this).getMmsMode()) {
            isMms = true;
        }

        // The MMS labels are updated for every state, including repeated calls with the same state
        // after a rotation.
        if (isMms) {
            mFileNameView_msg.setText(mFileName);
            mFileSizeView_msg.setText(getSizeString());
        }

        // Idle shows the disc and hides the shadow, stops the timers and releases the wake lock.
        // It also hides the recording panel and zeroes the time display.
        switch (newState) {
        case 0:

            diskView.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.GONE);
            stopRecTimer();
            disableWakeLock();
            mRecPanel.setVisibility(View.GONE);

            mRecordButton.setEnabled(true);
            mRecordButton.setImageAndText(R.drawable.voice_rec_control_rec, R.string.record);

            // A messenger launch shows the message panel in place of the idle panel; MMS mode
            // chosen in settings keeps the idle panel but uses the message table.
            if (isFromMessenger()) {
                idlePanel.setVisibility(View.GONE);
                mMsgPanel.setVisibility(View.VISIBLE);

                idleTable.setVisibility(View.GONE);
                msgTable.setVisibility(View.VISIBLE);  

            } else {
                idlePanel.setVisibility(View.VISIBLE);
                mMsgPanel.setVisibility(View.GONE);

                if (isMms == true) {
                    idleTable.setVisibility(View.GONE);
                    msgTable.setVisibility(View.VISIBLE);

                } else {
                    idleTable.setVisibility(View.VISIBLE);
                    msgTable.setVisibility(View.GONE);
                }
            }

            mRecStateImage.setBackgroundResource(mRecStateImages[0]);

            refreshTimeView(0, 0, 0);
            
            drawColonView();
            
            // The field is set last; the runnables that read it are only posted here, so they run
            // after the assignment.
            mRecordingState = 0;
            break;

        // Recording hides the disc and starts the 100 ms time updater and the one-second disc
        // animation. It also acquires the dim-screen wake lock and sets the pause button to its
        // pause image.
        case 1:
            diskView.setVisibility(View.GONE);
            shadow.setVisibility(View.VISIBLE);
            
            drawColonView();
            
            startRecTimer();
            enableWakeLock();
            stepAnimationRecImage();

            try {
                if (mService != null) {
                    mFileNameView.setText(mService.getTitle());
                    mFileNameView_msg.setText(mService.getTitle());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            idlePanel.setVisibility(View.GONE);
            mMsgPanel.setVisibility(View.GONE);
            mRecPanel.setVisibility(View.VISIBLE);

            mPauseButton.setEnabled(true);
            mPauseButton.setImageAndText(R.drawable.voice_rec_control_pause, R.string.pause);

            if (isMms == true) {

                idleTable.setVisibility(View.GONE);
                msgTable.setVisibility(View.VISIBLE);
            } else {
                idleTable.setVisibility(View.VISIBLE);
                msgTable.setVisibility(View.GONE);
            }

            mRecStateImage.setBackgroundResource(mRecStateImages[1]);

            // The runnables posted by startRecTimer run later on the main looper, after this
            // assignment, so they see state 1 and keep going.
            mRecordingState = 1;

            break;

        // Paused stops the timers and wake lock but keeps the recording panel shown. The pause
        // button switches to the record image, because pressing it now resumes.
        case 2:

            try {
                if (mService != null) {
                    mFileNameView.setText(mService.getTitle());
                    mFileNameView_msg.setText(mService.getTitle());
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }

            diskView.setVisibility(View.VISIBLE);
            shadow.setVisibility(View.GONE);
            stopRecTimer();
            disableWakeLock();

            idlePanel.setVisibility(View.GONE);
            mMsgPanel.setVisibility(View.GONE);
            mRecPanel.setVisibility(View.VISIBLE);

            mPauseButton.setEnabled(true);
            mPauseButton.setImageAndText(R.drawable.voice_rec_control_rec, R.string.record);
            if (isMms) {
                idleTable.setVisibility(View.GONE);
                msgTable.setVisibility(View.VISIBLE);
            } else {
                idleTable.setVisibility(View.VISIBLE);
                msgTable.setVisibility(View.GONE);
            }

            mRecStateImage.setBackgroundResource(mRecStateImages[0]);

            mRecordingState = 2;
            break;

        default:
            break;
        }
    }

    /**
     * Looks up every view from the current layout and wires the buttons. It must run after each
     * setContentView, in onCreate and onConfigurationChanged, because every view field points into
     * the layout that was last inflated.
     */
    public void initializeViews() {

        Log.v(TAG, "initializeViews E");
        idlePanel = findViewById(R.id.idle_record);
        mRecPanel = findViewById(R.id.rec_record);
        mMsgPanel = findViewById(R.id.msg_record);
        mRecTimePanel = findViewById(R.id.RecTimeLayout);
        idleTable = findViewById(R.id.idleTable);
        msgTable = findViewById(R.id.msgTable);

        timeView = new ImageView[6];
        timeView[0] = findViewById(R.id.RecTimeHour1ImageView);
        timeView[1] = findViewById(R.id.RecTimeHour2ImageView);
        timeView[2] = findViewById(R.id.RecTimeMin1ImageView);
        timeView[3] = findViewById(R.id.RecTimeMin2ImageView);
        timeView[4] = findViewById(R.id.RecTimeSec1ImageView);
        timeView[5] = findViewById(R.id.RecTimeSec2ImageView);

        RecTimeColonImageView = new ImageView[2];
        RecTimeColonImageView[0] = findViewById(R.id.RecTimeColon1ImageView);
        RecTimeColonImageView[1] = findViewById(R.id.RecTimeColon2ImageView);

        diskView = findViewById(R.id.VoiceShadowImageView);
        shadow = findViewById(R.id.shadow);
        mRecStateImage = findViewById(R.id.RecStateImageView);

        // assign each button with corresponding view
        if (isFromMessenger()) {
            // A messenger launch uses the message panel's record button, so mRecordButton refers
            // to a different view depending on how the activity was started.
            mRecordButton = findViewById(R.id.MessageRecBT);
        } else {
            mRecordButton = findViewById(R.id.RecBT);
        }
        mRecordButton.setImageAndText(R.drawable.voice_rec_control_rec, R.string.record);

        mListButton = findViewById(R.id.ListBT);
        mListButton.setImageAndText(R.drawable.voice_rec_control_list, R.string.list);

        mFileNameView = findViewById(R.id.RecTitleTextView);
        mFileNameView_msg = findViewById(R.id.RecTitleTextView_msg);
        mFileSizeView_msg = findViewById(R.id.RecSizeTextView_msg);

        mStopButton = findViewById(R.id.stopButton);
        mPauseButton = findViewById(R.id.pauseButton);
        mCancelButton = findViewById(R.id.cancelButton);

        mStopButton.setImageAndText(R.drawable.voice_rec_control_stop, R.string.stop);
        mPauseButton.setImageAndText(R.drawable.voice_rec_control_pause, R.string.pause);
        mCancelButton.setImageAndText(R.drawable.voice_rec_control_cancel, R.string.Cancel);

        // Listening Record/Pause Button
        mRecordButton.setOnTouchListener(this);
        // Each button gets both listeners: onTouch only refreshes images or swallows touches, and
        // onClick performs the action.
        mRecordButton.setOnClickListener(this);
        mRecordButton.setFocusable(true);

        /* Listening Pause Button for Pause state			 */
        mPauseButton.setOnTouchListener(this);
        mPauseButton.setOnClickListener(this);
        mPauseButton.setFocusable(true);
        
        // Listening List Button
        mListButton.setOnTouchListener(this);
        mListButton.setOnClickListener(this);
        mListButton.setFocusable(true);

        // Listening Stop Button
        mStopButton.setOnTouchListener(this);
        // The stop button is the only control here set as not focusable.
        mStopButton.setOnClickListener(this);
        mStopButton.setFocusable(false);

        // Listening cancel Button
        mCancelButton.setOnTouchListener(this);
        mCancelButton.setOnClickListener(this);
        mCancelButton.setFocusable(true);

        mRecStateImage.setBackgroundResource(mRecStateImages[0]);

        mLeftDiskImage = findViewById(R.id.LeftDiskImageView);
        mRightDiskImage = findViewById(R.id.RightDiskImageView);
        mLeftDiskImage.setBackgroundResource(mDiskImages[0]);
        mRightDiskImage.setBackgroundResource(mDiskImages[1]);
    }

    /**
     * Builds the size label as recorded kilobytes over the limit in kilobytes. For example, a
     * remaining size of 307200 bytes and a file of 102400 bytes give "100K/300K". Without a
     * service the file part is 0, and if the remote call throws it stays -1.
     */
    private String getSizeString() {

        mMessengerSize = VRUtil.getRemainSize(this);

        // The cast applies to mMessengerSize before the division, so the division is done on an
        // int.
        int totalKb =(int) mMessengerSize / 1024;
        int fileKb = -1;

        try {
            fileKb = (mService != null) ? mService.getFilepreSize() / 1024 : 0;
        } catch (RemoteException e) {
            e.printStackTrace();
        }

        String str = fileKb + "K/" + totalKb + "K";
        Log.i(TAG, "getSizeString() : " + str);

        return str;
    }

    /**
     * Prepares the next file name and, for a messenger launch, the size limit, then resets the
     * screen to idle. If the size check fails, the activity finishes before changing state.
     */
    private void prepareNewRecording() {

        Log.i(TAG, "prepareNewRecording E");

        mFileName = VRUtil.createNewFileName(this);
        mFileNameView.setText(mFileName);

        if (isFromMessenger()) {

            // With no remain_size extra, the limit defaults to 5 * 1024 * 1024 = 5242880 bytes,
            // which is also stored in VRUtil for later getRemainSize calls.
            mMessengerSize = getIntent().getIntExtra("remain_size", 5 * 1024 * 1024);
            VRUtil.setRemainSize(mMessengerSize);

            Log.v(TAG, "prepareNewRecording() - mMessengerSize=" + mMessengerSize);

            // Whatever file sits at the new name's temporary path is measured and deleted;
            // File.length returns 0 for a missing file.
            File file = new File(createFilePath());
            long filesize = file.length();
            file.delete();

            Log.v(TAG, "prepareNewRecording() file len :" + filesize);

            // A 10000-byte margin is kept below the limit. With the default 5242880 bytes the
            // threshold is 5232880, and a missing file (length 0) trips it only when remain_size
            // is under 10000.
            if (filesize > (mMessengerSize - 10000)) {
                Log.v(TAG, "prepareNewRecording() - finish");
                mtoast = Toast.makeText(this, R.string.exceed_message_size_limitation, 
                        Toast.LENGTH_SHORT);
                mtoast.cancel();
                mtoast.show();
                finish();
                return;
            }
        }

        refreshTimeView(0, 0, 0);
        changeState(0);
    }

    /**
     * Re-applies the current state and labels to freshly inflated views after a rotation.
     */
    private void refreshViewData() {

        // changeState is called with the existing state only to redraw; the same state value is
        // written back at its end.
        changeState(mRecordingState);

        if (mFileName == null && mService != null) {
            try {
                mFileName = mService.getTitle();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        mFileNameView.setText(mFileName);
        mFileNameView_msg.setText(mFileName);
        mFileSizeView_msg.setText(getSizeString());
    }

    /**
     * Composes the temporary recording path as the storage directory, a slash, the file name and
     * ".amr.tmp". It also stores the result in mFilePath, so later cleanup deletes the file for
     * the most recently composed name.
     */
    private String createFilePath() {

        mFilePath = VRUtil.getFilePath(this) + "/" + mFileName
                + ".amr.tmp";
        Log.d(TAG, "createFilePath()" + mFilePath);

        return mFilePath;
    }

    /**
     * Maps a single digit 0 to 9 onto its digit image; any other value leaves the view's previous
     * image in place.
     */
    public void setTimeImg(ImageView view, int value) {

        switch (value) {
        case 0:
            view.setBackgroundResource(R.drawable.voice_rec_time_00);
            break;
            
        case 1:
            view.setBackgroundResource(R.drawable.voice_rec_time_01);
            break;
            
        case 2:
            view.setBackgroundResource(R.drawable.voice_rec_time_02);
            break;
            
        case 3:
            view.setBackgroundResource(R.drawable.voice_rec_time_03);
            break;
            
        case 4:
            view.setBackgroundResource(R.drawable.voice_rec_time_04);
            break;
            
        case 5:
            view.setBackgroundResource(R.drawable.voice_rec_time_05);
            break;
            
        case 6:
            view.setBackgroundResource(R.drawable.voice_rec_time_06);
            break;
            
        case 7:
            view.setBackgroundResource(R.drawable.voice_rec_time_07);
            break;
            
        case 8:
            view.setBackgroundResource(R.drawable.voice_rec_time_08);
            break;
            
        case 9:
            view.setBackgroundResource(R.drawable.voice_rec_time_09);
            break;
            
        default:
            break;
        }
    }

    /**
     * Splits each unit into a tens and a ones digit. For example, 1 h 5 min 9 s gives the digits
     * 0, 1, 0, 5, 0, 9; an hour value of 100 or more gives a tens digit of 10 or more, which
     * setTimeImg ignores.
     */
    public void refreshTimeView(int hour, int min, int sec) {
        /* Set image. */
        setTimeImg(timeView[0], hour / 10);
        setTimeImg(timeView[1], hour % 10);
        setTimeImg(timeView[2], min / 10);
        setTimeImg(timeView[3], min % 10);
        setTimeImg(timeView[4], sec / 10);
        setTimeImg(timeView[5], sec % 10);
    }

    public void drawColonView() {
        RecTimeColonImageView[0].setBackgroundResource(R.drawable.voice_rec_time_colon);
        RecTimeColonImageView[1].setBackgroundResource(R.drawable.voice_rec_time_colon);
    }
    
    /**
     * Pulls the duration from the service and redraws the digits when it changed or when paused;
     * with no service, the duration is treated as 0. In MMS mode the size label is updated on the
     * same pass.
     */
    private void refreshRecordingTimeFromService() {

        long lastDuration = mDuration;

        try {
            if (mService != null) {
                mDuration = mService.getDuration();
            } else {
                mDuration = 0;
            }

            // redraw only when paused or the duration has changed
            if (mRecordingState != 2 && mDuration == lastDuration) {
                return;
            }
        } catch (RemoteException e) {
            VRUtil.printException(TAG, e);
            return;
        }

        // Example: 3725000 ms gives dur 3725, so hour = 1, min = (3725 - 3600) / 60 = 2 and sec =
        // 3725 - 3600 - 120 = 5, shown as 01:02:05.
        long dur = mDuration / 1000;

        int hour = (int) (dur / 3600);
        int min = (int) ((dur - hour * 3600) / 60);
        int sec = (int) (dur - hour * 3600 - (min * 60));

        refreshTimeView(hour, min, sec);

        boolean isMms = false;
        if (isFromMessenger() == true || VRSettings.getVRSettings(this).getMmsMode()) {
            isMms = true;
        }

        if (isMms) {
            mFileSizeView_msg.setText(getSizeString());
        }
    }

    /**
     * Restarts the bind-retry budget from 0 and makes the first attempt after 250 ms.
     */
    public void startBindTimer() {
        Log.v(TAG, "startBindTimer");
        DELAY_TIME = 0;

        if (mMainHandler == null) {
            mMainHandler = new Handler();
        }

        mMainHandler.postDelayed(mBindServiceRunner, 250);
    }

    /**
     * The first time update comes after 100 ms and the first disc step after 1000 ms; mTimerActive
     * keeps repeated state-1 redraws from stacking extra copies.
     */
    public void startRecTimer() {

        Log.v(TAG, "startRecTimer");

        if (!mTimerActive) {
            if (mMainHandler == null) {
                mMainHandler = new Handler();
            }

            mMainHandler.postDelayed(mRecordingTimeUpdater, 100);
            mMainHandler.postDelayed(mDiskAnimationRunner, 1000);
            mTimerActive = true;
        }
    }

    /**
     * Clearing mTimerActive lets the next changeState(1) start the runnables again.
     */
    public void stopRecTimer() {

        Log.v(TAG, "stopRecTimer");

        mTimerActive = false;

        if (mMainHandler == null) {
            mMainHandler = new Handler();
        }
        
        mMainHandler.removeCallbacks(mRecordingTimeUpdater);
        mMainHandler.removeCallbacks(mDiskAnimationRunner);
    }

    /**
     * This runnable reposts itself every 100 ms as long as the handler exists, whatever the state,
     * but refreshes the time only while recording; stopRecTimer is what ends the loop.
     */
    private Runnable mRecordingTimeUpdater = new Runnable() {

        public void run() {

            if (mRecordingState == 1) {
                refreshRecordingTimeFromService();
            }

            if (mMainHandler != null) {
                mMainHandler.postDelayed(mRecordingTimeUpdater, 100);
            }
        }
    };

    /**
     * Unlike the time updater, this runnable reposts only while recording, so pausing or stopping
     * ends the animation loop by itself.
     */
    private Runnable mDiskAnimationRunner = new Runnable() {
        public void run() {

            if (mRecordingState == 1) {

                stepAnimationRecImage();
                mMainHandler.postDelayed(mDiskAnimationRunner, 1000);
            }
        }
    };

    /**
     * While unbound, this runnable requests a bind and reschedules itself every 250 ms. DELAY_TIME
     * then goes 250, 500, 750, 1000, and the fourth attempt finishes the activity. Once bound, it
     * calls doStart to carry out the record press that started the timer.
     */
    private Runnable mBindServiceRunner = new Runnable() {

        public void run() {

            if (mService == null) {

                mbStart = false;
                if (mbStart == false) {
                    VRUtil.bindToService(VoiceRecorder.this, mServiceConnection);
                    mbStart = true;
                }

                // The next attempt is queued before the one-second check.
                mMainHandler.postDelayed(mBindServiceRunner, 250);
                
                DELAY_TIME += 250;
                
                // give up if the service has not bound after one second
                if (DELAY_TIME == 1000) {
                    Log.e(TAG, "mBindServiceRunner - delay is 1sec. finish");
                    finish();
                }

            } else {
                // Pending retries are removed so doStart runs only once after the bind succeeds.
                mMainHandler.removeCallbacks(mBindServiceRunner);
                mbStart = false;

                doStart();
            }
        }
    };

    /**
     * Each run also refreshes the time, which redraws the digits because the state is paused.
     */
    private Runnable mPauseAnimationRunner = new Runnable() {

        public void run() {

            refreshRecordingTimeFromService();

            // blink the time display while paused
            if (mRecordingState == 2) {

                if (mRecTimePanel.getVisibility() == View.VISIBLE) {
                    mRecTimePanel.setVisibility(View.INVISIBLE);
                } else {
                    mRecTimePanel.setVisibility(View.VISIBLE);
                }

                // Toggling every 500 ms makes the time panel blink with a one-second period; when
                // the state is no longer 2, the panel is made visible and the loop ends.
                mMainHandler.postDelayed(mPauseAnimationRunner, 500);

            } else {
                mRecTimePanel.setVisibility(View.VISIBLE);
            }
        }
    };

    /**
     * Trace from index 0: the left disc gets frame 0, the index becomes 1, the right disc gets
     * frame 1 and the lit indicator (1 % 2) shows. At index 5 the left disc gets frame 5, the
     * right disc gets frame 0 (6 % 6), and the index wraps to 0.
     */
    private void stepAnimationRecImage() {

        mLeftDiskImage.setBackgroundResource(mDiskImages[(mRecStateIndex++) % 6]);
        mRightDiskImage.setBackgroundResource(mDiskImages[(mRecStateIndex) % 6]);
        mRecStateImage.setBackgroundResource(mRecStateImages[(mRecStateIndex) % 2]);

        // The reset keeps the index in 0 to 5 between calls, so the next left frame continues at
        // 0.
        if (mRecStateIndex > 5) {
            mRecStateIndex = 0;
        }
    }
    
    /**
     * Only the toast is shown here; the low-battery receiver calls finish right after this.
     */
    public void showLowBattery() {

        mtoast = Toast.makeText(this, R.string.low_batt_msg, Toast.LENGTH_SHORT);
        mtoast.cancel();
        mtoast.show();
    }

    /**
     * The activity rebuilds its own layout here instead of being recreated, so state, timers and
     * the service binding carry over. While recording with an unchanged duration, the refresh
     * below draws nothing, and the 100 ms updater draws the digits at the next change.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);
        Log.v(TAG, "onConfigurationChanged");

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setContentView(R.layout.voice_recorder_land);
        } else {
            setContentView(R.layout.voice_recorder);
        }

        // New views need rewiring and re-population: initializeViews binds them and
        // refreshViewData reapplies the state and labels.
        initializeViews();
        refreshViewData();
        refreshRecordingTimeFromService();
        drawColonView();
    }

    /**
     * The menu group is cleared on each prepare so that re-inflating does not duplicate items. The
     * settings menu is offered only while idle and not launched from a messenger.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {

        Log.v(TAG, "onPrepareOptionsMenu");

        boolean ret = false;

        menu.removeGroup(Menu.NONE);
        if (mRecordingState == 0 && isFromMessenger() == false) {
            getMenuInflater().inflate(R.menu.voice_recorder_menu, menu);
            ret = true;
        } else {
            ret = super.onPrepareOptionsMenu(menu);
        }

        return ret;
    }

    /**
     * Settings can open only while idle, matching the menu shown by onPrepareOptionsMenu.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        Log.v(TAG, "onOptionsItemSelected");
        boolean ret = false;

        if (mRecordingState == 0) {

            switch (item.getItemId()) {
            case R.id.settings:
                startActivity(new Intent(this, ActivitySetting.class));
                ret = true;
                break;

            default:
                break;
            }
        }

        return ret;
    }

    /**
     * Keeps the screen on, dimmed, while recording. ON_AFTER_RELEASE keeps the screen on a little
     * longer after release, and reference counting is off so one release frees the lock however
     * often it was acquired.
     */
    public void enableWakeLock() {

        Log.v(TAG, "enableWakeLock E");

        // A stale lock object is released before a new one is created and acquired.
        if (!mLocked) {
            if (wakeLock != null) {
                disableWakeLock();
            }

            PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = pm
                    .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK | PowerManager.ON_AFTER_RELEASE,
                            TAG);
            wakeLock.setReferenceCounted(false);
            wakeLock.acquire();
            mLocked = true;

            Log.v(TAG, "enableWakeLock X");
        }
    }

    /**
     * Releases and drops the lock only when mLocked says it is held, so extra calls from
     * changeState are harmless.
     */
    public void disableWakeLock() {

        Log.v(TAG, "disableWakeLock E");

        if (mLocked) {
            if (wakeLock != null) {
                wakeLock.release();
                wakeLock = null;
            }

            mLocked = false;

            Log.v(TAG, "disableWakeLock X");
        }
    }

    /**
     * After connecting, the activity is in the foreground, so any background notification from the
     * service is hidden.
     */
    protected void onServicePrepared() {

        if (mService != null) {
            try {
                mService.hideNotification();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    private ServiceConnection mServiceConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName classname, IBinder obj) {

            Log.v(TAG, "onServiceConnected");
            // The binder is wrapped as the remote interface, and the screen is synced immediately
            // because the connection usually arrives after onResume has already passed its own
            // sync.
            mService = IVRRecordService.Stub.asInterface(obj);
            handleServiceConnected();
            onServicePrepared();  
        }

        public void onServiceDisconnected(ComponentName classname) {

            Log.v(TAG, "onServiceDisconnected");
            // Losing the service leaves nothing to control, so the UI drops back to idle.
            mService = null;
            changeState(0);
        }
    };

    /**
     * Every return from the player or list first prepares a fresh file name and idle screen, then
     * acts on the result code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        Log.v(TAG, "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);

        prepareNewRecording();

        switch (resultCode) {
        // Result code 10 from a child activity starts a new recording right away.
        case 10:
            doStart();
            break;
            
        // The player's RESULT_OK carries the saved path, which is turned into a content URI and
        // handed back to whoever launched this activity before it finishes.
        case Activity.RESULT_OK:
            String filepath = data.getStringExtra("path");
            Intent intent = new Intent(null, VRUtil.getContentUriFromFilePath(this, filepath));

            setResult(Activity.RESULT_OK, intent);
            finish();
            break;
            
        // On cancel, a messenger session checks the service the same way handleServiceConnected
        // does and saves any recording this session did not start; a missing service counts as
        // idle (1).
        case Activity.RESULT_CANCELED:
            int recorderServiceState = 1;
            try {
                recorderServiceState =
                        (mService != null) ? mService.getRecorderServiceState() : 1;
            } catch (RemoteException e) {
                VRUtil.printException(TAG, e);
            }

            if (isFromMessenger() == true) {
                if (recorderServiceState != 1) {
                    doStop(false);
                    mUserStopped = true;
                    prepareNewRecording();
                    return;
                }
                mMmsRecordingStarted = true;
            }

            refreshTimeView(0, 0, 0);
            break;

        default:
            break;
        }
    }

    /**
     * One receiver handles two cases: battery-low shows a toast and finishes the activity, and a
     * media mount shows a toast with the app name and exits through exit(). Other delivered
     * actions are ignored. It is created on each onResume and removed in onPause.
     */
    public void registerbatteryStateListener() {

        mBatteryReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                String action = intent.getAction();

                if (action.equals(Intent.ACTION_BATTERY_LOW)) {
                    showLowBattery();
                    finish();

                } else if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {

                    // Mounted media triggers exit(), which cancels any recording and switches
                    // storage back to internal before finishing.
                    Log.v(TAG, "mStatusReceiver - ACTION_MEDIA_MOUNTED.");
                    
                    String app = context.getString(R.string.app_name);

                    String msg = context.getString(
                            R.string.sd_card_inserted_app_destroy, app);
                    Toast.makeText(VoiceRecorder.this,msg, Toast.LENGTH_SHORT).show(); 

                    exit();
                }
            }
        };

        // The mount filter carries the "file" data scheme, and battery-low is registered
        // separately without a scheme.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);   
        intentFilter.addDataScheme("file");
        registerReceiver(mBatteryReceiver, intentFilter);
        registerReceiver(mBatteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_LOW));
    }

    /**
     * The field is cleared after unregistering, so a second call, from onPause followed by another
     * path, does nothing.
     */
    public void unregisterReceivers() {

        if (mBatteryReceiver != null) {
            unregisterReceiver(mBatteryReceiver);
            mBatteryReceiver = null;
        }
    }

    /**
     * Back during a recording shorter than one second cancels it and stays on screen. A longer
     * recording is saved without opening the list, and the service is stopped before the activity
     * closes.
     */
    @Override
    public void onBackPressed() {

        if ((mRecordingState == 1) ||
                (mRecordingState == 2)) {

            // The return skips super.onBackPressed, so this first back press only discards the
            // short recording.
            if (mDuration < 1000) {
                doCancel();
                return;
            }

            doStop(false);
            mUserStopped = true;
        }

        // isBackKeyPressed is set before super finishes the activity, so clicks delivered during
        // the close are ignored by onClick.
        stopService();
        isBackKeyPressed = true;
        super.onBackPressed();
    }
    
    /**
     * Updates button images on press and release, without acting on the press. Returning true
     * consumes the touch, which also stops Android from delivering the click; that happens while
     * the click guard is active, and for pause and stop while the recording is under one second.
     */
    public boolean onTouch(View view, MotionEvent event) {
        
        boolean consumed = false;

        // While the guard is set, every touch is consumed, so no button can start a second action
        // within the one-second window.
        if (mKeyPressing) {
            Log.v(TAG, "onTouch - mkeyPressing is true.");
            consumed = true;
            
        } else {
            if (view.getId() == mRecordButton.getId()) {
                Log.v(TAG, "onTouch. mRecordButton");

                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    mRecordButton.setImageAndText(R.drawable.voice_rec_control_rec, R.string.record);
                    break;

                case MotionEvent.ACTION_UP:
                    mRecordButton.setImageAndText(R.drawable.voice_rec_control_rec, R.string.record);
                    break;

                default:
                    break;
                }
            }

            if (view.getId() == mPauseButton.getId()) {
                Log.v(TAG, "onTouch. mPauseButton");

                // Under 1000 ms of recording, the pause touch is swallowed, so the click never
                // reaches doPause.
                if (mDuration < 1000) {
                    return true;
                }

                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    if (mRecordingState == 1) {
                        mPauseButton.setImageAndText(R.drawable.voice_rec_control_pause, R.string.pause);
                    } else {
                        mPauseButton.setImageAndText(R.drawable.voice_rec_control_rec, R.string.record);
                    }
                    break;

                case MotionEvent.ACTION_UP:
                    if (mRecordingState == 1) {
                        mPauseButton.setImageAndText(R.drawable.voice_rec_control_pause, R.string.pause);
                    } else {
                        mPauseButton.setImageAndText(R.drawable.voice_rec_control_rec, R.string.record);
                    }
                    break;

                default:
                    break;
                }
            }

            if (view.getId() == mListButton.getId()) {
                Log.v(TAG, "onTouch. mListButton");

                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    mListButton.setImageResource(R.drawable.voice_rec_control_list);
                    break;

                case MotionEvent.ACTION_UP:
                    mListButton.setImageResource(R.drawable.voice_rec_control_list);
                    break;

                default:
                    break;
                }
            }

            if (view.getId() == mStopButton.getId()) {

                // The stop button has the same one-second minimum; shorter recordings can only be
                // cancelled or discarded with back.
                if (mDuration < 1000) {
                    return true;
                }

                Log.v(TAG, "onTouch. mStopButton");
                switch (event.getAction()) {

                case MotionEvent.ACTION_DOWN:
                    mStopButton.setImageResource(R.drawable.voice_rec_control_stop);
                    break;

                case MotionEvent.ACTION_UP:
                    mStopButton.setImageResource(R.drawable.voice_rec_control_stop);
                    break;

                default:
                    break;
                }
            }

            if (view.getId() == mCancelButton.getId()) {

                Log.v(TAG, "onTouch. mCancelButton");
                switch (event.getAction()) {
                
                case MotionEvent.ACTION_DOWN:
                    mCancelButton.setImageResource(R.drawable.voice_rec_control_cancel);
                    break;

                case MotionEvent.ACTION_UP:
                    mCancelButton.setImageResource(R.drawable.voice_rec_control_cancel);
                    break;

                default:
                    break;
                }
            }
        }

        // False lets the view continue its normal click handling, which leads to onClick.
        return consumed;
    }
    
    /**
     * Dispatches a button click once per second at most. The record and pause buttons share the
     * state machine in handleRecordButtonPressed, the list button opens the clip list with request
     * code 10, stop saves and post-processes, and cancel asks for confirmation.
     */
    public void onClick(View view) {
        
        if (mKeyPressing == false) {

            Log.v(TAG, "onClick - mKeyPressing is false");

            // ignore further clicks for one second
            mKeyPressing = true;
            keyHandler.sendEmptyMessageDelayed(0, 1000);

            // Both buttons map to the same handler, so the current state decides whether a press
            // starts, pauses or resumes.
            if (view.getId() == mRecordButton.getId() || view.getId() == mPauseButton.getId()) {

                if (isBackKeyPressed == true) {
                    Log.v(TAG, "onClick - isBackKeyPressed - cancel record/pause button");

                } else {
                    Log.v(TAG, "onClick - record/pause button");
                    handleRecordButtonPressed();
                }

            } else if (view.getId() == mListButton.getId()) {

                if (isBackKeyPressed) {
                    Log.v(TAG, "onClick - isBackKeyPressed - cancel list button");
                } else {
                    Log.v(TAG, "onClick - list button");
                    Intent intent = new Intent(this, ActivityVoiceClip.class);
                    startActivityForResult(intent, 10);
                }

            } else if (view.getId() == mStopButton.getId()) {
                // Setting mDoNotGoToActivityVoicePlayer first keeps the service's later idle
                // command from post-processing again after doStop(true) has already done so.
                Log.v(TAG, "onClick - stop button");
                mDoNotGoToActivityVoicePlayer = true;
                doStop(true);
                
            } else if (view.getId() == mCancelButton.getId()) {
                Log.v(TAG, "onClick - cancel button");
                createCancelPopup();
            }
            
        } else {
            Log.v(TAG, "onClick - mKeyPressing is true");
        }        
    }
    
    /**
     * Message 0, sent with a one-second delay by onClick, clears the click guard.
     */
    public Handler keyHandler = new Handler() {
        
        @Override
        public void handleMessage(Message msg) {
            
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                mKeyPressing = false;
                break;
            }
        }
    };

    /**
     * Asks before discarding the recording. Yes cancels it; no or the back key only closes the
     * dialog. The shown flag keeps a second dialog from opening.
     */
    private void createCancelPopup() {

        if (mCancelPopupShow == false) {

            mCancelPopupShow = true;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.vr_cancel_recording);
            builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    doCancel();    // if cancel performed, recording isn't saved.
                    mCancelPopupShow = false;
                    mCancelPopup.dismiss();
                }
            });
            builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    mCancelPopupShow = false;
                    mCancelPopup.dismiss();
                }
            });

            // Back is handled here and reported as consumed, so the dialog closes only through
            // this listener and the flag is reset.
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
                
                public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
                    
                    switch(keyCode){ 
                    case KeyEvent.KEYCODE_BACK:                                  
                        mCancelPopupShow = false;
                        mCancelPopup.dismiss();
                        break; 
                        
                    default:
                        break; 
                    } 
                    
                    return keyCode==KeyEvent.KEYCODE_BACK? true:false;
                }
            });
            
            mCancelPopup = builder.create();
            mCancelPopup.show();
        }
    }

    /**
     * The current state decides the action: idle starts, recording pauses and paused resumes.
     */
    public void handleRecordButtonPressed() {

        Log.v(TAG, "handleRecordButtonPressed");

        switch (mRecordingState) {

        case 0:

            doStart();
            break;

        case 1:
            doPause();
            break;

        case 2:
            doResume();
            break;

        default:
            break;
        }
    }

    /**
     * When the storage setting changes while recording and the selected storage
     * is not mounted, the current recording is cancelled instead of saved.
     */
    @Override
    public void OnVRSettingChanged(int index, int changedValue) {

        Log.v(TAG, "OnVRSettingChanged. mRecordingState :" + mRecordingState);
        
        // Only setting index 0 is acted on. While idle, a new file name is prepared so the next
        // recording uses the current storage choice.
        if (index == 0) {
            if (mRecordingState == 0) {
                prepareNewRecording();

            } else if (!VRUtil.isMounted(true) &&
                    VRSettings.getVRSettings(this).getInternalStorageSelected()) {
                doCancel();

            } else if (!VRUtil.isMounted(false) &&
                    !VRSettings.getVRSettings(this).getInternalStorageSelected()) {
                doCancel();
            }
        }
    }

    /**
     * Registered once from onCreate, with a sender permission, so only broadcasts from holders of
     * RECORDER_CALLBACK_PERMISSION are delivered. This receiver keeps the screen in step with
     * state changes the service makes itself, such as notification controls, media removal or a
     * full recording.
     */
    private void registerServiceStateListener() {

        if (mServiceStateListener == null) {

            mServiceStateListener = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {

                    Log.v(TAG, "mServiceStateListener E");
                    String action = intent.getAction();

                    if (action.equals("com.android.notification.voicerecordcommand")) {

                        // A missing command extra defaults to 12, the idle case below.
                        int state = intent.getIntExtra("command", 12);
                        Log.v(TAG, "mServiceStateListener state - " + state);

                        // Commands 11 and 14 both show the recording state, 13 shows paused, and
                        // 8585 is only logged.
                        switch (state) {
                        case 11:
                            Log.v(TAG, "mServiceStateListener - RECORDER_RECORD_STATE");
                            changeState(1);
                            break;

                        case 13:
                            Log.v(TAG, "mServiceStateListener - RECORDER_PAUSE_STATE");
                            changeState(2);
                            break;

                        case 14:
                            Log.v(TAG, "mServiceStateListener - RECORDER_RESUME_STATE");
                            changeState(1);
                            break;

                        // When the service reports idle, the duration resets and an open cancel
                        // dialog closes. A new file name is always prepared at the end.
                        case 12:
                            Log.v(TAG, "mServiceStateListener - RECORDER_IDLE_STATE. mUserStopped : "
                                    + mUserStopped);

                            mDuration = 0;
                            if (mCancelPopup != null) {
                                mCancelPopup.dismiss();
                                mCancelPopupShow = false;
                            }

                            // When the service stopped by itself, for example at a time limit,
                            // neither flag is set, so the screen saves and post-processes here.
                            // After the stop button or a cancel, one of the flags is set and this
                            // step is skipped.
                            if (!mUserStopped && !mDoNotGoToActivityVoicePlayer) {
                                if (mRecordingState != 0) {
                                    doStop(false);
                                }
                                postProcessFileSaving();
                            }
                            // prepareNewRecording ends in changeState(0), leaving the screen idle
                            // for the next recording.
                            prepareNewRecording();
                            break;

                        case 8585:
                            Log.v(TAG, "mServiceStateListener - RECORDER_ERROR_STATE");
                            break;

                        default:
                            break;
                        }

                    } else if (action.equals("com.android.voicerecorder.VOICE_INTENT_REMOVE_SD_CARD")) {

                        Log.v(TAG, "mServiceStateListener - VOICE_INTENT_REMOVE_SD_CARD. mRecordingState : "
                                + mRecordingState);

                        mtoast = Toast.makeText(VoiceRecorder.this,R.string.media_scanning, Toast.LENGTH_SHORT);
                        mtoast.cancel();
                        mtoast.show();

                        exit();
                        
                    } else if (action.equals("com.android.voicerecorder.VOICE_INTENT_DURATION_FULL")) {
                        Log.v(TAG, "mServiceStateListener - VOICE_INTENT_DURATION_FULL.");

                        // The extra is stored in the static flag before doStop(true), because
                        // postProcessFileSaving reads it while opening the list.
                        mIsFromMessenger = intent.getBooleanExtra("FROM_MESSENGER", false);
                        doStop(true);
                    }
                }
            };

            IntentFilter f = new IntentFilter();
            f.addAction("com.android.notification.voicerecordcommand");
            f.addAction("com.android.voicerecorder.VOICE_INTENT_REMOVE_SD_CARD");
            f.addAction("com.android.voicerecorder.VOICE_INTENT_DURATION_FULL");
            // The listener lives from onCreate to onDestroy, unlike the battery receiver, which is
            // tied to resume and pause.
            registerReceiver(mServiceStateListener, f, Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
        }
    }

    /**
     * Cancels any recording, resets storage to internal and finishes the activity.
     * Called when media is mounted or the SD card is removed.
     */
    private void exit() {
    	
    	// Shuts the screen down when storage changes underneath it.
    	Log.d(TAG, "exit() E");
    	
    	// mExitFlag makes exit run only once, even when several media broadcasts arrive.
    	if (!mExitFlag) {
            mExitFlag = true;
            
            if (mRecordingState != 0) {
                doCancel();
            }

            VRSettings.getVRSettings(this).setInternalStorageSelected(true);
            VRUtil.checkMemory(this);  

            // finish is deferred 100 ms through mHandler message 1, instead of being called inside
            // the receiver callback.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(1), 100);
        }
    }

    /**
     * Message 1 is the deferred finish posted by exit().
     */
    private Handler mHandler = new Handler() {    	
    	
        public void handleMessage(Message msg) {
            
            switch (msg.what) {
            case 1:
                finish();
                break;
            }
        }
    };

    /**
     * Messenger mode is read from the launching intent on every call: an int extra "location"
     * equal to 2, or the GET_CONTENT action. The result therefore stays the same for the whole
     * life of this activity.
     */
    private boolean isFromMessenger() {

        Log.d(TAG, "isFromMessenger E. getIntent().getIntExtra(LOCATION_COMING_FROM, 0) = "
                + getIntent().getIntExtra("location", 0));

        // A missing extra reads as 0, so only an explicit 2 or GET_CONTENT turns this mode on.
        return ((2 == getIntent().getIntExtra(
                "location", 0)) 
                        || Intent.ACTION_GET_CONTENT.equals(getIntent().getAction())
                        );
    }

    /**
     * Called from onResume and on every battery-changed broadcast from mStatusReceiver. A failed
     * check marks the session as a low-battery stop and shows the dialog.
     */
    public void checkLowBattery() {
        try {
            if (!VRUtil.batteryCheck()) {
                mFromLowBatt = true;
                popupLowBattery(this);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Saves any recording first, then shows a dialog whose OK and cancel both send the destroy
     * broadcast and finish the activity; the shown flag keeps the dialog from stacking.
     */
    private void popupLowBattery(Activity activity) {

        if (mPopupLowBattShow == false) {
            mPopupLowBattShow = true;

            // doStop(false) only logs when idle, so this is harmless when nothing is recording.
            doStop(false);

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.low_batt_msg);
            // Both dismissal routes do the same thing, so leaving the dialog in any way ends the
            // activity.
            builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    VRIntent.sendDestroyBroadcast(VoiceRecorder.this);
                    finish();

                    mPopupLowBattShow = false;
                }
            });

            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {

                    VRIntent.sendDestroyBroadcast(VoiceRecorder.this);
                    finish();

                    mPopupLowBattShow = false;
                }
            });

            mLowBtteryPopup = builder.create();
            mLowBtteryPopup.show();
        }
    }

    /**
     * Asks Android to stop VRRecorderService, but only while bound, then sleeps 100 ms on the
     * calling thread.
     */
    private void stopService() {

        try {
            if (mService != null) {
                stopService(new Intent(this, VRRecorderService.class));
                // The pause runs on the main thread when called from back handling or a receiver.
                Thread.sleep(100);
            }

        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Registered in onCreate and removed in onDestroy, so these actions are handled for the
     * activity's whole life, including while paused.
     */
    private void registerStatusReceiver() {

        IntentFilter f = new IntentFilter();

        f.addAction(Intent.ACTION_BATTERY_CHANGED);
        f.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
        f.addAction("com.android.music.musicservicecommand");
        f.addAction(Intent.ACTION_SHUTDOWN);
        f.addAction("com.sec.android.app.voicerecorder.rec_stop");
        registerReceiver(mStatusReceiver, new IntentFilter(f));
    }

    public void unRegisterStatusReceiver() {

        if (null != mStatusReceiver) {
            unregisterReceiver(mStatusReceiver);
        }
    }

    /**
     * Handles app-wide events. A battery change re-checks the level, a finish intent stops the
     * service and closes, and another player's stop or pause command saves (or cancels under one
     * second). A shutdown saves, and rec_stop saves without opening the player.
     */
    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Every battery-changed broadcast re-runs the level check, and the low-battery
            // dialog's flag keeps it from opening twice.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                checkLowBattery();
                
            } else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")) {

                stopService();
                finish();
                
            } else if (action.equals("com.android.music.musicservicecommand")) {
                Log.v(TAG, "mStatusReceiver - MUSIC_SERVICE_COMMAND.");

                // Only stop or pause commands from another sender affect recording; commands
                // carrying this app's own package name are ignored.
                String from = intent.getStringExtra("from");
                String cmd = intent.getStringExtra("command");
                if (from != null && cmd != null) {
                    if (!from.equals("com.sec.android.app.voicerecorder") && 
                            (cmd.equals("stop") || cmd.equals("pause"))) {
                    	
                        if (mRecordingState == 1
                                || mRecordingState == 2) {
                        	
                            if (mDuration < 1000) {
                                doCancel();
                            } else {
                                doStop(false);
                            }
                        }
                    }
                } else {
                    // When either extra is missing, the recording is saved; doStop only logs if
                    // idle.
                    doStop(false);
                }
            }
            else if (action.equals(Intent.ACTION_SHUTDOWN)) {
            	// At shutdown an active or paused recording is saved, whatever its length.
            	Log.v(TAG, "mStatusReceiver - Intent.ACTION_SHUTDOWN.");
            	
                if (mRecordingState == 1 || mRecordingState == 2) {
                    doStop(false);
                }
                
            } else if (action.equals("com.sec.android.app.voicerecorder.rec_stop")) {
                // mDoNotGoToActivityVoicePlayer is set before doStop so the service's idle command
                // that follows skips post-processing.
                Log.v(TAG, "mStatusReceiver - VRIntent.BACKGROUND_VOICERECORDER_STOP.");
                // To not call ActivityVoicePlayer when Broadcasting received.
                if (mRecordingState == 1 || mRecordingState == 2) {
                    mDoNotGoToActivityVoicePlayer = true;
                    doStop(false);
                }
            }
        }
    };

}
