/*
 * Stand-in for the vendor's OMA DRM agent (android.drm.mobile2), which is not on AOSP. There is no
 * DRM agent here, so no file is a DRM file: the extension check answers false, and every query
 * about a file's rights, type or header throws OMADRMException("not a DRM file").
 */
package android.drm.mobile2;

import android.content.Context;

import java.io.IOException;

public class OMADRMManager {
    private static OMADRMManager sInstance;

    public static synchronized OMADRMManager getInstance() {
        if (sInstance == null) {
            sInstance = new OMADRMManager();
        }
        return sInstance;
    }

    public boolean IsDrmFileByExt(String path) throws OMADRMException, IOException {
        return false;
    }

    public int hasValidRights(String path, int permission) throws OMADRMException, IOException {
        throw notDrm(path);
    }

    public int[] getDrmFileInfo(String path) throws OMADRMException, IOException {
        throw notDrm(path);
    }

    public DrmBestRights getBestRights(String path, int permission) throws OMADRMException, IOException {
        throw notDrm(path);
    }

    public Drm2Options getOptionMenu(String path, int permission) throws OMADRMException, IOException {
        throw notDrm(path);
    }

    public Object getDCFHeaderInfo(String path) throws OMADRMException, IOException {
        throw notDrm(path);
    }

    public void acquireLicense(Context context, String path, Object headerInfo) throws OMADRMException, IOException {
        throw notDrm(path);
    }

    private static OMADRMException notDrm(String path) {
        return new OMADRMException("not a DRM file: " + path);
    }
}
