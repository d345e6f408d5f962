/*
 * Stand-in for the vendor's SecMediaRecorder: wraps the device's android.media.MediaRecorder and
 * adds audio source 14 (mapped to MIC), pause/resume, and the periodic info events 901 (recorded
 * ms, paused time excluded) and 900 (output bytes) on the main looper. It also reports 801 when the
 * output reaches the maximum file size, and forwards the recorder's own info and error events.
 */
package com.sec.android.secmediarecorder;

import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.IOException;

public class SecMediaRecorder {
    public interface OnErrorListener {
        void onError(SecMediaRecorder mr, int what, int extra);
    }

    public interface OnInfoListener {
        void onInfo(SecMediaRecorder mr, int what, int extra);
    }

    private final MediaRecorder mRecorder = new MediaRecorder();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private OnErrorListener mErrorListener;
    private OnInfoListener mInfoListener;
    private String mPath;
    private long mMaxFileSize, mBase, mRecorded, mReportedSize;
    private int mDurationInterval, mFileSizeInterval;
    private boolean mRecording, mSizeReached;

    private final Runnable mTick = new Runnable() {
        public void run() {
            mHandler.postDelayed(this, mDurationInterval > 0 ? mDurationInterval : 100);
            if (mDurationInterval > 0) {
                info(901, (int) (mRecorded + SystemClock.uptimeMillis() - mBase));
            }
            long size = new File(mPath).length();
            if (mFileSizeInterval > 0 && size - mReportedSize >= mFileSizeInterval) {
                mReportedSize = size;
                info(900, (int) size);
            }
            if (mMaxFileSize > 0 && size >= mMaxFileSize && !mSizeReached) {
                info(MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED, 0);
            }
        }
    };

    public SecMediaRecorder() {
        mRecorder.setOnInfoListener((mr, what, extra) -> info(what, extra));
        mRecorder.setOnErrorListener((mr, what, extra) -> {
            if (mErrorListener != null) mErrorListener.onError(this, what, extra);
        });
    }

    private void info(int what, int extra) {
        if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_FILESIZE_REACHED) mSizeReached = true;
        if (mInfoListener != null) mInfoListener.onInfo(this, what, extra);
    }

    private void run(boolean on) {
        mHandler.removeCallbacks(mTick);
        if (mRecording) mRecorded += SystemClock.uptimeMillis() - mBase;
        mRecording = on;
        mBase = SystemClock.uptimeMillis();
        if (on) mHandler.postDelayed(mTick, mDurationInterval > 0 ? mDurationInterval : 100);
    }

    public void setAudioSource(int source) {
        mRecorder.setAudioSource(source == 14 ? MediaRecorder.AudioSource.MIC : source);
    }

    public void setOutputFormat(int format) {
        mRecorder.setOutputFormat(format);
    }

    public void setMaxFileSize(long bytes) {
        mMaxFileSize = bytes;
        mRecorder.setMaxFileSize(bytes);
    }

    public void setMaxDuration(int ms) {
        mRecorder.setMaxDuration(ms);
    }

    public void setOutputFile(String path) {
        mPath = path;
        mRecorder.setOutputFile(path);
    }

    public void setAudioEncodingBitRate(int bitRate) {
        mRecorder.setAudioEncodingBitRate(bitRate);
    }

    public void setAudioChannels(int channels) {
        mRecorder.setAudioChannels(channels);
    }

    public void setAudioSamplingRate(int rate) {
        mRecorder.setAudioSamplingRate(rate);
    }

    public void setAudioEncoder(int encoder) {
        mRecorder.setAudioEncoder(encoder);
    }

    public void setDurationInterval(int ms) {
        mDurationInterval = ms;
    }

    public void setFileSizeInterval(int bytes) {
        mFileSizeInterval = bytes;
    }

    public void setAuthor(int author) {
    }

    public void setLocation(float latitude, float longitude) {
        mRecorder.setLocation(latitude, longitude);
    }

    public void setOnErrorListener(OnErrorListener l) {
        mErrorListener = l;
    }

    public void setOnInfoListener(OnInfoListener l) {
        mInfoListener = l;
    }

    public void prepare() throws IllegalStateException, IOException {
        mRecorder.prepare();
    }

    public int getMaxAmplitude() {
        return mRecorder.getMaxAmplitude();
    }

    public void start() {
        mRecorder.start();
        mRecorded = 0;
        mReportedSize = 0;
        mSizeReached = false;
        run(true);
    }

    public void pause() {
        mRecorder.pause();
        run(false);
    }

    public void resume() {
        mRecorder.resume();
        run(true);
    }

    public void stop() {
        run(false);
        mRecorder.stop();
    }

    public void reset() {
        run(false);
        mRecorder.reset();
    }

    public void release() {
        run(false);
        mRecorder.release();
    }
}
