/*
 * Drives a recording list and player screen. It plays, pauses, seeks, trims, steps between clips
 * and records, all through a shared VoiceRecorderService, with progress mapped onto a 576-step
 * bar. Clicks arrive in onClick, which checks the view against each button in turn and calls the
 * service and the helper methods. setProgress turns the service's position and duration into bar
 * and elapsed-time updates and clamps them to the trim range. A custom volume panel is shown by
 * setVolume plus showVolumePanel and hides itself through a delayed runnable. Buttons dimmed
 * during processing are re-enabled by a delayed message to mButtonUIUpdateHandler.
 */
package com.sec.android.app.voicerecorder;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.Menu;
import android.view.SoundEffectConstants;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRDialog;
import com.sec.android.app.voicerecorder.widget.VRPlayer;
import com.sec.android.touchwiz.widget.TwCheckBox;
import com.sec.android.touchwiz.widget.TwCompoundButton;
import com.sec.android.touchwiz.widget.TwSeekBar;

/**
 * Receives list item clicks, button clicks, player state changes and touches, so one instance
 * holds all the UI state those callbacks share.
 */
public class VoiceListActivity extends Activity
        implements
            AdapterView.OnItemClickListener,
            View.OnClickListener,
            VRPlayer.OnPlayerStateChangedObserver,
            View.OnTouchListener {

    /**
     * Static, so the value is shared by every instance; together with nFrmMode and a feature flag
     * it decides whether clip stepping sorts by MIME type first.
     */
    private static boolean isMmsMode = false;
    private static int nFrmMode = 0;

    /**
     * Static service handle shared across instances; every method that uses it checks for null
     * first, except the trim button path.
     */
    private static VoiceRecorderService mService = null;

    private VRSimpleCursorAdapter mListAdapter;

    private ImageButton mSkipForwardButton;
    private ImageButton mSkipBackButton;

    private ImageButton mPlayButton;
    private ImageButton mStopButton;

    private ImageButton mMmsPlayButton;
    private ImageButton mMmsStopButton;
    private ImageButton mMmsAttatchButton;

    /**
     * Static, unlike the other buttons, so it outlives any single activity instance.
     */
    private static ImageButton mPlayspeedButton;

    private ImageButton mRecordButton;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;
    private ImageButton mTrimButton;
    private ImageButton mTrimCancelButton;
    private ImageButton mVolCtrl;
    private ImageButton mTrimPlayPauseButton;
    private ImageButton mTrimStartButton;

    private TextView mPlayerElapsedView, mPlayerDurationView;

    private RelativeLayout mVolumebar;

    private TwSeekBar mVolumeSeekbar;
    private TextView mVolumeValue;

    private ListView mClipListView;

    private SeekBar mProgressbar;
    private AudioManager mAudioManager;

    /**
     * Posts and cancels mHideVolumePanel, so each volume change restarts the three-second
     * auto-hide.
     */
    private Handler mVolumeKeyEventHandler = new Handler();

    private AlertDialog mTrimWarningDialog = null;
    private AlertDialog mTrimSaveDialog = null;

    /**
     * While true, setProgress returns at once, so bar updates don't fight a drag in progress.
     */
    private boolean mbProgressDragStatus = false;
    private int mCurrentTopItem = 0;
    /**
     * Gates onClick actions: recording starts only in state 0 and the stop buttons act only in
     * state 1; setItemFocusOnVoiceList reacts to 5 and 7.
     */
    private int mActivityState = 0;

    // Play Speed Value
    public static int mPlayspeedIndex = 0;

    // This MUST matching player's state
    private int mPlayerEventState = 0;
    /**
     * Id of the clip being played; getPreviousId and getNextId step from it, and the trim path
     * resolves its file path from it.
     */
    private long mCurrentSelectedId = -1; // -1, no item selected
    private boolean isVolumeBarShow = false;
    /**
     * Set once playback moves past the left limit; after that, a position equal to the left limit
     * skips the bar update when no trim applies and always rewrites the elapsed text.
     */
    boolean isEnableFinishChecker = false;
    private Runnable mHideVolumePanel = new Runnable() {
        public void run() {
            hideVolumePanel();
        }
    };

    private Menu mMenu = null;

    /**
     * Last elapsed text written, so setProgress skips setText when the formatted time hasn't
     * changed.
     */
    private String mTextTimeElapsedOld = "";

    /**
     * Set when recording is requested in touch mode, so work deferred to the animation end can
     * tell a record is pending.
     */
    private boolean mNeedToRecord = false;

    /**
     * Message 3070 is sent 600 ms after a previous or next click, or 150 ms after a skip click, to
     * undo setButtonDimmedWhileProcessing(true).
     */
    private Handler mButtonUIUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Re-enable the buttons dimmed after a click
                case 3070:
                    setButtonDimmedWhileProcessing(false);
                    break;
            }
        }
    };

    /**
     * forceUpdate rewrites the elapsed text even when it matches the cached value.
     */
    private void setProgress(boolean forceUpdate) {
        int position = 0;
        int duration = 0;
        String mTextTimeElapsedNew = "";

        // Nothing is drawn while the bar is missing, the service is gone or the user is dragging.
        if (mProgressbar == null || mService == null || mbProgressDragStatus) {
            VRLog.W("VoiceListActivity", "setProgress() IlligalState ( mProgressbar == null or mService == null or mbProgressDragStatus == true)");
            return;
        }

        // A pressed bar is left alone so a touch on it isn't overwritten by the playback position.
        if (!mProgressbar.isPressed()) {
            // checking what if player state is pause or start instead of not
            // 'IDLE','INIT','PREPARE','PREPARED'
            if (!mService.isPaused() && !mService.isPlaying()) {
                VRLog.W("VoiceListActivity", "setProgress() IlligalState ( player state is idle)");
                initProgress();
                return;
            }

            position = mService.getCurrentPosition();
            duration = mService.getPlayerDuration();

            // A zero duration would divide by zero in the percentage maths below, so it returns
            // early.
            if (duration == 0) {
                return;
            }

            // keep the position inside the trimming range
            long LP = 0;
            long RP = duration;
            // Example: if getProgressFromPercentage gives 144 for the left edge and duration is
            // 60000 ms, LP = 60000 * 144 / 576 = 15000, so a position of 10000 is raised to 15000.
            if (TrimAudioUtil.wasTrimming
                    || isRecordOnlyMode()) {
                LP = getProgressFromPercentage(TrimAudioUtil.mLeftPercentage);
                RP = getProgressFromPercentage(TrimAudioUtil.mRightPercentage);
                LP = duration * LP / 576L;
                RP = duration * RP / 576L;

                if (position < LP) {
                    position = (int) LP;
                }

                if (position > RP) {
                    position = (int) RP;
                }
            }

            // update play progress bar
            if (isEnableFinishChecker && position == LP && !TrimAudioUtil.wasTrimming
                    && !isRecordOnlyMode()) {
                VRLog.V("VoiceListActivity", "setProgress() do not need to update play progress");
            } else if (!isEnableFinishChecker && position > LP) {
                isEnableFinishChecker = true;
                mProgressbar.setProgress((int) ((position * 576L) / duration));
            } else {
                mProgressbar.setProgress((int) ((position * 576L) / duration));
                mProgressbar.invalidate();
            }

            // set "elapsed" time from beginning of record when refreshing play time
            mTextTimeElapsedNew = hmsConvert(position);

            // update elapsed time
            if (isEnableFinishChecker && position == LP) {
                mPlayerElapsedView.setText(mTextTimeElapsedNew);
            } else if (forceUpdate || !mTextTimeElapsedOld.equals(mTextTimeElapsedNew)) {
                mPlayerElapsedView.setText(mTextTimeElapsedNew);
                mTextTimeElapsedOld = mTextTimeElapsedNew;
            }
        }
    }

    /**
     * Does nothing unless the device uses the custom panel; the focus routing below keeps D-pad
     * navigation off the hidden seek bar.
     */
    private void hideVolumePanel() {
        if (VRUtil.hasCustomVolumePanel(this)) {
            VRLog.V("VoiceListActivity", "hideVolumePanel()");
            mVolumebar.setVisibility(View.GONE);
            mVolumeSeekbar.setVisibility(View.GONE);
            // In landscape the volume control moves left to the trim button if visible, else to
            // the trim cancel button; in portrait it moves up to the focused list row or, if none,
            // the list itself.
            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (mTrimButton.getVisibility() == View.VISIBLE) {
                    mVolCtrl.setNextFocusLeftId(mTrimButton.getId());
                } else if (mTrimCancelButton != null) {
                    mVolCtrl.setNextFocusLeftId(mTrimCancelButton.getId());
                }
            } else {
                View v = mClipListView.getFocusedChild();
                int focusId = android.R.id.list;
                if (v != null) {
                    focusId = v.getId();
                }
                mVolCtrl.setNextFocusUpId(focusId);
            }
            this.isVolumeBarShow = false;
        }
    }

    /**
     * The system volume panel is dismissed first so the two panels never show together, and focus
     * from the volume control is routed to the seek bar.
     */
    private void showVolumePanel() {
        if (VRUtil.hasCustomVolumePanel(this)) {
            VRLog.V("VoiceListActivity", "showVolumePanel()");
            if (mAudioManager != null) {
                mAudioManager.dismissVolumePanel();
            }

            if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                mVolCtrl.setNextFocusLeftId(R.id.vSeekbar);
            } else {
                mVolCtrl.setNextFocusUpId(R.id.vSeekbar);
            }

            mVolumebar.setVisibility(View.VISIBLE);
            mVolumeSeekbar.setVisibility(View.VISIBLE);
            this.isVolumeBarShow = true;
        }
    }

    /**
     * Fills the panel from the music stream on a 0–15 scale, shows 0 when the stream is muted,
     * then restarts the three-second hide timer.
     */
    private void setVolume() {
        if (VRUtil.hasCustomVolumePanel(this)) {
            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            boolean audioMode = mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);

            if (true == audioMode) {
                currentVolume = 0;
                mVolumeSeekbar.setProgress(currentVolume);
                mVolumeSeekbar.setMax(15);
                mVolumeValue.setText(getVolumeString(currentVolume));
            } else {
                mVolumeSeekbar.setMax(15);
                mVolumeSeekbar.setProgress(currentVolume);
                mVolumeValue.setText(getVolumeString(currentVolume));
            }

            setVolumeIcon();

            if (mVolumeKeyEventHandler != null) {
                mVolumeKeyEventHandler.removeCallbacks(mHideVolumePanel);
                mVolumeKeyEventHandler.postDelayed(mHideVolumePanel, 3000L);
            }
        }
    }

    /**
     * adjustArg is passed to adjustStreamVolume and to the audio-shock toast check. A failure is
     * only logged, and the bar still reads back the real volume afterwards.
     */
    private void adjustVolume(int adjustArg) {
        if (VRUtil.hasCustomVolumePanel(this)) {
            try {
                VRUtil.showToastAudioShockForAdjust(this, adjustArg, mAudioManager);
                mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, adjustArg, 0);
            } catch (Exception e) {
                VRLog.E("VoiceListActivity", "Exception in adjustVolume(" + adjustArg + "):" + e);
            }

            int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            mVolumeSeekbar.setProgress(currentVolume);
            setVolumeIcon();

            if (mVolumeKeyEventHandler != null) {
                mVolumeKeyEventHandler.removeCallbacks(mHideVolumePanel);
                mVolumeKeyEventHandler.postDelayed(mHideVolumePanel, 3000L);
            }
        }
    }

    // Scroll the list back to the saved top item
    private void setItemFocusOnVoiceList(int activityState) {
        // States 5 and 7 both restore the scroll; a saved top item of 0 or 1 is left alone.
        switch (activityState) {
        case 5:
        case 7:
            if (mCurrentTopItem > 1 && mClipListView != null) {
                mClipListView.setSelectionFromTop(mCurrentTopItem, 0);
            }
        default:
            break;
        }
    }

    /**
     * Several branches can run for one click, since each is a separate if; the adapter is always
     * refreshed at the end.
     */
    public void onClick(View view) {
        // Returns the current clip's content URI with result code 2010 and stops any playback
        // before resetPath and finish, so the service holds no path afterwards.
        if (mMmsAttatchButton != null && view.getId() == mMmsAttatchButton.getId()) {
            if (mService == null) {
                return;
            }
            hideVolumePanel();
            setResult(2010, new Intent().setData(mService.getContentURI()));
            if (mService.isPlaying() || mService.isPaused()) {
                mService.stopPlay();
            }
            mService.resetPath();
            finish();
        }

        // The button is disabled first so a second tap can't start another recording before
        // doRecord runs.
        if (view.getId() == mRecordButton.getId() && mActivityState == 0) {
            mRecordButton.setEnabled(false);
            mNeedToRecord = true;

            // In touch mode doRecord() is left to the animation end listener
            if (!mRecordButton.isInTouchMode()) {
                VRLog.V("VoiceListActivity", "onClick() : record button is not in touch mode : do record");
                doRecord();
            } else {
                VRLog.V("VoiceListActivity", "onClick() : record button is in touch mode : do record after animation");
            }
        }

        if (view.getId() == mPlayButton.getId()
                || (mMmsPlayButton != null && view.getId() == mMmsPlayButton.getId())
                || (mTrimPlayPauseButton != null && view.getId() == mTrimPlayPauseButton.getId())) {
            // Playback is refused outright while a call is not idle, before any service check.
            if (!VRUtil.isCallIdle(getApplicationContext())) {
                VRUtil.showToast(getApplicationContext(),
                        getString(R.string.no_play_during_call),
                        Toast.LENGTH_SHORT);
                return;
            }

            if (mService == null) {
                return;
            }
            hideVolumePanel();

            if (mService.isPlaying()) {
                mService.pausePlay();
            } else if (mService.isPaused()) {
                // mRightPercentage and mLeftPercentage are used as fractions of the duration here.
                // Example: 60000 ms and right 0.5 give an end of 30000; a bar at 400 gives 60000 *
                // 400 / 576 = 41666, past the end, so it seeks to the left edge and stays paused.
                if (isTrimming()) {
                    long LP = 0;
                    long RP = mService.getPlayerDuration();
                    long progressTime = 0;

                    LP = (long) (TrimAudioUtil.mRightPercentage * RP);
                    progressTime = (RP * mProgressbar.getProgress()) / 576L;
                    mPlayerDurationView.setText(hmsConvert(LP));

                    if (progressTime < LP) {
                        // The speed is reapplied before each resume so it holds after a pause.
                        setPlayspeed(mPlayspeedIndex, true);
                        mService.resumePlay();
                    } else {
                        long progressLeft = 0;

                        progressLeft = (long) (TrimAudioUtil.mLeftPercentage * RP);
                        mService.seek((int) progressLeft, false);
                        setProgress(false);
                        mPlayerElapsedView.setText(hmsConvert(progressLeft));
                    }
                } else {
                    setPlayspeed(mPlayspeedIndex, true);
                    mService.resumePlay();
                }
            } else {
                playItem(true);
            }
        }

        // The previous clip is looked up from the current id in date_modified DESC order, so
        // previous means the newer clip in that list.
        if (mPreviousButton != null && view.getId() == mPreviousButton.getId()) {
            long mPreSelectedId = mCurrentSelectedId;

            StringBuilder sb = new StringBuilder();
            // With the feature flag on in MMS mode 1, clips are first grouped by MIME type rank
            // (amr, mp4, 3gpp, then others) before the date order.
            if (Feature.FLAG_CHECK_KOR_NOTSUPPORT_OMA && isMmsMode && nFrmMode == 1) {
                sb.append(" (case mime_type when 'audio/amr' then '1' when 'audio/mp4' then '2' when 'audio/3gpp' then '3' else '9' end), ");
            }
            sb.append("date_modified").append(" DESC");

            String orderBy = sb.toString();

            mCurrentSelectedId = VRUtil.getPreviousId(getApplicationContext(), mPreSelectedId, orderBy);

            changePreNextButtonState(mNextButton.getId());
            // The next button's state is updated first; if the previous button's call returns
            // false, the buttons are dimmed and re-enabled 600 ms later.
            if (!changePreNextButtonState(mPreviousButton.getId())) { // for UI responsibility
                setButtonDimmedWhileProcessing(true);
                mButtonUIUpdateHandler.sendEmptyMessageDelayed(3070,
                        600L);
            }

            // Stops the old clip before playing the new id; the menu is rebuilt and trim mode left
            // so nothing from the previous clip stays on screen.
            stopPlay();
            playItem(true);
            setFilenameAndDuration();
            if (!isRecordOnlyMode() && mMenu != null) {
                mMenu.removeGroup(0);
                int type = R.menu.clip_list_recorder;
                getMenuInflater().inflate(type, mMenu);
            }
            setTrimMode(false);

        }

        // Mirrors the previous branch with getNextId, moving toward older clips in the same order.
        if (mNextButton != null && view.getId() == mNextButton.getId()) {
            long mPreSelectedId = mCurrentSelectedId;

            StringBuilder sb = new StringBuilder();
            if (Feature.FLAG_CHECK_KOR_NOTSUPPORT_OMA && isMmsMode && nFrmMode == 1) {
                sb.append(" (case mime_type when 'audio/amr' then '1' when 'audio/mp4' then '2' when 'audio/3gpp' then '3' else '9' end), ");
            }
            sb.append("date_modified").append(" DESC");

            String orderBy = sb.toString();

            mCurrentSelectedId = VRUtil.getNextId(getApplicationContext(), mPreSelectedId, orderBy);

            changePreNextButtonState(mPreviousButton.getId());
            if (!changePreNextButtonState(mNextButton.getId())) {
                setButtonDimmedWhileProcessing(true);
                mButtonUIUpdateHandler.sendEmptyMessageDelayed(3070,
                        600L);
            }
            stopPlay();
            playItem(true);
            setFilenameAndDuration();
            if (!isRecordOnlyMode() && mMenu != null) {
                mMenu.removeGroup(0);
                int type = R.menu.clip_list_recorder;
                getMenuInflater().inflate(type, mMenu);
            }

            setTrimMode(false);
        }

        if ((mSkipForwardButton != null && view.getId() == mSkipForwardButton.getId())
                || mSkipBackButton != null && view.getId() == mSkipBackButton.getId()) {
            // Dims the buttons for 150 ms to throttle repeated taps, even when the checks below
            // return early.
            setButtonDimmedWhileProcessing(true);
            mButtonUIUpdateHandler.sendEmptyMessageDelayed(3070,
                    150L);

            // Event states 2 and 4 end the branch without seeking, after the dimming above.
            if (mPlayerEventState == 2
                    || mPlayerEventState == 4) {
                VRLog.E("VoiceListActivity", "Button is return when The ( Player Event ) State is STOPPED and COMPLETE");
                return;
            }

            if (mService == null) {
                return;
            }
            boolean isPlaying = mService.isPlaying();

            long endTime = mService.getPlayerDuration();

            if (endTime == 0) {
                return;
            }

            long position = mService.getCurrentPosition();
            // Interval setting 0, 1 and 2 map to 10, 30 and 60 seconds; any other value leaves the
            // position unchanged.
            int interval = VRSettings.getInterval();

            if (view.getId() == mSkipForwardButton.getId()) {
                switch (interval) {
                case 0:
                    position += 10000L;
                    break;
                case 1:
                    position += 30000L;
                    break;
                case 2:
                    position += 60000L;
                    break;
                }
            }

            if (view.getId() == mSkipBackButton.getId()) {
                switch (interval) {
                case 0:
                    position -= 10000L;
                    break;
                case 1:
                    position -= 30000L;
                    break;
                case 2:
                    position -= 60000L;
                    break;
                }
            }

            mService.initSeek();

            // Past the end, a playing clip lands 3 s before the end so it doesn't finish at once;
            // a paused one lands at the end. Example: 20000 ms clip, at 15000 plus 10000 while
            // playing gives 17000; a 2000 ms clip gives -1000, which becomes 0.
            if (position >= endTime) {
                if (isPlaying) {
                    position = endTime - 3000L;
                } else {
                    position = endTime;
                }

                if (position < 0) {
                    position = 0;
                }

            } else if (position < 0) {
                position = 0;
            }

            // While paused no progress callback will arrive, so the elapsed text and bar are set
            // here using the same 576 scale.
            if (!isPlaying) {
                mPlayerElapsedView.setText(hmsConvert(position));
                mProgressbar.setProgress((int) ((position * 576L) / endTime));
            }

            boolean updateMaxProgress = true;

            mService.seek((int) position, updateMaxProgress);
        }

        // Stop acts only in activity state 1; after it the mode returns to 0 and the list is
        // redrawn.
        if (((mMmsStopButton != null && view.getId() == mMmsStopButton.getId()) || (mStopButton != null && view
                .getId() == mStopButton.getId()))
                && mActivityState == 1) {
            hideVolumePanel();
            stopPlay();
            changeMode(0);
            mListAdapter.notifyDataSetChanged();
        }

        // A warning dialog already on screen blocks a second one.
        if (view.getId() == mTrimButton.getId()) {
            if (mTrimWarningDialog != null && mTrimWarningDialog.isShowing()) {
                return;
            }

            // A result of 1 or more is rejected; the toast appears only when a clip is loaded, so
            // an empty player rejects it silently.
            if (getPercentageByOneSec() >= 1) {
                if (mService.getPlayerDuration() != 0) {
                    VRUtil.showToast(getApplicationContext(),
                            R.string.file_does_not_support_trimming,
                            Toast.LENGTH_SHORT);
                }
                return;
            }

            hideVolumePanel();

            TrimAudioUtil trimAudioUtil = TrimAudioUtil.getInstance(getApplicationContext(),
                    mEventHandler);
            String srcPath = VRUtil.getCurrentPath(getApplicationContext(), mCurrentSelectedId);
            // A nonzero pre-check result ends the branch, and only the log records it.
            int result = trimAudioUtil.preCheckTrim(getApplicationContext(), srcPath);

            if (result != 0) {
                VRLog.V("VoiceListActivity", "pre-check trimming result : " + result);
                return;
            }

            // Playback is paused, not stopped, so the position survives into trim mode.
            if (mService != null) {
                if (mService.isPlaying()) {
                    mService.pausePlay();
                }
            }

            // init mTrimWarningDialog
            int state = VRSettings.getShowTrimWarningDialog();
            // 6001 is the stored value from ticking the checkbox, so trim mode opens with no
            // dialog; anything else shows the warning.
            if (state == 6001) {
                setTrimMode(true);
            } else {
                mTrimWarningDialog = VRDialog.createTrimWarningDialog(this);
                if (mTrimWarningDialog != null) {
                    mTrimWarningDialog.show();
                    TwCheckBox cb = (TwCheckBox) mTrimWarningDialog
                            .findViewById(R.id.check_warning_show_again);
                    if (cb != null) {
                        cb.setOnCheckedChangeListener(new TwCompoundButton.OnCheckedChangeListener() {
                            public void onCheckedChanged(TwCompoundButton arg0, boolean isChecked) {
                                arg0.playSoundEffect(SoundEffectConstants.CLICK);
                            }
                        });
                    }

                    // The positive button saves the checkbox as 6001 or 6000, enters trim mode
                    // only if the player view is shown, then dismisses and clears the dialog.
                    mTrimWarningDialog.getButton(Dialog.BUTTON_POSITIVE).setOnClickListener(
                            new View.OnClickListener() {

                                @Override
                                public void onClick(View v) {
                                    if (mTrimWarningDialog != null) {
                                        TwCheckBox cb = (TwCheckBox) mTrimWarningDialog
                                                .findViewById(R.id.check_warning_show_again);
                                        if (cb.isChecked()) {
                                            VRSettings.setShowTrimWarningDialog(6001);
                                        } else {
                                            VRSettings.setShowTrimWarningDialog(6000);

                                        }
                                    }
                                    setTrimMode(isPlayerView());

                                    if (mTrimWarningDialog != null && mTrimWarningDialog.isShowing()) {
                                        mTrimWarningDialog.dismiss();
                                        mTrimWarningDialog = null;
                                    }
                                }
                            });

                    // The negative button only dismisses and clears the dialog, leaving trim mode
                    // off.
                    mTrimWarningDialog.getButton(Dialog.BUTTON_NEGATIVE).setOnClickListener(
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    if (mTrimWarningDialog != null
                                            && mTrimWarningDialog.isShowing()) {
                                        mTrimWarningDialog.dismiss();
                                        mTrimWarningDialog = null;
                                    }
                                }
                            });
                }
            }
        }

        // Resets the trim range to the whole clip, 0.0 to 1.0, before leaving trim mode so the
        // next session starts from the full length.
        if (mTrimCancelButton != null && view.getId() == mTrimCancelButton.getId()) {
            hideVolumePanel();
            TrimAudioUtil.mLeftPercentage = 0.0f;
            TrimAudioUtil.mRightPercentage = 1.0f;
            setTrimMode(false);
        }

        // When the system all_sound_off value is 1, a sound-off toast broadcast is sent instead of
        // opening the panel.
        if (VRUtil.hasCustomVolumePanel(this) && view.getId() == mVolCtrl.getId()) {

            // get ALL_SOUND_OFF state to block Volume button
            int all_sound_value = Settings.System.getInt(getContentResolver(),
                    "all_sound_off", 0);
            // disable button operation when ALL_SOUND_OFF state is on

            if (1 == all_sound_value) {
                Intent intent = new Intent(
                        "android.intent.action.SOUND_OFF_TOAST");
                sendBroadcast(intent);
                return;
            }

            // The panel opens only from the player view and when it is not already shown;
            // otherwise the click closes it.
            if (!mVolumebar.isShown() && isPlayerView()) {
                setVolume();
                showVolumePanel();
            } else {
                hideVolumePanel();
            }
        }

        if (mPlayspeedButton != null && view.getId() == mPlayspeedButton.getId()) {
            // Passes the next index; setPlayspeed receives the raw incremented value.
            setPlayspeed(mPlayspeedIndex + 1, true);
        }

        if (mTrimStartButton != null && view.getId() == mTrimStartButton.getId()) {
            VRLog.V("VoiceListActivity", "trimStartBtn");
            // A new save dialog is built only when none is showing, so repeated taps don't stack
            // dialogs.
            if (mTrimSaveDialog == null || !mTrimSaveDialog.isShowing()) {
                hideVolumePanel();
                mTrimSaveDialog = VRDialog.createTrimSaveDialog(VoiceListActivity.this,
                        mEventHandler);
                mTrimSaveDialog.show();
            }
        }
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
    }
}
