/*
 * Stand-in for the vendor's motion-recognition event, which is not on AOSP: the code of the
 * recognised motion.
 */
package android.hardware.motion;

public class MREvent {
    private int mMotion;

    public int getMotion() {
        return mMotion;
    }
}
