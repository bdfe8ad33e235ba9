/*
 * Shows a single image from the imagePath extra, loaded without animation and with a default
 * drawable. A tap on the photo closes the screen with a fade.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.view.View;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.photoview.PhotoView;
import com.torsatro.mobile.photoview.PhotoViewAttacher;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.ImageLoader;


public class PicturesBrowserActivity extends BaseActivity{

    private PhotoView iv_photoView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_picture_browser);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initViewAfterOnCreate() {

        iv_photoView = $(R.id.iv_photoView);

        iv_photoView.setCallback(new PhotoView.Callback() {
            @Override
            public void callback(PhotoView view) {

            }
        });

        // A tap on the photo goes through onBackPressed, so it closes the same way as the back
        // key.
        iv_photoView.setOnPhotoTapListener(new PhotoViewAttacher.OnPhotoTapListener() {
            @Override
            public void onPhotoTap(View view, float x, float y) {
                onBackPressed();
            }
        });
    }
    @Override
    public void initDataAfterOnCreate() {
        String imagePath = intent.getStringExtra("imagePath");
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext,iv_photoView,imagePath, R.drawable.img_banner_default_white);
    }
    @Override
    public void onBackPressed() {
        // Does nothing once the activity is destroyed. Otherwise it finishes the default way and
        // replaces the transition with a fade in and out.
        if(!AppUtils.isContextDestroyed(this)){
            super.onBackPressed();
            overridePendingTransition(android.R.anim.fade_in,android.R.anim.fade_out);
        }
    }
}
