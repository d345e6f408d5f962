/*
 * Trims a recorded audio file through a native editor library and reports progress and results to
 * a caller's Handler as Message codes. A caller gets an instance, usually checks the file with
 * preCheckTrim, then calls startTrimming. The inner MediaShare31_API then validates the file, sets
 * the extract boundaries and exports on an AsyncTask to a sibling file with Trimmed inserted
 * before the extension. When export reaches 100, TrimmingListener either replaces the source file
 * or renames the output to the next free numbered name, then updates or inserts its MediaStore
 * row. Cancel and completion both release the editor under the shared mSyncKey lock, and the
 * static initializer picks the native library path once.
 */
package com.sec.android.app.voicerecorder.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteConstraintException;
import android.database.sqlite.SQLiteException;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.widget.Toast;

import com.lifevibes.videoeditor.MediaAudioItem;
import com.lifevibes.videoeditor.VideoEditor;
import com.lifevibes.videoeditor.VideoEditorFactory;
import com.sec.android.app.CscFeature;
import com.sec.android.app.voicerecorder.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

public class TrimAudioUtil {
    private static final String TAG = "TrimAudioTest";

    public static final int TRIM_SAVE_TO_ORIGINAL_FILE = 60;

    public static final int TRIM_SAVE_AS_NEW_FILE = 61;

    /**
     * Sent once per export progress callback, with the progress value in arg1.
     */
    public static final int TRIM_PROGRESS = 62;

    /**
     * Sent 200 ms after completion with the finished File in obj; TRIM_FAILED is sent the same way
     * with a null obj.
     */
    public static final int TRIM_COMPLETED = 70;

    /**
     * Sent once per startTrimming call that has a source path, with RESULT_OK or an error code in
     * arg1.
     */
    public static final int TRIM_STARTED_RESULT = 71;

    public static final int TRIM_FAILED = 72;

    /**
     * Sent by CancelTrimming after the partial output file is deleted.
     */
    public static final int TRIM_CANCELED = 73;

    /**
     * Candidate native libraries; the static initializer prefers the first when its file exists on
     * disk.
     */
    public static final String SOFTWARE_DECODE_LIBRARY = "/system/lib/liblifevibes_mediashare_sw_jni.so";
    public static final String HARDWARE_DECODE_LIBRARY = "/system/lib/liblifevibes_mediashare_hw_jni.so";

    public static final String SDCARD_ROOT = "/mnt/sdcard/";
    public static final String INPUT_DIR = "/mnt/sdcard/Sounds/";
    public static final String OUTPUT_DIR = "/mnt/sdcard/Output/";

    /**
     * startTrimming uses this minus 10 as the shortest span, so the end must be at least 1089
     * units after the begin, in the units of MediaAudioItem.getDuration().
     */
    public static final long MAX_ENABLE_TRIM_RANGE = 1099;

    /**
     * Sent from TrimmingListener.onError with the error code in arg1; MSG_WARNING is sent as an
     * empty message.
     */
    public static final int MSG_ERROR = 101;

    static final int MSG_COMPLETION = 100;

    static final int MSG_WARNING = 103;

    private Context mContext = null;

    /**
     * Receives every TRIM_* and MSG_* message this class sends.
     */
    private Handler mEventHandler = null;

    /**
     * TrimmingListener.onCompletion reads this path together with mTrimmedFile and mIsOverride, so
     * startTrimming must set all three before the export ends.
     */
    private String mSourceFile;

    private String mTrimmedFile;

    /**
     * When true, a finished trim replaces the source file; when false, it is saved under a new
     * numbered name.
     */
    private boolean mIsOverride = true;

    /**
     * Shared by releaseTrimming and ActualExportThread.cancel, so that freeing the editor and
     * cancelExport never interleave and each checks for null before releasing.
     */
    private final Object mSyncKey = new Object();

    /**
     * Every getProperties call from preCheckTrim or startTrimming fills this, and a later call
     * overwrites it.
     */
    private final MediaShareProperties mInputProperties = new MediaShareProperties();

    /**
     * Absolute path of the library found at class load, or null when neither file exists;
     * loadLibrary loads it again after a failure.
     */
    private static String mLibrary = null;

    /**
     * Non-null when the last attempt to load the library or create the editor threw. loadLibrary
     * uses it to decide whether to call System.load again, and clears it on success.
     */
    private static String mErrorStr = null;

    private static TrimAudioUtil mInstance = null;

    public static float mLeftPercentage = 0f;

    public static float mRightPercentage = 1f;

    public static boolean wasTrimming = false;

    static {
        // Runs once at class load. It picks the software library when its file exists, otherwise
        // the hardware one, and loads it. A caught failure is stored in mErrorStr instead of
        // aborting class initialization.
        mErrorStr = null;

        try {
            File file = new File(SOFTWARE_DECODE_LIBRARY);
            if (!file.exists()) {
                file = new File(HARDWARE_DECODE_LIBRARY);
                if (file.exists()) {
                    mLibrary = file.getAbsolutePath();
                }
            } else {
                mLibrary = file.getAbsolutePath();
            }

            if (mLibrary != null) {
                System.load(mLibrary);
            }
        } catch (IllegalArgumentException iae) {
            mErrorStr = iae.toString();
        } catch (ExceptionInInitializerError eiie) {
            mErrorStr = eiie.toString();
        }

    }

