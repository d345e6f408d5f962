/*
 * Wraps the platform's OMA and WMDRM rights managers for the voice recorder. The check methods
 * answer yes/no questions about a path. updateOMADRMInfo caches the path, display name, mapped DRM
 * type, constraint type and share flag in fields. setDrmMsgPopup and getPopupString turn that
 * cached state into a message id and localized popup text, and launchBrowser asks the OMA manager
 * to acquire a license for the cached path. These later methods read mPath, mFilename, mIsOMADrm,
 * mDrmType and mConstraintType, so checkIsOMADrm and updateOMADRMInfo must run on the same path
 * first. Manager exceptions are printed and swallowed, never rethrown.
 */
package com.sec.android.app.voicerecorder;

import android.content.Context;
import android.drm.mobile2.Drm2Options;
import android.drm.mobile2.DrmBestRights;
import android.drm.mobile2.OMADRMException;
import android.drm.mobile2.OMADRMManager;
import android.util.Log;
import android.wmdrm.mobile.WMDRMDRMException;
import android.wmdrm.mobile.WMDRMRightsInfo;
import android.wmdrm.mobile.WMDrmRightsManager;

import java.io.IOException;

public class VRDRMUtil {
    private String TAG = "VRDRMUtil";
    private String mPath = null;
    private String mFilename = null;
    private boolean mIsOMADrm = false;
    private boolean mIsWMDrm = false;
    /**
     * Starts true and is overwritten only by updateOMADRMInfo, and only when the OMA option menu
     * it fetches is non-null.
     */
    boolean mbShare = true;
    /**
     * Stays -1 until updateOMADRMInfo maps the file info; a value matching none of its branches
     * leaves whatever was stored before.
     */
    private int mDrmType = -1;
    private int mConstraintType = -1;
    private DrmBestRights mConstraintInfo = null;
    private WMDRMRightsInfo mWMDrmConstraintInfo = null;
    private Context mContext;
    
    public VRDRMUtil (Context context){
        mContext = context;
    }
    
    /**
     * Caches the extension-based answer in mIsOMADrm, which getPopupString reads later, and
     * returns it; if the manager throws, the field keeps its previous value.
     */
    public boolean checkIsOMADrm (String path){
        OMADRMManager manager = OMADRMManager.getInstance();
        
        try{
            mIsOMADrm = manager.IsDrmFileByExt (path);
            Log.d (TAG, "checkIsDRM() - this file is DRM file is " + mIsOMADrm);
            
        }catch (OMADRMException e){
            e.printStackTrace ();
            
        }catch (IOException e){
            e.printStackTrace ();
            
        }
        
        return mIsOMADrm;
    }
    
    /**
     * Same pattern as checkIsOMADrm, caching the WMDRM answer in mIsWMDrm; an exception leaves the
     * earlier value in place.
     */
    public boolean checkIsWMDRM (String path){
        WMDrmRightsManager manager = WMDrmRightsManager.getDefaultInstance ();
        
        try{
            mIsWMDrm = manager.isWMdrmFile (path);
            Log.d (TAG, "checkIsWMDRM() - this file is WMDRM file is " + mIsWMDrm);
            
        }catch (WMDRMDRMException e){
            e.printStackTrace ();
            
        }catch (IOException e){
            e.printStackTrace ();
            
        }
        return mIsWMDrm;
    }
    
    public boolean checkIsValidOMADrm (String path){
        int right = 0;
        OMADRMManager manager = OMADRMManager.getInstance ();
        
        try{
            // The path counts as valid only when hasValidRights returns 0; because right starts at
            // 0, a thrown exception also makes this method return true.
            right = manager.hasValidRights (path, 1);
            
        }catch (OMADRMException e){
            e.printStackTrace ();
            
        }catch (IOException e){
            e.printStackTrace ();
            
        }

        return right == 0;
    }
    
    public boolean checkIsValidWMDrm (String path){
        WMDrmRightsManager manager = WMDrmRightsManager.getDefaultInstance ();
        
        try{
            // If queryRights throws, the field keeps what an earlier call stored, so the non-null
            // test below reflects that older result.
            mWMDrmConstraintInfo = manager.queryRights (path);
            
        }catch (WMDRMDRMException e){
            e.printStackTrace();
            
        }catch (IOException e){
            e.printStackTrace ();
        }
        
        return mWMDrmConstraintInfo != null;
    }
    
