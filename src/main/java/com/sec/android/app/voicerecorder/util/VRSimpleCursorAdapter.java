/*
 * Binds rows of a media-store audio cursor into list rows that show the title, the modification
 * date and the duration, and shapes each row by a list type fixed at construction. Type 1 shows
 * playback state from the hosting VoiceListActivity's player. Types 2 and 5 show a checkbox and
 * type 4 a radio button tied to a single-pick screen (share or upload/download). Every row made
 * in newView registers the adapter as its hover-popup listener, and the popup shows the full title
 * when the row's title is ellipsized.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.provider.MediaStore.Audio.Media;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HoverPopupWindow;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.VoiceListActivity;
import com.sec.android.app.voicerecorder.VoiceListOptionShareSingleActivity;
import com.sec.android.app.voicerecorder.VoiceListOptionUpDownSingleActivity;
import com.sec.android.touchwiz.widget.TwCheckBox;

import java.text.DateFormat;
import java.util.ArrayList;

public class VRSimpleCursorAdapter extends SimpleCursorAdapter implements HoverPopupWindow.HoverPopupListener {
	private VoiceListActivity mVoiceClip;
	private Context mVoiceSingleShare;

	private String TAG = "VRSimpleCursorAdapter";

	private LayoutInflater li = null;

	/**
	 * Selects which per-row controls bindView fills in; set only by the constructor.
	 */
	private int mListType = -1;
	private Context mContext = null;
	public long mSelectedItem = -1;
	/**
	 * When false, rows whose MIME type is audio/3gpp or audio/mp4 are drawn disabled in list types
	 * 1, 2 and 5.
	 */
	private boolean mIs3GPPEnabled = true;
	private boolean mIsAllEnabled = true;
	/**
	 * Ids of checked rows for list types 2 and 5; it must be set through setCheckedIdArrayList
	 * before such rows are bound, since bindView calls contains on it directly.
	 */
	private ArrayList<Long> mCheckedIdArrayList;
	public boolean mIsOnlineFilesPresent = false;
	public boolean mIsLocalFilesPresent = false;
	
	public VRSimpleCursorAdapter(Context context, int layout, int listType, Cursor c, String[] from, int[] to) {
		super(context, layout, c, from, to);
		mListType = listType;
		mContext = context;
	}
	
	public VRSimpleCursorAdapter(Context context, int layout, int listType, Cursor c, String[] from, int[] to, int flag) {
		super(context, layout, c, from, to, flag);
		mListType = listType;
		mContext = context;
	}
	
	/**
	 * The host is recast on every bind, so the context must be a VoiceListActivity for type 1 and
	 * a single-pick screen (share or upload/download) for type 4.
	 */
	public void bindView(View view, Context context, Cursor cursor) {
		if(mListType == VRUtil.LIST_TYPE_ALL) {             
			mVoiceClip = (VoiceListActivity)context;
		} else if(mListType == VRUtil.LIST_TYPE_SINGLE_SHARE) {
			mVoiceSingleShare = context;
		}

		if (cursor == null) {
			VRLog.E(TAG, "bindview : cursor is null");
		} else {
			long duration = 0, dateadd = 0, time = 0;
			String name = null;
			String mime_type = null;
			// If the cursor is not on a valid row, binding stops and the view keeps whatever it
			// showed before.
			try {
			duration = cursor.getLong(cursor.getColumnIndex(Media.DURATION));
			name = cursor.getString(cursor.getColumnIndex(Media.TITLE));
			dateadd = cursor.getLong(cursor.getColumnIndex(Media.DATE_MODIFIED));
			// The row's _ID is held in time and serves as the row's identity for the player check,
			// the checkbox tag and the radio tag.
			time = cursor.getLong(cursor.getColumnIndex(Media._ID));
			mime_type = cursor.getString(cursor.getColumnIndex(Media.MIME_TYPE));
			} catch (CursorIndexOutOfBoundsException e) {
				e.printStackTrace();
				return;
			}

			TextView top = view.findViewById(R.id.topLabel);
			top.setText(name + "  ");
			HoverPopupWindow.of(top).setHoverPopupType(0);
			
			TextView bottom = view.findViewById(R.id.bottomLabel);
			// DATE_MODIFIED holds seconds; getDateFormatByFormatSetting scales it to milliseconds.
			bottom.setText( getDateFormatByFormatSetting(dateadd) );

			// duration
			TextView duration_text = view.findViewById(R.id.bottomRightLabel);
			duration_text.setText(stringForTime(duration));
			TextView _playIcon = view.findViewById(R.id.playLabel);

			
			TwCheckBox chk_button = view.findViewById(R.id.listrow_checkbox_item_checkbox);
			if (mListType == VRUtil.LIST_TYPE_ALL) {
				// The title is highlighted only when a player exists, is on this row's id and is
				// either playing or paused.
				if (mVoiceClip.getPlayer() != null && ( mVoiceClip.getPlayer().getCurrentPlayingId() == time) &&
						( mVoiceClip.getPlayer().isPlaying() || mVoiceClip.getPlayer().isPaused()) ) {
					top.setSelected(true);
					
					if (mVoiceClip.getPlayer().isPlaying()) {
						_playIcon.setVisibility(View.VISIBLE);
						_playIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_rec_indicate_play, 0);
						_playIcon.setText(view.getResources().getString(R.string.playing));
					} else {
						// A paused row hides its indicator when no trim is running and
						// VoiceListActivity.isFirst is set; otherwise it shows the pause icon and
						// text.
						if (!mVoiceClip.isTrimming() && (VoiceListActivity.isFirst))
							_playIcon.setVisibility(View.GONE);
						else {
							_playIcon.setVisibility(View.VISIBLE);
							_playIcon.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.voice_rec_indicate_pause, 0);
							_playIcon.setText(view.getResources().getString(R.string.pause));
						}
					}
				} else {
					if (_playIcon != null)
						_playIcon.setVisibility(View.GONE);
					top.setSelected(false);
				}

				// Rows are recycled, so every branch sets each enabled flag explicitly instead of
				// relying on the view's earlier state. 3GPP and MP4 rows are disabled while
				// mIs3GPPEnabled is false, and a running trim disables every row.
				if (!mIs3GPPEnabled && (mime_type.equals("audio/3gpp") || mime_type.equals("audio/mp4"))) {
					view.setEnabled(false);
					top.setEnabled(false);
					bottom.setEnabled(false);
					duration_text.setEnabled(false);
				} else {
					if (mVoiceClip.isTrimming()) {
						view.setEnabled(false);
						top.setEnabled(false);
						bottom.setEnabled(false);
						duration_text.setEnabled(false);
					} else {
						top.setEnabled(true);
						bottom.setEnabled(true);
						duration_text.setEnabled(true);
						view.setEnabled(true);
					}
				}
			} else if((mListType == VRUtil.LIST_TYPE_DELETE) || (mListType == VRUtil.LIST_TYPE_MULTI_SHARE)) {
				chk_button.setTag(time);
				chk_button.setVisibility(View.VISIBLE);

				if(!mIs3GPPEnabled) {
					if(mime_type.equals("audio/3gpp") || mime_type.equals("audio/mp4")) {
						chk_button.setEnabled(false);
						view.setEnabled(false);
						top.setEnabled(false);
						bottom.setEnabled(false);
						duration_text.setEnabled(false);
					} else {
						top.setEnabled(true);
						bottom.setEnabled(true);
						duration_text.setEnabled(true);
						chk_button.setEnabled(true);
						view.setEnabled(true);
					}
				} else {
					top.setEnabled(true);
					bottom.setEnabled(true);
					duration_text.setEnabled(true);
					chk_button.setEnabled(true);
					view.setEnabled(true);
				}

				// The checked state is recomputed from the id list on every bind, so a recycled
				// row never keeps another row's check.
				chk_button.setChecked(mCheckedIdArrayList.contains(time));
            } else if(mListType == VRUtil.LIST_TYPE_SINGLE_SHARE) {
            	RadioButton radio_button = view.findViewById(R.id.radioBtn);
				radio_button.setTag(time);
				radio_button.setVisibility(View.VISIBLE);

				// Both branches give the same result: the radio is checked exactly when the row id
				// equals the share screen's current id.
				if(radio_button.isChecked()) {
			        if (getSingleCurrentId() == time) { 
			        	radio_button.setChecked(true);
	    			} else {
	    				radio_button.setChecked(false);
	    			}
	            } else if(getSingleCurrentId() == time) { 
	            	radio_button.setChecked(true);
	            } else {
	            	radio_button.setChecked(false);
	            }
            } else if(mListType == VRUtil.LIST_TYPE_RENAME) {
            	bottom.setEnabled(true);
            }
		}
	}
	

	/**
	 * Every new row gets a hover popup with this adapter as its listener. The inflater is created
	 * once here so that onSetContentView can use it.
	 */
	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		View v = super.newView(context, cursor, parent);
		HoverPopupWindow.of(v).setHoverPopupType(3);

		HoverPopupWindow hover = VRUtil.getHoverPopupWindowByToolType(v, true);
		if(li == null) {
			li = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		}
		hover.setHoverPopupListener(this);
		return v;
	}

	/**
	 * Drops sub-second remainders and shows hours only when they are non-zero: 3,725,000 ms gives
	 * 1:02:05, while 65,000 ms gives 01:05.
	 */
	private String stringForTime(long millis) {
        long totalSeconds = millis / 1000;

        long seconds = totalSeconds % 60;    // num secs 
        long minutes = (totalSeconds / 60) % 60; // leftover num mins  
        long hours = totalSeconds / 3600;    // num hours

        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds).toString();
        } else {
            return String.format("%02d:%02d", minutes, seconds).toString();
        }
    }
    
	/**
	 * Uses the device's date format setting; the argument is seconds since the epoch, multiplied
	 * by 1000 for DateFormat.
	 */
	private String getDateFormatByFormatSetting(long date_long) {
    	DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(mContext);
    	return dateFormat.format(date_long*1000);
	}
	
	/**
	 * Affects only rows bound afterwards; rows already shown keep their enabled state until they
	 * are bound again.
	 */
	public void set3GPPEnabled(boolean enable) {
		mIs3GPPEnabled = enable;
	}
	
	public boolean get3GPPEnabled() {
		return mIs3GPPEnabled;
	}
	
	public void setAllEnabled(boolean enable) {
		mIsAllEnabled = enable;
	}
	
	public void setCheckedIdArrayList(ArrayList<Long> idArrayList) {
		mCheckedIdArrayList = idArrayList;
	}

	private long getSingleCurrentId() {
		if (mVoiceSingleShare instanceof VoiceListOptionUpDownSingleActivity)
			return ((VoiceListOptionUpDownSingleActivity) mVoiceSingleShare).getCurrentId();
		return ((VoiceListOptionShareSingleActivity) mVoiceSingleShare).getCurrentId();
	}

	/**
	 * Inflates a fresh popup on every hover and copies in the full title only when the row's title
	 * is ellipsized; otherwise the layout is shown as inflated. li is non-null here because
	 * newView creates it before it registers this listener.
	 */
	@Override
	public boolean onSetContentView(View view, HoverPopupWindow hover) {
		View v = li.inflate(R.layout.hover_track_list_full_text_popup, null);
		TextView topLabel = view.findViewById(R.id.topLabel);
		CharSequence fullTitle = topLabel.getText();
		if(fullTitle != null && (topLabel.getLayout() != null && topLabel.getLayout().getEllipsisCount(topLabel.getLineCount() - 1) > 0)) {
			TextView titleText = v.findViewById(R.id.hover_full_text_info);
			if (fullTitle != null && (topLabel.getLayout() != null && topLabel.getLayout().getEllipsisCount(topLabel.getLineCount() - 1) > 0)) {
				titleText.setText(fullTitle);
				titleText.setVisibility(View.VISIBLE);
			}
		}
			
		hover.setContent(v);
		return true;
	}
}