    /**
     * Callbacks through which the export task reports; every call made in this class passes 0 as
     * task.
     */
    public interface MediaShareListener {
        public void onProgress(int task, int progress);

        public void onCompletion(int task);

        public void onError(int task, int error);

        public void onWarning(int task, int warning);
    }

    /**
     * Holder filled by getProperties from a probed MediaAudioItem; mAudioType and mAudioBitrate
     * decide whether trimming is allowed.
     */
    public static class MediaShareProperties {
        public int mFileType;

        public int mDurationMillis;

        public int mAudioType;

        public int mAudioBitrate;

        public int mAudioChannels;

        public int mAudioSamplingFrequency;
    }

    /**
     * Turns export callbacks into mEventHandler messages and finishes the file and MediaStore
     * work. onCompletion is called on the export task's background thread, and onError is called
     * from onPostExecute.
     */
    public class TrimmingListener implements MediaShareListener {

        @Override
        public void onProgress(int task, int progress) {
            VRLog.I(TAG, "**** Trimming onProgress() in.");
            // arg1 carries the progress value passed by the export callback.
            Message msg = Message.obtain(mEventHandler, TRIM_PROGRESS, progress, 0);
            msg.sendToTarget();
            return;
        }

        @Override
        public void onCompletion(int task) {
            VRLog.I(TAG, "**** Trimming onCompletion() in.");
            // Export has returned, so mTrimmingStatus is STATUS_TRIMMING_DONE and this frees the
            // editor; the next trim recreates it through getProperties.
            mMediaShareApi.releaseTrimming();
            File trimmedFile = null;
            File srcFile = null;
            boolean ret = false;

            try {
                trimmedFile = new File(mTrimmedFile);
                // With override, the original is moved aside, the trimmed file takes its name and
                // the moved original is deleted, so the existing MediaStore row keyed by that path
                // only needs its duration, size and date refreshed. If the trimmed file cannot take
                // the name, the original is moved back and ret stays false.
                if (mIsOverride == true) {
                    srcFile = new File(mSourceFile);
                    File backupFile = new File(mSourceFile + ".bak");
                    if (srcFile.renameTo(backupFile)) {
                        if (trimmedFile.renameTo(srcFile)) {
                            backupFile.delete();
                            ret = updateMediaDataToDB(srcFile);
                        } else {
                            backupFile.renameTo(srcFile);
                        }
                    }
                } else {
                    // Otherwise the output is renamed to the next numbered name from getDestPath,
                    // for example Memo.m4a becomes Memo_001.m4a when no matching rows exist, and a
                    // new row is inserted.
                    String strTemp = getDestPath(mSourceFile);
                    srcFile = new File(strTemp);
                    trimmedFile.renameTo(srcFile);
                    ret = pushMediaDataToDB(srcFile);
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Both outcomes are delayed 200 ms; on success, obj is the File that now holds the
            // trimmed audio.
            if (ret == false) {
                Message msg = Message.obtain(mEventHandler, TRIM_FAILED, null);
                mEventHandler.sendMessageDelayed(msg, 200);
            } else {
                Message msg = Message.obtain(mEventHandler, TRIM_COMPLETED, srcFile);
                mEventHandler.sendMessageDelayed(msg, 200);
            }
            return;
        }

        @Override
        public void onWarning(int task, int warning) {
            VRLog.E(TAG, "Trimming onWarning: " + warning);
            mEventHandler.sendEmptyMessage(MSG_WARNING);
        }

        @Override
        public void onError(int task, int error) {
            VRLog.E(TAG, "Trimming onError: " + error);
            // arg1 holds the code from onPostExecute: -1 for a generic export failure, or
            // ERROR_LOW_MEMORY, ERROR_NO_SPACE or ERROR_NO_DATA.
            Message msg = Message.obtain(mEventHandler, MSG_ERROR, error, 0);
            msg.sendToTarget();
            return;
        }

        /**
         * Inserts a new MediaStore audio row for the renamed output. It returns false only when
         * reading the metadata, parsing it or inserting throws. A null Uri from insert shows a
         * toast but still returns true.
         */
        private boolean pushMediaDataToDB(File file) {
            boolean bSucc = true;
            try {
                MediaMetadataRetriever retriver = new MediaMetadataRetriever();
                retriver.setDataSource(file.getPath());
                String durationStr = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriver.release();

                // A missing duration gives a null string, so parseInt throws
                // NumberFormatException, which the IllegalArgumentException handler catches
                // because it is a subclass.
                long durationMS = Integer.parseInt(durationStr);

                int startIndex = file.getPath().lastIndexOf("/");
                int endIndex = file.getPath().lastIndexOf(".");

                // The title is the name between the last slash and the last dot, so
                // /mnt/sdcard/Sounds/Memo_004.m4a gives Memo_004 and the extension .m4a.
                String title = file.getPath().substring(startIndex + 1, endIndex);

                String extension = file.getPath().substring(endIndex);

                String mimeType = null;
                // Only .amr, .3ga and .m4a get a MIME type; any other extension stores a null
                // MIME_TYPE.
                if (extension.equals(".amr")) {
                    mimeType = "audio/amr";
                } else if (extension.equals(".3ga") || extension.equals(".m4a")) {
                    mimeType = "audio/3gpp";
                }

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Audio.Media.TITLE, title);
                contentValues.put(MediaStore.Audio.Media.MIME_TYPE, mimeType);
                contentValues.put(MediaStore.Audio.Media.DATA, file.getPath());
                contentValues.put(MediaStore.Audio.Media.DURATION, durationMS);
                contentValues.put(MediaStore.Audio.Media.SIZE, file.length());
                // MediaStore keeps DATE_MODIFIED in seconds, hence the division of the millisecond
                // timestamp.
                contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);
                contentValues.put("recordingtype", 1);
                contentValues.put(MediaStore.Audio.Media.ALBUM, "Sounds");
                // A feature flag chooses whether the row is marked as a sound file or explicitly
                // as not music.
                if (CscFeature.getInstance().getEnableStatus(
                        "CscFeature_VoiceRecorder_SaveAsSoundFile")) {
                    contentValues.put("is_sound", 1);
                } else {
                    contentValues.put("is_music", 0);
                }

                Uri mLastSavedFileUri = mContext.getContentResolver().insert(
                        MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, contentValues);
                if (mLastSavedFileUri == null) {
                    VRLog.E(TAG, "Content Resolver insert failed");
                    VRUtil.showToast(mContext, R.string.recording_error, Toast.LENGTH_SHORT);
                }
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                VRLog.E(TAG, "error occurred while extractMetadata", e);
                bSucc = false;
            } catch (Exception e) {
                e.printStackTrace();
                VRLog.E(TAG, "error occurred while input data to MediaStore", e);
                bSucc = false;
            }
            return bSucc;
        }

