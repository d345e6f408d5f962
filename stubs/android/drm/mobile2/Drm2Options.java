/*
 * Stand-in for the vendor's OMA DRM option set (android.drm.mobile2), which is not on AOSP:
 * whether a DRM file may be sent on.
 */
package android.drm.mobile2;

public class Drm2Options {
    public boolean bSendAs;
}
