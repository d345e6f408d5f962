/*
 * A RelativeLayout that inflates the softkey layout into itself, whichever constructor runs, and
 * looks up its left and right buttons so callers can reach them through the getters. Because
 * initViews runs inside the constructors, a subclass override executes before the subclass's own
 * fields are initialized.
 */
package com.sec.android.app.voicerecorder;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.RelativeLayout;

public class VRSoftKey extends RelativeLayout {

    protected Context mContext;
    protected Button mLeftButton;
    protected Button mRightButton;

    public VRSoftKey(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context;
        initViews();
    }

    public VRSoftKey(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    public VRSoftKey(Context context) {
        super(context);
        mContext = context;
        initViews();
    }

    protected void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Passing this as the root attaches the inflated views directly to this layout, so
        // findViewById below searches them.
        inflater.inflate(R.layout.voice_recorder_softkey, this);
        mLeftButton = findViewById(R.id.left_softkey_button);
        mRightButton = findViewById(R.id.right_softkey_button);
    }

    public Button getLeftButton() {
        return mLeftButton;
    }
	
    public Button getRightButton() {
        return mRightButton;
    }	
}
