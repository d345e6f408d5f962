/*
 * Stand-in for the vendor's motion-recognition service, which is not on AOSP. No motion sensor
 * here: the system has no "motion_recognition" service, and a manager recognises no motion.
 */
package android.hardware.motion;

public class MotionRecognitionManager {
    public void registerListenerEvent(MRListener listener, int motionEvents) {
    }

    public void unregisterListener(MRListener listener) {
    }
}
