/*
 * Shows a centred prompt that names the suggested illness held in result and offers to open
 * DoctorHelpActivity. The result string travels through the fragment arguments into initView.
 * initView builds the message, highlights the result part with getClickableSpan and wires the two
 * buttons. Tapping the highlighted text opens DoctorHelpActivity with result as the searchTip
 * extra and leaves the dialog open. Tapping yes opens the same activity without the extra and
 * dismisses, and tapping no only dismisses.
 */
package com.torsatro.mobile.dialogs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.RelativeSizeSpan;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseDialogFragment;
import com.torsatro.mobile.doctor.DoctorHelpActivity;
import com.torsatro.mobile.utils.AnimUtils;

/**
 * 医管家，点击确定显示提示
 */
public class DoctorHelpDialog extends BaseDialogFragment {

    /**
     * This dialog's own result, read from its arguments when the view is built.
     */
    private String result;

    /**
     * Puts result in the arguments, which outlive a dialog recreated by the system.
     */
    public static DoctorHelpDialog newInstance(String result) {
        DoctorHelpDialog dialog = new DoctorHelpDialog();
        Bundle bundle = new Bundle();
        bundle.putString("result", result);
        dialog.setArguments(bundle);
        return dialog;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.dlg_doctor_help;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView(View customView) {
        // The value is read here and not kept from newInstance, so a dialog rebuilt from saved
        // state gets the same text. An instance created without newInstance has no arguments, and
        // getArguments() returns null here.
        result = getArguments().getString("result");
        TextView tv_content = customView.findViewById(R.id.tv_content);
        TextView tv_yes = customView.findViewById(R.id.tv_yes);
        TextView tv_no = customView.findViewById(R.id.tv_no);

        String content = "你的症状可以考虑为" + result + "疾病，如果想获取更多医学资料，请点击\"是\"，如果不需要可点击\"否\"。";
        tv_content.setText(getClickableSpan(content, result));
        // Without LinkMovementMethod the TextView does not pass taps on to the ClickableSpan set
        // on its text.
        tv_content.setMovementMethod(LinkMovementMethod.getInstance());

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AnimUtils.toLeftAnim(getActivity(), DoctorHelpActivity.class);
                dismiss();
            }
        });
        tv_no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * 添加超连接
     * @param content 完整信息
     * @param result 需要高亮标识的内容
     * @return 返回带点击效果的文本
     */
    private SpannableString getClickableSpan(String content, final String result) {
        View.OnClickListener listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                Intent intent = new Intent(getActivity(), DoctorHelpActivity.class);
                intent.putExtra("searchTip", result);
                AnimUtils.toLeftAnim(getActivity(), intent);

            }
        };

        // The span runs from just after the two characters 虑为 to the last 疾, end exclusive. With
        // result 感冒 the content starts 你的症状可以考虑为感冒疾病, so indexOf gives 7, the start is 9, and
        // lastIndexOf gives 11, which covers exactly 感冒. Using lastIndexOf keeps a 疾 inside result
        // from ending the span early, because the template's own 疾 comes after result and the rest
        // of the template has none.
        int firstIndex = content.indexOf("虑为");
        int lastIndex = content.lastIndexOf("疾");
        SpannableString spanableInfo = new SpannableString(content);
        spanableInfo.setSpan(new RelativeSizeSpan(1.2f), firstIndex + 2, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spanableInfo.setSpan(new Clickable(listener), firstIndex + 2, lastIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//设置文字的单击事件
        return spanableInfo;
    }

    /**
     * This is a non-static inner class, so updateDrawState can reach the enclosing fragment's
     * getActivity(). Its single onClick(View) serves both ClickableSpan and View.OnClickListener
     * and forwards to the wrapped listener.
     */
    class Clickable extends ClickableSpan implements View.OnClickListener {
        private final View.OnClickListener mListener;

        public Clickable(View.OnClickListener mListener) {
            this.mListener = mListener;
        }

        /**
         * 单击事件
         */
        @Override
        public void onClick(View v) {
            mListener.onClick(v);
        }

        /**
         * 设置字体颜色
         */
        @Override
        public void updateDrawState(TextPaint ds) {
            ds.setColor(ContextCompat.getColor(getActivity(), R.color.theme_color));
            ds.setUnderlineText(false);
        }
    }
}
