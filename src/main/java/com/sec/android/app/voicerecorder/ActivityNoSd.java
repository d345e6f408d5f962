/*
 * Shows an error screen when external storage cannot be used, with a message that depends on
 * whether the storage is shared over USB mass storage or is simply missing. A status receiver
 * lives from onCreate to onDestroy. It runs a low-battery check on each battery broadcast and
 * closes the screen on the voice-recorder finish broadcast. A storage receiver lives only from
 * onResume to onPause, and any mount or removal event it sees closes the screen. A low battery
 * shows a single OK dialog that also closes it.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class ActivityNoSd extends Activity {

	/**
	 * True while the low-battery dialog is up, so repeated battery broadcasts do not stack
	 * dialogs; reset when the dialog is closed by OK or cancel.
	 */
	private boolean mPopupLowBattShow = false;
	/**
	 * Kept so onDestroy can dismiss a dialog that is still showing instead of leaking its window.
	 */
	private AlertDialog mLowBtteryPopup = null;
	/**
	 * Non-null only between onResume and onPause; setting it back to null lets
	 * unRegisterExternalStorageListener skip a second unregister.
	 */
	private BroadcastReceiver mSDCardCheckReceiver = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		// Registered even before super.onCreate and kept until onDestroy, so battery and finish
		// broadcasts still arrive while the screen is paused.
		registerStatusReceiver();

		// requestFeature must run before setContentView, otherwise the framework throws.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.list_file_empty);
		TextView textview = findViewById(R.id.ErrorMessageTextView);
		String sdCardStatus = Environment.getExternalStorageState();
		// MEDIA_SHARED means the storage is exported to a computer, so the user is told to stop
		// mass storage rather than that no card is present.
		if (sdCardStatus.equals(Environment.MEDIA_SHARED)) {
			textview.setText(R.string.sd_card_use_mass_storage);
		} else {
			textview.setText(R.string.sdcard_missing_message);
		}

		super.onCreate(savedInstanceState);
	}

	protected void onResume() {
		registerExternalStorageListener();
		super.onResume();
	}

	protected void onPause() {
		unRegisterExternalStorageListener();

		super.onPause();
	}

	public void onDestroy() {

		if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
			mLowBtteryPopup.dismiss();
		}
		super.onDestroy();

		unRegisterStatusReceiver();
	}

	public void checkLowBattery() {

		try {
			// batteryCheck returning false is treated as low battery; an IOException is only
			// printed and no dialog is shown.
			if (!VRUtil.batteryCheck()) {
				popupLowBattery(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void popupLowBattery(Activity curActivity) {

		if (!mPopupLowBattShow) {

			mPopupLowBattShow = true;

			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(R.string.low_batt_msg);
			b.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface popupDialog,
								int which) {
							VRIntent.sendDestroyBroadcast(ActivityNoSd.this);
							ActivityNoSd.this.finish();
							mPopupLowBattShow = false;
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface popupDialog) {

					VRIntent.sendDestroyBroadcast(ActivityNoSd.this);
					ActivityNoSd.this.finish();
					mPopupLowBattShow = false;
				}
			});
			mLowBtteryPopup = b.create();
			mLowBtteryPopup.show();

		}
	}

	private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();

			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {

				checkLowBattery();
			}

			else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")) {
				finish();
			}
		}
	};

	private void registerStatusReceiver() {

		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_BATTERY_CHANGED);
		filter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");

		// Only senders holding the recorder callback permission can deliver these actions to
		// mStatusReceiver.
		registerReceiver(mStatusReceiver, new IntentFilter(filter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
	}

	public void unRegisterStatusReceiver() {

		if (mStatusReceiver != null) {
			unregisterReceiver(mStatusReceiver);
		}
	}

	private void registerExternalStorageListener() {

		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: URI, so without this data scheme the filter would match
		// none of them.
		iFilter.addDataScheme("file");
		mSDCardCheckReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
						|| intent.getAction().equals(
								Intent.ACTION_MEDIA_BAD_REMOVAL)
						|| intent.getAction().equals(
								Intent.ACTION_MEDIA_REMOVED)) {
					Log.v("ActivityNoSd", "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");

					// On removal the storage setting is switched to internal before the destroy
					// broadcast, so later recording does not target the missing card.
					VRSettings.getVRSettings(ActivityNoSd.this).setInternalStorageSelected(true);

					VRIntent.sendDestroyBroadcast(ActivityNoSd.this);
					ActivityNoSd.this.finish();

				} else if (intent.getAction()
						.equals(Intent.ACTION_MEDIA_MOUNTED)) {

					Log.v("ActivityNoSd", "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
					
					// A newly mounted card makes this error screen obsolete, so a toast naming the
					// app is shown before the app is torn down.
					String appName = context.getString(R.string.app_name);
					String sdcardInsertedMessage = context.getString(
							R.string.sd_card_inserted_app_destroy, appName);

					Toast.makeText(ActivityNoSd.this, sdcardInsertedMessage,
							Toast.LENGTH_SHORT).show();

					VRIntent.sendDestroyBroadcast(ActivityNoSd.this);
					ActivityNoSd.this.finish();
				}
			}
		};
		this.registerReceiver(mSDCardCheckReceiver, iFilter);
	}

	private void unRegisterExternalStorageListener() {

		if (mSDCardCheckReceiver != null) {
			this.unregisterReceiver(mSDCardCheckReceiver);
			mSDCardCheckReceiver = null;
		}
	}
}
