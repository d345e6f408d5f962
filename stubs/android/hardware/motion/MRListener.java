/*
 * Stand-in for the vendor's motion-recognition listener, which is not on AOSP.
 */
package android.hardware.motion;

public interface MRListener {
    void onMotionListener(MREvent motionEvent);
}
