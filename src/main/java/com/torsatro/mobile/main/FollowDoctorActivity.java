/*
 * Sends a friend verification request to a doctor. The message box is prefilled with a greeting
 * built from the user's phone. Sending posts the doctor id from the intent as toUserId, the
 * current user id as forUserId, and the text as context to "doctor/followDoctor". Success shows a
 * toast and leaves with the right-slide animation.
 */
package com.torsatro.mobile.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 朋友验证
 */
public class FollowDoctorActivity extends BaseActivity {

    private TextView tv_left, tv_right;
    private ImageView iv_close;
    private EditText et_content;
    /**
     * Read from the "docId" intent extra and sent as toUserId.
     */
    private String docId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_follow_doctor);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_left = $(R.id.tv_left);
        // The title bar's left and right buttons are labelled and made visible here, acting as
        // cancel and send.
        tv_left.setText("取消");
        tv_left.setVisibility(View.VISIBLE);
        tv_right = $(R.id.tv_right);
        tv_right.setText("发送");
        tv_right.setVisibility(View.VISIBLE);
        iv_close = $(R.id.iv_close);
        et_content = $(R.id.et_content);
        setTitleStr("朋友验证");
        registerOnClickListener(this, tv_left, tv_right, iv_close);
    }

    @Override
    public void initDataAfterOnCreate() {
        docId = intent.getStringExtra("docId");
        // The default greeting lets the user send without typing anything.
        et_content.setText("我是"+global.phone()+"~");
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close://清空内容
                // After clearing, sending is blocked until new text is entered.
                et_content.setText("");
                break;
            case R.id.tv_left://返回
                AnimUtils.toRightAnim(jzContext);
                break;
            case R.id.tv_right://发送
                String content = et_content.getText().toString();
                // Only an empty box is rejected; text made of spaces is sent as is. This return
                // also skips super.onClick.
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入好友提示语");
                    return;
                }
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("toUserId", docId);
                hashMap.put("forUserId", global.userId());
                hashMap.put("context", content);
                params.clear();
                params.put("jsonValue", GsonUtil.toJson(hashMap));
                // The loading text is shown while the request runs. The screen closes only on
                // success; a failure keeps it open with the server message.
                requestData("doctor/followDoctor", "发送中...", new TRequestRawCallBack() {
                    @Override
                    public void callback(JSONObject jData, String msg, int code, boolean success) {
                        if (success) {
                            showToast("发送成功");
                            AnimUtils.toRightAnim(jzContext);
                        } else {
                            showToast(msg);
                        }
                    }
                });
                break;
        }
        super.onClick(v);
    }
}
