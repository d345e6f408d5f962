/*
 * Runs a recording list screen with a player and trim handles, driven by a VoiceRecorderService
 * held in a static field that initService and releaseService set and clear. onCreate reads the
 * launching intent's data URI and extras and resolves the selected item id from the URI. It then
 * builds the views and the list and, when an item is selected and the service is set, starts
 * playback in play mode. A key listener moves the trim handles in 2% steps of the shared
 * TrimAudioUtil left and right percentages, keeps them a minimum gap apart, and keeps the handle
 * margins, time labels and player position in step. A touch listener shrinks a button on press and
 * restores it on release, and the end of the release animation calls doRecord.
 */
package com.sec.android.app.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRPlayer;

public class VoiceListActivity extends Activity
        implements  AdapterView.OnItemClickListener,
        View.OnClickListener,
        VRPlayer.OnPlayerStateChangedObserver,
        View.OnTouchListener{

    /**
     * Static, so one service reference is shared by every instance of this activity; it stays null
     * until initService runs, and onCreate only starts playback when it is non-null.
     */
    private static VoiceRecorderService mService = null;
    /**
     * -1 means nothing is selected; the value is saved and restored under "current_selected_id".
     */
    private long  mCurrentSelectedId = -1;
    /**
     * Static; set from the intent data in onCreate, or to null when there is no intent.
     */
    private static Uri mRecordOnlyData = null;
    private static boolean isMmsMode = false;

    /**
     * Raw "FRM" extra: exactly "FRM_MMS" gives nFrmMode 1, and any other value, including a
     * missing extra, gives 2.
     */
    private static String FrmMode = null;
    /**
	 *  To distinguish between VoiceRecorder activity and MMS(MessageComposer) activity.
	 *   1 - Standalone MMS
	 *   2 - Voice Note Application
	 */
    private static int nFrmMode = 0;
    /**
     * Built with this activity and mEventHandler; onCreate registers its broadcast receivers right
     * after construction.
     */
    private VRIntent mVRIntent;

    private ActionBar mActionBar;
    private AudioManager mAudioManager;
    /**
     * The key listener tells the left and right handles apart by comparing view ids, so each
     * handle needs a distinct id.
     */
    private ImageView mTrimLeftHandle;
    private ImageView mTrimRightHandle;

    private View mTrimLeftEmpty;
    private View mTrimRightEmpty;

    /**
     * Its width sets the pixel range that handle margins are computed over, and its max sets the
     * scale that trim percentages are converted to.
     */
    private SeekBar mProgressbar;
    private TextView mPlayerDurationView;
    private TextView mPlayerElapsedView;
    private ViewGroup mPlayerLayout;


    /**
     * Must run before onCreate for the selected item to start playing automatically, because
     * onCreate checks mService.
     */
    public static void initService(VoiceRecorderService service) {
        mService = service;
    }

    public static void releaseService() {
        mService = null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VRLog.V("VoiceListActivity", "onCreate()");
        VRSettings.initAppContext(getApplicationContext());

        setContentView(R.layout.activity_voice_list);

        mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

        // mEventHandler must already be assigned here, since the VRIntent is built with it before
        // its receivers are registered.
        mVRIntent = new VRIntent(this, mEventHandler);
        mVRIntent.registerBroadcastReceiversForActivity(true);

        Intent intent = getIntent();

        if (intent != null) {

            mRecordOnlyData = intent.getData();
            isMmsMode = intent.getBooleanExtra("isForMMS", false);

            // Distinguish
            // 1. Standalone MMS 2. Voice Note Application
            FrmMode = intent.getStringExtra("FRM");
            // Comparing against the non-null literal would behave the same; the explicit null
            // check keeps a missing extra on the mode 2 path.
            if(FrmMode != null && FrmMode.equals("FRM_MMS")) {
            	nFrmMode = 1;
            } else {
            	nFrmMode = 2;
            }
            // The id is derived from the data URI; a result of zero or less later skips automatic
            // playback.
            mCurrentSelectedId = VRUtil.getCurrenId(getApplicationContext(), mRecordOnlyData);
        } else {
            mRecordOnlyData = null;
        }

        // The views, the list binding and the clip list are all set up before the action bar and
        // before any playback request below.
        initViews();

        listBinding();

        createClipArrayList();

        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.setDisplayUseLogoEnabled(true);
            if (VRUtil.hasHomeUpNavigator(this)) {
                mActionBar.setDisplayHomeAsUpEnabled(true);
            }
            mActionBar.setLogo(R.drawable.homescreen_icon_voicerec);
            mActionBar.show();
        }

        // The flag is OR-ed in so existing private flags are kept, and the attributes must be
        // written back to the window to take effect.
        WindowManager.LayoutParams lp=this.getWindow().getAttributes();
        lp.privateFlags |= 0x00000200;
        this.getWindow().setAttributes(lp);

        // Hardware volume keys adjust the music stream while this activity is in front.
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

        // onRestoreInstanceState runs after onCreate, so a restored id is not yet visible here;
        // only an id from the intent can start playback.
        if (mCurrentSelectedId > 0 && mService != null) {

            // Send play request
            playItem(true);

            // Set default filename and duration
            setFilenameAndDuration();

            // Set default mode : play
            if (isRecordOnlyMode()) {
            }
            setTrimMode(false);
        }

        super.onCreate(savedInstanceState);
        VRLog.secD("VoiceListActivity", "onCreate() END");
    }

    @Override
    protected void onSaveInstanceState(final Bundle outState) {
        // This key must match the one read in onRestoreInstanceState.
        outState.putLong("current_selected_id", mCurrentSelectedId);
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(final Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Restores the id written by onSaveInstanceState; getLong returns 0 if the key is
            // absent.
            mCurrentSelectedId = savedInstanceState.getLong("current_selected_id");
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    // Moves the trim handles with the left / right keys
    private View.OnKeyListener mTrimKeyListener = new View.OnKeyListener() {

        // Only ACTION_DOWN of the left or right D-pad keys on a trim handle moves anything. Other
        // keys on down return false so the view system handles them, and every up event, for any
        // key, is consumed.
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            // Runs for every key event, before the key is even examined.
            hideVolumePanel();
            boolean bRet = false;

            // One press moves a handle by 2% of the range, so 50 presses cover the whole track.
            float fPlusminus = 0.02f;
            // Scales the handle's visible width into the minimum gap kept between the two handles.
            float marginFactor = 1.4f;

            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                bRet = true;

                switch (keyCode) {
                case KeyEvent.KEYCODE_DPAD_RIGHT:
                    fPlusminus = 0.02f;
                    break;
                case KeyEvent.KEYCODE_DPAD_LEFT:
                    fPlusminus = -0.02f;
                    break;
                default:
                    // Leaves keys other than left and right unhandled.
                    return bRet = false;
                }

                if (mTrimLeftHandle != null
                        && (v.getId() == mTrimLeftHandle.getId())) {

                    if (fPlusminus != 0) {
                        // The left handle travels from its own width up to the bar width, so
                        // distance is its pixel range.
                        int start_width =  v.getWidth();
                        int end_width = mProgressbar.getWidth();
                        int distance = end_width - start_width;
                        float relative = getPercentageByOneSec() * distance;
                        // Visible handle width as a fraction of the range. For example, a 40 px
                        // handle with 10 px padding on a 616 px bar gives 30 / 576 ≈ 0.052, and ×
                        // 1.4 ≈ 0.073.
                        float left_real_length=
                                (v.getWidth()-v.getPaddingLeft())/((float)distance);
                        float min = relative;
                        if (min < marginFactor *
                                (v.getWidth()-v.getPaddingLeft()))
                            min = marginFactor *
                                    (v.getWidth()-v.getPaddingLeft());
                        // The minimum gap is the larger of the one-second fraction and the scaled
                        // handle fraction, so a short track keeps at least one second between the
                        // ends.
                        float minPercentage = getPercentageByOneSec();
                        if (minPercentage < left_real_length * marginFactor) {
                            minPercentage = left_real_length * marginFactor;
                        }

                        // The value is clamped so that left ≥ 0 and left + gap ≤ 1. For example,
                        // left 0.95 with gap 0.073 sums to 1.023, so left becomes 0.927.
                        TrimAudioUtil.mLeftPercentage = TrimAudioUtil.mLeftPercentage + fPlusminus;
                        if( TrimAudioUtil.mLeftPercentage < 0f) {
                            TrimAudioUtil.mLeftPercentage = 0f;
                        }else if ((TrimAudioUtil.mLeftPercentage + minPercentage) > 1f) {
                            TrimAudioUtil.mLeftPercentage = 1f- minPercentage;
                        }

                        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams)
                                v.getLayoutParams();
                        // Because start_width equals the handle width, this reduces to distance ×
                        // left. For example, 576 × 0.5 gives a 288 px margin.
                        lparams.leftMargin = (int)((end_width-start_width)
                                * TrimAudioUtil.mLeftPercentage + start_width -
                                v.getWidth());
                        v.setLayoutParams(lparams);


                        // If the left end now crowds the right end, the right end is pushed to
                        // left + gap, capped at 1. The right handle is then repositioned and the
                        // duration label shows the new end time.
                        if (TrimAudioUtil.mLeftPercentage + minPercentage >
                                TrimAudioUtil.mRightPercentage) {
                            TrimAudioUtil.mRightPercentage =
                                    TrimAudioUtil.mLeftPercentage + minPercentage;
                            if (TrimAudioUtil.mRightPercentage > 1f) {
                                TrimAudioUtil.mRightPercentage = 1f;
                            }
                            float rightX = TrimAudioUtil.mRightPercentage *
                                    (mProgressbar.getWidth() -
                                    mTrimRightHandle.getWidth());
                            RelativeLayout.LayoutParams rright = (RelativeLayout.LayoutParams)
                                    mTrimRightHandle.getLayoutParams();
                            // Right margin = bar width − rightX − handle width. For example, with
                            // a 616 px bar, a 40 px handle and right 0.6, rightX is 345.6 and the
                            // margin is 230.
                            rright.rightMargin =
                                    (int) (mProgressbar.getWidth() -
                                            rightX - mTrimRightHandle.getWidth());
                            mTrimRightHandle.setLayoutParams(rright);
                            if (mPlayerDurationView != null) {
                                int timeRight = (int)
                                        (mService.getPlayerDuration() * TrimAudioUtil.mRightPercentage);

                                mPlayerDurationView.setText(hmsConvert(timeRight));
                            }
                        }

                        // The player only seeks when the new start lies after the current
                        // progress. Moving the start left never rewinds, and moving it right never
                        // leaves playback before the start.
                        int seekProgress = (int)
                                (mProgressbar.getMax() * TrimAudioUtil.mLeftPercentage);
                        //seek player if new value is bigger than before
                        if(seekProgress > mProgressbar.getProgress()){
                            mProgressbar.setProgress(seekProgress);
                            int time = (int) (mService.getPlayerDuration()
                                    * TrimAudioUtil.mLeftPercentage);
                            mService.seek(time, mService
                                    .getState() == 22);
                            if (mPlayerElapsedView != null) {
                                mPlayerElapsedView.setText(hmsConvert(time));
                            }
                        }

                    }
                } else if (mTrimRightHandle != null
                        && (v.getId() == mTrimRightHandle.getId())) {

                    if (fPlusminus != 0) {

                        // The right handle travels from 0 to bar width minus its own width.
                        int start_width =  0;
                        int end_width = mProgressbar.getWidth() -
                                v.getWidth();
                        int distance = end_width - start_width;
                        float relative = getPercentageByOneSec() * distance;
                        float right_real_length=
                                (v.getWidth()-v.getPaddingRight())
                                        /((float)distance);
                        float min = relative;
                        if (min < marginFactor *
                                (v.getWidth()-v.getPaddingRight()))
                            min = marginFactor *
                                    (v.getWidth()-v.getPaddingRight());
                        float minPercentage = getPercentageByOneSec();
                        if (minPercentage < right_real_length * marginFactor) {
                            minPercentage = right_real_length * marginFactor;
                        }
                        // Values above 1, and NaN, reset to 1. A right end closer to 0 than the
                        // gap is raised to the gap.
                        TrimAudioUtil.mRightPercentage = TrimAudioUtil.mRightPercentage + fPlusminus;

                        if(TrimAudioUtil.mRightPercentage > 1f ||
                                (Float.isNaN(TrimAudioUtil.mRightPercentage))) {

                            TrimAudioUtil.mRightPercentage = 1f;
                        }else if(TrimAudioUtil.mRightPercentage - minPercentage < 0f){
                            TrimAudioUtil.mRightPercentage = minPercentage;
                        }

                        RelativeLayout.LayoutParams lparams = (RelativeLayout.LayoutParams)
                                v.getLayoutParams();
                        // Right margin = bar width − distance × right − handle width. For example,
                        // 616 − 576 × 0.5 − 40 = 288.
                        lparams.rightMargin = (int)(mProgressbar.getWidth()
                                - (end_width - start_width)
                                * TrimAudioUtil.mRightPercentage - start_width -
                                v.getWidth());
                        v.setLayoutParams(lparams);

                        // If the right end crowds the left end, the left end is pulled back to
                        // right − gap, floored at 0. leftX adds the handle width and the next step
                        // subtracts it, so the margin is left × (bar width − handle width).
                        if (TrimAudioUtil.mRightPercentage - minPercentage <
                                TrimAudioUtil.mLeftPercentage) {
                            TrimAudioUtil.mLeftPercentage =
                                    TrimAudioUtil.mRightPercentage - minPercentage;
                            if ( TrimAudioUtil.mLeftPercentage < 0f) {
                                TrimAudioUtil.mLeftPercentage = 0f;
                            }
                            float leftX =
                                    TrimAudioUtil.mLeftPercentage * (mProgressbar.getWidth()
                                    - mTrimLeftHandle.getWidth())
                                    + mTrimLeftHandle.getWidth();
                            RelativeLayout.LayoutParams lleft = (RelativeLayout.LayoutParams)
                                    mTrimLeftHandle.getLayoutParams();
                            lleft.leftMargin = (int)
                                    (leftX - mTrimLeftHandle.getWidth());
                            mTrimLeftHandle.setLayoutParams(lleft);
                        }

                        // keep the displayed and the played position equal
                        // when the right end moves before the current progress
                        float preview = getProgressFromPercentage(TrimAudioUtil.mRightPercentage);
                        // The duration label shows duration × right unless the re-seek below
                        // replaces timeRight.
                        int seekProgress = mProgressbar.getProgress();
                        int timeRight = (int) (mService.getPlayerDuration()
                                * TrimAudioUtil.mRightPercentage);
                        // When the new end lies before the current progress, the progress bar
                        // jumps to the end and playback is paused before the seek. Both time
                        // labels then show that same time.
                        if(preview < seekProgress) {
                            //re-seek player to the new right end
                            if (mService != null) {
                                mProgressbar.setProgress( (int) preview);
                                long duration = mService.getPlayerDuration();
                                float playTime = (duration * preview / 576f);
                                timeRight = (int)playTime;
                                mService.pausePlay();
                                mService.seek( (int)playTime,
                                        mService.getState() == 22);
                                if (mPlayerElapsedView != null) {
                                    mPlayerElapsedView.setText(hmsConvert( (long) playTime));
                                }
                            }
                        }
                        if (mPlayerDurationView != null) {
                            mPlayerDurationView.setText(hmsConvert(timeRight));

                        }
                    }
                } else if (mTrimLeftEmpty != null
                        && (v.getId() == mTrimLeftEmpty.getId())) {
                    // consumed without moving anything
                } else if (mTrimRightEmpty != null
                        && (v.getId() == mTrimRightEmpty.getId())) {
                    // consumed without moving anything
                } else {
                    // Left and right keys on any other view are not consumed.
                    bRet = false;
                }

            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                // Up events are consumed for every key code, unlike down events.
                bRet = true;
            } else {
                bRet = true;
            }
            return bRet;
        }

    };

    /**
     * Returns the shared static service, which is null before initService or after releaseService.
     */
    public VoiceRecorderService getPlayer() {
        return mService;
    }

    /**
     * isShown is true only when the layout and all its ancestors are visible and it is attached to
     * a window.
     */
    public boolean isPlayerView() {
        return mPlayerLayout.isShown();
    }

    /**
     * Both animations are created lazily and reused. mReleaseAnimView holds a view that is waiting
     * for its release animation because the finger lifted before the press animation ended.
     */
    ScaleAnimation mPressAnim = null;
    ScaleAnimation mReleaseAnim = null;
    View mReleaseAnimView = null;

    /**
     * Set when a move leaves the button unpressed; the next up or cancel then skips the release
     * animation and clears the flag.
     */
    boolean isNotPressedChecker = false;
    View.OnTouchListener mRecordButtonPressAnimation =
            new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch (action) {
                case MotionEvent.ACTION_DOWN: {

                    // A new touch drops any release still pending from an earlier gesture.
                    mReleaseAnimView = null;

                    if(mPressAnim == null) {

                        // Shrinks to 95% around the centre over 200 ms, and fillAfter keeps it
                        // shrunk until the release runs.
                        mPressAnim = new ScaleAnimation(1f, 0.95f, 1f, 0.95f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        mPressAnim.setFillAfter(true);
                        mPressAnim.setDuration(200);
                        mPressAnim.setAnimationListener(mRecordButtonAnimationListener);
                    }
                    VRLog.V("VoiceListActivity", "start record button press animation from down");
                    v.startAnimation(mPressAnim);
                }
                break;

                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP: {
                    if(isNotPressedChecker == true) {
                        VRLog.V("VoiceListActivity", "do not start release animation caused by " +
                                "notPress checker is false");
                        isNotPressedChecker = false;
                        return true;
                    }

                    // The animation is rebuilt when missing, or when the current one is the
                    // zero-duration snap from a move, so that release always uses the 300 ms
                    // animation with the listener that triggers doRecord.
                    if(mReleaseAnim == null || mReleaseAnim.getDuration() == 0 ) {
                        // 0.95 -> 1.0
                        mReleaseAnim = new ScaleAnimation(0.95f, 1f, 0.95f, 1f,
                                ScaleAnimation.RELATIVE_TO_SELF, 0.5f
                                , ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                        mReleaseAnim.setFillAfter(true);
                        mReleaseAnim.setDuration(300);
                        mReleaseAnim.setAnimationListener(mRecordButtonAnimationListener);
                    }

                    // Equivalent to a press animation that exists and has not ended. The view is
                    // stored, and onAnimationEnd for the press starts the release on it.
                    if(mPressAnim != null && !(mPressAnim != null && mPressAnim.hasEnded())) {
                        VRLog.V("VoiceListActivity", "do not start release animation " +
                                "caused by press animation is null or not ended");
                        mReleaseAnimView = v;
                        break;
                    }else {
                        VRLog.V("VoiceListActivity", "start record button release animation from up or cancel");
                        v.startAnimation(mReleaseAnim);
                    }
                }
                break;

                case MotionEvent.ACTION_MOVE: {
                    // When the finger drags off the button, it snaps back to full size with a
                    // zero-duration animation. That animation has no listener, so this path never
                    // calls doRecord.
                    if(!v.isPressed() && isNotPressedChecker == false) {
                        isNotPressedChecker = true;
                        // Only the null or 300 ms release animation is swapped for the snap; an
                        // existing snap is reused.
                        if(mReleaseAnim == null || mReleaseAnim.getDuration() == 300) {
                            // 1.0 -> 1.0
                            mReleaseAnim = new ScaleAnimation(1f, 1f, 1f, 1f,
                                    ScaleAnimation.RELATIVE_TO_SELF, 0.5f
                                    , ScaleAnimation.RELATIVE_TO_SELF, 0.5f);
                            mReleaseAnim.setFillAfter(true);
                            mReleaseAnim.setDuration(0);

                        }
                        VRLog.V("VoiceListActivity", "start record button release animation from move");
                        v.startAnimation(mReleaseAnim);
                        return true;
                    }else {
                        VRLog.V("VoiceListActivity", "do not start release animation caused by" +
                                " the button is not pressed or notPress checker is true");
                        return false;
                    }
                }

                default: {
                    VRLog.V("VoiceListActivity", "do not catch the record button touch event");
                    return false;
                }
            }

            // The down and up paths end here, returning false so the view's own touch handling
            // still receives them.
            return false;
        }
    };

    /**
     * Attached only to the press animation and the 300 ms release animation. The end of the press
     * starts any pending release, and the end of the release clears the pending view and records.
     */
    Animation.AnimationListener mRecordButtonAnimationListener =
            new Animation.AnimationListener() {

        @Override
        public void onAnimationEnd(Animation animation) {
            VRLog.V("VoiceListActivity", "record button animation finish()");
            if(animation.equals(mPressAnim)) {
                VRLog.V("VoiceListActivity", "finish press animation");
                if(mReleaseAnimView != null){
                    VRLog.V("VoiceListActivity", "start release animation");
                    mReleaseAnimView.startAnimation(mReleaseAnim);
                }
            }else if(animation.equals(mReleaseAnim)) {
                VRLog.V("VoiceListActivity", "finish release animation");
                mReleaseAnimView = null;

                // Recording starts only after the restore animation finishes, not on touch up.
                doRecord();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
            VRLog.V("VoiceListActivity", "record button animation start()");
            if(animation.equals(mPressAnim)) {
                VRLog.V("VoiceListActivity", "start press animation");
            }else if(animation.equals(mReleaseAnim)) {
                VRLog.V("VoiceListActivity", "start release animation");
            }

        }
    };

    private boolean mNeedToRecord = false;

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity. Message 3070 un-dims the buttons, and other messages are ignored.
     */
    private Handler mButtonUIUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
            case 3070:
                setButtonDimmedWhileProcessing(false);
                break;
            default:
                break;
            }
        }

    };

}
