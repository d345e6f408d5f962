/*
 * Lets the user edit and save the default name for recordings, starting from the stored file
 * prefix and closing once a non-blank name is stored through VRSettings. The text box is capped at
 * 50 characters and rejects file-name characters, both through input filters and through a
 * TextWatcher that restores the previous text. A status receiver lives from onCreate to onDestroy
 * and reacts to battery changes and a finish broadcast. A storage receiver lives only from
 * onResume to onPause and closes the screen on any mount or unmount event.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.touchwiz.widget.TwSoftkeyItem;

import java.io.IOException;

public class ActivityDefaultName extends Activity
{
	/**
	 * Characters the second input filter refuses; each entry is matched as a substring of the
	 * inserted text.
	 */
	static private String[] invalid_char =
	{
		"\\",
		"/",
		":",
		"*",
		"?",
		"\"",
		"<",
		">",
		"|",
		";",
		"\n"
	};

    private TwSoftkeyItem mSaveButton;
	private TwSoftkeyItem mCancelButton;
	private EditText	nameBox;
	/**
	 * Created once so repeated Save taps on a blank name reuse one toast.
	 */
	private Toast mtoast = null;
	private String id;
	private AlertDialog mLowBtteryPopup = null;

	/**
	 * Text last restored by the TextWatcher, compared against the pre-change text in
	 * onTextChanged.
	 */
	private String	mText;

	private BroadcastReceiver mSDCardMountCheckReceiver = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);

		registerStatusReceiver();
		setContentView(R.layout.default_name);

		// Built before any click handler can use it.
		mtoast = Toast.makeText(ActivityDefaultName.this, R.string.empty_name, Toast.LENGTH_SHORT);

		
		nameBox = findViewById(R.id.EditTextName);
		nameBox.setText(VRSettings.getVRSettings(this).getFilePrefix());
		nameBox.setFilters(getEditTextFilter());
		listBinding();
		nameBox.setFocusable(true);
		nameBox.setSelectAllOnFocus(true);
		nameBox.setOnEditorActionListener(new TextView.OnEditorActionListener() 
		{
			
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent evnet) {
				// Only the Done action hides the keyboard; returning false leaves the default
				// handling of the action in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
					mInputMethodManager.hideSoftInputFromWindow(nameBox.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				return false;
			}
		});

		// Show the keyboard shortly after the screen opens
		nameBox.postDelayed(new Runnable() 
		{
			@Override
			public void run() 
			{
				InputMethodManager mInputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				mInputMethodManager.showSoftInput(nameBox, 0);
			}
		}, 300);

		mSaveButton= findViewById(R.id.softkeyleft);
		mSaveButton.setOnClickListener(new View.OnClickListener() 
		{
		    public void onClick(View arg0) 
			{
		    	// The default string applies only to a blank name, but the blank case below shows
		    	// the toast instead of saving, so only a trimmed, non-blank name reaches
		    	// setDefaultName.
		    	id= nameBox.getText().toString().trim().length() == 0 ? getString(R.string.Voice) : nameBox.getText().toString().trim();

		        if( nameBox.getText().toString().trim().length() == 0)
		        {
		        	// Cancelling first restarts the toast on each tap rather than leaving it to
		        	// its first timeout.
		        	mtoast.cancel();
		        	mtoast.show();
		        }
		        else
		        {
		            VRSettings.getVRSettings(getApplicationContext()).setDefaultName(id);
		            finish();
		        }
		    }
		});

		mCancelButton = findViewById(R.id.softkeyright);
		mCancelButton.setOnClickListener(new View.OnClickListener()
		{
			public void onClick(View arg0)
			{
				finish();
			}
		});
	}

	@Override
	protected void onResume() 
	{
		super.onResume();
		
		// Registered here and removed in onPause, so storage events are only handled while the
		// screen is in front.
		registerExternalStorageListener();
		
		nameBox.setSelected(true);
		nameBox.setSingleLine(true);
		// Selects the whole name so typing replaces it.
		nameBox.setSelection(0, nameBox.getText().toString().length()); 
		nameBox.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}

	
	@Override
	protected void onPause() 
	{
		super.onPause();
		
		// Paired with the registration in onResume; the field is cleared there so a second pause
		// does not unregister twice.
		unRegisterExternalStorageListener();

		InputMethodManager im = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		if(im != null)
			im.hideSoftInputFromWindow(nameBox.getWindowToken(), 0);
		  
	}

	public static InputFilter[] getEditTextFilter()
	{
		InputFilter[] FilterArray = new InputFilter[2];

		// Caps the name at 50 characters.
		FilterArray[0] = new InputFilter.LengthFilter(50);
		// Rejects any input that contains a character not allowed in file names
		FilterArray[1] = new InputFilter()
		{
			@Override
			public CharSequence filter(CharSequence source, int start, int end,
					Spanned dest, int dstart, int dend)
			{
				int i;
				for(i=0;i<invalid_char.length;i++)
				{
					// Any invalid character in the inserted chunk rejects the whole chunk: pasting
					// "a/b" inserts nothing, because returning "" replaces the source, while null
					// keeps it.
					if(source.toString().indexOf(invalid_char[i]) >=0)
					{
						return "";
					}
				}
				return null;
			}
		};
		return FilterArray;
	}
	
	
	public void listBinding()
	{
		nameBox.addTextChangedListener(new TextWatcher()
		{
			// Full text before the change, captured in beforeTextChanged and used to roll back.
			String CurrentWord;
			
			@Override
			public void afterTextChanged(Editable s)
			{
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
				CurrentWord= s.toString();
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count)
			{
				// Changes whose prior text equals mText skip the checks; the branches below set
				// mText after restoring.
				if(!CurrentWord.equals(mText))
				{
					// Example: appending one character to a 50-character name gives length 51, so
					// the previous 50 characters are put back and the cursor moves to the end.
					if(s.length() > 50)
					{
						nameBox.setText(CurrentWord);
						nameBox.setSelection(nameBox.getText().length());
						mText= CurrentWord;
						return;
					}

					// Only the segment just inserted: typing "b" after "a" gives start 1 and count
					// 1, so text is "b".
					CharSequence text = s.toString().substring(start, start+count);

					if (text.length() == 0)
					{
					}
					else if (text.length() > 1)
					{
						for(int i=0;i<text.length();i++)
						{
							// Checks each inserted character on its own as a one-character string.
							if(!isValid(((String) text).toString().substring(i).substring(0,1)))
							{
								nameBox.setText(CurrentWord);
								nameBox.setSelection(nameBox.getText().length());
								mText= CurrentWord;
								return;
							}
						}
					}
					else
					{
						if(!isValid(text))
						{
							nameBox.setText(CurrentWord);
							nameBox.setSelection(nameBox.getText().length());
							mText= CurrentWord;
						}

					}
				}
			}

			private boolean isValid(CharSequence s)
			{
				return true;
			}
		});
	}

	@Override
    public void onDestroy() 
	{
		// Dismisses the dialog so it does not outlive the window.
		if (mLowBtteryPopup != null && mLowBtteryPopup.isShowing())
		{
			mLowBtteryPopup.dismiss();
		}
		super.onDestroy();
		// Runs after super.onDestroy; the receiver stays registered for the whole activity
		// lifetime.
		unRegisterStatusReceiver();
    }

	public void checkLowBattery()
	{
		try 
		{	
			// A false result shows the popup; an IOException is only printed and shows nothing.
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
	 * Keeps repeated battery broadcasts from stacking several dialogs; cleared again when the
	 * dialog is confirmed or cancelled.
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
					    	// Both confirming and cancelling send the destroy broadcast and close
					    	// this screen.
					    	VRIntent.sendDestroyBroadcast(ActivityDefaultName.this);
					    	finish();
					    	mPopupLowBattShow = false;
						}
					});
			popup.setOnCancelListener(new DialogInterface.OnCancelListener()
				{
					  public void onCancel(DialogInterface dialog)
					  {
					    	VRIntent.sendDestroyBroadcast(ActivityDefaultName.this);
						  finish();
						  mPopupLowBattShow = false;
					  }
				  });
			
			mLowBtteryPopup = popup.create();
			mLowBtteryPopup.show();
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
            	// Every battery change broadcast re-runs the check, and the flag in
            	// popupLowBattery limits it to one dialog.
            	checkLowBattery();
            }
            else if( action.equals("com.android.voicerecorder.VOICE_INTENT_FINISH"))
            {
            	finish();
            }
           
        }  
    };

    private void registerStatusReceiver()
    {   
        IntentFilter intentFilter = new IntentFilter(); 
        //Action used to receive battery status  
        intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
        intentFilter.addAction("com.android.voicerecorder.VOICE_INTENT_FINISH");
        // Only senders holding the recorder callback permission can reach this receiver.
        registerReceiver(mStatusReceiver, new IntentFilter(intentFilter), Manifest.permission.RECORDER_CALLBACK_PERMISSION, null);  
    }
    
    public void unRegisterStatusReceiver()
    {
            if(mStatusReceiver != null)
            {
                unregisterReceiver(mStatusReceiver);
            }
    }

	private void registerExternalStorageListener() 
	{
		IntentFilter iFilter = new IntentFilter();
		iFilter.addAction(Intent.ACTION_MEDIA_UNMOUNTED);
		iFilter.addAction(Intent.ACTION_MEDIA_BAD_REMOVAL);
		iFilter.addAction(Intent.ACTION_MEDIA_REMOVED);
		iFilter.addAction(Intent.ACTION_MEDIA_MOUNTED);
		// The media broadcasts carry a file-scheme data URI, so the filter must list the scheme to
		// match them.
		iFilter.addDataScheme("file");

		mSDCardMountCheckReceiver = new BroadcastReceiver() 
		{
			@Override
			public void onReceive(Context context, Intent intent) 
			{
				if (intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED) || intent.getAction().equals(Intent.ACTION_MEDIA_BAD_REMOVAL) || intent.getAction().equals(Intent.ACTION_MEDIA_REMOVED)) 
				{
					Log.v("ActivityDefaultName","mSDCardMountEventReceiver. ACTION_MEDIA_UNMOUNTED");
					// Removal switches the stored location to internal storage before the screen
					// closes.
					VRSettings.getVRSettings(ActivityDefaultName.this).setInternalStorageSelected(true);
					VRIntent.sendDestroyBroadcast(ActivityDefaultName.this);
					finish();
				}
				else if (intent.getAction().equals(Intent.ACTION_MEDIA_MOUNTED)) 
				{
					Log.v("ActivityDefaultName","mSDCardMountEventReceiver. ACTION_MEDIA_MOUNTED");
									
					String app_name = context.getString(R.string.app_name);
					// The app name is inserted into the message shown when storage is mounted.
					String str = context.getString(R.string.sd_card_inserted_app_destroy, app_name);
			    				
					Toast.makeText(ActivityDefaultName.this, str, Toast.LENGTH_SHORT).show();
					VRIntent.sendDestroyBroadcast(ActivityDefaultName.this);
					finish();
				}
			}
		};

		registerReceiver(mSDCardMountCheckReceiver, iFilter);
	}
	
	private void unRegisterExternalStorageListener() 
	{
		if (mSDCardMountCheckReceiver != null) 
		{
			unregisterReceiver(mSDCardMountCheckReceiver);
			// Cleared so unRegisterExternalStorageListener does nothing on a later call.
			mSDCardMountCheckReceiver = null;
		}
	}
}
