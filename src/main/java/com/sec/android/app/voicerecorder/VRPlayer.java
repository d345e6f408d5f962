/*
 * Wraps one MediaPlayer behind an integer state machine. startPlay sets 22, pausePlay 23, stopPlay
 * and completion 21, and fastSeekForward and fastSeekRewind set 25 and 24. Most public methods
 * check mState before touching the player. State changes reach registered observers through a
 * Handler, so they arrive asynchronously; notification 1 is re-posted every 100 ms while the state
 * is 22. The MediaPlayer is created on each start and released and nulled on stop and completion.
 */
package com.sec.android.app.voicerecorder;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class VRPlayer implements MediaPlayer.OnCompletionListener {
    
	private Uri mContentUri = null;
    private Context mContext = null;    
    private MediaPlayer mMediaPlayer = null;
    /**
     * Observers are only ever added; duplicates are kept, and each is called in registration
     * order.
     */
    private List<OnPlayerStateChangedObserver> mObservers = new ArrayList<OnPlayerStateChangedObserver>();
    /**
     * Created during field initialization with the no-argument Handler constructor, so messages
     * run on the looper of the thread that constructs the player.
     */
    private NotificationHandler mNotificationHandler = new NotificationHandler();
    private int mState;

    /**
     * Constructor if the VR player
     */
    public VRPlayer (Context context)
    {
    	// Starting at 21 lets the first startPlay pass its state guard.
    	setState(21);
    	mContext = context;
    }

    /**
     * Get state of VR player
     */
    public int getState()
    {
    	return mState;
    }
    
    /**
     * Set state of VR player
     * @param state    State of VRPlayer
     */
    public void setState(int state)
    {
    	mState = state;
    }
    
    /**
     * Set the observer 
     */
    public void setOnPlayerStateChangedObserver(OnPlayerStateChangedObserver o) {
        mObservers.add(o);
    }
    
    /**
     * Set path 
     * @param contentUri	URI of source contents 
     */
    public void setUri(Uri contentUri) {
    	mContentUri = contentUri;
    }    
    
    /**
     * Class for handling notifications.
     */
    private class NotificationHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // What 0 is the only message type posted; arg1 carries the notification value.
            if (msg.what == 0) {
                handleNotification(msg.arg1);
            }
        }
    }    
    
    /**
     * Queues rather than calls, so observers run later and see mState as it is at delivery time,
     * not when the message was posted.
     */
    private void notifyPlayerState(int state) {
        Log.v("VRPlayer", "notifyPlayerState state=" + state);
        Message msg = Message.obtain(mNotificationHandler, 0, null);
        msg.arg1 = state;
        mNotificationHandler.sendMessage(msg);
    }
    
    private void handleNotification(int state) {
        Log.v("VRPlayer", "handleNotification state=" + state);
        Iterator<OnPlayerStateChangedObserver> iter = mObservers.iterator();
        Message msg = Message.obtain(mNotificationHandler, 0, null);
        msg.arg1 = state;
        
        if (state == 1) {
            // While playing, keep re-posting the running notification.
            if (mState == 22) {
                // The self-repeating tick continues only while mState is 22; once pause, stop or a
                // fast seek changes the state, the next delivery is not re-posted and the chain
                // ends.
                mNotificationHandler.sendMessageDelayed(msg, 100);
                while (iter.hasNext()) {
                    iter.next().OnPlayerStateChanged(state);	
                }
            } else if (mState == 25 || mState == 24) {
                while (iter.hasNext()) {
                    iter.next().OnPlayerStateChanged(state);
                }
            }
        } else {
            while (iter.hasNext()) {
                iter.next().OnPlayerStateChanged(state);
            }
        }        
    }
    
    /**
     * Interface for a listener to be invoked when the state of this player
     * changed.
     */
    public interface OnPlayerStateChangedObserver {
        /**
         * Called when the state of this player has changed.
         */
        void OnPlayerStateChanged(int playerState);
    }    
    
    /**
     * Release the VR player
     */
    public void release() {    
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer = null;
        }
    }
    
    /**
     * Start to play the VR player
     */
    public boolean startPlay() {
    	// Returns true whenever a URI is set, whatever the inner startPlay returned.
    	VRIntent.sendMusicStopCommand(mContext);        
        boolean bState = false;
    	if( null != mContentUri ) {
    		startPlay(mContentUri);
    		bState = true;
    	}
    	return bState;
    }
    
    /**
     * Start to play the VR player
     */
    public boolean startPlay(Uri contentUri) {
    	VRIntent.sendMusicStopCommand(mContext);        
        boolean bState = false;
        if (null == contentUri) { 
    		Log.v("VRPlayer", "startPlay - contentUri is null");            
            return false;
        }
        
        Log.v("VRPlayer", "startPlay - contentUri : " + contentUri.toString());
        mContentUri = contentUri;
        String path = contentUri.toString();
        
        // Starting is refused while playing, paused or fast seeking; only other states, such as
        // 21, create a new player.
        switch (mState) {
            case 22 :
            case 23 :
            case 24 :
            case 25 :
                Log.e("VRPlayer", "startPlay() - Illegal player state(" + mState + ")");
                return bState;
            default :
                release();
                mMediaPlayer = new MediaPlayer();
    	        try {
    	            // Content URIs need the Context to resolve through a resolver; anything else
    	            // is handed over as a plain path string.
    	            if (path.startsWith("content://")) {
    	                mMediaPlayer.setDataSource(mContext, Uri.parse(path));
    	            } else {
    	                mMediaPlayer.setDataSource(path);	    
    	            }
    	            mMediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
    	            mMediaPlayer.setOnCompletionListener(this);
    	            mMediaPlayer.prepare();
    	            mMediaPlayer.start();
    	        } catch (Exception e) {
    	            // On failure the new player is discarded and mState is left unchanged.
    	            Log.e("VRPlayer", "error: " + e.getMessage(), e);
    	            mMediaPlayer.release();
    	            mMediaPlayer = null;
    	            return bState;
    	        }
    	        setState(22);
    	        // Notification 0 signals the start, and 1 begins the 100 ms tick chain that
    	        // handleNotification keeps alive while the state is 22.
    	        notifyPlayerState(0);
    	        notifyPlayerState(1);          
    	        bState = true;
    	        break;
        }
        return bState;
    }

    /**
     * Pause or resume VR player (Call by button click)
     */
    public void doPauseResume() {
        if (mState == 22) {
        	pausePlay();
        } else if (mState == 23) {
        	resumePlay();
        } else if (mState == 21) {
            startPlay();
        }
    }

    /**
     * Pause VR player
     */
    public void pausePlay() {
        Log.v("VRPlayer", "pausePlay");
        switch (mState) {
            case 21 :
            case 23 :                
            	Log.e("VRPlayer", "pausePlay() - Illegal player state(" + mState + ")");
                return;
            default :
                // The default branch covers 22, 24 and 25, so pausing also ends a fast seek;
                // notification 3 reports the pause.
                mMediaPlayer.pause();
                setState(23);
                notifyPlayerState(3);
                break;
        }
    }

    /**
     * Resume VR player
     */
    public void resumePlay() {
        Log.v("VRPlayer", "resumePlay");
        VRIntent.sendMusicStopCommand(mContext);        
        switch (mState) {
            case 21 :
            case 22 :                
                Log.e("VRPlayer", "resumePlay() - Illegal player state(" + mState + ")");
                return;
            default :
                if(null != mMediaPlayer) {
                    mMediaPlayer.start();
                } else {
                	// With no player, playback restarts from the stored URI, and the state is then
                	// forced to 22 and notifications are sent even if that start failed.
                	setState(21);
                    startPlay();
                }
                setState(22);
                notifyPlayerState(0);
                notifyPlayerState(1);                
                break;
        }
    }    

    /**
     * Stop VR player 
     */
    public void stopPlay() {
        Log.v("VRPlayer", "stopPlay");
        switch (mState) {
            case 21 :            
                Log.e("VRPlayer", "stopPlay() - Illegal player state(" + mState + ")");
                return;
            default :
                // Release happens before notification 2 is queued, so observers handling it find
                // no player and a state of 21.
                release();            
                notifyPlayerState(2);
                setState(21);
                break;
        }
    }

    /**
     * Reset path of VR player
     */
    public void resetPath() {
		mContentUri = null;            
    }

    /**
     * Seek VR player
     * @param msec    Desired seek time (unit ms)
     * @param restart    Resume play if it is TRUE.Do not resume play if it is FALSE.
     */
    public void seek(int msec, boolean restart) {
        Log.v("VRPlayer", "seek msec=" + msec);		
        if (mMediaPlayer == null) {
            // The player is paused before seekTo and resumed only when restart is true. Example:
            // seek(5000, true) while in state 22 goes to 23, seeks, then returns to 22 and
            // restarts the tick.
            startPlay();
        }
       	pausePlay();
    	try {
    		mMediaPlayer.seekTo(msec);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
        if (restart) {
        	resumePlay();
        }
    }

    /**
     * Fast seek forward VR player
     */
    public void fastSeekForward() {
        Log.v("VRPlayer", "fastSeekForward");        
    	if (mMediaPlayer == null || mState == 21) {
            startPlay();
        }
        if (mMediaPlayer == null) {
            return;
        }
        // Steps 1000 ms forward, clamped to the duration. Example: at 59500 of 60000 the target
        // 60500 becomes 60000.
        int nextSeek = mMediaPlayer.getCurrentPosition() + 1000;
        if (nextSeek > mMediaPlayer.getDuration()) {
            nextSeek = mMediaPlayer.getDuration();
        }
        mMediaPlayer.seekTo(nextSeek);
        notifyPlayerState(1);
        // The tick is posted before the state changes, but it is delivered after, so it sees 25
        // and is not re-posted; each call therefore produces one tick.
        setState(25);
    }

    /**
     * Fast seek rewind VR player
     */
    public void fastSeekRewind() {
        Log.v("VRPlayer", "fastSeekRewind");        
    	if (mMediaPlayer == null || mState == 21) {
            startPlay();
        }
        if (mMediaPlayer == null) {
            return;
        }
    	// Steps 1000 ms back, clamped at 0. Example: at 400 the target -600 becomes 0.
    	int nextSeek = mMediaPlayer.getCurrentPosition() - 1000;
        if (nextSeek < 0) {
            nextSeek = 0;
        }
        mMediaPlayer.seekTo(nextSeek);
        notifyPlayerState(1);
        setState(24);
    }

    /**
     * Stop fast seek VR player
     * @param restart   Resume play if it is TRUE, pause if it is FALSE.
     */
    public void stopFastSeek(boolean restart) {
        Log.v("VRPlayer", "stopFastSeek");
        if( restart) {
            resumePlay();
        } else {
            pausePlay();
        }
    }

    /**
     * Get state of VR player (Play or Pause)
     */
    public boolean getPlayerState() {
    	// The accessors fall back when no player exists: not playing, a duration of 0 and a
    	// position of -1.
    	return ( null == mMediaPlayer ) ? false: mMediaPlayer.isPlaying();
    }

    /**
     * Get duration of VR player (unit ms)
     */
    public int getDuration() {
    	return (null != mMediaPlayer)?mMediaPlayer.getDuration(): 0;
    }

    /**
     * Get current position of VR player (unit ms)
     */
    public int getCurrentPosition() {
    	return  (null != mMediaPlayer)?mMediaPlayer.getCurrentPosition(): -1;
    }

    /**
     * Implement the method of the interface OnCompletionListener
     */
    @Override
    public void onCompletion(MediaPlayer mp) {
        Log.v("VRPlayer", "onCompletion E");
        Iterator<OnPlayerStateChangedObserver> iter = mObservers.iterator();
        // Only the first registered observer gets a direct, synchronous call with 1 before the
        // player is released; notification 2 then reaches all observers through the handler.
        iter.next().OnPlayerStateChanged(1);
        mp.stop();
        mp.release();        
        mMediaPlayer = null;
        notifyPlayerState(2);
        setState(21); 
    }
}
