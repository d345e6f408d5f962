/*
 * Runs the voice clip list screen, which switches between a recorder panel and a player panel over
 * a list of recordings and drives playback through a shared VoiceRecorderService. initViews wires
 * every button, seek bar and trim view to this activity or to its listener fields, and sets each
 * view's visibility from the record-only flag and the custom play and volume panel flags.
 * changeMode swaps the panels and stores the mode in mActivityState; entering player mode scrolls
 * the list with getScrollAmount so the chosen row is not covered by the player. The lifecycle
 * methods stop playback and trimming, close dialogs and unregister receivers in a fixed order.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.media.AudioManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRPlayer;
import com.sec.android.touchwiz.widget.TwSeekBar;
import java.util.ArrayList;

public class VoiceListActivity extends Activity implements AdapterView.OnItemClickListener,
View.OnClickListener, VRPlayer.OnPlayerStateChangedObserver, View.OnTouchListener {

    /**
     * Static, so every instance of this activity sees the same service reference; initViews reads
     * it to pick the play or pause icon and to show the MMS stop button.
     */
    private static VoiceRecorderService mService = null;

    private Cursor mCursor;

    private ListView       mClipListView;
    private SeekBar        mProgressbar;
    private TwSeekBar      mVolumeSeekbar;
    private TextView       mPlayerTitleView;
    private TextView       mPlayerDurationView;
    private TextView       mPlayerElapsedView;
    private ImageButton    mPlayButton;
    private ImageButton    mPreviousButton;
    private ImageButton    mNextButton;
    private ImageButton    mRecordButton;
    private ImageButton    mStopButton;
    private ImageButton    mMmsAttatchButton;
    private ImageButton    mMmsStopButton;
    private ImageButton    mMmsPlayButton;
    private LinearLayout   mIdle_recordController;
    private ViewGroup      mMms_recordController;
    private ViewGroup      mRecorderLayout;
    private ViewGroup      mPlayerLayout;
    private ViewGroup      mTrimController;
    private RelativeLayout mVolumebar;
    private TextView       mVolumeValue;
    private AudioManager   mAudioManager;
    private VRIntent       mVRIntent;

    private ImageButton    mSkipBackButton;
    private ImageButton    mSkipForwardButton;
    /**
     * Static like mPlayspeedIndex, so the speed button reference outlives a single activity
     * instance.
     */
    private static ImageButton    mPlayspeedButton;
    private ImageButton    mVolCtrl;
    /**
     * Kept static so the chosen playback speed survives activity recreation; initViews applies it
     * again through setPlayspeed.
     */
    static public int   mPlayspeedIndex = 0;

    /**
     * Pixel bottom of the selected list row; getScrollAmount compares it with the top of the
     * player panel and then resets it.
     */
    private int            mCurrentSelectedPositionBottom;
    private ArrayList<Long> mVoiceArrayList = new ArrayList<Long>();

    AlertDialog mDeleteDialog;
    AlertDialog mOptionPopupDialog;
    AlertDialog mRenameDialog = null;

    private AlertDialog mLowBattDialog = null;
    private AlertDialog mDrmDialog          = null;
    private AlertDialog mTrimWarningDialog      = null;
    private AlertDialog mTrimSaveDialog      = null;
    private ProgressDialog mTrimProgressDialog = null;
    private TrimAudioUtil mTrimAudioUtil    = null;

    private ImageButton   mTrimButton;
    private ImageView     mTrimLeftHandle;
    private ImageView     mTrimRightHandle;
    private ImageView     mTrimBackground;
    private View          mTrimLeftEmpty;
    private View          mTrimRightEmpty;
    private ImageButton   mTrimPlayPauseButton;
    private ImageButton   mTrimStartButton;
    private ImageButton   mTrimCancelButton;

    /**
     * Last mode given to changeMode: 0 for the recorder panel, 1 for the player panel; onStop
     * checks it for 1.
     */
    private int mActivityState = 0;

    /**
     * Must run after the content view is set, since every field here comes from findViewById and
     * most listeners point back at this activity.
     */
    private void initViews() {
        VRLog.V("VoiceListActivity", "initViews()");
        mClipListView = (ListView) findViewById(android.R.id.list);
        mClipListView.setOnCreateContextMenuListener(this);
        mClipListView.setOnItemClickListener(this);
        mClipListView.setOnTouchListener(this);
        // The list shows the android.R.id.empty view by itself when it has no rows.
        mClipListView.setEmptyView(findViewById(android.R.id.empty));
        mVolumebar = (RelativeLayout) findViewById(R.id.vSeekbubble);
        // Touch handling on the volume bubble is wired only when the custom volume panel is in
        // use; the same flag guards every later mVolumebar, mVolCtrl and mVolumeSeekbar call.
        if (VRUtil.hasCustomVolumePanel(this)) {
        mVolumebar.setOnTouchListener(this);
        }
        registerForContextMenu(mClipListView);

        mRecordButton          = (ImageButton)findViewById(R.id.control_panel_recorder_recordbtn);
        mRecordButton.setOnClickListener(this);
        mRecordButton.setOnTouchListener(mRecordButtonPressAnimation);
        mRecordButton.setEnabled(true);
        mPlayerLayout          = (ViewGroup) findViewById(R.id.voice_clip_play_layout);
        mPlayerLayout.setOnTouchListener(this);
        mRecorderLayout        =    (LinearLayout)findViewById(R.id.voice_clip_record_layout);
        mPlayerTitleView       = (TextView)findViewById(R.id.PlayerTitleTextView);
        mPlayerDurationView    = (TextView)findViewById(R.id.PlayerFullTimeTextView);
        mPlayerElapsedView     = (TextView)findViewById(R.id.PlayerPlayTimeTextView);
        mPlayButton            = (ImageButton)findViewById(R.id.PlayerPlayImageButton);
        mPreviousButton        = (ImageButton)findViewById(R.id.PlayerPrevious_IB);
        mNextButton            = (ImageButton)findViewById(R.id.PlayerNext_IB);
        mSkipBackButton        = (ImageButton)findViewById(R.id.PlayerSkipBack_IB);
        mSkipForwardButton     = (ImageButton)findViewById(R.id.PlayerSkipForward_IB);
        mPlayButton.setOnClickListener(this);
        if (VRUtil.hasCustomPlayPannel(this)) {
        mPreviousButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mSkipBackButton.setOnClickListener(this);
        mSkipForwardButton.setOnClickListener(this);
        }
        initSkipButton();

        mMmsAttatchButton = (ImageButton)findViewById(R.id.MmsAttachImageButton);
        if (mMmsAttatchButton != null) {
            mMmsAttatchButton.setOnClickListener(this);
        }
        mMmsStopButton = (ImageButton)findViewById(R.id.MmsPlayerStopImageButton);
        // The MMS stop button takes clicks only in record-only mode, and is shown early only when
        // a service already exists.
        if (isRecordOnlyMode() && mMmsStopButton != null) {
            mMmsStopButton.setOnClickListener(this);
            if (mService != null) {
                mMmsStopButton.setVisibility(View.VISIBLE);
            }
        }
        mMmsPlayButton = (ImageButton)findViewById(R.id.MmsPlayerPlayImageButton);
        if (mMmsPlayButton != null) {
            mMmsPlayButton.setOnClickListener(this);
        }
        mIdle_recordController = (LinearLayout)findViewById(R.id.idle_record);
        mMms_recordController  = (ViewGroup) findViewById(R.id.mms_record);
        if (!VRUtil.hasCustomPlayPannel(this)) {
        mStopButton            = (ImageButton)findViewById(R.id.PlayerStopImageButton);
        mStopButton.setOnClickListener(this);
        }

        // Record-only mode swaps the idle controls, play and stop buttons for the MMS controller;
        // if the layout has no MMS controller, the idle layout is used even in record-only mode.
        if (isRecordOnlyMode() && mMms_recordController != null) {
            mIdle_recordController.setVisibility(View.GONE);
            mPlayButton.setVisibility(View.GONE);
            if (!VRUtil.hasCustomPlayPannel(this)) {
            mStopButton.setVisibility(View.GONE);
            }
            mMms_recordController.setVisibility(View.VISIBLE);
            mMmsPlayButton.setVisibility(View.VISIBLE);
            mMmsStopButton.setVisibility(View.VISIBLE);
        } else {
            mIdle_recordController.setVisibility(View.VISIBLE);
            mPlayButton.setVisibility(View.VISIBLE);
            if (!VRUtil.hasCustomPlayPannel(this)) {
            mStopButton.setVisibility(View.VISIBLE);
            }
            if (mMms_recordController != null) {
                mMms_recordController.setVisibility(View.GONE);
                mMmsPlayButton.setVisibility(View.GONE);
                mMmsStopButton.setVisibility(View.GONE);
            }
        }

        mTrimButton = (ImageButton)findViewById(R.id.TrimIcon);
        mTrimLeftHandle = (ImageView)findViewById(R.id.trim_left_handle);
        mTrimRightHandle = (ImageView)findViewById(R.id.trim_right_handle);
        mTrimBackground = (ImageView)findViewById(R.id.trim_background);
        mTrimLeftEmpty = (View)findViewById(R.id.trim_left_empty);
        mTrimRightEmpty = (View)findViewById(R.id.trim_right_empty);
        mTrimController = (ViewGroup)findViewById(R.id.trim_control_panel);

        // Trim handles and empty areas may be absent from the layout, so each is null-checked
        // before the trim listeners are attached.
        if (mTrimLeftHandle != null) {
            mTrimLeftHandle.setOnTouchListener(mTrimTouchListener);
            mTrimLeftHandle.setOnKeyListener(mTrimKeyListener);
        }

        if (mTrimRightHandle != null) {
            mTrimRightHandle.setOnTouchListener(mTrimTouchListener);
            mTrimRightHandle.setOnKeyListener(mTrimKeyListener);
        }

        if (mTrimLeftEmpty != null) {
            mTrimLeftEmpty.setOnTouchListener(mTrimTouchListener);
        }

        if (mTrimRightEmpty != null) {
            mTrimRightEmpty.setOnTouchListener(mTrimTouchListener);
        }

        // The trim play, start and cancel buttons are looked up only when the trim control panel
        // exists in this layout.
        if (mTrimController != null) {
            mTrimPlayPauseButton = (ImageButton)findViewById(R.id.trimPlayPauseButton);
            mTrimStartButton = (ImageButton)findViewById(R.id.trimStartButton);
            mTrimCancelButton = (ImageButton)findViewById(R.id.trimCancelButton);

            mTrimPlayPauseButton.setOnClickListener(this);
            mTrimStartButton.setOnClickListener(this);
            mTrimCancelButton.setOnClickListener(this);
        }

        mTrimButton.setOnClickListener(this);
        // The play button icon follows the service's state; when mService is null neither icon
        // setter is called and the layout's default stays.
        if (mService != null && mService.isPlaying() == true) {
            setPauseButton();
        } else if (mService != null && mService.isPlaying() == false) {
            setPlayButton();
        }
        mProgressbar            = (SeekBar)findViewById(R.id.progressbar);
        mVolumeSeekbar          = (TwSeekBar)findViewById(R.id.vSeekbar);
        mVolumeValue            = (TextView)findViewById(R.id.volume_state);

        Resources r = this.getResources();
        float roundedCornerX = (r.getDisplayMetrics().widthPixels == 720 && r.getDisplayMetrics().heightPixels == 1280) ?  0.0f : 0.0f;
        float roundedCornerY = (r.getDisplayMetrics().widthPixels == 1280 && r.getDisplayMetrics().heightPixels == 720) ?  6.0f : 0.0f;
        if (VRUtil.hasCustomVolumePanel(this)) {
        mVolumebar.setOnClickListener(this);
        }
        mPlayspeedButton = (ImageButton)findViewById(R.id.PlayspeedIcon);
        mPlayspeedButton.setOnClickListener(this);
        // Reapplies the static speed index so a recreated activity shows the speed picked before.
        setPlayspeed(mPlayspeedIndex, false);

        if (VRUtil.hasCustomVolumePanel(this)) {
        mVolCtrl = (ImageButton)findViewById(R.id.VolIcon);
        mVolCtrl.setOnClickListener(this);
        setVolumeIcon();
        }

        // The playback bar starts at 0 with a fixed maximum of 576 steps; seek events then go to
        // mProgressBarChangeListener.
        if (mProgressbar != null) {
            mProgressbar.setProgress(0);
            mProgressbar.setMax(576);
            if (VRUtil.hasCustomVolumePanel(this)) {
            mVolumeSeekbar.setSeekThumbFontEnable(false);
            }
        }
        if (VRUtil.hasCustomVolumePanel(this)) {
        mVolumeSeekbar.setOnTwSeekBarChangeListener(mVolumeBarChangeListener);
        }
        if (mProgressbar != null)
            mProgressbar.setOnSeekBarChangeListener(mProgressBarChangeListener);

        // The hover popup gravity is set only on devices that report this hovering feature; the
        // speed, trim and volume icons get a different gravity value from the other buttons.
        if (getBaseContext().getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui")) {
            mRecordButton.getHoverPopupWindow().setPopupGravity(12337);
            mPlayButton.getHoverPopupWindow().setPopupGravity(12337);
            if (!VRUtil.hasCustomPlayPannel(this)) {
            mStopButton.getHoverPopupWindow().setPopupGravity(12337);
            }
            mMmsPlayButton.getHoverPopupWindow().setPopupGravity(12337);
            mMmsAttatchButton.getHoverPopupWindow().setPopupGravity(12337);
            mMmsStopButton.getHoverPopupWindow().setPopupGravity(12337);
            mPlayspeedButton.getHoverPopupWindow().setPopupGravity(12595);
            mTrimButton.getHoverPopupWindow().setPopupGravity(12595);
            if (VRUtil.hasCustomVolumePanel(this)) {
            mVolCtrl.getHoverPopupWindow().setPopupGravity(12595);
            }
            mTrimPlayPauseButton.getHoverPopupWindow().setPopupGravity(12337);
            mTrimStartButton.getHoverPopupWindow().setPopupGravity(12337);
            mTrimCancelButton.getHoverPopupWindow().setPopupGravity(12337);
            if (VRUtil.hasCustomPlayPannel(this)) {
                mPreviousButton.getHoverPopupWindow().setPopupGravity(12337);
                mNextButton.getHoverPopupWindow().setPopupGravity(12337);
                mSkipBackButton.getHoverPopupWindow().setPopupGravity(12337);
                mSkipForwardButton.getHoverPopupWindow().setPopupGravity(12337);
            }
        }
    }

    /**
     * Does nothing without the custom volume panel. The icon shows mute when the music volume is 0
     * or the stream is muted, while the spoken description uses only the level: volume 5 while
     * muted gives the mute icon but a description ending in " 5".
     */
    private void setVolumeIcon() {
        if (VRUtil.hasCustomVolumePanel(this)) {
        int currentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        boolean audioMode = mAudioManager.isStreamMute(AudioManager.STREAM_MUSIC);
        if (currentVolume != 0 && audioMode == false) {
            mVolCtrl.setImageResource(R.drawable.voice_recorder_icon_vol_selector);
        } else {
            mVolCtrl.setImageResource(R.drawable.voice_recorder_icon_mute_selector);
        }
        if (currentVolume == 0) {
            mVolCtrl.setContentDescription(this.getText(R.string.volume_mute));
        } else {
            mVolCtrl.setContentDescription(this.getText(R.string.desc_volume) + " " + Integer.toString(currentVolume));
        }
        }
    }
    /**
     * Measures the player layout with its layout-param width and height as exact specs, so the
     * height comes from its declared size and not from a past layout pass. Without the layout it
     * falls back to fixed values picked by orientation.
     */
    private int getPlayerHeight() {
        int height;

        if (mPlayerLayout != null) {
            mPlayerLayout.measure(View.MeasureSpec.makeMeasureSpec(mPlayerLayout.getLayoutParams().width, View.MeasureSpec.EXACTLY),
                                  View.MeasureSpec.makeMeasureSpec(mPlayerLayout.getLayoutParams().height, View.MeasureSpec.EXACTLY));
            height = mPlayerLayout.getMeasuredHeight();
        } else {
            height = VRUtil.isLandscape(getWindowManager()) ? 229 : 276;
        }

        return height;
    }

    /**
     * Mode 0 shows the recorder and mode 1 the player; any other value changes no view but is
     * still stored in mActivityState.
     */
    private void changeMode(int modeToChange) {
        VRLog.D("VoiceListActivity", "changeMode");

        switch (modeToChange) {

        case 0:

            VRLog.V("VoiceListActivity", "changeMode(RECORDER)");
            mPlayerLayout.setVisibility(View.GONE);
            // A trim save dialog belongs to the player, so leaving for the recorder closes it.
            if (mTrimSaveDialog != null && mTrimSaveDialog.isShowing()) {
                mTrimSaveDialog.dismiss();
                mTrimSaveDialog = null;
            }
            // With the custom play panel outside record-only mode, the recorder layout stays
            // hidden too, leaving neither panel visible.
            if (VRUtil.hasCustomPlayPannel(this) && !isRecordOnlyMode()) {
                mRecorderLayout.setVisibility(View.GONE);
            } else {
                mRecorderLayout.setVisibility(View.VISIBLE);
            }
            hideVolumePanel();
            break;

        case 1:

            VRLog.V("VoiceListActivity", "changeMode(PLAYER)");
            setVolumeIcon();
            mRecorderLayout.setVisibility(View.GONE);
            mPlayerLayout.setVisibility(View.VISIBLE);

            // The list scrolls only when moving into player mode from another mode, so calling
            // changeMode(1) again while already in player mode does not scroll again.
            if (mActivityState != modeToChange) {
                VRLog.V("VoiceListActivity", "mActivityState != modeToChange");

            // Posted so the scroll runs after the player layout has become visible; the list then
            // scrolls by getScrollAmount over 800 ms.
            mPlayerLayout.post(new Runnable() {
                @Override
                public void run() {
                    mClipListView.smoothScrollBy(getScrollAmount() ,800);
                }

            });
            }
            setProgress(true);
            break;

        default:
            break;
        }

        mActivityState = modeToChange;
    }

    /**
     * Returns how far to scroll so the selected row ends 37 pixels plus the action bar height
     * above the player top, or 0 if it already does. Example: screen 1280, player 276, action bar
     * 100 gives playerTop 1004 and standard 867; a row bottom of 950 gives 950 + 37 + 100 - 1004 =
     * 83. The stored row bottom is then set to standard, as it would be after that scroll.
     */
    private int getScrollAmount() {
        int amount = 0;

        int playerTop = VRUtil.getScreenHeight(getWindowManager()) - getPlayerHeight();
        int standard = playerTop - (getActionBar().getHeight() + 37);
        if (mCurrentSelectedPositionBottom > standard) {
            amount = (mCurrentSelectedPositionBottom + 37 + getActionBar().getHeight()) - playerTop;
        }
        mCurrentSelectedPositionBottom = standard;
        return amount;
    }

    /**
     * Closes the cursor, clears the list, closes any dialog still showing, then unregisters the
     * activity's broadcast receivers and broadcasts that the activity is destroyed, all before
     * super.onDestroy.
     */
    @Override
    protected void onDestroy() {
        VRLog.V("VoiceListActivity", "onDestroy()");
        if(mCursor != null && !mCursor.isClosed()){
            mCursor.close();
            mCursor = null;
            }
           if (mVoiceArrayList != null) {
               mVoiceArrayList.clear();
           }

           // Each dialog is dismissed and cleared only while showing; a dialog that is not showing
           // keeps its reference.
           if (mLowBattDialog != null && mLowBattDialog.isShowing()) {
               mLowBattDialog.dismiss();
               mLowBattDialog = null;
           }

           if (mDrmDialog != null && mDrmDialog.isShowing()) {
               mDrmDialog.dismiss();
               mDrmDialog = null;
           }

            if (mOptionPopupDialog != null && mOptionPopupDialog.isShowing()) {
                mOptionPopupDialog.dismiss();
                mOptionPopupDialog = null;
            }

            if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                mDeleteDialog.dismiss();
                mDeleteDialog = null;
            }

            if (mRenameDialog != null && mRenameDialog.isShowing()) {
                mRenameDialog.dismiss();
                mRenameDialog = null;
            }

            if (mTrimWarningDialog != null && mTrimWarningDialog.isShowing()) {
                mTrimWarningDialog.dismiss();
                mTrimWarningDialog = null;
            }

            if(mTrimSaveDialog != null && mTrimSaveDialog.isShowing()) {
                mTrimSaveDialog.dismiss();
                mTrimSaveDialog = null;
            }

            if (mTrimProgressDialog != null && mTrimProgressDialog.isShowing()) {
                mTrimProgressDialog.dismiss();
                mTrimProgressDialog = null;
            }

            mVRIntent.registerBroadcastReceiversForActivity(false);
            // Broadcast with no extras; only its action string carries meaning to receivers.
            Intent intent = new Intent("com.android.voicerecorder.VOICE_INTENT_ACTIVITY_DESTROYED");
            sendBroadcast(intent);
            super.onDestroy();
            VRLog.secD("VoiceListActivity", "onDestroy() END");
    }

    /**
     * Stops SIP broadcasts and IR motion, applies the wake lock mode when one is held, and in
     * record-only mode stops playback and trimming before the observer is removed.
     */
    @Override
    protected void onPause() {
        VRLog.V("VoiceListActivity", "onPause()");
        // Dismissal errors are logged and ignored so the rest of onPause still runs.
        try {
            if (mLowBattDialog != null) {
                mLowBattDialog.dismiss();
            }
            } catch (Exception exception) {
                VRLog.W("VoiceListActivity", "Ignoring exception while dismissing dialog:" + exception.toString());
            }
        mVRIntent.registerBroadcastReceiverSip(false);
        // unregisterIRMotion exists only on some platform builds; NoSuchMethodError is caught so
        // other devices just log and go on.
        try {
        mClipListView.unregisterIRMotion();
        } catch (NoSuchMethodError e){
            VRLog.V("VoiceListActivity", "this model has no IRMotion");
        }

        if(VRUtil.isWakeLock()) {
            VRUtil.setWakeLock(this, 2);
        }
        // In record-only mode, playing or paused audio is stopped and any trim is cancelled when
        // the screen is left, and the trim dialogs are closed.
        if (isRecordOnlyMode() == true) {
            if (mService != null && (mService.isPlaying() == true || mService.isPaused() == true)) {
                hideVolumePanel();
                mService.stopPlay();
            }

            if (mTrimAudioUtil != null) {
                mTrimAudioUtil.CancelTrimming();
                mTrimAudioUtil = null;
            }

            if (mTrimWarningDialog != null && mTrimWarningDialog.isShowing()) {
                mTrimWarningDialog.dismiss();
                mTrimWarningDialog = null;
            }
            if(mTrimSaveDialog != null && mTrimSaveDialog.isShowing()) {
                mTrimSaveDialog.dismiss();
            }
        }

        // Removing the observer stops player state callbacks from reaching this paused activity.
        if (mService != null) {
            mService.removeOnPlayerStateChangedObserver(this);
        }
        // The delete and rename dialogs are hidden, not dismissed, so their instances and fields
        // stay for later use.
        if (mDeleteDialog != null && mDeleteDialog.isShowing()){
            mDeleteDialog.hide();
        }

        if (mRenameDialog != null && mRenameDialog.isShowing()){
            mRenameDialog.hide();
        }
        super.onPause();
        VRLog.secD("VoiceListActivity", "onPause() END");
    }

    /**
     * In player mode, audio that is still playing or paused when the screen is hidden makes the
     * service register its notification.
     */
    @Override
    protected void onStop() {
        super.onStop();
        VRLog.V("VoiceListActivity", "onStop()");
        if (mActivityState == 1) {
            if (mService != null && (mService.isPlaying() || mService.isPaused())) {
                mService.registerNotification();
            }
        }
    }

}
