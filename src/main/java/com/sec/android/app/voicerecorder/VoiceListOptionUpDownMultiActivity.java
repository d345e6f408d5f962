/*
 * Shows a checkable list of audio recordings from the external media store and sends the checked
 * ones through VoiceListOptionUpDownAppListActivity. onResume calls listBinding, which queries the
 * store with a filter chosen by the ITEM_TYPE extra and binds the result to a
 * VRSimpleCursorAdapter that shares mCheckedIdArrayList with this activity. Row clicks and the
 * select-all row edit that list, and a data-set observer clears it when the adapter changes for
 * any other reason. The share menu item starts FileSharedThread on a copy of the ids, and its
 * FINISH_PROGRESS message closes the progress dialog and ends the activity.
 */
package com.sec.android.app.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.touchwiz.widget.TwCheckBox;

import java.util.ArrayList;

public class VoiceListOptionUpDownMultiActivity extends Activity implements AdapterView.OnItemClickListener {

    private static final String TAG = "VoiceListOptionUpDownMultiActivity";

    /**
     * Cursor last bound by listBinding; closed in onDestroy.
     */
    private Cursor mCursor = null;

    private VRSimpleCursorAdapter mListAdapter = null;

    private ListView mListView = null;

    private MenuItem mOk;

    private ProgressDialog mProgressDialog;

    /**
     * Codes for mProgressHandler: SHOW_PROGRESS is posted from the UI thread, FINISH_PROGRESS from
     * FileSharedThread.
     */
    private static final int SHOW_PROGRESS = 0;

    private static final int FINISH_PROGRESS = 1;

    private static final int ABORT_PROGRESS = 2;

    /**
     * Ids of checked rows. The same instance is handed to the adapter, so edits here show on its
     * next redraw; FileSharedThread works on a clone.
     */
    private ArrayList<Long> mCheckedIdArrayList = new ArrayList<Long>();

    private ActionBar mActionBar;

    private TwCheckBox mSelectAllCheckBox;

    private FileSharedThread mOpThread;

    /**
     * Taken from the "ListType" extra (default 5) and passed to the adapter unchanged.
     */
    private int mListType = -1;

    private LinearLayout mSelectAllView = null;

    private TextView mTvSelectAll = null;

    /**
     * -1 means the colour has not been read yet; setEnableSelectAll resolves it once.
     */
    private int mSelectAllViewColor = -1;

    private VRIntent mVRIntent;

    private String mItemType;

    private boolean mIsForMMS;