        /**
         * Refreshes the row whose DATA equals the file path after the trimmed file has replaced
         * the original. The count of updated rows is not checked, so a missing row still returns
         * true.
         */
        private boolean updateMediaDataToDB(File file) {
            boolean bSucc = true;
            try {
                MediaMetadataRetriever retriver = new MediaMetadataRetriever();
                retriver.setDataSource(file.getPath());
                String durationStr = retriver.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                retriver.release();

                long durationMS = Integer.parseInt(durationStr);

                int startIndex = file.getPath().lastIndexOf("/");
                int endIndex = file.getPath().lastIndexOf(".");

                StringBuilder bld = new StringBuilder();
                String whereClause = null;

                bld.setLength(0);
                // Binding the path as an argument instead of inlining it keeps quotes in file
                // names from breaking the clause.
                bld.append(MediaStore.Audio.Media.DATA).append(" = ?");
                whereClause = bld.toString();

                ContentValues contentValues = new ContentValues();
                contentValues.put(MediaStore.Audio.Media.DURATION, durationMS);
                contentValues.put(MediaStore.Audio.Media.SIZE, file.length());
                contentValues.put(MediaStore.Audio.Media.DATE_MODIFIED, file.lastModified() / 1000);

                mContext.getContentResolver().update(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                        contentValues, whereClause, new String[] {
                            file.getPath()
                        });
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                VRLog.E(TAG, "error occurred while extractMetadata", e);
                bSucc = false;
            } catch (SQLiteConstraintException e1) {
                e1.printStackTrace();
                bSucc = false;
            } catch (Exception e) {
                e.printStackTrace();
                VRLog.E(TAG, "error occurred while input data to MediaStore", e);
                bSucc = false;
            }
            return bSucc;
        }

    }

    /**
     * Created once per TrimAudioUtil instance; it holds the editor, the trimming status and the
     * export task.
     */
    private final MediaShare31_API mMediaShareApi;

    private TrimAudioUtil(Context context, Handler handler) {
        mContext = context;
        mEventHandler = handler;

        mSourceFile = null;
        mTrimmedFile = null;

        // MediaShare31_API creates a Handler in its field initializer, so the thread that builds
        // this object needs a Looper.
        mMediaShareApi = new MediaShare31_API();
    }

    /**
     * Probes the source and starts an asynchronous export. Whether the start succeeded always
     * comes back as TRIM_STARTED_RESULT, while completion or failure arrive later through
     * TrimmingListener. The frame index arguments are passed on unchanged as the begin and end cut
     * times.
     */
    public void startTrimming(String src, boolean override, int startTrimFrameIndex,
            int endTrimFrameIndex, MediaShareListener trimmingListener) {
        VRLog.V(TAG, "startTrimming");
        mSourceFile = src;
        mIsOverride = override;

        if (mSourceFile != null) {
            StringBuilder bufTemp = new StringBuilder(mSourceFile);
            // Inserts Trimmed before the last dot, so /mnt/sdcard/Sounds/Memo.m4a becomes
            // /mnt/sdcard/Sounds/MemoTrimmed.m4a. A path without a dot makes lastIndexOf return
            // -1, and insert then throws StringIndexOutOfBoundsException.
            bufTemp.insert(mSourceFile.lastIndexOf("."), "Trimmed");
            mTrimmedFile = bufTemp.toString();

            int result = MediaShare31_API.RESULT_OK;
            // getProperties both rejects unsupported files and lazily creates the editor that
            // startTrimming needs, so it has to run first.
            result = mMediaShareApi.getProperties(mSourceFile, mInputProperties);

            if (result == MediaShare31_API.RESULT_OK) {
                result = mMediaShareApi.startTrimming(mSourceFile, mTrimmedFile,
                        startTrimFrameIndex, endTrimFrameIndex, new TrimmingListener());
            }
            Message.obtain(mEventHandler, TRIM_STARTED_RESULT, result, 0).sendToTarget();
        } else {
            VRLog.V(TAG, "mSourceFile null");
        }
    }

