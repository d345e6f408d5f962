/*
 * Switches among four recorder control panels, each inflated on demand at child indices 0 to 3.
 * Every setDisplayedChild call first inflates any missing panel, then copies the recording state
 * into mNoDimFirstTime, switches panels, and reports the shown index to an optional handler. The
 * stop, pause, record and cancel buttons in panels 2 and 3 get their enabled state once, at
 * inflation. The two-argument form also fades between the old and new panel.
 */
package com.sec.android.app.voicerecorder.widget;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.animation.AlphaAnimation;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ViewAnimator;

import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.VoiceRecorderMainActivity;
import com.sec.android.app.voicerecorder.util.VRConsts;
import com.sec.android.app.voicerecorder.util.VRLog;
import com.sec.android.app.voicerecorder.util.VRUtil;

public class PanelAnimator extends ViewAnimator {
    private static final String TAG = "PanelAnimator";
    private static final long ANI_DURATION = 400;
    /**
     * Static, so it is created once from the application context and shared by all instances.
     */
    private static LayoutInflater mLi;
    
    /**
     * Static flag set through setRecordingstate; setDisplayedChild copies its negation into
     * mNoDimFirstTime.
     */
    private static boolean mIsRecording = false;
    
    private Handler mUIRuntimeInitHandler;
    private final AlphaAnimation outAni = new AlphaAnimation(1.0f, 0.0f);
    private final AlphaAnimation inAni = new AlphaAnimation(0.3f, 1.0f);
    /**
     * When true, the buttons in panels 2 and 3 are inflated disabled.
     */
    private boolean mNoDimFirstTime = true;
    
    /**
     * True while prepareAll adds panels, so setDisplayedChild calls made by addView only switch.
     */
    private boolean mPreparing = false;
    
    public final int FINAL_PANEL_INDEX = 3;
    public final int START_PANEL_INDEX = 0;

    public static void setRecordingstate(boolean state) {
		mIsRecording = state;
	}

