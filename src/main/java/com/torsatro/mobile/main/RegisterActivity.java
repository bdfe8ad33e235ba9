/*
 * Runs the sign-up screen: it checks the phone number, SMS code, password pair and agreement box,
 * then builds a Register object from them. The get-code button sends the number to user/appSendSms
 * and starts the countdown timer only when the server accepts it. isDoctor and isYuanJiang hold
 * the two mutually exclusive role choices, kept in step by the doctor click handler and the other
 * checkbox's change listener. A doctor's Register is handed on to DoctorRegisterActivity; any
 * other account is posted to user/appRegUser, and on success the returned ids go into Global
 * before the main screen opens.
 */
package com.torsatro.mobile.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.model.Register;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.RegularUtils;
import com.torsatro.mobile.utils.SecondsTimer;
import com.torsatro.mobile.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends BaseActivity {
  private SecondsTimer mSecondsTimer;
  private ImageView iv_back;
  private EditText et_phonenum, et_phone_code;
  private TextView tv_click_code;
  private EditText et_first_password, et_second_password;
  private CheckBox cb_doctor, cb_yuan_jiang;
  private LinearLayout ll_yuanjiang;
  private EditText et_jiang_date, et_realname, et_reterenced;
  private TextView tv_register;
  private CheckBox cb_xieyi;
  private TextView tv_user_xieyi;

  /**
   * Role flags sent as 0 or 1 in the Register; at most one is 1 at a time, and both start at 0.
   */
  private int isDoctor, isYuanJiang;

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.act_register);
    super.onCreate(savedInstanceState);
  }

  @Override public void initViewAfterOnCreate() {
    setTranslucentStatusBar(this);
    iv_back = $(R.id.iv_back);
    et_phonenum = $(R.id.et_phonenum);
    et_phone_code = $(R.id.et_phone_code);
    tv_click_code = $(R.id.tv_click_code);

    et_first_password = $(R.id.et_first_password);
    et_second_password = $(R.id.et_second_password);

    cb_doctor = $(R.id.cb_doctor);
    cb_yuan_jiang = $(R.id.cb_yuan_jiang);

    ll_yuanjiang = $(R.id.ll_yuanjiang);
    et_jiang_date = $(R.id.et_jiang_date);
    et_realname = $(R.id.et_realname);
    et_reterenced = $(R.id.et_reterenced);

    tv_register = $(R.id.tv_register);
    cb_xieyi = $(R.id.cb_xieyi);
    tv_user_xieyi = $(R.id.tv_user_xieyi);

    // The doctor box is handled in onClick, while the other role box uses the change listener
    // below; that listener also fires when the code unchecks it.
    registerOnClickListener(this, iv_back, tv_click_code, tv_register, cb_doctor, tv_user_xieyi);
    cb_yuan_jiang.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (isChecked) {
          ll_yuanjiang.setVisibility(View.VISIBLE);
          isYuanJiang = 1;
        } else {
          ll_yuanjiang.setVisibility(View.GONE);
          isYuanJiang = 0;
        }
        // Runs on both check and uncheck, so any real state change of this box drops the doctor
        // choice and its tick.
        isDoctor = 0;
        cb_doctor.setChecked(false);
      }
    });
  }

  @Override public void initDataAfterOnCreate() {
    // The timer drives the get-code label; it is started only after the server accepts the SMS
    // request and cancelled in onDestroy.
    mSecondsTimer = Utils.countTimer(tv_click_code);
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.iv_back:  //返回
        AnimUtils.toRightAnim(jzContext);
        break;
      case R.id.tv_click_code: //验证码
        String phonenum = et_phonenum.getText().toString();
        if (TextUtils.isEmpty(phonenum)) {
          showToast("请输入手机号");
          return;
        } else if (!RegularUtils.isPhoneNum(phonenum)) {
          showToast("请输入正确手机号码");
          return;
        }
        try {
          JSONObject jsonObject = new JSONObject();
          jsonObject.put("mobile", phonenum);
          // params is a shared request map, so it is emptied first and holds only this call's
          // jsonValue.
          params.clear();
          params.put("jsonValue", jsonObject.toString());
          requestData("user/appSendSms", "获取验证码中...", new TRequestRawCallBack() {
            @Override public void callback(JSONObject jData, String msg, int code, boolean success) {
              if (success) {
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
      case R.id.tv_register:  //注册用户
        String phoneNum = et_phonenum.getText().toString();
        if (TextUtils.isEmpty(phoneNum)) {
          showToast("请输入手机号");
          return;
        } else if (!RegularUtils.isPhoneNum(phoneNum)) {
          showToast("请输入正确手机号码");
          return;
        }
        String phoneCode = et_phone_code.getText().toString();
        if (TextUtils.isEmpty(phoneCode)) {
          showToast("请输入手机验证码");
          return;
        }
        String firstPassword = et_first_password.getText().toString();
        if (TextUtils.isEmpty(firstPassword)) {
          showToast("注册密码不能为空");
          return;
        } else if (firstPassword.length() < 6 || firstPassword.length() > 12) {
          showToast("密码必须由6-12位的数字和字母组成");
          return;
        }
        String secondPassword = et_second_password.getText().toString();
        if (TextUtils.isEmpty(secondPassword)) {
          showToast("确认密码不能为空");
          return;
        } else if (!firstPassword.equals(secondPassword)) {
          showToast("两次输入的注册密码不一致");
          return;
        }
        if (!cb_xieyi.isChecked()) {
          showToast("请同意示例医疗注册协议");
          return;
        }

        Register register = new Register();
        register.setMobile(phoneNum);
        register.setVerCode(phoneCode);
        register.setPassWord(firstPassword);
        // The phone number doubles as the user name.
        register.setUserName(phoneNum);
        // The three extra fields are required only for this role; any empty one stops registration
        // with a toast.
        if (isYuanJiang == 1) {
          String yjBackGround = et_jiang_date.getText().toString();
          if (TextUtils.isEmpty(yjBackGround)) {
            showToast("请填写援疆背景内容");
            return;
          }
          String realName = et_realname.getText().toString();
          if (TextUtils.isEmpty(realName)) {
            showToast("请填写真实姓名");
            return;
          }
          String witness = et_reterenced.getText().toString();
          if (TextUtils.isEmpty(witness)) {
            showToast("请填写证明人");
            return;
          }
          register.setIsYj(isYuanJiang);
          register.setYjBackGround(yjBackGround);
          register.setName(realName);
          register.setWitness(witness);
        } else {
          register.setIsYj(isYuanJiang);
        }
        register.setIsDoctor(isDoctor);
        // Doctor sign-ups are not posted here; the Register goes to the next screen as an intent
        // extra, which the compiler allows only for a Serializable or Parcelable object.
        if (isDoctor == 1) { //医生
          Intent intent = new Intent(jzContext, DoctorRegisterActivity.class);
          intent.putExtra("Register", register);
          AnimUtils.toLeftAnim(jzContext, intent);
        } else {
          params.clear();
          params.put("jsonValue", new Gson().toJson(register));
          requestData("user/appRegUser", "注册中...", new TRequestCallBack() {
            @Override public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
              if (success) {
                // optString yields an empty string when the response lacks the key.
                Global.getInstance(jzContext).setUserId(jData.optString("userId"));
                Global.getInstance(jzContext).setPhone(jData.optString("phone"));
                eventBus.post(UpdateType.REGIST_JPUSH);
                AnimUtils.toMainLeft(jzContext);
              } else {
                showToast(msg);
              }
            }
          });
        }

        break;
      case R.id.tv_user_xieyi:  //用户协议
        Intent intent = new Intent(jzContext, WebViewActivity.class);
        intent.putExtra("title", "用户注册协议");
        intent.putExtra("url", "http://www.clinic.example/user_protocol.html");
        AnimUtils.toLeftAnim(jzContext, intent);
        break;
      case R.id.cb_doctor:  //医生
        // Unchecked first: its listener clears the doctor choice, which is set after it.
        cb_yuan_jiang.setChecked(false);
        isDoctor = 1;
        isYuanJiang = 0;
        // Rechecked last because the click may have toggled the box off; tapping a checked doctor
        // box therefore leaves it checked.
        cb_doctor.setChecked(true);
        break;
    }
    // Reached only after a completed case; a failed validation returns early and skips this call.
    super.onClick(v);
  }

  @Override protected void onDestroy() {
    super.onDestroy();
    // Stops the countdown so it no longer updates the label after the screen is gone.
    mSecondsTimer.cancel();
  }
}
