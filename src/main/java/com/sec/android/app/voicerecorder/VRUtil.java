/*
 * Static helpers for a voice recorder that work out free space and the MMS size limit, pick the
 * next numbered recording name, and rename, delete or look up recordings by their MediaStore audio
 * id. Activities bind to the recorder service through bindToService and unbindFromService, which
 * share one static proxy, sService: it is set when any connection succeeds and cleared only when
 * the last bound context unbinds, so each bind must be paired with an unbind from the same
 * context. A static id list holds rows marked for deletion, and batteryCheck reads sysfs battery
 * files to decide whether recording may go ahead. All state is static fields with no
 * synchronization.
 */
package com.sec.android.app.voicerecorder;

import android.app.Activity;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.provider.MediaStore;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

public class VRUtil
{

    private static final String TAG = "VRUtil";

    /**
     * Value stored by setRemainSize and returned by getRemainSize when MMS mode is off; it is 0
     * until first set.
     */
    private static long mMsgRemainSize;
    /**
     * Shared service proxy, written by ServiceBinder.onServiceConnected and reset to null by
     * unbindFromService once no context remains bound.
     */
    public static IVRRecordService sService = null;
    /**
     * Keyed by context so unbindFromService can hand bindService's own connection object back to
     * unbindService; a second bind from the same context replaces the stored wrapper.
     */
    private static HashMap<Context, ServiceBinder> S_CONNECTION_MAP = new HashMap<Context, ServiceBinder>();
    /**
     * Holds the last size computed by getAvailableStorage; it stays -1 until a computation
     * succeeds and keeps its old value when StatFs throws.
     */
    public static long avaliableSize = -1;
    public static void setRemainSize(long remainSize) {
        mMsgRemainSize = remainSize;
    }

    /**
     * In MMS mode the fixed 302080 is returned and the stored value is ignored.
     */
    public static long getRemainSize(Context context) {
        if (VRSettings.getVRSettings(context).getMmsMode()) {
            // fixed size limit in MMS mode
            return 302080L;
        }
        return mMsgRemainSize;
    }

    /**
     * Both branches test the primary external storage state, so the argument does not change the
     * result.
     */
    public static boolean isMounted(boolean internalStorage) {
        if (internalStorage) {
            return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
        }
        return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }

