/*
 * Stand-in for the vendor's Windows Media DRM rights record (android.wmdrm.mobile), which is not
 * on AOSP. The callers only hold it; no file here has one.
 */
package android.wmdrm.mobile;

public class WMDRMRightsInfo {
}
