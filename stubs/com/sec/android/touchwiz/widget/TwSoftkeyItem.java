/*
 * Stand-in for the vendor's TouchWiz soft-key button, which is not on AOSP: one button of a
 * bottom soft-key bar ("Save" / "Cancel"), here a plain Button inflated from the layout.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

public class TwSoftkeyItem extends Button {
    public TwSoftkeyItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