    /**
     * Stops a running export, deletes its partial output, then sends TRIM_CANCELED. If no trim was
     * started, mTrimmedFile is null, new File throws NullPointerException, and the method returns
     * without sending the message.
     */
    public void CancelTrimming() {
        VRLog.V(TAG, "CancelTrimming");
        mMediaShareApi.releaseTrimming();
        try {
            File file = new File(mTrimmedFile);
            file.delete();
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        Message.obtain(mEventHandler, TRIM_CANCELED, 0, 0).sendToTarget();
    }

    /**
     * Each call builds a fresh instance with its own editor wrapper and handler and replaces
     * mInstance; an earlier instance is not released here.
     */
    public static TrimAudioUtil getInstance(Context context, Handler handler) {
        VRLog.V(TAG, "getInstance");
        mInstance = new TrimAudioUtil(context, handler);
        return mInstance;
    }

    /**
     * Checks whether a file can be trimmed at all. getProperties validates size, codec and bitrate
     * and may create the editor. Any non-OK code shows a toast and is returned for the caller to
     * branch on.
     */
    public int preCheckTrim(Context context, String srcPath) {
        VRLog.V(TAG, "preCheckTrim()");
        if (SOFTWARE_DECODE_LIBRARY.equals(mLibrary)) {
            VRLog.V(TAG, "trim SOFTWARE_DECODE_LIBRARY");
        } else if (HARDWARE_DECODE_LIBRARY.equals(mLibrary)) {
            VRLog.V(TAG, "trim HARDWARE_DECODE_LIBRARY");
        }

        int ret = MediaShare31_API.RESULT_OK;

        ret = mMediaShareApi.getProperties(srcPath, mInputProperties);

        switch (ret) {
            case MediaShare31_API.RESULT_OK:
                break;

            default:
                VRUtil.showToast(context, R.string.file_does_not_support_trimming,
                        Toast.LENGTH_SHORT);
                break;
        }
        return ret;
    }

    /**
     * Builds the save-as path. It strips an existing _NNN or _NNNN suffix, then appends the next
     * free index from MediaStore, padded to three digits. Example: /mnt/sdcard/Sounds/Memo_003.m4a
     * has suffix 003, so the base is Memo; if the highest stored index is 7, the result is
     * /mnt/sdcard/Sounds/Memo_008.m4a.
     */
    private String getDestPath(String strpath) {
        String strDir = "", strNewFileName = "", strNewFilePath = "";
        boolean hasDir = false;
        boolean isFirst = true;
        boolean isNormalFile = false;

        int intDirIndex = strpath.lastIndexOf("/");
        int intPrefixIndex = strpath.lastIndexOf("_");
        int intExtIndex = strpath.lastIndexOf(".");

        if (intDirIndex != -1) {
            hasDir = true;
            strDir = strpath.substring(0, intDirIndex + 1);
        }

        // An underscore found only in the directory part gives a strPrefix that contains slashes
        // and fails the digit pattern, so the whole file name is kept as the base.
        if (intPrefixIndex != -1) {
            String strPrefix = strpath.substring(intPrefixIndex + 1, intExtIndex);
            if (strPrefix.matches("\\d{3,4}") == false) {
                isFirst = true;
            } else {
                isFirst = false;
            }
        }

        if (intExtIndex != -1) {
            isNormalFile = true;
        }

        if (hasDir && isNormalFile) {
            if (isFirst) {
                strNewFileName = strpath.substring(intDirIndex + 1, intExtIndex);
            } else {
                strNewFileName = strpath.substring(intDirIndex + 1, intPrefixIndex);
            }
        }

        int fileIndex = findFileIndex(strDir, strNewFileName, mContext);

        // %03d pads but never truncates, so index 1000 yields _1000.
        strNewFilePath = String.format("%s%s_%03d%s", strpath.substring(0, intDirIndex + 1),
                strNewFileName, fileIndex, strpath.substring(intExtIndex));
        VRLog.V(TAG, "strNewFilePath : ");
        return strNewFilePath;
    }

    /**
     * Returns one more than the largest numeric suffix among MediaStore rows whose DATA starts
     * with dirPath+title. The projection takes a 1-based SQLite substr from just past the
     * underscore, strips .amr or .m4a, and casts the rest to an integer aliased idx. Example:
     * /a/Memo has length 7, so substr starts at 9, and /a/Memo_004.m4a gives 004, idx 4, result 5.
     */
    private static int findFileIndex(String dirPath, String title, Context context) {
        String[] cursor_cols = new String[] {
                MediaStore.Audio.Media.DATA,
                "cast(replace(replace(substr(_data, ?, 1000), '.amr', ''), '.m4a', '') as INTEGER) idx"
        };

        String where = MediaStore.Audio.Media.DATA + " like ?";

        // The first argument is the substr start used in the projection; the second is the LIKE
        // prefix.
        String[] selectionArgs = new String[] {
                String.format("%d", (dirPath + title).length() + 2), dirPath + title + "%"
        };

        // The limit rides on the sort order because this query call takes no separate limit
        // argument.
        String orderby = "idx desc limit 1";

        Cursor cursor = null;

        try {
            cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    cursor_cols, where, selectionArgs, orderby);
        } catch (SQLiteException e) {
            VRLog.E(TAG, "findFileIndex - SQLiteException :" + e);
        } catch (UnsupportedOperationException e) {
            VRLog.E(TAG, "findFileIndex - UnsupportedOperationException :" + e);
        }

        // A failed or unsupported query falls back to index 1, the same as having no matching
        // rows.
        if (cursor == null) {
            return 1;
        }

        if (cursor.getCount() == 0) {
            VRLog.V(TAG, "findFileIndex - cursor count is zero");
            cursor.close();
            return 1;
        }

        long idx = 0;
        cursor.moveToFirst();

        // If reading idx fails it stays 0, so the result is still 1.
        try {
            idx = cursor.getLong(cursor.getColumnIndex("idx"));
        } catch (Exception e) {
            VRLog.W(TAG, "findFileIndex - Exception : " + e);
        }
        cursor.close();
        return (int) (idx + 1);
    }

