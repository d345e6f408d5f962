/*
 * Holds the recorder's broadcast actions, extra keys and state codes, plus static helpers that
 * start its screens and send its broadcasts. An instance wraps one Context and one Handler. Each
 * register method builds its BroadcastReceiver, or the phone call listener, on demand and
 * registers it on that Context. Matching broadcasts become Handler messages whose what is a
 * VRConsts.BroadcastMessage code, sometimes with the Intent as obj. The activity and service
 * groupings call these methods with true to start listening and with false to stop, and release
 * clears the handler. Static fields hold the low-battery dialog guard and the last headset plug
 * state, shared by all instances.
 */
package com.sec.android.app.voicerecorder.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.sec.android.app.voicerecorder.Manifest;
import com.sec.android.app.voicerecorder.NoSdCardActivity;
import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.VoiceListActivity;
import com.sec.android.app.voicerecorder.VoiceRecorderMainActivity;
import com.sec.android.app.voicerecorder.widget.VRDialog;

/**
 * The constructor only stores its arguments, and nothing listens until a register method runs.
 * Every registerReceiver and unregisterReceiver call goes through the stored Context, so a
 * receiver is always removed from the same Context it was added to.
 */
public class VRIntent {
	private static final String TAG = "VRIntent";

	/**
	 * Action of the broadcast built by sendMediaButtonReceived; its extras use the MEDIA_BUTTON,
	 * REPEAT_COUNT and ISKEYDOWN keys below.
	 */
	public static final String Media_Button_Recieved = "Media_Button_Recieved";
	public static final String INITIALIZE = "init";
	public static final String MEDIA_BUTTON = "button";
	public static final String REPEAT_COUNT = "repeat";
	public static final String ISKEYDOWN = "iskeydown";
	public static final String IS_NAME_FIXED = "isNameFixed";

	public static final int EXTRA_FROM_MESSENGER = 0x00000002;
	public static final int EXTRA_FROM_RECORDER = 0x0000000A;
	public static final int EXTRA_FROM_CLIP = 0x0000000C;
	public static final int EXTRA_FROM_SETAS = 0x0000000D;
	public static final int EXTRA_FROM_SHARE = 0x0000000E;
	public static final String PACKAGE_VOICE_RECORDER = "com.sec.android.app.voicerecorder";

	public static final String SERVICE_BROADCAST_STOP_FROM_ALARM = "com.sec.android.app.voicecommand";

	public static final String BACKGROUND_VOICERECORDER_CURRENT_TIME = "currentTime";

	/**
	 * Same text as the ".lock" literal spliced into each LOCK action below, so
	 * BACKGROUND_VOICERECORDER_LOCK_CANCEL reads
	 * "com.sec.android.app.voicerecorder.lock.rec_cancel".
	 */
	public static final String LOCK_SCREEN = ".lock";

	public static final String BACKGROUND_VOICERECORDER_LOCK_CANCEL = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".rec_cancel";
	public static final String BACKGROUND_VOICERECORDER_LOCK_REC_PAUSE = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".rec_pause";
	public static final String BACKGROUND_VOICERECORDER_LOCK_PLAY = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".play";
	public static final String BACKGROUND_VOICERECORDER_LOCK_PLAY_PAUSE = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".play_pause";
	public static final String BACKGROUND_VOICERECORDER_LOCK_PLAY_STOP = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".play_stop";
	public static final String BACKGROUND_VOICERECORDER_LOCK_REC_NEW = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".rec_new";
	public static final String BACKGROUND_VOICERECORDER_LOCK_STANDBY = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".standby";
	public static final String BACKGROUND_VOICERECORDER_LOCK_SAVE = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".rec_save";
	public static final String BACKGROUND_VOICERECORDER_LOCK_REC = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".rec";
	public static final String BACKGROUND_VOICERECORDER_LOCK_INFO = PACKAGE_VOICE_RECORDER
			+ ".lock" + ".rec_info";
	/**
	 * The actions without the lock segment are the ones registerBroadcastReceiverNotification
	 * filters on (CANCEL, REC, REC_PAUSE, SAVE, PLAY, PLAY_PAUSE, PLAY_STOP, REC_NEW, STANDBY);
	 * RE_ENTER is not in that filter.
	 */
	public static final String BACKGROUND_VOICERECORDER_CANCEL = PACKAGE_VOICE_RECORDER
			+ ".rec_cancel";

	public static final String BACKGROUND_VOICERECORDER_REC = PACKAGE_VOICE_RECORDER
			+ ".rec";
	public static final String BACKGROUND_VOICERECORDER_REC_PAUSE = PACKAGE_VOICE_RECORDER
			+ ".rec_pause";
	public static final String BACKGROUND_VOICERECORDER_SAVE = PACKAGE_VOICE_RECORDER
			+ ".rec_save";
	public static final String BACKGROUND_VOICERECORDER_PLAY = PACKAGE_VOICE_RECORDER
			+ ".play";
	public static final String BACKGROUND_VOICERECORDER_PLAY_PAUSE = PACKAGE_VOICE_RECORDER
			+ ".play_pause";
	public static final String BACKGROUND_VOICERECORDER_PLAY_STOP = PACKAGE_VOICE_RECORDER
			+ ".play_stop";
	public static final String BACKGROUND_VOICERECORDER_REC_NEW = PACKAGE_VOICE_RECORDER
			+ ".rec_new";
	public static final String BACKGROUND_VOICERECORDER_STANDBY = PACKAGE_VOICE_RECORDER
			+ ".standby";
	public static final String BACKGROUND_VOICERECORDER_RE_ENTER = PACKAGE_VOICE_RECORDER
			+ ".vrremoteview";