    public PanelAnimator(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (mLi == null) {
            mLi = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        // Both fades last ANI_DURATION plus 50, which is 450 ms.
        outAni.setDuration(ANI_DURATION + 50);
        outAni.setStartTime(50);
        inAni.setDuration(ANI_DURATION + 50);
        inAni.setStartTime(50);
    }

    /**
     * isFreeze is only logged. Clearing mNoDimFirstTime gives enabled buttons to panels inflated
     * before the next setDisplayedChild updates the flag.
     */
    public void setUIInitHander(Handler proUiWorkingHander, boolean isFreeze) {
        VRLog.V(TAG, "setUIInitHander (Handler, " + isFreeze);
        mUIRuntimeInitHandler = proUiWorkingHander;
        mNoDimFirstTime = false;
    }
    
    public void releaseUIInitHandler() {
        mUIRuntimeInitHandler = null;
    }

    /**
     * Reads the current index before switching so the outgoing panel can be faded. No animation
     * runs when the index is unchanged or reqAnim is false, and the incoming panel starts at 0.3
     * alpha.
     */
    public void setDisplayedChild(int which, boolean reqAnim) {
        int pos = getDisplayedChild();
        
        setDisplayedChild(which);

        if(reqAnim && pos != which) {
            getChildAt(pos).startAnimation(outAni);
            getChildAt(which).startAnimation(inAni);
        }
    }

    /**
     * Stops any running fade on every child.
     */
    public void exitDisplay() {
        VRLog.I(TAG, "exitDisplay : " + getChildCount());

        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).clearAnimation();
        }
    }

    @Override
    public void setDisplayedChild(int which) {
        if (mPreparing) {
            super.setDisplayedChild(which);
            return;
        }

        // Inflation happens before mNoDimFirstTime is updated, so new panels use the value left by
        // the previous call, by setUIInitHander, or the initial true.
        prepareAll();
        
        if(!mIsRecording) {
        	mNoDimFirstTime = true;
        } else {
        	mNoDimFirstTime = false;
        }

        super.setDisplayedChild(which);
        
        if(mUIRuntimeInitHandler != null) {
            // The handler receives the panel index as the message's what field.
            mUIRuntimeInitHandler.sendEmptyMessage(which);
        }
    }

    @Override
    public void removeAllViews() {
        super.removeAllViews();
    }

    /**
     * Ascending order means each addView at index i appends at the end of the child list.
     */
    public void prepareAll() {
    	boolean wasPreparing = mPreparing;
    	mPreparing = true;
    	try {
    	    for (int i = 0; i <= FINAL_PANEL_INDEX; i++) {
                prepareChild(i);
            }
    	} finally {
    	    mPreparing = wasPreparing;
    	}
    }

    private void prepareChild(int which) {
        FrameLayout layout = null;
        switch (which) {
            case VRConsts.Panel.IDLE:
                if (getChildAt(0) == null) {
                    VRLog.V(TAG, "which : " + which);
                    // easymodeState 1 selects the plain layout and 0 the _easy one.
                    if (VoiceRecorderMainActivity.easymodeState == VRUtil.NORMAL_MODE) {
                        layout = (FrameLayout) mLi.inflate(R.layout.control_panel_recorder_idle2, null);
                    } else if (VoiceRecorderMainActivity.easymodeState == VRUtil.EASY_MODE) {
                        layout = (FrameLayout) mLi.inflate(R.layout.control_panel_recorder_idle2_easy, null);
                    }
                    addView(layout, 0);
                }
                break;
            case VRConsts.Panel.IDLE_MMS:
                if (getChildAt(1) == null) {
                    VRLog.V(TAG, "which : " + which);
                    if (VoiceRecorderMainActivity.easymodeState == VRUtil.NORMAL_MODE) {
                        layout = (FrameLayout) mLi.inflate(R.layout.control_panel_recorder_idle_mms2, null);
                    } else if (VoiceRecorderMainActivity.easymodeState == VRUtil.EASY_MODE) {
                        layout = (FrameLayout) mLi.inflate(R.layout.control_panel_recorder_idle_mms2_easy, null);
                    }
                    addView(layout, 1);
                }
                break;
            case VRConsts.Panel.RECORDING:
                if (getChildAt(2) == null) {
                    VRLog.V(TAG, "which : " + which);
                    layout = (FrameLayout) mLi.inflate(R.layout.control_panel_recorder_recording2, null);
                    ImageButton button = layout.findViewById(R.id.control_panel_recorder_recording_stopbtn);
                    
                    if(button != null) {
                        // Enabled only if mNoDimFirstTime was false at inflation; the panel is
                        // kept, so this state lasts until other code changes it.
                        button.setEnabled(!mNoDimFirstTime);
                    }

                    button = layout.findViewById(R.id.control_panel_recorder_recording_pausebtn);

                    if(button != null) {
                        button.setEnabled(mNoDimFirstTime ? false : true);
                    }
                    addView(layout, 2);
                }
                break;
            case VRConsts.Panel.PAUSED:
                if (getChildAt(3) == null) {
                    VRLog.V(TAG, "which : " + which);
                    layout = (FrameLayout) mLi.inflate(R.layout.control_panel_recorder_paused2, null);
                    
                    ImageButton button = layout.findViewById(R.id.control_panel_recorder_paused_stopbtn);
                    
                    if(button != null) {
                        button.setEnabled(!mNoDimFirstTime);
                    }

                    button = layout.findViewById(R.id.control_panel_recorder_paused_recbtn);

                    if(button != null) {
                        button.setEnabled(!mNoDimFirstTime);
                    }

                    button = layout.findViewById(R.id.control_panel_recorder_paused_cancelbtn);

                    if(button != null) {
                        button.setEnabled(mNoDimFirstTime ? false : true);
                    }

                    addView(layout, 3);
                }
                break;
            default:
                break;
        }
    }
}
