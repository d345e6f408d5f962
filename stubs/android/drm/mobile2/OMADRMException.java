/*
 * Stand-in for the vendor's OMA DRM agent exception (android.drm.mobile2), which is not on AOSP.
 * Thrown by the OMADRMManager stand-in for every file, since no file here is a DRM file.
 */
package android.drm.mobile2;

public class OMADRMException extends Exception {
    public OMADRMException(String message) {
        super(message);
    }
}
