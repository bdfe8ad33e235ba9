package com.torsatro.mobile.jzvd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

/**
 * Player with a thumbnail shown until the video plays (a tap on it starts the video) and a
 * spinner while the video is loading.
 */
public class JZVideoPlayerStandard extends JZVideoPlayer {
    public ImageView thumbImageView;
    protected ProgressBar loadingProgressBar;

    public JZVideoPlayerStandard(Context context) {
        super(context);
        init(context);
    }

    public JZVideoPlayerStandard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        thumbImageView = new ImageView(context);
        thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        thumbImageView.setOnClickListener(this);
        // Above the video, below the controls.
        addView(thumbImageView, 1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        loadingProgressBar = new ProgressBar(context);
        addView(loadingProgressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        onStateChanged();
    }

    @Override
    public void onClick(View v) {
        if (v == thumbImageView) {
            onClickStart();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onStateChanged() {
        super.onStateChanged();
        // The base constructor calls this before the views below exist.
        if (thumbImageView == null) {
            return;
        }
        boolean showVideo = currentState == CURRENT_STATE_PLAYING || currentState == CURRENT_STATE_PAUSE;
        thumbImageView.setVisibility(showVideo ? View.GONE : View.VISIBLE);
        loadingProgressBar.setVisibility(currentState == CURRENT_STATE_PREPARING ? View.VISIBLE : View.GONE);
    }
}
