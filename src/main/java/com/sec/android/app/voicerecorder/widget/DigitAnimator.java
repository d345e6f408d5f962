/*
 * Shows one digit of a recording clock as an image and keeps the clock state in static fields
 * shared by every digit view. updateUI and resetUI split the static elapsed time mTime into six
 * digits and post one message per digit to a UI handler, carrying the digit view's id and the new
 * value. setDisplayedChild swaps the drawable of the single child rather than moving between
 * children. Digit drawables come from consecutive resource ids picked by
 * VoiceRecorderMainActivity.easymodeState and are held weakly, so they reload after being
 * collected.
 */
package com.sec.android.app.voicerecorder.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ViewAnimator;

import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.VoiceRecorderMainActivity;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRUtil;

import java.lang.ref.WeakReference;

public class DigitAnimator extends ViewAnimator {
    /**
     * Time is in UTC, so setting it to an elapsed millisecond count gives that duration's hours,
     * minutes and seconds with no time-zone shift; durations of a day or more wrap, because only
     * the hour of day is read.
     */
    private static Time time = new Time("UTC");
    /**
     * Last digit values posted for each position; updateUI compares against them to post only
     * changes, and being static they are shared by all instances.
     */
    private static int mHour_l = 0;
    private static int mHour_r = 0;
    private static int mMin_l = 0;
    private static int mMin_r = 0;
    private static int mSec_l = 0;
    private static int mSec_r = 0;
    /**
     * A zero duration makes the in-animation apply at once.
     */
    private static final int ANI_DURATION = 0;
    private static final int BLINK_DURATION = 200;
    private static Animation mBlinkInAni;
    private static Animation mBlinkOutAni;
    /**
     * Elapsed time in milliseconds, which callers set before calling updateUI or resetUI.
     */
    public static long mTime;

    private DigitDrawable[] mDigitDrawables = new DigitDrawable[10];
    private int alreadyInited = 0;

