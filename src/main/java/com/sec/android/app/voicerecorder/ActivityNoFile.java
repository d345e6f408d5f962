/*
 * Shows a "no files" screen with a single record button and reports the user's choice to the
 * caller through activity result codes: 12 to record, 1 on Back, RESULT_CANCELED on pause. onPause
 * also finishes the screen, so it never stays in the background. The layout follows orientation
 * and is rebuilt on configuration changes, with initView re-binding the button each time. Like
 * ActivityDefaultName, a status receiver handles battery and finish broadcasts for the whole
 * lifetime, and a storage receiver registered only while resumed closes the app when storage is
 * mounted or removed.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;

public class ActivityNoFile extends Activity implements View.OnClickListener, View.OnTouchListener
{
	private 		final String TAG = "ActivityNoFile";
	private 		VRButton mRecordButton;
	private BroadcastReceiver mSDCardCheckReceiver = null;
	private AlertDialog mLowBtteryPopup = null;


	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		Log.v(TAG,"onCreate");

		registerStatusReceiver();
		
		// The layout is picked once here from the current orientation; later changes go through
		// onConfigurationChanged.
		if(VRUtil.isLandscape(this))
		{
			setContentView(R.layout.voice_clip_nofile_base_land);
		} else
		{
			setContentView(R.layout.voice_clip_nofile_base);
		}
        
        // Needs the layout set above, since it looks up views in it.
        initView();
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume()
	{
		registerExternalStorageListener();
		
		super.onResume();
	}

	@Override
	protected void onPause() 
	{
		
		unRegisterExternalStorageListener();
		// Leaving the foreground always ends this screen, so the caller sees it as cancelled.
		setResult(RESULT_CANCELED, new Intent(this, ActivityVoiceClip.class));

		finish();
		
		super.onPause();
	}
	
	@Override
    public void onDestroy() 
	{
		// Dismisses the low-battery dialog so it does not outlive the window.
		if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing()) {
			mLowBtteryPopup.dismiss();
		}
		super.onDestroy();

		Log.v(TAG,"onDestroy");
		
		unRegisterStatusReceiver();
    }
	
	public void initView()
	{
		((TextView)findViewById(R.id.no_file_text)).setText(R.string.vr_no_files);
		mRecordButton = findViewById(R.id.RecBT_nofile);
		// The button view is replaced whenever the layout is set, so text, image and both
		// listeners must be bound again each time.
		mRecordButton.setImageAndText(R.drawable.voice_rec_control_rec, R.string.record);
		mRecordButton.setOnTouchListener(this);
		mRecordButton.setOnClickListener(this);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent event)
	{
		Log.v(TAG, "onTouch");
        
		switch (event.getAction())
		{
		case MotionEvent.ACTION_DOWN:
			// Touch down and up both set the same record image.
			if (v.getId() == mRecordButton.getId())
			{
				mRecordButton.setImageResource(R.drawable.voice_rec_control_rec);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (v.getId() == mRecordButton.getId())
			{
				mRecordButton.setImageResource(R.drawable.voice_rec_control_rec);
			}
			break;
		}
		
		// Returning false lets the click still reach onClick.
		return false;
	}
	
	@Override
	public void onClick(View view)
	{
		Log.v(TAG, "onClick");

		if (view.getId() == mRecordButton.getId())
		{
			// Result code 12: go to recording
			setResult(12, new Intent(this, ActivityVoiceClip.class));
			finish();
		}
	}
	
	@Override
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);

		// Setting a new layout replaces every view, which is why initView runs again below to
		// point mRecordButton at the new button.
		if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE)
		{
			setContentView(R.layout.voice_clip_nofile_base_land);
		}
		else
		{
			setContentView(R.layout.voice_clip_nofile_base);
		}
		
		initView();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) 
	{
		boolean ret = false;
		
		switch (keyCode) 
		{
		case KeyEvent.KEYCODE_BACK:
			{
				Log.v(TAG, "onKeyDown() - back key press. NO FILE mode");
				// Result code 1: exit the app
		        setResult(1, new Intent(this, ActivityVoiceClip.class));
		        finish();
				ret = true;
			}
			break;
		default:
			ret = super.onKeyDown(keyCode, event);
		}
		
		return ret;
	}
	
	@Override
	public boolean onPrepareOptionsMenu (Menu menu)
	{
		Log.v(TAG, "onPrepareOptionsMenu");
		
		
		// This runs each time the menu opens, so the earlier inflation in group 0 is removed first
		// to avoid duplicate items.
		menu.removeGroup(0);
		MenuInflater mi = getMenuInflater();
	    mi.inflate(R.menu.voice_recorder_menu, menu);
		 
		return super.onPrepareOptionsMenu(menu);
	}
	
	@Override
	public boolean onOptionsItemSelected (MenuItem item)
	{
		Log.v(TAG, "onOptionsItemSelected");
		boolean ret = false;
		
		switch(item.getItemId())
		{
			case R.id.settings:
				// Settings opens on top without finishing, though onPause will then finish this
				// screen.
				startActivity(new Intent(this, ActivitySetting.class));
				ret = true;
				break;

			default:
				ret = false;
				break;
		}
		return ret;
	}
	
	private void registerExternalStorageListener() 
	{
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// Media broadcasts carry a file-scheme URI, so without the scheme the filter would not
		// match.
		iFilter.addDataScheme("file");

		mSDCardCheckReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) 
				{
					Log.v("ActivityNoFile","mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
					// Any removal switches to internal storage, tells the app to close, and
					// finishes this screen.
					VRSettings.getVRSettings(ActivityNoFile.this).setInternalStorageSelected(true);
					VRIntent.sendDestroyBroadcast(ActivityNoFile.this);
					finish();
				}
				else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) 
				{
					Log.v("ActivityNoFile","mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
									
					String app_name = context.getString(R.string.app_name);
					String str = context.getString(R.string.sd_card_inserted_app_destroy, app_name);
					
					Toast.makeText(ActivityNoFile.this, str, Toast.LENGTH_SHORT).show();
					VRIntent.sendDestroyBroadcast(ActivityNoFile.this);
					finish();
				}
			}
		};

		registerReceiver(mSDCardCheckReceiver, iFilter);
	}
	
	private void unRegisterExternalStorageListener() 
	{
		if (mSDCardCheckReceiver != null) 
		{
			unregisterReceiver(mSDCardCheckReceiver);
			// Nulled so a second unregister is skipped.
			mSDCardCheckReceiver = null;
		}
	}
	
	public void checkLowBattery()
	{
		try 
		{	
			// A false check opens the dialog; an IOException is only printed.
			if(VRUtil.batteryCheck() == false)
			{
				popupLowBattery(this);
			}
		}
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	/**
	 * Stops repeated battery broadcasts from stacking dialogs; reset when the dialog is confirmed
	 * or cancelled.
	 */
	private boolean						mPopupLowBattShow = false;
	private void popupLowBattery(Activity activity) 
	{
		if(!mPopupLowBattShow)
		{
			mPopupLowBattShow = true;
		    
			AlertDialog.Builder popup = new AlertDialog.Builder(this);
			popup.setMessage(R.string.low_batt_msg);
			popup.setPositiveButton(android.R.string.ok,
				    new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
					    	VRIntent.sendDestroyBroadcast(ActivityNoFile.this);
						  finish();
						  mPopupLowBattShow = false;
						}
					});
			popup.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					  public void onCancel(DialogInterface dialog)
					  {
						  VRIntent.sendDestroyBroadcast(ActivityNoFile.this);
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
        //Action used to receive battery status  
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);

        intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
        // Only senders holding the recorder callback permission can deliver here; the receiver is
        // removed in onDestroy.
        registerReceiver(mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);
    }
    
    public void unRegisterStatusReceiver()
    {
            if(mStatusReceiver != null)
            {
                unregisterReceiver(mStatusReceiver);
            }
    }
    
    private final BroadcastReceiver mStatusReceiver = new BroadcastReceiver() 
	{  
        @Override  
		public void onReceive(Context context, Intent intent) 
		{
        	String action = intent.getAction();  

            if (action.equals(Intent.ACTION_BATTERY_CHANGED) == true)
            {
            	checkLowBattery();
            }
            else if( action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH"))
            {
            	finish();
            }
           
        }  
    };

}
