/*
 * Stores the voice recorder's settings (storage choice, recording-time choice, MMS mode and
 * file-name prefix) in private SharedPreferences files, and mirrors some of them in fields.
 * Callers share one lazily created instance from getVRSettings, and every preference read or write
 * goes through the context captured on that first call. Changing the storage choice persists it
 * and then posts a message to an internal Handler, which later calls each registered observer with
 * key 0. The recording-time choice is read from preferences on first use and cached, and
 * setSavingTime updates both the cache and the stored value.
 */
package com.sec.android.app.voicerecorder;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VRSettings {
	private static int mRecordingTime = -1;
	private static boolean mMmsMode = false;
	private static boolean mInternal = false;
    private static VRSettings mTheInstance = null;
    private final int unit_min = 60 * 1000;
    /**
     * Limits in milliseconds, indexed by saving-time value minus one: value 6 gives maxTime[5] =
     * 60 * 60,000 = 3,600,000 ms, and value 7 gives 43,200,000 ms (12 hours).
     */
    private final int[] maxTime = new int[] { unit_min, 2 * unit_min, 3 * unit_min, 4 * unit_min,
            5 * unit_min, 60 * unit_min, 12 * 60 * unit_min };
    private int mRecordingTimeVal = -1;
    private Context mActivityContext = null;

    private List<OnVRSettingChangedObserver> mObservers;

    public interface OnVRSettingChangedObserver {
        void OnVRSettingChanged(int key, int value);
    }

    private class NotificationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    handleNotification(msg.arg1, msg.arg2);
                    break;
            }
        }
    }

    /**
     * Built with the no-argument Handler constructor when the instance is created, so
     * notifications run on the looper of the thread that first called getVRSettings.
     */
    private NotificationHandler mNotificationHandler = new NotificationHandler();

    private VRSettings() {
		mObservers = new ArrayList<OnVRSettingChangedObserver>();
	}

    /**
     * Only the first call creates the instance and keeps its context. Later calls ignore their
     * argument and return the same object.
     */
    public static VRSettings getVRSettings(Context activity) {
        if (mTheInstance == null) {
            mTheInstance = new VRSettings();
            mTheInstance.mActivityContext = activity;
        }
        return mTheInstance;
    }

    /**
     * Drops every registered observer. The instance, its context and the cached values stay.
     */
    public void clear() {
        mObservers.clear();
    }

    public boolean InitInternalStorageSelected() {
        Log.e("VRSettings", "InitialInternalStorageSelected() E");
        SharedPreferences pref = mActivityContext.getSharedPreferences("voicerecorder_storage",
                Context.MODE_PRIVATE);
        // Falls back to false when nothing has been stored yet.
        mInternal = pref.getBoolean("voicerecorder_storage", false);
        Log.e("VRSettings", "InitialInternalStorageSelected() X");
        return mInternal;
    }

    public boolean getInternalStorageSelected() {
        return mInternal;
    }

	public void setInternalStorageSelected(boolean internal) {
        mInternal = internal;
        SharedPreferences pref = mActivityContext.getSharedPreferences("voicerecorder_storage",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putBoolean("voicerecorder_storage", internal);
        e.commit();
        // Observers get value 0 for internal storage and 1 otherwise. They are called after this
        // method returns, once the handler processes the message.
        notifySettingChanged(0, (internal == true ? 0 : 1));
	}

    /**
     * Changes only the in-memory flag, with no write to preferences and no notification.
     * InitInternalStorageSelected brings back the stored value.
     */
    public void setTmpInternalStorageSelected(boolean internal) {
        mInternal = internal;
    }

	public int getRecordTime() {
        // Reads the stored choice only the first time; after that the cache, which setSavingTime
        // keeps current, is used.
        if (mRecordingTimeVal == -1) {
            mRecordingTimeVal = getSavingTime();
        }
        mRecordingTime = maxTime[mRecordingTimeVal - 1];
		return mRecordingTime;
	}

    public void initMmsMode() {
        SharedPreferences pref = mActivityContext.getSharedPreferences("voicerecorder_savingtime",
                Context.MODE_PRIVATE);
        // A stored value of 0 means MMS mode. A missing value defaults to 5, so MMS mode is off.
        int time = pref.getInt("voicerecorder_savingtime", 5);
        if (time == 0) {
            mMmsMode = true;
        } else {
            mMmsMode = false;
        }
    }
    
	public boolean getMmsMode() {
		return mMmsMode;
	}
	
	public void setMmsMode(boolean mmsMode) {
		mMmsMode = mmsMode;
	}

	public void setDefaultName(String defaultName) {
        SharedPreferences pref = mActivityContext.getSharedPreferences("voicerecorder_defaultname",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putString("voicerecorder_defaultname", defaultName);
        e.commit();
	}
	
	public String getRecordTimeString() {
        if (mRecordingTimeVal == -1) {
            mRecordingTimeVal = getSavingTime();
        }
        // Maps values 1 to 7 to their time-limit strings and 0 to the MMS-limit string. Any other
        // value yields null.
        return mRecordingTimeVal == 1 ? mActivityContext.getResources().getString(
                R.string.vr_record_time_1min) : mRecordingTimeVal == 2 ? mActivityContext
                .getResources().getString(R.string.vr_record_time_2min)
                : mRecordingTimeVal == 3 ? mActivityContext.getResources().getString(
                        R.string.vr_record_time_3min) : mRecordingTimeVal == 4 ? mActivityContext
                        .getResources().getString(R.string.vr_record_time_4min)
                        : mRecordingTimeVal == 5 ? mActivityContext.getResources().getString(
                                R.string.vr_record_time_5min) : mRecordingTimeVal == 6 ? mActivityContext
                                .getResources().getString(R.string.vr_record_time_60min)
                                : mRecordingTimeVal == 7 ? mActivityContext.getResources()
                                        .getString(R.string.vr_record_time_12hr)
                                        : mRecordingTimeVal == 0 ? mActivityContext.getResources()
                                                .getString(R.string.Limit_for_MMS) : null;
	}
	
    public void setSavingTime(int time) {
        Log.e("VRSettings", "setSavingTime E");
        // Values 0 to 7 update the cache and MMS mode, and only 0 turns MMS mode on. Any other
        // value leaves both untouched but is still written to preferences below.
        switch (time) {
            case 0:
                mRecordingTimeVal = 0;
                mMmsMode = true;
                break;
            case 1:
                mRecordingTimeVal = 1;
                mMmsMode = false;
                break;
            case 2:
                mRecordingTimeVal = 2;
                mMmsMode = false;
                break;
            case 3:
                mRecordingTimeVal = 3;
                mMmsMode = false;
                break;
            case 4:
                mRecordingTimeVal = 4;
                mMmsMode = false;
                break;
            case 5:
                mRecordingTimeVal = 5;
                mMmsMode = false;
                break;
            case 6:
                mRecordingTimeVal = 6;
                mMmsMode = false;
                break;
            case 7:
                mRecordingTimeVal = 7;
                mMmsMode = false;
                break;
            default:
                break;
        }
        SharedPreferences pref = mActivityContext.getSharedPreferences("voicerecorder_savingtime",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor e = pref.edit();
        e.putInt("voicerecorder_savingtime", time);
        e.commit();
        Log.e("VRSettings", "setSavingTime E");
	}

    public int getSavingTime() {
        SharedPreferences pref = mActivityContext.getSharedPreferences("voicerecorder_savingtime",
                Context.MODE_PRIVATE);
        return pref.getInt("voicerecorder_savingtime", 5);// 0:mms, 1,2,3,4,5,6(60min),7(12hr)
    }

    public String getFilePrefix() {
        SharedPreferences pref = mActivityContext.getSharedPreferences("voicerecorder_defaultname",
                Context.MODE_PRIVATE);
        return pref.getString("voicerecorder_defaultname", mActivityContext.getResources()
                .getString(R.string.Voice));
    }

    public void setOnVRSettingChangedObserver(OnVRSettingChangedObserver o) {
        mObservers.add(o);
    }

    private void notifySettingChanged(int key, int value) {
        // What 0 matches the only case in NotificationHandler, and the key and value travel in
        // arg1 and arg2.
        mNotificationHandler.sendMessage(Message.obtain(mNotificationHandler, 0/*what*/, key/*arg1*/, value/*arg2*/));
    }

    private void handleNotification(int key, int value) {
        Log.v("VRSettings", "handleNotification key=" + key + " value=" + value);

        // Calls observers in the order they were registered. A duplicate registration is called
        // once for each time it was added.
        Iterator<OnVRSettingChangedObserver> iter = mObservers.iterator();
        while (iter.hasNext()) {
            OnVRSettingChangedObserver observer = iter.next();
            observer.OnVRSettingChanged(key, value);
        }
    }

}
