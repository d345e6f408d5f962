/*
 * Drives the trimming UI of the recording list screen. setTrimMode moves a small mode state
 * machine between a button state and a seekbar state, shows or hides the trim handles, touch areas
 * and controller bars, and swaps which of two seek bars is live through setProgressbarStyle. The
 * left and right trim points are kept as fractions of the clip (0 to 1) in static fields of
 * TrimAudioUtil. The setTrim…HandlerAndProgress methods keep those points at least
 * getPercentageByOneSec apart and pull playback back inside them through the static service. Small
 * helpers convert between screen x, percentage and seek bar progress, with progress scaled against
 * the constant 576.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.HoverPopupWindow;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarHoverListener;
import android.widget.TextView;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRPlayer;

public class VoiceListActivity extends Activity
        implements AdapterView.OnItemClickListener, View.OnClickListener, VRPlayer.OnPlayerStateChangedObserver,
        View.OnTouchListener {

    /**
     * Static, so every instance of this activity shares one service reference; most methods here
     * check it for null before reading duration or position.
     */
    private static VoiceRecorderService mService = null;

    private ListView mClipListView;

    /**
     * Shown only while the trim mode is in a button state; setTrimMode sets its visibility and
     * reads it when choosing focus targets.
     */
    private ImageButton mTrimButton;

    /**
     * Points at whichever of the two seek bars (R.id.progressbar or R.id.progressbar_trim)
     * setProgressbarStyle last activated, so it changes identity each time the style is switched.
     */
    private SeekBar mProgressbar;

    private TextView mPlayerElapsedView;

    private TextView mPlayerDurationView;

    /**
     * Touch areas beside the trim handles; setTrimMode gives their parents a TouchDelegate built
     * from their hit rects.
     */
    private View mTrimLeftEmpty;

    private View mTrimRightEmpty;

    private VRSimpleCursorAdapter mListAdapter;

    private RelativeLayout mVolumebar;

    private ImageButton mVolCtrl;

    private ViewGroup mMms_recordController;
    private ImageButton mMmsPlayButton;
    private ImageButton mMmsStopButton;

    // start - trimming function
    private Trim_mode mTrimMode = Trim_mode.TRIM_SHOW_BUTTON;
    private LinearLayout mIdle_recordController;
    private ViewGroup mTrimController;
    private ImageButton mTrimPlayPauseButton;
    private ImageButton mTrimStartButton;
    private ImageButton mTrimCancelButton;
    private ImageView mTrimLeftHandle;
    private ImageView mTrimRightHandle;
    private ImageView mTrimBackground;

    /**
     * Each non-disabled mode pairs with a seekbar mode. setTrimMode moves SHOW_BUTTON and
     * SHOW_SEEKBAR into each other, and the FOA pair only into each other, so a clip never crosses
     * between the plain and FOA families. TRIM_DISABLED never leaves itself.
     */
    private enum Trim_mode {
        TRIM_DISABLED,
        TRIM_SHOW_BUTTON, // show trim button in UI.
        TRIM_SHOW_SEEKBAR, // show LR anchors
        TRIM_FOA_SHOW_BUTTON,
        TRIM_FOA_SHOW_SEEKBAR;
    }

    /**
     * Moves the mode according to isTrim, then applies it. When isTrim is true the trim button is
     * hidden and the handles, background, touch areas and trim controller are shown, and the
     * reverse when it is false. Example: from TRIM_SHOW_BUTTON with isTrim true, the mode becomes
     * TRIM_SHOW_SEEKBAR, the trim-style seek bar is activated and the list is disabled.
     */
    private void setTrimMode(boolean isTrim) {
        VRLog.V("VoiceListActivity", "isTrim(2) : " + isTrim);
        int trimui_showhide = View.GONE;
        int seekbarui_showhide = View.GONE;

        // Records the flag in a static field, so it is visible outside this activity and outlives
        // this instance.
        TrimAudioUtil.wasTrimming = isTrim;

        switch (mTrimMode) {
            case TRIM_DISABLED: {
                // Here, just empty function, because trim mode was disabled.
                trimui_showhide = seekbarui_showhide = View.GONE;
                mTrimMode = Trim_mode.TRIM_DISABLED;
                break;
            }
            case TRIM_SHOW_BUTTON:
                if (isTrim) {
                    trimui_showhide = View.GONE;
                    seekbarui_showhide = View.VISIBLE;
                    mTrimMode = Trim_mode.TRIM_SHOW_SEEKBAR;
                } else {
                    trimui_showhide = View.VISIBLE;
                    seekbarui_showhide = View.GONE;
                    mTrimMode = Trim_mode.TRIM_SHOW_BUTTON;
                }
                break;
            case TRIM_SHOW_SEEKBAR:
                if (isTrim) {
                    trimui_showhide = View.GONE;
                    seekbarui_showhide = View.VISIBLE;
                    mTrimMode = Trim_mode.TRIM_SHOW_SEEKBAR;
                } else {
                    trimui_showhide = View.VISIBLE;
                    seekbarui_showhide = View.GONE;
                    mTrimMode = Trim_mode.TRIM_SHOW_BUTTON;
                }
                break;
            case TRIM_FOA_SHOW_BUTTON:
                if (isTrim) {
                    trimui_showhide = View.GONE;
                    seekbarui_showhide = View.VISIBLE;
                    mTrimMode = Trim_mode.TRIM_FOA_SHOW_SEEKBAR;
                } else {
                    trimui_showhide = View.VISIBLE;
                    seekbarui_showhide = View.GONE;
                    mTrimMode = Trim_mode.TRIM_FOA_SHOW_BUTTON;
                }
                break;
            case TRIM_FOA_SHOW_SEEKBAR:
                if (isTrim) {
                    trimui_showhide = View.GONE;
                    seekbarui_showhide = View.VISIBLE;
                    mTrimMode = Trim_mode.TRIM_FOA_SHOW_SEEKBAR;
                } else {
                    trimui_showhide = View.VISIBLE;
                    seekbarui_showhide = View.GONE;
                    mTrimMode = Trim_mode.TRIM_FOA_SHOW_BUTTON;
                }
                break;
        }

        // The seek bar style is switched only when the trim button exists. In trim mode the style
        // also follows the current orientation.
        if (null != mTrimButton) {
            mTrimButton.setVisibility(trimui_showhide);
            if (seekbarui_showhide == View.VISIBLE) {
                Configuration config = getResources().getConfiguration();
                if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    setProgressbarStyle(R.style.trim_seekbar_land);
                } else {
                    setProgressbarStyle(R.style.trim_seekbar_port);
                }
            } else if (seekbarui_showhide == View.GONE) {
                setProgressbarStyle(R.style.player_seekbar);
            }
        }

        // The margin is reset to 0 before the stored percentage is clamped again.
        // setTrimLeftHandlerAndProgress may also move the right percentage and seek the player.
        if (null != mTrimLeftHandle) {
            RelativeLayout.LayoutParams lparam =
                    (RelativeLayout.LayoutParams) mTrimLeftHandle.getLayoutParams();
            lparam.leftMargin = 0;
            mTrimLeftHandle.setLayoutParams(lparam);
            mTrimLeftHandle.setVisibility(seekbarui_showhide);
            TrimAudioUtil.mLeftPercentage =
                    setTrimLeftHandlerAndProgress(TrimAudioUtil.mLeftPercentage);
        }

        // Clamped after the left handle, so this pass sees the left value just written and can
        // push it back if the two are closer than one step.
        if (null != mTrimRightHandle) {
            RelativeLayout.LayoutParams lparam =
                    (RelativeLayout.LayoutParams) mTrimRightHandle.getLayoutParams();
            lparam.rightMargin = 0;
            mTrimRightHandle.setLayoutParams(lparam);
            mTrimRightHandle.setVisibility(seekbarui_showhide);
            TrimAudioUtil.mRightPercentage =
                    setTrimRightHandlerAndProgress(TrimAudioUtil.mRightPercentage);
        }

        if (null != mTrimBackground)
            mTrimBackground.setVisibility(seekbarui_showhide);

        if (null != mTrimLeftEmpty) {
            mTrimLeftEmpty.setVisibility(seekbarui_showhide);
            ((View) mTrimRightEmpty.getParent()).post(new Runnable() {
                public void run() {
                    Rect r = new Rect();
                    mTrimLeftEmpty.getHitRect(r);
                    r.left -= mProgressbar.getThumbOffset();
                    TouchDelegate td = new TouchDelegate(r, mTrimLeftEmpty);
                    if (View.class.isInstance(mTrimLeftEmpty.getParent())) {
                        ((View) mTrimLeftEmpty.getParent()).setTouchDelegate(td);
                    }
                }
            });
        }

        if (null != mTrimRightEmpty) {
            mTrimRightEmpty.setVisibility(seekbarui_showhide);
            ((View) mTrimRightEmpty.getParent()).post(new Runnable() {
                public void run() {
                    Rect r = new Rect();
                    mTrimRightEmpty.getHitRect(r);
                    r.right -= mProgressbar.getThumbOffset();
                    TouchDelegate td = new TouchDelegate(r, mTrimRightEmpty);
                    if (View.class.isInstance(mTrimRightEmpty.getParent())) {
                        ((View) mTrimRightEmpty.getParent()).setTouchDelegate(td);
                    }
                }
            });
        }

        if (null != mTrimController) {
            mTrimController.setVisibility(seekbarui_showhide);

            // In record-only mode the MMS play and stop controls give way to the trim controller.
            // Otherwise the idle controller is shown exactly when the trim seekbar UI is hidden.
            if (isRecordOnlyMode() && null != mMms_recordController) {
                if (seekbarui_showhide == View.VISIBLE) {
                    mMms_recordController.setVisibility(View.GONE);
                    mMmsPlayButton.setVisibility(View.GONE);
                    mMmsStopButton.setVisibility(View.GONE);
                } else {
                    mMms_recordController.setVisibility(View.VISIBLE);
                    mMmsPlayButton.setVisibility(View.VISIBLE);
                    mMmsStopButton.setVisibility(View.VISIBLE);
                }
            } else {
                mIdle_recordController
                        .setVisibility(seekbarui_showhide == View.VISIBLE ? View.GONE : View.VISIBLE);
            }
        }

        // Only in the two seekbar modes, message 50 is posted to mEventHandler with a 200 ms
        // delay.
        if (mTrimMode == Trim_mode.TRIM_FOA_SHOW_SEEKBAR || mTrimMode == Trim_mode.TRIM_SHOW_SEEKBAR) {
            mEventHandler.sendEmptyMessageDelayed(50, 200);
        }

        /* Button focus for VoiceRecorder */

        if (VRUtil.hasCustomVolumePanel(this)) {
            int mOrientation = this.getResources().getConfiguration().orientation;
            if (mVolumebar.getVisibility() == View.VISIBLE) {
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    mVolCtrl.setNextFocusLeftId(R.id.vSeekbar);
                } else {
                    mVolCtrl.setNextFocusUpId(R.id.vSeekbar);
                }
            } else {
                if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                    if (null != mTrimButton && mTrimButton.getVisibility() == View.VISIBLE) {
                        mVolCtrl.setNextFocusLeftId(mTrimButton.getId());
                    } else {
                        // In landscape with the trim button hidden, the trim cancel button sits to
                        // the left of the volume control.
                        mVolCtrl.setNextFocusLeftId(mTrimCancelButton.getId());
                    }
                } else {
                    // In portrait, up from the volume control returns to the focused list row, or
                    // to the list itself when no row has focus.
                    View v = mClipListView.getFocusedChild();
                    int id = (null != v) ? v.getId() : android.R.id.list;
                    mVolCtrl.setNextFocusUpId(id);
                }
            }

            // Chains the trim buttons left to right as play/pause, start, cancel, then volume; up
            // from each of them goes to the volume control.
            if (mTrimController != null) {
                mTrimPlayPauseButton.setNextFocusRightId(mTrimStartButton.getId());
                mTrimStartButton.setNextFocusRightId(mTrimCancelButton.getId());
                mTrimCancelButton.setNextFocusRightId(mVolCtrl.getId());

                mTrimStartButton.setNextFocusLeftId(mTrimPlayPauseButton.getId());
                mTrimCancelButton.setNextFocusLeftId(mTrimStartButton.getId());

                mTrimPlayPauseButton.setNextFocusUpId(mVolCtrl.getId());
                mTrimStartButton.setNextFocusUpId(mVolCtrl.getId());
                mTrimCancelButton.setNextFocusUpId(mVolCtrl.getId());
            }
        }
        VRLog.V("VoiceListActivity", "mTrimMode(2) : " + mTrimMode);
    }

    /**
     * Switches between the player seek bar and the trim seek bar. The old bar's max and progress
     * are read before mProgressbar is reassigned, the old bar is hidden, and the values are copied
     * onto the new bar. The playback position therefore carries over, and only one bar is visible
     * at a time.
     */
    private void setProgressbarStyle(int id) {
        int max = 0;
        int progress = 0;
        if (null != mProgressbar) {
            max = mProgressbar.getMax();
            progress = mProgressbar.getProgress();
            mProgressbar.setVisibility(View.GONE);
        }
        if (id == R.style.player_seekbar) {
            mProgressbar = ((SeekBar) findViewById(R.id.progressbar));
            if (null != mProgressbar) {
                mProgressbar
                        .setThumb(getResources().getDrawable(R.drawable.music_player_progressive_seek_thumb));
                // setSlidingAnimation is not a standard SeekBar method, so the NoSuchMethodError
                // is caught and logged when the runtime lacks it.
                try {
                    mProgressbar.setSlidingAnimation(false);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }

            // Returning to the player bar resets the trim range to the whole clip (0 to 1),
            // refreshes both time labels from the service and enables the list again. The trim bar
            // instead disables every list item.
            if (null != mService) {
                TrimAudioUtil.mLeftPercentage = 0;
                TrimAudioUtil.mRightPercentage = 1;
                long _duration = mService.getPlayerDuration();
                long _time = mService.getCurrentPosition();
                mPlayerElapsedView.setText(hmsConvert(_time));
                mPlayerDurationView.setText(hmsConvert(_duration));
                mListAdapter.setAllEnabled(true);
            }
        } else {
            mProgressbar = (SeekBar) findViewById(R.id.progressbar_trim);
            if (null != mProgressbar) {
                mProgressbar.setThumb(getResources().getDrawable(R.drawable.trimming_handle));
                try {
                    mProgressbar.setSlidingAnimation(false);
                } catch (NoSuchMethodError e) {
                    e.printStackTrace();
                }
            }
            mListAdapter.setAllEnabled(false);
        }

        if (null != mProgressbar) {
            mProgressbar.setMax(max);
            mProgressbar.setProgress(progress);
            mProgressbar.setVisibility(View.VISIBLE);
            // Both bars share one change listener, so seeking behaves the same whichever bar is
            // active.
            mProgressbar.setOnSeekBarChangeListener(mProgressBarChangeListener);
            // Hover popups are set up only when the device reports the
            // "com.sec.feature.hovering_ui" feature. If VRUtil.enableProgressAirView returns
            // false, popup type 2 is used and the hover listener is cleared; otherwise type 3 is
            // used with the listener below.
            if (getBaseContext().getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui")) {
                mProgressbar.getHoverPopupWindow().setInstanceOfProgressBar(true);
                if (!VRUtil.enableProgressAirView(getContentResolver())) {
                    mProgressbar.setHoverPopupType(2);
                    mProgressbar.setOnSeekBarHoverListener(null);
                } else {
                    mProgressbar.setHoverPopupType(3);
                    mProgressbar.setOnSeekBarHoverListener(new OnSeekBarHoverListener() {
                        private static final int CENTER_M_SEEK_VIEW = 1;

                        private static final int LEFT_M_SEEK_VIEW = 2;

                        private static final int RIGHT_M_SEEK_VIEW = 3;

                        // Converts 18 dp to pixels with densityDpi/160; at densityDpi 480 this
                        // gives 54.
                        int dp18 = (int) ((getResources().getDisplayMetrics().densityDpi * 18) / 160.0F);

                        int dp17p5 = (int) ((17.5 * getResources().getDisplayMetrics().densityDpi) / 160.0);

                        // 21.6 dp in pixels, used as the popup's vertical offset; at densityDpi
                        // 480, 21.6×480/160 = 64.8, which truncates to 64.
                        int px65 = (int) ((21.6f * getResources().getDisplayMetrics().densityDpi) / 160.0F);

                        private static final int HOVER_IMAGE_TAIL_GAP = 40;

                        private int mHoverPopupInterval = 0;

                        private int mSeekBarMax = 0;

                        private int mMarginPoint = 70;

                        private double mDurationTime = 0;

                        private int mHoverState = 0;

                        private int mDefaultBottomPadding = 0;

                        private TextView mTime = null;

                        private HoverPopupWindow mHoverWin = null;

                        @Override
                        public void onStartTrackingHover(SeekBar seekBar, int progress) {
                            VRLog.secV("VoiceListActivity", "AIR_VIEW(com.sec.android.app.voicerecorder/VoiceListActivity) : ACTION_HOVER_ENTER");
                            // mDurationTime is milliseconds per progress unit. With a duration of
                            // 60000 and max 1000 it is 60, so hovering at progress 500 shows
                            // hmsConvert(30000).
                            mDurationTime = ((double) mService.getPlayerDuration()) / seekBar.getMax();
                            mSeekBarMax = seekBar.getMax();
                            // With max 1000 the interval is 10. In the centre zone the popup
                            // offset then cycles from 0 to -9 as the progress moves.
                            mHoverPopupInterval = mSeekBarMax / 100;
                            mHoverState = 0;
                            mTime = (TextView) LayoutInflater.from(VoiceListActivity.this)
                                        .inflate(R.layout.hover_window_layout, null);
                            mHoverWin = seekBar.getHoverPopupWindow();
                            if (null != mHoverWin && null != mTime) {

                                mTime.setText(hmsConvert((long) (mDurationTime * progress)));
                                this.updateProgressbarPreviewView(progress);
                                VRLog.secV("VoiceListActivity", "AIR_VIEW(com.sec.android.app.voicerecorder/VoiceListActivity) : ACTION_HOVER_ENTER OUT");
                            }
                        }

                        @Override
                        public void onStopTrackingHover(SeekBar seekBar) {
                        }

                        @Override
                        public void onHoverChanged(SeekBar seekBar, int progress, boolean fromUser) {
                            if (null != mHoverWin && null != mTime) {
                                mTime.setText(hmsConvert((long) (mDurationTime * progress)));
                                this.updateProgressbarPreviewView(progress);
                            }
                        }

                        // Picks a left, centre or right popup background by zone. The zone margin
                        // is 40 progress units in landscape and 70 in portrait. mHoverState skips
                        // redundant work inside the left and right zones. At the right edge the
                        // horizontal offset is negated so the tail points back at the thumb.
                        private void updateProgressbarPreviewView(int progress) {
                            int x = mTime.getWidth() / 2;
                            int offset_x = x - HOVER_IMAGE_TAIL_GAP;

                            int mOrientation = getResources().getConfiguration().orientation;
                            if (mOrientation == Configuration.ORIENTATION_LANDSCAPE) {
                                mMarginPoint = HOVER_IMAGE_TAIL_GAP;
                            } else {
                                mMarginPoint = 70;
                            }
                            if (progress < mMarginPoint) {
                                if (mHoverState == LEFT_M_SEEK_VIEW) {
                                    return;
                                }
                                mTime.setBackgroundResource(R.drawable.hover_video_bg_l);
                                mHoverState = LEFT_M_SEEK_VIEW;
                            } else if (progress > (mSeekBarMax - mMarginPoint)) {
                                if (mHoverState == RIGHT_M_SEEK_VIEW) {
                                    return;
                                }
                                mTime.setBackgroundResource(R.drawable.hover_video_bg_r);
                                mHoverState = RIGHT_M_SEEK_VIEW;
                                offset_x = offset_x * (-1);
                            } else {
                                if (mHoverState == CENTER_M_SEEK_VIEW) {
                                    offset_x = progress % mHoverPopupInterval;
                                    offset_x = offset_x * (-1);
                                } else {
                                    mTime.setBackgroundResource(R.drawable.hover_video_bg_c);
                                    mHoverState = CENTER_M_SEEK_VIEW;
                                    offset_x = 0;
                                }
                            }
                            mHoverWin.setPopupPosOffset(offset_x, px65);
                            mHoverWin.setContent(mTime);

                            // The default bottom padding is cached on the first call. Later calls
                            // read a padding that setPadding already changed, so computing it
                            // again would add dp17p5 each time and the popup would keep growing.
                            if (mDefaultBottomPadding == 0) {
                                mDefaultBottomPadding = mTime.getPaddingBottom() + dp17p5;
                            }
                            // should fix dist y of Progressbar HoverPopup as fixed value
                            final int pb = dp17p5;
                            mTime.setPadding(dp18, pb, dp18, mDefaultBottomPadding);
                            mTime.invalidate();
                        }

                    });
                    mProgressbar.setHoverPopupType(3);
                }
            }

        }
    }

    /**
     * Usable track width: view width minus thumb offset, e.g. 320 − 20 = 300. Returns 1 when there
     * is no seek bar, so later divisions by range never divide by zero.
     */
    private int getRange() {
        int range = 1;
        if (null != mProgressbar) {
            range = mProgressbar.getWidth() - mProgressbar.getThumbOffset();
        }
        VRLog.V("VoiceListActivity", "getRange : ");
        return range;
    }

    /**
     * Shifts a touch x left by half the thumb offset and clamps it to 0..range. With offset 20 and
     * x 5, x becomes −5 and then 0; with range 300 and x 330, x becomes 320 and then 300.
     */
    private float getRangeX(View v, int range, float computedX) {
        float x = 0;

        if (null != mProgressbar) {
            x = computedX - (mProgressbar.getThumbOffset() / 2.0f);
            if (x < 0) {
                x = 0;
            } else if (x > range) {
                VRLog.V("VoiceListActivity", "getRangeX x : ");
                x = range;
            }
        }
        VRLog.V("VoiceListActivity", "getRangeX : ");
        return x;
    }

    /**
     * Turns a clamped x into a 0..1 fraction, e.g. 150 / 300 = 0.5. A range of 0 or less returns 0
     * instead of dividing.
     */
    private float getPercentageOnSeekbar(View v, int range, float computedX) {
        float percentage = 0;
        if (0 < range) {
            percentage = computedX / range;
        }
        VRLog.V("VoiceListActivity", "getPercentageOnSeekbar : " + percentage);
        return percentage;
    }

    /**
     * Inverse of the above for placing a view: the view's own width is removed from the range
     * first, so the view stays on the track. Range 300, width 20 and 0.5 give 140.
     */
    private float getXonScreenFromPercentage(View v, int range, float percentage) {
        float x = 0;

        if (null != v) {
            x = (range - v.getWidth()) * percentage;
        }
        return x;
    }

    /**
     * Scales a fraction by 576 and clamps it to the range from 0 to the player duration; 0.5 gives
     * 288. The upper clamp applies only when the service is present.
     */
    private long getProgressFromPercentage(float percentage) {
        long progress = (long) (576 * percentage);
        if (progress < 0) {
            progress = 0;
        } else if (null != mService) {
            int duration = mService.getPlayerDuration();
            if (progress > duration) {
                progress = duration;
            }
        }

        return progress;
    }

    /**
     * Minimum gap kept between the two trim handles, as a fraction: 1099 divided by the player
     * duration, e.g. 1099 / 10990 = 0.1. Without a service it is 1, the whole clip.
     */
    private float getPercentageByOneSec() {
        float percentageByOneSec = 1;
        if (null != mService) {
            percentageByOneSec = (float) 1099 / (long) mService.getPlayerDuration();
        }
        return percentageByOneSec;
    }

    /**
     * Keeps the left handle at least one step before the right handle. When it is too close, the
     * right handle is pushed out instead, and if that would pass 1 the left handle is pulled back.
     * Example: left 0.95, step 0.1 and right 1.0 give an end of 1.05, so the end becomes 1 and the
     * left becomes 0.9.
     */
    private float setTrimLeftHandlerAndProgress(float computedLeftPercentage) {
        float leftHandleLimit = computedLeftPercentage;
        float percentageByOnSec = getPercentageByOneSec();

        // control left and right handler positions
        if ((leftHandleLimit + percentageByOnSec) > TrimAudioUtil.mRightPercentage) {
            float tempEndPercentage = leftHandleLimit + percentageByOnSec;
            float valueOf = 1 - tempEndPercentage;
            if (valueOf < 0) {
                tempEndPercentage = 1;
                leftHandleLimit = tempEndPercentage - percentageByOnSec;
                if (leftHandleLimit < 0) {
                    leftHandleLimit = 0;
                }
            }
            // Writes the shared right percentage directly, so calling this changes both trim
            // points.
            TrimAudioUtil.mRightPercentage = tempEndPercentage;
        }

        // control progress position
        // Caution : reset progress after left and right handler position control
        if (null != mProgressbar) {
            float movedProgressByLeftPercentage =
                    getProgressFromPercentage(leftHandleLimit);
            // Playback is moved only if it now lies before the left handle, so the position never
            // starts outside the trim range.
            if (movedProgressByLeftPercentage > mProgressbar.getProgress() && null != mService) {
                VRLog.V("VoiceListActivity", "reset seek for left trim halder and progress");
                mProgressbar.setProgress((int) movedProgressByLeftPercentage);
                long duration = mService.getPlayerDuration();
                // Maps progress back to milliseconds through the same 576 scale; a duration of
                // 57600 and progress 288 give 28800. The second argument of seek is whether
                // getState() equals 22.
                float new_position =
                        duration * movedProgressByLeftPercentage / (float) (576);
                mService.seek((int) new_position, mService.getState() == 22);

                if (null != mPlayerElapsedView) {
                    mPlayerElapsedView.setText(hmsConvert((long) new_position));
                }
            }
        }

        return leftHandleLimit;
    }

    /**
     * Mirror of the left version: keeps the right handle at least one step after the left one and
     * pushes the left handle down when it is too close. Example: right 0.05, step 0.1 and left 0
     * give a start of −0.05, so the start becomes 0 and the right becomes 0.1, capped at 1.
     */
    private float setTrimRightHandlerAndProgress(float computedRightPercentage) {
        float rightHandleLimit = computedRightPercentage;
        float percentageByOnSec = getPercentageByOneSec();

        // control left and right handler positions
        if ((rightHandleLimit - percentageByOnSec) < TrimAudioUtil.mLeftPercentage) {
            float tempStartPercentage = rightHandleLimit - percentageByOnSec;
            if (tempStartPercentage < 0) {
                tempStartPercentage = 0;
                rightHandleLimit = 0 + percentageByOnSec;
                if (rightHandleLimit > 1) {
                    rightHandleLimit = 1;
                }
            }
            TrimAudioUtil.mLeftPercentage = tempStartPercentage;
        }

        // control progress position
        // Caution : reset progress after left and right handler position control
        if (null != mProgressbar) {
            float movedProgressByRightPercentage =
                    getProgressFromPercentage(rightHandleLimit);
            // Here playback is pulled back only when it lies past the right handle.
            if (movedProgressByRightPercentage < mProgressbar.getProgress() && null != mService) {
                VRLog.V("VoiceListActivity", "reset seek for right trim halder and progress");
                mProgressbar.setProgress((int) movedProgressByRightPercentage);
                long duration = mService.getPlayerDuration();
                float new_position =
                        duration * movedProgressByRightPercentage / (float) (576);
                mService.seek((int) new_position, mService.getState() == 22);

                if (null != mPlayerElapsedView) {
                    mPlayerElapsedView.setText(hmsConvert((long) new_position));
                }
            }
        }

        return rightHandleLimit;
    }
}
