/*
 * Lists the audio clips matched by VRUtil's list query, newest first, and opens a rename dialog
 * for whichever clip is tapped. onCreate builds the cursor and adapter in listBinding, then
 * initView attaches that adapter to the ListView and routes item clicks to createRenameDialog. The
 * handler given to VRIntent turns incoming messages into dismissing the dialog or finishing the
 * activity. The activity owns the cursor: it closes it before re-querying and again in onDestroy.
 */
package com.sec.android.app.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.app.voicerecorder.widget.VRDialog;

import java.io.File;

public class VoiceListOptionRenameActivity extends Activity {
	private static final String TAG = "VoiceListOptionRenameActivity";
	private LinearLayout mRootLayout;
	/**
	 * Replaced on every listBinding call and closed in onDestroy; null when the query failed.
	 */
	private Cursor mCursor = null;

	private VRSimpleCursorAdapter mListAdapter = null;

	/**
	 * Stays -1 until onCreate sets it to 3, which is then passed to the adapter.
	 */
	private int mListType = -1;
	private ActionBar mActionBar = null;
	ListView list = null;

	/**
	 * Fed by VRIntent. Message 4020 closes the rename dialog only if it is showing, 4070, 4080 and
	 * 4095 finish the activity, and any other code is ignored apart from the call to super.
	 */
	private Handler mEventHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case VRConsts.BroadcastMessage.LOCALE_CHANGED:
				if (mRenameDialog != null && mRenameDialog.isShowing())
					mRenameDialog.dismiss();
				break;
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
	AlertDialog mRenameDialog = null;

