/*
 * Lets the user pick one or more voice recordings from the media store and returns their ids and
 * file names as this activity's result. listBinding queries external audio media into a checkbox
 * cursor adapter, and mCheckedIdArrayList holds the selected ids. That list is shared by the row
 * clicks, the select-all row, the data set observer and the saved instance state. The ok menu item
 * starts FileSharedThread, which sets the result and posts FINISH_PROGRESS to mProgressHandler so
 * the main thread closes any dialog and finishes. mEventHandler receives broadcast events,
 * rebinding the list after a media scan and finishing on the others.
 */
package com.sec.android.app.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.net.Uri;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;
import com.sec.android.touchwiz.widget.TwCheckBox;

import java.util.ArrayList;

public class VoiceListOptionShareMultiActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "VoiceListOptionShareMultiActivity";
	private static final int SHOW_PROGRESS = 0;
	private static final int FINISH_PROGRESS = 1;
	private static final int ABORT_PROGRESS = 2;
	
	/**
	 * Only selections of more than 30 items (31 or more) show a progress dialog while the share
	 * thread runs; 30 or fewer share without one.
	 */
	private final int CRITERION_SHOWPROGRESS = 30;
	private Cursor mCursor = null;
	private VRSimpleCursorAdapter mListAdapter = null;
	private ListView mListView;
	/**
	 * Ids of the checked rows. listBinding hands this list to the adapter so row checkboxes follow
	 * it, and it is saved and restored with the instance state.
	 */
	private ArrayList<Long> mCheckedIdArrayList = new ArrayList<Long>();
	/**
	 * List-type code from the launching intent, 5 when the extra is absent; it is only passed on
	 * to the adapter.
	 */
	private int mListType = -1;
	private ProgressDialog mProgressDialog = null;
	private LinearLayout mSelectAllView = null;
	private TwCheckBox mSelectAllCheckBox;
	private FileSharedThread mOpThread;
	private VRIntent mVRIntent;
	/**
	 * Cached number of selectable items; -1 means unknown and forces getEnabledItemCount to
	 * recompute, and the data set observer resets it to -1 on every change.
	 */
	private int mEnabledItemCount = -1;
	private boolean mIsDatasetChanged = false;
	/**
	 * When true, getEnabledItemCount counts only AMR files and listBinding sorts by MIME type
	 * before date.
	 */
	private boolean mIsForMMS;
	private MenuItem mCancel;
	private MenuItem mOk;
	private ActionBar mActionBar;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		VRLog.V(TAG, "onCreate()");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview_buttons);
		Intent i = getIntent();
		mListType = i.getIntExtra("ListType", 5);
		mIsForMMS = i.getBooleanExtra("isForMMS", false);
		mActionBar = getActionBar();
		if (mActionBar != null) {
			mActionBar.setLogo(R.drawable.homescreen_icon_voicerec);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setTitle(R.string.share_voice_via);
			mActionBar.setDisplayShowTitleEnabled(false);
			mActionBar.setDisplayHomeAsUpEnabled(true);
			mActionBar.setDisplayOptions(ActionBar.DISPLAY_HOME_AS_UP, ActionBar.DISPLAY_HOME_AS_UP);
			mActionBar.show();
		}
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.privateFlags |= 0x200;
		getWindow().setAttributes(lp);

		// initView must run before VRIntent is created, because its events can reach listBinding,
		// which writes into mListView.
		initView();
		
		// The receivers report to mEventHandler; onDestroy unregisters them with the same call and
		// false.
		mVRIntent = new VRIntent(this, mEventHandler);
		mVRIntent.registerBroadcastReceiversForActivity(true);

		VRLog.secD(TAG, "onCreate() END");
	}

	/**
	 * In MMS mode this counts non-empty AMR rows, excluding the hidden .voice files, and caches
	 * the count so later calls skip the query until the observer resets it. Otherwise it returns
	 * the adapter's count, or the old cached value when there is no adapter yet. Example: 12
	 * recordings of which 4 are AMR gives 4, and select-all turns on when 4 ids are checked.
	 */
	private int getEnabledItemCount() {
		if (mIsForMMS) {
			
			if (mEnabledItemCount == -1) {
				StringBuilder select = new StringBuilder();
				select.append("(" + MediaStore.Audio.Media.DATA + " LIKE '%.amr')")
				.append(" and (" + MediaStore.Audio.Media.DATA
						+ " NOT LIKE '%/.voice.3ga' and "
						+ MediaStore.Audio.Media.DATA
						+ " NOT LIKE '%/.voice.amr' and " 
						+ MediaStore.Audio.Media.DATA
						+ " NOT LIKE '%.voice.m4a'")
				.append(") and (" + MediaStore.Audio.Media.MIME_TYPE + " LIKE 'audio/amr')")
				.append(" and (" + MediaStore.Audio.Media.SIZE + " != '0')");

				String query = select.toString();
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
							null,
							query,
							null,
							MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
	
					// A null cursor leaves the cache at -1, so the next call runs the query again;
					// a thrown exception also resets it to -1.
					if (cursor != null) {
						mEnabledItemCount = cursor.getCount();
						cursor.close();
					}
					
				} catch (Exception e) {
					mEnabledItemCount = -1;
					if (cursor != null) {
						if (!cursor.isClosed()) {
							cursor.close();
						}
					}
				}
			}
			
		} else if (null != mListAdapter) {
			mEnabledItemCount = mListAdapter.getCount();
		}
		return mEnabledItemCount;
	}

	@Override
	protected void onPause() {
		VRLog.V(TAG, "onPause()");
		try {
			// An IllegalStateException from unregistering is logged and pausing continues.
			if (mListAdapter != null) {
				mListAdapter.unregisterDataSetObserver(mListDataSetObserver);
			}
		} catch (IllegalStateException e) {
			VRLog.W(TAG, "retry unregister data set observer in onPause");
		}
		mIsDatasetChanged = false;
		try {
			// Wrapped for NoSuchMethodError so the same code runs on ListView builds without the
			// IR motion methods; onResume does the same for registering.
		} catch (NoSuchMethodError e) {
			VRLog.V(TAG, "this model has no IRMotion");
		}

		super.onPause();
		VRLog.secD(TAG, "onPause() END");
	}

	@Override
	protected void onResume() {
		VRLog.V(TAG, "onResume()");
		super.onResume();

		// Binding first creates the adapter on the first resume, so the observer can only be
		// registered after it. Calling onChanged directly then drops checked ids whose rows were
		// deleted while paused.
		listBinding();
		if (mListAdapter == null) {
			return;
		}
		mListAdapter.registerDataSetObserver(mListDataSetObserver);
		// handle dataset change that happen during paused state
		mListDataSetObserver.onChanged();
		if (mIsDatasetChanged) {
			finish();
		}
		// check selected all state that happen during paused state
		if (getEnabledItemCount() != 0) {
			mSelectAllCheckBox.setChecked(mCheckedIdArrayList.size() == getEnabledItemCount());
		}
		// With no recordings left there is nothing to pick, so the activity closes.
		if (mListAdapter.getCount() == 0) {
			finish();
		}

		// mListChange tells the observer that this notification is only a redraw, so it skips
		// requerying the checked ids. It must be reset right after, or real changes would be
		// ignored.
		mListChange = true;
		mListAdapter.notifyDataSetChanged();
		mListChange = false;
		try {
		} catch (NoSuchMethodError e) {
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
	 * Queries external audio with VRUtil's filter, newest first; in MMS mode rows are grouped by
	 * MIME type descending before date. A null cursor finishes the activity. An existing adapter
	 * is reused through changeCursor, and mCursor keeps the latest cursor for onDestroy to close.
	 */
	private void listBinding() {
		VRLog.V(TAG, "listBinding()");
		StringBuilder select = VRUtil.getListQuery();
		String query = select.toString();
		StringBuilder sortBy = new StringBuilder();
		if (mIsForMMS) {
			sortBy.append(MediaStore.Audio.Media.MIME_TYPE).append(" DESC, ");
		}
		sortBy.append(MediaStore.Audio.Media.DATE_MODIFIED).append(" DESC");
		Cursor cursor = null;
		try {
			cursor = getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, query, null,
					sortBy.toString());
		} catch (Exception e) {
			e.printStackTrace();
			if (cursor != null) {
				if (!cursor.isClosed()) {
					cursor.close();
				}
			}
		}

		if (cursor == null) {
			VRLog.W(TAG, "listBinding cusor null");
			finish();
		} else {
			// These columns map by position to the view ids from getviewIds, so both arrays must
			// keep the same length and order.
			String[] cols = new String[] {
					MediaStore.Audio.Media._ID,
					MediaStore.Audio.Media.TITLE,
					MediaStore.Audio.Media.DATE_MODIFIED,
					MediaStore.Audio.Media.DURATION
			};
			if (mListAdapter != null) {
				mListAdapter.changeCursor(cursor);
				mListAdapter.setCheckedIdArrayList(mCheckedIdArrayList);
			} else {
				mListAdapter = new VRSimpleCursorAdapter(
						this,
						R.layout.listrow_voiceclip_checkbox_item,
						mListType,
						cursor, cols,
						getviewIds());
				mListAdapter.setCheckedIdArrayList(mCheckedIdArrayList);
			}

			mListView.setAdapter(mListAdapter);
			mCursor = cursor;
		}
	}

	private int[] getviewIds() {
		int[] ids = new int[] {
				R.id.topLabel,
				R.id.bottomLabel,
				R.id.bottomRightLabel,
				R.id.listrow_checkbox_item_checkbox
		};
		return ids;
	}

	private void initView() {
		mListView = findViewById(android.R.id.list);
		mListView.setOnItemClickListener(this);
		mSelectAllView = findViewById(R.id.select_all);
		// Toggling happens only when at least one item is selectable, but the accessibility event
		// is sent either way.
		mSelectAllView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if (getEnabledItemCount() != 0) {
					selectAll();
				}
				if (mSelectAllCheckBox != null) {
					mSelectAllCheckBox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
				}
			}
		});

		mSelectAllCheckBox = findViewById(R.id.selectall_itemview_checkbox);
	}

	/**
	 * Toggles select-all, then rebuilds the checked list from scratch: every adapter row id when
	 * checked, empty when unchecked. Example: with 5 rows, checking adds all 5 ids and enables
	 * share, and unchecking leaves 0 and disables it.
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
		setShareButtonEnabled(isSelectAllChecked);
		mListChange = true;
		mListAdapter.notifyDataSetChanged();
		mListChange = false;
	}

	/**
	 * Synchronized so the dialog is not dismissed twice at once. It interrupts a running share
	 * thread, then dismisses and drops the dialog; an IllegalArgumentException from dismiss is
	 * only logged.
	 */
	private synchronized void closeProgressDialog() {
		VRLog.I(TAG, "SharedFiles : closeProgressDialog");
		if (mOpThread != null) {
			if (mOpThread.isAlive()) {
				mOpThread.interrupt();
			}
		}
		try {
			if (mProgressDialog != null && mProgressDialog.isShowing()) {
				mProgressDialog.dismiss();
				mProgressDialog = null;
			}
		} catch (IllegalArgumentException e) {
			VRLog.W(TAG, "IllegalArgumentException - during dismiss ProgressDialog");
		}
	}

	private void buttonShare() {
		VRLog.V(TAG, "buttonShare()");

		// start sharing action
		if (!mCheckedIdArrayList.isEmpty() && mOpThread == null) {
			mProgressHandler.sendEmptyMessage(SHOW_PROGRESS);
			// SHOW_PROGRESS is queued before the thread starts, so the dialog decision uses the
			// selection size at the moment of sharing.
			mOpThread = new FileSharedThread(mCheckedIdArrayList, mProgressHandler, this);
			mOpThread.start();
		}
	}

	private class FileSharedThread extends Thread {

		private ArrayList<Long> mShareArrayList;
		private Handler mHandler;
		private Context mContext;

		public FileSharedThread(ArrayList<Long> checkedIdArrayList, Handler progressHandler,
				Context context) {
			// The thread works on a clone, so selection changes on the main thread do not alter
			// what is being shared.
			mShareArrayList = (ArrayList<Long>) checkedIdArrayList.clone();
			mHandler = progressHandler;
			mContext = context;
		}

		@Override
		public void run() {
			// The sharing work is bracketed by setWakeLock calls with 0 before and 2 after.
			VRUtil.setWakeLock(mContext, VRUtil.DIM_WAKELOCK);
			ShareFiles();
			mShareArrayList.clear();
			// FINISH_PROGRESS makes the main thread close any dialog and finish, which delivers
			// the result set in ShareFiles.
			mHandler.sendEmptyMessage(FINISH_PROGRESS);
			VRUtil.setWakeLock(mContext, VRUtil.DISABLE_WAKELOCK);
			VRLog.I(TAG, "SharedFiles : Finish");

		}

		/**
		 * Several ids give a long[] "ids", a String[] "file" and bMulti true; one id gives a
		 * single long and a single String with bMulti false; an empty list sets no result.
		 * Example: ids 7 and 9 give ids {7, 9} and two file names.
		 */
		private void ShareFiles() {
			VRLog.I(TAG, "SharedFiles : Start");

			String file[] = getSelectedFile(mShareArrayList);

			long[] ids = new long[mShareArrayList.size()];
			if (ids.length > 1) {
				int index = 0;
				for (long id : mShareArrayList) {
					ids[index++] = id;
				}
				Intent intent = new Intent();
				intent.putExtra("ids", ids);
				intent.putExtra("file", file);
				intent.putExtra("bMulti", true);
				VoiceListOptionShareMultiActivity.this.setResult(RESULT_OK, intent);
			} else if (ids.length == 1) {
				ids[0] = mShareArrayList.get(0);
				Intent intent = new Intent();
				intent.putExtra("ids", ids[0]);
				intent.putExtra("file", file[0]);
				intent.putExtra("bMulti", false);
				VoiceListOptionShareMultiActivity.this.setResult(RESULT_OK, intent);
			}
		}

		/**
		 * Builds one name per id in list order, so file[i] belongs to ids[i].
		 */
		private String[] getSelectedFile(ArrayList<Long> list) {
			ArrayList<String> fileList = new ArrayList<String>();
			for (int i = 0; i < list.size(); i++) {
				String title = VRUtil.getFileName(mContext, list.get(i));
				fileList.add(title);
			}
			String[] file = new String[fileList.size()];
			fileList.toArray(file);
			return file;
		}
	}

	private Handler mEventHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				// media scanning finished
				case VRConsts.BroadcastMessage.SD_SCAN_FINISH:
					// While the share thread runs, the list is not rebound, so the cursor is not
					// swapped under the selection being shared.
					if (mOpThread != null && mOpThread.isAlive()) {
						VRLog.V(TAG, "prevent update list while sharing after finish scanning");
					} else {
						VRLog.V(TAG, "thread is not alive after finish scanning");
						listBinding();
					}
					break;

				// These event codes close any progress dialog and end the activity.
				case VRConsts.BroadcastMessage.FINISH:
				case VRConsts.BroadcastMessage.LOW_BATTERY:
				case VRConsts.BroadcastMessage.FILE_DELETE:
					closeProgressDialog();
					finish();
					break;

				default:
					break;
			}

			super.handleMessage(msg);
		}
	};

	/**
	 * Looks up the id in the external audio table and appends the found _ID to the fixed external
	 * audio media path. If no row matches, audioId stays 0 and the URI ends in /0; any exception
	 * returns null. Example: id 42 present gives a URI ending in /42.
	 */
	public static Uri getContentURI(Context context, long id) {
		String selection = MediaStore.Audio.Media._ID + "=" + id;
		int audioId = 0;
		Uri contentUri = null;
		try {
			Cursor cursor = context.getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection,
					null, null);
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					audioId = cursor.getInt(cursor
							.getColumnIndex(MediaStore.Audio.Media._ID));
				}
				cursor.close();
			}
			contentUri = Uri
					.parse("content://media/external/audio/media/" + audioId);
		} catch (Exception e) {
		}

		return contentUri;
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {

		TwCheckBox checkbox;
		checkbox = view.findViewById(R.id.listrow_checkbox_item_checkbox);
		// Enabled rows toggle; a disabled row shows a hint toast and keeps its state.
		if (view.isEnabled()) {
			checkbox.toggle();
		} else {
			VRUtil.showToast(getApplicationContext(), R.string.share_via_messaging_suggestion,
					Toast.LENGTH_SHORT);
		}

		if (checkbox.isChecked()) {
			mCheckedIdArrayList.add(id);
		} else {
			// Because id is a long, remove boxes it and removes by value, not by index.
			mCheckedIdArrayList.remove(id);
		}
		// Select-all turns on only when the enabled count is non-zero and every enabled item is
		// checked.
		if (getEnabledItemCount() != 0 && mCheckedIdArrayList.size() == getEnabledItemCount()) {
			mSelectAllCheckBox.setChecked(true);
		} else {
			mSelectAllCheckBox.setChecked(false);
		}
		setShareButtonEnabled(!mCheckedIdArrayList.isEmpty());
		checkbox.sendAccessibilityEvent(AccessibilityEvent.TYPE_VIEW_CLICKED);
	}

	/**
	 * mOk stays null until the menu is created; onCreateOptionsMenu then sets its state from the
	 * checked list.
	 */
	private void setShareButtonEnabled(boolean enable) {
		if (mOk != null) {
			mOk.setEnabled(enable);
		}
	}

	/**
	 * Every adapter change clears the cached count. Unless mListChange is set, it requeries the
	 * list filter ANDed with an OR of the checked ids, then replaces the checked list with the ids
	 * still present, newest first. Example: with 3 and 8 checked and 8 deleted, the filter "(_ID=3
	 * or _ID=8)" returns only 3, so the list becomes [3].
	 */
	DataSetObserver mListDataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mEnabledItemCount = -1;
			// when deletion occurred, that item should be removed from checked array, also.
			if (!mListChange && !mCheckedIdArrayList.isEmpty()) {
				StringBuilder query = new StringBuilder();
				StringBuilder idchecker = new StringBuilder();

				for (int i = 0; i < mCheckedIdArrayList.size(); i++) {
					if (i > 0) {
						idchecker.append(" or ");
					} else {
						idchecker.append("(");
					}
					idchecker.append(MediaStore.Audio.Media._ID)
							.append("=")
							.append(mCheckedIdArrayList.get(i));
				}

				query.append(VRUtil.getListQuery());

				if (mCheckedIdArrayList.size() > 0) {
					// This closes the parenthesis opened before the first id.
					query.append(" and ").append(idchecker).append(")");
				}

				String sql = query.toString();
				Cursor cursor = null;
				try {
					cursor = getContentResolver().query(
							MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, sql, null,
							MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
				} catch (Exception e) {
					e.printStackTrace();
					if (cursor != null) {
						if (!cursor.isClosed()) {
							cursor.close();
						}
					}
					cursor = null;
				}

				if (cursor == null) {
					mListChange = false;
				} else {
					mCheckedIdArrayList.clear();
					cursor.moveToFirst();
					while (!cursor.isAfterLast()) {
						Long id = cursor.getLong(cursor.getColumnIndex(MediaStore.Audio.Media._ID));
						mCheckedIdArrayList.add(id);
						cursor.moveToNext();
					}

					cursor.close();
				}

				// Select-all reflects whether every remaining row is still checked.
				if (mListAdapter.getCount() != 0) {
					mSelectAllCheckBox.setChecked(mCheckedIdArrayList.size() == mListAdapter.getCount());
					setShareButtonEnabled(!mCheckedIdArrayList.isEmpty());
				} else {
					setShareButtonEnabled(false);
				}
			}
		}
	};

	/**
	 * True only around this activity's own notifyDataSetChanged calls, which the observer skips.
	 */
	private boolean mListChange = false;

	/**
	 * Created on the main thread, so its messages run there and may touch views. SHOW_PROGRESS
	 * shows a cancelable dialog only above the threshold; cancelling it interrupts the thread,
	 * sets RESULT_CANCELED and finishes.
	 */
	private Handler mProgressHandler = new Handler() {
		@Override
		public synchronized void handleMessage(Message msg) {

			switch (msg.what) {

				case SHOW_PROGRESS: {
					VRLog.I(TAG, "ShareFiles : handleMessage - SHOW_PROGRESS");
					if (mCheckedIdArrayList.size() > CRITERION_SHOWPROGRESS) {
						mProgressDialog = new ProgressDialog(VoiceListOptionShareMultiActivity.this);
						mProgressDialog.setMessage(getResources()
								.getString(R.string.processing));
						mProgressDialog.setIndeterminate(true);
						mProgressDialog.setCancelable(true);
						mProgressDialog.setCanceledOnTouchOutside(false);
						mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							public void onCancel(DialogInterface dialog) {
								if (mOpThread != null) {
									if (mOpThread.isAlive()) {
										mOpThread.interrupt();
									}
								}

								VoiceListOptionShareMultiActivity.this.setResult(RESULT_CANCELED,
										null);
								finish();
							}
						});

						mProgressDialog.show();
					}
					break;
				}
				case FINISH_PROGRESS: {
					VRLog.I(TAG, "ShareFiles : handleMessage - FINISH_PROGRESS");
					closeProgressDialog();
					finish();
					break;
				}
				case ABORT_PROGRESS: {
					VRLog.I(TAG, "ShareFiles : handleMessage - ABORT_PROGRESS");
					closeProgressDialog();
					break;
				}
			}
		}
	};

	@Override
    public void onBackPressed() {
        super.onBackPressed();
    }

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean ret = super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.ok_cancel, menu);

		// In the ok_cancel menu, index 1 is ok and index 0 is cancel. Icons show only in
		// landscape, and ok is enabled from the current selection so its state survives
		// invalidateOptionsMenu.
		mOk = menu.getItem(1);
		mOk.setTitle(R.string.done);
		mCancel = menu.getItem(0);
		mCancel.setTitle(R.string.cancel);

		Configuration newConfig = getResources().getConfiguration();
		if (newConfig != null) {
			if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
				mOk.setIcon(R.drawable.header_button_icon_check_selector);
				mCancel.setIcon(R.drawable.header_button_icon_cancel_02_selector);
			} else {
				mOk.setIcon(null);
				mCancel.setIcon(null);
			}
		}

		if (mCheckedIdArrayList != null && mCheckedIdArrayList.size() > 0) {
			mOk.setEnabled(true);
		} else {
			mOk.setEnabled(false);
		}
        return ret;
    }

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean ret = false;
		switch (item.getItemId()) {
			case android.R.id.home:
				onBackPressed();
				break;
			case R.id.cancel:
				finish();
				break;
			case R.id.ok:
				// Over the share limit this shows a toast and returns false without reaching
				// super.
				if (mCheckedIdArrayList.size() > VRUtil.getMaxShareViaItemsCount()) {
					VRUtil.showToast(getApplicationContext(), 
							getString(R.string.number_exceed_message, VRUtil.getMaxShareViaItemsCount()),
							Toast.LENGTH_LONG);
					return ret;
				}
				buttonShare();
				break;
			default:
				break;
		}
		ret = super.onOptionsItemSelected(item);
		return ret;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The checked ids are saved as a Serializable ArrayList so a recreated activity keeps its
		// selection.
		outState.putSerializable("CheckedList", mCheckedIdArrayList);

		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// This runs before onResume, so the listBinding call there hands the restored list to
			// the adapter.
			mCheckedIdArrayList = (ArrayList<Long>) savedInstanceState
					.getSerializable("CheckedList");

		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		// Rebuilds the layout, rebinds the adapter to the new ListView and rebuilds the menu so
		// icons match the orientation. The selection survives because it lives in the field, not
		// in the views.
		setContentView(R.layout.activity_common_listview_buttons);
		initView();
		listBinding();
		invalidateOptionsMenu();
		super.onConfigurationChanged(newConfig);
	}

}
