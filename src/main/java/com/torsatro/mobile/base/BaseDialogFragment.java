/*
 * Base for dialog fragments that appear at the bottom of the screen at full width. onCreateDialog
 * builds a title-less Dialog from the subclass's layout and applies the overridable theme,
 * animation, gravity and cancel settings. It then calls initView with the inflated root view.
 * Subclasses provide only getLayoutID and initView.
 */
package com.torsatro.mobile.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torsatro.mobile.R;

/**
 * diaolog fragment 从底部出现的 父类
 */
public abstract class BaseDialogFragment extends DialogFragment {

    protected abstract int getLayoutID();                    //获取布局

    protected abstract void initView(View view);             //初始化View

    protected int getThemeResId() {                        //获取主题
        return R.style.BaseDialogTheme;
    }

    protected int getAnimations() {              //获取动画
        return R.style.BaseDialogAnimation;
    }

    protected int getGravity() {                           //获取显示位置 默认显示在底部
        return Gravity.BOTTOM;
    }

    protected boolean canceledOnTouchOutside() {//点击其他地方关闭
        return true;
    }

    protected boolean cancelable() {                      //是否关闭

        return true;
    }

    public void setDialogCancelable(boolean cancelable) {            //点击取消
        setCancelable(cancelable);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The theme comes from getThemeResId, so subclasses can restyle the dialog without
        // changing this method.
        final Dialog dialog = new Dialog(getActivity(), getThemeResId());
        // The title feature must be removed before setContentView, or the framework throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(getActivity()).inflate(getLayoutID(), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside());
        // Applied to the fragment rather than the dialog, because DialogFragment sets its own
        // cancelable flag on the dialog.
        this.setCancelable(cancelable());
        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.gravity = getGravity();
            // Only the width is forced to full screen; the height still follows the layout's
            // content.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            window.setAttributes(lp);
            window.setWindowAnimations(getAnimations());
        }
        // Called after the window is configured, so initView can bind views from the inflated
        // root.
        initView(view);
        return dialog;
    }
}
