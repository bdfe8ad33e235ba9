/*
 * Builds a bottom, full-width dialog like BaseDialogFragment, with an added height given as a
 * fraction of screen height. onCreateDialog sets jzContext from the host activity and inflates the
 * subclass layout. It sizes the window from the height passed to the constructor, then calls
 * initView. A height of 0 means full screen height.
 */
package com.torsatro.mobile.base;

import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.torsatro.mobile.R;

/**
 * diaolog fragment 从底部出现的 父类
 */
public abstract class BaseDialogFragmentCustomerHeight extends DialogFragment {

    /**
     * Fraction of the display height; 0 has the special meaning of full height.
     */
    private final float height;
    protected Context jzContext;

    public BaseDialogFragmentCustomerHeight(float height) {
        this.height = height;
    }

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
        // Set here, not in the constructor, because the fragment has no activity until it is
        // attached.
        jzContext = getActivity();
        final Dialog dialog = new Dialog(jzContext, getThemeResId());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        View view = LayoutInflater.from(jzContext).inflate(getLayoutID(), null);
        dialog.setContentView(view);
        dialog.setCanceledOnTouchOutside(canceledOnTouchOutside());
        this.setCancelable(cancelable());
        Window window = dialog.getWindow();
        if (null != window) {
            WindowManager.LayoutParams lp = window.getAttributes();
            Display display = window.getWindowManager().getDefaultDisplay(); // 为获取屏幕宽、高
            lp.gravity = getGravity();
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            // Only exactly 0 selects full height; other values scale the display height, for
            // example 0.6 on a 1920 px display gives 1152 px.
            if (height == 0) {
                lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            } else {
                // The cast truncates toward zero, so 0.5 of a 1921 px display gives 960 px.
                lp.height = (int) (display.getHeight() * height); // 高度按屏幕高度的比例设置
            }
            window.setAttributes(lp);
            window.setWindowAnimations(getAnimations());
        }
        initView(view);
        return dialog;
    }
}
