/*
 * Shows recorded clips in a list and handles the long-press menu for one clip: delete, share,
 * rename, set as, details, and upload or download. The row's media id is kept in
 * mCurrentSelectedId and also saved through VRUtil.setCurrentSaveId, so later steps such as
 * onActivityResult and setRingtone can fall back to the saved id when the field is -1. Playback
 * state comes from a static VoiceRecorderService reference, which the delete confirmation checks
 * so it can stop the clip it is about to delete. A configuration change rebuilds the layout in
 * place and restores scroll position, focus, the volume panel and trim mode. Touch handling lets
 * one tap close the volume panel without that tap reaching the views beneath.
 */
package com.sec.android.app.voicerecorder;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.RingtoneManager;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRPlayer;

import java.io.File;

public class VoiceListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener, VRPlayer.OnPlayerStateChangedObserver, View.OnTouchListener {
    /**
     * Static, so it is shared by every instance; the delete handler does nothing while it is null.
     */
    private static VoiceRecorderService mService;

    /**
     * Read through isRecordOnlyMode, which suppresses the context menu and changes how result code
     * 2000 is answered.
     */
    private static boolean isMmsMode = false;

    /**
     * Holds the dialog from the most recent createDeleteDialog call; each call replaces it.
     */
    AlertDialog mDeleteDialog;

    /**
     * Only the two SEEKBAR states count toward the isTrim value computed in
     * onConfigurationChanged.
     */
    private enum Trim_mode {
        TRIM_DISABLED, TRIM_SHOW_BUTTON, TRIM_SHOW_SEEKBAR, TRIM_FOA_SHOW_BUTTON, TRIM_FOA_SHOW_SEEKBAR
    };

    private Trim_mode mTrimMode = Trim_mode.TRIM_SHOW_BUTTON;
    private ListView mClipListView;
    private VRSimpleCursorAdapter mListAdapter;
    private ImageButton mRecordButton;

    /**
     * First visible list position, captured before the layout is rebuilt.
     */
    private int mCurrentTopItem = 0;
    /**
     * When it is 1, onConfigurationChanged restores the file name, duration and panel buttons; the
     * value is also passed to changeMode.
     */
    private int mActivityState = 0;
    /**
     * Media store id of the row the context menu acted on; -1 means none, and callers then fall
     * back to the playing id or VRUtil's saved id.
     */
    private long mCurrentSelectedId = -1;
    private RelativeLayout mVolumebar;
    private boolean isVolumeBarShow = false;
    /**
     * Set when a touch closed the volume panel, so the rest of that gesture is swallowed until
     * ACTION_UP.
     */
    private boolean mConsumeTouchEvent = false;
    /**
     * Records that the swallowed gesture moved, which lets its final ACTION_UP through.
     */
    private boolean mTouchMovedWhileConsuming = false;

