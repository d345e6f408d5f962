/*
 * Lets the user choose between phone storage and the memory card as the save location, shown as a
 * two-row radio list. onResume rebuilds the list from the current VRSettings value and the live
 * mount state, and a click writes the choice back to VRSettings. A status receiver lives from
 * onCreate to onDestroy and handles low battery and a finish broadcast. A storage listener lives
 * only between onResume and onPause, and any unmount, removal or mount event closes the screen.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.touchwiz.widget.TwRadioButton;

import java.io.IOException;
import java.util.ArrayList;

public class ActivityStorage extends ListActivity
{    
    /**
     * Set only when a low-battery dialog is created; onDestroy dismisses it if it is still showing
     * so the window does not outlive the activity.
     */
    private static String TAG = "ActivityStorage";
    private BroadcastReceiver mSDCardMountCheckReceiver = null;
	private AlertDialog mLowBtteryPopup = null;
	/**
	 * Guards against stacking dialogs, because ACTION_BATTERY_CHANGED can arrive many times while
	 * one popup is already up.
	 */
	private boolean mPopupLowBattShow = false;
    
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState); 
        // Registered before the layout is set and kept until onDestroy, so battery and finish
        // events are handled even while paused.
        registerStatusReceiver();
        setContentView(R.layout.storage);
    }
    
	@Override
    protected void onResume() {
        super.onResume();
        // Rebuilt on every resume so the checked row and the disabled card row match the setting
        // and mount state after returning from elsewhere.
        listBinding();
        registerExternalStorageListener();
    }
	
	@Override
	protected void onPause() {
		unRegisterExternalStorageListener();
		super.onPause();
	}
	
	@Override
	public void onDestroy()
	{		
		if(mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
			mLowBtteryPopup.dismiss();
		}
		super.onDestroy();
		// Unregistering after super.onDestroy still works because the activity's Context stays
		// usable during this callback.
		unRegisterStatusReceiver();
	}

	/**
	 * Row 0 is the phone and row 1 is the card. The card flag is the negation of the phone flag,
	 * so exactly one row starts checked.
	 */
	public void listBinding()
	{
		String strPhone = getString(R.string.Phone);
		String strCard = getString(R.string.Memory_card);
		
		ArrayList<CheckListItem> item = new ArrayList<CheckListItem>();
		item.add(new CheckListItem(strPhone, VRSettings.getVRSettings(this).getInternalStorageSelected()));
		item.add(new CheckListItem(strCard, !VRSettings.getVRSettings(this).getInternalStorageSelected()));
		
        CheckListAdapter adapter = new CheckListAdapter(this, R.layout.vr_list_row_radiobtn, item);
        setListAdapter(adapter);
        
	}
	
	/**
	 * Row 0 closes the screen at once. Row 1 closes it only if the card is mounted; otherwise
	 * position is forced to 0 and the screen stays open. For example, tapping the card row with no
	 * card stores internal=true and leaves the list up.
	 */
	public void onListItemClick(ListView listView, View view, int position, long id) {
				
		if(position == 0){
			finish();
		}else {
			if(isExternalSDcardEnable()) {
				finish();
			}else {
				// card not available: fall back to phone storage
				position = 0;
			}
		}				
		VRSettings.getVRSettings(this).setInternalStorageSelected(position == 0);
	}
	
	/**
	 * Only MEDIA_MOUNTED counts, so a read-only or checking card state returns false.
	 */
	private boolean isExternalSDcardEnable(){
	    String state = Environment.getExternalStorageState();
	    if(state.equals(Environment.MEDIA_MOUNTED))
	        return true;
	    else
	        return false;
	}
	
	/**
	 * An IOException from VRUtil.batteryCheck is only printed, and no popup is shown in that case.
	 */
	public void checkLowBattery()
	{
   		 try{
			if(VRUtil.batteryCheck() == false) {
				popupLowBattery(this);
				}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Both OK and cancel send the destroy broadcast, finish, and clear the flag, so the flag
	 * resets only when the dialog is closed by the user.
	 */
	private void popupLowBattery(Activity activity) {
    	if(!mPopupLowBattShow) {
    		mPopupLowBattShow = true;
		    AlertDialog.Builder popup = new AlertDialog.Builder(this);
	        popup.setMessage(R.string.low_batt_msg);
	        popup.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
	            public void onClick(DialogInterface dialog, int which) {
	                VRIntent.sendDestroyBroadcast(ActivityStorage.this);
	            	finish(); 
	            	mPopupLowBattShow = false;
	            }
	        });
	        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
                public void onCancel(DialogInterface dialog) {
                	VRIntent.sendDestroyBroadcast(ActivityStorage.this);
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
		// ACTION_BATTERY_CHANGED is sticky, so registering can deliver the current battery state
		// straight away and run checkLowBattery during onCreate.
		intentFilter.addAction(android.content.Intent.ACTION_BATTERY_CHANGED);
		intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
        // Senders must hold RECORDER_CALLBACK_PERMISSION for their broadcasts to reach this
        // receiver.
        registerReceiver(mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
	}
	
	public void unRegisterStatusReceiver()
	{
		if(mStatusReceiver != null) {
        		unregisterReceiver(mStatusReceiver);
        	}
	}
	
	private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
		    String action = intent.getAction();
		    if(action.equals(android.content.Intent.ACTION_BATTERY_CHANGED)) {		    
		    	checkLowBattery();
			} else if(action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH")){
				ActivityStorage.this.finish();
			}
		}
	};
	
	/**
	 * Holds one row's label and whether its radio button starts checked; the values are fixed once
	 * built.
	 */
	class CheckListItem{
		private String text;
		private boolean check;
		
		public CheckListItem(String _text, boolean _check) {
			this.text = _text;
			this.check = _check;
		}
		
		public String getText(){
			return text;
		}
		
		public boolean getCheckBox(){
			return check;
		}
	}
	
	private class CheckListAdapter extends ArrayAdapter<CheckListItem> {
		
		private ArrayList<CheckListItem> items;
		
		public CheckListAdapter(Context context, int textViewResourceId, ArrayList<CheckListItem> items){
			super(context, textViewResourceId, items);
			this.items = items;
		}
		
		/**
		 * convertView may be a recycled row, so the checked state is set explicitly on every call
		 * rather than left from an earlier row.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			View v = convertView;
			if(v == null){
				LayoutInflater vi =(LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				v = vi.inflate(R.layout.vr_list_row_radiobtn, null);
			}
			
			CheckListItem item = items.get(position);
			
			TextView text = v.findViewById(R.id.item);
			TwRadioButton check = v.findViewById(R.id.radiobtn);
			
			text.setText(item.getText());
			
			// second row is the memory card; disable it when no card is mounted
			if(position == 1){
				if(isExternalSDcardEnable()){
					text.setEnabled(true);
					check.setEnabled(true);
					v.setEnabled(true);
				}else{
					// system color resource for disabled text
					text.setTextColor(getResources().getColor(android.R.color.darker_gray));
					check.setButtonDrawable(R.drawable.btn_radio_off);
					text.setEnabled(false);
					check.setEnabled(false);
					v.setEnabled(false);
				}
			}
			
			if(item.getCheckBox()){
				check.setChecked(true);
			}else{
				check.setChecked(false);
			}

			return v;
		}		
	
	}
	
	private void registerExternalStorageListener()
	{
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file: data URI, and a filter without a matching data scheme
		// would not receive them.
		iFilter.addDataScheme("file");
		
		// A new receiver is built on every resume; onPause unregisters it and clears the field.
		mSDCardMountCheckReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) 
					|| intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) 
					|| intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) {
				Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
				
				// Removal forces phone storage before closing, so a saved card choice cannot
				// outlive the card.
				VRSettings.getVRSettings(ActivityStorage.this).setInternalStorageSelected(true);
				
					VRIntent.sendDestroyBroadcast(ActivityStorage.this);
					finish();
			} else if(intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) {
				Log.v(TAG, "mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
				String app = context.getString(R.string.app_name);
	            String str = context.getString(R.string.sd_card_inserted_app_destroy, app);	            
	            Toast.makeText(ActivityStorage.this, str, Toast.LENGTH_SHORT).show();
	            
	            VRIntent.sendDestroyBroadcast(ActivityStorage.this);
				finish();
			}
		}
	};
		registerReceiver(mSDCardMountCheckReceiver, iFilter);
	}
	
	private void unRegisterExternalStorageListener()
	{
		if(mSDCardMountCheckReceiver != null) {
		    unregisterReceiver(mSDCardMountCheckReceiver);
		    // Clearing the field makes a second unregister call a no-op instead of an error on an
		    // unregistered receiver.
		    mSDCardMountCheckReceiver = null;
		}
	}   
}
