/*
 * Stand-in for the vendor's TouchWiz seek bar, which is not on AOSP: a plain SeekBar that hands
 * its own callbacks (setProgress from code included) to an OnTwSeekBarChangeListener, and reports
 * where its thumb is, in its own coordinates, for the value bubble.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.SeekBar;

public class TwSeekBar extends SeekBar {
    public interface OnTwSeekBarChangeListener {
        void onProgressChanged(TwSeekBar seekBar, int progress, boolean fromUser);

        void onStartTrackingTouch(TwSeekBar seekBar);

        void onStopTrackingTouch(TwSeekBar seekBar);
    }

    public TwSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnTwSeekBarChangeListener(final OnTwSeekBarChangeListener l) {
        setOnSeekBarChangeListener(l == null ? null : new OnSeekBarChangeListener() {
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                l.onProgressChanged(TwSeekBar.this, progress, fromUser);
            }

            public void onStartTrackingTouch(SeekBar seekBar) {
                l.onStartTrackingTouch(TwSeekBar.this);
            }

            public void onStopTrackingTouch(SeekBar seekBar) {
                l.onStopTrackingTouch(TwSeekBar.this);
            }
        });
    }

    /** The thumb is drawn shifted by the left padding less the thumb offset, and the top padding. */
    private Rect thumbBounds() {
        Drawable thumb = getThumb();
        return thumb == null ? new Rect() : thumb.getBounds();
    }

    public int getThumbCenterPosX() {
        return getPaddingLeft() - getThumbOffset() + thumbBounds().centerX();
    }

    public int getThumbCenterPosY() {
        return getPaddingTop() + thumbBounds().centerY();
    }

    public int getThumbWidth() {
        return thumbBounds().width();
    }

    public int getThumbHeight() {
        return thumbBounds().height();
    }

    /** The track is drawn by the platform's own style; no indicator thickness to set. */
    public void setIndicatorThickness(int thickness) {
    }

    /** The thumb shows no value text here; the bubble shows it. */
    public void setSeekThumbFontEnable(boolean enable) {
    }
}
