/*
 * Overrides background-music playback so each call drops the current player, builds a fresh one
 * for the path through the inherited factory, and starts it from the beginning with the requested
 * looping.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.util.Log;

public class Cocos2dxMusicFor5Bug extends Cocos2dxMusic {
    private static final String TAG = Cocos2dxMusicFor5Bug.class.getSimpleName();

    // ===========================================================
    // Constructors
    // ===========================================================

    public Cocos2dxMusicFor5Bug(final Context pContext) {
        super(pContext);
    }

    @Override
    public void playBackgroundMusic(final String pPath,  boolean isLoop) {
        // The old player is released before the field is overwritten, so its resources are freed
        // first.
        if(this.mBackgroundMediaPlayer != null)
            this.mBackgroundMediaPlayer.release();
        
    	this.mBackgroundMediaPlayer = this.createMediaplayer(pPath);        
        // The path is recorded even when creation fails and the player is null.
        mCurrentPath = pPath;
        
        if(this.mBackgroundMediaPlayer == null) {
            Log.e(TAG, "playBackgroundMusic: background media player is null");
        } else {         
            this.mBackgroundMediaPlayer.isPlaying();
            this.mBackgroundMediaPlayer.setLooping(isLoop);
            try {
                // Always restart from the beginning
                this.mBackgroundMediaPlayer.seekTo(0);
                this.mBackgroundMediaPlayer.start();
                // Cleared only after start succeeds; if seekTo or start throws, the flag keeps its
                // previous value and the error is only logged.
                mPaused = false;
            } catch (Exception e) {
            	Log.e(TAG, "playBackgroundMusic: error state");
            }
        }
    }

}
