/*
 * Keeps video sound muted except in fullscreen. Each override runs the parent logic first and then
 * sets the volume on the shared JZMediaManager media interface, so this volume is the last one
 * applied. onPrepared chooses full or zero volume from the current screen mode.
 */
package com.torsatro.mobile.jzvd.play;

import android.content.Context;
import android.util.AttributeSet;

import com.torsatro.mobile.jzvd.JZMediaManager;
import com.torsatro.mobile.jzvd.JZVideoPlayerStandard;

public class JZVideoPlayerStandardVolumeAfterFullscreen extends JZVideoPlayerStandard {

    public JZVideoPlayerStandardVolumeAfterFullscreen(Context context) {
        super(context);
    }

    public JZVideoPlayerStandardVolumeAfterFullscreen(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void onPrepared() {
        super.onPrepared();
        if (currentScreen == SCREEN_WINDOW_FULLSCREEN) {
            JZMediaManager.instance().jzMediaInterface.setVolume(1, 1);
        } else {
            JZMediaManager.instance().jzMediaInterface.setVolume(0, 0);
        }
    }

    @Override
    public void startWindowFullscreen() {
        super.startWindowFullscreen();
        JZMediaManager.instance().jzMediaInterface.setVolume(1, 1);
    }

    /**
     * Returning playback to this inline player mutes it again after a fullscreen session.
     */
    @Override
    public void playOnThisJzvd() {
        super.playOnThisJzvd();
        JZMediaManager.instance().jzMediaInterface.setVolume(0, 0);
    }
}
