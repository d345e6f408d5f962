/*
 * Records audio into a hidden temporary file, saves it to the recordings folder and the
 * MediaStore, and plays saved recordings, all inside one bound service. A recording moves through
 * numeric states kept in mMediaRecorderState: initRecording prepares a SecMediaRecorder (1001),
 * startRecording begins capture (1002), and pause and resume switch between 1002 and 1003. It ends
 * in saveRecording, which moves the temporary file and inserts a MediaStore row, or in
 * cancelRecording, which deletes it; either way the state returns to 1000. Every state change
 * passes through setState, which reports the code to the remote callbacks registered by clients.
 * Broadcasts arrive through VRIntent into mEventHandler, headset keys through a local receiver,
 * and timers through the memory and pause handlers, and all of them call these same synchronized
 * methods. Playback is handed to VRPlayer, with audio focus, receivers and the motion listener
 * registered when playback starts and removed when it stops.
 */
package com.sec.android.app.voicerecorder.service;

import android.app.NotificationManager;
import android.app.Service;
import android.app.StatusBarManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.hardware.motion.MREvent;
import android.hardware.motion.MRListener;
import android.hardware.motion.MotionRecognitionManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.os.SystemClock;
import android.provider.MediaStore.Audio;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.GateConfig;
import android.view.KeyEvent;
import android.widget.Toast;

import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.Feature;
import com.sec.android.app.voicerecorder.Manifest;
import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.VoiceListActivity;
import com.sec.android.app.voicerecorder.VoiceListBackCancelDialogActivity;
import com.sec.android.app.voicerecorder.VoiceListBackSaveDialogActivity;
import com.sec.android.app.voicerecorder.VoiceListDetailsActivity;
import com.sec.android.app.voicerecorder.util.MediaButtonReceiver;
import com.sec.android.app.voicerecorder.util.VRAudioFormat;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRContextualTag;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.PanelAnimator;
import com.sec.android.app.voicerecorder.widget.VRPlayer;
import com.sec.android.app.voicerecorder.widget.VRRemoteView;
import com.sec.android.secmediarecorder.SecMediaRecorder;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Acts as the recorder's error and info listener and as an observer of VRSettings, so recorder
 * events and setting changes also end in saveRecording or cancelRecording.
 */
