/*
 * Builds its own controls in code and drives the shared MediaPlayer through a state field.
 * startVideo releases any other owner, makes this view currentJzvd and prepares asynchronously;
 * JZMediaManager then calls onPrepared, onAutoCompletion, onError and onBufferProgress back on it.
 * A new TextureView for each start supplies the surface, which is attached once it is available. A
 * self-reposting runnable refreshes the times and the seek bar each second while playing.
 * Fullscreen detaches the view from its parent, remembering the parent, index and layout params,
 * adds it to the activity's content, and restores them on leave.
 */
package com.torsatro.mobile.jzvd;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.SurfaceTexture;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsatro.mobile.utils.AppUtils;

/**
 * Video player view on the shared MediaPlayer of JZMediaManager: a TextureView, a start/pause
 * button and a bottom bar with the times, a seek bar and a fullscreen switch. Only one player
 * plays at a time (currentJzvd). Fullscreen moves this view over the activity's content.
 */
public abstract class JZVideoPlayer extends FrameLayout implements View.OnClickListener,
        SeekBar.OnSeekBarChangeListener, TextureView.SurfaceTextureListener {
    /**
     * currentScreen takes one of these values; fullscreenButton toggles between them.
     */
    public static final int SCREEN_WINDOW_NORMAL = 0;
    public static final int SCREEN_WINDOW_FULLSCREEN = 2;

    /**
     * Flow of currentState: NORMAL, then PREPARING in startVideo, PLAYING in onPrepared, PLAYING
     * and PAUSE on the start button, AUTO_COMPLETE at the end, ERROR on failure, and NORMAL again
     * after onReset.
     */
    public static final int CURRENT_STATE_NORMAL = 0;
    public static final int CURRENT_STATE_PREPARING = 1;
    public static final int CURRENT_STATE_PLAYING = 2;
    public static final int CURRENT_STATE_PAUSE = 3;
    public static final int CURRENT_STATE_AUTO_COMPLETE = 4;
    public static final int CURRENT_STATE_ERROR = 5;

    /**
     * Milliseconds between progress refreshes.
     */
    private static final long PROGRESS_INTERVAL = 1000;

    /**
     * The player that owns the MediaPlayer, and the one shown fullscreen.
     */
    static JZVideoPlayer currentJzvd;
    /**
     * The player moved into the activity content, or null when none is fullscreen; there is at
     * most one, since startWindowFullscreen restores the old one first.
     */
    private static JZVideoPlayer fullscreenJzvd;

    public int currentScreen = SCREEN_WINDOW_NORMAL;
    public int currentState = CURRENT_STATE_NORMAL;
    public String url;

    protected FrameLayout textureViewContainer;
    protected ImageView startButton;
    protected LinearLayout bottomContainer;
    protected TextView currentTimeTextView, totalTimeTextView, fullscreenButton;
    protected SeekBar progressBar;
    private TextureView textureView;
    private Surface surface;
    /**
     * True while the view moves between its parent and the fullscreen root, so the TextureView
     * keeps its surface.
     */
    private boolean moving;
    /**
     * Where restoreNormal puts the view back; set in startWindowFullscreen and cleared on restore.
     */
    private ViewGroup normalParent;
    private int normalIndex;
    private ViewGroup.LayoutParams normalParams;

    private final Runnable progressRunnable = new Runnable() {
        @Override
        public void run() {
            // The runnable stops itself by not reposting once the state leaves PLAYING, so a pause
            // needs no separate cancel.
            if (currentState == CURRENT_STATE_PLAYING) {
                updateProgress();
                postDelayed(this, PROGRESS_INTERVAL);
            }
        }
    };

    public JZVideoPlayer(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.BLACK);
        textureViewContainer = new FrameLayout(context);
        // Added first, so it is drawn under the start button and the bottom bar.
        addView(textureViewContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        startButton = new ImageView(context);
        startButton.setImageResource(android.R.drawable.ic_media_play);
        startButton.setOnClickListener(this);
        addView(startButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        bottomContainer = new LinearLayout(context);
        bottomContainer.setOrientation(LinearLayout.HORIZONTAL);
        bottomContainer.setGravity(Gravity.CENTER_VERTICAL);
        bottomContainer.setBackgroundColor(0x66000000);
        int padding = AppUtils.dip2px(context, 8);
        bottomContainer.setPadding(padding, padding, padding, padding);
        currentTimeTextView = newTimeText(context);
        bottomContainer.addView(currentTimeTextView);
        progressBar = new SeekBar(context);
        // Progress is kept as a percentage, which also matches the buffering percent.
        progressBar.setMax(100);
        progressBar.setOnSeekBarChangeListener(this);
        bottomContainer.addView(progressBar, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        totalTimeTextView = newTimeText(context);
        bottomContainer.addView(totalTimeTextView);
        fullscreenButton = newTimeText(context);
        fullscreenButton.setPadding(padding, 0, 0, 0);
        fullscreenButton.setOnClickListener(this);
        bottomContainer.addView(fullscreenButton);
        addView(bottomContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        // Run last because both calls touch the views built above.
        resetProgress();
        onStateChanged();
    }

    private TextView newTimeText(Context context) {
        TextView textView = new TextView(context);
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(12);
        return textView;
    }

    /**
     * Sets the video to play; screen is SCREEN_WINDOW_NORMAL or SCREEN_WINDOW_FULLSCREEN.
     */
    public void setUp(String url, int screen) {
        // Stops playback first when this player owns the MediaPlayer, since it would otherwise
        // keep playing the old url.
        if (currentJzvd == this) {
            releaseAllVideos();
        }
        this.url = url;
        currentScreen = screen;
        currentState = CURRENT_STATE_NORMAL;
        resetProgress();
        onStateChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == startButton) {
            onClickStart();
        } else if (v == fullscreenButton) {
            if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
                backPress();
            } else {
                startWindowFullscreen();
            }
        }
    }

    protected void onClickStart() {
        // With an empty or null url, the click does nothing.
        if (TextUtils.isEmpty(url)) {
            return;
        }
        switch (currentState) {
            case CURRENT_STATE_PLAYING:
                JZMediaManager.instance().jzMediaInterface.pause();
                currentState = CURRENT_STATE_PAUSE;
                onStateChanged();
                break;
            case CURRENT_STATE_PAUSE:
                JZMediaManager.instance().jzMediaInterface.start();
                currentState = CURRENT_STATE_PLAYING;
                onStateChanged();
                startProgressTimer();
                break;
            // A click while preparing is ignored, so prepare is not started twice.
            case CURRENT_STATE_PREPARING:
                break;
            // NORMAL, AUTO_COMPLETE and ERROR all start the video again from the beginning.
            default:
                startVideo();
                break;
        }
    }

    public void startVideo() {
        // Resets the shared MediaPlayer and any other player's controls, and leaves fullscreen,
        // before taking ownership.
        releaseAllVideos();
        // Set before prepare so that the prepared callback reaches this view.
        currentJzvd = this;
        // Creates a fresh TextureView; its surface is handed to the MediaPlayer in
        // onSurfaceTextureAvailable, because currentJzvd is already this view.
        addTextureView();
        try {
            JZMediaManager.instance().prepare(url);
            currentState = CURRENT_STATE_PREPARING;
        } catch (Exception e) {
            currentState = CURRENT_STATE_ERROR;
        }
        onStateChanged();
    }

    private void addTextureView() {
        textureViewContainer.removeAllViews();
        textureView = new TextureView(getContext());
        textureView.setSurfaceTextureListener(this);
        textureViewContainer.addView(textureView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * The MediaPlayer is ready: playback starts.
     */
    public void onPrepared() {
        JZMediaManager.instance().jzMediaInterface.start();
        currentState = CURRENT_STATE_PLAYING;
        onStateChanged();
        startProgressTimer();
    }

    void onAutoCompletion() {
        removeCallbacks(progressRunnable);
        currentState = CURRENT_STATE_AUTO_COMPLETE;
        // Shows the end position without asking the MediaPlayer.
        progressBar.setProgress(100);
        currentTimeTextView.setText(totalTimeTextView.getText());
        onStateChanged();
    }

    void onError() {
        removeCallbacks(progressRunnable);
        // Resets the MediaPlayer so the next startVideo begins from idle; currentJzvd still points
        // to this view.
        JZMediaManager.instance().reset();
        currentState = CURRENT_STATE_ERROR;
        onStateChanged();
    }

    void onBufferProgress(int percent) {
        progressBar.setSecondaryProgress(percent);
    }

    /**
     * Back to the idle state with the thumbnail; the MediaPlayer has been reset already.
     */
    private void onReset() {
        // Called by releaseAllVideos after currentJzvd has been cleared.
        removeCallbacks(progressRunnable);
        textureViewContainer.removeAllViews();
        textureView = null;
        currentState = CURRENT_STATE_NORMAL;
        resetProgress();
        onStateChanged();
    }

    /**
     * Shows this player over the whole activity.
     */
    public void startWindowFullscreen() {
        Activity activity = scanForActivity(getContext());
        // Nothing happens when the player is already fullscreen, when no Activity is found in the
        // context chain, or when the view has no parent to return to.
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN || activity == null || !(getParent() instanceof ViewGroup)) {
            return;
        }
        if (fullscreenJzvd != null) {
            // Only one player may be fullscreen, so the previous one goes back to its place first.
            fullscreenJzvd.restoreNormal();
        }
        normalParent = (ViewGroup) getParent();
        normalIndex = normalParent.indexOfChild(this);
        normalParams = getLayoutParams();
        ViewGroup content = activity.findViewById(android.R.id.content);
        // moving spans the remove and the add, so onSurfaceTextureDestroyed keeps the surface and
        // playback continues.
        moving = true;
        normalParent.removeView(this);
        content.addView(this, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        moving = false;
        // Also hides the status bar while fullscreen.
        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        currentScreen = SCREEN_WINDOW_FULLSCREEN;
        fullscreenJzvd = this;
        onStateChanged();
    }

    /**
     * Leaves fullscreen: playback goes on in this player at its place in the layout.
     */
    public void playOnThisJzvd() {
        restoreNormal();
    }

    private void restoreNormal() {
        if (currentScreen != SCREEN_WINDOW_FULLSCREEN || normalParent == null) {
            return;
        }
        moving = true;
        ((ViewGroup) getParent()).removeView(this);
        // Clamped in case the parent lost children in the meantime: a saved index of 3 with 2
        // children left adds the view at 2, the end.
        normalParent.addView(this, Math.min(normalIndex, normalParent.getChildCount()), normalParams);
        moving = false;
        Activity activity = scanForActivity(getContext());
        if (activity != null) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        currentScreen = SCREEN_WINDOW_NORMAL;
        fullscreenJzvd = null;
        normalParent = null;
        onStateChanged();
    }

    /**
     * Leaves fullscreen if a player is fullscreen and returns true; else returns false.
     */
    public static boolean backPress() {
        // Meant for the activity's back handling; true means the press was used to leave
        // fullscreen.
        if (fullscreenJzvd != null) {
            fullscreenJzvd.playOnThisJzvd();
            return true;
        }
        return false;
    }

    /**
     * Stops any playback and leaves fullscreen.
     */
    public static void releaseAllVideos() {
        if (fullscreenJzvd != null) {
            fullscreenJzvd.restoreNormal();
        }
        if (currentJzvd != null) {
            // currentJzvd is cleared before the reset so that late MediaPlayer events are dropped;
            // the old owner then returns to NORMAL.
            JZVideoPlayer jzvd = currentJzvd;
            currentJzvd = null;
            JZMediaManager.instance().reset();
            jzvd.onReset();
        }
    }

    /**
     * Updates the controls for currentState and currentScreen.
     */
    protected void onStateChanged() {
        startButton.setImageResource(currentState == CURRENT_STATE_PLAYING
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
        // Hidden while preparing, since a click would do nothing then.
        startButton.setVisibility(currentState == CURRENT_STATE_PREPARING ? View.INVISIBLE : View.VISIBLE);
        // The label switches between two texts depending on whether the player is fullscreen.
        fullscreenButton.setText(currentScreen == SCREEN_WINDOW_FULLSCREEN ? "退出全屏" : "全屏");
    }

    private void startProgressTimer() {
        // Dropping any pending run first keeps a single chain of refreshes.
        removeCallbacks(progressRunnable);
        post(progressRunnable);
    }

    private void updateProgress() {
        int position = JZMediaManager.instance().jzMediaInterface.getCurrentPosition();
        int duration = JZMediaManager.instance().jzMediaInterface.getDuration();
        // A zero or negative duration, when it is not yet known, leaves the bar as it is and
        // avoids division by zero; 100L keeps the product in long, so 45,000 of 180,000 ms gives
        // 25.
        if (duration > 0) {
            progressBar.setProgress((int) (position * 100L / duration));
        }
        currentTimeTextView.setText(AppUtils.formatVideoTime(position));
        totalTimeTextView.setText(AppUtils.formatVideoTime(duration));
    }

    private void resetProgress() {
        progressBar.setProgress(0);
        progressBar.setSecondaryProgress(0);
        currentTimeTextView.setText(AppUtils.formatVideoTime(0));
        totalTimeTextView.setText(AppUtils.formatVideoTime(0));
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // Stops the refreshes so the thumb does not jump under the finger.
        removeCallbacks(progressRunnable);
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // Seeks only when this view owns a prepared MediaPlayer; otherwise the bar snaps back to
        // 0.
        if (currentJzvd == this && (currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE)) {
            int duration = JZMediaManager.instance().jzMediaInterface.getDuration();
            // Converts the percentage back to milliseconds in long arithmetic: 50 of 200,000 ms
            // seeks to 100,000.
            JZMediaManager.instance().jzMediaInterface.seekTo((int) ((long) seekBar.getProgress() * duration / 100));
            updateProgress();
            // A paused video stays paused after the seek; only a playing one restarts the timer.
            if (currentState == CURRENT_STATE_PLAYING) {
                startProgressTimer();
            }
        } else {
            seekBar.setProgress(0);
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        surface = new Surface(surfaceTexture);
        // Attaches the surface only when this view owns playback; for the TextureView made in
        // startVideo, that is already true.
        if (currentJzvd == this) {
            JZMediaManager.instance().jzMediaInterface.setSurface(surface);
        }
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        if (moving) {
            // Returning false tells the TextureView not to release its SurfaceTexture, so the same
            // one comes back after the move.
            return false;
        }
        if (currentJzvd == this) {
            JZMediaManager.instance().jzMediaInterface.setSurface(null);
        }
        if (surface != null) {
            surface.release();
            surface = null;
        }
        // True lets the TextureView release the SurfaceTexture once the MediaPlayer no longer
        // draws to it.
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }

    private static Activity scanForActivity(Context context) {
        // Walks the chain of base contexts, since a view's context can be a wrapper around the
        // Activity; returns null when no Activity is found.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }
}
