/*
 * Lets the user pick an app to upload or download a voice recording, then hands the recording's
 * media URI to that app. onCreate reads the extras and the menu item type, asks the package
 * manager for activities that handle the matching custom action for audio, and builds a
 * de-duplicated, label-sorted list that onCreateDialog shows as a dialog. Tapping an entry stores
 * the chosen activity in the static mShareInfo and in shared preferences, then either sends at
 * once or opens a multi-selection activity. The static singleSend and multipleSend read the static
 * strItemType and mShareInfo, so this activity must have set them first. If no app matches, a
 * system chooser is shown instead and the activity closes.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceListOptionUpDownAppListActivity extends Activity {

    private static final String TAG = "VoiceListOptionUpDownAppListActivity";
    /**
     * Request code for the multi-selection activity when uploading; MULTIPLE_DOWNLOAD plays the
     * same role for downloading.
     */
    private static final int MULTIPLE_UPLOAD = 13;
    private static final int MULTIPLE_DOWNLOAD = 14;
    /**
     * Used both as the "mode" value that means send immediately and as the request code for the
     * single-selection activity.
     */
    private static final int SINGLE_SEND = 10;
    private static final int DIALOG_SEND_APPLIST = 2;
    private static final String EXTRAS_UPLOAD = "upload";
    private static final String EXTRAS_DOWNLOAD = "download";
    /**
     * Static so that singleSend and multipleSend, which have no instance, can pick the upload or
     * download action; every new instance overwrites it in onCreate.
     */
    private static String strItemType = "";

    /**
     * Path from the "file" extra; singleSend falls back to a file URI built from it when no
     * content URI is available.
     */
    private String mFile = null;
    /**
     * Defaults to 11 when the "mode" extra is missing; only the SINGLE_SEND value changes
     * behaviour.
     */
    private int mMode = -1;
    /**
     * MediaStore _ID of the recording, or -1 when the extra is absent; it is used to look up the
     * MIME type and the content URI.
     */
    private long mId;
    /**
     * Cached so that onCreateDialog returns the same instance on every later call, whatever id it
     * is given.
     */
    private Dialog mDialog = null;
    /**
     * Last chosen target activity; the static send methods prefer it and fall back to the saved
     * preferences only when it is null.
     */
    public static ResolveInfo mShareInfo;
    private Context mContext;
    /**
     * The position a user taps in the dialog indexes this list, so it must stay in step with the
     * adapter rows; onCreateDialog removes entries from it for the same reason.
     */
    private List<ResolveInfo> mDisplayedAppList;
    /**
     * Raw query result, which can hold several ResolveInfo entries for one activity, one for each
     * matching intent filter.
     */
    private List<ResolveInfo> mSharableAppList;
    private VRIntent mVRIntent;

    /**
     * Receives events from the broadcast receivers that VRIntent registers; any of the listed
     * codes closes the activity, and any other code is ignored.
     */
    private Handler mEventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VRConsts.BroadcastMessage.SD_MOUNT:
                case VRConsts.BroadcastMessage.SD_UNMOUNT:
                case VRConsts.BroadcastMessage.MEDIA_SCANNING:
                case VRConsts.BroadcastMessage.FINISH:
                case VRConsts.BroadcastMessage.LOW_BATTERY:
                case VRConsts.BroadcastMessage.FILE_DELETE:
                    finish();
                    break;
                default:
            }

            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VRLog.V(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        mFile = intent.getStringExtra("file");
        mMode = intent.getIntExtra("mode", 11);
        mId = intent.getLongExtra("id", -1);
        strItemType = getIntent().getStringExtra("MENU_ITEM_TYPE");

        setContentView(R.layout.activity_voice_list_option_share_app_list);
        mContext = getBaseContext();

        strItemType = getIntent().getStringExtra("MENU_ITEM_TYPE");

        // The lists must be built before showDialog, since onCreateDialog iterates
        // mDisplayedAppList to build the rows.
        if (strItemType != null && strItemType.equals("download")) {
            setDownloadIntentList();
        } else if (strItemType != null && strItemType.equals("upload")) {
            setUploadIntentList();
        }

        showDialog(DIALOG_SEND_APPLIST);

        // Receivers are registered here and unregistered in onDestroy, so the handler can close
        // the activity while it exists.
        mVRIntent = new VRIntent(this, mEventHandler);
        mVRIntent.registerBroadcastReceiversForActivity(true);
        VRLog.secD(TAG, "onCreate() END");
    }

    @Override
    protected void onResume() {
        VRLog.V(TAG, "onResume()");
        super.onResume();

        // we need to decide the call of finish() of this activity
        // depending on the existence of any voice memo file.
        Cursor cursor = null;
        // Stays 0 when the query throws or returns null, so a failed query also finishes the
        // activity.
        int count = 0;
        final StringBuilder where = VRUtil.getListQuery();
        String selection = where.toString();
        try {
            cursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null,
                    "date_modified DESC");
            if (cursor != null && !cursor.isClosed()) {
                count = cursor.getCount();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        if (count == 0) {
            finish();
        }

        VRLog.secD(TAG, "onResume() END");
    }

    @Override
    public void onDestroy() {
        VRLog.V(TAG, "onDestroy()");
        // Balances the registration in onCreate; onCreate always sets mVRIntent, so it is not null
        // here.
        mVRIntent.registerBroadcastReceiversForActivity(false);
        super.onDestroy();
        VRLog.secD(TAG, "onDestroy() END");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        VRLog.V(TAG, "onCreateDialog()");
        Dialog dialog;
        if (mDialog != null) {
            dialog = mDialog;
        } else {
            switch (id) {
                case DIALOG_SEND_APPLIST:
                    VRLog.D(TAG, "DIALOG_SEND_APPLIST");

                    final AlertDialog.Builder sendAppListAlertDialog = new AlertDialog.Builder(this);
                    PackageManager pm = getPackageManager();

                    ArrayList<SendAppItem> arrayList = new ArrayList<SendAppItem>();
                    if (strItemType != null && strItemType.equals("download")) {
                        sendAppListAlertDialog.setTitle(R.string.download);
                    } else if (strItemType != null && strItemType.equals("upload")) {
                        sendAppListAlertDialog.setTitle(R.string.upload);
                    }

                    // Looks up the recording's MIME type by _ID; only an exact "audio/3gpp" value
                    // sets the flag, and a missing row leaves it false.
                    boolean mIsFile3gpp = false;
                    String where = MediaStore.Audio.Media._ID + "=" + mId;
                    Cursor c;

                    c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            null, where, null, null);

                    if (c != null) {
                        if (c.moveToFirst()) {
                            String mimeType = c.getString(c
                                    .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));

                            if (mimeType.equals("audio/3gpp")) {
                                mIsFile3gpp = true;
                            }
                        }
                        c.close();
                    }

                    // The listed messaging packages are dropped for 3gpp recordings. remove(i--)
                    // keeps the index on the next element: for [A, M, B] with M dropped at i=1, i
                    // drops to 0 and then rises to 1, which is now B.
                    for (int i = 0; i < mDisplayedAppList.size(); i++) {
                        ResolveInfo resolveInfo = mDisplayedAppList.get(i);

                        if (mIsFile3gpp
                                && (resolveInfo.activityInfo.packageName.equals("com.android.mms")
                                        || resolveInfo.activityInfo.packageName.equals("com.sec.mms")
                                        || resolveInfo.activityInfo.packageName
                                                .equals("com.sec.android.mms.kor"))) {
                            // Removing from mDisplayedAppList as well as skipping the row keeps
                            // dialog positions equal to list indexes for mShareListener.
                            mDisplayedAppList.remove(i--);
                            continue;
                        }

                        arrayList.add((new SendAppItem(resolveInfo.loadIcon(pm), resolveInfo
                                .loadLabel(pm).toString())));
                    }

                    // An empty list goes to the chooser branch instead of showing an empty dialog.
                    if (!arrayList.isEmpty()) {
                        SendAppListAdapter sendAppListAdapter = new SendAppListAdapter(this,
                                arrayList);
                        sendAppListAlertDialog.setAdapter(sendAppListAdapter, mShareListener);

                        // Consumes the search key so it cannot start a search over the dialog;
                        // every other key passes through.
                        sendAppListAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean result = false;
                                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                                    result = true;
                                }
                                return result;
                            }
                        });
                        sendAppListAlertDialog.setNegativeButton(R.string.cancel,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int arg1) {
                                        dialog.cancel();
                                    }
                                });
                        // Both the Cancel button and the back key cancel the dialog, and
                        // cancelling closes the whole activity.
                        sendAppListAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                finish();
                            }
                        });
                        this.mDialog = sendAppListAlertDialog.create();
                        dialog = this.mDialog;
                    } else {
                        // With no matching app, the system chooser is opened for the same action
                        // and this activity closes.
                        Intent i = new Intent();
                        String title = null;
                        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // title is still null here, so the query extra carries null; title is only
                        // assigned later, for the chooser.
                        i.putExtra(SearchManager.QUERY, title);
                        i.putExtra(MediaStore.EXTRA_MEDIA_FOCUS, "audio/notused");
                        if (strItemType != null && strItemType.equals("download")) {
                            i.setAction("Intent.ACTION_DOWNLOAD_CONTENT");
                            title = getString(R.string.download);
                        } else if (strItemType != null && strItemType.equals("upload")) {
                            i.setAction("Intent.ACTION_UPLOAD_CONTENT");
                            title = getString(R.string.upload);
                        }
                        startActivity(Intent.createChooser(i, title));
                        finish();
                        // Returning null means showDialog has nothing to show; finish() has
                        // already been called.
                        dialog = null;
                    }
                    break;

                default:
                    dialog = null;
                    break;
            }
        }
        return dialog;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        if (resultCode == RESULT_OK) {
            if (requestCode == SINGLE_SEND) {
                mId = intent.getLongExtra("id", -1);
                singleSend(getApplicationContext(), mId, mFile);
            }
            finish();
        } else {
            VRLog.I(TAG, "onActivityResult - resultCode = " + resultCode);
            finish();
        }
    }

    /**
     * Icon and label for one dialog row, loaded once from the PackageManager when the dialog is
     * built.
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
     * Passes 0 as the layout resource because getView inflates its own row layout.
     */
    private class SendAppListAdapter extends ArrayAdapter<SendAppItem> {

        public SendAppListAdapter(Context context, ArrayList<SendAppItem> items) {
            super(context, 0, items);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses a recycled row view when one is given, and inflates a new row only when
            // convertView is null.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_option_share_apps, null);
            }

            SendAppItem ti = getItem(position);
            // Null checks let the row layout omit the icon or the text view without throwing.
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

    /**
     * which is a dialog position and indexes mDisplayedAppList. Every ResolveInfo in
     * mSharableAppList with the same class and package is gathered, so all of that activity's
     * filters are inspected.
     */
    DialogInterface.OnClickListener mShareListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {

            ResolveInfo selectedInfo = mDisplayedAppList.get(which);
            List<ResolveInfo> shareInfoList = new ArrayList<ResolveInfo>();

            String mimeType = null;
            mimeType = "audio/amr";
            Boolean bSingleSend = false;
            Boolean bMultiSend = false;
            Boolean bMultiDownload = false;
            Boolean bMultiUpload = false;

            for (ResolveInfo info : mSharableAppList) {
                if (info.activityInfo.name.equals(selectedInfo.activityInfo.name)
                        && info.activityInfo.packageName.equals(selectedInfo.activityInfo.packageName)) {
                    shareInfoList.add(info);
                }
            }
            // The displayed entry was copied from mSharableAppList, so at least one entry matches
            // and get(0) has an element.
            mShareInfo = shareInfoList.get(0);

            SharedPreferences pref = getSharedPreferences("share_app_info", MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();

            ed.putString("share_app_packageName", mShareInfo.activityInfo.packageName);
            ed.putString("share_app_name", mShareInfo.activityInfo.name);

            // commit writes synchronously, so the saved target is already in place when the static
            // send methods fall back to the preferences.
            ed.commit();

            // Scans the actions of each gathered filter and sets the download or upload flag;
            // mimeType starts as "audio/amr", and each matching filter appends its data types to
            // it.
            for (int index = 0; index < shareInfoList.size(); index++) {
                ResolveInfo info = shareInfoList.get(index);
                for (int i = 0; i < info.filter.countActions(); i++) {
                    if (info.filter.getAction(i).equals("Intent.ACTION_DOWNLOAD_CONTENT")) {
                        mimeType = getSetOfMimeType(info, mimeType);
                        bMultiDownload = true;
                    }
                    if (info.filter.getAction(i).equals("Intent.ACTION_UPLOAD_CONTENT")) {
                        mimeType = getSetOfMimeType(info, mimeType);
                        bMultiUpload = true;
                    }
                }
            }
            // In SINGLE_SEND mode the recording given in the extras goes straight to the chosen
            // app, with no selection screen.
            if (mMode == SINGLE_SEND) {
                singleSend(getApplicationContext(), mId, mFile);
                VoiceListOptionUpDownAppListActivity.this.finish();
            } else {
                if (bSingleSend && bMultiSend) {
                    Intent i = new Intent(VoiceListOptionUpDownAppListActivity.this,
                            VoiceListOptionUpDownMultiActivity.class);
                    if (selectedInfo.activityInfo.packageName.equals("com.android.mms")
                            || selectedInfo.activityInfo.packageName.equals("com.sec.mms")
                            || selectedInfo.activityInfo.packageName.equals("com.sec.android.mms.kor")) {
                        i.putExtra("isForMMS", true);
                    }
                    startActivity(i);
                    VoiceListOptionUpDownAppListActivity.this.finish();
                } else if (bSingleSend && !bMultiSend) {
                    Intent i = new Intent(VoiceListOptionUpDownAppListActivity.this,
                            VoiceListOptionUpDownSingleActivity.class);
                    startActivityForResult(i, SINGLE_SEND);
                } else if (bMultiDownload) { 
                    Intent i = new Intent(VoiceListOptionUpDownAppListActivity.this,
                            VoiceListOptionUpDownMultiActivity.class);
                    i.putExtra("ITEM_TYPE","download");                      
                    i.putExtra("isForMMS", false);
                    // The result of this request reaches onActivityResult, which finishes the
                    // activity whatever the outcome.
                    startActivityForResult(i, MULTIPLE_DOWNLOAD);
                } else if (bMultiUpload) { 
                    Intent i = new Intent(VoiceListOptionUpDownAppListActivity.this,
                            VoiceListOptionUpDownMultiActivity.class);
                    i.putExtra("isForMMS", false);
                    i.putExtra("ITEM_TYPE","upload");                  
                    startActivityForResult(i, MULTIPLE_UPLOAD);
                }

            }
        }
    };

    private String getSetOfMimeType(ResolveInfo resolveInfo, String mimeType) {
        for (int i = 0; i < resolveInfo.filter.countDataTypes(); i++) {
            if (mimeType == null) {
                mimeType = makeMIMEType(resolveInfo.filter.getDataType(i));
            } else {
                mimeType = mimeType.concat(";");
                mimeType = mimeType.concat(makeMIMEType(resolveInfo.filter.getDataType(i)));
            }
        }
        return mimeType;
    }

    private String makeMIMEType(String dataType) {
        if (dataType.indexOf('/') < 0) {
            return dataType.concat("/*");
        }
        return dataType;
    }

    /**
     * Sends one recording to the stored target activity. The action comes from the static
     * strItemType; when it is neither "upload" nor "download", nothing is sent.
     */
    public static void singleSend(Context context, long id, String file) {
        Uri uri = getContentURI(context, id);
        // getContentURI returns null when the recording has no row or its query throws, so the
        // file path is used in those cases.
        if (uri == null && file != null) {
            uri = Uri.fromFile(new File(file));
        }
        Intent shareIntent = null;
               
        if(strItemType != null && strItemType.equals("upload")){
            shareIntent = new Intent ("Intent.ACTION_UPLOAD_CONTENT");
        }else if(strItemType != null && strItemType.equals("download")){
            shareIntent = new Intent ("Intent.ACTION_DOWNLOAD_CONTENT");
        }
        
        ArrayList<Parcelable> list = new ArrayList<Parcelable>();
        if (uri != null) {
            list.add(uri);
        }

        if (shareIntent != null) {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            // The type is the recording's stored MIME type, which is null when the row is missing
            // or the lookup fails.
            shareIntent.setType(getContentMimeType(context, id));
            // NEW_TASK is required because the caller may pass a non-activity context such as the
            // application context.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            String share_app_packageName;
            String share_app_name;
            if (mShareInfo != null) {
                share_app_packageName = mShareInfo.activityInfo.packageName;
                share_app_name = mShareInfo.activityInfo.name;
            } else {
                SharedPreferences pref = context.getSharedPreferences("share_app_info", MODE_PRIVATE);
                share_app_packageName = pref.getString("share_app_packageName", "");
                share_app_name = pref.getString("share_app_name", "");
            }
            // An explicit component sends the intent straight to the chosen activity. When neither
            // mShareInfo nor the preferences hold a target, both names are empty strings.
            shareIntent.setComponent(new ComponentName(share_app_packageName, share_app_name));
            try {
                context.startActivity(shareIntent);
            } catch (ActivityNotFoundException e) {
                VRLog.E("SendAppListDialog", "singleSend() - activity not found!", e);
            }
        }
    }

    /**
     * Sends several recordings in one intent. The action defaults to upload and becomes download
     * only when strItemType says so; files must be at least as long as ids, since it is indexed in
     * parallel.
     */
    public static void multipleSend(Context context, long[] ids, String[] files) {
        Intent shareIntent = new Intent("Intent.ACTION_UPLOAD_CONTENT");
        
        
        if(strItemType != null && strItemType.equals("upload")){
            shareIntent = new Intent ("Intent.ACTION_UPLOAD_CONTENT");
        }else if(strItemType != null && strItemType.equals("download")){
            shareIntent = new Intent ("Intent.ACTION_DOWNLOAD_CONTENT");
        }
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        ArrayList<Parcelable> list = new ArrayList<Parcelable>();
        
        // A fixed wildcard type is used because the selected recordings may have different MIME
        // types.
        shareIntent.setType("audio/*");

        int size = ids.length;
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < size; i++) {
            Uri uri = getContentURI(context, ids[i]);
            // ids without a URI are skipped, so the list can be shorter than ids; an empty list
            // sends nothing.
            if (uri != null) {
                list.add(uri);
                strBuilder.setLength(0);
                strBuilder.append("multipleSend : selected file - ").append(files[i])
                        .append(" Uri =").append(uri.toString());
                
            }
        }

        if (list.isEmpty()) {
            VRLog.E(TAG, "multipleSend : selected list is empty!!");
        } else {
            shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
            String share_app_packageName;
            String share_app_name;
            if (mShareInfo != null) {
                share_app_packageName = mShareInfo.activityInfo.packageName;
                share_app_name = mShareInfo.activityInfo.name;
            } else {
                SharedPreferences pref = context.getSharedPreferences("share_app_info", MODE_PRIVATE);
                share_app_packageName = pref.getString("share_app_packageName", "");
                share_app_name = pref.getString("share_app_name", "");
            }
            shareIntent.setComponent(new ComponentName(share_app_packageName, share_app_name));
            try {
                context.startActivity(shareIntent);

            } catch (ActivityNotFoundException e) {
                VRLog.E(TAG, "multipleSend() - activity not found!", e);
            }
        }
    }

    /**
     * Builds a content URI from the row's _ID column. If the query finds no row or throws, the
     * result is null. For example, id 42
     * found gives the external audio media URI ending in 42.
     */
    public static Uri getContentURI(Context context, long id) {
        Cursor c = null;
        Uri contentUri = null;
        String where = MediaStore.Audio.Media._ID + "=" + id + "";
        int sendId = 0;
        try {
            c = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where, null, null);

            if (c != null && c.moveToFirst()) {
                sendId = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                contentUri = Uri.parse("content://media/external/audio/media/" + sendId);
            }
        } catch (Exception e) {
            // query failure leaves contentUri as it was
        } finally {
            if (c != null) {
                c.close();
            }
        }
        return contentUri;
    }

    /**
     * Returns the stored MIME type of the recording, or null when the row is missing or the query
     * throws.
     */
    private static String getContentMimeType(Context context, long id) {
        String where = MediaStore.Audio.Media._ID + "=" + id + "";
        Cursor c = null;
        String mimeType = null;
        try {
            ContentResolver cr = context.getContentResolver();
            c = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, where,
                    null, null);

            if (c != null && c.moveToFirst()) {
                mimeType = c.getString(c
                        .getColumnIndex(MediaStore.Audio.Media.MIME_TYPE));
            }

        } catch (Exception e) {
            VRLog.V(TAG, "mimetype is null");

        } finally {
            if (c != null) {
                c.close();
            }
        }
        return mimeType;
    }

    /**
     * Queries only the upload action, so mSharableAppList ends up with just upload handlers.
     */
    private void setUploadIntentList() {
        addToSharableAppList(getResolveInfo("Intent.ACTION_UPLOAD_CONTENT", "audio/*"));
        setDisplayedAppList();
    }
    
    private void setDownloadIntentList() {
        addToSharableAppList(getResolveInfo("Intent.ACTION_DOWNLOAD_CONTENT", "audio/*"));
        setDisplayedAppList();
    }

    /**
     * The first call keeps the given list object itself, and later calls append to it, so the
     * query result becomes mSharableAppList.
     */
    private void addToSharableAppList(List<ResolveInfo> resolveInfoList) {
        if (mSharableAppList == null) {
            mSharableAppList = resolveInfoList;
        } else {
            for (int i = 0; i < resolveInfoList.size(); i++) {
                mSharableAppList.add(resolveInfoList.get(i));
            }
        }
    }

    /**
     * GET_RESOLVED_FILTER fills ResolveInfo.filter, which mShareListener reads to learn each
     * target's actions and data types.
     */
    private List<ResolveInfo> getResolveInfo(String action, String dataType) {
        Intent intent = new Intent();
        intent.setAction(action).setType(dataType)
                .addCategory(Intent.CATEGORY_DEFAULT);

        return getPackageManager().queryIntentActivities(intent,
                PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_RESOLVED_FILTER
                        | PackageManager.GET_INTENT_FILTERS);
    }

    /**
     * Keeps the first entry for each activity class name, skips the activity whose class name
     * equals the local packageName value, and sorts the rest by display label with the
     * PackageManager's comparator.
     */
    private void setDisplayedAppList() {
        String packageName = "com.sec.android.app.dlna.ui.AddinActivity";
        
        mDisplayedAppList = new ArrayList<ResolveInfo>();

        for (int i = 0; i < mSharableAppList.size(); i++) {
            if (!isExistedApp(mDisplayedAppList, mSharableAppList.get(i))
                    && !packageName.equals(mSharableAppList.get(i).activityInfo.name)) {
                mDisplayedAppList.add(mSharableAppList.get(i));
            }
        }
        Collections.sort(mDisplayedAppList,
                new ResolveInfo.DisplayNameComparator(mContext.getPackageManager()));
    }

    /**
     * Compares only the activity class name, not the package, so two packages that share a class
     * name count as one app.
     */
    private boolean isExistedApp(List<ResolveInfo> list, ResolveInfo info) {
        for (ResolveInfo resolveInfo : list) {
            if (resolveInfo.activityInfo.name.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }
}
