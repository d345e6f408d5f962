/*
 * Static helpers shared across the recorder app: storage checks and save-path selection,
 * media-store lookups, renames and deletes of recordings, next-file-name numbering, toasts, wake
 * locks, the blinking LED notification, call and battery checks, and screen-size feature switches.
 * Most state lives in static fields, so results depend on earlier calls.
 * getExternalStorageDirectorySd must first run with a non-null Context to cache the secondary
 * volume path, which the storage methods then read with null. getResolutionShortWidth caches the
 * first measured short side. bindToService fills sService through ServiceBinder until the last
 * unbindFromService. createNewFileName combines the fixed-name state with findFileIndex and
 * findFileName to produce names such as "Voice 008".
 */
package com.sec.android.app.voicerecorder.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.IVoIPInterface;
import android.os.PowerManager;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;
import android.os.SystemClock;
import android.os.SystemProperties;
import android.os.storage.StorageManager;
import android.provider.MediaStore;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.GateConfig;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.WindowManager;
import android.widget.HoverPopupWindow;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.VoiceRecorderMainActivity;
import com.sec.android.app.voicerecorder.service.IVoiceRecorderService;
import com.sec.android.app.voicerecorder.service.VoiceRecorderService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class VRUtil {

    private static final String TAG = "VRUtil";

    /**
     * True on builds other than the shipped "user" builds; it gates the extra call-state
     * logging in isCallIdle and isCallIdleInternal.
     */
    public static final boolean DEBUG_HIGH = !"user".equals(android.os.Build.TYPE);

    /**
     * Non-static inner class holding only a compile-time constant, so INTERNAL_SD can be read as
     * VRUtil.SecFeature.INTERNAL_SD without any instance.
     */
    public class SecFeature
    {
        public static final boolean INTERNAL_SD = true;
    }

    public static final int LIST_TYPE_ALL = 1;
    public static final int LIST_TYPE_DELETE = 2;
    public static final int LIST_TYPE_RENAME = 3;
    public static final int LIST_TYPE_SINGLE_SHARE = 4;
    public static final int LIST_TYPE_MULTI_SHARE = 5;

    /**
     * Wake lock handled by {@link #setWakeLock(Context, int)} for the
     * partial and dim lock types.
     */
    private static PowerManager.WakeLock mWakeLock;

    /**
     * Codes for setWakeLock: PARTIAL and DIM share mWakeLock, LOCKSCREEN and DISABLE_LOCKSCREEN
     * drive mLockScreenWakeLock, and DISABLE_WAKELOCK, like any other unmatched value, releases
     * mWakeLock.
     */
    public static final int PARTIAL_WAKELOCK = 1;
    public static final int DIM_WAKELOCK = 0;
    public static final int DISABLE_WAKELOCK = 2;
    public static final int LOCKSCREEN_WAKELOCK = 3;
    public static final int DISABLE_LOCKSCREEN_WAKELOCK = 4;

    private static final String LOCKSCREEN_TAG = "LockScreen_VRUtil";

    /**
     * Separate full wake lock that also turns the screen on when acquired; only
     * LOCKSCREEN_WAKELOCK creates it and only DISABLE_LOCKSCREEN_WAKELOCK releases it, so it never
     * interferes with mWakeLock.
     */
    private static PowerManager.WakeLock mLockScreenWakeLock;
    /*************************************************************************************************
     *
     * Common Functions
     *
     *************************************************************************************************/
    public static IVoiceRecorderService sService = null;
    /**
     * One ServiceBinder per bound Context, filled by bindToService and drained by
     * unbindFromService; sService is cleared only when this map becomes empty, and each Context
     * stays referenced here until it unbinds.
     */
    private static HashMap<Context, ServiceBinder> sConnectionMap = new HashMap<Context, ServiceBinder>();

    private static final double KBYTES = 1024.0; // kilobyte = 1024byte
    private static final double MBYTES = 1048576.0; // megabyte = 1024*1024 bytes
    private static final double GBYTES = 1073741824.0; // gigabytes = 1024*1024*1024 bytes

    /**
     * Last free-space figure measured by getAvailableStorage; stays -1 until a StatFs call
     * succeeds and is left unchanged when a later call fails.
     */
    public static long avaliableSize = -1;

    /**
     * Free-space floor for checkAvailableStorage; checkAlmostFull also returns its negative when
     * the block size cannot be read.
     */
    private static final long LOW_STORAGE_THRESHOLD = 5601280L;
    /**
     * Reserve of 5 MiB (5,242,880 bytes) that checkAlmostFull subtracts from the free space before
     * comparing with the warning size.
     */
    public static final long LOW_STORAGE_SAFTY_THRESHOLD = 1024 * 1024 * 5;

    public static void setCurrentSaveId(long ID) {
        mCurrentSaveId = ID;
    }

    public static long getCurrentSaveId() {
        return mCurrentSaveId;
    }

    public static void setDoFinishWhenClickItem(boolean doFinish) {
        mDoFinishWhenClickItem = doFinish;
    }

    public static boolean getDoFinishWhenClickItem() {
        return mDoFinishWhenClickItem;
    }

    public static long getMMSSize() {
        return VRSettings.getMmsMaxSize();
    }

    /**
     * Estimates how many bytes a recording bound for MMS may still reach. It adds the caller's
     * free space, the audio format's warning size and the current length of the hidden ".voice"
     * file in the save root, then caps the sum at the MMS maximum. For example, free 100,000,
     * warning 20,000 and a 50,000-byte file give 170,000, returned unchanged if the maximum is
     * 300,000. A missing file has length 0, and resolving the save root creates its directory as a
     * side effect.
     */
    public static long getRemainingMmsSize(long realFreeSize) {

        long mmsMaxSize = VRSettings.getMmsMaxSize();
        File saveFile = new File(VRUtil.getSaveHiddenDirPathCreated() + "/" + ".voice");
        long mAvailableTimeSize = realFreeSize
                + VRSettings.getAudioFormat().getWarningSize() +
                saveFile.length();

        if (mAvailableTimeSize > mmsMaxSize) {
            mAvailableTimeSize = mmsMaxSize;
        }

        return mAvailableTimeSize;
    }

    /**
     * True selects the primary external storage state and false the secondary volume reached
     * through getExternalStorageStateSd; the result is whether that state equals MEDIA_MOUNTED.
     */
    public static boolean isMounted(Context context, boolean VoiceRecorderSd) {
        return (VoiceRecorderSd ? Environment.getExternalStorageState() :
                VRUtil.getExternalStorageStateSd(context)).equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * When exactly one of the two volumes is mounted, the storage preference is forced to that
     * volume; when both are mounted the saved choice is kept. With neither mounted it opens the
     * no-storage screen and finishes the activity, so callers must stop using the activity after a
     * false return.
     */
    public static boolean checkMemory(Activity context) {
        boolean retValue = false;

        boolean internalMounted = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        boolean externalMounted = getExternalStorageStateSd(context).equals(
                Environment.MEDIA_MOUNTED);

        if (internalMounted || externalMounted) {
            if (internalMounted && !externalMounted) {
                VRSettings.setInternalStorageSelected(true);
            } else if (!internalMounted && externalMounted) {
                VRSettings.setInternalStorageSelected(false);
            }

            retValue = true;
        } else {
            VRIntent.startNoSdActivity(context);
            context.finish();
        }

        return retValue;
    }

    /**
     * Returns the headroom in bytes above warningSize; a value at or below zero means the volume
     * is almost full. Example: available 10,000,000, block 4096, realFileSize 10,000, preSize 0.
     * The unused tail of the last block adds 4096 - 1808 = 2288, giving 10,002,288. Subtracting
     * 5,242,880 leaves 4,759,408, and the result is that minus warningSize.
     */
    public static long checkAlmostFull(boolean internalMemory, int warningSize, long realFileSize, int preSize) {
        long available = getAvailableStorage(internalMemory);
        long realFreeSize = 0;

        int blockSize = getBlockSize(internalMemory);
        // A zero block size would make the modulo below divide by zero, so the negative
        // low-storage threshold is returned instead, which callers see as no headroom.
        if (blockSize == 0) {
            VRLog.W(TAG, "blockSize is zero");
            return -LOW_STORAGE_THRESHOLD;
        }

        long safetyLine = VRUtil.LOW_STORAGE_SAFTY_THRESHOLD;
        // The reserve grows while the file is still below preSize: preSize 20,000 and realFileSize
        // 12,000 add 8,000, while a file already past preSize adds nothing.
        long addedSize = (preSize < realFileSize ? 0 : (preSize - realFileSize));
        safetyLine += addedSize;

        // Only a partially used last block contributes its remaining bytes as free space; a size
        // that is an exact multiple of the block size adds nothing.
        if (realFileSize % blockSize > 0) {
            realFreeSize = available + (blockSize - realFileSize % blockSize);
        } else {
            realFreeSize = available;
        }

        realFreeSize -= safetyLine;

        if (realFreeSize < warningSize) {
            VRLog.D(TAG, "checkAlmostFull available:" + available + " realFree:" + realFreeSize + " real:"
                    + realFileSize + " pre:" + preSize);
        }

        return realFreeSize - warningSize;
    }

    /**
     * False measures the cached secondary volume path, true the primary external storage. A
     * RuntimeException from StatFs, for example on an unreadable path, yields 0, which
     * checkAlmostFull treats as a failure.
     */
    public static int getBlockSize(boolean VoiceRecorderSd) {
        int block_size = 0;

        String path = null;

        if (VoiceRecorderSd == false) {
            path = VRUtil.getExternalStorageDirectorySd(null);
        } else {
            path = Environment.getExternalStorageDirectory().toString();
        }

        try {
            StatFs stat = new StatFs(path);

            block_size = stat.getBlockSize();

        } catch (RuntimeException e) {
            VRLog.W(TAG, "cannot gain block size");

            block_size = 0;
        }

        return block_size;
    }

    /**
     * True when at least LOW_STORAGE_THRESHOLD bytes are free; a failed measurement counts as 0
     * and so as not available.
     */
    public static boolean checkAvailableStorage(boolean VoiceRecorderSd) {
        VRLog.D(TAG, "checkAvailableStorage E");
        long availableStorage = getAvailableStorage(VoiceRecorderSd);
        boolean isAvailable = (availableStorage >= LOW_STORAGE_THRESHOLD);
        return isAvailable;
    }

    /**
     * Free bytes are available blocks times block size, with both widened to long before
     * multiplying so large volumes do not overflow int. The volume choice matches getBlockSize,
     * and any RuntimeException gives 0 without touching avaliableSize.
     */
    public static long getAvailableStorage(boolean VoiceRecorderSd) {
        String path = null;
        long size = 0;

        if (VoiceRecorderSd == false) {
            path = VRUtil.getExternalStorageDirectorySd(null);
        } else {
            path = Environment.getExternalStorageDirectory().toString();
        }
        try {
            StatFs stat = new StatFs(path);
            avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
            size = avaliableSize;
        } catch (RuntimeException e) {
            VRLog.E(TAG, "getAvailableStorage - exception. return 0");
            size = 0;
        }
        return size;
    }

    /**
     * Total capacity of the volume holding the current save root, as block count times block size;
     * resolving the path creates the root directory as a side effect, and failures give 0.
     */
    public static long getTotalExternalMemorySize() {

        String path = getSaveHiddenDirPathCreated();
        long totalSize = 0;

        try {
            StatFs stat = new StatFs(path);

            long blockSize = stat.getBlockSize();
            long totalBlocks = stat.getBlockCount();
            totalSize = totalBlocks * blockSize;
        } catch (RuntimeException e) {
            VRLog.E(TAG, "getTotalExternalMemorySize - exception. return 0");
            totalSize = 0;
        }

        return totalSize;
    }

    /**
     * Looks up the row with this _ID and builds a content URI from the id read back as an int.
     * When no row matches, sendId stays 0 and the URI ends in /0; only an exception during the
     * query returns null.
     */
    public static Uri getContentURI(Context context, long id) {
        Cursor query = null;
        int sendId = 0;
        Uri media = null;

        String where = "";
        where += "_id=" + id;
        String selection = "";
        selection += where;
        try {
            query = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    null, selection, null, null);
            if (query != null) {
                if (query.moveToFirst()) {
                    int column_id = query.getColumnIndex(MediaStore.Audio.Media._ID);
                    sendId = query.getInt(column_id);
                }
                query.close();
            }
            media = Uri.parse("content://media/external/audio/media/" + sendId);
        } catch (Exception ex) {
            if (query != null && !query.isClosed()) {
                query.close();
            }
        }
        return media;
    }

    /**
     * Matches the DATA column exactly through a bound argument, so paths containing quotes need no
     * escaping; returns null when no row has that path or no cursor comes back.
     */
    public static Uri getContentUriFromFilePath(Context context, String filePath) {
        String[] cols = {
                MediaStore.Audio.Media._ID,
        };
        Uri sendUri = null;
        StringBuilder where = new StringBuilder();

        where.append(MediaStore.Audio.Media.DATA + " = ?");
        final Cursor c = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                cols, where.toString(), new String[] {
                    filePath
                }, null);
        if (c != null) {
            if (c.moveToFirst()) {
                long audioId = c.getLong(0);
                sendUri = Uri.parse("content://media" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath() + "/" + audioId);
            }
        }
        if (c != null) {
            c.close();
        }
        return sendUri;
    }

    /**
     * Chooses the Sounds folder on primary storage when the internal preference is set; otherwise
     * it uses the secondary volume if its cached root exists, falling back to primary storage when
     * it does not. The folder is created whenever it is not yet a directory.
     */
    public static String getSaveDirPathCreated() {

        String dirpath = null;

        if (VRSettings.getInternalStorageSelected()) {
            dirpath = Environment.getExternalStorageDirectory().getPath() + "/Sounds";
        } else {
            File f = new File(getExternalStorageDirectorySd(null));

            if (f.exists()) {
                dirpath = getExternalStorageDirectorySd(null) + "/Sounds";
            } else {
                dirpath = Environment.getExternalStorageDirectory().getPath() + "/Sounds";
            }
        }

        File dir = new File(dirpath);

        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        return dirpath;
    }

    /**
     * Same volume choice as getSaveDirPathCreated but returns the volume root itself, which is
     * where getRemainingMmsSize looks for the hidden ".voice" file.
     */
    public static String getSaveHiddenDirPathCreated() {

        String dirpath = null;

        if (VRSettings.getInternalStorageSelected()) {
            dirpath = Environment.getExternalStorageDirectory().getPath();
        } else {
            File f = new File(getExternalStorageDirectorySd(null));

            if (f.exists()) {
                dirpath = getExternalStorageDirectorySd(null);
            } else {
                dirpath = Environment.getExternalStorageDirectory().getPath();
            }
        }

        File dir = new File(dirpath);

        if (!dir.isDirectory()) {
            dir.mkdirs();
        }

        return dirpath;
    }

    /**
     * Fixed-name state consulted by createNewFileName: while isNameFixed is set, fixedName may be
     * returned instead of a freshly numbered name.
     */
    private static boolean isNameFixed = false;
    private static String fixedName;

    /**
     * Stores the flag and name exactly as given, with no numbering; passing false stops
     * createNewFileName from returning the name.
     */
    public static void setFixedNewFileName(boolean bSet, String name) {
        isNameFixed = bSet;
        fixedName = name;
    }

    /**
     * A null or empty name clears the fixed state. Otherwise the name gets the next free index, so
     * "Memo", with "Memo 004" as the highest indexed recording, becomes "Memo 005".
     */
    public static void setFixedNewFileNameWithIndex(String name, Context context) {
        if (name == null || name.length() < 1) {
            VRLog.V(TAG, "newFileNameWithIndex: name is empty");
            isNameFixed = false;
            fixedName = "";
            return;
        }

        int indexInt = findFileIndex(name, context);
        String newFileName = findFileName(name, indexInt);

        isNameFixed = true;
        fixedName = newFileName;
    }

    /**
     * needToCheckGPS is cleared only when the main activity was started with mime_type audio/amr.
     * If that flag is clear or the contextual-name setting is non-zero, a fixed name wins when
     * set. Otherwise, with GPS on, the prefix becomes a resource string chosen by the CscFeature
     * flag and any fixed name is ignored; with GPS off, a fixed name still wins. Whatever prefix
     * remains gets the next index, such as "Voice 008" when "Voice 007" is the highest indexed
     * match.
     */
    public static String createNewFileName(Context context) {
        String prefix = VRSettings.getDefaultFileName();

        boolean needToCheckGPS = true;
        if (context instanceof VoiceRecorderMainActivity) {
            Activity activity = (Activity) context;
            Intent i = activity.getIntent();
            if( null != i) {
                String mimeType = i.getStringExtra("mime_type");
                if ("audio/amr".equals(mimeType)) {
                    needToCheckGPS = false;
                }
            }
        }

        if (!needToCheckGPS || VRSettings.getContextualName() != VRSettings.VR_CONTEXTUAL_FILENAME_ON) {
            if (isNameFixed) {
                return fixedName;
            }
        } else {
            if (isEnabledGPS(context))
            {
                if (CscFeature.getInstance().getEnableStatus("CscFeature_VoiceRecorder_UseEnglishDefaultName")) {
                    // Key from CSCFeatures.xml -> VoiceRecorder -> UseEnglishDefaultName=TRUE
                    // Feature to set the default name in English only.
                    prefix = context.getString(R.string.voice_pcl);
                } else {
                    prefix = context.getString(R.string.voice);
                }
            } else if (isNameFixed) {
                return fixedName;
            }
        }
        int indexInt = findFileIndex(prefix, context);
        String newFileName = findFileName(prefix, indexInt);

        return newFileName;
    }

    public static boolean hasFixedName() {
        return isNameFixed;
    }

    /**
     * Accepts a directory entry when the stored fileName ends with that entry's name; null names
     * are always rejected.
     */
    static class FileEndWithFilter implements FilenameFilter {
        private String fileName;

        public FileEndWithFilter(String fileName) {
            this.fileName = fileName;
        }

        @Override
        public boolean accept(File dir, String name) {
            return ((name != null) ? fileName.endsWith(name) : false);
        }
    }

    /**
     * Three-way result codes of isExistFile: invalid input, file present, file absent.
     */
    public static int FUNC_RETURN_INVALID = -1;
    public static int FUNC_RETURN_CORRECT = 0;
    public static int FUNC_RETURN_INCORRECT = 1;

    public static int isExistFile(String fileName) {
        if (fileName == null) {
            VRLog.V(TAG, "isExistFile path is null");
            return FUNC_RETURN_INVALID;
        }
        return isExistFile(new File(fileName));
    }

    /**
     * Existence is decided by listing the parent directory for an entry whose name equals the
     * file's name exactly. A path with no parent, such as a bare name, is INVALID. A parent that
     * is missing or unreadable makes listFiles return null, which reports INCORRECT rather than
     * INVALID.
     */
    public static int isExistFile(File file) {
        if (file == null) {
            VRLog.V(TAG, "isExistFile file is null");
            return FUNC_RETURN_INVALID;
        }

        File parentDirectory = file.getParentFile();
        if (parentDirectory == null) {
            VRLog.V(TAG, "isExistFile parentDirectory is null");
            return FUNC_RETURN_INVALID;
        }

        try {
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public boolean accept(File dir, String name) {
                    return name.contentEquals(file.getName());
                }
            };

            File[] files = parentDirectory.listFiles(filter);
            if (files != null && files.length > 0) {
                VRLog.V(TAG, "isExistFile FUNC_RETURN_CORRECT");
                return FUNC_RETURN_CORRECT;
            } else {
                VRLog.V(TAG, "isExistFile FUNC_RETURN_INCORRECT");
                return FUNC_RETURN_INCORRECT;
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

        return FUNC_RETURN_INVALID;
    }

    /**
     * Asks the media store for the highest number that follows "prefix " among recordings in the
     * save folder and returns it plus one. The computed idx column starts DATA just after the
     * prefix and its space, strips .amr and .m4a, and casts the rest to an integer. The sort
     * string carries the limit. Example: folder /storage/x/Sounds and prefix Voice form a
     * 23-character stem, so substr starts at 25. Then "/storage/x/Sounds/Voice 012.m4a" yields 12
     * and a result of 13.
     */
    private static int findFileIndex(String prefix, Context context) {
        String filePath = getSaveDirPathCreated();

        String[] projection = {
                MediaStore.Audio.Media.DATA,
                "cast(replace(replace(substr(" + MediaStore.Audio.Media.DATA + ", ?, 1000), '.amr', ''), '.m4a', '') as INTEGER) idx",
        };

        final String whereString = MediaStore.Audio.Media.DATA + " like ?";
        // The first argument is the 1-based substr start: the stem length, plus one for the space,
        // plus one more to land on the first digit. The second is the LIKE pattern for every path
        // starting with the stem.
        final String[] selectionArgs = {
                String.format("%d", (filePath + "/" + prefix).length() + 2),
                filePath + "/" + prefix + "%",
        };
        final String oderBy = "idx desc limit 1";
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, whereString, selectionArgs, oderBy);
        } catch (SQLiteException e) {
            VRLog.E(TAG, "findFileIndex - SQLiteException :" + e);
        } catch (UnsupportedOperationException ex) {
            VRLog.E(TAG, "findFileIndex - UnsupportedOperationException :" + ex);
        }
        // A failed query and an empty result both fall back to numbering from 1, as does an
        // unreadable idx value further down.
        if (cursor == null) {
            return 1;
        } else {
            long index = 0;
            if (cursor.getCount() == 0) {
                VRLog.V(TAG, "findFileIndex - cursor count is zero");
                cursor.close();
                return 1;
            } else {
                index = 0;
                cursor.moveToFirst();
                try {
                    index = cursor.getLong(cursor.getColumnIndex("idx"));
                } catch (Exception e) {
                    VRLog.W(TAG, "findFileIndex - Exception : " + e);
                }
                cursor.close();
                // Narrowed to int after adding one; a text remainder that SQLite cannot read as a
                // number casts to 0 and so gives 1.
                return (int) (index + 1);
            }
        }
    }

    /**
     * Joins prefix and number with a space, padding the number to at least three digits: ("Voice",
     * 8) gives "Voice 008", while 1234 stays "Voice 1234".
     */
    private static String findFileName(String prefix, int num) {

        return String.format("%1$s %2$03d", prefix, num);
    }

    public static void showToast(Context context, int res, int length) {

        showManagedToast(context, res, length);
    }

    public static void showToast(Context context, String l_str, int length) {

        showManagedToast(context, l_str, length);
    }

    public static void showToastSaved(Context context) {
        showToast(context, R.string.saved, Toast.LENGTH_SHORT);
    }

    public static void showToastSaved(Context context, String fileName) {
        showToast(context, context.getString(R.string.filename_has_been_saved, fileName), Toast.LENGTH_SHORT);
    }

    /**
     * Single shared toast: each new message cancels the one on screen, so rapid messages replace
     * each other instead of queuing, and resetToast drops it.
     */
    private static Toast toast = null;

    /**
     * Resolves the string resource and shows it through the shared toast; the later setDuration
     * and setText calls reapply the same values to the freshly made toast.
     */
    public static void showManagedToast(Context context, int resString, int length) {

        if (null == toast) {

            toast = Toast.makeText(context, context.getString(resString), length);
        } else {
            toast.cancel();

            toast = Toast.makeText(context, context.getString(resString), length);
            toast.setDuration(length);
            toast.setText(resString);
        }

        toast.show();
    }

    public static void showManagedToast(Context context, String l_str, int length) {

        if (null == toast) {
            toast = Toast.makeText(context, l_str, length);
        } else {
            toast.cancel();
            toast = Toast.makeText(context, l_str, length);
            toast.setDuration(length);
            toast.setText(l_str);
        }

        toast.show();
    }

    /**
     * Cancels and forgets the shared toast so the next message starts from a new one; with no
     * toast it does nothing.
     */
    public static void resetToast() {

        if (null != toast) {
            toast.cancel();
            toast = null;
        }
    }

    public static int getScreenWidth(WindowManager windowManager) {
        return windowManager.getDefaultDisplay().getWidth();
    }

    public static int getScreenHeight(WindowManager windowManager) {
        return windowManager.getDefaultDisplay().getHeight();
    }

    public static boolean isLandscape(WindowManager windowManager) {
        int rotation = windowManager.getDefaultDisplay().getRotation();
        // Rotated by 90 or 270 degrees
        return rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270;
    }

    /**
     * Picks a pixel limit from the display's short side, taken as width in portrait and height
     * otherwise. Sides of 320 or 360 give 110 in landscape and 170 in portrait; any other size
     * gives 315 in portrait and 198 in landscape. The landscape test uses the display rotation,
     * not the configuration orientation.
     */
    public static int getScreenMaxLimit(View bg, WindowManager windowManager) {
        Resources r = bg.getResources();
        Configuration config = r.getConfiguration();

        int standard;
        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
            standard = r.getDisplayMetrics().widthPixels;
        else
            standard = r.getDisplayMetrics().heightPixels;

        int limit = 198;
        if (standard == VRUtil.RESOLUTION_HVGA2 || standard == VRUtil.RESOLUTION_HVGA1) {
            limit = isLandscape(windowManager) ? 110 : 170;
        } else if (!isLandscape(windowManager)) {
            limit = 315;
        }

        return limit;
    }

    /**
     * Starts the service before binding and binds with flags 0, so the bind relies on the service
     * already running rather than on BIND_AUTO_CREATE. The ServiceBinder is stored per Context
     * first so unbindFromService can find it; a second bind from the same Context replaces the
     * stored entry. Returns false when startService finds no service component.
     */
    public static boolean bindToService(Context context, ServiceConnection callback) {
        VRLog.V(TAG, "bindToService");

        if (context.startService(new Intent(context, VoiceRecorderService.class)) != null) {
            ServiceBinder sb = new ServiceBinder(callback);
            sConnectionMap.put(context, sb);
            return context.bindService(
                    new Intent().setClass(context, VoiceRecorderService.class),
                    sb, 0);
        }

        return false;
    }

    /**
     * Wraps the caller's ServiceConnection: on connect it publishes the interface in the static
     * sService before forwarding, and on disconnect it forwards without touching sService.
     */
    private static class ServiceBinder implements ServiceConnection {

        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            sService = IVoiceRecorderService.Stub.asInterface(service);

            if (mCallback != null) {
                mCallback.onServiceConnected(className, service);
            }
        }

        public void onServiceDisconnected(ComponentName className) {

            if (mCallback != null) {
                mCallback.onServiceDisconnected(className);
            }
        }

    }

    /**
     * Only the binder registered for this Context is unbound, and sService is kept while any other
     * Context is still bound; a Context that never bound is ignored.
     */
    public static void unbindFromService(Context context) {
        VRLog.V(TAG, "unbindFromService");

        ServiceBinder sb = sConnectionMap.remove(context);
        if (sb != null) {
            context.unbindService(sb);

            if (sConnectionMap.isEmpty()) {
                sService = null;
            }
        }
    }

    /**
     * Only CALL_STATE_OFFHOOK counts as on a call, so a ringing phone returns false, unlike
     * isCallIdleInternal, which treats any non-idle state as busy.
     */
    public static boolean isOnCall(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

        if (tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Looks up the "voip" system service without waiting for it; a missing service or a
     * RemoteException both give false, meaning not in a VoIP call.
     */
    public static boolean isOnVoIP(Context context) {
        boolean voipState = false;
        try {
            IVoIPInterface voipCall = IVoIPInterface.Stub.asInterface(ServiceManager.checkService("voip"));
            if (voipCall != null && !voipCall.isVoIPIdle()) {
                voipState = true;
            } else {
                voipState = false;
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
        if (voipState) {
            return true;
        } else
            return false;
    }

    /**
     * True whenever the audio mode is MODE_IN_COMMUNICATION, whichever app set it; no app or
     * package is checked.
     */
    public static boolean isGoogleTalkVideoChatRunning(Context context) {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        if (am.getMode() == AudioManager.MODE_IN_COMMUNICATION) {
            return true;
        }
        return false;
    }

    /**
     * Renames the file on disk when it exists, keeping its last four characters as the extension.
     * It then scans every audio row from last to first for this id and updates the title, display
     * name and path. Example: /x/Sounds/Voice 001.m4a with newName Meeting becomes
     * /x/Sounds/Meeting.m4a. File names shorter than four characters make substring throw. True
     * means the matching row was found and an update was issued; false means no row had this id.
     */
    public static boolean renameFile(Context context, long id, String path, String newName) {

        boolean rst = false;

        File oldfile = new File(path);

        String oldFileName = oldfile.getName();
        String oldFileExtension = oldFileName.substring(oldFileName.length() - 4, oldFileName.length());

        String newPath = oldfile.getParent();
        String newFileName = newName + oldFileExtension;
        newPath = newPath + "/" + newFileName;

        boolean renamed = false;
        if (isExistFile(oldfile) == FUNC_RETURN_CORRECT) {

            File newFile = new File(newPath);
            if (!newPath.equals(path) && newFile.exists()) {
                return rst;
            }
            if (!oldfile.renameTo(newFile)) {
                return rst;
            }
            renamed = !newPath.equals(path);
        }

        ContentResolver contentResolver = null;
        contentResolver = context.getContentResolver();
        Cursor c = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null,
                null);
        StringBuilder strBuilder = new StringBuilder();
        if (c != null) {
            if (c.moveToLast()) {
                // Walks exactly count rows backward from the last, so the cursor never moves
                // before the first row.
                for (int i = c.getCount(); i > 0; i--) {
                    if (id == c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID))) {
                        strBuilder.setLength(0);
                        strBuilder.append(MediaStore.Audio.Media._ID);
                        strBuilder.append("=");
                        strBuilder.append(String.valueOf(c.getInt(c
                                .getColumnIndex(MediaStore.Audio.Media._ID))));
                        String strListImages = strBuilder.toString();
                        ContentValues v = new ContentValues();
                        v.put(MediaStore.Audio.Media.TITLE, newName);
                        v.put(MediaStore.Audio.Media.DISPLAY_NAME, newFileName);
                        v.put(MediaStore.Audio.Media.DATA, newPath);
                        contentResolver = null;
                        try {
                            contentResolver = context.getContentResolver();
                            contentResolver.update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, v,
                                    strListImages, null);
                        } catch (SQLiteConstraintException e) {
                            e.printStackTrace();
                            if (renamed) {
                                new File(newPath).renameTo(oldfile);
                            }
                            c.close();
                            return false;
                        }

                        rst = true;
                        c.close();
                        return rst;
                    }
                    c.moveToPrevious();
                }
            }
            c.close();
        }

        return rst;
    }

    /**
     * A null path returns false without touching the store. Otherwise the file is deleted when
     * present and the media row with this id is removed. Only when a row was actually removed does
     * it log the gate line, send the delete broadcast and return true, so a file with no row still
     * disappears but the result is false.
     */
    public static boolean deleteFile(Context context, long id, String path) {

        boolean rst = false;
        if (path != null) {
            File tempFile = new File(path);

            if (VRUtil.isExistFile(tempFile) == VRUtil.FUNC_RETURN_CORRECT) {
                tempFile.delete();
            }

            String where = MediaStore.Audio.Media._ID + "=" + id;

            int result = context.getContentResolver()
                    .delete(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            where,
                            null);

            if (result > 0) {
                if (GateConfig.isGateEnabled()) {
                    VRLog.I("GATE", "<GATE-M> AUDIO_DELETED: " + path + " </GATE-M>");
                }
                sendFileDeleteBroadcast(context);
                rst = true;
            }
        }
        return rst;
    }

    private static final int INVALID_POINTER_ID = -1;
    private static int mActivePointerId = INVALID_POINTER_ID;

    private static long mCurrentSaveId = -1;

    // mDoFinishWhenClickItem is used after touch the item "Set as ringtone"
    private static boolean mDoFinishWhenClickItem = true;

    private static int mMaxShareItemsCount = 100; // Maximum number of items to share at once.
    private static int mMaxDeleteItemsCount = 100; // Maximum number of items to delete at once.

    /**
     * Handles at most mMaxDeleteItemsCount (100) ids, in list order, and skips ids whose path
     * cannot be found, leaving them out of the returned list. Each found file is deleted and a
     * delete broadcast is sent per file; afterwards a single store delete removes all collected
     * rows.
     */
    public static ArrayList<Long> deletefilesSet(Context context, ArrayList<Long> selectedSaveIdList) {
        ArrayList<Long> deletedIDs = new ArrayList<Long>();
        final int sizeIDs = selectedSaveIdList.size();

        for (int i = 0; i < mMaxDeleteItemsCount && i < sizeIDs; i++) {
            long id = selectedSaveIdList.get(i);
            String path = getCurrentPath(context, id);

            if (path != null) {
                File tempFile = new File(path);
                tempFile.delete();
                deletedIDs.add(id);
                if (GateConfig.isGateEnabled()) {
                    VRLog.I("GATE", "<GATE-M> AUDIO_DELETED: " + path + " </GATE-M>");
                }
                sendFileDeleteBroadcast(context);
            }
        }

        if (deletedIDs.size() > 0) {
            VRLog.V(TAG, "deletedIDs is");
            // Turns the list text into an OR clause: [3, 7, 9] becomes "_id=3 or _id=7 or _id=9",
            // relying on ArrayList.toString separating elements with a comma and a space.
            String where_ids = deletedIDs.toString().replace(", ", " or _id=").replace("[", "_id=").replace("]", "");

            String where = "";

            where += where_ids;

            context.getContentResolver()
                    .delete(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            where,
                            null);
        } else {
            VRLog.V(TAG, "deletedIDs is nothing");
        }

        return deletedIDs;
    }

    /**
     * Returns the TITLE of the row with this id, or null when there is no such row or no cursor.
     */
    public static String getCurrentTitle(Context context, long mId) {
        String result = null;
        String where = MediaStore.Audio.Media._ID + "=" + mId;
        String selection = "";
        selection += where;

        Cursor cursor = context.getContentResolver()
                .query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, selection, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {

                int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);

                result = cursor.getString(column_index);
            }

            cursor.close();
        }
        return result;
    }

    /**
     * Returns the DATA path of the row with this id, or null when there is no such row or no
     * cursor; deletefilesSet uses a null here to skip an id.
     */
    public static String getCurrentPath(Context context, long mId) {
        String result = null;
        String where = MediaStore.Audio.Media._ID + "=" + mId;
        String selection = "";
        selection += where;

        Cursor cursor = context.getContentResolver()
                .query(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, selection, null, null);

        if (cursor != null) {

            if (cursor.moveToFirst()) {
                int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                result = cursor.getString(column_index);
            }

            cursor.close();
        }
        return result;
    }

    // Uri could be "file://xxx",so we need to determine.
    public static int getCurrenId(Context context, Uri mUri) {
        int id = -1;
        if (mUri != null) {
            if (mUri.toString().contains("file://")) {
                Cursor cursor = null;
                try {
                    String[] projection = new String[] {
                            MediaStore.Audio.Media._ID,
                            MediaStore.Audio.Media.DATA
                    };
                    String where = MediaStore.Audio.Media.DATA + "=?";

                    cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection,
                            where, new String[] {
                                mUri.getPath()
                            }, null);

                    if (cursor != null && cursor.getCount() > 0) {
                        cursor.moveToFirst();
                        int index = cursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);
                        id = cursor.getInt(index);
                    }
                } catch (Exception e) {
                    e.printStackTrace();

                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            } else {
                String temp = mUri.getLastPathSegment();
                if (temp != null) {
                    id = Integer.valueOf((temp));
                }
            }
        }
        return id;
    }

    /**
     * Returns the TITLE column, the same value as getCurrentTitle, except that a null Context
     * returns null without querying.
     */
    public static String getFileName(Context context, long mId) {
        String result = null;
        String where = MediaStore.Audio.Media._ID + "=" + mId;
        String selection = "";
        selection += where;

        if (context != null) {
            Cursor cursor = context.getContentResolver()
                    .query(
                            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            null, selection, null, null);

            if (cursor != null) {

                if (cursor.moveToFirst()) {
                    int column_index = cursor.getColumnIndex(MediaStore.Audio.Media.TITLE);

                    result = cursor.getString(column_index);
                }

                cursor.close();
            }
        }
        return result;
    }

    /**
     * Walks the recording list, filtered by getListQuery and sorted by orderBy, to the row with
     * mId and returns the id of the following row. When mId is the last row or is not in the list,
     * mId itself comes back. Example: with order 4, 9, 2, mId 9 gives 2 and mId 2 gives 2.
     */
    public static long getNextId(Context context, long mId, String orderBy) {
        long result = mId;
        StringBuilder builder = getListQuery();
        String selection = builder.toString();
        Cursor c = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, selection, null, orderBy);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    if (mId == c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID))) {
                        if (c.moveToNext()) {
                            result = c.getInt(c
                                    .getColumnIndex(MediaStore.Audio.Media._ID));
                        }

                        break;
                    }
                } while (c.moveToNext());
            }
            c.close();
        }

        return result;
    }

    /**
     * Records the id of each row passed before reaching mId, so it returns the preceding id. With
     * order 4, 9, 2, mId 9 gives 4, and mId 4 gives 4 because the first row breaks before any
     * assignment. An mId not in the list returns the last row's id, here 2.
     */
    public static long getPreviousId(Context context, long mId, String orderBy) {
        long result = mId;
        StringBuilder builder = getListQuery();
        String selection = builder.toString();
        Cursor c = context.getContentResolver()
                .query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        null, selection, null, orderBy);
        if (c != null) {
            if (c.moveToFirst()) {
                do {
                    if (mId == c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID))) {
                        break;
                    }
                    result = c.getInt(c.getColumnIndex(MediaStore.Audio.Media._ID));
                } while (c.moveToNext());
            }
            c.close();
        }

        return result;
    }

    /**
     * The scanner URI reports the volume being scanned: exactly one row naming "external" or
     * "internal" means a scan is in progress, while no cursor or any other row count means not
     * running.
     */
    public static boolean checkMediaScannerRunning(ContentResolver mContentResolver) {
        VRLog.D(TAG, "checkMediaScannerRunning()");
        boolean isMediaScannerRunning = false;

        Cursor mCursor = query(mContentResolver,
                MediaStore.getMediaScannerUri(), new String[] {
                    "volume"
                }, null, null, null);
        if (mCursor != null) {
            if (mCursor.getCount() == 1) {
                mCursor.moveToFirst();
                if ("external".equals(mCursor.getString(0))
                        || "internal".equals(mCursor.getString(0))) {
                    isMediaScannerRunning = true;
                }
            }

            mCursor.close();
        }

        return isMediaScannerRunning;
    }

    /**
     * Returns null instead of throwing when the resolver is null or the provider rejects the query
     * with UnsupportedOperationException; other exceptions still propagate to the caller.
     */
    private static final Cursor query(ContentResolver resolver, Uri uri, String[] projection,
            String selection, String[] selectionArgs, String sortOrder) {
        Cursor c = null;

        if (resolver != null) {
            try {
                c = resolver.query(uri, projection, selection,
                        selectionArgs, sortOrder);
            } catch (UnsupportedOperationException ex) {
            }
        }

        return c;
    }

    public static void sendDestroyBroadcast(Context context) {
        Intent i = new Intent("com.android.voicerecorder.VOICE_INTENT_FINISH");
        context.sendBroadcast(i);
    }

    /**
     * Sent once per removed file by deleteFile and deletefilesSet.
     */
    public static void sendFileDeleteBroadcast(Context context) {
        Intent i = new Intent("com.android.voicerecorder.VOICE_INTENT_FILE_DELETE");
        context.sendBroadcast(i);
    }

    public static boolean isRecording(Context mContext) {

        boolean isRecording = false;
        AudioManager mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);

        isRecording = !mAudioManager.getActiveRecordingConfigurations().isEmpty();

        return isRecording;
    }

    /**
     * Only ACTION_BATTERY_CHANGED can report low; any other action returns false. The level is
     * scaled to a percentage and counts as low at 1% or below unless the status is charging, so
     * level 1 of scale 100 is low while level 2 is not. A missing level defaults to the scale,
     * reading as 100%, and a zero scale is treated as low.
     */
    public static boolean isLowBattery(Intent batteryInfoIntent) {
        String action = batteryInfoIntent.getAction();

        int mLowBatteryWarningLevel = 1;
        VRLog.D(TAG, "mBroadcastBatteryReceiver " + action);
        VRLog.D(TAG, "Low batteryWarning Level :" + mLowBatteryWarningLevel);
        if (action.equals(Intent.ACTION_BATTERY_CHANGED)) {
            int battStatus = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
            int battScale = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
            int battLevel = batteryInfoIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, battScale);
            VRLog.D(TAG, "Level = " + battLevel + "/" + battScale);
            VRLog.D(TAG, "Status = " + battStatus);
            if (battScale != 0) {
                float currentLevel = ((float) battLevel * 100) / battScale;
                if ((currentLevel > mLowBatteryWarningLevel) || (battStatus == BatteryManager.BATTERY_STATUS_CHARGING))
                    return false;

                return true;
            } else
                return true;
        }
        return false;

    }

    // Reads the battery capacity from sysfs, dropping the trailing character.
    private static String getVoltage() throws IOException {
        String value = null;
        String BATT_FILE = "/sys/class/power_supply/battery/capacity";

        int MAX_BUFFER_SIZE = 100;
        byte[] buffer = new byte[MAX_BUFFER_SIZE];
        int length = 0;
        InputStream in = null;
        for (int i = 0; i < MAX_BUFFER_SIZE; i++) {
            buffer[i] = 0;
        }
        try {
            in = new FileInputStream(BATT_FILE);
            length = in.read(buffer);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            VRLog.E(TAG, "getVoltage : FileNotFoundException : " + e);
        } finally {
            if (in != null) {
                in.close();
            }
        }

        // A missing file leaves length 0 and returns null; otherwise the last byte read, the line
        // terminator of a sysfs value, is dropped, and at most 100 bytes are ever read.
        if (length != 0) {
            value = new String(buffer, 0, length - 1);
        }
        return value;
    }

    /**
     * Samples the capacity file five times only when the charging-source file reads 1, and reports
     * low when the integer average is 1 or less. Example: readings 1, 1, 1, 1, 2 sum to 6, and 6 /
     * 5 is 1, so it reports low. A read of 1 to 9 bytes is kept minus its final byte; any other
     * length leaves value null and the result false.
     */
    @Deprecated
    public static boolean isLowBattery() throws IOException {
        int minvoltage = 5;
        String CHARGESOURCE_FILE = "/sys/class/power_supply/battery/batt_charging_source";

        byte[] buffer = new byte[10];
        String value = null;

        int length = 0;

        File f = new File(CHARGESOURCE_FILE);
        if (f.exists()) {
            InputStream in = null;
            try {
                in = new FileInputStream(CHARGESOURCE_FILE);
                if (in != null) {
                    length = in.read(buffer);
                }
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (in != null) {
                    in.close();
                }
            }
        }
        try {
            if (length > 0 && length < 10) {
                value = new String(buffer, 0, length - 1);
            } else {
                VRLog.W(TAG, "batteryCheck() length is 0..");
            }
        } catch (StringIndexOutOfBoundsException e) {
            VRLog.V(TAG, "'value = new String(buffer, 0, length - 1)' has StringIndexOutOfBoundsException");
            value = null;
            e.printStackTrace();
        }

        if (value != null && (Integer.valueOf(value) == 1)) {
            int sum = 0;
            for (int i = 0; i < minvoltage; i++) {
                try {
                    sum += Integer.valueOf(getVoltage());
                } catch (IOException e) {
                    e.printStackTrace();
                    VRLog.E(TAG, "batteryCheck : IOException : " + e);
                    break;
                }
            }
            if (sum / minvoltage <= 1) {
                VRLog.W(TAG, "batteryCheck : Low Battery..");
                return true;
            }
        }
        return false;
    }

    // Acquires or releases the wake lock of the given type.
    public static void setWakeLock(Context context, int lockType) {
        // Partial (1) and dim (0) share mWakeLock and are created only while it is null. A
        // repeated request of either kind is therefore ignored, and switching from one to the
        // other needs a release first. The locks are not reference-counted, so one release frees
        // them.
        if (lockType == PARTIAL_WAKELOCK) {
            if (mWakeLock == null) {
                mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, TAG);
                mWakeLock.setReferenceCounted(false);
                mWakeLock.acquire();
                VRLog.D(TAG, "mWakeLock.acquire(); : " + lockType);
            }
        } else if (lockType == DIM_WAKELOCK) {
            if (mWakeLock == null) {
                // ON_AFTER_RELEASE keeps the screen lit for a short while after release instead of
                // turning it off at once.
                mWakeLock = ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE,
                                TAG);
                mWakeLock.setReferenceCounted(false);
                mWakeLock.acquire();
                VRLog.D(TAG, "mWakeLock.acquire(); : " + lockType);
            }
        } else if (lockType == LOCKSCREEN_WAKELOCK) {
            if (mLockScreenWakeLock == null) {
                mLockScreenWakeLock = ((PowerManager) context
                        .getSystemService(Context.POWER_SERVICE)).newWakeLock(
                        PowerManager.ACQUIRE_CAUSES_WAKEUP
                                | PowerManager.FULL_WAKE_LOCK, LOCKSCREEN_TAG);

                mLockScreenWakeLock.setReferenceCounted(false);
                mLockScreenWakeLock.acquire();
                VRLog.D(TAG, "mWakeLock.acquire(); : " + lockType);
            }
        } else if (lockType == DISABLE_LOCKSCREEN_WAKELOCK) {
            // Releases only a held lock and then drops it, so the next LOCKSCREEN_WAKELOCK request
            // creates a fresh one.
            if (mLockScreenWakeLock != null && mLockScreenWakeLock.isHeld()) {
                mLockScreenWakeLock.release();
                mLockScreenWakeLock = null;
                VRLog.D(TAG, "mWakeLock.release(); : " + lockType, new Throwable());
            }
        } else {
            // Reached by DISABLE_WAKELOCK and by any unrecognised code.
            if (mWakeLock != null && mWakeLock.isHeld()) {
                mWakeLock.release();
                mWakeLock = null;
                VRLog.D(TAG, "mWakeLock.release(); : " + lockType);
            }
        }
    }

    /**
     * Reports only mWakeLock; the lock-screen wake lock is not considered.
     */
    public static boolean isWakeLock() {
        boolean result = false;
        if (mWakeLock != null) {
            result = mWakeLock.isHeld();
        }
        return result;
    }

    /**
     * LED support is inferred solely from the presence of this sysfs node; its contents are not
     * read.
     */
    public static boolean hasLED() {
        VRLog.V(TAG, "hasLED()");
        boolean result = false;
        String LED_FILE = "/sys/class/sec/led/led_pattern";
        File f = new File(LED_FILE);
        if (f.exists()) {
            result = true;
        }
        VRLog.V(TAG, "result : " + result);
        return result;
    }

    /**
     * Confirming runs the activity's back handling, while cancelling the dialog finishes the
     * activity directly.
     */
    public static AlertDialog createLowBatteryDialog(final Activity activity) {
        AlertDialog.Builder popup = new AlertDialog.Builder(activity);
        popup.setMessage(R.string.low_batt_msg);
        popup.setPositiveButton(android.R.string.ok,
                new DialogInterface.OnClickListener() {
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        activity.onBackPressed();
                    }
                });
        popup.setOnCancelListener(new DialogInterface.OnCancelListener() {
            // Finish the activity when the dialog is cancelled.
            public void onCancel(DialogInterface dialog) {
                activity.finish();
            }
        });

        return popup.create();
    }

    /**
     * The parameter is a byte count, and the unit and decimal places step with its size. Below
     * 102,400 bytes it shows two decimals in KB, and below 1,024,000 one decimal in KB. MB follows
     * with three, two and one decimals below 10, 100 and 1000 MB, and larger counts use GB with
     * three decimals. Example: 50,000 gives 48.83 and 5,000,000 gives 4.768, each followed by the
     * unit string. Digits follow the default locale.
     */
    public static String getByteString(Context mContext, long gbytes) {
        String retString = null;
        String unit = null;

        if (gbytes < KBYTES * 100) {
            retString = String.format(Locale.getDefault(), "%.2f", gbytes / KBYTES);
            unit = mContext.getString(R.string.kb);
        } else if (gbytes < KBYTES * 1000) {
            retString = String.format(Locale.getDefault(), "%.1f", gbytes / KBYTES);
            unit = mContext.getString(R.string.kb);
        } else if (gbytes < MBYTES * 10) {
            retString = String.format(Locale.getDefault(), "%.3f", gbytes / MBYTES);
            unit = mContext.getString(R.string.mb);
        } else if (gbytes < MBYTES * 100) {
            retString = String.format(Locale.getDefault(), "%.2f", gbytes / MBYTES);
            unit = mContext.getString(R.string.mb);
        } else if (gbytes < MBYTES * 1000) {
            retString = String.format(Locale.getDefault(), "%.1f", gbytes / MBYTES);
            unit = mContext.getString(R.string.mb);
        } else {
            retString = String.format(Locale.getDefault(), "%.3f", gbytes / GBYTES);
            unit = mContext.getString(R.string.gb);
        }

        retString += unit;

        return retString;
    }

    /**
     * Converts a byte count into a playing time in milliseconds at a fixed bit rate, 12.51 kbit/s
     * for AMR and 122.2 otherwise: kilobytes times 8 gives kilobits, and dividing by the rate
     * gives seconds. Example: 1,280,000 bytes of AMR is 1250 KB, or 10,000 kbit, about 799
     * seconds, or about 799,360 ms.
     */
    public static long getByte(Context mContext, long gbytes, boolean isAMRFormat) {
        float kbitsPerSec = (isAMRFormat == true) ? (float) 12.51 : (float) 122.2;
        return (long) ((gbytes / KBYTES) * 8.0 / kbitsPerSec * 1000.0);
    }

    public static void showToastAudioShock(Context context,
            int targetVolume,
            AudioManager audioManager) {
    }

    public static void showToastAudioShockForAdjust(Context context, int adjustArg,
            AudioManager audioManager) {
    }

    /**
     * Looks only at the most recent task: true when its top activity belongs to a package whose
     * name contains this app's package. An empty task list leaves topTask null and gives false.
     */
    public static boolean isVoiceRecorderTop(Context context) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rt = mActivityManager.getRunningTasks(1);

        ActivityManager.RunningTaskInfo topTask = null;
        if (rt != null) {
            try {
                topTask = rt.get(0);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (topTask != null && topTask.topActivity.getPackageName().contains("com.sec.android.app.voicerecorder")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Same single-task check, but on the task's base activity and the messaging package, telling
     * whether the current task's root activity comes from there.
     */
    public static boolean isMMSBase(Context context) {

        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningTaskInfo> rt = mActivityManager.getRunningTasks(1);

        ActivityManager.RunningTaskInfo baseTask = null;
        if (rt != null) {
            try {
                baseTask = rt.get(0);
            } catch (IndexOutOfBoundsException e) {
                e.printStackTrace();
            }
            if (baseTask != null && baseTask.baseActivity.getPackageName().contains("com.android.mms")) {
                return true;
            }

        }
        return false;
    }

    /**
     * Reads the state of the cached secondary volume path, so it relies on
     * getExternalStorageDirectorySd having cached that path with a Context earlier.
     */
    public static String getExternalStorageStateSd(Context context) {
        StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        String state = null;

        state = (getExternalStorageDirectorySd(null) == null) ? Environment.MEDIA_REMOVED
                : mStorageManager.getVolumeState(getExternalStorageDirectorySd(null));
        return state;
    }

    /**
     * Cached secondary volume root, set once by getExternalStorageDirectorySd and never refreshed
     * afterwards.
     */
    public static String mExternalStorage = null;

    /**
     * Only the first call with a non-null Context fills the cache, taking the second entry of
     * getVolumePaths, or null while there is only one volume. Calls with null, as every
     * storage helper here makes, just return the cache, which stays null until that first call.
     */
    public static String getExternalStorageDirectorySd(Context context) {

        if (context != null && mExternalStorage == null) {
            StorageManager mStorageManager = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
            String[] paths = mStorageManager.getVolumePaths();
            mExternalStorage = (paths.length > 1) ? paths[1] : null;
        }
        return mExternalStorage;
    }

    /**
     * Tracks one active pointer across calls in a static field, so every caller shares one
     * tracker. A second finger going down, or a non-active finger lifting, reports multi-touch.
     * When the active finger lifts, the other of the first two pointers becomes active and the
     * event does not count.
     */
    public static boolean isMultiTouch(MotionEvent event) {
        boolean isMultiTouch = false;
        final int action = event.getAction();

        final int maskedAction = action & MotionEvent.ACTION_MASK;

        switch (maskedAction) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE: {
                // Remember where we started
                mActivePointerId = event.getPointerId(0);
                break;
            }

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL: {
                mActivePointerId = INVALID_POINTER_ID;
                break;
            }

            case MotionEvent.ACTION_POINTER_DOWN: {
                isMultiTouch = true;
                break;
            }

            case MotionEvent.ACTION_POINTER_UP: {
                // Extracts the index of the pointer that changed from the action bits; with two
                // fingers down and the second one lifting, the index is 1.
                final int pointerIndex = (action & MotionEvent.ACTION_POINTER_INDEX_MASK) >> MotionEvent.ACTION_POINTER_INDEX_SHIFT;
                final int pointerId = event.getPointerId(pointerIndex);

                if (pointerId == mActivePointerId) {
                    // This was our active pointer going up. Choose a new
                    // active pointer and adjust accordingly.
                    final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                    mActivePointerId = event.getPointerId(newPointerIndex);
                } else {
                    isMultiTouch = true;
                }

                break;
            }
        }
        return isMultiTouch;
    }

    /**
     * True for short sides of 480, 540 and 1080 pixels, while 720 and all other sizes are false;
     * the size comes from getResolutionShortWidth and so from its first measurement.
     */
    public static boolean isFullScreen(Activity activity) {
        int standard = getResolutionShortWidth(activity);

        if (standard == VRUtil.RESOLUTION_WVGA || standard == VRUtil.RESOLUTION_FHD || standard == VRUtil.RESOLUTION_QHD)
            return true;
        else
            return false;
    }

    /**
     * Inverse of the four-size set: false for 480, 540, 720 and 1080, true for every other short
     * side.
     */
    public static boolean hasCustomVolumePanel(Activity activity) {
        int standard = getResolutionShortWidth(activity);

        if (standard == VRUtil.RESOLUTION_WVGA || standard == VRUtil.RESOLUTION_FHD
                || standard == VRUtil.RESOLUTION_HD || standard == VRUtil.RESOLUTION_QHD)
            return false;
        else
            return true;
    }

    /**
     * Same three sizes as isFullScreen: 480, 540 and 1080.
     */
    public static boolean hasHomeUpNavigator(Activity activity) {
        int width = getResolutionShortWidth(activity);
        if (width == RESOLUTION_WVGA || width == RESOLUTION_FHD || width == RESOLUTION_QHD)
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * True for the four short sides 480, 540, 720 and 1080.
     */
    public static boolean hasQualityBtnInMain(Activity activity) {
        int standard = getResolutionShortWidth(activity);

        if (standard == VRUtil.RESOLUTION_WVGA || standard == VRUtil.RESOLUTION_FHD || standard == VRUtil.RESOLUTION_HD
                || standard == VRUtil.RESOLUTION_QHD)
            return true;
        else
            return false;
    }

    /**
     * Same four-size rule as hasQualityBtnInMain.
     */
    public static boolean hasCustomPlayPannel(Activity activity) {
        int standard = getResolutionShortWidth(activity);

        if (standard == VRUtil.RESOLUTION_WVGA || standard == VRUtil.RESOLUTION_FHD || standard == VRUtil.RESOLUTION_HD
                || standard == VRUtil.RESOLUTION_QHD)
            return true;
        else
            return false;
    }

    /**
     * Same four-size rule as hasQualityBtnInMain.
     */
    public static boolean hasMicInfoDialog(Activity activity) {
        int standard = getResolutionShortWidth(activity);

        if (standard == VRUtil.RESOLUTION_WVGA || standard == VRUtil.RESOLUTION_FHD || standard == VRUtil.RESOLUTION_HD
                || standard == VRUtil.RESOLUTION_QHD)
            return true;
        else
            return false;
    }

    /**
     * Same four-size rule as hasQualityBtnInMain.
     */
    public static boolean hasImgQualityButton(Activity activity) {
        int standard = getResolutionShortWidth(activity);

        if (standard == VRUtil.RESOLUTION_WVGA || standard == VRUtil.RESOLUTION_FHD || standard == VRUtil.RESOLUTION_HD
                || standard == VRUtil.RESOLUTION_QHD)
            return true;
        else
            return false;
    }

    /**
     * Narrower set than hasMicInfoDialog: only 480 and 1080, so 540 and 720 are false here.
     */
    public static boolean hasSingleMicInfoDialog(Activity activity) {
        int standard = getResolutionShortWidth(activity);

        if (standard == VRUtil.RESOLUTION_WVGA || standard == VRUtil.RESOLUTION_FHD)
            return true;
        else
            return false;
    }

    /**
     * Counts below 1 give null, which getCountDrawable reads as no badge; 3 gives "(3)".
     */
    public static String getCountString(int count) {
        String strCount = null;

        if (count < 1) {
            strCount = null;
        } else {
            StringBuilder sb = new StringBuilder();
            sb.append("(").append(String.valueOf(count)).append(")");

            strCount = sb.toString();
        }

        return strCount;
    }


    /**
     * Returns the given drawable, or for a positive count a bitmap drawable
     * with the count text next to the check icon.
     *
     * @param context
     * @param id
     * @param textColor
     * @param count
     * @return Drawable
     */
    public static Drawable getCountDrawable(Context context, int id, int textColor, int count) {
        Drawable resDrawable = context.getResources().getDrawable(id);
        String strCount = getCountString(count);

        if (strCount != null) {
            LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            LinearLayout ll = (LinearLayout) li.inflate(R.layout.count_text_view, null);
            TextView tv = (TextView) ll.getChildAt(0);
            tv.setText(strCount);
            tv.setTextColor(textColor);
            // Check icon left of the count text
            tv.setCompoundDrawablesWithIntrinsicBounds(R.drawable.header_button_icon_check_selector,0, 0,0);

            // Bitmap width is the icon width plus a 10-pixel gap plus the measured text width, and
            // its height is the icon height plus 1 above and 9 below. An icon of 40 by 40 with
            // 30-pixel text gives an 80 by 50 bitmap.
            int resWidth = resDrawable.getMinimumWidth();
            int resHeight = resDrawable.getMinimumHeight();
            Rect bounds = new Rect();
            Paint textPaint = tv.getPaint();

            textPaint.getTextBounds(strCount, 0, strCount.length(), bounds);
            int textWidth = bounds.width();

            //var
            int rstBmpWidth = 0;
            int rstBmpHeight = 0;
            int topMargin = 1;
            int insideMargin = 10;
            int bottomMargin = 9;

            //process
            rstBmpWidth = resWidth + insideMargin + textWidth;
            rstBmpHeight = resHeight + topMargin + bottomMargin;

            Bitmap btmText = Bitmap.createBitmap(rstBmpWidth, rstBmpHeight, Bitmap.Config.ARGB_8888);
            Canvas c = new Canvas(btmText);

            // The text view is laid out by hand because it was inflated without a parent and is
            // never attached to a window; anything drawn outside the bitmap is clipped by the
            // canvas.
            tv.layout(0, topMargin, rstBmpWidth, rstBmpHeight+topMargin+bottomMargin);
            tv.draw(c);

            Drawable rst = new BitmapDrawable(context.getResources(), btmText);

            resDrawable = rst;
        }

        return resDrawable;
    }

    /**
     * Notification id shared by the show and cancel paths of setLEDNotification.
     */
    private static int LED_NOTIF_ID = 5159;

    /**
     * Compares full class names exactly against every running service, so the argument must be the
     * fully qualified class name.
     */
    public static boolean isServiceRunning(Context context, String className) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = manager.getRunningServices(Integer.MAX_VALUE);
        if (services != null) {
            for (ActivityManager.RunningServiceInfo runningServiceInfo : services) {
                if (runningServiceInfo.service.getClassName().equals(className)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Milliseconds from now until the next destHour:destMin plus destMinAdder, at second 1; if
     * that moment today is not later than now, one day is added. Example: at 22:00 with 07:00 and
     * adder 1, today's 07:01:01 has passed, so the result is the gap to 07:01:01 tomorrow, about 9
     * hours 1 minute. The current milliseconds are kept in the target.
     */
    private static long getNextTimeFromNow(int destHour, int destMin, int destMinAdder) {

        Calendar c = Calendar.getInstance();
        long current = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, destHour);
        c.set(Calendar.MINUTE, destMin);
        c.add(Calendar.MINUTE, destMinAdder);
        c.set(Calendar.SECOND, 1);
        long dest = c.getTimeInMillis();
        if (current < dest) {
            VRLog.V(TAG, "getNextTimeFromNow()1 : " + (dest - current));
            return dest - current;
        } else {
            int nextOneDay = 24;
            c.add(Calendar.HOUR_OF_DAY, nextOneDay);
            dest = c.getTimeInMillis();
            VRLog.V(TAG, "getNextTimeFromNow()2 : " + (dest - current));
            return dest - current;
        }
    }

    /**
     * Cancels any pending alarm for the same broadcast before setting the new one, so only one LED
     * alarm is pending; the delay is counted on elapsed realtime and wakes the device.
     */
    private static void registerAlarm(Context context, long timeInMillis) {
        VRLog.V(TAG, "registerAlarm()");
        Intent intent = new Intent("android.intent.action.VRLedAlarm").setClass(context, LedAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager mAlarmManager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        mAlarmManager.cancel(pendingIntent);
        mAlarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                SystemClock.elapsedRealtime() + timeInMillis, pendingIntent);
    }

    /**
     * Builds the same broadcast PendingIntent as registerAlarm, and cancels alarms matching it.
     */
    public static void unregisterAlarm(Context context) {
        VRLog.V(TAG, "unregisterAlarm()");
        Intent intent = new Intent("android.intent.action.VRLedAlarm").setClass(context, LedAlarmReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_IMMUTABLE);
        AlarmManager manager = (AlarmManager) context
                .getSystemService(Context.ALARM_SERVICE);
        manager.cancel(pendingIntent);
    }

    /**
     * The window runs from start:00:01 to the minute after end, so the end minute is included, and
     * a window whose end comes before its start wraps past midnight. Example for 22:00 to 06:00:
     * at 23:00 start <= now gives true, at 05:00 now < end gives true, and at 12:00 neither holds.
     * end equals start when the end minute is the one just before the start, such as 22:01 to
     * 22:00, covering the whole day. An endMin of 59 rolls into the next hour through the lenient
     * Calendar.
     */
    public static boolean isInnterTime(int startHour, int startMin, int endHour, int endMin) {
        boolean rst = false;
        Calendar c = Calendar.getInstance();
        long now = c.getTimeInMillis();

        int curHour = c.get(Calendar.HOUR_OF_DAY);
        int curMin = c.get(Calendar.MINUTE);

        VRLog.V(TAG, "isInnterTime : " + startHour + "," + startMin + "," + endHour + "," + endMin + "," + curHour + "," + curMin);

        c.set(Calendar.HOUR_OF_DAY, startHour);
        c.set(Calendar.MINUTE, startMin);
        c.set(Calendar.SECOND, 1);

        long start = c.getTimeInMillis();
        c.set(Calendar.HOUR_OF_DAY, endHour);
        c.set(Calendar.MINUTE, endMin + 1);

        long end = c.getTimeInMillis();
        if (start <= now && now < end) {
            rst = true;
        } else if (now < end && end < start) {
            rst = true;
        } else if (end < start && start <= now) {
            rst = true;
        } else if (end == start) {
            rst = true;
        }

        return rst;
    }

    /**
     * Settings.System key read by getEasymodeState; a missing value counts as NORMAL_MODE.
     */
    private static final String EASY_MODE_SWITCH = "easy_mode_switch";
    public static final int EASY_MODE = 0;
    public static final int NORMAL_MODE = 1;

    public static int getEasymodeState(Context context) {
        VRLog.V(TAG, "getEasymodeState");

        int tempEasymodeState = Settings.System.getInt(context.getContentResolver(),
                EASY_MODE_SWITCH, NORMAL_MODE);

        VRLog.V(TAG, "getEasymodeState" + tempEasymodeState);

        return tempEasymodeState;
    }

    /**
     * False when either LED indicator setting is 0; both default to on. When the dormant switch
     * and its LED-disable option are both on, dormant_always makes the result false. Otherwise,
     * inside the dormant window the result is false, and with registAlarm a recheck is scheduled
     * one minute after the window ends. Outside the window it is true, with a recheck at the
     * window start. All other cases are true and schedule nothing.
     */
    public static boolean isEnabledLED(Context context, boolean registAlarm) {
        boolean rst = false;

        if (Settings.System.getInt(context.getContentResolver(),
                "led_indicator_voice_recording", 1) == 0 // Disable
                || Settings.System.getInt(context.getContentResolver(),
                        "led_indicator_missed_event", 1) == 0) { // Disable
            VRLog.W(TAG, "isEnabledLED() LED indicator voice recording false");
        } else if (Settings.System.getInt(context.getContentResolver(), "dormant_switch_onoff",
                0) == 1 && Settings.System.getInt(context.getContentResolver(),
                "dormant_disable_led_indicator", 0) == 1) {

            if (Settings.System.getInt(context.getContentResolver(), "dormant_always", 0) == 1) {
                VRLog.W(TAG, "isEnabledLED() dormant always false");
            } else {
                int startHour = Settings.System.getInt(context.getContentResolver(),
                        "dormant_start_hour", 0);
                int startMin = Settings.System.getInt(context.getContentResolver(),
                        "dormant_start_min", 0);

                int endHour = Settings.System.getInt(context.getContentResolver(),
                        "dormant_end_hour", 0);
                int endMin = Settings.System.getInt(context.getContentResolver(),
                        "dormant_end_min", 0);

                if (isInnterTime(startHour, startMin, endHour, endMin)) {
                    VRLog.V(TAG, "isEnabledLED() current time is inner limit area");
                    if (registAlarm == true) {
                        registerAlarm(context, getNextTimeFromNow(endHour, endMin, 1));
                    }
                } else {
                    VRLog.V(TAG, "isEnabledLED() current time is out of limit area");
                    if (registAlarm == true) {
                        registerAlarm(context, getNextTimeFromNow(startHour, startMin, 0));
                    }
                    rst = true;
                }
            }
        } else {
            rst = true;
        }

        return rst;
    }

    /**
     * A request to turn on is downgraded to off when isEnabledLED disallows it, keeping the
     * recheck alarm that call registered; in every other case unregisterAlarm runs first. On shows
     * a blue light blinking 500 ms on and 500 ms off under LED_NOTIF_ID, and off cancels that
     * notification.
     */
    public static void setLEDNotification(Context context, boolean ledOn) {
        VRLog.V(TAG, "setLEDNotification() LED ON : " + ledOn);
        NotificationManager notifMgr = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        if (ledOn && !isEnabledLED(context, true)) {
            VRLog.V(TAG, "setLEDNotification() flag change off");
            ledOn = false;
        } else {
            unregisterAlarm(context);
        }

        if (ledOn) {
            VRLog.V(TAG, "setLEDNotification() LED ON");
            Notification notif = new Notification();
            notif.ledARGB = Color.argb(255, 0, 0, 255); // Blue
            notif.flags |= Notification.FLAG_SHOW_LIGHTS;
            notif.ledOnMS = 500;
            notif.ledOffMS = 500;
            notifMgr.notify(LED_NOTIF_ID, notif);
        } else {
            VRLog.V(TAG, "setLEDNotification() LED OFF");
            notifMgr.cancel(LED_NOTIF_ID);
        }
    }

    /**
     * A null Context gives false; otherwise the result reflects whether the gps location provider
     * is enabled in the location service.
     */
    public static boolean isEnabledGPS(Context context)
    {
        boolean retval = false;

        if(context != null) {
            retval = ((android.location.LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                    .isProviderEnabled(android.location.LocationManager.GPS_PROVIDER);
        }

        return retval;
    }

    /**
     * Returns the MIME_TYPE of the row with this id, or null when there is no row or the query
     * throws; the cursor is closed on every path.
     */
    public static String getContentMimeType(Context context, long id) {
        Cursor cursor = null;
        String result = null;

        String where = MediaStore.Audio.Media._ID + "=" + id;
        String selection = "";
        selection += where;
        try {
            ContentResolver cr = context.getContentResolver();
            cursor = cr.query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null,
                    selection, null, null);

            if (cursor != null && cursor.moveToFirst()) {
                int column_index = cursor
                        .getColumnIndex(MediaStore.MediaColumns.MIME_TYPE);
                result = cursor.getString(column_index);
            }
        } catch (Exception e) {
            VRLog.V(TAG, "mimetype is null");
        } finally {
            if (cursor != null)
                cursor.close();
        }

        return result;
    }

    /**
     * Clears mDoFinishWhenClickItem before showing, then offers the two SIM names stored in system
     * settings. The first choice sets the standard ringtone type and the second the second-SIM
     * type. Either choice records the URI, shows a confirmation toast and finishes the activity,
     * so context must be an Activity.
     */
    public static void showChooseSimCardDialog(final Context context, final Uri ringUri) {
        mDoFinishWhenClickItem = false;

        String strSim1 = android.provider.Settings.System.getString(context
                .getContentResolver(), "select_name_1");
        String strSim2 = android.provider.Settings.System.getString(context
                .getContentResolver(), "select_name_2");
        CharSequence[] items = {
                strSim1, strSim2
        };
        AlertDialog alertDialog = null;

        alertDialog = new AlertDialog.Builder(context).setTitle(R.string.select_sim_card)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface optionPopupDialogId, int which) {
                        if (which == 0) {
                            RingtoneManager.setActualDefaultRingtoneUri(context,
                                    android.media.RingtoneManager.TYPE_RINGTONE, ringUri);
                        } else {
                            // Ringtone type of the second SIM
                            RingtoneManager.setActualDefaultRingtoneUri(context,
                                    8, ringUri);
                        }

                        // Record the selected ringtone uri for debugging.
                        if (ringUri != null) {
                            Settings.System.putString(context.getContentResolver(),
                                    "DEBUG_RINGTONE", "VoiceRecorder : " + ringUri.toString());
                        }

                        Toast.makeText(context, context.getString(R.string.ringtone_added),
                                Toast.LENGTH_SHORT).show();

                        ((Activity) context).finish();
                    }
                }).create();

        alertDialog.show();

    }

    /**
     * Reads each SIM state property, defaulting to READY when a property is missing. If both are
     * ready, the dialog lets the user pick, the ringtone is set later from there, and true is
     * returned. If only the second is ready it sets the second-SIM type, if only the first it sets
     * the standard type, and if neither it sets nothing; these cases return false.
     */
    public static boolean setDSDSRingtone(Context context, Uri ringUri) {
        String PROPERTY_SIM_SETTINGS_ITEM = "gsm.sim.state";
        String PROPERTY_SIM_STATE_READY = "READY";

        String sim1State = SystemProperties.get(PROPERTY_SIM_SETTINGS_ITEM, PROPERTY_SIM_STATE_READY);
        String sim2State = SystemProperties.get(PROPERTY_SIM_SETTINGS_ITEM + "2", PROPERTY_SIM_STATE_READY);
        boolean dualSim = false;

        if (PROPERTY_SIM_STATE_READY.equals(sim1State) && PROPERTY_SIM_STATE_READY.equals(sim2State)) {
            VRLog.V(TAG, "test3");
            dualSim = true;
            VRUtil.showChooseSimCardDialog(context, ringUri);
        } else if (PROPERTY_SIM_STATE_READY.equals(sim2State)) {

            RingtoneManager.setActualDefaultRingtoneUri(context,
                    8, ringUri);
        } else if (PROPERTY_SIM_STATE_READY.equals(sim1State)) {

            RingtoneManager.setActualDefaultRingtoneUri(context,
                    RingtoneManager.TYPE_RINGTONE, ringUri);
        }
        return dualSim;
    }

    public static boolean isCallIdle(Context context)
    {
        /*
         * Return true if there is no phone call in RINGING, DIALING or ACTIVE state
         */
        boolean isVoipIdle = isVoipIdle();
        boolean isCallIdle = isCallIdleInternal(context);
        boolean isCommIdle = isCommunicationIdle(context);
        if (DEBUG_HIGH) {
            VRLog.D(TAG, "isCallIdle() isVoipIdle : " + isVoipIdle + " isCallIdle : " + isCallIdle
                    + " isCommIdle(Such like google talk..) : " + isCommIdle);
        }
        // All three must be idle, so a ringing or active call, a busy VoIP session or any app in
        // communication mode each make this false.
        return (isCallIdle && isVoipIdle && isCommIdle);
    }

    /**
     * A missing AudioManager is treated as idle because amMode keeps MODE_NORMAL.
     */
    private static boolean isCommunicationIdle(Context context)
    {
        AudioManager am = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        int amMode = AudioManager.MODE_NORMAL;
        if (am != null)
        {
            amMode = am.getMode();
        }
        boolean bRet = (amMode != AudioManager.MODE_IN_COMMUNICATION);
        return bRet;
    }

    private static int getDualStanbyCallState()
    {
        int retVal = TelephonyManager.CALL_STATE_IDLE;

        return retVal;
    }

    /**
     * Any state other than CALL_STATE_IDLE, ringing included, counts as busy, unlike isOnCall,
     * which looks only at off-hook.
     */
    private static boolean isCallIdleInternal(Context context)
    {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        int callState = tm.getCallState();

        if (VRUtil.DEBUG_HIGH) {
            VRLog.D(TAG, "isCallIdleInternal() callState : " + callState);
        }

        if (callState != TelephonyManager.CALL_STATE_IDLE)
        {
            return false;
        }

        return true;
    }

    /**
     * Defaults to idle: a missing "voip" service or a RemoteException both report true, the
     * opposite default to isOnVoIP's false.
     */
    private static boolean isVoipIdle()
    {
        boolean isVoipIdle = true;
        try {
            IVoIPInterface iVoip = IVoIPInterface.Stub.asInterface(ServiceManager.checkService("voip"));
            if(iVoip != null)
            {
                if(!iVoip.isVoIPIdle())
                    isVoipIdle = false;
            }
        } catch (RemoteException e) {VRLog.E(TAG,"remote exception happened, something was wrong in voip module.");}
        return isVoipIdle;
    }

    /**
     * True when some activity resolves the intent; flags 0 means resolution is not limited to
     * activities in the default category.
     */
    public static boolean hasAvailableApp(Context context, Intent intent) {
        PackageManager packageManager = context.getPackageManager();

        if (packageManager.resolveActivity(intent, 0) != null) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Builds the WHERE clause for the recordings list. It keeps paths ending .3ga or .amr, plus
     * .m4a rows whose recordingtype is '1', and excludes the hidden .voice files with those three
     * extensions. It also requires MIME type audio/3gpp, audio/amr or audio/mp4 and a non-zero
     * size. A new builder is returned each time, so callers may append to it freely.
     */
    public static StringBuilder getListQuery() {
        StringBuilder builder = new StringBuilder();
        VRLog.V(TAG, "support previous version");
        builder.append("(" + MediaStore.Audio.Media.DATA + " LIKE '%.3ga' or ")
                .append(MediaStore.Audio.Media.DATA + " LIKE '%.amr' or (" + MediaStore.Audio.Media.DATA + " LIKE '%.m4a' and recordingtype == '1'))")
                .append(" and (" + MediaStore.Audio.Media.DATA + " NOT LIKE '%/.voice.3ga' and " + MediaStore.Audio.Media.DATA + " NOT LIKE '%/.voice.amr' and " + MediaStore.Audio.Media.DATA + " NOT LIKE '%/.voice.m4a')")
                .append(" and (" + MediaStore.MediaColumns.MIME_TYPE + " LIKE 'audio/3gpp' or " + MediaStore.MediaColumns.MIME_TYPE + " LIKE 'audio/amr' or " + MediaStore.MediaColumns.MIME_TYPE + " LIKE 'audio/mp4')")
                .append(" and (" + MediaStore.MediaColumns.SIZE + " != '0')");
        return builder;
    }

    public static int getMaxShareViaItemsCount() {
        return mMaxShareItemsCount;
    }

    /**
     * True only when the setting stores exactly 1; a missing value means off.
     */
    public static boolean enableProgressAirView(ContentResolver cr) {
        int result = Settings.System.getInt(cr, "finger_air_view_pregress_bar_preview", 0);
        return result == 1;
    }

    /**
     * Always takes the view's finger hover popup, turns on its guide line and sets animation from
     * the flag, returning the same popup for further setup.
     */
    public static HoverPopupWindow getHoverPopupWindowByToolType(View v, boolean isenableHoverPopupWindowAnimation) {
        HoverPopupWindow hover = HoverPopupWindow.of(v);
        hover.setFHGuideLineEnabled(true);
        hover.setFHAnimationEnabled(isenableHoverPopupWindowAnimation);
        return hover;
    }

    /**
     * Short-side pixel sizes compared exactly by the feature switches above; a device whose short
     * side has any other value matches none of them.
     */
    public static final int RESOLUTION_HVGA1 = 320;
    public static final int RESOLUTION_HVGA2 = 360;
    public static final int RESOLUTION_QVGA = 240;
    public static final int RESOLUTION_WVGA = 480;
    public static final int RESOLUTION_HD = 720;
    public static final int RESOLUTION_FHD = 1080;
    public static final int RESOLUTION_QHD = 540;

    /**
     * Cached short side from getResolutionShortWidth; 0 means not yet measured, and nothing here
     * resets it.
     */
    public static int mDeviceWidth = 0;

    /**
     * After the first call the cached value is returned, so the orientation at that first call
     * decides whether width (portrait) or height (otherwise) was taken, and later rotations are
     * ignored.
     */
    public static int getResolutionShortWidth(Activity activity) {
        if (mDeviceWidth != 0) {
            return mDeviceWidth;
        }
        Resources r = activity.getResources();
        Configuration config = r.getConfiguration();

        int standard = 0;

        if (config.orientation == Configuration.ORIENTATION_PORTRAIT)
            standard = r.getDisplayMetrics().widthPixels;
        else
            standard = r.getDisplayMetrics().heightPixels;

        mDeviceWidth = standard;

        return standard;
    }

}
