/*
 * Keeps one shared MediaPlayer and a play list and moves through four states: idle, preparing,
 * playing and paused. play() resets the player and starts an asynchronous prepare; the prepared
 * callback records the duration and starts playback, which also starts a once-a-second progress
 * loop on the main thread. Completion moves on through the list, while errors and stopPlayer
 * return to idle. Each change is reported to the listeners through a fresh copy of the listener
 * list.
 */
package com.torsatro.mobile.music.service;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;

import com.torsatro.mobile.main.model.NewsArticle;

import java.util.ArrayList;
import java.util.List;

/**
 * Plays the audio articles of a play list (NewsArticle.addressUrl) on one MediaPlayer and reports
 * to the registered OnPlayerEventListeners on the main thread.
 */
public class AudioPlayer {
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PLAYING = 2;
    private static final int STATE_PAUSE = 3;
    private static final long TIME_UPDATE = 1000L;

    /**
     * Created lazily on the first get(); every caller shares this one instance and its play list.
     */
    private static AudioPlayer instance;

    private final MediaPlayer mediaPlayer;
    /**
     * Bound to the main looper, so the progress loop runs, and reports onPublish, on the main
     * thread.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<NewsArticle> musicList = new ArrayList<>();
    private final List<OnPlayerEventListener> listeners = new ArrayList<>();
    /**
     * -1 until the first play; playPause in that state calls play(-1), which wraps to the last
     * article.
     */
    private int playPosition = -1;
    private int state = STATE_IDLE;

    private final Runnable publishRunnable = new Runnable() {
        @Override
        public void run() {
            // The loop ends by not rescheduling once the state leaves playing; removeCallbacks
            // elsewhere only drops a tick that is already queued.
            if (isPlaying()) {
                int progress = mediaPlayer.getCurrentPosition();
                for (OnPlayerEventListener listener : copyListeners()) {
                    listener.onPublish(progress);
                }
                handler.postDelayed(this, TIME_UPDATE);
            }
        }
    };

    public static AudioPlayer get() {
        if (instance == null) {
            instance = new AudioPlayer();
        }
        return instance;
    }

