/*
 * Lists the AMR voice clips found in the media store, newest first, and plays a tapped clip in a
 * bottom panel with progress, stop and volume controls. It returns to a list-only layout when
 * playback stops or is stopped. onResume and onConfigurationChanged rebuild the views and rebind
 * the list, and mClipState, mCurrentSelectedId and mCurrentSelectedPosition carry the mode and
 * selection between list clicks, key handling, menus and dialogs. VRPlayer reports playback events
 * back through OnPlayerStateChanged, which switches the panel, refreshes the list and takes or
 * drops a dim wake lock. Broadcast receivers and a phone state listener pause or stop playback, or
 * close the screen, on battery, storage, audio route, call and external music commands.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.touchwiz.widget.TwSeekBar;
import com.sec.android.touchwiz.widget.TwSeekBarBubble;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

/**
 * Registers itself as the click, row click, touch and player observer, so one instance handles all
 * of its buttons and the player callbacks.
 */
public class ActivityVoiceClip extends Activity implements View.OnClickListener,
		AdapterView.OnItemClickListener, VRPlayer.OnPlayerStateChangedObserver, View.OnTouchListener {
	private final String TAG = "ActivityVoiceClip";

	// UI
	private ListView mClipListView;
	private VRSimpleCursorAdapter mListAdapter;

	// source
	private Cursor mCursor;
	/**
	 * Holds PLAYER_STATE while only the list and the record button show, and RECORDER_STATE while
	 * the playback panel shows. It is assigned only inside changeMode and starts at 0, which is
	 * PLAYER_STATE.
	 */
	private int mClipState;
	private VRButton mRecordButton; // Record
	private FrameLayout mPlayerLayout;
	private LinearLayout mRecorderLayout;
	private BroadcastReceiver mSDCardCheckReceiver = null;// sdcard check receiver

	/**
	 * Media store ids of the listed clips in cursor order. createClipArrayList refills it on every
	 * successful bind, and onDestroy empties it.
	 */
	private ArrayList<Long> mVoiceArrayList = new ArrayList<Long>();

	// Service
	
	private VRPlayer mPlayer = new VRPlayer(this);
	

	// DRM types
	private VRDRMUtil mDRMUtil = new VRDRMUtil(this);
	

	// variable
	private int mOrientation;

	private TextView mPlayerTitleView;
	private TextView mPlayerDurationView;
	private TextView mPlayerElapsedView;
	private VRButton mPlayButton;
	private VRButton mStopButton;
	private TwSeekBar mProgressBar;
	private ImageButton mVolCtrl;
	private TwSeekBar mVolumeSeekBar;
	private TwSeekBarBubble mVolumeBar;
	private AudioManager mAudioManager;

	Configuration config = null;

	/**
	 * Counts key-down repeats of a held seek key and is reset to 0 in onKeyUp. Because it is
	 * static, every instance of this activity shares the same count.
	 */
	private static int mLongKeyCnt = 0;
	private Toast mtoast = null;

	/**
	 * Runs mSoundView to hide the volume panel 3000 ms after the last volume change. Each change
	 * removes the pending run before posting a new one, so the delay restarts.
	 */
	private Handler mVolumeKeyEventHandler = new Handler();

	private AlertDialog mLowBtteryPopup = null;
	private AlertDialog mDrmPopup = null;

	private boolean mShowVolume = false;
	/**
	 * Set once ActivityNoFile has been started, so listBinding does not start it a second time.
	 * onActivityResult with result 0 clears it, and so does the next configuration change, which
	 * then skips the rebuild.
	 */
	private boolean mFromActivityNoFile = false;
	private boolean mLocked = false;

	private boolean mPopupLowBattShow = false;
	/**
	 * True while the user drags the progress bar. setProgress skips updates during a drag, so
	 * playback ticks do not move the thumb under the finger.
	 */
	private boolean mbProgressDragStatus = false;

	/**
	 * Code chosen in playItem. createDRMPopup uses it to pick the buttons and message, and its
	 * button handler switches on it.
	 */
	private int mDrmPopupType = -1;
	/**
	 * First visible row saved before a rotation. keepFocusPlayingItem(4) scrolls back to the
	 * selection only when this value is above 1.
	 */
	private int mCurrentTopItem = 0;

	/**
	 * Exponent of the seek step, equal to mLongKeyCnt / 10 and capped at 4.
	 */
	private int TempLongKeyCnt = 0;

	/**
	 * Media store _ID of the clip in the player, -1 until a row is clicked or long-pressed. The
	 * title, delete, rename and share actions all query by this id.
	 */
	private long mCurrentSelectedId = -1;// current item id
	private long mCurrentSelectedPosition = 0;

	// Seekbar
	private float mVolumeSeekBarPosionX = (float) 0;
	/**
	 * Last raw screen position touched on the volume bar, used to place the synthetic ACTION_UP
	 * sent in onPause.
	 */
	private float mVolumeSeekBarPosionY = (float) 0;

	// WakeLock
	private PowerManager.WakeLock wakeLock;

	/**
	 * Mode values for changeMode. PLAYER_STATE shows the recorder layout above a taller list, and
	 * RECORDER_STATE shows the playback layout above a shorter list.
	 */
	private static final int PLAYER_STATE = 0;
	private static final int RECORDER_STATE = 1;

	/**
	 * Event codes that OnPlayerStateChanged switches on.
	 */
	private static final int PLAYER_EVENT_STARTED = 0;
	private static final int PLAYER_EVENT_ELAPSED = 1;
	private static final int PLAYER_EVENT_STOPPED = 2;
	private static final int PLAYER_EVENT_PAUSED = 3;

	/**
	 * List sizes for each mode. initViews builds them as the display height minus the bottom
	 * panel's height.
	 */
	RelativeLayout.LayoutParams mListLayoutRecorderParam;
	RelativeLayout.LayoutParams mListLayoutPlayerParam;

	/**
	 * Registers the status receiver here, and onDestroy unregisters it, so it stays active across
	 * pause and resume. View lookup is left to initViews, which runs from onResume.
	 */
	protected void onCreate(Bundle savedInstanceState) {
		registerStatusReceiver();
		config = this.getResources().getConfiguration();
		mOrientation = config.orientation;

		// Picks the layout from the current orientation. onConfigurationChanged makes the same
		// choice when the orientation changes.
		if (mOrientation == Configuration.ORIENTATION_PORTRAIT) {
			setContentView(R.layout.voice_clip_list_base);
		} else {
			setContentView(R.layout.voice_clip_list_base_land);
		}

		// set the volume to adjust media sounds
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);

		// mPhoneStateListener pauses playback on call state changes. onDestroy stops listening by
		// passing LISTEN_NONE.
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_CALL_STATE); // register the listener
		mPlayer.setOnPlayerStateChangedObserver(this); // voice clip player!!!

		// Hardware volume keys that onKeyDown does not consume adjust the music stream, the same
		// stream the volume bar sets.
		setVolumeControlStream(AudioManager.STREAM_MUSIC);

		super.onCreate(savedInstanceState);
	}

	public VRPlayer getPlayer() {
		return mPlayer;
	}

	public long getCurrentId() {
		return mCurrentSelectedId;
	}

	/**
	 * Requires initViews to have assigned mPlayerLayout first.
	 */
	public boolean isPlayerView() {
		return mPlayerLayout.isShown(); // return State of Player view
	}

	/**
	 * Looks up the views of the current content view and attaches listeners. It runs again after
	 * every setContentView, from onResume and onConfigurationChanged, so view fields always point
	 * into the newest layout. It ends by reapplying mClipState, so the rebuilt layout keeps the
	 * same mode.
	 */
	private void initViews() {
		Log.v(TAG, "initViews()");
		mClipListView = findViewById(R.id.voice_clip_list);
		mClipListView.setOnItemClickListener(this);

		// A long press on a row opens the menu built in onCreateContextMenu.
		registerForContextMenu(mClipListView);
		
		mRecordButton = findViewById(R.id.RecBT);
        mRecordButton.setImageAndText(R.drawable.voice_rec_control_rec, R.string.record);
		mRecordButton.setOnTouchListener(this);
		mRecordButton.setOnClickListener(this);
		mRecordButton.setFocusable(true);

		mPlayerLayout = findViewById(R.id.voice_clip_play_layout);
		mRecorderLayout = findViewById(R.id.voice_clip_record_layout);
		mPlayerTitleView = findViewById(R.id.PlayerTitleTextView);
		mPlayerTitleView.setSelected(true);
		mPlayerDurationView = findViewById(R.id.PlayerFullTimeTextView);
		mPlayerElapsedView = findViewById(R.id.PlayerPlayTimeTextView);
		mPlayButton = findViewById(R.id.PlayerPlayImageButton);
        mPlayButton.setImageAndText(R.drawable.voice_play_control_play, R.string.play);
		mPlayButton.setOnClickListener(this);
		mPlayButton.setOnTouchListener(this);
		
		// Restores the play or pause label from the player after the views are rebuilt, for
		// example after a rotation during playback.
		if (mPlayer != null && mPlayer.getPlayerState()== true) // Playing!!!
			mPlayButton.setImageAndText(R.drawable.voice_rec_control_pause, R.string.pause);
		else if(mPlayer != null && mPlayer.getPlayerState()== false)
			mPlayButton.setImageAndText(R.drawable.voice_play_control_play, R.string.play);

		mStopButton = findViewById(R.id.PlayerStopImageButton);
        mStopButton.setImageAndText(R.drawable.voice_rec_control_stop, R.string.stop);
		mStopButton.setOnClickListener(this);
		mStopButton.setOnTouchListener(this);

		mProgressBar = findViewById(R.id.progressbar);
		mVolumeSeekBar = findViewById(R.id.vSeekbar);

		mVolumeBar = findViewById(R.id.vSeekbubble);

		mVolumeBar.setBubbleAlign(1);

		mVolCtrl = findViewById(R.id.VolIcon);
		mVolCtrl.setEnabled(true);
		mVolCtrl.setVisibility(View.VISIBLE);
		mVolCtrl.setOnTouchListener(this);
		mVolCtrl.setOnClickListener(this);

		// Picks the icon from the current music volume: the mute image at 0 and the volume image
		// otherwise.
		int mCurrentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);

		if (mCurrentVolume == 0)
			mVolCtrl.setImageResource(R.drawable.music_play_mute_button);
		else
			mVolCtrl.setImageResource(R.drawable.music_play_volume_button);

		// Progress is kept in thousandths of the clip duration, so the maximum is 1000.
		// setProgress, the seek keys and the drag listener all convert milliseconds with 1000 *
		// position / duration.
		if (mProgressBar != null) {
			mProgressBar.setProgress(0);
			mProgressBar.setMax(1000);
			mVolumeSeekBar.setSeekThumbFontEnable(true);
			mProgressBar.setIndicatorThickness(5);
			if (VRUtil.isLandscape(this) == false) {
				mVolumeSeekBar.setIndicatorThickness(5);
			}
			mProgressBar
					.setOnTwSeekBarChangeListener(mProgressBarChangeListener);
		}

		if (mVolumeSeekBar != null) {
			mVolumeSeekBar.setOnTwSeekBarChangeListener(mVolumeBarChangeListener);
			mVolumeSeekBar.setOnTouchListener(mVolumeBarTouchListener);
		}

		// On a display 800 pixels high, the list gets 800 - 180 = 620 pixels while the recorder
		// panel shows.
		mListLayoutRecorderParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				getWindowManager().getDefaultDisplay().getHeight()
						- getRecorderHeight());
		// With the same 800-pixel display, getPlayerHeight returns 306, so the list gets 494
		// pixels while the player panel shows.
		mListLayoutPlayerParam = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				getWindowManager().getDefaultDisplay().getHeight()
						- getPlayerHeight());

		// Runs last because changeMode needs the views and both layout params assigned above.
		changeMode(mClipState);
	}

	/**
	 * Returns the height reserved for the player panel: 306 when the display is exactly 800 high,
	 * otherwise 277.
	 */
	private int getPlayerHeight() {
		int mHeight = 277;
		if (getWindowManager().getDefaultDisplay().getHeight() == 800)
			mHeight = 306;

		return mHeight;

	}

	/**
	 * Returns the fixed height reserved for the recorder panel.
	 */
	private int getRecorderHeight() {
		int mHeight = 180;

		return mHeight;
	}

	/**
	 * Swaps the visible bottom panel and resizes the list to match. Any value other than the two
	 * modes leaves everything unchanged. PLAYER_STATE also hides the volume panel.
	 */
	private void changeMode(int mode) {
		Log.v(TAG, "changeMode(). mode = " + mode);
		switch (mode) {
		case PLAYER_STATE:
			mClipState = PLAYER_STATE;
			mPlayerLayout.setVisibility(View.INVISIBLE);
			mRecorderLayout.setVisibility(View.VISIBLE);
			mClipListView.setLayoutParams(mListLayoutRecorderParam);
			hideVolumePanel();
			mShowVolume = true;
			break;
		case RECORDER_STATE:
			mClipState = RECORDER_STATE;
			mPlayerLayout.setVisibility(View.VISIBLE);
			mRecorderLayout.setVisibility(View.INVISIBLE);
			mClipListView.setLayoutParams(mListLayoutPlayerParam);
			// Scrolls the selected row to the top of the shortened list, so the clip being played
			// stays in view.
			mClipListView.setSelectionFromTop((int) mCurrentSelectedPosition, 0);
			mShowVolume = false;
			break;
		}
	}

	/**
	 * Frees the cursor, player and listeners acquired during the activity's life. mPlayer is set
	 * to null, so later null checks in handlers skip it.
	 */
	protected void onDestroy() {
		Log.v(TAG, "onDestroy()");

		if (mCursor != null) {
			mCursor.close();
		}

		if (mVoiceArrayList != null) {
			mVoiceArrayList.clear();
		}

		if (mPlayer != null) {
			mPlayer.release();
			mPlayer = null;
		}
		
		TelephonyManager telephonyManager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		telephonyManager.listen(mPhoneStateListener,
				PhoneStateListener.LISTEN_NONE);

		unRegisterStatusReceiver();

		super.onDestroy();
	}

	/**
	 * The storage receiver is registered in onResume, so removing it here keeps each register
	 * paired with one unregister.
	 */
	protected void onPause() {
		Log.v(TAG, "onPause()");
		unRegisterExternalStorageListener();

		// Pauses a clip that is open in the player when the activity leaves the foreground.
		if (mClipState == RECORDER_STATE) {
			mPlayer.pausePlay();
		}

		// Ends a progress drag still in progress when the activity pauses by dispatching a
		// synthetic ACTION_UP. The flag is cleared first, so setProgress updates again afterwards.
		if (mbProgressDragStatus && mProgressBar.isPressed()) {
			mbProgressDragStatus = false;
			dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
					0, 0, 0));
		}

		// Ends a volume bar touch the same way, placing the synthetic release at the last position
		// touched on the bar.
		if (mVolumeSeekBar != null && mVolumeSeekBar.isPressed()) {
			dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP,
					mVolumeSeekBarPosionX, mVolumeSeekBarPosionY, 0));
		}

		// Dismisses the low battery dialog and clears its flag, so checkLowBattery on the next
		// resume can show it again.
		if (mLowBtteryPopup != null) {
			mLowBtteryPopup.dismiss();
			mPopupLowBattShow = false;
		}

		super.onPause();
	}

	/**
	 * Closes with a toast while the media scanner is running or a call is in progress. Otherwise
	 * it rebuilds the views, rebinds the list, checks the battery and restores the player panel.
	 */
	protected void onResume() {
		super.onResume();
		Log.v(TAG, "onResume()");
		if (VRUtil.checkMediaScannerRunning(getContentResolver())) {
			mtoast = Toast.makeText(this, getString(R.string.media_scanning),
					Toast.LENGTH_SHORT);
			mtoast.cancel();
			mtoast.show();
			finish();
			super.onResume();
		} else if (VRUtil.isCallInProgress(this)) {

			mtoast = Toast.makeText(this,
					getString(R.string.no_play_or_rec_during_call),
					Toast.LENGTH_SHORT);
			mtoast.cancel();
			mtoast.show();
			// call is started when voiceview,activity is running
			finish();
		} else {
			// Pairs with unRegisterExternalStorageListener in onPause.
			registerExternalStorageListener();

			initViews();
			listBinding();
			checkLowBattery();
			// If the selected clip's file is gone, or its path cannot be resolved, stops playback
			// and returns to list-only mode.
			if (mClipState == RECORDER_STATE && !checkFileExist()) {
				mPlayer.stopPlay();
				changeMode(PLAYER_STATE);
			}
			// When getState() returns 23, refreshes the progress bar and elapsed time from the
			// player position and scrolls back to the selected row.
			if (mPlayer != null && mPlayer.getState() == 23) {
				setProgress();
				mClipListView.setSelectionFromTop((int) mCurrentSelectedPosition, 0);
			}
			// Refreshes the title and duration of mCurrentSelectedId. If the query returns no row,
			// the labels keep their text.
			setFilenameAndDuration();
		}
	}

	/**
	 * Returns false when VRUtil gives no path for the selected id or no file exists at that path.
	 */
	private boolean checkFileExist() {
		
		String path = VRUtil.getCurrentPath(this, mCurrentSelectedId);
		boolean result = false;
		if (path != null) {
			File tmpFile = new File(path);
			result = tmpFile.exists();
		}
		return result;
	}

	/**
	 * Closes the previous cursor, queries the AMR clips newest first and attaches a new adapter.
	 * It returns true only when at least one clip is listed. Without mounted external storage, or
	 * when the query fails, it starts the no-SD screen and finishes; with zero clips it starts
	 * ActivityNoFile once, with request code 12, and keeps this screen open.
	 */
	public boolean listBinding() {

		Log.v(TAG, "listBinding E");
		boolean result;
		
		// Closes the cursor from an earlier bind, so rebinding on resume, rotation, delete or a
		// finished scan does not leave it open.
		if (mCursor != null) {
			Log.i(TAG, "Closing previously opened cursor.");
			mCursor.close();
			mCursor = null;
		}

		Log.i(TAG, "listBinding() - Apollo. No Sd card ");

		if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			VRIntent.startNoSdActivity(this);
			finish();
			return false;
		} else {

			// Lists only rows whose MIME type is audio/amr.
			String selection = "mime_type = 'audio/amr'";
			// Columns handed to the adapter together with the row view ids in 'to'. The cursor
			// itself is queried with all columns.
			String[] projection = new String[] {
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATE_MODIFIED,
					MediaStore.Audio.Media.DURATION };

			int[] to = new int[] { R.id.topLabel, R.id.bottomLabel,
					R.id.bottomRightLabel };

			// Logs query exceptions and treats them like a null cursor below.
			try {
				mCursor = getContentResolver().query(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
						selection, null, "date_modified DESC");
			} catch (SQLiteException ex) {
				Log.e(TAG, "listBinding - SQLiteException :" + ex);
				mCursor = null;
			} catch (UnsupportedOperationException ex) {
				Log.e(TAG, "listBinding - UnsupportedOperationException :" + ex);
				mCursor = null;
			}

			if (mCursor == null) {
				Log.e(TAG, "listBinding() : cusor null");
				VRIntent.startNoSdActivity(this);
				finish();
				return false;
			} else if (mCursor.getCount() == 0) {
				Log.e(TAG, "listBinding() - file is 0.");
				if (!mFromActivityNoFile) {
					startActivityForResult(new Intent(this,
							ActivityNoFile.class), 12);
					mFromActivityNoFile = true;
				}
				return false;
			} else {
				Log.v(TAG, "listBinding - mCursor :" + mCursor.getCount());
				mListAdapter = new VRSimpleCursorAdapter(this,
						R.layout.vr_clip_list_row, 1, mCursor, projection, to);
				// Rebuilds the id list from the same cursor before the adapter is attached.
				createClipArrayList();
				mClipListView.setAdapter(mListAdapter);
				result = true;
			}

		}
		
		return result;
	}

	/**
	 * Copies each row's column 0, read as a long, into mVoiceArrayList, replacing its earlier
	 * contents. It leaves the cursor positioned past the last row; with zero rows the loop does
	 * not run.
	 */
	public void createClipArrayList() {
		if (mCursor == null) {
			Log.e(TAG, "mCursor is null!");
		} else {
			if (mVoiceArrayList.size() > 0)
				mVoiceArrayList.clear();
			mCursor.moveToFirst();
			for (int i = 0; i < mCursor.getCount(); i++) {
				long tmpId = mCursor.getLong(0);
				mVoiceArrayList.add(Long.valueOf(tmpId));
				mCursor.moveToNext();
			}
		}
	}

	/**
	 * Records the clicked row's id and position, fills the player labels, then starts playback of
	 * that id.
	 */
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.v(TAG, "onItemClick id=" + id + "position=" + position);

		mCurrentSelectedId = id;
		mCurrentSelectedPosition = (long) position;
		
		setFilenameAndDuration();

		playItem();
	}

	/**
	 * Looks up the selected row by _ID and shows its title, plus its duration formatted by
	 * hmsConvert; for example, 65000 ms shows as 01:05.
	 */
	private void setFilenameAndDuration() {
		
		String selection = MediaStore.Audio.Media._ID + "=" + mCurrentSelectedId;
		
		selection += "";

		Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int titleIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                int durationIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
                
                String lblTitle = cursor.getString(titleIndex);
                mPlayerTitleView.setText(lblTitle);
                
                long lDuration = cursor.getLong(durationIndex);
                mPlayerDurationView.setText(hmsConvert(lDuration));
            }
            // Closes this cursor here because it is separate from mCursor.
            cursor.close();
        }    
		
	}

	/**
	 * Resets the progress, shows the player panel and stops any current clip, then checks DRM
	 * before starting the new one. A DRM case that needs a popup returns with the panel open and
	 * nothing playing. A failed start returns to list-only mode.
	 */
	private void playItem() {
		
		initProgress();
		changeMode(RECORDER_STATE); // changeMode
		
		mPlayer.stopPlay();
		mPlayer.resetPath();

		String currentPath = VRUtil.getCurrentPath(this, mCurrentSelectedId);

		if (currentPath != null) {

			// For an OMA DRM file, failing to read the rights info shows popup code 31. Otherwise
			// VRDRMUtil picks a code, and any code other than 30 stops here with a popup.
			if (mDRMUtil.checkIsOMADrm(currentPath)) {
				if (false == mDRMUtil.updateOMADRMInfo(currentPath)) {
					Log.d(TAG, "playItem() : DRM information error.");
					mDrmPopupType = 31;
					createDRMPopup();
					return;
				} else {
					mDrmPopupType = mDRMUtil.setDrmMsgPopup();
					Log.d(TAG, "playItem() - mDrmPopupType : " + mDrmPopupType);
					if (30 != mDrmPopupType) {
						createDRMPopup();
						return;
					}
				}

			}

			else if (mDRMUtil.checkIsWMDRM(currentPath)) {
				// A WM DRM file that fails validation shows popup code 37.
				if (!mDRMUtil.checkIsValidWMDrm(currentPath)) {
					Log.d(TAG, "playItem() : Invaild WMDRM.");
					mDrmPopupType = 37;
					createDRMPopup();
					return;
				}
			}

		}

		// Plays by the content URI built from the id rather than by file path. Files without DRM,
		// and ids whose path could not be resolved, reach this point directly.
		boolean result = mPlayer
				.startPlay(ContentUris.withAppendedId(
						MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
						mCurrentSelectedId));
		if (!result) {
			mPlayer.stopPlay();
			mPlayer.resetPath();
			changeMode(PLAYER_STATE);
		}
	}

	/**
	 * Builds a dialog for mDrmPopupType. Codes 32, 34 and 36 get yes and no buttons, codes 31, 33,
	 * 35 and 37 get a single OK, and VRDRMUtil.getPopupString supplies the message.
	 */
	private void createDRMPopup() {

		int positiveId = 0;
		int negativeId = 0;
		boolean bNeutral = false; // true when only the positive button is shown
		String strMessage = null;

		if ((mDrmPopupType == 32)
				|| (mDrmPopupType == 36)
				|| (mDrmPopupType == 34)) {
			positiveId = android.R.string.yes;
			negativeId = android.R.string.no;
		} else if ((mDrmPopupType == 31)
				|| (mDrmPopupType == 33)
				|| (mDrmPopupType == 35)
				|| (mDrmPopupType == 37)) {
			positiveId = android.R.string.ok;
			bNeutral = true;
		}

		strMessage = mDRMUtil.getPopupString(mDrmPopupType);
		Log.d(TAG, "createDRMPopup() - pop up String :" + strMessage);

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(strMessage);
		builder.setPositiveButton(positiveId, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {

				// Yes on 32 or 36 starts the selected clip. 34 dismisses the dialog and calls
				// launchBrowser, while 33, 35 and 37 only dismiss it. 31 and other codes reach the
				// default branch and do nothing here.
				switch (mDrmPopupType) {
				case 32:
				case 36:
					Log.d(TAG, "createPopup() - yes, play it");
					mPlayer.startPlay(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
									mCurrentSelectedId));
					break;
				case 33:
				case 35:
				case 37:
					mDrmPopup.dismiss();
					break;
				case 34:
					mDrmPopup.dismiss();
					mDRMUtil.launchBrowser(); // open default browser
					break;
				default:
					break;
				}
			}
		});

		// Adds the negative button only for the yes-and-no codes.
		if (bNeutral == false) {
			builder.setNegativeButton(negativeId, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					mDrmPopup.dismiss();
				}
			});
		}

		mDrmPopup = builder.create();
		mDrmPopup.show();
	}

	private void initProgress() {
		mProgressBar.setProgress(0);
		mPlayerElapsedView.setText(hmsConvert(0));
	}

	/**
	 * Moves the bar to the player's position in thousandths of the duration and shows the elapsed
	 * time; for example, 30000 ms into a 120000 ms clip gives 250. Clips of 1000 ms or less stay
	 * at 0. It returns the position, or 0 when skipped during a drag or without a player or bar.
	 */
	private int setProgress() {
		if (mPlayer == null || mbProgressDragStatus) {
			return 0;
		}

		int position = mPlayer.getCurrentPosition();
		int duration = mPlayer.getDuration();
		Log.v(TAG, "setProgress() - position : " + position + ", duration : " + duration);

		if (mProgressBar != null) {
			if (duration > 1000) {
				mProgressBar.setProgress(0);
				// Multiplies as a long before dividing, so large millisecond values do not
				// overflow int.
				long pos = 1000L * position / duration;
				Log.v(TAG, "setProgress - pos" + pos);
				mProgressBar.setProgress((int) pos);
			} else {
				mProgressBar.setProgress(0);
			}

			mPlayerElapsedView.setText(hmsConvert(position));
		} else {
			return 0;
		}

		return position;
	}

	/**
	 * Clears mShowVolume, so the next tap on the volume icon shows the panel again.
	 */
	private void hideVolumePanel() {
		Log.v(TAG, "hideVolumePanel");

		mVolumeBar.setVisibility(View.INVISIBLE);
		mShowVolume = false;
	}

	private void showVolumePanel() {
		Log.v(TAG, "showVolumePanel");
		if (mVolumeBar != null) {
			mVolumeBar.showBubble();
		}

		mVolumeBar.setVisibility(View.VISIBLE);
		mVolumeBar.invalidate();
		mShowVolume = true;
	}

	/**
	 * Sets the volume bar to the current music stream level and restarts the 3-second auto-hide
	 * timer.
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
	 * Raises the music stream one step with no flags, so no system volume UI appears. It logs any
	 * exception, and the bar still shows the resulting level.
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

	/**
	 * Lowers the music stream one step, mirroring volumeUp.
	 */
	private void volumeDown() {
		try {
			mAudioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, 0);
		} catch (Exception e) {
			Log.e(TAG, "Exception in volumeDown():" + e);
		}

		int mCurrentVolume = mAudioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		mVolumeSeekBar.setProgress(mCurrentVolume); // set volume

		if (mVolumeKeyEventHandler != null) {
			mVolumeKeyEventHandler.removeCallbacks(mSoundView);
			mVolumeKeyEventHandler.postDelayed(mSoundView, 3000);
		}
	}

	/**
	 * With argument 4, used after a rotation, scrolls back to the selected row only if the saved
	 * first visible row was above 1. Any other argument scrolls only when the selected row is the
	 * last row of the list.
	 */
	private void keepFocusPlayingItem(int when) {

		if (when == 4) {
			if (mCurrentTopItem > 1 && mClipListView != null) {
				mClipListView.setSelectionFromTop(
						(int) mCurrentSelectedPosition, 0);
			}
		} else {
			if (mClipListView != null) {
				if (mCurrentSelectedPosition == mClipListView.getCount() - 1) {
					mClipListView.setSelectionFromTop(
							(int) mCurrentSelectedPosition, 0);
				}
			}

		}

	}

	/**
	 * Changes button images on press and release according to the player state. It returns false,
	 * so the click listener still receives the click afterwards.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		Log.v(TAG, "onTouch");
		int action = event.getAction();
		switch (action) {
		case MotionEvent.ACTION_DOWN: {
			if (view.getId() == mRecordButton.getId()) {
				mRecordButton.setImageResource(R.drawable.voice_rec_control_rec);
			} else if (view.getId() == mPlayButton.getId()) {
				// When getState() returns 22 the button shows pause, and for 23 or 21 it shows
				// play. The release branch below checks only 22 and 23.
				if (mPlayer.getState() == 22) {
					mPlayButton.setImageAndText(R.drawable.voice_rec_control_pause, R.string.pause);
				} else if (mPlayer.getState() == 23 || mPlayer.getState() == 21) {
					mPlayButton.setImageAndText(R.drawable.voice_play_control_play, R.string.play);
				}

			} else if (view.getId() == mStopButton.getId()) {
				mStopButton.setImageResource(R.drawable.voice_rec_control_stop);
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			if (view.getId() == mRecordButton.getId()) {
				mRecordButton.setImageResource(R.drawable.voice_rec_control_rec);
			} else if (view.getId() == mPlayButton.getId()) {
				if (mPlayer.getState() == 22) {
					mPlayButton.setImageAndText(R.drawable.voice_rec_control_pause, R.string.pause);
				} else if (mPlayer.getState() == 23) {
					mPlayButton.setImageAndText(R.drawable.voice_play_control_play, R.string.play);
				}
			} else if (view.getId() == mStopButton.getId()) {
				mStopButton.setImageResource(R.drawable.voice_rec_control_stop);
			}
		}
			break;
		}

		return false;

	}

	/**
	 * Record finishes this screen with result code 10. Play toggles pause and resume, stop ends
	 * playback and returns to list-only mode, and the volume icon toggles the volume panel.
	 */
	public void onClick(View view) {
		Log.v(TAG, "onClick");
		
		if (view.getId() == mRecordButton.getId()) {
			setResult(10, new Intent());
			finish();

		} else if (view.getId() == mPlayButton.getId()) {
			mPlayer.doPauseResume();

		} else if (view.getId() == mStopButton.getId()) {
			if (mClipState == RECORDER_STATE) {
				mPlayer.stopPlay();
				mPlayer.resetPath();
				changeMode(PLAYER_STATE);
			}
		} else if (view.getId() == mVolCtrl.getId()) {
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

	/**
	 * Returns true for keys it consumes. The D-pad and media rewind or fast-forward keys seek by a
	 * step that doubles every ten repeats of a held key, from 1 s up to 16 s. The volume keys are
	 * consumed only while the player panel shows.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		// Consumes a back press while the player panel shows. onKeyUp then stops playback and
		// returns to the list instead of leaving the screen.
		case KeyEvent.KEYCODE_BACK:
			if (mClipState == RECORDER_STATE) {
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT: {
			Log.v(TAG, "onKeyDown() - REW action down :");
			// Skips the seek when getState() returns 21, returning false without calling the
			// superclass.
			if (mPlayer.getState() == 21) {
				result = false;
				break;
			}

			// On the 25th repeat, 25 / 10 gives exponent 2, so the step is 2^2 * 1000 = 4000 ms.
			// From a count of 40 up, the step stays at 16000 ms.
			if (mLongKeyCnt > 40)
				TempLongKeyCnt = 4;
			else {
				TempLongKeyCnt = mLongKeyCnt / 10; // 2^0, 2^1, ..., 2^4
			}
			int position = mPlayer.getCurrentPosition() - ((int) Math.pow(2, TempLongKeyCnt) * 1000);

			
			// The second argument is whether getState() returns 22. The bar and elapsed text
			// update at once from the computed position, and hmsConvert shows a negative position
			// as 00:00.
			mPlayer.seek(position, mPlayer.getState() == 22);

			long pos = 1000L * position / mPlayer.getDuration();
			Log.v(TAG, "setProgress - pos" + pos);
			mProgressBar.setProgress((int) pos);

			mPlayerElapsedView.setText(hmsConvert(position));

			mLongKeyCnt++;
			result = true;
		}
			break;
		case KeyEvent.KEYCODE_DPAD_RIGHT: {
			Log.v(TAG, "onKeyDown() - FF action down :");

			if (mPlayer.getState() == 21) {
				result = false;
				break;
			}

			if (mLongKeyCnt > 40)
				TempLongKeyCnt = 4;
			else {
				TempLongKeyCnt = mLongKeyCnt / 10; // 2^0, 2^1, ..., 2^4
			}
			// Uses the same stepping as DPAD_LEFT, moving forward instead.
			int position = mPlayer.getCurrentPosition() + ((int)Math.pow(2, TempLongKeyCnt) * 1000);
			
			mPlayer.seek(position, mPlayer.getState() == 22);

			long pos = 1000L * position / mPlayer.getDuration();
			Log.v(TAG, "setProgress - pos" + pos);
			mProgressBar.setProgress((int) pos);

			mPlayerElapsedView.setText(hmsConvert(position));

			mLongKeyCnt++;
			result = true;
		}
			break;
		case KeyEvent.KEYCODE_MEDIA_REWIND: {
			Log.v(TAG, "onKeyDown() - REW action down :");

			// Unlike the D-pad keys, these ignore the player state, pass true to seek and leave
			// the progress bar to player events.
			if (mLongKeyCnt > 40)
				TempLongKeyCnt = 4;
			else {
				TempLongKeyCnt = mLongKeyCnt / 10; // 2^0, 2^1, ..., 2^4
			}
			// Seeks at counts 0, 10, 20, 30 and 40 with steps of 1, 2, 4, 8 and 16 seconds.
			int position = mPlayer.getCurrentPosition() - ((int) Math.pow(2, TempLongKeyCnt) * 1000);

			// seek only on every tenth repeat of the held key
			if (mLongKeyCnt % 10 == 0) {
				mPlayer.seek(position, true);
			}

			mLongKeyCnt++;
			result = true;
		}
			break;
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD: {
			Log.v(TAG, "onKeyDown() - FF action down :");

			if (mLongKeyCnt > 40)
				TempLongKeyCnt = 4;
			else {
				TempLongKeyCnt = mLongKeyCnt / 10; // 2^0, 2^1, ..., 2^4
			}
			int position = mPlayer.getCurrentPosition() + ((int) Math.pow(2, TempLongKeyCnt) * 1000);

			// seek only on every tenth repeat of the held key
			if (mLongKeyCnt % 10 == 0) {
				mPlayer.seek(position, true);
			}

			mLongKeyCnt++;
			result = true;
		}
			break;
		case KeyEvent.KEYCODE_HEADSETHOOK:
		case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE: {
			// Toggles playback only while the player panel shows, and only on the first key-down,
			// so a held key does not toggle repeatedly.
			if (mClipState == RECORDER_STATE) {
				if (event.getRepeatCount() == 0) {
					mPlayer.doPauseResume();
					result = true;
				} else
					result = false;
			} else
				result = false;
		}
			break;
		case KeyEvent.KEYCODE_VOLUME_UP: {
			Log.v(TAG, "onKeyDown() - VOlume UP action down :");
			if (mClipState == PLAYER_STATE) {
				result = false;
				break;
			}

			showVolumePanel();
			volumeUp();
			result = true;
		}
			break;

		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			Log.v(TAG, "onKeyDown() - Volume Down action down :");
			if (mClipState == PLAYER_STATE) {
				result = false;
				break;
			}

			showVolumePanel();
			volumeDown();
			result = true;
		}
			break;

		// Consumes next and previous without any action.
		case KeyEvent.KEYCODE_MEDIA_NEXT:
		case KeyEvent.KEYCODE_MEDIA_PREVIOUS:
			result = true;
			break;
		default:
			result = super.onKeyDown(keyCode, event);
			break;
		}

		return result;
	}

	/**
	 * Completes the back and stop actions and resets the repeat counter when a seek key is
	 * released.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean result = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (mClipState == RECORDER_STATE) {
				mPlayer.stopPlay();
				mPlayer.resetPath();
				changeMode(PLAYER_STATE);
				result = true;
			} else {
				result = super.onKeyUp(keyCode, event);
			}
			break;
		case KeyEvent.KEYCODE_DPAD_LEFT:
		case KeyEvent.KEYCODE_DPAD_RIGHT:
		case KeyEvent.KEYCODE_MEDIA_REWIND:
		case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
			// Resetting here makes the next press start again at 1-second steps.
			mLongKeyCnt = 0;
			result = true;
			break;
		// Works in either mode: it stops, clears the path and returns to list-only mode.
		case KeyEvent.KEYCODE_MEDIA_STOP:
			mPlayer.stopPlay();
			mPlayer.resetPath();
			changeMode(PLAYER_STATE);
			result = true;
			break;
		default:
			result = super.onKeyUp(keyCode, event);
			break;
		}
		return result;
	}

	/**
	 * Formats milliseconds as mm:ss, or as h:mm:ss from one hour up, and treats negatives as 0.
	 * For example, 3725000 ms is 3725 s, giving 1:02:05.
	 */
	private String hmsConvert(long time) {
		long sec = 0;
		long min = 0;
		long hour = 0;

		time = (time > 0 ? time : 0);
		time = time / 1000;

		sec = time % 60;
		min = ((time / 60) % 60);
		hour = time / 3600;

		if (hour > 0) {
			return String.format("%d:%02d:%02d", hour, min, sec).toString();
		} else {
			return String.format("%02d:%02d", min, sec).toString();
		}
	}

	/**
	 * mPlayer calls this through the observer set in onCreate. It keeps the panel, list rows,
	 * progress and wake lock in step with playback.
	 */
	public void OnPlayerStateChanged(int state) {

		switch (state) {
		case PLAYER_EVENT_STOPPED: {
			Log.d(TAG, "OnPlayerStateChanged: PLAYER_EVENT_STOPPED");
			// Fills the bar when playback stops. After 500 ms, ProgressHandler resets the bar and
			// returns to list-only mode if getPlayerState() is still false.
			mProgressBar.setProgress(mProgressBar.getMax());
			ProgressHandler.sendEmptyMessageDelayed(0, 500);
			setVolume();
			hideVolumePanel();
			mListAdapter.notifyDataSetInvalidated();
			disableWakeLock();
			
		} 
			break;

		case PLAYER_EVENT_STARTED: {
			Log.d(TAG, "OnPlayerStateChanged: PLAYER_EVENT_STARTED");
            mPlayButton.setImageAndText(R.drawable.voice_rec_control_pause, R.string.pause);
			// Passes 5, which takes the last-row branch of keepFocusPlayingItem.
			keepFocusPlayingItem(5);
			mListAdapter.notifyDataSetInvalidated();
			changeMode(RECORDER_STATE);
			// Keeps the screen dim and awake from a started event until a stop or pause event.
			enableWakeLock();
				
		} 
			break;

		case PLAYER_EVENT_PAUSED: {
			Log.d(TAG, "OnPlayerStateChanged: PLAYER_EVENT_PAUSED");
            mPlayButton.setImageAndText(R.drawable.voice_play_control_play, R.string.play);
			mListAdapter.notifyDataSetInvalidated();
			disableWakeLock();
			setProgress();
		} 
			break;

		case PLAYER_EVENT_ELAPSED:
			Log.d(TAG, "OnPlayerStateChanged: PLAYER_EVENT_ELAPSED");
			setProgress();
			break;
		}

	}

	/**
	 * Rebuilds the menu each time it opens. Returning false when there are no clips keeps the menu
	 * from showing.
	 */
	public boolean onPrepareOptionsMenu(Menu menu) {
		super.onPrepareOptionsMenu(menu);
		boolean result = true;
		// Removes items from the previous inflation, so repeated openings do not duplicate them.
		menu.removeGroup(0);
		
		if (mCursor == null || mCursor.getCount() == 0) {
			result = false;
		} else {
			int menuId = 0;
			// voice_clip_menu is used both while the player panel shows and while only
			// the list shows.
			if (mClipState == RECORDER_STATE) {
				menuId = R.menu.voice_clip_menu;
			} else if (mClipState == PLAYER_STATE) {
				menuId = R.menu.voice_clip_menu;
			} else {
				result = false;
			}

			if (result) {
				MenuInflater inflater = getMenuInflater();
				inflater.inflate(menuId, menu);
			}
			
		}

		return result;
	}

	/**
	 * Each action depends on the mode. In list-only mode it opens a screen for choosing clips;
	 * with the player panel shown, it pauses playback and acts on the selected clip.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result = true;
		switch (item.getItemId()) {

		case R.id.Delete: {
			if (mClipState == PLAYER_STATE) {
				Intent intent = new Intent(this, ActivityVoiceClipDelete.class);
				intent.putExtra("ListType", 2);
				startActivity(intent);
				result = true;
			} else {
				// Dialog id 1000 is built by onCreateDialog through createDeleteDialog, and the
				// clip is paused while the dialog is open.
				showDialog(1000);
				mPlayer.pausePlay(); // pauseplayer
				result = true;
			}
		}
			break;

		case R.id.Rename: {
			if (mClipState == PLAYER_STATE) {
				Intent intent = new Intent(this, ActivityVoiceClipRename.class);
				intent.putExtra("ListType", 3);
				startActivity(intent);
				result = true;

			} else {
				mPlayer.pausePlay(); // pause!!

				String currentPath = VRUtil.getCurrentPath(this, mCurrentSelectedId);
				
				// Passes the file path under the 'uri' extra, whereas dialog id 1030 passes a
				// content URI under the same key.
				Intent intent = new Intent(this, ActivityRenameView.class);
				intent.putExtra("id", mCurrentSelectedId);
				intent.putExtra("uri", currentPath);
				startActivity(intent);
				result = true;

			}
		}
			break;

		case R.id.Share: {
			Intent intent = new Intent(this, SendAppListDialogActivity.class);

			// From the player, sends the selected file name, mode 10 and the id; from the list,
			// sends only mode 11. If no file name is found, it logs and breaks before the share
			// screen is started.
			if (mClipState == RECORDER_STATE) {
				mPlayer.pausePlay();
				String shareFile = VRUtil.getFileName(this, mCurrentSelectedId);
				if (shareFile == null) {
					Log.e(TAG, "onOptionsItemSelected: Can`t load file.");
					result = true;
					break;
				}
				intent.putExtra("file", shareFile);
				intent.putExtra("mode", 10);
				intent.putExtra("id", mCurrentSelectedId);
			} else if (mClipState == PLAYER_STATE) {

				intent.putExtra("mode", 11);
			}
			startActivity(intent);
			result = true;
		}
			break;

		case R.id.Settings: {
			startActivity(new Intent(this, ActivitySetting.class));
			result = true;
		}
			break;

		default:
			result = false;
			break;
		}

		return result;
	}

	/**
	 * Id 1000 returns the delete confirmation. Id 1030 starts the rename screen and returns null
	 * instead of a dialog.
	 */
	protected Dialog onCreateDialog(int id) {

		Dialog result = null;

		switch (id) {
		case 1000:
			result = createDeleteDialog();
			break;

		case 1030:
			String currentPath = VRUtil.getCurrentPath(this, mCurrentSelectedId);
			Intent intent = new Intent(this, ActivityRenameView.class);
			intent.putExtra("id", mCurrentSelectedId);
			intent.putExtra("uri", VRUtil.getContentUriFromFilePath(this, currentPath));
			startActivity(intent);
			break;

		}

		return result;
	}

	/**
	 * OK stops playback, calls VRUtil.deleteFile with the selected id and path, shows a toast if
	 * that returns false, then rebinds the list. If the list is now empty, that bind starts
	 * ActivityNoFile. Cancel calls pausePlay.
	 */
	private AlertDialog createDeleteDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.Delete);
		builder.setIcon(R.drawable.alert_dialog_icon);
		builder.setMessage(getString(R.string.Delete_items))
				.setPositiveButton(getString(R.string.ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mPlayer.stopPlay();
								mPlayer.resetPath();
								
								if (!VRUtil.deleteFile(ActivityVoiceClip.this, mCurrentSelectedId,
										VRUtil.getCurrentPath(ActivityVoiceClip.this, mCurrentSelectedId))) {
									Toast.makeText(ActivityVoiceClip.this,
											R.string.vr_unable_delete,
											Toast.LENGTH_SHORT).show();
								}
								mListAdapter.notifyDataSetInvalidated();
								listBinding();
							}
						})
				.setNegativeButton(getString(R.string.Cancel),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								mPlayer.pausePlay();// pause!!
							}
						});
		AlertDialog alert = builder.create();

		return alert;
	}

	/**
	 * In list-only mode, titles the menu with the long-pressed clip's file name and adds share,
	 * delete and rename with item ids 2, 1 and 3. No items are added when the file name cannot be
	 * found.
	 */
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {

		if (mClipState != RECORDER_STATE) {
			AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
			Log.v(TAG, "onCreateContextMenu : position : " + mi.position
					+ ", mi.id :" + mi.id);

			String fileName = VRUtil.getFileName(this, mi.id);
			if (fileName == null) {
				Log.e(TAG, "onCreateContextMenu: Can`t load file.");
			} else {
				menu.setHeaderTitle(fileName);
				menu.add(0, 2, 0, R.string.share);
				menu.add(0, 1, 0, R.string.Delete);
				menu.add(0, 3, 0, R.string.rename_title);
			}
		}
	}

	/**
	 * Makes the long-pressed row the current selection before acting, so delete, rename and share
	 * use that row. It returns true for every item.
	 */
	public boolean onContextItemSelected(MenuItem item) {
		AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		mCurrentSelectedId = menuInfo.id;
		Log.v(TAG, "onContextItemSelected : id :" + menuInfo.id);
		
		switch (item.getItemId()) {
		case 1: {
			Log.v(TAG, "onContextItemSelected - delete");
			createDeleteDialog().show();
			break;
		}
		case 3: 
		{
			String currentPath = VRUtil.getCurrentPath(this, mCurrentSelectedId);
			Intent intent = new Intent(this, ActivityRenameView.class);
			intent.putExtra("id", mCurrentSelectedId);
			intent.putExtra("uri", currentPath);
			startActivity(intent);
			break;
		}

    case 2:
    {
      String fileName = VRUtil.getFileName(this, mCurrentSelectedId);
       Intent intent = new Intent(this, SendAppListDialogActivity.class);
       intent.putExtra("id", mCurrentSelectedId);
       intent.putExtra("file", fileName);
       intent.putExtra("mode", 10);
       startActivity(intent);
      break;
    }
		}
		
		return true;
	}

	/**
	 * Rebuilds the layout for the new orientation and restores the views, labels, list, scroll
	 * position and progress. When mFromActivityNoFile is set, it only clears the flag and skips
	 * the rebuild.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);

		if (mFromActivityNoFile) {
			mFromActivityNoFile = false;
		} else {
			// Saved before setContentView replaces the list view.
			mCurrentTopItem = mClipListView.getFirstVisiblePosition();

			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				setContentView(R.layout.voice_clip_list_base_land);
			} else {
				setContentView(R.layout.voice_clip_list_base);
			}

			mOrientation = newConfig.orientation;
			initViews();
			if (mClipState == RECORDER_STATE) {
				setFilenameAndDuration();
			}

			listBinding();
			keepFocusPlayingItem(4);
			setProgress();
		}
	}

	/**
	 * Switches on the result code, not the request code. 12 finishes with result 10, as the record
	 * button does; 0 clears mFromActivityNoFile so an empty list can start ActivityNoFile again; 1
	 * only finishes.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.v(TAG, "onActivityResult requestCode=" + requestCode
				+ " resultCode=" + resultCode);
		switch (resultCode) {
		case 12:
			setResult(10, new Intent());
			finish();
			break;
		case 0:
			if (mFromActivityNoFile) {
				mFromActivityNoFile = false;
			}
			break;
		case 1:
			finish();
			break;
		}
	}

	/**
	 * Acquires a dim screen wake lock when mLocked is false and sets mLocked, so later calls do
	 * nothing until disableWakeLock runs.
	 */
	public void enableWakeLock() {
		
		Log.v(TAG, "enableWakeLock E");

		// Acquire wakelock
		if (!(mLocked)) {
			if (wakeLock != null) {
				disableWakeLock();
			}

			PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

			wakeLock = pm.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "ActivityVoiceClip");

			// Makes the lock non-reference-counted, so the single release in disableWakeLock frees
			// it.
			wakeLock.setReferenceCounted(false);
			wakeLock.acquire();
			mLocked = true;
			Log.v(TAG, "enableWakeLock X");
		}
	}

	/**
	 * Does nothing when mLocked is false, so both stop and pause events can call it.
	 */
	public void disableWakeLock() {
		
		Log.v(TAG, "disableWakeLock E");
		// Release wakelock
		if ((mLocked) == true) {
			if (wakeLock != null) {
				wakeLock.release();
				wakeLock = null;
			}
			mLocked = false;
			Log.v(TAG, "disableWakeLock X");

		}
	}

	/**
	 * Runs on resume and on every battery broadcast. A false result from VRUtil.batteryCheck shows
	 * the low battery popup, and an IOException is only printed.
	 */
	public void checkLowBattery() {
		try {
			if (!VRUtil.batteryCheck()) {
				popupLowBattery(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * mPopupLowBattShow stops repeated battery broadcasts from stacking dialogs. Playback stops
	 * and list-only mode returns before the dialog shows. OK or cancel sends the destroy broadcast
	 * and finishes the screen.
	 */
	private void popupLowBattery(Activity activity) {
		if (!mPopupLowBattShow) {
			mPopupLowBattShow = true;
			if (mPlayer != null) {
				mPlayer.stopPlay();
				mPlayer.resetPath();
			}
			changeMode(PLAYER_STATE);
			
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage(R.string.low_batt_msg);
			builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					VRIntent.sendDestroyBroadcast(ActivityVoiceClip.this);
					finish();
					mPopupLowBattShow = false;
				}
			});
			
			builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					VRIntent.sendDestroyBroadcast(ActivityVoiceClip.this);
					finish();
					mPopupLowBattShow = false;
				}
			});
			
			mLowBtteryPopup = builder.create();
			mLowBtteryPopup.show();
		}
	}

	/**
	 * Posted with a 3000 ms delay by the volume methods to hide the panel once volume changes
	 * stop.
	 */
	private Runnable mSoundView = new Runnable() {
		public void run() {
			hideVolumePanel();
		}
	};

	/**
	 * VOICE_INTENT_FINISH closes this screen. The music service command, noisy audio and A2DP sink
	 * actions stop or pause playback.
	 */
	private void registerStatusReceiver() {
		IntentFilter intentF = new IntentFilter();

		intentF.addAction(Intent.ACTION_BATTERY_CHANGED);
		intentF.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
		intentF.addAction("com.android.music.musicservicecommand");
		intentF.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
		intentF.addAction("android.bluetooth.a2dp.action.SINK_STATE_CHANGED");

		// Registers a copy of the filter built above.
		registerReceiver(mStatusReceiver, new IntentFilter(intentF));
	}

	private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// ACTION_BATTERY_CHANGED is a sticky broadcast, so its current value is delivered soon
			// after registration and the battery is checked early.
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				checkLowBattery();
			} else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")) {
				finish();
			} else if (action.equals("com.android.music.musicservicecommand")) {
				// Without either the from or the command extra, stops playback. Otherwise, stop
				// and pause commands are obeyed only when from differs from this class's package
				// name, so broadcasts marked as coming from that package are ignored.
				String from = intent.getStringExtra("from");
				String command = intent.getStringExtra("command");
				if (from == null || command == null) {
					mPlayer.stopPlay();
				} else {
					if (from.equals("com.sec.android.app.voicerecorder") == false) {
						if (command.equals("stop")) {
							mPlayer.stopPlay();
						} else if (command.equals("pause")) {
							mPlayer.pausePlay();
						}
					}
				}
			} else if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {

				boolean bFromBT = intent.getBooleanExtra("android.bluetooth.a2dp.extra.DISCONNECT_A2DP", false);
				
				// Pauses when A2DP is off, except when the intent carries the A2DP-disconnect
				// extra as true.
				if ((!mAudioManager.isBluetoothA2dpOn()) && !bFromBT && mPlayer !=null)
				{
					mPlayer.pausePlay();
				}

			} else if (action.equals("android.bluetooth.a2dp.action.SINK_STATE_CHANGED")) {
				int state = intent.getIntExtra("android.bluetooth.a2dp.extra.SINK_STATE", 0);
				int prevState = intent.getIntExtra("android.bluetooth.a2dp.extra.PREVIOUS_SINK_STATE", 0);
				Log.e(TAG, String.format("ACTION_SINK_STATE_CHANGED %d->%d", prevState, state));
				// If bluetooth device is disconnected while voice clip is playing
				// we should pause the mPlayer.
				if ((state == 0 || state == 3) 
						&& prevState == 4 && mPlayer !=null) {
					mPlayer.pausePlay();
				}
			}
		}
	};

	public void unRegisterStatusReceiver() {
		if (mStatusReceiver != null) {
			unregisterReceiver(mStatusReceiver);
		}
	}

	/**
	 * Register external storage listener.
	 */
	private void registerExternalStorageListener() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		// Media mount broadcasts carry file URIs, so the filter needs this data scheme to match
		// them.
		iFilter.addDataScheme("file");

		mSDCardCheckReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
					// When a media scan finishes, rebinds the list so new or removed clips appear.
					listBinding();
				} else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
						|| intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
						|| intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
					Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
					// Selects internal storage in the settings before sending the destroy
					// broadcast and closing.
					VRSettings.getVRSettings(ActivityVoiceClip.this).setInternalStorageSelected(true);
					VRIntent.sendDestroyBroadcast(ActivityVoiceClip.this);
					finish();
				} else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
					// Inserting a card also closes the screen, after a toast naming the app.
					Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
					String app = context.getString(R.string.app_name);
					String message = context.getString(R.string.sd_card_inserted_app_destroy, app);
					Toast.makeText(ActivityVoiceClip.this, message, Toast.LENGTH_SHORT).show();
					VRIntent.sendDestroyBroadcast(ActivityVoiceClip.this);
					finish();
				}

			}
		};
		registerReceiver(mSDCardCheckReceiver, iFilter);
	}

	/**
	 * Un-Register external storage listener.
	 */
	private void unRegisterExternalStorageListener() {
		if (null != mSDCardCheckReceiver) {
			unregisterReceiver(mSDCardCheckReceiver);
			mSDCardCheckReceiver = null;
		}
	}
    
	/**
	 * Records each touch's raw position and returns false, so the seek bar still handles the
	 * touch.
	 */
	private View.OnTouchListener mVolumeBarTouchListener = new View.OnTouchListener() {
		public boolean onTouch(View view, MotionEvent event) {

			float posx = event.getRawX();
			float posy = event.getRawY();

			mVolumeSeekBarPosionX = posx;
			mVolumeSeekBarPosionY = posy;

			return false;
		}
	};

	/**
	 * A drag seeks once, on release, to newPosition. A user change that is not a drag moves
	 * partway toward the target at once.
	 */
	private TwSeekBar.OnTwSeekBarChangeListener mProgressBarChangeListener = new TwSeekBar.OnTwSeekBarChangeListener() {

		long newPosition;
		long duration;

		public void onStopTrackingTouch(TwSeekBar seekBar) {
			mbProgressDragStatus = false;
			// Seeks only on release, so a drag does not issue a seek for every progress step.
			mPlayer.seek((int) newPosition, mPlayer.getState() == 22);
            mPlayerElapsedView.setText(hmsConvert(newPosition));
		}

		public void onStartTrackingTouch(TwSeekBar seekBar) {
			mbProgressDragStatus = true;
			duration = mPlayer.getDuration();
		}

		public void onProgressChanged(TwSeekBar seekBar, int progress,
				boolean fromuser) {
			if (fromuser) {
				duration = mPlayer.getDuration();
				if (duration <= 0) return;
				// For example, progress 250 on a 120000 ms clip gives 30000 ms.
				newPosition = duration * progress / 1000;

				if (!mbProgressDragStatus) {

					int el = mPlayer.getCurrentPosition();
					// Moves five ninths of the way toward the target. At 10000 ms with a target of
					// 28000 ms, el becomes 10000 + 5 * 18000 / 9 = 20000.
					el += (5 * ((int) newPosition - el)) / 9;

					int pos = (int) (1000L * el / duration);
					mProgressBar.setProgress(pos);

					mPlayer.seek(el, mPlayer.getState() == 22);
					mPlayerElapsedView.setText(hmsConvert(el));
				}

			}

		}
	};

	/**
	 * Shows the level as bubble text beside the thumb. It applies the level to the music stream
	 * only for user changes, since the key handlers have already set the stream before calling
	 * setProgress.
	 */
	private TwSeekBar.OnTwSeekBarChangeListener mVolumeBarChangeListener = new TwSeekBar.OnTwSeekBarChangeListener() {
		public void onStartTrackingTouch(TwSeekBar seekbar) {
			Log.d(TAG, "onStartTrackingTouch");
			mVolumeBar.showBubble();
			mVolumeBar.invalidate();
		}

		public void onProgressChanged(TwSeekBar seekbar, int progress,
				boolean fromuser) {

			mVolumeBar.setBubbleText(Integer.toString(progress));
			int x = seekbar.getThumbCenterPosX();
			int y = seekbar.getThumbCenterPosY();
			x = x - seekbar.getThumbWidth();
			// Levels 15 and 0 get their own vertical bubble offsets, and 0 shows the mute icon.
			// Other levels use the middle offset and the volume icon.
			if (progress == 15) {
				mVolCtrl.setImageResource(R.drawable.music_play_volume_button);
				y += seekbar.getThumbHeight() / 2 + 20;
			} else if (progress == 0) {
				mVolCtrl.setImageResource(R.drawable.music_play_mute_button);
				y += seekbar.getThumbHeight() / 2 - 3;
			} else {
				mVolCtrl.setImageResource(R.drawable.music_play_volume_button);
				y += seekbar.getThumbHeight() / 2 + 10;
			}
			mVolumeBar.setBubblePosition(seekbar, x, y);
			mVolumeBar.showBubble();
			mVolumeBar.invalidate();
			if (fromuser) {
				int index = mVolumeSeekBar.getProgress();
				mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index,
						0);
			}

			// Every change restarts the 3-second auto-hide.
			if (mVolumeKeyEventHandler != null) {
				mVolumeKeyEventHandler.removeCallbacks(mSoundView);
				mVolumeKeyEventHandler.postDelayed(mSoundView, 3000);
			}
		}

		public void onStopTrackingTouch(TwSeekBar seekbar) {
			Log.d(TAG, "onStopTrackingTouch");

			mVolumeBar.hideBubble();
			mVolumeBar.invalidate();
		}
	};

	/**
	 * Receives message 0, sent 500 ms after a stop event, and checks getPlayerState() again at
	 * that point, so a clip started in the meantime keeps the player panel.
	 */
	public Handler ProgressHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			switch (msg.what) {
			case 0:
				if (mPlayer != null && !mPlayer.getPlayerState()) {
					initProgress();
					changeMode(PLAYER_STATE);
				}
				break;
			}
		}
	};
	
	/**
	 * Pauses on ringing or an active call, but only while the player panel shows.
	 */
	private PhoneStateListener mPhoneStateListener = new PhoneStateListener() {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			
			Log.d(TAG, "onCallStateChanged - CallState : " + state );
			if((state == TelephonyManager.CALL_STATE_OFFHOOK || state == TelephonyManager.CALL_STATE_RINGING) && (mClipState == RECORDER_STATE)){
				mPlayer.pausePlay();
			}			
		}		
	};
}
