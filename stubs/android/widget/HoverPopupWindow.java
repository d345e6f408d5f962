/*
 * Stand-in for the vendor's pen-hover popup of a view, which is not on AOSP. No pen or finger
 * hovers here, so no popup is ever shown and what the callers set on it (of) has no effect.
 */
package android.widget;

import android.view.View;

public class HoverPopupWindow {
    public interface HoverPopupListener {
        boolean onSetContentView(View view, HoverPopupWindow hover);
    }

    public static HoverPopupWindow of(View view) {
        return new HoverPopupWindow();
    }

    public void setHoverPopupType(int type) {
    }

    public void setPopupGravity(int gravity) {
    }

    public void setInstanceOfProgressBar(boolean progressBar) {
    }

    public void setFHGuideLineEnabled(boolean enabled) {
    }

    public void setFHAnimationEnabled(boolean enabled) {
    }

    public void setContent(View content) {
    }

    public void setHoverPopupListener(HoverPopupListener listener) {
    }
}
