/*
 * Stand-in for the vendor's OMA DRM rights record (android.drm.mobile2), which is not on AOSP:
 * the constraint kind, the uses left and the interval of the best rights object of a file.
 */
package android.drm.mobile2;

public class DrmBestRights {
    public int curConstraints;
    public int curCount;
    public long curIntervalTime;
}