    /**
     * Builds the delete confirmation but does not show it; the caller calls show(). OK deletes the
     * selected clip, and Cancel only dismisses.
     */
    private AlertDialog createDeleteDialog(){
        AlertDialog delete_dialog;

        AlertDialog.Builder delete = new AlertDialog.Builder(this);
        delete.setTitle(R.string.delete);
        delete.setMessage(getString(R.string.delete_item))
        .setPositiveButton(getString(R.string.ok),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        if(mService == null){
                            return ;
                        }
                        // With no row chosen, the clip now playing is the one deleted.
                        if (mCurrentSelectedId == -1) {
                            mCurrentSelectedId = mService.getCurrentPlayingId();
                        }

                        Uri playerUri = mService.getContentURI();
                        // Builds a URI in the external audio table so it can be compared with the
                        // URI the service plays; for id 42 this appends /42.
                        Uri selectedUri = ContentUris.withAppendedId(
                                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mCurrentSelectedId);

                        if(playerUri != null){
                            if (selectedUri.equals(playerUri)) {
                                VRLog.D("VoiceListActivity",
                                        "Selected Item is Same with playing item, Stop play");
                                // Playback is stopped before the file is removed, so the player is
                                // not left on a deleted file.
                                stopPlay();
                            }
                        }
                        // deleteFile gets both the id and its path; a false return only shows a
                        // toast, and the list refresh below still runs.
                        if (!VRUtil.deleteFile(VoiceListActivity.this, mCurrentSelectedId,
                                                VRUtil.getCurrentPath(VoiceListActivity.this, mCurrentSelectedId))) {
                            VRUtil.showToast(getApplicationContext(), R.string.vr_unable_delete, Toast.LENGTH_SHORT);
                        }
                        mListAdapter.notifyDataSetChanged();
                        /*
                         * Keep the selection on the item that is still
                         * being played.
                         */
                        if (mService.isPlaying() || mService.isPaused()) {
                            mCurrentSelectedId = mService.getCurrentPlayingId();
                        }
                        // The file name and duration display is refreshed only while playing, not
                        // while paused.
                        if (mService.isPlaying()) {
                            setFilenameAndDuration();
                        }

                    }
                })
        .setNegativeButton(getString(R.string.cancel),

                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                    }
                });
        delete_dialog = delete.create();
        mDeleteDialog = delete_dialog;
        return delete_dialog;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        // No context menu appears in record-only mode or while trimming.
        if (isRecordOnlyMode() || isTrimming()){
            return;
        }

        // mi.id is the row id, which serves as the clip's media id for every VRUtil lookup here.
        AdapterView.AdapterContextMenuInfo mi = (AdapterView.AdapterContextMenuInfo) menuInfo;
        if (mi == null)
            return;
        String name = VRUtil.getFileName(this, mi.id);

        // A row whose file name cannot be resolved gets no menu at all.
        if (name == null)
        {
            VRLog.E("VoiceListActivity", "onCreateContextMenu: Can`t load file.");
            return;
        }

        menu.setHeaderTitle(name);
        // item ids: 1 delete, 2 share, 3 rename, 4 set as, 5 details
        menu.add(0, 2, 0, R.string.share_voice_via);

        // Share is added first, so it is listed above delete; the numeric ids, not the order, are
        // what onContextItemSelected switches on.
        menu.add(0, 1, 0, R.string.delete);
        menu.add(0, 3, 0, R.string.rename_title);
        menu.add(0, 4, 0, R.string.ringtone);
        menu.add(0, 5, 0, R.string.details);

    }

    /**
     * Stores the row id in both mCurrentSelectedId and VRUtil's saved id before acting, so
     * activities started here and onActivityResult can still find the clip.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        AdapterView.AdapterContextMenuInfo menuInfo = (AdapterView.AdapterContextMenuInfo) item
                .getMenuInfo();
        mCurrentSelectedId = menuInfo.id;
        VRUtil.setCurrentSaveId(mCurrentSelectedId);
        switch (item.getItemId()) {
            case 1: // delete
                VRLog.V("VoiceListActivity", "onContextItemSelected - delete");
                createDeleteDialog().show();
                break;
            case 5: // details
                // The record button is disabled before another screen opens; this method does not
                // re-enable it.
                if (mRecordButton != null) {
                    mRecordButton.setEnabled(false);
                }
                Intent intent = new Intent(this, VoiceListDetailsActivity.class);
                intent.putExtra("id", mCurrentSelectedId);
                startActivity(intent);
                break;
            case 3: // rename
                createRenameDialog();
                break;
            case 4: // set as
                Intent intent2 = new Intent(this, VoiceListSetasActivity.class);
                // Passes the file path that getCurrentPath resolves from mCurrentSelectedId.
                intent2.putExtra("uri", getCurrentPath());
                startActivity(intent2);
                break;
            case 2: // share
                if (mRecordButton != null) {
                    mRecordButton.setEnabled(false);
                }
                Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);

                // A content URI is preferred; when none is found, a file URI is built from
                // VRUtil.getFileName.
                Uri uri = VRUtil.getContentURI(this, mCurrentSelectedId);
                if(uri == null){
                    uri = Uri.fromFile(new File(VRUtil.getFileName(this, mCurrentSelectedId)));


                }
                shareIntent.setType(VRUtil.getContentMimeType(this, mCurrentSelectedId));
                shareIntent.putExtra(Intent.EXTRA_STREAM, uri);
                // If no share target exists, the exception is ignored and nothing is shown.
                try {
                    startActivity(CustomChooserActivity.createChooser(shareIntent, getString(R.string.share_voice_via)));
                } catch (ActivityNotFoundException ex) {
                }
                break;

            // Upload and download open the same activity with the same id, file and mode 10, and
            // differ only in MENU_ITEM_TYPE.
            case 8: // upload
            {
                if (mRecordButton != null) {
                    mRecordButton.setEnabled(false);
                }
                String file_upload = VRUtil.getFileName(this, mCurrentSelectedId);
                Intent intent_upload = new Intent(this, VoiceListOptionUpDownAppListActivity.class);
                intent_upload.putExtra("id", mCurrentSelectedId);
                intent_upload.putExtra("file", file_upload);
                intent_upload.putExtra("mode", 10);
                intent_upload.putExtra("MENU_ITEM_TYPE", "upload");
                startActivity(intent_upload);
                break;
            }
            case 9: // download
            {
                if (mRecordButton != null) {
                    mRecordButton.setEnabled(false);
                }
                String file_download = VRUtil.getFileName(this, mCurrentSelectedId);
                Intent intent_download = new Intent(this, VoiceListOptionUpDownAppListActivity.class);
                intent_download.putExtra("id", mCurrentSelectedId);
                intent_download.putExtra("file", file_download);
                intent_download.putExtra("mode", 10);
                intent_download.putExtra("MENU_ITEM_TYPE", "download");
                startActivity(intent_download);
                break;
            }
        }
        // Returns true for every id, including ones not handled above.
        return true;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        boolean isTrim = false;
        super.onConfigurationChanged(newConfig);
        VRLog.V("VoiceListActivity", "onConfigurationChanged");
        // The first visible position and the focused view are captured now, because setContentView
        // discards both.
        mCurrentTopItem = mClipListView.getFirstVisiblePosition();
        View focusView = getCurrentFocus();
        int currentFocusId = -1;
        int listChildFoucsPos = -1;
        if(focusView != null){
            currentFocusId = focusView.getId();
            VRLog.V("VoiceListActivity", "currentFocusId : " + currentFocusId + ", android.R.id.list : " + android.R.id.list);
            // If the list itself had focus, the selected row is remembered too, so focus can
            // return to that row and not only to the list.
            if(android.R.id.list == currentFocusId){
                listChildFoucsPos = mClipListView.getSelectedItemPosition();
            }
        }

        // initViews runs before listBinding and the focus restore, so those later steps act on the
        // newly inflated views.
        setContentView(R.layout.activity_voice_list);
        initViews();
        if (mActivityState == 1) {
            setFilenameAndDuration();
            initPanelButtonState();
        }
        listBinding();
        setItemFocusOnVoiceList(5);

        // restore the focus that was held before the layout was rebuilt
        if(currentFocusId != -1){
            // The old view id is looked up in the new layout; if no view has that id, nothing is
            // focused.
            focusView = findViewById(currentFocusId);
            if(focusView != null){
                if(focusView.equals(mClipListView) && listChildFoucsPos > -1){
                    mClipListView.setSelection(listChildFoucsPos);
                    mClipListView.requestFocus(listChildFoucsPos);
                }else{
                    focusView.requestFocus();
                }
            }
        }
        // If the volume panel was open, its level is set first and then it is shown again.
        if (isVolumeBarShow) {
            setVolume();
            showVolumePanel();
        }
        changeMode(mActivityState);
        // isTrim is only logged; trim mode is reapplied from isTrimming().
        isTrim = (mTrimMode.equals(Trim_mode.TRIM_SHOW_SEEKBAR) || mTrimMode
                .equals(Trim_mode.TRIM_FOA_SHOW_SEEKBAR));

        VRLog.V("VoiceListActivity", "mTrimMode : " + mTrimMode);
        VRLog.V("VoiceListActivity", "isTrim : " + isTrim);
        setTrimMode(isTrimming());
    }

    /**
     * Switches on resultCode first, then on requestCode: 13 returns a set-as type, and 14 returns
     * either one id and file name or, when bMulti is true, an id array.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        VRLog.V("VoiceListActivity", "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode);
        switch (resultCode) {

        case Activity.RESULT_OK:
            if (requestCode == 13) {
                setRingtone(data.getExtras().getInt("setas"));
            } else if (requestCode == 14) {
                if (data.getExtras().getBoolean("bMulti")) {
                    multipleSend(data.getExtras().getLongArray("ids"));
                } else {
                    singleSend(data.getExtras().getLong("ids"), data.getExtras().getString("file"));
                }
            }
            break;

        case Activity.RESULT_CANCELED:
            // A cancelled result from any request other than 13 or 14 ends this activity.
            if (requestCode != 13 && requestCode != 14) {
                finish();
            }
            break;

        // Result 2000 always finishes the activity; in record-only mode the code is passed back to
        // the caller, otherwise VRIntent starts an activity first.
        case 2000:
            if (isRecordOnlyMode()) {
                setResult(2000);
            } else {
                VRIntent.startActivity(this);
            }
            finish();
            break;
        }
    }

    /**
     * While the volume panel shows, the first event hides it and returns true, and later events
     * are swallowed until ACTION_UP. That UP returns true only if no move came between, so a plain
     * tap is fully consumed, while a drag's UP is passed on.
     */
    @Override
    public boolean onTouch(View view, MotionEvent event) {
        boolean consumed = false;
        if (mConsumeTouchEvent) {
            // swallow the rest of the gesture that closed the volume panel
            switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
                mConsumeTouchEvent = false;
                if (mTouchMovedWhileConsuming) {
                    mTouchMovedWhileConsuming = false;
                } else {
                    consumed = true;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                mTouchMovedWhileConsuming = true;
                break;
            }
        } else if (mVolumebar != null && mVolumebar.isShown()) {
            hideVolumePanel();
            mConsumeTouchEvent = true;
            consumed = true;
        }
        return consumed;
    }

    /**
     * With no row selected, VRUtil's saved id is adopted into mCurrentSelectedId; returns null
     * when neither id is set.
     */
    private String getCurrentPath(){
        if (mCurrentSelectedId == -1) {
            if (VRUtil.getCurrentSaveId() == -1) {
                return null;
            }
            mCurrentSelectedId = VRUtil.getCurrentSaveId();
        }
        return VRUtil.getCurrentPath(this, mCurrentSelectedId);
    }


    /**
     * Handles set_as_type 0, 1 and 2: type 0 sets the default ringtone, type 1 opens the contact
     * editor with ringtone extras, and type 2 opens the alarm list with the clip.
     */
    private void setRingtone(int set_as_type) {
        if (mCurrentSelectedId == -1) {
            if (VRUtil.getCurrentSaveId() == -1) {
                return;
            }
            mCurrentSelectedId = VRUtil.getCurrentSaveId();
        }
        Uri ringUri;
        // The clip's path is turned into a content URI; if either step yields null, nothing is
        // changed.
        String strUri = VRUtil.getCurrentPath(this, mCurrentSelectedId);
        if (strUri != null){
            ringUri = VRUtil.getContentUriFromFilePath(this, strUri);

            if (ringUri == null){
                return;
            }
        }else{
            return;
        }
        // The media store row is flagged first; if that update throws, no default is set and no
        // intent is sent.
        if (updateContentValue(set_as_type, ringUri)) {
            // A boolean framework resource chooses between the two branches below.
            if(getResources().getBoolean(17891379)) {
                if (set_as_type == 0) {
                    // 1 is RingtoneManager.TYPE_RINGTONE, so the clip becomes the default phone
                    // ringtone.
                    int type = 1;
                    RingtoneManager.setActualDefaultRingtoneUri(this, type, ringUri);
                } else if (set_as_type == 1) {
                    String filePath = ringUri.getPath();
                    Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
                    intent.putExtra("ringtone_filepath", filePath);
                    intent.putExtra("ringtone_uri", ringUri.toString());
                    intent.setType("vnd.android.cursor.item/contact");
                    // A CscFeature string picks the contacts package for the intent; any value
                    // other than com.android.jcontacts sends it to com.android.contacts.
                    CscFeature feature = CscFeature.getInstance();
                    String ContactPackageNameFeature = feature
                            .getString("CscFeature_Contact_ReplacePackageAs");
                    if (ContactPackageNameFeature.equals("com.android.jcontacts")) {
                        intent.setPackage("com.android.jcontacts");
                    } else {
                        intent.setPackage("com.android.contacts");
                    }
                    startActivity(intent);
                } else if (set_as_type == 2) {
                    String filePath = ringUri.getPath();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("content://com.sec.android.app.clockpackage/alarmlist/"));
                    intent.putExtra("set_alarm", filePath);
                    intent.putExtra("alarm_uri", ringUri.toString());
                    startActivity(intent);
                }
                // Only type 0 shows a confirmation toast.
                if(set_as_type==0)
                {
                VRUtil.showToast(getApplicationContext(), R.string.ringtone_added, Toast.LENGTH_SHORT);
                }

            }
            else
            {
                // When the resource is false, only type 0 acts, and it opens the alarm list with
                // the clip's path and URI.
                if(set_as_type==0)
                {
                    String filePath = ringUri.getPath();
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("content://com.sec.android.app.clockpackage/alarmlist/"));
                    intent.putExtra("set_alarm", filePath);
                    intent.putExtra("alarm_uri", ringUri.toString());
                    startActivity(intent);
                }
            }

        }
    }


    /**
     * Types 0 and 1 set is_ringtone and any other type sets is_alarm. It returns false only when
     * the resolver throws one of the two caught exceptions; the number of rows updated is not
     * checked.
     */
    private boolean updateContentValue(int set_as_type, Uri rUri) {
        try {
            ContentResolver resolver = getContentResolver();
            ContentValues values = new ContentValues();
            if(set_as_type ==1 || set_as_type ==0){

                values.put("is_ringtone", "1");
            }else{

                values.put("is_alarm", "1");
            }
            resolver.update(rUri, values, null, null);
            return true;
        } catch (IllegalArgumentException ex) {
            VRLog.D("VoiceListActivity", "IllegalArgumentException occured :" + ex.toString());
        } catch (UnsupportedOperationException ex) {
            VRLog.D("VoiceListActivity", "UnsupportedOperationException occured :" + ex.toString());
        }
        return false;
    }

    /**
     * Turns a progress value into its decimal text, so 7 becomes "7".
     */
    private String getVolumeString(int progress){
        return "" + progress;
    }
    /**
     * Static, so the mode can be checked without an instance.
     */
    public static boolean isRecordOnlyMode() {
        return isMmsMode;
    }

    /**
     * Events that VRUtil.isMultiTouch flags are dropped before any view sees them.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent me){
        if (VRUtil.isMultiTouch(me)) return false;
        return super.dispatchTouchEvent(me);
    }

}