    /**
     * Wraps the editor. getProperties probes and validates a file and lazily creates the editor,
     * startTrimming configures one audio item and launches ActualExportThread, and releaseTrimming
     * or the task's cancel free the editor. ERROR_LOW_MEMORY, ERROR_NO_SPACE and ERROR_NO_DATA
     * come only from the export task.
     */
    public class MediaShare31_API {
        public static final int RESULT_OK = 0;

        public static final int RESULT_TRIMMING_ERROR = 0x80000000;
        public static final int UNEXPECTED_ARGUMENT = 0x80000004;
        public static final int UNSUPPORTED_INPUT = 0x80000002;

        public static final int RESULT_PROPERTIES_ERROR = 0x40000000;
        public static final int UNSUPPORTED_FILESIZE = 0x40000006;
        public static final int UNSUPPORTED_AUDIOCODEC = 0x4000000C;
        public static final int UNSUPPORTED_PROFILE_LEVEL = 0x40000008;
        public static final int UNSUPPORTED_RESOLUTION = 0x4000000A;
        public static final int UNSUPPORTED_BITRATE = 0x4000000E;

        /**
         * Largest accepted input size in bytes; getProperties rejects bigger files with
         * UNSUPPORTED_FILESIZE.
         */
        public static final long MAX_FILESIZE_SUPPORTED = 0x7FFFFFFF;

        public static final int ERROR_LOW_MEMORY = 136;

        public static final int ERROR_NO_SPACE = 137;

        public static final int ERROR_NO_DATA = 138;

        public static final int ERROR_NO_LIBRARY = 200;

        /**
         * mTrimmingStatus becomes NOT_STARTED in getProperties, RUNNING when export begins, DONE
         * when export returns and UNKNOWN in onPostExecute; releaseTrimming does not free the
         * editor while it is RUNNING.
         */
        public static final int STATUS_TRIMMING_UNKNOWN = 0;

        public static final int STATUS_TRIMMING_NOT_STARTED = 1;

        public static final int STATUS_TRIMMING_RUNNING = 2;

        public static final int STATUS_TRIMMING_DONE = 3;

        private VideoEditor mAudioEditorImpl;

        public int mTrimmingStatus;

        private MediaShareListener mListener;

        private String mOutput;

        /**
         * Bound to the thread that builds this object; the cancel runnable posted here calls
         * releaseTrimming on that thread, outside the export callback.
         */
        private final Handler mExpertCancelHandler = new Handler();
        private ActualExportThread mExportThread;

