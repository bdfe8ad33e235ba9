/*
 * Counts down in whole seconds on the handler's thread, calling onTick once per second and
 * onFinished once the count has gone below zero. Each handled message reports the remaining time,
 * schedules the next message one second later and subtracts a second. The chain stops when the
 * time is negative or cancel removes the pending message. The handler is built with the object, so
 * the timer must be created on a thread that has a Looper.
 */
package com.torsatro.mobile.utils;

import android.os.Handler;
import android.os.Message;

/**
 * 秒级倒计时
 */
public class SecondsTimer {

    public interface TimeCallback {
        public void onTick(int second);

        public void onFinished();
    }

    private long leftTime;
    private final long INTERVAL = 1000;

    private TimeCallback timeCallback;

    public boolean mIsFinish = true;

    private static final int TIME_SIXTY_SECOND = 60;

    public SecondsTimer(TimeCallback timeCallback, int leftSecond) {
        this.timeCallback = timeCallback;
        leftTime = leftSecond * 1000l;
    }

    public SecondsTimer(TimeCallback timeCallback) {
        this.timeCallback = timeCallback;

    }

    public void start() {
        mIsFinish = false;
        if (leftTime <= 0) {
            leftTime = TIME_SIXTY_SECOND * 1000l;
        }
        // A running countdown goes on from where it is, not in a second chain.
        handler.removeMessages(0);
        handler.sendEmptyMessage(0);
    }

    public void cancel() {
        handler.removeMessages(0);
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Example: leftSecond 3 gives ticks 3, 2, 1, 0, then onFinished a second later,
            // leaving leftTime at -1000, so a later start restarts at 60.
            if (leftTime >= 0) {
                timeCallback.onTick((int) (leftTime / 1000l));
                sendEmptyMessageDelayed(0, INTERVAL);
                leftTime = leftTime - INTERVAL;
                mIsFinish = false;
            } else {
                timeCallback.onFinished();
                mIsFinish = true;
            }
            super.handleMessage(msg);
        }

    };
}