	/**
	 * Action sent by sendElapsedTime2Notification; its COMMAND extra carries the recorder state
	 * int, and the RECORDER_*_STATE codes below are defined alongside it for that extra.
	 */
	public static final String BACKGROUND_VOICERECORDER_STATE_CHANGED = "com.android.notification.voicerecordcommand";
	public static final int RECORDER_IDLE_STATE = 0x000C;
	public static final int RECORDER_RECORD_STATE = 0x000B;
	public static final int RECORDER_PAUSE_STATE = 0x000D;
	public static final int RECORDER_RESUME_STATE = 0x000E;
	public static final int RECORDER_ERROR_STATE = 0x2189;

	/**
	 * There is no dot before "list", so the action is "com.sec.android.app.voicerecorderlist.rec".
	 * startActivity sends it and registerBroadcastReceiverListActivity filters on it, so both
	 * sides must keep using this constant.
	 */
	public static final String VOICERECORDER_LIST_REC = PACKAGE_VOICE_RECORDER
			+ "list" + ".rec";

	/**
	 * registerBroadcastReceiverMusicCommand filters on this action and drops those broadcasts
	 * whose FROM extra equals PACKAGE_VOICE_RECORDER.
	 */
	public static final String MUSIC_SERVICE_COMMAND = "com.android.music.musicservicecommand";

	public static final String MMS_PACKAGE = "com.android.mms";
	public static final String MMS_PACKAGE_SKT = "com.sec.mms";
	public static final String MMS_PACKAGE_SKT_5_0 = "com.sec.android.mms.kor";
	public static final String PATH = "path";
	public static final String TITLE = "title";
	public static final String FOR_MMS = "isForMMS";

	/**
	 * Extra key written by sendElapsedTime2Notification and read by the music command receiver.
	 */
	public static final String FROM = "from";

	/**
	 * The FINISH, ACTIVITY_DESTROYED and FILE_DELETE receivers below are registered with
	 * RECORDER_CALLBACK_PERMISSION, so they get these actions only from senders holding it.
	 */
	public static final String VOICE_INTENT_FINISH = "com.android.voicerecorder.VOICE_INTENT_FINISH";
	public static final String VOICE_INTENT_ACTIVITY_DESTROYED = "com.android.voicerecorder.VOICE_INTENT_ACTIVITY_DESTROYED";
	public static final String VOICE_INTENT_REMOVE_SD_CARD = "com.android.voicerecorder.VOICE_INTENT_REMOVE_SD_CARD";
	public static final String VOICE_INTENT_FILE_DELETE = "com.android.voicerecorder.VOICE_INTENT_FILE_DELETE";

	public static final String COMMAND = "command";
	public static final String COMMAND_STOP = "stop";
	public static final String COMMAND_PAUSE = "pause";

	public static final String LOCALE_CHANGED_SELECT_DIALOG = "localeChangedSelectDialog";
	public static final String LOCALE_CHANGED_DIALOG_TEXT = "localeChangedDialogText";
	public static final int MMS_RESULT_ID = 50;

	/**
	 * The GPS receiver pairs this action with LocationManager.PROVIDERS_CHANGED_ACTION and posts
	 * the same GPS_CHANGED message for either.
	 */
	public static final String GPS_SETTINGS_CHANGED = "android.settings.GPS_CHANGED";

	/**
	 * Action and boolean extra key of the input-method visibility broadcast handled by
	 * registerBroadcastReceiverSip; a missing extra is read as visible.
	 */
	private static final String RESPONSE_AXT9INFO = "ResponseAxT9Info";
	private static final String IS_VISIBLE_WINDOW = "AxT9IME.isVisibleWindow";

	/**
	 * Looked up again on every registerTelephonyListener call rather than kept from the
	 * constructor.
	 */
	private TelephonyManager mTm;
	private TelephonyManager mTm2;
	/**
	 * Created once and reused, because stopping with LISTEN_NONE has to pass the same listener
	 * object that was passed to start listening.
	 */
	private CallListener mCallListener;

