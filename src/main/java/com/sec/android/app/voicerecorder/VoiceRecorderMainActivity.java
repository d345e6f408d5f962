/*
 * Drives the main recording screen. It binds to VoiceRecorderService, sends it record, pause,
 * resume, save and cancel commands, and redraws the control panel, time digits, level meter and
 * size label from the state codes the service reports. Button presses go through the do* methods
 * into ServiceRunner, which calls the service; the service answers through mServiceCallback, whose
 * codes are replayed on mUIUpdateHandler, where changeUI picks the panel and starts or stops the
 * EQ, digit-blink and record-icon threads. The shared flag mServiceOnProcessing and the time
 * mServiceCommandReturnedTime block a new command until the last one has been reported and 900 ms
 * have passed. When started with the standard record-sound action, the screen runs in record-only
 * mode, holds its result through customSetResult and hands it back in finish; the service binding
 * lasts from onResume to onPause, so mService is null outside that span.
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
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.HoverPopupWindow;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.voicerecorder.service.IVoiceRecorderService;
import com.sec.android.app.voicerecorder.service.IVoiceRecorderServiceCallback;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.VRAudioFormat;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRConsts.VRCommand;
import com.sec.android.app.voicerecorder.util.VRContextualTag;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.DigitAnimator;
import com.sec.android.app.voicerecorder.widget.EQBar;
import com.sec.android.app.voicerecorder.widget.PanelAnimator;
import com.sec.android.app.voicerecorder.widget.RecIconSwitcher;
import com.sec.android.app.voicerecorder.widget.UVBar;
import com.sec.android.app.voicerecorder.widget.VRDialog;

import java.io.File;

// Primary Screen
public class VoiceRecorderMainActivity extends Activity implements View.OnClickListener,
        VRSettings.OnVRSettingChangedObserver
{
    private static final String TAG = "VoiceRecorderMainActivity" ;
    /**
     * Action of the broadcast that sendToMmsIfResultOkButCantSetIt sends when finish runs after
     * the activity has already started finishing, so setResult can no longer deliver the stored
     * result.
     */
    private static final String SEND_MMS_RESULT = "sendToMmsIfResultOkButCantSetIt";

    // ///////////// Records ////////////////////////////////////
    private ServiceRunner mServiceRunner;

    // ///////////// Services ////////////////////////////////////
    private IVoiceRecorderService mService = null;

    /**
     * Receives state and event codes from the service. Each code is reposted to mUIUpdateHandler,
     * so all view work happens there rather than in this callback; the codes 1000 to 1003 and 2001
     * also end the command in flight, which frees the do* methods for the next command.
     */
    private IVoiceRecorderServiceCallback mServiceCallback = new IVoiceRecorderServiceCallback.Stub()
    {
        @Override
        public void messageCallback(int msg) throws RemoteException
        {
            if(msg != VRConsts.UIUpdate.FILE_SIZE && msg != VRConsts.UIUpdate.DIGIT_ONINFO)
                VRLog.V(TAG, "Message Callback : " + msg);

            // removeMessages before sendEmptyMessage means at most one copy of each code waits in
            // the queue, so a burst of identical updates is drawn once. While the activity is
            // paused nothing is forwarded; onResume rebinds and onServiceConnected then redraws
            // everything from the current service state instead.
            if (mUIUpdateHandler != null && mIsActivityPaused == false)
            {
                mUIUpdateHandler.removeMessages(msg);
                mUIUpdateHandler.sendEmptyMessage(msg);
            }

            // In record-only mode, code 2001 stores the saved file's Uri as the pending result,
            // which finish later hands to setResult. skipSetResult is true when onServiceConnected
            // itself started the save; then no result is stored here, and the 2001 branch of
            // mUIUpdateHandler clears the flag once it has run.
            if (isRecordOnlyMode() && msg == VRConsts.RecorderCommand.SAVED && skipSetResult == false) {
                VRLog.V(TAG, "messageCallback skipSetResult pass");

                if (mService != null) {
                    VRLog.V(TAG, "messageCallback setResult");
                    String lastSavedFileUriString = mService.getLastSavedFileUriString();
                    // getLastSavedFileUriString may return null; the pending result then stays as
                    // it was, which is RESULT_CANCELED with no data unless something else stored a
                    // result before.
                    if (lastSavedFileUriString != null) {
                        customSetResult(RESULT_OK, new Intent().setData(Uri.parse(lastSavedFileUriString)));
                    }
                }
            }

            switch (msg)
            {
                // These codes mark the end of a command: the processing flag is cleared and the
                // time stored, so the do* methods and isNotElapsed1SEC refuse a new command for
                // the next 900 ms. Message 3070 re-enables the dimmed buttons after those same 900
                // ms; removing a queued 3070 first restarts that delay from now.
                case VRConsts.MediaRecorderState.INITIAL:
                case VRConsts.MediaRecorderState.PREPARED:
                case VRConsts.MediaRecorderState.RECORDING:
                case VRConsts.MediaRecorderState.PAUSED:
                case VRConsts.RecorderCommand.SAVED:
                    VRLog.V(TAG, "mServiceCallback set the ServiceRunner finish processing");
                    mServiceOnProcessing = false;
                    mServiceCommandReturnedTime = SystemClock.elapsedRealtime();
                    if (mUIUpdateHandler != null)
                    {
                        mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
                        mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE, DISABLE_SEC);
                    }
                    break;

                default:
                    break;
            }
        }
    };
    /**
     * Set only when onServiceConnected saves a recording in record-only mode. It keeps the next
     * 2001 code from storing a result in messageCallback and from opening the go-to-list dialog in
     * mUIUpdateHandler, which resets it to false on that 2001.
     */
    private boolean skipSetResult = false;

    /**
     * Runs each time onResume binds the service, on the main thread. It registers the callback,
     * brings the digits, EQ and size label in line with the service state, and then either starts
     * a recording ordered by an ACTION_RUN extra or a 2000 activity result, or only redraws the
     * panel for the current state.
     */
    private final ServiceConnection mServiceConnection = new ServiceConnection()
    {
        @Override
        public void onServiceConnected(ComponentName cName, IBinder iBinder)
        {
            VRLog.V(TAG, "onServiceConnected()");
            mService = IVoiceRecorderService.Stub.asInterface(iBinder);

            try
            {
                // The callback is registered before the state is read, so state changes after this
                // point reach messageCallback and are not lost between the reads below and the
                // redraws they queue.
                mService.registerCallback(mServiceCallback);
                // In state 1000 the digits show the time available (3024); in any other state the
                // digit views are reset and 3021 draws the current elapsed or remaining time.
                if(mService.getMediaRecorderState() == VRConsts.MediaRecorderState.INITIAL)
                {
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_RESET);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_RESET).sendToTarget();
                }
                else
                {
                    DigitAnimator.resetUI(mUIUpdateHandler);
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_ONINFO);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_ONINFO).sendToTarget();
                }

                if (mEqBG != null)
                    mEqBG.initViews(VoiceRecorderMainActivity.this);

                // Zeroing mAvailableTimeSize makes ShowFileSize recompute the remaining time on
                // the 3081 queued next instead of reusing the cached value from before the screen
                // left.
                mAvailableTimeSize = 0;
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.FILE_SIZE_SHOW);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.FILE_SIZE_SHOW).sendToTarget();
                // The service notification is hidden only while this screen is in front; onPause
                // has the service register it again when the state is 1002 or 1003.
                if (mIsActivityPaused == false)
                    mService.hideNotification();

                // In record-only mode a recording found in state 1002 or 1003 on connect is saved
                // at once, with skipSetResult set first so the resulting 2001 code neither stores
                // a result nor opens the go-to-list dialog. In any other state, playback still
                // reported by isPlaying or isPaused is stopped.
                if (isRecordOnlyMode())
                {
                    if (mService.getMediaRecorderState() == VRConsts.MediaRecorderState.PAUSED
                            || mService.getMediaRecorderState() == VRConsts.MediaRecorderState.RECORDING)
                    {
                        VRLog.V(TAG, "skipSetResult set true");
                        skipSetResult = true;

                        mService.saveRecording();
                    }
                    else
                    {
                        if (mService.isPlaying() || mService.isPaused())
                        {
                            mService.stopPlay();
                        }
                    }
                }

                // The ACTION_RUN extra is consumed by writing false back into the intent, so a
                // later rebind with the same intent, for example after the next onResume, does not
                // start a second recording.
                boolean actionRun = getIntent().getBooleanExtra(Intent.ACTION_RUN, false);
                VRLog.V(TAG, "onNewIntent ACTION_RUN : " + actionRun);
                if (actionRun)
                {
                    getIntent().putExtra(Intent.ACTION_RUN, false);
                    mIsRecordOrderAvailable = true;
                }

                if (mIsRecordOrderAvailable)
                {
                    // Here the 900 ms cooldown is waited out rather than refused, because doRecord
                    // below would otherwise return at once. Example: a command that ended 300 ms
                    // ago gives a sleep of 900 - 300 = 600 ms, during which the main thread is
                    // blocked.
                    if (isNotElapsed1SEC())
                    {
                        long sleep = DISABLE_SEC - (SystemClock.elapsedRealtime() - mServiceCommandReturnedTime);
                        if (sleep > 0)
                            SystemClock.sleep(sleep);
                    }

                    int recorderState = mService.getMediaRecorderState();
                    // When the service is already in 1002 or 1003 no new recording is started and
                    // the screen only follows that state; mIsRecordOrderAvailable stays true in
                    // that branch, so the order remains pending for the next connect.
                    if(recorderState == VRConsts.MediaRecorderState.PAUSED || recorderState == VRConsts.MediaRecorderState.RECORDING )
                    {
                        if (!mIsActivityPaused)
                            changeUI(mService.getMediaRecorderState());
                    }
                    else
                    {
                        // The intent's "title" extra goes to VRUtil.setFixedNewFileNameWithIndex
                        // before 3051 builds the shown file name. The queued 3051, 3024 and 3081
                        // messages are handled before the record command itself, because doRecord
                        // posts mDoRecordRunnable only 200 ms later.
                        String fileName = getIntent().getStringExtra("title");

                        VRUtil.setFixedNewFileNameWithIndex(fileName, getApplicationContext());

                        mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TITLE);
                        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TITLE).sendToTarget();
                        mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_RESET);
                        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_RESET).sendToTarget();
                        mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.FILE_SIZE_SHOW);
                        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.FILE_SIZE_SHOW).sendToTarget();
                        doRecord();
                        mIsRecordOrderAvailable = false;
                    }
                }
                else
                {
                    if (!mIsActivityPaused)
                        changeUI(mService.getMediaRecorderState());
                }

                // When isPlaying or isPaused still reports true, the list screen is opened with
                // request code 10, the same code onResume uses for its list launch.
                if (mService.isPlaying() || mService.isPaused())
                {
                    Intent i = new Intent(VoiceRecorderMainActivity.this, VoiceListActivity.class);
                    startActivityForResult(i, 10);
                }

            }
            catch (Exception e)
            {
                // Any failure, remote or otherwise, ends the setup at the failing call; the steps
                // after it are skipped and only the log records it.
                VRLog.E(TAG, "onServiceConnected error", e);
            }
            VRLog.D(TAG, "onServiceConnected END");
        }

        @Override
        public void onServiceDisconnected(ComponentName cName)
        {
            VRLog.V(TAG, "onServiceDisconnected : ");
            // Only the reference is cleared; every use of mService in this class checks it for
            // null first or relies on the surrounding catch blocks.
            mService = null;
        }
    };

    /**
     * Main-thread handler for all screen updates; the no-argument Handler binds to the looper of
     * the thread creating it, which for this field is the main thread. Codes 1000, 1002 and 1003
     * pick a panel through changeUI, 2001 runs the after-save steps, and each 30xx code redraws
     * one part: digits, panel, record icon, file name, toasts, size label, focus, EQ, level meter
     * or the mic dialog.
     */
    private Handler mUIUpdateHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                switch (msg.what)
                {

                    case VRConsts.MediaRecorderState.INITIAL:
                    case VRConsts.MediaRecorderState.RECORDING:
                    case VRConsts.MediaRecorderState.PAUSED:
                        changeUI(msg.what);
                        break;

                    // In record-only mode without skipSetResult, the go-to-list dialog offers the
                    // saved file and the panel returns to 1000; the early return skips
                    // changeUI(1004). With skipSetResult set, the flag is cleared and the usual
                    // 1004 step follows.
                    case VRConsts.RecorderCommand.SAVED:
                        DigitAnimator.resetData();
                        if(mRenameDialog != null)
                            mRenameDialog.dismiss();
                        if (isRecordOnlyMode())
                        {
                            if (skipSetResult == false) {
                                if (!isFinishing()) {
                                    createRecordOnlyModeGotoListDialog();
                                }
                                changeUI(VRConsts.MediaRecorderState.INITIAL);
                                return;
                            } else {
                                VRLog.V(TAG, "skipSetResult set false");
                                skipSetResult = false;
                            }
                        }
                        else
                        {
                            // Outside record-only mode the list is opened after the save through
                            // VRIntent.startActivity, the same call the list button makes, except
                            // when onBackPressed started the save, since that path is closing the
                            // screen.
                            if (isBackKeyPressed == false)
                            {
                                VRLog.V(TAG, "not back press");
                                VRIntent.startActivity(VoiceRecorderMainActivity.this);
                            }
                        }
                        changeUI(VRConsts.MediaRecorderState.SAVED);
                        break;
                    case VRConsts.UIUpdate.EQ:
                        removeMessages(VRConsts.UIUpdate.EQ);
                        break;
                    case VRConsts.UIUpdate.DIGIT:
                        // arg1 carries the view id of a DigitAnimator and arg2 the child to
                        // display; a digit that was invisible is made visible with its first
                        // update.
                        DigitAnimator digit = findViewById(msg.arg1);
                        digit.setDisplayedChild(msg.arg2);
                        if(digit.getVisibility() == View.INVISIBLE)
                            digit.setVisibility(View.VISIBLE);
                        break;
                    case VRConsts.UIUpdate.DIGIT_ONINFO:

                        if (mService == null) ;
                        else
                        {
                            // Time shown while the state is not 1000. In record-only mode it is a
                            // countdown: the time that fits in mLimitedFileSize minus the recorded
                            // duration. In MMS mode it is the same countdown from a freshly
                            // computed MMS limit, with getByte's flag set by quality. Otherwise it
                            // is the elapsed duration itself.
                            if (isRecordOnlyMode())
                            {
                                // The flag passed to VRUtil.getByte is true for an AMR request
                                // here and for quality 1 in MMS mode, so the byte limit is turned
                                // into a time at the rate matching the recording format.
                                long maxTime = VRUtil.getByte(getApplicationContext(), mLimitedFileSize, "audio/amr"
                                        .equals(getIntent().getStringExtra("mime_type")));
                                DigitAnimator.mTime = maxTime - mService.getRecDuration();
                                DigitAnimator.updateUI(mUIUpdateHandler);
                            } else if (VRSettings.isMmsMode())
                            {
                                long tempFreeSize = mService.getRealFreeSize(VRSettings.getAudioFormat().getWarningSize());
                                mLimitedFileSize = VRUtil.getRemainingMmsSize(tempFreeSize);
                                if (VRSettings.getQuality() == VRSettings.VR_QUALITY_HIGH)
                                {
                                    long maxTime = VRUtil.getByte(getApplicationContext(), mLimitedFileSize, false);
                                    DigitAnimator.mTime = maxTime - mService.getRecDuration();
                                    DigitAnimator.updateUI(mUIUpdateHandler);
                                }
                                else if (VRSettings.getQuality() == VRSettings.VR_QUALITY_LOW)
                                {
                                    long maxTime = VRUtil.getByte(getApplicationContext(), mLimitedFileSize, true);
                                    DigitAnimator.mTime = maxTime - mService.getRecDuration();
                                    DigitAnimator.updateUI(mUIUpdateHandler);
                                }
                            }
                            else
                            {
                                DigitAnimator.mTime = mService.getRecDuration();
                                DigitAnimator.updateUI(mUIUpdateHandler);
                            }
                            // 3022 then makes all six digit views and their layout visible, in
                            // case 3023 hid them earlier.
                            sendEmptyMessage(VRConsts.UIUpdate.DIGIT_SHOW);
                        }
                        break;
                    case VRConsts.UIUpdate.DIGIT_SHOW:
                        // The loop relies on the six digit views having consecutive ids starting
                        // at R.id.digit_hour_l, so adding i reaches each of them.
                        for(int i = 0; i < 6; i++)
                            ((DigitAnimator)findViewById(R.id.digit_hour_l + i)).setVisibility(View.VISIBLE);
                        mDigitLayout.setVisibility(View.VISIBLE);
                        break;
                    case VRConsts.UIUpdate.DIGIT_HIDE:
                        for(int i = 0; i < 6; i++)
                            ((DigitAnimator)findViewById(R.id.digit_hour_l + i)).setVisibility(View.INVISIBLE);
                        mDigitLayout.setVisibility(View.INVISIBLE);
                        break;
                    // Display for state 1000. In record-only mode it shows the full time the byte
                    // limit allows; in MMS mode the time left for the MMS limit minus the current
                    // file size; otherwise all digits at zero. The message ends by showing the
                    // digits and queuing 3080 to refresh the size label.
                    case VRConsts.UIUpdate.DIGIT_RESET:
                        DigitAnimator.resetData();
                        DigitAnimator.resetUI(mUIUpdateHandler);

                        if (mService == null)
                        {
                            DigitAnimator.mTime = 0;
                            for (int i = 0; i < 6; i++)
                                ((DigitAnimator) findViewById(R.id.digit_hour_l + i)).setDisplayedChild(0);
                        }
                        else
                        {
                            if (isRecordOnlyMode())
                            {
                                long maxTime = VRUtil.getByte(getApplicationContext(), mLimitedFileSize, "audio/amr"
                                        .equals(getIntent().getStringExtra("mime_type")));
                                DigitAnimator.mTime = maxTime;
                                DigitAnimator.updateUI(mUIUpdateHandler);
                            }
                            else if (VRSettings.isMmsMode())
                            {
                                long tempFreeSize = mService.getRealFreeSize(VRSettings.getAudioFormat().getWarningSize());
                                mLimitedFileSize = VRUtil.getRemainingMmsSize(tempFreeSize);
                                // A failed storage check sets the limit to 0, so the time shown is
                                // derived from 0 minus the current file size rather than from free
                                // space.
                                if(!checkStorageState(mService.getMediaRecorderState(), tempFreeSize))
                                    mLimitedFileSize = 0;
                                if (VRSettings.getQuality() == VRSettings.VR_QUALITY_HIGH)
                                {
                                    long maxTime = VRUtil.getByte(getApplicationContext(), mLimitedFileSize - mService.getFileSize(), false);
                                    DigitAnimator.mTime = maxTime;
                                    DigitAnimator.updateUI(mUIUpdateHandler);
                                }
                                else if (VRSettings.getQuality() == VRSettings.VR_QUALITY_LOW)
                                {
                                    long maxTime = VRUtil.getByte(getApplicationContext(), mLimitedFileSize - mService.getFileSize(), true);
                                    DigitAnimator.mTime = maxTime;
                                    DigitAnimator.updateUI(mUIUpdateHandler);
                                }
                            }
                            else
                            {
                                DigitAnimator.mTime = 0;
                                for (int i = 0; i < 6; i++)
                                    ((DigitAnimator) findViewById(R.id.digit_hour_l + i)).setDisplayedChild(0);
                            }

                        }
                        sendEmptyMessage(VRConsts.UIUpdate.DIGIT_SHOW);
                        removeMessages(VRConsts.UIUpdate.FILE_SIZE);
                        sendEmptyMessage(VRConsts.UIUpdate.FILE_SIZE);
                        break;
                    case VRConsts.UIUpdate.DIGIT_BLINK_IN:
                        mDigitLayout.startAnimation(DigitAnimator.getBlinkInAnimation(getApplicationContext()));
                        break;
                    case VRConsts.UIUpdate.DIGIT_BLINK_OUT:
                        mDigitLayout.startAnimation(DigitAnimator.getBlinkOutAnimation(getApplicationContext()));
                        break;
                    case VRConsts.UIUpdate.DIGIT_BLINK_STOP:
                        mDigitLayout.clearAnimation();
                        break;
                    // arg1 is the panel index from changeUI: 0 or 1 for the 1000 panels (1 in
                    // record-only mode), 2 for state 1002 and 3 for 1003. Indices 0 and 1 use the
                    // plain mic background and the others the _01 one, each with a landscape
                    // variant, matching getEQBackGround.
                    case VRConsts.UIUpdate.PANEL:
                        if (mBtnList != null)
                            mBtnList.setEnabled(true);
                        if (msg.arg1 == VRConsts.Panel.IDLE || msg.arg1 == VRConsts.Panel.IDLE_MMS)
                        {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                                mMicBackground.setImageResource(R.drawable.voice_recorder_bg);
                            else
                                mMicBackground.setImageResource(R.drawable.voice_recorder_bg_l);
                        }
                        else
                        {
                            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT)
                                mMicBackground.setImageResource(R.drawable.voice_recorder_bg_01);
                            else
                                mMicBackground.setImageResource(R.drawable.voice_recorder_bg_01_l);
                        }
                        // The panel switch is animated unless needNotPanelAnimation is set;
                        // onResume and onConfigurationChanged set it so the first panel after a
                        // rebuild appears at once, and it is cleared here so later switches
                        // animate. The same index goes to mUIRuntimeInitHandler to wire that
                        // panel's buttons.
                        mControlPanelAnimator.setDisplayedChild(msg.arg1, (needNotPanelAnimation == false));
                        needNotPanelAnimation = false;
                        mUIRuntimeInitHandler.sendEmptyMessage(msg.arg1);
                        break;
                    case VRConsts.UIUpdate.PANEL_SHOW:
                        // 3031 ends every changeUI call: the panel is made visible and all panel
                        // buttons are enabled again.
                        mControlPanelAnimator.setVisibility(View.VISIBLE);
                        setButtonDimmedWhileProcessing(false);
                        break;
                    case VRConsts.UIUpdate.PANEL_HIDE:
                        mControlPanelAnimator.setVisibility(View.INVISIBLE);
                        break;
                    case VRConsts.UIUpdate.REC_ICON:
                        // Odd arg1 shows the record icon and even arg1 hides it;
                        // RecIconBlinkThread sends 0 when it stops, which leaves the icon hidden.
                        if (msg.arg1 % 2 == 1)
                            mRecIcon.setVisibility(View.VISIBLE);
                        else
                            mRecIcon.setVisibility(View.INVISIBLE);
                        break;
                    case VRConsts.UIUpdate.REC_ICON_BLINK:
                        removeMessages(VRConsts.UIUpdate.REC_ICON_BLINK);
                        // The blink animation starts only on a resumed activity that is not
                        // finishing, because RecIconBlinkThread can still post 3041 after the
                        // screen has gone.
                        if(isResumed() && !isFinishing())
                        {
                            mRecIcon.setVisibility(View.VISIBLE);
                            mRecIcon.startAnimation(RecIconSwitcher.getBlinkAnimation());
                        }
                        else
                            VRLog.secW(TAG, "do not blink rec icon because this activity is finishing or is not resumed");
                        break;
                    case VRConsts.UIUpdate.TITLE:
                        // The name built by VRUtil.createNewFileName is kept in mSaveFileName,
                        // which the go-to-list dialog later shows in its message.
                        mSaveFileName = VRUtil.createNewFileName(VoiceRecorderMainActivity.this);
                        mTxtFileTitle.setText(mSaveFileName);
                        break;
                    case VRConsts.UIUpdate.TOAST:
                        // arg1 is a string resource and arg2 the toast length, passed through to
                        // VRUtil.showToast; ServiceRunner posts its failure toasts this way.
                        VRUtil.showToast(getApplicationContext(), msg.arg1, msg.arg2);
                        break;
                    case VRConsts.UIUpdate.BUTTON_ENABLE:
                        setButtonDimmedWhileProcessing(false);
                        break;
                    case VRConsts.UIUpdate.NORMAL_BUTTON_ENABLE:
                        setButtonEnable();
                        break;
                    case VRConsts.UIUpdate.FILE_SIZE:
                        // 3080, 3081 and 3082 all redraw the size label, but as separate codes
                        // each one is deduplicated in the queue on its own.
                        ShowFileSize();
                        break;
                    case VRConsts.UIUpdate.FILE_SIZE_SHOW:
                        ShowFileSize();
                        break;
                    case VRConsts.UIUpdate.FILE_SIZE_HIDE:
                        ShowFileSize();
                        break;
                    case VRConsts.UIUpdate.SET_FOCUS:
                        // arg1 is the id of the view that had focus before a layout rebuild; -1,
                        // or an id absent from the new layout, leaves focus where it is.
                        if (msg.arg1 != -1)
                        {
                            View focusView = findViewById(msg.arg1);
                            if(focusView != null)
                            {
                                VRLog.V(TAG,
                                        "focus view is shown"
                                                + focusView.isShown());
                                focusView.requestFocus();
                                VRLog.V(TAG, "Reqeust focus Success");
                            }
                        }
                        break;
                    case VRConsts.UIUpdate.REC_ON:
                        // onResume is called on the EQ view only when isActivated reports false,
                        // so repeated 3084 messages do not resume it twice.
                        if(!mEqBG.isActivated())
                            mEqBG.onResume();
                        mEqBG.setVisibility(View.VISIBLE);
                        break;
                    case VRConsts.UIUpdate.REC_OFF:
                        mEqBG.setVisibility(View.INVISIBLE);
                        break;
                    case VRConsts.UIUpdate.UV_UPDATE:
                        // 3090 scales the amplitude that EQThread stored in mEqBG.mAmplitude; 3091
                        // sends the meter back to 0, used in easy mode and when EQThread stops.
                        updateUv(mEqBG.mAmplitude);
                        break;
                    case VRConsts.UIUpdate.UV_FINISH:
                        updateUv(0);
                        break;
                    case VRConsts.UIUpdate.SHOW_SINGLE_MIC_INFO:
                        // The single-mic dialog is built and shown only where
                        // VRUtil.hasSingleMicInfoDialog allows. Its OK button takes focus and
                        // points its up-focus at itself, so key navigation cannot leave the
                        // button.
                        if (VRUtil.hasSingleMicInfoDialog(VoiceRecorderMainActivity.this))
                        {
                            mSingleMicPopup = createSingleMicLocationDialog();
                            if (mSingleMicPopup != null)
                            {
                                mSingleMicPopup.show();
                                Button btn = mSingleMicPopup.getButton(DialogInterface.BUTTON_POSITIVE);
                                if(btn != null)
                                {
                                    btn.requestFocus();
                                    btn.setNextFocusUpId(btn.getId());
                                }
                            }
                        }
                        break;
                    default:
                        break;
                }

            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            super.handleMessage(msg);
        }
    };

    // ///////////// UV Animation ////////////////////////////////////
    UVBar uvAnim = null;

    /**
     * Moves the level pointer mUV along mUvRange in proportion to amplitude / mUVThreshold, capped
     * at the track width. Example: a range of 400 px gives width 390; amplitude 11000 with
     * threshold 33000 gives 0.333 × 390 = 130 px, while 40000 would give 472 and be capped to 390.
     * The division is in float because mUVThreshold is a float. mUV is looked up only when
     * easymodeState is 1.
     */
    protected void updateUv(int amplitude)
    {
        if(mUV != null)
        {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)mUV.getLayoutParams();
            // A left margin of 0 is replaced by 1 before it becomes the start position handed to
            // UVBar.
            params.leftMargin = (params.leftMargin == 0)?1:params.leftMargin;

            // The usable range excludes the track's padding, and 10 px more is kept free at the
            // end so the pointer stays inside the track.
            int range = mUvRange.getWidth() 
                    - mUvRange.getPaddingLeft() 
                    - mUvRange.getPaddingRight();
            width = range - 10;
            int tempAmp = (int)((amplitude / mUVThreshold) * width);
            amplitude = (tempAmp > width) ? width : tempAmp;

            // A single UVBar is reused and reset with the new start and end, rather than a new
            // animation being allocated on every update, which EQThread triggers every 200 ms.
            if(uvAnim == null)
                uvAnim = new UVBar(params.leftMargin, amplitude, mUV);
            else
                uvAnim.resetAnim(params.leftMargin, amplitude, mUV);

            uvAnim.setDuration(200);
            uvAnim.setFillEnabled(true);

            mUV.startAnimation(uvAnim);
        }
    }

    // ///////////// EQ Updating ////////////////////////////////////
    private EQThread mEQThread;
    private DigitBlinkThread mDigitBlinkThread;
    private RecIconBlinkThread mRecIconBlinkThread;

    // UV Control
    private int width = 0;
    /**
     * Default full-scale amplitude of the meter; onCreate replaces it with the stored value and
     * EQThread updates it on every sample through VRSettings.setMaxAmplitude.
     */
    private float mUVThreshold = 33000;

    // ///////////// UI ////////////////////////////////////
    View.OnClickListener mQualityButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Toggles the quality between 1 and 0; any value other than 1 goes to 1. The buttons
            // are dimmed and 3070 re-enables them after 200 ms, so a second tap cannot arrive
            // before the settings change queued on mQualitySettingsHandler has run.
            if (VRUtil.hasQualityBtnInMain(VoiceRecorderMainActivity.this)) {
                setButtonDimmedWhileProcessing(true);
                mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE, 200);

                int quality = VRSettings.getQuality();
                int nextQuality = quality;
                if (quality == VRSettings.VR_QUALITY_LOW) {
                    nextQuality = VRSettings.VR_QUALITY_HIGH;
                } else {
                    nextQuality = VRSettings.VR_QUALITY_LOW;
                }

                // When switching to 0 the high-quality image is set at once;
                // setSettingsQualityButton sets the button again once the handler has stored the
                // new quality.
                if (nextQuality == VRSettings.VR_QUALITY_HIGH) {
                    if (VRUtil.hasImgQualityButton(VoiceRecorderMainActivity.this)) {
                        if (mBtnSettingsQuality != null)
                            mBtnSettingsQuality
                                    .setBackgroundResource(R.drawable.main_settings_quality_high_selector);
                    }
                }

                Message qualityMsg = Message.obtain(mQualitySettingsHandler,
                        SettingsPreference.WHAT_RECORDING_QUALITY, nextQuality, 0);
                qualityMsg.sendToTarget();
            }
        }
    };

    /**
     * One Toast is reused by showQualityToast, so quick toggles replace its text instead of
     * queuing one toast per tap.
     */
    Toast mQualityToast = null;

    // Applies quality, MMS limit, contextual name and channel settings, chaining dependent changes
    private Handler mQualitySettingsHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                // Quality change. The new quality is stored first, then follow-up messages are
                // queued so dependent settings change one after another. Example 0 to 1 with
                // channel 0: quality becomes 1, message 8 sets channel 2, and because it left
                // channel 0 with byOption 1, message 3 then sets the contextual name to 2 unless
                // it was 1.
                case SettingsPreference.WHAT_RECORDING_QUALITY:
                {
                    int fromQuality = VRSettings.getQuality();
                    int toQuality = msg.arg1;
                    int fromLimitMMS = VRSettings.getLimitForMms();
                    int fromContextualFileName = VRSettings.getContextualName();
                    int fromChannel = VRSettings.getChannel();
                    VRSettings.setQuality(toQuality);
                    // From 0 to 1: when the channel is not 1, message 8 moves it to 2 and the
                    // contextual-name update is left to that message, hence the break. With
                    // channel 1 the contextual name is set to 2 here unless it is already 1.
                    if (fromQuality == VRSettings.VR_QUALITY_HIGH && toQuality == VRSettings.VR_QUALITY_LOW)
                    {
                        setSettingsQualityButton();
                        showQualityToast(R.string.quality_notify_normal);
                        if (fromChannel != VRSettings.VR_CHANNEL_MONO)
                        {
                            int toChannel = VRSettings.VR_CHANNEL_AUTO_MONO;
                            Message channelMsg = Message.obtain(mQualitySettingsHandler, SettingsPreference.WHAT_CHANNEL, toChannel, 1);
                            channelMsg.sendToTarget();
                            break;
                        }
                        int toContextualFileName = fromContextualFileName;
                        if (fromContextualFileName != VRSettings.VR_CONTEXTUAL_FILENAME_OFF)
                            toContextualFileName = VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF;
                        Message contextualFileNameMsg = Message.obtain(mQualitySettingsHandler, SettingsPreference.WHAT_CONTEXTUAL_NAME,
                                toContextualFileName, 0);
                        contextualFileNameMsg.sendToTarget();
                        break;
                    }
                    // From 1 to 0: the digits are reset, a channel of 2 is moved to 0 (otherwise
                    // the contextual name becomes 0 unless it is 1), and an MMS limit of 0 is
                    // raised to 1 with a toast. Together with case 2, which turns quality 0 back
                    // to 1 when the limit drops to 0, this keeps quality 0 and MMS limit 0 from
                    // holding at once.
                    if (fromQuality == VRSettings.VR_QUALITY_LOW && toQuality == VRSettings.VR_QUALITY_HIGH)
                    {
                        DigitAnimator.resetData();
                        DigitAnimator.resetUI(mUIUpdateHandler);
                        setSettingsQualityButton();
                        showQualityToast(R.string.quality_notify_high);
                        if (fromChannel == VRSettings.VR_CHANNEL_AUTO_MONO)
                        {
                            int toChannel = VRSettings.VR_CHANNEL_STEREO;
                            Message channelMsg = Message.obtain(mQualitySettingsHandler, SettingsPreference.WHAT_CHANNEL, toChannel, 1);
                            channelMsg.sendToTarget();
                        }
                        else
                        {
                            int toContextualFileName = fromContextualFileName;
                            if (fromContextualFileName != VRSettings.VR_CONTEXTUAL_FILENAME_OFF)
                                toContextualFileName = VRSettings.VR_CONTEXTUAL_FILENAME_ON;
                            Message contextualFileNameMsg = Message.obtain(mQualitySettingsHandler, SettingsPreference.WHAT_CONTEXTUAL_NAME,
                                    toContextualFileName, 0);
                            contextualFileNameMsg.sendToTarget();
                        }
                        if (fromLimitMMS == VRSettings.VR_LIMIT_FOR_MMS_ON)
                        {
                            int toLimitMMS = VRSettings.VR_LIMIT_FOR_MMS_OFF;
                            Message limitMmsMsg = Message.obtain(mQualitySettingsHandler, SettingsPreference.WHAT_LIMIT_FOR_MMS, toLimitMMS, 0);
                            limitMmsMsg.sendToTarget();
                            VRUtil.showToast(getApplicationContext(), R.string.domestic_impossible_for_MMS,
                                    Toast.LENGTH_SHORT);
                        }
                    }
                    break;
                }
                // MMS limit change: the digits and the size label are redrawn for the new limit.
                // Turning the limit from 1 to 0 while quality is 0 queues a switch to quality 1
                // with a toast.
                case SettingsPreference.WHAT_LIMIT_FOR_MMS:
                {
                    int fromQuality = VRSettings.getQuality();
                    int fromLimitMMS = VRSettings.getLimitForMms();
                    int toLimitMMS = msg.arg1;
                    VRSettings.setLimitForMms(toLimitMMS);
                    DigitAnimator.resetData();
                    DigitAnimator.resetUI(mUIUpdateHandler);
                    try
                    {
                        ShowFileSize();
                    }
                    catch (RemoteException e)
                    {
                        e.printStackTrace();
                    }
                    if (fromLimitMMS == VRSettings.VR_LIMIT_FOR_MMS_OFF && toLimitMMS == VRSettings.VR_LIMIT_FOR_MMS_ON && fromQuality == VRSettings.VR_QUALITY_HIGH)
                    {
                        int toQuality = VRSettings.VR_QUALITY_LOW;
                        Message qualityMsg = Message.obtain(mQualitySettingsHandler, SettingsPreference.WHAT_RECORDING_QUALITY, toQuality, 0);
                        qualityMsg.sendToTarget();
                        VRUtil.showToast(getApplicationContext(), R.string.domestic_quality_for_MMS,
                                Toast.LENGTH_SHORT);
                    }
                    break;
                }
                // Contextual-name change. A value of 0 with GPS off opens the GPS dialog, which is
                // given this handler and message 4 for its answer. Either way 3051 rebuilds the
                // shown file name.
                case SettingsPreference.WHAT_CONTEXTUAL_NAME:
                {
                    int toContextualFileName = msg.arg1;
                    VRSettings.setContextualName(toContextualFileName);
                    if (toContextualFileName == VRSettings.VR_CONTEXTUAL_FILENAME_ON)
                    {
                        boolean isEnabledGPS = VRUtil.isEnabledGPS(getBaseContext());
                        if (!isEnabledGPS)
                            VRDialog.createGPSDialog(VoiceRecorderMainActivity.this, mQualitySettingsHandler, SettingsPreference.WHAT_GPS_SETTINGS).show();
                    }
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TITLE).sendToTarget();
                    break;
                }
                case SettingsPreference.WHAT_GPS_SETTINGS:
                    // Answer of the GPS dialog: arg1 is the contextual name to store, and the
                    // title is rebuilt to match it.
                    VRSettings.setContextualName(msg.arg1);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TITLE).sendToTarget();
                    break;
                // Channel change; arg2 is byOption, 1 when queued by the quality messages above.
                // Nothing happens when the channel is unchanged. Leaving channel 0 with byOption 1
                // moves the contextual name to 2 unless it is 1. Moving to channel 0 forces
                // quality 1 down to 0 through message 1 and may show the mic info dialog, which
                // getMicInfoDialog returns as the obj of a Message.
                case SettingsPreference.WHAT_CHANNEL:
                {
                    int fromChannel = VRSettings.getChannel();
                    int toChannel = msg.arg1;
                    int byOption = msg.arg2;
                    if (fromChannel != toChannel)
                    {
                        VRSettings.setChannel(toChannel);
                        if (fromChannel == VRSettings.VR_CHANNEL_STEREO)
                        {
                            if (byOption == 1)
                            {
                                int fromContextualFileName = VRSettings.getContextualName();
                                int toContextualFileName = fromContextualFileName;
                                if (fromContextualFileName != VRSettings.VR_CONTEXTUAL_FILENAME_OFF)
                                    toContextualFileName = VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF;
                                Message contextualFileNameMsg = Message.obtain(mQualitySettingsHandler, SettingsPreference.WHAT_CONTEXTUAL_NAME,
                                        toContextualFileName, 0);
                                contextualFileNameMsg.sendToTarget();
                            }
                            break;
                        }
                        if (toChannel == VRSettings.VR_CHANNEL_STEREO)
                        {
                            int fromQuality = VRSettings.getQuality();
                            if (fromQuality == VRSettings.VR_QUALITY_LOW)
                            {
                                int toQuality = VRSettings.VR_QUALITY_HIGH;
                                Message.obtain(this, SettingsPreference.WHAT_RECORDING_QUALITY, toQuality, 0).sendToTarget();
                            }
                            if (VRUtil.hasMicInfoDialog(VoiceRecorderMainActivity.this))
                            {
                                Message message = VRDialog.getMicInfoDialog(VoiceRecorderMainActivity.this,
                                        mQualitySettingsHandler, byOption);
                                if (message != null)
                                {
                                    AlertDialog dialog = (AlertDialog) message.obj;
                                    if (dialog != null)
                                        dialog.show();
                                }
                            }
                        }
                    }
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Looks up and wires the control panel buttons for the panel given by msg.what
    private Handler mUIRuntimeInitHandler = new Handler()
    {
        // Clears every button field before the panel's own buttons are looked up, so
        // setButtonDimmedWhileProcessing and onClick only ever match views of the panel now shown.
        private void resetButtons(int what)
        {
            VRLog.V(TAG, "resetButtons " + what);
            mBtnRec = null;
            mBtnList = null;
            mBtnSettingsQuality = null;
            mBtnRecOnly = null;
            mBtnList_mms = null;
            mBtnPause = null;
            mBtnStop = null;
            mBtnCancel = null;
            mBtnStopPaused = null;
            mBtnRecPaused = null;
            mBtnCancelPaused = null;
        }

        @Override
        public void handleMessage(Message msg)
        {
            try
            {
                // msg.what is the panel index sent with 3030: 0 and 1 are the 1000 panels (normal
                // and record-only), 2 is the panel for 1002 and 3 the panel for 1003.
                switch (msg.what)
                {
                    case VRConsts.Panel.IDLE:
                        resetButtons(msg.what);
                        mBtnRec = findViewById(R.id.control_panel_recorder_idle_recordbtn);
                        mBtnList = findViewById(R.id.control_panel_recorder_idle_listbtn);
                        mBtnRec.setOnClickListener(VoiceRecorderMainActivity.this);
                        mBtnList.setOnClickListener(VoiceRecorderMainActivity.this);
                        // In the normal layout (easymodeState 1) the record button gets the press
                        // animation; in easy mode any touch listener is removed so the button
                        // behaves plainly.
                        if (easymodeState == VRUtil.NORMAL_MODE)
                            mBtnRec.setOnTouchListener(mRecordButtonPressAnimation);
                        else if (easymodeState == VRUtil.EASY_MODE)
                            mBtnRec.setOnTouchListener(null);
                        // Hover popup placement is set only on devices reporting the hover
                        // feature; the gravity values are passed as they stand.
                        if (getBaseContext().getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui"))
                        {
                            HoverPopupWindow.of(mBtnRec).setPopupGravity(12337);
                            HoverPopupWindow.of(mBtnList).setPopupGravity(12595);
                        }
                        // The quality button exists only where VRUtil.hasQualityBtnInMain allows
                        // and can still be absent from the layout, hence the null check before
                        // wiring it.
                        if (VRUtil.hasQualityBtnInMain(VoiceRecorderMainActivity.this))
                        {
                            mBtnSettingsQuality = findViewById(R.id.control_panel_recorder_idle_qualitybtn);
                            if (mBtnSettingsQuality != null)
                            {
                                setSettingsQualityButton();
                                mBtnSettingsQuality.setOnClickListener(mQualityButtonClickListener);
                            }
                        }
                        VRLog.V(TAG, "reset End");
                        break;
                    case VRConsts.Panel.IDLE_MMS:
                        resetButtons(msg.what);
                        mBtnRecOnly = findViewById(R.id.control_panel_recorder_idle_recordbtn_mms);
                        mBtnList_mms = findViewById(R.id.control_panel_recorder_idle_listbtn_mms);
                        // The list button of the record-only panel may be absent, so it is checked
                        // before use here; the hover block below uses it without that check and
                        // would reach the NullPointerException catch.
                        if (mBtnList_mms != null)
                        {
                            mBtnList_mms.setVisibility(View.VISIBLE);
                            mBtnList_mms.setOnClickListener(VoiceRecorderMainActivity.this);
                        }
                        mBtnRecOnly.setOnClickListener(VoiceRecorderMainActivity.this);
                        if (easymodeState == VRUtil.NORMAL_MODE)
                            mBtnRecOnly.setOnTouchListener(mRecordButtonPressAnimation);
                        else if (easymodeState == VRUtil.EASY_MODE)
                            mBtnRecOnly.setOnTouchListener(null);
                        if (getBaseContext().getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui"))
                        {
                            HoverPopupWindow.of(mBtnRecOnly).setPopupGravity(12337);
                            HoverPopupWindow.of(mBtnList_mms).setPopupGravity(12595);
                        }
                        VRLog.V(TAG, "reset End");
                        break;
                    case VRConsts.Panel.RECORDING:
                        resetButtons(msg.what);
                        mBtnPause = findViewById(R.id.control_panel_recorder_recording_pausebtn);
                        mBtnStop = findViewById(R.id.control_panel_recorder_recording_stopbtn);
                        mBtnCancel = findViewById(R.id.control_panel_recorder_recording_cancelbtn);
                        mBtnPause.setOnClickListener(VoiceRecorderMainActivity.this);
                        mBtnPause.setEnabled(true);
                        mBtnStop.setEnabled(true);
                        mBtnPause.setSoundEffectsEnabled(false);
                        mBtnStop.setOnClickListener(VoiceRecorderMainActivity.this);
                        mBtnCancel.setOnClickListener(VoiceRecorderMainActivity.this);
                        if (getBaseContext().getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui"))
                        {
                            HoverPopupWindow.of(mBtnPause).setPopupGravity(12337);
                            HoverPopupWindow.of(mBtnStop).setPopupGravity(12337);
                            HoverPopupWindow.of(mBtnCancel).setPopupGravity(12337);
                        }
                        VRLog.V(TAG, "reset End");
                        break;
                    case VRConsts.Panel.PAUSED:
                        resetButtons(msg.what);
                        mBtnStopPaused = findViewById(R.id.control_panel_recorder_paused_stopbtn);
                        mBtnRecPaused = findViewById(R.id.control_panel_recorder_paused_recbtn);
                        mBtnCancelPaused = findViewById(R.id.control_panel_recorder_paused_cancelbtn);
                        mBtnStopPaused.setOnClickListener(VoiceRecorderMainActivity.this);
                        mBtnRecPaused.setOnClickListener(VoiceRecorderMainActivity.this);
                        mBtnCancelPaused.setOnClickListener(VoiceRecorderMainActivity.this);
                        mBtnCancelPaused.setEnabled(true);
                        if (getBaseContext().getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui"))
                        {
                            HoverPopupWindow.of(mBtnStopPaused).setPopupGravity(12337);
                            HoverPopupWindow.of(mBtnRecPaused).setPopupGravity(12337);
                            HoverPopupWindow.of(mBtnCancelPaused).setPopupGravity(12337);
                        }
                        VRLog.V(TAG, "reset End");
                        break;
                    default:
                        break;
                }
                if (mControlPanelAnimator != null)
                    mControlPanelAnimator.prepareAll();
            }
            catch (NullPointerException e)
            {
                // A NullPointerException means a view of the requested panel is not in the current
                // layout; the message is dropped and logged, as happens during quick configuration
                // changes.
                VRLog.W(TAG, "ignore UI init message while configuration rapidly being changed");
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Handles events that VRIntent reports to this handler from its broadcast receivers (it is
     * built with this handler in onCreate): dialog dismissals, a new file name after 4051,
     * finishing on 4070 and 4080, and the contextual name after a GPS change.
     */
    private Handler mEventHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case VRConsts.BroadcastMessage.LOCALE_CHANGED:
                    if (mCancelPopup != null)
                    {
                        mCancelPopup.dismiss();
                        mCancelPopup = null;
                    }
                    if (mRenameDialog != null)
                    {
                        mRenameDialog.dismiss();
                        mRenameDialog = null;
                    }
                    break;
                // Closes the rename dialog, then 3051 builds a fresh file name and ShowFileSize
                // redraws the size label.
                case VRConsts.BroadcastMessage.SD_UNMOUNT:
                    if (mRenameDialog != null && mRenameDialog.isShowing())
                        mRenameDialog.dismiss();
                    if (msg.what == VRConsts.BroadcastMessage.SD_UNMOUNT)
                    {
                        mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TITLE);
                        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TITLE).sendToTarget();
                        try
                        {
                            ShowFileSize();
                        }
                        catch (RemoteException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    break;
                case VRConsts.BroadcastMessage.MEDIA_SCANNING:
                    if (mCancelPopup != null && mCancelPopup.isShowing())
                        mCancelPopup.dismiss();
                    break;
                case VRConsts.BroadcastMessage.FINISH:
                    // 4070 stops the service before finishing; 4080 below finishes without
                    // stopping it.
                    VRLog.V(TAG, "BroadcastMessage.FINISH");
                    stopService(new Intent(VoiceRecorderMainActivity.this, VoiceRecorderService.class));
                    finish();
                    break;
                case VRConsts.BroadcastMessage.LOW_BATTERY:
                    VRLog.V(TAG, "BroadcastMessage.LOW_BATTERY");
                    finish();
                    break;
                case VRConsts.BroadcastMessage.GPS_CHANGED:
                {
                    // GPS on selects contextual name 0 and GPS off selects 2; the shown title is
                    // rebuilt at once so it matches the new setting.
                    VRLog.V(TAG, "GPS_CHANGED");
                    boolean isEnabledGPS = VRUtil.isEnabledGPS(VoiceRecorderMainActivity.this);
                    int toContextualFileName = VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF;
                    if (isEnabledGPS)
                        toContextualFileName = VRSettings.VR_CONTEXTUAL_FILENAME_ON;
                    VRSettings.setContextualName(toContextualFileName);
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TITLE);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TITLE).sendToTarget();
                    break;
                }
                default:
                    break;
            }
            super.handleMessage(msg);
        }
    };

    // Press/release scale animation of the record button
    ScaleAnimation mPressAnim = null;
    /**
     * Lazily created and reused: the press animation once, the release animation whenever its kind
     * (300 ms release or 0 ms snap-back) has to change.
     */
    ScaleAnimation mReleaseAnim = null;
    /**
     * View waiting for the release animation; set on ACTION_UP while the press animation still
     * runs, and started by mRecordButtonAnimationListener when that animation ends.
     */
    View mReleaseAnimView = null;
    /**
     * Set when a move leaves the pressed state. The next ACTION_UP or ACTION_CANCEL only clears it
     * and is consumed, so no release animation runs and the button does not receive that up event.
     */
    boolean isNotPressedChecker = false;

    /**
     * Scales the record button to 95% over 200 ms on touch and back to 100% over 300 ms on
     * release, both around the view's centre. A release during the press animation is deferred to
     * mRecordButtonAnimationListener. Returning false lets the button's own click handling run.
     */
    View.OnTouchListener mRecordButtonPressAnimation = new View.OnTouchListener()
    {
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            int action = event.getAction();
            switch (action)
            {
                case MotionEvent.ACTION_DOWN:
                    mReleaseAnimView = null;
                    if (mPressAnim == null)
                    {
                        mPressAnim = new ScaleAnimation(1.0F, 0.95F, 1.0F, 0.95F, Animation.RELATIVE_TO_SELF,
                                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        mPressAnim.setFillAfter(true);
                        mPressAnim.setDuration(200);
                        mPressAnim.setAnimationListener(mRecordButtonAnimationListener);
                    }
                    v.startAnimation(mPressAnim);
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (isNotPressedChecker)
                    {
                        isNotPressedChecker = false;
                        return true;
                    }
                    // A 0 ms mReleaseAnim is the snap-back built on ACTION_MOVE; it is replaced
                    // here by the 300 ms release before use.
                    if (mReleaseAnim == null || mReleaseAnim.getDuration() == 0)
                    {
                        mReleaseAnim = new ScaleAnimation(0.95F, 1.0F, 0.95F, 1.0F, Animation.RELATIVE_TO_SELF,
                                0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                        mReleaseAnim.setFillAfter(true);
                        mReleaseAnim.setDuration(300);
                        mReleaseAnim.setAnimationListener(mRecordButtonAnimationListener);
                    }
                    // Release animation waits for the press animation to end
                    if (mPressAnim != null && !mPressAnim.hasEnded())
                    {
                        mReleaseAnimView = v;
                        break;
                    }
                    v.startAnimation(mReleaseAnim);
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (!v.isPressed() && !isNotPressedChecker)
                    {
                        isNotPressedChecker = true;
                        // When the finger leaves the button the scale snaps back at once through
                        // an identity animation of 0 ms, and a 300 ms mReleaseAnim is swapped for
                        // that one. Returning true consumes this move event.
                        if (mReleaseAnim == null || mReleaseAnim.getDuration() == 300)
                        {
                            mReleaseAnim = new ScaleAnimation(1.0F, 1.0F, 1.0F, 1.0F, Animation.RELATIVE_TO_SELF,
                                    0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
                            mReleaseAnim.setFillAfter(true);
                            mReleaseAnim.setDuration(0);
                        }
                        v.startAnimation(mReleaseAnim);
                        return true;
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    };

    /**
     * Chains the two button animations: when the press ends and a release was deferred, the
     * release starts on the stored view; when the release ends, the stored view is cleared.
     */
    Animation.AnimationListener mRecordButtonAnimationListener = new Animation.AnimationListener()
    {
        @Override
        public void onAnimationStart(Animation anim) {}

        @Override
        public void onAnimationRepeat(Animation anim) {}

        @Override
        public void onAnimationEnd(Animation anim)
        {
            if (anim.equals(mPressAnim))
            {
                if (mReleaseAnimView != null)
                    mReleaseAnimView.startAnimation(mReleaseAnim);
            }
            else if (anim.equals(mReleaseAnim))
            {
                mReleaseAnimView = null;
            }
        }
    };

    // /////////////////////////
    // Cancel Key Pressed
    // /////////////////////////
    AlertDialog mCancelPopup;

    /**
     * Button fields of the panel shown; mUIRuntimeInitHandler clears them all and fills only those
     * of the current panel, so any of them may be null at a given time.
     */
    private View mBtnRec;
    private View mBtnList;

    private Button mBtnSettingsQuality;
    private View mBtnRecOnly;
    private View mBtnList_mms;

    private View mBtnPause;
    private View mBtnStop;
    private View mBtnCancel;
    private View mBtnStopPaused;
    private View mBtnRecPaused;
    private View mBtnCancelPaused;

    /**
     * Equalizer view; EQThread feeds it amplitudes, 3090 reads its mAmplitude, and changeUI shows
     * it only in state 1002.
     */
    private EQBar mEqBG;
    private ImageView mMicBackground;
    private ImageView mRecIcon;
    private PanelAnimator mControlPanelAnimator;
    private TextView mTxtFileTitle;

    private TextView mTxtSlash;
    private TextView mTxtFileSize;

    private AlertDialog mRenameDialog;
    private AlertDialog mQualityChangedDialog;

    /**
     * Starts a recording unless a command is in flight or the last one ended less than 900 ms ago.
     * The buttons are dimmed at once and the command runs 200 ms later as mDoRecordRunnable, which
     * onStop removes so a recording is not started after the screen has stopped.
     */
    protected void doRecord()
    {
        VRLog.V(TAG, "doRecord()");
        if (mServiceOnProcessing == true)
        {
            VRLog.V(TAG, "doRecord() return null caused by mServiceOnProcessing");
            return;
        }
        if (isNotElapsed1SEC())
        {
            VRLog.V(TAG, "doRecord() return null caused by isNotElapsed1SEC");
            return;
        }

        setButtonDimmedWhileProcessing(true);

        mUIUpdateHandler.postDelayed(mDoRecordRunnable, 200);
    }

    Runnable mDoRecordRunnable = new Runnable() {
        @Override
        public void run() {
            launchCommandThread(VRCommand.RECORD);
        }
    };

    /**
     * Same guards as doRecord, but the RESUME command runs at once with no delay.
     */
    protected void doResume()
    {
        VRLog.V(TAG, "doResume()");
        if (mServiceOnProcessing == true)
        {
            VRLog.V(TAG, "doResume() return null caused by mServiceOnProcessing");
            return;
        }

        if (isNotElapsed1SEC())
        {
            VRLog.V(TAG, "doResume() return null caused by isNotElapsed1SEC");
            return;
        }

        setButtonDimmedWhileProcessing(true);

        launchCommandThread(VRCommand.RESUME);
    }

    /**
     * Same guards as doRecord; the PAUSE command runs at once.
     */
    protected void doPause()
    {
        VRLog.V(TAG, "doPause()");
        if (mServiceOnProcessing == true)
        {
            VRLog.V(TAG, "doPause() return null caused by mServiceOnProcessing");
            return;
        }

        if (isNotElapsed1SEC())
        {
            VRLog.V(TAG, "doPause() return null caused by isNotElapsed1SEC");
            return;
        }
        setButtonDimmedWhileProcessing(true);

        launchCommandThread(VRCommand.PAUSE);
    }

    /**
     * Same guards, but the buttons are not dimmed and the runner runs directly. The SAVE path
     * clears mServiceOnProcessing itself only when saveRecording fails; on success messageCallback
     * clears it.
     */
    protected void doSave()
    {
        VRLog.V(TAG, "doSave()");
        if (mServiceOnProcessing == true)
        {
            VRLog.V(TAG, "doSave() return null caused by mServiceOnProcessing");
            return;
        }

        if (isNotElapsed1SEC())
        {
            VRLog.V(TAG, "doSave() return null caused by isNotElapsed1SEC");
            return;
        }

        if (mServiceRunner == null)
            mServiceRunner = new ServiceRunner();

        mServiceRunner.setCommand(VRCommand.SAVE);
        this.runOnUiThread(mServiceRunner);
    }
    
    protected void doCancel()
    {
        // Cancel is not held back by the 900 ms cooldown either, so it works even right after
        // another command.
        VRLog.V(TAG, "doCancel()");
        // mServiceOnProcessing is not checked here
        this.setButtonDimmedWhileProcessing(true);
        launchCommandThread(VRCommand.CANCEL);
    }
    
    /**
     * Stores the command in the single ServiceRunner and runs it with runOnUiThread, which runs it
     * at once when called on the main thread, so the service call is made synchronously on that
     * thread.
     */
    private void launchCommandThread(VRCommand cmd)
    {
        if (mServiceRunner == null)
            mServiceRunner = new ServiceRunner();

        if (Build.MODEL.equals("SCH-I739"))
        {
            if (mServiceRunner != null)
                mServiceRunner.setCommand(cmd);
        }
        else
        {
            mServiceRunner.setCommand(cmd);
        }
        this.runOnUiThread(mServiceRunner);
    }
    
    /**
     * True while fewer than 900 ms have passed since messageCallback last stored a command end.
     * Example: stored 10000, now 10600 gives 600 < 900, so true; at 10900 it is false. The stored
     * time starts at 0, so the first check passes once elapsedRealtime is past 900 ms.
     */
    private boolean isNotElapsed1SEC()
    {
        return SystemClock.elapsedRealtime() - mServiceCommandReturnedTime < DISABLE_SEC;
    }
    
    /**
     * Enables or disables every panel button that is present. Dimming removes a queued 3070 first,
     * so an earlier delayed re-enable cannot undo a dim that is still needed.
     */
    private void setButtonDimmedWhileProcessing(boolean dim)
    {
        if (dim)
        {
            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
        }
        
        VRLog.D(TAG, "setButton Dimmed: " + dim);
        
        if (mBtnRec != null)
            mBtnRec.setEnabled(!dim);
        if (mBtnRecPaused != null)
        	mBtnRecPaused.setEnabled(!dim);
        if (mBtnPause != null)
            mBtnPause.setEnabled(!dim);
        if (mBtnRecPaused != null)
            mBtnRecPaused.setEnabled(!dim);
        if (mBtnStop != null)
            mBtnStop.setEnabled(!dim);
        if (mBtnStopPaused != null)
            mBtnStopPaused.setEnabled(!dim);
        if (mBtnList != null)
        {
            mBtnList.setEnabled(!dim);
            mBtnList.setClickable(!dim);
        }

        if (mBtnList_mms != null)
        {
            mBtnList_mms.setEnabled(!dim);
        }

        if (mBtnSettingsQuality != null)
        {
            mBtnSettingsQuality.setEnabled(!dim);
        }
        
        if (mBtnRecOnly != null)
        {
            mBtnRecOnly.setEnabled(!dim);
        }
    }
    
    /**
     * Re-enables only the list buttons; reached through 3071 and from onResume.
     */
    private void setButtonEnable()
    {
        if (mBtnList != null)
            mBtnList.setEnabled(true);
        
        if (mBtnList_mms != null)
            mBtnList_mms.setEnabled(true);
    }
    
    /**
     * Copies the intent's data Uri and its "isFromApp" flag into uriFromApp and mFromApp for
     * onResume.
     */
    private void isFromApp(Intent i)
    {
        uriFromApp = i.getData();
        mFromApp = i.getBooleanExtra("isFromApp", false);
        VRLog.V(TAG, "mFromApp : ");
    }

    /**
     * Layout mode shared by all instances because it is static; -1 until the first onResume, so
     * that first resume always sets the content view. A new instance in the same process inherits
     * the old value, sees no change in onResume, and gets its content view from the fallback in
     * setUIViews.
     */
    public static int easymodeState = -1;

    @Override
    protected void onResume()
    {
        VRLog.V(TAG, "onResume()");
        super.onResume();

        // orgConfig is the base that onConfigurationChanged diffs the next configuration against.
        orgConfig = new Configuration(getApplicationContext().getResources().getConfiguration());

        int _easymodeState = VRUtil.getEasymodeState(this);
        // The layout is rebuilt only when the mode changed since the last resume; otherwise the
        // existing views are looked up again.
        if (_easymodeState != easymodeState) {
            easymodeState = _easymodeState;

            switch (easymodeState) {
                case VRUtil.EASY_MODE: // easy mode
                    setContentView(R.layout.activity_voice_recorder_main_easy);
                    break;
                default:
                    setContentView(R.layout.activity_voice_recorder_main);
                    break;
            }

            initializeUI();
        } else {
            setUIViews();
        }

        if (mServiceRunner != null)
            mServiceRunner.setCommand(VRCommand.IDLE);

        // Contextual tagging is on only outside record-only and MMS modes, and onPause always
        // switches it off again.
        if (!isRecordOnlyMode() && !VRSettings.isMmsMode())
            VRContextualTag.setEnableContexualTag(true, getBaseContext());
        else
            VRContextualTag.setEnableContexualTag(false, getBaseContext());
        // The first panel shown after resuming appears without animation; the 3030 handler clears
        // the flag after using it.
        needNotPanelAnimation = true;

        mVRIntent.registerBroadcastReceiverSip(true);

        mAvailableTimeSize = 0;
        // When VoiceListBackSaveDialogActivity.IntentCheck is set and the intent carries
        // "isFromApp", the list screen opens on the intent's Uri with request code 10, and both
        // flags are cleared so this happens only once.
        if (getIntent() != null && VoiceListBackSaveDialogActivity.IntentCheck)
        {

            isFromApp(getIntent());
            if (mFromApp)
            {
                Intent i = new Intent(this, VoiceListActivity.class);
                i.setData(uriFromApp);

                i.putExtra("isForMMS", false);
                i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                startActivityForResult(i, 10);
                mFromApp = false;
                VoiceListBackSaveDialogActivity.IntentCheck = false;
            }

        }

        // Cleared before the service connects, so messageCallback forwards codes again and
        // onServiceConnected redraws the panel.
        mIsActivityPaused = false;
        
        // A rename dialog that was open when the screen left gets its soft keyboard back 300 ms
        // later when the keyboard was visible; a NullPointerException there is only logged.
        if(mRenameDialog != null && mRenameDialog.isShowing() && mVRIntent.isSipVisible)
        {
                VRDialog.medit.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(
                                    INPUT_METHOD_SERVICE);
                            inputMethodManager.showSoftInput(VRDialog.medit, 0);
                        } catch (NullPointerException e) {
                            VRLog.E(TAG, e.getMessage());
                        }
                    }
                }, 300);
        }
        
        // A single-mic dialog already showing is shown again; otherwise 3092 decides whether one
        // has to be created.
        if (mSingleMicPopup != null && mSingleMicPopup.isShowing())
        {
            mSingleMicPopup.show();
        }
        else
        {
            mUIUpdateHandler.sendEmptyMessage(VRConsts.UIUpdate.SHOW_SINGLE_MIC_INFO);
        }

        // When VRUtil.checkMemory fails the service is stopped and this resume never binds, so
        // mService stays null and the buttons are left as they were.
        if (!VRUtil.checkMemory(this)) {
            stopService(new Intent(this, VoiceRecorderService.class));
            VRLog.secD(TAG, "onResume() END");
            return;
        }
        
        if (isRecordOnlyMode())
        {
            // In record-only mode the byte limit is the caller's EXTRA_MAX_BYTES, lowered to the
            // free space by getExtraMaxByte.
            mLimitedFileSize = getExtraMaxByte();
            VRLog.V(TAG, "isRecordOnlyMode mLimitedFileSize : " + mLimitedFileSize);
            // Below 10 KiB (10240 bytes) recording is refused and the screen finishes with
            // RESULT_CANCELED. The toast depends on the cause: if the limit differs from the
            // extra, free space lowered it (300000 requested with 8000 free gives 8000, a memory
            // toast); if it equals the extra, the caller asked for too little (5000 requested
            // gives a size-limit toast). Both reads use the same default, so a missing extra
            // compares equal.
            if(mLimitedFileSize < 10 * 1024)
            {
                Intent i = getIntent();
                long temp = mLimitedFileSize;
                if (i != null)
                    temp = i.getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 10247680L);
                if (mLimitedFileSize != temp)
                {
                    VRLog.W(TAG, "onResume not enough memory for voicerecorder");
                    VRUtil.showToast(getApplicationContext(), R.string.not_enough_memory_for_voicerecorder, Toast.LENGTH_SHORT);
                }
                else
                {
                    VRLog.W(TAG, "onResume exceed message size limitation");
                    VRUtil.showToast(getApplicationContext(), R.string.exceed_message_size_limitation, Toast.LENGTH_SHORT);
                }
                VRLog.V(TAG, "onResume mLimitedFileSize is a little");
                customSetResult(RESULT_CANCELED, null);
                finish();
                VRLog.secD(TAG, "onResume() END");
                return;
            }
            else if(mGotoListDialog != null)
            {
                if(mGotoListDialog.isShowing())
                {
                    VRLog.V(TAG, "onResume() - create goto list dialog");
                    mGotoListDialog.dismiss();
                    createRecordOnlyModeGotoListDialog();
                }
                else
                {
                    mGotoListDialog = null;
                }
            }
        }
        else if (VRSettings.isMmsMode())
        {
            // In MMS mode the byte limit starts at VRUtil.getMMSSize(); 3021 and 3024 recompute it
            // later from real free space.
            mLimitedFileSize = VRUtil.getMMSSize();
            VRLog.V(TAG, "isMmsMode mLimitedFileSize : " + mLimitedFileSize);
        }

        // Bind to the recorder service
        VRUtil.bindToService(this, mServiceConnection);
        // Buttons left dimmed by a command before the pause are enabled again before the service
        // answers.
        setButtonDimmedWhileProcessing(false);
        setButtonEnable();
        VRLog.secD(TAG, "onResume() END");
    }

    /**
     * After a record-only save, asks whether to open the file in the list or return it at once.
     * The file name and MIME type are stored as the tag of the dialog's message view, so a
     * rebuild, as in onResume, reuses them even if mSaveFileName has changed since. OK opens the
     * list in mode 1 for AMR and 3 otherwise; Cancel or back returns the Uri as RESULT_OK and
     * finishes.
     */
    private void createRecordOnlyModeGotoListDialog() {

        VRLog.V(TAG, "createRecordOnlyModeGotoListDialog()");

        String[] names = {
                mSaveFileName,
                getIntent().getStringExtra("mime_type")
        };

        if (mGotoListDialog != null) {
            TextView msgTextView = mGotoListDialog.findViewById(android.R.id.message);
            if (msgTextView != null) {
                Object tempTags = msgTextView.getTag();
                if (tempTags != null) {
                    names = (String[]) tempTags;
                    VRLog.V(TAG, "reset goto list dialog tags : {}");
                } else {
                    VRLog.V(TAG, "goto list dialog do not have any tags");
                }
            } else {
                VRLog.V(TAG, "messageView is null");
            }

            if (mGotoListDialog.isShowing()) {
                mGotoListDialog.dismiss();
            }

            mGotoListDialog = null;
        }

        final String mimeType = names[1];
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(R.string.app_name);
        builder.setMessage(getString(R.string.ask_for_listen_when_record_only_mode, names[0]));

        // The Uri comes from the service's last saved file. A null mService, or a null string,
        // which Uri.parse rejects with a NullPointerException, leads to the fallback: save dir /
        // name plus .amr or .m4a, resolved to a content Uri. A RemoteException leaves the Uri
        // null.
        Uri tempUri = null;
        try {
            tempUri = Uri.parse(mService.getLastSavedFileUriString());
        } catch (RemoteException e) {
            VRLog.E(TAG, e.getMessage());
        } catch (NullPointerException e) {
            VRLog.W(TAG, "NullPointerException");
            StringBuilder builderLast = new StringBuilder();
            builderLast.append(VRUtil.getSaveDirPathCreated()).append("/").append(names[0]);
            builderLast.append(".");
            if ("audio/amr".equals(mimeType)) {
                builderLast.append("amr");
            } else {
                builderLast.append("m4a");
            }
            tempUri = VRUtil.getContentUriFromFilePath(getApplicationContext(), builderLast.toString());
        }
        final Uri uri = tempUri;

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                if (mimeType != null && mimeType.equals("audio/amr")) {
                    VRIntent.startListActivityForResult(VoiceRecorderMainActivity.this, VRConsts.VRFROM.FROM_MMS, uri);
                } else {
                    VRIntent.startListActivityForResult(VoiceRecorderMainActivity.this, VRConsts.VRFROM.FROM_ETC, uri);
                }

                if (mGotoListDialog != null && mGotoListDialog.isShowing()) {
                    mGotoListDialog.dismiss();
                }

                mGotoListDialog = null;
                
                VRLog.E(TAG, "URI : ");
            }
        });
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
               
                VRLog.V(TAG, "createRecordOnlyModeGotoListDialog result ok");
                attachVoiceFileWithoutPlay(uri);
            }
        });
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                
                attachVoiceFileWithoutPlay(uri);
            }
        });
        mGotoListDialog = builder.create();
        mGotoListDialog.show();

        // The message view exists only after show, so the tag can only be attached at this point.
        TextView msgView = mGotoListDialog.findViewById(android.R.id.message);
        if (msgView != null) {
            msgView.setTag(names);
        }
    }
    
    /**
     * Ends record-only mode with the file as RESULT_OK: stores the result, stops and unbinds the
     * service, closes the dialog and finishes, where finish hands the stored result to setResult.
     */
    private void attachVoiceFileWithoutPlay(Uri uri) {
        
        customSetResult(RESULT_OK,
                new Intent().setData(uri));
        stopService(new Intent(this, VoiceRecorderService.class));
        VRUtil.unbindFromService(this);
        mService = null;

        if (mGotoListDialog != null && mGotoListDialog.isShowing()) {
            mGotoListDialog.dismiss();
        }

        mGotoListDialog = null;
        finish();
    }
    
    private AlertDialog mGotoListDialog = null;
		
    // //////////////////////////////////////
    // On Configuration Changed
    // //////////////////////////////////////
    private boolean mIsActivityPaused = false;
    /**
     * Last name built by 3051; shown as the title and used in the go-to-list dialog message.
     */
    private String mSaveFileName = null;
    /**
     * Single-mic dialog; onPause hides it, onResume shows it again, and its dismiss listener
     * clears this field.
     */
    private AlertDialog mSingleMicPopup = null;
    /**
     * Configuration seen at the last resume or change, used to compute the change mask in
     * onConfigurationChanged.
     */
    private Configuration orgConfig = null;

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        // Rebuilds the layout for any change other than keyboard visibility and restores focus.
        // The focused view id is read before setContentView replaces the views, and 3083
        // re-focuses it 200 ms later; R.id.root is used when nothing had focus. Example: an
        // orientation change sets its bit in diff, leaving excludeChanged non-zero, so the layout
        // is rebuilt.
        VRLog.V(TAG, "onConfigurationChanged()");
        // Without a previous configuration, handle it like an orientation change
        int diff = ActivityInfo.CONFIG_ORIENTATION;
        if (orgConfig != null)
            diff = orgConfig.diff(newConfig);
        orgConfig = new Configuration(newConfig);
        super.onConfigurationChanged(newConfig);

        // Ignore changes that only concern keyboard visibility
        int excludeChanged = diff & ~ActivityInfo.CONFIG_KEYBOARD_HIDDEN;
        if (excludeChanged != 0)
        {
            View currentView = getCurrentFocus();
            int currentFocusId = R.id.root;
            if (currentView != null)
                currentFocusId = currentView.getId();

            switch (easymodeState) {
                case VRUtil.EASY_MODE: // easy mode
                    setContentView(R.layout.activity_voice_recorder_main_easy);
                    break;
                default:
                    setContentView(R.layout.activity_voice_recorder_main);
                    break;
            }

            if (newConfig != null)
                needNotPanelAnimation = true;
            else
                needNotPanelAnimation = false;

            initializeUI();
            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.SET_FOCUS);
            mUIUpdateHandler.sendMessageDelayed(Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.SET_FOCUS, currentFocusId, -1), 200);
        }
    }

    /**
     * Binds the views, builds a new file name, hands the panel animator its init handler and, when
     * bound, replays the service state so changeUI, the digits and the size label match the new
     * layout. Posting the state code reruns changeUI through mUIUpdateHandler instead of calling
     * it directly.
     */
    private void initializeUI()
    {
        VRLog.V(TAG, "initializeUI()");
        setUIViews();
        mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TITLE);
        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TITLE).sendToTarget();
        if (isRecordOnlyMode() || VRSettings.isMmsMode())
        {
            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.FILE_SIZE_SHOW);
            mUIUpdateHandler.sendEmptyMessage(VRConsts.UIUpdate.FILE_SIZE_SHOW);
        }
        if (mControlPanelAnimator != null)
            mControlPanelAnimator.setUIInitHander(mUIRuntimeInitHandler, isRecordOnlyMode());
        if (mEqBG != null)
            mEqBG.initViews(this);
        if (mService != null)
        {
            try
            {
                int state = mService.getMediaRecorderState();
                mUIUpdateHandler.removeMessages(state);
                mUIUpdateHandler.sendEmptyMessage(state);
                if (state == VRConsts.MediaRecorderState.INITIAL)
                {
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_RESET);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_RESET).sendToTarget();
                }
                else
                {
                    DigitAnimator.resetUI(mUIUpdateHandler);
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_ONINFO);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_ONINFO).sendToTarget();
                }
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.FILE_SIZE_SHOW);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.FILE_SIZE_SHOW).sendToTarget();
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }
            catch (NullPointerException ne)
            {
                ne.printStackTrace();
            }
        }
    }

    /**
     * Looks up the views of the current layout. A NullPointerException means no content view
     * exists yet, for example in a new instance that inherited the static easymodeState; then the
     * layout for the current mode is set and initializeUI runs, which calls setUIViews again. mUV
     * and mUvRange exist only in the normal layout, and mDigitLayout has its own id in easy mode.
     */
    private void setUIViews()
    {
        VRLog.V(TAG, "setUIViews()");
        try
        {
            mTxtFileTitle = findViewById(R.id.textview_file_title);
            mTxtFileTitle.setSelected(true);
            mTxtFileTitle.setOnClickListener(this);
            mEqBG = findViewById(R.id.equalizer);
            mMicBackground = findViewById(R.id.mic_background);
            mRecIcon = findViewById(R.id.indicator_record);
            mControlPanelAnimator = findViewById(R.id.control_panel);
            mTxtSlash = findViewById(R.id.textview_file_slash);
            mTxtFileSize = findViewById(R.id.textview_file_size);
            if (easymodeState == VRUtil.NORMAL_MODE)
            {
                mDigitLayout = findViewById(R.id.digit_layout);
                mUV = findViewById(R.id.volume_unit_pointer);
                mUvRange = findViewById(R.id.volume_unit_range);
            }
            else if (easymodeState == VRUtil.EASY_MODE)
            {
                mDigitLayout = findViewById(R.id.digit_layout_easy);
            }
            VRLog.V(TAG, "setUIViews() END");
        }
        catch (NullPointerException e)
        {
            // The content view does not exist yet: set it for the current mode
            int _easymodeState = VRUtil.getEasymodeState(this);
            easymodeState = _easymodeState;
            switch (easymodeState) {
                case VRUtil.EASY_MODE: // easy mode
                    setContentView(R.layout.activity_voice_recorder_main_easy);
                    break;
                default:
                    setContentView(R.layout.activity_voice_recorder_main);
                    break;
            }
            initializeUI();
        }
    }

    private void showQualityToast(int resId)
    {
        if (mQualityToast == null)
            mQualityToast = Toast.makeText(getApplicationContext(), resId, Toast.LENGTH_SHORT);
        else
            mQualityToast.setText(resId);
        mQualityToast.show();
    }

    // //////////////////////////////////////////////
    // On Saving Instance for Orientation Change
    // //////////////////////////////////////////////
    @Override
    protected void onSaveInstanceState(Bundle outState)
    {
        if (outState != null)
        {
            // isNameFixed is read back in onCreate, so a fixed file name survives the activity
            // being recreated.
            outState.putBoolean("isNameFixed", VRUtil.hasFixedName());
        }

        super.onSaveInstanceState(outState);
    }
    
    // //////////////////////////////////////
    // On Create
    // //////////////////////////////////////
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        VRLog.V(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        // onCreate only sets up settings, receivers and file-name state; the layout is set in
        // onResume, since easymodeState decides which layout to use.
        VRUtil.resetToast();

        WindowManager.LayoutParams lp;
        lp = getWindow().getAttributes();
        lp.privateFlags |= 0x200;
        getWindow().setAttributes(lp);

        Configuration config = getResources().getConfiguration();
        // Captured once here; getEQBackGround uses it to choose the portrait or landscape image.
        mOrientation = config.orientation;

        VRSettings.initAppContext(getApplicationContext());

        // Full-scale meter amplitude from preferences, replacing the 33000 default.
        mUVThreshold = VRSettings.getMaxAmplitudeFromSharePreferences();
        String vrintent = null;
        Intent intent = this.getIntent();
        if(intent != null)
            vrintent = intent.getStringExtra("from");
        // The fixed file name is kept when launched with "from" set to the remote-view value or
        // when restoring with isNameFixed true; otherwise it is cleared.
        if(vrintent != null && vrintent.equals("com.sec.android.app.voicerecorder.vrremoteview") == true)
            ; // for vrremoteview
        else if (savedInstanceState != null && savedInstanceState.getBoolean("isNameFixed"))
            ;
        else
            VRUtil.setFixedNewFileName(false, "");

        // Registered here and removed in onDestroy: the settings observer, the command broadcast
        // receiver and VRIntent's receivers.
        VRSettings.setOnVRSettingChangedObserver(this);
        registerRecordStateListener();
        mVRIntent = new VRIntent(this, mEventHandler);
        mVRIntent.registerBroadcastReceiversForActivity(true);

        VRLog.secD(TAG, "onCreate() END");
    }
    
    private VRIntent mVRIntent;
    private int mOrientation;

    @Override
    protected void onNewIntent(Intent intent)
    {
        // setIntent makes the new intent the one returned by getIntent, so onServiceConnected sees
        // its ACTION_RUN extra and isRecordOnlyMode its action.
        setIntent(intent);
        boolean actionRun = getIntent().getBooleanExtra(Intent.ACTION_RUN, false);
        VRLog.V(TAG, "onNewIntent ACTION_RUN : " + actionRun);
        
        super.onNewIntent(intent);
    }

    /**
     * Holds the last result of renameTitleTextWatcher, which is true when the entered name was
     * rejected.
     */
    private boolean mPossibleRenameTitle = false;
    /**
     * Trimmed text of the rename field, set by renameTitleTextWatcher and stored as the fixed name
     * when accepted.
     */
    private String renamed;

    /**
     * Replaces the rename dialog's OK listener so the dialog stays open on an invalid name. On a
     * valid one the fixed name is stored, 3051 redraws the title, the keyboard is hidden and the
     * dialog dismissed. getButton returns the button only after show, which onClick has called
     * before this.
     */
    private void onRenameTitle()
    {
        if(mRenameDialog != null)
        {
            Button bt = mRenameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if(bt != null)
                bt.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        mPossibleRenameTitle = renameTitleTextWatcher();
                        if(!mPossibleRenameTitle)
                        {
                            VRUtil.setFixedNewFileName(true, renamed);
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TITLE);
                            mUIUpdateHandler.sendEmptyMessage(VRConsts.UIUpdate.TITLE);

                            InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                            mInputMethodManager.hideSoftInputFromWindow(VRDialog.medit.getWindowToken(), 0);
                            mRenameDialog.dismiss();
                            VRLog.V(TAG, "success rename recorded file name");
                        }
                    }
                });
        }
    }

    /**
     * Returns true when the entered name is rejected. It builds save dir / name plus extension
     * (.amr or .m4a in record-only mode, otherwise the current format's extension), so "memo"
     * becomes dir/memo.m4a, and rejects it if that file exists, also rebuilding the title through
     * 3051, or if the trimmed name is empty.
     */
    private boolean renameTitleTextWatcher()
    {
        boolean isInvalid = true;

        renamed = VRDialog.medit.getText().toString().trim();
        StringBuilder sb = new StringBuilder();
        sb.append(VRUtil.getSaveDirPathCreated()).append(File.separator).append(renamed);
        if(isRecordOnlyMode())
        {
            String mimeType = getIntent().getStringExtra("mime_type");
            if (mimeType != null && mimeType.equals("audio/amr"))
                sb.append(".amr");
            else
                sb.append(".m4a");
        }
        else
        {
            VRAudioFormat af = VRSettings.getAudioFormat();
            sb.append(af.getExtension());
        }
        File check = new File(sb.toString());
        if (VRUtil.isExistFile(check) == VRUtil.FUNC_RETURN_CORRECT)
        {
            VRUtil.showToast(getApplicationContext(), R.string.file_already_exist,
                    Toast.LENGTH_SHORT);
            VRLog.V(TAG, "failed rename recorded file name : same file name already exist");
            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TITLE);
            mUIUpdateHandler.sendEmptyMessage(VRConsts.UIUpdate.TITLE);
        }
        else if (renamed.isEmpty())
        {
            VRUtil.showToast(getApplicationContext(), R.string.empty_name,
                    Toast.LENGTH_SHORT);
            VRLog.V(TAG, "failed rename recorded file name : empty name");
        }
        else
            isInvalid = false;

        return isInvalid;
    }

    // //////////////////////////////////////
    // On Click
    // //////////////////////////////////////
    @Override
    public void onClick(View view)
    {
        // Any open options menu is closed before the click is handled.
        this.closeOptionsMenu();
        
        // Each button acts only in the service states that allow it; otherwise the current state
        // is reposted so changeUI puts the matching panel back. getMediaRecorderState reports 1000
        // when unbound.
        if (view == mBtnList)
        {
            VRIntent.startActivity(this);

        }

        else if (view == mBtnList_mms)
        {
            // The list is opened in mode 1 for an AMR request and mode 3 otherwise, the same modes
            // the go-to-list dialog uses.
            Intent i = getIntent();
            if (i != null)
            {
                String mimeType = i.getStringExtra("mime_type");
                if ("audio/amr".equals(mimeType))
                    VRIntent.startListActivityForResult(this, VRConsts.VRFROM.FROM_MMS, null);
                else
                    VRIntent.startListActivityForResult(this, VRConsts.VRFROM.FROM_ETC, null);
            }

        }

        else if (view == mTxtFileTitle)
        {
            // Renaming is refused while the contextual-name setting is 0 and GPS is on, except for
            // AMR requests, which skip that check.
            boolean needToCheckGPS = true;
            Intent i = getIntent();
            if (i != null)
            {
                String mimeType = i.getStringExtra("mime_type");
                if ("audio/amr".equals(mimeType))
                    needToCheckGPS = false;
            }

            if(needToCheckGPS && VRSettings.getContextualName() == VRSettings.VR_CONTEXTUAL_FILENAME_ON
                    && VRUtil.isEnabledGPS(getBaseContext()))
            {
                VRUtil.showManagedToast(getApplicationContext(), R.string.unable_rename_voice_file_contextual_enabled, Toast.LENGTH_SHORT);
            }
            else
            {
                if(mIsActivityPaused == false)
                {
                    try
                    {
                        if(mRenameDialog != null)
                            mRenameDialog.dismiss();
                        // The UI threads are put in their paused pattern while the dialog is open
                        // and restarted by its dismiss listener; the keyboard is hidden 300 ms
                        // after dismissal.
                        interruptThreadsWhenPaused();
                        mRenameDialog = VRDialog.createRenameDialog(this, mUIUpdateHandler, mTxtFileTitle.getText(), true);
                        mRenameDialog.show();
                        if(VRDialog.medit != null)
                            VRDialog.medit.setPrivateImeOptions("disableVoiceInput=true;inputType=filename");

                        onRenameTitle();
                        mRenameDialog.setOnDismissListener(new DialogInterface.OnDismissListener()
                        {

                            @Override
                            public void onDismiss(DialogInterface arg0)
                            {
                                restartThreadWhenResumed();
                                mTxtFileTitle.postDelayed(new Runnable() {

                                    @Override
                                    public void run() {
                                        InputMethodManager mInputMethodManager = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
                                        mInputMethodManager.hideSoftInputFromWindow(mTxtFileTitle.getWindowToken(), 0);
                                    }
                                }, 300);
                            }
                        });
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            }
        }
        else if (view == mBtnCancel || view == mBtnCancelPaused)
        {
            // Cancel asks for confirmation only in state 1002 or 1003.
            int mediaRecorderState = getMediaRecorderState();
            if (mediaRecorderState == VRConsts.MediaRecorderState.PAUSED
                    || mediaRecorderState == VRConsts.MediaRecorderState.RECORDING) {
                showCancelDialog();
            } else {
                VRLog.D(TAG, "try to cancle while invalid state : " + mediaRecorderState);
                mUIUpdateHandler.sendEmptyMessage(mediaRecorderState);
            }
        }
        else if (view == mBtnRec || view == mBtnRecOnly)
        {
            // Recording is refused during a call; otherwise it starts only from state 1000.
            if (!VRUtil.isCallIdle(getApplicationContext())) {
                VRUtil.showManagedToast(getApplicationContext(),
                        R.string.no_play_or_rec_during_call, Toast.LENGTH_SHORT);
            } else {
                int mediaRecorderState = getMediaRecorderState();
                if (mediaRecorderState == VRConsts.MediaRecorderState.INITIAL) {
                    doRecord();
                } else {
                    VRLog.D(TAG, "try to record while invalid state : " + mediaRecorderState);
                    mUIUpdateHandler.sendEmptyMessage(mediaRecorderState);
                }
            }
        }
        
        else if (view == mBtnRecPaused)
        {
            // Resume acts only from 1003; pause below only from 1002; save from either.
            int mediaRecorderState = getMediaRecorderState();
            if (mediaRecorderState == VRConsts.MediaRecorderState.PAUSED) {
                doResume();
            } else {
                VRLog.D(TAG, "try to resume while invalid state : " + mediaRecorderState);
                mUIUpdateHandler.sendEmptyMessage(mediaRecorderState);
            }
        }
        else if (view == mBtnPause)
        {
            int mediaRecorderState = getMediaRecorderState();
            if (mediaRecorderState == VRConsts.MediaRecorderState.RECORDING) {
                doPause();
            } else {
                VRLog.D(TAG, "try to pause while invalid state : " + mediaRecorderState);
                mUIUpdateHandler.sendEmptyMessage(mediaRecorderState);
            }
        }
        else if (view == mBtnStop || view == mBtnStopPaused)
        {
            int mediaRecorderState = getMediaRecorderState();
            if (mediaRecorderState == VRConsts.MediaRecorderState.PAUSED
                    || mediaRecorderState == VRConsts.MediaRecorderState.RECORDING) {
                doSave();
            } else {
                VRLog.D(TAG, "try to save while invalid state : " + mediaRecorderState);
                mUIUpdateHandler.sendEmptyMessage(mediaRecorderState);
            }
        }
    }

    /**
     * Builds the mic-location dialog only when the channel is not 0 and the stored flag is 6040,
     * and returns null otherwise. The dialog cannot be cancelled, so OK dismisses it; dismissal
     * stores 6031, after which this method returns null until the flag is 6040 again.
     */
    private AlertDialog createSingleMicLocationDialog() {
        AlertDialog dialog = null;
        
        int channel = VRSettings.getChannel();
        int needShow = VRSettings.getShowSingleMicInfoDialog();
        if(channel != VRSettings.VR_CHANNEL_STEREO 
                && needShow == VRSettings.VR_SHOW_SINGLE_MIC_INFO_DIALOG_ON)
        {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            LinearLayout layout = (LinearLayout) getLayoutInflater().inflate(R.layout.warning_dialog_layout, null);
            TextView warningText = layout.findViewById(R.id.warning_text);
            warningText.setCompoundDrawablesWithIntrinsicBounds(null, getResources().getDrawable(R.drawable.voice_rec_popup_img_bottom), null, null);
            warningText.setText(R.string.use_bottom_mic);
            ((LinearLayout)layout.findViewById(R.id.checkbox_layout)).setVisibility(View.GONE);
            builder.setTitle(R.string.mic_location);
            builder.setView(layout);
            builder.setPositiveButton(R.string.ok, null);
            builder.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    VRSettings.setShowSingleMicInfoDialog(6031);
                    mSingleMicPopup = null;
                }
            });
            builder.setCancelable(false);
            
            dialog = builder.create();
        }
        
        return dialog;
    }
    
    /**
     * Returns 1000 when unbound or when the remote call fails, so callers handle both the same way
     * as state 1000.
     */
    private int getMediaRecorderState() {
        int result = VRConsts.MediaRecorderState.INITIAL;
        if(mService != null) {
            try {
                result = mService.getMediaRecorderState();
            } catch (RemoteException e) {
                VRLog.W(TAG, "cannot get recorder state");
            }
        }
        return result;
    }
    
    /**
     * Runs the stored command against mService on the main thread. It sets mServiceOnProcessing at
     * the start; failure paths clear it themselves, while on success it stays set until
     * messageCallback reports a state code. Remote errors and a null service fall to the catch
     * blocks, which clear the flag and post 1000 to reset the panel.
     */
    private class ServiceRunner implements Runnable
    {
        /**
         * IDLE by default; onResume sets it back to IDLE each time.
         */
        private VRCommand mCommand = VRCommand.IDLE;

        public void setCommand(VRCommand vrCmd)
        {
            mCommand = vrCmd;
        }

        public VRCommand getCommand()
        {
            return mCommand;
        }

        @Override
        public void run()
        {
            VRLog.I(TAG, "Running Command Service : " + mCommand);
            try
            {
                mServiceOnProcessing = true;
                switch(mCommand)
                {
                    case RECORD:
                        // When the size label is shown and reads 00:00:00 (stringForTime(0)) there
                        // is no room, and recording is refused just as when checkAvailableStorage
                        // fails. The MMS label is skipped, since it holds text rather than a time.
                        boolean showFileSizeLargerThanZero = true;
                        if(mTxtFileSize != null && mTxtFileSize.isShown())
                        {
                            String fileSizeText = (String)mTxtFileSize.getText();
                            if(fileSizeText != null
                                    && !fileSizeText.equals(getString(R.string.limit_for_MMS)))
                            {
                                if(!fileSizeText.equals(stringForTime(0)))
                                    showFileSizeLargerThanZero = true;
                                else
                                    showFileSizeLargerThanZero = false;
                            }
                        }

                        VRLog.V(TAG, "run() : record : showFileSizeLargerThanZero : " + showFileSizeLargerThanZero);
                        if (showFileSizeLargerThanZero == false
                                || !VRUtil.checkAvailableStorage(VRSettings
                                        .getInternalStorageSelected()))
                        {
                            // The toast tells full storage apart from unmounted storage; then 1000
                            // resets the panel and 3070 re-enables the buttons after 900 ms.
                            if (VRUtil.isMounted(getApplicationContext(), VRSettings
                                    .getInternalStorageSelected()))
                            {
                                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TOAST);
                                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TOAST,
                                        R.string.memory_full, Toast.LENGTH_SHORT).sendToTarget();
                            }
                            else
                            {
                                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TOAST);
                                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TOAST,
                                        R.string.sd_card_use_mass_storage, Toast.LENGTH_SHORT).sendToTarget();
                            }

                            mUIUpdateHandler.removeMessages(VRConsts.MediaRecorderState.INITIAL);
                            Message.obtain(mUIUpdateHandler, VRConsts.MediaRecorderState.INITIAL)
                                    .sendToTarget();

                            VRLog.W(TAG, "ServiceRunner() RECORD failed caused by memory");
                            mServiceOnProcessing = false;
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
                            mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE, DISABLE_SEC);
                            break;
                        }

                        boolean isHighQuality = true;
                        boolean isRecordOnlyMode = isRecordOnlyMode();
                        long tempFreeSize;
                        // The record size is limited to 4 GB - 1
                        if (VRUtil.avaliableSize > VRConsts.MAX_VOICE_FILE_SIZE)
                            VRUtil.avaliableSize = VRConsts.MAX_VOICE_FILE_SIZE;
                        // The cap is written back into VRUtil.avaliableSize itself, so later
                        // readers see it too; 6000000000 becomes 4294967295, which is 2^32 - 1.
                        long LimitFileSize = VRUtil.avaliableSize;

                        // In record-only mode the limit is mLimitedFileSize and isHighQuality is
                        // false only for an AMR request. Otherwise the limit is the capped
                        // available size, or in MMS mode the remaining MMS size from real free
                        // space.
                        if (isRecordOnlyMode)
                        {
                            String mimeType = getIntent().getStringExtra(
                                    "mime_type");
                            LimitFileSize = mLimitedFileSize;
                            if (mimeType == null || !mimeType.equals("audio/amr"))
                                isHighQuality = true;
                            else
                                isHighQuality = false;
                        }
                        else
                        {
                            if (VRSettings.isMmsMode())
                            {
                                tempFreeSize = mService.getRealFreeSize(VRSettings.getAudioFormat()
                                        .getWarningSize());
                                LimitFileSize = VRUtil.getRemainingMmsSize(tempFreeSize);

                            }
                            if (VRSettings.getAudioFormat().getMimeType() == "audio/3gpp")
                                isHighQuality = true;
                            else
                                isHighQuality = false;
                        }

                        int limitTime = -1;
                        // When VRUtil.isRecording reports a recording in progress, this one is
                        // refused with a toast and the same reset steps as a storage failure.
                        if (VRUtil.isRecording(VoiceRecorderMainActivity.this)) {
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TOAST);
                            Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TOAST,
                                    R.string.recording_now, Toast.LENGTH_SHORT).sendToTarget();
                            mUIUpdateHandler.removeMessages(VRConsts.MediaRecorderState.INITIAL);
                            Message.obtain(mUIUpdateHandler, VRConsts.MediaRecorderState.INITIAL)
                                    .sendToTarget();
                            VRLog.W(TAG, "ServiceRunner() RECORD initRecording recording failed");
                            mServiceOnProcessing = false;
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
                            mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE, DISABLE_SEC);
                            break;
                        }

                        // initRecording receives whether a size limit applies (record-only or
                        // MMS), the byte limit, a limitTime of -1 and the quality flag;
                        // startRecording follows only if it succeeds. On success the processing
                        // flag stays set until the callback reports the new state.
                        if (mService.initRecording(
                                isRecordOnlyMode || VRSettings.isMmsMode(), LimitFileSize,
                                limitTime, isHighQuality))
                        {
                            if ((mService == null)
                                    || !mService.startRecording(isRecordOnlyMode))
                            {
                                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TOAST);
                                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TOAST,
                                        R.string.recording_failed, Toast.LENGTH_SHORT).sendToTarget();
                                VRLog.W(TAG,
                                        "ServiceRunner() RECORD service null or startRecording failed");
                                mServiceOnProcessing = false;
                                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.NORMAL_BUTTON_ENABLE);
                                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.NORMAL_BUTTON_ENABLE).sendToTarget();
                                
                                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
                                mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE, DISABLE_SEC);
                            }
                        }
                        else
                        {
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TOAST);
                            Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TOAST,
                                    R.string.recording_failed, Toast.LENGTH_SHORT).sendToTarget();
                            VRLog.W(TAG, "ServiceRunner() RECORD initRecording recording failed");
                            mServiceOnProcessing = false;
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.NORMAL_BUTTON_ENABLE);
                            Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.NORMAL_BUTTON_ENABLE).sendToTarget();
                            
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
                            mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE, DISABLE_SEC);
                        }
                        break;
                    
                    case RESUME:
                        // Resume and pause keep the cancel dialog's OK sound in line with
                        // showCancelDialog: off after resuming, on after pausing.
                        if (!mService.resumeRecording())
                        {
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TOAST);
                            Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TOAST,
                                    R.string.recording_failed, Toast.LENGTH_SHORT).sendToTarget();
                            VRLog.W(TAG, "ServiceRunner() RESUME resumeRecording recording failed");
                            mServiceOnProcessing = false;
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
                            mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE, DISABLE_SEC);
                        }
                        else
                        {
                            if (mCancelPopup != null)
                                if (mCancelPopup.isShowing())
                                    mCancelPopup.getButton(AlertDialog.BUTTON_POSITIVE)
                                            .setSoundEffectsEnabled(false);
                        }
                        break;
                    case PAUSE:
                        if (!mService.pauseRecording())
                        {
                            VRLog.V(TAG, "ServiceRunner() pause recording failed");
                            mServiceOnProcessing = false;
                            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
                            mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE, DISABLE_SEC);
                        }
                        else
                        {
                            if (mCancelPopup != null)
                                if (mCancelPopup.isShowing())
                                    mCancelPopup.getButton(AlertDialog.BUTTON_POSITIVE)
                                            .setSoundEffectsEnabled(true);
                        }
                        break;
                    case SAVE:
                        if (!mService.saveRecording())
                        {
                            VRLog.W(TAG, "ServiceRunner() save recording failed");
                            mServiceOnProcessing = false;
                        }
                        break;
                    case CANCEL:
                        // Cancel stops the UI threads first. In record-only mode it also stops and
                        // unbinds the service, stores RESULT_CANCELED and finishes; otherwise
                        // mAvailableTimeSize is zeroed and 3081 redraws the size label.
                        interruptUiThreads();
                        VRLog.V(TAG, "cancel recording in cancel ServiceRunner");
                        mService.cancelRecording();
                        if (isRecordOnlyMode())
                        {
                            stopService(new Intent(VoiceRecorderMainActivity.this,
                                    VoiceRecorderService.class));
                            VRUtil.unbindFromService(VoiceRecorderMainActivity.this);
                            mService = null;

                            VRLog.V(TAG, "CANCEL setResult cancel");
                            customSetResult(RESULT_CANCELED, null);

                            finish();
                        }
                        else
                        {
                            mAvailableTimeSize = 0;
                            Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.FILE_SIZE_SHOW).sendToTarget();
                        }
                        break;
                    case IDLE:
                        // IDLE and unknown commands only clear the processing flag.
                        VRLog.V(TAG, "ServiceRunner() IDLE command is called");
                        mServiceOnProcessing = false;
                        break;
                    default:
                        VRLog.V(TAG, "ServiceRunner() invalid command is called");
                        mServiceOnProcessing = false;
                        break;
                }
            }
            catch (RemoteException re)
            {
                VRLog.E(TAG, "ServiceRunner() mService Remote exception, change UI to Initial State",re);
        
                mServiceOnProcessing = false;
                mUIUpdateHandler.removeMessages(VRConsts.MediaRecorderState.INITIAL);
                Message.obtain(mUIUpdateHandler, VRConsts.MediaRecorderState.INITIAL).sendToTarget();
            }
            catch (NullPointerException ne)
            {
                VRLog.E(TAG, "ServiceRunner() mService is Null, change UI to Initial State",ne);
                mServiceOnProcessing = false;
                mUIUpdateHandler.removeMessages(VRConsts.MediaRecorderState.INITIAL);
                Message.obtain(mUIUpdateHandler,VRConsts.MediaRecorderState.INITIAL).sendToTarget();
            }
        }
        
    }
    /**
     * Byte limit for a size-limited recording: EXTRA_MAX_BYTES capped by free space in record-only
     * mode, the MMS size in MMS mode, 0 otherwise.
     */
    private long mLimitedFileSize = 0;
    /**
     * elapsedRealtime at which messageCallback last saw a command end; isNotElapsed1SEC measures
     * the cooldown from it.
     */
    private long mServiceCommandReturnedTime = 0;
    /**
     * True from ServiceRunner.run until a failure path or messageCallback clears it; every do*
     * method except doCancel refuses to start while it is set.
     */
    private boolean mServiceOnProcessing = false;

    /**
     * Pending record order from an ACTION_RUN extra or a 2000 activity result; onServiceConnected
     * starts the recording and clears it.
     */
    private boolean mIsRecordOrderAvailable = false;

    private BroadcastReceiver mRecordStateReceiver = null;

    /**
     * Listens for the notification command broadcast; commands 11 and 12 close the cancel and
     * rename dialogs. Any exception, such as one from a null action, is swallowed. Registered in
     * onCreate and unregistered in onDestroy.
     */
    private void registerRecordStateListener()
    {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("com.android.notification.voicerecordcommand");

        mRecordStateReceiver = new BroadcastReceiver()
        {

            @Override
            public void onReceive(Context context, Intent intent)
            {
                try
                {

                    if (intent.getAction().equals("com.android.notification.voicerecordcommand"))
                    {
                        int command = intent.getIntExtra("command", 0);
                        if (command == 11 || command == 12)
                        {
                            if (mCancelPopup != null)
                            {
                                mCancelPopup.dismiss();
                            }
                            if(mRenameDialog != null)
                            {
                                mRenameDialog.dismiss();
                            }

                        }
                    }
                }
                catch (Exception e)
                {
                    return;
                }
            }

        };
        registerReceiver(mRecordStateReceiver, iFilter, Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
    }

    private void unRegisterRecordStateListener()
    {
        if (mRecordStateReceiver != null)
        {
            unregisterReceiver(mRecordStateReceiver);
            mRecordStateReceiver = null;
        }
    }

    /**
     * Returns the mic background for the orientation captured in onCreate, using the _01 image in
     * state 1002. A failed remote call keeps the portrait default or, in landscape, falls back to
     * the plain landscape image.
     */
    public int getEQBackGround()
    {
        int resId = R.drawable.voice_recorder_bg;
        if (mOrientation == Configuration.ORIENTATION_PORTRAIT)
        {
            try
            {
                if (mService != null)
                    if (mService.getMediaRecorderState() == VRConsts.MediaRecorderState.RECORDING)
                        resId = R.drawable.voice_recorder_bg_01;
            }

            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        else
        {
            try
            {
                if (mService != null && mService.getMediaRecorderState() == VRConsts.MediaRecorderState.RECORDING)
                    resId = R.drawable.voice_recorder_bg_01_l;
                else
                    resId = R.drawable.voice_recorder_bg_l;

            }

            catch (Exception e)
            {
                e.printStackTrace();
                resId = R.drawable.voice_recorder_bg_l;
            }
        }
        return resId;
    }

    // ////////////////////////////////
    // About Life Cycle
    // ////////////////////////////////

    private static final long DISABLE_SEC = 900L;

    /**
     * Collapses the service state to 1002 or 1000: any other state, an unbound service or a failed
     * call all report 1000.
     */
    public int getMediaState()
    {
        int result = VRConsts.MediaRecorderState.INITIAL;
        if (mService != null)
        {
            try
            {
                if (mService.getMediaRecorderState() == VRConsts.MediaRecorderState.RECORDING)
                    result = VRConsts.MediaRecorderState.RECORDING;
            }
            catch (RemoteException e)
            {
                e.printStackTrace();
            }catch (NullPointerException e) {
                e.printStackTrace();
            }

        }
        return result;
    }

    /**
     * Record-only mode means the activity was started with
     * MediaStore.Audio.Media.RECORD_SOUND_ACTION, the action other apps use to ask for a recording
     * back. It reads getIntent on every call, so an intent set by onNewIntent changes the mode.
     */
    private boolean isRecordOnlyMode()
    {
        String intentAction = getIntent().getAction();
        
        if (intentAction != null && intentAction.equals(MediaStore.Audio.Media.RECORD_SOUND_ACTION))
            return true;
        else
            return false;
    }

    // /////////////////////////////
    // Option Menu
    // /////////////////////////////
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // The menu is rebuilt each time it is prepared and offered only in state 1000, or when
        // unbound, outside record-only mode; returning false keeps it hidden.
        VRLog.V(TAG, "onPrepareOptionsMenu");
        int state = VRConsts.MediaRecorderState.INITIAL;
        try
        {
            if (mService != null)
                state = mService.getMediaRecorderState();
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        if (state == VRConsts.MediaRecorderState.INITIAL && !isRecordOnlyMode()) {
            menu.clear();
            getMenuInflater().inflate(R.menu.menu, menu);
            return super.onPrepareOptionsMenu(menu);
        }

        return false;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        VRLog.V(TAG, "onOptionsItemSelected");
        Intent intent;
        boolean ret = true;
        switch (item.getItemId())
        {
            case R.id.settings:
                // Feature.SUPPORT_CONTEXTUAL_FILENAME chooses which of the two settings screens
                // opens.
                if (!Feature.SUPPORT_CONTEXTUAL_FILENAME)
                    intent = new Intent(this, SettingsActivity.class);
                else
                    intent = new Intent(this, SettingsPreference.class);
                startActivity(intent);
                break;

            case R.id.end:
                stopService(new Intent(this, VoiceRecorderService.class));
                finish();
                break;

            default:
                ret = false;
        }
        return ret;
    }

    // /////////////////////////////////
    // OnActivityResult
    // ////////////////////////////////
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result codes from the list screen: 0 is RESULT_CANCELED and becomes this screen's
        // pending result; 2000 orders a recording, started in onServiceConnected after onResume
        // rebinds; 2003 reopens the list in mode 1 for FRM_MMS, 3 for other FRM values, 0 when FRM
        // is missing, or plainly when no data came back; 2004 re-enables the buttons; 2010 returns
        // the data as RESULT_OK and finishes.
        switch (resultCode)
        {

            case RESULT_CANCELED:
                VRLog.V(TAG, "got RESULT_CANCELED Command as result");
                customSetResult(RESULT_CANCELED, null);
                break;
            case VRConsts.RecorderCommand.RECORD:
                VRLog.V(TAG, "got Record Command as result");
                mIsRecordOrderAvailable = true;
                break;
            case VRConsts.RecorderCommand.SERVICE_RESTART:
                VRLog.V(TAG, "got Restart Command as result");
                if (data != null)
                {
                    String FrmMode = data.getStringExtra("FRM");
                    int voiceListMode = VRConsts.VRFROM.FROM_NONE;

                    if (FrmMode != null)
                    {
                        if (FrmMode.equals("FRM_MMS"))
                            voiceListMode = VRConsts.VRFROM.FROM_MMS;
                        else
                            voiceListMode = VRConsts.VRFROM.FROM_ETC;
                    }

                    VRIntent.startListActivityForResult(this, voiceListMode, data.getData());
                }
                else
                    VRIntent.startListActivityForResult(this);

                break;
            case VRConsts.RecorderCommand.RECORDING:
                VRLog.V(TAG, "got RECORDING Command as result");
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
                mUIUpdateHandler.sendEmptyMessage(VRConsts.UIUpdate.BUTTON_ENABLE);
                break;
            case VRConsts.RecorderCommand.ATTACH:
                VRLog.V(TAG, "got ATTACH Command as result");

                // In record-only mode, when VRUtil.isMMSBase holds, the service is stopped before
                // the attached file is returned.
                if (isRecordOnlyMode() && VRUtil.isMMSBase(this)) {
                    stopService(new Intent(this, VoiceRecorderService.class));
                }

                customSetResult(RESULT_OK, data);
                finish();
                break;

            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    // /////////////////////////////
    // Cancel Key Pressed
    // /////////////////////////////

    private void showCancelDialog()
    {
        // The dialog opens only when none is showing, the service is bound and the state is 1002
        // or 1003. In 1002 its OK button has sound effects off, which ServiceRunner also sets
        // after RESUME.
        if ((mCancelPopup == null || !mCancelPopup.isShowing()) && mService != null) {
            try {
                int mediaRecorderState = mService.getMediaRecorderState();
                if (mediaRecorderState != VRConsts.MediaRecorderState.RECORDING
                        && mediaRecorderState != VRConsts.MediaRecorderState.PAUSED) {
                    return;
                }
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }

            AlertDialog.Builder cancelDialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.cancel_recording)
                    .setMessage(R.string.vr_cancel_recording)
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // OK cancels through doCancel, which does not wait for a command in
                            // flight or for the cooldown.
                            doCancel();
                            mCancelPopup.dismiss();
                        }

                    });

            cancelDialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    mCancelPopup.dismiss();
                }
            });
            mCancelPopup = cancelDialog.create();
            mCancelPopup.show();
            try {
                if (mService.getMediaRecorderState() == VRConsts.MediaRecorderState.RECORDING)
                    mCancelPopup.getButton(AlertDialog.BUTTON_POSITIVE).setSoundEffectsEnabled(false);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Set by onBackPressed so the 2001 handler does not open the list while the screen is closing.
     */
    private boolean isBackKeyPressed = false;

    @Override
    public void onBackPressed() {

        // Back saves any recording, stops listening to the service, closes the panel and stops the
        // service before the normal back handling finishes the screen.
        isBackKeyPressed = true;
        try {
            if (mService != null) {
                mService.saveRecording();
                mService.unregisterCallback(mServiceCallback);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }

		if(mControlPanelAnimator!=null)
            mControlPanelAnimator.exitDisplay();

        stopService(new Intent(this, VoiceRecorderService.class));
        super.onBackPressed();

    }

    // ////////////////////
    // When Activity Stopped
    // //////////////////

    @Override
    protected void onStop() {
        VRLog.V(TAG, "onStop");
        // A recording that doRecord posted but that has not started yet is dropped when the screen
        // stops.
        mUIUpdateHandler.removeCallbacks(mDoRecordRunnable);
        super.onStop();
    }
    // ////////////////////
    // On Pause
    // //////////////////
    @Override
    protected void onPause()
    {
        VRLog.V(TAG, "onPause()");

        VRContextualTag.setEnableContexualTag(false, getBaseContext());

        // 3081 is queued before the binding is dropped below; ShowFileSize does nothing once
        // mService is null.
        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.FILE_SIZE_SHOW).sendToTarget();
        super.onPause();

        mVRIntent.registerBroadcastReceiverSip(false);

        if (mEqBG != null)
            if (mEqBG.getVisibility() == View.VISIBLE)
                mEqBG.onPause();

        // Release Cancel Popup
        if (mCancelPopup != null)
            if (mCancelPopup.isShowing())
                mCancelPopup.dismiss();
        // From here on messageCallback stops forwarding codes to the UI handler.
        mIsActivityPaused = true;
        getIntent().getStringExtra("mime_type");

        try
        {
            // The threads take their paused pattern for the state, and the wake lock goes to mode
            // 2, the mode changeUI uses for 1000 and 1004.
            interruptThreadsWhenPaused();
            VRUtil.setWakeLock(this, VRUtil.DISABLE_WAKELOCK);
            
            // In record-only mode an ongoing recording is saved and the activity finishes
            if (isRecordOnlyMode())
            {
                // The save result decides the pending result: the saved Uri as RESULT_OK, or
                // RESULT_CANCELED when saving fails or yields no Uri. The digits and panel are
                // hidden and the service stopped. Record-only mode always unbinds and returns
                // here, whatever the state.
                if (mService != null) {

                    int recorderState = mService.getMediaRecorderState();
                    if (recorderState == VRConsts.MediaRecorderState.PAUSED
                            || recorderState == VRConsts.MediaRecorderState.RECORDING) {

                        boolean isSaved = mService.saveRecording();
                        String lastSavedFileUriString = mService.getLastSavedFileUriString();
                        if (isSaved && lastSavedFileUriString != null) {
                            VRLog.V(TAG, "onPause() : result ok");
                            customSetResult(RESULT_OK, new Intent()
                                    .setData(Uri.parse(lastSavedFileUriString)));
                        } else {
                            VRLog.V(TAG, "onPause() : result cancel");
                            customSetResult(RESULT_CANCELED, null);
                        }

                        mService.unregisterCallback(mServiceCallback);
                        mService = null;

                        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_HIDE).sendToTarget();
                        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.PANEL_HIDE).sendToTarget();
                        stopService(new Intent(this, VoiceRecorderService.class));
                        finish();
                    }
                }

                if (mService != null)
                    mService.unregisterCallback(mServiceCallback);
                VRUtil.unbindFromService(this);
                mService = null;
                VRLog.secD(TAG, "onPause() END");
                return;
            }

            // In state 1002 or 1003 the service registers its notification; onServiceConnected
            // hides it again when the screen returns.
            if (mService != null) {
                int recorderState = mService.getMediaRecorderState();

                if (recorderState == VRConsts.MediaRecorderState.PAUSED
                        || recorderState == VRConsts.MediaRecorderState.RECORDING) {
                    mService.registerNotification();
                }
            }

            if (mService != null)
                mService.unregisterCallback(mServiceCallback);

            VRUtil.unbindFromService(this);

            mService = null;

        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }

        // The single-mic dialog stays open, so onResume can show the same dialog again.
        
        VRLog.secD(TAG, "onPause() END");
    }

    /**
     * True makes the next 3030 switch without animation; set on resume and on layout rebuilds,
     * cleared by 3030.
     */
    private boolean needNotPanelAnimation = true;
    private String mIsFromApp = null;
    /**
     * Data Uri and flag read from the intent by isFromApp and used once in onResume.
     */
    private Uri uriFromApp = null;
    private Boolean mFromApp = false;

    /**
     * Shows the quality on the main button as an image with a content description or as text, as
     * VRUtil.hasImgQualityButton decides; quality 0 uses the high-quality resources and every
     * other value the normal ones.
     */
    private void setSettingsQualityButton()
    {
        if(mBtnSettingsQuality != null)
        {
            if (VRSettings.getQuality() == VRSettings.VR_QUALITY_HIGH)
            {
                if (VRUtil.hasImgQualityButton(this))
                {
                    mBtnSettingsQuality.setBackgroundResource(R.drawable.main_settings_quality_high_selector);
                    mBtnSettingsQuality.setContentDescription(getString(R.string.recording_quality_high));
                }
                else
                {
                    mBtnSettingsQuality.setText(R.string.recording_quality_high);
                }
            }
            else
            {
                if (VRUtil.hasImgQualityButton(this))
                {
                    mBtnSettingsQuality.setBackgroundResource(R.drawable.main_settings_quality_normal_selector);
                    mBtnSettingsQuality.setContentDescription(getString(R.string.recording_quality_normal));
                }
                else
                {
                    mBtnSettingsQuality.setText(R.string.recording_quality_normal);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Releases what onCreate and the dialogs hold: the panel's init handler, open dialogs, the
        // callback object, the settings observer and both sets of receivers, then broadcasts that
        // the activity is destroyed.
        VRLog.V(TAG, "onDestroy()");
        if(mControlPanelAnimator != null)
            mControlPanelAnimator.releaseUIInitHandler();
        if (mCancelPopup != null)
            mCancelPopup = null;
        if (mRenameDialog != null && mRenameDialog.isShowing())
        {
            mRenameDialog.dismiss();
            mRenameDialog = null;
        }

        if (mQualityChangedDialog != null && mQualityChangedDialog.isShowing())
        {
            mQualityChangedDialog.dismiss();
            mQualityChangedDialog = null;
        }

        mServiceCallback = null;
        VRSettings.removeOnVRSettingChangedObserver(this);
        unRegisterRecordStateListener();
        if (mVRIntent != null)
        {
            mVRIntent.registerBroadcastReceiversForActivity(false);
        }

        Intent intent = new Intent("com.android.voicerecorder.VOICE_INTENT_ACTIVITY_DESTROYED");
        sendBroadcast(intent);
        super.onDestroy();

        VRLog.secD(TAG, "onDestroy() END");
    }

    private void changeUI(int state)
    {
        // Applies a service state to the screen. Each branch queues 3030 with the panel index,
        // redraws the name, digits or EQ as needed, starts or stops the UI threads, picks the
        // stream the volume keys control and sets the wake lock mode; every call ends with 3031,
        // which shows the panel and undims the buttons.
        VRLog.V(TAG, "changeUI() : " + state);
        switch(state)
        {
            case VRConsts.MediaRecorderState.INITIAL:

                // 1000: panel 1 in record-only mode and 0 otherwise; the digits are redrawn only
                // when bound, since 3024 needs the service for anything but zeros.
                interruptUiThreads();
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.PANEL);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.PANEL,
						isRecordOnlyMode()?VRConsts.Panel.IDLE_MMS:VRConsts.Panel.IDLE, -1).sendToTarget();
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TITLE);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TITLE).sendToTarget();
                if (mService != null)
                {
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_RESET);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_RESET).sendToTarget();
                }
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.FILE_SIZE_SHOW);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.FILE_SIZE_SHOW).sendToTarget();
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.REC_OFF);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.REC_OFF).sendToTarget();

                if (mCancelPopup != null)
                    mCancelPopup.dismiss();
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

                VRUtil.setWakeLock(this, VRUtil.DISABLE_WAKELOCK);
                break;
            case VRConsts.MediaRecorderState.RECORDING:

                // 1002: panel 2 with the EQ shown; while the rename dialog is open the threads
                // keep their paused pattern. setVolumeControlStream(STREAM_MUSIC) makes the volume
                // keys adjust the music stream. The wake lock mode is 1, or 0 without an LED or in
                // record-only mode.
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.PANEL);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.PANEL, VRConsts.Panel.RECORDING, -1).sendToTarget();

                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.TITLE);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.TITLE).sendToTarget();
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.REC_ON);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.REC_ON).sendToTarget();
                if(mRenameDialog != null && mRenameDialog.isShowing())
                    interruptThreadsWhenPaused();
                else
                    restartThreadWhenResumed();
                setVolumeControlStream(AudioManager.STREAM_MUSIC);

                int wakelock_mode = VRUtil.PARTIAL_WAKELOCK;
                if(!VRUtil.hasLED() || isRecordOnlyMode())
                    wakelock_mode = VRUtil.DIM_WAKELOCK;

                if (Build.MODEL.equals("SCH-I739"))
                    wakelock_mode = VRUtil.PARTIAL_WAKELOCK;
                
                VRUtil.setWakeLock(this, wakelock_mode);
                break;

            case VRConsts.MediaRecorderState.PAUSED:

                // 1003: panel 3, digits redrawn through 3021, EQ hidden, mic background shown,
                // default volume stream.
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.PANEL);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.PANEL, VRConsts.Panel.PAUSED, -1).sendToTarget();
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_ONINFO);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_ONINFO).sendToTarget();
                if(mRenameDialog != null && mRenameDialog.isShowing())
                    interruptThreadsWhenPaused();
                else
                    restartThreadWhenResumed();
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.REC_OFF);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.REC_OFF).sendToTarget();
                mMicBackground.setVisibility(View.VISIBLE);
                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);

                break;

            case VRConsts.MediaRecorderState.SAVED:

                // 1004, posted by the 2001 handler: threads stopped, cancel dialog closed, wake
                // lock mode 2; no panel is chosen here.
                interruptUiThreads();

                if (mCancelPopup != null)
                    mCancelPopup.dismiss();

                setVolumeControlStream(AudioManager.USE_DEFAULT_STREAM_TYPE);
                VRUtil.setWakeLock(this, VRUtil.DISABLE_WAKELOCK);
                break;

            default:
                interruptUiThreads();
                break;
        }

        // Record-only and MMS modes always show a size label, so it is refreshed after every state
        // change.
        if (isRecordOnlyMode() || VRSettings.isMmsMode()) {
            mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.FILE_SIZE_SHOW);
            mUIUpdateHandler.sendEmptyMessage(VRConsts.UIUpdate.FILE_SIZE_SHOW);
        }

        mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.PANEL_SHOW);
        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.PANEL_SHOW).sendToTarget();
        VRLog.V(TAG, "changeUI() END");
    }

    private boolean isAliveThread(Thread thread) {
        if (thread != null && thread.isAlive())
            return true;
        return false;
    }

    /**
     * Interrupts the thread if alive and always returns null, so callers clear their field in the
     * same assignment. The interrupt wakes the thread from its sleep and ends its loop.
     */
    private Thread interruptThread(Thread thread) {
        if (isAliveThread(thread))
            thread.interrupt();
        return null;
    }

    /**
     * Starts a new EQ thread only when none is alive, so repeated calls keep a single thread;
     * getMaxAmplitude is called once before it starts and that value is not used.
     */
    private void restartEQThread() {
        if (!isAliveThread(mEQThread)) {
            VRLog.V(TAG, "restartEQThread()");
            mEQThread = (EQThread)interruptThread(mEQThread);
            try {
                if (mService != null)
                    mService.getMaxAmplitude();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            mEQThread = new EQThread();
            mEQThread.start();
        }
    }

    private void restartRecIconBlinkThread() {
        if (!isAliveThread(mRecIconBlinkThread)) {
            VRLog.V(TAG, "restartRecIconBlinkThread()");
            mRecIconBlinkThread = (RecIconBlinkThread)interruptThread(mRecIconBlinkThread);
            mRecIconBlinkThread = new RecIconBlinkThread();
            mRecIconBlinkThread.start();
        }
    }

    private void restartDigitBlinkThread() {
        if (!isAliveThread(mDigitBlinkThread)) {
            VRLog.V(TAG, "restartDigitBlinkThread()");
            mDigitBlinkThread = (DigitBlinkThread)interruptThread(mDigitBlinkThread);
            mDigitBlinkThread = new DigitBlinkThread();
            mDigitBlinkThread.start();
        }
    }

    /**
     * Thread pattern for a screen that is away or covered: in 1002 only the record icon keeps
     * blinking, in 1003 only the digits blink, in other states all stop. Nothing changes while
     * unbound.
     */
    private void interruptThreadsWhenPaused() {
        VRLog.V(TAG, "interruptThreadsWhenPaused()");
        if (mService != null) {
            try {
                int state = mService.getMediaRecorderState();
                if (state == VRConsts.MediaRecorderState.RECORDING) {
                    mEQThread = (EQThread)interruptThread(mEQThread);
                    mDigitBlinkThread = (DigitBlinkThread)interruptThread(mDigitBlinkThread);
                    restartRecIconBlinkThread();
                } else if (state == VRConsts.MediaRecorderState.PAUSED) {
                    mEQThread = (EQThread)interruptThread(mEQThread);
                    restartDigitBlinkThread();
                    mRecIconBlinkThread = (RecIconBlinkThread)interruptThread(mRecIconBlinkThread);
                } else {
                    interruptUiThreads();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        VRLog.V(TAG, "interruptThreadsWhenPaused() END");
    }

    /**
     * Same as interruptThreadsWhenPaused, except that state 1002 also runs the EQ thread.
     */
    private void restartThreadWhenResumed() {
        VRLog.V(TAG, "restartThreadWhenResumed()");
        if (mService != null) {
            try {
                int state = mService.getMediaRecorderState();
                if (state == VRConsts.MediaRecorderState.RECORDING) {
                    restartEQThread();
                    mDigitBlinkThread = (DigitBlinkThread)interruptThread(mDigitBlinkThread);
                    restartRecIconBlinkThread();
                } else if (state == VRConsts.MediaRecorderState.PAUSED) {
                    mEQThread = (EQThread)interruptThread(mEQThread);
                    restartDigitBlinkThread();
                    mRecIconBlinkThread = (RecIconBlinkThread)interruptThread(mRecIconBlinkThread);
                } else {
                    interruptUiThreads();
                }
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
        VRLog.V(TAG, "restartThreadWhenResumed() END");
    }

    private void interruptUiThreads()
    {
        // Stops all three UI threads and clears their fields; called from changeUI, CANCEL, finish
        // and both thread-pattern methods.
        VRLog.V(TAG, "interruptUiThreads()");
        mEQThread = (EQThread)interruptThread(mEQThread);
        mDigitBlinkThread = (DigitBlinkThread)interruptThread(mDigitBlinkThread);
        mRecIconBlinkThread = (RecIconBlinkThread)interruptThread(mRecIconBlinkThread);
        VRLog.V(TAG, "interruptUiThreads() END");
    }

    // ////////////////////////////////////////////////
    // Update EQ
    // ///////////////////////////////////////////////
    private class EQThread extends Thread
    {
        @Override
        public synchronized void start()
        {
            super.start();
        }
        
        @Override
        public void run()
        {
            // Samples the service amplitude every 200 ms while bound and in state 1002, feeding
            // the EQ view and, through 3090 or 3091, the level meter. When the loop ends for any
            // reason the EQ is cleared and the meter set to 0. onPause setting mService to null
            // ends the loop; a null seen between the check and the call surfaces as the caught
            // NullPointerException.
            setName("EQ Updater");
            VRLog.V(TAG, "start EQ Updater");
            try
            {
                while (!isInterrupted() && mService != null
                        && mService.getMediaRecorderState() == VRConsts.MediaRecorderState.RECORDING)
                {
                    int tmpMaxAmplitude = mService.getMaxAmplitude();
                    // The value VRSettings.setMaxAmplitude returns becomes the meter's full-scale
                    // value for the next updateUv.
                    mUVThreshold=VRSettings.setMaxAmplitude(tmpMaxAmplitude);
               
                    mEqBG.requestRender(true);
                    mEqBG.setAmplitude(tmpMaxAmplitude);
                    
                if (easymodeState == VRUtil.NORMAL_MODE)
                {
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.UV_UPDATE);
					Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.UV_UPDATE).sendToTarget();
                } else if (easymodeState == VRUtil.EASY_MODE) {
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.UV_FINISH);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.UV_FINISH).sendToTarget();
                }
                    try { Thread.sleep(200); } catch (InterruptedException e) { break; }
                }
                VRLog.V(TAG, "EQThread interrupted");
                mEqBG.setAmplitude(0);
                mEqBG.requestRender(false);
                
                VRLog.V(TAG, "stop EQ Updater");

                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.UV_FINISH);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.UV_FINISH).sendToTarget();
                
                VRLog.V(TAG, "EQThread interrupted END");
            }
            catch (NullPointerException ne)
            {
                VRLog.W(TAG,"ignore EQ update message after destroyed : " , ne);
            }
            catch (RemoteException re)
            {
                re.printStackTrace();
            }
        }
    }
    
    // ////////////////////////////////////////////////
    // Digit blink
    // ///////////////////////////////////////////////
    private class DigitBlinkThread extends Thread
    {
        @Override
        public void run()
        {
            // Alternates blink-out (3026) and blink-in (3025) animations of the digit layout every
            // 600 ms while bound; on exit 3027 clears the animation so the digits stay steady.
            // Removing a queued copy before each post keeps at most one of each waiting.
            setName("Digit blink Updater");
            try
            {
                while (!isInterrupted() && mService != null)
                {
                    if (!isInterrupted())
                    {
                        mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_BLINK_OUT);
                        Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_BLINK_OUT).sendToTarget();
                        try { Thread.sleep(600); } catch (InterruptedException e) { break; }
                    }
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_BLINK_IN);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_BLINK_IN).sendToTarget();

                    if (!isInterrupted()) {
                        try { Thread.sleep(600); } catch (InterruptedException e) { break; }
                    }
                }
                VRLog.V(TAG, "DigitBlinkThread interrupted");
                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.DIGIT_BLINK_STOP);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.DIGIT_BLINK_STOP).sendToTarget();
                VRLog.V(TAG, "DigitBlinkThread interrupted END");
            }
            catch (NullPointerException ne)
            {
                VRLog.W(TAG,"ignore Digit blink update message after destroyed");
            }
        }

    }
    
    // ////////////////////////////////////////////////
    // Record indicator blink
    // ///////////////////////////////////////////////
    
    private class RecIconBlinkThread extends Thread
    {
        
        @Override
        public void run()
        {
            // Posts 3041 every 2 s while bound, each restarting the record icon's blink animation;
            // on exit 3040 with arg1 0 hides the icon.
            setName("Record indicator Updater");
            VRLog.D(TAG, "RecIcon Blink ON");
            try
            {
                while (!isInterrupted() && mService != null)
                {
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.REC_ICON_BLINK);
                    Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.REC_ICON_BLINK).sendToTarget();
                    try { Thread.sleep(2000); } catch (InterruptedException e) { break; }

                }
                VRLog.D(TAG, "RecIcon Blink interrupted");

                mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.REC_ICON);
                Message.obtain(mUIUpdateHandler, VRConsts.UIUpdate.REC_ICON, 0, 0).sendToTarget();
                VRLog.D(TAG, "RecIcon Blink interrupted END");
            }
            catch (NullPointerException e)
            {
                VRLog.W(TAG, "ignore Rec icon blink message after destroyed");
            }
        }
    }

    // //////////////////////////////////////
    // Size Information
    // //////////////////////////////////////
    LinearLayout mDigitLayout;
    /**
     * Meter track and pointer, found only in the normal layout.
     */
    private LinearLayout mUvRange;
    private View mUV;

    // //////////////////////////////////////
    // File Size Information
    // //////////////////////////////////////
    private long mAvailableTimeSize = 0;

    // ////////////////////////////////////
    // customSetResult
    // ////////////////////////////////////

    int customResultCode = Activity.RESULT_CANCELED;
    /**
     * Pending result code and data; customSetResult writes them and finish passes them to
     * setResult. The code starts as RESULT_CANCELED, so finishing with nothing stored cancels.
     */
    Intent customResultIntent = null;

    @Override
    public void OnVRSettingChanged(int key, int value)
    {
        // 5000 clears the cached available size and redraws the size label after 200 ms; 5010
        // updates the quality button when the main screen has one.
        VRLog.D(TAG, "onVRSettingChanged");
        switch(key)
        {
            case VRSettings.VR_LIMIT_FOR_MMS_CHANGED:
                mAvailableTimeSize = 0;

                if (value == VRSettings.VR_LIMIT_FOR_MMS_ON)
                {
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.FILE_SIZE_SHOW);
                    mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.FILE_SIZE_SHOW, 200);
                }
                else
                {
                    mUIUpdateHandler.removeMessages(VRConsts.UIUpdate.FILE_SIZE_SHOW);
                    mUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.FILE_SIZE_SHOW, 200);
                }
                break;
            
            case VRSettings.VR_QUALITY_CHANGED:
                VRLog.V(TAG, "VR_QUALITY");

                if(VRUtil.hasQualityBtnInMain(this))
                    setSettingsQualityButton();
                    
                break;
            default:
                break;
        }
    }

    private void customSetResult(int result, Intent data)
    {
        // Only stores the result; nothing reaches the caller until finish.
        VRLog.V(TAG, "customSetResult");
        customResultCode = result;
        customResultIntent = data;
    }

    @Override
    public void finish() {

        // On the first call, the stored result goes to setResult before super.finish. Later calls,
        // made while isFinishing is already true, use the broadcast path. The UI threads are
        // stopped on every call.
        VRLog.V(TAG, "finish");
        if (!isFinishing()) {
            if (customResultIntent != null) {
            VRLog.V(TAG, "finish customResultIntent : not null");
            }
            setResult(customResultCode, customResultIntent);
            super.finish();
        } else {
            VRLog.V(TAG, "already finishing");
            // The result can no longer be set, so it is sent to MMS by broadcast
            sendToMmsIfResultOkButCantSetIt();
        }
        interruptUiThreads();
    }

    private static final String CUSTOM_RESULT_CODE = "customResultCode";

    private void sendToMmsIfResultOkButCantSetIt() {
        // Broadcasts the stored code and the data Uri, if any, under SEND_MMS_RESULT, but only
        // when the code is RESULT_OK.
        VRLog.V(TAG, "sendToMmsIfResultOkButCantSetIt");
        Intent intent = new Intent(SEND_MMS_RESULT);
        intent.putExtra(CUSTOM_RESULT_CODE, customResultCode);

        if (customResultIntent != null) {
            VRLog.V(TAG, "customResultIntent : not null");
            intent.setData(customResultIntent.getData());
        } else {
            VRLog.V(TAG, "customResultIntent : null");
        }

        if (customResultCode == RESULT_OK) {
            VRLog.V(TAG, "SEND RESULT TO MMS");
            sendBroadcast(intent);
        } else {
            VRLog.V(TAG, "DO NOT SEND RESULT TO MMS");
        }
    }

    // //////////////////////////////////////
    // Get Extra filed "android.provider.MediaStore.extra.MAX_BYTES"
    // //////////////////////////////////////
    private long getExtraMaxByte() {

        // Returns the caller's EXTRA_MAX_BYTES (default 10247680) limited to the free space
        // checkAlmostFull reports after reserving the format's warning size plus 5120 bytes; 0
        // when checkAvailableStorage fails, and 0 with no intent. Example: 500000 requested with
        // 200000 available returns 200000. AMR requests use the AMR-NB warning size, all others
        // M4A's.
        VRLog.V(TAG, "getExtraMaxByte()");
        long extraMaxByte = 0;
        Intent i = getIntent();
        if (i != null) {
            boolean isInternal = VRSettings.getInternalStorageSelected();
            extraMaxByte = i.getLongExtra(MediaStore.Audio.Media.EXTRA_MAX_BYTES, 10247680L);

            String mimetype = i.getStringExtra("mime_type");
            if (VRUtil.checkAvailableStorage(isInternal)) {

                VRAudioFormat af;
                if ("audio/amr".equals(mimetype))
                {

                    af = new VRAudioFormat.AMRNB();
                } else
                    af = new VRAudioFormat.M4A();

                long avaliableSize = VRUtil.checkAlmostFull(isInternal,
                        (af.getWarningSize() + 5120), 0, 0);

                if (avaliableSize < extraMaxByte) {
                    VRLog.W(TAG, "memory is not enough to record voice with limited file size");
                    extraMaxByte = avaliableSize;

                } else
                    VRLog.V(TAG, "memory is enough to record voice with limited file size");
            } else {
                VRLog.W(TAG, "memory is not enough to record voice");

                extraMaxByte = 0;
            }
        }
        return extraMaxByte;
    }

    // //////////////////////////////////////
    // Screen Touch Dispatch
    // //////////////////////////////////////

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev)
	{
        // Multi-touch events are dropped here, so no view receives them.
        if(VRUtil.isMultiTouch(ev))
        {
            return false;
        }
        return super.dispatchTouchEvent(ev);
    }
    
    // ///////////// About Get Size ////////////////////////////
    private void ShowFileSize() throws RemoteException
    {
        // Draws the size label after the title. Record-only: the bytes left, mLimitedFileSize
        // minus the file size. MMS: a fixed limit_for_MMS label that scrolls as a marquee. Normal:
        // hidden while more than 20% of storage is free, otherwise a red remaining-time label.
        // With zero total storage an active recording is cancelled. Example: 1 GB free of 8 GB is
        // 12.5%, so the label shows.
        if (mService == null)
            return;
        if (isRecordOnlyMode() || VRSettings.isMmsMode()) {
            if (isRecordOnlyMode()) {
                if (mTxtFileSize.getVisibility() != View.VISIBLE) {
                    mTxtFileSize.setTextColor(Color.parseColor("#a0a0a0"));
                    mTxtFileSize.setVisibility(View.VISIBLE);
                    if (mEqBG != null)
                        mTxtFileTitle
                                .setMaxWidth(VRUtil.getScreenMaxLimit(mEqBG, getWindowManager()));
                }

                if (mTxtSlash.getVisibility() != View.VISIBLE) {
                    mTxtSlash.setText(" / ");
                    mTxtSlash.setVisibility(View.VISIBLE);
                }

                if (mService != null)
                    mTxtFileSize.setText(VRUtil.getByteString(getApplicationContext(),
                            mLimitedFileSize - mService.getFileSize()));

            } else if (VRSettings.isMmsMode()) {
                int mediaState = mService.getMediaRecorderState();
                if (VRUtil.getTotalExternalMemorySize() == 0) {
                    VRLog.V(TAG, "totalStorage zero");
                    if (mediaState == VRConsts.MediaRecorderState.PAUSED
                            || mediaState == VRConsts.MediaRecorderState.RECORDING) {
                        mService.cancelRecording();
                        VRUtil.showToast(getApplicationContext(), R.string.recording_error, Toast.LENGTH_SHORT);
                        return;
                    }
                }

                if (mTxtFileSize.getVisibility() != View.VISIBLE) {
                    mTxtFileSize.setVisibility(View.VISIBLE);
                    if (mEqBG != null)
                        mTxtFileTitle
                                .setMaxWidth(VRUtil.getScreenMaxLimit(mEqBG, getWindowManager()));
                }

                if (!getString(R.string.limit_for_MMS).equals(mTxtFileSize.getText())) {
                    mTxtFileSize.setTextColor(Color.parseColor("#a0a0a0"));
                    mTxtFileSize.setText(getString(R.string.limit_for_MMS));

                    mTxtFileSize.setSingleLine();
                    mTxtFileSize.setEllipsize(TextUtils.TruncateAt.MARQUEE);
                    mTxtFileSize.setSelected(true);
                }

                if (mTxtSlash.getVisibility() != View.VISIBLE) {
                    mTxtSlash.setText(" / ");
                    mTxtSlash.setVisibility(View.VISIBLE);
                }
            }

            return;
        }

        long realFreeSize = mService
                .getRealFreeSize(VRSettings.getAudioFormat().getWarningSize());
        long totalStorage = VRUtil.getTotalExternalMemorySize();
        int mediaState = mService.getMediaRecorderState();
        if (totalStorage == 0) {
            VRLog.V(TAG, "totalStorage zero");
            if (mediaState == VRConsts.MediaRecorderState.PAUSED
                    || mediaState == VRConsts.MediaRecorderState.RECORDING) {
                mService.cancelRecording();
                VRUtil.showToast(getApplicationContext(), R.string.recording_error, Toast.LENGTH_SHORT);
            }
        } else {
            // The remaining recording time is shown only when less than 20% of the storage is free
            float freePecnt = (float) realFreeSize / (float) totalStorage;
            if (freePecnt > 0.2F) {
                if (mTxtFileSize.getVisibility() == View.VISIBLE) {
                    mTxtFileSize.setTextColor(Color.parseColor("#a0a0a0"));
                    mTxtFileSize.setVisibility(View.GONE);
                    mTxtFileTitle.setMaxWidth(VRUtil.getScreenWidth(getWindowManager()));
                }

                if (mTxtSlash.getVisibility() == View.VISIBLE) {
                    mTxtSlash.setText(" / ");
                    mTxtSlash.setVisibility(View.GONE);
                }
            } else {
                mTxtFileSize.setTextColor(Color.parseColor("#ea3535"));
                if (checkStorageState(mediaState, realFreeSize)) {
                    // The available size is computed once and cached until something sets it back
                    // to 0 (onResume, onServiceConnected, CANCEL, setting 5000 or a failed check):
                    // warning size plus free space plus the length of the hidden .voice file,
                    // which File.length gives as 0 when absent.
                    if (mAvailableTimeSize == 0) {
                        VRLog.W(TAG, "realFreeSize : " + realFreeSize);
                        File saveFile = new File(VRUtil.getSaveHiddenDirPathCreated() + "/.voice");
                        long temp = VRSettings.getAudioFormat().getWarningSize() + realFreeSize
                                + saveFile.length();
                        mAvailableTimeSize = temp;
                    }
                } else {
                    // When checkStorageState fails during 1002 or 1003 the recording is saved, and
                    // the label then shows 00:00:00 since the cached size is 0.
                    mAvailableTimeSize = 0;
                    if (mediaState == VRConsts.MediaRecorderState.PAUSED
                            || mediaState == VRConsts.MediaRecorderState.RECORDING) {
                        if (!mService.saveRecording())
                            VRUtil.showToast(getApplicationContext(), R.string.unable_to_save_recorded_audio,
                                    Toast.LENGTH_SHORT);
                    }
                }

                // The cached bytes are turned into a time with the quality-1 flag, as in 3021, and
                // formatted by stringForTime.
                long maxTime = VRUtil.getByte(getApplicationContext(), mAvailableTimeSize, VRSettings.getQuality() == VRSettings.VR_QUALITY_LOW );
                mTxtFileSize.setText(stringForTime(maxTime));

                if (mTxtFileSize.getVisibility() != View.VISIBLE) {
                    mTxtFileSize.setVisibility(View.VISIBLE);
                    if (mEqBG != null)
                        mTxtFileTitle
                                .setMaxWidth(VRUtil.getScreenMaxLimit(mEqBG, getWindowManager()));
                }

                if (mTxtSlash.getVisibility() != View.VISIBLE) {
                    mTxtSlash.setText(" / ");
                    mTxtSlash.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    
    /**
     * During 1002 or 1003 storage counts as short only when realFreeSize is at or below -5237760
     * and checkAvailableStorage also fails; in other states checkAvailableStorage alone decides.
     */
    private boolean checkStorageState(int mediaState, long realFreeSize)
    {
        boolean result = true;
        if (mediaState == VRConsts.MediaRecorderState.PAUSED || mediaState == VRConsts.MediaRecorderState.RECORDING)
        {
            if (realFreeSize <= -5237760L)
            {
                VRLog.V(TAG, "checkStorageState realFreeSize : " + realFreeSize);
                if (!VRUtil.checkAvailableStorage(VRSettings.getInternalStorageSelected()))
                {
                    VRLog.V(TAG, "checkStorageState false");
                    result = false;
                }
            }
        }
        else
        {
            if (!VRUtil.checkAvailableStorage(VRSettings.getInternalStorageSelected()))
            {
                VRLog.V(TAG, "checkStorageState false");
                result = false;
            }
        }

        return result;
    }

    /**
     * Formats milliseconds as hh:mm:ss, with hours unbounded. Example: 3725000 ms is 3725 s, which
     * gives 5 s, 2 min and 1 h, so "01:02:05". Negative input has each part clamped to 0: -5000 ms
     * gives "00:00:00".
     */
    private String stringForTime(long timeMs) {
        long totalSeconds = timeMs / 1000;

        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        if (hours < 0)
            hours = 0;
        if (minutes < 0)
            minutes = 0;
        if (seconds < 0)
            seconds = 0;

        return String.format("%02d:%02d:%02d", hours, minutes, seconds).toString();
    }
}