        /**
         * Needs the editor that getProperties creates; with a null editor it tries loadLibrary and
         * still returns UNEXPECTED_ARGUMENT. On success the export runs on an AsyncTask, and
         * RESULT_OK is returned at once.
         */
        public int startTrimming(String input, String output, int beginCutTime, int endCutTime,
                MediaShareListener listener) {
            VRLog.D(TAG, "**** Trimming beginCutTime : " + beginCutTime + " endCutTime : "
                    + endCutTime);
            if (mAudioEditorImpl == null) {
                if (loadLibrary() == false) {
                    return UNEXPECTED_ARGUMENT;
                }

                return UNEXPECTED_ARGUMENT;
            }

            boolean bError = true;
            MediaAudioItem mediaAudioItem = null;

            try {
                mediaAudioItem = new MediaAudioItem(mAudioEditorImpl, "ms3", input);
                bError = false;
            } catch (IllegalArgumentException e) {
                VRLog.E(TAG, "new MediaAudioItem" + "\n" + e.toString());
            } catch (IOException e) {
                VRLog.E(TAG, "new MediaAudioItem" + "\n" + e.toString());
            }

            if (bError) {
                return UNEXPECTED_ARGUMENT;
            }

            bError = true;
            // Clamp the end to the item duration and shorten it on rejected boundaries
            while (bError && ((endCutTime) >= (beginCutTime + MAX_ENABLE_TRIM_RANGE - 10))) {
                try {
                    if (endCutTime > mediaAudioItem.getDuration()) {
                        endCutTime = (int) mediaAudioItem.getDuration();
                    }

                    mediaAudioItem.setExtractBoundaries(beginCutTime, endCutTime);
                    bError = false;
                } catch (IllegalArgumentException e) {
                    endCutTime--;
                    if ((endCutTime) < (beginCutTime + MAX_ENABLE_TRIM_RANGE - 10)) {
                        VRLog.E(TAG, "MediaAudioItem" + " setExtractBoundaries()" + "\n"
                                + e.toString());
                    } else {
                        VRLog.W(TAG, "MediaAudioItem" + " setExtractBoundaries() : retry" + "\n"
                                + e.toString());
                    }
                }
            }

            if (bError) {
                return UNEXPECTED_ARGUMENT;
            }

            bError = true;
            try {
                mAudioEditorImpl.addMediaAudioItem(mediaAudioItem);
                bError = false;
            } catch (IllegalArgumentException e) {
                VRLog.E(TAG, "AudioEditorImpl" + " addMediaItem()" + "\n" + e.toString());
            } catch (IllegalStateException e) {
                VRLog.E(TAG, "AudioEditorImpl" + " addMediaItem()" + "\n" + e.toString());
            }

            if (bError) {
                return UNEXPECTED_ARGUMENT;
            }

            // The output path and listener are stored before execute, so the background task reads
            // the values set for this run.
            mOutput = output;
            mListener = listener;
            mExportThread = new ActualExportThread();
            mExportThread.execute();
            return RESULT_OK;
        }

        /**
         * Cancels any export first, then frees the editor under mSyncKey unless the status is
         * RUNNING. In that case the editor is left for cancel, which frees it once the export has
         * reported progress. Always returns true.
         */
        public boolean releaseTrimming() {
            ActualExportThread exportThread = mExportThread;
            if (exportThread != null) {
                exportThread.cancel();
            }

            synchronized (mSyncKey) {
                if (mTrimmingStatus != STATUS_TRIMMING_RUNNING) {
                    if (mAudioEditorImpl != null) {
                        VRLog.I(TAG, "**** Trim AudioEditorImpl release() call.");
                        mAudioEditorImpl.release();
                        VRLog.I(TAG, "**** Trim AudioEditorImpl release() done.");
                        mAudioEditorImpl = null;
                    }
                }
            }

            return true;
        }

        /**
         * Creates the editor with OUTPUT_DIR as its project path. When an earlier load failed and
         * mErrorStr is set, it loads the library again first, or returns false if no library file
         * was found. Any caught failure is stored in mErrorStr, so the next call tries the load
         * again.
         */
        public boolean loadLibrary() {
            boolean retval = false;
            String projectPath = null;

            try {
                projectPath = OUTPUT_DIR;
                if (mErrorStr != null) {
                    if (mLibrary != null) {
                        System.load(mLibrary);
                    } else {
                        VRLog.E(TAG, "There is no trim library");
                        return retval;
                    }
                }
                mAudioEditorImpl = VideoEditorFactory.create(projectPath);
                mErrorStr = null;
                retval = true;
            } catch (IllegalArgumentException iae) {
                VRLog.E(TAG, "loading" + " AudioEditorImpl" + " JNI" + "\n" + iae.toString());
                mErrorStr = iae.toString();
            } catch (FileNotFoundException fnfe) {
                VRLog.E(TAG, "loading" + " AudioEditorImpl" + " JNI" + "\n" + fnfe.toString());
                mErrorStr = fnfe.toString();
            } catch (ExceptionInInitializerError eiie) {
                VRLog.E(TAG, "loading" + " AudioEditorImpl" + " JNI" + "\n" + eiie.toString());
                mErrorStr = eiie.toString();
            } catch (IOException ioe) {
                VRLog.E(TAG, "loading" + " AudioEditorImpl" + " JNI" + "\n" + ioe.toString());
                mErrorStr = ioe.toString();
            }
            return retval;
        }

