/*
 * Lets the user send a tip. One of four preset amounts, or a custom amount typed into a dialog, is
 * held in payMoney. Tapping the WeChat or Alipay row records payType and asks the server to create
 * an order. The order's payInfo goes to the matching payment SDK, whose callbacks report the
 * outcome with toasts and call AnimUtils.toRightAnim on success. An amount must be chosen before a
 * payment row is tapped, because payOrder rejects a zero amount.
 */
package com.torsatro.mobile.min;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.PayDialog;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.tsy.sdk.pay.alipay.Alipay;
import com.tsy.sdk.pay.weixin.WXPay;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class RewardMoneyActivity extends BaseActivity {
    private TextView tv_five,tv_ten,tv_fifteen,tv_twenty,tv_more;
    private RelativeLayout rl_wechat_pay,rl_zfb_pay;
    /**
     * Amount chips in on-screen order; checkTextView indexes into this array, and index 4 is the
     * custom-amount chip.
     */
    private TextView[] textViews;
    /**
     * Zero until an amount is picked; nothing sets it back to zero afterwards, so a later payment
     * reuses the last chosen value.
     */
    private int payMoney;
    /**
     * Set by the payment row tapped, to "wx" or "zfb"; the order callback sends "wx" to WeChat Pay
     * and anything else to Alipay.
     */
    private String payType;
    private static final int ZFB_PAY_FLAG = 1;
    private static final int WX_PAY_FLAG = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_reward_money);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_five = $(R.id.tv_five);
        tv_ten = $(R.id.tv_ten);
        tv_fifteen = $(R.id.tv_fifteen);
        tv_twenty = $(R.id.tv_twenty);
        tv_more = $(R.id.tv_more);
        rl_wechat_pay = $(R.id.rl_wechat_pay);
        rl_zfb_pay = $(R.id.rl_zfb_pay);
        textViews = new TextView[]{tv_five,tv_ten,tv_fifteen,tv_twenty,tv_more};
        registerOnClickListener(this,tv_five,tv_ten,tv_fifteen,tv_twenty,tv_more,rl_wechat_pay,rl_zfb_pay);
        backWithTitle("送心意");
    }

    @Override
    public void initDataAfterOnCreate() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_five:
                this.payMoney = 5;
                checkTextView(0);
                break;
            case R.id.tv_ten:
                this.payMoney = 10;
                checkTextView(1);
                break;
            case R.id.tv_fifteen:
                this.payMoney = 15;
                checkTextView(2);
                break;
            case R.id.tv_twenty:
                this.payMoney = 20;
                checkTextView(3);
                break;
            case R.id.tv_more:
                // Highlighting happens first; payMoney keeps its previous value until the dialog
                // returns an amount.
                checkTextView(4);
                PayDialog payDialog = new PayDialog();
                payDialog.show(getFragmentManager(),"payDialog");
                payDialog.setPayMoney(new PayDialog.PayMoneyInterface() {
                    @Override
                    public void payMoney(String money) {
                        // The typed amount is the one paid (et_money takes digits only).
                        payMoney = Integer.parseInt(money);
                        // The custom chip is relabelled with the typed amount and coloured like a
                        // selected preset.
                        tv_more.setText(money);
                        tv_more.setTextColor(ContextCompat.getColor(jzContext,R.color.text_lighter));
                    }
                });
                break;
            case R.id.rl_wechat_pay:
                payType = "wx";
                payOrder();
                break;
            case R.id.rl_zfb_pay:
                payType = "zfb";
                payOrder();
                break;
        }
        super.onClick(v);
    }

    /**
     * Colours the chip at position with text_lighter and the rest with theme_color; for example,
     * position 1 lights the ten chip, and because index 4 is then unselected its label is reset to
     * 更多, clearing any custom amount text.
     */
    private void checkTextView(int position){
        for(int i = 0;i<textViews.length;i++){
            if(i == position){
                textViews[i].setTextColor(ContextCompat.getColor(this,R.color.text_lighter));
            }else {
                textViews[i].setTextColor(ContextCompat.getColor(this,R.color.theme_color));
                if(i == 4){
                    textViews[i].setText("更多");
                }
            }
        }
    }


    private void payOrder() {
        // Zero means no amount has been chosen, so no order is created.
        if(payMoney == 0){
            showToast("请选择打赏金额");
            return;
        }
        Map<String,Object> map = new HashMap<>();
        map.put("payType",payType);
        map.put("userId",global.userId());
        map.put("orderName","打赏医生--");
        // The price is sent as a string, so an amount of 15 becomes "15".
        map.put("orderPrice",payMoney+"");
        // The shared params are cleared so only jsonValue, the Gson-serialised map, goes with this
        // request.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(map));
        requestData("pay/createOrder", "支付中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jsonArray, String msg, int code, boolean success) {
                if (success) {
                    // payInfo is passed as-is to the chosen payment SDK.
                    String orderInfo = jData.optString("payInfo");
                    if(payType.equals("wx")){
                        doWXPay(orderInfo);
                    }else {
                        doAlipay(orderInfo);
                    }
                } else {
                    showToast(msg);
                }
            }
        });
    }

    private void doAlipay(String pay_param) {
        // Builds the Alipay client with the order string and the result callbacks, then starts
        // payment with doPay.
        new Alipay(jzContext, pay_param, new Alipay.AlipayResultCallBack() {
            @Override
            public void onSuccess() {
                showToast("支付成功");
                AnimUtils.toRightAnim(jzContext);
            }

            @Override
            public void onDealing() {
                showToast("支付处理中...");
            }

            @Override
            public void onError(int error_code) {
                // Error codes 1, 2 and 3 get specific messages; any other code falls back to a
                // generic error toast.
                switch (error_code) {
                    case 1:
                        showToast("支付失败:支付结果解析错误");
                        break;

                    case 3:
                        showToast("支付失败:网络连接错误");
                        break;

                    case 2:
                        showToast("支付错误:支付码支付失败");
                        break;

                    default:
                        showToast("支付错误");
                        break;
                }
            }

            @Override
            public void onCancel() {
                showToast("支付取消");
            }
        }).doPay();
    }

    private void doWXPay(String pay_param) {
        String wx_appid = "YOUR_WX_APP_ID";
        // The WeChat pay wrapper is initialised with the application context and app id on every
        // payment, before getInstance is used.
        WXPay.init(getApplicationContext(), wx_appid);
        WXPay.getInstance().doPay(pay_param, new WXPay.WXPayResultCallBack() {
            @Override
            public void onSuccess() {
                showToast("支付成功");
                AnimUtils.toRightAnim(jzContext);
            }

            @Override
            public void onError(int error_code) {
                // Only codes 1 to 3 produce a message; other codes show nothing.
                switch (error_code) {
                    case 1:
                        showToast("未安装微信或微信版本过低");
                        break;
                    case 2:
                        showToast("参数错误");
                        break;
                    case 3:
                        showToast("支付失败");
                        break;
                }
            }

            @Override
            public void onCancel() {
                showToast("支付取消");
            }
        });
    }
}
