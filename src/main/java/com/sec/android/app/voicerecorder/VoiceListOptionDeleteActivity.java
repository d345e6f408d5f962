/*
 * Lets the user check recorded audio entries from a MediaStore list and delete both the files and
 * their media database rows. The list comes from a MediaStore query ordered newest first. The
 * checked IDs live in mCheckedIdArrayList, which is shared by the adapter, the select-all box,
 * item clicks, the data set observer and the saved instance state. Confirming the delete dialog
 * starts a FileOperationThread on a copy of those IDs. The thread reports through
 * mProgressHandler, which shows and closes a progress dialog and finishes the activity. While the
 * thread is alive, list refreshes from the observer and from scan broadcasts are suppressed.
 */
package com.sec.android.app.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.accessibility.AccessibilityEvent;
import android.widget.AdapterView;
import android.widget.CursorAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.touchwiz.widget.TwCheckBox;

import java.io.File;
import java.util.ArrayList;

public class VoiceListOptionDeleteActivity extends Activity implements AdapterView.OnItemClickListener {
    private static final String TAG = "VoiceListOptionDeleteActivity";

    /**
     * Message codes for mProgressHandler. SHOW_DB_PROGRESS shows the same dialog as SHOW_PROGRESS
     * but without a cancel listener.
     */
    private static final int SHOW_PROGRESS = 0;
    private static final int FINISH_PROGRESS = 1;
    private static final int ABORT_PROGRESS = 2;
    private static final int SHOW_DB_PROGRESS = 3;

    /**
     * MediaStore _ID values of the checked rows. listBinding hands this same list object to the
     * adapter, so after the field is replaced (as onRestoreInstanceState does), listBinding must
     * run again to pass on the new one.
     */
    private ArrayList<Long> mCheckedIdArrayList = new ArrayList<Long>();
    /**
     * Static, so a delete still running is visible to a new instance of the activity in the same
     * process. Several paths check isAlive on it to decide whether list updates may run.
     */
    private static FileOperationThread mOpThread;
    private ActionBar mActionBar = null;
    
    private MenuItem mOk;
    private MenuItem mCancel;
    /**
     * Stays -1 until onCreate reads the "ListType" extra (default 2). It is passed to the adapter.
     */
    private int mListType = -1;
    /**
     * Display language captured in onPause. onConfigurationChanged compares it with the current
     * one to decide whether to reset the action bar title.
     */
    private String mLocale = null;
    private VRIntent mVRIntent;
    private TwCheckBox mSelectAllCheckBox;
    private ListView mListView;
    private VRSimpleCursorAdapter mListAdapter;
    /**
     * Cursor last bound by listBinding. onDestroy closes it.
     */
    private Cursor mCursor;

    private boolean mIsDatasetChanged = false;