	public void onCreate(Bundle savedInstanceState) {
		VRLog.V(TAG, "onCreate()");

		super.onCreate(savedInstanceState);

		mListType = VRUtil.LIST_TYPE_RENAME;

		setContentView(R.layout.activity_common_listview);
		mRootLayout = findViewById(R.id.no_softkey_main);

		/* Action bar */
		mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setLogo(R.drawable.homescreen_icon_voicerec);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP,
					ActionBar.DISPLAY_HOME_AS_UP);
			mActionBar.show();
		}

		/* List */
		listBinding();
		// Must follow listBinding, because initView hands mListAdapter to the ListView.
		initView();

		/* Intent */
		mVRIntent = new VRIntent(this, mEventHandler);
		// Paired with the false call in onDestroy, which unregisters the same receivers.
		mVRIntent.registerBroadcastReceiversForActivity(true);
		
		VRLog.secD(TAG, "onCreate() END");
	}

	@Override
	protected void onPause() {
        /* IR Motion */  
  	  try{
  	 	 // The IR motion methods exist only on some ListView builds; where they are absent the
  	 	 // call throws NoSuchMethodError, which is logged and ignored.
  	  }catch(NoSuchMethodError nsme){
  		  VRLog.V(TAG, "this model has no IRMotion");
  	  }  
  	  
  	  super.onPause();
	}
	
	@Override
	protected void onResume() {
		VRLog.V(TAG, "onResume()");
		super.onResume();
		
		/* IR Motion */  
  	  try{
  	  }catch(NoSuchMethodError nsme){
  		  VRLog.V(TAG, "this model has no IRMotion");
  	  }  
  	  
		// After a resume with the dialog still open, the keyboard is requested again after 300 ms
		// so the window has regained focus first; a NullPointerException in that runnable is
		// logged rather than crashing.
		if (mRenameDialog != null && mRenameDialog.isShowing()) {
			VRDialog.medit.postDelayed(new Runnable() {

				@Override
				public void run() {
					try {
						InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
						inputMethodManager.showSoftInput(VRDialog.medit, 0);
					} catch (NullPointerException nullPointerException) {
						VRLog.E(TAG, nullPointerException.getMessage());
					}
				}
			}, 300);
		}

		// Refreshes the list on return; if no clips remain there is nothing to rename, so the
		// activity closes.
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
			if (mListAdapter.getCount() == 0) {
				finish();
			}
		}
		
		VRLog.secD(TAG, "onResume() END");
	}

	protected void onDestroy() {
		VRLog.V(TAG, "onDestroy()");

		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
			mCursor = null;
		}

		mVRIntent.registerBroadcastReceiversForActivity(false);

		super.onDestroy();

		VRLog.secD(TAG, "onDestroy() END");

	}

	public boolean onKeyUp(int keyCode, KeyEvent msg) {

		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			return super.onKeyUp(keyCode, msg);
		}
		return super.onKeyUp(keyCode, msg);

	}

	private int[] getviewIds() {
		return new int[] { R.id.topLabel, R.id.bottomLabel, R.id.bottomRightLabel };
	}

	public void listBinding() {
		VRLog.V(TAG, "listBinding E");
		int[] to = this.getviewIds();
		int textViewResourceId;

		textViewResourceId = R.layout.listrow_voiceclip_item;

		/* Query */

		if (mCursor != null && !mCursor.isClosed()) {
			VRLog.I(TAG, "Closing previously opened cursor.");
			mCursor.close();
			mCursor = null;
		}

		// The projection is null, so every column comes back; selectColumns is only the from-list
		// the adapter pairs with the view ids.
		StringBuilder where = VRUtil.getListQuery();
			
		String selections = where.toString();

		String selectColumns[] = { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATE_MODIFIED, MediaStore.Audio.Media.DURATION };

		// If either exception is thrown, mCursor stays null and the null branch below finishes the
		// activity.
		try {
			mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					selections, null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
		} catch (SQLiteException ex) {
			VRLog.E(TAG, "listBinding - SQLiteException :" + ex);
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
				mCursor = null;
			}
		} catch (UnsupportedOperationException UnsupEx) {
			VRLog.E(TAG, "listBinding - UnsupportedOperationException :" + UnsupEx);
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
				mCursor = null;
			}
		}

		if (mCursor == null) {
			VRLog.E(TAG, "listBinding cusor null");
			finish();
		} else {
			VRLog.V(TAG, "listBinding - mCursor :" + mCursor.getCount());
			
			// The adapter is built only when a cursor exists; otherwise initView receives a null
			// adapter.
			mListAdapter = new VRSimpleCursorAdapter(this, textViewResourceId, mListType, mCursor,
					selectColumns, to);
		}
	}

	private void initView() {
		list = mRootLayout.findViewById(R.id.listview_common);
		list.setClickable(true);
		list.setAdapter(mListAdapter);
		list.setItemsCanFocus(false);
		list.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// id is the row _ID from the cursor, used as the media id for path lookup and
				// rename.
				createRenameDialog(id);
			}
		});
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// The Up button behaves the same as Back.
		case android.R.id.home:
			onBackPressed();
			break;
		default:
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	private AlertDialog createRenameDialog(final long id) {
		if (id == -1)
			VRLog.E(TAG, "init() : id is -1");

		// The extension is stripped for editing, e.g. ".../Voice 001.m4a" becomes "Voice 001"; a
		// name without a dot is kept whole.
		String prevFilePath = VRUtil.getCurrentPath(this, id);
		if (prevFilePath == null)
			return null;

		File prevFile = new File(prevFilePath);
		final File finalPrevFile = prevFile;
		final long finalId = id;

		String selelectedFileName = prevFile.getName();
		int dotIndex = selelectedFileName.lastIndexOf('.');
		if (dotIndex != -1) {
			selelectedFileName = selelectedFileName.substring(0, dotIndex);
		}
		final String prevFileName = selelectedFileName;

		// Creates a dialog when there is none and replaces one that is not showing; a dialog
		// already on screen is reused, and whichever dialog results is shown below.
		if (mRenameDialog == null) {
			mRenameDialog = VRDialog.createRenameDialog(this, null, prevFileName, true);
		} else if (!mRenameDialog.isShowing()) {
			mRenameDialog = VRDialog.createRenameDialog(this, null, prevFileName, true);
			mRenameDialog.show();
		}

		if (mRenameDialog != null) {

			mRenameDialog.show();
			// AlertDialog buttons exist only after show(). Replacing the button's own click
			// listener keeps the dialog open when a check fails, because the default handler would
			// dismiss it.
			Button bt = mRenameDialog.getButton(DialogInterface.BUTTON_POSITIVE);
			if (bt != null) {
				bt.setOnClickListener(new Button.OnClickListener() {
					// The 240-character limit applies to the whole absolute path, directory
					// included.
					final int MAX_PATH_LENGTH = 240; /* Max path length includes directory path */

					public void onClick(View arg0) {
						EditText renameEdit = VRDialog.medit;
						StringBuffer destFileName = new StringBuffer(renameEdit.getText().toString()
								.trim());

						// An unchanged name is reported as already existing, and a blank name
						// after trimming is rejected.
						if (prevFileName.compareTo(destFileName.toString()) == 0) {
							VRUtil.showToast(getApplicationContext(), R.string.file_already_exist,
									Toast.LENGTH_SHORT);
							return;
						} else if (destFileName.length() <= 0) {
							VRUtil.showToast(getApplicationContext(), R.string.empty_name,
									Toast.LENGTH_SHORT);
							return;
						}

						// The original extension is put back, e.g. typed "Memo" plus ".m4a" gives
						// "Memo.m4a".
						if (finalPrevFile.isFile()
								&& finalPrevFile.getName().lastIndexOf(".") != -1) {
							destFileName.append(finalPrevFile.getName().substring(
									finalPrevFile.getName().lastIndexOf("."),
									finalPrevFile.getName().length()));
						}

						// The new file stays in the same directory: everything up to and including
						// the last '/' is kept, e.g. "/x/Voice 001.m4a" becomes "/x/Memo.m4a".
						File destFile = new File(finalPrevFile.getAbsolutePath().substring(
								0,
								finalPrevFile.getAbsolutePath().lastIndexOf("/") + 1)
								+ destFileName);

						if (destFile.getAbsolutePath().length() > MAX_PATH_LENGTH) {
							VRUtil.showToast(getApplicationContext(), R.string.max_char_reached_msg,
									Toast.LENGTH_SHORT);
							return;
						}

						// A name that collides with an existing file shows a toast and leaves the
						// dialog open.
						if (VRUtil.isExistFile(destFile) == VRUtil.FUNC_RETURN_CORRECT) {
							VRUtil.showToast(getApplicationContext(), R.string.file_already_exist,
									Toast.LENGTH_SHORT);
							return;
						} else {
							// The path is looked up again by media id. VRUtil.renameFile receives
							// the trimmed typed name without the extension, and the list is
							// refreshed before the dialog closes.
							String Curpath = VRUtil.getCurrentPath(getApplicationContext(), id);
							if (Curpath != null) {
								VRUtil.renameFile(getApplicationContext(), finalId, Curpath,
										(renameEdit.getText()).toString().trim());
							}
							mListAdapter.notifyDataSetChanged();
							mRenameDialog.dismiss();
						}
					}
				});
			}

			return mRenameDialog;
		}

		return null;
	}
}
