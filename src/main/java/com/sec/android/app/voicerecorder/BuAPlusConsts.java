/*
 * Holds fixed strings only, broadcast action names and storage locations, with no logic or state,
 * so any code that matches one of these actions or paths depends on the exact text kept here.
 */
package com.sec.android.app.voicerecorder;

public class BuAPlusConsts {
    /**
     * The three PL_DELETED actions differ only in their video, audio or image segment, so a
     * receiver must match the full string to tell them apart.
     */
    public static final String ACTION_VIDEO_PL_DELETED = "com.android.providers.media.intent.action.VIDEO_PL_DELETED";
    public static final String ACTION_AUDIO_PL_DELETED = "com.android.providers.media.intent.action.AUDIO_PL_DELETED";
    public static final String ACTION_IMAGE_PL_DELETED = "com.android.providers.media.intent.action.IMAGE_PL_DELETED";
    /**
     * These two values are literal text starting with Intent., not references to any Intent class
     * constant, so senders and receivers must use this exact string.
     */
    public static final String ACTION_UPLOAD_CONTENT = "Intent.ACTION_UPLOAD_CONTENT";
    public static final String ACTION_DOWNLOAD_CONTENT = "Intent.ACTION_DOWNLOAD_CONTENT";
    public static final String ACTION_REFRESH_VOSPICALBUM = "com.samsung.vmmhux.intent.action.REFRESH_VOSPICALBUM";
    public static final String ACTION_REFRESH_VOSVIDEOALBUM = "com.samsung.vmmhux.intent.action.REFRESH_VOSVIDEOALBUM";
    public static final String ACTION_REFRESH_VOSSONGS = "com.samsung.vmmhux.intent.action.REFRESH_VOSSONGS";
    public static final String ACTION_REFRESH_VOSPALBUMLIST = "com.samsung.vmmhux.intent.action.REFRESH_VOSPALBUMLIST";
    public static final String ACTION_REFRESH_VOSVALBUMLIST = "com.samsung.vmmhux.intent.action.REFRESH_VOSVALBUMLIST";
    public static final String ACTION_REFRESH_VOSPLAYLIST = "com.samsung.vmmhux.intent.action.REFRESH_VOSPLAYLIST";
    public static final String ACTION_REFRESH_VOSPLS = "com.samsung.vmmhux.intent.action.REFRESH_VOSPLS";
    /**
     * The leading dot in the cache folder name follows the Unix convention that hides it from
     * ordinary directory listings.
     */
    public static final String VOS_CACHE_DIR = "/mnt/sdcard/.BackupPlus";
    public static final String VOS_DIR = "/mnt/BackupPlus";
    public static final String VOS_VIDEOS = "Backup Assistant+ Videos";
    public static final String VOS_IMAGES = "Backup Assistant+ Pictures";
}