    public boolean updateOMADRMInfo (String path){
        Log.d (TAG, "updateDRMInfo() - start.");
        if (path == null){
            Log.e (TAG, "updateDRMInfo() - file path is null.");
            return false;
        }else{
            mPath = path;
            // Example: "/sdcard/a.amr" gives "a.amr", and "a.amr" with no slash gives slashPos -1
            // and the whole string; a path ending in "/" or an empty path fails the test and gets
            // the unknown title.
            int slashPos = path.lastIndexOf ("/");
            if (slashPos < path.length () - 1){
                mFilename = path.substring (slashPos + 1);                
            }else{
                mFilename = mContext.getString (R.string.title_unknown);
            }
            
            OMADRMManager manager = OMADRMManager.getInstance ();
            try{
                int[] fileInfo;
                
                fileInfo = manager.getDrmFileInfo(path);

                // fileInfo[0] is only logged; fileInfo[1] selects mDrmType below.
                Log.d (TAG, "updateDRMInfo() - this '" + path + "' DRM version is " + fileInfo[0] + " DRM type of file is " + fileInfo[1]);
                
                //set drm type of file.
                if (fileInfo[1] == 0){
                    // Mapping is 0→1, 1→2, 2→4, 3→3. For example, file type 2 gives mDrmType 4,
                    // which setDrmMsgPopup groups with 3 under message 34.
                    mDrmType = 1; 
                }else if (1 == fileInfo[1]){
                    mDrmType = 2;
                }else if (2 == fileInfo[1]){
                    mDrmType = 4;
                }else if (3 == fileInfo[1]){
                    mDrmType = 3;
                }
                
                try{
                    // If this throws, mConstraintInfo keeps the object from an earlier call, so
                    // the null check below can pass with stale rights.
                    mConstraintInfo = manager.getBestRights(path, 1);
                    
                }catch (OMADRMException e){
                    e.printStackTrace ();
                    
                }catch (IOException e){
                    e.printStackTrace ();
                }
                
                if (mConstraintInfo == null){
                    Log.e (TAG, "mConstraintInfo is null. right is null.");
                    return false;
                }
                
                //set constraints type about this file.
                if (mConstraintInfo.curConstraints == 1){
                    // Exact-match mapping of curConstraints: 1→11, 0→17, 2→13, 4→12, 8→14, 16→15,
                    // 32→16. A combined value such as 3 matches nothing and leaves mConstraintType
                    // unchanged; setDrmMsgPopup acts only on 11 and 12.
                    mConstraintType = 11;    
                }else if (mConstraintInfo.curConstraints == 0){
                    mConstraintType = 17;
                }else if (mConstraintInfo.curConstraints == 2){
                    mConstraintType = 13;
                }else if (mConstraintInfo.curConstraints == 4){
                    mConstraintType = 12;
                }else if (mConstraintInfo.curConstraints == 8){
                    mConstraintType = 14;
                }else if (mConstraintInfo.curConstraints == 16){
                    mConstraintType = 15;
                }else if (mConstraintInfo.curConstraints == 32){
                    mConstraintType = 16;
                }
                Log.d (TAG, "updateDRMInfo() - this file Constraints type is " + mConstraintType);
                
                try{
                    // Unlike the other manager calls here, a failure fetching the option menu
                    // makes the whole update return false.
                    Drm2Options opt = manager.getOptionMenu(path, 1); 
                    if (opt != null)
                            mbShare = opt.bSendAs;
                }catch (OMADRMException e){
                    e.printStackTrace ();
                    return false;
                }catch (IOException e){
                    e.printStackTrace ();
                    return false;
                }
                Log.d (TAG, "updateDRMInfo() - this file send type is " + mbShare);
                                
            }catch (OMADRMException e){
                e.printStackTrace ();
                
            }catch (IOException e){
                e.printStackTrace ();
            }
            
            // Also reached when getDrmFileInfo throws, because the outer catches only log. False
            // comes only from a null path, null best rights or a failing option-menu call.
            return true;            
        }
    }
    
    /**
     * Queries the best rights afresh rather than using mConstraintInfo, so the count is current;
     * an exception leaves the result at 0.
     */
    private int getOMARemainedCnt (String path){
        int remained = 0;
        
        OMADRMManager manager = OMADRMManager.getInstance ();
        try{
            DrmBestRights right = manager.getBestRights(path, 1);
            remained = right.curCount;
        }catch (OMADRMException e){
            e.printStackTrace ();
            
        }catch (IOException e){
            e.printStackTrace ();
            
        }
        
        return remained;
    }
    
