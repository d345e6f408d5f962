/*
 * Stand-in for the vendor's pen-hover popup of a view, which is not on AOSP. No pen or finger
 * hovers here, so no popup is ever shown: each view has one (of), which keeps what it is given.
 */
package android.widget;

import android.view.View;
import java.util.Map;
import java.util.WeakHashMap;

public class HoverPopupWindow {
    public interface HoverPopupListener {
        boolean onSetContentView(View view, HoverPopupWindow hover);
    }

    private static final Map<View, HoverPopupWindow> sPopups = new WeakHashMap<View, HoverPopupWindow>();

    private int mType;
    private int mGravity;
    private boolean mProgressBar;
    private boolean mGuideLine;
    private boolean mAnimation;
    private View mContent;
    private HoverPopupListener mListener;

    public static synchronized HoverPopupWindow of(View view) {
        HoverPopupWindow popup = sPopups.get(view);
        if (popup == null) {
            popup = new HoverPopupWindow();
            sPopups.put(view, popup);
        }
        return popup;
    }

    public void setHoverPopupType(int type) {
        mType = type;
    }

    public void setPopupGravity(int gravity) {
        mGravity = gravity;
    }

    public void setInstanceOfProgressBar(boolean progressBar) {
        mProgressBar = progressBar;
    }

    public void setFHGuideLineEnabled(boolean enabled) {
        mGuideLine = enabled;
    }

    public void setFHAnimationEnabled(boolean enabled) {
        mAnimation = enabled;
    }

    public void setContent(View content) {
        mContent = content;
    }

    public void setHoverPopupListener(HoverPopupListener listener) {
        mListener = listener;
    }
}
