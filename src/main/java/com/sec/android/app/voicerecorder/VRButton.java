/*
 * Compound view that inflates a toolbar button layout, an image and a text, into itself and lets
 * callers set the icon and label by resource id. Both constructors call initViews, which keeps
 * references to the child views. The setters skip the update when a child view was not found.
 */
package com.sec.android.app.voicerecorder;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class VRButton extends LinearLayout {
    Context mContext;
    Resources mResources;
    LinearLayout mButton;
    ImageView mImage;
    TextView mText;

    public VRButton(Context context) {
        super(context);
        this.mContext = context;
        initViews();
    }

    public VRButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        initViews();
    }

    private void initViews() {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with this view as root attaches the layout's children to this LinearLayout, so
        // v is this view itself.
        View v = inflater.inflate(R.layout.voice_recorder_button, this);
        mButton = v.findViewById(R.id.ToolBarButton);
        mImage = v.findViewById(R.id.ToolBarButtonImage);
        mText = v.findViewById(R.id.ToolBarButtonText);
        mResources = mContext.getResources();
    }

    public void setImageResource(int id) {
        if (mImage != null) {
            mImage.setImageResource(id);
        }
    }

    public void setText(int textId) {
        if (mText != null) {
            mText.setText(textId);
        }
    }

    public void setImageAndText(int imageId, int textId) {
        setImageResource(imageId);
        setText(textId);
    }

    /**
     * Delegates unchanged, so the listener fires for clicks anywhere on the compound view.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        super.setOnClickListener(l);
    }
}