    /**
     * No return follows finish(), so the temporary internal-storage flag is reset whether or not
     * storage is mounted.
     */
    public static void checkMemory(Activity context) {
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            VRIntent.startNoSdActivity(context);
            context.finish();
        }
        VRSettings.getVRSettings(context).setTmpInternalStorageSelected(false);
    }

    /**
     * Recording needs at least 358400 bytes free: 358399 gives false and 358400 gives true. A
     * StatFs failure reports 0 and so also gives false.
     */
    public static boolean checkAvailableStorage(boolean internalStorage) {
        Log.d(TAG, "checkAvailableStorage E");
        if (getAvailableStorage(internalStorage) < 358400L) { 
        	return false;
        }
        return true;
    }

    /**
     * Free bytes are available blocks times block size, for example 1000 blocks of 4096 bytes give
     * 4096000. Both factors are cast to long before multiplying, so large volumes do not overflow
     * int.
     */
    public static long getAvailableStorage(boolean internalStorage) {
        Log.d(TAG, "getAvailableStorage E. internal : " + internalStorage);
        final String storageDirectory;
        // Both branches measure the primary external storage directory.
        if (internalStorage) {
            storageDirectory = Environment.getExternalStorageDirectory().toString();
        } else {
            storageDirectory = Environment.getExternalStorageDirectory().toString();
        }
        Log.d(TAG, "getAvailableStorage. storageDirectory : " + storageDirectory);
        try {
            StatFs stat = new StatFs(storageDirectory);
            avaliableSize = ((long) stat.getAvailableBlocks() * (long) stat.getBlockSize());
            Log.d(TAG, "getAvailableStorage. avaliableSize : " + avaliableSize);
            return avaliableSize;
        } catch (RuntimeException ex) {
            Log.e(TAG, "getAvailableStorage - exception. return 0");
            return 0;
        }
    }

    public static Uri getContentUriFromFilePath(Activity activityContext, String filePath) {
        String[] cols = new String[] {
            "_id"
        };
        Uri sendUri = null;
        StringBuilder where = new StringBuilder();
        where.append("_data = ?");
        Cursor c = activityContext.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                cols, where.toString(), new String[] {filePath}, null);
        if (c != null && c.moveToFirst()) {
            sendUri = Uri.parse("content://media" + MediaStore.Audio.Media.EXTERNAL_CONTENT_URI.getPath() + "/" + c.getLong(0));
        }
        if (c != null) {
            c.close();
        }
        return sendUri;

    }

    /**
     * Recordings are saved in the Sounds folder under external storage whichever storage setting
     * is chosen.
     */
    public static String getFilePath(Context context) {
        if (VRSettings.getVRSettings(context).getInternalStorageSelected()) {
            return Environment.getExternalStorageDirectory().getPath() + "/Sounds";
        } else {
            return Environment.getExternalStorageDirectory().getPath() + "/Sounds";
        }
    }

    /**
     * The new name is prefix, space and a number one above the highest number found after the
     * prefix in titles of AMR rows under the save folder. If the prefix is "Voice" and the highest
     * title is "Voice 012", the next name is "Voice 013". A tail that contains a space is
     * rewritten with 'blank' and then counted as 0.
     */
    public static String createNewFileName(Context context) {
        int indexInt;
        String whereString;
        String ret = null;
        String sortOrder = "";
        Cursor cursor = null;
        String prefix = VRSettings.getVRSettings(context).getFilePrefix();
        String filePath = getFilePath(context);
        // Arguments bind in query order: the two ? in the projection come first, then the two in
        // the where clause.
        String[] selectionArgs = new String[4];
        // second column: highest number following the prefix among existing titles
        String[] cols = new String[] {
                MediaStore.Audio.Media.DATA,
                "MAX(case when replace(substr(title, ?, 1000), ' ', 'blank') like '%blank%' then 0 else " +
                        "cast(replace(substr(title, ?, 1000), ' ', 'blank') AS INTGER) " +
                        "end) "
        };
        whereString = "_data like ? and title like ? and mime_type = 'audio/amr'";
        // SQL substr is 1-based, so prefix length plus 2 skips the prefix and its space. For
        // "Voice" this is 7, which picks "012" out of "Voice 012".
        selectionArgs[0] = String.format("%d", prefix.length() + 2);
        selectionArgs[1] = String.format("%d", prefix.length() + 2);
        // LIKE patterns: rows whose path starts with the save folder and whose title starts with
        // the prefix.
        selectionArgs[2] = filePath + "%";
        selectionArgs[3] = prefix + "%";
        // A failing query is logged and leaves cursor null, so numbering falls back to 1.
        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, cols,
                    whereString, selectionArgs,
                    sortOrder);
        } catch (SQLiteException e) {
            Log.e(TAG, "createNewFileName - SQLiteException :" + e);
        } catch (UnsupportedOperationException ex) {
            Log.e(TAG, "createNewFileName - UnsupportedOperationException :" + ex);
        }

        if (cursor == null) {
            ret = buildFileNumber(prefix, 1);
        } else {
            Log.v(TAG, "getCount() " + cursor.getCount());
            // MAX is an aggregate, so the cursor has a single row; column 1 holds the highest
            // existing number, and adding one gives the next free number.
            cursor.moveToFirst();
            String filename = cursor.getString(0);
            Log.v(TAG, "previousfilename: " + filename);
            int i = cursor.getInt(1);
            indexInt = i + 1;
            ret = buildFileNumber(prefix, indexInt);
            Log.v(TAG, "newFileName: " + ret);
            cursor.close();
        }
        return ret;
    }

    /**
     * Pads the number to at least three digits: 7 gives "Voice 007", 42 gives "Voice 042", and
     * 1234 gives "Voice 1234" unpadded.
     */
    private static String buildFileNumber(String prefix, int i) {
        String t;
        if (i < 10) {
            t = prefix + " 00" + i;
        } else if (i < 100) {
            t = prefix + " 0" + i;
        } else {
            t = prefix + " " + String.valueOf(i);
        }
        return t;
    }

    public static boolean isLandscape(Activity context) {
        return (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
    }

    //interaction between activities and services
    public static boolean bindToService(Context context, ServiceConnection callback) {
        // The bind passes flags 0, which does not create the service, so startService makes sure
        // it exists first. A started service also keeps running after clients unbind.
        Log.v(TAG, "bindToService");
        context.startService(new Intent(context, VRRecorderService.class));
        ServiceBinder sb = new ServiceBinder(callback);
        S_CONNECTION_MAP.put(context, sb);
        // The map entry is kept even when bindService returns false.
        return context.bindService((new Intent()).setClass(context,
                                VRRecorderService.class), sb, 0);
    }
    
    /**
     * Does nothing for a context that was never bound. sService is cleared only when this was the
     * last bound context.
     */
    public static void unbindFromService(Context context) {
        Log.v(TAG, "unbindFromService");
        ServiceBinder sb = S_CONNECTION_MAP.remove(context);
        if (sb != null) {
            context.unbindService(sb);
            if (S_CONNECTION_MAP.isEmpty()) {
                sService = null;
            }
        }
    }

    /**
     * Wraps the caller's connection. On connect it stores the typed proxy in sService before
     * forwarding, so the caller's callback can already use sService. On disconnect it only
     * forwards and leaves sService unchanged.
     */
    private static class ServiceBinder implements ServiceConnection {
        ServiceConnection mCallback;

        ServiceBinder(ServiceConnection callback) {
            mCallback = callback;
        }

        public void onServiceConnected(ComponentName className, IBinder service) {
            Log.d(TAG, "onServiceConnected()");
            sService = IVRRecordService.Stub.asInterface(service);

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
     * True only for CALL_STATE_OFFHOOK; a ringing phone counts as no call in progress.
     */
    public static boolean isCallInProgress(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getCallState() == TelephonyManager.CALL_STATE_OFFHOOK;
    }

    /**
     * print out exception message and class name
     *
     * @param Klass log tag
     * @param e exception object
     */
    public static void printException(String Klass, Exception e) {
        Log.e(Klass, "Exception, Message : " + e.getMessage());
        Log.e(Klass, "Exception, Class : " + e.getClass().getName());
    }
	
    /**
     * Renames the file on disk to newFileName plus ".amr" in the same folder, then rewrites title,
     * display name and data of the MediaStore row with fileId. For example, ".../Sounds/Voice
     * 001.amr" with "Meeting" becomes ".../Sounds/Meeting.amr". Returns false without touching
     * MediaStore if the file is missing or the rename fails. It also returns false, with the file
     * already renamed, if no row has that id.
     */
    public static boolean renameFile(Context context, long fileId, String path, String newFileName) {
        File file = new File(path);
        String _Path = file.getParent();
        String _newFileName = newFileName + ".amr";
        String _NewFilePath = _Path + "/" + _newFileName;
        if (!file.exists() || !file.renameTo(new File(_NewFilePath))) {
            return false;
        }

        Cursor mCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        final StringBuilder strBuilder = new StringBuilder();
        // Walks the whole audio table once, from the last row to the first; _count bounds the loop
        // to one step back per row.
        if (mCursor != null && mCursor.moveToLast()) {
            int _count = mCursor.getCount();
            for (int i = _count; i > 0; i--) {
                if (fileId == mCursor.getInt(mCursor
                        .getColumnIndex(MediaStore.Audio.Media._ID))) {//get fileId from MediaStore
                    strBuilder.setLength(0);
                    strBuilder.append(MediaStore.Audio.Media._ID);
                    strBuilder.append("=");
                    strBuilder
                    .append(String.valueOf(mCursor.getInt(mCursor
                            .getColumnIndex(MediaStore.Audio.Media._ID))));
                    String where = strBuilder.toString();
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Audio.AudioColumns.TITLE, newFileName);
                    values.put(MediaStore.Audio.AudioColumns.DISPLAY_NAME, _newFileName);
                    values.put(MediaStore.Audio.AudioColumns.DATA, _NewFilePath);
                    context.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            values, where, null);
                    mCursor.close();
                    return true;
                }
                mCursor.moveToPrevious();
            }
            mCursor.close();
            return false;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return false;
    }

    /**
     * A null path returns false at once. Otherwise the file is deleted if present, with the result
     * ignored, and the row with fileId is removed; true means the row was found, even if no file
     * existed.
     */
    public static boolean deleteFile(Context context, long fileId, String path) {
        if (path == null) {
            return false;
        }
        File file = new File(path);

        if (file.exists()) {
            file.delete();
        }

        Cursor mCursor = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, null, null, null);
        final StringBuilder strBuilder = new StringBuilder();
        // Same backward scan as renameFile, but it deletes the matching row instead of updating
        // it.
        if (mCursor != null && mCursor.moveToLast()) {
            int _count = mCursor.getCount();
            for (int i = _count; i > 0; i--) {
                if (fileId == mCursor.getInt(mCursor.getColumnIndex(MediaStore.Audio.Media._ID))) {
                    //get fileId from MediaStore
                    strBuilder.setLength(0);
                    strBuilder.append(MediaStore.Audio.Media._ID);
                    strBuilder.append("=");
                    strBuilder
                    .append(String.valueOf(mCursor.getInt(mCursor
                            .getColumnIndex(MediaStore.Audio.Media._ID))));
                    String where = strBuilder.toString();
                    context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                            where,null);
                    mCursor.close();
                    return true;
                }
                mCursor.moveToPrevious();
            }
            mCursor.close();
            return false;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        return false;
    }

    /**
     * Returns the _data path of the row with this id, or null when there is no such row.
     */
    public static String getCurrentPath(Context context, long id) {
        String selection;
        selection = "" + MediaStore.MediaColumns._ID + "=" + id;
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
        String mFilePath = null;
        if (c != null && c.moveToFirst()) {
            final int mFilePathIndex = c.getColumnIndex(MediaStore.MediaColumns.DATA);
            mFilePath = c.getString(mFilePathIndex);
        }
        if (c != null) {
            c.close();
        }
        Log.v(TAG, "getCurrentPath: " +  mFilePath);
        return mFilePath;
    }

    /**
     * Returns the stored title, which renameFile sets without the ".amr" extension, or null when
     * there is no row.
     */
    public static String getFileName(Context context, long id) {
        String selection;
        selection = "" + MediaStore.MediaColumns._ID + "=" + id;
        Cursor c = context.getContentResolver().query(
                MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, null, selection, null, null);
        String fileTitle = null;
        if (c != null && c.moveToFirst()) {
            final int mFileTitleIndex = c.getColumnIndex(MediaStore.Audio.AudioColumns.TITLE);
            fileTitle = c.getString(mFileTitleIndex);
        }
        if (c != null) {
            c.close();
        }
        Log.v(TAG, "getFileName: " +  fileTitle);
        return fileTitle;
    }

    /**
     * Check if MediaScanner scans a volume.
     * @param cr content resolver to query with
     * @return true if the scanner is working on the external or internal volume
     */
    public static boolean checkMediaScannerRunning(ContentResolver cr) {
        Log.d(TAG, "checkMediaScannerRunning()");
        final Cursor cursor = query(cr, MediaStore.getMediaScannerUri(),
                    new String[] { "volume" }, null, null, null);
        boolean done = false;
        if (cursor != null) {
            // While a scan is running the scanner URI yields one row naming the volume; any other
            // row count, or another volume name, gives false.
            if (cursor.getCount() == 1) {
                cursor.moveToFirst();
                done = "external".equals(cursor.getString(0))
            				|| "internal".equals(cursor.getString(0));
            }
            cursor.close();
        }
        return done;
    }

    /**
     * Turns a null resolver or an UnsupportedOperationException into null, so callers need only a
     * null check.
     */
    private static final Cursor query(ContentResolver cr, Uri uri,
                                        String[] projection, String selection, String[] selectionArgs,
                                        String sortOrder) {
        try {
            if (cr != null) {
                return cr.query(uri, projection, selection, selectionArgs, sortOrder);
            }
        } catch (UnsupportedOperationException ex) {
        }
        return null;
   }
    /**
     * Ids marked for deletion, shared by getDeleteIdList, deleteId, checkIdExist and
     * destroyDeletIdList. getDeleteIdList returns this list itself, so changes made by callers are
     * seen by the other methods.
     */
    private static ArrayList<Long> mDeleteArrayList = new ArrayList<Long>();

    public static ArrayList<Long> getDeleteIdList() {
        if (mDeleteArrayList == null) {
            mDeleteArrayList = new ArrayList<Long>();
        }
        return mDeleteArrayList;
    }

    public static void destroyDeletIdList() {
        if (mDeleteArrayList != null) {
            mDeleteArrayList.clear();
        }
    }

    /**
     * Removes only the first matching entry and leaves any duplicates in place.
     */
    public static void deleteId(long id) {
        for (int i = 0; i < mDeleteArrayList.size(); i++) {
            // Long compared with long is unboxed, so this compares values, not references.
            if (mDeleteArrayList.get(i) == id) {
                mDeleteArrayList.remove(i);
                break;
            }
        }
    }

    public static boolean checkIdExist(long id) {
        for (int i = 0; i < mDeleteArrayList.size(); i++) {
            if (mDeleteArrayList == null) {
                return false;
            } else if (mDeleteArrayList.get(i) == id) {
                return true;
            }
        }
        return false;
    }

    /** Returns false when running on battery and the average level is too low. */
    public static boolean batteryCheck() throws IOException {
        // A missing or empty charging_source file leaves extList null, which lets recording
        // proceed. Text that is not a plain integer makes Integer.valueOf throw
        // NumberFormatException to the caller.
        Log.d(TAG, "batteryCheck() is called");
        String extList = null;
        InputStream is = null;
        int read = 0;
        final byte[] b = new byte [10];
        try {
            is = new FileInputStream("/sys/class/power_supply/battery/charging_source");	// read charging_source
            if (is != null) {
            	read = is.read(b);
                is.close();
            }
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        } finally {
        	if (read != 0) {
        		extList = new String(b, 0, read - 1);	// drop the trailing newline
        	} else {
        		Log.w(TAG, "batteryCheck : read in length is 0..");
        	}
	    }
        if (extList == null || Integer.valueOf(extList) != 0) {
        	return true;	// charging, or charging source unknown
        } else {
        	// On battery, five capacity readings are summed and averaged with integer division.
        	// Readings 12, 11, 10, 9 and 8 sum to 50, an average of 10, which is at or below the
        	// mark and gives false.
        	int voltage = 0;
        	for (int i = 0; i < 5; i++) {
        		try {
        			voltage += Integer.valueOf(getVoltage());
        		}  catch (IOException e) {
                	e.printStackTrace();
                	Log.e(TAG, "batteryCheck : IOException : " + e);
                	break;
                }
        	}
        	if (voltage / 5 <= 10) {	//DEFAULT_VOLTAGE_LOW_MARK
        		Log.w(TAG, "batteryCheck : Low Battery..");
        		return false;
        	}
		return true;
        }
    }
    /**
     * Reads up to 100 bytes of the battery capacity file and returns the text without its last
     * byte. Returns null if the file is missing or nothing was read. The try block and the finally
     * block decode the same bytes, so the result is the same either way.
     */
    private static String getVoltage() throws IOException {
    	Log.d(TAG, "getVoltage() is called");
        String extList = null;
        InputStream is = null;
        int read = 0;
        final byte [] b = new byte [100];
        for (int i = 0; i < b.length; i++) {
        	b[i] = 0;
        }
        try {
            is = new FileInputStream("/sys/class/power_supply/battery/capacity");	//read capacity.
            if (is != null) {
            	read = is.read(b);
                is.close();
            }
            if (read != 0) {
                extList = new String(b, 0, read - 1);
            }
        } catch (FileNotFoundException e) {
        	e.printStackTrace();
        	Log.e(TAG, "getVoltage : FileNotFoundException : " + e);
        } finally {
        	if (read != 0) {
        		extList = new String(b, 0, read - 1);
        	}
        }
        return extList;
    }

}
