/*
 * Lists voice recordings and drives a playback progress bar, a custom volume bar and two draggable
 * trim handles laid over the progress bar. The trim handles write the shared static fractions
 * TrimAudioUtil.mLeftPercentage and mRightPercentage, kept between 0 and 1. The progress listener
 * reads them to clamp seeks into the trimmed range, and ProgressHandler reads them to rewind a
 * paused player. Every seek goes through the static mService, and bar positions map to time by
 * scaling the duration by progress over 576. Volume changes repost a delayed runnable that hides
 * the volume panel.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRPlayer;
import com.sec.android.touchwiz.widget.TwSeekBar;

/**
 * The VoiceListActivity class displays the list of Voice Recorder items.
 */
public class VoiceListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		VRPlayer.OnPlayerStateChangedObserver, View.OnTouchListener {

	/**
	 * Static, so it is shared by all instances; cleared the first time the progress bar reports
	 * any change.
	 */
	public static boolean isFirst = true;
	/**
	 * Runs mHideVolumePanel; callers remove the pending runnable before reposting it, so only the
	 * latest delay fires.
	 */
	private Handler mVolumeKeyEventHandler = new Handler();
	/**
	 * Static, so every instance and listener below works with the same service.
	 */
	private static VoiceRecorderService mService;
	/**
	 * True from the start to the end of a drag on the progress bar, which tells onProgressChanged
	 * that duration is already cached.
	 */
	private boolean mbProgressDragStatus = false;
	private AudioManager mAudioManager;
	/**
	 * Only the value 1 is tested; then each progress change seeks the player at once instead of
	 * waiting for the drag to end.
	 */
	private int mActivityState = 0;
	boolean isEnableFinishChecker = false;

	private Runnable mHideVolumePanel = new Runnable() {
		@Override
		public void run() {
			hideVolumePanel();
		}
	};

	/**
	 * duration and newPosition carry values from one callback of a drag to the next, so the stop
	 * callback can seek to the last computed position.
	 */
	private SeekBar.OnSeekBarChangeListener mProgressBarChangeListener = new SeekBar.OnSeekBarChangeListener() {
		long duration;
		long newPosition;

		public void onStopTrackingTouch(SeekBar seekBar) {
			mbProgressDragStatus = false;

			if (mService != null) {
				// Commits the last computed position, keeping the current playing state, then
				// invalidates the adapter so the list rows redraw.
				mService.seek((int) newPosition, mService.isPlaying());
				mListAdapter.notifyDataSetInvalidated();
			}
			isEnableFinishChecker=false;
		}

		// Caches the duration once per drag so moves need not query the service each time.
		public void onStartTrackingTouch(SeekBar seekBar) {
			hideVolumePanel();

			mbProgressDragStatus = true;
			if (mService != null) {
				duration = mService.getPlayerDuration();
			}
		}

		public void onProgressChanged(SeekBar seekBar, int progress,
									  boolean fromUser) {
			isFirst = false;

			if (fromUser) {

				// A change without a drag, such as a tap, skipped onStartTrackingTouch, so the
				// duration must be fetched here.
				if (!mbProgressDragStatus) {
					if (mService != null) {
						duration = mService.getPlayerDuration();
					}
				}

				// Converts the trim fractions to progress units; any progress outside startTrim to
				// endTrim is pulled to the nearer bound.
				float startTrim = getProgressFromPercentage(TrimAudioUtil.mLeftPercentage);
				float endTrim = getProgressFromPercentage(TrimAudioUtil.mRightPercentage);
				VRLog.V("VoiceListActivity", "progress : " + progress);

				int newProgress = progress;
				if (progress < startTrim) {
					VRLog.V("VoiceListActivity", "startTrim : " + startTrim);
					newProgress = (int) startTrim;
				} else if (progress > endTrim) {
					VRLog.V("VoiceListActivity", "endTrim : " + endTrim);
					newProgress = (int) endTrim;
				}

				// The bar itself is snapped back only while trimming; otherwise only the shown
				// time and the seek use the clamped value.
				if (isTrimming()) {
					mProgressbar.setProgress(newProgress);
				}

				// Nothing is computed while duration is zero. Example: duration 60000 ms and
				// newProgress 288 give 60000 * 288 / 576 = 30000 ms.
				if (duration != 0) {
					newPosition = (duration * newProgress) / 576;
					VRLog.V("VoiceListActivity", "newPosition : " + newPosition);
					if (mPlayerElapsedView != null) {
						mPlayerElapsedView
								.setText(hmsConvert(newPosition));
					}
					if (mActivityState == 1
							&& mService != null) {
						// The second argument is whether the service state equals 22.
						mService.seek((int) newPosition, (mService.getState() == 22 ? true : false));
					}
				}

				
			}
			
		}
	};