    private AudioPlayer() {
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                // Acts only while still preparing, so a prepare that finishes after the state has
                // moved on does not start playback.
                if (isPreparing()) {
                    getPlayMusic().duration = mp.getDuration();
                    start();
                }
            }
        });
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                // The list plays through once; the next button wraps around instead.
                if (playPosition < musicList.size() - 1) {
                    next();
                } else {
                    stopPlayer();
                }
            }
        });
        mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
                for (OnPlayerEventListener listener : copyListeners()) {
                    listener.onBufferingUpdate(percent);
                }
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                stopPlayer();
                // Returning true marks the error as handled, so MediaPlayer does not go on to call
                // the completion listener and skip to the next article.
                return true;
            }
        });
    }

    public void addOnPlayEventListener(OnPlayerEventListener listener) {
        // Duplicates are ignored, so each listener is told once per event.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void removeOnPlayEventListener(OnPlayerEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Replaces the play list with the given articles and plays the one at position.
     */
    public void addAndPlay(List<NewsArticle> list, int position) {
        // The old list is dropped first, so playPosition now indexes the new one; a null list
        // leaves it empty and play then does nothing.
        musicList.clear();
        if (list != null) {
            musicList.addAll(list);
        }
        play(position);
    }

    /**
     * Plays the article at position; positions past either end wrap around the list.
     */
    private void play(int position) {
        if (musicList.isEmpty()) {
            return;
        }
        // Example with three articles: prev from index 0 asks for -1 and plays index 2; next from
        // index 2 asks for 3 and plays index 0.
        if (position < 0) {
            position = musicList.size() - 1;
        } else if (position >= musicList.size()) {
            position = 0;
        }
        // Stops the old track's progress ticks before the player is reset.
        handler.removeCallbacks(publishRunnable);
        playPosition = position;
        NewsArticle music = musicList.get(position);
        try {
            // A used MediaPlayer must be reset before setDataSource can be called again; this also
            // silences the current track.
            mediaPlayer.reset();
            mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
            mediaPlayer.setDataSource(music.addressUrl);
            mediaPlayer.prepareAsync();
            // Set only after prepareAsync returns, so when setDataSource or prepareAsync throws,
            // stopPlayer still sees the state from before.
            state = STATE_PREPARING;
            for (OnPlayerEventListener listener : copyListeners()) {
                listener.onChange(music);
            }
        } catch (Exception e) {
            // An unreadable address leaves the player stopped.
            stopPlayer();
        }
    }

    private void start() {
        mediaPlayer.start();
        state = STATE_PLAYING;
        handler.post(publishRunnable);
        for (OnPlayerEventListener listener : copyListeners()) {
            listener.onPlayerStart();
        }
    }

    public void playPause() {
        // A tap while preparing cancels the load instead of waiting for it.
        if (isPreparing()) {
            stopPlayer();
        } else if (isPlaying()) {
            pausePlayer();
        } else if (isPausing()) {
            startPlayer();
        } else {
            // Idle: plays the current position again; position -1 wraps to the last article, and
            // an empty list does nothing.
            play(playPosition);
        }
    }

    /**
     * Resumes a paused track.
     */
    public void startPlayer() {
        if (isPausing()) {
            start();
        }
    }

    public void pausePlayer() {
        if (!isPlaying()) {
            return;
        }
        mediaPlayer.pause();
        state = STATE_PAUSE;
        handler.removeCallbacks(publishRunnable);
        for (OnPlayerEventListener listener : copyListeners()) {
            listener.onPlayerPause();
        }
    }

    /**
     * Stops playback; getPlayMusic() is null afterwards.
     */
    public void stopPlayer() {
        // Already idle: no reset and no listener calls, so repeated stops are quiet.
        if (state == STATE_IDLE) {
            return;
        }
        handler.removeCallbacks(publishRunnable);
        mediaPlayer.reset();
        state = STATE_IDLE;
        // A stop is also reported as onPlayerPause; getPlayMusic() returning null is what tells it
        // apart from a pause.
        for (OnPlayerEventListener listener : copyListeners()) {
            listener.onPlayerPause();
        }
    }

    public void next() {
        play(playPosition + 1);
    }

    public void prev() {
        play(playPosition - 1);
    }

    public void seekTo(int msec) {
        if (isPlaying() || isPausing()) {
            // Clamped to the track: with a duration of 60000 ms, 75000 becomes 60000 and -500
            // becomes 0. Listeners get the clamped value at once, without waiting for the next
            // tick.
            msec = Math.max(0, Math.min(msec, mediaPlayer.getDuration()));
            mediaPlayer.seekTo(msec);
            for (OnPlayerEventListener listener : copyListeners()) {
                listener.onPublish(msec);
            }
        }
    }

    /**
     * The article being played, prepared or paused, or null when stopped.
     */
    public NewsArticle getPlayMusic() {
        if (state == STATE_IDLE || playPosition < 0 || playPosition >= musicList.size()) {
            return null;
        }
        return musicList.get(playPosition);
    }

    public MediaPlayer getMediaPlayer() {
        return mediaPlayer;
    }

    public long getAudioPosition() {
        if (isPlaying() || isPausing()) {
            return mediaPlayer.getCurrentPosition();
        }
        return 0;
    }

    public boolean isPlaying() {
        return state == STATE_PLAYING;
    }

    public boolean isPausing() {
        return state == STATE_PAUSE;
    }

    public boolean isPreparing() {
        return state == STATE_PREPARING;
    }

    /**
     * Listeners may remove themselves while being told.
     */
    private List<OnPlayerEventListener> copyListeners() {
        // Copied for each dispatch, so adding or removing a listener during a callback affects
        // only later dispatches.
        return new ArrayList<>(listeners);
    }
}