	/**
	 * Each receiver field is null while unregistered. The register methods test it so repeated
	 * true calls register only once, and reset it after unregistering so a later true call builds
	 * a fresh receiver.
	 */
	private BroadcastReceiver mBroadcastReceiverNotification;
	private BroadcastReceiver mBroadcastReceiverAlarm;
	private BroadcastReceiver mBroadcastReceiverLocale;
	private BroadcastReceiver mBroadcastReceiverMusicCommand;
	private BroadcastReceiver mBroadcastReceiverSDCard;
	private BroadcastReceiver mBroadcastReceiverRecFromList;
	private BroadcastReceiver mBroadcastReceiverPalmTouch;
	private BroadcastReceiver mBroadcastReceiverScreenOnOff;
	private BroadcastReceiver mBroadcastReceiverBattery;
	private BroadcastReceiver mBroadcastReceiverFinish;
	private BroadcastReceiver mBroadcastReceiverVolume;
	private BroadcastReceiver mBroadcastReceiverFileDelete;
	private BroadcastReceiver mBroadcastReceiverGPS;
	/**
	 * The last visibility that opened a 150 ms window in the Sip receiver;
	 * registerBroadcastReceiverSip(false) can also force it to true.
	 */
	public boolean isSipVisible = false;
	/**
	 * Wall-clock time that opened the current 150 ms window. It starts at zero, so the first
	 * broadcast is always far outside the window and opens one.
	 */
	private long mReceiveTime = 0;
	private BroadcastReceiver mBroadcastReceiverSip;
	private BroadcastReceiver mBroadcastReceiverHeadset;
	private BroadcastReceiver mBroadcastReceiverDestroy;
	/**
	 * Target of every forwarded event. release sets it to null, and the receivers that test it for
	 * null then drop their events.
	 */
	private Handler mEventHandler;
	/**
	 * Used for every receiver registration, for the low-battery toast and for the telephony
	 * service lookup.
	 */
	private Context mContext;
	/**
	 * Static, so at most one low-battery dialog is open across all activities. It is set before
	 * the dialog is built and cleared only in the dialog's OK and cancel callbacks.
	 */
	private static boolean mPopupLowBattShow = false;
	/**
	 * Static reference to the most recently created low-battery dialog.
	 */
	private static AlertDialog mLowBattPopup = null;
	/**
	 * Static copy of the last ACTION_HEADSET_PLUG state, including the sticky value delivered at
	 * registration; false until a receiver has seen one.
	 */
	private static boolean isHeadsetConnected = false;

	public VRIntent(Context context, Handler eventHandler) {
		mContext = context;
		mEventHandler = eventHandler;
	}

	/**
	 * The intent names no package or permission, so delivery depends only on which receivers
	 * filter on Media_Button_Recieved.
	 */
	public static void sendMediaButtonReceived(Context context, int button,
			int repeatCount, boolean isKeyDown) {
		Intent intent = new Intent(Media_Button_Recieved);
		intent.putExtra(VRIntent.MEDIA_BUTTON, button);
		intent.putExtra(VRIntent.REPEAT_COUNT, repeatCount);
		intent.putExtra(VRIntent.ISKEYDOWN, isKeyDown);
		context.sendBroadcast(intent);
	}

	public static void startNoSdActivity(Context context) {
		Intent intent = new Intent(context, NoSdCardActivity.class);
		context.startActivity(intent);
	}

	/**
	 * Both overloads use request code 10, so a result handler cannot tell them apart by code.
	 */
	public static void startListActivityForResult(Activity activity) {
		Intent intent = new Intent(activity, VoiceListActivity.class);
		activity.startActivityForResult(intent, 10);
	}

	public static void startListActivityForResult(Activity activity,
			int nMmsMode, Uri uri) {
		Intent intent = new Intent(activity, VoiceListActivity.class);
		intent.setData(uri);
		// FROM_NONE sets FOR_MMS false and leaves FRM unset. FROM_MMS sets FRM to "FRM_MMS" with
		// FOR_MMS true, and any other mode sets FRM to "FRM_ETC", also with FOR_MMS true.
		if (nMmsMode == VRConsts.VRFROM.FROM_NONE) {
			intent.putExtra(VRIntent.FOR_MMS, false);
		} else {
			if (nMmsMode == VRConsts.VRFROM.FROM_MMS) {
				intent.putExtra("FRM", "FRM_MMS");
				intent.putExtra(VRIntent.FOR_MMS, true);

			} else {
				intent.putExtra("FRM", "FRM_ETC");
				intent.putExtra(VRIntent.FOR_MMS, true);
			}
		}
		activity.startActivityForResult(intent, 10);
	}

