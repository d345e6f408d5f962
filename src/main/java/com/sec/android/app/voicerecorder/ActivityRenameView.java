/*
 * Shows a single-field dialog that lets the user rename one recording file, given its path and
 * media id in the launching intent's "uri" and "id" extras. onCreate builds the dialog content in
 * init and then shows the cached dialog from onCreateDialog. The OK handler checks the new name
 * against the filesystem and hands the rename to VRUtil. Cancelling or dismissing the dialog
 * finishes the activity. Receivers and a MediaStore observer also close the screen on low battery,
 * a locale change, the finish broadcast, storage mount or removal, or a change in the external
 * audio table.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.InputFilter;
import android.text.Spanned;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.File;
import java.io.IOException;

public class ActivityRenameView extends Activity {
    private Context mContext;
    private long mSelected_id;
    private EditText mEditText;
    private File mFile;
    private Button mOkButton;
    private Button mCancelButton;
    private String mUri;
    private final String TAG = "ActivityRenameView";
    private View view;

    private Dialog mDialog = null;
    private BroadcastReceiver mReceiver = null;

    /**
     * Both toasts are created once in onCreate and reused, so cancel() followed by show() restarts
     * the same message instead of queuing repeats when OK is tapped several times.
     */
    private Toast mtoast = null;
    private Toast ntoast = null;
    /**
     * Set while the low-battery popup is up, so repeated battery broadcasts do not stack more
     * popups.
     */
    private boolean mPopupLowBattShow = false;
    private AlertDialog mLowBtteryPopup = null;
    private BroadcastReceiver mSDCardCheckReceiver = null;

    /**
     * Characters the input filter refuses; besides the path separators the list holds newline and
     * tab.
     */
    private static String[] invalid_char = { "\\", "/", ":", "*", "?", "\"", "<", ">", "|", ";", "\n", "\t" };
    private ContentObserver mObserver;
    private Handler mObserverHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate");
        
        mContext = this;
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.voice_rename_main);

        // init must run before showDialog(1), because onCreateDialog puts the view inflated in
        // init into the dialog; in the other order the dialog would get a null view.
        init();
        showDialog(1);
        mtoast = Toast.makeText(this, R.string.empty_name, Toast.LENGTH_SHORT);
        ntoast = Toast.makeText(this, R.string.file_already_exist, Toast.LENGTH_SHORT);
        registerStatusReceiver();
        registerMediaChangeReceiver();

        // Finishes this activity whenever the system search UI is dismissed.
        SearchManager searchManager = (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
            @Override
            public void onDismiss() {
                finish();
            }
        });
    }

    @Override
    protected void onResume() {
        // Registered on each resume and removed in onPause, so storage events are handled only
        // while this screen is in the foreground.
        registerExternalStorageListener();
        super.onResume();
    }

    private void init() {
        Log.d(TAG, "init");

        view = LayoutInflater.from(this).inflate(R.layout.voice_rename, null);
        mEditText = view.findViewById(R.id.edittext);
        mOkButton = view.findViewById(R.id.button_ok);
        mCancelButton = view.findViewById(R.id.button_cancel);

        // getExtras() is used without a null check, so the launching intent must carry extras; the
        // "uri" extra is read as a plain file path.
        mUri = getIntent().getExtras().getString("uri");
        mFile = new File(mUri);
        // A missing id only logs an error; the -1 is still what renameFile later passes to VRUtil.
        mSelected_id = getIntent().getLongExtra("id", -1);
        if (mSelected_id == -1) {
            Log.e(TAG, "init() : id is -1");
        }
        String filename = mFile.getName();
        // For files only the part before the last dot is shown, so the extension stays fixed:
        // "Voice 001.m4a" shows as "Voice 001". Directories and names without a dot are shown
        // whole.
        if (mFile.isDirectory()) {
            mEditText.setText(filename);
        } else {
            int index = filename.lastIndexOf('.');
            if (index != -1) {
                mEditText.setText(filename.substring(0, index));
            } else {
                mEditText.setText(filename);
            }
        }

        // Caps input at 50 characters and drops any inserted text containing a character from
        // invalid_char.
        mEditText.setFilters(getEditTextFilter());

        mEditText.setFocusable(true);
        mEditText.setSelectAllOnFocus(true);
        // Runs 300 ms later, after onCreate has returned and the dialog holding the field has been
        // shown, and then asks for the soft keyboard on the field.
        mEditText.postDelayed(new Runnable() {
            @Override
            public void run() {
                InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.showSoftInput(mEditText, 0);
            }
        }, 300);

        mOkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Leading and trailing spaces are trimmed, so a name made only of spaces counts as
                // empty.
                StringBuffer destFileName = new StringBuffer(mEditText.getText().toString().trim());
                if (destFileName.length() <= 0) {
                    mtoast.cancel();
                    mtoast.show();
                } else {
                    // Only a regular file is renamed; a directory or a path that no longer exists
                    // gets the unable-to-rename toast and the screen closes.
                    if (mFile.isFile()) {
                        // The old extension, dot included, is appended back: typing "Memo" for
                        // "Voice 001.m4a" gives "Memo.m4a".
                        if (mFile.getName().lastIndexOf(".") != -1)
                            destFileName.append(mFile.getName().substring(mFile.getName().lastIndexOf("."),
                                    mFile.getName().length()));
                        // Keeps everything up to and including the last "/" of the old path so the
                        // new name lands in the same folder, e.g. "/storage/Voice/Memo.m4a".
                        File destFile = new File(mFile.getAbsolutePath().substring(0, mFile.getAbsolutePath()
                                .lastIndexOf("/") + 1)
                                + destFileName);
                        // The limit applies to the whole absolute path, not only the name.
                        if (destFile.getAbsolutePath().length() > 240) {
                            mtoast.cancel();
                            Toast.makeText(ActivityRenameView.this, R.string.max_char_reached_msg, Toast.LENGTH_SHORT).show();
                        } else if (destFile.exists()) {
                            ntoast.cancel();
                            ntoast.show();
                        } else {
                            // renameFile hands VRUtil the media id, its current path and the
                            // trimmed typed name.
                            renameFile(destFile);
                            finish();
                        }
                    } else {
                        Toast.makeText(ActivityRenameView.this, R.string.vr_unable_renaem, Toast.LENGTH_SHORT).show();
                        finish();
                    }
                }
            }
        });

        mCancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reports RESULT_CANCELED to the caller before closing.
                setResult(RESULT_CANCELED);
                finish();
            }
        });
    }

    @Override
    protected Dialog onCreateDialog(int id) {
        // After the first call the same dialog is returned for any later request, whatever the id.
        if (mDialog != null) {
            return mDialog;
        }
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);

        // Only id 1 builds a dialog; any other id returns null.
        switch (id) {
            case 1: // rename
                dialog.setView(view).setTitle(R.string.rename_title).setOnCancelListener(new DialogInterface.OnCancelListener() {

                    @Override
                    public void onCancel(DialogInterface dialog) {
                        finish();
                    }
                });

                mDialog = dialog.create();
                // Together with the cancel listener this makes closing the dialog in any way close
                // this screen as well.
                mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        finish();
                    }
                });
                return mDialog;
        }
        return null;
    }

    @Override
    protected void onPause() {
        unRegisterExternalStorageListener();
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // The popup is dismissed while its activity is still alive, before super.onDestroy.
        if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
            mLowBtteryPopup.dismiss();
        }
        super.onDestroy();
        Log.d(TAG, "onDestroy");

        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
            mReceiver = null;
        }

        if (mDialog != null) {
            mDialog.dismiss();
        }

        // Removes the status receiver and the MediaStore observer registered in onCreate.
        unRegisterStatusReceiver();
        unRegisterMediaChangeReceiver();
    }

    /**
     * VRUtil looks up the current path from the media id; the trimmed text of the field is the new
     * name.
     */
    protected void renameFile(File destFile) {
        Log.d(TAG, "renameFile");
        VRUtil.renameFile(this, mSelected_id, VRUtil.getCurrentPath(this, mSelected_id), mEditText.getText()
                .toString().trim());
    }

    /**
     * Static: it reads only the static invalid_char list and no instance state.
     */
    public static InputFilter[] getEditTextFilter() {
        Log.d("ActivityRenameView", "getEditTextFilter");
        InputFilter[] FilterArray = new InputFilter[2];
        FilterArray[0] = new InputFilter.LengthFilter(50);
        // Only the inserted chunk is checked; if it holds any listed character the whole chunk is
        // dropped, so pasting "a/b" inserts nothing while typing "ab" is kept.
        FilterArray[1] = new InputFilter() {
            String s;

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // Returning null tells Android to accept the source unchanged; returning ""
                // replaces it with nothing.
                s = null;

                for (int i = 0; i < invalid_char.length; i++) {
                    if (source.toString().indexOf(invalid_char[i]) >= 0) {
                        s = "";
                        break;
                    }
                }

                return s;
            }
        };
        return FilterArray;
    }

    /**
     * Runs on each ACTION_BATTERY_CHANGED broadcast; a false result from VRUtil.batteryCheck shows
     * the popup, and an IOException is only printed.
     */
    public void checkLowBattery() {
        try {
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
            popup.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming sends the app-wide destroy broadcast and closes this screen;
                    // cancelling the popup does the same.
                    VRIntent.sendDestroyBroadcast(ActivityRenameView.this);
                    finish();
                    mPopupLowBattShow = false;
                }
            });
            popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VRIntent.sendDestroyBroadcast(ActivityRenameView.this);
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
        intentFilter.addAction(Intent.ACTION_LOCALE_CHANGED);
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
        // Registered with a broadcast permission, so only senders holding
        // RECORDER_CALLBACK_PERMISSION reach this receiver.
        registerReceiver(mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
    }

    public void unRegisterStatusReceiver() {
        if (mStatusReceiver != null) {
            unregisterReceiver(mStatusReceiver);
        }
    }

    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Battery updates run the low-battery check; the finish action and a locale change
            // both close the screen.
            if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
                checkLowBattery();
            } else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")
                    || action.equals(Intent.ACTION_LOCALE_CHANGED)) {
                finish();
            }
        }
    };

    private void registerExternalStorageListener() {
        // The receiver is rebuilt only after onPause has cleared the field.
        if (mSDCardCheckReceiver == null) {
            mSDCardCheckReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)
                            || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL)
                            || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
                        Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
                        // On unmount or removal internal storage becomes the selected storage
                        // before the destroy broadcast tells other screens to close.
                        VRSettings.getVRSettings(ActivityRenameView.this).setInternalStorageSelected(true);
                        VRIntent.sendDestroyBroadcast(ActivityRenameView.this);
                        finish();
                    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        // Mounting also closes the app, after a toast naming it.
                        Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
                        String app = context.getString(R.string.app_name);
                        String str = context.getString(R.string.sd_card_inserted_app_destroy, app);
                        Toast.makeText(ActivityRenameView.this, str, Toast.LENGTH_SHORT).show();
                        VRIntent.sendDestroyBroadcast(ActivityRenameView.this);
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
        // Media broadcasts carry a file: data URI; without this scheme the filter would not match
        // them.
        iFilter.addDataScheme("file");

        registerReceiver(mSDCardCheckReceiver, iFilter);
    }

    private void unRegisterExternalStorageListener() {
        if (mSDCardCheckReceiver != null) {
            unregisterReceiver(mSDCardCheckReceiver);
            mSDCardCheckReceiver = null;
        }
    }

    private void registerMediaChangeReceiver() {
        Log.d(TAG, "registerMediaChangeReceiver E");

        // Any notified change runs VRUtil.destroyDeletIdList and closes the screen.
        ContentObserver observer = new ContentObserver(mObserverHandler) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d(TAG, "registerMediaChangeReceiver - onChange");
                VRUtil.destroyDeletIdList();
                finish();
            };
        };

        Uri uriAudio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = mContext.getContentResolver();
        mObserver = observer;
        // With notifyForDescendants false, only changes reported on the audio table URI itself or
        // its ancestors reach onChange.
        cr.registerContentObserver(uriAudio, false, observer);
    }

    private void unRegisterMediaChangeReceiver() {
        ContentResolver cr = mContext.getContentResolver();
        Log.d(TAG, "unRgisterMediaChangeReceiver; mObserver =  " + mObserver);
        if (mObserver != null) {
            cr.unregisterContentObserver(mObserver);
        }
    }
}
