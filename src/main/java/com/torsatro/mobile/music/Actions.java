/*
 * Broadcast action names shared by the music playback components.
 */
package com.torsatro.mobile.music;

/**
 * 事件常量
 */
public interface Actions {

    String VOLUME_CHANGED_ACTION = "android.media.VOLUME_CHANGED_ACTION"; // 音量变化

    String ACTION_STOP = "me.wcy.music.ACTION_STOP";

}
