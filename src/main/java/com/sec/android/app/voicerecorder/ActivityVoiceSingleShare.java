/*
 * Lists the AMR audio clips in the external MediaStore, newest first, and lets the user pick one
 * to return to the caller. onCreate registers a battery/finish receiver and a media content
 * observer that live until onDestroy. Each onResume re-queries through listBinding, rebuilds the
 * screen with initView, checks the battery and registers a storage receiver that onPause removes.
 * A row click stores the chosen id and enables Share. Share returns RESULT_OK with the id and file
 * name as extras. Storage events, media changes and the low-battery dialog all end the activity.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityVoiceSingleShare extends Activity implements
        AdapterView.OnItemClickListener {

    private Context mContext;
    private ListView mListView;
    /**
     * Set to 4 in onCreate and handed unchanged to every adapter that listBinding builds.
     */
    private int mListType;

    private Cursor mCursor = null;
    private VRSimpleCursorAdapter mListAdapter = null;
    private VRSoftKey mSoftKey;

    /**
     * Filled by createClipArrayList on every listBinding, one entry per cursor row in cursor
     * order.
     */
    private ArrayList<Long> mVoiceArrayList = new ArrayList<Long>();
    /**
     * Created lazily and set back to null when unregistered, so each onResume registers a fresh
     * receiver.
     */
    private BroadcastReceiver mSDCardCheckReceiver = null;
    private ContentObserver mObserver;
    private Handler mObserverHandler = new Handler();

    private LinearLayout mRootLayout = null;
    private Toast mtoast = null;
    private AlertDialog mLowBtteryPopup = null;

    /**
     * -1 means nothing is selected; setSoftKeyEffect and softkeyShare both test for it, and the
     * value survives pause and resume.
     */
    private long mCurrentSelectedId = -1;
    /**
     * Keeps repeated battery checks from stacking dialogs; it is cleared only when the dialog is
     * confirmed or cancelled.
     */
    private boolean mPopupLowBattShow = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.v("ActivityVoiceSingleShare", "onCreate");

        mContext = this;
        mListType = 4;
        // These two registrations last for the activity's whole life and are undone in onDestroy,
        // unlike the storage receiver, which follows onResume and onPause.
        registerStatusReceiver();
        registerMediaChangeReceiver();

    }

    public long getCurrentId() {
        return mCurrentSelectedId;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.v("ActivityVoiceSingleShare", "onResume");

		if(mRootLayout != null) {
			mRootLayout.removeAllViews();
		}
        // listBinding must run before initView because initView hands mListAdapter to the list. If
        // the query fails, listBinding calls finish, but initView still runs this time.
        listBinding();
        initView();

		if (mListAdapter != null) {
			mListAdapter.notifyDataSetChanged();
		}

        checkLowBattery();

        // Paired with the unregister in onPause so the receiver is attached only while the
        // activity is in the foreground.
        registerExternalStorageListener();
    }

    @Override
    protected void onPause() {

        unRegisterExternalStorageListener();
        super.onPause(); 
    }
    
   private void registerExternalStorageListener() {
        
        if (mSDCardCheckReceiver == null) {
            mSDCardCheckReceiver = new BroadcastReceiver() {

                @Override
                public void onReceive(Context context, Intent intent) {
                    // When the media scan finishes, the cursor and adapter are rebuilt and the new
                    // adapter is attached, so the list shows newly scanned files.
                    if (intent.getAction().equals(
                            Intent.ACTION_MEDIA_SCANNER_FINISHED)) {
                        listBinding();
                        if (mListView != null && mCursor != null) {
                            mListView.setAdapter(mListAdapter);
                        }
                    } else if (intent.getAction().equals(
                            Intent.ACTION_MEDIA_UNMOUNTED)
                            || intent.getAction().equals(
                                    Intent.ACTION_MEDIA_BAD_REMOVAL)
                            || intent.getAction().equals(
                                    Intent.ACTION_MEDIA_REMOVED)) {

                        Log.v("ActivityVoiceSingleShare",
                                "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
                        // On loss of the card, other screens are told to close, internal storage
                        // becomes the saved choice, and this screen ends.
                        VRIntent.sendDestroyBroadcast(ActivityVoiceSingleShare.this);
                        VRSettings.getVRSettings(ActivityVoiceSingleShare.this).setInternalStorageSelected(true);
                        finish();
                    } else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
                        Log.v("ActivityVoiceSingleShare",
                                "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
                        String app = context.getString(R.string.app_name);
                        String str = context.getString(R.string.sd_card_inserted_app_destroy, app);
                        Toast.makeText(ActivityVoiceSingleShare.this, str, Toast.LENGTH_SHORT).show();
                        
                        VRIntent.sendDestroyBroadcast(ActivityVoiceSingleShare.this);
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
        iFilter.addAction(Intent.ACTION_MEDIA_SCANNER_FINISHED);
        // Media broadcasts carry a file: data URI. A filter with no data scheme would not match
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
    
    
    @Override
    protected void onDestroy() {
        // The dialog is dismissed first so its window is not left attached to a destroyed
        // activity.
        if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
            mLowBtteryPopup.dismiss();
        }
        super.onDestroy();
        // This closes the cursor from the last listBinding; earlier ones were closed by
        // listBinding itself.
        if (mCursor != null) {
			mCursor.close();
		}
        unRegisterStatusReceiver();  
        unRegisterMediaChangeReceiver();
     
    }

    @Override
	public boolean onKeyUp(final int keyCode, final KeyEvent event) {
    	boolean result = false;

        // Back finishes on key release, then the default handling still runs and decides the
        // return value.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            result = super.onKeyUp(keyCode, event);
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;
    }
    public void listBinding() {
    	
        Log.v("ActivityVoiceSingleShare", "listBinding E");

        final int[] viewIds = { 
                R.id.topLabel, 
                R.id.bottomLabel,
                R.id.bottomRightLabel, 
                R.id.radioBtn };

		// Only one cursor stays open at a time, because each re-query closes the previous one
		// first.
		if (mCursor != null) {
			Log.i("ActivityVoiceSingleShare", "Closing previously opened cursor.");
			mCursor.close();
			mCursor = null;
		}

		StringBuilder where = new StringBuilder();
		where.append("mime_type = 'audio/amr'");

		// The filter matches only rows whose mime_type is exactly audio/amr.
		String selection = where.toString(); 

		// The query below passes a null projection, so it returns every column. This array goes
		// only to the adapter, as four column names matching the four view ids.
		String[] projection = new String[] {
				"_id", 
				"title",
				"date_modified", 
				"duration", };
		try {
            // The sort puts the most recently modified clips first.
            mCursor = getContentResolver()
                    .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            null, selection, null, "date_modified DESC");
        } catch (SQLiteException e) {
            Log.e("ActivityVoiceSingleShare", "listBinding - SQLiteException :"+e);
            mCursor = null;
        } catch (UnsupportedOperationException ex) {
            Log.e("ActivityVoiceSingleShare", "listBinding - UnsupportedOperationException :"+ex);
            mCursor = null;
        }
        // A null cursor, from a caught exception or from the provider, sends the user to the
        // no-file screen and closes this one.
        if (mCursor != null){
            Log.v("ActivityVoiceSingleShare", "listBinding - mCursor :"+mCursor.getCount());
            mListAdapter = new VRSimpleCursorAdapter(this,
                    R.layout.share_list_single_item, 
                    mListType,
                    mCursor,
                    projection,
                    viewIds);
            createClipArrayList();
        } else {
            Log.e("ActivityVoiceSingleShare", "listBinding cusor null");
            VRIntent.startNoFileActivity(this);
            finish();
        }
        
    }

    public void createClipArrayList() {
        if (mCursor == null) {
            Log.e("ActivityVoiceSingleShare", "mCursor is null!");
            return;
        } 
        long voiceClipId;

        if (mVoiceArrayList.size() > 0) {
            mVoiceArrayList.clear();
        }

        // On an empty cursor, getCount is 0 and the loop body never runs. Column 0 is read by
        // index, and with no projection its meaning follows the provider's column order.
        mCursor.moveToFirst();
        for (int index = 0; index < mCursor.getCount(); index++) {
            voiceClipId = mCursor.getLong(0);
            mVoiceArrayList.add(voiceClipId);
            mCursor.moveToNext();
        }
    }

    private void initView() {
        Log.v("ActivityVoiceSingleShare", "initView");
        // setContentView replaces the whole view tree, so every view reference and listener below
        // is fetched and attached again on each resume.
        setContentView(R.layout.voice_clip_view);
        mRootLayout = findViewById(R.id.deletelist);
        mListView = findViewById(android.R.id.list);
		mListView.setClickable(true);
		mSoftKey = findViewById(R.id.softkey);
		mSoftKey.getLeftButton().setText(R.string.share);
		mSoftKey.getRightButton().setText(R.string.Cancel);

		mSoftKey.getLeftButton()
				.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				// softkeyShare never reads its View argument, so null is passed.
				softkeyShare(null);
			}
		});

		mSoftKey.getRightButton().setOnClickListener(new View.OnClickListener() {
				public void onClick(View arg0) {
					finish();
				}
			});
		// Share starts disabled until a row is picked. A selection kept from before a pause
		// re-enables it here.
		setSoftKeyEffect();
	
        mListView.setItemsCanFocus(false);
		// Single-choice mode lets only one row show as checked, matching the single id kept in
		// mCurrentSelectedId.
		mListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        mListView.setAdapter(mListAdapter);
        mListView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_HIGH);
		
		mListView.setOnItemClickListener(this);
    }

	public void setSoftKeyEffect() {
		if (mCurrentSelectedId == -1) {
			mSoftKey.getLeftButton().setEnabled(false);
		} else {
			mSoftKey.getLeftButton().setEnabled(true);
		}
	}
	
	public void softkeyShare(View view) {
		// With no selection, a short toast explains why nothing happens and the activity stays
		// open.
		if(mCurrentSelectedId == -1) 	{
        mtoast=Toast.makeText(this, R.string.no_file_selected, Toast.LENGTH_SHORT);
        mtoast.cancel();
            mtoast.show();
        } else {
            // The caller receives the MediaStore row id under "id" and the name from
            // VRUtil.getFileName under "FILE".
            String file = VRUtil.getFileName(this, mCurrentSelectedId);

			Intent result = new Intent();
			result.putExtra("id", mCurrentSelectedId);
			result.putExtra("FILE", file);
            setResult(Activity.RESULT_OK, result);
			finish();
		}
    }
    

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Log.e("ActivityVoiceSingleShare", "onItemClick: position:" + position + " ,id: " + id);
        // The adapter's row id for the clicked item becomes the selection that Share returns.
        mCurrentSelectedId = id;
        // Notifying a data change redraws every row so that the single-choice state shows the new selection.
        mListAdapter.notifyDataSetChanged();
        setSoftKeyEffect();
    }
    
	public void checkLowBattery(){
	    try {
			// Only a false result opens the dialog. An IOException is printed and no dialog is
			// shown.
			if(VRUtil.batteryCheck() == false){
			    popupLowBattery(this);
	        }
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	private void popupLowBattery(Activity context) {
	    if(!mPopupLowBattShow) {
	        mPopupLowBattShow =true;
    	    AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(R.string.low_batt_msg);
            builder.setPositiveButton(android.R.string.ok,new
                    DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Confirming and cancelling act the same way: other screens are told to close,
                    // this activity finishes, and the guard is cleared.
                    VRIntent.sendDestroyBroadcast(ActivityVoiceSingleShare.this);
                    finish();
                    mPopupLowBattShow = false;
                }
            });
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    VRIntent.sendDestroyBroadcast(ActivityVoiceSingleShare.this);
                    finish();
                    mPopupLowBattShow = false;
                }
            });
            mLowBtteryPopup =  builder.create();
            mLowBtteryPopup.show();
    	}    	
    }
	
    /**
     * Battery broadcasts can arrive often, so checkLowBattery may run many times. The
     * mPopupLowBattShow guard keeps it to one dialog.
     */
    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
    		if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            	checkLowBattery();
		    } else if (action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")) {
		        finish();
		    }
    	}
    };
    
    private void registerStatusReceiver() {
        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
        // Only broadcasts from senders holding the given permission are delivered. The null
        // scheduler runs onReceive on the main thread.
        registerReceiver(mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
    }

    public void unRegisterStatusReceiver() {
        // The field is final and set at construction, so this check always passes and the receiver
        // is always unregistered.
        if (mStatusReceiver != null) {
            unregisterReceiver(mStatusReceiver);
        }
    }
   
    private void registerMediaChangeReceiver() {
        Log.d("ActivityVoiceSingleShare", "registerMediaChangeReceiver E");
        // Any reported change to the external audio table clears VRUtil's delete-id list and
        // closes the screen, so a stale list is never shown. The observer runs on
        // mObserverHandler, created on the activity's thread.
        ContentObserver observer = new ContentObserver(mObserverHandler) {
            public void onChange(boolean selfChange) {
                Log.d("ActivityVoiceSingleShare", "registerMediaChangeReceiver - onChange");

                VRUtil.destroyDeletIdList();
                finish();
            }
        };

        Uri uriAudio = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
        ContentResolver cr = mContext.getContentResolver();
        mObserver = observer;
        // With notifyForDescendants false, changes reported only on descendant URIs do not trigger
        // the observer.
        cr.registerContentObserver(uriAudio, false, mObserver);
    }

    private void unRegisterMediaChangeReceiver() {
        final ContentResolver cr = mContext.getContentResolver();
        Log.d("ActivityVoiceSingleShare", "unRgisterMediaChangeReceiver; mObserver =  " + mObserver);
        // mObserver is set in onCreate, so this normally unregisters the observer registered
        // there.
        if (mObserver != null) {
            cr.unregisterContentObserver(mObserver);
        }
    }

}
