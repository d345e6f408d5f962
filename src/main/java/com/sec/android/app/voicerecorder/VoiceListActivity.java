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

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.TouchDelegate;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.HoverPopupWindow;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRDRMUtil;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRDialog;
import com.sec.android.app.voicerecorder.widget.VRPlayer;
import com.sec.android.touchwiz.widget.TwCheckBox;
import com.sec.android.touchwiz.widget.TwCompoundButton;
import com.sec.android.touchwiz.widget.TwSeekBar;
import java.io.File;
import java.util.ArrayList;

/**
 * The VoiceListActivity class displays the list of Voice Recorder items.
 * The activity is the list's click listener and the service's player-state observer; it must be
 * registered again on each resume so callbacks reach the current instance.
 * Receives list item clicks, button clicks, player state changes and touches, so one instance
 * holds all the UI state those callbacks share.
 * Implements the item-click, click, touch and player-state observer interfaces itself, so the
 * list, the panel buttons and the player all report back to this one instance.
 */
public class VoiceListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
		VRPlayer.OnPlayerStateChangedObserver, View.OnTouchListener {

	/**
	 * Static, so it is shared by all instances; cleared the first time the progress bar reports
	 * any change.
	 * initProgress sets this back to true whenever it resets the progress bar outside trimming.
	 * Set back to true whenever the player reports stop or completion.
	 */
	public static boolean isFirst = true;
	/**
	 * Runs mHideVolumePanel; callers remove the pending runnable before reposting it, so only the
	 * latest delay fires.
	 * Posts and cancels mHideVolumePanel, so each volume change restarts the three-second
	 * auto-hide.
	 */
	private Handler mVolumeKeyEventHandler = new Handler();
	/**
	 * Static, so every instance and listener below works with the same service.
	 * Static, so one service reference is shared by every instance of this activity; it stays null
	 * until initService runs, and onCreate only starts playback when it is non-null.
	 * Static, so every instance of this activity sees the same service reference; initViews reads
	 * it to pick the play or pause icon and to show the MMS stop button.
	 * This is static and shared by every instance; while it is null, onResume finishes the
	 * activity and playItem does nothing.
	 * Static service handle shared across instances; every method that uses it checks for null
	 * first, except the trim button path.
	 * Static, so every instance of the screen shares it. stopPlay does nothing while it is null,
	 * and onOptionsItemSelected then takes the target id from the menu item instead of from the
	 * service.
	 * Static, so it is shared by every instance; the delete handler does nothing while it is null.
	 * Static, so every instance of this activity shares one service reference; most methods here
	 * check it for null before reading duration or position.
	 * Static so the static setPlayspeed can reach it; methods that test for null skip all service
	 * work until it is set.
	 */
	private static VoiceRecorderService mService;
	/**
	 * True from the start to the end of a drag on the progress bar, which tells onProgressChanged
	 * that duration is already cached.
	 * While true, setProgress returns at once, so bar updates don't fight a drag in progress.
	 */
	private boolean mbProgressDragStatus = false;
	private AudioManager mAudioManager;
	/**
	 * Only the value 1 is tested; then each progress change seeks the player at once instead of
	 * waiting for the drag to end.
	 * Last mode given to changeMode: 0 for the recorder panel, 1 for the player panel; onStop
	 * checks it for 1.
	 */
	/* 0 : idle, 1 : playing */
	/**
	 * Gates onClick actions: recording starts only in state 0 and the stop buttons act only in
	 * state 1; setItemFocusOnVoiceList reacts to 5 and 7.
	 */
	// 0: idle, 1: playing
	/**
	 * When it is 1, onConfigurationChanged restores the file name, duration and panel buttons; the
	 * value is also passed to changeMode.
	 */
	private int mActivityState = 0;
	/**
	 * Set once playback moves past the left limit; after that, a position equal to the left limit
	 * skips the bar update when no trim applies and always rewrites the elapsed text.
	 */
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
						mService.seek((int) newPosition, (mService.getState() == VRPlayer.PLAYER_PLAY_STATE ? true : false));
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

	/**
	 * The key listener tells the left and right handles apart by comparing view ids, so each
	 * handle needs a distinct id.
	 */
	private ImageView mTrimLeftHandle;
	private ImageView mTrimRightHandle;
	/**
	 * Touch areas beside the trim handles; setTrimMode gives their parents a TouchDelegate built
	 * from their hit rects.
	 */
	private View mTrimLeftEmpty;
	private View mTrimRightEmpty;

	/**
	 * Its width sets the pixel range that handle margins are computed over, and its max sets the
	 * scale that trim percentages are converted to.
	 * Points at whichever of the two seek bars (R.id.progressbar or R.id.progressbar_trim)
	 * setProgressbarStyle last activated, so it changes identity each time the style is switched.
	 */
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
				float leftWidthByOneSec = (float) (rightEnd - leftStart) * getPercentageByOneSec();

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
				TrimAudioUtil.mLeftPercentage = (mTrimHandlerFirstX
						+ (x - mTrimHandlerDownX) - leftStart)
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
					float rightMoveX = TrimAudioUtil.mRightPercentage * (float) (mProgressbar
							.getWidth() - mTrimRightHandle.getWidth());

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
					mService.seek(t, mService.getState() == VRPlayer.PLAYER_PLAY_STATE ? true : false);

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
				float rightWidthByOnSec = (float) (rightEnd - leftStart) * getPercentageByOneSec();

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
				TrimAudioUtil.mRightPercentage = 1 - (mTrimHandlerFirstX
						+ (mTrimHandlerDownX - x) + (float) v
						.getWidth() - (float) leftStart)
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
					float leftWidthByOnSec = TrimAudioUtil.mLeftPercentage * availableValue;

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
					mService.seek((int) newPosition, (mService.getState() == VRPlayer.PLAYER_PLAY_STATE ? true : false));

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

	/**
	 * Set when a touch closed the volume panel, so the rest of that gesture is swallowed until
	 * ACTION_UP.
	 */
	private boolean mConsumeTouchEvent = false;

	/**
	 * Records that the swallowed gesture moved, which lets its final ACTION_UP through.
	 */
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
				dismissDialog(VRSettings.DIALOG_RINGTONE_ID);
			} catch (final IllegalArgumentException e) {

			}
		}
	};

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
    /**
     * Static; set from the intent data in onCreate, or to null when there is no intent.
     * Holds the data URI of the current intent, or null when there is no intent; in MMS mode it is
     * sent back in the 2003 result.
     */
    private static Uri mRecordOnlyData = null;
    /**
     * Static, so the value is shared by every instance; together with nFrmMode and a feature flag
     * it decides whether clip stepping sorts by MIME type first.
     * Read through isRecordOnlyMode, which suppresses the context menu and changes how result code
     * 2000 is answered.
     */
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
     * Set from the FRM extra on every resume: 1 for compose, 3 for quick slot, 2 otherwise; mode 1
     * changes the sort order and 3GPP enabling in listBinding.
     */
    private static int nFrmMode = 0;
    /**
     * Built with this activity and mEventHandler; onCreate registers its broadcast receivers right
     * after construction.
     */
    private VRIntent mVRIntent;
    /**
     * Receives the VRIntent broadcasts, message 50 that places the trim handles once laid out, the
     * save choice of the trim save dialog and the TrimAudioUtil results.
     */
    private Handler mEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 50:
                    setTrimLeftHandler(mProgressbar.getWidth());
                    setTrimRightHandler(mProgressbar.getWidth());
                    break;
                case TrimAudioUtil.TRIM_SAVE_TO_ORIGINAL_FILE:
                case TrimAudioUtil.TRIM_SAVE_AS_NEW_FILE:
                    if (mService != null) {
                        final long duration = mService.getPlayerDuration();
                        final String path = VRUtil.getCurrentPath(getApplicationContext(), mCurrentSelectedId);
                        final int leftMs = (int) (TrimAudioUtil.mLeftPercentage * duration);
                        final int rightMs = (int) (TrimAudioUtil.mRightPercentage * duration);
                        stopPlay();
                        mTrimAudioUtil = TrimAudioUtil.getInstance(getApplicationContext(), mEventHandler);
                        mTrimProgressDialog = createTrimmingDialog();
                        mTrimProgressDialog.show();
                        mTrimAudioUtil.startTrimming(path,
                                msg.what == TrimAudioUtil.TRIM_SAVE_TO_ORIGINAL_FILE, leftMs, rightMs, null);
                    }
                    break;
                case TrimAudioUtil.TRIM_PROGRESS:
                    if (mTrimProgressDialog != null) {
                        mTrimProgressDialog.setProgress(msg.arg1);
                    }
                    break;
                case TrimAudioUtil.TRIM_STARTED_RESULT:
                    if (msg.arg1 == TrimAudioUtil.MediaShare31_API.RESULT_OK) {
                        break;
                    }
                    // A trim that could not start ends like a failed one.
                case TrimAudioUtil.TRIM_COMPLETED:
                case TrimAudioUtil.TRIM_FAILED:
                case TrimAudioUtil.TRIM_CANCELED:
                case TrimAudioUtil.MSG_ERROR:
                    if (mTrimProgressDialog != null && mTrimProgressDialog.isShowing()) {
                        mTrimProgressDialog.dismiss();
                    }
                    mTrimProgressDialog = null;
                    mTrimAudioUtil = null;
                    setTrimMode(false);
                    listBinding();
                    if (msg.what != TrimAudioUtil.TRIM_COMPLETED && msg.what != TrimAudioUtil.TRIM_CANCELED) {
                        VRUtil.showToast(getApplicationContext(),
                                msg.arg1 == TrimAudioUtil.MediaShare31_API.ERROR_NO_SPACE ? R.string.memory_full
                                        : R.string.file_does_not_support_trimming, Toast.LENGTH_SHORT);
                    }
                    break;
                case VRConsts.BroadcastMessage.SD_SCAN_FINISH: // media scan finished
                case VRConsts.BroadcastMessage.FILE_DELETE: // file deleted
                    listBinding();
                    break;
                case VRConsts.BroadcastMessage.FINISH:
                case VRConsts.BroadcastMessage.LOW_BATTERY:
                case VRConsts.BroadcastMessage.SD_BAD_REMOVAL:
                    finish();
                    break;
                case VRConsts.BroadcastMessage.VOLUME_CHANGED: // volume changed
                    mSetVolumeEventHandler.post(mSetVolume);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    private ActionBar mActionBar;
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
                                    .getState() == VRPlayer.PLAYER_PLAY_STATE);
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
                                        mService.getState() == VRPlayer.PLAYER_PLAY_STATE);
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

    /**
     * Set when recording is requested in touch mode, so work deferred to the animation end can
     * tell a record is pending.
     * One-shot flag consumed by doRecord; it is cleared before the call and recording checks, so a
     * repeated call does nothing until it is set again.
     */
    private boolean mNeedToRecord = false;

    /*
     * Runs the voice clip list screen, which switches between a recorder panel and a player panel over
     * a list of recordings and drives playback through a shared VoiceRecorderService. initViews wires
     * every button, seek bar and trim view to this activity or to its listener fields, and sets each
     * view's visibility from the record-only flag and the custom play and volume panel flags.
     * changeMode swaps the panels and stores the mode in mActivityState; entering player mode scrolls
     * the list with getScrollAmount so the chosen row is not covered by the player. The lifecycle
     * methods stop playback and trimming, close dialogs and unregister receivers in a fixed order.
     */

    private Cursor mCursor;

    private ListView       mClipListView;
    /* ProgressBar */
    private TextView       mPlayerTitleView;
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
    private ViewGroup      mTrimController;
    private RelativeLayout mVolumebar;

    private ImageButton    mSkipBackButton;
    private ImageButton    mSkipForwardButton;
    /**
     * Static like mPlayspeedIndex, so the speed button reference outlives a single activity
     * instance.
     * Static, unlike the other buttons, so it outlives any single activity instance.
     */
    private static ImageButton    mPlayspeedButton;
    /**
     * Kept static so the chosen playback speed survives activity recreation; initViews applies it
     * again through setPlayspeed.
     * A paused clip resumes at this speed; playItem passes index 0 for a newly started clip.
     */
    // Play Speed Value
    /**
     * Index 1 means 1.5x, 2 means 2.0x, 3 means 0.5x, and 0 means 1.0x; setPlayspeed stores 0 for
     * any other index.
     */
    static public int   mPlayspeedIndex = 0;

    /**
     * Pixel bottom of the selected list row; getScrollAmount compares it with the top of the
     * player panel and then resets it.
     * The bottom pixel position of the most recently tapped row that started a new clip.
     */
    private int            mCurrentSelectedPositionBottom;
    /**
     * Clip ids in cursor order, rebuilt by createClipArrayList.
     */
    private ArrayList<Long> mVoiceArrayList = new ArrayList<Long>();

    /**
     * Holds the dialog from the most recent createDeleteDialog call; each call replaces it.
     */
    AlertDialog mDeleteDialog;
    AlertDialog mOptionPopupDialog;

    private AlertDialog mLowBattDialog = null;
    private AlertDialog mDrmDialog          = null;
    private AlertDialog mTrimWarningDialog      = null;
    private AlertDialog mTrimSaveDialog      = null;
    private ProgressDialog mTrimProgressDialog = null;
    private TrimAudioUtil mTrimAudioUtil    = null;

    /**
     * Shown only while the trim mode is in a button state; setTrimMode sets its visibility and
     * reads it when choosing focus targets.
     */
    private ImageButton   mTrimButton;
    private ImageView     mTrimBackground;
    private ImageButton   mTrimPlayPauseButton;
    private ImageButton   mTrimStartButton;
    private ImageButton   mTrimCancelButton;

    /**
     * Must run after the content view is set, since every field here comes from findViewById and
     * most listeners point back at this activity.
     */
    private void initViews() {
        VRLog.V("VoiceListActivity", "initViews()");
        mClipListView = findViewById(android.R.id.list);
        mClipListView.setOnCreateContextMenuListener(this);
        mClipListView.setOnItemClickListener(this);
        mClipListView.setOnTouchListener(this);
        // The list shows the android.R.id.empty view by itself when it has no rows.
        mClipListView.setEmptyView(findViewById(android.R.id.empty));
        mVolumebar = findViewById(R.id.vSeekbubble);
        // Touch handling on the volume bubble is wired only when the custom volume panel is in
        // use; the same flag guards every later mVolumebar, mVolCtrl and mVolumeSeekbar call.
        if (VRUtil.hasCustomVolumePanel(this)) {
        mVolumebar.setOnTouchListener(this);
        }
        registerForContextMenu(mClipListView);

        mRecordButton          = findViewById(R.id.control_panel_recorder_recordbtn);
        mRecordButton.setOnClickListener(this);
        mRecordButton.setOnTouchListener(mRecordButtonPressAnimation);
        mRecordButton.setEnabled(true);
        mPlayerLayout          = findViewById(R.id.voice_clip_play_layout);
        mPlayerLayout.setOnTouchListener(this);
        mRecorderLayout        =    (LinearLayout)findViewById(R.id.voice_clip_record_layout);
        mPlayerTitleView       = findViewById(R.id.PlayerTitleTextView);
        mPlayerDurationView    = findViewById(R.id.PlayerFullTimeTextView);
        mPlayerElapsedView     = findViewById(R.id.PlayerPlayTimeTextView);
        mPlayButton            = findViewById(R.id.PlayerPlayImageButton);
        mPreviousButton        = findViewById(R.id.PlayerPrevious_IB);
        mNextButton            = findViewById(R.id.PlayerNext_IB);
        mSkipBackButton        = findViewById(R.id.PlayerSkipBack_IB);
        mSkipForwardButton     = findViewById(R.id.PlayerSkipForward_IB);
        mPlayButton.setOnClickListener(this);
        if (VRUtil.hasCustomPlayPannel(this)) {
        mPreviousButton.setOnClickListener(this);
        mNextButton.setOnClickListener(this);
        mSkipBackButton.setOnClickListener(this);
        mSkipForwardButton.setOnClickListener(this);
        }
        initSkipButton();

        mMmsAttatchButton = findViewById(R.id.MmsAttachImageButton);
        if (mMmsAttatchButton != null) {
            mMmsAttatchButton.setOnClickListener(this);
        }
        mMmsStopButton = findViewById(R.id.MmsPlayerStopImageButton);
        // The MMS stop button takes clicks only in record-only mode, and is shown early only when
        // a service already exists.
        if (isRecordOnlyMode() && mMmsStopButton != null) {
            mMmsStopButton.setOnClickListener(this);
            if (mService != null) {
                mMmsStopButton.setVisibility(View.VISIBLE);
            }
        }
        mMmsPlayButton = findViewById(R.id.MmsPlayerPlayImageButton);
        if (mMmsPlayButton != null) {
            mMmsPlayButton.setOnClickListener(this);
        }
        mIdle_recordController = findViewById(R.id.idle_record);
        mMms_recordController  = findViewById(R.id.mms_record);
        if (!VRUtil.hasCustomPlayPannel(this)) {
        mStopButton            = findViewById(R.id.PlayerStopImageButton);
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

        mTrimButton = findViewById(R.id.TrimIcon);
        mTrimLeftHandle = findViewById(R.id.trim_left_handle);
        mTrimRightHandle = findViewById(R.id.trim_right_handle);
        mTrimBackground = findViewById(R.id.trim_background);
        mTrimLeftEmpty = findViewById(R.id.trim_left_empty);
        mTrimRightEmpty = findViewById(R.id.trim_right_empty);
        mTrimController = findViewById(R.id.trim_control_panel);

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
            mTrimPlayPauseButton = findViewById(R.id.trimPlayPauseButton);
            mTrimStartButton = findViewById(R.id.trimStartButton);
            mTrimCancelButton = findViewById(R.id.trimCancelButton);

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
        mProgressbar            = findViewById(R.id.progressbar);
        mVolumeSeekbar          = findViewById(R.id.vSeekbar);
        mVolumeValue            = findViewById(R.id.volume_state);

        Resources r = this.getResources();
        float roundedCornerX = (r.getDisplayMetrics().widthPixels == 720 && r.getDisplayMetrics().heightPixels == 1280) ?  0.0f : 0.0f;
        float roundedCornerY = (r.getDisplayMetrics().widthPixels == 1280 && r.getDisplayMetrics().heightPixels == 720) ?  6.0f : 0.0f;
        if (VRUtil.hasCustomVolumePanel(this)) {
        mVolumebar.setOnClickListener(this);
        }
        mPlayspeedButton = findViewById(R.id.PlayspeedIcon);
        mPlayspeedButton.setOnClickListener(this);
        // Reapplies the static speed index so a recreated activity shows the speed picked before.
        setPlayspeed(mPlayspeedIndex, false);

        if (VRUtil.hasCustomVolumePanel(this)) {
        mVolCtrl = findViewById(R.id.VolIcon);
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
            HoverPopupWindow.of(mRecordButton).setPopupGravity(12337);
            HoverPopupWindow.of(mPlayButton).setPopupGravity(12337);
            if (!VRUtil.hasCustomPlayPannel(this)) {
            HoverPopupWindow.of(mStopButton).setPopupGravity(12337);
            }
            HoverPopupWindow.of(mMmsPlayButton).setPopupGravity(12337);
            HoverPopupWindow.of(mMmsAttatchButton).setPopupGravity(12337);
            HoverPopupWindow.of(mMmsStopButton).setPopupGravity(12337);
            HoverPopupWindow.of(mPlayspeedButton).setPopupGravity(12595);
            HoverPopupWindow.of(mTrimButton).setPopupGravity(12595);
            if (VRUtil.hasCustomVolumePanel(this)) {
            HoverPopupWindow.of(mVolCtrl).setPopupGravity(12595);
            }
            HoverPopupWindow.of(mTrimPlayPauseButton).setPopupGravity(12337);
            HoverPopupWindow.of(mTrimStartButton).setPopupGravity(12337);
            HoverPopupWindow.of(mTrimCancelButton).setPopupGravity(12337);
            if (VRUtil.hasCustomPlayPannel(this)) {
                HoverPopupWindow.of(mPreviousButton).setPopupGravity(12337);
                HoverPopupWindow.of(mNextButton).setPopupGravity(12337);
                HoverPopupWindow.of(mSkipBackButton).setPopupGravity(12337);
                HoverPopupWindow.of(mSkipForwardButton).setPopupGravity(12337);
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
        } catch (NoSuchMethodError e){
            VRLog.V("VoiceListActivity", "this model has no IRMotion");
        }

        if(VRUtil.isWakeLock()) {
            VRUtil.setWakeLock(this, VRUtil.DISABLE_WAKELOCK);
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
        // The delete and rename dialogs stay open, not dismissed, so their instances and fields
        // stay for later use.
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

    /*
     * Lists the recorded audio clips from the media store and plays a chosen clip through a static
     * recorder service that all instances share. onResume reads the current intent to pick the normal
     * or record-only controller layout and a numeric launch mode. If no service is bound it finishes
     * with a result; otherwise it syncs the player panel, progress, trim state and any open rename or
     * delete dialog with the service. listBinding loads mCursor into the list adapter, and
     * createClipArrayList and playItem move that cursor under mSynchronizedKey. Tapping a row pauses
     * or resumes the clip that is already playing, or calls playItem, which stops the old clip, stores
     * the new id in the service, checks OMA DRM and only then starts playback.
     */
    /**
     * Cleared on every resume; while it is true, onItemClick ignores taps.
     * Set true when back leaves the screen, and false when back only ended trim mode or stopped
     * playback.
     */
    private static boolean mGotoMainByBackkey = false;
    private VRDRMUtil mDRMUtil = new VRDRMUtil(this);
    /**
     * In either seekbar mode, onResume queues handler message 50 after 200 ms.
     */
    // start - trimming function
    /**
     * isTrimming is true only while mActivityState is 1 and this is one of the two SHOW_SEEKBAR
     * values.
     */
    private Trim_mode mTrimMode = Trim_mode.TRIM_SHOW_BUTTON;
    /**
     * Starts at -1 and is set by playItem; the popup's OK listener reads it when clicked, not when
     * the popup is built.
     */
    private int mDrmPopupType = -1;
    
    /**
     * Menu kept from the last prepare pass, so onPrepareOptionsMenu can hand it to super.
     */
    private Menu mMenu = null;

    /**
     * Guards the cursor position moves in createClipArrayList and playItem so they cannot
     * interleave.
     */
    private Object mSynchronizedKey = new Object();

    /**
     * While true, onItemClick returns before doing anything.
     */
    private boolean isRecordButtonClicked = false;
    
    @Override
    protected void onResume() {
        VRLog.V("VoiceListActivity", "onResume()");
        super.onResume();
        // Clears the back-key flag so list taps work again after returning to this screen.
        mGotoMainByBackkey = false;
        // The static button is looked up again so it refers to this instance's layout.
        mPlayspeedButton = findViewById(R.id.PlayspeedIcon);
        mVRIntent.registerBroadcastReceiverSip(true);
        // The platform may lack registerIRMotion; catching NoSuchMethodError lets resume go on
        // with only a log line.
        try {
        } catch (NoSuchMethodError err) {
            VRLog.V("VoiceListActivity", "this model has no IRMotion");
        }
        
        Intent intent = getIntent();
        if (intent != null) {
            // These values come from whatever intent is current, including one stored by
            // onNewIntent.
            mRecordOnlyData = intent.getData();
            isMmsMode = intent.getBooleanExtra("isForMMS", false);

            // The record-only layout is used only when the MMS controller exists in this layout;
            // otherwise the idle controller is shown.
            if (isRecordOnlyMode() && mMms_recordController != null) {
                mIdle_recordController.setVisibility(View.GONE);
                mMms_recordController.setVisibility(View.VISIBLE);
                
                if (mService != null && (mService.isPaused() || mService.isPlaying())) {
                    if (mRecordOnlyData == null) {
                        /* only play pause (not compose) case */
                        mService.stopPlay();
                    } else {
                        /* compose case : clear the data of the intent */
                        intent.setData(null);
                        // Writing back the cleared intent means the next resume reads null data
                        // and, if the clip is still playing or paused, stops it.
                        setIntent(intent);
                    }
                }
            } else {
                mIdle_recordController.setVisibility(View.VISIBLE);
                if (mMms_recordController != null) {
                    mMms_recordController.setVisibility(View.GONE);
                }
            }
        
            /* 1 : compose, 2 : normal, 3 : quick slot */
            FrmMode = intent.getStringExtra("FRM");
            // For example, "FRM_MMS" gives 1, "FRM_QUICK" gives 3, and a missing or other value
            // gives 2.
            if (FrmMode != null && FrmMode.equals("FRM_MMS")) {
                nFrmMode = 1;
            }
            else if(FrmMode != null && FrmMode.equals("FRM_QUICK")) {
                nFrmMode = 3;
            }
            else {
                nFrmMode = 2;
            }
            
            if(nFrmMode == 3) {
                boolean mFromApp = intent.getBooleanExtra("isFromApp", false);
                if(mFromApp == true) {
                    // The id is resolved from the intent's data URI, and playback starts only for
                    // a positive id with a bound service.
                    mCurrentSelectedId = VRUtil.getCurrenId(getApplicationContext(), mRecordOnlyData);
                    if (mCurrentSelectedId > 0 && mService != null) {
                        playItem(true);
                        setFilenameAndDuration();
                        if (isRecordOnlyMode()) {
                            /* do nothing */
                        }
                        setTrimMode(false);
                        // getIntent now returns null, so a later resume takes the no-intent branch
                        // and does not play this clip again.
                        setIntent(null);
                    }
                }
            }
        } else {
            // Without an intent there is no record-only data, and the layout depends on
            // isRecordOnlyMode alone.
            mRecordOnlyData = null;
            if (isRecordOnlyMode() && mMms_recordController != null) {
                mIdle_recordController.setVisibility(View.GONE);
                mMms_recordController.setVisibility(View.VISIBLE);
            } else {
                mIdle_recordController.setVisibility(View.VISIBLE);
                if (mMms_recordController != null) {
                    mMms_recordController.setVisibility(View.GONE);
                }
            }
        }

        // With no service nothing can play, so the activity closes with result 2003; in MMS mode
        // the data and FRM extra go back with it.
        if (mService == null) {
            if (isMmsMode) {
                Intent intentForActivity = new Intent();
                intentForActivity.setData(mRecordOnlyData);
                intentForActivity.putExtra("FRM", FrmMode);
                setResult(VRConsts.RecorderCommand.SERVICE_RESTART, intentForActivity);
            } else {
                setResult(VRConsts.RecorderCommand.SERVICE_RESTART);
            }
            finish();
            VRLog.secD("VoiceListActivity", "onResume() END");
        } else { 
            /* 1002 : recording, 1003 : recording paused */
            if (mService.getMediaRecorderState() == VRConsts.MediaRecorderState.RECORDING 
                    || mService.getMediaRecorderState() == VRConsts.MediaRecorderState.PAUSED) {
                if (isRecordOnlyMode()) {
                    setResult(VRConsts.RecorderCommand.RECORDING);
                } else {
                    Intent listintent = new Intent(VoiceListActivity.this, VoiceRecorderMainActivity.class);
                    listintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(listintent);
                }
                finish();
            }
            mService.hideNotification();
            // Registers this instance so player-state callbacks reach the activity now on screen.
            mService.setOnPlayerStateChangedObserver(this);
    
            if (mActivityState == 1) {
                // If the selected file no longer exists, or the service has stopped, the player is
                // released and the screen goes back to idle.
                if(checkFileExist() && (mService == null || mService.isPlaying() || mService.isPaused())) {
                    if (mService != null && mService.isPlaying()) {
                        setPauseButton();
                    } else {
                        setPlayButton();
                    }
                    mListAdapter.notifyDataSetChanged();
                    setTrimMode(TrimAudioUtil.wasTrimming);
                } else {
                    mService.release();
                    changeMode(0);
                }
            } else if (mActivityState == 0) {
                // The screen is idle but the service still has a clip playing or paused, so the
                // panel switches to playing mode to match it.
                if (mService != null && (mService.isPlaying() || mService.isPaused())) {
                    initProgress();
                    changeMode(1);
                    if (mService.isPlaying()) {
                        setPauseButton();
                    } else {
                        setPlayButton();
                    }                
                    mTrimButton.setVisibility(View.VISIBLE);
                    mListAdapter.notifyDataSetChanged();
                    setTrimMode(TrimAudioUtil.wasTrimming);
                } else {
                    // The recorder layout is hidden when the device has its own play panel, unless
                    // the screen is in record-only mode.
                    if (VRUtil.hasCustomPlayPannel(this) && !isRecordOnlyMode()) {
                        mRecorderLayout.setVisibility(View.GONE);
                    } else {
                        mRecorderLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Title, progress and volume are refreshed on every resume, whatever the state.
            setFilenameAndDuration();
            setProgress(true);
            setVolume();

            if (mService != null && (mService.isPlaying() || mService.isPaused())) {
                // Syncs the selection to the service's clip so the highlighted row matches what is
                // playing.
                mCurrentSelectedId = mService.getCurrentPlayingId();
            }
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
            if (mRecordButton != null) {
                mRecordButton.setEnabled(true);
            }
            
            if (mRenameDialog != null && mRenameDialog.isShowing()) {
                // The typed text is saved, the dialog is rebuilt, and the text is restored. This
                // relies on createRenameDialog setting a new VRDialog.medit.
                String defaultName = VRDialog.medit.getText().toString().trim();
                mRenameDialog.dismiss();
                VRDialog.medit = null;
                createRenameDialog().show();
                VRDialog.medit.setText(defaultName);
                if (mVRIntent.isSipVisible) {
                    // The keyboard is shown after 300 ms if it was visible; the catch covers medit
                    // being null by the time this runs.
                    VRDialog.medit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(VRDialog.medit, 0);
                            } catch (NullPointerException e) {
                                VRLog.E("VoiceListActivity", e.getMessage());
                            }
                        }
                    }, 300);
                }
            }
            
            if (mTrimMode == Trim_mode.TRIM_FOA_SHOW_SEEKBAR || mTrimMode == Trim_mode.TRIM_SHOW_SEEKBAR) {
                mEventHandler.sendEmptyMessageDelayed(50, 200);
            }
            if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                // The delete dialog is rebuilt in the same way, so it uses this instance's state.
                mDeleteDialog.dismiss();
                createDeleteDialog().show();
            }
            VRLog.secD("VoiceListActivity", "onResume() END");
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Without this, getIntent would still return the launch intent, and onResume, which runs
        // next, would read stale data and extras.
        setIntent(newIntent);
        super.onNewIntent(newIntent);
    }

    private boolean checkFileExist() {
        // Any return code other than FUNC_RETURN_CORRECT, including one for a path that cannot be
        // resolved, counts as a missing file.
        String path = VRUtil.getCurrentPath(this, mCurrentSelectedId);
        if (VRUtil.isExistFile(path) == VRUtil.FUNC_RETURN_CORRECT) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Closes the old cursor, queries external audio with VRUtil's selection, newest first, and
     * attaches a new adapter. If the query fails it starts the no-SD screen, finishes, and returns
     * false.
     */
    private boolean listBinding() {
        VRLog.V("VoiceListActivity", "listBinding E");
        if ((mCursor != null) && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
        
        StringBuilder selQuery = VRUtil.getListQuery();
        String selection = selQuery.toString();
        
        // The query itself fetches all columns; these five are only handed to the adapter along
        // with the three target views.
        String[] cols = new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION , MediaStore.Audio.Media.DATA
        };
        
        int[] to = new int[] {
            R.id.topLabel, R.id.bottomLabel, R.id.bottomRightLabel
        };
        
        StringBuilder orderBy = new StringBuilder();
        if (Feature.FLAG_CHECK_KOR_NOTSUPPORT_OMA) {
            // In compose mode with the flag set, rows are sorted by type first (amr, then mp4,
            // then 3gpp, then others) and newest first within each type.
            if (isMmsMode && nFrmMode == 1) {
                orderBy.append(" (case mime_type when 'audio/amr' then '1' when 'audio/mp4' then '2' when 'audio/3gpp' then '3' else '9' end), ");
            }
        }
        orderBy.append(MediaStore.Audio.Media.DATE_MODIFIED).append(" DESC");
        String order = orderBy.toString();
                
        try {
            // A query that throws leaves mCursor unassigned, so the null check below sends the
            // user to the no-SD screen.
            mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, order);
        } catch (SQLiteException e) {
            VRLog.E("VoiceListActivity", "listBinding - SQLiteException :" + e);
            if ((mCursor != null) && !mCursor.isClosed()) {
                mCursor.close();
                mCursor = null;
            }
        } catch (UnsupportedOperationException ex) {
            VRLog.E("VoiceListActivity", "listBinding - UnsupportedOperationException :" + ex);
            if ((mCursor != null) && !mCursor.isClosed()) {
                mCursor.close();
                mCursor = null;
            }
        }
        if (mCursor == null) {
            VRLog.E("VoiceListActivity", "listBinding() : cursor null");
            VRIntent.startNoSdActivity(this);
            finish();
            return false;
        } else if (mCursor != null) {
            mListAdapter = new VRSimpleCursorAdapter(this, R.layout.listrow_voiceclip_playstate_item, VRUtil.LIST_TYPE_ALL, mCursor, cols, to);
            // Compose mode with the flag turns off 3GPP entries; onItemClick reads this flag to
            // decide whether to show a toast for disabled rows.
            if (Feature.FLAG_CHECK_KOR_NOTSUPPORT_OMA && nFrmMode == 1) {
                mListAdapter.set3GPPEnabled(false);
            } else {
                mListAdapter.set3GPPEnabled(true);
            }
            mClipListView.setAdapter(mListAdapter);           
        }
        return true;
    }
    
    /**
     * Rebuilds the id list from column 0 of each row. An empty cursor gives an empty list, and a
     * closed cursor is set to null while the list stays as it was.
     */
    private void createClipArrayList() {
        if (mCursor == null) {
            VRLog.E("VoiceListActivity", "mCursor is null!");
        } else if (mCursor.isClosed()) {
            VRLog.E("VoiceListActivity", "mCursor is closed");
            mCursor = null;
        } else {
            if (!mVoiceArrayList.isEmpty()) {
                mVoiceArrayList.clear();
            }
            synchronized (mSynchronizedKey) {
                // The cursor is left past the last row afterwards; its earlier position is not
                // restored.
                mCursor.moveToFirst();
                for (int i = 0; i < mCursor.getCount(); i++) {
                    long id = mCursor.getLong(0);
                    mVoiceArrayList.add(Long.valueOf(id));
                    mCursor.moveToNext();
                }
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // During a call the tap is refused with a toast; if a different clip is paused, it is
        // stopped first.
        if (!VRUtil.isCallIdle(getApplicationContext())) {
            VRUtil.showToast(getApplicationContext(), R.string.no_play_during_call, Toast.LENGTH_SHORT);
            if(mService != null && mService.getCurrentPlayingId() != id) {
                if (mService.isPaused()) {
                    mService.stopPlay();
                }
            }
            return;
        }
        if (isRecordButtonClicked || mGotoMainByBackkey) {
            return;
        }

        // A disabled row never plays. The suggestion toast is shown only outside trimming when
        // 3GPP is disabled, and in compose mode with the flag it is only logged.
        if (!view.isEnabled()) {
            if (!isTrimming() && !mListAdapter.get3GPPEnabled()) {
                if (Feature.FLAG_CHECK_KOR_NOTSUPPORT_OMA && nFrmMode == 1) {
                    VRLog.D("VoiceListActivity", "Can not attach 3ga or m4a file");
                } else {
                    VRUtil.showToast(getApplicationContext(), R.string.share_via_messaging_suggestion, Toast.LENGTH_SHORT);
                }
            }
            return;
        }
        hideVolumePanel();
        
        // The same clip playing is paused, the same clip paused resumes at the saved speed, and
        // any other clip starts fresh through playItem.
        mCurrentSelectedId = id;
        if (mService != null) {
            if (mService.getCurrentPlayingId() == id && mService.isPlaying()) {
                mService.pausePlay();
            } else if (mService.getCurrentPlayingId() == id && mService.isPaused()) {
                setPlayspeed(mPlayspeedIndex, true);
                mService.resumePlay();
            } else {
                mCurrentSelectedPositionBottom = view.getBottom();
                playItem(true);
                setFilenameAndDuration();
                if (isRecordOnlyMode()) {
                    /* do nothing */
                }
                else if (mMenu != null) {
                    // Replaces menu group 0 with the recorder clip-list menu for the new clip.
                    mMenu.removeGroup(0);
                    int menuresId = R.menu.clip_list_recorder;
                    getMenuInflater().inflate(menuresId, mMenu);
                }
                setTrimMode(false);
            }
        }
        
        // Panel buttons are refreshed in every case, even when no service is bound.
        initPanelButtonState();
    }

    private void setFilenameAndDuration() {
        // Reads the title and duration of the current clip from the media store and shows them.
        // For example, id 42 gives the selection "_id=42"; if no row is found, the views stay
        // unchanged.
        long durationInMsec = -1;
        String titleName = null;
        int titleColumnIndex;
        int durationColumnIndex;
        long currentId;
        
        if (mService == null) {
            currentId = mCurrentSelectedId;
        } else {
            // The service's playing id takes priority over the local selection whenever a service
            // is bound.
            currentId = mService.getCurrentPlayingId();
        }
        String selection = MediaStore.Audio.Media._ID + "=" + currentId; 
        
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

                titleName = cursor.getString(titleColumnIndex);
                durationInMsec = cursor.getLong(durationColumnIndex);

                VRLog.V("VoiceListActivity", "setFilenameAndDuration() : ");

                mPlayerTitleView.setText(titleName);
                mPlayerDurationView.setText(hmsConvert(durationInMsec));
                if (mService != null) {
                    mService.setSelectedFileName(titleName);
                }
            }
            cursor.close();
        }
    }

    /**
     * The order matters: reset progress and speed, enter playing mode, choose the id, stop the old
     * clip, reset the path, store the new id, check DRM, then start. If the start fails, playback
     * is stopped and the path reset.
     */
    private void playItem(boolean playDirectly) {
        if (mService == null) {
            return;
        }
        initProgress();
        setPlayspeed(0, false);
        
        changeMode(1);
        
        // Record-only mode with no selection uses the first row, but only if it is AMR. For
        // example, a first row of audio/3gpp returns the screen to idle without playing.
        if (isRecordOnlyMode() && mCurrentSelectedId < 0) {
            if (mCursor == null || mCursor.isClosed() || mCursor.getCount() <= 0) {
                changeMode(0);
                return;
            }
            
            synchronized (mSynchronizedKey) {
                // The adapter's cursor position is saved and restored so this lookup does not
                // disturb it.
                int pos = mCursor.getPosition();
                
                /* only compose AMR */
                mCursor.moveToFirst();
                if (!mCursor.getString(mCursor.getColumnIndex("mime_type")).equals("audio/amr")) {
                    changeMode(0);
                    return;
                }
    
                mCurrentSelectedId = mCursor.getLong(0);
                mCursor.moveToPosition(pos);
            }
        }
        
        // The old clip is stopped before the path and id change, so it cannot keep playing under
        // the new id.
        mService.stopPlay();
        mService.resetPath();
        mService.setCurrentPlayingId(mCurrentSelectedId);

        // Drm check
        String path = VRUtil.getCurrentPath(this, mService.getCurrentPlayingId());
        // A failed DRM info update shows popup type 31. Any type other than 30 shows a popup and
        // returns; types 32 and 36 can still start playback from the popup's OK button.
        if (path != null && mDRMUtil.checkIsOMADrm(path)) {
            if (!mDRMUtil.updateOMADRMInfo(path)) {
                VRLog.D("VoiceListActivity", "playItem() : DRM information error.");
                mDrmPopupType = 31;
                createDRMPopup();
                return;
            }

            mDrmPopupType = mDRMUtil.setDrmMsgPopup();
            VRLog.D("VoiceListActivity", "playItem() - mDrmPopupType : " + mDrmPopupType);                
            // 30 : playable without popup
            if (30 != mDrmPopupType) {
                createDRMPopup();
                return;
            }
        }
        // The clip URI is the external audio URI with the id appended, for example
        // .../audio/media/42 for id 42.
        if (!mService.startPlay(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mService.getCurrentPlayingId()), playDirectly)) {
            stopPlay();
            mService.resetPath();
        }
    }

    private void createDRMPopup() {
        int leftBtn = android.R.string.ok;
        int rightBtn = 0;
        boolean btnEnable = false;

        // Types 32, 34 and 36 get OK and Cancel, and types 33, 35 and 37 get OK only; any other
        // type keeps the defaults set above.
        if (mDrmPopupType == 32
                || mDrmPopupType == 36
                || mDrmPopupType == 34) {
            leftBtn = android.R.string.ok;
            rightBtn = android.R.string.cancel;
            btnEnable = true;
        } else if (mDrmPopupType == 33
                || mDrmPopupType == 35
                || mDrmPopupType == 37) {
            leftBtn = android.R.string.ok;
            btnEnable = false;
        }

        String popupStr = mDRMUtil.getPopupString(mDrmPopupType);
        VRLog.D("VoiceListActivity", "createDRMPopup() - pop up String :");

        AlertDialog.Builder popup = new AlertDialog.Builder(VoiceListActivity.this);
        popup.setMessage(popupStr);
        popup.setPositiveButton(leftBtn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Types 32 and 36 start playback of the selected clip directly, without
                        // repeating the DRM check. Types 33, 35 and 37 only dismiss, and 34
                        // dismisses and then opens the browser through mDRMUtil.
                        switch (mDrmPopupType) {
                            case 32:
                            case 36:
                                if (mService != null) {
                                    VRLog.D("VoiceListActivity", "createPopup() - yes, play it");
                                    mService.startPlay(
                                            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                    mCurrentSelectedId)
                                            , true);
                                }
                                break;
                            case 33:
                            case 35:
                            case 37:
                                mDrmDialog.dismiss();
                                break;
                            case 34:
                                mDrmDialog.dismiss();
                                mDRMUtil.launchBrowser();
                                break;
                            default:
                                break;

                        }
                    }
                });
        if (btnEnable) {
            popup.setNegativeButton(rightBtn ,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mDrmDialog.dismiss();
                        }
                    });
        }

        // The dialog is kept in mDrmDialog so both button listeners can dismiss it.
        mDrmDialog = popup.create();
        mDrmDialog.show();
    }

    private void initProgress() {
        // While trimming, the bar starts at the left trim mark and the elapsed time is that share
        // of the clip. For example, progress 288 with a 60000 ms duration gives 288*60000/576 =
        // 30000 ms; with no service the duration is 0, so it shows zero.
        if (isTrimming()) {
            long mMaxDuration = 0;
            if (mService != null) {
                mMaxDuration = mService.getPlayerDuration();
            }
            VRLog.E("VoiceListActivity", "isTrimming initProgress");
            long progressValue = getProgressFromPercentage(TrimAudioUtil.mLeftPercentage);
            mProgressbar.setProgress((int) progressValue);
            // 576 : full range of the progress bar
            mPlayerElapsedView.setText(hmsConvert(progressValue * mMaxDuration / 576L));
            VRLog.E("VoiceListActivity", "isTrimming initProgress value:" + progressValue);
            VRLog.E("VoiceListActivity", "isTrimming initProgress time:" + hmsConvert(progressValue * mMaxDuration / 576L));
        } else {
            VRLog.E("VoiceListActivity", "isTrimming initProgress 0");
            // Outside trimming, the bar and elapsed time go back to zero and isFirst is set again.
            mProgressbar.setProgress(0);
            mPlayerElapsedView.setText(hmsConvert(0L));
            isFirst = true;
        }
    }

    /*
     * Drives a recording list and player screen. It plays, pauses, seeks, trims, steps between clips
     * and records, all through a shared VoiceRecorderService, with progress mapped onto a 576-step
     * bar. Clicks arrive in onClick, which checks the view against each button in turn and calls the
     * service and the helper methods. setProgress turns the service's position and duration into bar
     * and elapsed-time updates and clamps them to the trim range. A custom volume panel is shown by
     * setVolume plus showVolumePanel and hides itself through a delayed runnable. Buttons dimmed
     * during processing are re-enabled by a delayed message to mButtonUIUpdateHandler.
     */
    /**
     * First visible list position, captured before the layout is rebuilt.
     */
    private int mCurrentTopItem = 0;

    // This MUST matching player's state
    /**
     * Last state code received in OnPlayerStateChanged.
     */
    private int mPlayerEventState = 0;
    /**
     * -1 means nothing is selected; the value is saved and restored under "current_selected_id".
     * -1 means nothing is selected; in record-only mode, playItem then picks the first row itself.
     * Id of the clip being played; getPreviousId and getNextId step from it, and the trim path
     * resolves its file path from it.
     * -1 means no recording is chosen; createRenameDialog fills it from the service or VRUtil when
     * it is still -1.
     * Media store id of the row the context menu acted on; -1 means none, and callers then fall
     * back to the playing id or VRUtil's saved id.
     * -1 means no selection; changePreNextButtonState compares it with column 0 of the cursor's
     * first and last rows.
     */
    private long mCurrentSelectedId = -1; // -1, no item selected
    private boolean isVolumeBarShow = false;

    /**
     * Last elapsed text written, so setProgress skips setText when the formatted time hasn't
     * changed.
     */
    private String mTextTimeElapsedOld = "";

    /**
     * Created in a field initializer, so it is bound to the looper of the thread that constructs
     * the activity. Message 3070 un-dims the buttons, and other messages are ignored.
     * Message 3070 is sent 600 ms after a previous or next click, or 150 ms after a skip click, to
     * undo setButtonDimmedWhileProcessing(true).
     * Built without a Looper argument, so it runs on the thread that creates the activity; message
     * 3070 undims the panel, and dimming removes any pending 3070 so an old undim cannot end a new
     * dim early.
     */
    private Handler mButtonUIUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Re-enable the buttons dimmed after a click
                case VRConsts.UIUpdate.BUTTON_ENABLE:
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
     * Focus from the volume control is routed to the seek bar.
     */
    private void showVolumePanel() {
        if (VRUtil.hasCustomVolumePanel(this)) {
            VRLog.V("VoiceListActivity", "showVolumePanel()");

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
            setResult(VRConsts.RecorderCommand.ATTACH, new Intent().setData(mService.getContentURI()));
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
                    long trimEnd = 0;
                    long duration = mService.getPlayerDuration();
                    long progressTime = 0;

                    trimEnd = (long) (TrimAudioUtil.mRightPercentage * duration);
                    progressTime = (duration * mProgressbar.getProgress()) / 576L;
                    mPlayerDurationView.setText(hmsConvert(trimEnd));

                    if (progressTime < trimEnd) {
                        // The speed is reapplied before each resume so it holds after a pause.
                        setPlayspeed(mPlayspeedIndex, true);
                        mService.resumePlay();
                    } else {
                        long trimStart = 0;

                        trimStart = (long) (TrimAudioUtil.mLeftPercentage * duration);
                        mService.seek((int) trimStart, false);
                        setProgress(false);
                        mPlayerElapsedView.setText(hmsConvert(trimStart));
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
                mButtonUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE,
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
                mButtonUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE,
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
            mButtonUIUpdateHandler.sendEmptyMessageDelayed(VRConsts.UIUpdate.BUTTON_ENABLE,
                    150L);

            // Event states 2 and 4 end the branch without seeking, after the dimming above.
            if (mPlayerEventState == VRPlayer.PLAYER_EVENT_STOPPED
                    || mPlayerEventState == VRPlayer.PLAYER_EVENT_COMPLETE) {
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
                case VRSettings.VR_INTERVAL_10S:
                    position += 10000L;
                    break;
                case VRSettings.VR_INTERVAL_30S:
                    position += 30000L;
                    break;
                case VRSettings.VR_INTERVAL_60S:
                    position += 60000L;
                    break;
                }
            }

            if (view.getId() == mSkipBackButton.getId()) {
                switch (interval) {
                case VRSettings.VR_INTERVAL_10S:
                    position -= 10000L;
                    break;
                case VRSettings.VR_INTERVAL_30S:
                    position -= 30000L;
                    break;
                case VRSettings.VR_INTERVAL_60S:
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

            if (result != TrimAudioUtil.MediaShare31_API.RESULT_OK) {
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
            if (state == VRSettings.VR_SHOW_TRIM_WARNING_DIALOG_OFF) {
                setTrimMode(true);
            } else {
                mTrimWarningDialog = VRDialog.createTrimWarningDialog(this);
                if (mTrimWarningDialog != null) {
                    mTrimWarningDialog.show();
                    TwCheckBox cb = mTrimWarningDialog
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
                                        TwCheckBox cb = mTrimWarningDialog
                                                .findViewById(R.id.check_warning_show_again);
                                        if (cb.isChecked()) {
                                            VRSettings.setShowTrimWarningDialog(VRSettings.VR_SHOW_TRIM_WARNING_DIALOG_OFF);
                                        } else {
                                            VRSettings.setShowTrimWarningDialog(VRSettings.VR_SHOW_TRIM_WARNING_DIALOG_ON);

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

    /*
     * Runs the recordings list screen. It handles hardware keys and back navigation, reacts to player
     * events from the recorder service, switches the play controls between play and pause icons,
     * builds the options menu from the list and play state, and starts the share, upload, download,
     * delete, settings and rename flows. The idle/playing value in mActivityState is read by almost
     * every handler; player start calls changeMode(1) and stopPlay calls changeMode(0). Playback goes
     * through the static mService. Trim bounds live in static percentages on TrimAudioUtil, which back
     * navigation resets.
     */
    private boolean sVoiceCapable = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are taken here only when the device has a custom volume panel, playback is
        // active and all_sound_off is not 1; then the panel shows and the volume steps by one.
        // With a custom panel but idle playback, the key is not consumed and super is never
        // called, so false is returned.
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (VRUtil.hasCustomVolumePanel(this) == true) {
                    // getInt returns the default 0 when the setting is absent, so a missing
                    // setting counts as sound on.
                    if ((mActivityState != 0)&&(1 != Settings.System.getInt(
                                    getContentResolver(), "all_sound_off", 0))) {
                        consumed = true;
                        showVolumePanel();
                        adjustVolume(AudioManager.ADJUST_RAISE);
                    }
                    break;
                }
                // without a custom volume panel, falls through to the menu/default handling

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (VRUtil.hasCustomVolumePanel(this) == true) {
                    if ((mActivityState != 0)&&(1 != Settings.System.getInt(
                                    getContentResolver(), "all_sound_off", 0))) {
                        consumed = true;
                        showVolumePanel();
                        adjustVolume(AudioManager.ADJUST_LOWER);
                    }
                    break;
                }
                // without a custom volume panel, falls through to the menu/default handling

            case KeyEvent.KEYCODE_MENU:
                // Hides the panel and invalidates the menu so onPrepareOptionsMenu rebuilds it for
                // the current state before default key handling runs.
                hideVolumePanel();
                invalidateOptionsMenu();
                // falls through to the default handling

            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Back works in tiers: leave trim mode first, then stop playback, and only then leave the
        // screen. Leaving trim sets the static bounds to 0 and 1, the whole clip, so the next trim
        // starts from the full recording.
        if (isTrimming()) {
            setTrimMode(false);
            hideVolumePanel();
            mGotoMainByBackkey = false;
            TrimAudioUtil.mLeftPercentage = 0f;
            TrimAudioUtil.mRightPercentage = 1f;

        } else if (isRecordOnlyMode()) {
            // In record-only mode, a back press while playing or paused only stops playback; the
            // next press returns RESULT_CANCELED and closes.
            if (mService != null && (mService.isPlaying() || mService.isPaused())) {
                stopPlay();
                mGotoMainByBackkey = false;
                return;
            }
            setResult(RESULT_CANCELED);
            mGotoMainByBackkey = true;
            super.onBackPressed();
        } else {
            // While playing, back only stops playback. When idle it still calls stopPlay, which
            // clears the service path and wake lock, then brings the main activity forward;
            // CLEAR_TOP removes the activities stacked above it.
            if (mActivityState == 1) {
                stopPlay();
                mGotoMainByBackkey = false;
                return;
            }
            stopPlay();
            mGotoMainByBackkey = true;
            if (!isRecordOnlyMode()) {
                Intent startAudioRecodrMain = new Intent(VoiceListActivity.this, VoiceRecorderMainActivity.class);
                startAudioRecodrMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startAudioRecodrMain);
            }
    
            super.onBackPressed();
        }

    }

    /**
     * Splits milliseconds into hours, minutes and seconds, truncating the sub-second part.
     * Example: 3,725,000 gives sec 3725, min 62, hrs 1; then sec becomes 3725-3720=5 and min
     * becomes 62-60=2, giving "1:02:05". Under an hour the hours are dropped: 65,000 gives
     * "01:05".
     */
    private String hmsConvert(long value) {
        long sec_temp;
        long min_temp;
        long hrs_temp;

        sec_temp = value / 1000;
        min_temp = sec_temp / 60;
        hrs_temp = min_temp / 60;
        sec_temp -= min_temp * 60;
        min_temp -= hrs_temp * 60;

        if (hrs_temp > 0) {
            return String.format("%d:%02d:%02d", hrs_temp, min_temp, sec_temp);
        } else {
            return String.format("%02d:%02d", min_temp, sec_temp);
        }
    }

    /**
     * Records the event code, then updates the UI for it: 0 started, 3 paused, 2 stopped, 4
     * complete, 5 trim end. Pending message 0 on ProgressHandler is cancelled on start, on code 1
     * and on trim end, and is posted 500 ms after a stop. Seek bar and list updates guarded by
     * isPressed are skipped while the user holds the bar, so the held position is left alone.
     */
    @Override
    public void OnPlayerStateChanged(int state) {
        mPlayerEventState = state;
        switch (state) {
            case VRPlayer.PLAYER_EVENT_STARTED: // started
                VRLog.D("VoiceListActivity", "OnPlayerStateChanged: PLAYER_EVENT_STARTED");
                ProgressHandler.removeMessages(0);
                changeMode(1);
                if (mTrimWarningDialog != null && mTrimWarningDialog.isShowing()) {
                    mTrimWarningDialog.dismiss();
                    mTrimWarningDialog = null;
                }
                setPauseButton();
                mListAdapter.notifyDataSetChanged();
                // Wake lock mode 0 in record-only mode and 1 otherwise; pause, stop and complete
                // all switch it to mode 2.
                int wakelock_mode = (isRecordOnlyMode()) ? VRUtil.DIM_WAKELOCK : VRUtil.PARTIAL_WAKELOCK;
                VRUtil.setWakeLock(this, wakelock_mode);
                break;

            case VRPlayer.PLAYER_EVENT_ELAPSED:
                ProgressHandler.removeMessages(0);
                setProgress(false);
                break;

            case VRPlayer.PLAYER_EVENT_PAUSED: // paused
                VRLog.D("VoiceListActivity", "OnPlayerStateChanged: PLAYER_EVENT_PAUSED");
                setPlayButton();
                mListAdapter.notifyDataSetChanged();
                VRUtil.setWakeLock(this, VRUtil.DISABLE_WAKELOCK);
                break;
            case VRPlayer.PLAYER_EVENT_STOPPED: // stopped
                VRLog.D("VoiceListActivity", "OnPlayerStateChanged: PLAYER_EVENT_STOPPED");
                ProgressHandler.sendEmptyMessageDelayed(0, 500);
                if (!mProgressbar.isPressed()) {
                    setVolume();
                    hideVolumePanel();
                    // Invalidated rather than changed, so the list views treat the whole data set
                    // as no longer valid.
                    mListAdapter.notifyDataSetInvalidated();
                }
                isFirst = true;
                VRUtil.setWakeLock(this, VRUtil.DISABLE_WAKELOCK);

                break;
            case VRPlayer.PLAYER_EVENT_COMPLETE: // complete
                VRLog.D("VoiceListActivity", "OnPlayerStateChanged: PLAYER_EVENT_COMPLETE");

                if (!mProgressbar.isPressed()) {
                    // On completion the bar goes to the right trim bound, converted from a
                    // percentage to a progress value, when trimming; otherwise it is set to the
                    // fixed value 576 and redrawn.
                    if (isTrimming()) {
                        int endPos = (int) getProgressFromPercentage(TrimAudioUtil.mRightPercentage);
                        mProgressbar.setProgress(endPos);
                    } else {
                        mProgressbar.setProgress(576);
                        mProgressbar.invalidate();
                    }
                    mListAdapter.notifyDataSetChanged();
                }
                isFirst = true;
                VRUtil.setWakeLock(this, VRUtil.DISABLE_WAKELOCK);
                break;
                
            case VRPlayer.PLAYER_EVENT_END_POSITION: // trim playback reached its end
                ProgressHandler.removeMessages(0);
                if (!mProgressbar.isPressed()) {
                    int endPos = (int) getProgressFromPercentage(TrimAudioUtil.mRightPercentage);
                    mProgressbar.setProgress(endPos);
                }
                
                break;
            default:
                break;
        }
    }

    /**
     * Stops service playback, clears the service path, switches to mode 0 and re-enables every
     * list row; the wake lock goes to mode 2 only if one is held. With no service, nothing at all
     * changes.
     */
    private void stopPlay() {
        if (mService != null) {
            mService.stopPlay();
            mService.resetPath();
            changeMode(0);
            mListAdapter.setAllEnabled(true);
            if (VRUtil.isWakeLock()) {
                VRUtil.setWakeLock(this, VRUtil.DISABLE_WAKELOCK);
            }
        }
    }

    /**
     * Shows pause on every play control that exists. The main button is always updated; the MMS
     * and trim buttons only when they are non-null, using the btn02 drawables when the device has
     * a custom play panel. The MMS stop button is made visible only in record-only mode while the
     * service is actually playing.
     */
    private void setPauseButton() {
        mPlayButton.setImageResource(R.drawable.voice_recorder_icon_pause_selector);
        mPlayButton.setContentDescription(getString(R.string.pause));
        if (mMmsPlayButton != null) {
            if (VRUtil.hasCustomPlayPannel(VoiceListActivity.this)) {
                mMmsPlayButton.setImageResource(R.drawable.voice_recorder_btn02_pause_selector);   
            } else {
                mMmsPlayButton.setImageResource(R.drawable.voice_recorder_icon_pause_selector);
            }
            mMmsPlayButton.setContentDescription(getString(R.string.pause));
        }
        if (isRecordOnlyMode()) {
            if (mMmsStopButton != null && mProgressbar != null
                    && mService != null && mService.isPlaying()) {
                mMmsStopButton.setVisibility(View.VISIBLE);
            }
        }
        if (mTrimPlayPauseButton != null) {
            if (VRUtil.hasCustomPlayPannel(VoiceListActivity.this)) {
                mTrimPlayPauseButton.setImageResource(R.drawable.voice_recorder_btn02_pause_selector);   
            } else {
                mTrimPlayPauseButton.setImageResource(R.drawable.voice_recorder_icon_pause_selector);
            }
            mTrimPlayPauseButton.setContentDescription(getString(R.string.pause));
        }
    }

    /**
     * Counterpart of setPauseButton for the same controls and drawable choice, except that it
     * never touches the MMS stop button's visibility.
     */
    private void setPlayButton() {
        mPlayButton.setImageResource(R.drawable.voice_recorder_icon_play_selector);
        mPlayButton.setContentDescription(getString(R.string.play));
        if (mMmsPlayButton != null) {
            if (VRUtil.hasCustomPlayPannel(VoiceListActivity.this)) {
                mMmsPlayButton.setImageResource(R.drawable.voice_recorder_btn02_play_selector);   
            } else {
                mMmsPlayButton.setImageResource(R.drawable.voice_recorder_icon_play_selector);
            }
            mMmsPlayButton.setContentDescription(getString(R.string.play));
        }
        if (mTrimPlayPauseButton != null) {
            if (VRUtil.hasCustomPlayPannel(VoiceListActivity.this)) {
                mTrimPlayPauseButton.setImageResource(R.drawable.voice_recorder_btn02_play_selector);   
            } else {
                mTrimPlayPauseButton.setImageResource(R.drawable.voice_recorder_icon_play_selector);
            }
            mTrimPlayPauseButton.setContentDescription(getString(R.string.play));
        }
    }

    /**
     * Rebuilds the menu on each prepare pass and inflates one resource by state: an empty list
     * gives R.menu.menu, playing gives clip_list, idle gives clip_list_recorder. It returns true
     * only after reaching the inflate step. Record-only mode defers to super. A missing cursor or
     * adapter, or any other state value, returns false; onPrepareOptionsMenu passes that on, so
     * the menu is not shown.
     */
    private boolean onCustomPrepareOptionsMenu(Menu m) {
        int menuResId = -1;
        boolean ret = false;
        
        mMenu = m;
        if (mMenu == null) {
            return ret;
        }
        
        // Inflated items default to group 0, so clearing it first keeps repeated prepare passes
        // from stacking duplicate items.
        mMenu.removeGroup(0);
        
        if (isRecordOnlyMode()) {
            ret = super.onPrepareOptionsMenu(m);
            return ret;
        }
        
        if (mCursor == null || mListAdapter == null) {
            return ret;
        }

        if (mListAdapter.isEmpty()) {    
            menuResId = R.menu.menu;

        } else if (mActivityState == 1) {
            menuResId = R.menu.clip_list;

        } else if (mActivityState == 0) {
            menuResId = R.menu.clip_list_recorder;

        } else {
            return ret;
        }
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(menuResId, mMenu);
        } else {
            VRLog.E("VoiceListActivity", "menuInflater is null");
        }

        // Upload and Download are hidden while the list has items
        if (!mListAdapter.isEmpty()) {
            MenuItem mi = mMenu.findItem(R.id.Upload);
            if (mi != null) {
                mi.setVisible(false);
            }
            mi = mMenu.findItem(R.id.Download);
            if (mi != null) {
                mi.setVisible(false);
            }
        }

        ret = true;
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        boolean ret = false;

        ret = onCustomPrepareOptionsMenu(m);
        
        if (ret) {
            // mMenu is the same menu passed in as m, stored by onCustomPrepareOptionsMenu.
            ret = super.onPrepareOptionsMenu(mMenu);
        }
        return ret;
    }

    /**
     * Resolves the target recording id before dispatch: the service's currently playing id, or,
     * with no service, the id from the item's context-menu info. The id is stored with
     * setCurrentSaveId, and createRenameDialog and its rename listener read it back from there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        if (item == null) {
            VRLog.W("VoiceListActivity", "onOptionsItemSelected item is null");
            ret = super.onOptionsItemSelected(item);
            return ret;
        }
        // With a home-up navigator, the action bar home item behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home && VRUtil.hasHomeUpNavigator(this)) {
            onBackPressed();
            ret = super.onOptionsItemSelected(item);
            return ret;
        }

        Long mCurrentId;
        if (mService != null) {
            mCurrentId = mService.getCurrentPlayingId();
        } else {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (info == null) {
                VRLog.W("VoiceListActivity", "onOptionsItemSelected item.getMenuInfo() is null");
                // Returns true, consuming the item, when no id can be found from either source.
                return true;
            }
            mCurrentId = Long.valueOf(info.id);
        }
        VRUtil.setCurrentSaveId(mCurrentId);

        switch (item.getItemId()) {
            case R.id.share:
                ret = true;
                // The record button is disabled before either share path starts.
                mRecordButton.setEnabled(false);
                if (mActivityState == 1) {
                    // While playing, only the playing file is shared directly; when idle, a
                    // multi-select picker opens with request code 14.
                    singleSend(mCurrentId, VRUtil
                                    .getCurrentPath(getApplicationContext(), mCurrentId));
                } else {
                    Intent i = new Intent(this, VoiceListOptionShareMultiActivity.class);
                    startActivityForResult(i, 14);
                }
                break;
            case R.id.Upload:
                ret = true;
                Intent intent_upload = new Intent(this, VoiceListOptionUpDownAppListActivity.class);
                // Upload mode 10 carries the playing file's name and id, and mode 11 is used when
                // idle. If the file name cannot be found, the switch breaks before startActivity
                // but still returns true. Download below follows the same rules.
                if (mActivityState == 1) {
                    String file_upload = VRUtil.getFileName(this, mCurrentId);

                    if (file_upload == null) {
                        VRLog.E("VoiceListActivity", "onOptionsItemSelected: Can`t load file.");
                        break;
                    }
                    intent_upload.putExtra("file", file_upload);
                    intent_upload.putExtra("id", mCurrentId);
                    intent_upload.putExtra("mode", 10);
                } else if (mActivityState == 0) {
                    intent_upload.putExtra("mode", 11);
                }
                intent_upload.putExtra("MENU_ITEM_TYPE", "upload");
                startActivity(intent_upload);
                break;
            case R.id.Download:
                ret = true;
                Intent intent_download = new Intent(this, VoiceListOptionUpDownAppListActivity.class);
                if (mActivityState == 1) {
                    String file_download = VRUtil.getFileName(this, mCurrentId);

                    if (file_download == null) {
                        VRLog.E("VoiceListActivity", "onOptionsItemSelected: Can`t load file.");
                        break;
                    }
                    intent_download.putExtra("file", file_download);
                    intent_download.putExtra("id", mCurrentId);
                    intent_download.putExtra("mode", 10);
                } else if (mActivityState == 0) {
                    intent_download.putExtra("mode", 11);
                }
                intent_download.putExtra("MENU_ITEM_TYPE", "download");
                startActivity(intent_download);
                break;
            case R.id.delete:
                ret = true;
                // When idle, opens the delete picker with ListType 2; while playing, shows the
                // managed dialog 1000, built by createDeleteDialog.
                if (mActivityState == 0) {
                    Intent i = new Intent(this, VoiceListOptionDeleteActivity.class);
                    i.putExtra("ListType", VRUtil.LIST_TYPE_DELETE);
                    startActivity(i);
                } else {
                    showDialog(VRSettings.DIALOG_DELETE_ID);
                }
                break;
            // Stops playback first if it is running, then broadcasts destroy and closes this
            // screen.
            case R.id.end:
                ret = true;
                if (mActivityState == 1) {
                    stopPlay();
                }
                VRUtil.sendDestroyBroadcast(this);
                finish();
                break;

            case R.id.settings:
                ret = true;
                Intent i;

                // The feature flag chooses which settings screen opens.
                if (Feature.SUPPORT_CONTEXTUAL_FILENAME == false) {
                    i = new Intent(VoiceListActivity.this, SettingsActivity.class);
                } else {
                    i = new Intent(VoiceListActivity.this, SettingsPreference.class);
                }
                startActivity(i);
                break;

            default:
                break;
        }
        return ret;
    }

    @Override
    protected AlertDialog onCreateDialog(int id) {
        AlertDialog dialog = null;

        switch (id) {
            case VRSettings.DIALOG_DELETE_ID: // delete dialog
                dialog = createDeleteDialog();
                break;

            case VRSettings.DIALOG_RINGTONE_ID: // ringtone selection dialog
                BaseAdapter adapter;
                // The list alternates a label string id with its icon id. Voice-capable devices
                // get three pairs (phone, caller and alarm); other devices get only the alarm
                // pair.
                ArrayList<Integer> item = new ArrayList<Integer>();

                // framework boolean resource: whether the device is voice capable
                sVoiceCapable = ((android.telephony.TelephonyManager) getSystemService(TELEPHONY_SERVICE)).isVoiceCapable();

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ringtone);

                if (sVoiceCapable) {
                    item.add(R.string.menu_set_phone_ringtone);
                    item.add(R.drawable.icon_set_as_phone_ringtone);
                    item.add(R.string.menu_set_caller_ringtone);
                    item.add(R.drawable.icon_set_as_caller_ringtone);
                    item.add(R.string.menu_set_alarm_tone);
                    item.add(R.drawable.icon_set_as_alarm_tome);
                } else {
                    item.add(R.string.menu_set_alarm_tone);
                    item.add(R.drawable.icon_set_as_alarm_tome);
                }

                adapter = new SetAsDialogAdapter(this, item);
                // Row selection is handled by mOptionPopupSelectedListener.
                builder.setAdapter(adapter, mOptionPopupSelectedListener);

                mOptionPopupDialog = builder.create();
                mOptionPopupDialog.setCanceledOnTouchOutside(true);

                dialog = mOptionPopupDialog;
                break;

            default:
            	break;
        }
        return dialog;
    }

    /**
     * Picks the recording to rename in order: mCurrentSelectedId, then the service's playing id,
     * then VRUtil's saved id; it returns null when all are -1. The file's base name, without its
     * extension, seeds the dialog. The positive button only dismisses the dialog after a
     * successful rename.
     */
    private AlertDialog createRenameDialog() {
        AlertDialog dialog = null;
        if (mCurrentSelectedId == -1) {
            VRLog.E("VoiceListActivity", "createRenameDialog id is -1");
            if (mService != null && mService.getCurrentPlayingId() != -1) {
                VRLog.V("VoiceListActivity", "createRenameDialog get current playing id from service");
                mCurrentSelectedId = mService.getCurrentPlayingId();
            } else {
                if (VRUtil.getCurrentSaveId() == -1) {
                    VRLog.E("VoiceListActivity", "createRenameDialog return null");
                    return dialog;
                } else {
                    VRLog.V("VoiceListActivity", "createRenameDialog get current save id from util");
                    mCurrentSelectedId = VRUtil.getCurrentSaveId();
                }
            }
        }
        final String prevFilePath = 
            VRUtil.getCurrentPath(VoiceListActivity.this, mCurrentSelectedId);

        final File prevFile = new File(prevFilePath);
        String selelectedFileName = prevFile.getName();
        // lastIndexOf strips only the final extension: "a.b.m4a" becomes "a.b", and a name without
        // a dot stays whole.
        int dotIndex = selelectedFileName.lastIndexOf('.');
        if (dotIndex != -1) {
            selelectedFileName = selelectedFileName.substring(0, dotIndex);
        }
        final String prevFileName = selelectedFileName;
        if (mRenameDialog == null) {
            mRenameDialog =
                VRDialog.createRenameDialog(VoiceListActivity.this, null, prevFileName, true);
        } else {
            if (!mRenameDialog.isShowing()) {
                mRenameDialog =
                    VRDialog.createRenameDialog(VoiceListActivity.this, null, prevFileName, true);
                mRenameDialog.show();
            }
        }
        if (mRenameDialog != null) {
            mRenameDialog.show();
            // Replacing the positive button's listener after show keeps the dialog open on every
            // rejected name, since only the success branch dismisses it. The button exists only
            // once the dialog has been shown, which is why this comes after show.
            Button bt = mRenameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (bt != null) {
                bt.setOnClickListener(new View.OnClickListener() {
                    // Upper limit on the length of the new file's absolute path, extension
                    // included.
                    int MAX_PATH_LENGTH = 240;
                    @Override
                    public void onClick(View arg0) {
                        EditText renameEdit = VRDialog.medit;
                       
                        StringBuffer destFileName = new StringBuffer(renameEdit.getText().toString().trim());
                        // Checks in order: the same name as now gives a file_already_exist toast,
                        // and an empty trimmed name gives empty_name. Both leave the dialog open
                        // for another try.
                        if (prevFileName.compareTo(destFileName.toString()) == 0) {
                            VRUtil.showToast(getApplicationContext(), R.string.file_already_exist, Toast.LENGTH_SHORT);
                            VRLog.V("VoiceListActivity", "failed rename : same original file name");
                        } else if (destFileName.length() <= 0) {
                            VRUtil.showToast(getApplicationContext(), R.string.empty_name, Toast.LENGTH_SHORT);
                            VRLog.V("VoiceListActivity", "failed rename : empty name");
                        } else {
                            // Puts the original extension back when the old file exists on disk:
                            // "talk" typed for "memo.m4a" becomes "talk.m4a".
                            if (prevFile.isFile() && prevFile.getName().lastIndexOf(".") != -1) {
                                destFileName.append(prevFile.getName().substring(
                                        prevFile.getName().lastIndexOf("."), 
                                        prevFile.getName().length()));
                            }
                            // The target stays in the same directory: the old absolute path up to
                            // and including its last "/", followed by the new name.
                            File destFile = new File(
                                prevFile.getAbsolutePath().substring(0, 
                                        prevFile.getAbsolutePath().lastIndexOf("/") + 1) 
                                        + destFileName);
                            if (destFile.getAbsolutePath().length() > MAX_PATH_LENGTH) {
                                VRUtil.showToast(getApplicationContext(), 
                                        R.string.max_char_reached_msg, Toast.LENGTH_SHORT);
                                VRLog.V("VoiceListActivity", "failed rename : max character reached");
                            } else if (VRUtil.isExistFile(destFile) == VRUtil.FUNC_RETURN_CORRECT) {
                                VRUtil.showToast(
                                        getApplicationContext(), 
                                        R.string.file_already_exist, Toast.LENGTH_SHORT);
                                VRLog.V("VoiceListActivity", 
                                        "failed rename : same file name already exist");
                            } else {
                                // The rename uses the id stored in setCurrentSaveId and its
                                // current path, and passes the trimmed name without the extension.
                                String Curpath = VRUtil.getCurrentPath(
                                        getApplicationContext(), 
                                        VRUtil.getCurrentSaveId());
                                if (Curpath != null) {
                                    VRUtil.renameFile(
                                            getApplicationContext(), 
                                            VRUtil.getCurrentSaveId(), 
                                            Curpath, 
                                            renameEdit.getText().toString().trim());
                                }   
                                // The player title and the service's file name are updated only
                                // when the title is visible and the renamed id is the one now
                                // playing.
                                if (mPlayerTitleView != null 
                                        && mPlayerTitleView.getVisibility() == View.VISIBLE 
                                        && mService.getCurrentPlayingId() 
                                                == VRUtil.getCurrentSaveId()) {
                                    mPlayerTitleView.setText(renameEdit.getText().toString().trim());
                                    mService.setSelectedFileName(
                                            renameEdit.getText().toString().trim());
                                }
                                // Refreshes the list, then dismisses the dialog; this is the only
                                // branch that closes it.
                                mListAdapter.notifyDataSetChanged();
                                mRenameDialog.dismiss();
                                VRLog.V("VoiceListActivity", "success rename");
                            }
                        }
                    }
                });
            }
            dialog = mRenameDialog;
        }
        return dialog;
    }

    /*
     * Shows recorded clips in a list and handles the long-press menu for one clip: delete, share,
     * rename, set as, details, and upload or download. The row's media id is kept in
     * mCurrentSelectedId and also saved through VRUtil.setCurrentSaveId, so later steps such as
     * onActivityResult and setRingtone can fall back to the saved id when the field is -1. Playback
     * state comes from a static VoiceRecorderService reference, which the delete confirmation checks
     * so it can stop the clip it is about to delete. A configuration change rebuilds the layout in
     * place and restores scroll position, focus, the volume panel and trim mode. Touch handling lets
     * one tap close the volume panel without that tap reaching the views beneath.
     */

    /**
     * Builds the delete confirmation but does not show it; the caller calls show(). OK deletes the
     * selected clip, and Cancel only dismisses.
     */
    private AlertDialog createDeleteDialog(){
        AlertDialog delete_dialog;

        AlertDialog.Builder delete = new AlertDialog.Builder(this);
        delete.setTitle(R.string.delete);
        delete.setMessage(getString(R.string.delete_item))
        .setPositiveButton(getString(R.string.ok),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mService == null){
                            return ;
                        }
                        // With no row chosen, the clip now playing is the one deleted.
                        if (mCurrentSelectedId == -1) {
                            mCurrentSelectedId = mService.getCurrentPlayingId();
                        }

                        Uri playerUri = mService.getContentURI();
                        // Builds a URI in the external audio table so it can be compared with the
                        // URI the service plays; for id 42 this appends /42.
                        Uri selectedUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCurrentSelectedId);

                        if(playerUri != null){
                            if (selectedUri.equals(playerUri)) {
                                VRLog.D("VoiceListActivity",
                                        "Selected Item is Same with playing item, Stop play");
                                // Playback is stopped before the file is removed, so the player is
                                // not left on a deleted file.
                                stopPlay();
                            }
                        }
                        // deleteFile gets both the id and its path; a false return only shows a
                        // toast, and the list refresh below still runs.
                        if (!VRUtil.deleteFile(VoiceListActivity.this, mCurrentSelectedId,
                                                VRUtil.getCurrentPath(VoiceListActivity.this, mCurrentSelectedId))) {
                            VRUtil.showToast(getApplicationContext(), R.string.vr_unable_delete, Toast.LENGTH_SHORT);
                        }
                        mListAdapter.notifyDataSetChanged();
                        /*
                         * Keep the selection on the item that is still
                         * being played.
                         */
                        if (mService.isPlaying() || mService.isPaused()) {
                            mCurrentSelectedId = mService.getCurrentPlayingId();
                        }
                        // The file name and duration display is refreshed only while playing, not
                        // while paused.
                        if (mService.isPlaying()) {
                            setFilenameAndDuration();
                        }

                    }
                })
        .setNegativeButton(getString(R.string.cancel),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        delete_dialog = delete.create();
        mDeleteDialog = delete_dialog;
        return delete_dialog;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No context menu appears in record-only mode or while trimming.
        if (isRecordOnlyMode() || isTrimming()){
            return;
        }

        // mi.id is the row id, which serves as the clip's media id for every VRUtil lookup here.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (mi == null)
            return;
        String name = VRUtil.getFileName(this, mi.id);

        // A row whose file name cannot be resolved gets no menu at all.
        if (name == null)
        {
            VRLog.E("VoiceListActivity", "onCreateContextMenu: Can`t load file.");
            return;
        }

        menu.setHeaderTitle(name);
        // item ids: 1 delete, 2 share, 3 rename, 4 set as, 5 details
        menu.add(0, 2, 0, R.string.share_voice_via);

        // Share is added first, so it is listed above delete; the numeric ids, not the order, are
        // what onContextItemSelected switches on.
        menu.add(0, 1, 0, R.string.delete);
        menu.add(0, 3, 0, R.string.rename_title);
        menu.add(0, 4, 0, R.string.ringtone);
        menu.add(0, 5, 0, R.string.details);

    }

    /**
     * Stores the row id in both mCurrentSelectedId and VRUtil's saved id before acting, so
     * activities started here and onActivityResult can still find the clip.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        mCurrentSelectedId = menuInfo.id;
        VRUtil.setCurrentSaveId(mCurrentSelectedId);
        switch (item.getItemId()) {
            case 1: // delete
                VRLog.V("VoiceListActivity", "onContextItemSelected - delete");
                createDeleteDialog().show();
                break;
            case 5: // details
                // The record button is disabled before another screen opens; this method does not
                // re-enable it.
                if (mRecordButton != null) {
                    mRecordButton.setEnabled(false);
                }
                Intent intent = new Intent(this, VoiceListDetailsActivity.class);
                intent.putExtra("id", mCurrentSelectedId);
                startActivity(intent);
                break;
            case 3: // rename
                createRenameDialog();
                break;
            case 4: // set as
                Intent intent2 = new Intent(this, VoiceListSetasActivity.class);
                // Passes the file path that getCurrentPath resolves from mCurrentSelectedId.
                intent2.putExtra("uri", getCurrentPath());
                startActivity(intent2);
                break;
            case 2: // share
                if (mRecordButton != null) {
                    mRecordButton.setEnabled(false);
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                // A content URI is preferred; when none is found, a file URI is built from
                // VRUtil.getFileName.
                Uri uri = VRUtil.getContentURI(this, mCurrentSelectedId);
                if(uri == null){
                    uri = Uri.fromFile(new File(VRUtil.getFileName(this, mCurrentSelectedId)));


                }
                shareIntent.setType(VRUtil.getContentMimeType(this, mCurrentSelectedId));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // If no share target exists, the exception is ignored and nothing is shown.
                try {
                    startActivity(CustomChooserActivity.createChooser(shareIntent, getString(R.string.share_voice_via)));
                } catch (ActivityNotFoundException ex) {
                }
                break;

            // Upload and download open the same activity with the same id, file and mode 10, and
            // differ only in MENU_ITEM_TYPE.
            case 8: // upload
            {
                if (mRecordButton != null) {
                    mRecordButton.setEnabled(false);
                }
                String file_upload = VRUtil.getFileName(this, mCurrentSelectedId);
                Intent intent_upload = new Intent(this, VoiceListOptionUpDownAppListActivity.class);
                intent_upload.putExtra("id", mCurrentSelectedId);
                intent_upload.putExtra("file", file_upload);
                intent_upload.putExtra("mode", 10);
                intent_upload.putExtra("MENU_ITEM_TYPE", "upload");
                startActivity(intent_upload);
                break;
            }
            case 9: // download
            {
                if (mRecordButton != null) {
                    mRecordButton.setEnabled(false);
                }
                String file_download = VRUtil.getFileName(this, mCurrentSelectedId);
                Intent intent_download = new Intent(this, VoiceListOptionUpDownAppListActivity.class);
                intent_download.putExtra("id", mCurrentSelectedId);
                intent_download.putExtra("file", file_download);
                intent_download.putExtra("mode", 10);
                intent_download.putExtra("MENU_ITEM_TYPE", "download");
                startActivity(intent_download);
                break;
            }
        }
        // Returns true for every id, including ones not handled above.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isTrim = false;
        super.onConfigurationChanged(newConfig);
        VRLog.V("VoiceListActivity", "onConfigurationChanged");
        // The first visible position and the focused view are captured now, because setContentView
        // discards both.
        mCurrentTopItem = mClipListView.getFirstVisiblePosition();
        View focusView = getCurrentFocus();
        int currentFocusId = -1;
        int listChildFoucsPos = -1;
        if(focusView != null){
            currentFocusId = focusView.getId();
            VRLog.V("VoiceListActivity", "currentFocusId : " + currentFocusId + ", android.R.id.list : " + android.R.id.list);
            // If the list itself had focus, the selected row is remembered too, so focus can
            // return to that row and not only to the list.
            if(android.R.id.list == currentFocusId){
                listChildFoucsPos = mClipListView.getSelectedItemPosition();
            }
        }

        // initViews runs before listBinding and the focus restore, so those later steps act on the
        // newly inflated views.
        setContentView(R.layout.activity_voice_list);
        initViews();
        if (mActivityState == 1) {
            setFilenameAndDuration();
            initPanelButtonState();
        }
        listBinding();
        setItemFocusOnVoiceList(5);

        // restore the focus that was held before the layout was rebuilt
        if(currentFocusId != -1){
            // The old view id is looked up in the new layout; if no view has that id, nothing is
            // focused.
            focusView = findViewById(currentFocusId);
            if(focusView != null){
                if(focusView.equals(mClipListView) && listChildFoucsPos > -1){
                    mClipListView.setSelection(listChildFoucsPos);
                    mClipListView.requestFocus(listChildFoucsPos);
                }else{
                    focusView.requestFocus();
                }
            }
        }
        // If the volume panel was open, its level is set first and then it is shown again.
        if (isVolumeBarShow) {
            setVolume();
            showVolumePanel();
        }
        changeMode(mActivityState);
        // isTrim is only logged; trim mode is reapplied from isTrimming().
        isTrim = (mTrimMode.equals(Trim_mode.TRIM_SHOW_SEEKBAR) || mTrimMode
                .equals(Trim_mode.TRIM_FOA_SHOW_SEEKBAR));

        VRLog.V("VoiceListActivity", "mTrimMode : " + mTrimMode);
        VRLog.V("VoiceListActivity", "isTrim : " + isTrim);
        setTrimMode(isTrimming());
    }

    /**
     * Switches on resultCode first, then on requestCode: 13 returns a set-as type, and 14 returns
     * either one id and file name or, when bMulti is true, an id array.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VRLog.V("VoiceListActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        switch (resultCode) {

        case Activity.RESULT_OK:
            if (requestCode == 13) {
                setRingtone(data.getExtras().getInt("setas"));
            } else if (requestCode == 14) {
                if (data.getExtras().getBoolean("bMulti")) {
                    multipleSend(data.getExtras().getLongArray("ids"));
                } else {
                    singleSend(data.getExtras().getLong("ids"), data.getExtras().getString("file"));
                }
            }
            break;

        case Activity.RESULT_CANCELED:
            // A cancelled result from any request other than 13 or 14 ends this activity.
            if (requestCode != 13 && requestCode != 14) {
                finish();
            }
            break;

        // Result 2000 always finishes the activity; in record-only mode the code is passed back to
        // the caller, otherwise VRIntent starts an activity first.
        case VRConsts.RecorderCommand.RECORD:
            if (isRecordOnlyMode()) {
                setResult(VRConsts.RecorderCommand.RECORD);
            } else {
                VRIntent.startActivity(this);
            }
            finish();
            break;
        }
    }

    /**
     * While the volume panel shows, the first event hides it and returns true, and later events
     * are swallowed until ACTION_UP. That UP returns true only if no move came between, so a plain
     * tap is fully consumed, while a drag's UP is passed on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;
        if (mConsumeTouchEvent) {
            // swallow the rest of the gesture that closed the volume panel
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mConsumeTouchEvent = false;
                if (mTouchMovedWhileConsuming) {
                    mTouchMovedWhileConsuming = false;
                } else {
                    consumed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mTouchMovedWhileConsuming = true;
                break;
            }
        } else if (mVolumebar != null && mVolumebar.isShown()) {
            hideVolumePanel();
            mConsumeTouchEvent = true;
            consumed = true;
        }
        return consumed;
    }

    /**
     * With no row selected, VRUtil's saved id is adopted into mCurrentSelectedId; returns null
     * when neither id is set.
     */
    private String getCurrentPath(){
        if (mCurrentSelectedId == -1) {
            if (VRUtil.getCurrentSaveId() == -1) {
                return null;
            }
            mCurrentSelectedId = VRUtil.getCurrentSaveId();
        }
        return VRUtil.getCurrentPath(this, mCurrentSelectedId);
    }


    /**
     * Handles set_as_type 0, 1 and 2: type 0 sets the default ringtone, type 1 opens the contact
     * editor with ringtone extras, and type 2 opens the alarm list with the clip.
     */
    private void setRingtone(int set_as_type) {
        if (mCurrentSelectedId == -1) {
            if (VRUtil.getCurrentSaveId() == -1) {
                return;
            }
            mCurrentSelectedId = VRUtil.getCurrentSaveId();
        }
        Uri ringUri;
        // The clip's path is turned into a content URI; if either step yields null, nothing is
        // changed.
        String strUri = VRUtil.getCurrentPath(this, mCurrentSelectedId);
        if (strUri != null){
            ringUri = VRUtil.getContentUriFromFilePath(this, strUri);

            if (ringUri == null){
                return;
            }
        }else{
            return;
        }
        // The media store row is flagged first; if that update throws, no default is set and no
        // intent is sent.
        if (updateContentValue(set_as_type, ringUri)) {
            // A boolean framework resource chooses between the two branches below.
            if(((android.telephony.TelephonyManager) getSystemService(TELEPHONY_SERVICE)).isVoiceCapable()) {
                if (set_as_type == 0) {
                    // 1 is RingtoneManager.TYPE_RINGTONE, so the clip becomes the default phone
                    // ringtone.
                    int type = RingtoneManager.TYPE_RINGTONE;
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, ringUri);
                } else if (set_as_type == 1) {
                    String filePath = ringUri.getPath();
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.putExtra("ringtone_filepath", filePath);
                    intent.putExtra("ringtone_uri", ringUri.toString());
                    intent.setType("vnd.android.cursor.item/contact");
                    // A CscFeature string picks the contacts package for the intent; any value
                    // other than com.android.jcontacts sends it to com.android.contacts.
                    CscFeature feature = CscFeature.getInstance();
                    String ContactPackageNameFeature = feature
                            .getString("CscFeature_Contact_ReplacePackageAs");
                    if (ContactPackageNameFeature.equals("com.android.jcontacts")) {
                        intent.setPackage("com.android.jcontacts");
                    } else {
                        intent.setPackage("com.android.contacts");
                    }
                    startActivity(intent);
                } else if (set_as_type == 2) {
                    String filePath = ringUri.getPath();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("content://com.sec.android.app.clockpackage/alarmlist/"));
                    intent.putExtra("set_alarm", filePath);
                    intent.putExtra("alarm_uri", ringUri.toString());
                    startActivity(intent);
                }
                // Only type 0 shows a confirmation toast.
                if(set_as_type==0)
                {
                VRUtil.showToast(getApplicationContext(), R.string.ringtone_added, Toast.LENGTH_SHORT);
                }

            }
            else
            {
                // When the resource is false, only type 0 acts, and it opens the alarm list with
                // the clip's path and URI.
                if(set_as_type==0)
                {
                    String filePath = ringUri.getPath();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("content://com.sec.android.app.clockpackage/alarmlist/"));
                    intent.putExtra("set_alarm", filePath);
                    intent.putExtra("alarm_uri", ringUri.toString());
                    startActivity(intent);
                }
            }

        }
    }


    /**
     * Types 0 and 1 set is_ringtone and any other type sets is_alarm. It returns false only when
     * the resolver throws one of the two caught exceptions; the number of rows updated is not
     * checked.
     */
    private boolean updateContentValue(int set_as_type, Uri rUri) {
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            if(set_as_type ==1 || set_as_type ==0){

                values.put("is_ringtone", "1");
            }else{

                values.put("is_alarm", "1");
            }
            resolver.update(rUri, values, null, null);
            return true;
        } catch (IllegalArgumentException ex) {
            VRLog.D("VoiceListActivity", "IllegalArgumentException occured :" + ex.toString());
        } catch (UnsupportedOperationException ex) {
            VRLog.D("VoiceListActivity", "UnsupportedOperationException occured :" + ex.toString());
        }
        return false;
    }

    /**
     * Turns a progress value into its decimal text, so 7 becomes "7".
     */
    private String getVolumeString(int progress){
        return "" + progress;
    }
    /**
     * Static, so the mode can be checked without an instance.
     */
    public static boolean isRecordOnlyMode() {
        return isMmsMode;
    }

    /**
     * Events that VRUtil.isMultiTouch flags are dropped before any view sees them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        if (VRUtil.isMultiTouch(me)) return false;
        return super.dispatchTouchEvent(me);
    }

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

    /**
     * Only the two SEEKBAR states count toward the isTrim value computed in
     * onConfigurationChanged.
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
            mProgressbar = findViewById(R.id.progressbar);
            if (null != mProgressbar) {
                mProgressbar
                        .setThumb(getResources().getDrawable(R.drawable.music_player_progressive_seek_thumb));
                // setSlidingAnimation is not a standard SeekBar method, so the NoSuchMethodError
                // is caught and logged when the runtime lacks it.
                try {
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
            mProgressbar = findViewById(R.id.progressbar_trim);
            if (null != mProgressbar) {
                mProgressbar.setThumb(getResources().getDrawable(R.drawable.trimming_handle));
                try {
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
            // false, popup type 2 is used; otherwise type 3.
            if (getBaseContext().getPackageManager().hasSystemFeature("com.sec.feature.hovering_ui")) {
                HoverPopupWindow.of(mProgressbar).setInstanceOfProgressBar(true);
                if (!VRUtil.enableProgressAirView(getContentResolver())) {
                    HoverPopupWindow.of(mProgressbar).setHoverPopupType(2);
                } else {
                    HoverPopupWindow.of(mProgressbar).setHoverPopupType(3);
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
            percentageByOneSec = (float) TrimAudioUtil.MAX_ENABLE_TRIM_RANGE / (long) mService.getPlayerDuration();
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
                mService.seek((int) new_position, mService.getState() == VRPlayer.PLAYER_PLAY_STATE);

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
                mService.seek((int) new_position, mService.getState() == VRPlayer.PLAYER_PLAY_STATE);

                if (null != mPlayerElapsedView) {
                    mPlayerElapsedView.setText(hmsConvert((long) new_position));
                }
            }
        }

        return rightHandleLimit;
    }

    /*
     * Lists recordings and drives a playback panel for the selected one, with two draggable trim
     * handles over the seekbar, sharing, play-speed selection and a jump to recording. The trim range
     * is kept as fractions of the bar in TrimAudioUtil's static mLeftPercentage and mRightPercentage.
     * Each handle setter clamps its own fraction, pushes the other handle away to keep a minimum gap,
     * moves the layout margins, and pulls the playback position back inside the kept range through the
     * static mService. Panel buttons are dimmed while processing and re-enabled when the handler gets
     * message 3070; previous and next stay disabled at either end of mCursor.
     */
    /**
     * Set by changePreNextButtonState: isFirstItem is true when the selection is the cursor's last
     * row, isLastItem when it is the first row; setButtonDimmedWhileProcessing reads both to keep
     * next and previous disabled.
     */
    private boolean isFirstItem = false;
    private boolean isLastItem = false;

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
                moreLargerRightEnd = percentageByViewWidth * margin;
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
                float tmpX = TrimAudioUtil.mRightPercentage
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
                mService.seek(time, (mService.getState() == VRPlayer.PLAYER_PLAY_STATE));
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
                moreLargerLeftStart = percentageByViewWidth * margin;
            }
            // Pushes the left handle down to right minus gap, floored at 0, and redraws it; its
            // leftMargin works out to fraction times (bar width minus handle width).
            if ((TrimAudioUtil.mRightPercentage - moreLargerLeftStart) < TrimAudioUtil.mLeftPercentage) {
                TrimAudioUtil.mLeftPercentage = TrimAudioUtil.mRightPercentage
                        - moreLargerLeftStart;
                TrimAudioUtil.mLeftPercentage = TrimAudioUtil.mLeftPercentage < 0.f ? 0.f
                        : TrimAudioUtil.mLeftPercentage;

                float tmpX = TrimAudioUtil.mLeftPercentage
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
                    final float newPosition = (duration * movedProgress) / 576.0f;
                    time = (int) newPosition;
                    mService.pausePlay();
                    mService.seek((int) newPosition, (mService.getState() == VRPlayer.PLAYER_PLAY_STATE));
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
                setResult(VRConsts.RecorderCommand.RECORD);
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
                case VRSettings.VR_INTERVAL_10S:
                    mSkipBackButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_10s_b_selector);
                    mSkipForwardButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_10s_f_selector);
                    break;
                case VRSettings.VR_INTERVAL_30S:
                    mSkipBackButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_30s_b_selector);
                    mSkipForwardButton.setImageResource(R.drawable.voice_recorder_icon_skip_interval_30s_f_selector);
                    break;
                case VRSettings.VR_INTERVAL_60S:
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
            mButtonUIUpdateHandler.removeMessages(VRConsts.UIUpdate.BUTTON_ENABLE);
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

            ImageView image = v.findViewById(R.id.applist_image);
            TextView text = v.findViewById(R.id.applist_text);
            image.setImageDrawable(mContext.getResources().getDrawable(mItem.get((position * 2) + 1)));
            text.setText(mItem.get(position * 2));

            return v;
        }
    }
}
