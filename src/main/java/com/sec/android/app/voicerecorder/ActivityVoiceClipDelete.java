/*
 * Shows the device's AMR audio clips from the media store as a checkbox list under a select-all
 * header, and deletes the checked ones. Touches on the list toggle clip ids in the shared delete
 * id list held by VRUtil, where id 0 marks select-all. The Delete soft key opens a confirm dialog;
 * OK starts a worker thread that deletes each id and sends 0, 1 or 2 to a main-thread handler to
 * show the progress dialog, finish the screen or report failure. onCreate registers the
 * battery/finish receiver and a media content observer until onDestroy, while the storage receiver
 * lives only from onResume to onPause. Storage changes, low battery, a finish broadcast or a media
 * change close the screen.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityVoiceClipDelete extends Activity 
{ 
    /**
     * Set when the empty-selection toast is shown and cleared by keyHandler 2000 ms later, so
     * repeated Delete presses in that window do not show the toast again.
     */
    private boolean deleteKey = false;
	private Cursor mCursor = null;
	private VRSimpleCursorAdapter mListAdapter = null;
	/**
	 * Ids of every listed clip, refilled from the cursor and shrunk by the delete thread through
	 * removeFromVoicelist; it is also the lock object for both.
	 */
	private ArrayList<Long> mVoiceArrayList = null;
	private VRSoftKey mSoftKey;
	private View mSelectAllView = null;
	private LinearLayout mRootLayout = null;
	private ListView mListView = null;
	private BroadcastReceiver mSDCardCheckReceiver = null;
	private TextView checkListTextView = null;
	/**
	 * mPrevCheckBox and mOldPostion hold the row hit by ACTION_DOWN; ACTION_UP toggles only at the
	 * same child index, and -1 means no pending press.
	 */
	private CheckBox mPrevCheckBox = null;
	private int mOldPostion = -1;
	private int mListType = -1;
	private Toast mtoast = null;
	/**
	 * Keeps repeated battery broadcasts from stacking several low-battery popups.
	 */
	private boolean mPopupLowBattShow = false;
	private boolean mDeleteProgress = false;
	private AlertDialog mLowBtteryPopup = null;
	private FileOperationThread mOpThread = null;
	private ProgressDialog mProgressDialog = null;
    private ContentObserver mObserver;
	private Handler mObserverHandler = new Handler();
	private Context mContext;
  
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);		
		mContext = this;
		mListType = 2;			
		mVoiceArrayList = new ArrayList<Long>();	
		// Built once so softkeyDelete can cancel and re-show the same toast instead of queuing new
		// ones.
		mtoast =  Toast.makeText(ActivityVoiceClipDelete.this, R.string.no_file_selected, Toast.LENGTH_SHORT);
		// Runs before any selection is made here; the same call is repeated in onDestroy and on
		// media change.
		VRUtil.destroyDeletIdList();
		registerStatusReceiver();
		registerMediaChangeReceiver();
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		// Each resume drops the old views, re-queries, then rebuilds the layout; listBinding must
		// come first because initView hands mListAdapter to the new list view.
		if(mRootLayout != null) {
			mRootLayout.removeAllViews();
		}
		listBinding();
		initView();		
		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}		
		checkLowBattery();
		
		// Paired with onPause, so storage broadcasts are only handled while the screen is in the
		// foreground.
		registerExternalStorageListener();

	}

	@Override
	protected void onPause()
	{
		unRegisterExternalStorageListener();

		super.onPause();
	}
    
	/** This listener check external storage state */
	private void registerExternalStorageListener()
	{
		// unRegisterExternalStorageListener nulls the field, so a fresh receiver is normally built
		// on each resume.
		if(mSDCardCheckReceiver == null) {
			mSDCardCheckReceiver = new BroadcastReceiver() {
				@Override 
				public void onReceive(Context context, Intent intent)
				{
					if(intent.getAction().equals(Intent.ACTION_MEDIA_SCANNER_FINISHED)) { 
						// listBinding replaces mListAdapter, so the list view must be given the
						// new adapter or it keeps showing the closed cursor.
						listBinding();    		
						mListView.setAdapter(mListAdapter);
					} else if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)||
                              intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) ||
                              intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)){ // SD card removed or unmounted  
                        // Switch the selected memory to internal memory.
                        Log.v("ActivityVoiceClipDelete","mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
                        // On unmount or removal, internal storage becomes the selected storage,
                        // the destroy broadcast goes out and the screen closes.
                        VRSettings.getVRSettings(ActivityVoiceClipDelete.this).setInternalStorageSelected(true);
                        VRIntent.sendDestroyBroadcast(ActivityVoiceClipDelete.this);
                        finish();
                    }else if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) { 				
						Log.v("ActivityVoiceClipDelete","mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
						String app = context.getString(R.string.app_name);
						String message = context.getString(R.string.sd_card_inserted_app_destroy, app);
						Toast.makeText(ActivityVoiceClipDelete.this, message, Toast.LENGTH_SHORT).show();
						VRIntent.sendDestroyBroadcast(ActivityVoiceClipDelete.this);
						finish();					
					}			    
				}
			};
		}

		IntentFilter iFilter = new IntentFilter();
        iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
        iFilter.addAction(android.content.Intent.ACTION_MEDIA_REMOVED); 
        // Media broadcasts carry a file: URI as data, and a filter with actions only would not
        // match intents that have data.
        iFilter.addDataScheme("file");
		registerReceiver(mSDCardCheckReceiver, iFilter);					
	}

	private void unRegisterExternalStorageListener() 
	{
		if(mSDCardCheckReceiver != null) {	
			unregisterReceiver(mSDCardCheckReceiver);
			mSDCardCheckReceiver = null;
		}
	}

	@Override
	protected void onDestroy() 
	{
		// Dismissed before the activity is torn down so the popup window is not left attached to
		// it.
		if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
			mLowBtteryPopup.dismiss();
		}
		super.onDestroy();
		if (mCursor != null) {
			mCursor.close();
		}
		if (mVoiceArrayList != null) {
			mVoiceArrayList.clear();
		}
		VRUtil.destroyDeletIdList();
		unRegisterStatusReceiver();
		unRegisterMediaChangeReceiver();
		closeProgressDialog();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		// Back closes the screen on key up; the super call still runs afterwards.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyUp(keyCode, event);
	}

	public void listBinding() 
	{
		Log.v("ActivityVoiceClipDelete", "listBinding E");
		// Column names paired by index with getviewIds for the adapter; the query itself asks for
		// all columns.
		String selectList[] = {"_id", "title", "date_modified", "duration"};		
		int[] viewIds = getviewIds();
		// The old cursor is closed before a new query so rebinding on each resume or media scan
		// does not leave cursors open.
		if (mCursor != null) {
			Log.i("ActivityVoiceClipDelete", "Closing previously opened cursor.");
			mCursor.close();
			mCursor = null;
		}
		
		StringBuilder whereClause = new StringBuilder();
		// Only AMR entries are listed, newest first by DATE_MODIFIED.
		whereClause.append("mime_type = 'audio/amr'");
		
		try {	
			mCursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
					null, whereClause.toString(), null, MediaStore.Audio.Media.DATE_MODIFIED + " DESC");
		}
		catch(SQLiteException e) {
			Log.e("ActivityVoiceClipDelete", "listBinding - SQLiteException :"+ e);
			mCursor = null;
		}
		catch(UnsupportedOperationException ex) {
			Log.e("ActivityVoiceClipDelete", "listBinding - UnsupportedOperationException :"+ ex);
			mCursor = null;
		}

		// A failed query leads to the no-file screen and closes this one; an empty but valid
		// cursor does not take this path.
		if (mCursor == null) {
			Log.e("ActivityVoiceClipDelete", "listBinding cusor null");
			VRIntent.startNoFileActivity(this);
			finish();
		}else {
			Log.v("ActivityVoiceClipDelete", "listBinding - mCursor :"+ mCursor.getCount());
			mListAdapter = new VRSimpleCursorAdapter(this, R.layout.vr_list_row_checkbox, mListType, mCursor, selectList, viewIds);
			createClipArrayList();
		}

	}

	private int[] getviewIds() 
	{	
		int[] viewIds = { R.id.topLabel, R.id.bottomLabel, R.id.bottomRightLabel, R.id.VoiceClipDeleteImageView};
		return viewIds;
	}

	public void createClipArrayList() 
	{
		long id = 0;
		if (mCursor == null) {
			Log.e("ActivityVoiceClipDelete","mCursor is null!");
		}else{
			// One lock over the whole refill, so the delete thread never sees it half done.
			synchronized (mVoiceArrayList) {
				if (mVoiceArrayList.size() > 0) {
					mVoiceArrayList.clear();
				}		
				// Copies column 0 of each row in cursor order; three rows give three ids, newest
				// first.
				mCursor.moveToFirst();
				for (int i = 0; i < mCursor.getCount(); i++) {
					id = mCursor.getLong(0);		
					mVoiceArrayList.add(Long.valueOf(id));
					mCursor.moveToNext();				
				}
			}
		}

	}

	private void initView()
	{
		setContentView(R.layout.voice_clip_view);
		mRootLayout = findViewById(R.id.deletelist);
		mListView = findViewById(android.R.id.list);
		mListView.setClickable(true);
		mSelectAllView = addSelectAll();
		// The header is added before setAdapter, the order older ListView versions require.
		mListView.addHeaderView(mSelectAllView);
	    mListView.setAdapter(mListAdapter);
	    mListView.setItemsCanFocus(false);
	    mListView.setDrawingCacheQuality(ViewGroup.DRAWING_CACHE_QUALITY_HIGH);
	    // A rebuilt screen may show the empty-selection toast again at once.
	    deleteKey = false;
	    mSoftKey = findViewById(R.id.softkey);
		mSoftKey.getLeftButton().setText(R.string.Delete);
		mSoftKey.getRightButton().setText(R.string.Cancel);
		
		mSoftKey.getLeftButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				softkeyDelete(null);				
			}
		});
		mSoftKey.getRightButton().setOnClickListener(new View.OnClickListener() {
			
			public void onClick(View arg0) {
				finish();
			}
		});		
		
		// The Delete button follows the shared list size, so selections kept across a resume
		// re-enable it.
		setSoftKeyEnable(VRUtil.getDeleteIdList().size());

		// Turn the enter key into a touch at the center of the focused item.
		mListView.setOnKeyListener(new View.OnKeyListener() {
			public boolean onKey(View view, int keyCode, KeyEvent event) {
				int action = event.getAction();
				if((action == KeyEvent.ACTION_DOWN || action == KeyEvent.ACTION_UP)) {
					if (keyCode == KeyEvent.KEYCODE_ENTER) {
						Rect frect = new Rect();
						view.getFocusedRect(frect);
						MotionEvent motionEvent = null;
						// KeyEvent and MotionEvent share 0 for ACTION_DOWN and 1 for ACTION_UP, so
						// the key action is reused directly as the touch action; returning false
						// lets normal key handling continue.
						motionEvent = MotionEvent.obtain(1, 1, action, frect.exactCenterX(), frect.exactCenterY(), 0);
						view.dispatchTouchEvent(motionEvent);	        			 
					}
				}
		        return false;
			}
		});
		
		// Selection is driven from raw touches instead of an item click listener; the listener
		// returns false so the list still scrolls and shows pressed states.
		mListView.setOnTouchListener(new View.OnTouchListener() {					
			
			public boolean onTouch(View view, MotionEvent event) {
				CheckBox checkbox = null;
				Cursor cursor = mCursor;
				if ((cursor != null) && (view != null)) {				
					int count = cursor.getCount();
					if (count <= 0) {
						cursor.close();
					}else{
						int x = (int)event.getX();
						int y = (int)event.getY();
						// pointToPosition counts the header, and subtracting the first visible
						// position gives the child index: first visible 3 and a touch on adapter
						// position 5 give child 2, while INVALID_POSITION (-1) with nothing
						// scrolled gives -1 and fails the range check.
						int position = ((ListView)view).pointToPosition(x, y) - ((ListView)view).getFirstVisiblePosition();
						Log.v("ActivityVoiceClipDelete","onTouch() - position :" + position);
						Log.v("ActivityVoiceClipDelete","onTouch() - listview.getChildCount()" + ((ListView)view).getChildCount());

						if ((position >= 0)&&(position < ((ListView)view).getChildCount())) {
							checkbox = (CheckBox)(getCheckBox(((ListView)view).getChildAt(position)));				
							Log.v("ActivityVoiceClipDelete","onTouch() - checkbox :" + checkbox);

							if (checkbox != null) {
								// The checkbox tag is read as the clip id; 0 is the tag given to
								// the select-all header.
								long id = (Long)checkbox.getTag();
								ArrayList<Long> list =  VRUtil.getDeleteIdList();
								Log.v("ActivityVoiceClipDelete","onTouch() - id :" + id);
								// Not yet selected: DOWN shows the box unchecked and UP checks it
								// and adds the id. Already selected: DOWN shows it checked and UP
								// unchecks it and removes the id.
								if (!VRUtil.checkIdExist(id)) {									
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										if (id == 0) {
											mSelectAllView.setPressed(true);
										}
										checkbox.setChecked(false);
										mPrevCheckBox = checkbox;
										mOldPostion = position;
										mPrevCheckBox.invalidate();
										break;     
									case MotionEvent.ACTION_UP: 
										// UP only toggles at the child where DOWN landed, so
										// sliding off a row changes nothing.
										if (mOldPostion == position) {
											checkbox.setChecked(true);
											if (id == 0) {
												Log.v("ActivityVoiceClipDelete","onTouch() - select all!");
												mSelectAllView.setPressed(false);
												// Select-all rebuilds the list as 0 followed by
												// column 0 of every row, so three clips give [0, a,
												// b, c] with size 4.
												list.clear();
												list.add((long)0);
												cursor.moveToFirst();
												for (int i = 0; i < count; i++) {
													long _id = cursor.getLong(0);
													list.add(_id);
													cursor.moveToNext();
												}
												// Invalidating the data set makes every visible row
												// redraw its checkbox from the new list.
												mListAdapter.notifyDataSetInvalidated();
											}else{
												list.add(id);
												checkbox.invalidate();
											}
											view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
											mPrevCheckBox = null;
											mOldPostion = -1;
										}
										break; 
									case MotionEvent.ACTION_CANCEL:
										break;
									}
								}else{
									switch (event.getAction()) {
									case MotionEvent.ACTION_DOWN:
										if (id == 0) {
											mSelectAllView.setPressed(true);
										}
										checkbox.setChecked(true);
										mPrevCheckBox = checkbox;
										mOldPostion = position;
										mPrevCheckBox.invalidate();
										break;     
									case MotionEvent.ACTION_UP: 
										if (mOldPostion == position) {
											checkbox.setChecked(false);
											if (id == 0) {
												Log.v("ActivityVoiceClipDelete","onTouch() - UnSelect all!");
												mSelectAllView.setPressed(false);
												list.clear();
												mListAdapter.notifyDataSetInvalidated();
											}else{
												// Unchecking one row also unchecks the header and
												// removes marker 0, since not everything is selected
												// any more.
												if (mSelectAllView != null) {
													setSelectAllUnCheckView();
													VRUtil.deleteId(0);
												}
												VRUtil.deleteId(id);
												checkbox.invalidate();
											}
											
											view.playSoundEffect(android.view.SoundEffectConstants.CLICK);
											mPrevCheckBox = null;
											mOldPostion = -1;
										}
										break; 
									case MotionEvent.ACTION_CANCEL:
										break;
									}
								}
								// Runs for every event that reached a tagged checkbox, not only
								// for completed toggles.
								setSoftKeyEnable(VRUtil.getDeleteIdList().size());
								if (id != 0) {
									ArrayList<Long> deleteList =  VRUtil.getDeleteIdList(); 
									// When single checks cover every row, marker 0 is added and
									// the header checked; with three rows, three checked ids make
									// size 3 equal count, so 0 is added and the size becomes 4.
									if (deleteList.size() == count) {
										checkbox = getSelectAllCheckView();
										list.add((long)0);
										if (checkbox != null) {
											checkbox.setChecked(true);
											checkbox.invalidate();
										}
									}
								}
							}
						}else{
							Log.v("ActivityVoiceClipDelete","onTouch() - position is null");
							if (position == 0) {
								cursor.close();
							}
						}
					}				
				}
				// Returning false leaves the event to the ListView's own handling.
				return false;
			}
		}); 	
	}


	private View addSelectAll() 
	{
		View linearLayout = ((LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.voice_delete_select_all_item, null);
		checkListTextView = linearLayout.findViewById(R.id.videolist_selectall_itemview_text);
		checkListTextView.setText(getString(R.string.select_all));
		CheckBox checkbox = linearLayout.findViewById(R.id.videolist_selectall_itemview_checkbox);
		// Tag 0 lets onTouch tell the header apart from clip rows.
		checkbox.setTag(new Long(0)); 
		// The header starts checked if marker 0 is still in the shared list, so select-all
		// survives the view rebuild on resume.
		ArrayList<Long> list =  VRUtil.getDeleteIdList();
		for(int i = 0; i < list.size(); i++) {			
			if(list.get(i) == 0) {
				checkbox.setChecked(true);
				break;
			}
		}
		return linearLayout;
	}

	/**
	 * Searches only direct children and returns the first CheckBox that has a tag, or null; the
	 * tag check skips untagged checkboxes.
	 */
	private View getCheckBox(View v) 
	{
		Log.v("ActivityVoiceClipDelete","getCheckBox E");
		ViewGroup viewGroup =(ViewGroup)v;
		if (viewGroup != null) {
			Log.v("ActivityVoiceClipDelete","getCheckBox : viewGroup not null");
			for (int i = 0; i < viewGroup.getChildCount();i++) {
				View cView = viewGroup.getChildAt(i);					
				if (cView instanceof CheckBox) {					
					if (cView.getTag() != null) {
						Log.v("ActivityVoiceClipDelete","getCheckBox : getTag not null");
						return (CheckBox)cView;
					}
				}
			}
		}
		return null;
	}

	private void setSelectAllUnCheckView() 
	{
		CheckBox checkbox = getSelectAllCheckView();
		if (checkbox != null) {
			checkbox.setChecked(false);
			checkbox.invalidate();
		}
	}

	private CheckBox getSelectAllCheckView() 
	{
		ViewGroup viewGroup =(ViewGroup)mSelectAllView;
		if (viewGroup != null) {
			for (int i = 0; i < viewGroup.getChildCount();i++) {
				View cView = viewGroup.getChildAt(i);					
				if (cView instanceof CheckBox) {					
					if (cView.getTag() != null) {
						return (CheckBox)cView;
					}
				}
			}
		}
		return null;
	}

	public void softkeyDelete(View v) {
		Log.v("ActivityVoiceClipDelete", "onClick E");
		ArrayList<Long> checkedIdList =  VRUtil.getDeleteIdList();
		// With nothing selected, the toast is shown at most once per 2000 ms; otherwise a new
		// confirm dialog is built for each press.
		if (checkedIdList.size() == 0) {
			if (!deleteKey) {
				mtoast.cancel();
				mtoast.show();		
				deleteKey = true;
				keyHandler.sendEmptyMessageDelayed(0, 2000);
			}			
		}else{
			createDeleteDialog().show();			
		}				 			  
	}
	
    /**
     * Message 0, sent 2000 ms after the toast, re-enables the empty-selection toast.
     */
    public Handler keyHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case 0:
                deleteKey = false;
                break;
            }
        }
    };
	
	private void deleteFile() 
	{
		Log.v("ActivityVoiceClipDelete", "deleteFile E");
		ArrayList<Long> checkedIdList =  VRUtil.getDeleteIdList();

		// The thread is given the shared id list itself; it removes each entry as it goes and
		// clears the rest when it ends.
		if (checkedIdList.size() > 0) {
			Log.v("ActivityVoiceClipDelete","deleteFile(). checkedIdList size = "+ checkedIdList.size());
			try {
				// The show-progress message is queued on the main thread before the thread starts,
				// so it is handled ahead of the thread's finish message.
				mProgressHandler.sendEmptyMessage(0); 
				mOpThread = new FileOperationThread(checkedIdList, mProgressHandler, ActivityVoiceClipDelete.this);
				mOpThread.start();
			} catch (Throwable e) {
				throw e;
			} 
		}
	}

	public void setSoftKeyEnable(int size) 
	{
		if (size == 0) {
			mSoftKey.getLeftButton().setEnabled(false);
		}else{
			mSoftKey.getLeftButton().setEnabled(true);
		}
	}

	private AlertDialog createDeleteDialog() {
		AlertDialog.Builder delete = new AlertDialog.Builder(this);
		delete.setTitle(R.string.Delete);
		delete.setIcon(R.drawable.alert_dialog_icon);
		// Set when the confirm dialog is built, before OK is pressed. From then on the content
		// observer will not finish the activity. closeProgressDialog, or cancelling the dialog,
		// clears it again.
		mDeleteProgress = true;
		delete.setMessage(getString(R.string.Delete_items))
		.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// OK starts the deletion; Cancel closes the whole screen, not just the dialog.
				deleteFile();
			}
		})
		.setNegativeButton(getString(R.string.Cancel), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				finish();
			}
		});
		delete.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				mDeleteProgress = false;
			}
		});
		return delete.create();
	}
	
	public void checkLowBattery() {
		try {
			// A false battery check opens the low-battery popup.
			if (!VRUtil.batteryCheck()) {
				popupLowBattery(this);
			}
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
					// OK and cancel both send the destroy broadcast and close the screen, then
					// clear the popup guard.
					VRIntent.sendDestroyBroadcast(ActivityVoiceClipDelete.this);
					 finish();
					 mPopupLowBattShow = false;
				}
			});				
			popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog){
					VRIntent.sendDestroyBroadcast(ActivityVoiceClipDelete.this);
					finish();
					mPopupLowBattShow = false;
				}
			});
			mLowBtteryPopup = popup.create();
			mLowBtteryPopup.show();
		}
	}
	
	private void registerStatusReceiver() 
	{
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);  
		intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");

        // The filter is copied, and only senders holding RECORDER_CALLBACK_PERMISSION can deliver
        // to this receiver.
        registerReceiver(mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
	}

	private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() 
	{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();

			// Each battery change reruns the check; mPopupLowBattShow keeps a second popup from
			// opening.
			if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
				checkLowBattery();
			} else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")){
				finish();             
			}
		}
	};

	public void unRegisterStatusReceiver() 
	{
		// The receiver field is final and set at construction, so this check always passes.
		if (mStatusReceiver != null) {
			unregisterReceiver(mStatusReceiver);
		}
	}
	
	/**
	 * Called from the delete thread; removes at most the first matching id under the same lock
	 * used by createClipArrayList.
	 */
	public void removeFromVoicelist(long fileID){
		synchronized (mVoiceArrayList) {
			for (int i = 0; i < mVoiceArrayList.size(); i++){
				if (mVoiceArrayList.get(i).longValue() == fileID) {
					mVoiceArrayList.remove(i);
					break;
				}
			}
		}
	}
	
	/**
	 * Clearing mDeleteProgress lets the content observer close the screen on later media changes
	 * again.
	 */
	private synchronized void closeProgressDialog()	{
		Log.i("ActivityVoiceClipDelete", "DeleteFiles : closeProgressDialog");
		mDeleteProgress = false;
		if (null != mProgressDialog) {
			mProgressDialog.dismiss();
			mProgressDialog = null;
		}
	}	
	
	/**
	 * Message 0 shows the progress dialog, 1 closes it and finishes the screen, and 2 closes it
	 * and shows the failure toast.
	 */
	private Handler mProgressHandler = new Handler() {
	        @Override
	        public synchronized void handleMessage(Message msg) {
	            switch (msg.what) {
	                case 0: {
	                    Log.i("ActivityVoiceClipDelete", "DeleteFiles : handleMessage - SHOW_PROGRESS");							
	                    mProgressDialog = new ProgressDialog(ActivityVoiceClipDelete.this);
	            		mProgressDialog.setMessage(getResources().getString(R.string.processing));
	            		mProgressDialog.setIndeterminate(true);
	            		// Cancelling progress sets the thread's abort flag, checked before each
	            		// deletion, and closes the screen at once.
	            		mProgressDialog.setCancelable(true);
	            		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
	            		@Override
	            		public void onCancel(DialogInterface dialog) {
	            			mOpThread.setAbortOperation(true);
	            			finish();
	            		}
	            	});
	                    mProgressDialog.show();
	                    break;	                    
	                }

	                // Sent from the thread's finally block, so it arrives after success, abort or
	                // failure alike.
	                case 1: {
	                    Log.i("ActivityVoiceClipDelete", "DeleteFiles : handleMessage - FINISH_PROGRESS");
						closeProgressDialog();
						finish();
	                    break;                    
	                }
	                // A failure sends 2 first; the finally block then also sends 1, so the toast
	                // is followed by closing the screen.
	                case 2: {
	                    Log.i("ActivityVoiceClipDelete", "DeleteFiles : handleMessage - ABORT_PROGRESS");
						closeProgressDialog();
	                    String errorMsg = getResources().getString(R.string.deleting_failed);
	                    if(errorMsg != null) {
	                        Toast.makeText(ActivityVoiceClipDelete.this, errorMsg, Toast.LENGTH_SHORT).show();
	                    }                  
	                    break;
	                }
	            }
	        }
	    };
	    
	static class FileOperationThread extends Thread {
		boolean loop = true;
		private ArrayList<Long> mDeleteArrayList = null;
		private Context mContext;
		private boolean abortOpertion = false;
		private Handler mHandler;
		private PowerManager.WakeLock mPartialWakeLock = null;

		public FileOperationThread(ArrayList<Long> list, Handler phandler, Context context){
			mDeleteArrayList = list;
			mHandler = phandler;
			mContext = context;
		}		
		
		/**
		 * A partial wake lock keeps the CPU running during deletion even if the screen turns off;
		 * a new lock is created on each call.
		 */
		private synchronized void setPowerWakeLock() {
			mPartialWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE)).
			newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "VoiceRecorder-FileOperation");
			if (!mPartialWakeLock.isHeld()) {
				mPartialWakeLock.acquire();
			}
		}

		private synchronized void releasePowerWakeLock() {
			if (mPartialWakeLock.isHeld()) {
				mPartialWakeLock.release();
			}
		}
		
		public synchronized void setAbortOperation(boolean isAborted) {
			abortOpertion = isAborted;
		}
		
		private void DeleteFiles(ArrayList<Long> mArrayList) {
			Log.i("ActivityVoiceClipDelete", "DeleteFiles : Start");
			
			// Returns early for a null list or an abort set beforehand; run's finally block still
			// reports finish.
			if ((mArrayList == null) || (abortOpertion == true)) {
				return;
			}

			try {
				// Always takes the first entry, since each processed entry is removed.
				for (int i = 0; mArrayList.size() > 0; i++) {
					if (abortOpertion == true) {
						Log.i("ActivityVoiceClipDelete", "DeleteFiles : Canceled.");
						return;
					}
					// Each entry is deleted through VRUtil at the path looked up for it, dropped
					// from the activity's id list, then removed here; the cast needs the context
					// to be this activity.
					VRUtil.deleteFile(mContext, mArrayList.get(i), VRUtil.getCurrentPath(mContext, mArrayList.get(i)));
					((ActivityVoiceClipDelete) mContext).removeFromVoicelist(mArrayList.get(i));
					mArrayList.remove(i);
					i--;
				}
			} catch (Exception e) {
				// Any exception stops the loop with the remaining ids left in the list, which run
				// then clears.
				mHandler.sendEmptyMessage(2);
				Log.w("ActivityVoiceClipDelete", "DeleteFiles : is failed. " + e.getMessage());
			} 
		}

		public void run() {
			try {
				setPowerWakeLock();
				DeleteFiles(mDeleteArrayList);
			} finally  {
                // Clears the shared selection, reports finish to the handler, releases the wake
                // lock and resets the abort flag, in that order.
                mDeleteArrayList.clear();
				mHandler.sendEmptyMessage(1); 
				releasePowerWakeLock();
				abortOpertion = false;
				Log.i("ActivityVoiceClipDelete", "DeleteFiles : Finish");
			}
		}
	}	
	
	private void registerMediaChangeReceiver() {
        Log.d("ActivityVoiceClipDelete","registerMediaChangeReceiver E");
        // mObserverHandler is created with the activity, so onChange runs on the main thread;
        // changes caused by this screen's own deletions also arrive here.
        mObserver = new ContentObserver(mObserverHandler) {
            @Override
            public void onChange(boolean selfChange) {
                Log.d("ActivityVoiceClipDelete", "registerMediaChangeReceiver - onChange");
				// Do not finish this activity when delete operation is running.
				if(mDeleteProgress == false) {
					VRUtil.destroyDeletIdList();
					ActivityVoiceClipDelete.this.finish();
            	}
            }
        };
        Uri uriAudio =  MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;          
        // Only the audio content URI itself is watched, not its descendants.
        mContext.getContentResolver().registerContentObserver(uriAudio, false, mObserver);
	}	
	
	private void unRegisterMediaChangeReceiver() {
		ContentResolver cr = mContext.getContentResolver();
		Log.d("ActivityVoiceClipDelete", "unRgisterMediaChangeReceiver; mObserver =  "+ mObserver);

		if (mObserver != null) {
			cr.unregisterContentObserver(mObserver);
		}
	}
}