    /**
     * Starts with a single ImageView showing digit 0; setAnimateFirstView(false) keeps that first
     * view from animating in.
     */
    public DigitAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);

        init();

        Animation in = new AlphaAnimation(0.1f, 1.0f);
        in.setDuration(ANI_DURATION);
        Animation out = new AlphaAnimation(1.0f, 0.1f);
        in.setDuration(ANI_DURATION);
        setInAnimation(in);
        setOutAnimation(out);
        setAnimateFirstView(false);

        ImageView iv = new ImageView(getContext());
        iv.setImageDrawable(mDigitDrawables[0].getDrawable());
        addView(iv);
    }

    /**
     * Fills all ten slots, creating a DigitDrawable for each index or reloading an existing one.
     */
    private void init() {
        getContext().getResources();

        int size = mDigitDrawables.length;
        for (int i = 0; i < size; i++) {
            if (mDigitDrawables[i] == null) {
                mDigitDrawables[i] = new DigitDrawable(i);
            } else {
                mDigitDrawables[i].setIndex(i);
            }
        }
    }

    /**
     * Rather than switching to child whichChild, replaces the image of the child now shown with
     * digit whichChild's drawable, so whichChild must be 0 to 9.
     */
    @Override
    public void setDisplayedChild(int whichChild) {
        ImageView iv = (ImageView) getChildAt(getDisplayedChild());
        iv.setImageDrawable(mDigitDrawables[whichChild].getDrawable());
    }

    /**
     * Adds one ImageView per index from alreadyInited up to whichChild, each showing digit i, and
     * counts them so that repeat calls add only the missing ones. The 00 resource id plus i
     * requires the digit drawables to have consecutive ids.
     */
    private void prepareChild(int whichChild) {
    	
    	int firstRef = 0;
    	if(VoiceRecorderMainActivity.easymodeState == VRUtil.NORMAL_MODE)
    	{
    		firstRef = R.drawable.voice_recorder_num_00;
    	}
    	else if(VoiceRecorderMainActivity.easymodeState == VRUtil.EASY_MODE)
    	{
    		firstRef = R.drawable.easy_voice_recorder_number_00;
    	}
    	
        for (int i = alreadyInited; i <= whichChild; i++) {
        	ImageView iv = new ImageView(getContext());
    		iv.setImageResource(firstRef + i);
    		addView(iv, i);
    		alreadyInited++;
        }
    }

    /**
     * Clears the cached digits and mTime without posting anything, so a following updateUI at zero
     * time posts no messages, while resetUI posts all six.
     */
    public static void resetData() {
        mSec_r = 0;
        mSec_l = 0;
        mMin_r = 0;
        mMin_l = 0;
        mHour_r = 0;
        mHour_l = 0;
        mTime = 0;
    }
    
    // 3020: digit-changed message, arg1 is the digit view id, arg2 the new digit
    public static void resetUI(Handler uiHandler){


        // Example: an mTime of 3,725,000 ms is 1:02:05, so the digits 0, 1, 0, 2, 0 and 5 are
        // posted for hours, minutes and seconds.
        time.set(mTime);
        mHour_l = time.hour / 10;
        Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_hour_l, mHour_l).sendToTarget();
        mHour_r = time.hour % 10;
        Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_hour_r, mHour_r).sendToTarget();
        mMin_l = time.minute / 10;
        Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_min_l, mMin_l).sendToTarget();
        mMin_r = time.minute % 10;
        Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_min_r, mMin_r).sendToTarget();
        mSec_l = time.second / 10;
        Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_sec_l, mSec_l).sendToTarget();
        mSec_r = time.second % 10;
        Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_sec_r, mSec_r).sendToTarget();


    }
    /**
     * Splits the time as resetUI does, but posts only digits that differ from the cached value and
     * updates the cache as it goes.
     */
    public static void updateUI(Handler uiHandler) {
    	time.set(mTime);
    	int temp = time.hour / 10;
    	if (mHour_l != temp) {
    		mHour_l = temp;
    		Message.obtain(uiHandler, 
    				VRConsts.UIUpdate.DIGIT, R.id.digit_hour_l, mHour_l).sendToTarget();
    	}
    	temp = time.hour % 10;
    	if (mHour_r != temp) {
    		mHour_r = temp;
    		Message.obtain(uiHandler, 
    				VRConsts.UIUpdate.DIGIT, R.id.digit_hour_r, mHour_r).sendToTarget();
    	}
    	temp = time.minute / 10;
    	if (mMin_l != temp) {
    		mMin_l = temp;
    		Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_min_l, mMin_l).sendToTarget();
    	}
    	temp = time.minute % 10;
    	if (mMin_r != temp) {
    		mMin_r = temp;
    		Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_min_r, mMin_r).sendToTarget();
    	}
    	temp = time.second / 10;
    	if (mSec_l != temp) {
    		mSec_l = temp;
    		Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_sec_l, mSec_l).sendToTarget();
    	}
    	temp = time.second % 10;
    	if (mSec_r != temp) {
    		mSec_r = temp;
    		Message.obtain(uiHandler, VRConsts.UIUpdate.DIGIT, R.id.digit_sec_r, mSec_r).sendToTarget();
    	}
    }

    /**
     * Holds one digit's drawable through a WeakReference, so it can be collected and is reloaded
     * on the next getDrawable.
     */
    private class DigitDrawable {
        WeakReference<Drawable> mDigit = new WeakReference<Drawable>(null);
        int mIndex = 0;
    	
    	public DigitDrawable() {
    	}
    	
    	public DigitDrawable(int index) {
    		mIndex = index;
    		setDigit();
		}

    	public void setIndex(int index) {
    		mIndex = index;
    		setDigit();
    	}
    	
    	/**
    	 * State 1 picks the voice_recorder_num_00 set and state 0 the
    	 * easy_voice_recorder_number_00 set, offset by the index.
    	 */
    	public void setDigit() {
    		if (mDigit.get() != null)
    			mDigit.clear();

    		Resources r = getContext().getResources();
			if(VoiceRecorderMainActivity.easymodeState == VRUtil.NORMAL_MODE)
			{
				mDigit = new WeakReference<Drawable>(r.getDrawable(R.drawable.voice_recorder_num_00 + mIndex));
			}
	    	
			else if(VoiceRecorderMainActivity.easymodeState == VRUtil.EASY_MODE)
			{
				mDigit = new WeakReference<Drawable>(r.getDrawable(R.drawable.easy_voice_recorder_number_00 + mIndex));
			}
    	}

    	public Drawable getDrawable() {
    		if (mDigit.get() == null)
    			setDigit();
			return mDigit.get();
		}
    }

    /**
     * Both blink animations are created once, with the first caller's context, and are shared by
     * all callers.
     */
    public static Animation getBlinkOutAnimation(Context context) {
        if (mBlinkOutAni == null) {
            mBlinkOutAni = createBlinkAnimation(context, 1f, 0f);
        }
        return mBlinkOutAni;
    }

    public static Animation getBlinkInAnimation(Context context) {
        if (mBlinkInAni == null) {
            mBlinkInAni = createBlinkAnimation(context, 0f, 1f);
        }
        return mBlinkInAni;
    }

    /**
     * A 200 ms alpha fade with accelerate-decelerate easing; fillAfter keeps the final alpha after
     * the animation ends.
     */
    private static Animation createBlinkAnimation(Context context, float from,
            float to) {
        Animation ani = new AlphaAnimation(from, to);
        ani.setDuration(BLINK_DURATION);
        ani.setInterpolator(AnimationUtils.loadInterpolator(context,
                        android.R.anim.accelerate_decelerate_interpolator));

        ani.setFillAfter(true);
        return ani;
    }
}
