/*
 * Shows a dialog grid that applies one audio file, passed in the "uri" extra, as the phone
 * ringtone, a contact ringtone or an alarm tone. setItems fills mItem with pairs of string and
 * drawable ids and records in the static IDX_ fields the grid position each action landed on. The
 * adapter renders those pairs, and both click handlers compare the clicked position against the
 * IDX_ fields. The list is rebuilt in onResume, so positions depend on whether the device can make
 * calls and whether a contacts editor is installed. A tap flags the media row and then sets the
 * system default or opens the contacts or clock app. A long press opens the settings page of the
 * app that would handle that action.
 */
package com.sec.android.app.voicerecorder;

import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.internal.app.AlertActivity;
import com.android.internal.app.AlertController;
import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRUtil;

import java.util.ArrayList;
import java.util.List;

public class VoiceListSetasActivity extends AlertActivity implements
		AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

	private static final String TAG = "VoiceListSetasActivity";

	static class ViewHolder {
		ImageView icon;
		TextView name;
	}
	
	/**
	 * The result decides both which actions setItems offers and how the grid lays out its columns.
	 */
	private boolean isVoiceCapable(Context context) {
	  // whether the device can make voice calls
	  return ((android.telephony.TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).isVoiceCapable();
	}

	private LayoutInflater mInflater = null;
	private GridView mGrid = null;
	/**
	 * Null when the intent carries no extras; setRingtone then returns without doing anything.
	 */
	private String mSelectedUri;
	private BaseAdapter mAdapter = null;

	/**
	 * Flattened pairs: an even index holds a string id and the following odd index holds its
	 * drawable id, so cell n uses entries 2n and 2n+1.
	 */
	private ArrayList<Integer> mItem;

	/**
	 * Grid position of each action, or -1 when the action is not offered; the fields are static
	 * and setItems reassigns them on every resume.
	 */
	private static int IDX_CALL_RINGTONE = 0;
	private static int IDX_CALL_RINGTONE_2 = -1;
	private static int IDX_INDIVIDUAL_RINGTONE = 1;
	private static int IDX_ALARM_TONE = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VRLog.V(TAG, "onCreate()");
		super.onCreate(savedInstanceState);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			mSelectedUri = bundle.getString("uri");
		}

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		mItem = new ArrayList<Integer>();

		final AlertController.AlertParams p = mAlertParams;
		p.mTitle = getResources().getString(R.string.ringtone);
		// The grid is inflated as the alert's custom view, and setupAlert must come after all
		// params are filled in.
		p.mView = getLayoutInflater().inflate(R.layout.resolver_grid, null);

		mGrid = p.mView.findViewById(R.id.resolver_grid);
		mAdapter = new SetAsDialogAdapter();
		mGrid.setAdapter(mAdapter);
		mGrid.setOnItemClickListener(this);
		mGrid.setOnItemLongClickListener(this);
		// On devices that cannot make calls, the columns auto-fit and stretch to fill the dialog
		// width.
		if (!isVoiceCapable(this)) {
			mGrid.setNumColumns(GridView.AUTO_FIT);
			mGrid.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
		}
		setupAlert();
		VRLog.secD(TAG, "onCreate() END");
	}

	@Override
	protected void onResume() {
		VRLog.V(TAG, "onResume()");
		// setItems only appends, so without clearing the list, each resume would duplicate every
		// cell.
		mItem.clear();
		setItems();
		mAdapter.notifyDataSetChanged();
		super.onResume();
		VRLog.secD(TAG, "onResume() END");
	}

	private void setItems() {
		// Checks whether any app can insert or edit a contact; if none can, the caller-ringtone
		// cell is left out.
		Intent intentContact = new Intent(Intent.ACTION_INSERT_OR_EDIT);
		intentContact.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
		boolean hasContact = VRUtil.hasAvailableApp(this, intentContact);

		if (isVoiceCapable(this)) {//VOICE_CAPABLE_DEVICE
			mItem.add(R.string.menu_set_phone_ringtone);
			mItem.add(R.drawable.icon_set_as_phone_ringtone);

                     if( hasContact )
                     {
            			mItem.add(R.string.menu_set_caller_ringtone);
            			mItem.add(R.drawable.icon_set_as_caller_ringtone);
                     }
                    
			mItem.add(R.string.menu_set_alarm_tone);
			mItem.add(R.drawable.icon_set_as_alarm_tome);

			// These indexes must match the order in which pairs were added; without a contacts
			// app, for example, the phone ringtone sits at 0, the alarm at 1 and the contact
			// ringtone at -1.
			IDX_CALL_RINGTONE = 0;
			IDX_CALL_RINGTONE_2 = -1;
                      if( hasContact ){
   			IDX_INDIVIDUAL_RINGTONE = 1;
			IDX_ALARM_TONE = 2; 
                        }
                        else {
   			IDX_INDIVIDUAL_RINGTONE = -1;
			IDX_ALARM_TONE = 1; 
                        }

		} else {//Voice incapable
			mItem.add(R.string.menu_set_alarm_tone);
			mItem.add(R.drawable.icon_set_as_alarm_tome);

			IDX_CALL_RINGTONE = -1;
			IDX_CALL_RINGTONE_2 = -1;
			IDX_INDIVIDUAL_RINGTONE = -1;
			IDX_ALARM_TONE = 0;
		}
	}

	public class SetAsDialogAdapter extends BaseAdapter {

		public int getCount() {
			// Each cell takes two list entries, so six entries give three cells.
			return mItem.size() / 2;
		}

		public Object getItem(int position) {
			return getString(mItem.get(position * 2));
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			ViewHolder gridholder;

			// Recycled views reuse the ViewHolder stored in their tag, which avoids repeated
			// findViewById lookups.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.reslove_list_item,
						parent, false);

				gridholder = new ViewHolder();
				gridholder.icon = convertView
						.findViewById(R.id.activity_icon);
				gridholder.name = convertView
						.findViewById(R.id.activity_name);

				convertView.setTag(gridholder);
			} else {
				gridholder = (ViewHolder) convertView.getTag();
			}

			gridholder.name.setText(mItem.get(position * 2));
			gridholder.icon.setImageDrawable(getResources().getDrawable(
					mItem.get(position * 2 + 1)));
			return convertView;

		}
	}

	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The flag is set before setRingtone and read again afterwards; the dialog closes only if
		// it is still set.
		VRUtil.setDoFinishWhenClickItem(true);
		setRingtone(position);
		if (VRUtil.getDoFinishWhenClickItem()) {
			finish();
		}
	}

	private boolean updateContentValue(int position, Uri fileType) {
		boolean isSucceed = true;
		try {
			ContentValues values = new ContentValues();
			// Ringtone positions flag IS_RINGTONE and every other position flags IS_ALARM; a -1
			// index never equals a real grid position.
			if (position == IDX_INDIVIDUAL_RINGTONE
					|| position == IDX_CALL_RINGTONE
					|| position == IDX_CALL_RINGTONE_2) {
				values.put(MediaStore.Audio.Media.IS_RINGTONE, "1");
			} else {
				values.put(MediaStore.Audio.Media.IS_ALARM, "1");
			}

			// Updates the single row the URI names, with no selection; either caught exception
			// makes the method return false.
			getContentResolver().update(fileType, values,
					null, null);
			
		} catch (java.lang.IllegalArgumentException e) {
			isSucceed = false;
			VRLog.D(TAG, "IllegalArgumentException occured :" + e.toString());

		} catch (java.lang.UnsupportedOperationException e) {
			isSucceed = false;
			VRLog.D(TAG, "UnsupportedOperationException occured :"
					+ e.toString());
		}
		return isSucceed;
	}

	private void setRingtone(int position) {

		// The stored string is turned into a content URI by VRUtil; if either value is null,
		// nothing is applied.
		Uri fileType = (mSelectedUri == null) ? null : VRUtil.getContentUriFromFilePath(this, mSelectedUri);

		if (mSelectedUri == null || fileType == null)
			return;
				
		updateContentValue(position, fileType);

		// The media row is flagged first and only then used as a ringtone or alarm.
		showSetAsResult(position, fileType);
	}

	private void showSetAsResult(int position, Uri fileType) {
		if (position == IDX_CALL_RINGTONE) {
			RingtoneManager.setActualDefaultRingtoneUri(
					VoiceListSetasActivity.this, RingtoneManager.TYPE_RINGTONE,
					fileType);
			VRUtil.showToast(getApplicationContext(), R.string.ringtone_added, Toast.LENGTH_SHORT);
		} else if (position == IDX_CALL_RINGTONE_2) {
			// ringtone type 8: second call ringtone
			RingtoneManager.setActualDefaultRingtoneUri(
					VoiceListSetasActivity.this, 8,
					fileType);
			VRUtil.showToast(getApplicationContext(), R.string.ringtone_added, Toast.LENGTH_SHORT);
		} else if (position == IDX_INDIVIDUAL_RINGTONE) {
			// The contacts editor receives the file path and the URI string as extras, and the
			// target package is chosen from a CscFeature string.
			String path = fileType.getPath();
			Intent individualIntent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			individualIntent.putExtra("ringtone_filepath",
					path);
			individualIntent.putExtra("ringtone_uri", fileType.toString());

			individualIntent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			if(CscFeature.getInstance().getString("CscFeature_Contact_ReplacePackageAs")
					.equals("com.android.jcontacts"))
			{
				individualIntent.setPackage("com.android.jcontacts");
			}
			else
			{
				individualIntent.setPackage("com.android.contacts");
			}			
			// If no contacts app can be found, the error is only logged and the dialog still
			// closes.
			try {
			startActivity(individualIntent);
			} 
		catch(android.content.ActivityNotFoundException e)
			  {
			VRLog.V(TAG, "can not set as individual ringtone : "+e);
		   	}
		} else if (position == IDX_ALARM_TONE) {
			// The alarm tone is handed to the clock app through ACTION_VIEW on its alarm-list URI,
			// with the path and the URI as extras.
			String path = fileType.getPath();
			Intent AlarmSetAsIntent = new Intent(Intent.ACTION_VIEW,
					Uri.parse("content://com.sec.android.app.clockpackage/alarmlist/"));
			AlarmSetAsIntent.putExtra("set_alarm", path);
			AlarmSetAsIntent.putExtra("alarm_uri", fileType.toString());
			try {
			startActivity(AlarmSetAsIntent);
			} catch (ActivityNotFoundException e) {
				VRLog.V(TAG, "can not set as alarm tone : " + e);
			}
		}

	}

	public static String getAudioFilePath(Context context,Uri uri) {
		String filePath = null;
		if (uri != null) {
			if (uri.toString().startsWith("file://")) {
				filePath = Uri.decode(uri.toString().substring(7));
			} else if(uri.toString().startsWith("content://media/")){
				Cursor cursor = null;
				try {
					cursor = context.getContentResolver().query(
							uri,
							new String[] { MediaStore.Audio.Media.DATA },
							null, null, null);
					if (cursor != null && cursor.getCount() == 1) {
						cursor.moveToFirst();
						filePath = cursor.getString(
								cursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA));

					}
				} finally {
					if (cursor != null) {
						cursor.close();
					}
				}
			}
		}
		return filePath;
	}
	public boolean onItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {

		Uri fileType = (mSelectedUri == null) ? null : VRUtil.getContentUriFromFilePath(this, mSelectedUri);
		Intent intent = null;
		String packageName = null;
		if (fileType == null)
			return false;

		// For the ringtone positions, this intent is only resolved to find a package and is never
		// started.
		if (position == IDX_CALL_RINGTONE || position == IDX_CALL_RINGTONE_2) {
			intent = new Intent("android.intent.action.CALL_EMERGENCY",
					Uri.parse("tel:"));
		} else if (position == IDX_INDIVIDUAL_RINGTONE) {
			String path = fileType.getPath();
			intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
			intent.putExtra("ringtone_filepath", path);
			intent.putExtra("ringtone_uri", fileType.toString());
			intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
			if(CscFeature.getInstance().getEnableStatus("CscFeature_Contact_EnableDocomoAccountAsDefault"))
			{ 
				intent.setPackage("com.android.jcontacts");
			}
		} else if (position == IDX_ALARM_TONE) {
			String path = fileType.getPath();
			intent = new Intent(
					Intent.ACTION_VIEW,
					Uri.parse("content://com.sec.android.app.clockpackage/alarmlist/"));
			intent.putExtra("set_alarm", path);
			intent.putExtra("alarm_uri", fileType.toString());
		}
		
		if (intent != null) {
			List<ResolveInfo> ril = getPackageManager()
					.queryIntentActivities(intent, 0);
			// Only the first matching activity is used, and its package decides which settings
			// page opens.
			if (ril.size() > 0) {
				ResolveInfo ri = ril.get(0);
				
				packageName = ri.activityInfo.packageName;
			}
		}
		if (packageName != null) {
			// open the application details settings of the handling app
			Intent i = new Intent()
					.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
					.setData(
							Uri.fromParts("package",
									packageName, null));
			// NEW_TASK launches the settings page as a separate task.
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			startActivity(i);
			
		}  
		
		
		// The long press is reported as consumed, so no click follows it.
		return true;
	}
}
