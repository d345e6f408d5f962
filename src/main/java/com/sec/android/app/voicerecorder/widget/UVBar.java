/*
 * Slides a view horizontally by rewriting its LinearLayout leftMargin on every animation step, and
 * listens to itself so the exact end value is set when the animation finishes.
 */
package com.sec.android.app.voicerecorder.widget;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.LinearLayout;

public class UVBar extends Animation implements Animation.AnimationListener {
    View mView;

    float mFromX, mToX;
    int delay = 0 ;

    public UVBar(int fromX, int toX, View v) {
        mView = v;
        mFromX = fromX;
        mToX = toX;
        setAnimationListener(this);
    }

    /**
     * Retargets the animation without registering the listener again, since the constructor
     * already did.
     */
    public void resetAnim(int fromX, int toX, View v) {
        mView = v;
        mFromX = fromX;
        mToX = toX;
    }

    /**
     * Toggles delay between 1 and 0, so it returns true on every second call.
     */
    public boolean checkDelay() {
        delay = ++delay % 2;
        return delay == 0;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation transformation) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
        // Linear blend truncated to int: going from 0 to 100, time 0.5 gives 50. The view's layout
        // params must be LinearLayout.LayoutParams for the cast.
        params.leftMargin = (int) (mFromX + (mToX - mFromX) * interpolatedTime);
        mView.setLayoutParams(params);
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mView.getLayoutParams();
        params.leftMargin = (int) (mToX);
        mView.setLayoutParams(params);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
