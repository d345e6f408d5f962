/*
 * Lists recordings and drives a playback panel for the selected one, with two draggable trim
 * handles over the seekbar, sharing, play-speed selection and a jump to recording. The trim range
 * is kept as fractions of the bar in TrimAudioUtil's static mLeftPercentage and mRightPercentage.
 * Each handle setter clamps its own fraction, pushes the other handle away to keep a minimum gap,
 * moves the layout margins, and pulls the playback position back inside the kept range through the
 * static mService. Panel buttons are dimmed while processing and re-enabled when the handler gets
 * message 3070; previous and next stay disabled at either end of mCursor.
 */
package com.sec.android.app.voicerecorder;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRPlayer;

import java.io.File;
import java.util.ArrayList;

/**
 * Implements the item-click, click, touch and player-state observer interfaces itself, so the
 * list, the panel buttons and the player all report back to this one instance.
 */
public class VoiceListActivity extends Activity implements
        AdapterView.OnItemClickListener,
        View.OnClickListener,
        VRPlayer.OnPlayerStateChangedObserver,
        View.OnTouchListener {

    /**
     * Static so the static setPlayspeed can reach it; methods that test for null skip all service
     * work until it is set.
     */
    private static VoiceRecorderService mService = null;
    /**
     * Index 1 means 1.5x, 2 means 2.0x, 3 means 0.5x, and 0 means 1.0x; setPlayspeed stores 0 for
     * any other index.
     */
    public static int mPlayspeedIndex = 0;
    private static ImageButton mPlayspeedButton;
    private TrimAudioUtil mTrimAudioUtil = null;
    private Cursor mCursor;
    private TextView mPlayerElapsedView;
    private TextView mPlayerDurationView;
    private SeekBar mProgressbar;
    /**
     * isTrimming is true only while mActivityState is 1 and this is one of the two SHOW_SEEKBAR
     * values.
     */
    private Trim_mode mTrimMode = Trim_mode.TRIM_SHOW_BUTTON;
    private int mActivityState = 0;
    private ImageButton mPlayButton;
    private ImageButton mRecordButton;
    private ImageButton mSkipForwardButton;
    private ImageButton mSkipBackButton;
    private ImageButton mPreviousButton;
    private ImageButton mNextButton;
    private ImageView mTrimLeftHandle;
    private ImageView mTrimRightHandle;
    /**
     * -1 means no selection; changePreNextButtonState compares it with column 0 of the cursor's
     * first and last rows.
     */
    private long mCurrentSelectedId = -1;
    /**
     * Set by changePreNextButtonState: isFirstItem is true when the selection is the cursor's last
     * row, isLastItem when it is the first row; setButtonDimmedWhileProcessing reads both to keep
     * next and previous disabled.
     */
    private boolean isFirstItem = false;
    private boolean isLastItem = false;
    private boolean isRecordButtonClicked = false;
    /**
     * One-shot flag consumed by doRecord; it is cleared before the call and recording checks, so a
     * repeated call does nothing until it is set again.
     */
    private boolean mNeedToRecord = false;
    /**
     * Built without a Looper argument, so it runs on the thread that creates the activity; message
     * 3070 undims the panel, and dimming removes any pending 3070 so an old undim cannot end a new
     * dim early.
     */
    private Handler mButtonUIUpdateHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 3070:
                    setButtonDimmedWhileProcessing(false);
                    break;
            }
        }
    };

    /**
     * Scales the player duration by a bar fraction, e.g. duration 60000 at 0.25 gives 15000;
     * returns 0 while there is no service.
     */
    private int getTimeFromPercentageOnSeekbar(float percentage) {
        int rst = 0;
        if (mService != null) {
            final long duration = mService.getPlayerDuration();
            rst = (int) (duration * percentage);
        }
        return rst;
    }

    /**
     * Does nothing unless the activity is resumed. The left handle sits left of its anchor, so its
     * track runs from the handle's own width (leftStart) to the bar's right edge, and x is the
     * handle's right edge in bar pixels.
     */
    private void setTrimLeftHandler(int width) {
        if (isResumed()) {
            final float margin = 1.4f;
            final ImageView view = mTrimLeftHandle;
            final int leftStart = view.getWidth();
            final int rightEnd = mProgressbar.getWidth();
            final float widthByOneSec = getPercentageByOneSec()
                    * (rightEnd - leftStart);
            final float percentageByViewWidth = (float) (view.getWidth() - view
                    .getPaddingLeft()) / (rightEnd - leftStart);
            float x = TrimAudioUtil.mLeftPercentage * (rightEnd - leftStart)
                    + leftStart;
            // The minimum gap is the larger of one second's width and 1.4 times the handle's
            // visible width; e.g. bar 600, handle 40 with no padding, one second 0.01: track 560,
            // one second 5.6 px, gap 56 px.
            float moreLargerLeftEnd = widthByOneSec;
            if (moreLargerLeftEnd < (view.getWidth() - view.getPaddingLeft())
                    * margin) {
                moreLargerLeftEnd = (view.getWidth() - view.getPaddingLeft())
                        * margin;
            }
            // Clamps x so room for the gap always remains to the right; with the numbers above, a
            // fraction of 0.95 gives x 572, which is cut to 544.
            x = x < leftStart ? leftStart : ((x > rightEnd - moreLargerLeftEnd) ? rightEnd
                    - moreLargerLeftEnd
                    : x);
            RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) view
                    .getLayoutParams();
            // Subtracting the handle width puts its right edge exactly on x.
            leftParams.leftMargin = (int) (x - view.getWidth());
            view.setLayoutParams(leftParams);
            // Recomputed from the clamped x so the stored fraction matches what is drawn: 544
            // gives (544 - 40) / 560 = 0.9.
            TrimAudioUtil.mLeftPercentage = (x - leftStart)
                    / (rightEnd - leftStart);

            if (TrimAudioUtil.mLeftPercentage < 0.f) {
                TrimAudioUtil.mLeftPercentage = 0.f;
            }

            // The same gap expressed as a fraction: 40 / 560 * 1.4 = 0.1 in the example.
            float moreLargerRightEnd = getPercentageByOneSec();
            if (moreLargerRightEnd < percentageByViewWidth * margin) {
                moreLargerRightEnd = (float) (percentageByViewWidth * margin);
            }

            // If the right handle is now inside the gap it is pushed to left plus gap, capped at
            // 1.0, redrawn, and the duration label is changed to show the new end time.
            if ((TrimAudioUtil.mLeftPercentage + moreLargerRightEnd) > TrimAudioUtil.mRightPercentage) {
                TrimAudioUtil.mRightPercentage = TrimAudioUtil.mLeftPercentage
                        + moreLargerRightEnd;
                TrimAudioUtil.mRightPercentage = TrimAudioUtil.mRightPercentage > 1.0f ? 1.0f
                        : TrimAudioUtil.mRightPercentage;

                // Right-handle mapping: tmpX is its left edge on a track of bar width minus handle
                // width, the same mapping setTrimRightHandler uses.
                float tmpX = (float) TrimAudioUtil.mRightPercentage
                        * (mProgressbar.getWidth() - mTrimRightHandle
                        .getWidth());
                RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) mTrimRightHandle
                        .getLayoutParams();
                rightParams.rightMargin = (int) (mProgressbar.getWidth() - tmpX - (float) mTrimRightHandle
                        .getWidth());
                mTrimRightHandle.setLayoutParams(rightParams);

                if (mPlayerDurationView != null) {
                    final int time =
                            (int) (mService.getPlayerDuration() * TrimAudioUtil.mRightPercentage);
                    mPlayerDurationView.setText(hmsConvert(time));
                }
            }
            // If playback sits left of the new start, the bar and the service jump to the start;
            // the second seek argument is whether getState() returns 22.
            int leftProgress = (int) (mProgressbar.getMax() * TrimAudioUtil.mLeftPercentage);
            if (leftProgress > mProgressbar.getProgress()) {
                VRLog.V("VoiceListActivity", "reset seek for left trim halder");
                mProgressbar.setProgress(leftProgress);
                int time = (int) (mService.getPlayerDuration() * TrimAudioUtil.mLeftPercentage);
                mService.seek(time, (mService.getState() == 22));
                if (mPlayerElapsedView != null) {
                    mPlayerElapsedView.setText(hmsConvert(time));
                }
            }
        }
    }

    /**
     * Mirror of setTrimLeftHandler: the track runs from 0 to bar width minus handle width, and x
     * is the handle's left edge.
     */
    private void setTrimRightHandler(int width) {
        if (isResumed()) {
            final float margin = 1.4f;
            final ImageView view = mTrimRightHandle;
            final int leftEnd = 0;
            final int rightStart = mProgressbar.getWidth() - view.getWidth();
            final float widthByOneSec = getPercentageByOneSec()
                    * (rightStart - leftEnd);
            final float percentageByViewWidth = (float) (view.getWidth() - view.getPaddingRight()) / (rightStart - leftEnd);
            float x = TrimAudioUtil.mRightPercentage * (rightStart - leftEnd) + leftEnd;
            float moreLargerLeftEnd = widthByOneSec;
            if (moreLargerLeftEnd < (view.getWidth() - view.getPaddingRight()) * margin) {
                moreLargerLeftEnd = (view.getWidth() - view.getPaddingRight()) * margin;
            }
            // Keeps x at least one gap from the left edge and no further than rightStart.
            x = x < (leftEnd + moreLargerLeftEnd) ? leftEnd + moreLargerLeftEnd
                    : (x > rightStart ? rightStart : x);

            RelativeLayout.LayoutParams rightParams = (RelativeLayout.LayoutParams) view.getLayoutParams();
            rightParams.rightMargin = (int) (mProgressbar.getWidth() - x - view.getWidth());
            view.setLayoutParams(rightParams);
            TrimAudioUtil.mRightPercentage = (x - leftEnd) / (rightStart - leftEnd);

            // If the bar is no wider than the handle the track is zero, so the division above
            // gives NaN or infinity; both end up as 1.0.
            if (TrimAudioUtil.mRightPercentage > 1.0f || Float.isNaN(TrimAudioUtil.mRightPercentage)) {
                TrimAudioUtil.mRightPercentage = 1.0f;
            }

            float moreLargerLeftStart = getPercentageByOneSec();
            if (moreLargerLeftStart < percentageByViewWidth * margin) {
                moreLargerLeftStart = (float) (percentageByViewWidth * margin);
            }
            // Pushes the left handle down to right minus gap, floored at 0, and redraws it; its
            // leftMargin works out to fraction times (bar width minus handle width).
            if ((TrimAudioUtil.mRightPercentage - moreLargerLeftStart) < TrimAudioUtil.mLeftPercentage) {
                TrimAudioUtil.mLeftPercentage = TrimAudioUtil.mRightPercentage
                        - moreLargerLeftStart;
                TrimAudioUtil.mLeftPercentage = TrimAudioUtil.mLeftPercentage < 0.f ? 0.f
                        : TrimAudioUtil.mLeftPercentage;

                float tmpX = (float) TrimAudioUtil.mLeftPercentage
                        * (mProgressbar.getWidth() - mTrimLeftHandle
                        .getWidth())
                        + (float) mTrimLeftHandle.getWidth();
                RelativeLayout.LayoutParams leftParams = (RelativeLayout.LayoutParams) mTrimLeftHandle
                        .getLayoutParams();
                leftParams.leftMargin = (int) (tmpX - (float) mTrimLeftHandle
                        .getWidth());
                mTrimLeftHandle.setLayoutParams(leftParams);
            }

            // If playback is past the new end, playback pauses and the bar, the service and the
            // elapsed label all move to that end.
            float movedProgress = getProgressFromPercentage(TrimAudioUtil.mRightPercentage);
            int seekProgress = mProgressbar.getProgress();

            int time = 0;
            if (mService != null) {
                time = (int) (mService.getPlayerDuration() * TrimAudioUtil.mRightPercentage);
                if (movedProgress < seekProgress) {
                    VRLog.V("VoiceListActivity", "reset seek for right trim halder");
                    mProgressbar.setProgress((int) movedProgress);
                    final long duration = mService.getPlayerDuration();
                    // Progress is scaled by a fixed 576.0f, e.g. duration 57600 at progress 288
                    // gives 28800.
                    final float newPosition = (duration * (float) movedProgress) / 576.0f;
                    time = (int) newPosition;
                    mService.pausePlay();
                    mService.seek((int) newPosition, (mService.getState() == 22));
                    if (mPlayerElapsedView != null) {
                        mPlayerElapsedView.setText(hmsConvert((long) newPosition));
                    }
                }
            }
            if (mPlayerDurationView != null) {
                // The label shows the trim end time and is left unchanged when time is 0, as
                // happens without a service.
                if (time > 0) {
                    mPlayerDurationView.setText(hmsConvert(time));
                }
            }
        }
    }

    public boolean isTrimming() {
        return (mActivityState == 1
                && ((mTrimMode.equals(Trim_mode.TRIM_SHOW_SEEKBAR)) ||
                (mTrimMode.equals(Trim_mode.TRIM_FOA_SHOW_SEEKBAR))));
    }

    /**
     * Uses the action bar's themed context; progress runs 0 to 100. Not cancelable, so back and
     * outside touches do not close it; the Cancel button asks mTrimAudioUtil, if any, to stop
     * trimming.
     */
    private ProgressDialog createTrimmingDialog() {
        final ProgressDialog pd = new ProgressDialog(getActionBar().getThemedContext());
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle(R.string.trim_title);
        pd.setMax(100);
        pd.setProgress(0);
        pd.setCancelable(false);
        pd.setButton(DialogInterface.BUTTON_NEGATIVE, getString(R.string.cancel),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        if (mTrimAudioUtil != null) {
                            mTrimAudioUtil.CancelTrimming();
                        }
                    }
                });

        return pd;
    }

    /**
     * Every refusing path re-enables the record button so the user can try again. On success,
     * record-only mode returns result 2000 to the caller instead of starting the recorder
     * activity, and this activity finishes either way.
     */
    private void doRecord() {
        VRLog.V("VoiceListActivity", "doRecord()");

        if (!mNeedToRecord) {
            VRLog.V("VoiceListActivity", "doRecord() : no need to record");
            mRecordButton.setEnabled(true);
            return;
        }

        mNeedToRecord = false;

        // The call check comes first, so during a call the already-recording toast is never shown.
        if (!VRUtil.isCallIdle(getApplicationContext())) {
            VRUtil.showManagedToast(getApplicationContext(),
                    R.string.no_play_or_rec_during_call, Toast.LENGTH_SHORT);
            mRecordButton.setEnabled(true);
        } else if (VRUtil.isRecording(getApplicationContext())) {
            VRLog.V("VoiceListActivity", "record is failed Already Recording");
            VRUtil.showToast(getApplicationContext(), R.string.recording_now,
                    Toast.LENGTH_SHORT);
            mRecordButton.setEnabled(true);
        } else {
            // Marks that this exit came from the record button before the activity finishes.
            isRecordButtonClicked = true;
            hideVolumePanel();
            if (isRecordOnlyMode()) {
                setResult(2000);
            } else {
                VRIntent.startActivity(VoiceListActivity.this);
            }
            finish();
        }
    }

    /**
     * A null array is logged and ignored; ids without a content URI are silently dropped, and if
     * none remain nothing is sent.
     */
    public void multipleSend(long[] ids) {
        if (ids == null) {
            VRLog.E("VoiceListActivity", "multipleSend : ids is null!!");
            return;
        }

        final Intent shareIntent = new Intent(Intent.ACTION_SEND_MULTIPLE);
        final ArrayList<Parcelable> list = new ArrayList<Parcelable>();

        // One wildcard audio type covers every item in the batch.
        shareIntent.setType("audio/*");

        for (long id : ids) {
            final Uri uri = VRUtil.getContentURI(this, id);

            if (uri != null) {
                list.add(uri);
            }
        }

        if (list.isEmpty()) {
            VRLog.E("VoiceListActivity", "multipleSend : selected list is empty!!");
            return;
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);

        // A missing share target is only logged; the user sees nothing.
        try {
            startActivity(CustomChooserActivity.createChooser(shareIntent,
                    getString(R.string.share_voice_via)));
        } catch (ActivityNotFoundException ex) {
            VRLog.E("VoiceListActivity", "multipleSend() - activity not found!", ex);
        }
    }

    /**
     * Falls back to a file URI built from the path when the id has no content URI; the MIME type
     * still comes from the id.
     */
    public void singleSend(long id, String file) {
        Uri uri = VRUtil.getContentURI(this, id);
        if (uri == null) {
            uri = Uri.fromFile(new File(file));
        }
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        shareIntent.setType(VRUtil.getContentMimeType(this, id));
        shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
        try {
            startActivity(CustomChooserActivity.createChooser(shareIntent,
                    getString(R.string.share_voice_via)));
        } catch (ActivityNotFoundException ex) {
            VRLog.E("SendAppListDialog", "singleSend() - activity not found!", ex);
        }
    }

    /**
     * Static. If the button or the service is null, even mPlayspeedIndex stays unchanged. Passing
     * service=false updates only the index and icon, leaving the player's speed alone.
     */
    public static void setPlayspeed(int index, boolean service) {
        if (mPlayspeedButton == null || mService == null) {
            return;
        }

        switch (index) {
            case 1:
                mPlayspeedIndex = index;
                mPlayspeedButton.setImageResource(R.drawable.voice_recorder_playspeed_x15_selector);
                if (service) {
                    mService.setPlaySpeed(1.5f);
                }
                break;
            case 2:
                mPlayspeedIndex = index;
                mPlayspeedButton.setImageResource(R.drawable.voice_recorder_playspeed_x20_selector);
                if (service) {
                    mService.setPlaySpeed(2.0f);
                }
                break;
            case 3:
                mPlayspeedIndex = index;
                mPlayspeedButton.setImageResource(R.drawable.voice_recorder_playspeed_x05_selector);
                if (service) {
                    mService.setPlaySpeed(0.5f);
                }
                break;
            default:
                mPlayspeedIndex = 0;
                mPlayspeedButton.setImageResource(R.drawable.voice_recorder_playspeed_x10_selector);
                if (service) {
                    mService.setPlaySpeed(1.0f);
                }
                break;
        }
    }

    /**
     * Runs only with the custom play panel and both skip buttons present. Interval 0 picks the 10s
     * icons, 1 the 30s icons, and 2 or any other value the 60s icons.
     */
    public void initSkipButton() {
        if (VRUtil.hasCustomPlayPannel(this) && mSkipBackButton != null && mSkipForwardButton != null) {
            mSkipBackButton.setContentDescription(getString(
                    R.string.string_interval_backward, VRSettings.getIntervalString()));
            mSkipForwardButton.setContentDescription(getString(
                    R.string.string_interval_forward, VRSettings.getIntervalString()));
            switch (VRSettings.getInterval()) {
                case 0:
                    mSkipBackButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_10s_b_selector);
                    mSkipForwardButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_10s_f_selector);
                    break;
                case 1:
                    mSkipBackButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_30s_b_selector);
                    mSkipForwardButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_30s_f_selector);
                    break;
                case 2:
                    mSkipBackButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_60s_b_selector);
                    mSkipForwardButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_60s_f_selector);
                    break;
                default:
                    mSkipBackButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_60s_b_selector);
                    mSkipForwardButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_60s_f_selector);
                    break;
            }
        }
    }

    /**
     * Returns true only when the given button was disabled because the selection is at that end;
     * false when there is no custom panel, the cursor is null, closed or empty, or the id matches
     * neither button. As a side effect the cursor is left on its first or last row, so code that
     * needs a cursor position must set it again.
     */
    private boolean changePreNextButtonState(int id) {

        if (!VRUtil.hasCustomPlayPannel(this)) {
            return false;
        }

        if (id == mPreviousButton.getId()) {
            if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0) {
                mCursor.moveToFirst();
                long firstId = mCursor.getLong(0);
                if (firstId == mCurrentSelectedId) {
                    mPreviousButton.setEnabled(false);
                    mPreviousButton.setAlpha(0.5f);
                    isLastItem = true;
                    return true;
                } else {
                    mPreviousButton.setEnabled(true);
                    mPreviousButton.setAlpha(1.0f);
                    isLastItem = false;
                    return false;
                }
            }
        } else if (id == mNextButton.getId()) {
            if (mCursor != null && !mCursor.isClosed() && mCursor.getCount() > 0) {
                mCursor.moveToLast();
                long lastId = mCursor.getLong(0);
                if (lastId == mCurrentSelectedId) {
                    mNextButton.setEnabled(false);
                    mNextButton.setAlpha(0.5f);
                    isFirstItem = true;
                    return true;
                } else {
                    mNextButton.setEnabled(true);
                    mNextButton.setAlpha(1.0f);
                    isFirstItem = false;
                    return false;
                }
            }
        }
        return false;
    }

    /**
     * Refreshes the skip icons and then both end checks; the next check runs first, so the cursor
     * is left on its first row.
     */
    private void initPanelButtonState() {

        if (!VRUtil.hasCustomPlayPannel(this)) {
            return;
        }

        initSkipButton();
        changePreNextButtonState(mNextButton.getId());
        changePreNextButtonState(mPreviousButton.getId());
    }

    /**
     * Dimming only toggles enabled on play and skip. Previous and next stay disabled at alpha 0.5
     * while at their end no matter what is passed, and get alpha 1 back whenever they end up
     * enabled.
     */
    private void setButtonDimmedWhileProcessing(boolean is_dimmed) {
        if (is_dimmed) {
            mButtonUIUpdateHandler.removeMessages(3070);
        }

        if (mPlayButton != null) {
            mPlayButton.setEnabled(!is_dimmed);
        }

        if (mPreviousButton != null) {
            if (isLastItem) {
                mPreviousButton.setEnabled(false);
                mPreviousButton.setAlpha(0.5f);
            } else {
                mPreviousButton.setEnabled(!is_dimmed);
            }

            if (mPreviousButton.isEnabled()) {
                mPreviousButton.setAlpha(1.f);
            }
        }

        if (mNextButton != null) {
            if (isFirstItem) {
                mNextButton.setEnabled(false);
                mNextButton.setAlpha(0.5f);
            } else {
                mNextButton.setEnabled(!is_dimmed);
            }

            if (mNextButton.isEnabled()) {
                mNextButton.setAlpha(1.f);
            }
        }

        if (mSkipForwardButton != null) {
            mSkipForwardButton.setEnabled(!is_dimmed);
        }

        if (mSkipBackButton != null) {
            mSkipBackButton.setEnabled(!is_dimmed);
        }
    }

    private enum Trim_mode {
        TRIM_DISABLED,
        TRIM_SHOW_BUTTON,
        TRIM_SHOW_SEEKBAR,
        TRIM_FOA_SHOW_BUTTON,
        TRIM_FOA_SHOW_SEEKBAR
    }

    /**
     * mItem is a flat list of pairs: even index a string resource, odd index a drawable resource,
     * so the count is half its size; e.g. four entries give two rows and an odd trailing entry is
     * ignored.
     */
    private static class SetAsDialogAdapter extends BaseAdapter {
        private ArrayList<Integer> mItem = new ArrayList<Integer>();
        private Context mContext;

        public SetAsDialogAdapter(Context context, ArrayList<Integer> item) {
            super();
            mContext = context;
            mItem = item;
        }

        public int getCount() {
            return mItem.size() / 2;
        }

        /**
         * Returns the resolved label text, not the resource id.
         */
        public Object getItem(int position) {
            return mContext.getString(mItem.get(position * 2));
        }

        public long getItemId(int position) {
            return position;
        }

        /**
         * Ignores convertView and inflates a fresh row each time, setting the icon from the odd
         * entry and the text from the even entry of the pair.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            final LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            View v = vi.inflate(R.layout.set_as_dialog_applist, parent, false);

            ImageView image = (ImageView) v.findViewById(R.id.applist_image);
            TextView text = (TextView) v.findViewById(R.id.applist_text);
            image.setImageDrawable(mContext.getResources().getDrawable(mItem.get((position * 2) + 1)));
            text.setText(mItem.get(position * 2));

            return v;
        }
    }
}