public class VoiceRecorderService 
		extends Service 
		implements SecMediaRecorder.OnErrorListener,
		SecMediaRecorder.OnInfoListener,
		VRSettings.OnVRSettingChangedObserver {
	private static final String TAG = "VoiceRecorderService";
	private static final boolean DEBUG = true;
	
	// Attributes
	private IVoiceRecorderService.Stub mBinder;
	/**
	 * Clients that receive state codes through sendMessageCallback; the binder stub holds this
	 * same list through a weak reference and registers or unregisters clients on it.
	 */
	private RemoteCallbackList<IVoiceRecorderServiceCallback> mCallbacks;
	
	// VR
	private SecMediaRecorder mMediaRecorder;
	
	/**
	 * Title of the current or last saved recording; saveRecording rebuilds it with tags or a
	 * numbered suffix before it is used as the MediaStore title.
	 */
	private String mFileName;
	/**
	 * Final destination path, assigned only by saveRecording and read by the notification play
	 * action to find the last saved file.
	 */
	private String mFileSavePath;
	/**
	 * Chosen in initRecording, and later supplies the extension, MIME type and warning size used
	 * by saveRecording and the memory check.
	 */
	private VRAudioFormat mAudioFormat;
	private VRIntent mVRIntent;
	/**
	 * Temporary output path the recorder writes to; saveRecording renames this file to
	 * mFileSavePath and cancelRecording deletes it.
	 */
	private String mFileSaveHiddenPath;
	/**
	 * Written as a side effect of getDestPath and read by saveRecording right after that call, so
	 * the two must stay in that order.
	 */
	private String strNewFileName; // for fileName duplication check
	/**
	 * Starts at 1000 (idle); the other values used are 1001 prepared, 1002 recording and 1003
	 * paused, while 2001 is only a callback code that setState stores as 1000.
	 */
	private int mMediaRecorderState = VRConsts.MediaRecorderState.INITIAL;
	/**
	 * Set only when saveRecording inserts or finds the MediaStore row, so it keeps pointing at the
	 * last successful save after later cancels.
	 */
	private Uri mLastSavedFileUri;
	/**
	 * Updated from info code 901 and cleared by startRecording, saveRecording and
	 * releaseMediaRecorder.
	 */
	private int mRecordedDurationMSec = 0;	
	private long mRealFreeSize = 0;
	/**
	 * Size reported by info code 900; getRealFreeSize passes it to VRUtil.checkAlmostFull
	 * alongside the real length of the temporary file.
	 */
	private int mFileSize = 0;							
	/**
	 * True when the caller asked for a size-limited recording; it turns off the duration cap in
	 * initRecording and adds the MMS-limit toast when the size cap is hit.
	 */
	private boolean mIsDurationLimited = false;

	/**
	 * Captured from VRSettings in startRecording; messages 4051 and 4086 save only when this is
	 * false, that is, when recording went to the storage that is not internal.
	 */
	private boolean isSaveInternal = true;
	
	/**
	 * 5 * 60 * 1000 = 300000 ms of continuous pause before mPauseEnoughHandler starts its
	 * warn-then-save sequence.
	 */
	private static final long PAUSE_OVER_TIME = 5 * 60 * 1000; 
	
	// Thread
	private MemoryCheckThread mMemoryCheckThread;
	
	// Receiver
	private BroadcastReceiver mMediaButtonProcessReceiver = null;
	/**
	 * Counts repeated rewind or fast-forward key-down events for the seek acceleration; it is
	 * static, so every instance shares it, and a key-up resets it to 0.
	 */
	private static int mLongKeyCnt = 0;
	private int TempLongKeyCnt = 0;
	
	private boolean isPlayerReceiverRegisterd = false;
	/**
	 * Registered only between startPlay and stopPlay (or initRecording), so noisy-audio events
	 * pause playback but never touch a recording.
	 */
	private BroadcastReceiver mPlayerReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			if (action.equals(AudioManager.ACTION_AUDIO_BECOMING_NOISY)) {
				// Playback is paused only when A2DP is off and the event does not carry the
				// A2DP-disconnect extra, so a Bluetooth disconnect reported through that extra
				// leaves playback running.
				boolean bFromBT = intent.getBooleanExtra("android.bluetooth.a2dp.extra.DISCONNECT_A2DP", false);
				AudioManager mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				if (!mAudioManager.isBluetoothA2dpOn() && !bFromBT) {
					pausePlay();
				}
			}
		}
	};
	private boolean isStorageReceiverRegisterd = false;
	/**
	 * Stops playback whenever storage is mounted or ejected, since the file being played may live
	 * on that volume.
	 */
	private BroadcastReceiver mStorageReceiver = new BroadcastReceiver() {

		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(Intent.ACTION_MEDIA_MOUNTED) || action.equals(Intent.ACTION_MEDIA_EJECT)) {
				stopPlay();
			}
		}
	};	
	
	// Handler
	private Handler mMemoryCheckHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Message 0 is posted by MemoryCheckThread with the remaining amount in arg1, which
			// this handler treats as milliseconds; for arg1 = 8000 the toast shows 8 seconds and
			// message 1 is scheduled 8000 ms later.
			switch (msg.what) {
			case 0: // memory warning
				long delay = msg.arg1;
				VRLog.D(TAG, "mMemoryCheckHandler " + delay / 1000 + " sec left, duration:" + mRecordedDurationMSec); 					
				VRUtil.showToast(getApplicationContext(),getString(R.string.not_enough_memory_recording_will_stop, delay / 1000), Toast.LENGTH_LONG);
				sendEmptyMessageDelayed(1, delay);
				break;

			case 1: // memory full
				// Saves only if still recording when the delay ends; pauseRecording, saveRecording
				// and cancelRecording also remove pending message 1.
				if (mMediaRecorderState == VRConsts.MediaRecorderState.RECORDING) {
					saveRecording();
				}
				break;
			}
		}
	};
	private boolean mIsAttachMode = false;
	
	/**
	 * Runs the long-pause timeout: message 0 arrives PAUSE_OVER_TIME after pauseRecording, message
	 * 1 ten seconds later saves a still-paused recording, and messages -1 and -2 cancel the
	 * timeout and change the wake lock.
	 */
	Handler mPauseEnoughHandler = new Handler() { 
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			
			// Sent by resume, save and cancel; removing both 0 and 1 means a recording that leaves
			// the paused state is never auto-saved later, and -2 follows 2 seconds later.
			case -1: // resumed, cancel pending pause timeout
				removeMessages(0);
				removeMessages(1);
				sendEmptyMessageDelayed(-2, 2000);
				break;
			case -2:
				VRUtil.setWakeLock(getApplicationContext(), VRUtil.DISABLE_LOCKSCREEN_WAKELOCK);
				break;
			
			// Holds the wake lock in mode 3 so the ten-second countdown below still runs with the
			// screen off, then warns the user before saving.
			case 0: {
				VRLog.V(TAG,"enough pause time is over");
				// set wake lock when pausing 5min, in order to maintain application execution
				VRUtil.setWakeLock(getApplicationContext(), VRUtil.LOCKSCREEN_WAKELOCK);

				VRUtil.showToast(getApplicationContext(), getString(R.string.save_while_pausing,
								10), Toast.LENGTH_LONG);
				sendEmptyMessageDelayed(1, 10 * 1000);
				break;
			}
			case 1:
				// If the user resumed or saved during the ten seconds, the state is no longer 1003
				// and nothing is saved, but the wake lock is still changed through -2.
				if (mMediaRecorderState == VRConsts.MediaRecorderState.PAUSED) {
					saveRecording();
				}
				sendEmptyMessageDelayed(-2, 2000);
				break;
			}
			super.handleMessage(msg);
		}
	};
	
	// Attributes
	private int mDurationUpdated = 0;
	/**
	 * Set when playback is paused by a call or a focus loss so AUDIOFOCUS_GAIN can resume it;
	 * pausePlay and stopPlay clear it, so callers set it only after calling pausePlay.
	 */
	private boolean mPausedByCall = false;
	
	// Audio
	private AudiomanagerFocusListener mAudioFocusListener = new AudiomanagerFocusListener();
	private AudioManager mAudioManager;
	/**
	 * Receives the messages VRIntent builds from broadcasts; msg.what selects the event and
	 * msg.obj carries the originating Intent.
	 */
	private Handler mEventHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Cast for every message, so the cases that read extras or the action depend on
			// VRIntent always attaching an Intent.
			Intent intent = (Intent) msg.obj;
			
			switch (msg.what) {
				case VRConsts.BroadcastMessage.ALARM: // media button command
						String command = intent.getStringExtra("command");
						if ("stop".equals(command)) {
							// Any non-idle state triggers a save, but saveRecording itself returns
							// false for the prepared state 1001.
							if ( mMediaRecorderState != VRConsts.MediaRecorderState.INITIAL) { 
								saveRecording();
							}
						}
					break;
	
			    // Hiding before registering rebuilds the notification from scratch.
			    case VRConsts.BroadcastMessage.LOCALE_CHANGED:
			    	hideNotification();
			    	registerNotification();
			    	break;

			    case VRConsts.BroadcastMessage.MUSIC_COMMAND: // music command
			    	if (!VRUtil.isOnCall(getApplicationContext()) && mMediaRecorderState != VRConsts.MediaRecorderState.INITIAL) {
			    		VRLog.V(TAG, "Voice recorder received music command");
			    	}
			    	break;

			    case VRConsts.BroadcastMessage.NOTIFICATION: { // notification actions
			    	String action = intent.getAction();
			    	if ("com.sec.android.app.voicerecorder.rec".equals(action)) {
			    		// resumeRecording returns false unless paused; the failure toast is
			    		// skipped when already recording, so the record action while recording
			    		// stays silent.
			    		if (!resumeRecording() && mMediaRecorderState != VRConsts.MediaRecorderState.RECORDING) {
			    			hideNotification();
			    			VRUtil.showToast(getApplicationContext(), R.string.recording_failed, Toast.LENGTH_SHORT);
			    			VRLog.W(TAG, "NOTIFICATION recording failed");
			    		}
			    	} else if ("com.sec.android.app.voicerecorder.rec_pause".equals(action)) {
			    		pauseRecording();
			    	} else if ("com.sec.android.app.voicerecorder.rec_save".equals(action)) {
			    		saveRecording();
			    	} else if ("com.sec.android.app.voicerecorder.play".equals(action)) {
			    		if(!VRUtil.isCallIdle(getApplicationContext())){
			    			VRUtil.showToast(getApplicationContext(), R.string.no_play_during_call, Toast.LENGTH_SHORT);
			    			break;
			    		}
			    		// Paused playback resumes at the speed chosen in the list screen instead
			    		// of restarting the file.
			    		if(isPaused()){	
							setPlaySpeed(new float[] {1.0f, 1.5f, 2.0f, 0.5f}[VoiceListActivity.mPlayspeedIndex]);
							resumePlay();
							break;
						}

						ContentResolver resolver = getApplicationContext().getContentResolver();
						
						Cursor mCursor = null;
						
						// Matches the row with the newest DATE_MODIFIED in the audio table or the
						// row whose path equals the last save path; with ascending order, if the
						// last save has 100 and the newest row has 200, the first row is the last
						// save.
						StringBuilder selection = new StringBuilder();
						final String modifiedName = Audio.AudioColumns.DATE_MODIFIED;
						selection.append(modifiedName).append(" = (select max("+modifiedName+") from audio)");
						selection.append(" or ").append(Audio.AudioColumns.DATA).append(" = ?");
						String[] selectionArgs = new String[] { String.valueOf(getFilePath()) };
						final String sortOrder = modifiedName+" asc";
		    			try {
		    				mCursor = resolver.query(Audio.Media.EXTERNAL_CONTENT_URI, null, selection.toString(),
											selectionArgs, sortOrder);
		    			
							if(mCursor != null && !mCursor.isClosed()
									&& mCursor.getCount() > 0 && !mCursor.isAfterLast()) {
								mCursor.moveToFirst();
								mCurrentPlayingId = mCursor.getLong(mCursor.getColumnIndex(Audio.Media._ID));
							} else {
								hideNotification();
							}
						} catch (Exception e) {
							mCurrentPlayingId = VRUtil.getCurrenId(getApplicationContext(),
									mLastSavedFileUri);
						} finally {
							if (mCursor != null && !mCursor.isClosed()) {
								mCursor.close();
							}
						}
		    			
		    			// mCurrentPlayingId stays at -1 or its previous value when no row is
		    			// found, and nothing plays unless it is positive.
		    			if (mCurrentPlayingId > 0)
							startPlay(ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, mCurrentPlayingId), true);
			    	} else if ("com.sec.android.app.voicerecorder.play_pause".equals(action)) {
			    		pausePlay();
			    	} else if ("com.sec.android.app.voicerecorder.play_stop".equals(action)) {
			    		stopPlay();
			    	} else if ("com.sec.android.app.voicerecorder.rec_new".equals(action)
			    			|| "com.sec.android.app.voicerecorder.standby".equals(action)) {
				    	// A recording already running anywhere, as reported by VRUtil, blocks a
				    	// new one and only shows a toast.
				    	if (VRUtil.isRecording(getApplicationContext())){		    		
				    		VRUtil.showToast(getApplicationContext(), R.string.recording_now, Toast.LENGTH_SHORT);
				    		break;
				    	}			    	
				    	// While this service is already recording, the new-recording and standby
				    	// actions do nothing.
				    	if(mMediaRecorderState != VRConsts.MediaRecorderState.RECORDING){
				    		
				    		if(!VRUtil.isCallIdle(getApplicationContext())){
					    		VRUtil.showManagedToast(getApplicationContext(), 
										getString(R.string.no_play_or_rec_during_call), Toast.LENGTH_SHORT);
					    		break;
					    	}
							boolean isStorageAval = VRUtil.checkAvailableStorage(VRSettings.getInternalStorageSelected());					
							if(isStorageAval){
								
								// Caps the shared VRUtil.avaliableSize at 0xFFFFFFFF, which is
								// 4294967295 bytes, before it becomes the recorder's maximum file
								// size; the cap is written back to VRUtil.
								if (VRUtil.avaliableSize > VRConsts.MAX_VOICE_FILE_SIZE)
									VRUtil.avaliableSize = VRConsts.MAX_VOICE_FILE_SIZE;
								long maxRecordSize = VRUtil.avaliableSize;
								// In MMS mode the limit is replaced by the remaining MMS size
								// derived from the real free space, while the list-activity path
								// below uses VRUtil.getMMSSize instead.
								if (VRSettings.isMmsMode()) {
									long realFreeSize = getRealFreeSize(VRSettings.getAudioFormat().getWarningSize());
									maxRecordSize = VRUtil.getRemainingMmsSize(realFreeSize);
								}
								boolean isHighQuality = VRSettings.getAudioFormat().getMimeType() == "audio/3gpp" ? true : false;
								int maxRecordTime = -1; // no need to bound 
								// MMS mode is passed as isFileSizeLimited, which drops the
								// duration cap and enables the MMS-limit toast in onInfo.
								boolean isInited = initRecording(VRSettings.isMmsMode(),
																	maxRecordSize,
																	maxRecordTime,
																	isHighQuality);
								if (isInited) {
									// false means not attach mode, so startRecording writes 1 to
									// voiceRecorder_recording_enable.
									if (!startRecording(false)){
										VRUtil.showToast(getApplicationContext(), R.string.recording_failed, Toast.LENGTH_SHORT);
										VRLog.W(TAG, "BACKGROUND_VOICERECORDER_REC_NEW or BACKGROUND_VOICERECORDER_STANDBY recording failed a");
									} 
								} else {
									VRUtil.showToast(getApplicationContext(), R.string.recording_failed, Toast.LENGTH_SHORT);
									VRLog.W(TAG, "BACKGROUND_VOICERECORDER_REC_NEW or BACKGROUND_VOICERECORDER_STANDBY recording failed b");
								}
							} else {
								// A mounted volume that failed the check is reported as full, and
								// an unmounted one gets the mass-storage message.
								if (VRUtil.isMounted(getApplicationContext(), VRSettings.getInternalStorageSelected())) {
									VRUtil.showToast(getApplicationContext(), R.string.memory_full, Toast.LENGTH_LONG);
								} else {
									VRUtil.showToast(getApplicationContext(), R.string.sd_card_use_mass_storage, Toast.LENGTH_LONG);
								}
								hideNotification();
							}
						}
			    	} else if ("com.sec.android.app.voicerecorder.rec_cancel".equals(action)) {
						VRLog.V(TAG, "cencel recording by background voicerecorder cancel");
						cancelRecording();
			    	} else if (Intent.ACTION_CONFIGURATION_CHANGED.equals(action)) {
			    		VRRemoteView.reRegisterRemoteView();
			    	}
			    	break;
			    }
			    	 
			    case VRConsts.BroadcastMessage.SD_UNMOUNT:
			    case VRConsts.BroadcastMessage.SD_BAD_REMOVAL:
					// Saves only a recording that went to non-internal storage; with the default
					// true, these messages are ignored until a recording starts with external
					// storage selected.
					if(!isSaveInternal)
			    	saveRecording();
			    	break;

			    // When the phone rings, an active or paused recording is saved unless
			    // KEEP_RECORDING_WHEN_CALL_COMES is set, and playing audio is paused and flagged
			    // so regaining focus resumes it.
			    case VRConsts.BroadcastMessage.CALL_STATE_RINGING: // call ringing
			    	if (mMediaRecorderState == VRConsts.MediaRecorderState.RECORDING || mMediaRecorderState == VRConsts.MediaRecorderState.PAUSED) {
			    		if (Feature.KEEP_RECORDING_WHEN_CALL_COMES) {
			    			VRLog.D(TAG, "CALL_STATE_RINGING : keep recording");
			    		} else {
			    			saveRecording();
			    		}
			    	}
			    	if (isPlaying()) {
			    		pausePlay();
			    		mPausedByCall = true;
			    	}
			    	break;

			    // Unlike the ringing case, this always saves an active or paused recording, with
			    // no feature check.
			    case VRConsts.BroadcastMessage.CALL_STATE_OFFHOOK:
			    	if (mMediaRecorderState == VRConsts.MediaRecorderState.RECORDING || mMediaRecorderState == VRConsts.MediaRecorderState.PAUSED) {
			    		saveRecording();
			    	}
			    	if (isPlaying()) {
			    		pausePlay();
			    		mPausedByCall = true;
			    	}
			    	break;

			    // Saves any recording in progress, stops playback, clears the notification and
			    // ends the service.
			    case VRConsts.BroadcastMessage.LOW_BATTERY: { // exit
			    	if (mMediaRecorderState == VRConsts.MediaRecorderState.RECORDING || mMediaRecorderState == VRConsts.MediaRecorderState.PAUSED) {
			    		saveRecording();
			    	}
			    	if (isPlaying()) {
			    		stopPlay();
			    	}
			    	NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			    	// The same notification id is cancelled by the HIDENOTIFICATION command in
			    	// onStartCommand.
			    	nm.cancel(VRRemoteView.REMOTEVIEWSREQ);
			    	stopSelf();
			    	break;
			    }

			    case VRConsts.BroadcastMessage.PALM_TOUCH_DOWN: // palm touch down
			    	VRLog.E("###", "case BroadcastMessage.PALM_TOUCH_DOWN :");
			    	if (isPlaying()) {
			    		pausePlay();
			    	}
			    	break;
			
			    // Starts recording on request from the list screen; it mirrors the notification
			    // rec_new path but uses VRUtil.getMMSSize in MMS mode and the list screen's
			    // record-only flag as attach mode.
			    case VRConsts.BroadcastMessage.LIST_ACTIVITY_REC_ORDER: {
					VRLog.D("VoiceRecorderService", "received lsit activity rec order");
					String mVoicerecorderListRec=intent.getAction();
					
					if("com.sec.android.app.voicerecorderlist.rec".equals(mVoicerecorderListRec)){
						
						if(mMediaRecorderState != VRConsts.MediaRecorderState.RECORDING){
							
							if(!VRUtil.isCallIdle(getApplicationContext())){
					    		VRUtil.showManagedToast(getApplicationContext(), 
										getString(R.string.no_play_or_rec_during_call), Toast.LENGTH_SHORT);
					    		break;
					    	}
							boolean isStorageAval = VRUtil.checkAvailableStorage(VRSettings.getInternalStorageSelected());					
							if(isStorageAval){
								
								if (VRUtil.avaliableSize > VRConsts.MAX_VOICE_FILE_SIZE)
									VRUtil.avaliableSize = VRConsts.MAX_VOICE_FILE_SIZE;
								long maxRecordSize = VRUtil.avaliableSize;
								
								if (VRSettings.isMmsMode()) 
									maxRecordSize = VRUtil.getMMSSize();
								
								boolean isHighQuality = VRSettings.getAudioFormat().getMimeType() == "audio/3gpp" ? true : false;
								
								int maxRecordTime = -1; // no need to bound 
								boolean isInited = initRecording(VRSettings.isMmsMode(),
																	maxRecordSize,
																	maxRecordTime,
																	isHighQuality);
								if (isInited) {
									// Attach mode comes from VoiceListActivity.isRecordOnlyMode,
									// which decides whether voiceRecorder_recording_enable is set
									// to 1 or kept at 0.
									if (!startRecording(VoiceListActivity.isRecordOnlyMode())){
										VRUtil.showToast(getApplicationContext(), R.string.recording_failed, Toast.LENGTH_SHORT);
										VRLog.W(TAG, "BACKGROUND_VOICERECORDER_REC_NEW or BACKGROUND_VOICERECORDER_STANDBY recording failed a");
									} 
								} else {
									VRUtil.showToast(getApplicationContext(), R.string.recording_failed, Toast.LENGTH_SHORT);
									VRLog.W(TAG, "BACKGROUND_VOICERECORDER_REC_NEW or BACKGROUND_VOICERECORDER_STANDBY recording failed b");
								}
							} else {
								if (VRUtil.isMounted(getApplicationContext(), VRSettings.getInternalStorageSelected())) {
									VRUtil.showToast(getApplicationContext(), R.string.memory_full, Toast.LENGTH_LONG);
								} else {
									VRUtil.showToast(getApplicationContext(), R.string.sd_card_use_mass_storage, Toast.LENGTH_LONG);
								}
								hideNotification();
							}
						}
					}
					break;
			    }

			    // The LED notification is switched on only when the screen turns off during
			    // recording or pause, and switched off whenever the screen turns on.
			    case VRConsts.BroadcastMessage.SCREEN_ON_OFF: // screen on / off
			    	if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
			    		VRUtil.setLEDNotification(getApplicationContext(), false);
			    	} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
			    		try {
			    			int state = getMediaRecorderState();
			    			if (state == VRConsts.MediaRecorderState.RECORDING || state == VRConsts.MediaRecorderState.PAUSED) {
			    				VRUtil.setLEDNotification(getApplicationContext(), true);
			    			}
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
			    	}
			    	break;

			    // Hides the notification only when neither a recording nor playback (playing or
			    // paused) would need it.
			    case VRConsts.BroadcastMessage.ACTIVITY_DESTORYED: {
			    	int state = mMediaRecorderState;
			    	if (state != VRConsts.MediaRecorderState.PAUSED && state != VRConsts.MediaRecorderState.RECORDING && !isPaused() && !isPlaying()) {
			    		VRRemoteView.hideNotification();
			    	}
			    	break;
			    }
			}
			
			super.handleMessage(msg);
		}
	};
		
	/**
	 * Re-checks the system stream 20 ms after enableSystemSound (what 0) or disableSystemSound
	 * (any other what), unmuting only at volume 0 and muting only above 0.
	 */
	private Handler mMute = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			// unmute system sound
			case 0:
				if (mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) == 0) {
					mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
				}
				break;
			// mute system sound
			default:
				if (mAudioManager.getStreamVolume(AudioManager.STREAM_SYSTEM) > 0) {
					mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
				}
				break;
			}
		}
	};
	private MotionRecognitionManager mMotionSensorManager = null;
	/**
	 * Registered only while playback is active; motion code 10 pauses playback when no headset is
	 * connected.
	 */
	private MRListener mMotionListener = new MRListener() {
		@Override
		public void onMotionListener(MREvent motionEvent)
		{
			int eventName;
	        eventName = motionEvent.getMotion();
			
	        switch(eventName)
	        {
		        case 10:
		        	// The else belongs to the inner if, so with playback running it logs when
		        	// mVRIntent is null or a headset is connected.
		        	if ( isPlaying() ) 
		            	if(mVRIntent != null 
		            			&& !mVRIntent.isHeadsetConnected()){ // headset can be plugged in anytime
		            		pausePlay();
		            	} else
		            		VRLog.D(TAG, "headset is connected : " + mVRIntent);
		            break;
		            
	        	default:
	        		break;
	        }
		}
	};
	
	private String mSelectedFileName = null;
	private long mCurrentPlayingId = -1;
		
	/**
	 * Registers the receiver for forwarded media button events.
	 */
	private void registerMediaButtonProcessListener() {
    	IntentFilter iFilter = new IntentFilter();
    	iFilter.addAction("Media_Button_Recieved");                
		
    	// Handles forwarded media-button events carrying the key code in button, the repeat count
    	// in repeat and the press direction in iskeydown.
    	mMediaButtonProcessReceiver = new BroadcastReceiver() {

			public void onReceive(Context arg0, Intent intent) {
				if (intent.getAction().equals("Media_Button_Recieved")) {
					int m_Button = intent.getIntExtra("button", 0);
					int m_repeatecount = intent.getIntExtra("repeat", 0);
					boolean m_IsKeyDown = intent.getBooleanExtra("iskeydown",false);
					
					if(m_IsKeyDown){	//TouchDown Mode
						VRLog.V(TAG, "registerMediaButtonProcessListener() : "+m_Button);
						
						switch(m_Button){
						case KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE:
						case KeyEvent.KEYCODE_HEADSETHOOK:				
							// Acts only on the first key-down of a press: it pauses or resumes a
							// recording first, then toggles playback, and finally starts the last
							// played id if nothing is loaded.
							if (m_repeatecount == 0 ) {
								if(mMediaRecorderState == VRConsts.MediaRecorderState.RECORDING ) {
									pauseRecording();
								} else if(mMediaRecorderState == VRConsts.MediaRecorderState.PAUSED) {
									resumeRecording();
								} else { 
									if( isPlaying() ) { 
										pausePlay();  
									} else if (isPaused()) {
										setPlaySpeed(new float[] {1.0f, 1.5f, 2.0f, 0.5f}[VoiceListActivity.mPlayspeedIndex]);
										
										resumePlay();
									} else {  					
										if (mCurrentPlayingId > 0) {
											startPlay(ContentUris.withAppendedId(Audio.Media.EXTERNAL_CONTENT_URI, mCurrentPlayingId), true);
										}
									}
								}
							}
							break;
				        	
						case KeyEvent.KEYCODE_MEDIA_REWIND:
							// Seek step is 2^min(count/10, 4) seconds and a seek happens only when
							// count is a multiple of 10: count 0 moves 1000 ms, 10 moves 2000 ms,
							// 30 moves 8000 ms, and 40 or above moves 16000 ms.
							if(mLongKeyCnt>40)
								TempLongKeyCnt = 4;
							else
								TempLongKeyCnt = mLongKeyCnt/10;
					
							int cpos = getCurrentPosition();
								cpos -= ((int)Math.pow(2, TempLongKeyCnt))*1000;

							if (mLongKeyCnt%10 ==0)
							seek(cpos, true);

							mLongKeyCnt++;
							break;

				        case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
				        	if(mLongKeyCnt>40)
							TempLongKeyCnt = 4;
						else
							TempLongKeyCnt = mLongKeyCnt/10;
				
						// Same acceleration as rewind, added instead of subtracted from the
						// current position.
						int Fastpos = getCurrentPosition();
						Fastpos += ((int)Math.pow(2, TempLongKeyCnt))*1000;

						if (mLongKeyCnt%10 ==0)
						seek(Fastpos, true);

						mLongKeyCnt++;
				    		break;
						}
					}
					else {
						// On key-up, stop ends playback, and releasing rewind or fast-forward
						// resets the counter so the next press starts again at the 1-second step.
						switch(m_Button) {
						case KeyEvent.KEYCODE_MEDIA_STOP:
							stopPlay();
				        	break;
						case KeyEvent.KEYCODE_MEDIA_FAST_FORWARD:
							mLongKeyCnt=0;
					    	    	break;
						case KeyEvent.KEYCODE_MEDIA_REWIND:
							mLongKeyCnt=0;
					    	    		break;
						}
					}			
				}
			}
		};
	    registerReceiver(mMediaButtonProcessReceiver,iFilter, Manifest.permission.RECORDER_PERMISSION, null);
	}
	
	/**
	 * Unregisters the media button receiver.
	 */
	private void unRegisterMediaButtonProcessListener() {
		// Clearing the field makes a second call a no-op instead of unregistering the same
		// receiver twice.
		if (mMediaButtonProcessReceiver != null) {
			unregisterReceiver(mMediaButtonProcessReceiver);
			mMediaButtonProcessReceiver = null;
		}
	}
	
	// Method
	@Override
	public void onCreate() {
		// Hands this instance to the remote view and list, dialog and details activities through
		// their static initService; onDestroy releases the same references.
		VRLog.V(TAG, "onCreate()");
		super.onCreate();
		
		VRSettings.initAppContext(getApplicationContext());
		VRRemoteView.initService(VoiceRecorderService.this);
		VoiceListActivity.initService(VoiceRecorderService.this);
		VoiceListBackSaveDialogActivity.initService(VoiceRecorderService.this);
		VoiceListBackCancelDialogActivity.initService(VoiceRecorderService.this);
		VoiceListDetailsActivity.initService(VoiceRecorderService.this);
		
		// VR
		mCallbacks = new RemoteCallbackList<IVoiceRecorderServiceCallback>(); 
		// The stub keeps only weak references to this service and the callback list.
		mBinder = new IVoiceRecorderServiceStub(VoiceRecorderService.this, mCallbacks);
		// VRIntent turns the broadcasts it registers for into messages on mEventHandler; passing
		// true registers them, and onDestroy passes false.
		mVRIntent = new VRIntent(getApplicationContext(), mEventHandler);
		mVRIntent.registerBroadcastReceiversForService(true);
		// Gives the service a default name before any recording, and initRecording and
		// saveRecording create a new one each time.
		mFileName = VRUtil.createNewFileName(getApplicationContext());
		mAudioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
				
		// Player
		mVRPlayer = new VRPlayer(VoiceRecorderService.this);
		
		// Settings
		VRSettings.setOnVRSettingChangedObserver(this);
		
		// MediaController
		registerMediaButtonProcessListener();
		VRLog.secD(TAG, "onCreate() END");
	}	
	/**
	 * The flag makes unregisterPlayerReceiver a no-op when playback never started.
	 */
	private void registerPlayerReceiver() {
		IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
        registerReceiver(mPlayerReceiver, iFilter);
        isPlayerReceiverRegisterd = true;
	}

	private void unregisterPlayerReceiver() {
		if (isPlayerReceiverRegisterd == true) {
			unregisterReceiver(mPlayerReceiver);
			isPlayerReceiverRegisterd = false;
		}
	}

	private void registerStorageReceiver() {
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_EJECT);
		// Media mount and eject intents carry a file: data URI, so without this scheme the filter
		// would not match them.
		iFilter.addDataScheme("file");
		registerReceiver(mStorageReceiver, iFilter);
		isStorageReceiverRegisterd = true;
	}

	private void unregisterStorageReceiver() {
		// An IllegalArgumentException from unregisterReceiver is logged instead of propagating out
		// of stopPlay or initRecording.
		try {
			if (isStorageReceiverRegisterd == true) {
				unregisterReceiver(mStorageReceiver);
				isStorageReceiverRegisterd = false;
			}
		} catch (IllegalArgumentException e) {
			VRLog.E(TAG, "unregisterStorageReceiver() : " + e);
		}

	}
	// Method
	@Override
	public void onDestroy() {
		// Discards any recording in progress through cancelRecording rather than saving it, then
		// stops playback and undoes everything onCreate registered.
		VRLog.V(TAG, "onDestroy()");
		super.onDestroy();		
					
		VRLog.V(TAG, "cancel recording while service on destroy");
		cancelRecording();
			
		// Remote Control
		stopPlay();//stop playing immideately
		hideNotification();
		
		VRRemoteView.releaseService();
		VoiceListActivity.releaseService();
		VoiceListBackSaveDialogActivity.releaseService();
		VoiceListBackCancelDialogActivity.releaseService();
		VoiceListDetailsActivity.releaseService();
		
		// VoiceRecorder
		if(VRContextualTag.isEnabledContextualTag())
			VRContextualTag.releaseLocationTag();
		// false unregisters the broadcast receivers that onCreate registered through VRIntent.
		mVRIntent.registerBroadcastReceiversForService(false);
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		// AudioPlayer
        
		mVRPlayer.removeAllOnPlayerStateChangedObserver();
		mVRIntent.release();
		VRSettings.removeOnVRSettingChangedObserver(this);
		// Mediacontroller
		unRegisterMediaButtonProcessListener();
		VRLog.secD(TAG, "onDestroy() END");
	}
	
	/**
	 * Every client gets the same stub created in onCreate.
	 */
	@Override
	public IBinder onBind(Intent intent) {
		VRLog.V(TAG, "onBind()");
		return mBinder;
	}
	
	@Override
	public boolean onUnbind(Intent intent) {
		VRLog.V(TAG, "onUnbind()");
		return super.onUnbind(intent);
	}	
	
	public int getMediaRecorderState() {
		return mMediaRecorderState;
	}
	
	/**
	 * Synchronized with the other recording methods, so a timer save and a client call cannot
	 * interleave; on success the state is 1001 and startRecording may follow.
	 */
	public synchronized boolean initRecording(final boolean isFileSizeLimited, long maxFileSize, final int maxRecordTime, final boolean isHighQuality) {
		VRLog.V(TAG, "initRecording() in.");
		
		// When VRUtil reports a recording already in progress, this returns true without
		// preparing, and a following startRecording then fails its state check unless the state is
		// already 1001.
		if(VRUtil.isRecording(getApplicationContext())) {
			VRLog.V(TAG, "initRecording() is failed Already Recording");
			return true;
		}
		
		// Setup AudioManager
		PanelAnimator.setRecordingstate(true);
		// Recording takes over audio focus, so playback stops and the playback-only listeners are
		// removed before focus is requested again.
		mVRPlayer.stopPlay();
		
		// Release existing Audio Focus
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		unregisterMotionListener();
		unregisterPlayerReceiver();
		unregisterStorageReceiver();
		
		// requestAudioFocus retries up to five times; without focus nothing is prepared and the
		// state is unchanged.
		if (!requestAudioFocus()) {
			VRLog.W(TAG, "initRecording is failed while request Audio Focus");
			return false;
		}
		
		// Any recorder left from a previous session is reset and released before a new one is
		// created.
		releaseMediaRecorder();
		
		// Initialize
		int noiseRejection = VRSettings.getNoiseRejection();
		int gain = VRSettings.getGain();
		int channel = VRSettings.getChannel();
		
		mIsDurationLimited = isFileSizeLimited;
		// High quality records M4A with the configured channels, while the other path uses AMR-NB
		// and forces the channel setting to mono.
		if (isHighQuality) {
			mAudioFormat = new VRAudioFormat.M4A();
		} else {
			mAudioFormat = new VRAudioFormat.AMRNB(); 
			channel = VRSettings.VR_CHANNEL_MONO; // mono
		}
		mFileName = VRUtil.createNewFileName(getApplicationContext());
		// The temporary output path is the same every time, so each new recording overwrites the
		// previous temporary file.
		mFileSaveHiddenPath = VRUtil.getSaveHiddenDirPathCreated() + "/.voice";	

		// Setup MediaRecorder.
		mMediaRecorder = new SecMediaRecorder();
		try	{
			// Noise rejection 0 turns the platform parameter on and 1 turns it off; saveRecording
			// and cancelRecording switch it off again when the setting is 0.
			if (noiseRejection == VRSettings.VR_NOISE_REJECTION_ON) {
				VRLog.V(TAG, "VR_NOISE_REJECTION_ON");
				mAudioManager.setParameters("samsungrecord_ns=on;");
			} else if (noiseRejection == VRSettings.VR_NOISE_REJECTION_OFF) {
				VRLog.V(TAG, "VR_NOISE_REJECTION_OFF");
				mAudioManager.setParameters("samsungrecord_ns=off;");
			} else {
				VRLog.V(TAG, "do not set noise rejection option");
			}
			
			// Gain 0 records from the plain microphone, while gain 1 and gain 2 both use audio
			// source 14.
			if (gain == VRSettings.VR_GAIN_AUTO) {
				VRLog.V(TAG, "VR_GAIN_AUTO");
				mMediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			} else if (gain == VRSettings.VR_GAIN_QUIET_PLACE) {
				VRLog.V(TAG, "VR_GAIN_QUIET_PLACE changed to VR_GAIN_NOIZY_PLACE");
				mMediaRecorder.setAudioSource(14);	
			} else if (gain == VRSettings.VR_GAIN_NOISY_PLACE) {	
				VRLog.V(TAG, "VR_GAIN_NOISY_PLACE");		
				mMediaRecorder.setAudioSource(14);		
			}
			// Format, size limit and output file are set after the audio source and before the
			// encoder and prepare, following the order MediaRecorder requires.
			mMediaRecorder.setOutputFormat(mAudioFormat.getOutputFormat());
			mMediaRecorder.setMaxFileSize(maxFileSize);
			// The duration cap is applied only when the recording is not size-limited.
			if(mIsDurationLimited == false) {
				mMediaRecorder.setMaxDuration(36001000);
			}
			mMediaRecorder.setOutputFile(mFileSaveHiddenPath);
 			mMediaRecorder.setAudioEncodingBitRate(mAudioFormat.getAudioEncodingBitrate());
			// Channel 1 gives mono and 0 gives stereo; other values leave the recorder default.
			if (channel == VRSettings.VR_CHANNEL_MONO) {
				VRLog.V(TAG, "VR_CHANNEL_MONO");
				mMediaRecorder.setAudioChannels(1);
			} else if (channel == VRSettings.VR_CHANNEL_STEREO) {
				VRLog.V(TAG, "VR_CHANNEL_STEREO");
				mMediaRecorder.setAudioChannels(2);
			}
			mMediaRecorder.setAudioSamplingRate(mAudioFormat.getAudioSamplingRate());
			mMediaRecorder.setAudioEncoder(mAudioFormat.getAudioEncoder());
			
			// make data and size callback
			mMediaRecorder.setDurationInterval(100);
			mMediaRecorder.setFileSizeInterval(768);
			mMediaRecorder.setAuthor(1);
			
			// Set the latitude and longitude setting.
			if (VRContextualTag.isEnabledContextualTag() && VRContextualTag.getLocationTag() != null) {
				mMediaRecorder.setLocation((float) VRContextualTag.getLatitude(),
											(float) VRContextualTag.getLongitude());
			}
			
			// Initiate recording.
			mMediaRecorder.prepare();
			// Listeners are attached only after prepare succeeds; on a failed prepare the recorder
			// is released by cancelRecording.
			mMediaRecorder.setOnErrorListener(this);
			mMediaRecorder.setOnInfoListener(this);
			VRLog.E("TEST_BITRATE", "AudioEncodingBitRate : " + mAudioFormat.getAudioEncodingBitrate());
		} catch (IllegalStateException e) {
			VRLog.E(TAG, "cancel recording while init recording by Illegal State Exception Occured", e);
			VRLog.E(TAG, "from "+VRConsts.MediaRecorderState.getStateString(mMediaRecorderState)+", while trying to Prepared State");
			cancelRecording();
			return false;
		} catch (IOException e) {
			VRLog.E(TAG, "cancel recording while init recording by Error occured while MediaRecorder" +
							" Prepare()", e);		
			cancelRecording();
			return false;
		}
		setState(VRConsts.MediaRecorderState.PREPARED); // prepared
		VRLog.D(TAG, "initRecording() Exit");
		
		return true;
	}
		
	/**
	 * Requires the prepared state 1001 from initRecording, so calling it twice or before init
	 * returns false.
	 */
	public synchronized boolean startRecording(final boolean isAttachMode) {
		VRLog.V(TAG, "startRecording()");
						
		if (mMediaRecorderState != VRConsts.MediaRecorderState.PREPARED) {
			VRLog.W(TAG, "Invalid MediaRecorder state : " + 
						VRConsts.MediaRecorderState.getStateString(mMediaRecorderState));
			return false;
		} 
		// Registers the media-button receiver so headset keys reach the recorder; saveRecording
		// and cancelRecording unregister it.
		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
					MediaButtonReceiver.class.getName()));
		// Asks the music player to pause before capture begins.
		Intent intent = new Intent("com.android.music.musicservicecommand");
		intent.putExtra("command", "pause");
		intent.putExtra("from", "com.sec.android.app.voicerecorder");
		sendBroadcast(intent);
		// Start recording
		try {
			mMediaRecorder.getMaxAmplitude();
			mMediaRecorder.start();
			if(GateConfig.isGateEnabled()){
				VRLog.I("GATE", "<GATE-M> AUDIO_RECORDING </GATE-M>");
			}
			
			// Snapshot of the storage choice at start, used later by messages 4051 and 4086.
			isSaveInternal = VRSettings.getInternalStorageSelected();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			VRLog.V(TAG, "cancel recording while start recording by illegal state");
			cancelRecording();
			return false;
		} catch (RuntimeException re) {
			re.printStackTrace();
			VRLog.V(TAG, "cancel recording while start recording by runtime exception");
			cancelRecording();
			return false;
		}
		// Counters restart so duration callbacks 3021 begin again at the first whole second.
		mRecordedDurationMSec = 0;
		mDurationUpdated = 0;
        
		// System sounds and notification alerts stay muted while capture is running and are
		// restored on pause, save and cancel.
		disableSystemSound();
		
		setState(VRConsts.MediaRecorderState.RECORDING); // recording
		// The setting is 1 only for a normal recording and 0 in attach mode; pause, save and
		// cancel always reset it to 0.
		if (isAttachMode == false){ 
			Settings.System.putInt(getContentResolver(), "voiceRecorder_recording_enable", 1);
			VRLog.secD(TAG, "startRecording() voiceRecorder_recording_enable, 1");
		} else {
			Settings.System.putInt(getContentResolver(), "voiceRecorder_recording_enable", 0);
			VRLog.secD(TAG, "startRecording() voiceRecorder_recording_enable, 0");
		}
		mIsAttachMode = isAttachMode;

		// Memory Check
		mMemoryCheckThread = new MemoryCheckThread();
		// Daemon, so the polling thread never keeps the process alive; a new thread starts on each
		// start and resume.
		mMemoryCheckThread.setDaemon(true);
		mMemoryCheckThread.start();
		
		VRLog.D(TAG, "startRecording() Exit");
		VRRemoteView.rec();
		return true;
	}
	
	/**
	 * Valid only from state 1002; a recorder exception cancels the whole recording instead of
	 * leaving it half-paused.
	 */
	public synchronized boolean pauseRecording() {		
		VRLog.V(TAG, "pauseRecording()");
		
		if (mMediaRecorderState != VRConsts.MediaRecorderState.RECORDING) {
			VRLog.W(TAG, "Invalid MediaRecorder state : " + 
						VRConsts.MediaRecorderState.getStateString(mMediaRecorderState));
			return false;
		}
		// Pause recording
		try {
			mMediaRecorder.pause();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			VRLog.V(TAG, "cancel recording while pause recording by illegal state");
			cancelRecording();
			return false;
		}
		
		enableSystemSound();

		setState(VRConsts.MediaRecorderState.PAUSED); // paused
		
		// Other components reading voiceRecorder_recording_enable see 0 while paused.
		Settings.System.putInt(getContentResolver(), "voiceRecorder_recording_enable", 0);
		VRLog.secD(TAG, "pauseRecording() voiceRecorder_recording_enable, 0");
		// Notification code 13 with time 0 marks the paused elapsed-time display.
		VRIntent.sendElapsedTime2Notification(getApplicationContext(),
											VRIntent.RECORDER_PAUSE_STATE,
											0,
											false);
		
		// Kill Memory Check Thread
		if (mMemoryCheckThread != null) {
			// The thread exits at its next loop check, and removing message 1 drops a pending
			// memory-full save.
			mMemoryCheckThread.interrupt();			
			mMemoryCheckHandler.removeMessages(1);			
		}
		VRRemoteView.recPause();
		// If the pause lasts PAUSE_OVER_TIME, message 0 warns and then saves; resume, save and
		// cancel send -1 to clear it.
		mPauseEnoughHandler.sendEmptyMessageDelayed(0, PAUSE_OVER_TIME);
		
		return true;
	}
	
	/**
	 * Valid only from state 1003; it restores muting, the enable flag by the remembered attach
	 * mode, and a fresh memory thread.
	 */
	public synchronized boolean resumeRecording() {		
		VRLog.V(TAG, "resumeRecording()");
		
		if (mMediaRecorderState != VRConsts.MediaRecorderState.PAUSED) {
			VRLog.W(TAG, "Invalid MediaRecorder state : " +
					VRConsts.MediaRecorderState.getStateString(mMediaRecorderState));
			return false;
		}
		// Resume recording
		try {
			mMediaRecorder.getMaxAmplitude();
			mMediaRecorder.resume();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			VRLog.V(TAG, "cancel recording while resume recording by illegal state");
			cancelRecording();
			return false;
		} catch (RuntimeException re) {
			re.printStackTrace();
			VRLog.V(TAG, "cancel recording while resume recording by runtime exception");
			cancelRecording();
			return false;
		}
		
		disableSystemSound();
		setState(VRConsts.MediaRecorderState.RECORDING); // recording
		
		if (mIsAttachMode == false){ 
			Settings.System.putInt(getContentResolver(), "voiceRecorder_recording_enable", 1);
			VRLog.secD(TAG, "resumeRecording() voiceRecorder_recording_enable, 1");
		} else {
			Settings.System.putInt(getContentResolver(), "voiceRecorder_recording_enable", 0);
			VRLog.secD(TAG, "resumeRecording() voiceRecorder_recording_enable, 0");
		}
		
		// Memory Check
		mMemoryCheckThread = new MemoryCheckThread();
		// A Java Thread cannot be restarted, so every resume creates a new MemoryCheckThread.
		mMemoryCheckThread.setDaemon(true);
		mMemoryCheckThread.start();
	    VRRemoteView.rec();
	    
	    // Cancel pending pause timeout messages
	    mPauseEnoughHandler.sendEmptyMessage(-1);
		VRLog.D(TAG, "resumeRecording() Exit");
		
		return true;
	}
	
	/**
	 * saveRecording()
	 */
	public synchronized boolean saveRecording() {		
		// Stops the recorder, names the file, rejects recordings under one second, moves the
		// temporary file into place with a numbered name if needed, and registers it in
		// MediaStore; every failure goes through cancelRecording and returns false.
		VRLog.V(TAG, "saveRecording()");
		
		// Scheduled alarms are removed even when the state check below fails.
		VRUtil.unregisterAlarm(getApplicationContext());
		
		// The memory thread stops before the state check, so even a rejected call ends it.
		if (mMemoryCheckThread != null) {
			mMemoryCheckThread.interrupt();
			mMemoryCheckHandler.removeMessages(1);
		}

		// Only recording or paused can be saved; otherwise the noise parameter is switched off and
		// false is returned with no state callback.
		if (mMediaRecorderState != VRConsts.MediaRecorderState.RECORDING
				&& mMediaRecorderState != VRConsts.MediaRecorderState.PAUSED) {
			VRLog.W(TAG, "Invalid MediaRecorder state : " + VRConsts.MediaRecorderState.getStateString(mMediaRecorderState));
			
			try{
				if(VRSettings.getNoiseRejection() == VRSettings.VR_NOISE_REJECTION_ON){
					mAudioManager.setParameters("samsungrecord_ns=off");
				}
			} catch (Exception e){
				VRLog.V(TAG, "noise reduction failed");
			}
			
			return false;
		}

		mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName()));
		// The state is set to idle directly, with no callback, so releaseMediaRecorder skips
		// reset() after stop(), and other handlers already see idle.
		mMediaRecorderState = VRConsts.MediaRecorderState.INITIAL;
		
		try {
			// If stop fails, the recording is cancelled and the temporary file deleted.
			mMediaRecorder.stop(); // throw RuntimeException
			releaseMediaRecorder();
		} catch (Exception e) {
			VRLog.E(TAG, "cancel recording while save by ", e);
			cancelRecording();
			return false;
		}
		
		enableSystemSound();
			
		Settings.System.putInt(getContentResolver(), "voiceRecorder_recording_enable", 0);
		VRLog.secD(TAG, "saveRecording() voiceRecorder_recording_enable, 0");
		VRUtil.setLEDNotification(getApplicationContext(), false);
		
		// A fresh base name, extended with contextual tags when enabled; with GPS on it becomes
		// base_location_time, otherwise base_time.
		mFileName = VRUtil.createNewFileName(getApplicationContext());

		if (VRContextualTag.isEnabledContextualTag()) {
			String locationtag = VRContextualTag.getLocationTag();
			String timetag = VRContextualTag.getTimeTag(getApplicationContext());
			
			// The location tag is added only when one exists and GPS is enabled.
			if (locationtag != null && VRUtil.isEnabledGPS(getBaseContext())) {
				mFileName = mFileName + "_" + locationtag;
			}
			
			mFileName = mFileName + "_" + timetag;
		}
		// Final path is the created save directory, a slash, the name and the format's extension.
		mFileSavePath = VRUtil.getSaveDirPathCreated() + 
									"/" + mFileName + mAudioFormat.getExtension();
		if(GateConfig.isGateEnabled() == true){
			VRLog.I("GATE", "<GATE-M> AUDIO_RECORDED: "+mFileSavePath+" </GATE-M>");
		}
		
		long fileDuration;
		File saveFile;

		try {
			// Duration is read from the temporary file's metadata; a missing value makes parseLong
			// throw, which ends in the catch below and cancels.
			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			String value;
			try {
				retriever.setDataSource(mFileSaveHiddenPath);
				value = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			} finally {
				retriever.release();
			}

			fileDuration = Long.parseLong(value);

			// cancel recording if saved file is lower than 1 sec
			if(fileDuration >= 0 && fileDuration < 1000) {
				VRLog.V(TAG, "cancel recording while save recording by file duration is low than 1 sec,"
								+ " fileDuration: " + fileDuration);
				cancelRecording();
				return false;
			}
			VRUtil.getSaveDirPathCreated();

			File hiddenFile = new File(mFileSaveHiddenPath);
			saveFile = new File(mFileSavePath);

			// Check whether hidden file exist
			if (VRUtil.isExistFile(hiddenFile) != VRUtil.FUNC_RETURN_CORRECT) {
				VRLog.E(TAG, "cancel recording while save by Hidden file doesn't exist");
				VRUtil.showToast(getApplicationContext(), R.string.recording_error, Toast.LENGTH_SHORT);

				cancelRecording();
				return false;
			}

			// rename file for file name duplication
			if (VRUtil.isExistFile(saveFile) == VRUtil.FUNC_RETURN_CORRECT) {
				VRUtil.showToast(getApplicationContext(), R.string.file_already_exist, Toast.LENGTH_SHORT);
				VRLog.E(TAG, "rename saving file while save by saving file already exist");
				// getDestPath returns a numbered path and sets strNewFileName, which becomes
				// mFileName so the MediaStore title and the saved toast match the new path.
				String saveString = saveFile.toString();
				String dest = getDestPath(saveString);
				
				mFileSavePath = dest;
				
				mFileName = strNewFileName;
				saveFile = new File(dest);
			}
			
			// renameTo reports failure as false rather than an exception, so the result is checked
			// explicitly.
			boolean resMove = hiddenFile.renameTo(saveFile);
			
			VRLog.D(TAG, "move result : " + resMove);
			if (!resMove) {
				VRUtil.showToast(getApplicationContext(), R.string.recording_error, Toast.LENGTH_SHORT);
				VRLog.V(TAG, "cancel recording while save by can not rename file");
				cancelRecording();

				return false;
			}

		} catch (Exception e) {
			e.printStackTrace();
			VRLog.E(TAG, "error occurred while save by moving temp file", e);
			VRUtil.showToast(getApplicationContext(), R.string.recording_error, Toast.LENGTH_SHORT);

			cancelRecording();
			return false;
		}
		mRecordedDurationMSec = 0;
		
		try {
			// DATE_MODIFIED is stored in seconds, hence the division of the file's millisecond
			// timestamp by 1000.
			ContentValues contentValues = new ContentValues();
			contentValues.put(Audio.Media.TITLE, mFileName);
			contentValues.put(Audio.Media.MIME_TYPE, mAudioFormat.getMimeType());
			contentValues.put(Audio.Media.DATA, mFileSavePath);
			contentValues.put(Audio.Media.DURATION, fileDuration);
			contentValues.put(Audio.Media.SIZE, saveFile.length());
			contentValues.put(Audio.Media.DATE_MODIFIED, saveFile.lastModified() / 1000);
			
			// recordingtype, is_drm and is_sound are columns outside the standard MediaStore API
			// that the media provider on this platform accepts.
			contentValues.put("recordingtype", 1);
			contentValues.put(Audio.Media.TRACK, 0);
			contentValues.put(Audio.Media.IS_RINGTONE, 0);
			contentValues.put(Audio.Media.IS_ALARM, 0);
			contentValues.put(Audio.Media.IS_NOTIFICATION, 0);
			contentValues.put(Audio.Media.IS_PODCAST, 0);
			contentValues.put("is_drm", 0);
			
			contentValues.put(Audio.Media.ALBUM, "Sounds");
			// With the CSC feature enabled the file is flagged as a sound, otherwise it is only
			// marked as not music.
			if (CscFeature.getInstance().getEnableStatus("CscFeature_VoiceRecorder_SaveAsSoundFile")) {				
				contentValues.put("is_sound", 1);
			} else {
				contentValues.put(Audio.Media.IS_MUSIC, 0);
			}
												
			StringBuilder where = new StringBuilder();
            where.append(Audio.Media.DATA + "=?");
		
			String[] cols = new String[] { Audio.Media._ID};
			Cursor c = getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI,
					cols, where.toString(), new String[] { mFileSavePath }, null);
			
			if(c == null || c.getCount() == 0)
			{
				VRLog.V(TAG, "saved file is not inserted to DB yet");
				mLastSavedFileUri = getContentResolver().insert(Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
			}
			else
			{
				VRLog.V(TAG, "saved file is inserted to DB already");
				c.moveToFirst();
				
				mLastSavedFileUri = Uri.parse("content://media" + Audio.Media.EXTERNAL_CONTENT_URI.getPath() + "/" + c.getLong(0));
			}
			if(c != null) c.close();
			
			// The temporary file has already been moved, so a failed insert also deletes the final
			// file after cancelling.
			if (mLastSavedFileUri == null) {
				VRLog.E(TAG, "cancel recording while save by Content Resolver insert failed");
				VRUtil.showToast(getApplicationContext(), R.string.recording_error, Toast.LENGTH_SHORT);
			
				cancelRecording();
				
				if(mFileSavePath != null) {
					saveFile.delete();
				}
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			VRLog.E(TAG, "cancel recording while save by error occurred while input data to MediaStore", e);
			VRUtil.showToast(getApplicationContext(), R.string.recording_error, Toast.LENGTH_SHORT);
		
			cancelRecording();
			
			if(mFileSavePath != null) {
				saveFile.delete();
			}
			return false;
		}

		// reset state
		mFileSize = 0;
		// setState stores 2001 as idle but reports 2001 to callbacks so clients can tell a save
		// from a cancel.
		setState(VRConsts.RecorderCommand.SAVED); // saved
		
		// Remote Control
		VRUtil.showToastSaved(getApplicationContext(), mFileName);
		// Notification code 12 with the current time, the same code cancelRecording sends.
		VRIntent.sendElapsedTime2Notification(getApplicationContext(),
											VRIntent.RECORDER_IDLE_STATE, 
											SystemClock.elapsedRealtime(),
											false);
		
		// new file name should reset to auto when saving a new record
		VRUtil.setFixedNewFileName(false, "");
		// The saved name becomes the selected name that clients read through getSelectedFileName.
		mSelectedFileName = mFileName;
		VRRemoteView.playPause(R.drawable.icon);
		
		// Kill Pause Enough Handler Message
		mPauseEnoughHandler.sendEmptyMessage(-1);
		
		// Switches the noise parameter off after a save when the setting had turned it on in
		// initRecording.
		try{
			if(VRSettings.getNoiseRejection() == VRSettings.VR_NOISE_REJECTION_ON){
				mAudioManager.setParameters("samsungrecord_ns=off");
			}
			
		} catch (Exception e){
			VRLog.V(TAG, "noise reduction failed");
		}
		
		VRLog.D(TAG, "saveRecording() Exit");
		
		return true;
	}
	
	/**
	 * cancelRecording()
	 */
	public synchronized boolean cancelRecording() {
		// Works from any state and always returns true: it releases the recorder, deletes the
		// temporary file, restores sounds, reports state 1000 and clears both timers.
		VRLog.V(TAG, "cancelRecording()");
		
		try{
			if(VRSettings.getNoiseRejection() == VRSettings.VR_NOISE_REJECTION_ON){
				mAudioManager.setParameters("samsungrecord_ns=off");
			}
		}catch (Exception e){
			VRLog.V(TAG, "noise reduction failed");
		}
		
		VRUtil.unregisterAlarm(getApplicationContext());
		
		mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName()));
		PanelAnimator.setRecordingstate(false);

		// The recorder is released before the temporary file is deleted so nothing is still
		// writing to it.
		releaseMediaRecorder();		
		
		// delete the temporary recording
		if (mFileSaveHiddenPath != null) {
			File f = new File(mFileSaveHiddenPath);
			f.delete();
		}
		
		// reset state
		mFileSize = 0;
		
		enableSystemSound();

		setState(VRConsts.MediaRecorderState.INITIAL);
		
		Settings.System.putInt(getContentResolver(), "voiceRecorder_recording_enable", 0);
		VRLog.secD(TAG, "cancelRecording() voiceRecorder_recording_enable, 0");
		VRIntent.sendElapsedTime2Notification(getApplicationContext(),
											VRIntent.RECORDER_IDLE_STATE,
											SystemClock.elapsedRealtime(),
											false);
		VRRemoteView.playStop();

		
		if (mMemoryCheckThread != null) {
			mMemoryCheckThread.interrupt();
			mMemoryCheckHandler.removeMessages(1);
		}
		// Sending -1 clears any pause timeout and schedules the wake-lock change 2 seconds later.
		mPauseEnoughHandler.sendEmptyMessage(-1);
		
		VRLog.V(TAG, "cancelRecording X");
		return true;
	}
	
	/**
	 * Resets the recorder only when the state is not idle, then releases it; the state itself is
	 * not changed, and the stub's resetRecording calls this directly.
	 */
	public boolean releaseMediaRecorder() {
		VRLog.V(TAG, "releaseMediaRecorder() when : " + VRConsts.MediaRecorderState.getStateString(mMediaRecorderState));
		
		if (mMediaRecorder != null) {
			if (mMediaRecorderState != VRConsts.MediaRecorderState.INITIAL) {
				mMediaRecorder.reset();
			}
			mMediaRecorder.release();
			mMediaRecorder = null;
		}
		// reset state
		mRecordedDurationMSec = 0;
		VRLog.D(TAG, "releaseMediaRecorder() Exit");
		return true;
	}
	
	/**
	 * Stores 1000 to 1003 as given and 2001 as 1000; any other code leaves the state unchanged but
	 * is still forwarded to the callbacks.
	 */
	private void setState(final int recorderStateOrCommand) {
		VRLog.V(TAG, "change state : " + recorderStateOrCommand);
		
		switch (recorderStateOrCommand) {
			case VRConsts.MediaRecorderState.RECORDING: // recording
			case VRConsts.MediaRecorderState.PAUSED: { // paused
				mMediaRecorderState = recorderStateOrCommand;
				break;
			}
			case VRConsts.MediaRecorderState.PREPARED: // prepared
			case VRConsts.MediaRecorderState.INITIAL: { // idle
				mMediaRecorderState = recorderStateOrCommand;
				break;
			}
			case VRConsts.RecorderCommand.SAVED: { // saved
				mMediaRecorderState = VRConsts.MediaRecorderState.INITIAL;
				break;
			}

		}
		sendMessageCallback(recorderStateOrCommand);	
	}

	
	/**
	 * Any recorder error discards the recording and sends notification code 8585.
	 */
	public void onError(final SecMediaRecorder recorder, final int what, final int extra) {
		VRLog.E(TAG, "onError arg1=" + what + " arg2=" + extra);
		VRLog.V(TAG, "cancel recording by error");
		
		cancelRecording();
		
		VRIntent.sendElapsedTime2Notification(getApplicationContext(),
				VRIntent.RECORDER_ERROR_STATE,
				SystemClock.elapsedRealtime(),
				false);
	}
	
	/**
	 * The size and duration limits end in saveRecording, while codes 900 and 901 update the size
	 * and duration the clients poll.
	 */
	public void onInfo(final SecMediaRecorder recorder, final int what, final int extra) {
		switch (what) {
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED:
			VRLog.V(TAG, "Max duration reached : " + extra);
			saveRecording();
			break;
			
		case MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED:
			VRLog.V(TAG, "Max filesize reached : " + extra);

			// The MMS-limit toast appears only for size-limited recordings, but the save happens
			// in both cases.
			if (mIsDurationLimited) {
				VRUtil.showToast(getApplicationContext(), 
						R.string.msg_recording_mms_limit, 
						Toast.LENGTH_LONG);
			}
			saveRecording();
			break;

		case 900: // file size update
			mFileSize = extra;
			sendMessageCallback(VRConsts.UIUpdate.FILE_SIZE);
			break;

		case 901: // duration update
			// Duration callbacks are throttled to whole seconds: extra 2350 gives 2, which fires
			// 3021 if mDurationUpdated was 1, and 2450 then fires nothing.
			mRecordedDurationMSec = extra;
			
			int recordedDurationSec = extra/1000;
			
			if(recordedDurationSec > mDurationUpdated){
				mDurationUpdated = recordedDurationSec;
				sendMessageCallback(VRConsts.UIUpdate.DIGIT_ONINFO);
			}
			break;
		}
	}
	
	/**
	 * Key 0 (storage) cancels because the temporary path belongs to the old storage, and keys 5000
	 * and 5010 save, forcing idle with a callback if the save fails.
	 */
	public void OnVRSettingChanged(int key, int value) {
		VRLog.V(TAG, "OnVRSettingChanged()");
		
		switch (key) {
		case VRSettings.VR_STORAGE_CHANGED: // storage
			VRLog.V(TAG, "cancel recording by storage changed");
			cancelRecording(); 
			break;
			
		case VRSettings.VR_LIMIT_FOR_MMS_CHANGED:
		case VRSettings.VR_QUALITY_CHANGED:
			if (mMediaRecorderState != VRConsts.MediaRecorderState.INITIAL) {
				if(!saveRecording()) {
					setState(VRConsts.MediaRecorderState.INITIAL);
				}
			}
			break;
		}
	}
	
	// Service
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Static references are handed out again on every start, and the enable flag is forced to
		// 0 unless recording.
		super.onStartCommand(intent, flags, startId);
		VRRemoteView.initService(VoiceRecorderService.this);
		VoiceListActivity.initService(VoiceRecorderService.this);
		if (mMediaRecorderState != VRConsts.MediaRecorderState.RECORDING) {
			Settings.System.putInt(getContentResolver(), "voiceRecorder_recording_enable", 0);
			VRLog.secD(TAG, "onStartCommand() voiceRecorder_recording_enable, 0");
		}
		if (intent != null && intent.getAction() != null) {
			// The HIDENOTIFICATION action clears the notification and stops the service;
			// START_NOT_STICKY keeps the system from restarting it after it is killed.
			if (intent.getAction().equals("com.android.voicerecorder.HIDENOTIFICATION")) {
				NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
				nm.cancel(VRRemoteView.REMOTEVIEWSREQ);
				stopSelf();
			}
		}
		return START_NOT_STICKY;
	}
	
	// Audio
	private void disableSystemSound() {
		// Disabling notification alerts may throw SecurityException without the status-bar
		// permission; the exception is logged and the system stream is still muted.
		StatusBarManager statusBar;
		try{
			statusBar = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);
			if(statusBar != null){
				statusBar.disable(StatusBarManager.DISABLE_NOTIFICATION_ALERTS);
		         
			}
		}catch (SecurityException e)
		{
			VRLog.W(TAG, "disableSystemSound : " + e.toString());
		}
        
		mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, true);
		
		// The mute is checked again 20 ms later by mMute.
		mMute.sendEmptyMessageDelayed(1, 20);  
	}
	
	private void enableSystemSound() {
		
		StatusBarManager statusBar;
		try{
			statusBar = (StatusBarManager) getSystemService(Context.STATUS_BAR_SERVICE);

			if(statusBar != null){
				statusBar.disable(StatusBarManager.DISABLE_NONE);
			}
		} catch (SecurityException e){
			VRLog.W(TAG, "enableSystemSound : " + e.toString());
		}
		
		// Unmutes now and again 20 ms later through mMute message 0, which applies only when the
		// volume reads 0.
		mAudioManager.setStreamMute(AudioManager.STREAM_SYSTEM, false);
		
		mMute.sendEmptyMessageDelayed(0, 20);
	}
	
	// Thread
	private class MemoryCheckThread extends Thread {
		
		@Override
		public void run() {
				// Polls once a second while not interrupted and while a recorder exists, and stops
				// after the first low-space warning or any runtime error.
				setName("Memory Check");
				
				while (!isInterrupted() && mMediaRecorder != null) {
					try {
						// free space + warning size + hidden path length
						mRealFreeSize = getRealFreeSize(mAudioFormat.getWarningSize()) + 
										mAudioFormat.getWarningSize() + 
										mFileSaveHiddenPath.length();
						
						long remain = VRUtil.getByte(getApplicationContext(), 
												mRealFreeSize, 
												mAudioFormat instanceof VRAudioFormat.AMRNB ? true : false);
	
						// Below 11000 a single warning carrying the remaining amount goes to
						// mMemoryCheckHandler, and the loop ends.
						if (remain < 11000) { 
								// The warning is sent only if the temporary file exists, so a
								// recorder that never wrote gets no warning.
								if (VRUtil.isExistFile(mFileSaveHiddenPath) == VRUtil.FUNC_RETURN_CORRECT) {
									Message msg = Message.obtain(mMemoryCheckHandler,
											0, (int) remain, 0, null);
									mMemoryCheckHandler.sendMessage(msg);
								} else {
									VRLog.D(TAG, "MemoryCheckThread file doesn't exist");
								}
								break;
						}
					} catch (RuntimeException e) {
						e.printStackTrace();
						break;
					}					
					// An interrupt wakes the sleep and ends the loop.
					try { Thread.sleep(1000); } catch (InterruptedException e) { break; }
				}	
		}
	}

	// Callback
	private void sendMessageCallback(final int msg) {
		// The frequent size (3080) and duration (3021) codes are not logged.
		if ((msg != VRConsts.UIUpdate.FILE_SIZE) && (msg != VRConsts.UIUpdate.DIGIT_ONINFO)) {
			VRLog.V(TAG, "Callback : " + msg);
		}
		try {
			// RemoteCallbackList cannot run two broadcasts at once, so broadcasts from the main
			// thread and binder threads are serialized on the list.
			synchronized(mCallbacks) {
				final int count = mCallbacks.beginBroadcast();
				try {
					for (int i = 0; i < count; i++) {
						mCallbacks.getBroadcastItem(i).messageCallback(msg);
					}	
				} finally {
					mCallbacks.finishBroadcast();
				}
			}
		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
	
	public boolean registerNotification() {
		return VRRemoteView.registerNotification();
	}
	
	public boolean hideNotification() {
		return VRRemoteView.hideNotification();
	}
	
	// Utility
	private long getFileSize() {
		return mFileSize;
	}
	/**
	 * Passes the selected storage, the warning size plus 5 * 1024, the actual length of the
	 * temporary file and the recorder-reported size to VRUtil.checkAlmostFull; both sizes are 0
	 * before any initRecording.
	 */
	private long getRealFreeSize(final int warningSize) {
		final boolean internal = VRSettings.getInternalStorageSelected();
		long realFileSize = 0;
		int fileSize = 0;
		if(mFileSaveHiddenPath != null){
			realFileSize = new File(mFileSaveHiddenPath).length();
			fileSize = mFileSize;
		}
		return VRUtil.checkAlmostFull(internal, warningSize + 5 * 1024, realFileSize, fileSize);
	}
	
	private String getFileName() {
		return mFileName;
	}
	
	public String getBackFileName() {
		return mFileName;
	}
	
	private String getFilePath() {
		return mFileSavePath;
	}
	
	private String getLastSavedFileUriString() {
		return mLastSavedFileUri == null ? null : mLastSavedFileUri.toString();
	}
	
	public String getBackLastSavedFileUriString() {
		return mLastSavedFileUri == null ? null : mLastSavedFileUri.toString();
	}
	
	public long getRecDuration() {
		return mRecordedDurationMSec;
	}
	
	/**
	 * Returns -1 unless recording, and a recorder exception also leaves -1.
	 */
	private int getMaxAmplitude() {
		int amplitude = -1;
		
		try {
			if(mMediaRecorder != null && (mMediaRecorderState == VRConsts.MediaRecorderState.RECORDING)) {
				amplitude = mMediaRecorder.getMaxAmplitude();
			} else {
				amplitude = -1;
			}
		} catch(RuntimeException re) {
			
		}
		
		return amplitude;	// In the case of -1, it does not draw.
	}
	
	/**
	 * Builds the numbered path for a name that already exists: "/x/Voice.m4a" gives title "Voice",
	 * and "/x/Memo_0012.m4a" ends in 3 or 4 digits after the last underscore, so the title is
	 * "Memo"; with next index 4 the result is "/x/Memo(4).m4a".
	 */
	private String getDestPath(final String src) {
		String strDir = "", strTitle = "", strNewFilePath = null;
		boolean hasDir = false, isNormalFile = false, isFirst = true;

		// get basic title from filename
		int intDirIndex = src.lastIndexOf("/");
		int intPrefixIndex = src.lastIndexOf("_");
		int intExtIndex = src.lastIndexOf(".");

		if (intDirIndex != -1) {
			hasDir = true;
			strDir = src.substring(0, intDirIndex + 1);
		}

		if (intPrefixIndex != -1) {
			// A suffix of 3 or 4 digits after the last underscore is dropped from the title, and
			// any other suffix is kept.
			if (!(src.substring(intPrefixIndex + 1, intExtIndex).matches("\\d{3,4}"))) {
				isFirst = true;
			} else {
				isFirst = false;
			}
		}

		if (intExtIndex != -1) {
			isNormalFile = true;
		}

		if (hasDir && isNormalFile) {
			if (isFirst) {
				strTitle = src.substring(intDirIndex + 1, intExtIndex);
			} else {
				strTitle = src.substring(intDirIndex + 1, intPrefixIndex);
			}
		}

		//check duplication
		int intFileIndex = findFileIndex(strDir, strTitle, getApplicationContext());
		// Rebuilds the path as directory, title, "(index)" and the original extension, and
		// strNewFileName gets the matching "title(index)".
		strNewFilePath = String.format("%s%s(%d)%s",
				src.substring(0, intDirIndex + 1),
				strTitle,
				intFileIndex,
				src.substring(intExtIndex));
		
		strNewFileName = null;
		strNewFileName = String.format("%s(%d)", strTitle , intFileIndex);

		return strNewFilePath;
	}
	
	/**
	 * Finds the next free "(n)" number: for dir+prefix "/x/Memo" of length 7, SQL substr starts at
	 * 9, so "/x/Memo(3).m4a" gives "3).m4a", which becomes "3)" after removing the extension, and
	 * the cast to INTEGER yields 3, so 4 is returned.
	 */
	private static int findFileIndex(final String dir,final String prefix, final Context context) {
		Cursor cursor;
		String[] projection = {Audio.Media.DATA,  "cast(replace(replace(substr(_data, ?, 1000), '.amr', ''), '.m4a', '') as INTEGER) idx"};
		String whereString = Audio.Media.DATA + " like ?";
		String[] selectionArgs = { String.format("%d", (dir + prefix).length() + 2),
									dir + prefix + "%" };
		// The LIMIT is appended to the sort order so only the row with the highest index comes
		// back.
		String oderBy = "idx desc limit 1";
		
		try{ 
        	cursor = context.getContentResolver().query(Audio.Media.EXTERNAL_CONTENT_URI,
	                projection, whereString, selectionArgs, oderBy);
		}catch(SQLiteException e){
			VRLog.E(TAG, "findFileIndex - SQLiteException :" + e);
	        cursor = null;
        }catch(UnsupportedOperationException ex){
        	VRLog.E(TAG, "findFileIndex - UnsupportedOperationException :" + ex);
	        cursor = null;
        }
		
		int index;
        
        
        // A failed query or no matching rows gives 1, and an unreadable idx leaves lastIndex 0,
        // which also gives 1.
        if (cursor == null) {
        	index = 1;
        } else {
	        if (cursor.getCount() == 0) {
	        	VRLog.V(TAG, "findFileIndex - cursor count is zero");
	        	cursor.close();
	        	index = 1;
	        } else {
	        	long lastIndex = 0l;
	            cursor.moveToFirst();
	        	
	        	try {
	        		lastIndex =  cursor.getLong(cursor.getColumnIndex("idx"));
	        	} catch (Exception e) {
	        		VRLog.W(TAG, "findFileIndex - Exception : " + e);
	        	}
	            cursor.close();
	        	index = (int)(1 + lastIndex);
	        }
        }
        return index;
	}
	
	/**
	 * Requests music-stream focus up to five times, stopping early when granted, and reports false
	 * only when the last attempt returned FAILED.
	 */
	private boolean requestAudioFocus() {
		VRLog.V(TAG, "requestAudioFocus()");
		
		boolean result = true;
		int focusResult = AudioManager.AUDIOFOCUS_REQUEST_FAILED;
		
		for(int i = 0; i < 5; i++) {
			focusResult = mAudioManager.requestAudioFocus(
					mAudioFocusListener,
					AudioManager.STREAM_MUSIC,
					AudioManager.AUDIOFOCUS_GAIN);
			
			if(focusResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
				break;
			}
		}
		if(focusResult == AudioManager.AUDIOFOCUS_REQUEST_FAILED) {
			VRLog.W(TAG, "requestAudioFocus is failed");
			result = false;
		}
		return result;
	}
	
	private VRPlayer mVRPlayer;	
	public int getState() {
		return mVRPlayer.getState();
	}

	public void setOnPlayerStateChangedObserver(VRPlayer.OnPlayerStateChangedObserver o) {
		mVRPlayer.setOnPlayerStateChangedObserver(o);
	}
	
	public void removeOnPlayerStateChangedObserver(VRPlayer.OnPlayerStateChangedObserver o) {
		mVRPlayer.removeOnPlayerStateChangedObserver(o);
	}
	
	public void release() {
		mVRPlayer.release();
	}
	// Method
	public boolean startPlay(final Uri contentUri, final boolean playDirectly) {		
		// Acquires focus and registers the motion, noisy-audio, storage and media-button listeners
		// before starting; only stopPlay or initRecording removes them again, even if the player
		// fails to start.
		VRLog.V(TAG, "startPlay in.");
		
		if (!requestAudioFocus()) {
			VRLog.V(TAG, "startPlay out. fail by audio focus");
			return false;
		}
		registerMotionListener();
		registerPlayerReceiver();
		registerStorageReceiver();
		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName()));
		
		// The path for the GATE log comes from the current playing id, not from contentUri.
		mVRPlayer.FilePath4GATE = VRUtil.getCurrentPath(getApplicationContext(), getCurrentPlayingId()); // for gate log
		
		if (mVRPlayer.startPlay(contentUri, playDirectly)) {
			// Each new playback resets the list screen's speed to index 0.
			VoiceListActivity.setPlayspeed(0, true);
			VRRemoteView.play();
			VRLog.V(TAG, "startPlay out. success");
			return true;
		} else {
			VRLog.V(TAG, "startPlay out. fail can't start play");
		}
		return false;
	}
	
	/**
	 * Clears mPausedByCall, so a pause for a call must set the flag after this call; the
	 * notification switches to the pause icon only if the player actually paused.
	 */
	public void pausePlay() { 
		mVRPlayer.pausePlay(); 
		mPausedByCall = false;
		if (isPaused()) {
			VRRemoteView.playPause(R.drawable.stat_pause);
		}
		
	}
	public void resumePlay() { 
		VRLog.V(TAG, "resumePlay in.");
		
		// Resuming needs focus again, and without it the player stays paused.
		if (!requestAudioFocus()) {
			VRLog.V(TAG, "resumePlay out. fail by audio focus");
			return;
		}
		mAudioManager.registerMediaButtonEventReceiver(new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName()));
		mVRPlayer.resumePlay();
		if (isPlaying()) {
			VRRemoteView.play();
		}
		VRLog.V(TAG, "resumePlay out. success");
		
	}
	
	public void stopPlay() {
		// Undoes everything startPlay registered, changes the wake lock with mode 2 if one is
		// held, and clears mPausedByCall so a later focus gain will not restart playback.
		mVRPlayer.stopPlay();
		mAudioManager.abandonAudioFocus(mAudioFocusListener);
		unregisterMotionListener();
		unregisterPlayerReceiver();
		unregisterStorageReceiver();
		VRRemoteView.playStop();
		
		if( VRUtil.isWakeLock() ) {
			VRUtil.setWakeLock(this, VRUtil.DISABLE_WAKELOCK);
		}
		mPausedByCall = false;
		mAudioManager.unregisterMediaButtonEventReceiver(new ComponentName(getPackageName(),
				MediaButtonReceiver.class.getName()));
	}

	public void setPlaySpeed(float speed){
		mVRPlayer.setPlaySpeed(speed);
	}
	public Uri getContentURI() { return mVRPlayer.getContentURI(); }
	
	public void resetPath() { mVRPlayer.resetPath(); }
	
	public void initSeek() { mVRPlayer.initSeek(); }
	
	public void seek(final int msec,final boolean restart) { mVRPlayer.seek(msec,restart); }
	
	public void setPath(final String path) { mVRPlayer.setPath(path); }
	
	public boolean isPlaying() { return mVRPlayer.isPlaying(); }
	
	public boolean isPaused() { return mVRPlayer.isPaused(); }
	
	public int getPlayerDuration() { return mVRPlayer.getDuration(); }
	
	public int getCurrentPosition() { return mVRPlayer.getCurrentPosition(); }
	
	////////////////////////////////////////////////////////////////////////////

	class AudiomanagerFocusListener
			implements AudioManager.OnAudioFocusChangeListener {

		/**
		 * A permanent loss saves any recording and announces it with the rec_save broadcast, while
		 * transient losses save or keep recording depending on the ringing check.
		 */
		public void onAudioFocusChange(final int focusChange) {
			VRLog.D(TAG, "onAudioFocusChange - focusChange : " + focusChange);
			
			switch (focusChange) {
			case AudioManager.AUDIOFOCUS_LOSS: // GAIN -> LOSS
				// save recording or pause player
				if (mMediaRecorderState == VRConsts.MediaRecorderState.RECORDING
						|| mMediaRecorderState == VRConsts.MediaRecorderState.PAUSED) {
					saveRecording();
					Intent saveInt = new Intent("com.sec.android.app.voicerecorder.rec_save");
					sendBroadcast(saveInt);					
				} else if (isPlaying()) {
					pausePlay();
				}
				break;
				
			case AudioManager.AUDIOFOCUS_GAIN: // LOSS -> GAIN
				// Only playback paused by a call or transient loss resumes, with a fade-in, and
				// the notification returns if the app is not in front.
				if (isPlaying() == false && mPausedByCall == true) {
					mPausedByCall = false;
					
					// fadein
					mVRPlayer.startFadeIn();
					resumePlay();
					
					if (isPlaying() && !VRUtil.isVoiceRecorderTop(getApplicationContext())) {
						VRRemoteView.registerNotification();
					}
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT:
				
				if (mMediaRecorderState == VRConsts.MediaRecorderState.RECORDING
						|| mMediaRecorderState == VRConsts.MediaRecorderState.PAUSED) {
					TelephonyManager telManager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
					// Recording continues only when KEEP_RECORDING_WHEN_CALL_COMES is set and the
					// phone is actually ringing; any other transient loss saves.
					if(Feature.KEEP_RECORDING_WHEN_CALL_COMES == true && telManager.getCallState() == TelephonyManager.CALL_STATE_RINGING){
						VRLog.D(TAG, "AUDIOFOCUS_LOSS_TRANSIENT : keep recording");
					} else {
						saveRecording();
					}
				} else if (isPlaying()) {
					pausePlay();
					mPausedByCall = true;
				}
				break;
			case AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK: // GAIN -> AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK
				// Ducking is treated like a transient loss for playback: it pauses and flags for
				// resume instead of lowering volume.
				if (isPlaying()) {
					pausePlay();
					mPausedByCall = true;
				}
				break;
			}		
		}
	}

	
	////////////////////////////////////////////////////////////////////////////
	
	void registerMotionListener()
	{
		// The manager is looked up once, and registerListenerEvent is called again on every
		// startPlay.
		if(mMotionSensorManager == null)
			mMotionSensorManager = (MotionRecognitionManager)getSystemService("motion_recognition");
        if(mMotionSensorManager != null)
            mMotionSensorManager.registerListenerEvent(mMotionListener, 131072);
	}
	
    void unregisterMotionListener()
    {
    	if(mMotionSensorManager != null)
				mMotionSensorManager.unregisterListener(mMotionListener);
    }
    
	public String getSelectedFileName() {
		return mSelectedFileName;
	}  

	public void setSelectedFileName(String selectedFileName) {
		mSelectedFileName = selectedFileName;
	}

	public long getCurrentPlayingId() {
		return mCurrentPlayingId;
	}  

	public void setCurrentPlayingId(long currentPlayingId) {
		mCurrentPlayingId = currentPlayingId;
	}
	
	// IBinder
	private static class IVoiceRecorderServiceStub extends IVoiceRecorderService.Stub {
		
		// weak references to prevent leak
		private WeakReference<VoiceRecorderService> mService;
		/**
		 * Weak references keep the binder from holding the service and its callbacks alive; each
		 * call goes through get() and expects the service to still exist.
		 */
		private WeakReference<RemoteCallbackList<IVoiceRecorderServiceCallback>> mCallbacks;
		
		IVoiceRecorderServiceStub(final VoiceRecorderService service,
				RemoteCallbackList<IVoiceRecorderServiceCallback> callbacks) {		
			mService = new WeakReference<VoiceRecorderService>(service);
			mCallbacks = new WeakReference<RemoteCallbackList<IVoiceRecorderServiceCallback>>(callbacks);
		}
		
		public boolean initRecording(final boolean isFileSizeLimited, long maxFileSize, 
				final int maxRecordTime, final boolean isHighQuality) {
			return mService.get().initRecording(isFileSizeLimited, maxFileSize, maxRecordTime, isHighQuality);
		}
		
		public boolean startRecording(final boolean isAttachMode) { return mService.get().startRecording(isAttachMode); }
		
		public boolean pauseRecording() { return mService.get().pauseRecording(); }
		
		public boolean resumeRecording() { return mService.get().resumeRecording(); }
		
		/**
		 * resetRecording releases the recorder without changing mMediaRecorderState or notifying
		 * clients.
		 */
		public boolean resetRecording() { return mService.get().releaseMediaRecorder(); }
		
		public boolean cancelRecording() { return mService.get().cancelRecording(); }
		
		public boolean saveRecording() { return mService.get().saveRecording(); }
		
		public int getMediaRecorderState() { return mService.get().getMediaRecorderState(); }
		
		public int getMaxAmplitude() { return mService.get().getMaxAmplitude(); }
		
		public long getRecDuration() { return mService.get().getRecDuration(); }
		
		public String getFilePath() { return mService.get().getFilePath(); }
		
		public String getFileName() { return mService.get().getFileName(); }
		
		public String getLastSavedFileUriString() { return mService.get().getLastSavedFileUriString(); }

		public long getFileSize() { return mService.get().getFileSize(); }
		
		public long getRealFreeSize(final int warningSize) { return mService.get().getRealFreeSize(warningSize); }
		
		public boolean registerNotification() { return mService.get().registerNotification(); }
		
		public boolean hideNotification() { return mService.get().hideNotification(); }
				
		// IPC
		public void registerCallback(final IVoiceRecorderServiceCallback vrServiceCallback) 
										throws RemoteException {
			// Null callbacks are ignored for both register and unregister.
			if (vrServiceCallback != null) {
				mCallbacks.get().register(vrServiceCallback);
			}
		}

		public void unregisterCallback(final IVoiceRecorderServiceCallback vrServiceCallback) 
										throws RemoteException {
			if (vrServiceCallback != null) {
				mCallbacks.get().unregister(vrServiceCallback);
			}
		}

		/**
		 * Accepts any command and always returns null.
		 */
		public String onService(final int cmd) throws RemoteException {
			return null;
		}
		
		public boolean isPlaying() {
			return mService.get().isPlaying();
		}
		
		public boolean isPaused() {
			return mService.get().isPaused();
		}		
		
		public void stopPlay() {
			mService.get().stopPlay();
		}
	}
}
