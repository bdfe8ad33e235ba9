package com.torsatro.mobile.dialogs;

import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseDialogFragment;
import com.torsatro.mobile.doctor.model.WenJuanQuestion;

/**
 * 量表得分结果
 */
public class LiangBiaoScoreDialog extends BaseDialogFragment {

    /**
     * Set by newInstance and shared by every instance. initView reads total, coreSouce and result
     * from whatever was stored last.
     */
    private static WenJuanQuestion wenJuanQuestion;

    public static LiangBiaoScoreDialog newInstance(WenJuanQuestion wenJuanQuestion1) {
        wenJuanQuestion = wenJuanQuestion1;
        LiangBiaoScoreDialog dialog = new LiangBiaoScoreDialog();

        return dialog;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.dlg_liangbiao_score;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected void initView(View customView) {
        TextView tv_content = (TextView) customView.findViewById(R.id.tv_content);
        TextView tv_coreSouce = (TextView) customView.findViewById(R.id.tv_coreSouce);
        TextView tv_result = (TextView) customView.findViewById(R.id.tv_result);
        TextView tv_yes = (TextView) customView.findViewById(R.id.tv_yes);

        // total is appended to the label by string concatenation. A total of 12 shows "总分12".
        tv_content.setText("总分" + wenJuanQuestion.total);
        tv_coreSouce.setText(wenJuanQuestion.coreSouce);
        tv_result.setText(wenJuanQuestion.result);

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
