/*
 * Stand-in for the vendor's TouchWiz check box, which is not on AOSP: a TwCompoundButton drawn
 * in the platform's check box style.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;

public class TwCheckBox extends TwCompoundButton {
    public TwCheckBox(Context context, AttributeSet attrs) {
        super(context, attrs, android.R.attr.checkboxStyle);
    }
}
