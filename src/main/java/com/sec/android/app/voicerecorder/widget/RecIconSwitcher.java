/*
 * Image switcher whose static helper hands out a single shared blink animation.
 */
package com.sec.android.app.voicerecorder.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageSwitcher;

public class RecIconSwitcher extends ImageSwitcher {
    private static AlphaAnimation mBlinkAni;

    public RecIconSwitcher(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Built once and shared by every caller. It fades from 0 to 1 over 1000 ms, plays back once in
     * reverse, and so ends at 0 after 2000 ms; fillAfter holds that final alpha.
     */
    public static AlphaAnimation getBlinkAnimation() {
        if (mBlinkAni == null) {
            mBlinkAni = new AlphaAnimation(0.0f, 1.0f);

            mBlinkAni.setDuration(1000);
            mBlinkAni.setRepeatCount(1);
            mBlinkAni.setRepeatMode(Animation.REVERSE);
            mBlinkAni.setFillAfter(true); 
        }

        return mBlinkAni;
    }
}
