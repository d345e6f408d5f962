/*
 * Binds MediaStore audio rows to list item views, filling in title, duration and modified date,
 * and then decorates each row according to the list type given at construction. Type 1 shows a
 * playing or paused indicator on the row whose id matches the clip currently open in
 * ActivityVoiceClip. Types 2 and 5 show a checkbox whose state comes from VRUtil.checkIdExist.
 * Type 4 shows a radio button checked for ActivityVoiceSingleShare's current id. For types 1 and
 * 4, the context passed to bindView must be that activity, because it is cast on every bind.
 */
package com.sec.android.app.voicerecorder;

import android.content.Context;
import android.database.Cursor;
import android.database.CursorIndexOutOfBoundsException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;

public class VRSimpleCursorAdapter extends SimpleCursorAdapter {
	private String TAG = "VRSimpleCursorAdapter";
	
    private int mListType = -1;
    private Context mContext = null;
    private ActivityVoiceClip mVoiceClip;
    public long mSelectedItem = -1;
    private ActivityVoiceSingleShare mVoiceSingleShare;
    private ArrayList<Long> mShareArrayList = new ArrayList<Long>();

    public VRSimpleCursorAdapter(Context context, final int layout, int listType, Cursor c,
            String[] from, final int[] to) {
        super(context, layout, c, from, to);
        mListType = listType;
        mContext = context;
    }

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
        // The cast runs on every bind. A context of another class throws ClassCastException here.
        if (mListType == 1) {
			mVoiceClip = (ActivityVoiceClip)context;
        } else if (mListType == 4) {
			mVoiceSingleShare = (ActivityVoiceSingleShare)context;
		}

		if (cursor == null) {
			Log.e(TAG,"bindview : cursor is null");
			return;
		}

        // Column indexes are looked up by name each time, so the cursor's projection must include
        // these four MediaStore columns.
        int titleColumn = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);
        int dateColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DATE_MODIFIED);
        int durationColumn = cursor.getColumnIndex(MediaStore.Audio.Media.DURATION);
        int idColumn = cursor.getColumnIndex(MediaStore.Audio.Media._ID);

        long duration, date, id;
        String title;
        try {
            duration = cursor.getLong(durationColumn);
            title = cursor.getString(titleColumn);
            date = cursor.getLong(dateColumn);
            id = cursor.getLong(idColumn);
        } catch (CursorIndexOutOfBoundsException ex) {
            Log.e(TAG,"CursorIndexOutOfBoundsException occured 1  :"+ex.toString());
            return ;
        }

        TextView tw = view.findViewById(R.id.topLabel);

		tw.setText(title + "  ");

		TextView dv = view.findViewById(R.id.bottomRightLabel);
		dv.setText(stringForTime(duration));

		TextView _date = view.findViewById(R.id.bottomLabel);

		_date.setText(getDateFormatByFormatSetting(date));

		ImageView _playState = view.findViewById(R.id.playbutton);
		TextView _playIcon = view.findViewById(R.id.playLabel);

        // The indicator appears only when this row's id is the current clip and the player view is
        // shown. The player's state then picks playing (true) or paused. Otherwise the indicator
        // is hidden and the text appearance reset, because a recycled view may still carry the
        // play colours from another row.
        if (mListType == 1) {
            if ((mVoiceClip.getCurrentId() == id) && mVoiceClip.isPlayerView()) {
                if (mVoiceClip.getPlayer().getPlayerState()) { // play

                    _playState.setBackgroundResource(R.drawable.voice_rec_indicate_play);
                    _playState.setVisibility(View.VISIBLE);
                    _playIcon.setVisibility(View.VISIBLE);

                    _playIcon.setText(view.getResources()
                            .getString(R.string.playing));
                    _playIcon.setTextSize(13);
                    tw.setTextColor(mContext.getResources().getColorStateList(
                            R.drawable.play_text_color));
                    _playIcon.setTextColor(mContext.getResources().getColorStateList(
                            R.drawable.play_text_color));
                } else { // pause

                    _playState.setBackgroundResource(R.drawable.voice_rec_indicate_pause);
                    _playState.setVisibility(View.VISIBLE);
                    _playIcon.setVisibility(View.VISIBLE);

                    _playIcon.setText(view.getResources().getString(
                            R.string.pause));
                    _playIcon.setTextSize(13);
                    _playIcon.setTextColor(mContext.getResources().getColorStateList(
                            R.drawable.play_text_color));
                    tw.setTextColor(mContext.getResources().getColorStateList(
                            R.drawable.play_text_color));
                }
            } else {
                _playState.setVisibility(View.GONE);
                _playIcon.setVisibility(View.GONE);
                _playIcon.setTextAppearance(mVoiceClip, android.R.style.TextAppearance_Medium);
                tw.setTextAppearance(mVoiceClip, android.R.style.TextAppearance_Medium);
            }
        } else if (mListType == 2 
                   || mListType == 5) {
			CheckBox listcheckBox = view
					.findViewById(R.id.VoiceClipDeleteImageView);
			// The tag carries the row id as a Long. The checked state is set in both directions
			// because recycled views keep their old state.
			listcheckBox.setTag(Long.valueOf(id));
			listcheckBox.setVisibility(View.VISIBLE);
			if (VRUtil.checkIdExist(id)) {//Set the checkbox.
				listcheckBox.setChecked(true);
			} else {
				listcheckBox.setChecked(false);
			}
        } else if (mListType == 4) {
			RadioButton radioBtn = view.findViewById(R.id.radioBtn);
			radioBtn.setTag(Long.valueOf(id));
			radioBtn.setVisibility(View.VISIBLE);

            Log.d(TAG, "radioBtn.isChecked():" + radioBtn.isChecked() + " ,mVoiceSingleShare.getCurrentId(): " + mVoiceSingleShare.getCurrentId());
			// Both branches give the same result: the button ends up checked exactly when this
			// row's id equals the share activity's current id, whatever state the recycled view
			// had.
			if(radioBtn.isChecked()) {
				if (mVoiceSingleShare.getCurrentId() == id) {
					radioBtn.setChecked(true);
				} else {
					radioBtn.setChecked(false);
				}
			} else {
				if (mVoiceSingleShare.getCurrentId() == id) {
					radioBtn.setChecked(true);
				} else {
					radioBtn.setChecked(false);
				}
			}
        }
    }

    /**
     * Truncates to whole seconds and adds hours only when nonzero. For example, 3,725,000 ms gives
     * 3725 s, shown as 1:02:05, and 65,000 ms gives 01:05.
     */
    private String stringForTime(long timeMs) {

        long totalSeconds = timeMs / 1000;
        long seconds = totalSeconds % 60;
        long minutes = (totalSeconds / 60) % 60;
        long hours = totalSeconds / 3600;

        return hours > 0 ? String.format("%d:%02d:%02d", hours, minutes,
                seconds).toString() : String.format("%02d:%02d", minutes,
                seconds).toString();
    }
	
	 /**
	  * The date comes in seconds and is multiplied by 1000 to get milliseconds, then formatted
	  * with the device's short date format setting. For example, 1,000,000 s becomes 1,000,000,000
	  * ms.
	  */
	 private String getDateFormatByFormatSetting(long date) {
        DateFormat shortDateFormat = android.text.format.DateFormat.getDateFormat(mContext);
        return shortDateFormat.format(date * 1000L);
    }
}