        /**
         * Probes the input, fills properties, resets mTrimmingStatus to NOT_STARTED and creates
         * the editor if needed. It returns UNSUPPORTED_INPUT for null, UNSUPPORTED_FILESIZE above
         * MAX_FILESIZE_SUPPORTED, and UNEXPECTED_ARGUMENT when the editor cannot be made. It
         * returns RESULT_PROPERTIES_ERROR when the item cannot be built, and bitrate or codec
         * codes from the checks below.
         */
        public int getProperties(String input, MediaShareProperties properties) {
            int retCode = RESULT_OK;
            mTrimmingStatus = STATUS_TRIMMING_NOT_STARTED;

            if (input == null) {
                retCode = UNSUPPORTED_INPUT;
            } else {
                File tempfile = new File(input);

                // File.length() is 0 for a missing file, so a missing path passes this check and
                // fails later when the item is built.
                if (tempfile.length() > MAX_FILESIZE_SUPPORTED) {
                    return UNSUPPORTED_FILESIZE;
                } else if (mAudioEditorImpl == null) {
                    if (loadLibrary() == false || mAudioEditorImpl == null) {
                        return UNEXPECTED_ARGUMENT;
                    }
                }

                MediaAudioItem audioItem = null;
                try {
                    audioItem = new MediaAudioItem(mAudioEditorImpl, "m1", input);

                    if (audioItem != null) {
                        properties.mFileType = audioItem.getFileType();
                        properties.mDurationMillis = (int) audioItem.getDuration();
                        properties.mAudioType = audioItem.getAudioType();
                        properties.mAudioBitrate = audioItem.getAudioBitrate();
                        properties.mAudioChannels = audioItem.getAudioChannels();
                        properties.mAudioSamplingFrequency = audioItem
                                .getAudioSamplingFrequency();

                        // Only these audio type / bitrate combinations can be trimmed
                        if (properties.mAudioType == 1) {
                            // Type 1 is accepted only at exactly 12200, type 2 only at 128000 or
                            // 96000, and every other type returns UNSUPPORTED_AUDIOCODEC.
                            if (properties.mAudioBitrate != 12200) {
                                return UNSUPPORTED_BITRATE;
                            }
                        } else if (properties.mAudioType == 2) {
                            if (properties.mAudioBitrate != 128000
                                    && properties.mAudioBitrate != 96000) {
                                return UNSUPPORTED_BITRATE;
                            }
                        } else {
                            return UNSUPPORTED_AUDIOCODEC;
                        }

                        return RESULT_OK;
                    } else {
                        retCode = RESULT_PROPERTIES_ERROR;
                    }
                } catch (IllegalArgumentException e) {
                    VRLog.E(TAG, "new MediaVideoItem" + "\n" + e.toString());
                } catch (IOException e) {
                    VRLog.E(TAG, "new MediaVideoItem" + "\n" + e.toString());
                } finally {
                    // Only a constructor that throws leaves audioItem null, so either caught
                    // exception returns RESULT_PROPERTIES_ERROR.
                    if (audioItem == null) {
                        retCode = RESULT_PROPERTIES_ERROR;
                    }
                }
            }

            return retCode;
        }

        /**
         * Runs the export off the caller's thread while holding a dim-screen wake lock. The
         * progress callback and cancel write mExportStarted, mCanceled and mCompleted, which
         * decide cancellation and completion.
         */
        private class ActualExportThread extends AsyncTask<Void, Void, Integer> {

            private boolean mExportStarted;

            private boolean mCanceled;

            private boolean mCompleted;

            private final PowerManager.WakeLock mWakeLock;
            /**
             * Set at construction and again when export returns; onPostExecute logs the time since
             * the later of the two.
             */
            long start = System.currentTimeMillis();

            public ActualExportThread() {
                // SCREEN_DIM_WAKE_LOCK keeps the screen on, dimmed, during the export, and
                // ON_AFTER_RELEASE resets the user-activity timer when the lock is released.
                mWakeLock = ((PowerManager) mContext.getSystemService(Context.POWER_SERVICE))
                        .newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK
                                | PowerManager.ON_AFTER_RELEASE, TAG);
            }

