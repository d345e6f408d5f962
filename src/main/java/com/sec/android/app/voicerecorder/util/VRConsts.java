/*
 * Gathers the app's shared constants: MIME types, a file-size ceiling, panel states, recorder
 * commands, and the integer codes used for broadcast, service and UI messages. Each message group
 * uses its own numeric band: 1000s for recorder states, 2000s for service commands, 3000s for UI
 * updates and 4000s for broadcasts. As a result, codes from different groups never collide.
 */
package com.sec.android.app.voicerecorder.util;

/**
 * VoiceRecorder constants
 */

public final class VRConsts {

    public static final String MIMETYPE_3GPP = "audio/3gpp";
    public static final String MIMETYPE_AMR = "audio/amr";
    public static final String MIMETYPE_MP4 = "audio/mp4";
    /**
     * 0xFFFFFFFF is 4294967295, the largest unsigned 32-bit value; the L suffix keeps it a
     * positive long instead of the int -1.
     */
    public static final long MAX_VOICE_FILE_SIZE = 0xFFFFFFFFL;
    
    /**
     * Panel values are consecutive ints from 0 to 5 and overlap the VRFROM codes, so the two sets
     * cannot be told apart by value alone.
     */
    public static final class Panel {
        public static final int IDLE = 0;
        public static final int IDLE_MMS = 1;
        public static final int RECORDING = 2;
        public static final int PAUSED = 3;
        public static final int PLAYER_PLAYING = 4;
        public static final int PLAYER_PAUSED = 5;
    }

    /**
     * Because this is an enum, not an int group, its values cannot be mixed with the message codes
     * without a compile error.
     */
    public enum VRCommand {
        IDLE, RECORD, PAUSE, RESUME, SAVE, CANCEL
    }

    /**
     * received broadcast message from system, application
     */
    public static final class BroadcastMessage {
        /**
         * Broadcast codes are spaced in tens, so related events take neighbouring values; for
         * example, SD card events are 4050 to 4053 and call states are 4060 to 4062.
         */
        public static final int ALARM = 4010;
        public static final int LOCALE_CHANGED = 4020;
        public static final int MUSIC_COMMAND = 4030;
        public static final int NOTIFICATION = 4040;

        /* SD card mount / unmount */
        public static final int SD_MOUNT = 4050;
        public static final int SD_UNMOUNT = 4051;
        public static final int MEDIA_SCANNING = 4052;
        public static final int SD_SCAN_FINISH = 4053;

        public static final int CALL_STATE_IDLE = 4060;
        public static final int CALL_STATE_RINGING = 4061;
        public static final int CALL_STATE_OFFHOOK=4062;
        public static final int FINISH = 4070;
        public static final int LOW_BATTERY = 4080;
        public static final int SD_EJECT = 4085;
        public static final int SD_BAD_REMOVAL = 4086;
        public static final int VOLUME_CHANGED = 4090;
        public static final int FILE_DELETE = 4095;
        
        public static final int PALM_TOUCH_DOWN = 4100;
        public static final int PALM_TOUCH_UP  = 4105;

        public static final int SCREEN_ON_OFF = 4300;
        public static final int GPS_CHANGED = 4310;

        public static final int HEADSET_PLUGIN = 4400;

        /**
         * Declared out of numeric order; only the values matter, not the order of declaration.
         */
        public static final int LIST_ACTIVITY_REC_ORDER = 4200;

        public static final int ACTIVITY_DESTORYED = 4500;
    }

    /**
     * Command delivered to Service
     */
    public static final class RecorderCommand {

        /**
         * Service commands run from 2000 to 2004, with ATTACH set apart at 2010.
         */
        public static final int RECORD = 2000;
        public static final int SAVED = 2001;
        public static final int QUIT = 2002;
        public static final int SERVICE_RESTART = 2003;
        public static final int RECORDING = 2004;
        
        public static final int ATTACH = 2010;
    }

    /**
     * UI update message delivered to VoiceRecorder UI
     */
    public static final class UIUpdate {
        /**
         * UI codes are grouped in tens by widget, for example digits at 3020 to 3027 and file size
         * at 3080 to 3083. BUTTON_ENABLE (3070) and SHOW_CANCELDIALOG (3086) sit next to other
         * groups, so a new code needs checking against every existing value.
         */
        public static final int BUTTON_ENABLE = 3070;
        public static final int NORMAL_BUTTON_ENABLE = 3071;
        public static final int EQ = 3010;

        public static final int SHOW_CANCELDIALOG = 3086;

        public static final int DIGIT = 3020;
        public static final int DIGIT_ONINFO = 3021;
        public static final int DIGIT_SHOW = 3022;
        public static final int DIGIT_HIDE = 3023;
        public static final int DIGIT_RESET = 3024;
        public static final int DIGIT_BLINK_IN = 3025;
        public static final int DIGIT_BLINK_OUT = 3026;
        public static final int DIGIT_BLINK_STOP = 3027;

        public static final int COLON_SHOW = 3028;
        public static final int COLON_HIDE = 3029;

        public static final int PANEL = 3030;
        public static final int PANEL_SHOW = 3031;
        public static final int PANEL_HIDE = 3032;

        public static final int REC_ON = 3084;
        public static final int REC_OFF = 3085;

        public static final int TOAST = 3060;

        public static final int STORAGE = 3050;
        public static final int TITLE = 3051;
        
        public static final int RECORDING_TIME = 3052;

        public static final int REC_ICON = 3040;
        public static final int REC_ICON_BLINK = 3041;

        public static final int FILE_SIZE = 3080;
        public static final int FILE_SIZE_SHOW = 3081;
        public static final int FILE_SIZE_HIDE = 3082;
        public static final int SET_FOCUS = 3083;

        public static final int UV_UPDATE = 3090;
        public static final int UV_FINISH = 3091;
        
        public static final int SHOW_SINGLE_MIC_INFO = 3092;
    }

    /**
     * Each int origin has a matching string, such as FROM_MMS with FRM_MMS, so the same origin can
     * be passed either as an int or as text.
     */
    public static final class VRFROM {
        public static final int FROM_NONE = 0;
        public static final int FROM_MMS = 1;
        public static final int FROM_QUICK = 2;
        public static final int FROM_ETC = 3;
        
        public static final String FRM_NONE = "NONE";
        public static final String FRM_MMS = "FRM_MMS";
        public static final String FRM_QUICK = "FRM_QUICK";
        public static final String FRM_ETC = "FRM_ETC";
    }

    public static final class MediaRecorderState {
        public static final int INITIAL=1000;
        public static final int PREPARED=1001;
        public static final int RECORDING=1002;
        public static final int PAUSED=1003;
        public static final int SAVED=1004;

        /**
         * Maps a state code to its name; any value outside 1000 to 1004, for example 999, returns
         * "UNDEFINED" instead of throwing.
         */
        public static String getStateString(int state) {
            switch(state) {
                case INITIAL : return "INITIAL";
                case PREPARED : return "PREPARED";
                case RECORDING : return "RECORDING";
                case PAUSED : return "PAUSED";
                case SAVED : return "SAVED";
                default : return "UNDEFINED";
            }
        }
    }
}
