/*
 * Lists the recorded audio clips from the media store and plays a chosen clip through a static
 * recorder service that all instances share. onResume reads the current intent to pick the normal
 * or record-only controller layout and a numeric launch mode. If no service is bound it finishes
 * with a result; otherwise it syncs the player panel, progress, trim state and any open rename or
 * delete dialog with the service. listBinding loads mCursor into the list adapter, and
 * createClipArrayList and playItem move that cursor under mSynchronizedKey. Tapping a row pauses
 * or resumes the clip that is already playing, or calls playItem, which stops the old clip, stores
 * the new id in the service, checks OMA DRM and only then starts playback.
 */
package com.sec.android.app.voicerecorder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRDRMUtil;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRDialog;
import com.sec.android.app.voicerecorder.widget.VRPlayer;
import java.util.ArrayList;

/**
 * The activity is the list's click listener and the service's player-state observer; it must be
 * registered again on each resume so callbacks reach the current instance.
 */
public class VoiceListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, VRPlayer.OnPlayerStateChangedObserver, View.OnTouchListener {

    /**
     * This is static and shared by every instance; while it is null, onResume finishes the
     * activity and playItem does nothing.
     */
    private static VoiceRecorderService mService = null;
    private Cursor mCursor;
    private ListView mClipListView;
    private VRSimpleCursorAdapter mListAdapter;
    private VRIntent mVRIntent;
    /**
     * Holds the data URI of the current intent, or null when there is no intent; in MMS mode it is
     * sent back in the 2003 result.
     */
    private static Uri mRecordOnlyData = null;
    private static boolean isMmsMode = false;
    private static String FrmMode = null;
    /**
     * Set from the FRM extra on every resume: 1 for compose, 3 for quick slot, 2 otherwise; mode 1
     * changes the sort order and 3GPP enabling in listBinding.
     */
    private static int nFrmMode = 0;
    /**
     * Cleared on every resume; while it is true, onItemClick ignores taps.
     */
    private static boolean mGotoMainByBackkey = false;
    /**
     * initProgress sets this back to true whenever it resets the progress bar outside trimming.
     */
    public static boolean isFirst = true;
    private static ImageButton mPlayspeedButton;
    /**
     * A paused clip resumes at this speed; playItem passes index 0 for a newly started clip.
     */
    public static int mPlayspeedIndex = 0;

    /* ProgressBar */
    private TextView mPlayerTitleView;
    private TextView mPlayerDurationView;
    private TextView mPlayerElapsedView;

    private SeekBar mProgressbar;
    private ImageButton mRecordButton;

    private LinearLayout mIdle_recordController;
    private ViewGroup mMms_recordController;
    private ViewGroup mRecorderLayout;

    private ImageButton mTrimButton;

    /**
     * Clip ids in cursor order, rebuilt by createClipArrayList.
     */
    private ArrayList<Long> mVoiceArrayList = new ArrayList<Long>();
    private VRDRMUtil mDRMUtil = new VRDRMUtil(this);
    private AlertDialog mDrmDialog = null;    
    
    private enum Trim_mode {
        TRIM_DISABLED, TRIM_SHOW_BUTTON, TRIM_SHOW_SEEKBAR, TRIM_FOA_SHOW_BUTTON, TRIM_FOA_SHOW_SEEKBAR
    }
    /**
     * In either seekbar mode, onResume queues handler message 50 after 200 ms.
     */
    private Trim_mode mTrimMode = Trim_mode.TRIM_SHOW_BUTTON;
    /**
     * Starts at -1 and is set by playItem; the popup's OK listener reads it when clicked, not when
     * the popup is built.
     */
    private int mDrmPopupType = -1;

    /* 0 : idle, 1 : playing */
    private int mActivityState = 0;
    
    /**
     * -1 means nothing is selected; in record-only mode, playItem then picks the first row itself.
     */
    private long mCurrentSelectedId = -1;
    /**
     * The bottom pixel position of the most recently tapped row that started a new clip.
     */
    private int mCurrentSelectedPositionBottom;
    
    private Menu mMenu = null;

    /**
     * Guards the cursor position moves in createClipArrayList and playItem so they cannot
     * interleave.
     */
    private Object mSynchronizedKey = new Object();

    /**
     * While true, onItemClick returns before doing anything.
     */
    private boolean isRecordButtonClicked = false;

    AlertDialog mDeleteDialog;
    AlertDialog mRenameDialog = null;
    
