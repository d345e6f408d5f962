/*
 * Shows the recorder's settings as a two-row list, the default file name prefix and the recording
 * time, each row opening its own editing screen when tapped. Row values are read from VRSettings
 * and the adapter is rebuilt on every onResume, so a value changed in ActivityDefaultName or
 * ActivityRecordingTime shows when the user returns. A status receiver lives from onCreate to
 * onDestroy and closes the screen on the finish broadcast or low battery. A storage receiver lives
 * from onResume to onPause and closes the app when external storage is mounted or removed.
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
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class ActivitySetting extends Activity implements AdapterView.OnItemClickListener {
    private final String TAG = "ActivitySetting";
    /**
     * Set while the low-battery popup is up, so repeated battery broadcasts do not stack popups.
     */
    private boolean mPopupLowBattShow = false;
    private AlertDialog mLowBtteryPopup = null;
    private LinearLayout mRootLayout = null;

    private SettingAdapter mAdapter = null;

    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        registerStatusReceiver();
        setContentView(R.layout.vr_no_softkey_main);
        mRootLayout = findViewById(R.id.no_softkey_main);
    }

    @Override
    protected void onResume() {
        registerExternalStorageListener();
        // updateAdapter must run before initView, because initView attaches mAdapter to the list.
        updateAdapter();
        initView();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unRegisterExternalStorageListener();
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
            mLowBtteryPopup.dismiss();
        }
        super.onDestroy();
        if (mAdapter != null)
            mAdapter = null;
        unRegisterStatusReceiver();
    }

    public void updateAdapter() {
        // The order of adding fixes the positions onItemClick switches on: 0 is the default name,
        // 1 the recording time.
        ArrayList<SettingItem> arrayList = new ArrayList<SettingItem>();
        arrayList.add(new SettingItem(getString(R.string.Default_name), VRSettings.getVRSettings(this)
                .getFilePrefix()));
        arrayList.add(new SettingItem(getString(R.string.Recording_time), VRSettings.getVRSettings(this)
                .getRecordTimeString()));

        mAdapter = new SettingAdapter(this, arrayList);
    }

    private void initView() {
        // Called on each resume, so the list gets the fresh adapter and its click listener again.
        final ListView list = mRootLayout.findViewById(R.id.no_softkey_main_list);
        list.setClickable(true);
        list.setItemsCanFocus(false);
        list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        list.setAdapter(mAdapter);

        list.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Any position other than 0 or 1 does nothing.
        switch (position) {
        case 0:
            startActivity(new Intent(this, ActivityDefaultName.class));
            break;

        case 1:
            startActivity(new Intent(this, ActivityRecordingTime.class));
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean result;
        switch (keyCode) {
        // Back closes this screen directly and reports the key as handled.
        case KeyEvent.KEYCODE_BACK:
            finish();
            result = true;
            break;
        default:
            result = super.onKeyDown(keyCode, event);
            break;
        }
        return result;
    }

    public void checkLowBattery() {
        try {
            // A false result from VRUtil.batteryCheck shows the popup; an IOException is only
            // printed.
            if (!VRUtil.batteryCheck())
                popupLowBattery(this);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void popupLowBattery(Activity activity) {
        if (!mPopupLowBattShow) {
            mPopupLowBattShow = true;
            AlertDialog.Builder popup = new AlertDialog.Builder(this);
            popup.setMessage(R.string.low_batt_msg);
            // Confirming or cancelling the popup sends the destroy broadcast, closes this screen
            // and clears the flag.
            popup.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    VRIntent.sendDestroyBroadcast(ActivitySetting.this);
                    finish();
                    mPopupLowBattShow = false;
                }
            });
            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VRIntent.sendDestroyBroadcast(ActivitySetting.this);
                    finish();
                    mPopupLowBattShow = false;
                }
            });
            mLowBtteryPopup = popup.create();
            mLowBtteryPopup.show();
        }
    }

    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
        // Only senders holding RECORDER_CALLBACK_PERMISSION can deliver to this receiver.
        registerReceiver(mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
    }

    public void unRegisterStatusReceiver() {
        if (mStatusReceiver != null) {
            unregisterReceiver(mStatusReceiver);
            // Clearing the field makes a second call do nothing.
            mStatusReceiver = null;
        }
    }

    private BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                checkLowBattery();
            } else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")) {
                finish();
            }
        }
    };

    /**
     * Built once with the activity, registered on each resume and unregistered on each pause.
     */
    private BroadcastReceiver mSDCardMountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                    || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
                // Internal storage becomes the selected storage before the destroy broadcast tells
                // other screens to close.
                VRSettings.getVRSettings(ActivitySetting.this).setInternalStorageSelected(true);
                VRIntent.sendDestroyBroadcast(ActivitySetting.this);
                finish();
            } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                // Mounting also closes the app, after a toast naming it.
                Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
                String app = context.getString(R.string.app_name);
                String str = context.getString(R.string.sd_card_inserted_app_destroy, app);
                Toast.makeText(ActivitySetting.this, str, Toast.LENGTH_SHORT).show();
                VRIntent.sendDestroyBroadcast(ActivitySetting.this);
                finish();
            }
        }
    };

    private void registerExternalStorageListener() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media broadcasts carry a file: data URI; without this scheme the filter would not match
        // them.
        iFilter.addDataScheme("file");

        registerReceiver(mSDCardMountReceiver, iFilter);
    }

    private void unRegisterExternalStorageListener() {
        if (mSDCardMountReceiver != null)
            unregisterReceiver(mSDCardMountReceiver);
    }

    /**
     * Title and value pair shown in one settings row.
     */
    class SettingItem {
        private String Title;
        private String Item;

        public SettingItem(String _Title, String _Item) {
            Title = _Title;
            Item = _Item;
        }

        public String getTitle() {
            return Title;
        }

        public String getItem() {
            return Item;
        }
    }

    /**
     * The resource id 0 passed to super is never used to inflate, because getView inflates
     * vr_setting_row itself.
     */
    private class SettingAdapter extends ArrayAdapter<SettingItem> {

        public SettingAdapter(Context context, ArrayList<SettingItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;

            // A recycled row is reused as is; only its two labels are rewritten below.
            if (v == null) {
                LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = inflater.inflate(R.layout.vr_setting_row, null);
            }

            SettingItem item = getItem(position);

            TextView settingItem = v.findViewById(R.id.topLabel);
            TextView settingValue = v.findViewById(R.id.bottomLabel);

            // The top label gets the setting title and the bottom label its current value.
            settingItem.setText(item.getTitle());
            settingValue.setText(item.getItem());

            return v;
        }
    }
}
