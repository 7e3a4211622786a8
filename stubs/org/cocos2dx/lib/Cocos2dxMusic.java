// Stand-in for the cocos2d-x engine's Cocos2dxMusic (the engine is not part of this project):
// background music through one MediaPlayer, from an asset or, for a path starting with "/", a file.
package org.cocos2dx.lib;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.Log;

public class Cocos2dxMusic {
    private static final String TAG = Cocos2dxMusic.class.getSimpleName();

    private final Context mContext;
    protected MediaPlayer mBackgroundMediaPlayer;
    protected String mCurrentPath;
    protected boolean mPaused;

    public Cocos2dxMusic(final Context pContext) {
        mContext = pContext;
    }

    public void playBackgroundMusic(final String pPath, final boolean isLoop) {
        if (mBackgroundMediaPlayer == null || !pPath.equals(mCurrentPath)) {
            if (mBackgroundMediaPlayer != null) {
                mBackgroundMediaPlayer.release();
            }
            mBackgroundMediaPlayer = createMediaplayer(pPath);
            mCurrentPath = pPath;
        }
        if (mBackgroundMediaPlayer != null) {
            mBackgroundMediaPlayer.setLooping(isLoop);
            mBackgroundMediaPlayer.start();
            mPaused = false;
        }
    }

    /** Returns a prepared player, or null when the path can't be played. */
    protected MediaPlayer createMediaplayer(final String pPath) {
        MediaPlayer mediaPlayer = new MediaPlayer();
        try {
            if (pPath.startsWith("/")) {
                mediaPlayer.setDataSource(pPath);
            } else {
                AssetFileDescriptor descriptor = mContext.getAssets().openFd(pPath);
                mediaPlayer.setDataSource(descriptor.getFileDescriptor(), descriptor.getStartOffset(), descriptor.getLength());
                descriptor.close();
            }
            mediaPlayer.prepare();
            // Fixed full volume in this stub, unlike cocos2d-x, which applies the music volume the
            // class has stored.
            mediaPlayer.setVolume(1f, 1f);
        } catch (final Exception e) {
            mediaPlayer.release();
            mediaPlayer = null;
            Log.e(TAG, "error: " + e.getMessage(), e);
        }
        return mediaPlayer;
    }
}
