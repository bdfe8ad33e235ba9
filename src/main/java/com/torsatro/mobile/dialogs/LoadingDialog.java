/*
 * Blocking progress dialog that plays a frame animation beside an optional message. The message
 * comes from the constructor or from showDialog(msg). Each show fetches the animation drawable,
 * starts it and keeps it in anim, so that dismiss can stop it before closing.
 */
package com.torsatro.mobile.dialogs;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseDialog;

public class LoadingDialog extends BaseDialog {

    private ImageView iv_loading;
    private TextView tv_loading;
    private String loadingMsg;

    public LoadingDialog(Context context) {
        super(context, R.layout.dlg_loading, R.style.LoadingDialog);
    }

    public LoadingDialog(Context context, String text) {
        super(context, R.layout.dlg_loading, R.style.LoadingDialog);
        this.loadingMsg = text;
    }

    @Override
    public void initViewAfterOnCreate() {

        iv_loading = $(R.id.iv_loading);
        tv_loading = $(R.id.tv_loading);

        // Touches outside the window do not close the dialog, so it stays until dismiss is called.
        setCanceledOnTouchOutside(false);
    }

    public void showDialog() {
        if (!TextUtils.isEmpty(loadingMsg)) {
            tv_loading.setText(loadingMsg);
        }

        showAnimation();
        // Exceptions from show() are printed and not rethrown. If show fails, the call returns
        // normally with the animation already started.
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void showDialog(String msg) {
        if (!TextUtils.isEmpty(loadingMsg)) {
            tv_loading.setText(loadingMsg);
        }
        // A non-empty msg replaces the constructor text. With an empty msg, the constructor text
        // is used if there is one, and otherwise the layout's default text stays.
        if (!TextUtils.isEmpty(msg)) {
            tv_loading.setText(msg);
        }
        showAnimation();
        try {
            show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private AnimationDrawable anim;

    private void showAnimation() {
        anim = (AnimationDrawable) ContextCompat.getDrawable(getContext(), R.drawable.loading_frame_dlg);
        iv_loading.setImageDrawable(anim);
        anim.start();
    }

    @Override
    public void dismiss() {
        if ((anim != null) && anim.isRunning()) {
            anim.stop();
        }
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
