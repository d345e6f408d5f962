/*
 * Shows a standalone rename dialog for one file, whose path arrives as the "uri" extra and whose
 * media id arrives as "id". onCreate runs init to build the edit field with the current base name,
 * then showDialog(RENAME) makes onCreateDialog wrap that view in an AlertDialog. OK checks the new
 * name and then hands it to VRUtil.renameFile. The activity finishes whenever the dialog is
 * dismissed, Back or Cancel is pressed, search is dismissed, or VRIntent sends one of the handled
 * messages.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.SearchManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRDialog;

import java.io.File;

public class VoiceListOptionRenameDialogActivity extends Activity {
	private static final String TAG = "VoiceListOptionRenameActivity";

	private InputMethodManager mInputMethodManager;
	private static final int RENAME = 1;

	/**
	 * Built once; later onCreateDialog calls return this same instance.
	 */
	private Dialog mDialog = null;
	private EditText mEditText;
	/**
	 * Written by the text watcher with the text as it was before each edit.
	 */
	private String mBeforeFileName;

	private long mSelected_id;
	/**
	 * The base name shown in the editor: extension removed and cut to at most 50 characters.
	 */
	private String mFileName;
	private View mView;
	private static final int MAX_PATH_LENGTH = 240; /* Max path length includes directory path */
	private File mFile; /* selected file */

	/**
	 * Every listed message code finishes the activity; all other codes are ignored apart from
	 * super.
	 */
	private Handler mEventHandler = new Handler() {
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
			}
			super.handleMessage(msg);
		}
	};
	private VRIntent mVRIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		VRLog.V(TAG, "onCreate()");
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		// Must run before showDialog, because onCreateDialog uses mView and mEditText.
		init();

		showDialog(RENAME);

		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		intentFilter.addDataScheme("file");

		SearchManager searchManager = (SearchManager) this.getSystemService(Context.SEARCH_SERVICE);
		// Closing search also closes this activity.
		searchManager.setOnDismissListener(new SearchManager.OnDismissListener() {
			public void onDismiss() {
				finish();
			}
		});
		
		/* Intent */
		mVRIntent = new VRIntent(this, mEventHandler);
		mVRIntent.registerBroadcastReceiversForActivity(true);

		VRLog.secD(TAG, "onCreate() END");

	}

	@Override
	protected void onResume() {
		VRLog.V(TAG, "onResume()");
		mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
		super.onResume();

		VRLog.secD(TAG, "onResume() END");
	}

	/*****************************
	 * 
	 * RENAME.
	 * 
	 *****************************/
	private void init() {
		VRLog.D(TAG, "init");

		mView = LayoutInflater.from(this).inflate(R.layout.dialog_common_text, null);
		mEditText = mView.findViewById(R.id.dialog_text_edittext);

		// Get the information of select file
		String mUri = getIntent().getExtras().getString("uri");

		if (mUri != null) {
			mFile = new File(mUri); /* selected */
			mSelected_id = getIntent().getLongExtra("id", -1);
			if (mSelected_id == -1)
				;

			mFileName = mFile.getName();
			String tmpString = mFileName;
			int nQuote = mFileName.lastIndexOf('.');

			if (nQuote != -1) {
				tmpString = mFileName.substring(0, nQuote);
			}
			// A longer base name is cut to its first 50 characters with a toast, e.g. a
			// 60-character base becomes the first 50.
			if (tmpString.length() > 50) {
				mFileName = tmpString.substring(0, 50);
				VRUtil.showManagedToast(getApplicationContext(), R.string.max_char_reached_msg,
						Toast.LENGTH_SHORT);
			} else
				mFileName = tmpString;
			mEditText.setText(mFileName);
		}

		// The name filters from VRDialog take the current name length; they are applied again
		// after the watcher is added.
		mEditText.setFilters(VRDialog.getNameFilter(this, true, mFileName.length()));
		mEditText.setFocusable(true);
		mEditText.setSelectAllOnFocus(true);

		mEditText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES
				| InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
		// Shows the keyboard after 300 ms, once the dialog window can take input.
		mEditText.postDelayed(new Runnable() {

			@Override
			public void run() {
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
				mInputMethodManager.showSoftInput(mEditText, 0);
			}
		}, 300);
		mEditText.addTextChangedListener(new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				mBeforeFileName = s.toString();
			}

			public synchronized void afterTextChanged(Editable s) {
			}

			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
		});
		mEditText.setFilters(VRDialog.getNameFilter(this, true, mFileName.length()));

	}

	@Override
	protected Dialog onCreateDialog(int id) {
		if (mDialog != null)
			return mDialog;

		AlertDialog.Builder dialog = new AlertDialog.Builder(this);

		switch (id) {
		case RENAME:
			dialog.setView(mView).setTitle(R.string.rename_title)
					.setOnKeyListener(new Dialog.OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							// Back finishes the activity; returning false still lets the dialog
							// handle the key itself.
							if (keyCode == KeyEvent.KEYCODE_BACK)
								finish();
							return false;
						}
					});
			// This listener is set through the builder, so the dialog closes after any click. A
			// failed check shows its toast and the dismiss listener then finishes the activity.
			dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					StringBuffer destFileName = new StringBuffer(mEditText.getText().toString()
							.trim());

					if (mFileName.compareTo(destFileName.toString()) == 0) {
						VRUtil.showToast(getApplicationContext(), R.string.file_already_exist,
								Toast.LENGTH_SHORT);
						return;
					} else if (destFileName.length() <= 0) {
						VRUtil.showToast(getApplicationContext(), R.string.empty_name,
								Toast.LENGTH_SHORT);
						return;
					}

					// Re-appends the original extension and keeps the file in its directory, e.g.
					// "/x/a.m4a" renamed to "b" gives "/x/b.m4a".
					if (mFile.isFile()
							&& mFile.getName()
									.lastIndexOf(".") != -1) {
						destFileName.append(mFile.getName().substring(
								mFile.getName().lastIndexOf("."),
								mFile.getName().length()));
					}

					File destFile = new File(mFile.getAbsolutePath().substring(
							0,
							mFile.getAbsolutePath().lastIndexOf("/") + 1)
							+ destFileName);

					// The limit counts the full absolute path, not just the name.
					if (destFile.getAbsolutePath().length() > MAX_PATH_LENGTH) {
						VRUtil.showToast(getApplicationContext(), R.string.max_char_reached_msg,
								Toast.LENGTH_SHORT);
						return;
					}

					if (VRUtil.isExistFile(destFile) == VRUtil.FUNC_RETURN_CORRECT) {
						VRUtil.showToast(getApplicationContext(), R.string.file_already_exist,
								Toast.LENGTH_SHORT);
						return;
					} else {
						// Rename, then close; the dismiss listener would also finish the activity.
						renameFile(destFile);
						finish();
					}
				}
			});
			dialog.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface arg0, int arg1) {
					// Reports a cancel to the caller before closing.
					setResult(RESULT_CANCELED);
					finish();
				}
			});
			mDialog = dialog.create();
			mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

				@Override
				public void onFocusChange(View v, boolean hasFocus) {
					// While the editor has focus, the dialog window is set to keep the soft
					// keyboard visible.
					if (hasFocus)
						mDialog.getWindow().setSoftInputMode(
								WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
				}
			});
			// Any dismissal, whatever its cause, ends the activity.
			mDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					finish();
				}
			});

			return mDialog;
		default:
			return null;
		}

	}

	protected void onDestroy() {
		VRLog.D(TAG, "onDestroy");

		// Closes the dialog so its window does not outlive the activity.
		if (mDialog != null)
			mDialog.dismiss();

		mVRIntent.registerBroadcastReceiversForActivity(false);

		super.onDestroy();

		VRLog.secD(TAG, "onDestroy() END");
	}

	protected void renameFile(File destFile) {
		VRLog.V(TAG, "renameFile()");

		// Looks up the current path from the media id; when none is found, nothing is renamed.
		// Otherwise the trimmed edit text, without an extension, is passed as the new name.
		String Curpath = VRUtil.getCurrentPath(this, mSelected_id);
		if (Curpath != null) {
			VRUtil.renameFile(this, mSelected_id, Curpath, mEditText.getText().toString().trim());
		}
	}

}
