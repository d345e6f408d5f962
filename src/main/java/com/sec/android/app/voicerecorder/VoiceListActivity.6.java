/*
 * Runs the recordings list screen. It handles hardware keys and back navigation, reacts to player
 * events from the recorder service, switches the play controls between play and pause icons,
 * builds the options menu from the list and play state, and starts the share, upload, download,
 * delete, settings and rename flows. The idle/playing value in mActivityState is read by almost
 * every handler; player start calls changeMode(1) and stopPlay calls changeMode(0). Playback goes
 * through the static mService. Trim bounds live in static percentages on TrimAudioUtil, which back
 * navigation resets.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRDialog;
import com.sec.android.app.voicerecorder.widget.VRPlayer;

import java.io.File;
import java.util.ArrayList;

public class VoiceListActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        VRPlayer.OnPlayerStateChangedObserver,
        View.OnTouchListener {

    // 0: idle, 1: playing
    private int mActivityState = 0;

    /**
     * Static, so every instance of the screen shares it. stopPlay does nothing while it is null,
     * and onOptionsItemSelected then takes the target id from the menu item instead of from the
     * service.
     */
    private static VoiceRecorderService mService = null;

    private Cursor mCursor;
    private VRSimpleCursorAdapter mListAdapter;
    /**
     * Set true when back leaves the screen, and false when back only ended trim mode or stopped
     * playback.
     */
    private static boolean mGotoMainByBackkey = false;

    private ImageButton mTrimPlayPauseButton;

    private TextView mPlayerTitleView;

    private ImageButton mPlayButton;
    private ImageButton mRecordButton;
    
    private ImageButton mMmsPlayButton;

    private ImageButton mMmsStopButton;
    
    private SeekBar mProgressbar;

    AlertDialog mOptionPopupDialog;
    private AlertDialog mTrimWarningDialog = null;

    /**
     * Set back to true whenever the player reports stop or completion.
     */
    public static boolean isFirst = true;

    /**
     * Last state code received in OnPlayerStateChanged.
     */
    private int mPlayerEventState = 0;

    /**
     * -1 means no recording is chosen; createRenameDialog fills it from the service or VRUtil when
     * it is still -1.
     */
    private long mCurrentSelectedId = -1;
    /**
     * Menu kept from the last prepare pass, so onPrepareOptionsMenu can hand it to super.
     */
    private Menu mMenu = null;
    private boolean sVoiceCapable = false;
    AlertDialog mRenameDialog = null;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Volume keys are taken here only when the device has a custom volume panel, playback is
        // active and all_sound_off is not 1; then the panel shows and the volume steps by one.
        // With a custom panel but idle playback, the key is not consumed and super is never
        // called, so false is returned.
        boolean consumed = false;
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                if (VRUtil.hasCustomVolumePanel(this) == true) {
                    // getInt returns the default 0 when the setting is absent, so a missing
                    // setting counts as sound on.
                    if ((mActivityState != 0)&&(1 != Settings.System.getInt(
                                    getContentResolver(), "all_sound_off", 0))) {
                        consumed = true;
                        showVolumePanel();
                        adjustVolume(1);
                    }
                    break;
                }
                // without a custom volume panel, falls through to the menu/default handling

            case KeyEvent.KEYCODE_VOLUME_DOWN:
                if (VRUtil.hasCustomVolumePanel(this) == true) {
                    if ((mActivityState != 0)&&(1 != Settings.System.getInt(
                                    getContentResolver(), "all_sound_off", 0))) {
                        consumed = true;
                        showVolumePanel();
                        adjustVolume(-1);
                    }
                    break;
                }
                // without a custom volume panel, falls through to the menu/default handling

            case KeyEvent.KEYCODE_MENU:
                // Hides the panel and invalidates the menu so onPrepareOptionsMenu rebuilds it for
                // the current state before default key handling runs.
                hideVolumePanel();
                invalidateOptionsMenu();
                // falls through to the default handling

            default:
                consumed = super.onKeyDown(keyCode, event);
                break;
        }
        return consumed;
    }

    @Override
    public void onBackPressed() {
        // Back works in tiers: leave trim mode first, then stop playback, and only then leave the
        // screen. Leaving trim sets the static bounds to 0 and 1, the whole clip, so the next trim
        // starts from the full recording.
        if (isTrimming()) {
            setTrimMode(false);
            hideVolumePanel();
            mGotoMainByBackkey = false;
            TrimAudioUtil.mLeftPercentage = 0f;
            TrimAudioUtil.mRightPercentage = 1f;

        } else if (isRecordOnlyMode()) {
            // In record-only mode, a back press while playing or paused only stops playback; the
            // next press returns RESULT_CANCELED and closes.
            if (mService != null && (mService.isPlaying() || mService.isPaused())) {
                stopPlay();
                mGotoMainByBackkey = false;
                return;
            }
            setResult(RESULT_CANCELED);
            mGotoMainByBackkey = true;
            super.onBackPressed();
        } else {
            // While playing, back only stops playback. When idle it still calls stopPlay, which
            // clears the service path and wake lock, then brings the main activity forward;
            // CLEAR_TOP removes the activities stacked above it.
            if (mActivityState == 1) {
                stopPlay();
                mGotoMainByBackkey = false;
                return;
            }
            stopPlay();
            mGotoMainByBackkey = true;
            if (!isRecordOnlyMode()) {
                Intent startAudioRecodrMain = new Intent(VoiceListActivity.this, VoiceRecorderMainActivity.class);
                startAudioRecodrMain.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(startAudioRecodrMain);
            }
    
            super.onBackPressed();
        }

    }

    /**
     * Splits milliseconds into hours, minutes and seconds, truncating the sub-second part.
     * Example: 3,725,000 gives sec 3725, min 62, hrs 1; then sec becomes 3725-3720=5 and min
     * becomes 62-60=2, giving "1:02:05". Under an hour the hours are dropped: 65,000 gives
     * "01:05".
     */
    private String hmsConvert(long value) {
        long sec_temp;
        long min_temp;
        long hrs_temp;

        sec_temp = value / 1000;
        min_temp = sec_temp / 60;
        hrs_temp = min_temp / 60;
        sec_temp -= min_temp * 60;
        min_temp -= hrs_temp * 60;

        if (hrs_temp > 0) {
            return String.format("%d:%02d:%02d", hrs_temp, min_temp, sec_temp);
        } else {
            return String.format("%02d:%02d", min_temp, sec_temp);
        }
    }

    /**
     * Records the event code, then updates the UI for it: 0 started, 3 paused, 2 stopped, 4
     * complete, 5 trim end. Pending message 0 on ProgressHandler is cancelled on start, on code 1
     * and on trim end, and is posted 500 ms after a stop. Seek bar and list updates guarded by
     * isPressed are skipped while the user holds the bar, so the held position is left alone.
     */
    @Override
    public void OnPlayerStateChanged(int state) {
        mPlayerEventState = state;
        switch (state) {
            case 0: // started
                VRLog.D("VoiceListActivity", "OnPlayerStateChanged: PLAYER_EVENT_STARTED");
                ProgressHandler.removeMessages(0);
                changeMode(1);
                if (mTrimWarningDialog != null && mTrimWarningDialog.isShowing()) {
                    mTrimWarningDialog.dismiss();
                    mTrimWarningDialog = null;
                }
                setPauseButton();
                mListAdapter.notifyDataSetChanged();
                // Wake lock mode 0 in record-only mode and 1 otherwise; pause, stop and complete
                // all switch it to mode 2.
                int wakelock_mode = (isRecordOnlyMode()) ? 0 : 1;
                VRUtil.setWakeLock(this, wakelock_mode);
                break;

            case 1:
                ProgressHandler.removeMessages(0);
                setProgress(false);
                break;

            case 3: // paused
                VRLog.D("VoiceListActivity", "OnPlayerStateChanged: PLAYER_EVENT_PAUSED");
                setPlayButton();
                mListAdapter.notifyDataSetChanged();
                VRUtil.setWakeLock(this, 2);
                break;
            case 2: // stopped
                VRLog.D("VoiceListActivity", "OnPlayerStateChanged: PLAYER_EVENT_STOPPED");
                ProgressHandler.sendEmptyMessageDelayed(0, 500);
                if (!mProgressbar.isPressed()) {
                    setVolume();
                    hideVolumePanel();
                    // Invalidated rather than changed, so the list views treat the whole data set
                    // as no longer valid.
                    mListAdapter.notifyDataSetInvalidated();
                }
                isFirst = true;
                VRUtil.setWakeLock(this, 2);

                break;
            case 4: // complete
                VRLog.D("VoiceListActivity", "OnPlayerStateChanged: PLAYER_EVENT_COMPLETE");

                if (!mProgressbar.isPressed()) {
                    // On completion the bar goes to the right trim bound, converted from a
                    // percentage to a progress value, when trimming; otherwise it is set to the
                    // fixed value 576 and redrawn.
                    if (isTrimming()) {
                        int endPos = (int) getProgressFromPercentage(TrimAudioUtil.mRightPercentage);
                        mProgressbar.setProgress(endPos);
                    } else {
                        mProgressbar.setProgress(576);
                        mProgressbar.invalidate();
                    }
                    mListAdapter.notifyDataSetChanged();
                }
                isFirst = true;
                VRUtil.setWakeLock(this, 2);
                break;
                
            case 5: // trim playback reached its end
                ProgressHandler.removeMessages(0);
                if (!mProgressbar.isPressed()) {
                    int endPos = (int) getProgressFromPercentage(TrimAudioUtil.mRightPercentage);
                    mProgressbar.setProgress(endPos);
                }
                
                break;
            default:
                break;
        }
    }

    /**
     * Stops service playback, clears the service path, switches to mode 0 and re-enables every
     * list row; the wake lock goes to mode 2 only if one is held. With no service, nothing at all
     * changes.
     */
    private void stopPlay() {
        if (mService != null) {
            mService.stopPlay();
            mService.resetPath();
            changeMode(0);
            mListAdapter.setAllEnabled(true);
            if (VRUtil.isWakeLock()) {
                VRUtil.setWakeLock(this, 2);
            }
        }
    }

    /**
     * Shows pause on every play control that exists. The main button is always updated; the MMS
     * and trim buttons only when they are non-null, using the btn02 drawables when the device has
     * a custom play panel. The MMS stop button is made visible only in record-only mode while the
     * service is actually playing.
     */
    private void setPauseButton() {
        mPlayButton.setImageResource(R.drawable.voice_recorder_icon_pause_selector);
        mPlayButton.setContentDescription(getString(R.string.pause));
        if (mMmsPlayButton != null) {
            if (VRUtil.hasCustomPlayPannel(VoiceListActivity.this)) {
                mMmsPlayButton.setImageResource(R.drawable.voice_recorder_btn02_pause_selector);   
            } else {
                mMmsPlayButton.setImageResource(R.drawable.voice_recorder_icon_pause_selector);
            }
            mMmsPlayButton.setContentDescription(getString(R.string.pause));
        }
        if (isRecordOnlyMode()) {
            if (mMmsStopButton != null && mProgressbar != null
                    && mService != null && mService.isPlaying()) {
                mMmsStopButton.setVisibility(View.VISIBLE);
            }
        }
        if (mTrimPlayPauseButton != null) {
            if (VRUtil.hasCustomPlayPannel(VoiceListActivity.this)) {
                mTrimPlayPauseButton.setImageResource(R.drawable.voice_recorder_btn02_pause_selector);   
            } else {
                mTrimPlayPauseButton.setImageResource(R.drawable.voice_recorder_icon_pause_selector);
            }
            mTrimPlayPauseButton.setContentDescription(getString(R.string.pause));
        }
    }

    /**
     * Counterpart of setPauseButton for the same controls and drawable choice, except that it
     * never touches the MMS stop button's visibility.
     */
    private void setPlayButton() {
        mPlayButton.setImageResource(R.drawable.voice_recorder_icon_play_selector);
        mPlayButton.setContentDescription(getString(R.string.play));
        if (mMmsPlayButton != null) {
            if (VRUtil.hasCustomPlayPannel(VoiceListActivity.this)) {
                mMmsPlayButton.setImageResource(R.drawable.voice_recorder_btn02_play_selector);   
            } else {
                mMmsPlayButton.setImageResource(R.drawable.voice_recorder_icon_play_selector);
            }
            mMmsPlayButton.setContentDescription(getString(R.string.play));
        }
        if (mTrimPlayPauseButton != null) {
            if (VRUtil.hasCustomPlayPannel(VoiceListActivity.this)) {
                mTrimPlayPauseButton.setImageResource(R.drawable.voice_recorder_btn02_play_selector);   
            } else {
                mTrimPlayPauseButton.setImageResource(R.drawable.voice_recorder_icon_play_selector);
            }
            mTrimPlayPauseButton.setContentDescription(getString(R.string.play));
        }
    }

    /**
     * Rebuilds the menu on each prepare pass and inflates one resource by state: an empty list
     * gives R.menu.menu, playing gives clip_list, idle gives clip_list_recorder. It returns true
     * only after reaching the inflate step. Record-only mode defers to super. A missing cursor or
     * adapter, or any other state value, returns false; onPrepareOptionsMenu passes that on, so
     * the menu is not shown.
     */
    private boolean onCustomPrepareOptionsMenu(Menu m) {
        int menuResId = -1;
        boolean ret = false;
        
        mMenu = m;
        if (mMenu == null) {
            return ret;
        }
        
        // Inflated items default to group 0, so clearing it first keeps repeated prepare passes
        // from stacking duplicate items.
        mMenu.removeGroup(0);
        
        if (isRecordOnlyMode()) {
            ret = super.onPrepareOptionsMenu(m);
            return ret;
        }
        
        if (mCursor == null || mListAdapter == null) {
            return ret;
        }

        if (mListAdapter.isEmpty()) {    
            menuResId = R.menu.menu;

        } else if (mActivityState == 1) {
            menuResId = R.menu.clip_list;

        } else if (mActivityState == 0) {
            menuResId = R.menu.clip_list_recorder;

        } else {
            return ret;
        }
        MenuInflater menuInflater = getMenuInflater();
        if (menuInflater != null) {
            menuInflater.inflate(menuResId, mMenu);
        } else {
            VRLog.E("VoiceListActivity", "menuInflater is null");
        }

        // Upload and Download are hidden while the list has items
        if (!mListAdapter.isEmpty()) {
            MenuItem mi = mMenu.findItem(R.id.Upload);
            if (mi != null) {
                mi.setVisible(false);
            }
            mi = mMenu.findItem(R.id.Download);
            if (mi != null) {
                mi.setVisible(false);
            }
        }

        ret = true;
        return ret;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu m) {
        boolean ret = false;

        ret = onCustomPrepareOptionsMenu(m);
        
        if (ret) {
            // mMenu is the same menu passed in as m, stored by onCustomPrepareOptionsMenu.
            ret = super.onPrepareOptionsMenu(mMenu);
        }
        return ret;
    }

    /**
     * Resolves the target recording id before dispatch: the service's currently playing id, or,
     * with no service, the id from the item's context-menu info. The id is stored with
     * setCurrentSaveId, and createRenameDialog and its rename listener read it back from there.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean ret = false;

        if (item == null) {
            VRLog.W("VoiceListActivity", "onOptionsItemSelected item is null");
            ret = super.onOptionsItemSelected(item);
            return ret;
        }
        // With a home-up navigator, the action bar home item behaves exactly like the back key.
        if (item.getItemId() == android.R.id.home && VRUtil.hasHomeUpNavigator(this)) {
            onBackPressed();
            ret = super.onOptionsItemSelected(item);
            return ret;
        }

        Long mCurrentId;
        if (mService != null) {
            mCurrentId = mService.getCurrentPlayingId();
        } else {
            AdapterView.AdapterContextMenuInfo info =
                    (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
            if (info == null) {
                VRLog.W("VoiceListActivity", "onOptionsItemSelected item.getMenuInfo() is null");
                // Returns true, consuming the item, when no id can be found from either source.
                return true;
            }
            mCurrentId = Long.valueOf(info.id);
        }
        VRUtil.setCurrentSaveId(mCurrentId);

        switch (item.getItemId()) {
            case R.id.share:
                ret = true;
                // The record button is disabled before either share path starts.
                mRecordButton.setEnabled(false);
                if (mActivityState == 1) {
                    // While playing, only the playing file is shared directly; when idle, a
                    // multi-select picker opens with request code 14.
                    singleSend(mCurrentId, VRUtil
                                    .getCurrentPath(getApplicationContext(), mCurrentId));
                } else {
                    Intent i = new Intent(this, VoiceListOptionShareMultiActivity.class);
                    startActivityForResult(i, 14);
                }
                break;
            case R.id.Upload:
                ret = true;
                Intent intent_upload = new Intent(this, VoiceListOptionUpDownAppListActivity.class);
                // Upload mode 10 carries the playing file's name and id, and mode 11 is used when
                // idle. If the file name cannot be found, the switch breaks before startActivity
                // but still returns true. Download below follows the same rules.
                if (mActivityState == 1) {
                    String file_upload = VRUtil.getFileName(this, mCurrentId);

                    if (file_upload == null) {
                        VRLog.E("VoiceListActivity", "onOptionsItemSelected: Can`t load file.");
                        break;
                    }
                    intent_upload.putExtra("file", file_upload);
                    intent_upload.putExtra("id", mCurrentId);
                    intent_upload.putExtra("mode", 10);
                } else if (mActivityState == 0) {
                    intent_upload.putExtra("mode", 11);
                }
                intent_upload.putExtra("MENU_ITEM_TYPE", "upload");
                startActivity(intent_upload);
                break;
            case R.id.Download:
                ret = true;
                Intent intent_download = new Intent(this, VoiceListOptionUpDownAppListActivity.class);
                if (mActivityState == 1) {
                    String file_download = VRUtil.getFileName(this, mCurrentId);

                    if (file_download == null) {
                        VRLog.E("VoiceListActivity", "onOptionsItemSelected: Can`t load file.");
                        break;
                    }
                    intent_download.putExtra("file", file_download);
                    intent_download.putExtra("id", mCurrentId);
                    intent_download.putExtra("mode", 10);
                } else if (mActivityState == 0) {
                    intent_download.putExtra("mode", 11);
                }
                intent_download.putExtra("MENU_ITEM_TYPE", "download");
                startActivity(intent_download);
                break;
            case R.id.delete:
                ret = true;
                // When idle, opens the delete picker with ListType 2; while playing, shows the
                // managed dialog 1000, built by createDeleteDialog.
                if (mActivityState == 0) {
                    Intent i = new Intent(this, VoiceListOptionDeleteActivity.class);
                    i.putExtra("ListType", 2);
                    startActivity(i);
                } else {
                    showDialog(1000);
                }
                break;
            // Stops playback first if it is running, then broadcasts destroy and closes this
            // screen.
            case R.id.end:
                ret = true;
                if (mActivityState == 1) {
                    stopPlay();
                }
                VRUtil.sendDestroyBroadcast(this);
                finish();
                break;

            case R.id.settings:
                ret = true;
                Intent i;

                // The feature flag chooses which settings screen opens.
                if (Feature.SUPPORT_CONTEXTUAL_FILENAME == false) {
                    i = new Intent(VoiceListActivity.this, SettingsActivity.class);
                } else {
                    i = new Intent(VoiceListActivity.this, SettingsPreference.class);
                }
                startActivity(i);
                break;

            default:
                break;
        }
        return ret;
    }

    @Override
    protected AlertDialog onCreateDialog(int id) {
        AlertDialog dialog = null;

        switch (id) {
            case 1000: // delete dialog
                dialog = createDeleteDialog();
                break;

            case 1040: // ringtone selection dialog
                BaseAdapter adapter;
                // The list alternates a label string id with its icon id. Voice-capable devices
                // get three pairs (phone, caller and alarm); other devices get only the alarm
                // pair.
                ArrayList<Integer> item = new ArrayList<Integer>();

                // framework boolean resource: whether the device is voice capable
                sVoiceCapable = getResources().getBoolean(17891379);

                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle(R.string.ringtone);

                if (sVoiceCapable) {
                    item.add(R.string.menu_set_phone_ringtone);
                    item.add(R.drawable.icon_set_as_phone_ringtone);
                    item.add(R.string.menu_set_caller_ringtone);
                    item.add(R.drawable.icon_set_as_caller_ringtone);
                    item.add(R.string.menu_set_alarm_tone);
                    item.add(R.drawable.icon_set_as_alarm_tome);
                } else {
                    item.add(R.string.menu_set_alarm_tone);
                    item.add(R.drawable.icon_set_as_alarm_tome);
                }

                adapter = new SetAsDialogAdapter(this, item);
                // Row selection is handled by mOptionPopupSelectedListener.
                builder.setAdapter(adapter, mOptionPopupSelectedListener);

                mOptionPopupDialog = builder.create();
                mOptionPopupDialog.setCanceledOnTouchOutside(true);

                dialog = mOptionPopupDialog;
                break;

            default:
            	break;
        }
        return dialog;
    }

    /**
     * Picks the recording to rename in order: mCurrentSelectedId, then the service's playing id,
     * then VRUtil's saved id; it returns null when all are -1. The file's base name, without its
     * extension, seeds the dialog. The positive button only dismisses the dialog after a
     * successful rename.
     */
    private AlertDialog createRenameDialog() {
        AlertDialog dialog = null;
        if (mCurrentSelectedId == -1) {
            VRLog.E("VoiceListActivity", "createRenameDialog id is -1");
            if (mService != null && mService.getCurrentPlayingId() != -1) {
                VRLog.V("VoiceListActivity", "createRenameDialog get current playing id from service");
                mCurrentSelectedId = mService.getCurrentPlayingId();
            } else {
                if (VRUtil.getCurrentSaveId() == -1) {
                    VRLog.E("VoiceListActivity", "createRenameDialog return null");
                    return dialog;
                } else {
                    VRLog.V("VoiceListActivity", "createRenameDialog get current save id from util");
                    mCurrentSelectedId = VRUtil.getCurrentSaveId();
                }
            }
        }
        final String prevFilePath = 
            VRUtil.getCurrentPath(VoiceListActivity.this, mCurrentSelectedId);

        final File prevFile = new File(prevFilePath);
        String selelectedFileName = prevFile.getName();
        // lastIndexOf strips only the final extension: "a.b.m4a" becomes "a.b", and a name without
        // a dot stays whole.
        int dotIndex = selelectedFileName.lastIndexOf('.');
        if (dotIndex != -1) {
            selelectedFileName = selelectedFileName.substring(0, dotIndex);
        }
        final String prevFileName = selelectedFileName;
        if (mRenameDialog == null) {
            mRenameDialog =
                VRDialog.createRenameDialog(VoiceListActivity.this, null, prevFileName, true);
        } else {
            if (!mRenameDialog.isShowing()) {
                mRenameDialog =
                    VRDialog.createRenameDialog(VoiceListActivity.this, null, prevFileName, true);
                mRenameDialog.show();
            }
        }
        if (mRenameDialog != null) {
            mRenameDialog.show();
            // Replacing the positive button's listener after show keeps the dialog open on every
            // rejected name, since only the success branch dismisses it. The button exists only
            // once the dialog has been shown, which is why this comes after show.
            Button bt = mRenameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
            if (bt != null) {
                bt.setOnClickListener(new View.OnClickListener() {
                    // Upper limit on the length of the new file's absolute path, extension
                    // included.
                    int MAX_PATH_LENGTH = 240;
                    @Override
                    public void onClick(View arg0) {
                        EditText renameEdit = VRDialog.medit;
                       
                        StringBuffer destFileName = new StringBuffer(renameEdit.getText().toString().trim());
                        // Checks in order: the same name as now gives a file_already_exist toast,
                        // and an empty trimmed name gives empty_name. Both leave the dialog open
                        // for another try.
                        if (prevFileName.compareTo(destFileName.toString()) == 0) {
                            VRUtil.showToast(getApplicationContext(), R.string.file_already_exist, 0);
                            VRLog.V("VoiceListActivity", "failed rename : same original file name");
                        } else if (destFileName.length() <= 0) {
                            VRUtil.showToast(getApplicationContext(), R.string.empty_name, 0);
                            VRLog.V("VoiceListActivity", "failed rename : empty name");
                        } else {
                            // Puts the original extension back when the old file exists on disk:
                            // "talk" typed for "memo.m4a" becomes "talk.m4a".
                            if (prevFile.isFile() && prevFile.getName().lastIndexOf(".") != -1) {
                                destFileName.append(prevFile.getName().substring(
                                        prevFile.getName().lastIndexOf("."), 
                                        prevFile.getName().length()));
                            }
                            // The target stays in the same directory: the old absolute path up to
                            // and including its last "/", followed by the new name.
                            File destFile = new File(
                                prevFile.getAbsolutePath().substring(0, 
                                        prevFile.getAbsolutePath().lastIndexOf("/") + 1) 
                                        + destFileName);
                            if (destFile.getAbsolutePath().length() > MAX_PATH_LENGTH) {
                                VRUtil.showToast(getApplicationContext(), 
                                        R.string.max_char_reached_msg, 0);
                                VRLog.V("VoiceListActivity", "failed rename : max character reached");
                            } else if (VRUtil.isExistFile(destFile) == VRUtil.FUNC_RETURN_CORRECT) {
                                VRUtil.showToast(
                                        getApplicationContext(), 
                                        R.string.file_already_exist, 0);
                                VRLog.V("VoiceListActivity", 
                                        "failed rename : same file name already exist");
                            } else {
                                // The rename uses the id stored in setCurrentSaveId and its
                                // current path, and passes the trimmed name without the extension.
                                String Curpath = VRUtil.getCurrentPath(
                                        getApplicationContext(), 
                                        VRUtil.getCurrentSaveId());
                                if (Curpath != null) {
                                    VRUtil.renameFile(
                                            getApplicationContext(), 
                                            VRUtil.getCurrentSaveId(), 
                                            Curpath, 
                                            renameEdit.getText().toString().trim());
                                }   
                                // The player title and the service's file name are updated only
                                // when the title is visible and the renamed id is the one now
                                // playing.
                                if (mPlayerTitleView != null 
                                        && mPlayerTitleView.getVisibility() == View.VISIBLE 
                                        && mService.getCurrentPlayingId() 
                                                == VRUtil.getCurrentSaveId()) {
                                    mPlayerTitleView.setText(renameEdit.getText().toString().trim());
                                    mService.setSelectedFileName(
                                            renameEdit.getText().toString().trim());
                                }
                                // Refreshes the list, then dismisses the dialog; this is the only
                                // branch that closes it.
                                mListAdapter.notifyDataSetChanged();
                                mRenameDialog.dismiss();
                                VRLog.V("VoiceListActivity", "success rename");
                            }
                        }
                    }
                });
            }
            dialog = mRenameDialog;
        }
        return dialog;
    }
}