    @Override
    protected void onResume() {
        VRLog.V("VoiceListActivity", "onResume()");
        super.onResume();
        // Clears the back-key flag so list taps work again after returning to this screen.
        mGotoMainByBackkey = false;
        // The static button is looked up again so it refers to this instance's layout.
        mPlayspeedButton = (ImageButton)findViewById(R.id.PlayspeedIcon);
        mVRIntent.registerBroadcastReceiverSip(true);
        // The platform may lack registerIRMotion; catching NoSuchMethodError lets resume go on
        // with only a log line.
        try {
            mClipListView.registerIRMotion();
        } catch (NoSuchMethodError err) {
            VRLog.V("VoiceListActivity", "this model has no IRMotion");
        }
        
        Intent intent = getIntent();
        if (intent != null) {
            // These values come from whatever intent is current, including one stored by
            // onNewIntent.
            mRecordOnlyData = intent.getData();
            isMmsMode = intent.getBooleanExtra("isForMMS", false);

            // The record-only layout is used only when the MMS controller exists in this layout;
            // otherwise the idle controller is shown.
            if (isRecordOnlyMode() && mMms_recordController != null) {
                mIdle_recordController.setVisibility(View.GONE);
                mMms_recordController.setVisibility(View.VISIBLE);
                
                if (mService != null && (mService.isPaused() || mService.isPlaying())) {
                    if (mRecordOnlyData == null) {
                        /* only play pause (not compose) case */
                        mService.stopPlay();
                    } else {
                        /* compose case : clear the data of the intent */
                        intent.setData(null);
                        // Writing back the cleared intent means the next resume reads null data
                        // and, if the clip is still playing or paused, stops it.
                        setIntent(intent);
                    }
                }
            } else {
                mIdle_recordController.setVisibility(View.VISIBLE);
                if (mMms_recordController != null) {
                    mMms_recordController.setVisibility(View.GONE);
                }
            }
        
            /* 1 : compose, 2 : normal, 3 : quick slot */
            FrmMode = intent.getStringExtra("FRM");
            // For example, "FRM_MMS" gives 1, "FRM_QUICK" gives 3, and a missing or other value
            // gives 2.
            if (FrmMode != null && FrmMode.equals("FRM_MMS")) {
                nFrmMode = 1;
            }
            else if(FrmMode != null && FrmMode.equals("FRM_QUICK")) {
                nFrmMode = 3;
            }
            else {
                nFrmMode = 2;
            }
            
            if(nFrmMode == 3) {
                boolean mFromApp = intent.getBooleanExtra("isFromApp", false);
                if(mFromApp == true) {
                    // The id is resolved from the intent's data URI, and playback starts only for
                    // a positive id with a bound service.
                    mCurrentSelectedId = VRUtil.getCurrenId(getApplicationContext(), mRecordOnlyData);
                    if (mCurrentSelectedId > 0 && mService != null) {
                        playItem(true);
                        setFilenameAndDuration();
                        if (isRecordOnlyMode()) {
                            /* do nothing */
                        }
                        setTrimMode(false);
                        // getIntent now returns null, so a later resume takes the no-intent branch
                        // and does not play this clip again.
                        setIntent(null);
                    }
                }
            }
        } else {
            // Without an intent there is no record-only data, and the layout depends on
            // isRecordOnlyMode alone.
            mRecordOnlyData = null;
            if (isRecordOnlyMode() && mMms_recordController != null) {
                mIdle_recordController.setVisibility(View.GONE);
                mMms_recordController.setVisibility(View.VISIBLE);
            } else {
                mIdle_recordController.setVisibility(View.VISIBLE);
                if (mMms_recordController != null) {
                    mMms_recordController.setVisibility(View.GONE);
                }
            }
        }

        // With no service nothing can play, so the activity closes with result 2003; in MMS mode
        // the data and FRM extra go back with it.
        if (mService == null) {
            if (isMmsMode) {
                Intent intentForActivity = new Intent();
                intentForActivity.setData(mRecordOnlyData);
                intentForActivity.putExtra("FRM", FrmMode);
                setResult(2003, intentForActivity);
            } else {
                setResult(2003);
            }
            finish();
            VRLog.secD("VoiceListActivity", "onResume() END");
        } else { 
            /* 1002 : recording, 1003 : recording paused */
            if (mService.getMediaRecorderState() == 1002 
                    || mService.getMediaRecorderState() == 1003) {
                if (isRecordOnlyMode()) {
                    setResult(2004);
                } else {
                    Intent listintent = new Intent(VoiceListActivity.this, VoiceRecorderMainActivity.class);
                    listintent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(listintent);
                }
                finish();
            }
            mService.hideNotification();
            // Registers this instance so player-state callbacks reach the activity now on screen.
            mService.setOnPlayerStateChangedObserver(this);
    
            if (mActivityState == 1) {
                // If the selected file no longer exists, or the service has stopped, the player is
                // released and the screen goes back to idle.
                if(checkFileExist() && (mService == null || mService.isPlaying() || mService.isPaused())) {
                    if (mService != null && mService.isPlaying()) {
                        setPauseButton();
                    } else {
                        setPlayButton();
                    }
                    mListAdapter.notifyDataSetChanged();
                    setTrimMode(TrimAudioUtil.wasTrimming);
                } else {
                    mService.release();
                    changeMode(0);
                }
            } else if (mActivityState == 0) {
                // The screen is idle but the service still has a clip playing or paused, so the
                // panel switches to playing mode to match it.
                if (mService != null && (mService.isPlaying() || mService.isPaused())) {
                    initProgress();
                    changeMode(1);
                    if (mService.isPlaying()) {
                        setPauseButton();
                    } else {
                        setPlayButton();
                    }                
                    mTrimButton.setVisibility(View.VISIBLE);
                    mListAdapter.notifyDataSetChanged();
                    setTrimMode(TrimAudioUtil.wasTrimming);
                } else {
                    // The recorder layout is hidden when the device has its own play panel, unless
                    // the screen is in record-only mode.
                    if (VRUtil.hasCustomPlayPannel(this) && !isRecordOnlyMode()) {
                        mRecorderLayout.setVisibility(View.GONE);
                    } else {
                        mRecorderLayout.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Title, progress and volume are refreshed on every resume, whatever the state.
            setFilenameAndDuration();
            setProgress(true);
            setVolume();

            if (mService != null && (mService.isPlaying() || mService.isPaused())) {
                // Syncs the selection to the service's clip so the highlighted row matches what is
                // playing.
                mCurrentSelectedId = mService.getCurrentPlayingId();
            }
            if (mListAdapter != null) {
                mListAdapter.notifyDataSetChanged();
            }
            if (mRecordButton != null) {
                mRecordButton.setEnabled(true);
            }
            
            if (mRenameDialog != null && mRenameDialog.isShowing()) {
                // The typed text is saved, the dialog is rebuilt, and the text is restored. This
                // relies on createRenameDialog setting a new VRDialog.medit.
                String defaultName = VRDialog.medit.getText().toString().trim();
                mRenameDialog.dismiss();
                VRDialog.medit = null;
                createRenameDialog().show();
                VRDialog.medit.setText(defaultName);
                if (mVRIntent.isSipVisible) {
                    // The keyboard is shown after 300 ms if it was visible; the catch covers medit
                    // being null by the time this runs.
                    VRDialog.medit.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputMethodManager.showSoftInput(VRDialog.medit, 0);
                            } catch (NullPointerException e) {
                                VRLog.E("VoiceListActivity", e.getMessage());
                            }
                        }
                    }, 300);
                }
            }
            
            if (mTrimMode == Trim_mode.TRIM_FOA_SHOW_SEEKBAR || mTrimMode == Trim_mode.TRIM_SHOW_SEEKBAR) {
                mEventHandler.sendEmptyMessageDelayed(50, 200);
            }
            if (mDeleteDialog != null && mDeleteDialog.isShowing()) {
                // The delete dialog is rebuilt in the same way, so it uses this instance's state.
                mDeleteDialog.dismiss();
                createDeleteDialog().show();
            }
            VRLog.secD("VoiceListActivity", "onResume() END");
        }
    }

    @Override
    protected void onNewIntent(Intent newIntent) {
        // Without this, getIntent would still return the launch intent, and onResume, which runs
        // next, would read stale data and extras.
        setIntent(newIntent);
        super.onNewIntent(newIntent);
    }

    private boolean checkFileExist() {
        // Any return code other than FUNC_RETURN_CORRECT, including one for a path that cannot be
        // resolved, counts as a missing file.
        String path = VRUtil.getCurrentPath(this, mCurrentSelectedId);
        if (VRUtil.isExistFile(path) == VRUtil.FUNC_RETURN_CORRECT) {
            return true;
        } else {
            return false;
        }
    }
    
    /**
     * Closes the old cursor, queries external audio with VRUtil's selection, newest first, and
     * attaches a new adapter. If the query fails it starts the no-SD screen, finishes, and returns
     * false.
     */
    private boolean listBinding() {
        VRLog.V("VoiceListActivity", "listBinding E");
        if ((mCursor != null) && !mCursor.isClosed()) {
            mCursor.close();
            mCursor = null;
        }
        
        StringBuilder selQuery = VRUtil.getListQuery();
        String selection = selQuery.toString();
        
        // The query itself fetches all columns; these five are only handed to the adapter along
        // with the three target views.
        String[] cols = new String[] {
                MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION , MediaStore.Audio.Media.DATA
        };
        
        int[] to = new int[] {
            R.id.topLabel, R.id.bottomLabel, R.id.bottomRightLabel
        };
        
        StringBuilder orderBy = new StringBuilder();
        if (Feature.FLAG_CHECK_KOR_NOTSUPPORT_OMA) {
            // In compose mode with the flag set, rows are sorted by type first (amr, then mp4,
            // then 3gpp, then others) and newest first within each type.
            if (isMmsMode && nFrmMode == 1) {
                orderBy.append(" (case mime_type when 'audio/amr' then '1' when 'audio/mp4' then '2' when 'audio/3gpp' then '3' else '9' end), ");
            }
        }
        orderBy.append(MediaStore.Audio.Media.DATE_MODIFIED).append(" DESC");
        String order = orderBy.toString();
                
        try {
            // A query that throws leaves mCursor unassigned, so the null check below sends the
            // user to the no-SD screen.
            mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, order);
        } catch (SQLiteException e) {
            VRLog.E("VoiceListActivity", "listBinding - SQLiteException :" + e);
            if ((mCursor != null) && !mCursor.isClosed()) {
                mCursor.close();
                mCursor = null;
            }
        } catch (UnsupportedOperationException ex) {
            VRLog.E("VoiceListActivity", "listBinding - UnsupportedOperationException :" + ex);
            if ((mCursor != null) && !mCursor.isClosed()) {
                mCursor.close();
                mCursor = null;
            }
        }
        if (mCursor == null) {
            VRLog.E("VoiceListActivity", "listBinding() : cursor null");
            VRIntent.startNoSdActivity(this);
            finish();
            return false;
        } else if (mCursor != null) {
            mListAdapter = new VRSimpleCursorAdapter(this, R.layout.listrow_voiceclip_playstate_item, 1, mCursor, cols, to);
            // Compose mode with the flag turns off 3GPP entries; onItemClick reads this flag to
            // decide whether to show a toast for disabled rows.
            if (Feature.FLAG_CHECK_KOR_NOTSUPPORT_OMA && nFrmMode == 1) {
                mListAdapter.set3GPPEnabled(false);
            } else {
                mListAdapter.set3GPPEnabled(true);
            }
            mClipListView.setAdapter(mListAdapter);           
        }
        return true;
    }
    
    /**
     * Rebuilds the id list from column 0 of each row. An empty cursor gives an empty list, and a
     * closed cursor is set to null while the list stays as it was.
     */
    private void createClipArrayList() {
        if (mCursor == null) {
            VRLog.E("VoiceListActivity", "mCursor is null!");
        } else if (mCursor.isClosed()) {
            VRLog.E("VoiceListActivity", "mCursor is closed");
            mCursor = null;
        } else {
            if (!mVoiceArrayList.isEmpty()) {
                mVoiceArrayList.clear();
            }
            synchronized (mSynchronizedKey) {
                // The cursor is left past the last row afterwards; its earlier position is not
                // restored.
                mCursor.moveToFirst();
                for (int i = 0; i < mCursor.getCount(); i++) {
                    long id = mCursor.getLong(0);
                    mVoiceArrayList.add(Long.valueOf(id));
                    mCursor.moveToNext();
                }
            }
        }
    }
    
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // During a call the tap is refused with a toast; if a different clip is paused, it is
        // stopped first.
        if (!VRUtil.isCallIdle(getApplicationContext())) {
            VRUtil.showToast(getApplicationContext(), R.string.no_play_during_call, Toast.LENGTH_SHORT);
            if(mService != null && mService.getCurrentPlayingId() != id) {
                if (mService.isPaused()) {
                    mService.stopPlay();
                }
            }
            return;
        }
        if (isRecordButtonClicked || mGotoMainByBackkey) {
            return;
        }

        // A disabled row never plays. The suggestion toast is shown only outside trimming when
        // 3GPP is disabled, and in compose mode with the flag it is only logged.
        if (!view.isEnabled()) {
            if (!isTrimming() && !mListAdapter.get3GPPEnabled()) {
                if (Feature.FLAG_CHECK_KOR_NOTSUPPORT_OMA && nFrmMode == 1) {
                    VRLog.D("VoiceListActivity", "Can not attach 3ga or m4a file");
                } else {
                    VRUtil.showToast(getApplicationContext(), R.string.share_via_messaging_suggestion, Toast.LENGTH_SHORT);
                }
            }
            return;
        }
        hideVolumePanel();
        
        // The same clip playing is paused, the same clip paused resumes at the saved speed, and
        // any other clip starts fresh through playItem.
        mCurrentSelectedId = id;
        if (mService != null) {
            if (mService.getCurrentPlayingId() == id && mService.isPlaying()) {
                mService.pausePlay();
            } else if (mService.getCurrentPlayingId() == id && mService.isPaused()) {
                setPlayspeed(mPlayspeedIndex, true);
                mService.resumePlay();
            } else {
                mCurrentSelectedPositionBottom = view.getBottom();
                playItem(true);
                setFilenameAndDuration();
                if (isRecordOnlyMode()) {
                    /* do nothing */
                }
                else if (mMenu != null) {
                    // Replaces menu group 0 with the recorder clip-list menu for the new clip.
                    mMenu.removeGroup(0);
                    int menuresId = R.menu.clip_list_recorder;
                    getMenuInflater().inflate(menuresId, mMenu);
                }
                setTrimMode(false);
            }
        }
        
        // Panel buttons are refreshed in every case, even when no service is bound.
        initPanelButtonState();
    }

    private void setFilenameAndDuration() {
        // Reads the title and duration of the current clip from the media store and shows them.
        // For example, id 42 gives the selection "_id=42"; if no row is found, the views stay
        // unchanged.
        long durationInMsec = -1;
        String titleName = null;
        int titleColumnIndex;
        int durationColumnIndex;
        long currentId;
        
        if (mService == null) {
            currentId = mCurrentSelectedId;
        } else {
            // The service's playing id takes priority over the local selection whenever a service
            // is bound.
            currentId = mService.getCurrentPlayingId();
        }
        String selection = MediaStore.Audio.Media._ID + "=" + currentId; 
        
        Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                titleColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
                durationColumnIndex = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);

                titleName = cursor.getString(titleColumnIndex);
                durationInMsec = cursor.getLong(durationColumnIndex);

                VRLog.V("VoiceListActivity", "setFilenameAndDuration() : ");

                mPlayerTitleView.setText(titleName);
                mPlayerDurationView.setText(hmsConvert(durationInMsec));
                if (mService != null) {
                    mService.setSelectedFileName(titleName);
                }
            }
            cursor.close();
        }
    }

    /**
     * The order matters: reset progress and speed, enter playing mode, choose the id, stop the old
     * clip, reset the path, store the new id, check DRM, then start. If the start fails, playback
     * is stopped and the path reset.
     */
    private void playItem(boolean playDirectly) {
        if (mService == null) {
            return;
        }
        initProgress();
        setPlayspeed(0, false);
        
        changeMode(1);
        
        // Record-only mode with no selection uses the first row, but only if it is AMR. For
        // example, a first row of audio/3gpp returns the screen to idle without playing.
        if (isRecordOnlyMode() && mCurrentSelectedId < 0) {
            if (mCursor == null || mCursor.isClosed() || mCursor.getCount() <= 0) {
                changeMode(0);
                return;
            }
            
            synchronized (mSynchronizedKey) {
                // The adapter's cursor position is saved and restored so this lookup does not
                // disturb it.
                int pos = mCursor.getPosition();
                
                /* only compose AMR */
                mCursor.moveToFirst();
                if (!mCursor.getString(mCursor.getColumnIndex("mime_type")).equals("audio/amr")) {
                    changeMode(0);
                    return;
                }
    
                mCurrentSelectedId = mCursor.getLong(0);
                mCursor.moveToPosition(pos);
            }
        }
        
        // The old clip is stopped before the path and id change, so it cannot keep playing under
        // the new id.
        mService.stopPlay();
        mService.resetPath();
        mService.setCurrentPlayingId(mCurrentSelectedId);

        // Drm check
        String path = VRUtil.getCurrentPath(this, mService.getCurrentPlayingId());
        // A failed DRM info update shows popup type 31. Any type other than 30 shows a popup and
        // returns; types 32 and 36 can still start playback from the popup's OK button.
        if (path != null && mDRMUtil.checkIsOMADrm(path)) {
            if (!mDRMUtil.updateOMADRMInfo(path)) {
                VRLog.D("VoiceListActivity", "playItem() : DRM information error.");
                mDrmPopupType = 31;
                createDRMPopup();
                return;
            }

            mDrmPopupType = mDRMUtil.setDrmMsgPopup();
            VRLog.D("VoiceListActivity", "playItem() - mDrmPopupType : " + mDrmPopupType);                
            // 30 : playable without popup
            if (30 != mDrmPopupType) {
                createDRMPopup();
                return;
            }
        }
        // The clip URI is the external audio URI with the id appended, for example
        // .../audio/media/42 for id 42.
        if (!mService.startPlay(ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mService.getCurrentPlayingId()), playDirectly)) {
            stopPlay();
            mService.resetPath();
        }
    }

    private void createDRMPopup() {
        int leftBtn = 0;
        int rightBtn = 0;
        boolean btnEnable = true;

        // Types 32, 34 and 36 get OK and Cancel, and types 33, 35 and 37 get OK only; any other
        // type keeps the defaults set above.
        if (mDrmPopupType == 32
                || mDrmPopupType == 36
                || mDrmPopupType == 34) {
            leftBtn = android.R.string.ok;
            rightBtn = android.R.string.cancel;
            btnEnable = true;
        } else if (mDrmPopupType == 33
                || mDrmPopupType == 35
                || mDrmPopupType == 37) {
            leftBtn = android.R.string.ok;
            btnEnable = false;
        }

        String popupStr = mDRMUtil.getPopupString(mDrmPopupType);
        VRLog.D("VoiceListActivity", "createDRMPopup() - pop up String :");

        AlertDialog.Builder popup = new AlertDialog.Builder(VoiceListActivity.this);
        popup.setMessage(popupStr);
        popup.setPositiveButton(leftBtn,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Types 32 and 36 start playback of the selected clip directly, without
                        // repeating the DRM check. Types 33, 35 and 37 only dismiss, and 34
                        // dismisses and then opens the browser through mDRMUtil.
                        switch (mDrmPopupType) {
                            case 32:
                            case 36:
                                if (mService != null) {
                                    VRLog.D("VoiceListActivity", "createPopup() - yes, play it");
                                    mService.startPlay(
                                            ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                                                    mCurrentSelectedId)
                                            , true);
                                }
                                break;
                            case 33:
                            case 35:
                            case 37:
                                mDrmDialog.dismiss();
                                break;
                            case 34:
                                mDrmDialog.dismiss();
                                mDRMUtil.launchBrowser();
                                break;
                            default:
                                break;

                        }
                    }
                });
        if (btnEnable) {
            popup.setNegativeButton(rightBtn ,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            mDrmDialog.dismiss();
                        }
                    });
        }

        // The dialog is kept in mDrmDialog so both button listeners can dismiss it.
        mDrmDialog = popup.create();
        mDrmDialog.show();
    }

    private void initProgress() {
        // While trimming, the bar starts at the left trim mark and the elapsed time is that share
        // of the clip. For example, progress 288 with a 60000 ms duration gives 288*60000/576 =
        // 30000 ms; with no service the duration is 0, so it shows zero.
        if (isTrimming()) {
            long mMaxDuration = 0;
            if (mService != null) {
                mMaxDuration = mService.getPlayerDuration();
            }
            VRLog.E("VoiceListActivity", "isTrimming initProgress");
            long progressValue = getProgressFromPercentage(TrimAudioUtil.mLeftPercentage);
            mProgressbar.setProgress((int) progressValue);
            // 576 : full range of the progress bar
            mPlayerElapsedView.setText(hmsConvert(progressValue * mMaxDuration / 576L));
            VRLog.E("VoiceListActivity", "isTrimming initProgress value:" + progressValue);
            VRLog.E("VoiceListActivity", "isTrimming initProgress time:" + hmsConvert(progressValue * mMaxDuration / 576L));
        } else {
            VRLog.E("VoiceListActivity", "isTrimming initProgress 0");
            // Outside trimming, the bar and elapsed time go back to zero and isFirst is set again.
            mProgressbar.setProgress(0);
            mPlayerElapsedView.setText(hmsConvert(0L));
            isFirst = true;
        }
    }

}
