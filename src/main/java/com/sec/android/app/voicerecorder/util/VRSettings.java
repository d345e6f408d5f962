/*
 * Keeps the recorder's user settings as static state backed by SharedPreferences. Each setting
 * lives in its own preferences file whose name is the same as its key. initAppContext must run
 * before almost any other call, because nearly every getter and setter dereferences mAppContext.
 * Several option values are cached in static ints: a display-string getter loads the cache the
 * first time it is called, and each setter overwrites the cache and commits synchronously. Quality
 * changes reach registered observers through a Handler, so observers run later on that handler's
 * thread rather than inside setQuality.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;

import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.R;

import java.util.ArrayList;
import java.util.List;

/**Static class for Settings*/
public class VRSettings {
	
	public static final String TAG = "VRSettings";
	
	/**
	 * Sentinel for the cached option ints below, which all start at -1 and mean "not yet read from
	 * preferences".
	 */
	public static final int VR_SETTINGS_NONE = -1;

	public static final int VR_LIMIT_FOR_MMS_ON = 0;
	public static final int VR_LIMIT_FOR_MMS_OFF = 1;
	
	/**
	 * Values passed as the key argument of notifySettingChanged; setQuality is the only caller in
	 * this class and sends VR_QUALITY_CHANGED.
	 */
	public static final int VR_LIMIT_FOR_MMS_CHANGED = 5000;
	
	public static final int VR_QUALITY_CHANGED = 5010;
	
	public static final int VR_STORAGE_INTERNAL = 0;
    public static final int VR_STORAGE_EXTERNAL = 1;
    
    public static final int VR_STORAGE_CHANGED = 0;

	public static final int VR_QUALITY_HIGH = 0;
	public static final int VR_QUALITY_LOW = 1;
	
	public static final int VR_GAIN_AUTO = 0;
	public static final int VR_GAIN_QUIET_PLACE = 1;
	public static final int VR_GAIN_NOISY_PLACE = 2;
	
	public static final int VR_CHANNEL_STEREO = 0;
	public static final int VR_CHANNEL_MONO = 1;
	public static final int VR_CHANNEL_AUTO_MONO = 2;
	
	public static final int VR_NOISE_REJECTION_ON = 0;
	public static final int VR_NOISE_REJECTION_OFF = 1;
	
	public static final int VR_INTERVAL_10S = 0;
	public static final int VR_INTERVAL_30S = 1;
	public static final int VR_INTERVAL_60S = 2;
	
	public static final int DIALOG_DELETE_ID = 1000;
	public static final int DIALOG_SHARE_ID = 1010;
	public static final int DIALOG_RENAME_ID = 1030;
	public static final int DIALOG_RINGTONE_ID = 1040;

	/**
	 * Message.what value that notifySettingChanged sends and NotificationHandler matches; other
	 * what values are ignored.
	 */
	private static final int VR_SETTINGS_NOTIFICATION = 0x00;
	
	/**
	 * Each key is also the name of its own SharedPreferences file, so every setting is stored in a
	 * separate file.
	 */
	public static final String SETTING_KEY_STORAGE = "storage";
	public static final String SETTING_KEY_LIMITFORMMS = "limit_for_mms";
	public static final String SETTING_KEY_NOISE_REJECTION = "noise_rejection";
	public static final String SETTING_KEY_GAIN = "gain";
	public static final String SETTING_KEY_CHANNEL = "channel";	
	public static final String SETTING_KEY_QUALITY = "recording_quality";
	public static final String SETTING_KEY_DEFAULTNAME = "default_name";
	public static final String SETTING_KEY_INTERVAL = "skip_interval";	
	public static final String SETTING_KEY_MMS_MAX_SIZE = "mms_max_size";
	public static final String SETTING_KEY_MMS_MAX_SIZE_RECEIVED = "mms_max_size_received";
	public static final String SETTING_KEY_CONTEXTUAL_NAME = "contextual_name";
	public static final String SETTING_KEY_MAX_AMPLITUDE = "max_amplitude";
	
