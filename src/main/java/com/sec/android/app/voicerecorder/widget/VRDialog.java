/*
 * Builds the recorder's dialogs as static factory methods: settings pickers, rename and
 * default-name editors, trim prompts, and warnings about quality, channel, microphone and
 * location. Choices go back to the caller by posting Messages to its Handler, with what naming the
 * setting and arg1 the choice, while some buttons write VRSettings directly. The get*Dialog
 * methods read VRSettings state codes to decide whether a warning is needed, and return an unsent
 * Message whose what is that state and whose obj is the dialog or null. The static fields
 * mContext, medit, beforeText and mTrimSaveWhich are shared across calls, and each new dialog
 * overwrites them.
 */
package com.sec.android.app.voicerecorder.widget;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.SettingsPreference;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSettings;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.touchwiz.widget.TwCheckBox;
import com.sec.android.touchwiz.widget.TwCompoundButton;

public class VRDialog {
    private static final String TAG = "VRDialog"; //$NON-NLS-1$
    /**
     * Name length limit for the default-name field and for any filter built with isIncludeCount
     * false.
     */
    public static final int MAX_LENGTH = 46;
    /**
     * Lowest rename limit when isIncludeCount is true; getNameFilter uses the larger of this and
     * the caller's length, so the filter never cuts a longer existing name.
     */
    public static final int RENAME_MAX_LENGTH = 50;
    /**
     * Strings that getNameFilter rejects in typed or pasted text; each entry is one character,
     * including the newline, so a multi-line paste is refused whole.
     */
    private static final String[] INVALID_CHARS = {
            "\\", "/", ":", "*", "?", "\"", "<", ">", "|", "\n",
    };

    /**
     * Points at the text field of the most recently built rename or default-name dialog; each
     * build replaces it.
     */
    public static EditText medit;
    /**
     * Cleared by the default-name dialog's Save and Cancel buttons.
     */
    public static boolean isShown = false;
    /**
     * Context shared by the dialogs; the quality, MMS, storage and trim-save builders set it, and
     * StorageDialogAdapter reads it for inflation, strings and system services, so it must be set
     * before that adapter is made.
     */
    private static Context mContext;
    /**
     * Holds the original name when a rename dialog is built, and is overwritten with the full text
     * before each edit by either dialog's text watcher.
     */
    private static String beforeText;

