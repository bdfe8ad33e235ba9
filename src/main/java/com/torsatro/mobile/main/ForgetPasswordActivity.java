/*
 * Handles two modes, chosen by the "bindPhone" intent extra: password reset and binding a phone to
 * the signed-in account. Both share one form and the same checks, in order: phone present and well
 * formed, code present, password present and at least 6 long, confirmation present and equal.
 * Reset posts to "user/appFindPassWord" and opens the login screen. Binding posts to
 * "user/bindPhone", stores the returned session in Global and opens the doctor or patient main
 * screen. The SMS code is requested from "user/appSendSms", and a countdown on the code button
 * starts only after that request succeeds.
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
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.RegularUtils;
import com.torsatro.mobile.utils.SecondsTimer;
import com.torsatro.mobile.utils.Utils;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 忘记密码,绑定手机号码
 */
public class ForgetPasswordActivity extends BaseActivity {

    private ImageView iv_back;
    private TextView tv_title;
    private EditText et_phonenum, et_phone_code, et_first_password, et_second_password;
    private TextView tv_click_code, tv_commit;
    /**
     * Created in initDataAfterOnCreate around the code button, started only after a successful SMS
     * request, and cancelled in onDestroy.
     */
    private SecondsTimer mSecondsTimer;
    /**
     * Defaults to false, which means password reset mode.
     */
    private boolean bindPhone = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_forget_password);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        setTranslucentStatusBar(this);
        iv_back = $(R.id.iv_back);
        tv_title = $(R.id.tv_title);
        et_phonenum = $(R.id.et_phonenum);
        et_phone_code = $(R.id.et_phone_code);
        tv_click_code = $(R.id.tv_click_code);
        et_first_password = $(R.id.et_first_password);
        et_second_password = $(R.id.et_second_password);
        tv_commit = $(R.id.tv_commit);
        registerOnClickListener(this, iv_back, tv_click_code, tv_commit);
    }


    @Override
    public void initDataAfterOnCreate() {
        // Prefilled with the stored phone, which the user can edit before requesting a code.
        et_phonenum.setText(global.phone());
        mSecondsTimer = Utils.countTimer(tv_click_code);
        bindPhone = intent.getBooleanExtra("bindPhone", false);
        if (bindPhone) {
            // Only the title changes in bind mode; the form and checks stay the same.
            tv_title.setText("绑定手机号");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                AnimUtils.toRightAnim(jzContext);
                break;
            case R.id.tv_click_code://获取验证码
                String phonenum = et_phonenum.getText().toString();
                // The phone is checked for emptiness first, then for format; each failure returns
                // without sending.
                if (TextUtils.isEmpty(phonenum)) {
                    showToast("请输入手机号");
                    return;
                }
                if (!RegularUtils.isPhoneNum(phonenum)) {
                    showToast("请输入正确手机号码");
                    return;
                }
                // The catch is needed because JSONObject.put declares JSONException.
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("mobile", phonenum);
                    params.clear();
                    params.put("jsonValue", jsonObject.toString());
                    requestData("user/appSendSms", "获取验证码中...", new TRequestRawCallBack() {
                        @Override
                        public void callback(JSONObject jData, String msg, int code, boolean success) {
                            if (success) {
                                // The countdown starts only on success, so a failed request can be
                                // retried at once.
                                mSecondsTimer.start();
                                showToast("验证码已发送，请稍候检查您的短信");
                            } else {
                                showToast(msg);
                            }
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            case R.id.tv_commit://提交
                // These values are final because the request callbacks below read them.
                final String phoneNum = et_phonenum.getText().toString();
                if (TextUtils.isEmpty(phoneNum)) {
                    showToast("请输入手机号");
                    return;
                }
                if (!RegularUtils.isPhoneNum(phoneNum)) {
                    showToast("请输入正确手机号码");
                    return;
                }
                String phoneCode = et_phone_code.getText().toString();
                if (TextUtils.isEmpty(phoneCode)) {
                    showToast("请输入手机验证码");
                    return;
                }
                final String firstPassword = et_first_password.getText().toString();
                if (TextUtils.isEmpty(firstPassword)) {
                    showToast("密码不能为空");
                    return;
                }
                // Length is checked only from below: 5 characters are rejected, and any length
                // from 6 up passes this step.
                if (firstPassword.length() < 6) {
                    showToast("密码必须由6-12位的数字和字母组成");
                    return;
                }
                String secondPassword = et_second_password.getText().toString();
                if (TextUtils.isEmpty(secondPassword)) {
                    showToast("确认密码不能为空");
                    return;
                }
                // Exact, case-sensitive comparison of the two entries.
                if (!firstPassword.equals(secondPassword)) {
                    showToast("两次输入的注册密码不一致");
                    return;
                }
                if (bindPhone) {/**绑定手机号*/
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("mobile", phoneNum);
                    hashMap.put("userId", global.userId());
                    // When no user model is stored, an empty string is sent as thirdId.
                    hashMap.put("thirdId", global.getUserModel() != null ? global.getUserModel().thirdId : "");
                    hashMap.put("verCode", phoneCode);
                    hashMap.put("newPwd", firstPassword);
                    params.clear();
                    params.put("jsonValue", GsonUtil.toJson(hashMap));
                    requestData("user/bindPhone", "手机号绑定中...", new TRequestCallBack() {
                        @Override
                        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                            if (success) {
                                // A success response with no data object does nothing: no toast,
                                // no navigation, and the screen stays open.
                                if (jData != null) {
                                    // The session is rebuilt from the response. The phone and
                                    // password come from the form, and the remaining fields come
                                    // from jData, with optString giving empty strings for missing
                                    // keys.
                                    Global.getInstance(jzContext).setUserModel(UserModel.parse(jData));
                                    Global.getInstance(jzContext).setUserId(jData.optString("userId"));
                                    Global.getInstance(jzContext).setPhone(phoneNum);
                                    Global.getInstance(jzContext).setPassword(firstPassword);
                                    Global.getInstance(jzContext).setToken(jData.optString("token"));
                                    Global.getInstance(jzContext).setUserName(jData.optString("userName"));
                                    Global.getInstance(jzContext).setImageUrl(jData.optString("imageUrl"));
                                    Global.getInstance(jzContext).setDoctorName(jData.optString("docName"));
                                    Global.getInstance(jzContext).setLogin(true);
                                    // An isDoctor of 1 opens the doctor main screen. Any other
                                    // value, including a missing key read as 0, opens the patient
                                    // main screen. Both branches finish this activity.
                                    if (jData.optInt("isDoctor", 0) == 1) {/**医生*/
                                        Global.getInstance(jzContext).setDoctor(true);
                                        AnimUtils.toDoctorMainLeft(jzContext);
                                        ForgetPasswordActivity.this.finish();
                                    } else {
                                        Global.getInstance(jzContext).setDoctor(false);
                                        AnimUtils.toMainLeft(jzContext);
                                        ForgetPasswordActivity.this.finish();
                                    }
                                }
                            } else {
                                showToast(msg);
                            }
                        }
                    });
                } else {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("mobile", phoneNum);
                    hashMap.put("verCode", phoneCode);
                    hashMap.put("newPwd", firstPassword);
                    params.clear();
                    params.put("jsonValue", GsonUtil.toJson(hashMap));
                    // Reset mode sends only the phone, the code and the new password.
                    requestData("user/appFindPassWord", "密码找回中...", new TRequestRawCallBack() {
                        @Override
                        public void callback(JSONObject jData, String msg, int code, boolean success) {
                            if (success) {
                                // Success goes to LoginActivity so the user can sign in with the
                                // new password.
                                AnimUtils.toFadeIn(jzContext, LoginActivity.class, true);
                            } else {
                                showToast(msg);
                            }
                        }
                    });
                }
                break;
        }
        // Validation failures return earlier, so the base handler runs only when a case reaches
        // its break.
        super.onClick(v);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the code countdown when the screen is destroyed.
        mSecondsTimer.cancel();
    }
}
