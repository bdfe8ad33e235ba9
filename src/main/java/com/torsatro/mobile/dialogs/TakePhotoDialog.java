/*
 * Asks whether to take a photo or pick an existing image, and reports the choice through
 * OnClickChooseListener. rl_item1 triggers onTakePhoto, rl_item2 triggers onChooseImg, and cancel
 * only closes the dialog.
 */
package com.torsatro.mobile.dialogs;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseDialogFragment;

public class TakePhotoDialog extends BaseDialogFragment {

    private OnClickChooseListener mOnClickChooseListener;

    /**
     * Setting a listener is optional: with none set, the items still close the dialog but report
     * nothing.
     */
    public void setOnClickChooseListener(OnClickChooseListener onClickChooseListener) {
        mOnClickChooseListener = onClickChooseListener;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.dialog_fragment_take_photo;
    }

    @Override
    protected void initView(View customView) {
        RelativeLayout rl_item1 = customView.findViewById(R.id.rl_item1);
        RelativeLayout rl_item2 = customView.findViewById(R.id.rl_item2);
        TextView bt_cancel = customView.findViewById(R.id.bt_cancel);

        bt_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        rl_item1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickChooseListener != null) {
                    mOnClickChooseListener.onTakePhoto();
                }
                // Dismiss runs after the callback whether or not a listener is set, so every item
                // tap closes the dialog.
                dismiss();
            }
        });
        rl_item2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnClickChooseListener != null) {
                    mOnClickChooseListener.onChooseImg();
                }
                dismiss();
            }
        });
    }

    /**
     * Exactly one of these methods is called per item tap, before the dialog is dismissed.
     */
    public interface OnClickChooseListener {

        void onTakePhoto();

        void onChooseImg();
    }
}