	public static final String SETTING_KEY_SHOW_TRIM_WARNING = "show_trim_warning";
	public static final String SETTING_KEY_SHOW_CHANNEL_WARNING = "show_channel_warning";	
	public static final String SETTING_KEY_SHOW_QUALITY_WARNING = "show_quality_warning";	
	public static final String SETTING_KEY_SHOW_MIC_WARNING = "show_mic_warning";	
	public static final String SETTING_KEY_SHOW_SINGLE_MIC_WARNING = "show_single_mic_warning";	
	
	/**
	 * Running peak amplitude. It starts at 25000 and only rises through setMaxAmplitude, unless
	 * getMaxAmplitudeFromSharePreferences replaces it with the stored value.
	 */
	private static long mMaxAmplitude = 25000;
	
	public static final int VR_CONTEXTUAL_FILENAME_ON = 0;
	public static final int VR_CONTEXTUAL_FILENAME_OFF = 1;
	public static final int VR_CONTEXTUAL_FILENAME_AUTO_OFF = 2;
	
	//region Option menu
	private static int mLimitForMms = VR_SETTINGS_NONE;
	/**
	 * Caches filled lazily by the String getters and overwritten by the setters; the plain int
	 * getters skip these fields and read preferences on every call.
	 */
	private static int mQuality = VR_SETTINGS_NONE;
	private static int mNoiseRejection = VR_SETTINGS_NONE;
	private static int mGain = VR_SETTINGS_NONE;
	private static int mChannel = VR_SETTINGS_NONE;
	private static int mInterval = VR_SETTINGS_NONE;
	//endregion
	//region application context
	private static Context mAppContext = null;
	
	/**
	 * Plain ArrayList touched by register, remove and dispatch; an observer that registers or
	 * removes observers inside OnVRSettingChanged would change the list during the for-each loop
	 * in handleNotification.
	 */
	private static List<OnVRSettingChangedObserver> mObservers = new ArrayList<OnVRSettingChangedObserver>();
	/**
	 * Built during class initialization with the no-argument Handler constructor, so it binds to
	 * the Looper of the thread that first touches VRSettings, and that thread must already have a
	 * Looper.
	 */
	private static NotificationHandler mNotificationHandler = new NotificationHandler();
	
	/**
	 * Stores the context used by every later preference and resource lookup; call it before any
	 * getter, since most of them dereference mAppContext with no null check.
	 */
	public static void initAppContext(Context appContext) {
		VRLog.V(TAG,"initAppContext");
		mAppContext = appContext;
		VRUtil.getExternalStorageDirectorySd(mAppContext);
	}
	//endregion
	//region Storage
	public static boolean getInternalStorageSelected() {
		boolean storageVal = mAppContext.getSharedPreferences(SETTING_KEY_STORAGE, Context.MODE_PRIVATE).getBoolean(SETTING_KEY_STORAGE,  true);
		// Fall back to internal storage when the SD card is no longer available
		if(!storageVal && (VRUtil.getExternalStorageStateSd(mAppContext).equals(Environment.MEDIA_BAD_REMOVAL) ||
				VRUtil.getExternalStorageStateSd(mAppContext).equals(Environment.MEDIA_UNMOUNTED) ||
				VRUtil.getExternalStorageStateSd(mAppContext).equals(Environment.MEDIA_REMOVED))) {
			setInternalStorageSelected(true);
			return true;
		}
		return storageVal;
	}
	
