/*
 * Keeps DRM state for one file at a time and turns DRM type and message codes into popup text from
 * resources. updateOMADRMInfo records the path and derives a display file name. checkIsShare,
 * getPopupString and setDrmMsgPopup read that state, so it should be called first. The integer
 * constants form three groups: DRM types 1–4, constraint kinds 10–17, and message codes 30–37,
 * which setDrmMsgPopup returns and getPopupString accepts.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.Context;

import com.sec.android.app.voicerecorder.R;

public class VRDRMUtil {
    private String TAG = "VRDRMUtil";

    /**
     * Plain holder whose fields use -1 or null to mean "not set".
     */
    public static class VRDrmDetailInfo {
        public int    permissionType = -1;
        public int    permissionStr = -1;
        public int[]  typeStr = {-1, -1};
        public int    constraintType = -1;
        public String validityStr = null;
    }

    private String  mPath = null;
    private String  mFilename = null;
    private boolean mIsOMADrm = false;
    boolean mbShare = true;
    private Context mContext;
    private int     mDrmType = -1;
    private int     mConstraintType = -1;

    public static final int VR_DRM_TYPE_FL = 1;
    public static final int VR_DRM_TYPE_CD = 2;
    public static final int VR_DRM_TYPE_SD = 3;
    public static final int VR_DRM_TYPE_SSD = 4;

    public static final int VR_DRM_CONSTRAINTS_NONE = 10;
    public static final int VR_DRM_CONSTRAINTS_COUNT = 11;
    public static final int VR_DRM_CONSTRAINTS_INTERVAL = 12;
    public static final int VR_DRM_CONSTRAINTS_DATETIME = 13;
    public static final int VR_DRM_CONSTRAINTS_TIMED_COUNT = 14;
    public static final int VR_DRM_CONSTRAINTS_ACCUMULATED = 15;
    public static final int VR_DRM_CONSTRAINTS_INDIVIDUAL = 16;
    public static final int VR_DRM_CONSTRAINTS_UNLIMITED = 17;

    public static final int VR_DRM_STR_NULL = 30;
    public static final int VR_DRM_STR_NOT_VALID = 31;
    public static final int VR_DRM_STR_VALID_COUNT = 32;
    public static final int VR_DRM_STR_INVALID_CD = 33;
    public static final int VR_DRM_STR_INVALID_SD = 34;
    public static final int VR_DRM_STR_INVALID_FL = 35;
    public static final int VR_DRM_STR_FIRST_INTERVAL_RENDER = 36;
    public static final int VR_DRM_STR_INVALID_WMDRM = 37;

    private static VRDRMUtil mInstance;

    public VRDRMUtil(Context context) {
        mContext = context;
    }

    /**
     * Returns one shared instance. The context from the first call is the one kept, and contexts
     * passed to later calls are ignored.
     */
    public static VRDRMUtil createInstance(Context context) {
        if (mInstance == null) {
            mInstance = new VRDRMUtil(context);
        }
        return mInstance;
    }

    public boolean checkIsOMADrm(String path) {
        return false;
    }

    public boolean checkIsValidOMADrm(String path) {
        return false;
    }

    public boolean checkIsShare(String path) {
        boolean bShare;
        // Precondition: updateOMADRMInfo must have set mPath, or this throws a
        // NullPointerException. A path other than the recorded one always counts as shareable.
        if (mPath.equals(path)) {
            bShare = mbShare;
        } else {
            bShare = true;
        }
        return bShare;
    }

    public boolean updateOMADRMInfo(String path) {
        VRLog.D(TAG, "updateDRMInfo() - start.");
        if (path == null) {
            VRLog.E(TAG, "updateDRMInfo() - file path is null.");
            return false;
        }
        mPath = path;
        // Takes the text after the last '/': "/a/b.m4a" gives idx 2, and 2 < 7, so the name is
        // "b.m4a". A path ending in '/' falls back to the unknown title, and a path without '/'
        // (idx -1) is used whole.
        int idx = path.lastIndexOf('/');
        if (idx < path.length() - 1) {
            mFilename = path.substring(idx + 1);
        } else {
            mFilename = mContext.getString(R.string.title_unknown);
        }

        return true;
    }

    private int getOMARemainedCnt(String path) {
        int remainedCnt = 0;
        return remainedCnt;
    }

    /**
     * Returns null for codes not handled below, and for a count code whose remaining count is
     * neither 1 nor 2.
     */
    public String getPopupString(int strType) {
        VRLog.D(TAG, "getPopupString - start");
        String tempStr = null;
        long remainedCnt = 0;

        switch (strType) {
            case VR_DRM_STR_INVALID_CD:
            case VR_DRM_STR_INVALID_WMDRM:
                tempStr = mContext.getString(R.string.vr_drm_this_item_no_longer_use);
                break;
            case VR_DRM_STR_INVALID_SD:
                // Built by concatenating three resources: the locked message with the file name
                // inserted, a dot, then the unlock question.
                tempStr = mContext.getString(R.string.vr_drm_locked, mFilename);
                tempStr = tempStr.concat(mContext.getString(R.string.dot));
                tempStr = tempStr.concat(mContext.getString(R.string.vr_drm_unlock_it_q));
                break;
            case VR_DRM_STR_VALID_COUNT:
                if (mIsOMADrm) {
                    remainedCnt = getOMARemainedCnt(mPath);
                }
                VRLog.D(TAG, "getPopupString() - remainedCnt = " + remainedCnt);
                if (remainedCnt == 1) {
                    tempStr = mContext.getString(R.string.vr_drm_use_1_time, mFilename, remainedCnt);
                    tempStr = tempStr.concat(mContext.getString(R.string.dot));
                    tempStr = tempStr.concat(mContext.getString(R.string.vr_drm_play_now_q));
                } else if (remainedCnt == 2) {
                    tempStr = mContext.getString(R.string.vr_drm_use_n_times, mFilename, remainedCnt);
                    tempStr = tempStr.concat(mContext.getString(R.string.vr_drm_play_now_q));
                }
                break;
            default:
                break;
        }
        return tempStr;
    }
    
    public int setDrmMsgPopup() {
        int msgStr = VRDRMUtil.VR_DRM_STR_NULL;

        // Maps the recorded DRM type to a message code, with SD and SSD sharing one code. A null
        // path or an unlisted type gives VR_DRM_STR_NULL.
        if (mPath != null) {
            VRLog.D(TAG, "setDrmMsgPopup() - the drm file is Invalid");
            switch (mDrmType) {
                case VR_DRM_TYPE_CD:
                    msgStr = VRDRMUtil.VR_DRM_STR_INVALID_CD;
                    break;
                case VR_DRM_TYPE_SD:
                case VR_DRM_TYPE_SSD:
                    msgStr = VRDRMUtil.VR_DRM_STR_INVALID_SD;
                    break;
                case VR_DRM_TYPE_FL:
                    msgStr = VRDRMUtil.VR_DRM_STR_INVALID_FL;
                    break;
                default:
                    break;
            }
        }
        return msgStr;
    }

    public void launchBrowser() {
        VRLog.D(TAG, "launchBrowser()");
    }
}