    /**
     * Builds the popup text for an id from setDrmMsgPopup using the cached mFilename and mPath.
     * Ids with no case, such as 35 and 36, and counts other than 1 or 2 under case 32, return
     * null.
     */
    public String getPopupString (int msgId){
        Log.d (TAG, "getPopupString - start");
        String popupMsg = null;
        long remainedCnt = 0;
        
        switch (msgId){
            case 32:
                // The count is fetched only when checkIsOMADrm last answered true; otherwise it
                // stays 0 and case 32 yields null.
                if (mIsOMADrm)
                    remainedCnt = getOMARemainedCnt (mPath);
                
                Log.d (TAG, "getPopupString() - remainedCnt = " + remainedCnt);
                
                // With 1 left, the text is the one-time message, a dot, then the play-now
                // question; with 2 left, the n-times message is followed directly by the question,
                // with no dot.
                if (remainedCnt == 1){
                    popupMsg = mContext.getString (R.string.vr_drm_use_1_time,
                               mFilename,
                               remainedCnt);
                    popupMsg = popupMsg.concat (mContext.getString (R.string.dot));
                    popupMsg = popupMsg.concat (mContext.getString (R.string.vr_drm_play_now_q));
                    
                }else if (remainedCnt == 2){
                    popupMsg = mContext.getString (R.string.vr_drm_use_n_times, mFilename, remainedCnt);
                    popupMsg = popupMsg.concat (mContext.getString (R.string.vr_drm_play_now_q));
                    
                }
                break;
            
            case 33:
            case 37:
                popupMsg = mContext.getString (R.string.vr_drm_this_item_no_longer_use);
                break;
            
            case 34:
                // mFilename is a format argument here, so updateOMADRMInfo must have run or it is
                // null.
                popupMsg = mContext.getString (R.string.vr_drm_locked, mFilename);
                popupMsg = popupMsg.concat (mContext.getString (R.string.dot));
                popupMsg = popupMsg.concat (mContext.getString (R.string.vr_drm_unlock_it_q));
                break;
        }
        
        return popupMsg;
    }
    
    /**
     * Picks a message id from the cached path and the types updateOMADRMInfo stored. It returns 30
     * when there is no path or nothing applies.
     */
    public int setDrmMsgPopup (){
        int msgId = 30;
        
        Log.d (TAG, "setDrmMsgPopup() start. mPath = " + mPath);
        
        if (mPath == null){
            msgId = 30;
            return msgId;
        }
    
        // Re-checks validity live, but the branches below still use the cached mConstraintType and
        // mDrmType.
        if (checkIsValidOMADrm (mPath)){
            Log.d (TAG, "setDrmMsgPopup() - the drm file is Valid");
            
            DrmBestRights ret = null;
            OMADRMManager manager = OMADRMManager.getInstance ();
            
            try{
                ret = manager.getBestRights (mPath, 1);
                
            }catch (OMADRMException e){
                e.printStackTrace ();
                
            }catch (IOException e){
                e.printStackTrace ();
            }
            
            // Example: constraint type 11 with curCount 2 gives 32, which getPopupString turns
            // into the n-times prompt; with curCount 5 the id stays 30.
            if (mConstraintType == 11){
                int remained = ret.curCount;
                Log.d (TAG, "setDrmMsgPopup() - remained count : " + remained);
                if (remained <= 2)
                    msgId = 32;
                
            }else if (mConstraintType == 12){
                if (ret.curIntervalTime == ret.curIntervalTime)
                    msgId = 36;
            }
            
        }else{
            Log.d (TAG, "setDrmMsgPopup() - the drm file is Invalid");
            // Invalid rights are mapped by the cached DRM type: 1→35, 2→33, 3 or 4→34, and
            // anything else, including the initial -1, →30.
            switch (mDrmType){
                case 1:
                    msgId = 35;
                    break;
                
                case 2:
                    msgId = 33;
                    break;
                    
                case 3:
                case 4:
                    msgId = 34;
                    break;
                    
                default:
                    msgId = 30;
                    break;
            }
        }
        
        return msgId;
    }
    
    /**
     * Acts on mPath from updateOMADRMInfo, passes the DCF header read from the same file, and does
     * nothing when the extension check says it is not DRM.
     */
    public void launchBrowser (){
        Log.d (TAG, "launchBrowser() start ");
        try{
            OMADRMManager manager = OMADRMManager.getInstance ();
            if (manager.IsDrmFileByExt (mPath)){
                manager.acquireLicense (mContext, mPath, manager.getDCFHeaderInfo (mPath));
            }
            
        }catch (OMADRMException e){
            e.printStackTrace ();
            
        }catch (IOException e){
            e.printStackTrace ();
        }
    }
}
