/*
 * Lists AMR clips from MediaStore's external audio table, newest first; tapping one opens
 * ActivityRenameView with the clip's id and file path. onResume re-queries the cursor, builds a
 * new adapter and re-inflates the layout, in that order. A battery and finish receiver and a
 * ContentObserver on the audio table live from onCreate to onDestroy, and any change to that table
 * closes the screen. A storage listener lives between onResume and onPause: a media-scanner finish
 * re-queries, and an unmount or mount closes the screen.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;

public class ActivityVoiceClipRename extends Activity {

    private final String TAG = "ActivityVoiceClipRename";
    private Context mContext;

    private ListView mListView;
    private LinearLayout mRootLayout;
    /**
     * Replaced on each listBinding after the previous cursor is closed; the last one is closed in
     * onDestroy.
     */
    private Cursor mCursor = null;
    private VRSimpleCursorAdapter mListAdapter = null;
    private long mCurrentSelectedId;

    private BroadcastReceiver mSDCardCheckReceiver = null;
    private AlertDialog mLowBtteryPopup = null;
    private ContentObserver mObserver;
    /**
     * Created during field initialisation on the main thread, so the observer's onChange runs on
     * that thread and can call finish directly.
     */
    private Handler mObserverHandler = new Handler();
    private int mListType = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mContext = this;

        // Passed unchanged to VRSimpleCursorAdapter as its list type.
        mListType = 3;
        
        registerStatusReceiver();

        // Registered here rather than in onResume, so a change to the audio table closes this
        // screen even while another activity is on top.
        registerMediaChangeReceiver();
    }

    @Override
    protected void onResume() {

        super.onResume();

        // Clears views from the previous layout before initView calls setContentView again.
        if (mRootLayout != null) {
            mRootLayout.removeAllViews();
        }

        // listBinding must run before initView, since initView attaches mListAdapter to the new
        // ListView. If the query fails, listBinding has already called finish, and initView
        // attaches a null adapter.
        listBinding();
        initView();
        if (mListAdapter != null) {
            mListAdapter.notifyDataSetChanged();
        }
        // Checked on each resume as well as on battery broadcasts, so returning to the screen
        // re-evaluates the battery.
        checkLowBattery();

        registerExternalStorageListener();
    }

    @Override
    protected void onPause() {

        unRegisterExternalStorageListener();

        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor from the last listBinding; it may still be backing the adapter up to
        // this point.
        if (mCursor != null) {
            mCursor.close();
        }
        if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
            mLowBtteryPopup.dismiss();
        }
        unRegisterStatusReceiver();

        unRegisterMediaChangeReceiver();

        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                return super.onKeyUp(keyCode, event);

            default:
                return super.onKeyUp(keyCode, event);
        }
    }

    /**
     * These three view ids are handed to the adapter together with the column names in
     * listBinding.
     */
    private int[] getviewIds() {
        // use in list
        int[] viewIds = {
                R.id.topLabel, R.id.bottomLabel, R.id.bottomRightLabel,
        };
        return viewIds;
    }

    public void listBinding() {
        Log.v(TAG, "listBinding E");

        int[] viewIds = getviewIds();
        // Closing the old cursor first keeps repeated resumes and scanner-finished rebinds from
        // leaking cursors.
        if (mCursor != null) {
            Log.i(TAG, "Closing previously opened cursor.");
            mCursor.close();
            mCursor = null;
        }

        String selection;
        String[] cols;

        StringBuilder where = new StringBuilder();
        String id = MediaStore.Audio.Media._ID;

        
        where.append(MediaStore.Audio.Media.MIME_TYPE + " = 'audio/amr'");
                
        selection = where.toString();

        // These names are not used as the query projection, which is null and returns all columns;
        // they are only given to the adapter.
        cols = new String[] {
                id, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATE_MODIFIED,
                MediaStore.Audio.Media.DURATION,
        };

        // Only AMR entries are selected, ordered by DATE_MODIFIED descending, so the most recently
        // changed clip is first.
        try {
            // TO CURSOR : DEFAULT SORT DATE DESC
            mCursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null,
                    MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
        } catch (SQLiteException e) {

            Log.e(TAG, "listBinding - SQLiteException :" + e);
            mCursor = null;
        } catch (UnsupportedOperationException ex) {
            Log.e(TAG, "listBinding - UnsupportedOperationException :" + ex);
            mCursor = null;
        }

        // A failed or null query opens the no-file screen and closes this one. An empty cursor is
        // not null, so it still gets an adapter with zero rows.
        if (mCursor == null) {
            Log.e(TAG, "listBinding cusor null");
            mListAdapter = null;
            VRIntent.startNoFileActivity(this);
            finish();
        } else {
            Log.v(TAG, "listBinding - mCursor :" + mCursor.getCount());

            mListAdapter = new VRSimpleCursorAdapter(
                    this,
                    R.layout.vr_list_row,
                    mListType,
                    mCursor,
                    cols,
                    viewIds);
        }
    }

    private void initView() {
        // current layout
        setContentView(R.layout.vr_no_softkey_main);

        mRootLayout = findViewById(R.id.no_softkey_main);
        mListView = findViewById(R.id.no_softkey_main_list);
        mListView.setClickable(true);
        mListView.setAdapter(mListAdapter);
        mListView.setItemsCanFocus(false);
        mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

        // when list item clicked
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            // The id from the adapter is kept in mCurrentSelectedId and resolved to a path through
            // VRUtil.getCurrentPath. If no path is found the click is ignored, so
            // ActivityRenameView always receives a non-null path.
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Log.v(TAG, "onItemClick() - position(id) : "
                        + id);
                mCurrentSelectedId = id;

                String selectedFilePath = VRUtil.getCurrentPath(ActivityVoiceClipRename.this, mCurrentSelectedId);
                if (selectedFilePath == null) {
                    return;
                }
                Intent detailIntent = new Intent(ActivityVoiceClipRename.this, ActivityRenameView.class);                
                // ActivityRenameView receives the id as a long under "id" and the file path string
                // under "uri".
                detailIntent.putExtra("id", mCurrentSelectedId);
                detailIntent.putExtra("uri", selectedFilePath);
                startActivity(detailIntent);

            }

        });
    }

    public void checkLowBattery() {
        try {
            if (VRUtil.batteryCheck() == false) {
                popupLowBattery(this);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Stops repeated battery broadcasts from opening more than one dialog; it is cleared when the
     * user closes the popup.
     */
    private boolean mPopupLowBattShow = false;

    private void popupLowBattery(Activity activity) {

        if (!mPopupLowBattShow) {
            mPopupLowBattShow = true;

            AlertDialog.Builder popup = new AlertDialog.Builder(this);
            popup.setMessage(R.string.low_batt_msg);
            popup.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    VRIntent.sendDestroyBroadcast(ActivityVoiceClipRename.this);
                    finish();
                    mPopupLowBattShow = false;
                }
            });
            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                    VRIntent.sendDestroyBroadcast(ActivityVoiceClipRename.this);
                    finish();
                    mPopupLowBattShow = false;
                }
            });

            mLowBtteryPopup = popup.create();
            mLowBtteryPopup.show();
        }
    }

    private void registerExternalStorageListener() {

        // onPause clears this field, so a fresh receiver is created on each resume.
        if (mSDCardCheckReceiver == null) {
            mSDCardCheckReceiver = new BroadcastReceiver() {
                public void onReceive(Context context, Intent intent) {
                    // listBinding builds a new adapter object, so it must be attached to the
                    // existing ListView again or the list would keep showing the closed cursor.
                    if (intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                        listBinding();
                        if (mListView != null) {
                            mListView.setAdapter(mListAdapter);
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                            || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                            || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                        Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");

                        // Removal falls back to phone storage before the destroy broadcast and
                        // finish.
                        VRSettings.getVRSettings(ActivityVoiceClipRename.this).setInternalStorageSelected(true);

                        VRIntent.sendDestroyBroadcast(ActivityVoiceClipRename.this);
                        finish();

                    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");

                        String app = context.getString(R.string.app_name);
                        String str = context.getString(R.string.sd_card_inserted_app_destroy, app);
                        Toast.makeText(ActivityVoiceClipRename.this, str, Toast.LENGTH_SHORT).show();

                        VRIntent.sendDestroyBroadcast(ActivityVoiceClipRename.this);
                        finish();
                    }
                }
            };
        }

        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry a file: data URI and would not match this filter without the data
        // scheme.
        iFilter.addDataScheme("file");
        registerReceiver(mSDCardCheckReceiver, iFilter);
    }

    private void unRegisterExternalStorageListener() {
        if (mSDCardCheckReceiver != null) {
            unregisterReceiver(mSDCardCheckReceiver);
            mSDCardCheckReceiver = null;
        }
    }

    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(android.content.Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
        // The copy of the filter holds the same two actions. Because ACTION_BATTERY_CHANGED is
        // sticky, a check can run right after registration.
        registerReceiver(mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
    }

    public void unRegisterStatusReceiver() {
        if (mStatusReceiver != null) {
            unregisterReceiver(mStatusReceiver);
        }
    }

    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {

        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            if (action.equals(android.content.Intent.ACTION_BATTERY_CHANGED)) {
                checkLowBattery();
            } else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")) {
                ActivityVoiceClipRename.this.finish();
            }
        }
    };

    private void registerMediaChangeReceiver() {
        Log.d(TAG, "registerMediaChangeReceiver E");

        // Any change to the audio table, including a rename started from this list, calls
        // VRUtil.destroyDeletIdList and closes the screen, so the list never shows stale rows.
        ContentObserver observer = new ContentObserver(mObserverHandler) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d(TAG, "registerMediaChangeReceiver - onChange");
                VRUtil.destroyDeletIdList();
                finish();
            }
        };

        Uri uriAudio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = mContext.getContentResolver();
        // With notifyForDescendants false, only changes reported for this exact URI trigger
        // onChange, not changes to individual item URIs beneath it.
        cr.registerContentObserver(uriAudio, false, observer);
        mObserver = observer;
    }

    private void unRegisterMediaChangeReceiver() {
        ContentResolver cr = mContext.getContentResolver();
        Log.d(TAG, "unRgisterMediaChangeReceiver; mObserver =  " + mObserver);
        // mObserver is set only by registerMediaChangeReceiver; the null check covers an activity
        // destroyed before it was registered.
        if (mObserver != null) {
            cr.unregisterContentObserver(mObserver);
        }
    }

}
