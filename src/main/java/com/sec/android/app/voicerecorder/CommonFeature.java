/*
 * Compile-time feature switches used as defaults; Feature extends this class and redeclares some
 * names, so a read through Feature gets its value while a read through CommonFeature gets these.
 */
package com.sec.android.app.voicerecorder;

public class CommonFeature {
    public final static boolean KEEP_RECORDING_WHEN_CALL_COMES = false;
    public static final boolean FLAG_SUPPORT_CALL_RINGTONE_DUOS_CDMAGSM = false;
    public static final boolean SHARE_VIA_DIALOG_GRID_VIEW = true;
    public static final boolean SUPPORT_CONTEXTUAL_FILENAME = false;
    public static final boolean FLAG_SUPPORT_MULTISIM = false;
    public static final boolean FLAG_SUPPORT_DSDS = false;
    public static final boolean FLAG_SUPPORT_FINGER_AIR_VIEW = true;
}
