/*
 * Inflates an error-state layout into this LinearLayout and offers setters that reveal and fill
 * its picture, message and action button. Each setter makes its part visible only when given
 * usable input, and none of them hides a part again. Any part that is never set keeps the
 * visibility the layout gives it.
 */
package com.torsatro.mobile.custom;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;

/**
 * 错误提示布局
 */
public class DataErrorView extends LinearLayout {
    private ImageView data_error_log;
    private TextView data_error_msg;
    private TextView data_error_btn;
    private LinearLayout contentView;

    public DataErrorView(Context context) {
        super(context);
        initData(null);
    }

    public DataErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initData(attrs);
    }

    public DataErrorView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initData(attrs);
    }

    private void initData(AttributeSet attrs) {
        // Inflating with this view as root attaches the layout's children here and returns this
        // view itself, so the cast to LinearLayout holds.
        contentView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.data_error_view, this);
        data_error_log = contentView.findViewById(R.id.data_error_log);
        data_error_msg = contentView.findViewById(R.id.data_error_msg);
        data_error_btn = contentView.findViewById(R.id.data_error_btn);
    }


    /**
     * 设置出错信息
     *
     * @param dataErrorMsg
     */
    public void setDataErrorMsg(String dataErrorMsg) {
        // An empty or null message changes nothing and leaves any earlier text in place.
        if (!TextUtils.isEmpty(dataErrorMsg)) {
            data_error_msg.setVisibility(View.VISIBLE);
            data_error_msg.setText(dataErrorMsg);
        }
    }

    /**
     * 设置页面图片
     *
     * @param id
     */
    public void setDataErrorLog(int id) {
        data_error_log.setVisibility(View.VISIBLE);
        // The drawable is set as the background, so it is scaled to the view's bounds.
        data_error_log.setBackgroundResource(id);
    }

    /**
     * 设置按钮文字，及点击事件
     *
     * @param btnText
     * @param onClickListener
     */
    public void setDataErrorBtnListener(String btnText, OnClickListener onClickListener) {
        // Both text and listener are required; if either is missing, the button keeps its previous
        // state.
        if (!TextUtils.isEmpty(btnText) && onClickListener != null) {
            data_error_btn.setVisibility(View.VISIBLE);
            data_error_btn.setText(btnText);
            data_error_btn.setOnClickListener(onClickListener);
        }
    }

}
