/*
 * Collects a tip amount as text and hands it to the registered PayMoneyInterface. The dialog is
 * centred and ignores touches outside it, so it closes only through cancel or through a confirm
 * with non-empty input.
 */
package com.torsatro.mobile.dialogs;

import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseDialogFragment;
import com.torsatro.mobile.common.JuZiToast;

/**
 * 打赏金额输入
 */
public class PayDialog extends BaseDialogFragment {

    private PayMoneyInterface payMoneyInterface;
    private EditText et_money;
    private TextView tv_cancel;
    private TextView tv_confirm;

    /**
     * This must be called before the user confirms with input, because the confirm handler calls
     * payMoneyInterface directly.
     */
    public void setPayMoney(PayMoneyInterface payMoneyInterface) {
        this.payMoneyInterface = payMoneyInterface;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected boolean canceledOnTouchOutside() {
        return false;
    }


    @Override
    protected int getLayoutID() {
        return R.layout.dlg_pay_layout;
    }

    @Override
    protected void initView(View customView) {
        et_money = (EditText)customView.findViewById(R.id.et_money);
        tv_cancel = (TextView)customView.findViewById(R.id.tv_cancel);
        tv_confirm = (TextView)customView.findViewById(R.id.tv_confirm);

        tv_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        tv_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is passed on as typed, not parsed. Empty input only shows a toast and
                // keeps the dialog open, while any non-empty text, such as a lone space, is
                // accepted.
                String money = et_money.getText().toString();
                if(TextUtils.isEmpty(money)){
                    JuZiToast.getInstance(getActivity()).show("请输入打赏金额");
                }else {
                    payMoneyInterface.payMoney(money);
                    dismiss();
                }
            }
        });

    }
    /**
     * Receives the raw amount string before the dialog is dismissed.
     */
    public interface PayMoneyInterface {

        void payMoney(String money);

    }
}