    /**
     * Given to VRIntent in onCreate, so events derived from broadcasts are handled here on the
     * main thread.
     */
    private Handler mEventHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch(msg.what) {
                case VRConsts.BroadcastMessage.SD_SCAN_FINISH: // media scan finished
                    // A finished scan during a delete does not requery, because a requery could
                    // change the rows while the thread is still removing them.
                    if (mOpThread != null && mOpThread.isAlive()) {
                        VRLog.V(TAG, "prevent update list while deleting after finish scanning");
                    } else {
                        VRLog.V(TAG, "thread is not alive after finish scanning");
                        listBinding();
                    }
                    break;
                // Each of these codes closes any progress dialog, which also interrupts a running
                // delete thread, and then ends the activity.
                case VRConsts.BroadcastMessage.FINISH:
                case VRConsts.BroadcastMessage.LOW_BATTERY:
                case VRConsts.BroadcastMessage.SD_EJECT:
                case VRConsts.BroadcastMessage.SD_BAD_REMOVAL:
                    closeProgressDialog();
                    finish();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Registered on the adapter, so it runs on notifyDataSetChanged and on cursor changes. It
     * reconciles the checked IDs with the rows that still exist in MediaStore.
     */
    DataSetObserver mListDataSetObserver = new DataSetObserver() {
        @Override
        public void onChanged()
        {
            VRLog.V(TAG, "onChanged()");
            if (mOpThread != null && mOpThread.isAlive()) {
                VRLog.V(TAG, "prevent update list while deleting");
            } else {
                VRLog.V(TAG, "thread is dead");
                // mListChange is true when the change came from this activity itself (select-all
                // or the confirmed dialog). In that case the checked list is kept and only a
                // pending confirmation dialog is dismissed.
                if (!mListChange) {
                    VRLog.V(TAG, "change list");
                    if (mCheckedIdArrayList.isEmpty()) {
                        VRLog.V(TAG, "data set changed but checked id array list is empty");
                    } else {
                        StringBuilder where = new StringBuilder();
                        StringBuilder idchecker = new StringBuilder();
                        // Builds an OR group of IDs. For checked IDs 5 and 9 this gives "(_id=5 or
                        // _id=9", and the closing parenthesis is added below.
                        for (int i = 0; i < mCheckedIdArrayList.size(); i++) {
                            if (i > 0) {
                                idchecker.append(" or ");
                            } else {
                                idchecker.append("(");
                            }
                            idchecker.append(MediaStore.Audio.Media._ID).append("=").append(mCheckedIdArrayList.get(i));

                        }

                        where.append(VRUtil.getListQuery());
                        if (mCheckedIdArrayList.size() > 0) {
                            where.append(" and ").append(idchecker).append(")");
                        }
                        // The query returns only checked IDs that still match the list query, so
                        // IDs whose rows have disappeared drop out of the checked list.
                        String selection = where.toString();
                        Cursor mCur = null;
                        try {
                            mCur = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection,
                                    null, android.provider.MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
                        } catch (Exception e) {
                            e.printStackTrace();

                            if (mCur != null && !mCur.isClosed()) {
                                mCur.close();
                                mCur = null;
                            }
                        }

                        // If the query failed, the checked list stays as it was.
                        if (mCur == null) {
                            mListChange = false;
                        }
                        else {
			    // Rebuilt from the query result, so the list ends up ordered by date modified,
			    // newest first, not in click order.
			    mCheckedIdArrayList.clear();
                            mCur.moveToFirst();
                            while (!mCur.isAfterLast()) {
                                Long id = mCur.getLong(mCur.getColumnIndex("_id"));
                                mCheckedIdArrayList.add(id);
                                mCur.moveToNext();
                            }
                
                            mCur.close();
                        }

                        // No rows are left to delete, so code 4070 goes through mEventHandler to
                        // close dialogs and finish.
                        if (mListAdapter.getCount() == 0) {
                            mEventHandler.sendEmptyMessage(VRConsts.BroadcastMessage.FINISH);
                        } else {
                            // Every checked row is gone, so a pending confirmation no longer
                            // applies.
                            if (mCheckedIdArrayList.size() == 0 && mDeletePopup != null) {
                                    mDeletePopup.dismiss();
                                    mDeletePopup = null;
                            }
                            mSelectAllCheckBox.setChecked(mCheckedIdArrayList.size() == mListAdapter.getCount());
                        }
                    }
                } else {
                    if (mDeletePopup != null) {
                        mDeletePopup.dismiss();
                        mDeletePopup = null;
                    }
                }
            }
        }
    };

    private boolean mListChange = false;
    AlertDialog mDeletePopup = null;
    /**
     * Handles both buttons of the confirmation dialog. The positive button sets mListChange before
     * deleting, so any later observer callback only dismisses the dialog instead of recomputing
     * the checked list.
     */
    DialogInterface.OnClickListener mDeleteListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int whichButton) {
            switch (whichButton) {
                case DialogInterface.BUTTON_POSITIVE :
                    mListChange = true;
                    deleteFile();
                    break;
                case DialogInterface.BUTTON_NEGATIVE :
                    dialog.dismiss();
                    mDeletePopup = null;
                    break;
                default :
                    break;
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        VRLog.V(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_common_listview_buttons);

        /** Store List Type */
        mListType = getIntent().getIntExtra("ListType", VRUtil.LIST_TYPE_DELETE);

        /** Initialize Action bar */
        mActionBar = getActionBar();
        if (mActionBar != null) {
            mActionBar.setLogo(R.drawable.homescreen_icon_voicerec);
            mActionBar.setDisplayUseLogoEnabled(true);
            mActionBar.setDisplayShowTitleEnabled(false);
            mActionBar.setDisplayHomeAsUpEnabled(true);
            mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,ActionBar.DISPLAY_HOME_AS_UP);
            mActionBar.show();
        }

        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window attributes must be written back with setAttributes for the changed flag to
        // take effect.
        lp.privateFlags |= 0x200;
        getWindow().setAttributes(lp);

        initView();
        // Broadcast receivers are registered here and unregistered in onDestroy; the two calls
        // must stay paired.
        mVRIntent = new VRIntent(this, mEventHandler);
        mVRIntent.registerBroadcastReceiversForActivity(true);
        VRLog.secD(TAG, "onCreate() END");
    }

