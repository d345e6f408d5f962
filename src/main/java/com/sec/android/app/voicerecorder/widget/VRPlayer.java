/*
 * Wraps one MediaPlayer that plays a recording from a file path, a file descriptor or a content
 * URI, and keeps its own idle, play and pause state. Every public startPlay variant ends in a
 * private method that needs the idle state, releases any old player, prepares a new one and either
 * starts it or leaves it paused. Events go to observers as messages through a handler, so
 * observers run on that handler's looper thread. While playing, the elapsed event re-posts itself
 * every 50 ms and forms the progress loop. When TrimAudioUtil.wasTrimming or record-only mode is
 * on, playback is held between the left and right duration fractions in TrimAudioUtil and jumps
 * back to the left bound at the right bound or at completion.
 */
package com.sec.android.app.voicerecorder.widget;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.ParcelFileDescriptor;
import android.util.GateConfig;

import com.sec.android.app.voicerecorder.R;
import com.sec.android.app.voicerecorder.VoiceListActivity;
import com.sec.android.app.voicerecorder.util.TrimAudioUtil;
import com.sec.android.app.voicerecorder.util.VRLog;

import java.io.FileDescriptor;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Registers itself as the completion listener on each new MediaPlayer, so onCompletion decides
 * what happens after the last frame.
 */
public class VRPlayer implements MediaPlayer.OnCompletionListener {

    public static final int PLAYER_EVENT_STARTED        = 0;     // Start playing
    public static final int PLAYER_EVENT_ELAPSED        = 1;     // Elapsing played time. Update playing time while playing time is elapsed.
    public static final int PLAYER_EVENT_STOPPED        = 2;     // Stop completely
    public static final int PLAYER_EVENT_PAUSED         = 3;     // Pause playing
    public static final int PLAYER_EVENT_COMPLETE       = 4;     // Play complete
    public static final int PLAYER_EVENT_END_POSITION   = 5;     // reach endposition
    /**
     * Delay in milliseconds between elapsed notifications while playing, giving about 20 progress
     * updates per second.
     */
    private static final int PLAYER_EVENT_ELAPSED_INTERVAL = 50;

    public static final int PLAYER_IDLE_STATE = 21;
    public static final int PLAYER_PLAY_STATE = 22;
    public static final int PLAYER_PAUSE_STATE = 23;
    public static final int PLAYER_FF_STATE = 25;
    public static final int PLAYER_REW_STATE = 24;

    /**
     * context is used to open content URIs.
     */
    private Context mContext = null;
    private MediaPlayer mMediaPlayer;

    /**
     * mPath will have filepath.
     * mContentUri will have content path if mPath is null.
     */
    private String mPath = null;
    private Uri mContentUri = null;

    /**
     * Public path used only for the logged play message when playback goes through a file
     * descriptor, since a descriptor carries no path.
     */
    public String FilePath4GATE = null;

    // Handler
    private static final int VR_PLAYER_NOTIFICATION = 0;
    private static final int FADE_IN = 31;
    private static final int FADE_INITIAL = 32;

    // TAG
    private static final String TAG = "VRPlayer";

    /**
     * Last position passed to setSeek in milliseconds, or -1 when none is recorded; release and
     * resetPath put it back to -1.
     */
    private int mSeek = -1;

    /**
     * Tracked apart from MediaPlayer so that pause, resume and stop can reject calls made in the
     * wrong state before they reach the engine.
     */
    private int mMediaPlayerState = PLAYER_IDLE_STATE;

    // Player observers
    private List<OnPlayerStateChangedObserver> mObservers = new ArrayList<OnPlayerStateChangedObserver>();
    // Notification handler
    private NotificationHandler mNotificationHandler = new NotificationHandler();

    /**
     * Source of the most recent startPlay(FileDescriptor) call, read by the private startPlay when
     * useFileDesc is true.
     */
    private FileDescriptor mFileDescripter = null;
    /**
     * Path from the most recent startPlay(String) call; unlike mPath, setPath and resetPath never
     * change it.
     */
    private String mFilePath = null;
    /**
     * When true, startPlay skips its logged play message and its started, elapsed and paused
     * notifications; release clears it.
     */
    private boolean mAfterComplete = false;

