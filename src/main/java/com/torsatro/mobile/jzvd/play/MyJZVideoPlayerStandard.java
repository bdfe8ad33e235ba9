package com.torsatro.mobile.jzvd.play;

import android.content.Context;
import android.util.AttributeSet;

import com.torsatro.mobile.jzvd.JZVideoPlayerStandard;

/**
 * The app's video player (layout id jz_video in the news video screen).
 */
public class MyJZVideoPlayerStandard extends JZVideoPlayerStandard {

    public MyJZVideoPlayerStandard(Context context) {
        super(context);
    }

    public MyJZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
