/*
 * Picker dialog built on BaseDialogFragment that lists seven symptom image categories plus a
 * cancel button. Tapping a category passes that row's fixed label string to the
 * ChoseSymptomTypeListener and then dismisses the dialog. Cancel dismisses without any callback.
 * The listener has to be set through its setter before the user taps a category, because each
 * handler calls it without a null check.
 */
package com.torsatro.mobile.dialogs;

import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseDialogFragment;

/**
 * @Description:选择症状图片类型弹框
 */
public class ChoseSymptonImageDialog extends BaseDialogFragment {

    private ChoseSymptomTypeListener choseSymptomTypeListener;

    public void setChoseSymptomTypeListener(ChoseSymptomTypeListener choseSymptomTypeListener) {
        this.choseSymptomTypeListener = choseSymptomTypeListener;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.dialog_chose_sympton_image;
    }


    @Override
    protected void initView(View customView) {
        // The ids tv_item_1 to tv_item_7 map in order to the seven labels assigned below.
        TextView tv_item_1 = customView.findViewById(R.id.tv_item_1);
        TextView tv_item_2 = customView.findViewById(R.id.tv_item_2);
        TextView tv_item_3 = customView.findViewById(R.id.tv_item_3);
        TextView tv_item_4 = customView.findViewById(R.id.tv_item_4);
        TextView tv_item_5 = customView.findViewById(R.id.tv_item_5);
        TextView tv_item_6 = customView.findViewById(R.id.tv_item_6);
        TextView tv_item_7 = customView.findViewById(R.id.tv_item_7);
        TextView bt_cancel = customView.findViewById(R.id.bt_cancel);

        // Each of the seven rows follows the same pattern: report its label, then dismiss, so the
        // listener runs while the dialog is still showing.
        tv_item_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomTypeListener.choseSymptomType("验血");
                dismiss();
            }
        });

        tv_item_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomTypeListener.choseSymptomType("验尿");
                dismiss();
            }
        });

        tv_item_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomTypeListener.choseSymptomType("CT");
                dismiss();
            }
        });
        tv_item_4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomTypeListener.choseSymptomType("心电图");
                dismiss();
            }
        });

        tv_item_5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomTypeListener.choseSymptomType("头部");
                dismiss();
            }
        });

        tv_item_6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomTypeListener.choseSymptomType("躯干");
                dismiss();
            }
        });

        tv_item_7.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomTypeListener.choseSymptomType("其它");
                dismiss();
            }
        });



        // Cancel only closes the dialog and never calls the listener.
        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
    }

    /**
     * Callback for the chosen category; symptomType is one of the seven fixed labels assigned in
     * initView.
     */
    public interface ChoseSymptomTypeListener {
        void choseSymptomType(String symptomType);
    }


}