    // =========================================================
    // Callback interface
    // =========================================================

    // On player state is chanced, call this method with new state.

    public interface OnPlayerStateChangedObserver {
        /**
         * Receives one of the PLAYER_EVENT_ values, not a PLAYER_*_STATE value.
         */
        public void OnPlayerStateChanged(int newState);
    }

    public VRPlayer(Context context) {
        mContext = context;
    }

    public int getState() {
        return mMediaPlayerState;
    }

    public int getSeek() {
        return mSeek;
    }

    public void initSeek() {
        mSeek = -1;
    }

    // With update value, returns update flag.
    public boolean setSeek(int position) {

        boolean bRet = false;

        // Returns true only when the value changes, which lets seek skip a repeated seek to the
        // same spot while playing.
        if (mSeek != position) {
            mSeek = position;
            bRet = true;
        }

        return bRet;
    }

    // ========================================================
    // Managing observers
    // ========================================================

    public void setOnPlayerStateChangedObserver(OnPlayerStateChangedObserver obj) {
        mObservers.add(obj);
    }

    public void removeOnPlayerStateChangedObserver(OnPlayerStateChangedObserver obj) {
        mObservers.remove(obj);
    }

    public void removeAllOnPlayerStateChangedObserver() {
        mObservers.clear();
    }

    // ========================================================
    // Observer calling method
    // ========================================================

    /*
     * Calling the observer's method in processing section.
     */
    private void notifyPlayerState(int state) {
        // Posting instead of calling the observers directly lets callers change state after
        // notifying, and observers run on the handler's looper thread, not the caller's.
        Message msg = Message.obtain(mNotificationHandler,
                                     VR_PLAYER_NOTIFICATION,
                                     null);
        msg.arg1 = state;
        mNotificationHandler.sendMessage(msg);
    }

    /*
     * Message Handling :
     * This handling method is called in the UI section.
     */
    private void handleNotification(int state)
    {
        // Call the MediaPlayer observers
        Iterator<OnPlayerStateChangedObserver> iterObs = mObservers.iterator();
        // Prepared in advance so an elapsed event can queue the next tick of itself at the end of
        // this method.
        Message msg = Message.obtain(mNotificationHandler,
                                     VR_PLAYER_NOTIFICATION,
                                     null);
        msg.arg1 = state;

        // The elapsed tick only keeps itself alive while the player is in the play state, so
        // pausing or stopping ends the loop after at most one more tick.
        if (state == VRPlayer.PLAYER_EVENT_ELAPSED) {
            if (mMediaPlayerState != VRPlayer.PLAYER_PLAY_STATE) {
                return;
            }

            // In trim or record-only mode the right bound is duration times mRightPercentage, e.g.
            // 0.8 of a 10000 ms clip gives 8000 ms.
            if (TrimAudioUtil.wasTrimming || VoiceListActivity.isRecordOnlyMode()) {
                long duration = getDuration();
                // Returning here also skips the re-post and the observers, so the elapsed loop
                // stops for this playback.
                if (duration == 0) {
                    //too fast to call getduration, so need to check
                    return;
                }
                long remainTime = (long) (TrimAudioUtil.mRightPercentage * duration);
                long current = getCurrentPosition();
                if (current >= remainTime) {
                    VRLog.V(TAG, "handleNotification() reset seek with trim handler");
                    notifyPlayerState(VRPlayer.PLAYER_EVENT_STOPPED);
                    // Jumps back to the left bound, e.g. 0.1 of 10000 ms is 1000 ms. The
                    // play-state check is always true at this point because of the early return
                    // above.
                    long progress = (long) (TrimAudioUtil.mLeftPercentage * duration);
                    initSeek();
                    seek((int) progress,
                            getState() == VRPlayer.PLAYER_PLAY_STATE? true : false);
                    // Moves the state to paused, so the tick re-posted below returns early next
                    // time. Observers still get this last elapsed event after pausePlay's queued
                    // paused event has been posted.
                    pausePlay();
                    //to change the play button to pause button on notification bar
                    VRRemoteView.playPause(R.drawable.stat_pause);
                }
            }
            mNotificationHandler.sendMessageDelayed(msg, PLAYER_EVENT_ELAPSED_INTERVAL);
        }
        // Runs for every event type, including END_POSITION, which onCompletion delivers by direct
        // call instead of by message.
        while (iterObs.hasNext()) {
            iterObs.next().OnPlayerStateChanged(state);
        }
    }

