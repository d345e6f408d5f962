/*
 * Stand-in for the vendor's Windows Media DRM rights manager (android.wmdrm.mobile), which is not
 * on AOSP. There is no DRM agent here, so no file is a DRM file: isWMdrmFile answers false and
 * queryRights throws WMDRMDRMException("not a DRM file").
 */
package android.wmdrm.mobile;

import java.io.IOException;

public class WMDrmRightsManager {
    private static WMDrmRightsManager sInstance;

    public static synchronized WMDrmRightsManager getDefaultInstance() {
        if (sInstance == null) {
            sInstance = new WMDrmRightsManager();
        }
        return sInstance;
    }

    public boolean isWMdrmFile(String path) throws WMDRMDRMException, IOException {
        return false;
    }

    public WMDRMRightsInfo queryRights(String path) throws WMDRMDRMException, IOException {
        throw new WMDRMDRMException("not a DRM file: " + path);
    }
}