            @Override
            protected Integer doInBackground(Void... params) {
                VRLog.D(TAG, "**** ActualExportThread doInBackground");
                boolean exceptionOccur = true;

                // Without a listener or an output path there is nothing to report, so the task
                // ends before taking the wake lock.
                if (mListener == null || mOutput == null) {
                    return null;
                }

                mWakeLock.acquire();
                mTrimmingStatus = STATUS_TRIMMING_RUNNING;
                try {
                    VRLog.I(TAG, "**** AudioEditorImpl export() call.");
                    mAudioEditorImpl.export(mOutput, new VideoEditor.ExportProgressListener() {
                        @Override
                        public void onProgress(VideoEditor me, String filename, int action) {
                            mExportStarted = true;
                            // Once cancel has set mCanceled, each further progress callback posts
                            // releaseTrimming to mExpertCancelHandler instead of reporting
                            // progress.
                            if (mCanceled) {
                                Runnable cancelRunnable = new Runnable() {
                                    @Override
                                    public void run() {
                                        releaseTrimming();
                                        VRLog.D(TAG, "**** Cancle runnable() executed.");
                                    }
                                };
                                mExpertCancelHandler.post(cancelRunnable);
                            } else {
                                VRLog.D(TAG, "**** export() - progress : " + action);

                                mListener.onProgress(0, action);

                                // Completion is judged from the progress value: only a callback at
                                // 100 or more sets mCompleted, so a normal return without one
                                // reports neither completion nor an error.
                                if (action >= 100) {
                                    mCompleted = true;
                                }
                            }
                        }
                    });
                    exceptionOccur = false;
                    // The status leaves RUNNING here, which lets releaseTrimming, called from
                    // onCompletion below, free the editor.
                    mTrimmingStatus = STATUS_TRIMMING_DONE;
                    start = System.currentTimeMillis();
                    VRLog.I(TAG, "**** AudioEditorImpl export() done.");
                } catch (IllegalArgumentException ex) {
                    VRLog.E(TAG, "AudioEditorImpl" + " export()" + " : IllegalArgumentException"
                            + "\n" + ex.toString());
                } catch (IllegalStateException ex) {
                    VRLog.E(TAG, "AudioEditorImpl" + " export()" + " : IllegalStateException"
                            + "\n" + ex.toString());
                } catch (RuntimeException ex) {
                    VRLog.E(TAG, "AudioEditorImpl" + " export()" + " : RuntimeException" + "\n"
                            + ex.toString());
                    // The native error code follows the last '=' of the exception message
                    int errorCode = 0;
                    // Example: a message ending in =12345 gives 12345; a non-numeric tail leaves
                    // errorCode at 0, which matches none of the codes below.
                    String[] totalCause = ex.toString().split("=");
                    try {
                        errorCode = Integer.parseInt(totalCause[totalCause.length - 1]);
                        VRLog.E(TAG, "AudioEditorImpl" + " export()" + " : RuntimeException" + "\n"
                                + Integer.toBinaryString(errorCode));
                    } catch (NumberFormatException e) {
                        VRLog.E(TAG, "AudioEditorImpl" + " export()" + " : NumberFormatException"
                                + "\n" + ex.toString());
                    }

                    // Only these native codes map to specific results; any other code falls
                    // through to the generic -1 return.
                    if (errorCode == 0x41100001 || errorCode == 0x818E0007) {
                        return ERROR_LOW_MEMORY;
                    } else if (errorCode == 0x817D0051) {
                        return ERROR_NO_SPACE;
                    } else if (errorCode == 0x40000001) {
                        return ERROR_NO_DATA;
                    }
                } catch (IOException ex) {
                    VRLog.E(TAG, "AudioEditorImpl" + " export()" + " : IOException" + "\n"
                            + ex.toString());
                } finally {
                    // Releases the wake lock on every path, the early returns included, and clears
                    // mExportThread so a later releaseTrimming does not cancel a finished task;
                    // onPostExecute checks isHeld before releasing again.
                    mWakeLock.release();
                    mExportThread = null;
                }

                if (exceptionOccur) {
                    VRLog.D(TAG, "**** export() - exception occurred");
                    return -1;
                }

                // onCompletion runs here on the background thread, before onPostExecute.
                if (mCompleted) {
                    mListener.onCompletion(0);
                }

                return RESULT_OK;
            }

            @Override
            protected void onPostExecute(Integer result) {
                VRLog.D(TAG, "**** ActualExportThread onPostExecute");
                // Runs on the main thread after doInBackground; any nonzero result, -1 or an
                // ERROR_ code, becomes an onError call and so a MSG_ERROR message.
                mTrimmingStatus = STATUS_TRIMMING_UNKNOWN;
                mExportThread = null;
                if (mWakeLock != null && mWakeLock.isHeld()) {
                    mWakeLock.release();
                }
                if (result != RESULT_OK) {
                    mListener.onError(0, result);
                }
                VRLog.D(TAG, "**** total trimming time :"
                        + (int) (System.currentTimeMillis() - start));
                super.onPostExecute(result);
                return;
            }

            /**
             * Marks the task cancelled under mSyncKey. If export has already reported progress, it
             * asks the editor to cancel that output and then frees the editor; before the first
             * progress callback only the flag is set, and the callback acts on it. Exceptions from
             * cancelExport are logged, so the release still happens.
             */
            public void cancel() {
                synchronized (mSyncKey) {
                    VRLog.D(TAG, "**** ActualExportThread cancel");
                    mCanceled = true;
                    if (mExportStarted) {
                        try {
                            VRLog.I(TAG, "**** AudioEditorImpl cancelExport() call.");
                            mAudioEditorImpl.cancelExport(mOutput);
                            VRLog.I(TAG, "**** AudioEditorImpl cancelExport() done.");
                        } catch (IllegalStateException ex) {
                            VRLog.E(TAG, "AudioEditorImpl" + " cancelExport()" + "\n"
                                    + ex.toString());
                        } catch (RuntimeException ex) {
                            VRLog.E(TAG, "AudioEditorImpl" + " cancelExport()" + "\n"
                                    + ex.toString());
                        }
                        if (mAudioEditorImpl != null) {
                            VRLog.I(TAG, "**** Trim AudioEditorImpl release() call.");
                            mAudioEditorImpl.release();
                            VRLog.I(TAG, "**** Trim AudioEditorImpl release() done.");
                            mAudioEditorImpl = null;
                        }
                    }
                }

                return;
            }
        }
    }
}
