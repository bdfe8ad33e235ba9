/*
 * Offers three fixed image type labels. Tapping one reports its label through
 * ChoseSymptomTypeListener and closes the dialog, while cancel only closes it.
 */
package com.torsatro.mobile.dialogs;

import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseDialogFragment;

/**
 * 运动康复提交图片dialog
 */

public class SportSymptonImageDialog extends BaseDialogFragment {

    private ChoseSymptomTypeListener choseSymptomTypeListener;

    /**
     * This has to be set before any item is tapped, because the item handlers call the listener
     * directly.
     */
    public void setChoseSymptomTypeListener(ChoseSymptomTypeListener choseSymptomTypeListener) {
        this.choseSymptomTypeListener = choseSymptomTypeListener;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.dialog_sport_sympton_image;
    }

    @Override
    protected void initView(View customView) {
        TextView tv_item_1 = customView.findViewById(R.id.tv_item_1);
        TextView tv_item_2 = customView.findViewById(R.id.tv_item_2);
        TextView tv_item_3 = customView.findViewById(R.id.tv_item_3);
        TextView bt_cancel = customView.findViewById(R.id.bt_cancel);

        tv_item_1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener runs before dismiss, while the dialog is still showing. The value
                // passed is the exact label text here, not a code.
                choseSymptomTypeListener.choseSymptomType("心肺运动试验");
                dismiss();
            }
        });

        tv_item_2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomTypeListener.choseSymptomType("心电图");
                dismiss();
            }
        });

        tv_item_3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomTypeListener.choseSymptomType("背部站立照");
                dismiss();
            }
        });

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

    }

    /**
     * The label string passed to choseSymptomType is the only indication of which of the three
     * items was tapped.
     */
    public interface ChoseSymptomTypeListener {

        void choseSymptomType(String type);

    }

}