    /**
     * createQualityDialog
     * @param context : to make dialog context
     * @param uiUpdateHandler : to update UI
     * @return
     */
    public static Dialog createQualityDialog(Context context, final Handler uiUpdateHandler) {
        // Stored in the static field so that a later StorageDialogAdapter sees this context.
        mContext = context;
        // Order matters: index 0 is high and 1 is normal, the same index that
        // VRSettings.getQuality returns and that the click reports.
        String[] items = {context.getString(R.string.recording_quality_high),
                context.getString(R.string.recording_quality_normal)};

        SingleSelectorAdapter adapter = new SingleSelectorAdapter(mContext,
                R.layout.dialog_settings_checkedtextview, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.recording_quality));
        // Preselects the row at VRSettings.getQuality(); a click posts message what 1 with the
        // clicked index as arg1 and closes the dialog, leaving storage of the value to the
        // handler. Cancel only closes.
        builder.setSingleChoiceItems(adapter , VRSettings.getQuality(),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    Message.obtain(uiUpdateHandler, 1, whichButton, 0).sendToTarget();;
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * createLimitForMmsDialog
     * @param activity : to make dialog activity
     * @param uiUpdateHandler : to update UI
     * @return
     */
    public static Dialog createLimitForMmsDialog(Activity activity, final Handler uiUpdateHandler) {
        mContext = activity;
        // Index 0 is On and 1 is Off, matching VRSettings.getLimitForMms and the arg1 posted on
        // click.
        String[] items = {activity.getString(R.string.on), activity.getString(R.string.off)};

        SingleSelectorAdapter adapter = new SingleSelectorAdapter(mContext,
                R.layout.dialog_settings_checkedtextview, items);

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle(activity.getString(R.string.limit_for_MMS));
        builder.setSingleChoiceItems(adapter , VRSettings.getLimitForMms(),
            new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int whichButton) {
                    // Posts what 2 with arg1 set to the chosen index, e.g. tapping Off sends arg1
                    // 1; the setting itself is not written here.
                    Message.obtain(uiUpdateHandler, 2, whichButton, 0).sendToTarget();
                    dialog.dismiss();
                }
            }).setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * createStorageDialog for setting internal storage or sdcard
     * @param context : to make dialog context
     * @param uiUpdateHandler : to update UI
     * @return
     */
    public static AlertDialog createStorageDialog(Context context, final Handler uiUpdateHandler) {
        // Must come before StorageDialogAdapter is built, because its constructor and getView use
        // this static context.
        mContext = context;
        String[] items = {context.getString(R.string.phone),
                context.getString(R.string.memory_card)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(context.getString(R.string.storage));

        // The items array only gives the list its two rows; the adapter's getView writes its own
        // labels and check marks.
        StorageDialogAdapter dlgAdapter = new StorageDialogAdapter(context,
                R.layout.dialog_settings_checkedtextview, items);

        // Uses setAdapter rather than setSingleChoiceItems: the check marks come from VRSettings
        // inside the adapter, and a click closes the dialog through this listener.
        builder.setAdapter(dlgAdapter, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int position) {
                    // Row 0 selects internal storage and row 1 the memory card; the setting is
                    // written before the change is announced and before message 3050 asks the UI
                    // to refresh.
                    VRSettings.setInternalStorageSelected((position == 0) ? true : false);
                    VRSettings.getInternalStorageSelected();
                    // Reports setting 0 with value 0 for internal and 1 for the card, e.g. tapping
                    // the card row calls notifySettingChanged(0, 1).
                    VRSettings.notifySettingChanged(VRSettings.VR_STORAGE_CHANGED, (position == 0) ? VRSettings.VR_STORAGE_INTERNAL : VRSettings.VR_STORAGE_EXTERNAL);
                    dialog.dismiss();
                    uiUpdateHandler.sendEmptyMessage(VRConsts.UIUpdate.STORAGE);
                }
        }).setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * createRenameDialog for saving
     * @param activity to make dialog activity
     * @param uiUpdateHandler to update UI
     * @return
     */
    public static AlertDialog createRenameDialog(final Activity activity, final Handler uiUpdateHandler,
            CharSequence originName, final boolean isIncludeCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        // Inflated without a parent, so the builder decides the layout's size inside the dialog.
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.dialog_common_text, null);
        final EditText editText = layout.findViewById(R.id.dialog_text_edittext);
        medit = editText;
        medit.setPrivateImeOptions("disableVoiceInput=false;inputType=filename");
        editText.setSelected(true);
        editText.setFocusable(true);
        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES
                | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        editText.setText(originName);
        // The trimmed original name becomes the tag; the listeners keep OK disabled while the
        // trimmed text equals it, so an unchanged name cannot be confirmed.
        editText.setTag(editText.getText().toString().trim());
        beforeText = originName.toString();
        // The original length becomes fixedMaxLength for the length filter, so names longer than
        // RENAME_MAX_LENGTH stay editable without being cut.
        final int maxlen = originName.length();
        builder.setTitle(activity.getString(R.string.rename_title));
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
            }

        });
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                // Hides the soft keyboard for this field before dismissing, so it does not stay
                // open over the activity.
                InputMethodManager mInputMethodManager = (InputMethodManager) activity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                dialog.dismiss();
            }
        });

        final AlertDialog dialog = builder.create();
        // Filters are set after setText, so the original name is not checked against them; only
        // later edits are filtered and limited.
        editText.setFilters(getNameFilter(activity, isIncludeCount, maxlen));
        editText.setFocusable(true);
        // Puts the cursor at the end of the name.
        editText.setSelection(editText.getText().length());
        // Runs 200 ms later, once the field is in the dialog's window, so getWindowToken refers to
        // it; it then shows the soft keyboard unless a hardware keyboard is exposed, and hides it
        // otherwise.
        editText.postDelayed(new Runnable() {
            public void run() {
                InputMethodManager mInputMethodManager = (InputMethodManager) activity
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromInputMethod(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                if (activity.getResources().getConfiguration().hardKeyboardHidden != android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO) {
                    mInputMethodManager.showSoftInput(editText, 0);
                } else {
                    mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }

        }, 200);

        editText.addTextChangedListener(new TextWatcher() {
            // Re-evaluates the OK button after every edit; it is skipped while the dialog is not
            // showing, since getButton can return no button then.
            public synchronized void afterTextChanged(Editable s) {
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                Button btn = dialog.getButton(Dialog.BUTTON_POSITIVE);
                if (btn != null) {
                    String trimmedStr = s.toString().trim();
                    // Example: with tag "Voice 001", typing "  Voice 001 " trims to the tag and
                    // disables OK, "Voice 002" enables it, and all spaces disables it.
                    if (trimmedStr.length() == 0 || trimmedStr.equals(editText.getTag())) {
                        btn.setEnabled(false);
                    } else {
                        btn.setEnabled(true);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                // Records the text as it was before this edit in the shared static field.
                beforeText = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

        // The buttons exist only once the dialog is shown, so the first OK state is set here; with
        // the unchanged original name it starts disabled.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {

            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button btn = dialog.getButton(Dialog.BUTTON_POSITIVE);
                if (btn != null) {
                    String trimmedStr = editText.getText().toString().trim();
                    if (trimmedStr.length() == 0 || trimmedStr.equals(editText.getTag())) {
                        btn.setEnabled(false);
                    } else {
                        btn.setEnabled(true);
                    }
                }
            }
        });

        // On gaining focus, OK is enabled whenever the text has any character other than a space;
        // this check does not compare the text with the tag.
        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    VRLog.V(TAG, "hasFocus");
                    if (dialog == null || !dialog.isShowing()) {
                        return;
                    }
                    final Button btn = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (btn != null) {
                        if (editText.getText().toString().replace(" ", "").length() == 0) {
                            btn.setEnabled(false);
                        } else {
                            btn.setEnabled(true);
                        }
                    }

                }
            }
        });
        return dialog;
    }

    /**
     * createDefaultNameDialog
     * @param activity : to make dialog activity
     * @param uiUpdateHandler : to update UI
     * @return
     */
    public static AlertDialog createDefaultNameDialog(final Activity activity, final Handler uiUpdateHandler) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.dialog_common_text, null);
        final EditText editText = layout.findViewById(R.id.dialog_text_edittext);
        medit = editText;
        medit.setPrivateImeOptions("inputType=filename");
        editText.setSelected(true);
        editText.setInputType(EditorInfo.TYPE_CLASS_TEXT | EditorInfo.TYPE_TEXT_FLAG_CAP_SENTENCES
                | EditorInfo.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        // Prefills the field with the current default name, which becomes the tag, so Save stays
        // disabled until the text differs from it.
        editText.setText(VRSettings.getDefaultFileName());
        editText.setTag(editText.getText().toString().trim());
        builder.setTitle(activity.getString(R.string.default_name));
        builder.setView(layout);
        builder.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                isShown = false;
                // Kept in the private preferences file named default_name, under a key of the same
                // name.
                SharedPreferences pref = activity.getSharedPreferences("default_name", Context.MODE_PRIVATE);
                SharedPreferences.Editor ed = pref.edit();
                String defaultName;
                // The fallback string depends on whether the CscFeature flag
                // CscFeature_VoiceRecorder_UseEnglishDefaultName is enabled.
                if (CscFeature.getInstance().getEnableStatus("CscFeature_VoiceRecorder_UseEnglishDefaultName")) {
                    if (editText.getText().toString().trim().length() == 0) {
                        defaultName = activity.getString(R.string.voice_pcl);
                    } else {
                        defaultName = editText.getText().toString().trim();
                    }
                } else {
                    if (editText.getText().toString().trim().length() == 0) {
                        defaultName = activity.getString(R.string.voice);
                    } else {
                        defaultName = editText.getText().toString().trim();
                    }
                }
                // Empty or all-space text shows a toast and saves nothing; otherwise the trimmed
                // text is committed synchronously, setFixedNewFileName(false, "") is called and
                // message 3051 is posted.
                if (editText.getText().toString().trim().length() == 0) {
                    VRUtil.showToast(activity, R.string.empty_name, Toast.LENGTH_SHORT);
                } else {
                    ed.putString("default_name", defaultName);
                    ed.commit();
                    VRUtil.setFixedNewFileName(false, "");
                    uiUpdateHandler.sendEmptyMessage(VRConsts.UIUpdate.TITLE);
                }
            }

        });
        builder.setCancelable(true);
        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialogInterface, int arg1) {
                isShown = false;
                dialogInterface.dismiss();
            }
        });

        // isIncludeCount is false, so the limit is MAX_LENGTH, 46 characters, whatever the current
        // name's length.
        editText.setFilters(getNameFilter(activity, false,
                MAX_LENGTH));
        editText.setFocusable(true);
        editText.setSelection(editText.getText().length());
        // Posted rather than run at once, so the field is attached to a window when the keyboard
        // is requested; unlike the rename dialog there is no extra delay.
        editText.post(new Runnable() {
            public void run() {
                InputMethodManager mInputMethodManager = (InputMethodManager) activity.
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                mInputMethodManager.hideSoftInputFromInputMethod(editText.getWindowToken(),
                        InputMethodManager.HIDE_NOT_ALWAYS);
                if (activity.getResources().getConfiguration().hardKeyboardHidden != android.content.res.Configuration.HARDKEYBOARDHIDDEN_NO) {
                    mInputMethodManager.showSoftInput(editText, 0);
                } else {
                    mInputMethodManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                }
            }

        });

        // Created only after the view and buttons are set on the builder; the listeners below
        // capture this instance.
        final AlertDialog dialog = builder.create();
        editText.addTextChangedListener(new TextWatcher() {
            public synchronized void afterTextChanged(Editable s) {
                if (dialog == null || !dialog.isShowing()) {
                    return;
                }
                Button btn = dialog.getButton(Dialog.BUTTON_POSITIVE);
                if (btn != null) {
                    String trimmedStr = s.toString().trim();
                    if (trimmedStr.length() == 0 || trimmedStr.equals(editText.getTag())) {
                        btn.setEnabled(false);
                    } else {
                        btn.setEnabled(true);
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start, int count,
                    int after) {
                beforeText = s.toString();
            }

            public void onTextChanged(CharSequence s, int start, int before,
                    int count) {
            }
        });

        // Same rule as the rename dialog: Save starts disabled while the prefilled name is
        // unchanged or blank.
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                final Button btn = dialog.getButton(Dialog.BUTTON_POSITIVE);
                if (btn != null) {
                    String trimmedStr = editText.getText().toString().trim();
                    if (trimmedStr.length() == 0 || trimmedStr.equals(editText.getTag())) {
                        btn.setEnabled(false);
                    } else {
                        btn.setEnabled(true);
                    }
                }
            }
        });

        editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    VRLog.V(TAG, "hasFocus");
                    if (dialog == null || !dialog.isShowing()) {
                        return;
                    }
                    final Button btn = dialog.getButton(Dialog.BUTTON_POSITIVE);
                    if (btn != null) {
                        if (editText.getText().toString().replace(" ", "").length() == 0) {
                            btn.setEnabled(false);
                        } else {
                            btn.setEnabled(true);
                        }
                    }
                }
            }
        });

        return dialog;
    }

    /**
     * getNameFilter for checking name string
     * @param activity to show toast activity
     * @param isIncludeCount whether the rename length limit applies
     * @param fixedMaxLength current name length
     * @return
     */
    public static InputFilter[] getNameFilter(final Activity activity, final boolean isIncludeCount,
            final int fixedMaxLength) {
        // The two filters run in array order, character check first and length second, so a
        // rejected paste never reaches the length filter.
        InputFilter[] filterArray = new InputFilter[2];
        filterArray[0] = new InputFilter() {
            // Returning "" drops the whole inserted text and returning null accepts it unchanged,
            // so one bad character rejects the entire insertion; e.g. pasting "a/b" inserts
            // nothing and shows the invalid-character toast.
            public CharSequence filter(CharSequence source, int start, int end,
                    Spanned dest, int dstart, int dend) {
                for (int i = 0; i < INVALID_CHARS.length; i++) {
                    // Character code 160 is also rejected; that check does not depend on i, so it
                    // fires on the first pass.
                    if (source.toString().indexOf(INVALID_CHARS[i]) >= 0
                            || source.toString().indexOf(160) >= 0) {
                        VRUtil.showManagedToast(activity, R.string.invalid_character, Toast.LENGTH_SHORT);
                        return "";
                    }
                }
                return null;
            }
        };
        // Example: isIncludeCount false gives 46; true with fixedMaxLength 30 gives 50; true with
        // 64 gives 64, so the current longer name still fits.
        int max_length = MAX_LENGTH;
        if (isIncludeCount) {
            if (RENAME_MAX_LENGTH < fixedMaxLength) {
                max_length = fixedMaxLength;
            } else {
                max_length = RENAME_MAX_LENGTH;
            }
        }
        filterArray[1] = new InputFilter.LengthFilter(max_length) {

            @Override
            public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
                // LengthFilter returns null when the edit fits and otherwise the part that fits,
                // possibly empty; a non-null result with a non-empty source means characters were
                // cut, so the toast appears, while deletions have an empty source and never show
                // it.
                CharSequence rst = super.filter(source, start, end, dest, dstart, dend);
                if (rst != null && source.length() > 0) {
                    VRUtil.showManagedToast(activity, R.string.max_char_reached_msg, Toast.LENGTH_SHORT);
                }
                return rst;
            }

        };
        return filterArray;

    }

    /**
     * Index of the chosen trim-save option, shared by the item and OK listeners of the latest
     * trim-save dialog; it is static, so building a new dialog resets it.
     */
    static int mTrimSaveWhich = 0;

    /**
     * createTrimWarningDialog
     * @param activity : to make dialog context
     * @return
     */
    public static AlertDialog createTrimWarningDialog(final Activity activity) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.warning_dialog_layout, null);

        TextView tv = layout.findViewById(R.id.warning_text);
        // Sets the warning text shown above the buttons.
        tv.setText(R.string.warning_trim_quality);

        builder.setTitle(R.string.trim_title);
        builder.setView(layout);

        // Neither button has a listener, so each only closes the dialog and nothing is posted.
        builder.setPositiveButton(R.string.ok, null);
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * createTrimSaveDialog
     * @param context : to make dialog context
     * @param uiUpdateHandler : to update UI
     * @return
     */
    public static AlertDialog createTrimSaveDialog(Activity context, final Handler uiUpdateHandler) {
        VRLog.V(TAG, "createTrimSaveDialog");

        // Reset so every new dialog opens with save-to-original preselected, and OK maps to it if
        // the user changes nothing.
        mTrimSaveWhich = 0;
        mContext = context;
        String[] items = {context.getString(R.string.trim_save_to_original),
                context.getString(R.string.trim_save_as_new)};

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        DialogInterface.OnClickListener itemClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                // Only records the choice; nothing is sent until OK is pressed.
                mTrimSaveWhich = position;
            }
        };

        DialogInterface.OnClickListener okClickListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int position) {
                VRLog.V(TAG, "OC TrimSaveDialogOK");
                dialog.dismiss();

                // 60: save to original, 61: save as new
                int what = TrimAudioUtil.TRIM_SAVE_TO_ORIGINAL_FILE;
                // Index 0 sends 60 and index 1 sends 61; any other value keeps the default of 60.
                if (mTrimSaveWhich == 0) {
                    what = TrimAudioUtil.TRIM_SAVE_TO_ORIGINAL_FILE;
                } else if (mTrimSaveWhich == 1) {
                    what = TrimAudioUtil.TRIM_SAVE_AS_NEW_FILE;
                }

                uiUpdateHandler.sendEmptyMessage(what);
            }
        };

        builder.setTitle(R.string.trim_title);
        // Preselects mTrimSaveWhich, which is 0 here because it was just reset.
        builder.setSingleChoiceItems(items, mTrimSaveWhich, itemClickListener);
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.ok, okClickListener);

        return builder.create();
    }

    /**
     * createTrimProgressDialog
     * @param context : to make dialog context
     * @return
     */
    public static ProgressDialog createTrimProgressDialog(Context context) {
        ProgressDialog pd = new ProgressDialog(context);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setTitle(R.string.trim_title);
        // Progress runs from 0 to 100, so callers report percentages.
        pd.setMax(100);
        pd.setProgress(0);
        return pd;
    }

    /**
     * createSettingsDialog
     * @param activity : to make dialog activity
     * @param uiUpdateHandler : to update UI
     * @param what : setting type
     * @param checkeditem : checked item
     * @return
     */
    public static AlertDialog createSettingsDialog(final Activity activity, final Handler uiUpdateHandler,
            final int what, int checkeditem) {
        VRLog.V(TAG, "createSettingsDialog");
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.dialog_settings_contextual_filename, null);

        // Two-choice labels used by every setting except 9, which uses the three labels in intervalItems.
        String[] items = {"", ""};
        String[] intervalItems = {"","",""};
        int notificationId = 0;
        int titleId = 0;

        // what selects the labels, helper text and title; a value not listed leaves empty labels
        // and titleId 0.
        switch (what) {
        case SettingsPreference.WHAT_RECORDING_QUALITY:
            VRLog.V(TAG, "createSettingsDialog RECORDING_QUALITY");
            items[0] = activity.getResources().getString(R.string.recording_quality_high);
            items[1] = activity.getResources().getString(R.string.recording_quality_normal);
            notificationId = R.string.quality_notification;
            titleId = R.string.recording_quality;
            break;
        case SettingsPreference.WHAT_LIMIT_FOR_MMS:
            VRLog.V(TAG, "createSettingsDialog LIMIT_FOR_MMS");
            items[0] = activity.getResources().getString(R.string.on);
            items[1] = activity.getResources().getString(R.string.off);
            notificationId = R.string.mmsmode_notification;
            titleId = R.string.limit_for_MMS;
            break;
        case SettingsPreference.WHAT_CONTEXTUAL_NAME:
            VRLog.V(TAG, "createSettingsDialog CONTEXTUAL_NAME");
            items[0] = activity.getResources().getString(R.string.on);
            items[1] = activity.getResources().getString(R.string.off);
            notificationId = R.string.contextual_name_notification;
            titleId = R.string.contextual_name;
            break;
        case SettingsPreference.WHAT_STORAGE_SETTINGS:
            VRLog.V(TAG, "createSettingsDialog STORAGE_SETTINGS");
            items[0] = activity.getResources().getString(R.string.on);
            items[1] = activity.getResources().getString(R.string.off);
            notificationId = 0; // Not visible
            titleId = R.string.storage;
            break;
        case SettingsPreference.WHAT_NOISE_REJECTION:
            VRLog.V(TAG, "createSettingsDialog NOISE_REJECTION_SETTINGS");
            items[0] = activity.getResources().getString(R.string.on);
            items[1] = activity.getResources().getString(R.string.off);
            notificationId = 0; // Not visible
            titleId = R.string.noise_rejection;
            break;
        case SettingsPreference.WHAT_GAIN:
            VRLog.V(TAG, "createSettingsDialog GAIN_SETTINGS");
            items[0] = activity.getResources().getString(R.string.recording_quality_high);
            items[1] = activity.getResources().getString(R.string.gain_low);
            // The gain list has only two rows, so a stored value of 2 is shown on row 1 (low), the
            // same as value 1.
            if (checkeditem == 2) checkeditem = 1;
            notificationId = 0; // Not visible
            titleId = R.string.gain;
            break;
        case SettingsPreference.WHAT_CHANNEL:
            VRLog.V(TAG, "createSettingsDialog CHANNEL_SETTINGS");
            items[0] = activity.getResources().getString(R.string.stereo);
            items[1] = activity.getResources().getString(R.string.mono);
            notificationId = 0; // Not visible
            titleId = R.string.channel;
            break;
        case SettingsPreference.WHAT_INTERVAL:
            VRLog.V(TAG, "createSettingsDialog WHAT_INTERVAL");
            // Three interval rows of 10, 30 and 60 seconds; SingleSelectorAdapter builds spoken
            // descriptions from the same positions.
            intervalItems[0] = activity.getResources().getString(R.string.string_sec, "10");
            intervalItems[1] = activity.getResources().getString(R.string.string_sec, "30");
            intervalItems[2] = activity.getResources().getString(R.string.string_sec, "60");
            notificationId = 0; // Not visible
            titleId = R.string.skip_interval;
            break;
        }
        // set notification TextView visiblility
        TextView textView = layout.findViewById(R.id.notification);
        // Only quality, MMS limit and contextual name show helper text; for the other settings the
        // text view is hidden.
        if (what == SettingsPreference.WHAT_RECORDING_QUALITY || what == SettingsPreference.WHAT_LIMIT_FOR_MMS
                || what == SettingsPreference.WHAT_CONTEXTUAL_NAME) {
            textView.setFocusable(false);
            textView.setText(notificationId);
        } else {
            textView.setVisibility(View.GONE);
        }

        // Hides the divider whenever there is no helper text; findViewById may return null, hence
        // the check.
        if (notificationId == 0) {
            View v = layout.findViewById(R.id.notification_divider);
            if (v != null) {
                v.setVisibility(View.GONE);
            }
        }

        ListView listView = layout.findViewById(R.id.checked_text_view);

        // The interval list uses SingleSelectorAdapter in interval mode for its content
        // descriptions; the others use a plain ArrayAdapter with the same row layout.
        if (what == SettingsPreference.WHAT_INTERVAL) {
            SingleSelectorAdapter adapter = new SingleSelectorAdapter(activity,
                        R.layout.dialog_settings_checkedtextview, intervalItems);
            adapter.setType(SingleSelectorAdapter.SINGLESELECTOR_INTERVAL_TYPE);
            listView.setAdapter(adapter);
        } else {
            listView.setAdapter(new ArrayAdapter<String>(activity, R.layout.dialog_settings_checkedtextview, items));
        }

        // There is no positive button: picking a row is the confirmation.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setView(layout)
                .setTitle(titleId)
                .setCancelable(true)
                .setNegativeButton(R.string.cancel, null)
                .create();

        // Marks the current value after the adapter is set, so the right row is checked;
        // setSelection also scrolls it into view.
        listView.setItemChecked(checkeditem, true);
        listView.setSelection(checkeditem);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Posts a message whose what is the setting code and whose arg1 is the row, e.g.
                // tapping the 30-second row sends what 9, arg1 1; saving the value is left to the
                // handler.
                uiUpdateHandler.sendMessage(Message.obtain(uiUpdateHandler, what, position, 0));
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }

        });

        ScrollView sv = layout.findViewById(R.id.dialog_text_scroller);
        sv.setFocusable(false);
        // Every key on the scroller is consumed and moves focus to the list, so key navigation
        // lands on the choices.
        sv.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                listView.requestFocusFromTouch();
                return true;
            }
        });

        return dialog;
    }
    /**
     * createGPSDialog asking to turn on location services
     * @param activity : to make dialog activity
     * @param uiUpdateHandler : to update UI
     * @param what : dialog type
     * @return
     */
    public static AlertDialog createGPSDialog(final Activity activity, final Handler uiUpdateHandler, final int what) {
        // Positive opens the location settings screen and posts what with arg1 0; Cancel posts
        // arg1 2, and a cancel by back or outside touch posts 0 or 2 depending on whether GPS is
        // now on.
        return new AlertDialog.Builder(activity).setTitle(R.string.gps_off)
                .setMessage(R.string.gps_notification)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.settings, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int arg1) {
                Intent i = new Intent(
                        "android.settings.LOCATION_SOURCE_SETTINGS");
                activity.startActivity(i);
                uiUpdateHandler.sendMessage(Message.obtain(uiUpdateHandler, what, 0, 0));
                dialog.dismiss();
            }
        }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
            // This later setNegativeButton replaces the earlier one on the builder, so Cancel
            // posts what with arg1 2.
            public void onClick(DialogInterface arg0, int arg1) {
                int toContextualFileName = VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF;
                uiUpdateHandler.sendMessage(Message.obtain(uiUpdateHandler, what, toContextualFileName, 0));
            }
        }).setOnCancelListener(new DialogInterface.OnCancelListener() {

            @Override
            public void onCancel(DialogInterface dialog) {
                // GPS is checked again at cancel time: if it was switched on meanwhile arg1 is 0,
                // otherwise 2.
                boolean isEnabledGPS = VRUtil.isEnabledGPS(activity);
                int toContextualFileName = (isEnabledGPS) ? VRSettings.VR_CONTEXTUAL_FILENAME_ON : VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF;
                uiUpdateHandler.sendMessage(Message.obtain(uiUpdateHandler, what, toContextualFileName, 0));
            }
        }).create();
    }

    /**
     * createChannelWarningDialog when changing channel setting from
     * stereo -> mono
     * @param activity : to make dialog activity
     * @return
     */
    public static AlertDialog createChannelWarningDialog(final Activity activity, final Handler uiUpdateHandler) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.warning_dialog_layout, null);

        TextView tv = layout.findViewById(R.id.warning_text);
        tv.setText(R.string.warning_channel_to_mono);
        // The show-again checkbox only plays a click sound when toggled; its state is read when OK
        // is pressed.
        final TwCheckBox cb = layout.findViewById(R.id.check_warning_show_again);
        cb.setOnCheckedChangeListener(new TwCompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(TwCompoundButton buttonView, boolean checked) {
                buttonView.playSoundEffect(SoundEffectConstants.CLICK);
            }
        });
        builder.setTitle(R.string.channel);
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                if (cb != null) {
                    if (cb.isChecked()) {
                        // Checked on OK, this stores state 6011 instead of 6010, so
                        // getChannelWarningDialog no longer builds this dialog.
                        VRSettings.setShowChannelWarningDialog(VRSettings.VR_SHOW_CHENNEL_WARNING_DIALOG_OFF);
                    }
                }
            }
        });

        return builder.create();
    }

    /**
     * getChannelWarningDialog
     * @param activity : to make dialog activity
     * @param uiUpdateHandler : to update UI
     * @return
     */
    public static Message getChannelWarningDialog(Activity activity, final Handler uiUpdateHandler) {
        AlertDialog dialog = null;
        // The warning state is read before the channel changes and becomes the returned message's
        // what.
        int state = VRSettings.getShowChannelWarningDialog();
        int changedChannel = VRSettings.VR_CHANNEL_MONO;

        int channel = VRSettings.getChannel();
        // Channel 1 stays 1; any other value is written as 2, and only then is a warning built,
        // and only while the state is 6010. Example: channel 0 with state 6010 stores 2, posts
        // what 8 with arg1 2, and returns a message carrying the dialog.
        if (channel != VRSettings.VR_CHANNEL_MONO) {
            changedChannel = VRSettings.VR_CHANNEL_AUTO_MONO;
            if (state == VRSettings.VR_SHOW_CHENNEL_WARNING_DIALOG_ON) {
                dialog = VRDialog.createChannelWarningDialog(activity, uiUpdateHandler);
            }
        }
        VRSettings.setChannel(changedChannel);
        // The handler is told the resulting channel even when no dialog appears.
        Message.obtain(uiUpdateHandler, 8, changedChannel, 0).sendToTarget();
        // Returned unsent and without a target: callers read what and obj, and obj is null
        // whenever no warning is needed.
        return Message.obtain(null, state, dialog);
    }

    /**
     * createQualityWarningDialog
     * @param activity : to show dialog activity
     * @return
     */
    public static AlertDialog createQualityWarningDialog(final Activity activity, final Handler uiUpdateHandler) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater().inflate(R.layout.warning_dialog_layout, null);

        TextView tv = layout.findViewById(R.id.warning_text);
        tv.setText(R.string.quality_notification);
        final TwCheckBox cb = layout.findViewById(R.id.check_warning_show_again);
        cb.setOnCheckedChangeListener(new TwCompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(TwCompoundButton buttonView, boolean checked) {
                buttonView.playSoundEffect(SoundEffectConstants.CLICK);
            }
        });

        builder.setTitle(R.string.recording_quality);
        builder.setView(layout);

        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Accepting sets quality to 1, which in turn may change the channel and bring up
                // its warning straight away.
                VRSettings.setQuality(VRSettings.VR_QUALITY_LOW);
                // The channel dialog is shown here because the returned message is never
                // dispatched; only its obj is used.
                Message msg = getChannelWarningDialog(activity, uiUpdateHandler);
                AlertDialog channelDialog = (AlertDialog) msg.obj;
                if (channelDialog != null) {
                    channelDialog.show();
                }
                if (cb != null) {
                    // Checked on OK, this stores state 6021, so getQualityWarningDialog skips this
                    // dialog next time and applies quality 1 directly.
                    if (cb.isChecked()) {
                        VRSettings
                                .setShowQualityWarningDialog(VRSettings.VR_SHOW_QUALITY_WARNING_DIALOG_OFF);
                    }
                }
            }
        });
        builder.setNegativeButton(R.string.cancel, null);

        return builder.create();
    }

    /**
     * getQualityWarningDialog
     * @param activity : to show dialog activity
     * @return
     */
    public static Message getQualityWarningDialog(Activity activity, final Handler uiUpdateHandler) {
        AlertDialog dialog = null;
        Message msg = null;
        int state = VRSettings.getShowQualityWarningDialog();
        // State 6021 means the user opted out: quality is set to 1 without asking and the channel
        // result is returned, so what is then the channel warning state and obj the channel
        // dialog.
        if (state == VRSettings.VR_SHOW_QUALITY_WARNING_DIALOG_OFF) {
            VRSettings.setQuality(VRSettings.VR_QUALITY_LOW);
            msg = getChannelWarningDialog(activity, uiUpdateHandler);
        } else {
            // Otherwise a warning is built only when the current quality is 0; e.g. quality 1
            // returns a message with the state and a null obj.
            if (VRSettings.getQuality() == VRSettings.VR_QUALITY_HIGH) {
                dialog = VRDialog.createQualityWarningDialog(activity, uiUpdateHandler);
            }
            msg = Message.obtain(null, state, dialog);
        }
        return msg;
    }

    /**
     * createMicInfoDialog shows the microphone location.
     * On dismiss, the contextual name setting is sent again when byOption is 1
     * @param activity : to show dialog activity
     * @param uiUpdateHandler : to update UI
     * @param byOption : option number
     * @return
     */
    public static AlertDialog createMicInfoDialog(Activity activity, final Handler uiUpdateHandler, final int byOption) {

        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        LinearLayout layout = (LinearLayout) activity.getLayoutInflater()
                .inflate(R.layout.warning_microphone_dialog_layout, null);

        final TwCheckBox cb = layout.findViewById(R.id.check_warning_show_again);
        cb.setOnCheckedChangeListener(new TwCompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(TwCompoundButton buttonView, boolean checked) {
                buttonView.playSoundEffect(SoundEffectConstants.CLICK);
            }
        });

        builder.setTitle(R.string.mic_location);
        builder.setView(layout);
        builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {
                // Checked on OK, this stores 6031, which keeps getMicInfoDialog from building this
                // dialog again.
                if (cb != null && cb.isChecked()) {
                    VRSettings.setShowMicInfoDialog(VRSettings.VR_SHOW_MIC_INFO_DIALOG_OFF);
                }
            }
        });
        // Runs on every dismissal, by OK or otherwise, so the contextual-name message is sent
        // however the dialog closes.
        builder.setOnDismissListener(new DialogInterface.OnDismissListener() {

            public void onDismiss(DialogInterface dialog) {
                if (byOption == 1) {
                    int fromContextualFileName = VRSettings.getContextualName();
                    // A stored 1 is kept and any other value is sent as 0, posted as what 3; e.g.
                    // a stored 2 sends arg1 0.
                    int toContextualFileName = (fromContextualFileName == VRSettings.VR_CONTEXTUAL_FILENAME_OFF) ? VRSettings.VR_CONTEXTUAL_FILENAME_OFF : VRSettings.VR_CONTEXTUAL_FILENAME_ON;
                    Message contextualFileNameMsg = Message.obtain(uiUpdateHandler, 3,
                            toContextualFileName, 0);
                    contextualFileNameMsg.sendToTarget();
                }
            }
        });

        return builder.create();
    }

    /**
     * getMicInfoDialog
     * @param activity : to show dialog activity
     * @param uiUpdateHandler : to update UI
     * @param byOption : option number
     * @return
     */
    public static Message getMicInfoDialog(Activity activity, final Handler uiUpdateHandler, final int byOption) {
        AlertDialog dialog = null;
        Message msg = null;
        int channelState = VRSettings.getChannel();
        // When the channel is 1 this returns null and sends nothing.
        if (channelState != VRSettings.VR_CHANNEL_MONO) {
            int state = VRSettings.getShowMicInfoDialog();
            // Only state 6030 builds the dialog, whose dismiss listener later sends the
            // contextual-name message; without a dialog the else branch sends it at once when
            // byOption is 1.
            if (state == VRSettings.VR_SHOW_MIC_INFO_DIALOG_ON) {
                dialog = VRDialog.createMicInfoDialog(activity, uiUpdateHandler, byOption);
            } else {
                if (byOption == 1) {
                    int fromContextualFileName = VRSettings.getContextualName();
                    int toContextualFileName = (fromContextualFileName == VRSettings.VR_CONTEXTUAL_FILENAME_OFF) ? VRSettings.VR_CONTEXTUAL_FILENAME_OFF : VRSettings.VR_CONTEXTUAL_FILENAME_ON;
                    Message contextualFileNameMsg = Message.obtain(uiUpdateHandler, 3,
                            toContextualFileName, 0);
                    contextualFileNameMsg.sendToTarget();
                }
            }
            // what is the mic-info state and obj the dialog or null.
            msg = Message.obtain(null, state, dialog);
        }
        return msg;
    }

    /**
     * getGPSDialog if select contextual name, check gps status
     * @param activity : to show dialog activity
     * @param uiUpdateHandler : to update UI
     * @return
     */
    public static Message getGPSDialog(Activity activity, final Handler uiUpdateHandler) {
        AlertDialog dialog = null;
        Message msg = null;
        int quality = VRSettings.getQuality();
        int nLimitforMMS = VRSettings.getLimitForMms();

        // Quality 0 with MMS limit 0 only shows a toast; it does not stop the GPS check below.
        if ((quality == VRSettings.VR_QUALITY_HIGH) && (nLimitforMMS == VRSettings.VR_LIMIT_FOR_MMS_ON)) {
            VRUtil.showToast(activity, R.string.domestic_impossible_for_MMS, Toast.LENGTH_SHORT);
        }
        // A GPS prompt is built only for quality 0 with contextual name 2 while location is off;
        // otherwise the method returns null.
        if ((quality == VRSettings.VR_QUALITY_HIGH) &&
                VRSettings.getContextualName() == VRSettings.VR_CONTEXTUAL_FILENAME_AUTO_OFF &&
                !VRUtil.isEnabledGPS(activity)) {
            // Passes 4 as the code the GPS dialog posts back, and the returned message carries the
            // same 4 as its what.
            dialog = VRDialog.createGPSDialog(activity, uiUpdateHandler, 4);
            msg = Message.obtain(null, 4, dialog);
        }
        return msg;
    }

    /*
     * [S] Single Selector Adapter Constant Area
     */
    private static class SingleSelectorAdapter extends ArrayAdapter<String> {
        /**
         * Default mode: rows get text only.
         */
        public static final int SINGLESELECTOR_NONE_TYPE = -1;
        /**
         * Interval mode also gives each row a spoken seconds description.
         */
        public static final int SINGLESELECTOR_INTERVAL_TYPE = 1;
        private ColorStateList mTextColorNormal;
        private LayoutInflater mLi;
        private int mResId;
        /**
         * Row labels by position; getView reads this array directly.
         */
        private String[] items = null;
        private int mSingleSelectorType = SINGLESELECTOR_NONE_TYPE;

        public SingleSelectorAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            mResId = textViewResourceId;
            mLi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mTextColorNormal = context.getResources().getColorStateList(R.color.dialog_item_title_color);
            items = objects;
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View view;
            // Reuses the recycled row when one is given and inflates a new one only when there is
            // none.
            if (convertView == null) {
                view = mLi.inflate(mResId, parent, false);
            } else {
                view = convertView;
            }
            CheckedTextView cTxtView = view.findViewById(R.id.checked_text_view);
            cTxtView.setTextColor(mTextColorNormal);
            cTxtView.setText(items[position]);
            // Position 0 is 10 seconds, 1 is 30 and 2 is 60; any other position falls back to
            // "10".
            if (mSingleSelectorType == SINGLESELECTOR_INTERVAL_TYPE) {
                String c = "10";
                if (position == 1) {
                    c = "30";
                } else if (
                        position == 2) {
                    c = "60";
                }
                cTxtView.setContentDescription(getContext().getString(R.string.desc_seconds, c));
            }
            // Returns the CheckedTextView found in the row, not necessarily the inflated root.
            return cTxtView;
        }

        public void setType(int type) {
            mSingleSelectorType = type;
        }

    }
    /* [E] Single Selector Adapter Constant Area */

    /* [S] DualStorage Dlg Adapter Constant Area */
    private static class StorageDialogAdapter extends ArrayAdapter<String> {
        private ColorStateList mTextColorNormal;
        private LayoutInflater mLi;
        private int mResId;

        public StorageDialogAdapter(Context context, int textViewResourceId, String[] objects) {
            super(context, textViewResourceId, objects);
            mResId = textViewResourceId;
            // Takes the inflater from the static mContext set by createStorageDialog, not from the
            // constructor argument.
            mLi = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            mTextColorNormal = context.getResources().getColorStateList(R.color.dialog_item_title_color);
        }

        @Override
        public boolean areAllItemsEnabled() {
            return true;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The telephony service decides whether row 0 reads as phone or as device.
            TelephonyManager mTm = (TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE);
            View view;
            mTm.isVoiceCapable();
            if (convertView == null) {
                view = mLi.inflate(mResId, parent, false);
            } else {
                view = convertView;
            }
            CheckedTextView cTxtView = view.findViewById(R.id.checked_text_view);
            cTxtView.setTextColor(mTextColorNormal);
            // Labels come from string resources rather than the items array; row 0 is checked when
            // internal storage is selected and row 1 otherwise, so exactly one row is checked.
            if (position == 0) {
                if (mTm.isVoiceCapable()) {
                    cTxtView.setText(mContext.getString(R.string.phone));
                } else {
                    cTxtView.setText(mContext.getString(R.string.device));
                }
                cTxtView.setChecked(VRSettings.getInternalStorageSelected());
            } else if (position == 1) {
                cTxtView.setText(mContext.getString(R.string.memory_card));
                cTxtView.setChecked(!VRSettings.getInternalStorageSelected());
                // An unmounted card row stays visible but is drawn in the dim color.
                if (!isEnabled(position)) {
                    cTxtView.setTextColor(mContext.getResources().getColorStateList(R.color.dimtext));
                }
            }
            return cTxtView;
        }

        @Override
        public boolean isEnabled(int position) {
            // Row 1 is enabled only when the card state equals MEDIA_MOUNTED; row 0 and any other
            // position are always enabled.
            return (position == 0) ? true
                    : ((position == 1) ? VRUtil.getExternalStorageStateSd(mContext).equals(Environment.MEDIA_MOUNTED)
                            : true);
        }
    }
    /* [E] DualStorage Dlg Adapter Constant Area */
}