	private TwSeekBar.OnTwSeekBarChangeListener mVolumeBarChangeListener = new TwSeekBar.OnTwSeekBarChangeListener() {
		public void onStopTrackingTouch(TwSeekBar seekBar) {
		}

		public void onStartTrackingTouch(TwSeekBar seekBar) {
		}

		public void onProgressChanged(TwSeekBar seekBar, int progress,
									  boolean fromUser) {
			// Without the custom volume panel, volume bar changes are ignored entirely.
			if (VRUtil.hasCustomVolumePanel(VoiceListActivity.this)) {
				mVolumeValue.setText(getVolumeString(progress));
				// Progress 0 switches the icon to the mute image; any other value shows the volume
				// image.
				if (progress == 0) {
					mVolCtrl.setImageResource(R.drawable.voice_recorder_icon_mute_selector);
				} else {
					mVolCtrl.setImageResource(R.drawable.voice_recorder_icon_vol_selector);
				}

				// Only moves by the user write the music stream volume; programmatic updates just
				// refresh the label and icon. Flags 0 request no extra system volume UI.
				if (fromUser) {
					int volumebarPosition = mVolumeSeekbar.getProgress();
					VRUtil.showToastAudioShock(VoiceListActivity.this, volumebarPosition, mAudioManager);
					mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, volumebarPosition, 0);
				}

				// Hide the volume panel 3 seconds after the last change
				if (mVolumeKeyEventHandler != null) {
					mVolumeKeyEventHandler.removeCallbacks(mHideVolumePanel);
					mVolumeKeyEventHandler.postDelayed(mHideVolumePanel, 3000);
				}
			}
		}
	};

	public Handler ProgressHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			// Only message 0 is handled; it resets the controls once playback has stopped.
			switch (msg.what) {
			case 0:
				VRLog.V("VoiceListActivity", "ProgressHandler initProgress call");

				// Skipped while playing or while the bar is pressed, so a reset never fights a
				// drag in progress.
				if (mService != null && !mService.isPlaying()
						&& !mProgressbar.isPressed()) {
					// In these modes the player stays in place with the play button shown;
					// otherwise the activity goes to mode 0.
					if (isRecordOnlyMode() || isTrimming() || mService.isPaused()) {
						setPlayButton();
						if(mService.isPaused()){
		                    // Rewinds a paused player to the trim start. Example: duration 10000
		                    // and mLeftPercentage 0.25 seek to 2500, with false as the second
		                    // argument.
		                    long duration = mService.getPlayerDuration();
		                    long startTime = (long) (TrimAudioUtil.mLeftPercentage * duration);
		                    mService.seek((int) startTime, false);
						}
					} else {
						changeMode(0);
					}
					initProgress();
				}

				break;
			}
		}
	};


	private VRSimpleCursorAdapter mListAdapter;

	private ImageView mTrimLeftHandle;
	private ImageView mTrimRightHandle;
	private View mTrimLeftEmpty;
	private View mTrimRightEmpty;

	private SeekBar mProgressbar;	
	private TwSeekBar mVolumeSeekbar;
	private ImageButton mVolCtrl;

	private TextView mVolumeValue;

	private TextView mPlayerElapsedView;
	private TextView mPlayerDurationView;

	/**
	 * Raw screen X at the last down or up, and the handle margin at that moment; each move sets
	 * the margin to the saved margin plus the finger's offset since then.
	 */
	private float mTrimHandlerDownX = 0;
	private float mTrimHandlerFirstX = 0;

	/**
	 * Turns drags of the trim handles into layout margins and trim fractions, and keeps the two
	 * handles a minimum gap apart.
	 */
	private View.OnTouchListener mTrimTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View v, MotionEvent event) {

			hideVolumePanel();

			boolean isDown = event.getAction() == MotionEvent.ACTION_DOWN ? true
					: false;
			float x = event.getRawX();

			// Pressed state changes only on non-move actions, so it is not reset on every move.
			if(event.getAction()!=MotionEvent.ACTION_MOVE){
				v.setPressed(isDown);
			}

			if (mTrimLeftHandle != null && v.getId() == mTrimLeftHandle.getId()) {

				// A raw X of exactly -1 is consumed without moving anything.
				if (x == -1) {
					return true;
				}

				// Get Left Max value
				int leftStart = 0;

				// Get right side max value
				int rightEnd = mProgressbar.getWidth()
						- v.getWidth();

				// Width of one second of audio on the bar
				float leftWidthByOneSec = (float) ((float) (rightEnd - leftStart) * (float) getPercentageByOneSec());

				// Left make percentage by using bar max value
				float percentageByViewWidth = (float) (v.getWidth() - v
						.getPaddingLeft()) / (float) (rightEnd - leftStart);

				// to prevent left & right handle overlap
				if (leftWidthByOneSec < (float) (v.getWidth() - v
						.getPaddingLeft()) * 1.4f) {
					// The gap is at least 1.4 times the handle's visible width, even when one
					// second of audio is narrower than that.
					leftWidthByOneSec = ((float) (v.getWidth() - v
							.getPaddingLeft()) * 1.4f);
				}

				// The handle's leftMargin moves within 0 to bar width minus handle width. With a
				// bar 500 wide and a handle 40 wide, that range is 460.
				RelativeLayout.LayoutParams leftParam = (RelativeLayout.LayoutParams) v
						.getLayoutParams();

				// Re-anchoring on up as well as down makes the offset zero at release, so the
				// margin stays where the drag left it.
				if (isDown || event.getAction() == MotionEvent.ACTION_UP) {
					mTrimHandlerDownX = x;
					mTrimHandlerFirstX = leftParam.leftMargin;
				}

				// x is clamped so the resulting margin stays between 0 and the range end minus the
				// gap.
				if (mTrimHandlerFirstX + (x - mTrimHandlerDownX) < leftStart) {
					x = (leftStart - mTrimHandlerFirstX)
							+ mTrimHandlerDownX;
				} else if (mTrimHandlerFirstX + (x - mTrimHandlerDownX) > rightEnd
						- leftWidthByOneSec) {
					x = (rightEnd - leftWidthByOneSec)  - mTrimHandlerFirstX
							+ mTrimHandlerDownX;
				}

				leftParam.leftMargin = (int) (mTrimHandlerFirstX + (x - mTrimHandlerDownX));
				v.setLayoutParams(leftParam);

				// Example: a margin of 115 over a range of 460 gives a left fraction of 0.25.
				TrimAudioUtil.mLeftPercentage = (float) ((float) mTrimHandlerFirstX
						+ (float) (x - mTrimHandlerDownX) - leftStart)
						/ (float) (rightEnd - leftStart);

				if(TrimAudioUtil.mLeftPercentage < 0) {
					TrimAudioUtil.mLeftPercentage = 0;
				}

				// The same minimum gap expressed as a fraction, at least 1.4 times the handle's
				// visible width over the range.
				float rightStartByOneSec = getPercentageByOneSec();
				if (rightStartByOneSec < percentageByViewWidth * 1.4f) {
					rightStartByOneSec = percentageByViewWidth * 1.4f;
				}

				// A right trim point closer than the gap is pushed right, capped at 1, and its
				// handle and the duration label follow.
				if (TrimAudioUtil.mLeftPercentage + rightStartByOneSec
						> TrimAudioUtil.mRightPercentage) {
					TrimAudioUtil.mRightPercentage = TrimAudioUtil.mLeftPercentage
							+ rightStartByOneSec;

					if (TrimAudioUtil.mRightPercentage > 1) {
						TrimAudioUtil.mRightPercentage = 1f;
					}

					// Push the right handle along
					float rightMoveX = (float) ((float) (TrimAudioUtil.mRightPercentage) * (float) (mProgressbar
							.getWidth() - mTrimRightHandle.getWidth()));

					RelativeLayout.LayoutParams rightParam = (RelativeLayout.LayoutParams) mTrimRightHandle
							.getLayoutParams();
					// A right fraction of 1 gives a right margin of 0, putting the handle flush
					// with the bar end.
					rightParam
							.rightMargin = (int) (mProgressbar
							.getWidth() - rightMoveX - mTrimRightHandle
							.getWidth());
					mTrimRightHandle.setLayoutParams(rightParam);

					if (mPlayerDurationView != null) {
						int t = (int) (mService.getPlayerDuration() * TrimAudioUtil.mRightPercentage);
						mPlayerDurationView.setText(hmsConvert(t));
					}
				}

				// Playback only moves forward here: when the left trim passes the current
				// progress, the bar and the player jump to the trim start.
				int progress = (int) (mProgressbar.getMax() * TrimAudioUtil.mLeftPercentage);

				if (progress > mProgressbar.getProgress()) {
					mProgressbar.setProgress(progress);
					int t = (int) (mService.getPlayerDuration() * TrimAudioUtil.mLeftPercentage);
					mService.seek(t, mService.getState() == 22 ? true : false);

					if (mPlayerElapsedView != null) {
						mPlayerElapsedView.setText(hmsConvert(t));
					}
				}
			} else if (mTrimRightHandle != null && v.getId() == mTrimRightHandle.getId()) {
				if (x == -1) {
					return true;
				}

				// The right handle is positioned by rightMargin; its range is again bar width
				// minus handle width.
				int leftStart = v.getWidth();

				int rightEnd = mProgressbar.getWidth();

				// Width of one second of audio on the bar
				float rightWidthByOnSec = (float) ((float) (rightEnd - leftStart) * (float) getPercentageByOneSec());

				float percentageByViewWidth = (float) (v.getWidth() - v
						.getPaddingRight()) / (float) (rightEnd - leftStart);

				if (rightWidthByOnSec < (float) (v.getWidth() - v
						.getPaddingRight()) * 1.4f) {
					rightWidthByOnSec = ((float) (v.getWidth() - v
							.getPaddingRight()) * 1.4f);
				}

				RelativeLayout.LayoutParams rightParam = (RelativeLayout.LayoutParams) v
						.getLayoutParams();

				if (isDown || event.getAction() == MotionEvent.ACTION_UP) {
					mTrimHandlerDownX = x;
					mTrimHandlerFirstX = rightParam.rightMargin;
				}

				// Dragging left grows the margin; x is clamped so the margin stays between 0 and
				// the range minus the gap.
				if (mTrimHandlerFirstX + (mTrimHandlerDownX - x) < 0) {
					x = mTrimHandlerFirstX + mTrimHandlerDownX;
				} else if (mTrimHandlerFirstX + (mTrimHandlerDownX - x) > (rightEnd - leftStart)
						- rightWidthByOnSec) {
					x = -((rightEnd - leftStart)
							- rightWidthByOnSec - mTrimHandlerFirstX - mTrimHandlerDownX);
				}

				rightParam.rightMargin = (int) (mTrimHandlerFirstX + (mTrimHandlerDownX - x));
				v.setLayoutParams(rightParam);

				// Because leftStart equals the handle width, this reduces to 1 minus margin over
				// range. Example: margin 46 over 460 gives 0.9. A zero range yields NaN, which is
				// reset to 1.
				TrimAudioUtil.mRightPercentage = 1 - ((float) (mTrimHandlerFirstX
						+ (mTrimHandlerDownX - x) + (float) v
						.getWidth()) - (float) leftStart)
						/ (float) (rightEnd - leftStart);

				if(TrimAudioUtil.mRightPercentage > 1 || Float.isNaN(TrimAudioUtil.mRightPercentage)) {
					TrimAudioUtil.mRightPercentage = 1f;
				}

				float leftStartByOnSec = getPercentageByOneSec();
				if (leftStartByOnSec < percentageByViewWidth * 1.4f) {
					leftStartByOnSec = percentageByViewWidth * 1.4f;
				}

				// This mirrors the left handle: the left fraction is pushed down, floored at 0,
				// and the left handle is moved to match.
				if (TrimAudioUtil.mRightPercentage - leftStartByOnSec < TrimAudioUtil.mLeftPercentage) {
					TrimAudioUtil.mLeftPercentage = TrimAudioUtil.mRightPercentage - leftStartByOnSec;
					if(TrimAudioUtil.mLeftPercentage < 0) {
						TrimAudioUtil.mLeftPercentage = 0;
					}

					// Push the left handle along
					float availableValue = (float) (mProgressbar.getWidth() - mTrimLeftHandle.getWidth());
					float leftWidthByOnSec = (float) ((float) (TrimAudioUtil.mLeftPercentage) * availableValue);

					RelativeLayout.LayoutParams leftLayoutParam = (RelativeLayout.LayoutParams) mTrimLeftHandle
							.getLayoutParams();
					leftWidthByOnSec += mTrimLeftHandle.getWidth();
					leftLayoutParam.leftMargin = (int) (leftWidthByOnSec - mTrimLeftHandle
							.getWidth());
					mTrimLeftHandle.setLayoutParams(leftLayoutParam);
				}

				float progress = getProgressFromPercentage(TrimAudioUtil.mRightPercentage);
				int currentProgress = mProgressbar.getProgress();
				int displayTime = 0;
				int t = (int) (mService.getPlayerDuration() * TrimAudioUtil.mRightPercentage);
				displayTime = t;

				// When the right trim falls before the current progress, playback pauses and seeks
				// there, and both labels show that time; otherwise the duration label shows the
				// right trim time.
				if (progress < currentProgress && mService != null) {
					mProgressbar.setProgress((int) progress);

					long duration = mService.getPlayerDuration();
					float newPosition = (duration * progress) / 576.0f;
					displayTime = (int) newPosition;

					mService.pausePlay();
					mService.seek((int) newPosition, (mService.getState() == 22 ? true : false));

					if (mPlayerElapsedView != null) {
						mPlayerElapsedView
								.setText(hmsConvert((long) newPosition));
					}
				}

				if (mPlayerDurationView != null) {
					mPlayerDurationView.setText(hmsConvert(displayTime));
				}
			} else if (mTrimLeftEmpty != null && v.getId() == mTrimLeftEmpty.getId()){
				// Empty view
			} else if (mTrimRightEmpty != null && v.getId() == mTrimRightEmpty.getId()){
				// Empty view
			} else {
				// Other views fall through unconsumed; the handles and the empty strips consume
				// their touches.
				return false;
			}
			return true;
		}
	};

	private Handler mSetVolumeEventHandler = new Handler();
	/**
	 * Calls setVolume whenever it is posted to mSetVolumeEventHandler.
	 */
	private Runnable mSetVolume = new Runnable() {
		public void run() {
			setVolume();
		}
	};

	private boolean mConsumeTouchEvent = false;

	private boolean mTouchMovedWhileConsuming = false;

	AlertDialog mRenameDialog = null;

	/**
	 * Listener for the option popup dialog.
	 */
	private final DialogInterface.OnClickListener mOptionPopupSelectedListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(final DialogInterface optionPopupDialogId, final int part) {
			// Passes the chosen item index to setRingtone, then closes the popup.
			setRingtone(part);
			optionPopupDialogId.dismiss();
			// dismissDialog throws IllegalArgumentException when dialog 1040 was never shown
			// through showDialog; that case is ignored.
			try {
				dismissDialog(1040);
			} catch (final IllegalArgumentException e) {

			}
		}
	};
}