    /**
     * Receives the events delivered through VRIntent's broadcast receivers registered in onCreate.
     */
    private Handler mEventHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case VRConsts.BroadcastMessage.SD_SCAN_FINISH:
                    // For 4053 the list is rebound only when no share thread is running, so the
                    // adapter's cursor is not swapped during a send.
                    if (mOpThread != null && mOpThread.isAlive()) {
                        VRLog.V(TAG, "prevent update list while upload or download after finish scanning");
                    } else {
                        VRLog.V(TAG, "thread is not alive after finish scanning");
                        listBinding();
                    }
                    break;
                case VRConsts.BroadcastMessage.FINISH:
                case VRConsts.BroadcastMessage.LOW_BATTERY:
                case VRConsts.BroadcastMessage.FILE_DELETE:
                    closeProgressDialog();
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Resets the cached enabled count so the next getEnabledItemCount call recounts. mListChange
     * is true only during selectAll's own notify, so that change keeps the new selection; any
     * other change, such as listBinding swapping cursors, drops every check and disables Share.
     */
    DataSetObserver mListDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            mEnabledItemCount = -1;
            if (mListChange == false) {
                mSelectAllCheckBox.setChecked(false);
                mCheckedIdArrayList.clear();
                setShareButtonEnabled(false);
            }
            setEnableSelectAll();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VRLog.V(TAG, "onCreate()");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_listview_buttons);

        Intent i = getIntent();
        // Extras are read before initView and listBinding, which depend on the type and MMS flag.
        mListType = i.getIntExtra("ListType", VRUtil.LIST_TYPE_MULTI_SHARE);
        mIsForMMS = i.getBooleanExtra("isForMMS", false);
        mItemType = i.getStringExtra("ITEM_TYPE");

        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setLogo(R.drawable.homescreen_icon_voicerec);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(true);
            mActionBar.show();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.privateFlags |= 0x200;
        getWindow().setAttributes(lp);

        initView();

        mVRIntent = new VRIntent(this, mEventHandler);
        // Paired with the unregister call in onDestroy.
        mVRIntent.registerBroadcastReceiversForActivity(true);

        VRLog.secD(TAG, "onCreate() END");

    }

    /**
     * -1 means unknown; only the MMS branch relies on the cached value.
     */
    private int mEnabledItemCount = -1;

    /**
     * In MMS mode the enabled count comes from a separate query for non-empty AMR files, excluding
     * the .voice files, and is cached until the observer resets it; otherwise it is the adapter's
     * row count on every call. Example: MMS mode with 10 listed rows of which 4 are AMR gives 4. A
     * null query result leaves -1 returned.
     */
    private int getEnabledItemCount() {
        if (mIsForMMS) {
            if (mEnabledItemCount == -1) {
                StringBuilder sb = new StringBuilder();
                sb.append("(" + MediaStore.Audio.Media.DATA + " LIKE '%.amr')")
                        .append(" and (" + MediaStore.Audio.Media.DATA
                                + " NOT LIKE '%/.voice.3ga' and " + MediaStore.Audio.Media.DATA
                                + " NOT LIKE '%/.voice.amr' and " + MediaStore.Audio.Media.DATA
                                + " NOT LIKE '%/.voice.m4a')")
                        .append(" and (" + MediaStore.Audio.Media.MIME_TYPE + " LIKE 'audio/amr')")
                        .append(" and (" + MediaStore.Audio.Media.SIZE + " != '0')");
                String selection = sb.toString();
                Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        selection, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
                if (c != null) {
                    mEnabledItemCount = c.getCount();
                    c.close();
                }
            }
        } else {
            if (mListAdapter != null) {
                mEnabledItemCount = mListAdapter.getCount();
            }
        }
        return mEnabledItemCount;
    }

    private boolean mIsDatasetChanged = false;

    @Override
    protected void onPause() {
        VRLog.V(TAG, "onPause()");

        try {
            if (mListAdapter != null) {
                mListAdapter.unregisterDataSetObserver(mListDataSetObserver);
            }
        } catch (IllegalStateException ise) {
            VRLog.W(TAG, "retry unregister data set observer in onPause");
        }
        mIsDatasetChanged = false;

        super.onPause();

        try {
            // NoSuchMethodError is caught so the activity still runs where ListView has no such
            // method.
        } catch (NoSuchMethodError nsm) {
            VRLog.V(TAG, "this model has no IRMotion");
        }

        VRLog.secD(TAG, "onPause() END");
    }

    @Override
    protected void onResume() {
        VRLog.V(TAG, "onResume()");
        super.onResume();

        listBinding();
        if (mListAdapter == null) {
            return;
        }
        mListAdapter.registerDataSetObserver(mListDataSetObserver);
        if( mIsDatasetChanged ) {
            finish();
        }

        if (getEnabledItemCount() != 0) {
            boolean isAllChecked = false;
            // Example: 3 checked of 3 enabled sets the select-all box; 2 of 3 clears it.
            if (mCheckedIdArrayList.size() == getEnabledItemCount()) {
                isAllChecked = true;
            }
            mSelectAllCheckBox.setChecked(isAllChecked);
        }

        // Nothing left to pick, so the screen closes.
        if (mListAdapter.getCount() == 0) {
            finish();
        }

      try {
      } catch (NoSuchMethodError nsm) {
          VRLog.V(TAG, "this model has no IRMotion");
      }

        VRLog.secD(TAG, "onResume() END");
    }

    @Override
    protected void onDestroy() {
        VRLog.V(TAG, "onDestroy()");

        if (mCursor != null) {
            mCursor.close();
        }

        mVRIntent.registerBroadcastReceiversForActivity(false);

        super.onDestroy();

        VRLog.secD(TAG, "onDestroy() END");
    }

    /**
     * Queries the store and binds or rebinds the adapter. "download" limits rows to paths under
     * /mnt/BackupPlus and "upload" to the external storage directory; any other value leaves the
     * selection string empty.
     */
    private void listBinding() {
        VRLog.V(TAG, "listBinding()");

        Cursor c = null;

        StringBuilder sb = new StringBuilder();

        if (mItemType != null && mItemType.equalsIgnoreCase("download")) {
            sb.append(VRUtil.getListQuery())
                    .append(" and (_data LIKE '/mnt/BackupPlus%')");
        } else if (mItemType != null && mItemType.equalsIgnoreCase("upload")) {
            sb.append(VRUtil.getListQuery()).append(" and (_data LIKE '"
                            + Environment.getExternalStorageDirectory().toString()
                            + "%')");
        }

        String selection = sb.toString();
        sb = new StringBuilder();
        // In MMS mode rows are grouped by MIME type before the newest-modified ordering.
        if (mIsForMMS) {
            sb.append(MediaStore.Audio.Media.MIME_TYPE).append(" DESC, ");
        }
        sb.append(MediaStore.Audio.Media.DATE_MODIFIED)
                .append(" DESC");
        String oderBy = sb.toString();

        // Any query failure leaves c null, which ends the activity below.
        try {
            c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    selection, null, oderBy);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (c == null) {
            VRLog.W(TAG, "listBinding cusor null");
            finish();
        } else {

            // Paired by position with the ids from getviewIds.
            String[] from = new String[] {
                    MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
                    MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION
            };

            // On rebinds the existing adapter takes the new cursor and gets the list and 3GPP flag
            // again; in MMS mode the flag is false.
            if (mListAdapter != null) {
                mListAdapter.changeCursor(c);
                mListAdapter.setCheckedIdArrayList(mCheckedIdArrayList);
                mListAdapter.set3GPPEnabled(!mIsForMMS);
            } else {
                mListAdapter = new VRSimpleCursorAdapter(
                        this,
                        R.layout.listrow_voiceclip_checkbox_item,
                        mListType,
                        c,
                        from,
                        getviewIds());
                mListAdapter.setCheckedIdArrayList(mCheckedIdArrayList);
                mListAdapter.set3GPPEnabled(!mIsForMMS);
                mListView.setAdapter(mListAdapter);
            }

            mCursor = c;

            // Recomputes the select-all row state for the new data.
            setEnableSelectAll();
        }
    }

    /**
     * Order must match the from array in listBinding.
     */
    private int[] getviewIds() {
        final int[] to = new int[] {
                R.id.topLabel, R.id.bottomLabel, R.id.bottomRightLabel, R.id.listrow_checkbox_item_checkbox
        };
        return to;
    }

    private void initView() {
        mListView = findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        mSelectAllView = findViewById(R.id.select_all);
        mTvSelectAll = findViewById(R.id.selectall_itemview_text);

        // Clicks are ignored when there are no enabled items.
        mSelectAllView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (getEnabledItemCount() != 0) {
                    selectAll();
                }
            }
        });

        mSelectAllCheckBox = findViewById(R.id.selectall_itemview_checkbox);

    }

    /**
     * Set only around selectAll's notifyDataSetChanged so the observer keeps that selection.
     */
    private boolean mListChange = false;

    /**
     * Toggles the select-all box and rebuilds the checked list from scratch; unchecking leaves it
     * empty.
     */
    private void selectAll() {
        mSelectAllCheckBox.toggle();
        boolean isSelectAllChecked = mSelectAllCheckBox.isChecked();


        mCheckedIdArrayList.clear();

        if (isSelectAllChecked) {
            // Walks positions 0 to the adapter count of the AMR-only cursor, skips rows whose MIME
            // type is audio/3gpp or audio/mp4, and adds the adapter's id at that same position.
            if (mIsForMMS) {
                StringBuilder sb = new StringBuilder();
                sb.append("(" + MediaStore.Audio.Media.DATA + " LIKE '%.amr')")
                        .append(" and (" + MediaStore.Audio.Media.DATA
                                + " NOT LIKE '%/.voice.3ga' and " + MediaStore.Audio.Media.DATA
                                + " NOT LIKE '%/.voice.amr' and " + MediaStore.Audio.Media.DATA
                                + " NOT LIKE '%/.voice.m4a')")
                        .append(" and (" + MediaStore.Audio.Media.MIME_TYPE + " LIKE 'audio/amr')")
                        .append(" and (" + MediaStore.Audio.Media.SIZE + " != '0')");
                String selection = sb.toString();
                Cursor c = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                        selection, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
                if (c != null) {
                    int labelIdx = c.getColumnIndex(MediaStore.Audio.Media.MIME_TYPE );
                    for (int i = 0; i < mListAdapter.getCount(); i++) {
                        if( c.moveToPosition(i) ) {
                            if( c.getString(labelIdx).equals( "audio/3gpp" ) ||
                                c.getString(labelIdx).equals(  "audio/mp4" ) ) {
                                // skip an item
                            } else {
                                mCheckedIdArrayList.add(mListAdapter.getItemId(i));
                            }
                            VRLog.V(TAG, "SelA");
                        }
                    }
                    c.close();
                }
            } else {
                // Every listed row is checked.
                for (int i = 0; i < mListAdapter.getCount(); i++) {
                    mCheckedIdArrayList.add(mListAdapter.getItemId(i));
                }
            }
        }

        setShareButtonEnabled(isSelectAllChecked);

        // notifyDataSetChanged calls observers before returning, so the flag is already cleared by
        // the time the observer's reset path can next run.
        mListChange = true;
        mListAdapter.notifyDataSetChanged();
        mListChange = false;
    }

    /**
     * Synchronized and reentrant: the dialog reference is nulled, so a second call does nothing to
     * it.
     */
    private synchronized void closeProgressDialog() {
        VRLog.I(TAG, "SharedFiles : closeProgressDialog");

        if (mOpThread != null && mOpThread.isAlive()) {
            mOpThread.interrupt();
        }

        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Sends the checked recordings off the UI thread. Being static, it keeps the activity only
     * through mContext.
     */
    private static class FileSharedThread extends Thread {
        private ArrayList<Long> mShareArrayList;

        private Handler mHandler;

        private Context mContext;

        public FileSharedThread(ArrayList<Long> checkedIdArrayList, Handler progressHandler,
                Context context) {

            // Snapshot, so checks changed after Share is pressed do not alter what is sent.
            mShareArrayList = (ArrayList<Long>) checkedIdArrayList.clone();
            mHandler = progressHandler;
            mContext = context;

        }

        @Override
        public void run() {
            // Wake-lock calls bracket the work; FINISH_PROGRESS goes through the handler so the
            // dialog is closed on the UI thread.
            VRUtil.setWakeLock(mContext, VRUtil.DIM_WAKELOCK);
            ShareFiles();
            mShareArrayList.clear();
            mHandler.sendEmptyMessage(FINISH_PROGRESS);
            VRUtil.setWakeLock(mContext, VRUtil.DISABLE_WAKELOCK);
            VRLog.I(TAG, "SharedFiles : Finish");
        }

        /**
         * Sends with multipleSend for two or more ids and singleSend for one; an empty list sends
         * nothing. Example: ids 12 and 40 are passed with their file names in the same order.
         */
        private void ShareFiles() {

            VRLog.I(TAG, "SharedFiles : Start");

            String[] file = getSelectedFile(mShareArrayList);

            long[] ids = new long[mShareArrayList.size()];

            if (ids.length > 1) {
                int i = 0;
                for (Long id : mShareArrayList) {
                    ids[i++] = id;
                }
                VoiceListOptionUpDownAppListActivity.multipleSend(mContext, ids, file);
            } else if (ids.length == 1) {
                ids[0] = mShareArrayList.get(0);
                VoiceListOptionUpDownAppListActivity.singleSend(mContext, ids[0], file[0]);
            }

        }

        /**
         * Resolves one file name per id, keeping the list's order.
         */
        private String[] getSelectedFile(ArrayList<Long> list) {
            ArrayList<String> file_list = new ArrayList<String>();
            for (int i = 0; i < list.size(); i++) {
                String title = VRUtil.getFileName(mContext, list.get(i));
                file_list.add(title);
            }
            String[] file = new String[file_list.size()];
            file_list.toArray(file);
            return file;
        }

    }

    /**
     * Created as a field on the UI thread, so its messages run there.
     */
    private Handler mProgressHandler = new Handler() {

        @Override
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    VRLog.I(TAG, "ShareFiles : handleMessage - SHOW_PROGRESS");

                    mProgressDialog = new ProgressDialog(VoiceListOptionUpDownMultiActivity.this);
                    mProgressDialog.setMessage(getResources().getString(R.string.processing));
                    mProgressDialog.setIndeterminate(true);
                    // Cancelling interrupts the share thread and closes the screen.
                    mProgressDialog.setCancelable(true);
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            mOpThread.interrupt();
                            finish();
                        }
                    });
                    mProgressDialog.show();
                    break;
                case FINISH_PROGRESS:
                    VRLog.I(TAG, "ShareFiles : handleMessage - FINISH_PROGRESS");
                    closeProgressDialog();
                    // FINISH closes the dialog and the activity; ABORT closes only the dialog.
                    finish();
                    break;
                case ABORT_PROGRESS:
                    VRLog.I(TAG, "ShareFiles : handleMessage - ABORT_PROGRESS");
                    closeProgressDialog();
                    break;
            }
        }
    };

    /**
     * An empty selection does nothing. SHOW_PROGRESS is queued before the thread starts, so the
     * dialog exists before FINISH_PROGRESS can be handled.
     */
    private void buttonShare() {
        VRLog.V(TAG, "buttonShare()");
        if (!mCheckedIdArrayList.isEmpty() && mOpThread == null) {
            mProgressHandler.sendEmptyMessage(SHOW_PROGRESS);
            mOpThread = new FileSharedThread(mCheckedIdArrayList, mProgressHandler,
                    VoiceListOptionUpDownMultiActivity.this);
            mOpThread.start();
        }
    }

    /**
     * Looks up the row with the given _ID and builds the media-store audio URI ending in that id.
     * When no row matches, the id stays 0; any exception returns null. Example: id 57 with a
     * matching row gives a URI ending in 57.
     */
    public static Uri getContentURI(Context context, long mId) {
        Uri fileUri = null;
        String selection = MediaStore.Audio.Media._ID + "=" + mId;
        String array = "";

        selection = selection + array;

        int sendId = 0;
        try {
            Cursor c = context.getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    selection, null, null);
            if (c != null) {
                if (c.moveToFirst())
                    sendId = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));

                c.close();
                c = null;
            }
            fileUri = Uri.parse("content://media/external/audio/media/" + sendId);
        } catch (Exception e) {
        }

        return fileUri;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Disabled rows are not toggled; a toast suggests sharing via messaging instead.
        TwCheckBox cb = view.findViewById(R.id.listrow_checkbox_item_checkbox);
        if (view.isEnabled()) {
            cb.toggle();
        } else {
            VRUtil.showToast(getApplicationContext(), R.string.share_via_messaging_suggestion, Toast.LENGTH_SHORT);
        }

        boolean isChecked = cb.isChecked();

        if (isChecked) {
            mCheckedIdArrayList.add(id);
        } else {
            // Long.valueOf selects remove(Object), not remove(int index), so the id is removed
            // rather than a position.
            mCheckedIdArrayList.remove(Long.valueOf(id));
        }

        boolean isSelectAllChecked = false;
        // Select-all is checked only when every enabled item is checked, e.g. 4 of 4.
        if (getEnabledItemCount() != 0
                && mCheckedIdArrayList.size() == getEnabledItemCount()) {
            isSelectAllChecked = true;
        }
        mSelectAllCheckBox.setChecked(isSelectAllChecked);

        // Share is usable only while something is checked.
        setShareButtonEnabled(!mCheckedIdArrayList.isEmpty());
    }

    /**
     * mOk is null until the options menu has been created.
     */
    private void setShareButtonEnabled(boolean enabled) {
        if (mOk != null) {
            mOk.setEnabled(enabled);
        }
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.ok_cancel, menu);
        // Index 1 is taken as Share and index 0 as Cancel, so the order in the ok_cancel menu
        // matters.
        mOk = menu.getItem(1);
        mOk.setTitle(R.string.share);
        menu.getItem(0).setTitle(R.string.cancel);
        // Share starts disabled until a row is checked.
        setShareButtonEnabled(false);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.cancel:
                finish();
                break;
            case R.id.ok:
                buttonShare();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Enables the select-all row only when there are enabled items and, in MMS mode, every listed
     * row is one of them. Example: MMS mode with 5 rows of which 3 are AMR greys it out; outside
     * MMS only an empty list does.
     */
    private void setEnableSelectAll() {
        if ((getEnabledItemCount() != 0)
                && !(mIsForMMS && (getEnabledItemCount() != mCursor.getCount()))) {
            if (mSelectAllViewColor == -1) {
                mSelectAllViewColor = getResources().getColor(R.color.dialog_checked);
            }
            mTvSelectAll.setTextColor(mSelectAllViewColor);
            mSelectAllView.setEnabled(true);
            mSelectAllCheckBox.setEnabled(true);
        } else {
            mTvSelectAll.setTextColor(Color.GRAY);
            mSelectAllView.setEnabled(false);
            mSelectAllCheckBox.setEnabled(false);
        }
    }

}
