package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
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
import android.provider.MediaStore.Audio.Media;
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
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class VoiceListOptionShareAppListActivity extends Activity {

    private static final String TAG = "VoiceListOptionShareAppListActivity";

    ArrayList<SendAppItem> sendAppItems = null;
    private String mFile = null;
    /**
     * Read from the "mode" extra, defaulting to 11; only SINGLE_SEND (10) changes what a tap does.
     */
    private int mMode = -1;
    /**
     * MediaStore row id of the recording, or -1 when the intent carries no "id" extra.
     */
    private long mId;

    private Context mContext;

    private Dialog mDialog = null;

    /**
     * Holds the results of both queries in order, so one activity that handles SEND and
     * SEND_MULTIPLE appears here twice.
     */
    private List<ResolveInfo> mSharableAppList;
    /**
     * Row positions in the dialog equal indexes in this list, because the adapter items are built
     * from it in the same order.
     */
    private List<ResolveInfo> mDisplayedAppList;
    /**
     * Static, so the last selection stays set after this activity instance finishes.
     */
    public static ResolveInfo mShareInfo;
    private static final int SINGLE_SEND = 10;
    private static final int DIALOG_SEND_APPLIST = 2;

    private VRIntent mVRIntent;

    /**
     * Given to VRIntent, which posts messages here; each listed message code closes the activity
     * and every other code is ignored.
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
                    break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        VRLog.V(TAG, "onCreate()");
        super.onCreate(savedInstanceState);

        // Must come before any content or dialog is set up, because the platform rejects
        // requestFeature after content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();
        mFile = intent.getStringExtra("file");
        mMode = intent.getIntExtra("mode", 11);
        mId = intent.getLongExtra("id", -1);

        mContext = getBaseContext();
        // Has to run before showDialog, since onCreateDialog builds its rows from
        // mDisplayedAppList.
        setSendIntentList();
        showDialog(DIALOG_SEND_APPLIST);

        mVRIntent = new VRIntent(this, mEventHandler);
        // Paired with the unregister call in onDestroy; registering twice without it would leak
        // receivers.
        mVRIntent.registerBroadcastReceiversForActivity(true);

        VRLog.secD(TAG, "onCreate() END");
    }

    @Override
    protected void onResume() {
        VRLog.V(TAG, "onResume()");
        super.onResume();

        Cursor cursor = null;
        int count = 0;
        // Counts the recordings matched by the app's list query; if the query throws, the
        // exception is printed and count stays 0.
        StringBuilder builder = VRUtil.getListQuery();
        String selection = builder.toString();
        try {
            cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null, selection, null,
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

        // With no recordings left, for example after they were deleted while the activity was
        // paused, there is nothing to share, so the activity closes.
        if (count == 0) {
            finish();
        }
        VRLog.secD(TAG, "onResume() END");
    }

    @Override
    public void onDestroy() {
        VRLog.V(TAG, "onDestroy()");

        mVRIntent.registerBroadcastReceiversForActivity(false);

        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
            mDialog = null;
        }

        if (sendAppItems != null) {
            sendAppItems.clear();
        }

        super.onDestroy();
        VRLog.secD(TAG, "onDestroy() END");
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        VRLog.V(TAG, "onCreateDialog()");

        // The dialog is built once and reused for any later id, so a recreate returns the same
        // instance.
        if (mDialog != null) {
            return mDialog;
        }

        switch (id) {
            case DIALOG_SEND_APPLIST: {
                VRLog.D(TAG, "DIALOG_SEND_APPLIST");
                AlertDialog.Builder sendAppListAlertDialog = new AlertDialog.Builder(this);
                getPackageManager();
                ArrayList<SendAppItem> appItems = new ArrayList<SendAppItem>();
                sendAppListAlertDialog.setTitle(R.string.share_voice_via);

                String selection = "_id=" + mId;
                Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null,
                        selection, null, null);
                if (cursor != null) {
                    if (cursor.moveToFirst()) {
                        String mimeType = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
                        if (mimeType.equals("audio/3gpp")) {
                        }
                    }
                    cursor.close();
                }
                // One SendAppItem per displayed entry, keeping the adapter's positions aligned
                // with mDisplayedAppList.
                for (int i = 0; (i < mDisplayedAppList.size()); i++) {
                    ResolveInfo resolveInfo = mDisplayedAppList.get(i);
                    appItems.add(new SendAppItem(resolveInfo));
                }

                SendAppListAdapter sendAppListAdapter = new SendAppListAdapter(this, appItems);
                // The listener's which argument is an adapter position and so indexes
                // mDisplayedAppList directly.
                sendAppListAlertDialog.setAdapter(sendAppListAdapter, mShareListener);
                sendAppListAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        // Consumes the search key so it cannot act while the dialog is open; every
                        // other key falls through.
                        if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                            return true;
                        } else {
                            return false;
                        }
                    }
                });
                // Backing out of the dialog without choosing also closes the activity.
                sendAppListAlertDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    public void onCancel(DialogInterface arg0) {
                        finish();
                    }
                });

                mDialog = sendAppListAlertDialog.create();
                break;
            }
            default:
                break;
        }
        // For an id other than DIALOG_SEND_APPLIST with no cached dialog, this returns null.
        return mDialog;
    }

    DialogInterface.OnClickListener mShareListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            ResolveInfo selectedInfo = mDisplayedAppList.get(which);
            List<ResolveInfo> shareInfoList = new ArrayList<ResolveInfo>();
            String mimeType = "audio/amr";
            Boolean bSingleSend = false, bMultiSend = false;

            /*
             * Collect all sharable entries matching the selected app
             */
            for (ResolveInfo info : mSharableAppList) {
                // Matches on both class name and package, so entries from the SEND and the
                // SEND_MULTIPLE queries for the same activity are both collected.
                if (info.activityInfo.name.equals(selectedInfo.activityInfo.name)
                        && info.activityInfo.packageName.equals(selectedInfo.activityInfo.packageName)) {
                    shareInfoList.add(info);
                }
            }

            // Never empty, because every displayed entry was copied from mSharableAppList and
            // therefore matches itself.
            mShareInfo = shareInfoList.get(0);

            // Mode 0 is private storage; commit writes synchronously, so the stored choice is on
            // disk before any activity below starts.
            SharedPreferences pref = getSharedPreferences("share_app_info", Context.MODE_PRIVATE);
            SharedPreferences.Editor ed = pref.edit();
            ed.putString("share_app_packageName", mShareInfo.activityInfo.packageName);
            ed.putString("share_app_name", mShareInfo.activityInfo.name);
            ed.commit();

            /*
             * Get the set of MIME type among the apps
             */
            for (int idx = 0; idx < shareInfoList.size(); idx++) {
                ResolveInfo info = shareInfoList.get(idx);
                // info.filter is present because getResolveInfo asks for GET_RESOLVED_FILTER; an
                // entry's flags are set by whichever of its actions are SEND or SEND_MULTIPLE.
                for (int i = 0; i < info.filter.countActions(); i++) {
                    if (info.filter.getAction(i).equals("android.intent.action.SEND")) {
                        mimeType = getSetOfMimeType(info, mimeType);
                        bSingleSend = true;
                    }
                    if (info.filter.getAction(i).equals("android.intent.action.SEND_MULTIPLE")) {
                        mimeType = getSetOfMimeType(info, mimeType);
                        bMultiSend = true;
                    }
                }
            }
            /*
             *  Show Sub activity of mimetype
             */
            if (mMode == SINGLE_SEND) {
                // In single-send mode the recording given in the intent is shared directly through
                // a system chooser, whatever actions the chosen app declares.
                singleSend(getApplicationContext(), mId, mFile);
            } else {
                // Apps declaring both actions open the multi-select screen and SEND-only apps open
                // the single screen; an app declaring only SEND_MULTIPLE starts nothing here.
                if (bSingleSend && bMultiSend) {
                    Intent i = new Intent(VoiceListOptionShareAppListActivity.this,
                            VoiceListOptionShareMultiActivity.class);
                    startActivity(i);
                } else if (bSingleSend && !bMultiSend) {
                    Intent i = new Intent(VoiceListOptionShareAppListActivity.this,
                            VoiceListOptionShareSingleActivity.class);
                    startActivity(i);
                }
            }
            // Runs on every path, so this activity never stays behind whatever screen was started.
            finish();
        }
    };

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Menu closes the activity, but the key is still passed to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful SINGLE_SEND result replaces mId with the returned id and sends; every
        // result, OK or not, ends the activity.
        if (resultCode == RESULT_OK) {
            if (requestCode == SINGLE_SEND) {
                mId = data.getLongExtra("id", -1);
                singleSend(getApplicationContext(), mId, mFile);
            }
            finish();
        } else {
            VRLog.I(TAG, "onActivityResult - resultCode = " + resultCode);
            finish();
        }
    }

    class SendAppItem {
        /**
         * The icon is held weakly so memory pressure can reclaim it; getAppIcon reloads it when
         * that happens.
         */
        private WeakReference<Drawable> mAppIcon = new WeakReference<Drawable>(null);
        private String mAppName;
        ResolveInfo mResolveInfo = null;

        public SendAppItem(ResolveInfo resolveInfo) {
            mResolveInfo = resolveInfo;
            // Icon and label are loaded once, when the item is built in onCreateDialog; the label
            // is converted to a String.
            mAppIcon = new WeakReference<Drawable>(mResolveInfo.loadIcon(getPackageManager()));
            mAppName = String.valueOf(mResolveInfo.loadLabel(getPackageManager()));
        }

        public SendAppItem(Drawable appicon, String appname) {
            mAppIcon = new WeakReference<Drawable>(appicon);
            mAppName = appname;
        }

        public Drawable getAppIcon() {
            // A cleared reference means the drawable was collected, so it is loaded again from
            // mResolveInfo and wrapped in a new reference.
            if (mAppIcon.get() == null) {
                mAppIcon = new WeakReference<Drawable>(mResolveInfo.loadIcon(getPackageManager()));
            }
            return mAppIcon.get();
        }

        public String getAppName() {
            return mAppName;
        }
    }

    private class SendAppListAdapter extends ArrayAdapter<SendAppItem> {
        public SendAppListAdapter(Context context, ArrayList<SendAppItem> aitems) {
            // Resource id 0 is passed because getView inflates its own row layout and never uses
            // the default one.
            super(context, 0, aitems);
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v = convertView;
            // Reuses the recycled row when given one and inflates list_option_share_apps only for
            // new rows.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.list_option_share_apps, null);
            }
            SendAppItem ti = this.getItem(position);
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

    private String getSetOfMimeType(ResolveInfo resolveInfo, String setOfMimeType) {
        for (int i = 0; i < resolveInfo.filter.countDataTypes(); i++) {
            if (setOfMimeType == null) {
                setOfMimeType = makeMIMEType(resolveInfo.filter.getDataType(i));
            } else {
                setOfMimeType = setOfMimeType.concat(";");
                setOfMimeType = setOfMimeType.concat(makeMIMEType(resolveInfo.filter
                        .getDataType(i)));
            }
        }
        return setOfMimeType;
    }

    /*
     * Append "/*" when the data type has no subtype
     */
    private String makeMIMEType(String mimeType) {
        if (mimeType.indexOf('/') < 0) {
            mimeType = mimeType.concat("/*");
        }
        return mimeType;
    }

    /**
     * Single Send the data
     */
    public static void singleSend(Context context, long id, String selectedfile) {
        // getContentURI returns null when no row matches or its query throws; in that case the file
        // path passed in is shared as a file URI instead.
        Uri fileUri = getContentURI(context, id);
        if (fileUri == null) {
            fileUri = Uri.fromFile(new File(selectedfile));
        }

        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
        // The type comes from the row's MediaStore MIME_TYPE column for this id, or "audio/*"
        // when there is none.
        String mimeType = getContentMimeType(context, id);
        shareIntent.setType(mimeType != null ? mimeType : "audio/*");
        shareIntent.putExtra(android.content.Intent.EXTRA_STREAM, fileUri);
        try {
            context.startActivity(Intent.createChooser(shareIntent,
                    context.getString(R.string.share_voice_via)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            VRLog.E("SendAppListDialog", "singleSend() - activity not found!", e);
        }
    }

    /**
     * Multiple send the data
     */
    public static void multipleSend(Context context, long[] ids, String[] files) {
        Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
        ArrayList<Parcelable> list = new ArrayList<Parcelable>();
        shareIntent.setType("audio/*");

        // ids and files are parallel arrays, so files must have at least as many entries as ids.
        int length = ids.length;
        StringBuilder strBuilder = new StringBuilder();
        for (int i = 0; i < length; i++) {
            Uri fileUri = getContentURI(context, ids[i]);
            if (fileUri != null) {
                list.add(fileUri);
                strBuilder.setLength(0);
                strBuilder.append("multipleSend : selected file - ");
                strBuilder.append(files[i]);
                strBuilder.append(" Uri =");
                strBuilder.append(fileUri.toString());
            }
        }
        // If no id yielded a URI, nothing is sent and no chooser is shown.
        if (list.isEmpty()) {
            VRLog.E(TAG, "multipleSend : selected list is empty!!");
            return;
        }

        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, list);
        try {
            context.startActivity(Intent.createChooser(shareIntent,
                    context.getString(R.string.share_voice_via)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } catch (ActivityNotFoundException e) {
            VRLog.E(TAG, "multipleSend() - activity not found!", e);
        }
    }

    /**
     * cursor for content uri
     */
    public static Uri getContentURI(Context context, long id) {
        // Null is returned when no row matches or when the query throws.
        Uri fileUri = null;
        int cursor_id = 0;
        String selection = "_id=" + id;

        Cursor cursor = null;
        String condition = "" + selection;
        try {
            cursor = context.getContentResolver().query(Media.EXTERNAL_CONTENT_URI, null,
                    condition, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    cursor_id = cursor.getInt(cursor.getColumnIndex(Media._ID));
                    fileUri = Uri.parse("content://media/external/audio/media/" + cursor_id);
                }
                cursor.close();
            }
        } catch (Exception e) {
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
        }
        return fileUri;
    }

    /**
     * cursor for MimeType
     */
    public static String getContentMimeType(Context context, long id) {
        // Null when no row has this id or when the query throws.
        String mimeType = null;
        String selection = "_id=" + id;
        Cursor cursor = null;

        String condition = "" + selection;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(Media.EXTERNAL_CONTENT_URI, null, condition, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    mimeType = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
                }
                cursor.close();
            }
        } catch (Exception e) {
            VRLog.V(TAG, "mimetype is null");
            if (cursor != null && !cursor.isClosed()) {
                cursor.close();
            }
            mimeType = null;
        }
        return mimeType;
    }

    /**
     * Fills mSharableAppList from both audio queries, SEND first, then derives mDisplayedAppList
     * from it.
     */
    private void setSendIntentList() {
        addToSharableAppList(getResolveInfo(Intent.ACTION_SEND, "audio/*"));
        addToSharableAppList(getResolveInfo(Intent.ACTION_SEND_MULTIPLE, "audio/*"));

        if (mSharableAppList.isEmpty()) {
        }
        setDisplayedAppList();
    }

    private void addToSharableAppList(List<ResolveInfo> list) {
        // The first call adopts the returned list itself, and later calls append their entries to
        // it.
        if (mSharableAppList == null) {
            mSharableAppList = list;
        } else {
            for (int i = 0; i < list.size(); i++) {
                mSharableAppList.add(list.get(i));
            }
        }
    }

    private List<ResolveInfo> getResolveInfo(String action, String format) {
        Intent searchIntent = new Intent();
        searchIntent.setAction(action).setType(format)
                .addCategory(Intent.CATEGORY_DEFAULT);
        // MATCH_DEFAULT_ONLY together with CATEGORY_DEFAULT keeps only activities that accept
        // implicit intents, and GET_RESOLVED_FILTER fills each ResolveInfo.filter that the click
        // listener reads.
        int flag = PackageManager.MATCH_DEFAULT_ONLY | PackageManager.GET_INTENT_FILTERS
                | PackageManager.GET_RESOLVED_FILTER;
        return getPackageManager().queryIntentActivities(searchIntent, flag);
    }

    /*
     * Set apps to be displayed
     */
    private static final String AddinActivity_DLNA = "com.sec.android.app.dlna.ui.AddinActivity";

    /**
     * Keeps the first entry for each activity class name and skips the DLNA add-in activity; for
     * example, an app listed under both SEND and SEND_MULTIPLE shows up once.
     */
    private void setDisplayedAppList() {
        mDisplayedAppList = new ArrayList<ResolveInfo>();
        for (int i = 0; i < mSharableAppList.size(); i++) {
            if (!isExistedApp(mDisplayedAppList, mSharableAppList.get(i))
                    && !AddinActivity_DLNA.equals(mSharableAppList.get(i).activityInfo.name)) {
                mDisplayedAppList.add(mSharableAppList.get(i));
            }

        }
        // Sorted by each entry's display label, so rows appear alphabetically by app name rather
        // than in query order.
        Collections.sort(mDisplayedAppList, new ResolveInfo.DisplayNameComparator(mContext
                .getPackageManager()));
    }

    /**
     * Compares activity class names only, not packages, so two packages exporting the same class
     * name count as one app.
     */
    private boolean isExistedApp(List<ResolveInfo> list, ResolveInfo info) {
        for (ResolveInfo resolinfo : list) {
            if (resolinfo.activityInfo.name.equals(info.activityInfo.name)) {
                return true;
            }
        }
        return false;
    }

}