	/**
	 * Toggles between the two screens. From the main screen it opens the list. From any other
	 * activity it reopens the main screen, and CLEAR_TOP finishes activities stacked above an
	 * existing instance.
	 */
	public static void startActivity(Activity from) {
		if (from instanceof VoiceRecorderMainActivity) {
			Intent intent = new Intent(from, VoiceListActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			from.startActivity(intent);
		} else {
			VRLog.V(TAG, "click record button in voice list activity");
			Intent intent = new Intent(from, VoiceRecorderMainActivity.class);
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			from.startActivity(intent);
			// Sent after starting the main screen so the service's list receiver posts
			// LIST_ACTIVITY_REC_ORDER. That receiver accepts it only from senders holding
			// RECORDER_PERMISSION.
			from.sendBroadcast(new Intent(VOICERECORDER_LIST_REC));

		}
	}

	/**
	 * Posts the recorder state, elapsed time and init flag as extras on
	 * BACKGROUND_VOICERECORDER_STATE_CHANGED. For example, state RECORDER_RECORD_STATE with 5000
	 * puts 0x000B under COMMAND and 5000L under currentTime.
	 */
	public static void sendElapsedTime2Notification(Context context,
			int recorderState, long elapsedTime, boolean init) {
		VRLog.D(TAG,
				"sendElapsedTime2Notification() - elapsedTime : "
						+ elapsedTime);
		Intent intent = new Intent(BACKGROUND_VOICERECORDER_STATE_CHANGED);
		intent.putExtra(VRIntent.COMMAND, recorderState);
		intent.putExtra(VRIntent.BACKGROUND_VOICERECORDER_CURRENT_TIME,
				elapsedTime);
		intent.putExtra(VRIntent.INITIALIZE, init);
		intent.putExtra(VRIntent.FROM,
				"com.sec.app.voicerecorder.activity");
		context.sendBroadcast(intent);
	}

	/**
	 * Returns an unregistered receiver; the caller picks the filter. Only ACTION_BATTERY_CHANGED
	 * and VOICE_INTENT_FINISH have an effect, and any other action is ignored.
	 */
	public static BroadcastReceiver getStatusIntentReceiver(
			final Activity activity) {
		BroadcastReceiver statusIntentReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				String action = intent.getAction();
				if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
					// VRUtil.isLowBattery decides from the battery intent's extras whether to show
					// the dialog.
					if (VRUtil.isLowBattery(intent)) {
						popupLowBatteryDialog(activity);
					}
				} else if (action.equals(VRIntent.VOICE_INTENT_FINISH)) {
					activity.finish();
				}
			}
		};
		return statusIntentReceiver;
	}

	/**
	 * The static flag is set before the dialog exists, so a second low-battery broadcast arriving
	 * while it is open does nothing. OK and cancel both send the destroy broadcast, finish the
	 * activity and clear the flag, so a later low-battery report can show a new dialog.
	 */
	private static void popupLowBatteryDialog(final Activity activity) {
		if (mPopupLowBattShow == false) {
			mPopupLowBattShow = true;
			AlertDialog.Builder lowBatteryDialog = new AlertDialog.Builder(
					activity);
			lowBatteryDialog.setMessage(R.string.low_batt_msg);
			lowBatteryDialog.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							VRUtil.sendDestroyBroadcast(activity);
							activity.finish();
							mPopupLowBattShow = false;
						}
					});
			lowBatteryDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							VRUtil.sendDestroyBroadcast(activity);
							activity.finish();
							mPopupLowBattShow = false;
						}
					});
			// Kept in a static field, so the reference outlives the activity that built it.
			mLowBattPopup = lowBatteryDialog.create();
			mLowBattPopup.show();
		}
	}

	/** Register Broadcast Receivers used by an activity */

	public void registerBroadcastReceiversForActivity(boolean register) {
		// Each call is independent, so the order has no effect. SDCard, Locale and LowBattery are
		// also in the service group. On one instance they share fields, so calling both groups
		// with true registers them once, and calling either group with false removes them for
		// both.
		registerBroadcastReceiverSDCard(register);
		registerBroadcastReceiverLocale(register);
		registerBroadcastReceiverLowBattery(register);
		registerBroadcastReceiverFinish(register);
		registerBroadcastReceiverVolume(register);
		registerBroadcastReceiverFileDelete(register);
		registerBroadcastReceiverGPS(register);
		registerBroadcastReceiverHeadSet(register);
	}

	/** Register Broadcast Receivers used by the service */
	public void registerBroadcastReceiversForService(boolean register) {
		// Same true and false contract as the activity group. This group also starts or stops the
		// phone call listener, which is not a BroadcastReceiver.
		registerBroadcastReceiverAlarm(register);
		registerBroadcastReceiverLocale(register);
		registerBroadcastReceiverMusicCommand(register);
		registerBroadcastReceiverNotification(register);
		registerBroadcastReceiverSDCard(register);
		registerBroadcastReceiverPalmTouch(register);
		// Unlike the receivers, this runs its body on every call, including repeated true calls.
		registerTelephonyListener(register);
		registerBroadcastReceiverListActivity(register);
		registerBroadcastReceiverScreenOnOff(register);
		registerBroadcastReceiverLowBattery(register);
		registerBroadcastReceiverDestroy(register);
	}

	/** Register Broadcast Receiver used by both the activity and the service */

	private void registerBroadcastReceiverLowBattery(boolean register) {
		// ACTION_BATTERY_CHANGED is a sticky broadcast, so registering delivers the current
		// battery state at once, and a battery that is already low triggers the toast and message
		// right away.
		if (register) {
			if (mBroadcastReceiverBattery == null) {
				mBroadcastReceiverBattery = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// Each low report shows a short toast on the stored Context and, if a
						// handler is set, posts LOW_BATTERY. Battery updates that are not low are
						// ignored.
						if (VRUtil.isLowBattery(intent)) {
							VRUtil.showToast(mContext, R.string.low_batt_msg,
									Toast.LENGTH_SHORT);
							if (mEventHandler != null) {
								mEventHandler
										.sendEmptyMessage(VRConsts.BroadcastMessage.LOW_BATTERY);
							}
						}
					}
				};
				// Broadcast for low battery
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
					mContext.registerReceiver(mBroadcastReceiverBattery,
							iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverBattery != null) {
				mContext.unregisterReceiver(mBroadcastReceiverBattery);
				mBroadcastReceiverBattery = null;
			}
		}
	}

	private void registerBroadcastReceiverFinish(boolean register) {
		if (register) {
			if (mBroadcastReceiverFinish == null) {
				mBroadcastReceiverFinish = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {

						VRLog.D(TAG, "Finish Intent Received");
						if (mEventHandler != null) {
							mEventHandler.sendEmptyMessage(VRConsts.BroadcastMessage.FINISH);
						}
					}
				};
				// Broadcast for Finish Intent
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(VRIntent.VOICE_INTENT_FINISH);
					// The permission argument limits delivery to senders holding
					// RECORDER_CALLBACK_PERMISSION. The null scheduler runs onReceive on the main
					// thread.
					mContext.registerReceiver(mBroadcastReceiverFinish,
							iFilter, Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
				}
			}
		} else {
			if (mBroadcastReceiverFinish != null) {
				mContext.unregisterReceiver(mBroadcastReceiverFinish);
				mBroadcastReceiverFinish = null;
			}
		}
	}

	private void registerBroadcastReceiverFileDelete(boolean register) {
		if (register) {
			if (mBroadcastReceiverFileDelete == null) {
				mBroadcastReceiverFileDelete = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.D(TAG, "File delete Intent Received");
						if (mEventHandler != null) {
							mEventHandler
									.sendEmptyMessage(VRConsts.BroadcastMessage.FILE_DELETE);
						}
					}
				};
				// Broadcast for File delete Intent
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(VRIntent.VOICE_INTENT_FILE_DELETE);
					// Same sender permission as the finish receiver; each delete broadcast becomes
					// one FILE_DELETE message without the intent.
					mContext.registerReceiver(mBroadcastReceiverFileDelete,
							iFilter, Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
				}
			}
		} else {
			if (mBroadcastReceiverFileDelete != null) {
				mContext.unregisterReceiver(mBroadcastReceiverFileDelete);
				mBroadcastReceiverFileDelete = null;
			}
		}
	}

	private void registerBroadcastReceiverGPS(boolean register) {
		if (register) {
			if (mBroadcastReceiverGPS == null) {
				mBroadcastReceiverGPS = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.D(TAG, "GPS changed Intent Received");
						if (mEventHandler != null) {
							mEventHandler
									.sendEmptyMessage(VRConsts.BroadcastMessage.GPS_CHANGED);
						}
					}
				};
				// Broadcast for GPS settings change
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(GPS_SETTINGS_CHANGED);
					// Both GPS actions map to the same GPS_CHANGED message, so the handler cannot
					// tell which one fired.
					iFilter.addAction(android.location.LocationManager.PROVIDERS_CHANGED_ACTION);
					mContext.registerReceiver(mBroadcastReceiverGPS, iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverGPS != null) {
				mContext.unregisterReceiver(mBroadcastReceiverGPS);
				mBroadcastReceiverGPS = null;
			}
		}
	}

	private void registerBroadcastReceiverVolume(boolean register) {
		if (register) {
			if (mBroadcastReceiverVolume == null) {
				mBroadcastReceiverVolume = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// The whole intent goes as msg.obj, so the handler reads the volume extras
						// itself. This path does not test mEventHandler for null.
						Message.obtain(mEventHandler,
								VRConsts.BroadcastMessage.VOLUME_CHANGED, intent)
								.sendToTarget();
					}
				};
				// Broadcast for volume change
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction("android.media.VOLUME_CHANGED_ACTION");
					mContext.registerReceiver(mBroadcastReceiverVolume, iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverVolume != null) {
				mContext.unregisterReceiver(mBroadcastReceiverVolume);
				mBroadcastReceiverVolume = null;
			}
		}
	}

	private void registerBroadcastReceiverAlarm(boolean register) {
		if (register) {
			if (mBroadcastReceiverAlarm == null) {
				mBroadcastReceiverAlarm = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.D(TAG, "StopAlarm Intent Received");
						// The alarm intent is passed as obj so the handler can inspect its extras.
						// Any broadcast with the voicecommand action arrives here.
						Message.obtain(mEventHandler,
								VRConsts.BroadcastMessage.ALARM, intent)
								.sendToTarget();
					}
				};
				// Broadcast for alarm
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(VRIntent.SERVICE_BROADCAST_STOP_FROM_ALARM);
					mContext.registerReceiver(mBroadcastReceiverAlarm, iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverAlarm != null) {
				mContext.unregisterReceiver(mBroadcastReceiverAlarm);
				mBroadcastReceiverAlarm = null;
			}
		}
	}

	private void registerBroadcastReceiverLocale(boolean register) {
		if (register) {
			if (mBroadcastReceiverLocale == null) {
				mBroadcastReceiverLocale = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.V(TAG, "Locale Changed");
						if (mEventHandler != null) {
							mEventHandler.sendEmptyMessage(
									VRConsts.BroadcastMessage.LOCALE_CHANGED);
						}
					}
				};
				// Registering broadcast for locale change
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
					mContext.registerReceiver(mBroadcastReceiverLocale, iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverLocale != null) {
				mContext.unregisterReceiver(mBroadcastReceiverLocale);
				mBroadcastReceiverLocale = null;
			}
		}
	}

	private void registerBroadcastReceiverMusicCommand(boolean register) {
		if (register) {
			if (mBroadcastReceiverMusicCommand == null) {
				mBroadcastReceiverMusicCommand = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.D(TAG, "MusicService Intent Received");
						String action = intent.getAction();
						// The filter admits only this action, so the check mirrors the filter.
						if (MUSIC_SERVICE_COMMAND.equals(action)) {
							String from = intent
									.getStringExtra(VRIntent.FROM);
							// A missing FROM extra counts as coming from another sender and is
							// forwarded. Only an exact match with PACKAGE_VOICE_RECORDER is
							// dropped.
							if (from == null
									|| !from.equals(PACKAGE_VOICE_RECORDER)) {
								if (mEventHandler != null) {
									mEventHandler
											.sendEmptyMessage(VRConsts.BroadcastMessage.MUSIC_COMMAND);
								}
							}
						}
					}
				};
				// Broadcast for music service's state change
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(MUSIC_SERVICE_COMMAND);
					mContext.registerReceiver(mBroadcastReceiverMusicCommand,
							iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverMusicCommand != null) {
				mContext.unregisterReceiver(mBroadcastReceiverMusicCommand);
				mBroadcastReceiverMusicCommand = null;
			}
		}
	}

	private void registerBroadcastReceiverListActivity(boolean register) {
		if (register) {
			if (mBroadcastReceiverRecFromList == null) {
				mBroadcastReceiverRecFromList = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.V(TAG, intent.getAction());
						// Forwards the intent as obj; the sender must hold RECORDER_PERMISSION
						// because of the registration below.
						Message.obtain(mEventHandler,
								VRConsts.BroadcastMessage.LIST_ACTIVITY_REC_ORDER, intent)
								.sendToTarget();
					}
				};
				// Broadcast for recording from list
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(VOICERECORDER_LIST_REC);
					mContext.registerReceiver(mBroadcastReceiverRecFromList,
							iFilter, Manifest.permission.RECORDER_PERMISSION, null);
				}
			}
		} else {
			if (mBroadcastReceiverRecFromList != null) {
				mContext.unregisterReceiver(mBroadcastReceiverRecFromList);
				mBroadcastReceiverRecFromList = null;
			}
		}
	}

	private void registerBroadcastReceiverNotification(boolean register) {
		if (register) {
			if (mBroadcastReceiverNotification == null) {
				mBroadcastReceiverNotification = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.V(TAG, intent.getAction());
						// Every filtered action becomes the same NOTIFICATION message, so the
						// handler must branch on the intent's action carried in obj.
						Message.obtain(mEventHandler,
								VRConsts.BroadcastMessage.NOTIFICATION, intent)
								.sendToTarget();
					}
				};
				// Register for intents from notification
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(VRIntent.BACKGROUND_VOICERECORDER_REC);
					iFilter.addAction(VRIntent.BACKGROUND_VOICERECORDER_REC_PAUSE);
					iFilter.addAction(VRIntent.BACKGROUND_VOICERECORDER_SAVE);

					iFilter.addAction(VRIntent.BACKGROUND_VOICERECORDER_PLAY);
					iFilter.addAction(VRIntent.BACKGROUND_VOICERECORDER_PLAY_PAUSE);
					iFilter.addAction(VRIntent.BACKGROUND_VOICERECORDER_PLAY_STOP);

					iFilter.addAction(VRIntent.BACKGROUND_VOICERECORDER_REC_NEW);
					iFilter.addAction(VRIntent.BACKGROUND_VOICERECORDER_STANDBY);
					// Configuration changes share this receiver and also arrive as NOTIFICATION
					// messages, and they need no sender permission because the system sends them.
					iFilter.addAction(Intent.ACTION_CONFIGURATION_CHANGED);
					iFilter.addAction(VRIntent.BACKGROUND_VOICERECORDER_CANCEL);
					mContext.registerReceiver(mBroadcastReceiverNotification,
							iFilter, Manifest.permission.RECORDER_PERMISSION, null);

				}
			}
		} else {
			if (mBroadcastReceiverNotification != null) {
				mContext.unregisterReceiver(mBroadcastReceiverNotification);
				mBroadcastReceiverNotification = null;
			}
		}
	}

	private void registerBroadcastReceiverSDCard(boolean register) {
		if (register) {
			if (mBroadcastReceiverSDCard == null) {
				mBroadcastReceiverSDCard = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						String action = intent.getAction();
						if (action.equals(Intent.ACTION_MEDIA_MOUNTED)) {
							if (mEventHandler != null) {
								// The mount message is delayed by 300 ms, while the other media
								// events below are posted at once.
								mEventHandler.sendEmptyMessageDelayed(
										VRConsts.BroadcastMessage.SD_MOUNT, 300);
							}
						} else if (action.equals(Intent.ACTION_MEDIA_UNMOUNTED)) {
							if (mEventHandler != null) {
								mEventHandler
										.sendEmptyMessage(VRConsts.BroadcastMessage.SD_UNMOUNT);
							}
						} else if (action
								.equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
							if (mEventHandler != null) {
								mEventHandler
										.sendEmptyMessage(VRConsts.BroadcastMessage.SD_SCAN_FINISH);
							}
						} else if (action
								.equals(Intent.ACTION_MEDIA_BAD_REMOVAL)) {
							if (mEventHandler != null) {
								mEventHandler
										.sendEmptyMessage(VRConsts.BroadcastMessage.SD_BAD_REMOVAL);
							}
						} else if (action.equals(Intent.ACTION_MEDIA_SHARED)) {
							// shared media needs no message
						} else if (action
								.equals(Intent.ACTION_MEDIA_SCANNER_STARTED)) {
							if (mEventHandler != null) {
								mEventHandler
										.sendEmptyMessage(VRConsts.BroadcastMessage.MEDIA_SCANNING);
							}
						}
					}
				};
				// Broadcast for SDCARD state change
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
					iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
					iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
					iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
					iFilter.addAction(Intent.ACTION_MEDIA_SHARED);
					iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_STARTED);
					// Media broadcasts carry a file: URI as data, and a filter without a data
					// scheme does not match intents that carry data, so this line is required for
					// any of these actions to arrive.
					iFilter.addDataScheme("file");
					mContext.registerReceiver(mBroadcastReceiverSDCard,
							iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverSDCard != null) {
				mContext.unregisterReceiver(mBroadcastReceiverSDCard);
				mBroadcastReceiverSDCard = null;
			}
		}
	}

	private void registerBroadcastReceiverPalmTouch(boolean register) {
		if (register) {
			if (mBroadcastReceiverPalmTouch == null) {
				mBroadcastReceiverPalmTouch = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.V(TAG, intent.getAction());
						if (intent.getAction()
								.equals("android.intent.action.PALM_DOWN")) {
							// Only PALM_DOWN is filtered, so each delivery posts PALM_TOUCH_DOWN
							// with the intent as obj.
							Message.obtain(mEventHandler,
									VRConsts.BroadcastMessage.PALM_TOUCH_DOWN, intent)
									.sendToTarget();
						}
					}
				};
				// Register for access to receive palm-touch event
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction("android.intent.action.PALM_DOWN");
					mContext.registerReceiver(mBroadcastReceiverPalmTouch,
							iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverPalmTouch != null) {
				mContext.unregisterReceiver(mBroadcastReceiverPalmTouch);
				mBroadcastReceiverPalmTouch = null;
			}
		}
	}

	private void registerBroadcastReceiverScreenOnOff(boolean register) {
		if (register) {
			if (mBroadcastReceiverScreenOnOff == null) {
				mBroadcastReceiverScreenOnOff = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.V(TAG, intent.getAction());
						// Screen on and off share one message code, so the handler reads the
						// intent's action from obj to tell them apart.
						Message.obtain(mEventHandler,
								VRConsts.BroadcastMessage.SCREEN_ON_OFF, intent)
								.sendToTarget();
					}
				};
				// Register to receive screen on/off events
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(Intent.ACTION_SCREEN_OFF);
					iFilter.addAction(Intent.ACTION_SCREEN_ON);
					mContext.registerReceiver(mBroadcastReceiverScreenOnOff,
							iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverScreenOnOff != null) {
				mContext.unregisterReceiver(mBroadcastReceiverScreenOnOff);
				mBroadcastReceiverScreenOnOff = null;
			}
		}
	}

	/**
	 * Public, unlike most register methods, so callers outside the groupings control it.
	 */
	public void registerBroadcastReceiverSip(boolean register) {

		if (register) {
			if (mBroadcastReceiverSip == null) {
				mBroadcastReceiverSip = new BroadcastReceiver() {
					@Override
					public void onReceive(Context context, Intent intent) {
						// The first broadcast outside 150 ms of mReceiveTime records its time and
						// visibility. Later ones inside the window only act when that recorded
						// state was visible and the new one says hidden. For example, visible at
						// t=1000 and hidden at t=1100 gives a gap of 100, so the soft input is
						// shown again on VRDialog.medit.
						if (System.currentTimeMillis() - mReceiveTime < 150) {
							boolean isVisible = intent.getBooleanExtra(
									IS_VISIBLE_WINDOW, true);
							if (isSipVisible && !isVisible) {
								try {
									VRLog.V(TAG, intent.getAction()
											+ " will be jumped");
									InputMethodManager inputMethodManager = (InputMethodManager) context
											.getSystemService(Context.INPUT_METHOD_SERVICE);
									// Any NullPointerException from getting the service or showing
									// the input is logged and the broadcast is otherwise ignored.
									inputMethodManager.showSoftInput(
											VRDialog.medit, 0);
								} catch (NullPointerException e) {
									VRLog.E(TAG, e.getMessage());
								}
							}
						} else {
							// mReceiveTime is updated only here, so the window runs from the
							// broadcast that opened it, not from the most recent one.
							mReceiveTime = System.currentTimeMillis();
							isSipVisible = intent.getBooleanExtra(
									IS_VISIBLE_WINDOW, true);
							if (isSipVisible) {
								VRLog.V(TAG, intent.getAction());
							} else {
								VRLog.W(TAG, intent.getAction());
							}
						}
					}
				};
				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(RESPONSE_AXT9INFO);
					mContext.registerReceiver(mBroadcastReceiverSip, iFilter);
				}
			}
		} else {
			// Unregistering within 150 ms of the last window-opening broadcast forces isSipVisible
			// to true. For example, unregistering 80 ms after a hidden report leaves isSipVisible
			// true, not false.
			if (System.currentTimeMillis() - mReceiveTime < 150) {
				isSipVisible = true;
				VRLog.I(TAG, "isSipVisible = true");
			}
			if (mBroadcastReceiverSip != null) {
				mContext.unregisterReceiver(mBroadcastReceiverSip);
				mBroadcastReceiverSip = null;
			}
		}
	}

	private void registerTelephonyListener(boolean register) {
		// Fetched on every call, so this still works after release has set mTm to null.
		mTm = (TelephonyManager) mContext
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (mCallListener == null) {
			mCallListener = new CallListener();
		}
		if (register) {
			// LISTEN_CALL_STATE routes call state changes to CallListener.onCallStateChanged. The
			// false branch passes the same listener with LISTEN_NONE to stop them.
			mTm.listen(mCallListener, PhoneStateListener.LISTEN_CALL_STATE);
		} else {
			mTm.listen(mCallListener, PhoneStateListener.LISTEN_NONE);
		}
	}

	public void registerBroadcastReceiverHeadSet(boolean register) {
		if (register) {
			if (mBroadcastReceiverHeadset == null) {
				mBroadcastReceiverHeadset = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						VRLog.V(TAG, intent.getAction());
						String action = intent.getAction();
						int earjackConnected;

						if (Intent.ACTION_HEADSET_PLUG.equals(action)) {
							// A state of 1 marks connected. Any other value, including the default
							// 0 for a missing extra, marks disconnected.
							earjackConnected = intent.getIntExtra("state", 0);

							if (earjackConnected == 1) {
								isHeadsetConnected = true;
							} else {
								isHeadsetConnected = false;
							}

							// The sticky value replayed on registration only updates the static
							// flag; HEADSET_PLUGIN is posted only for plug changes after
							// registration.
							if (isInitialStickyBroadcast()) {
								VRLog.V(TAG, "is Initial Sticky Broadcast");
							} else {
								if (mEventHandler != null) {
									mEventHandler
											.sendEmptyMessage(VRConsts.BroadcastMessage.HEADSET_PLUGIN);
								}
							}
						}
					}
				};

				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(Intent.ACTION_HEADSET_PLUG);
					mContext.registerReceiver(mBroadcastReceiverHeadset,
							iFilter);
				}
			}
		} else {
			if (mBroadcastReceiverHeadset != null) {
				mContext.unregisterReceiver(mBroadcastReceiverHeadset);
				mBroadcastReceiverHeadset = null;
			}
		}
	}

	public void registerBroadcastReceiverDestroy(boolean register) {
		if (register) {
			if (mBroadcastReceiverDestroy == null) {
				mBroadcastReceiverDestroy = new BroadcastReceiver() {

					@Override
					public void onReceive(Context context, Intent intent) {
						// Posts ACTIVITY_DESTORYED for each VOICE_INTENT_ACTIVITY_DESTROYED
						// received from a sender holding RECORDER_CALLBACK_PERMISSION.
						if (mEventHandler != null) {
							mEventHandler
									.sendEmptyMessage(VRConsts.BroadcastMessage.ACTIVITY_DESTORYED);
						}
					}
				};

				{
					IntentFilter iFilter = new IntentFilter();
					iFilter.addAction(VOICE_INTENT_ACTIVITY_DESTROYED);
					mContext.registerReceiver(mBroadcastReceiverDestroy,
							iFilter, Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
				}
			}
		} else {
			if (mBroadcastReceiverDestroy != null) {
				mContext.unregisterReceiver(mBroadcastReceiverDestroy);
				mBroadcastReceiverDestroy = null;
			}
		}
	}

	/**
	 * Maps the three TelephonyManager call states to the matching CALL_STATE_* messages and
	 * ignores any other value. Each send is wrapped because release may have set mEventHandler to
	 * null, and the resulting NullPointerException is logged as an ignored event.
	 */
	private class CallListener extends PhoneStateListener {
		@Override
		public void onCallStateChanged(int state, String incomingNumber) {
			VRLog.V(TAG, "onCallStateChanged");
			switch (state) {
			case TelephonyManager.CALL_STATE_IDLE:
				try {
					mEventHandler
							.sendEmptyMessage(VRConsts.BroadcastMessage.CALL_STATE_IDLE);
				} catch (NullPointerException e) {
					VRLog.W(TAG, "ignore telephony event");
				}
				break;
			case TelephonyManager.CALL_STATE_OFFHOOK:
				try {
					mEventHandler
							.sendEmptyMessage(VRConsts.BroadcastMessage.CALL_STATE_OFFHOOK);
				} catch (NullPointerException e) {
					VRLog.W(TAG, "ignore telephony event");
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				try {
					mEventHandler
							.sendEmptyMessage(VRConsts.BroadcastMessage.CALL_STATE_RINGING);
				} catch (NullPointerException e) {
					VRLog.W(TAG, "ignore telephony event");
				}
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Reads the static flag, so every instance reports the same value no matter which one's
	 * receiver last updated it.
	 */
	public boolean isHeadsetConnected() {
		return isHeadsetConnected;
	}

	/**
	 * Clears only the handler and the telephony manager reference. It does not unregister any
	 * receiver or stop the call listener, so callers still pass false to the register groups for
	 * that.
	 */
	public void release() {
		mTm = null;
		mEventHandler = null;
	}
}
