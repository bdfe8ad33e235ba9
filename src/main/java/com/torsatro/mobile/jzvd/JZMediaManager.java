/*
 * Lazily created singleton that wraps one MediaPlayer. It registers itself as that player's
 * prepared, completion, error and buffering listener and forwards each event to
 * JZVideoPlayer.currentJzvd, dropping the event when no player owns playback. JZVideoPlayer calls
 * prepare to start a video and reset to stop one.
 */
package com.torsatro.mobile.jzvd;

import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.IOException;

/**
 * Holds the one MediaPlayer shared by all video players and hands its events to the player that
 * is playing (JZVideoPlayer.currentJzvd).
 */
public class JZMediaManager implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
        MediaPlayer.OnErrorListener, MediaPlayer.OnBufferingUpdateListener {
    private static JZMediaManager instance;
    /**
     * Never null: reset rather than released between videos.
     */
    public MediaPlayer jzMediaInterface;

    public static JZMediaManager instance() {
        if (instance == null) {
            instance = new JZMediaManager();
        }
        return instance;
    }

    private JZMediaManager() {
        jzMediaInterface = new MediaPlayer();
        jzMediaInterface.setOnPreparedListener(this);
        jzMediaInterface.setOnCompletionListener(this);
        jzMediaInterface.setOnErrorListener(this);
        jzMediaInterface.setOnBufferingUpdateListener(this);
    }

    void prepare(String url) throws IOException {
        // reset returns the MediaPlayer to the idle state, the only state in which setDataSource
        // may be called, so a new video can follow any earlier one.
        jzMediaInterface.reset();
        jzMediaInterface.setAudioStreamType(AudioManager.STREAM_MUSIC);
        jzMediaInterface.setDataSource(url);
        // Returns at once; onPrepared arrives later through the listener.
        jzMediaInterface.prepareAsync();
    }

    void reset() {
        jzMediaInterface.reset();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        if (JZVideoPlayer.currentJzvd != null) {
            JZVideoPlayer.currentJzvd.onPrepared();
        }
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        if (JZVideoPlayer.currentJzvd != null) {
            JZVideoPlayer.currentJzvd.onAutoCompletion();
        }
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        if (JZVideoPlayer.currentJzvd != null) {
            JZVideoPlayer.currentJzvd.onError();
        }
        // Returning true marks the error as handled, so the MediaPlayer does not also call
        // onCompletion.
        return true;
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent) {
        // percent runs from 0 to 100, which matches the maximum of the player's seek bar.
        if (JZVideoPlayer.currentJzvd != null) {
            JZVideoPlayer.currentJzvd.onBufferProgress(percent);
        }
    }
}
