/*
 * Stand-in for the vendor's TouchWiz seek-bar bubble, which is not on AOSP: the panel that holds a
 * seek bar (laid out inside it) and shows the bar's value in a small text bubble next to the
 * thumb. Here a FrameLayout with one TextView as the bubble.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

public class TwSeekBarBubble extends FrameLayout {
    private final TextView mBubble;

    public TwSeekBarBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        mBubble = new TextView(context);
        mBubble.setVisibility(View.GONE);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Added after the inflated children, so the bubble is drawn over the seek bar.
        addView(mBubble, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /** The bubble is always placed at the point given to setBubblePosition; one alignment here. */
    public void setBubbleAlign(int align) {
    }

    public void setBubbleText(String text) {
        mBubble.setText(text);
    }

    /** Places the bubble at (x, y), given in the seek bar's own coordinates. */
    public void setBubblePosition(TwSeekBar seekBar, int x, int y) {
        int left = x;
        int top = y;
        for (View v = seekBar; v != this && v != null;
                v = (v.getParent() instanceof View) ? (View) v.getParent() : null) {
            left += v.getLeft();
            top += v.getTop();
        }
        mBubble.setTranslationX(left);
        mBubble.setTranslationY(top);
    }

    public void showBubble() {
        mBubble.setVisibility(View.VISIBLE);
    }

    public void hideBubble() {
        mBubble.setVisibility(View.GONE);
    }
}
