/*
 * Registers RemoteControlReceiver as the media button receiver when the service is created and
 * unregisters that same component when it is destroyed, so media buttons reach the receiver only
 * while the service is alive.
 */
package com.torsatro.mobile.music.service;

import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.os.IBinder;

import com.torsatro.mobile.music.receiver.RemoteControlReceiver;

/**
 * Started with the application: while it runs, media buttons (headset, Bluetooth) reach
 * RemoteControlReceiver, which drives AudioPlayer.
 */
public class PlayService extends Service {
    private AudioManager audioManager;
    private ComponentName mediaButtonReceiver;

    @Override
    public void onCreate() {
        super.onCreate();
        audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        // Kept in a field so that onDestroy unregisters exactly this component.
        mediaButtonReceiver = new ComponentName(getPackageName(), RemoteControlReceiver.class.getName());
        audioManager.registerMediaButtonEventReceiver(mediaButtonReceiver);
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Start-only service: returning null refuses any bind request.
        return null;
    }

    @Override
    public void onDestroy() {
        audioManager.unregisterMediaButtonEventReceiver(mediaButtonReceiver);
        super.onDestroy();
    }
}
