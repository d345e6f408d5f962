/*
 * Stand-in for the vendor's TouchWiz radio button, which is not on AOSP: here a plain RadioButton
 * inflated from the list-row layout.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioButton;

public class TwRadioButton extends RadioButton {
    public TwRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
