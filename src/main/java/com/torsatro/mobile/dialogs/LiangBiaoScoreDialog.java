/*
 * Shows a centred, read-only summary of a questionnaire score. newInstance copies total, coreSouce
 * and result from a WenJuanQuestion into the arguments, initView writes them into three text
 * views, and the yes button only dismisses.
 */
package com.torsatro.mobile.dialogs;

import android.os.Bundle;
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
     * total, coreSouce and result go in the arguments, which the system keeps when it recreates
     * the dialog.
     */
    public static LiangBiaoScoreDialog newInstance(WenJuanQuestion wenJuanQuestion) {
        LiangBiaoScoreDialog dialog = new LiangBiaoScoreDialog();
        Bundle args = new Bundle();
        args.putString("total", wenJuanQuestion.total);
        args.putString("coreSouce", wenJuanQuestion.coreSouce);
        args.putString("result", wenJuanQuestion.result);
        dialog.setArguments(args);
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
        TextView tv_content = customView.findViewById(R.id.tv_content);
        TextView tv_coreSouce = customView.findViewById(R.id.tv_coreSouce);
        TextView tv_result = customView.findViewById(R.id.tv_result);
        TextView tv_yes = customView.findViewById(R.id.tv_yes);

        Bundle args = getArguments();
        // Only the total gets a label prefix. A null total shows as 总分null, because string
        // concatenation turns null into the text null.
        tv_content.setText("总分" + args.getString("total"));
        // coreSouce and result are shown as stored, with no formatting, and a null value leaves
        // the view empty.
        tv_coreSouce.setText(args.getString("coreSouce"));
        tv_result.setText(args.getString("result"));

        tv_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

}