	/**
	 * commit writes to disk synchronously and blocks the calling thread until it finishes.
	 */
	public static void setInternalStorageSelected(boolean internal) {
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_STORAGE, Context.MODE_PRIVATE);
		Editor e = pref.edit();
		e.putBoolean(SETTING_KEY_STORAGE, internal);
		e.commit();
	}
	
	/**
	 * Label for the current storage: the phone string on voice-capable devices, the device string
	 * otherwise, and the memory-card string when external storage is selected.
	 */
	public static String getSelectedStorageString() {
		TelephonyManager mTm = (TelephonyManager) mAppContext.getSystemService(Context.TELEPHONY_SERVICE);
		mTm.isVoiceCapable();
		return getInternalStorageSelected() ? mTm.isVoiceCapable() ? mAppContext.getResources().getString(R.string.phone) : mAppContext.getResources().getString(R.string.device) : mAppContext.getResources().getString(R.string.memory_card);
	}
	//endregion
	//region LimitForMms
	public static boolean isMmsMode() {
		// Reads preferences directly rather than mLimitForMms; with nothing stored the default is
		// OFF, so the result is false.
		int recordingTime = mAppContext.getSharedPreferences(SETTING_KEY_LIMITFORMMS, Context.MODE_PRIVATE).getInt(SETTING_KEY_LIMITFORMMS, VR_LIMIT_FOR_MMS_OFF);
		return recordingTime == VR_LIMIT_FOR_MMS_ON;
	}

	/**
	 * Any value other than ON, including an unknown one, is shown as "off".
	 */
	public static String getLimitForMmsString() {
		if(mLimitForMms == VR_SETTINGS_NONE) mLimitForMms = getLimitForMms();
		switch(mLimitForMms)
		{
		case VR_LIMIT_FOR_MMS_ON:
			return mAppContext.getResources().getString(R.string.on);			
		
		case VR_LIMIT_FOR_MMS_OFF:
			return mAppContext.getResources().getString(R.string.off);
		
		default:
			return mAppContext.getResources().getString(R.string.off);
		}	
	}

	/**
	 * Stores the value as given, with no range check, and sends no observer notification.
	 */
	public static void setLimitForMms(int onOff) {
		mLimitForMms = onOff;
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_LIMITFORMMS, Context.MODE_PRIVATE);
		Editor e = pref.edit();
		e.putInt(SETTING_KEY_LIMITFORMMS, mLimitForMms);
		e.commit();
	}


	public static int getLimitForMms() {
		return mAppContext.getSharedPreferences(SETTING_KEY_LIMITFORMMS, Context.MODE_PRIVATE).getInt(SETTING_KEY_LIMITFORMMS, VR_LIMIT_FOR_MMS_OFF);
	}
	//endregion
	//region Default file name
	public static String getDefaultFileName() {
		// A stored name always wins; the resource fallback is voice_pcl when that CSC feature is
		// enabled and voice otherwise.
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_DEFAULTNAME, Context.MODE_PRIVATE);
		if(CscFeature.getInstance().getEnableStatus("CscFeature_VoiceRecorder_UseEnglishDefaultName"))
			return pref.getString(SETTING_KEY_DEFAULTNAME, mAppContext.getResources().getString(R.string.voice_pcl));
		else
			return pref.getString(SETTING_KEY_DEFAULTNAME, mAppContext.getResources().getString(R.string.voice));
	}
	//endregion
	//region Recording storage
	public static String getStorageItem() {
		return (VRSettings.getInternalStorageSelected()) ? mAppContext.getResources().getString(R.string.phone) 
				: mAppContext.getResources().getString(R.string.memory_card);
	}
	//endregion
	//region Quality
	public static String getQualityString() {
		// Unknown cached values are shown as high quality, the same as the stored default.
		if(mQuality == VR_SETTINGS_NONE) mQuality = getQuality();
		switch(mQuality)
		{
		case VR_QUALITY_HIGH:
			return mAppContext.getResources().getString(R.string.recording_quality_high);		
		
		case VR_QUALITY_LOW:
			return mAppContext.getResources().getString(R.string.recording_quality_normal);
		
		default:
			return mAppContext.getResources().getString(R.string.recording_quality_high);
		}	
	}
	
	public static void setQuality(int quality) {
		// The cache and the commit come before the notification, so an observer that calls
		// getQuality or getAudioFormat sees the new value.
		mQuality = quality;		
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_QUALITY, Context.MODE_PRIVATE);
		Editor e = pref.edit();
		e.putInt(SETTING_KEY_QUALITY, mQuality);
		e.commit();
		notifySettingChanged(VR_QUALITY_CHANGED, mQuality);
	}

	public static int getQuality() {
		// Defaults to VR_QUALITY_HIGH, so getAudioFormat returns M4A until low quality is chosen.
		return mAppContext.getSharedPreferences(SETTING_KEY_QUALITY, Context.MODE_PRIVATE).getInt(SETTING_KEY_QUALITY, VR_QUALITY_HIGH);
	}
	//endregion
	//region Noise rejection
	public static int getNoiseRejection() {
		// Defaults to OFF when nothing has been stored.
		return mAppContext.getSharedPreferences(SETTING_KEY_NOISE_REJECTION, Context.MODE_PRIVATE).getInt(SETTING_KEY_NOISE_REJECTION, VR_NOISE_REJECTION_OFF);
	}
	
	public static String getNoiseRejectionString() {
		if(mNoiseRejection == VR_SETTINGS_NONE) mNoiseRejection = getNoiseRejection();
		switch(mNoiseRejection)
		{
		case VR_NOISE_REJECTION_ON:
			return mAppContext.getResources().getString(R.string.on);			
		
		case VR_NOISE_REJECTION_OFF:
			return mAppContext.getResources().getString(R.string.off);
		
		default:
			return mAppContext.getResources().getString(R.string.off);
		}	
	}
	
	public static void setNoiseRejection(int noise, Context context) {		
		// Writes through mAppContext, so initAppContext must have run; no notification is sent.
		mNoiseRejection = noise;
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_NOISE_REJECTION, Context.MODE_PRIVATE);
		Editor e = pref.edit();
		e.putInt(SETTING_KEY_NOISE_REJECTION, mNoiseRejection);
		e.commit();
	}
	//endregion
	//region Gain
	public static int getGain() {
		// Remaps a stored QUIET_PLACE to NOISY_PLACE: a stored 1 returns 2, a stored 0 returns 0,
		// and a stored 2 returns 2.
		int gain = mAppContext.getSharedPreferences(SETTING_KEY_GAIN, Context.MODE_PRIVATE).getInt(SETTING_KEY_GAIN, VR_GAIN_AUTO);
		if(gain == VR_GAIN_QUIET_PLACE) gain = VR_GAIN_NOISY_PLACE;
		return gain;
	}
	
	public static String getGainString() {
		// The cache loaded from getGain never holds QUIET_PLACE, but setGain can put 1 there; both
		// 1 and 2 are shown as gain_low.
		if(mGain == VR_SETTINGS_NONE) mGain = getGain();
		switch(mGain)
		{
		case VR_GAIN_AUTO:
			return mAppContext.getResources().getString(R.string.recording_quality_high);		
		case VR_GAIN_NOISY_PLACE:
		case VR_GAIN_QUIET_PLACE:
			return mAppContext.getResources().getString(R.string.gain_low);
		
		default:
			return mAppContext.getResources().getString(R.string.recording_quality_high);
		}	
	}
	
	public static void setGain(int gain) {		
		// Caches the raw value without the quiet-to-noisy remap, so the cache may differ from what
		// getGain later returns for the same stored value.
		mGain = gain;
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_GAIN, Context.MODE_PRIVATE);
		Editor e = pref.edit();
		e.putInt(SETTING_KEY_GAIN, mGain);
		e.commit();
	}
	//endregion
	//region Channel
	public static int getChannel() {
		// Defaults to mono when nothing has been stored.
		return mAppContext.getSharedPreferences(SETTING_KEY_CHANNEL, Context.MODE_PRIVATE).getInt(SETTING_KEY_CHANNEL, VR_CHANNEL_MONO);
	}
	
	public static String getChannelString() {
		// AUTO_MONO is shown as mono, and unknown values are shown as stereo.
		if(mChannel == VR_SETTINGS_NONE) mChannel = getChannel();
		switch(mChannel)
		{
		case VR_CHANNEL_STEREO:
			return mAppContext.getResources().getString(R.string.stereo);		
		
		case VR_CHANNEL_MONO:
			return mAppContext.getResources().getString(R.string.mono);
			
		case VR_CHANNEL_AUTO_MONO:
            return mAppContext.getResources().getString(R.string.mono);
		
		default:
			return mAppContext.getResources().getString(R.string.stereo);
		}	
	}
	
	public static void setChannel(int channel) {		
		mChannel = channel;
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_CHANNEL, Context.MODE_PRIVATE);
		Editor e = pref.edit();
		e.putInt(SETTING_KEY_CHANNEL, mChannel);
		e.commit();
	}
	//endregion
	//region Interval
	public static int getInterval() {
		// Returns an index, not seconds: 0, 1 or 2 for 10, 30 or 60 seconds; the default is 2.
		return mAppContext.getSharedPreferences(SETTING_KEY_INTERVAL, Context.MODE_PRIVATE).getInt(SETTING_KEY_INTERVAL, VR_INTERVAL_60S);
	}
	
	public static String getIntervalString() {
		// Maps the index to a seconds count and formats it through R.string.string_sec; unknown
		// indexes are shown as 60.
		if(mInterval == VR_SETTINGS_NONE) mInterval = getInterval();
		switch(mInterval)
		{
		case VR_INTERVAL_10S:
			return mAppContext.getResources().getString(R.string.string_sec, "10");		
		
		case VR_INTERVAL_30S:
			return mAppContext.getResources().getString(R.string.string_sec, "30");			
		
		case VR_INTERVAL_60S:
			return mAppContext.getResources().getString(R.string.string_sec, "60");
		
		default:
			return mAppContext.getResources().getString(R.string.string_sec, "60");
		}	
	}
	
	public static void setInterval(int interval, Context context) {		
		mInterval = interval;
		// Uses the passed context rather than mAppContext; the file name is the same, so
		// getInterval reads the value back when both contexts belong to this app.
		SharedPreferences pref = context.getSharedPreferences(SETTING_KEY_INTERVAL, Context.MODE_PRIVATE);
		Editor e = pref.edit();
		e.putInt(SETTING_KEY_INTERVAL, mInterval);
		e.commit();
	}
	//endregion
	//region MMS_MAX_SIZE
	public static void setMmsMaxSize(Context context, String mms_max_size, long mmsMaxSize)
	{
	    // Stores the numeric limit and the raw received string together in one commit; the
	    // presence of the string is what getMmsMaxSize checks.
	    SharedPreferences pref = context.getApplicationContext().getSharedPreferences(SETTING_KEY_MMS_MAX_SIZE, Context.MODE_PRIVATE);
	    Editor e = pref.edit();
	    e.putLong(SETTING_KEY_MMS_MAX_SIZE, mmsMaxSize);
	    e.putString(SETTING_KEY_MMS_MAX_SIZE_RECEIVED, mms_max_size);
	    e.commit();
	}

	public static long getMmsMaxSize()
	{
	    SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_MMS_MAX_SIZE, Context.MODE_PRIVATE);
	    // Checks whether a size string has ever been stored.
	    final String received = pref.getString(SETTING_KEY_MMS_MAX_SIZE_RECEIVED, null);
	    VRLog.V(TAG, "mms received : " + received);
	    // With no received string, CscCustomerParser.setMmsMaxSizeFromCustomer runs first.
	    // getSharedPreferences returns one shared instance per file name in the process, so a
	    // value that call commits to this file is visible to the read below.
	    if(received == null) CscCustomerParser.setMmsMaxSizeFromCustomer(mAppContext);
	    // Returns the stored limit, or 302080 when nothing has been stored.
	    return pref.getLong(SETTING_KEY_MMS_MAX_SIZE, 302080L);
	}
	//endregion
	//region Trim dialog
	public static final int VR_SHOW_TRIM_WARNING_DIALOG_ON = 6000;
	public static final int VR_SHOW_TRIM_WARNING_DIALOG_OFF = 6001;
	/**
	 * Does nothing when initAppContext has not run; the matching getter has no such guard and
	 * needs the context set.
	 */
	public static void setShowTrimWarningDialog(int state) {
		if(mAppContext != null) {
			SharedPreferences pref = mAppContext.getApplicationContext().getSharedPreferences(SETTING_KEY_SHOW_TRIM_WARNING, Context.MODE_PRIVATE);
		    Editor e = pref.edit();
		    e.putInt(SETTING_KEY_SHOW_TRIM_WARNING, state);
		    e.commit();
		}
	}
	public static int getShowTrimWarningDialog() {
		// Defaults to ON, so the trim warning stays enabled until it is explicitly turned off.
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_SHOW_TRIM_WARNING, Context.MODE_PRIVATE);
		return pref.getInt(SETTING_KEY_SHOW_TRIM_WARNING, VR_SHOW_TRIM_WARNING_DIALOG_ON);		
	}
	//endregion
	//region Contextual filename
	public static long setMaxAmplitude(long maxAmplitude) {
		// Raises the peak only. With a peak of 25000, passing 30000 stores it and returns 30000,
		// while passing 20000 changes nothing and returns 30000. Without a context nothing
		// changes, not even in memory.
		if(mMaxAmplitude < maxAmplitude && mAppContext != null) {
			SharedPreferences pref = mAppContext.getApplicationContext().getSharedPreferences(SETTING_KEY_MAX_AMPLITUDE, Context.MODE_PRIVATE);
			Editor e = pref.edit();
			e.putLong(SETTING_KEY_MAX_AMPLITUDE, maxAmplitude);
			e.commit();
			mMaxAmplitude = maxAmplitude;
		}
		return mMaxAmplitude;
	}
	
	public static long getMaxAmplitudeFromSharePreferences() {
		// The only place the stored peak is loaded; when no value is stored, the current in-memory
		// peak is kept.
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_MAX_AMPLITUDE, Context.MODE_PRIVATE);
		mMaxAmplitude = pref.getLong(SETTING_KEY_MAX_AMPLITUDE, mMaxAmplitude);
		return mMaxAmplitude;
	}
	
	public static long getMaxAmplitude() {
		return mMaxAmplitude;
	}
	
	public static int getContextualName() {
		// Defaults to OFF.
		return mAppContext.getSharedPreferences(SETTING_KEY_CONTEXTUAL_NAME, Context.MODE_PRIVATE).getInt(SETTING_KEY_CONTEXTUAL_NAME, VR_CONTEXTUAL_FILENAME_OFF);
	}
	
	public static String getContextualNameString() {
		// Reads preferences on every call, with no cache. Only ON is shown as "on"; AUTO_OFF, OFF
		// and unknown values are shown as "off".
		switch(getContextualName())
		{
		case VR_CONTEXTUAL_FILENAME_ON:
			return mAppContext.getResources().getString(R.string.on);			
		
		case VR_CONTEXTUAL_FILENAME_OFF:
			return mAppContext.getResources().getString(R.string.off);
			
		case VR_CONTEXTUAL_FILENAME_AUTO_OFF:
			return mAppContext.getResources().getString(R.string.off);
		
		default:
			return mAppContext.getResources().getString(R.string.off);
		}	
	}
	
	public static void setContextualName(int contextualname) {		
		// No cached field exists for this setting, so only the preference is written.
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_CONTEXTUAL_NAME, Context.MODE_PRIVATE);
		Editor e = pref.edit();
		e.putInt(SETTING_KEY_CONTEXTUAL_NAME, contextualname);
		e.commit();
	}
	//endregion
	//region Notifications

	public static void setOnVRSettingChangedObserver(OnVRSettingChangedObserver o) {
		// Duplicates are allowed, so an observer added twice is called twice; remove drops only
		// its first occurrence.
		mObservers.add(o);
	}
	
	public static void removeOnVRSettingChangedObserver(OnVRSettingChangedObserver o) {
		mObservers.remove(o);
	}
	
	public static void notifySettingChanged(int key, int val) {
		// Posts a message instead of calling the observers, so dispatch happens on the handler's
		// thread after the current work; arg1 carries the key and arg2 the value.
		mNotificationHandler.sendMessage(Message.obtain(mNotificationHandler, VR_SETTINGS_NOTIFICATION, key, val));
	}
	
	private static void handleNotification(int key, int val) {
		// Runs on the handler's thread and calls the observers in registration order.
		for(OnVRSettingChangedObserver o : mObservers) {
			o.OnVRSettingChanged(key, val);
		}
	}
	
	private static class NotificationHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case VR_SETTINGS_NOTIFICATION:
				handleNotification(msg.arg1, msg.arg2);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * key is one of the *_CHANGED constants, and val is the new setting value.
	 */
	public interface OnVRSettingChangedObserver {
		void OnVRSettingChanged(int key, int val);
	}
	//endregion
	
	//region AudioFormat
	
	public static VRAudioFormat getAudioFormat() {
		// Reads preferences rather than the mQuality cache. Low quality gives AMRNB; high quality
		// and any unknown value give M4A.
		if(VRSettings.getQuality()==VRSettings.VR_QUALITY_LOW)
			return new VRAudioFormat.AMRNB();
		else 
			return new VRAudioFormat.M4A();
	}
	//endregion

	//region channel warning
	public static final int VR_SHOW_CHENNEL_WARNING_DIALOG_ON = 6010;
	/**
	 * Same pattern as the trim warning: a guarded setter and a getter that defaults to ON.
	 */
	public static final int VR_SHOW_CHENNEL_WARNING_DIALOG_OFF = 6011;
	public static void setShowChannelWarningDialog(int state) {
		if(mAppContext != null) {
			SharedPreferences pref = mAppContext.getApplicationContext().getSharedPreferences(SETTING_KEY_SHOW_CHANNEL_WARNING, Context.MODE_PRIVATE);
		    Editor e = pref.edit();
		    e.putInt(SETTING_KEY_SHOW_CHANNEL_WARNING, state);
		    e.commit();
		}
	}
	public static int getShowChannelWarningDialog() {
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_SHOW_CHANNEL_WARNING, Context.MODE_PRIVATE);
		return pref.getInt(SETTING_KEY_SHOW_CHANNEL_WARNING, VR_SHOW_CHENNEL_WARNING_DIALOG_ON);		
	}	
	//endregion
	
	//region quality warning
	public static final int VR_SHOW_QUALITY_WARNING_DIALOG_ON = 6020;
	/**
	 * Same pattern as the trim warning, stored under the quality warning key with a default of ON.
	 */
	public static final int VR_SHOW_QUALITY_WARNING_DIALOG_OFF = 6021;
	public static void setShowQualityWarningDialog(int state) {
		if(mAppContext != null) {
			SharedPreferences pref = mAppContext.getApplicationContext().getSharedPreferences(SETTING_KEY_SHOW_QUALITY_WARNING, Context.MODE_PRIVATE);
		    Editor e = pref.edit();
		    e.putInt(SETTING_KEY_SHOW_QUALITY_WARNING, state);
		    e.commit();
		}
	}
	public static int getShowQualityWarningDialog() {
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_SHOW_QUALITY_WARNING, Context.MODE_PRIVATE);
		return pref.getInt(SETTING_KEY_SHOW_QUALITY_WARNING, VR_SHOW_QUALITY_WARNING_DIALOG_ON);		
	}	
	//endregion
	
	//region mic info
	public static final int VR_SHOW_MIC_INFO_DIALOG_ON = 6030;
	/**
	 * Stored under the mic warning key; the getter defaults to ON and needs initAppContext to have
	 * run.
	 */
	public static final int VR_SHOW_MIC_INFO_DIALOG_OFF = 6031;
	public static void setShowMicInfoDialog(int state) {
		if(mAppContext != null) {
			SharedPreferences pref = mAppContext.getApplicationContext().getSharedPreferences(SETTING_KEY_SHOW_MIC_WARNING, Context.MODE_PRIVATE);
		    Editor e = pref.edit();
		    e.putInt(SETTING_KEY_SHOW_MIC_WARNING, state);
		    e.commit();
		}
	}
	public static int getShowMicInfoDialog() {
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_SHOW_MIC_WARNING, Context.MODE_PRIVATE);
		return pref.getInt(SETTING_KEY_SHOW_MIC_WARNING, VR_SHOW_MIC_INFO_DIALOG_ON);		
	}	
	//endregion
	
	//region single mic info
	public static final int VR_SHOW_SINGLE_MIC_INFO_DIALOG_ON = 6040;
	/**
	 * Stored under the single-mic warning key; the setter does nothing without a context, and the
	 * getter defaults to ON.
	 */
	public static final int VR_SHOW_SINGLE_MIC_INFO_DIALOG_OFF = 6041;
	public static void setShowSingleMicInfoDialog(int state) {
		if(mAppContext != null) {
			SharedPreferences pref = mAppContext.getApplicationContext().getSharedPreferences(SETTING_KEY_SHOW_SINGLE_MIC_WARNING, Context.MODE_PRIVATE);
		    Editor e = pref.edit();
		    e.putInt(SETTING_KEY_SHOW_SINGLE_MIC_WARNING, state);
		    e.commit();
		}
	}
	public static int getShowSingleMicInfoDialog() {
		SharedPreferences pref = mAppContext.getSharedPreferences(SETTING_KEY_SHOW_SINGLE_MIC_WARNING, Context.MODE_PRIVATE);
		return pref.getInt(SETTING_KEY_SHOW_SINGLE_MIC_WARNING, VR_SHOW_SINGLE_MIC_INFO_DIALOG_ON);		
	}	
	//endregion
}
