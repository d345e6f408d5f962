/*
 * Stand-in for the vendor's Windows Media DRM exception (android.wmdrm.mobile), which is not on
 * AOSP. Thrown by the WMDrmRightsManager stand-in, since no file here is a DRM file.
 */
package android.wmdrm.mobile;

public class WMDRMDRMException extends Exception {
    public WMDRMDRMException(String message) {
        super(message);
    }
}
