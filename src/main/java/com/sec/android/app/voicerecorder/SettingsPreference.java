/*
 * Hosts the voice recorder's settings screen: it loads a preference tree, shows each setting's
 * summary from VRSettings, and opens a VRDialog picker when a row is tapped. The pickers report
 * the chosen value as a Message to mUpdateHandler, which stores it, sends follow-up messages to
 * keep dependent settings consistent, then dismisses the open dialog and refreshes all summaries.
 * Broadcast events arrive through VRIntent on mEventHandler, which can close the screen, fall back
 * to internal storage or re-read settings. selectDialog records which picker is open so it can be
 * reopened after a configuration change.
 */
package com.sec.android.app.voicerecorder;

import android.app.ActionBar;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.MenuItem;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRContextualTag;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRDialog;

/**
 * SettingsPreference provides setting Activity for settings menus.  It shows the menu
 * of edittext for changing file name, quality level for recording, show dialog of noise blocking
 */
public class SettingsPreference extends PreferenceActivity implements Preference.OnPreferenceChangeListener {

	static private final String TAG = "SettingsActivity";
	/**
	 * The picker dialog currently open, whichever row opened it; lifecycle methods hide, re-show
	 * or dismiss it through this one reference.
	 */
	private Dialog mDialog = null;
	private AlertDialog mDefalutnameDialog = null;
	private VRIntent mVRIntent;
	private ActionBar mActionBar = null;
	private ListPreference mStorage;
	/**
	 * Which picker is open: 0 none, 1 default name, 2 quality, 3 MMS limit, 4 contextual name, 5
	 * storage, 6 noise rejection, 7 gain, 8 channel, 9 skip interval. It is saved with the
	 * instance state and read back in onCreate.
	 */
	private int selectDialog = 0;
	private Preference mQuality;
	private Preference mLimitforMMS;
	private Preference mContextualName;
	private Preference mDefaultName;
	private Preference mNoiseRejection;
	private Preference mGain;
	private Preference mChannel;
	private Preference mSkipInterval;

	private final static String KEY_STORAGE = "storage";
	private final static String KEY_RECORDING_QUALITY = "recording_quality";
	private final static String KEY_LIMIT_FOR_MMS = "limit_for_MMS";
	private final static String KEY_CONTEXTUAL_NAME = "contextual_name";
	private final static String KEY_DEFAULT_NAME = "default_name";
	private final static String KEY_NOISE_REJECTION = "noise_rejection";
	private final static String KEY_GAIN = "gain";
	private final static String KEY_CHANNEL = "channel";
	private final static String KEY_INTERVAL = "skip_interval";

