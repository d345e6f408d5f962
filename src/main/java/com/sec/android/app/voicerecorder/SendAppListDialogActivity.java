/*
 * Shows a dialog listing the activities that accept audio shares, then passes the chosen recording
 * or recordings to the activity the user picks. onCreate asks the package manager for SEND and
 * SEND_MULTIPLE handlers and collects them in mShareAppList. It removes entries with a repeated
 * class name into mDisplayAppList, then shows dialog 2 built from that display list. Tapping a row
 * stores the matching entry in mShareInfo. It then either sends the recording named by the
 * launching intent (mode 10) or opens a picker, whose result onActivityResult routes by request
 * code to singleSend or multipleSend. Low battery, a finish broadcast, storage mount changes and
 * changes to the external audio table all close the activity.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SendAppListDialogActivity extends Activity {
    /**
     * Holds every entry from both the SEND and SEND_MULTIPLE queries, so one activity can appear
     * twice; mShareListener scans it to gather all filters of the chosen app.
     */
    private List<ResolveInfo> mShareAppList;
    /**
     * Holds mShareAppList with repeated class names removed; its order matches the dialog rows, so
     * the clicked position indexes it directly.
     */
    private List<ResolveInfo> mDisplayAppList;
    /**
     * Holds the entry picked in the dialog; singleSend and multipleSend take their target
     * component from it, so they are only reached after a row click.
     */
    private ResolveInfo mShareInfo;
    private Context mContext;

    private String file = null;
    /**
     * Read from the "mode" extra in onCreate, defaulting to 11; 10 means the recording is already
     * known and no picker is shown.
     */
    private int mode = -1;
    /**
     * Recording id from the "id" extra, -1 when absent; replaced by the picker's returned id for
     * request code 10.
     */
    private long mId;
    /**
     * Guards popupLowBattery so that repeated battery broadcasts raise at most one popup at a
     * time; the popup's buttons reset it.
     */
    private boolean mPopupLowBattShow = false;
    private AlertDialog mLowBtteryPopup = null;
    /**
     * Cached so onCreateDialog returns the same dialog on every later call, whatever id is passed.
     */
    private Dialog mDialog = null;
    private BroadcastReceiver mSDCardMountCheckReceiver = null;
    private Handler mObserverHandler = new Handler();
    private ContentObserver mObserver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before anything else and unregistered in onDestroy, so battery and finish
        // broadcasts are handled for the whole life of the activity.
        registerStatusReceiver();
        // Window features must be requested before setContentView, so this order is required.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.send_list_dialog_body);
        mContext = getBaseContext();

        // Fills mDisplayAppList, which onCreateDialog reads, so it has to run before showDialog.
        setSendIntentList();
        showDialog(2);

        // Finishes the activity when a search UI is dismissed, in line with the search-key
        // handling in the dialog.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
        // The extras are read after the dialog is shown; they are used only once a row is clicked.
        Intent i = getIntent();
        file = i.getStringExtra("file");
        mode = i.getIntExtra("mode", 11);
        mId = i.getLongExtra("id", -1L);
        registerMediaChangeReceiver();
        Log.v("SendAppListDialogActivity", "onCreate X");
    }
    
    @Override
    protected void onResume() {
        // The storage receiver is added here and removed in onPause, so mount events act only
        // while the activity is in the foreground.
        registerExternalStorageListener();
        super.onResume();
    }

    @Override
    protected void onPause() {
        unRegisterExternalStorageListener();
        super.onPause();
    }
    
    @Override 
    public void onDestroy() {
        // Closes a visible low-battery popup so its window does not outlive the activity.
        if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
            mLowBtteryPopup.dismiss();
        }
        super.onDestroy();
        unRegisterStatusReceiver();
        unRegisterMediaChangeReceiver();
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // Once built, the cached dialog is returned for any id.
        if (mDialog != null) {
            return mDialog;
        }

        switch (id) {
            case 2:
                AlertDialog.Builder dialog = new AlertDialog.Builder(this);
                PackageManager pm = getPackageManager();
                ArrayList<SendAppItem> mList = new ArrayList<SendAppItem>();

                dialog.setTitle(R.string.share);
                // One row per display entry in the same order, so the index given to
                // mShareListener maps back to mDisplayAppList.
                for (int index = 0; index < mDisplayAppList.size(); index++) {
                    ResolveInfo info = mDisplayAppList.get(index);
                    mList.add(new SendAppItem(info.loadIcon(pm), info.loadLabel(pm).toString()));
                }

                SendAppListAdapter adapter = new SendAppListAdapter(SendAppListDialogActivity.this, mList);
                dialog.setAdapter(adapter, mShareListener);
                // Cancelling the list ends the activity, since nothing else is on screen.
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialogInterface) {
                        finish();
                    }
                });
                
                // The search key closes the list
                dialog.setOnKeyListener( new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialogInterface, int keyCode,
							KeyEvent event) {
					
						if(keyCode == KeyEvent.KEYCODE_SEARCH)
							finish();
						
						// Returning false lets the dialog handle the key as usual after finish is
						// requested.
						return false;
						
					}
                	
                });
                
                mDialog = dialog.create();
                return mDialog;
        }
        return null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            // The menu key closes the activity; the event still goes on to the superclass.
            case KeyEvent.KEYCODE_MENU:
                finish();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    /**
     * Handles a row tap. It gathers every mShareAppList entry with the same package and class as
     * the tapped row, because the two queries yield separate entries for one activity. It then
     * records which of SEND and SEND_MULTIPLE their filters declare. Example: an app found by both
     * queries sets isSend and isSendMulti, which opens the multi picker under request code 12.
     */
    DialogInterface.OnClickListener mShareListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {
            ResolveInfo info = mDisplayAppList.get(which);
            List<ResolveInfo> rList = new ArrayList<ResolveInfo>();
            Boolean isSend = false;
            Boolean isSendMulti = false;

            for (ResolveInfo rinfo : mShareAppList) {
                if (rinfo.activityInfo.name.equals(info.activityInfo.name) && rinfo.activityInfo.packageName.equals(info.activityInfo.packageName)) {
                    rList.add(rinfo);
                }
            }
            // The first matching entry becomes the target component for the send methods.
            mShareInfo = rList.get(0);

            String type = "audio/amr";
            for (int index = 0; index < rList.size(); index++) {
                ResolveInfo rinfo = rList.get(index);

                // Each entry carries its matched filter because the queries asked for
                // GET_RESOLVED_FILTER.
                for (int inner = 0; inner < rinfo.filter.countActions(); inner++) {
                    if (rinfo.filter.getAction(inner).equals(Intent.ACTION_SEND)) {
                        type = getSetOfMimeType(rinfo, type);
                        isSend = true;
                    }
                    if (rinfo.filter.getAction(inner).equals(Intent.ACTION_SEND_MULTIPLE)) {
                        type = getSetOfMimeType(rinfo, type);
                        isSendMulti = true;
                    }
                }
            }

            // In mode 10 the launching intent already names one recording, so it is sent at once
            // with no picker.
            if (mode == 10) {
                singleSend(mId);
                finish();
            } else {
                // Both actions lead to the multi picker under code 12, where the result count
                // decides the send style. SEND alone uses the single picker under code 10.
                // SEND_MULTIPLE alone uses the multi picker under code 11, which always ends in
                // multipleSend.
                if (isSend && isSendMulti) {
                    Intent intent = new Intent(SendAppListDialogActivity.this, ActivityVoiceMultiShare.class);
                    startActivityForResult(intent, 12);
                } else if (isSend && !isSendMulti) {
                    Intent intent = new Intent(SendAppListDialogActivity.this, ActivityVoiceSingleShare.class);
                    startActivityForResult(intent, 10);
                } else if (!isSend && isSendMulti) {
                    Intent intent = new Intent(SendAppListDialogActivity.this, ActivityVoiceMultiShare.class);
                    startActivityForResult(intent, 11);
                } else {
                    Log.e("SendAppListDialogActivity", "SendAppListDialogActivity : There is no action");
                }
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than OK, such as a cancelled picker, ends the activity without sending.
        if (resultCode != Activity.RESULT_OK) {
            Log.i("SendAppListDialogActivity", "onActivityResult - resultCode = " + resultCode);
            finish();
            return;
        }

        // These request codes are the ones chosen in mShareListener.
        if (requestCode == 10) {
            mId = data.getLongExtra("id", -1L);
            singleSend(mId);
        } else if (requestCode == 11) {
            String[] selectedFiles = data.getStringArrayExtra("FILE");
            long[] selectedIds = data.getLongArrayExtra("ID");
            multipleSend(selectedIds, selectedFiles);
        } else if (requestCode == 12) {
            String[] selectedFiles = data.getStringArrayExtra("FILE");
            long[] selectedIds = data.getLongArrayExtra("ID");
            // Code 12 means the app takes both actions. More than one selection uses
            // SEND_MULTIPLE, exactly one uses SEND with that id, and none ends the activity
            // without sending.
            if (selectedIds.length > 1) {
                multipleSend(selectedIds, selectedFiles);
            } else if (selectedIds.length == 1) {
                singleSend(selectedIds[0]);
            } else {
                Log.e("SendAppListDialogActivity", "onActivityResult - There is no selected files");
                finish();
                return;
            }
        }
        // The activity closes after each completed send path.
        finish();
    }

    private String getSetOfMimeType(ResolveInfo rinfo, String type) {
        for (int InnerIdx = 0; InnerIdx < rinfo.filter.countDataTypes(); InnerIdx++) {
            if (type == null)
                type = makeMIMEType(rinfo.filter.getDataType(InnerIdx));
            else {
                type = type.concat(";");
                type = type.concat(makeMIMEType(rinfo.filter.getDataType(InnerIdx)));
            }

        }
        return type;
    }

    private String makeMIMEType(String type) {
        if (type.indexOf('/') < 0)
            return type.concat("/*");
        return type;
    }

    /**
     * Falls back to a file URI built from the "file" extra only when getContentURI returns null.
     * That happens when no row matches or the query throws.
     */
    private void singleSend(long mId) {
        Uri mUri = getContentURI(mId);
        if (mUri == null && file != null) {
            mUri = Uri.fromFile(new File(file));
        }
        Intent intent = new Intent(android.content.Intent.ACTION_SEND);
        // The type is fixed at "audio/amr" whatever the target's filter declares.
        intent.setType("audio/amr");
        intent.putExtra(Intent.EXTRA_STREAM, mUri);
        // Naming the component explicitly sends the intent straight to the chosen app instead of
        // through a chooser.
        intent.setComponent(new ComponentName(mShareInfo.activityInfo.packageName, mShareInfo.activityInfo.name));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // A missing target is only logged; onActivityResult and mShareListener still finish
            // afterwards.
            Log.e("SendAppListDialog", "singleSend() - activity not found!", e);
        }
    }

    /**
     * Resolves each id to a content URI, skips ids with no row, and sends all found URIs in one
     * SEND_MULTIPLE intent to the chosen component. The file array is read only for logging,
     * indexed in step with mId.
     */
    private void multipleSend(long[] mId, String[] file) {
        Uri uri = null;
        Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Parcelable> imageUris = new ArrayList<Parcelable>();

        intent.setType("audio/amr");

        int len = mId.length;
        StringBuilder strBuilder = new StringBuilder();
        for (int idx = 0; idx < len; idx++) {
            uri = getContentURI(mId[idx]);
            if (uri != null) {
                imageUris.add(uri);
            }
            // The builder is reused each pass; resetting the length clears the previous log line.
            strBuilder.setLength(0);
            strBuilder.append("multipleSend : selected file - ").append(file[idx]);
            strBuilder.append(" Uri =").append(uri);
            Log.i("SendAppListDialogActivity", strBuilder.toString());
        }

        // When no id resolves, nothing is sent; the caller still finishes the activity.
        if (imageUris.size() == 0) {
            Log.e("SendAppListDialogActivity", "multipleSend : selected list is empty!!");
            return;
        }

        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, imageUris);
        intent.setComponent(new ComponentName(mShareInfo.activityInfo.packageName, mShareInfo.activityInfo.name));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            Log.e("SendAppListDialogActivity", "multipleSend() - activity not found!", e);
        }
    }

    /**
     * Looks the id up in the external audio table. No matching row or any exception yields null.
     */
    private Uri getContentURI(long id) {
        int audioId = 0;
        Uri uri = null;
        String where = null;
        Cursor c = null;
        Log.v("SendAppListDialogActivity", "file =" + file);
        where = "";
        where += MediaStore.Audio.Media._ID + "=" + id;
        try {
            final ContentResolver cr = getContentResolver();
            c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, null);

            if (c != null) {
                if (c.getCount() > 0) {
                    c.moveToFirst();
                    audioId = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                    Log.v("SendAppListDialogActivity", "getContentURI : mId" + this.mId);
                    // The URI is built from the id read back from the row, under the external
                    // audio media path.
                    uri = Uri.parse("content://media/external/audio/media/" + audioId);
                }
                c.close();
            } else {
                Log.v("SendAppListDialogActivity", "getContentURI : c is null");
            }

            if (uri != null) {
                Log.v("SendAppListDialogActivity", uri.toString());
            }

        } catch (Exception e) {
            Log.v("SendAppListDialogActivity", "URI is null");
            uri = null;
        }
        return uri;
    }

    private void setSendIntentList() {
        List<ResolveInfo> listResolveInfo;
        listResolveInfo = getResolveInfo(Intent.ACTION_SEND, "audio/*");
        addList(listResolveInfo);
        if (mShareAppList.size() == 0)
            Log.v("SendAppListDialogActivity", "setSendIntentList : SendMenu - No Intent => SEND");

        listResolveInfo = getResolveInfo(Intent.ACTION_SEND_MULTIPLE, "audio/*");
        addList(listResolveInfo);
        if (mShareAppList.size() == 0)
            Log.v("SendAppListDialogActivity", "setSendIntentList : SendMenu - No Intent");
        setDisplayedList();
    }

    private List<ResolveInfo> getResolveInfo(String mAction, String mimeType) {
        PackageManager mPackageManager = mContext.getPackageManager();
        List<ResolveInfo> listResolveInfo;
        Intent querIntent = new Intent();
        querIntent.setAction(mAction);
        querIntent.setType(mimeType);
        querIntent.addCategory(Intent.CATEGORY_DEFAULT);
        // GET_RESOLVED_FILTER makes each entry carry the filter that matched, which mShareListener
        // reads; MATCH_DEFAULT_ONLY keeps only activities that can be started implicitly with
        // CATEGORY_DEFAULT.
        listResolveInfo = mPackageManager.queryIntentActivities(querIntent, PackageManager.GET_RESOLVED_FILTER
                | PackageManager.GET_INTENT_FILTERS | PackageManager.MATCH_DEFAULT_ONLY);
        return listResolveInfo;
    }

    /**
     * The first call adopts the given list itself as mShareAppList; later calls append their
     * entries to that same list.
     */
    private void addList(List<ResolveInfo> listResolveInfo) {
        if (mShareAppList == null) {
            mShareAppList = listResolveInfo;
        } else {
            for (int i = 0; i < listResolveInfo.size(); i++) {
                mShareAppList.add(listResolveInfo.get(i));
            }
        }
    }

    private void setDisplayedList() {
        final String garlicVoiceNote = "com.sec.android.app.dlna.ui.AddinActivity";
        mDisplayAppList = new ArrayList<ResolveInfo>();

        for (int i = 0; i < mShareAppList.size(); i++) {
            // Keeps the first entry for each class name and drops the activity whose class equals
            // garlicVoiceNote. Example: an app found by both queries is listed once.
            if (!isExistedApp(mDisplayAppList, mShareAppList.get(i)) && !garlicVoiceNote.equals(mShareAppList.get(i).activityInfo.name)) {
                mDisplayAppList.add(mShareAppList.get(i));
            }
        }
    }

    /**
     * Compares only the activity class name, not the package, so two packages with the same class
     * name collapse to one row.
     */
    private boolean isExistedApp(List<ResolveInfo> mAppList, ResolveInfo listInfo) {

        boolean boExistedApp = false;
        for (ResolveInfo info : mAppList) {
            if (info.activityInfo.name.equals(listInfo.activityInfo.name)) {
                boExistedApp = true;
                break;
            }
        }
        return boExistedApp;
    }

    /**
     * Runs on every battery broadcast. A false result from VRUtil.batteryCheck opens the popup; an
     * IOException is printed and no popup appears.
     */
    public void checkLowBattery() {
        try {
            boolean batteryCheck = VRUtil.batteryCheck();
            if (!batteryCheck) {
                popupLowBattery(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both OK and cancel send the destroy broadcast, finish, and clear the flag.
     */
    private void popupLowBattery(Activity activity) {
        if (!mPopupLowBattShow) {
            mPopupLowBattShow = true;
            AlertDialog.Builder popup = new AlertDialog.Builder(this);
            popup.setMessage(R.string.low_batt_msg);
            popup.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    VRIntent.sendDestroyBroadcast(SendAppListDialogActivity.this);
                    finish();
                    mPopupLowBattShow = false;
                }
            });
            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog) {
                    VRIntent.sendDestroyBroadcast(SendAppListDialogActivity.this);
                    finish();
                    mPopupLowBattShow = false;
                }
            });

            mLowBtteryPopup = popup.create();
            mLowBtteryPopup.show();
        }
    }

    /**
     * Icon and label of one dialog row, loaded once in onCreateDialog.
     */
    class SendAppItem {
        private Drawable mAppIcon;
        private String mAppName;

        public SendAppItem(Drawable appicon, String appname) {
            mAppIcon = appicon;
            mAppName = appname;
        }

        public Drawable getAppIcon() {
            return mAppIcon;
        }

        public String getAppName() {
            return mAppName;
        }
    }

    /**
     * Passes resource id 0 to the superclass and inflates its own row layout in getView, so the
     * superclass layout is never used.
     */
    private class SendAppListAdapter extends ArrayAdapter<SendAppItem> {
        public SendAppListAdapter(Context context, ArrayList<SendAppItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // A recycled convertView is reused; missing icon or text views are skipped rather than
            // set.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.send_list_dialog_row_item, null);
            }

            SendAppItem ti = getItem(position);
            if (ti != null) {
                ImageView appicon = v.findViewById(R.id.appicon);
                TextView appname = v.findViewById(R.id.apptext);
                if (appicon != null) {
                    appicon.setImageDrawable(ti.getAppIcon());
                }
                if (appname != null) {
                    appname.setText(ti.getAppName());
                }
            }
            return v;
        }
    }

    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
        // Passing a broadcast permission means only senders holding that permission reach this
        // receiver.
        registerReceiver(mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
    }

    public void unRegisterStatusReceiver() {
        if (mStatusReceiver != null) {
            unregisterReceiver(mStatusReceiver);
        }
    }

    /**
     * Battery updates trigger the low-battery check; the finish broadcast closes this activity.
     */
    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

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

    /** Closes the recorder when external storage is removed or inserted. */
    private void registerExternalStorageListener() {
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        // Media mount broadcasts carry a file: data URI, so without this scheme the filter would
        // match none of them.
        iFilter.addDataScheme("file");

        mSDCardMountCheckReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Removal sets internal storage as selected in the settings, then sends the
                // destroy broadcast and finishes. Insertion shows a toast and then shuts down the
                // same way.
                if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                        || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                        || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                    Log.v("SendAppListDialogActivity", "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
                    VRSettings.getVRSettings(SendAppListDialogActivity.this).setInternalStorageSelected(true);
                    VRIntent.sendDestroyBroadcast(SendAppListDialogActivity.this);
                    finish();

                } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                    Log.v("SendAppListDialogActivity", "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
                    String app_name = context.getString(R.string.app_name);
                    String message = context.getString(R.string.sd_card_inserted_app_destroy, app_name);
                    Toast.makeText(SendAppListDialogActivity.this, message, Toast.LENGTH_SHORT).show();
                    VRIntent.sendDestroyBroadcast(SendAppListDialogActivity.this);
                    finish();
                }
            }
        };
        registerReceiver(mSDCardMountCheckReceiver, iFilter);
    }

    private void unRegisterExternalStorageListener() {
        if (mSDCardMountCheckReceiver != null) {
            unregisterReceiver(mSDCardMountCheckReceiver);
            // Cleared so a later call with no new registration does nothing.
            mSDCardMountCheckReceiver = null;
        }
    }

    private void registerMediaChangeReceiver() {
        Log.d("SendAppListDialogActivity", "registerMediaChangeReceiver E");
        // Any change reported on the external audio table closes the activity; with
        // notifyForDescendants false, only changes notified on that URI or its ancestors count.
        mObserver = new ContentObserver(mObserverHandler) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d("SendAppListDialogActivity", "registerMediaChangeReceiver - onChange");
                finish();
            }
        };
        Uri uriAudio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        final ContentResolver cr = mContext.getContentResolver();
        cr.registerContentObserver(uriAudio, false, mObserver);
    }

    private void unRegisterMediaChangeReceiver() {
        final ContentResolver cr = mContext.getContentResolver();
        Log.d("SendAppListDialogActivity", "unRgisterMediaChangeReceiver; mObserver =  " + mObserver);
        if (mObserver != null)
            cr.unregisterContentObserver(mObserver);
    }
}
