/*
 * Shows the recorder's settings as a two-line list and lets the user change each value through a
 * dialog. Tapping a row in onItemClick opens a VRDialog dialog that reports the choice to
 * mUpdateHandler as a Message: what names the setting and arg1 carries the new value. The handler
 * writes the value to VRSettings and may queue follow-up messages that keep the quality, MMS
 * limit, channel and file-name options consistent, then rebuilds the rows. mDialog holds the open
 * dialog and is shared by both handlers, which dismiss it when a value is set or when a broadcast
 * arrives through mEventHandler. VRSettings.initAppContext must run in onCreate before any row is
 * built, and the VRIntent receivers are registered and unregistered in the pairs
 * onCreate/onDestroy and onResume/onPause.
 */
package com.sec.android.app.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRDialog;

import java.util.ArrayList;
import java.util.List;

public class SettingsActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "SettingsActivity";

    // Main Settings
    private SettingsAdapter mAdapter = null;
    /**
     * Read once from whether the device can send messages when the adapter is first built, then reused on
     * every later rebuild; together with the CSC feature flag it decides whether the MMS limit row
     * is listed.
     */
    private boolean DisableMms = false;
    private static String s_beforeDefaultName;
    /**
     * The dialog most recently opened from the list. Both handlers dismiss it; the value cases of
     * mUpdateHandler also set it to null, so later isShowing checks are skipped.
     */
    Dialog mDialog;
    /**
     * Created in onCreate with mEventHandler as its target, so the broadcasts it receives arrive
     * as messages for mEventHandler.
     */
    private VRIntent mVRIntent;

    /**
     * Applies a setting chosen in a dialog. Each case reads the previous value before writing the
     * new one, because the change from old to new decides which follow-up messages are queued.
     * Follow-ups are sent with sendToTarget, so they run after this call returns, and by then the
     * settings already written here count as their previous values.
     */
    private Handler mUpdateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Message msgToSend = null;
            switch (msg.what) {

            case SettingsPreference.WHAT_RECORDING_QUALITY: { // quality option changed
                int newQualityOption = msg.arg1;
                int prevQualityOption = VRSettings.getQuality();
                int limitForMms = VRSettings.getLimitForMms();
                int fileNameOption = VRSettings.getContextualName();
                int channelOption = VRSettings.getChannel();

                // Stored first, so the initList at the end of this call greys out or re-enables
                // the Channel row for the new quality.
                VRSettings.setQuality(newQualityOption);

                // Switching from quality 0 to 1: a channel other than 1 is forced to 2 with arg2
                // 1, and that channel case then adjusts the file-name option. When the channel
                // already is 1, the file-name option is sent directly, kept at 1 or otherwise set
                // to 2. Example: 0 to 1 with channel 0 queues what 8, arg1 2, arg2 1.
                if (prevQualityOption == VRSettings.VR_QUALITY_HIGH && newQualityOption == VRSettings.VR_QUALITY_LOW) {
                    if (channelOption != VRSettings.VR_CHANNEL_MONO) {
                        msgToSend = Message.obtain(mUpdateHandler, SettingsPreference.WHAT_CHANNEL, VRSettings.VR_CHANNEL_AUTO_MONO, 1);
                        msgToSend.sendToTarget();
                    } else {
                        fileNameOption = (fileNameOption == VRSettings.VR_CONTEXTUAL_FILENAME_OFF) ? fileNameOption : VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF;
                        msgToSend = Message.obtain(mUpdateHandler, SettingsPreference.WHAT_CONTEXTUAL_NAME, fileNameOption, 0);
                        msgToSend.sendToTarget();
                    }
                } else if (prevQualityOption == VRSettings.VR_QUALITY_LOW && newQualityOption == VRSettings.VR_QUALITY_HIGH) {
                    if (channelOption == VRSettings.VR_CHANNEL_AUTO_MONO) {
                        msgToSend = Message.obtain(mUpdateHandler, SettingsPreference.WHAT_CHANNEL, VRSettings.VR_CHANNEL_STEREO, 1);
                        msgToSend.sendToTarget();
                    } else {
                        fileNameOption = (fileNameOption == VRSettings.VR_CONTEXTUAL_FILENAME_OFF) ? fileNameOption : VRSettings.VR_CONTEXTUAL_FILENAME_ON;
                        msgToSend = Message.obtain(mUpdateHandler, SettingsPreference.WHAT_CONTEXTUAL_NAME, fileNameOption, 0);
                        msgToSend.sendToTarget();
                    }

                    if (limitForMms == VRSettings.VR_LIMIT_FOR_MMS_ON) {
                        // switch the MMS limit on as well
                        int newLimitForMms = VRSettings.VR_LIMIT_FOR_MMS_OFF;
                        msgToSend = Message.obtain(mUpdateHandler, SettingsPreference.WHAT_LIMIT_FOR_MMS, newLimitForMms, 0);
                        msgToSend.sendToTarget();
                        VRUtil.showToast(SettingsActivity.this, R.string.domestic_impossible_for_MMS, Toast.LENGTH_SHORT);
                    }
                }
                break;
            }

            case SettingsPreference.WHAT_LIMIT_FOR_MMS: { // limit for MMS changed
                int quality = VRSettings.getQuality();
                int prevLimitForMms = VRSettings.getLimitForMms();
                int limitForMms = msg.arg1;
                VRSettings.setLimitForMms(limitForMms);

                // Only turning the limit off while quality is 0 forces quality to 1. Traced: limit
                // 1 to 0 with quality 0 queues what 1, arg1 1. The quality case then sees 0 to 1
                // and, with channel 0, queues channel 2, so one tap can change three settings.
                if (prevLimitForMms == VRSettings.VR_LIMIT_FOR_MMS_OFF && limitForMms == VRSettings.VR_LIMIT_FOR_MMS_ON && quality == VRSettings.VR_QUALITY_HIGH) {
                    // limit switched off: change quality as well
                    int newQuality = VRSettings.VR_QUALITY_LOW;
                    msgToSend = Message.obtain(mUpdateHandler, SettingsPreference.WHAT_RECORDING_QUALITY, newQuality, 0);
                    msgToSend.sendToTarget();
                    VRUtil.showToast(SettingsActivity.this, R.string.domestic_quality_for_MMS, Toast.LENGTH_SHORT);
                }
                break;
            }

            case SettingsPreference.WHAT_CONTEXTUAL_NAME: // file-name option follows quality and channel
                VRSettings.setContextualName(msg.arg1);
                break;

            case SettingsPreference.WHAT_NOISE_REJECTION: { // noise rejection changed
                @SuppressWarnings("unused")
                int prevNoiseRejectionValue = VRSettings.getNoiseRejection();
                int newNoiseRejectionValue = msg.arg1;
                VRSettings.setNoiseRejection(newNoiseRejectionValue, getApplicationContext());
                // The dialog is closed and cleared only after the value is stored; cases 7 and 9
                // follow the same order.
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;
            }

            case SettingsPreference.WHAT_GAIN: { // gain changed
                @SuppressWarnings("unused")
                int prevGainValue = VRSettings.getGain();
                int newGainValue = msg.arg1;
                VRSettings.setGain(newGainValue);
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;
            }

            case SettingsPreference.WHAT_INTERVAL: // skip interval changed
                VRSettings.setInterval(msg.arg1, getApplicationContext());
                if(mDialog != null && mDialog.isShowing()){
                    mDialog.dismiss();
                    mDialog = null;
                }
                break;

            case SettingsPreference.WHAT_CHANNEL: { // channel changed
                int contextualName, newChannelOption = msg.arg1;
                int prevChannelOption = VRSettings.getChannel();
                int setting_Wav_Info = msg.arg2;

                // An unchanged channel only leaves the switch; initList below still runs, so the
                // rows are refreshed anyway.
                if (prevChannelOption == newChannelOption) {
                    break;
                }
                VRSettings.setChannel(newChannelOption);

                // Leaving channel 0 adjusts the file-name option only when arg2 is 1, as it is
                // when the quality case forces channel 2.
                if (prevChannelOption == VRSettings.VR_CHANNEL_STEREO) {
                    if (setting_Wav_Info == 1) {
                        contextualName = VRSettings.getContextualName();
                        contextualName = (contextualName == VRSettings.VR_CONTEXTUAL_FILENAME_OFF) ? contextualName : VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF;
                        msgToSend = Message.obtain(mUpdateHandler, SettingsPreference.WHAT_CONTEXTUAL_NAME, contextualName, 0);
                        msgToSend.sendToTarget();
                    }
                } else if (newChannelOption == VRSettings.VR_CHANNEL_STEREO) {
                    int quality = VRSettings.getQuality();
                    if (quality == VRSettings.VR_QUALITY_LOW) {
                        msgToSend = Message.obtain(this, SettingsPreference.WHAT_RECORDING_QUALITY, VRSettings.VR_QUALITY_HIGH, 0);
                        msgToSend.sendToTarget();
                    }

                    if (VRUtil.hasMicInfoDialog(SettingsActivity.this)) {
                        msgToSend = VRDialog.getMicInfoDialog(SettingsActivity.this, mUpdateHandler,
                                setting_Wav_Info);
                        if (msgToSend != null) {
                            AlertDialog alertDialog = (AlertDialog) msgToSend.obj;
                            if (alertDialog != null) {
                                alertDialog.show();
                            }
                        }
                    }
                }
                break;
            }

            default:
                break;
            }
            // Every message rebuilds the rows from the current VRSettings values, including what
            // codes such as 3051 that reach the default branch.
            initList();
            super.handleMessage(msg);
        }
    };

    private ActionBar mActionBar = null;
    @Override
    protected void onDestroy() {
        VRLog.V(TAG, "onDestroy()");

        // Unregisters what onCreate registered through the same VRIntent; the Sip receiver is
        // handled separately in onPause.
        mVRIntent.registerBroadcastReceiversForActivity(false);
        super.onDestroy();

        VRLog.secD(TAG, "onDestroy() END");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VRLog.V(TAG, "onCreate()");

        // The window's LayoutParams are read and written back through setAttributes.
        WindowManager.LayoutParams lp = this.getWindow().getAttributes();
        this.getWindow().setAttributes(lp);

        // Must run before initList in onResume reads any VRSettings value.
        VRSettings.initAppContext(this.getApplicationContext());

        setContentView(R.layout.activity_common_listview);

        mActionBar = getActionBar();
        if(mActionBar != null) {
            mActionBar.setLogo(R.drawable.homescreen_icon_voicerec);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.show();
        }

        // Receivers registered here stay active until onDestroy and report to mEventHandler.
        mVRIntent = new VRIntent(this, mEventHandler);
        mVRIntent.registerBroadcastReceiversForActivity(true);

        super.onCreate(savedInstanceState);

        VRLog.secD(TAG, "onCreate() END");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onPause() {
        VRLog.V(TAG, "onPause()");

        // Paired with the registration in onResume, so the Sip receiver is active only between
        // onResume and onPause.
        mVRIntent.registerBroadcastReceiverSip(false);
        super.onPause();

        VRLog.secD(TAG, "onPause() END");
    }

    @Override
    protected void onResume() {
        VRLog.V(TAG, "onResume()");

        // Rows are rebuilt on every resume, so the list shows the current VRSettings values.
        initList();
        mVRIntent.registerBroadcastReceiverSip(true);

        // When the default name dialog is open and the soft keyboard was visible, the keyboard is
        // requested again for VRDialog.medit, posted on that field with a 300 ms delay.
        if (VRDialog.isShown && mVRIntent.isSipVisible && mDialog != null) {
            // show the soft keyboard again for the name edit field
            VRDialog.medit.postDelayed(new Runnable() {

                @Override
                public void run() {
                    InputMethodManager imm = (InputMethodManager) SettingsActivity.this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.showSoftInput(VRDialog.medit, 0);
                }
            }, 300);
        }

        if(mAdapter != null)
            mAdapter.notifyDataSetChanged();

        super.onResume();
        VRLog.secD(TAG, "onResume() END");

    }

    private void initList() {
        updateListItems();
    }

    /**
     * Builds the rows in a fixed order: storage, default name, quality, the optional MMS limit,
     * noise rejection, gain, channel and the optional skip interval. The first call creates the
     * adapter and binds it to the ListView. Later calls clear and refill that same adapter, so the
     * ListView keeps its adapter.
     */
    private void updateListItems() {
    	int position;
        if (mAdapter == null){
            ArrayList<SettingsItem> items = new ArrayList<SettingsItem>();
            mAdapter = new SettingsAdapter(this, 0, items);
            // Settings List
            items.add(new SettingsItem(getString(R.string.storage), VRSettings.getSelectedStorageString()));
            items.add(new SettingsItem(getString(R.string.default_name), VRSettings.getDefaultFileName()));
            items.add(new SettingsItem(getString(R.string.recording_quality), VRSettings.getQualityString()));
            // the device can send messages
            DisableMms = ((android.telephony.TelephonyManager) getSystemService(TELEPHONY_SERVICE)).isSmsCapable();
            if(!CscFeature.getInstance().getEnableStatus("CscFeature_Message_DisableMMS", false)){
                if(DisableMms){
                    items.add(new SettingsItem(getString(R.string.limit_for_MMS), VRSettings.getLimitForMmsString()));
                }
            }
            items.add(new SettingsItem(getString(R.string.noise_rejection), VRSettings.getNoiseRejectionString()));
            items.add(new SettingsItem(getString(R.string.gain), VRSettings.getGainString()));
            items.add(new SettingsItem(getString(R.string.channel), VRSettings.getChannelString()));
            // disable Channel item when quality option 1 is selected.
            int quality = VRSettings.getQuality();
            // The Channel row was just appended, so its index is size minus one: 6 with the MMS
            // row, 5 without it. With quality 1 the row is marked disabled, which greys its text
            // and blocks clicks.
            position = items.size() - 1;
            if (quality == VRSettings.VR_QUALITY_LOW) {
                mAdapter.setEnablePos(position, false);
            } else {
                mAdapter.setEnablePos(position, true);
            }

            if (VRUtil.hasCustomPlayPannel(this)) {
                items.add(new SettingsItem(getString(R.string.skip_interval), VRSettings.getIntervalString()));
            }

            // List View
            ListView lv = findViewById(R.id.listview_common);
            lv.setAdapter(mAdapter);
            lv.setOnItemClickListener(this);
        }else{
            // clear also empties the adapter's map of disabled positions, so the Channel flag must
            // be set again after refilling, as below.
            mAdapter.clear();
            // Settings List
            mAdapter.add(new SettingsItem(getString(R.string.storage), VRSettings.getSelectedStorageString()));
            mAdapter.add(new SettingsItem(getString(R.string.default_name), VRSettings.getDefaultFileName()));
            mAdapter.add(new SettingsItem(getString(R.string.recording_quality), VRSettings.getQualityString()));
            if(!CscFeature.getInstance().getEnableStatus("CscFeature_Message_DisableMMS", false)){
                if(DisableMms){
                    mAdapter.add(new SettingsItem(getString(R.string.limit_for_MMS), VRSettings.getLimitForMmsString()));
                }
            }
            mAdapter.add(new SettingsItem(getString(R.string.noise_rejection), VRSettings.getNoiseRejectionString()));
            mAdapter.add(new SettingsItem(getString(R.string.gain), VRSettings.getGainString()));
            mAdapter.add(new SettingsItem(getString(R.string.channel), VRSettings.getChannelString()));
            // disable Channel item when quality option 1 is selected.
            int quality = VRSettings.getQuality();
            // getCount counts only the rows added since clear, which gives the same Channel index
            // as the first build.
            position = mAdapter.getCount() - 1;
            if (quality == VRSettings.VR_QUALITY_LOW) {
                mAdapter.setEnablePos(position, false);
            } else {
                mAdapter.setEnablePos(position, true);
            }

            if (VRUtil.hasCustomPlayPannel(this)) {
                mAdapter.add(new SettingsItem(getString(R.string.skip_interval), VRSettings.getIntervalString()));
            }
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions are the row indexes built by updateListItems, counted as if the MMS limit row
        // were listed, and each case stores the new dialog in mDialog before showing it. Cases 4
        // to 7 pass the codes 6, 7, 8 and 9 that mUpdateHandler handles for these settings,
        // together with the current value.
        if (position >= 3 && !(DisableMms && !CscFeature.getInstance().getEnableStatus("CscFeature_Message_DisableMMS", false)))
            position++;
        switch (position) {
        case 0: // select storage
            mDialog = VRDialog.createStorageDialog(this, mUpdateHandler);
            mDialog.show();
            break;
        case 1: // choose rename mode
            // Set before the dialog is created, so onResume can tell the name dialog is open; the
            // positive button clears it again.
            VRDialog.isShown = true;
            mDialog = createDefaultNameDialog();
            if(mDialog != null){
                mDialog.show();
            }
            break;
        case 2: // select quality
            mDialog = VRDialog.createQualityDialog(this, mUpdateHandler);
            mDialog.show();
            break;
        case 3: // select limit for MMS
            mDialog = VRDialog.createLimitForMmsDialog(this, mUpdateHandler);
            mDialog.show();
            break;
        case 4: // select NoiseRejection
            mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, SettingsPreference.WHAT_NOISE_REJECTION, VRSettings.getNoiseRejection());
            mDialog.show();
            break;
        case 5: // select Gain
            mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, SettingsPreference.WHAT_GAIN, VRSettings.getGain());
            mDialog.show();
            break;
        case 6: // select Channel
            // The current channel is passed as the preset, except that channel 2 is passed as 1.
            // Example: channel 0 gives 0, channel 2 gives 1.
            int setting_Wav_Info = 1;
            if(VRSettings.getChannel() != VRSettings.VR_CHANNEL_AUTO_MONO){
                setting_Wav_Info = VRSettings.getChannel();
            }
            mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, SettingsPreference.WHAT_CHANNEL, setting_Wav_Info);
            mDialog.show();
            break;
        case 7: //select interval
            mDialog = VRDialog.createSettingsDialog(this, mUpdateHandler, SettingsPreference.WHAT_INTERVAL, VRSettings.getInterval());
            mDialog.show();
            break;
        }

    }

    /**
     * Kept across taps: a new dialog is built on the first tap, or when the previous one is no
     * longer showing.
     */
    AlertDialog mDefalutnameDialog = null;

    /**
     * Returns the default name dialog already shown, or null if VRDialog could not create it.
     * AlertDialog buttons exist only once the dialog is shown, so the positive button's listener
     * is replaced after show. The new listener keeps the dialog open unless a valid name is saved.
     */
    private AlertDialog createDefaultNameDialog(){
        boolean isSuccessCreateDialog = false;

        if(mDefalutnameDialog == null){
            mDefalutnameDialog = VRDialog.createDefaultNameDialog(this, mUpdateHandler);
        }else{
            if(!mDefalutnameDialog.isShowing()){
                mDefalutnameDialog = VRDialog.createDefaultNameDialog(this, mUpdateHandler);
                mDefalutnameDialog.show();
            }
        }

        if(mDefalutnameDialog != null){
            mDefalutnameDialog.show();
            isSuccessCreateDialog = true;
        }

        if(isSuccessCreateDialog){
            Button bt = mDefalutnameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if(bt != null){
                bt.setOnClickListener(new View.OnClickListener(){

                    @Override
                    public void onClick(View view) {
                        String defaultName = null;
                        EditText defalutEdit = VRDialog.medit;
                        // Cleared on every press, whether or not the name is accepted.
                        VRDialog.isShown = false;

                        SharedPreferences pref = getSharedPreferences("default_name", Context.MODE_PRIVATE);
                        SharedPreferences.Editor ed = pref.edit();

                        if (CscFeature.getInstance().getEnableStatus("CscFeature_VoiceRecorder_UseEnglishDefaultName")) {
                            if (defalutEdit.getText().toString().trim().length() == 0) {
                                defaultName = getString(R.string.voice_pcl);
                            } else {
                                defaultName = defalutEdit.getText().toString().trim();
                            }
                        } else {
                            if (defalutEdit.getText().toString().trim().length() == 0) {
                                defaultName = getString(R.string.voice);
                            } else {
                                defaultName = defalutEdit.getText().toString().trim();
                            }
                        }

                        // Text that is empty after trimming is rejected with a toast; nothing is
                        // stored and the dialog stays open. Otherwise the trimmed text is
                        // committed synchronously to the default_name preferences and the fixed
                        // new file name is reset. What 3051 then makes mUpdateHandler rebuild the
                        // rows, and the dialog is closed.
                        if (defalutEdit.getText().toString().trim().length() == 0) {
                            VRUtil.showToast(getApplicationContext(), R.string.empty_name, Toast.LENGTH_SHORT);
                            VRLog.V(TAG, "failed rename default name : empty name");
                        } else {
                            ed.putString("default_name", defaultName);
                            ed.commit();
                            VRUtil.setFixedNewFileName(false, "");
                            mUpdateHandler.sendEmptyMessage(VRConsts.UIUpdate.TITLE);
                            mDefalutnameDialog.dismiss();
                            VRLog.V(TAG, "success rename default name");
                        }
                    }
                });
            }
        }else{
            return null;
        }
        return mDefalutnameDialog;
    }

    /**
     * Receives messages from the receivers of VRIntent. 4051 and 4086 close the open dialog, mark
     * internal storage as selected and rebuild the rows; 4070 and 4080 finish the activity; 4020
     * and 4050 only close the dialog. Unlike the update handler, it never sets mDialog to null.
     */
    private Handler mEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case VRConsts.BroadcastMessage.SD_UNMOUNT:
            case VRConsts.BroadcastMessage.SD_BAD_REMOVAL:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                VRSettings.setInternalStorageSelected(true);
                if (mAdapter != null)
                    mAdapter.notifyDataSetChanged();
                updateListItems();
                break;
            case VRConsts.BroadcastMessage.FINISH: // finish Activity
            case VRConsts.BroadcastMessage.LOW_BATTERY:
                finish();
                break;
            case VRConsts.BroadcastMessage.LOCALE_CHANGED:
            case VRConsts.BroadcastMessage.SD_MOUNT:
                if (mDialog != null && mDialog.isShowing()) {
                    mDialog.dismiss();
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * One list row: title fills the upper label and value the lower one.
     */
    private class SettingsItem {
        public String title;
        public String value;

        public SettingsItem(String _title, String _value) {
            this.title = _title;
            this.value = _value;
        }
    }

    /**
     * Array adapter that also tracks which rows are disabled; getView inflates its own row layout
     * for every position.
     */
    private class SettingsAdapter extends ArrayAdapter<SettingsItem> {
        private ColorStateList mItemTitleColorStateList;
        private ColorStateList mItemDateColorStateList;
        /**
         * Maps a row position to its enabled state. A position that was never set counts as
         * enabled, and only the Channel row is ever switched off.
         */
        private SparseBooleanArray dimmedPos = new SparseBooleanArray();

        public SettingsAdapter(Context context, int textViewResourceId,
                List<SettingsItem> objects) {
            super(context, textViewResourceId, objects);
            mItemTitleColorStateList = context.getResources().getColorStateList(R.color.listview_item_title_color);
            mItemDateColorStateList = context.getResources().getColorStateList(R.color.listview_item_date_color);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled row is reused as it is; only a new row is inflated.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.listrow_settings_item, null);
            }

            SettingsItem item = getItem(position);

            TextView txtItemTitle = v.findViewById(R.id.listrow_settings_item_upper_label);
            TextView txtItemValue = v.findViewById(R.id.listrow_settings_item_bottom_label);

            txtItemTitle.setTextColor(mItemTitleColorStateList);
            txtItemValue.setTextColor(mItemDateColorStateList);

            txtItemTitle.setText(item.title);
            txtItemValue.setText(item.value);

            // set enable
            if (dimmedPos.get(position, true)) {
                txtItemTitle.setEnabled(true);
                txtItemValue.setEnabled(true);
            } else {
                txtItemTitle.setEnabled(false);
                txtItemValue.setEnabled(false);
            }
            return v;
        }

        @Override
        public void clear() {
            // Clears the enabled map together with the rows, since positions from the old list
            // would otherwise apply to the new rows.
            dimmedPos.clear();
            super.clear();
        }

        public void setEnablePos(int position, boolean isEnabled) {
            dimmedPos.put(position, isEnabled);
        }

        @Override
        public boolean isEnabled(int position) {
            // ListView uses this to skip clicks on disabled rows, so tapping the greyed Channel
            // row never reaches onItemClick.
            return dimmedPos.get(position, true);
        }

    }
}
