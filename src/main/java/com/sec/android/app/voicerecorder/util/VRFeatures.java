/*
 * Compile-time feature switches for the recorder. Some are derived from a model or carrier base
 * flag, so flipping one base flag toggles a whole group. For example, FLAG_MODEL_Q1_ATT drives the
 * MEID, set-as, fast-forward, Big Pond, WMDRM and playlist-repeat flags, and FLAG_MODEL_NA_SPR
 * inversely drives internal SD and share support. As static final constants they are inlined into
 * the classes that read them, so changing one means recompiling those classes.
 */
package com.sec.android.app.voicerecorder.util;

public class VRFeatures {
    public static final boolean FLAG_CHECK_KOR_SKT = false;
    public static final boolean FLAG_HIDE_NOTIFICATION_AGAIN_IN_VOICERE_CORDER_PLAYER_RESUME_STATE =
                FLAG_CHECK_KOR_SKT;
    public static final boolean FLAG_CHECK_KOR_LGT = false;
    public static final boolean FLAG_CHECK_IMEI_WHEN_HANDLE_ACTION_MEDIA_BUTTON =
                FLAG_CHECK_KOR_LGT;
    public static final boolean FLAG_MODEL_NA_SPR = false;
    /**
     * Inverse of the Sprint model flag: with that flag false, internal SD support is true.
     */
    public static final boolean FLAG_SUPPORT_INTERNAL_SD_CARD =
                !FLAG_MODEL_NA_SPR;
    public static final boolean FLAG_MODEL_Q1_ATT = false;
    public static final boolean FLAG_CHECK_MEID = FLAG_MODEL_Q1_ATT;
    public static final boolean FLAG_SUPPORT_SET_AS_US_ATT_FEATURE =
                FLAG_MODEL_Q1_ATT;
    /**
     * Inverse of the derived AT&T set-as flag, so the generic set-as feature is on exactly when
     * the AT&T variant is off.
     */
    public static final boolean FLAG_SUPPORT_SET_AS = !FLAG_SUPPORT_SET_AS_US_ATT_FEATURE;
    public static final boolean FLAG_SUPPORT_US_FF_REW_CONCEPT =
                FLAG_MODEL_Q1_ATT;
    public static final boolean FLAG_SUPPORT_OPTION_BIG_POND =
                FLAG_MODEL_Q1_ATT;
    public static final boolean FLAG_NOT_SUPPORT_WMDRM =
                FLAG_MODEL_Q1_ATT;

    public static final boolean FLAG_SUPPORT_QUARTS_CURRENT_CONSUMPTION_ISSUE = false;
    public static final boolean FLAG_SUPPORT_UNKNOWN_TRANS = false;

    /**
     * True if either Korean carrier check is on; with both false, IMEI checking is off.
     */
    public static final boolean FLAG_CHECK_IMEI = FLAG_CHECK_KOR_SKT || FLAG_CHECK_KOR_LGT;
    public static final boolean FLAG_VOICERE_CORDER_LIST_SHUFFLE = true;

    public static final boolean FLAG_SUPPORT_PLAYLIST_REPEAT_US_ATT_FEATURE = FLAG_MODEL_Q1_ATT;

    public static final boolean FLAG_SUPPORT_139_EMAIL = false;
    public static final boolean FLAG_SUPPORT_GATE_MESSAGE = true;
    public static final boolean FLAG_VOICERE_CORDER_PLAY_FIRST = false;

    public static final boolean FLAG_ENABLE_FIND_TAG = true;

    public static final boolean FLAG_SUPPORT_VOLUME_LIMIT = false;
    public static final boolean SHOW_NUMBER_IN_TAB_LIST = true;
    public static final boolean FLAG_SUPPORT_ULTRA_LOW_POWER = false;

    public static final boolean FLAG_SUPPORT_SET_BATTERY_ADC = false;

    public static final boolean FLAG_SUPPORT_BT_OFF_WHEN_HEADSET_ON = false;
    public static final boolean SWEEPABLE_LIST_VIEW = true;
    public static final boolean USE_SAMSUNG_MEDIA_PROVIDER = true;

    public static final boolean FLAG_SUPPORT_INDEPENDENT_MIDI_VOLUME = false;
    public static final boolean FLAG_SUPPORT_SPLIT_LIST_VIEW = false;

    /**
     * Shares its inversion with FLAG_SUPPORT_INTERNAL_SD_CARD, so both follow FLAG_MODEL_NA_SPR
     * together.
     */
    public static final boolean FLAG_SUPPORT_SHARE_TRACK_VIA =
                !FLAG_MODEL_NA_SPR;

    public static final boolean FLAG_SUPPORT_DELAYED_PLAY_AFTER_VOICE_RECORDING = false;

    public static final boolean FLAG_SUPPORT_MOTION_MUTE = true;

    public static final boolean FLAG_SUPPORT_VOIP_CHECK_ROUTINE = false;
    public static final boolean FLAG_SUPPORT_OPTION_STOP_VOICERE_CORDER_PLAY = false;

}
