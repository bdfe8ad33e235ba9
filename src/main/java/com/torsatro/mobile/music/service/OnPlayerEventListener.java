package com.torsatro.mobile.music.service;

import com.torsatro.mobile.main.model.NewsArticle;

/**
 * 播放器事件监听器
 */
public interface OnPlayerEventListener {

    /**
     * 主动通知更新进度
     */
    void onPublish(int progress);

    /**
     * 播放器状态改变时被调用
     */
    void onChange(NewsArticle music);

    /**
     * 播放时被调用
     */
    void onPlayerStart();

    /**
     * 暂停时被调用
     */
    void onPlayerPause();

    /**
     * 更新缓冲进度
     */
    void onBufferingUpdate(int percent);
}
