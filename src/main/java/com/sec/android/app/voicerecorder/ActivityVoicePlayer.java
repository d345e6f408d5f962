/*
 * Plays one audio file named by the launching intent's "path" and "title" extras through a
 * VRPlayer. It shows the elapsed time both as text and as six digit images, a 0–1000 progress seek
 * bar, and a volume bubble tied to the music stream. User input reaches the player through click,
 * long-click, touch, seek-bar and key handlers. The player reports back through
 * OnPlayerStateChanged, which redraws the controls and holds or releases a screen wake lock.
 * Receivers are paired with the lifecycle: the status receiver lives from onCreate to onDestroy,
 * the storage and battery receivers from onResume to onPause, and the call listener from onResume
 * until onDestroy.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.touchwiz.widget.TwSeekBar;
import com.sec.android.touchwiz.widget.TwSeekBarBubble;

import java.io.File;
import java.io.IOException;

public class ActivityVoicePlayer extends Activity implements View.OnClickListener, View.OnLongClickListener,
		View.OnTouchListener, VRPlayer.OnPlayerStateChangedObserver {
	private final String TAG = "ActivityVoicePlayer";

	/**
	 * Source file path. It is the media-store filter for the duration, the input for contentUri,
	 * and the value returned by the add menu item.
	 */
	private String mPath;
	private String mTitle;

	private TextView mPlayerElapsedView;
	private TextView mPlayerDurationView;
	private TextView mPlayerTitleView;
	private ImageView mH1View, mH2View, mM1View, mM2View, mS1View, mS2View;

	private int mHour, mMinute, mSecond;
	private VRButton mPlayButton, mREWButton, mFFButton;

	private AlertDialog mPD = null;
	private Toast mtoast = null;

	private BroadcastReceiver mBattReceiver = null;

	/**
	 * Duration in milliseconds read from the media store. It scales seek-bar progress (0–1000)
	 * back into a position.
	 */
	private int mTotalTime;
	private BroadcastReceiver mSDCardMountCheckReceiver = null;

	/**
	 * Content URI resolved from mPath in onCreate. It is handed to the player once and again on
	 * each start from state 21.
	 */
	private Uri contentUri = null;

	private Handler mHandler = new Handler();

	private VRPlayer mPlayer = new VRPlayer(this);
	/**
	 * True while the user drags the progress bar. setProgress returns early then, so player
	 * updates do not pull the thumb away from the finger.
	 */
	private boolean mbProgressDragStatus = false;
	private TwSeekBar mProgressBar;

	/**
	 * Count of repeated FF/REW key-down events in the current hold; onKeyUp resets it to 0. Being
	 * static, it is shared by every instance of this activity.
	 */
	private static int mLongKeyCnt = 0; // long pressed key count

	private PowerManager.WakeLock wakeLock;

	/**
	 * Guards the wake lock. enableWakeLock returns early when it is set, and disableWakeLock
	 * returns early when it is clear.
	 */
	private boolean mLocked = false;

	/**
	 * Set while the low-battery dialog is showing, so repeated battery broadcasts do not stack
	 * more dialogs.
	 */
	private boolean mPopupLowBattShow = false;

	/**
	 * Long-press flags for FF and REW. mFastSeekStep keeps rescheduling itself only while one of
	 * them is true.
	 */
	private boolean mFFButtonLongClicked = false;
	private boolean mREWButtonLongClicked = false;
	/**
	 * Whether the player was in state 22 when a press began. It is passed to stopFastSeek when the
	 * fast seek ends.
	 */
	private boolean mFastSearchPlayingState = false;
	private boolean mShowVolume = false;

	private ImageButton mVolCtrl;

	private AudioManager mAudioManager;
	private int mVolume;
	private TwSeekBarBubble mVolumebar;
	private TwSeekBar mVolumeSeekBar;

	/**
	 * Last raw touch point on the volume seek bar. onPause uses it for the synthetic ACTION_UP it
	 * dispatches.
	 */
	private float mVolumeSeekBarPosionX = 0;
	private float mVolumeSeekBarPosionY = 0;

	private int TempLongKeyCnt = 0;
	private Handler mSeekStepEventHandler = new Handler();
	private Handler mVolumeKeyEventHandler = new Handler();
	private Toast unableToPlayToast = null;
	private CallListener mCallListener = null;

	/**
	 * Runs every 200 ms while FF or REW is long-pressed. Each run takes one fast-seek step and
	 * posts itself again. Once both flags are false it stops reposting, and the removeCallbacks
	 * calls elsewhere drop any pending run.
	 */
	private Runnable mFastSeekStep = new Runnable() {

		public void run() {
			if (mFFButtonLongClicked) {
				mPlayer.fastSeekForward();
				mSeekStepEventHandler.postDelayed(mFastSeekStep, 200);
			} else if (mREWButtonLongClicked) {
				mPlayer.fastSeekRewind();
				mSeekStepEventHandler.postDelayed(mFastSeekStep, 200);
			}
		}
	};

	/**
	 * Keeps the volume bubble text, the mute/volume icon and mVolume in step with the volume seek
	 * bar. It restarts the 3-second auto-hide on every change.
	 */
	private TwSeekBar.OnTwSeekBarChangeListener mVolumeBarChangeListener = new TwSeekBar.OnTwSeekBarChangeListener() {

		@Override
		public void onProgressChanged(TwSeekBar seekBar, int progress,
				boolean fromUser) {

			mVolumebar.setBubbleText(Integer.toString(progress));
			mVolume = progress;

			int comY = 0;
			int comX = seekBar.getThumbCenterPosX();
			comY = seekBar.getThumbCenterPosY();
			comX = comX - seekBar.getThumbWidth();
			// The vertical bubble offset depends on the value: progress 15 adds half the thumb
			// height plus 25 px, 0 adds half the thumb height and shows the mute icon, and every
			// other value adds half the thumb height plus 10 px.
			if (progress == 15) {
				mVolCtrl.setImageResource(R.drawable.music_play_volume_button);
				comY = comY + seekBar.getThumbHeight() / 2 + 25;
			} else if (mVolume == 0) {
				mVolCtrl.setImageResource(R.drawable.music_play_mute_button);
				comY = comY + seekBar.getThumbHeight() / 2;
			} else {
				mVolCtrl.setImageResource(R.drawable.music_play_volume_button);
				comY = comY + seekBar.getThumbHeight() / 2 + 10;
			}

			mVolumebar.setBubblePosition(seekBar, comX, comY);

			mVolumebar.showBubble();
			mVolumebar.invalidate();

			// Only user drags write the stream volume. setProgress calls from
			// volumeUp/volumeDown/setVolume arrive with fromUser false and only redraw.
			if (fromUser) {
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,
						mVolume, 0);
			}

			// Removing before posting means only the latest change counts, so the panel hides 3 s
			// after the last adjustment.
			if (mVolumeKeyEventHandler != null) {
				mVolumeKeyEventHandler.removeCallbacks(mSoundView);
				mVolumeKeyEventHandler.postDelayed(mSoundView, 3000);
			}
		}

		@Override
		public void onStartTrackingTouch(TwSeekBar seekBar) {
			Log.v(TAG, "mVolumeBarChangeListener - onStartTrackingTouch");
			mVolumebar.showBubble();
			mVolumebar.invalidate();

		}

		@Override
		public void onStopTrackingTouch(TwSeekBar seekBar) {
			mVolumebar.hideBubble();
			mVolumebar.invalidate();
		}
	};

	/**
	 * Records where the finger is on the volume bar. It returns false so the seek bar still
	 * handles the touch itself.
	 */
	private View.OnTouchListener mVolumeBarTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {

			float x = event.getRawX();
			float y = event.getRawY();
			mVolumeSeekBarPosionX = x;
			mVolumeSeekBarPosionY = y;

			return false;
		}

	};

	private Runnable mSoundView = new Runnable() {
		public void run() {
			hideVolumePanel();
		}
	};

	/**
	 * Message 0 resets the time display, the seek bar and the play button. OnPlayerStateChanged
	 * sends it 500 ms after state 2.
	 */
	public Handler ProgressHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				initProgress();
				mPlayButton.setImageAndText(R.drawable.voice_play_control_play,
						R.string.play);
				break;
			}
		}
	};

	/**
	 * Dragging only updates the elapsed text. The actual seek happens once, when tracking stops,
	 * using the last computed position.
	 */
	private TwSeekBar.OnTwSeekBarChangeListener mProgressBarChangeListener = new TwSeekBar.OnTwSeekBarChangeListener() {

		long newPosition = 0;

		public void onStopTrackingTouch(TwSeekBar seekBar) {
			mbProgressDragStatus = false;
			// The second argument is true only when the player is in state 22 at release.
			mPlayer.seek((int) newPosition,
					(mPlayer.getState() == 22));
		}

		public void onStartTrackingTouch(TwSeekBar seekBar) {
			mbProgressDragStatus = true;
		}

		public void onProgressChanged(TwSeekBar seekBar, int progress,
				boolean fromUser) {
			if (fromUser && mbProgressDragStatus) {
				mbProgressDragStatus = true;
				// Converts progress to milliseconds in long arithmetic so the product cannot
				// overflow int. For example, mTotalTime 90000 and progress 250 give 22500 ms, or
				// "00:22".
				newPosition = ((mTotalTime * (long) progress) / 1000);
				if (mPlayerElapsedView != null)
					mPlayerElapsedView.setText(hmsConvert(newPosition));
			}
		}
	};

	/**
	 * Handles five broadcasts registered in registerStatusReceiver: battery change re-runs the
	 * low-battery check, the finish action closes the activity, and the other three pause or stop
	 * playback.
	 */
	private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				checkLowBattery();
			} else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")) {
				finish();
			} else if (action.equals("com.android.music.musicservicecommand")) {
				String packagename = intent.getStringExtra("from");
				String cmd = intent.getStringExtra("command");
				// A command from another package stops or pauses playback. Commands whose "from"
				// is this app's own package are ignored. Any other command string does nothing.
				if (packagename != null && cmd != null) {
					if (!packagename
							.equals("com.sec.android.app.voicerecorder")) {
						if (cmd.equals("stop")) {
							mPlayer.stopPlay();
						} else if (cmd.equals("pause")) {
							mPlayer.pausePlay();
						}
					}
				} else {
					// A music-service command without both extras always stops playback.
					mPlayer.stopPlay();
				}
			} else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				boolean bFromBT = intent.getBooleanExtra(
						"android.bluetooth.a2dp.extra.DISCONNECT_A2DP", false);
				AudioManager mAudioManager = (AudioManager) getSystemService(Activity.AUDIO_SERVICE);

				// Pauses when audio becomes noisy unless the broadcast flags an A2DP disconnect.
				// Playback also continues while A2DP is on.
				if ((!mAudioManager
						.isBluetoothA2dpOn()) && (!bFromBT)) {
					if (mPlayer != null) {
						mPlayer.pausePlay();
					}
				}
			} else if (action
					.equals("android.bluetooth.a2dp.action.SINK_STATE_CHANGED")) {
				int state = intent.getIntExtra("android.bluetooth.a2dp.extra.SINK_STATE",
						0);
				int oldState = intent.getIntExtra(
						"android.bluetooth.a2dp.extra.PREVIOUS_SINK_STATE",
						0);
				Log.e("ActivityVoicePlayer",
						String.format("ACTION_SINK_STATE_CHANGED %d->%d",
								oldState, state));
				// Pauses only when the previous sink state was 4 and the new one is 0 or 3. Other
				// transitions are logged and ignored.
				if ((state == 0 || state == 3)
						&& oldState == 4) {
					if (mPlayer != null) {
						mPlayer.pausePlay();
					}
				}
			}
		}
	};

	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		Log.v(TAG, "onCreate");
		// Registered before the layout is set. onDestroy unregisters it, so it stays active while
		// the activity is paused.
		registerStatusReceiver();
		if (VRUtil.isLandscape(this)) {
			setContentView(R.layout.player_land);
		} else {
			setContentView(R.layout.player);
		}

		mTitle = getIntent().getStringExtra("title");
		mPath = getIntent().getStringExtra("path");
		Log.v(TAG, "onCreate() - mPath : " + mPath + ", mTitle :" + mTitle);
		// The URI is derived from mPath once here. A later onResume re-checks the file but does
		// not re-resolve the URI.
		contentUri = VRUtil.getContentUriFromFilePath(this, mPath);

		mPlayer.setOnPlayerStateChangedObserver(this);
		mPlayer.setUri(contentUri);

		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		mVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		/* No play during call. */
		unableToPlayToast = Toast.makeText(this,
				getString(R.string.no_play_during_call), Toast.LENGTH_SHORT);
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v(TAG, "onResume");

		// Broadcasts the rec_stop action on every resume, before the file check and view setup.
		Intent i = new Intent(
				"com.sec.android.app.voicerecorder.rec_stop");
		sendBroadcast(i);
		registerExternalStorageListener();
		// May call finish() when the file is gone. The remaining steps still run in this call, so
		// the views are still built.
		checkFileExists();

		initViews();
		registerBatteryStateReceiver();
		registerTelephonyListener();
		setFilenameAndDuration();
		checkLowBattery();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.v(TAG, "onPause");

		// A long-press that is still active is ended here, so the 200 ms seek loop does not keep
		// running in the background.
		if (mFFButtonLongClicked || mREWButtonLongClicked) {
			ensureCompletionLongPress();
		}
		// Release a seek bar that is still pressed when going to background
		if (mbProgressDragStatus && mProgressBar.isPressed()) {
			Log.e(TAG, "mProgressBar is preesed");
			mbProgressDragStatus = false;
			dispatchTouchEvent(MotionEvent.obtain(0, 0,
					MotionEvent.ACTION_UP, 0, 0, 0));
		}
		// The synthetic ACTION_UP uses the last recorded finger position so the volume seek bar
		// releases where it was touched.
		if(mVolumeSeekBar != null && mVolumeSeekBar.isPressed()){
			Log.e(TAG, "mVolumeSeekBar is pressed()");
			dispatchTouchEvent(MotionEvent.obtain(0, 0,
					MotionEvent.ACTION_UP, mVolumeSeekBarPosionX, mVolumeSeekBarPosionY
					, 0));
		}
		unRegisterExternalStorageListener();
		unregisterBatteryStateReceiver();
		// Only pauses. Stopping and releasing the player happen in onDestroy.
		mPlayer.pausePlay();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.v(TAG, "onDestroy");
		// Stops before release, and both happen before the player reference is nulled. The
		// receiver and listener callbacks check mPlayer for null, so they skip the player after
		// this.
		mPlayer.stopPlay();
		mBattReceiver = null;
		mVolumeKeyEventHandler.removeCallbacks(mSoundView);
		if (mHandler != null) {
			mHandler.removeCallbacks(mSoundView);
			mHandler = null;
		}

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}

		unRegisterStatusReceiver();
		// The call listener is detached only here, although it is attached on every onResume. The
		// same CallListener instance is reused, so re-listening does not create more listeners.
		if (mCallListener != null) {
			TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
			telephonyManager.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
			mCallListener = null;
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MEDIA_STOP:
			mPlayer.stopPlay();
			return true;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
			mLongKeyCnt = 0;
			return true;
		default:
			break;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		long newPosition = 0;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {

			// stop playing
			if (mPlayer != null) {
				mPlayer.stopPlay();
			}
			setResult(Activity.RESULT_CANCELED,
					new Intent(this, VoiceRecorder.class));
			finish();
		}
			return true;
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {

			// Only the first event of a held key toggles playback. Repeats return false and are
			// left unhandled.
			if (event.getRepeatCount() == 0) {
				mPlayer.doPauseResume();
				return true;
			}
			return false;
		}

		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: // FF
		{

			Log.v(TAG, "onKeyDown() - FF action down :");
			// The step doubles every 10 repeats and is capped at 16 s: counts 0–9 give 1 s, 10–19
			// give 2 s, 20–29 give 4 s, 30–39 give 8 s, and 40 and up give 16 s. The seek fires
			// only when the count is a multiple of 10, so a hold seeks +1 s, +2 s, +4 s, +8 s,
			// then +16 s every 10 repeats.
			if (mLongKeyCnt > 40) {
				TempLongKeyCnt = 4;
			} else {
				TempLongKeyCnt = mLongKeyCnt / 10;
			}
			newPosition = mPlayer.getCurrentPosition()
					+ (int) Math.pow(2, TempLongKeyCnt) * 1000;
			if (mLongKeyCnt % 10 == 0) {
				mPlayer.seek((int) newPosition, true);
			}
			mLongKeyCnt++;
		}
			return true;
		case KeyEvent.KEYCODE_MEDIA_REWIND: // rew
		{
			Log.v(TAG, "onKeyDown() - REW action down :");
			if (mLongKeyCnt > 40) {
				TempLongKeyCnt = 4;
			} else {
				TempLongKeyCnt = mLongKeyCnt / 10;
			}
			// Mirrors fast-forward with the same step schedule, subtracting instead of adding. The
			// result is passed to seek unclamped.
			newPosition = mPlayer.getCurrentPosition()
					- ((int) Math.pow(2, TempLongKeyCnt) * 1000);
			if (mLongKeyCnt % 10 == 0) {
				mPlayer.seek((int) newPosition, true);
			}
			mLongKeyCnt++;
		}
			return true;
			// Disable Next & previous function
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			return true;
		case KeyEvent.KEYCODE_MEDIA_NEXT:
			return true;
		case KeyEvent.KEYCODE_VOLUME_UP:
			showVolumePanel();
			volumeUp();
			return true;
		case KeyEvent.KEYCODE_VOLUME_DOWN:
			showVolumePanel();
			volumeDown();
			return true;

		}

		return super.onKeyDown(keyCode, event);
	}

	// option menu
	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		Log.v(TAG, "onPrepareOptionsMenu");
		// Items inflated without a group id are in group 0. Removing that group first keeps
		// repeated prepare calls from duplicating the menu items.
		menu.removeGroup(0);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.messenger_recorded_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Log.v(TAG, "onOptionsItemSelected");

		// Playback stops for any menu selection, even one that matches neither case.
		if (mPlayer != null) {
			mPlayer.stopPlay();
		}
		Intent intent = new Intent(this, VoiceRecorder.class);

		// add returns RESULT_OK with the path, and Record returns RESULT_CANCELED. Any other id
		// sets no result. finish() runs in every case.
		switch (item.getItemId()) {
		case R.id.add: {
			Log.v(TAG, "onOptionsItemSelected.add = " + mPath);
			intent.putExtra("path", mPath);
			setResult(RESULT_OK, intent);
			break;
		}
		case R.id.Record: {
			setResult(RESULT_CANCELED, intent);
			break;
		}
		}
		finish();
		return true;
	}

	/**
	 * Re-binds every view and listener after each setContentView. onResume and
	 * onConfigurationChanged call it, so it must not assume fields from an earlier layout are
	 * still valid.
	 */
	public void initViews() {
		Log.v(TAG, "initViews");

		mH1View = findViewById(R.id.PlayerTimeHour1ImageView);
		mH2View = findViewById(R.id.PlayerTimeHour2ImageView);
		mM1View = findViewById(R.id.PlayerTimeMin1ImageView);
		mM2View = findViewById(R.id.PlayerTimeMin2ImageView);
		mS1View = findViewById(R.id.PlayerTimeSec1ImageView);
		mS2View = findViewById(R.id.PlayerTimeSec2ImageView);
		mPlayerElapsedView = findViewById(R.id.PlayerPlayTimeTextView);
		mPlayerDurationView = findViewById(R.id.PlayerFullTimeTextView);
		mPlayerTitleView = findViewById(R.id.PlayerTitleTextView);
		mPlayerTitleView.setSelected(true);
		mPlayerTitleView.setText(mTitle);
		mPlayButton = findViewById(R.id.PlayerPlayImageButton);
		mPlayButton.setImageAndText(R.drawable.voice_play_control_play,
				R.string.play);
		mPlayButton.setOnClickListener(this);
		mPlayButton.setOnTouchListener(this);

		// The play button is first set to the play image, then switched to pause when
		// getPlayerState() is true.
		if ((mPlayer != null) && (mPlayer.getPlayerState())) {
			mPlayButton.setImageAndText(R.drawable.voice_rec_control_pause,
					R.string.pause);
		} else if ((mPlayer != null) && (!mPlayer.getPlayerState())) {
			mPlayButton.setImageAndText(R.drawable.voice_play_control_play,
					R.string.play);
		}

		mREWButton = findViewById(R.id.PlayerRewImageButton);
		mREWButton.setImageAndText(R.drawable.music_play_control_rew,
				R.string.rew);
		mREWButton.setOnClickListener(this);
		mREWButton.setOnTouchListener(this);
		mREWButton.setOnLongClickListener(this);

		mFFButton = findViewById(R.id.PlayerFFImageButton);
		mFFButton.setImageAndText(R.drawable.music_play_control_ff, R.string.ff);
		mFFButton.setOnClickListener(this);
		mFFButton.setOnTouchListener(this);
		mFFButton.setOnLongClickListener(this);

		mVolumebar = findViewById(R.id.vSeekbubble);
		mVolumeSeekBar = findViewById(R.id.vSeekbar);
		mVolumeSeekBar.setSeekThumbFontEnable(true);

		mVolCtrl = findViewById(R.id.VolIcon);
		mVolCtrl.setEnabled(true);
		mVolCtrl.setVisibility(View.VISIBLE);

		mVolCtrl.setOnTouchListener(this);

		// The icon reflects the current stream volume: mute at 0, the volume image otherwise.
		int mCurrentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		if (mCurrentVolume == 0) {
			mVolCtrl.setImageResource(R.drawable.music_play_mute_button);
		} else {
			mVolCtrl.setImageResource(R.drawable.music_play_volume_button);
		}

		if (mVolumeSeekBar != null) {
			mVolumeSeekBar.setOnTwSeekBarChangeListener(mVolumeBarChangeListener);
			mVolumeSeekBar.setOnTouchListener(mVolumeBarTouchListener);
			mVolumeSeekBar.requestLayout();
		}

		if (mVolumebar != null) {
			mVolumebar.setBubbleAlign(1);
		}

		// The progress bar uses a fixed scale of 1000, which mProgressBarChangeListener and
		// setProgress both rely on.
		mProgressBar = findViewById(R.id.mSeekbar);
		if (mProgressBar != null) {
			mProgressBar.setProgress(0);
			mProgressBar.setMax(1000);
			mProgressBar
					.setOnTwSeekBarChangeListener(mProgressBarChangeListener);
		}

		if (mProgressBar != null) {
			mProgressBar.setIndicatorThickness(5);
		}
		mVolumeSeekBar.setIndicatorThickness(5);
		mPlayerElapsedView.setText(hmsConvert(0));

		// The saved position is redrawn only for player states 22 and 23. In other states the
		// display stays at zero.
		if (mPlayer != null) {
			if (mPlayer.getState() == 22
					|| mPlayer.getState() == 23) {
				setProgress();
			}
		}
	}

	/**
	 * Duration comes from the first audio/amr entry whose data path is mPath, newest modified
	 * first. With no row, mTotalTime keeps its previous value.
	 */
	public void setFilenameAndDuration() {
		Cursor c = null;
		StringBuilder where = new StringBuilder();
		where.append("mime_type = 'audio/amr'");
		String[] whereArgs = null;
		// With a null path there is no path filter, so the newest audio/amr row in external
		// storage supplies the duration.
		if (mPath != null) {
			where.append(" AND " + MediaStore.Audio.Media.DATA + " = ?");
			whereArgs = new String[] { mPath };
		}

		String strAmrWave = (where.toString());

		try {
			c = this.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null, strAmrWave, whereArgs,
					MediaStore.Audio.Media.DATE_MODIFIED
							+ " DESC");
			if (c != null) {
				if (c.moveToFirst()) {
					int DURATION_INDEX = c
							.getColumnIndex(MediaStore.Audio.Media.DURATION);
					mPlayerDurationView
							.setText(hmsConvert(c.getLong(DURATION_INDEX)));
					// The same column is read twice: once for the text and once for mTotalTime,
					// which is truncated to int.
					mTotalTime = (int) c.getLong(DURATION_INDEX);
				}
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		// The title is always re-applied, even when the query returned no row.
		mPlayerTitleView.setText(mTitle);
	}

	public void resetTime() {
		mSecond = 0;
		mMinute = 0;
		mHour = 0;
	}

	/**
	 * Splits whole seconds into fields: 3725 gives hour 1, minute 2, second 5. Hours are not
	 * capped.
	 */
	public void setTime(int time) {
		mSecond = time % 3600 % 60;
		mMinute = time % 3600 / 60;
		mHour = time / 3600;
	}

	/**
	 * Runs only for a non-null path. A missing file stops playback, returns RESULT_CANCELED and
	 * finishes.
	 */
	private void checkFileExists() {
		if ((mPath != null) && !(new File(mPath).exists())) {
			// Stop playing before leaving
			if (mPlayer != null) {
				mPlayer.stopPlay();
			}
			setResult(Activity.RESULT_CANCELED, new Intent(this,
					VoiceRecorder.class));
			finish();
		}
	}

	/**
	 * Hides without checking for null, so the views must already be bound by initViews.
	 */
	private void hideVolumePanel() {
		Log.v(TAG, "hideVolumePanel");
		mVolumebar.setVisibility(View.INVISIBLE);
		mShowVolume = false;
	}

	/**
	 * Called before volumeUp/volumeDown on volume keys. Those calls then schedule the 3-second
	 * hide.
	 */
	private void showVolumePanel() {
		Log.v(TAG, "showVolumePanel");
		if (mVolumebar != null) {
			mVolumebar.showBubble();
		}
		mVolumebar.setVisibility(View.VISIBLE);
		mVolumebar.invalidate();
		mShowVolume = true;
	}

	/**
	 * Adjusts the volume by one step, then reads back the actual level to drive the seek bar. At
	 * the top or bottom limit the bar simply shows the unchanged value. An exception from the
	 * adjust is only logged.
	 */
	private void volumeUp() {
		try {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, 0);
		} catch (Exception e) {
			Log.e(TAG, "Exception in volumeUp():" + e);
		}

		int mCurrentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeSeekBar.setProgress(mCurrentVolume);
		if (mVolumeKeyEventHandler != null) {
			mVolumeKeyEventHandler.removeCallbacks(mSoundView);
			mVolumeKeyEventHandler.postDelayed(mSoundView, 3000);
		}
	}

	private void volumeDown() {
		try {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 0);
		} catch (Exception e) {
			Log.e(TAG, "Exception in volumeDown():" + e);
		}

		int mCurrentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeSeekBar.setProgress(mCurrentVolume);
		if (mVolumeKeyEventHandler != null) {
			mVolumeKeyEventHandler.removeCallbacks(mSoundView);
			mVolumeKeyEventHandler.postDelayed(mSoundView, 3000);
		}
	}

	/**
	 * Syncs the bar to the current stream volume before the panel opens from the icon, and starts
	 * the auto-hide timer.
	 */
	private void setVolume() {
		int mCurrentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeSeekBar.setProgress(mCurrentVolume);
		if (mVolumeKeyEventHandler != null) {
			mVolumeKeyEventHandler.removeCallbacks(mSoundView);
			mVolumeKeyEventHandler.postDelayed(mSoundView, 3000);
		}

	}

	/**
	 * Maps one digit to its image. Values outside 0–9 match no case and leave the view's
	 * background unchanged.
	 */
	public void setTimeImg(ImageView imageView, int number) {
		switch (number) {
		case 0:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_00);
			break;
		case 1:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_01);
			break;
		case 2:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_02);
			break;
		case 3:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_03);
			break;
		case 4:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_04);
			break;
		case 5:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_05);
			break;
		case 6:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_06);
			break;
		case 7:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_07);
			break;
		case 8:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_08);
			break;
		case 9:
			imageView.setBackgroundResource(R.drawable.voice_rec_time_09);
			break;
		}
	}

	/**
	 * Each field is split into tens and units. For example, minute 7 shows digits 0 and 7. An hour
	 * of 100 or more gives a tens value above 9, and that view keeps its old image.
	 */
	public void setTimeNumImg() {
		setTimeImg(mH1View, mHour / 10);
		setTimeImg(mH2View, mHour % 10);
		setTimeImg(mM1View, mMinute / 10);
		setTimeImg(mM2View, mMinute % 10);
		setTimeImg(mS1View, mSecond / 10);
		setTimeImg(mS2View, mSecond % 10);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		Log.v(TAG, "onConfigurationChanged");
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
			setContentView(R.layout.player_land);
		} else {
			setContentView(R.layout.player);
		}

		// A long-press is ended before the layout is replaced, so the fast-seek loop does not
		// outlive the buttons that started it.
		if (mFFButtonLongClicked || mREWButtonLongClicked) {
			ensureCompletionLongPress();
		}

		// Order matters: initViews binds the new views, then the button, duration and time digits
		// are redrawn from the kept state.
		initViews();
		updatePlayBtn();
		setFilenameAndDuration();
		setTimeNumImg();
	}

	// /////////////////////////////////////////////////////////////////////////////////////////
	//
	// Progress bar
	//
	// /////////////////////////////////////////////////////////////////////////////////////////
	private void initProgress() {
		// Zeroes the digit images, the seek bar and the elapsed text.
		resetTime();
		setTimeNumImg();
		mProgressBar.setProgress(0);
		mPlayerElapsedView.setText(hmsConvert(0));
	}

	/**
	 * Formats milliseconds as H:MM:SS when an hour or more, otherwise as MM:SS. For example,
	 * 3725000 gives "1:02:05" and 65000 gives "01:05".
	 */
	private String hmsConvert(long durationTmp) {
		Long duration = Long.valueOf(durationTmp / 1000);
		Long ss = duration % 60;
		Long mm = (duration / 60) % 60;
		Long hh = duration / 3600;

		return ((hh > 0) ? String.format("%d:%02d:%02d", hh, mm, ss)
				.toString() : String.format("%02d:%02d", mm, ss).toString());
	}

	/**
	 * Pulls the position and duration from the player, moves the seek bar and redraws both time
	 * displays. It returns the position, or 0 when skipped or when there is no progress bar.
	 */
	private int setProgress() {
		int pos = 0;
		Log.v(TAG, "setProgress");

		// Skipped during a drag so the thumb stays under the user's finger.
		if (mPlayer == null || mbProgressDragStatus) {
			return 0;
		}

		pos = mPlayer.getCurrentPosition();
		int dur = mPlayer.getDuration();
		Log.v(TAG, "position=" + pos + " duration=" + dur);

		Log.v(TAG, "setProgress() - position : " + pos
				+ ", duration : " + dur);

		if (mProgressBar != null) {
			// The ratio is taken only for durations over 1000 ms, which also rules out division by
			// zero. For example, pos 30000 and dur 120000 give progress 250.
			if (dur > 1000) {
				mProgressBar.setProgress(0);
				long progress = (1000 * (long) pos / dur);
				Log.v(TAG, "setProgress - pos" + progress);
				mProgressBar.setProgress((int) progress);
			} else {
				mProgressBar.setProgress(0);
			}

			mPlayerElapsedView.setText(hmsConvert(pos));
			setTime(pos / 1000);
			setTimeNumImg();
		} else {
			pos = 0;
		}

		return pos;
	}

	/**
	 * Callback from VRPlayer. States 0 and 3 set the button image and take or drop the wake lock,
	 * 1 refreshes the progress display, and 2 does the full reset. Other values are ignored.
	 */
	public void OnPlayerStateChanged(int state) {
		Log.v(TAG, "OnPlayerStateChanged E. state = " + state);
		switch (state) {
		case 0: {
			mPlayButton.setImageAndText(R.drawable.voice_rec_control_pause,
					R.string.pause);
			enableWakeLock();
		}
			break;
		case 1: {
			setProgress();
			break;
		}
		// State 2 hides the volume panel, shows the final position, and schedules the reset to
		// zero 500 ms later. It then releases the wake lock and ends any fast seek, in case the
		// player reached this state while a button was held.
		case 2: {
			if (mShowVolume) {
				mVolumebar.setVisibility(View.INVISIBLE);
				mShowVolume = false;
			}
			setProgress();
			this.ProgressHandler.sendEmptyMessageDelayed(0, 500);
			updatePlayBtn();
			disableWakeLock();
			mSeekStepEventHandler.removeCallbacks(mFastSeekStep);
			mFFButtonLongClicked = false;
			mREWButtonLongClicked = false;
			if (mPlayer != null) {
				mPlayer.stopFastSeek(mFastSearchPlayingState);
			}
		}
			break;
		case 3: {
			mPlayButton.setImageAndText(R.drawable.voice_play_control_play,
					R.string.play);
			disableWakeLock();
		}
			break;

		}
	}

	/**
	 * Clears both flags before stopping, so a pending mFastSeekStep run does nothing even if it
	 * fires before removeCallbacks.
	 */
	private void ensureCompletionLongPress() {
		mFFButtonLongClicked = false;
		mREWButtonLongClicked = false;
		mPlayer.stopFastSeek(mFastSearchPlayingState);
		mSeekStepEventHandler.removeCallbacks(mFastSeekStep);
	}

	/**
	 * Handles press feedback on the three transport buttons, ends fast seek on FF/REW release, and
	 * toggles the volume panel on icon release. It always returns false so onClick and onLongClick
	 * still receive the gesture.
	 */
	public boolean onTouch(View v, MotionEvent event) {
		Log.v(TAG, "onTouch");
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {

			// During a call, presses are ignored here and onClick shows the toast instead.
			if (VRUtil.isCallInProgress(this)) {
				return false;
			}
			mFFButtonLongClicked = false;
			mREWButtonLongClicked = false;
			// The player state is captured on every press, so the later stopFastSeek knows which
			// state to pass on.
			mFastSearchPlayingState = (mPlayer.getState() == 22);

			if (v.getId() == mFFButton.getId()) {
				mFFButton.setImageAndText(R.drawable.music_play_control_ff,
						R.string.ff);
			} else if (v.getId() == mREWButton.getId()) {
				mREWButton.setImageAndText(R.drawable.music_play_control_rew,
						R.string.rew);
			} else if (v.getId() == mPlayButton.getId()) {
				if (mPlayer.getState() == 22) {
					mPlayButton.setImageAndText(R.drawable.voice_rec_control_pause,  R.string.pause);
				} else if (mPlayer.getState() == 23
						|| mPlayer.getState() == 21) {
					mPlayButton.setImageAndText(R.drawable.voice_play_control_play,  R.string.play);
				}
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			if (v.getId() == mFFButton.getId()) {

				if (VRUtil.isCallInProgress(this)) {
					return false;
				}
				mPlayer.stopFastSeek(mFastSearchPlayingState);
				mSeekStepEventHandler.removeCallbacks(mFastSeekStep);
				mFFButton.setImageAndText(R.drawable.music_play_control_ff,
						R.string.ff);
			} else if (v.getId() == mREWButton.getId()) {

				if (VRUtil.isCallInProgress(this)) {
					return false;
				}
				mPlayer.stopFastSeek(mFastSearchPlayingState);
				mSeekStepEventHandler.removeCallbacks(mFastSeekStep);
				mREWButton.setImageAndText(R.drawable.music_play_control_rew,
						R.string.rew);
			} else if (v.getId() == mPlayButton.getId()) {
				if (VRUtil.isCallInProgress(this)) {
					return false;
				}
				if (mPlayer.getState() == 22) {
					mPlayButton.setImageAndText(R.drawable.voice_rec_control_pause,  R.string.pause);
				} else if (mPlayer.getState() == 23) {
					mPlayButton.setImageAndText(R.drawable.voice_play_control_play,  R.string.play);
				}

			} else if (v.getId() == mVolCtrl.getId()) {

				if (mShowVolume) {
					hideVolumePanel();
					mShowVolume = false;
				} else {
					setVolume();
					showVolumePanel();
					mShowVolume = true;
				}
			}
		}
		default:
			break;
		}
		return false;
	}

	/**
	 * Only the play button acts: state 21 starts from contentUri, and any other state toggles
	 * pause/resume.
	 */
	public void onClick(View v) {
		Log.v(TAG, "onClick");
		if (VRUtil.isCallInProgress(this)) {
			// Cancelling before showing restarts the toast, so repeated taps during a call do not
			// queue toasts.
			unableToPlayToast.cancel();
			unableToPlayToast.show();
			return;
		}

		if (v.getId() == mPlayButton.getId()) {
			if (mPlayer.getState() == 21) {
				mPlayer.startPlay(contentUri);
			} else {
				mPlayer.doPauseResume();
			}
		}
	}

	public boolean onLongClick(View v) {

		Log.v(TAG, "onLongClick");

		if (VRUtil.isCallInProgress(this)) {
			return false;
		}

		// Captured again here because the long-press fires after ACTION_DOWN, and the player state
		// may have changed in between.
		mFastSearchPlayingState = (mPlayer.getState() == 22);

		if (v.getId() == mFFButton.getId()) {
			mFFButtonLongClicked = true;
			// The first step runs 200 ms after the long-press. The flag set just above keeps it
			// repeating until release.
			mSeekStepEventHandler.postDelayed(mFastSeekStep, 200);
			return true;
		} else if (v.getId() == mREWButton.getId()) {
			mREWButtonLongClicked = true;
			mSeekStepEventHandler.postDelayed(mFastSeekStep, 200);
			return true;
		}
		return false;
	}

	private void updatePlayBtn() {
		if (mPlayer != null) {
			if (mPlayer.getPlayerState()) {
				mPlayButton.setImageAndText(R.drawable.voice_rec_control_pause,
						R.string.pause);
			} else {
				mPlayButton.setImageAndText(R.drawable.voice_play_control_play,
						R.string.play);
			}
		}
	}

	/**
	 * Drops any leftover lock first, then acquires a dim-screen lock that also keeps the screen on
	 * briefly after release.
	 */
	public void enableWakeLock() {
		Log.v(TAG, "enableWakeLock E");
		if (mLocked) {
			return;
		}

		if (wakeLock != null) {
			disableWakeLock();
		}

		PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

		wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
				| PowerManager.ON_AFTER_RELEASE, TAG);
		// Without reference counting, a single release frees the lock however many times it was
		// acquired.
		wakeLock.setReferenceCounted(false);
		wakeLock.acquire();
		mLocked = true;
		Log.v(TAG, "enableWakeLock X");
	}

	public void disableWakeLock() {
		Log.v(TAG, "disableWakeLock E");
		if (!mLocked) {
			return;
		}
		if (wakeLock != null) {
			wakeLock.release();
			wakeLock = null;
		}
		mLocked = false;
		Log.v(TAG, "disableWakeLock X");
	}

	/**
	 * Shows the low-battery dialog when VRUtil.batteryCheck() returns false. An IOException from
	 * the check is only printed.
	 */
	public void checkLowBattery() {
		boolean lowbattery = false;
		try {
			lowbattery = !VRUtil.batteryCheck();
			if (lowbattery) {
				popupLowBattery(this);
			}
		} catch (IOException o) {
			o.printStackTrace();
		}
	}

	private void popupLowBattery(final Activity activity) {
		Log.e(TAG, "popupLowBattery");
		// Stops playback and shows at most one dialog at a time. Both OK and cancel send the
		// destroy broadcast and finish.
		if (mPopupLowBattShow == false) {
			mPopupLowBattShow = true;
			if (mPlayer != null) {
				mPlayer.stopPlay();
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.low_batt_msg);

			builder.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Log.e(TAG, "in popup lowbattery ok");
							VRIntent.sendDestroyBroadcast(ActivityVoicePlayer.this);
							ActivityVoicePlayer.this.finish();
							mPopupLowBattShow = false;

						}
					});

			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					Log.e(TAG, "in popup lowbattery ok");
					VRIntent.sendDestroyBroadcast(ActivityVoicePlayer.this);
					ActivityVoicePlayer.this.finish();
					mPopupLowBattShow = false;
				}
			});

			mPD = builder.create();
			mPD.show();
		}
	}

	// Pauses playback when a call rings or is active
	private class CallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			switch (state) {

			case TelephonyManager.CALL_STATE_OFFHOOK:
			case TelephonyManager.CALL_STATE_RINGING:
				if (mPlayer != null) {
					mPlayer.pausePlay();
				}
				break;
			default:
				break;
			}
			super.onCallStateChanged(state, incomingNumber);
		}
	}

	/** register and un-register functions **/

	private void registerStatusReceiver() {
		// Registers the five actions handled by mStatusReceiver for the whole activity lifetime.
		IntentFilter f = new IntentFilter();
		f.addAction(Intent.ACTION_BATTERY_CHANGED);
		f.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
		f.addAction("com.android.music.musicservicecommand");
		f.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		f.addAction("android.bluetooth.a2dp.action.SINK_STATE_CHANGED");
		registerReceiver(mStatusReceiver, new IntentFilter(f));
	}

	public void unRegisterStatusReceiver() {
		if (mStatusReceiver != null) {
			unregisterReceiver(mStatusReceiver);
		}
	}

	/**
	 * Media broadcasts carry file: URIs, so the filter needs the "file" scheme to match. A new
	 * receiver is created on each resume and dropped on pause.
	 */
	private void registerExternalStorageListener() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addDataScheme("file");
		mSDCardMountCheckReceiver = new BroadcastReceiver() {
			public void onReceive(Context context,
					Intent intent) {
				// Unmount, bad removal and removal stop playback, switch settings to internal
				// storage, and close. A mount stops playback, shows a toast, and closes.
				if (!intent.getAction().equals(
						Intent.ACTION_MEDIA_UNMOUNTED)
						&& !intent.getAction().equals(
								Intent.ACTION_MEDIA_BAD_REMOVAL)
						&& !intent.getAction().equals(
								Intent.ACTION_MEDIA_REMOVED)) {
					if (intent.getAction().equals(
							Intent.ACTION_MEDIA_MOUNTED)) {
						Log.v(TAG,
								"mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
						if (mPlayer != null)
							mPlayer.stopPlay();
						String app = context
								.getString(R.string.app_name);
						String str = context.getString(
								R.string.sd_card_inserted_app_destroy, app);
						Toast.makeText(ActivityVoicePlayer.this, str,
								Toast.LENGTH_SHORT).show();
						VRIntent
								.sendDestroyBroadcast(ActivityVoicePlayer.this);
						ActivityVoicePlayer.this.finish();
					}
				} else {
					Log.v(TAG,
							"mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
					if (mPlayer != null) {
						mPlayer.stopPlay();
					}
					VRSettings.getVRSettings(
							ActivityVoicePlayer.this)
							.setInternalStorageSelected(true);
					VRIntent.sendDestroyBroadcast(ActivityVoicePlayer.this);
					ActivityVoicePlayer.this.finish();
				}
			}
		};
		registerReceiver(mSDCardMountCheckReceiver, iFilter);
	}

	private void unRegisterExternalStorageListener() {
		if (mSDCardMountCheckReceiver != null) {
			unregisterReceiver(mSDCardMountCheckReceiver);
			mSDCardMountCheckReceiver = null;
		}
	}

	/**
	 * Battery-low closes the player after a short toast. It is registered again on each resume.
	 */
	public void registerBatteryStateReceiver() {
		mBattReceiver = new BroadcastReceiver() {
			public void onReceive(Context ctx, Intent intent) {
				if (Intent.ACTION_BATTERY_LOW.equals(intent.getAction())) {
					mtoast = Toast.makeText(ActivityVoicePlayer.this,
							R.string.low_batt_msg, Toast.LENGTH_SHORT);
					mtoast.cancel();
					mtoast.show();
					ActivityVoicePlayer.this.finish();
				}
			}
		};
		registerReceiver(mBattReceiver, new IntentFilter(
				Intent.ACTION_BATTERY_LOW));
	}

	/**
	 * Nulling the field after unregistering prevents a second unregister when onPause runs again.
	 */
	public void unregisterBatteryStateReceiver() {
		if (mBattReceiver != null) {
			unregisterReceiver(mBattReceiver);
			mBattReceiver = null;
		}
	}

	/**
	 * The same CallListener instance is kept across resumes. It is created only when missing and
	 * detached in onDestroy.
	 */
	private void registerTelephonyListener() {
		Log.v(TAG, "registerTelephonyListener");
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		if (mCallListener == null) {
			mCallListener = new CallListener();
		}
		telephonyManager.listen(mCallListener,
				PhoneStateListener.LISTEN_CALL_STATE);
	}

}