    protected void onPause() {
        VRLog.V(TAG, "onPause()");
        // Cleared on every pause. onResume finishes the activity when it is true.
        mIsDatasetChanged = false;

        mLocale = getResources().getConfiguration().locale.getDisplayLanguage();

        super.onPause();

        // Unregistering an observer that is not registered throws IllegalStateException. That
        // happens when onResume skipped registration because a delete was running, so the
        // exception is only logged.
        try {
            if (mListAdapter != null) {
                mListAdapter.unregisterDataSetObserver(mListDataSetObserver);
            }
        } catch (IllegalStateException e) {
            VRLog.W(TAG, "retry unregister data set observer in onPause");
        }

        try {
            // registerIRMotion and unregisterIRMotion are not present on every ListView, so a
            // missing method is caught and logged.
        } catch (NoSuchMethodError e) {
            VRLog.V(TAG, "this model has no IRMotion");
        }

        VRLog.secD(TAG, "onPause() END");
    }

    protected void onResume() {
        VRLog.V(TAG, "onResume()");


        // A dialog left over from before the pause is rebuilt, so its message reflects the current
        // checked count and resources.
        if (mDeletePopup != null && mDeletePopup.isShowing()) {
            mDeletePopup.dismiss();
            mDeletePopup = createDeleteDialog();
            mDeletePopup.show();
        }
        super.onResume();
        // The list is requeried before the observer is attached, so the onChanged call below sees
        // fresh rows.
        listBinding();
        if (mListAdapter == null) {
            return;
        }

        // The observer stays detached while a delete thread runs. Otherwise it is attached and
        // called once directly to drop checked IDs whose rows vanished while paused.
        if (mOpThread == null || !mOpThread.isAlive()) {
            mListAdapter.registerDataSetObserver(mListDataSetObserver);
            mListDataSetObserver.onChanged();
        }

        try {
        } catch (NoSuchMethodError e) {
            VRLog.V(TAG, "this model has no IRMotion");
        }

        if(mIsDatasetChanged) {
            finish();
        }

	// An empty list leaves nothing to delete, so the screen closes.
	if(mListAdapter.getCount() == 0)
	{
		finish();
	}
        VRLog.secD(TAG, "onResume() END");
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        VRLog.I(TAG, "onConfigurationChanged()");
        // Re-inflating the layout creates new views, so initView and listBinding must both run
        // again to reattach listeners and the adapter.
        setContentView(R.layout.activity_common_listview_buttons);
        // The title is reset only when the display language differs from the one saved in onPause.
        if ( mLocale != null && !mLocale.equals(getResources().getConfiguration().locale.getDisplayLanguage())) {
            if (mActionBar != null) {
                mActionBar.setTitle(R.string.delete);
            }
        }

        // An open progress dialog gets its message reloaded from the current resources.
        if(mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.setMessage(getResources().getString(R.string.processing));
        }

        initView();
        listBinding();

        // Skipped for an empty list, where 0 == 0 would otherwise tick select-all.
        if (mListAdapter.getCount() != 0) {
            mSelectAllCheckBox.setChecked(mCheckedIdArrayList.size() == mListAdapter.getCount());
        }

        // Rebuilds the menu so onCreateOptionsMenu can pick the icons for the new orientation.
        invalidateOptionsMenu();

        super.onConfigurationChanged(newConfig);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // The checked IDs are saved as a Serializable ArrayList of Long.
        outState.putSerializable("CheckedList", mCheckedIdArrayList);
        // Records whether a delete was running, so a restore can tell when a thread was lost along
        // with the process.
        if (mOpThread != null && mOpThread.isAlive()) {
            VRLog.V(TAG, "Thread is ailve");
            outState.putBoolean("mOpThreadAlive", true);
        } else {
            VRLog.V(TAG, "Thread is not alive");
            outState.putBoolean("mOpThreadAlive", false);
        }
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        VRLog.V(TAG, "onRestoreInstanceState()");
        boolean mOpThreadAlive = false;
        if (savedInstanceState != null) {
            // Replaces the checked list. The adapter receives the new list when listBinding runs
            // in onResume.
            mCheckedIdArrayList = (ArrayList<Long>) savedInstanceState.getSerializable("CheckedList");
            mOpThreadAlive = savedInstanceState.getBoolean("mOpThreadAlive");
        }



        // The static thread survived, so the process is the same. An interrupted thread gets the
        // DB progress dialog and a live one gets the normal dialog. In both cases the observer is
        // removed so the list is not reconciled mid-delete.
        if (mOpThread != null) {
            VRLog.V(TAG, "thread is not null");
            if(mOpThread.isInterrupted()) {
                VRLog.V(TAG, "thread is interrupted");
                try {
                    if (mListAdapter != null) mListAdapter.unregisterDataSetObserver(mListDataSetObserver);
                } catch (IllegalStateException e) {
                    VRLog.W(TAG, "retry unregister data set observer in onRestoreInstanceState");
                }

                mProgressHandler.sendEmptyMessage(SHOW_DB_PROGRESS);
            } else if (mOpThread.isAlive()) {
                VRLog.V(TAG, "thread is alive");
                try {
                    if (mListAdapter != null) mListAdapter.unregisterDataSetObserver(mListDataSetObserver);
                } catch (IllegalStateException e) {
                    VRLog.W(TAG, "retry unregister data set observer in onRestoreInstanceState");
                }

                mProgressHandler.sendEmptyMessage(SHOW_PROGRESS);
            } else {
                // The finished thread is dropped, so later checks treat no delete as running.
                VRLog.V(TAG, "thread is not alive");
                mOpThread = null;
            }
        } else if (mOpThread == null && mOpThreadAlive) {
            VRLog.V(TAG, "thread is null and thread were alive");
            StringBuilder where = VRUtil.getListQuery();
            String selection = where.toString();
            Cursor mCur = null;
            ArrayList<Long> deletedFiles = new ArrayList<Long>();
            // Sent as a message, so the dialog appears after this method returns. The
            // FINISH_PROGRESS queued below then closes it and finishes the activity.
            mProgressHandler.sendEmptyMessage(SHOW_DB_PROGRESS);
            try {
                mCur = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection,
                        null, android.provider.MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
                boolean needStop = false;
                mCur.moveToFirst();
                for (int i = 0; !needStop && i < 100; i++) {
                    if (mCur.isAfterLast()) {
                        needStop = true;
                    } else {
                        long id = mCur.getLong(mCur.getColumnIndex("_id"));
                        String path = VRUtil.getCurrentPath(getApplicationContext(), id);
                        File f = new File(path);
                        if (f.exists()) {
                            needStop = true;
                            mCur.moveToNext();
                        } else {
                            deletedFiles.add(id);
                            mCur.moveToNext();
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {

                if (mCur != null && !mCur.isClosed()) {
                    mCur.close();
                    mCur = null;
                }
            }

            // A null or empty list makes deleteFromDB do nothing.
            deleteFromDB(getApplicationContext(), deletedFiles);

            mProgressHandler.sendEmptyMessage(FINISH_PROGRESS);
            VRUtil.showToast(getApplicationContext(), R.string.deleting_failed, Toast.LENGTH_SHORT);
        }

        super.onRestoreInstanceState(savedInstanceState);

    }

    @Override
    protected void onDestroy() {
        VRLog.V(TAG, "onDestroy");
        // Closes the cursor bound by the last listBinding call.
        if (mCursor != null && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }

        if (mDeletePopup != null && mDeletePopup.isShowing()) {
            mDeletePopup.dismiss();
            mDeletePopup = null;
        }

        if(mProgressDialog != null ) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }

        // Pairs with the registration in onCreate.
        mVRIntent.registerBroadcastReceiversForActivity(false);
        super.onDestroy();
        VRLog.secD(TAG, "onDestroy() END");
    }


    /**
     * Queries the rows matching VRUtil.getListQuery, newest first, and shows them. The first call
     * builds the adapter; later calls swap its cursor. Both paths pass the current checked list so
     * the checkboxes match it.
     */
    public void listBinding() {
        VRLog.V(TAG, "listBinding()");
        StringBuilder where = VRUtil.getListQuery();

        String selection = where.toString();
        Cursor mCur = null;
        try {
            mCur = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection,
                    null, android.provider.MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
        } catch (Exception e) {
            e.printStackTrace();

            if (mCur != null && !mCur.isClosed()) {
                mCur.close();
                mCur = null;
            }
        }
        // Without a cursor there is nothing to show or delete, so the activity closes.
        if(mCur == null ) {
            VRLog.E(TAG, "listBinding cusor null");
            finish();
            return;
        }
        // Paired by position with getviewIds, so the two arrays must keep the same length and
        // order.
        String[] columns = new String[] {MediaStore.Audio.AudioColumns._ID, MediaStore.Audio.AudioColumns.TITLE, MediaStore.Audio.AudioColumns.DATE_MODIFIED, MediaStore.Audio.AudioColumns.DURATION};

        if (mListAdapter != null) {
            mListAdapter.changeCursor(mCur);
            mListAdapter.setCheckedIdArrayList(mCheckedIdArrayList);
        } else {
            mListAdapter = new VRSimpleCursorAdapter(this, R.layout.listrow_voiceclip_checkbox_item, mListType, mCur, columns, getviewIds(), CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
            mListAdapter.setCheckedIdArrayList(mCheckedIdArrayList);
        }

        // Set on every call, because initView may have supplied a new ListView after a
        // configuration change.
        mListView.setAdapter(mListAdapter);

        mCursor = mCur;
    }

    private int[] getviewIds() {
        return new int[] {R.id.topLabel, R.id.bottomLabel, R.id.bottomRightLabel, R.id.listrow_checkbox_item_checkbox};
    }



    /**
     * Must follow every setContentView, because it looks up the views of the newly inflated
     * layout.
     */
    private void initView() {
        mListView = findViewById(android.R.id.list);
        mListView.setOnItemClickListener(this);

        View mSelectAllView = findViewById(R.id.select_all);
        mSelectAllView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                selectAll();
                if (mSelectAllCheckBox != null){
                    mSelectAllCheckBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
                }
            }
        });
        mSelectAllCheckBox = findViewById(R.id.selectall_itemview_checkbox);
    }

    /**
     * Toggles the box first, then rebuilds the checked list from its new state: all adapter item
     * IDs when checked, an empty list when unchecked.
     */
    private void selectAll() {
        mSelectAllCheckBox.toggle();
        boolean isSelectAllChecked = mSelectAllCheckBox.isChecked();
        mCheckedIdArrayList.clear();

        if (isSelectAllChecked) {
            for (int i = 0; i < mListAdapter.getCount(); i++) {
                mCheckedIdArrayList.add(mListAdapter.getItemId(i));
            }
        }
        setDeleteButtonEnabled(isSelectAllChecked);
        // mListChange is true only around this notify, so the observer takes its dismiss-only
        // branch instead of requerying the checked IDs.
        mListChange = true;
        mListAdapter.notifyDataSetChanged();
        mListChange = false;
    }

    /**
     * Does nothing when no row is checked.
     */
    private void deleteFile() {
        VRLog.V(TAG, "deleteFile()");
        if(!mCheckedIdArrayList.isEmpty()) {
            mProgressHandler.sendEmptyMessage(SHOW_PROGRESS);
            try {
                // Detached so that rows disappearing during the delete do not rewrite the checked
                // list or finish the activity early.
                mListAdapter.unregisterDataSetObserver(mListDataSetObserver);
            } catch (IllegalStateException e) {
                VRLog.W(TAG, "retry unregister data set observer in deleteFile");
            }


            // The thread clones the list, so later UI changes do not affect the IDs being deleted.
            mOpThread = new FileOperationThread(mCheckedIdArrayList, mProgressHandler, getApplicationContext());
            mOpThread.start();
        }
    }

    /**
     * Returns null when a dialog is already showing. The R.id.ok path calls this only when none is
     * showing.
     */
    private AlertDialog createDeleteDialog() {
        if (mDeletePopup != null && mDeletePopup.isShowing()) {
            return null;
        }

        int numFiles = mCheckedIdArrayList.size();

        int msgVal = 0;

        // Exactly one file uses the singular message; zero or several use the plural.
        if (numFiles == 1)
            msgVal = R.string.delete_item;
        else
            msgVal = R.string.delete_items;
        AlertDialog.Builder deleteDialog = new AlertDialog.Builder(VoiceListOptionDeleteActivity.this);

        deleteDialog.setTitle(R.string.delete)
        .setMessage(getString(msgVal))
        .setPositiveButton(getString(R.string.ok), mDeleteListener)
        .setNegativeButton(getString(R.string.cancel), mDeleteListener);
        return deleteDialog.create();
    }

    private ProgressDialog mProgressDialog;

    /**
     * Removes MediaStore rows in batches of up to 100 IDs. Each WHERE clause is built from
     * ArrayList.toString: [12, 15] becomes "[12 or _id=15]", then "_id=12 or _id=15]", then
     * "_id=12 or _id=15".
     */
    private static void deleteFromDB(Context context, ArrayList<Long> deletedIDs) {
        VRLog.V(TAG, "delete all selected files and start delete from DB");

        if (deletedIDs != null) {
            ArrayList<Long> remainIds = new ArrayList<Long>();
            int size = deletedIDs.size();
            for (int j = 0; j < size; j++) {
                remainIds.add(deletedIDs.get(j));
                // A full batch of 100 is flushed immediately, so no single clause holds more than
                // 100 IDs.
                if (remainIds.size() >= 100) {
                    String where_ids = remainIds.toString().replace(", "," or "+MediaStore.Audio.Media._ID+"=")
                            .replace("[", MediaStore.Audio.Media._ID + "=").replace("]", "");
                    VRLog.V(TAG, "remainIds.size() = "+remainIds.size()+", where : " + where_ids);
                    context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where_ids, null);
                    remainIds.clear();
                }
            }

            // Deletes the final partial batch; for 250 IDs that is the last 50.
            if(remainIds.size() > 0) {
                String where_ids = remainIds.toString().replace(", "," or "+MediaStore.Audio.Media._ID+"=")
                        .replace("[", MediaStore.Audio.Media._ID + "=").replace("]", "");
                VRLog.V(TAG, "where : " + where_ids);
                context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where_ids, null);
                remainIds.clear();
            }
        }
    }

    /**
     * Static and given the application context, so it keeps no reference to the activity instance
     * that started it.
     */
    private static class FileOperationThread extends Thread {
        private Handler mHandler;
        private Context mContext;
        private ArrayList<Long> mDeleteArrayList;

        public FileOperationThread(ArrayList<Long> checkedIdArrayList, Handler progressHandler, Context context) {
            // A private copy, so items removed during deletion never change the activity's list.
            mDeleteArrayList = (ArrayList<Long>) checkedIdArrayList.clone();
            mHandler = progressHandler;
            mContext = context;
        }

        @Override
        public void run() {
            //set wakelock so that we can delete files while sleep
            VRUtil.setWakeLock(mContext, VRUtil.DIM_WAKELOCK);
            DeleteFiles();
            // The copy is not needed after deletion; it is cleared before reporting.
            mDeleteArrayList.clear();
            // Sent after DeleteFiles has reported FINISH_PROGRESS or ABORT_PROGRESS, so the
            // activity also finishes after a failed delete.
            mHandler.sendEmptyMessage(FINISH_PROGRESS);
            VRUtil.setWakeLock(mContext, VRUtil.DISABLE_WAKELOCK);

            VRLog.I(TAG, "DeleteFiles : Finish");
        }

        /**
         * A null deletedIDs forces the first pass. A pass repeats while the previous one deleted
         * something and IDs remain. For example, with 5 IDs, a pass deleting 3 leaves 2; a next
         * pass deleting 0 stops the loop with 2 left. deleteFromDB receives the IDs returned by
         * the last pass.
         */
        private void DeleteFiles() {

            ArrayList<Long> deletedIDs = null;
            VRLog.I(TAG, "DeleteFiles : Start");
            try {
                while (deletedIDs == null || (deletedIDs.size() > 0 && mDeleteArrayList.size() > 0)) {
                    // An interrupt from closeProgressDialog or the dialog's cancel listener ends
                    // the loop through the catch block. That block removes the rows of the last
                    // pass and sends ABORT_PROGRESS.
                    if (isInterrupted()) {
                        throw new InterruptedException();
                    } else {
                        deletedIDs = VRUtil.deletefilesSet(mContext, mDeleteArrayList);
                        mDeleteArrayList.removeAll(deletedIDs);
                    }
                }
            } catch (Exception e) {
                VRLog.W(TAG, "DeleteFiles : is failed. ", e);
                deleteFromDB(mContext, deletedIDs);

                mHandler.sendEmptyMessage(ABORT_PROGRESS);
                return;
            }

            VRLog.W(TAG, "DeleteFiles : is success ");
            deleteFromDB(mContext, deletedIDs);
            mHandler.sendEmptyMessage(FINISH_PROGRESS);
        }
    }

    /**
     * Interrupts a live delete thread so its loop stops at the next check, then drops the dialog
     * reference so a later message can create a new one.
     */
    private synchronized void closeProgressDialog() {
        VRLog.I(TAG, "DeleteFiles : closeProgressDialog");
        if(mOpThread != null && mOpThread.isAlive()) {
            mOpThread.interrupt();
        }

        if(mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    /**
     * Created on the main thread, so messages posted by the worker thread run their dialog and
     * finish calls on the UI thread.
     */
    private Handler mProgressHandler = new Handler() {
        public synchronized void handleMessage(Message msg) {
            switch (msg.what) {
                case SHOW_PROGRESS:
                    VRLog.I(TAG, "DeleteFiles : handleMessage - SHOW_PROGRESS");

                    mProgressDialog = new ProgressDialog(VoiceListOptionDeleteActivity.this);

                    mProgressDialog.setMessage(getResources().getString(
                            R.string.processing));
                    mProgressDialog.setIndeterminate(true);
                    // Not cancelable, so the back key cannot dismiss it while files are being
                    // deleted.
                    mProgressDialog.setCancelable(false);

                    // Runs only if the dialog is cancelled explicitly. It interrupts the delete
                    // and shows the database progress dialog in its place.
                    mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        public void onCancel(DialogInterface dialog) {
                            VRLog.I(TAG, "DeleteFiles : Cancel interrupt!!!");
                            mOpThread.interrupt();
                            mProgressHandler.sendEmptyMessage(SHOW_DB_PROGRESS);
                        }
                    });

                    mProgressDialog.show();
                    break;
                case ABORT_PROGRESS:
                    VRLog.I(TAG, "DeleteFiles : handleMessage - ABORT_PROGRESS");
                    // Closes the dialog and shows a toast but does not finish; the FINISH_PROGRESS
                    // sent at the end of run does that.
                    closeProgressDialog();
                    VRUtil.showToast(getApplicationContext(), R.string.deleting_failed, Toast.LENGTH_SHORT);
                    break;

                case FINISH_PROGRESS:
                    VRLog.I(TAG, "DeleteFiles : handleMessage - FINISH_PROGRESS");
                    closeProgressDialog();
                    finish();
                    break;
                case SHOW_DB_PROGRESS:
                    VRLog.I(TAG, "DeleteFiles : handleMessage - SHOW_DB_PROGRESS");
                    mProgressDialog = new ProgressDialog(VoiceListOptionDeleteActivity.this);
                    mProgressDialog.setMessage(getResources().getString(
                            R.string.processing));
                    mProgressDialog.setIndeterminate(true);
                    mProgressDialog.setCancelable(false);
                    mProgressDialog.show();
                    break;
            }
        }
    };

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Toggles the row's own checkbox view and mirrors the new state into the checked list,
        // keyed by the row's ID.
        TwCheckBox cb = view.
                findViewById(R.id.listrow_checkbox_item_checkbox);
        cb.toggle();

        if (cb.isChecked()) {
            mCheckedIdArrayList.add(id);
        }
        else {
            // Long.valueOf selects remove(Object), so the ID is removed by value rather than
            // treated as an index.
            mCheckedIdArrayList.remove(Long.valueOf(id));
        }
        // Select-all is ticked only when every row is checked. Unchecking one of 3 rows gives 2 !=
        // 3, so it clears.
        mSelectAllCheckBox.setChecked(mCheckedIdArrayList.size() == mListAdapter.getCount());
        setDeleteButtonEnabled (!mCheckedIdArrayList.isEmpty());
        cb.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);

    }

    /**
     * mOk is null until the options menu is created, and onCreateOptionsMenu sets the initial
     * state then.
     */
    private void setDeleteButtonEnabled( boolean enable)
    {
        if (mOk != null)
            mOk.setEnabled(enable);
    }

    @Override
    public void onBackPressed() {
        finish();
        super.onBackPressed();
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean res = super.onCreateOptionsMenu(menu);
        menu.clear();
        getMenuInflater().inflate(R.menu.ok_cancel, menu);

        // Relies on the ok_cancel menu order: index 0 is cancel and index 1 is ok.
        mOk = menu.getItem(1);
        mOk.setTitle(R.string.delete);
        mCancel = menu.getItem(0);
        mCancel.setTitle(R.string.cancel);


        Configuration config = getResources().getConfiguration();
        if(config != null)
        {
            // Icons are shown only in landscape; portrait uses text titles alone.
            if(config.orientation == Configuration.ORIENTATION_LANDSCAPE)
            {
                mOk.setIcon(R.drawable.header_button_icon_check_selector);
                mCancel.setIcon(R.drawable.header_button_icon_cancel_02_selector);
            }
            else
            {
                mOk.setIcon(null);
                mCancel.setIcon(null);
            }
        }
        // The delete item is enabled only when at least one row is checked.
        if (mCheckedIdArrayList != null && mCheckedIdArrayList.size() > 0)
            setDeleteButtonEnabled(true);
        else
            setDeleteButtonEnabled(false);
        return res;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
	     case android.R.id.home:
		onBackPressed();
		break;
            case R.id.ok:
                // Prevents a second confirmation dialog from stacking on top of one already shown.
                if (mDeletePopup == null || !mDeletePopup.isShowing()) {
                    mDeletePopup  = createDeleteDialog();
                    mDeletePopup.show();
                }
                break;

            case R.id.cancel:
                finish();
                break;
        }
        return super.onOptionsItemSelected(item);
    }

}
