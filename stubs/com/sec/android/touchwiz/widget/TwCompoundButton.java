/*
 * Stand-in for the vendor's TouchWiz compound button, which is not on AOSP: a plain
 * CompoundButton that also hands its check changes to a TwCompoundButton.OnCheckedChangeListener.
 */
package com.sec.android.touchwiz.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.CompoundButton;

public abstract class TwCompoundButton extends CompoundButton {
    public interface OnCheckedChangeListener {
        void onCheckedChanged(TwCompoundButton buttonView, boolean isChecked);
    }

    public TwCompoundButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnCheckedChangeListener(final OnCheckedChangeListener l) {
        setOnCheckedChangeListener(l == null ? null : new CompoundButton.OnCheckedChangeListener() {
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                l.onCheckedChanged(TwCompoundButton.this, isChecked);
            }
        });
    }
}