    /*
     * resouce release the media player.
     */
    public void release() {
        if (mMediaPlayer != null) {
            // Stops and frees the engine, then clears the seek marker, the after-complete flag and
            // any queued notifications, so no stale elapsed tick fires for a released player. It
            // does not change mMediaPlayerState.
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
        setSeek(-1);
        mAfterComplete = false;
        mNotificationHandler.removeMessages(VR_PLAYER_NOTIFICATION);
    }

    /*
     * Check which way of access is used.
     */
    public boolean startPlay(boolean bStart) {
        boolean success = true;
        // mPath, set by setPath, wins over the content URI; with neither set nothing is started
        // and false is returned.
        if (mPath != null) {
            success = startPlay(mPath, bStart);
        } else if (mContentUri != null) {
            success = startPlay(mContentUri, bStart);
        } else {
            success = false;
        }
        return success;
    }

    /*
     * with COntent Access
     *
     */
    public boolean startPlay(Uri contentUri, boolean starting) {
        VRLog.V(TAG, "startPlay() - Uri");
        boolean success = true;
        ParcelFileDescriptor mpfd = null;
        mContentUri = contentUri;
        try {
            // The resolver opens the URI read-only and its descriptor is handed to the descriptor
            // path.
            mpfd = mContext.getContentResolver().openFileDescriptor(mContentUri, "r");

            if (mpfd != null) {
                FileDescriptor cFileDescripter = mpfd.getFileDescriptor();
                success = startPlay(cFileDescripter, starting); //FD method is used for content access.
                // Closed only after the nested call has set the data source and prepared, whether
                // or not that succeeded.
                try {
                    mpfd.close();
                } catch (IOException e) {
                    e.printStackTrace();
                    VRLog.E(TAG, "mpfd.close()", e);
                }
            } else {
                success = false;
            }
        } catch (FileNotFoundException e) {
            VRLog.E(TAG, "error in startPlay(fd)", e);
            success = false;
        } catch (Exception ex) {
            VRLog.E(TAG, "error in startPlay(fd)", ex);
            success = false;
        }
        return success;
    }

    /*
     * Plays from a file descriptor.
     */
    public boolean startPlay(FileDescriptor fd, boolean starting) {
        // Stored in a field because the private startPlay reads the source from fields, not from
        // parameters.
        mFileDescripter = fd;
        return startPlay(true, starting);
    }

    /*
     * Plays from a file path.
     */
    public boolean startPlay(String path, boolean starting) {
        mFilePath = path;
        return startPlay(false, starting);
    }

    /*
    * start play can start with calling the media player engine
    * @param useFileDesc : true uses the stored file descriptor, false the stored file path
    * @param starting : true stands for playing, false stands for pausing
    * @return boolean : whether the player was prepared.
    */
    private boolean startPlay(boolean useFileDesc, boolean starting) {
        boolean bSuccess = false;
        VRLog.V(TAG, "startPlay - FileDescriptor");
        // Every start path requires the idle state; callers such as onCompletion and resumePlay
        // set it first when they must rebuild the player.
        if (mMediaPlayerState != PLAYER_IDLE_STATE) {
            VRLog.E(TAG, "Illegal player state(" + getState() + ")");
            return bSuccess;
        }
        // Frees any earlier engine and also clears the seek marker and pending notifications
        // before the new player is built; the after-complete flag is kept.
        boolean afterComplete = mAfterComplete;
        release();
        mAfterComplete = afterComplete;
        mMediaPlayer = new MediaPlayer();

        try {
            if (useFileDesc) {
                mMediaPlayer.setDataSource(mFileDescripter);
            } else {
                mMediaPlayer.setDataSource(mFilePath);
            }

            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mMediaPlayer.setOnCompletionListener(this);

            // Synchronous prepare, so duration and position are valid once this returns. On any
            // failure the method returns false with the state still idle and no player.
            mMediaPlayer.prepare();
            if (starting) {
                mMediaPlayer.start();
            }

            // Logs the playing source only when GateConfig reports enabled, using FilePath4GATE
            // for descriptors and mFilePath for paths.
            if (!mAfterComplete && GateConfig.isGateEnabled()) {
                if (useFileDesc)
                    VRLog.I("GATE","<GATE-M> AUDIO_PLAYING : " + FilePath4GATE + " </GATE-M>");
                else
                    VRLog.I("GATE","<GATE-M> AUDIO_PLAYING : " + mFilePath + " </GATE-M>");
            }

            bSuccess = true;
        } catch (Exception e) {
            VRLog.E(TAG, "error: " + e.getMessage(), e);
            mMediaPlayer.release();
            mMediaPlayer = null;
            return bSuccess;
        }
        // State is set only after a successful prepare, so a failed start leaves the player idle.
        if (starting) {
            mMediaPlayerState = PLAYER_PLAY_STATE;
        } else {
            mMediaPlayerState = PLAYER_PAUSE_STATE;
        }
        // Starting immediately begins the elapsed loop, while a paused start tells observers
        // playback is paused.
        if (!mAfterComplete) {
            notifyPlayerState(VRPlayer.PLAYER_EVENT_STARTED);
            if (starting) {
                notifyPlayerState(VRPlayer.PLAYER_EVENT_ELAPSED);
            } else {
                notifyPlayerState(VRPlayer.PLAYER_EVENT_PAUSED);
            }
        }

        return bSuccess;
    }

    public void doPauseResume() {
        VRLog.V(TAG, "doPauseResume()");
        // pausePlay and resumePlay already post PAUSED and STARTED, so this adds a second copy of
        // the same event for observers.
        if (getState() == VRPlayer.PLAYER_PLAY_STATE) {
            pausePlay();
            notifyPlayerState(VRPlayer.PLAYER_EVENT_PAUSED);
        } else if (getState() == VRPlayer.PLAYER_PAUSE_STATE) {
            resumePlay();
            notifyPlayerState(VRPlayer.PLAYER_EVENT_STARTED);
        } else if (getState() == VRPlayer.PLAYER_IDLE_STATE) {
            // From idle it rebuilds the player from mPath or mContentUri and plays at once.
            if (startPlay(true)) {
                notifyPlayerState(VRPlayer.PLAYER_EVENT_STARTED);
            }
        }
    }

    public void pausePlay() {
        VRLog.V(TAG, "pausePlay");
        // Pausing is rejected only from idle or paused, so fast-forward and rewind states are
        // allowed through.
        if (mMediaPlayerState == PLAYER_IDLE_STATE || mMediaPlayerState == PLAYER_PAUSE_STATE) {
            VRLog.E(TAG, "Illegal player state(" + getState() + ")");
        } else {
            if (mMediaPlayer != null) {
                mMediaPlayer.pause();
            }
            mMediaPlayerState = PLAYER_PAUSE_STATE;
            notifyPlayerState(VRPlayer.PLAYER_EVENT_PAUSED);
        }
    }

    public void resumePlay() {
        VRLog.V(TAG, "resumePlay");
        if (mMediaPlayerState == PLAYER_IDLE_STATE || mMediaPlayerState == PLAYER_PLAY_STATE) {
            VRLog.E(TAG, "Illegal player state(" + getState() + ")");
        } else {
            // Uses the trim bounds in every mode: with duration 10000, right 0.8 and position
            // 8200, playback restarts from left 0.1, i.e. 1000 ms. With no player, duration is 0
            // and position -1, so no seek happens.
            long duration = getDuration();
            long remainTime = (long) (TrimAudioUtil.mRightPercentage * duration);
            long current = getCurrentPosition();

            if (current >= remainTime) {
                long progress = (long) (TrimAudioUtil.mLeftPercentage * duration);
                seek((int) progress, true);
            }

            // If the engine was released while paused, the state is forced to idle so startPlay
            // accepts the call and rebuilds playback from the stored source.
            if (mMediaPlayer != null) {
                mMediaPlayer.start();
            } else {
                mMediaPlayerState = PLAYER_IDLE_STATE;
                startPlay(true);
                return;
            }
            mMediaPlayerState = PLAYER_PLAY_STATE;
            notifyPlayerState(VRPlayer.PLAYER_EVENT_STARTED);
            notifyPlayerState(VRPlayer.PLAYER_EVENT_ELAPSED);
        }
    }

    public void stopPlay() {
        VRLog.V(TAG, "stopPlay");
        if (mMediaPlayerState == PLAYER_IDLE_STATE) {
            VRLog.E(TAG, "Illegal player state(" + getState() + ")");
        } else {
            // Pending fade steps are cancelled so they cannot change volume on a later player.
            if (mFadeInHandler.hasMessages(FADE_IN)) {
                mFadeInHandler.removeMessages(FADE_IN);
            }
            if (mFadeInHandler.hasMessages(FADE_INITIAL)) {
                mFadeInHandler.removeMessages(FADE_INITIAL);
            }
            release();
            notifyPlayerState(VRPlayer.PLAYER_EVENT_STOPPED);
            // Set after posting STOPPED, but observers run later on the handler, so they already
            // see the idle state.
            mMediaPlayerState = PLAYER_IDLE_STATE;
        }
    }

    public Uri getContentURI() {
        return mContentUri;
    }

    public void resetPath() {
        // Clears only the sources read by startPlay(boolean); mFilePath and mFileDescripter keep
        // their last values.
        mPath = null;
        mContentUri = null;
        setSeek(-1);
        mAfterComplete = false;
    }

    public void seek(int msec, boolean seekStart) {
        VRLog.V(TAG, "seek msec=" + msec);
        // With no engine, seeking first rebuilds playback from the stored source, then pauses it
        // when playback should not continue.
        if (mMediaPlayer == null) {
            startPlay(true);
            if (!seekStart) {
                pausePlay();
            }
        }
        if (mMediaPlayer != null) {
            // Repeated seeks to the same position are dropped only while playing. When not
            // playing, setSeek is not evaluated, so mSeek stays unchanged.
            if (mMediaPlayer.isPlaying() && !setSeek(msec)) {
                VRLog.V(TAG, "block seek to same position");
            } else {
                VRLog.V(TAG, "seek to other position");
                mMediaPlayer.seekTo(msec);
            }
        }
    }

    public void stopFastSeek(boolean seekStart) {
        VRLog.V(TAG, "stopFastSeek");
        // Ends a seek gesture by either playing or pausing, and each choice goes through its own
        // state checks.
        if (seekStart) {
            resumePlay();
        } else {
            pausePlay();
        }
    }

    public void volumeCtrl(float volume) {
        if (mMediaPlayer != null) {
            mMediaPlayer.setVolume(volume, volume);
        }
    }

    public int getPlayTime() {
        // Whole seconds with the fraction cut off, e.g. 65400 ms gives 65.
        return (mMediaPlayer.getDuration() / 1000);
    }

    public void setPath(String path) {
        mPath = path;
    }

    public int getCurrentPositionInMilisecond() {
        int pos = 0;
        // Reports 0 whenever the engine is not playing, including while paused.
        if (mMediaPlayer.isPlaying()) {
            try {
                pos = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return pos;
    }

    public boolean isPlaying() {
        boolean playing = false;
        if (mMediaPlayer != null) {
           try {
               playing  = mMediaPlayer.isPlaying();
           } catch (IllegalStateException e) {
               e.printStackTrace();
           }
       }
       return playing;
    }

    public boolean isPaused() {
        // Needs both a live engine and the pause state; a paused player whose engine was released
        // reports false.
        if (mMediaPlayer != null && mMediaPlayerState == PLAYER_PAUSE_STATE) {
            return true;
        } else {
            return false;
        }
    }

    public int getDuration() {
        int duration = 0;
        if (mMediaPlayer != null) {
            try {
                 duration = mMediaPlayer.getDuration();
            } catch (IllegalStateException e) {
                e.printStackTrace();
            }
        }
        return duration;
    }

    public int getCurrentPosition() {
        // -1 marks no engine or an engine in an illegal state, which keeps it apart from a real
        // position of 0.
        int pos = -1;
        if (mMediaPlayer != null) {
            try {
                pos = mMediaPlayer.getCurrentPosition();
            } catch (IllegalStateException e) {
                VRLog.E(TAG, e.toString());
                pos = -1;
            }
        }
        return pos;
    }

    public void onCompletion(MediaPlayer mp) {
        VRLog.V(TAG, "onCompletion E");
        // Instead of going idle, the trim or record-only branch rebuilds the player paused at the
        // left bound.
        if (TrimAudioUtil.wasTrimming || VoiceListActivity.isRecordOnlyMode()) {
            // Called directly, so observers get END_POSITION at once on the completion callback's
            // thread, ahead of any queued events.
            handleNotification(VRPlayer.PLAYER_EVENT_END_POSITION);
            // Read before release, because after release getDuration returns 0 and the left-bound
            // position would come out as 0.
            long duration = getDuration();
            mp.stop();
            mp.release();
            mMediaPlayer = null;
            mNotificationHandler.removeMessages(VR_PLAYER_NOTIFICATION);
            mAfterComplete = true;
            mMediaPlayerState = PLAYER_IDLE_STATE;
            // The state was forced to idle so this call is accepted; it reopens from mPath or
            // mContentUri and prepares without starting.
            startPlay(false);
            mAfterComplete = false;
            // E.g. a left fraction of 0.25 on a 8000 ms clip puts the paused player at 2000 ms.
            long progress = (long) (TrimAudioUtil.mLeftPercentage * duration);
            seek((int) progress, false);
            notifyPlayerState(VRPlayer.PLAYER_EVENT_STOPPED);
            //to change the play button to pause button on notification bar
            VRRemoteView.playPause(R.drawable.stat_pause);
        } else {
            // Normal end: the engine is freed and observers get COMPLETE, then STOPPED, in that
            // order.
            mp.stop();
            mp.release();
            mMediaPlayer = null;
            mMediaPlayerState = PLAYER_IDLE_STATE;
            notifyPlayerState(VRPlayer.PLAYER_EVENT_COMPLETE);
            notifyPlayerState(VRPlayer.PLAYER_EVENT_STOPPED);
            VRRemoteView.playStop();
        }
    }

    // handler for the audio fade in (from silence).
    private Handler mFadeInHandler = new Handler() {

        // Volume this handler last applied, kept between messages so each fade step builds on the
        // one before.
        float mCurrentVolume = 1.0f;
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {

                case FADE_IN:
                    // Adds 0.01 every 20 ms until full volume, so a fade from 0 takes about 100
                    // steps, roughly two seconds, before it is clamped to 1.0.
                    mCurrentVolume += 0.01f;

                     if( mCurrentVolume < 1.0f) {
                         mFadeInHandler.sendEmptyMessageDelayed(FADE_IN, 20);
                      } else {
                         mCurrentVolume = 1.0f;
                     }

                     volumeCtrl(mCurrentVolume);
                     break;

                // Resets the ramp to silence, then starts the step loop 10 ms later.
                case FADE_INITIAL:
                    mCurrentVolume = 0.0f;
                    mFadeInHandler.sendEmptyMessageDelayed(FADE_IN, 10);
                    break;
            }
        }
    };

    public void startFadeIn() {
        // Pending fade messages are removed so a new fade restarts from silence and does not
        // overlap a running one.
        volumeCtrl(1.0f);

        if (mFadeInHandler.hasMessages(FADE_IN)) {
            mFadeInHandler.removeMessages(FADE_IN);
        }
        if (mFadeInHandler.hasMessages(FADE_INITIAL)) {
            mFadeInHandler.removeMessages(FADE_INITIAL);
        }

        // The player is muted at once; the handler's own volume is only reset to 0 when
        // FADE_INITIAL arrives 10 ms later.
        volumeCtrl(0.0f);
        mFadeInHandler.sendEmptyMessageDelayed(FADE_INITIAL, 10);
    }

    private class NotificationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Messages are checked by what, and the event code travels in arg1.
            if (msg.what == VR_PLAYER_NOTIFICATION) {
                handleNotification(msg.arg1);
            }
        }
    }

    public void setPlaySpeed(float speed) {
        if (mMediaPlayer != null) {
            try {
                boolean playing = mMediaPlayer.isPlaying();
                mMediaPlayer.setPlaybackParams(new android.media.PlaybackParams().setSpeed(speed));
                if (!playing) mMediaPlayer.pause();
            } catch (Exception e) {
                VRLog.W(TAG, e.getMessage());
            }
        }
    }
}