	/**
	 * Used as msg.what for mUpdateHandler; arg1 carries the chosen option, and for WHAT_CHANNEL
	 * arg2 is passed to the mic info dialog and, when the old channel was 0, set to 1 to also send
	 * a contextual name update.
	 */
	public static final int WHAT_RECORDING_QUALITY = 1;
	public static final int WHAT_LIMIT_FOR_MMS = 2;
	public static final int WHAT_CONTEXTUAL_NAME = 3;
	public static final int WHAT_GPS_SETTINGS = 4;
	public static final int WHAT_STORAGE_SETTINGS = 5;
	public static final int WHAT_NOISE_REJECTION = 6;
	public static final int WHAT_GAIN = 7;
	public static final int WHAT_CHANNEL = 8;
	public static final int WHAT_INTERVAL = 9;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		VRLog.V(TAG,"onSaveInstanceState()");
		if (outState != null) {
			String text = null;
			// Typed text is kept only while the default name dialog is showing; otherwise null is
			// saved and the field is restored empty.
			if (mDefalutnameDialog != null && mDefalutnameDialog.isShowing()) {
				EditText edit = VRDialog.medit;
				text = edit.getText().toString().trim();
			}
			outState.putString("localeChangedDialogText", text);
			outState.putInt("localeChangedSelectDialog", selectDialog);
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		VRLog.V(TAG,"onRestoreInstanceState()");
		boolean mBadRemoval;
		if (VRUtil.getExternalStorageStateSd(this).equals(Environment.MEDIA_BAD_REMOVAL) || VRUtil.getExternalStorageStateSd(this).equals(Environment.MEDIA_UNMOUNTED)|| VRUtil.getExternalStorageStateSd(this).equals(Environment.MEDIA_REMOVED)){
			mBadRemoval = true;
		}else {
			mBadRemoval = false;
		}
		// When the SD card is in a bad removal, unmounted or removed state, the framework's saved
		// state is not applied, so stale preference or dialog state is not restored against
		// missing storage.
		if (!mBadRemoval)
			super.onRestoreInstanceState(savedInstanceState);

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		VRLog.V(TAG,"onCreate()");

		// Gives VRSettings its context before any of the settings reads below.
		VRSettings.initAppContext(getApplicationContext());

		mVRIntent = new VRIntent(this, mEventHandler);
		// Registered before the preferences are loaded so events are not missed; onDestroy
		// unregisters with false.
		mVRIntent.registerBroadcastReceiversForActivity(true);


		super.onCreate(savedInstanceState);

		// With MMS disabled a different XML is loaded, and mLimitforMMS can then be null, which is
		// why it is null-checked elsewhere.
		if (CscFeature.getInstance().getEnableStatus("CscFeature_Message_DisableMMS", false)) {
			addPreferencesFromResource(R.xml.voicerecorder_settings_mms_disabled);
		} else {
			addPreferencesFromResource(R.xml.voicerecorder_settings);
		}

		mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setLogo(R.drawable.homescreen_icon_voicerec);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
					ActionBar.DISPLAY_HOME_AS_UP);
			mActionBar.show();
		}
		mStorage = (ListPreference)findPreference(KEY_STORAGE);
		mQuality = findPreference(KEY_RECORDING_QUALITY);
		mLimitforMMS = findPreference(KEY_LIMIT_FOR_MMS);
		mContextualName = findPreference(KEY_CONTEXTUAL_NAME);
		mDefaultName = findPreference(KEY_DEFAULT_NAME);
		mNoiseRejection = findPreference(KEY_NOISE_REJECTION);
		mGain = findPreference(KEY_GAIN);
		mChannel = findPreference(KEY_CHANNEL);
		mSkipInterval = findPreference(KEY_INTERVAL);
		// The skip interval row is only kept on devices with a custom play panel; updatePreference
		// uses the same check before touching it.
		if (!VRUtil.hasCustomPlayPannel(this)) {
			PreferenceCategory mCategory = (PreferenceCategory) findPreference("category_advanced");
			if (mCategory != null) {
				if (mSkipInterval != null)
					mCategory.removePreference(mSkipInterval);
			}
		}
		initializePreference();

		// Reopens the picker recorded by selectDialog, after initializePreference so the dialogs
		// start from current values.
		if(savedInstanceState != null) {
			String dialogText = savedInstanceState.getString("localeChangedDialogText");
			selectDialog = savedInstanceState.getInt("localeChangedSelectDialog");
			// The default name dialog is rebuilt and the saved text put back into VRDialog.medit,
			// the edit field set up by createDefaultNameDialog.
			if(selectDialog == 1) {

				VRDialog.isShown = true;
				if(mDefalutnameDialog == null){
					mDefalutnameDialog = VRDialog.createDefaultNameDialog(this, mUpdateHandler);
					VRDialog.medit.setText(dialogText);
					mDefalutnameDialog.show();
				}
				else if(!mDefalutnameDialog.isShowing()){
					mDefalutnameDialog = VRDialog.createDefaultNameDialog(this, mUpdateHandler);
					VRDialog.medit.setText(dialogText);
					mDefalutnameDialog.show();
				}
				mDialog = mDefalutnameDialog;
			}
			else if(selectDialog == 2) {
				mDialog = VRDialog.createSettingsDialog(SettingsPreference.this, mUpdateHandler, WHAT_RECORDING_QUALITY, VRSettings.getQuality());
				mDialog.show();
			}else if(selectDialog == 3) {
				mDialog = VRDialog.createSettingsDialog(SettingsPreference.this, mUpdateHandler, WHAT_LIMIT_FOR_MMS, VRSettings.getLimitForMms());
				mDialog.show();
			}else if(selectDialog == 4) {
				// A stored contextual name of 2 is shown as option 1 in the picker; 0 and 1 pass
				// through unchanged.
				int option;
				if(VRSettings.getContextualName() != VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF)
					option = VRSettings.getContextualName();
				else
					option = 1;
				mDialog = VRDialog.createSettingsDialog(SettingsPreference.this, mUpdateHandler, WHAT_CONTEXTUAL_NAME, option);
				mDialog.show();
			}else if(selectDialog == 5) {
				VRLog.V(TAG,"select dialog 5");
				String sdState = VRUtil.getExternalStorageStateSd(this);
				if (sdState.equals(Environment.MEDIA_BAD_REMOVAL) || sdState.equals(Environment.MEDIA_UNMOUNTED) || sdState.equals(Environment.MEDIA_REMOVED)) {
					VRSettings.setInternalStorageSelected(true);
					initializePreference();
				}
			}else if(selectDialog == 6) {
				mDialog = VRDialog.createSettingsDialog(SettingsPreference.this, mUpdateHandler, WHAT_NOISE_REJECTION, VRSettings.getNoiseRejection());
				mDialog.show();
			}else if(selectDialog == 7) {
				mDialog = VRDialog.createSettingsDialog(SettingsPreference.this, mUpdateHandler, WHAT_GAIN, VRSettings.getGain());
				mDialog.show();
			}else if(selectDialog == 8) {
				int option;
				if(VRSettings.getChannel() != VRSettings.VR_CHANNEL_AUTO_MONO)
					option = VRSettings.getChannel();
				else
					option = 1;
				mDialog = VRDialog.createSettingsDialog(SettingsPreference.this, mUpdateHandler, WHAT_CHANNEL, option);
				mDialog.show();
			}else if(selectDialog == 9) {
				mDialog = VRDialog.createSettingsDialog(SettingsPreference.this, mUpdateHandler, WHAT_INTERVAL, VRSettings.getInterval());
				mDialog.show();
			}
		}
		mStorage.setOnPreferenceChangeListener(this);
		VRLog.secD(TAG,"onCreate() END");
	}

	@Override
	protected void onPause() {
		VRLog.V(TAG,"onPause()");
		// A showing dialog stays open, so selectDialog keeps its value for a save that may
		// follow; with nothing showing the value is reset so no picker reopens on restore.
		if(mDialog == null || !mDialog.isShowing())
		{
			VRLog.V(TAG,"onPause() select dialog - 0");
			selectDialog = 0;
		}
		// The soft input receiver is only active while in the foreground and is registered again
		// in onResume.
		mVRIntent.registerBroadcastReceiverSip(false);

		super.onPause();
		VRLog.secD(TAG,"onPause() END");
	}

	@Override
	protected void onResume() {
		VRLog.V(TAG,"onResume()");
		// Re-reads every setting, since values or storage state may have changed while paused.
		initializePreference();

		mVRIntent.registerBroadcastReceiverSip(true);

		// The default name dialog is recreated with the text already typed; VRDialog.medit is
		// cleared first because creating the dialog sets it anew.
		if(mDefalutnameDialog != null && mDefalutnameDialog.isShowing()){
			String text = VRDialog.medit.getText().toString().trim();
			mDialog.dismiss();
			VRDialog.medit = null;
			mDefalutnameDialog = VRDialog.createDefaultNameDialog(this, mUpdateHandler);
			VRDialog.medit.setText(text);
			mDefalutnameDialog.show();
			VRDialog.medit.requestFocus();
			mDialog = mDefalutnameDialog;
		}

		// If the soft keyboard was up for the name dialog, it is shown again after a 300 ms delay,
		// giving the recreated dialog time to take focus.
		if(VRDialog.isShown && mVRIntent.isSipVisible) {
			if (mDialog != null) {
				VRDialog.medit.postDelayed(new Runnable() {
					public void run() {
						InputMethodManager imm = (InputMethodManager) getSystemService( Context.INPUT_METHOD_SERVICE);
						imm.showSoftInput(VRDialog.medit, 0);
					}
				}, 300);
			}
		}else if(mDialog != null && mDialog.isShowing()) {
			// Brings the open picker back to the front.
			mDialog.hide();
			mDialog.show();
		}


		super.onResume();
		VRLog.secD(TAG,"onResume() END");
	}

	@Override
	protected void onDestroy() {
		VRLog.V(TAG,"onDestroy()");
		// Showing dialogs are dismissed before the activity goes so no dialog window outlives it.
		if (mDefalutnameDialog != null && mDefalutnameDialog.isShowing()) {
			mDefalutnameDialog.dismiss();
			mDefalutnameDialog = null;
		}

		if (mDialog != null && mDialog.isShowing()) {
			mDialog.dismiss();
			mDialog = null;
		}

		// Pairs with the registration in onCreate.
		mVRIntent.registerBroadcastReceiversForActivity(false);
		super.onDestroy();
		VRLog.secD(TAG,"onDestroy() END");
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen, Preference preference) {
		VRLog.V(TAG,"onPreferenceTreeClick preferenceScreen : "+preferenceScreen+" , preference: "+preference);
		// Each branch records the picker in selectDialog and opens it with the current value
		// preselected; the dialog replies through mUpdateHandler.
		if(preference == mDefaultName) {
			selectDialog = 1;
			VRDialog.isShown = true;
			// A new name dialog is created only when none is showing, so a second tap does not
			// stack dialogs.
			if(mDefalutnameDialog == null){
				mDefalutnameDialog = VRDialog.createDefaultNameDialog(this, mUpdateHandler);
				mDefalutnameDialog.show();
			}
			else if(!mDefalutnameDialog.isShowing()){
				mDefalutnameDialog = VRDialog.createDefaultNameDialog(this, mUpdateHandler);
				mDefalutnameDialog.show();
			}
			mDialog = mDefalutnameDialog;
		}
		else if(preference == mQuality) {
			selectDialog = 2;
			mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, WHAT_RECORDING_QUALITY, VRSettings.getQuality());
			mDialog.show();
		}
		else if(preference == mLimitforMMS && mLimitforMMS != null) {
			selectDialog = 3;
			mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, WHAT_LIMIT_FOR_MMS, VRSettings.getLimitForMms());
			mDialog.show();
		}
		else if(preference == mContextualName) {
			selectDialog = 4;
			int option;
			if(VRSettings.getContextualName() != VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF)
				option = VRSettings.getContextualName();
			else
				option = 1;
			mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, WHAT_CONTEXTUAL_NAME, option);
			mDialog.show();
		}
		else if(preference == mStorage) {
			selectDialog = 5;
			mDialog = mStorage.getDialog();
		}
		else if(preference == mNoiseRejection) {
			selectDialog = 6;
			mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, WHAT_NOISE_REJECTION, VRSettings.getNoiseRejection());
			mDialog.show();
		}
		else if(preference == mGain) {
			selectDialog = 7;
			mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, WHAT_GAIN, VRSettings.getGain());
			mDialog.show();
		}
		else if(preference == mChannel) {
			selectDialog = 8;
			int option;
			if(VRSettings.getChannel() != VRSettings.VR_CHANNEL_AUTO_MONO)
				option = VRSettings.getChannel();
			else
				option = 1;
			mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, WHAT_CHANNEL, option);
			mDialog.show();
		}
		else if(preference == mSkipInterval) {
			selectDialog = 9;
			mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, WHAT_INTERVAL, VRSettings.getInterval());
			mDialog.show();
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		// The value and summary are set by hand and false is returned, so the framework does not
		// apply newValue again.
		if (preference == mStorage) {
			boolean newSelection;
			mStorage.setValue((String) newValue);
			mStorage.setSummary(mStorage.getEntry());
			// Index 0 of the list is internal storage; any other choice selects the SD card and
			// sends 1 as the setting change value instead of 0.
			newSelection = (mStorage.findIndexOfValue((String) newValue) == 0);
			VRSettings.setInternalStorageSelected(newSelection);

			VRSettings.getInternalStorageSelected();

			VRSettings.notifySettingChanged(VRSettings.VR_STORAGE_CHANGED, (newSelection ? VRSettings.VR_STORAGE_INTERNAL : VRSettings.VR_STORAGE_EXTERNAL));
		}
		return false;
	}

	private void showToast(int messageId) {
		Toast.makeText(this, messageId, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch(item.getItemId()) {
			case android.R.id.home:
				finish();
				break;
		}
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Sets which rows are enabled from current settings and storage state, then refreshes
	 * summaries through updatePreference.
	 */
	private void initializePreference() {
		VRLog.V(TAG,"initializePreference()");

		int optionCount = 0;
		PreferenceCategory mCategory = (PreferenceCategory) findPreference("category_advanced");
		if (mCategory != null) {
			if (optionCount == 3) {
				if (!VRUtil.hasCustomPlayPannel(this)) {
					getPreferenceScreen().removePreference(mCategory);
				}
			}
		}
		// The storage choice is locked while the SD card is bad-removed, unmounted or removed.
		if ((VRUtil.getExternalStorageStateSd(this).equals(Environment.MEDIA_BAD_REMOVAL) || VRUtil.getExternalStorageStateSd(this).equals(Environment.MEDIA_UNMOUNTED)|| VRUtil.getExternalStorageStateSd(this).equals(Environment.MEDIA_REMOVED))) {
			mStorage.setEnabled(false);
		} else {
			mStorage.setEnabled(true);
		}
		int option = VRSettings.getQuality();
		// Quality 1 disables the contextual name row; updatePreference likewise disables the
		// channel row.
		if(option == VRSettings.VR_QUALITY_LOW)
			mContextualName.setEnabled(false);
		else
			mContextualName.setEnabled(true);
		// With contextual tagging on but GPS off, the contextual name is forced to 1 before it is
		// read below.
		if (VRContextualTag.isEnabledContextualTag() == true && VRUtil.isEnabledGPS(getBaseContext()) == false) {
			VRSettings.setContextualName(VRSettings.VR_CONTEXTUAL_FILENAME_OFF);
			mDefaultName.setEnabled(true);
		}

		option = VRSettings.getContextualName();
		// Contextual name 0 disables the default name row.
		if (option == VRSettings.VR_CONTEXTUAL_FILENAME_ON) {
			mDefaultName.setEnabled(false);
		}
		else {
			mDefaultName.setEnabled(true);
		}
		mStorage.setValue(VRSettings.getSelectedStorageString());
		updatePreference();
	}

	/**
	 * Copies the display string of every setting into its row's summary; called after each handled
	 * picker message and by initializePreference.
	 */
	private void updatePreference(){
		VRLog.V(TAG,"updatePreference()");
		mStorage.setSummary(mStorage.getEntry());
		mQuality.setSummary(VRSettings.getQualityString());
		if(mLimitforMMS != null) {
			mLimitforMMS.setSummary(VRSettings.getLimitForMmsString());
		}
		mContextualName.setSummary(VRSettings.getContextualNameString());
		mDefaultName.setSummary(VRSettings.getDefaultFileName());
		mNoiseRejection.setSummary(VRSettings.getNoiseRejectionString());
		mGain.setSummary(VRSettings.getGainString());
		mChannel.setSummary(VRSettings.getChannelString());
		// mSkipInterval is only updated when the device has the custom play panel, the same
		// condition under which onCreate keeps the row.
		if (VRUtil.hasCustomPlayPannel(this))
			mSkipInterval.setSummary(VRSettings.getIntervalString());
		int option = VRSettings.getQuality();
		if(option == VRSettings.VR_QUALITY_LOW)
			mChannel.setEnabled(false);
		else
			mChannel.setEnabled(true);


	}

	/**
	 * Receives each picker choice; follow-up messages sent here are queued and handled after this
	 * call returns, each one ending with a dialog dismiss and a summary refresh.
	 */
	private Handler mUpdateHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {
				case WHAT_RECORDING_QUALITY:
					int curQuality = VRSettings.getQuality();
					int newQuality = msg.arg1;
					int curLimitForMms = VRSettings.getLimitForMms();
					int CurcontextualName = VRSettings.getContextualName();
					int Curchannel = VRSettings.getChannel();

					VRSettings.setQuality(newQuality);
					// Going from quality 0 to 1: if the channel is not 1, a channel change to 2 is
					// sent first, with arg2 1 so it also sends the contextual name update;
					// otherwise the contextual name is sent directly, with 1 kept and any other
					// value mapped to 2.
					if(curQuality == VRSettings.VR_QUALITY_HIGH && newQuality == VRSettings.VR_QUALITY_LOW) {
						if(Curchannel != VRSettings.VR_CHANNEL_MONO)
						{
							Message contextualNameMsg = Message.obtain(mUpdateHandler, WHAT_CHANNEL, VRSettings.VR_CHANNEL_AUTO_MONO, 1);
							contextualNameMsg.sendToTarget();
						}
						else
						{
							int option1 =	CurcontextualName;

							if(CurcontextualName != VRSettings.VR_CONTEXTUAL_FILENAME_OFF)
								option1 = VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF;

							Message contextualNameMsg = Message.obtain(mUpdateHandler, WHAT_CONTEXTUAL_NAME, option1, 0);
							contextualNameMsg.sendToTarget();
						}
					}
					else if(curQuality == VRSettings.VR_QUALITY_LOW && newQuality == VRSettings.VR_QUALITY_HIGH) {
						if(Curchannel == VRSettings.VR_CHANNEL_AUTO_MONO)
						{
							Message contextualNameMsg = Message.obtain(mUpdateHandler, WHAT_CHANNEL, VRSettings.VR_CHANNEL_STEREO, 1);
							contextualNameMsg.sendToTarget();
						}
						else
						{
							int option1 = CurcontextualName;
							if(CurcontextualName != VRSettings.VR_CONTEXTUAL_FILENAME_OFF)
								option1 = VRSettings.VR_CONTEXTUAL_FILENAME_ON;
							Message contextualNameMsg = Message.obtain(mUpdateHandler, WHAT_CONTEXTUAL_NAME, option1, 0);
							contextualNameMsg.sendToTarget();
						}

						// A limit of 0 is changed to 1 when leaving quality 1, with a toast.
						if(curLimitForMms == VRSettings.VR_LIMIT_FOR_MMS_ON) {
							Message limitForMMSMsg = Message.obtain(mUpdateHandler, WHAT_LIMIT_FOR_MMS, VRSettings.VR_LIMIT_FOR_MMS_OFF, 0);
							limitForMMSMsg.sendToTarget();
							showToast(R.string.domestic_impossible_for_MMS);
						}
					}
					break;
				case WHAT_LIMIT_FOR_MMS:
					curQuality = VRSettings.getQuality();
					int oldLimitForMms = VRSettings.getLimitForMms();
					int newLimitForMms = msg.arg1;

					VRSettings.setLimitForMms(newLimitForMms);
					// Turning the limit from 1 to 0 while quality is 0 sends quality 1. Example:
					// limit 1, quality 0, user picks 0, so the limit is stored as 0 and quality 1
					// is sent.
					if(oldLimitForMms == VRSettings.VR_LIMIT_FOR_MMS_OFF && newLimitForMms == VRSettings.VR_LIMIT_FOR_MMS_ON && curQuality == VRSettings.VR_QUALITY_HIGH) {
						Message  qualityMsg = Message.obtain(mUpdateHandler, WHAT_RECORDING_QUALITY, VRSettings.VR_QUALITY_LOW, 0);
						qualityMsg.sendToTarget();
						showToast(R.string.domestic_quality_for_MMS);
					}
					break;
				case WHAT_CONTEXTUAL_NAME:
					int contextualNameOption = msg.arg1;
					VRSettings.setContextualName(contextualNameOption);
					// Choosing 0 offers the GPS dialog when GPS is off, whose answer comes back as
					// WHAT_GPS_SETTINGS, and disables the default name row.
					if(contextualNameOption == VRSettings.VR_CONTEXTUAL_FILENAME_ON) {
						boolean isEnabledGPS = VRUtil.isEnabledGPS(getBaseContext());
						if(!isEnabledGPS) {
							Dialog dialog = VRDialog.createGPSDialog(SettingsPreference.this, mUpdateHandler, WHAT_GPS_SETTINGS);
							dialog.show();
						}
						mDefaultName.setEnabled(false);
					}
					else
						mDefaultName.setEnabled(true);
					curQuality = VRSettings.getQuality();
					if(curQuality == VRSettings.VR_QUALITY_HIGH)
						mContextualName.setEnabled(true);
					else
						mContextualName.setEnabled(false);
					break;
				// Same as WHAT_CONTEXTUAL_NAME but without offering the GPS dialog again.
				case WHAT_GPS_SETTINGS:
					contextualNameOption = msg.arg1;
					VRSettings.setContextualName(contextualNameOption);
					if(contextualNameOption == VRSettings.VR_CONTEXTUAL_FILENAME_ON) {
						VRUtil.isEnabledGPS(getBaseContext());
						mDefaultName.setEnabled(false);
					}
					else
						mDefaultName.setEnabled(true);
					curQuality = VRSettings.getQuality();
					if(curQuality == VRSettings.VR_QUALITY_HIGH)
						mContextualName.setEnabled(true);
					else
						mContextualName.setEnabled(false);
					break;
				case WHAT_STORAGE_SETTINGS:
					break;
				case WHAT_NOISE_REJECTION:
					VRSettings.setNoiseRejection(msg.arg1, getApplicationContext());
					break;
				case WHAT_GAIN:
					VRSettings.setGain(msg.arg1);
					break;
				case WHAT_CHANNEL:
					int curChannel = VRSettings.getChannel();
					int newChannel =msg.arg1;
					int byOption = msg.arg2;

					// Nothing happens when the channel is unchanged, which stops the quality and
					// channel messages from bouncing back and forth.
					if  (curChannel != newChannel) {
						VRSettings.setChannel(newChannel);
						// Example: quality 0 to 1 with channel 0 sends (2, 1); here channel
						// becomes 2, and since the old value was 0 and arg2 is 1, contextual name
						// 1 is kept and any other value is sent as 2. The local curQuality holds
						// the contextual name here.
						if (curChannel == VRSettings.VR_CHANNEL_STEREO) {
							if(byOption == 1) {
								curQuality = VRSettings.getContextualName();
								if (curQuality != VRSettings.VR_CONTEXTUAL_FILENAME_OFF)
									curQuality = VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF;
								Message limitForMMSMsg = Message.obtain(mUpdateHandler, WHAT_CONTEXTUAL_NAME, curQuality, 0);
								limitForMMSMsg.sendToTarget();
							}
						}
						else if (newChannel == VRSettings.VR_CHANNEL_STEREO){
							curQuality  = VRSettings.getQuality();
							if(curQuality == VRSettings.VR_QUALITY_LOW){
								Message.obtain(this, WHAT_RECORDING_QUALITY, VRSettings.VR_QUALITY_HIGH, 0).sendToTarget();
							}
							if (VRUtil.hasMicInfoDialog(SettingsPreference.this)) {
								Message  micMsg = VRDialog.getMicInfoDialog(SettingsPreference.this, mUpdateHandler, byOption);
								if (micMsg != null) {
									AlertDialog dia = (AlertDialog)micMsg.obj;
									if (dia != null)
										dia.show();
								}
							}
						}
					}
					break;
				case WHAT_INTERVAL:
					int newInterval = msg.arg1;
					VRSettings.setInterval(newInterval, getApplicationContext());
					break;
			}

			// Every handled message closes the picker and refreshes summaries, including queued
			// follow-ups.
			if(mDialog != null)
				mDialog.dismiss();
			updatePreference();

			super.handleMessage(msg);
		}
	};

	/**
	 * Handles events passed on by VRIntent: some codes close the screen, some switch to internal
	 * storage, some only refresh, and one closes the open picker.
	 */
	private Handler mEventHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch(msg.what) {

				case VRConsts.BroadcastMessage.FINISH:
				case VRConsts.BroadcastMessage.LOW_BATTERY:
					finish();
					break;

				case VRConsts.BroadcastMessage.SD_UNMOUNT:
				case VRConsts.BroadcastMessage.SD_BAD_REMOVAL:
					// The storage list dialog is closed before internal storage is forced so it
					// cannot offer a choice that no longer applies.
					Dialog sdDialog = mStorage.getDialog();
					if (sdDialog != null && sdDialog.isShowing()) {
						sdDialog.dismiss();
					}
					VRSettings.setInternalStorageSelected(true);
					initializePreference();
					break;

				case VRConsts.BroadcastMessage.SD_MOUNT:
				case VRConsts.BroadcastMessage.GPS_CHANGED:
					initializePreference();
					break;

				case VRConsts.BroadcastMessage.LOCALE_CHANGED:
					if(mDialog != null && mDialog.isShowing()){
						mDialog.dismiss();
					}
					break;
			}

			super.handleMessage(msg);
		}
	};

}
