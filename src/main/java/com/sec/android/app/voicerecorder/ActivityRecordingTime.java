/*
 * Lets the user pick a recording length limit from a single-choice list of eight rows, and saves
 * the chosen row index as the saving time. Row 0 is the MMS limit, and choosing it also turns MMS
 * mode on. listBinding runs on each onResume. It reads the saved index, sets the matching flag and
 * builds CheckListItem rows, which CheckListAdapter draws as radio-button rows. Tapping a row
 * saves its index and closes the screen. The same low-battery dialog, status receiver and storage
 * receiver as ActivityNoSd close the screen on low battery, on the finish broadcast, or on any
 * mount or removal.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.touchwiz.widget.TwRadioButton;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityRecordingTime extends ListActivity {

	/**
	 * Checked state for rows 1 to 7; listBinding clears them all and then sets at most one.
	 */
	boolean m1Min = false;
	boolean m2Min = false;
	boolean m3Min = false;
	boolean m4Min = false;
	boolean m5Min = false;
	boolean m60Min = false;
	boolean m12HR = false;
	private boolean mPopupLowBattShow = false;
	private AlertDialog mLowBtteryPopup = null;
	private BroadcastReceiver mSDCardMountCheckReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Unlike ActivityNoSd this registers after super.onCreate; the receiver still stays until
		// onDestroy.
		registerStatusReceiver();

		setContentView(R.layout.recording_time);
	}

	protected void onResume() {
		super.onResume();

		registerExternalStorageListener();

		// Rebuilt on every resume so the checked row follows the saved setting each time the
		// screen returns.
		listBinding();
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

	/**
	 * One list row: its label and whether its radio button is checked, both fixed at construction.
	 */
	class CheckListItem {

		private String text;
		private boolean check;

		public CheckListItem(String _text, boolean _check) {
			text = _text;
			check = _check;
		}

		public String getText() {
			return text;
		}

		public boolean getCheckBox() {
			return check;
		}
	}

	/**
	 * The textViewResourceId argument is ignored and 0 is passed to the superclass, because
	 * getView inflates its own row layout.
	 */
	private class CheckListAdapter extends ArrayAdapter<CheckListItem> {
		public CheckListAdapter(Context context, int textViewResourceId,
				ArrayList<CheckListItem> objects) {
			super(context, 0, objects);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = convertView;

			// Recycled rows are reused; a row is inflated only when the list has none to give
			// back.
			if (null == v) {
				LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.vr_list_row_radiobtn, null);
			}

			CheckListItem item = getItem(position);

			TextView tv = v.findViewById(R.id.item);
			tv.setText(item.getText());

			TwRadioButton cb = v.findViewById(R.id.radiobtn);
			// Both branches are needed because a recycled row keeps the checked state of the item
			// it showed before.
			if (item.getCheckBox()) {
				cb.setChecked(true);
			} else {
				cb.setChecked(false);
			}
			return v;
		}
	}

	public void listBinding() {

		ArrayList<CheckListItem> items = new ArrayList<CheckListItem>();

		// Saved index 0 is the MMS limit, 1..7 match the list rows below
		int savedTime = VRSettings.getVRSettings(this).getSavingTime();

		// Clearing every flag first keeps a selection from an earlier resume from leaving two rows
		// checked.
		m1Min = m2Min = m3Min = m4Min = m5Min = m60Min = m12HR = false;

		// The saved index drives MMS mode, so the two settings cannot disagree. For example,
		// savedTime 3 sets MMS mode off and m3Min on, so only row 3 is checked. A value above 7
		// sets MMS mode off and no flag, leaving no row checked.
		if (savedTime == 0) {
			VRSettings.getVRSettings(this).setMmsMode(true);

		} else {

			VRSettings.getVRSettings(this).setMmsMode(false);

			if (savedTime == 1) {
				m1Min = true;

			} else if (savedTime == 2) {
				m2Min = true;

			} else if (savedTime == 3) {
				m3Min = true;

			} else if (savedTime == 4) {
				m4Min = true;

			} else if (savedTime == 5) {
				m5Min = true;

			} else if (savedTime == 6) {
				m60Min = true;

			} else if (savedTime == 7) {
				m12HR = true;
			}
		}

		// Row 0 reads back the MMS mode written just above, so it is checked exactly when
		// savedTime is 0.
		items.add(new CheckListItem(getString(R.string.Limit_for_MMS),
				VRSettings.getVRSettings(this).getMmsMode()));

		items.add(new CheckListItem(getString(R.string.vr_record_time_1min),
				m1Min));
		items.add(new CheckListItem(getString(R.string.vr_record_time_2min),
				m2Min));
		items.add(new CheckListItem(getString(R.string.vr_record_time_3min),
				m3Min));
		items.add(new CheckListItem(getString(R.string.vr_record_time_4min),
				m4Min));
		items.add(new CheckListItem(getString(R.string.vr_record_time_5min),
				m5Min));
		items.add(new CheckListItem(getString(R.string.vr_record_time_60min),
				m60Min));
		items.add(new CheckListItem(getString(R.string.vr_record_time_12hr),
				m12HR));

		CheckListAdapter alarmList = new CheckListAdapter(this,
				R.layout.vr_list_row_radiobtn, items);
		setListAdapter(alarmList);
		alarmList.notifyDataSetChanged();

	}

	/**
	 * which is the row position, 0 to 7, and is saved unchanged so listBinding maps it back to the
	 * same row. For example, tapping the 5-minute row saves 5 with MMS mode off.
	 */
	public void onListItemClick(ListView listview, View view, int which, long id) {
		if (which == 0) {
			VRSettings.getVRSettings(this).setMmsMode(true);
		} else {
			VRSettings.getVRSettings(this).setMmsMode(false);
		}

		VRSettings.getVRSettings(this).setSavingTime(which);

		finish();
	}

	public void checkLowBattery() {
		try {
			// batteryCheck returning false means low battery; an IOException is printed and
			// nothing else happens.
			if (!VRUtil.batteryCheck()) {
				popupLowBattery(this);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	private void popupLowBattery(Activity curActivity) {
		// The flag keeps repeated battery broadcasts from opening a second dialog until this one
		// is answered or cancelled.
		if (!mPopupLowBattShow) {
			mPopupLowBattShow = true;

			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(R.string.low_batt_msg);
			b.setPositiveButton(android.R.string.ok,
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface popupDialog,
								int which) {
							VRIntent.sendDestroyBroadcast(ActivityRecordingTime.this);
							finish();
							mPopupLowBattShow = false;
						}
					});
			b.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface popupDialog) {
					VRIntent.sendDestroyBroadcast(ActivityRecordingTime.this);
					finish();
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

		// Only senders holding the recorder callback permission can reach mStatusReceiver.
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

		// Media actions are sent with a file: URI, so the filter needs this scheme to match them.
		iFilter.addDataScheme("file");

		mSDCardMountCheckReceiver = new BroadcastReceiver() {
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
						|| intent.getAction().equals(
								Intent.ACTION_MEDIA_BAD_REMOVAL)
						|| intent.getAction().equals(
								Intent.ACTION_MEDIA_REMOVED)) {
					
					Log.v("ActivityRecordingTime", "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");

					// On removal the storage setting falls back to internal before the app is torn
					// down.
					VRSettings.getVRSettings(ActivityRecordingTime.this).setInternalStorageSelected(true);

					VRIntent.sendDestroyBroadcast(ActivityRecordingTime.this);
					ActivityRecordingTime.this.finish();

				} else if (intent.getAction()
						.equals(Intent.ACTION_MEDIA_MOUNTED)) {

					Log.v("ActivityRecordingTime", "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
					
					// A newly mounted card also ends the app, after a short toast naming it.
					String appName = context.getString(R.string.app_name);
					String sdcardInsertedMessage = context
							.getString(R.string.sd_card_inserted_app_destroy,
									appName);

					Toast.makeText(ActivityRecordingTime.this,
							sdcardInsertedMessage, Toast.LENGTH_SHORT).show();

					VRIntent.sendDestroyBroadcast(ActivityRecordingTime.this);
					ActivityRecordingTime.this.finish();
				}
			}
		};
		this.registerReceiver(mSDCardMountCheckReceiver, iFilter);
	}

	private void unRegisterExternalStorageListener() {

		if (mSDCardMountCheckReceiver != null) {
			this.unregisterReceiver(mSDCardMountCheckReceiver);
			mSDCardMountCheckReceiver = null;
		}
	}
}
