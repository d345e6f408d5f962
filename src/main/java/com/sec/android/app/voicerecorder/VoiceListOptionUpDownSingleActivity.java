/*
 * Shows the recordings from the media store as a single-choice list and hands the chosen one back
 * to the caller. onCreate builds the list, then listBinding queries audio rows with the filter
 * from VRUtil.getListQuery, newest modification first, and binds them through a
 * VRSimpleCursorAdapter. A VRIntent forwards broadcast events to mEventHandler, which either
 * rebinds the list or closes the screen. Tapping a row stores its id in mCurrentSelectedId, which
 * enables the Share menu item. Share returns that id and its file path with RESULT_OK and
 * finishes. The activity owns the cursor: each rebind replaces it and onDestroy closes it.
 */
package com.sec.android.app.voicerecorder;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRIntent;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRSimpleCursorAdapter;
import com.sec.android.app.voicerecorder.util.VRUtil;

import java.util.ArrayList;

public class VoiceListOptionUpDownSingleActivity extends Activity implements
		AdapterView.OnItemClickListener {

	private static final String TAG = "VoiceListOptionUpDownSingleActivity";

	private ListView mList;
	private Cursor mCursor = null;

	private VRSimpleCursorAdapter mListAdapter = null;

	/**
	 * -1 means nothing is selected; setSoftKeyEffect and softkeyShare both test for this value.
	 */
	private long mCurrentSelectedId = -1;

	private ActionBar mActionBar;

	/**
	 * Stays -1 until onCreate sets it; it is passed to the adapter constructor on every bind.
	 */
	private int mListType = -1;

	private String mItemType;
	private VRIntent mVRIntent;

	/**
	 * Holds one id per row of the current cursor, in cursor order, and is rebuilt by
	 * createClipArrayList on each bind.
	 */
	private ArrayList<Long> mVoiceArrayList = new ArrayList<Long>();
	/**
	 * Assigned when the options menu is created; setSoftKeyEffect enables or disables it.
	 */
	private MenuItem mOk;

	private Toast mtoast = null;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		VRLog.V(TAG, "onCreate");
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_common_listview_buttons);
		// single-selection list type for VRSimpleCursorAdapter
		mListType = VRUtil.LIST_TYPE_SINGLE_SHARE;

		mItemType = getIntent().getStringExtra("ITEM_TYPE");
		mActionBar = getActionBar();

		if (mActionBar != null) {

			mActionBar.setLogo(R.drawable.homescreen_icon_voicerec);
			mActionBar.setDisplayUseLogoEnabled(true);
			mActionBar.setDisplayShowTitleEnabled(true);
			mActionBar.show();
		}
		
		// set private window flag 0x200
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.privateFlags |= 0x200;
		getWindow().setAttributes(lp);
		
		// initView must run before listBinding, because listBinding calls setAdapter on mList.
		initView();
		listBinding();

		// Passing mEventHandler routes the receivers' events to handleMessage; onDestroy
		// unregisters them again.
		mVRIntent=new VRIntent(this,mEventHandler);
		mVRIntent.registerBroadcastReceiversForActivity(true);
		VRLog.secD(TAG, "onCreate() END");
	}

	public long getCurrentId() {
		return mCurrentSelectedId;
	}
	
    @Override
    protected void onPause() {
        try
        {
            // NoSuchMethodError is caught because this ListView method may be absent at run time,
            // and its absence must not crash onPause.
        }
        catch(NoSuchMethodError e)
        {
            VRLog.V(TAG, "this model has no IRMotion");
        }
        super.onPause();
    }


	@Override
	protected void onResume() {
		VRLog.V(TAG, "onResume");
		super.onResume();
		if (mListAdapter != null) {
			// Redraws the rows from the current cursor when the screen returns to the foreground.
			mListAdapter.notifyDataSetChanged();
		}
        try
        {
        }
        catch(NoSuchMethodError e)
        {
            VRLog.V(TAG, "this model has no IRMotion");
        }           
		VRLog.secD(TAG, "onResume() END");
	}

	@Override
	protected void onDestroy() {
		VRLog.V(TAG, "onDestroy()");

		// The null check is needed because listBinding can finish the activity without ever
		// obtaining a cursor.
		if (mCursor != null && !mCursor.isClosed()) {
			mCursor.close();
		}
        mVRIntent.registerBroadcastReceiversForActivity(false);
		super.onDestroy();
		VRLog.secD(TAG, "onDestroy() END");
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean ret = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back finishes without calling setResult, so the caller never receives RESULT_OK this
			// way.
			finish();
			ret = super.onKeyUp(keyCode, event);
		} else {
			ret = super.onKeyUp(keyCode, event);
		}
		return ret;
	}

	/**
	 * This function queries the recordings and binds the resulting Cursor to the list.
	 * 
	 */
	public void listBinding() {
		VRLog.V(TAG, "listBinding E");

		int[] vwResId = { R.id.topLabel, R.id.bottomLabel,
				R.id.bottomRightLabel, R.id.radioBtn };// ids of the views
														// inside
														// list_option_share_single_item
		int vwType = R.layout.list_option_share_single_item;
		// A rebind from the handler replaces the cursor, so the old one is closed first rather
		// than leaked.
		if (mCursor != null && !mCursor.isClosed()) {
			VRLog.I(TAG, "Closing previously opened cursor.");
			mCursor.close();
			mCursor = null;
		}
		StringBuilder where = VRUtil.getListQuery();

		String qualifiedAudio = where.toString();
		String[] colnames = { MediaStore.Audio.Media._ID,
				MediaStore.Audio.Media.TITLE,
				MediaStore.Audio.Media.DATE_MODIFIED,
				MediaStore.Audio.Media.DURATION };
		// The projection is null, so every column is returned; colnames only tells the adapter
		// which columns fill the vwResId views, paired by index.
		try {
			mCursor = getContentResolver().query(
					MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
					qualifiedAudio, null,
					MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
		} catch (SQLiteException ex) {
			VRLog.E(TAG, "listBinding - SQLiteException :" + ex);
			// A failed query assigns no new cursor, and the null check below then closes the
			// screen.
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
				mCursor = null;
			}
		} catch (UnsupportedOperationException ex) {
			VRLog.E(TAG, "listBinding - UnsupportedOperationException :" + ex);
			if (mCursor != null && !mCursor.isClosed()) {
				mCursor.close();
				mCursor = null;
			}

		}
		// With no cursor there is nothing to pick, so the activity finishes instead of showing an
		// empty list.
		if (mCursor == null) {
			VRLog.E(TAG, "listBinding cusor null");
			finish();
		} else {
			VRLog.V(TAG, "listBinding - mCursor :" + mCursor.getCount());

			mListAdapter = new VRSimpleCursorAdapter(this,// Context
					vwType,// Resource layout
					mListType,// List type
					mCursor, // cursor
					colnames,// String[] from
					vwResId); // int[] to

			// Runs only after mCursor holds the new query result, since it reads that cursor
			// directly.
			createClipArrayList();

			mList.setAdapter(mListAdapter);
		}
	}

	/**
	 * This function will search through the provided cursor and collect all
	 * _Id's for each result
	 */
	public void createClipArrayList() {

		if (mCursor == null) {
			VRLog.E(TAG, "mCursor is null!");
		} else {
			// A closed cursor is dropped and the id list keeps its previous contents.
			if (mCursor.isClosed()) {
				VRLog.E(TAG, "mCursor is closed");
				mCursor = null;
			} else {
				if (!mVoiceArrayList.isEmpty())
					mVoiceArrayList.clear();
				
				// move the pointer to the beginning of database
				mCursor.moveToFirst();
				for (int mCount = 0; mCount < mCursor.getCount(); mCount++) {
					long mTempID = mCursor.getLong(0);
					mVoiceArrayList.add(mTempID);					
					mCursor.moveToNext();
				}
			}
		}
	}

	private void initView() {
		VRLog.V(TAG, "initView");
		
		LinearLayout selectAll = findViewById(R.id.select_all);
		// The select-all row of the shared layout is hidden because only one item can be chosen.
		selectAll.setVisibility(View.GONE);		
		
		mList = new ListView(this);
		mList = findViewById(android.R.id.list);
		mList.setClickable(true);
		mList.setItemsCanFocus(false);
		mList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// mListAdapter is still null at this point; listBinding attaches the real adapter
		// afterwards.
		mList.setAdapter(mListAdapter);
		mList.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		mList.setOnItemClickListener(this);
	}

	private Handler mEventHandler = new Handler() {
		/*
		 * handle the events forwarded by VRIntent
		 * 
		 * @see android.os.Handler#handleMessage(android.os.Message)
		 */
		@Override
		public void handleMessage(Message msg) {
			// Event 4053 rebinds the list; 4070, 4080 and 4095 close the activity.
			switch (msg.what) {

			case VRConsts.BroadcastMessage.SD_SCAN_FINISH:
				listBinding();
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

	public void setSoftKeyEffect() {
		// Keeps Share disabled until a row has been tapped.
		if (mCurrentSelectedId == -1) {
			mOk.setEnabled(false);
		} else {
			mOk.setEnabled(true);
		}
	}


	public void softkeyShare(View v) {
		
	// With no selection, a toast appears and the screen stays open.
	if (mCurrentSelectedId == -1) {					
		VRUtil.showToast(getApplicationContext(), R.string.no_file_selected, Toast.LENGTH_SHORT);
	} else {		
			
			// The file path is resolved from the selected media id through VRUtil.
			String FilePath = VRUtil.getFileName(this, mCurrentSelectedId);
			
			Intent share = new Intent();			
			
			// The caller reads the "id" extra as a long and the "FILE" extra as a String.
			share.putExtra("id", mCurrentSelectedId);
			share.putExtra("FILE", FilePath);
			setResult(RESULT_OK, share);

			finish();			
		}
	}
	
	public void softkeyCancel(View v)
	{	
	finish();
	}

	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// id is the adapter's row id for the tapped position; notifying a data change forces
			// every row, including its radioBtn view, to redraw against the new selection.
			mCurrentSelectedId = id;
			mListAdapter.notifyDataSetChanged();
			setSoftKeyEffect();
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.ok_cancel, menu);			

		// Menu item 1 serves as the confirm action and is retitled Share; item 0 is retitled
		// Cancel.
		mOk = menu.getItem(1);
		mOk.setTitle(R.string.share);	
		
		menu.getItem(0).setTitle(R.string.cancel);
		setSoftKeyEffect();
		return super.onCreateOptionsMenu(menu);
	}
	
	public boolean onOptionsItemSelected(MenuItem item) {
		
		switch (item.getItemId()) {	
		case R.id.cancel:
			finish();
			break;	
		case R.id.ok:
			// Follows the same path as the Share button; the view argument is not used, so null is
			// passed.
			softkeyShare(null);
			break;
		}		
		return super.onOptionsItemSelected(item);			
	} 	
}
