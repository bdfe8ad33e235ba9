/*
 * Signs a user in with a phone number and password, or through a WeChat or Weibo account via the
 * Umeng SDK, then stores the session in the Global singleton and opens the doctor or regular main
 * screen. onClick routes each button: login validates input and posts to user/appLogin, while the
 * platform buttons ask UMShareAPI for profile info, which arrives in authListener. authListener
 * calls thirdLogin, and if the server knows no such account, thirdRegister creates one. All three
 * requests reuse the inherited params map, clearing it first. The lifecycle overrides forward to
 * UMShareAPI so the SDK can finish and release authorisation.
 */
package com.torsatro.mobile.main;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.RegularUtils;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {

    private TextView tv_login;
    private TextView tv_register;
    private TextView tv_forget_password;
    private EditText et_phonenum;
    private EditText et_password;
    private TextView tv_weixin;
    private TextView tv_weibo;
    private TextView tv_qq;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place if the base class
        // looks up views during its own creation.
        setContentView(R.layout.act_login);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        setTranslucentStatusBar(this);
        tv_login = $(R.id.tv_login);
        tv_register = $(R.id.tv_register);
        tv_forget_password = $(R.id.tv_forget_password);
        et_phonenum = $(R.id.et_phonenum);
        et_password = $(R.id.et_password);
        tv_weixin = $(R.id.tv_weixin);
        tv_weibo = $(R.id.tv_weibo);
        tv_qq = $(R.id.tv_qq);
        // All six views share this activity as their click listener, so every tap goes through
        // onClick below.
        registerOnClickListener(this, tv_login, tv_register, tv_forget_password, tv_weixin, tv_weibo, tv_qq);
    }

    @Override
    public void initDataAfterOnCreate() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                loginOperation();
                break;
            case R.id.tv_register:
                // Register and forget-password only open their own screens; no data is passed
                // along.
                AnimUtils.toLeftAnim(jzContext, RegisterActivity.class);
                break;
            case R.id.tv_forget_password:
                AnimUtils.toLeftAnim(jzContext, ForgetPasswordActivity.class);
                break;
            case R.id.tv_weixin:
                // The profile is not returned here; UMShareAPI delivers it later to authListener,
                // which tells the platforms apart by the platform argument.
                UMShareAPI.get(jzContext).getPlatformInfo(this, SHARE_MEDIA.WEIXIN, authListener);
                break;

            case R.id.tv_weibo:
                UMShareAPI.get(jzContext).getPlatformInfo(this, SHARE_MEDIA.SINA, authListener);
                break;
            default:
                break;
        }
        // The base class still sees every click after the switch, including ids the switch does
        // not handle.
        super.onClick(v);
    }

    /*三方登陆*/
    private UMAuthListener authListener = new UMAuthListener() {
        @Override
        public void onStart(SHARE_MEDIA platform) {
            //授权开始的回调
        }

        @Override
        public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
            Toast.makeText(jzContext, "成功了", Toast.LENGTH_LONG).show();
            Log.e("jinkuan", "onComplete...");
            String userName = "";
            String imageUrl = "";
            String thirdId = "";
            String userId ="";
            //拿到信息去请求登录接口。。。
            Iterator<Entry<String, String>> iterator = data.entrySet().iterator();
            while (iterator.hasNext()) {
                Entry<String, String> entry = iterator.next();
                String key = entry.getKey().toString();
                Log.e("jinkuan", "key=" + key);
                if (!TextUtils.isEmpty(key) && "name".equals(key)){
                    userName = entry.getValue().toString();
                }
                if (!TextUtils.isEmpty(key) && "iconurl".equals(key)) {
                    imageUrl = entry.getValue().toString();
                }
                if (!TextUtils.isEmpty(key) && "openid".equals(key)) {
                    thirdId = entry.getValue().toString();
                }
                if (!TextUtils.isEmpty(key) && "uid".equals(key)) {
                    userId = entry.getValue().toString();
                }
            }
            // WeChat logs in with its openid as the third-party id, while any other platform
            // reuses uid. For example, a Weibo result with uid "u1" becomes thirdLogin("u1", name,
            // icon, "u1").
            if (platform == SHARE_MEDIA.WEIXIN){
                thirdLogin(userId, userName, imageUrl, thirdId);
            }else{
                thirdLogin(userId, userName, imageUrl, userId);
            }

        }

        @Override
        public void onError(SHARE_MEDIA platform, int action, Throwable t) {
            Toast.makeText(jzContext, "失败：" + t.getMessage(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onCancel(SHARE_MEDIA platform, int action) {
            Toast.makeText(jzContext, "取消了", Toast.LENGTH_LONG).show();
        }
    };

    /*三方登陆*/
    private void thirdLogin(final String userId, final String userName, final String imageUrl, final String thirdId){
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("third", thirdId);
        // params is shared by every request in the activity, so it is cleared first to drop keys
        // left by an earlier call.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("user/thirdLogin", "登录中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean result) {
                if(result) {
                    // A missing or empty "{}" body counts as an unknown account, so control passes
                    // to registration instead of storing a session.
                    if(jData!= null && !jData.toString().equals("{}")){
                        Global.getInstance(jzContext).setUserModel(UserModel.parse(jData));
                        Global.getInstance(jzContext).setUserId(jData.optString("userId"));
                        Global.getInstance(jzContext).setPhone(jData.optString("phone"));
                        Global.getInstance(jzContext).setPassword("123456");
                        Global.getInstance(jzContext).setToken(jData.optString("token"));
                        Global.getInstance(jzContext).setUserName(userName);
                        Global.getInstance(jzContext).setImageUrl(imageUrl);
                        Global.getInstance(jzContext).setDoctorName(jData.optString("docName"));
                        Global.getInstance(jzContext).setLogin(true);
                        // The push registration event is posted only after the login flag and
                        // token are stored.
                        eventBus.post(UpdateType.REGIST_JPUSH);
                        // isDoctor defaults to 0 when absent, so only an explicit 1 opens the
                        // doctor main screen. finish() removes login from the back stack on both
                        // paths.
                        if(jData.optInt("isDoctor", 0) == 1) {
                            Global.getInstance(jzContext).setDoctor(true);
                            AnimUtils.toDoctorMainLeft(jzContext);
                            finish();
                        }else{
                            Global.getInstance(jzContext).setDoctor(false);
                            AnimUtils.toMainLeft(jzContext);
                            finish();
                        }
                    }else{
                        // A failed result (result false) falls through here with no message and no
                        // registration.
                        thirdRegister(userId, userName, imageUrl, thirdId);
                    }
                }
            }
        });
    }

    /*三方注册*/
    private void thirdRegister(final String userId, final String userName, final String imageUrl, String thirdId){
        // Each platform account gets its own random password, kept for the login at start.
        final String password = UUID.randomUUID().toString();
        // Creates the account from platform data: the phone is empty, and the yj and doctor flags
        // are sent as "0".
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        hashMap.put("phone", "");
        hashMap.put("userName", userName);
        hashMap.put("passWord", password);
        hashMap.put("imageUrl", imageUrl);
        hashMap.put("thirdId", thirdId);
        hashMap.put("isYj", "0");
        hashMap.put("isDoctor", "0");

        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("user/appRegUser", "注册中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean result) {
                if(result) {
                    if(jData!= null){
                        Global.getInstance(jzContext).setUserModel(UserModel.parse(jData));
                        Global.getInstance(jzContext).setUserId(jData.optString("userId"));
                        Global.getInstance(jzContext).setPhone(jData.optString("phone"));
                        // The random password created for the request is the one stored locally,
                        // so the stored value matches what the server received.
                        Global.getInstance(jzContext).setPassword(password);
                        Global.getInstance(jzContext).setToken(jData.optString("token"));
                        Global.getInstance(jzContext).setUserName(userName);
                        Global.getInstance(jzContext).setImageUrl(imageUrl);
                        Global.getInstance(jzContext).setDoctorName(jData.optString("docName"));
                        Global.getInstance(jzContext).setLogin(true);
                        eventBus.post(UpdateType.REGIST_JPUSH);
                        if(jData.optInt("isDoctor", 0) == 1) {
                            Global.getInstance(jzContext).setDoctor(true);
                            AnimUtils.toDoctorMainLeft(jzContext);
                            finish();
                        }else{
                            Global.getInstance(jzContext).setDoctor(false);
                            AnimUtils.toMainLeft(jzContext);
                            finish();
                        }
                    }
                }else{
                    // The server's own message is shown when registration fails.
                    showToast(msg);
                }
            }
        });
    }


    /*登录*/
    private void loginOperation() {
        // Checks run in order: empty phone, phone format, then empty password. The first failure
        // shows its toast and stops before any request.
        String phonenum = et_phonenum.getText().toString();
        if (TextUtils.isEmpty(phonenum)) {
            showToast("请输入手机号");
            return;
        }

        if (!RegularUtils.isPhoneNum(phonenum)) {
            showToast("请输入正确手机号码");
            return;
        }

        final String password = et_password.getText().toString();
        if (TextUtils.isEmpty(password)) {
            showToast("请输入登录密码");
            return;
        }
        HashMap<String, Object> hashMap = new HashMap<>();
        // The phone number is sent as the userName field.
        hashMap.put("userName", phonenum);
        hashMap.put("passWord", password);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("user/appLogin", "登录中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean result) {
                if(result) {
                    if(jData!= null){
                        Global.getInstance(jzContext).setUserModel(UserModel.parse(jData));
                        Global.getInstance(jzContext).setUserId(jData.optString("userId"));
                        Global.getInstance(jzContext).setPhone(jData.optString("phone"));
                        // The password is taken from the input, while the name and avatar come
                        // from the server response, not from platform data.
                        Global.getInstance(jzContext).setPassword(password);
                        Global.getInstance(jzContext).setToken(jData.optString("token"));
                        Global.getInstance(jzContext).setUserName(jData.optString("userName"));
                        Global.getInstance(jzContext).setImageUrl(jData.optString("imageUrl"));
                        Global.getInstance(jzContext).setDoctorName(jData.optString("docName"));
                        Global.getInstance(jzContext).setLogin(true);
                        eventBus.post(UpdateType.REGIST_JPUSH);
                        if(jData.optInt("isDoctor", 0) == 1) {
                            Global.getInstance(jzContext).setDoctor(true);
                            AnimUtils.toDoctorMainLeft(jzContext);
                            finish();
                        }else{
                            Global.getInstance(jzContext).setDoctor(false);
                            AnimUtils.toMainLeft(jzContext);
                            finish();
                        }
                    }
                }else{
                    // On failure only the server's message is shown, and no session fields change.
                    showToast(msg);
                }
            }
        });
    }


    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The SDK keeps its own state in the bundle, so a pending authorisation can continue after
        // the activity is recreated.
        UMShareAPI.get(jzContext).onSaveInstanceState(outState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform app returns its authorisation result here, and authListener is only called
        // once it has been forwarded to the SDK.
        UMShareAPI.get(jzContext).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Lets the SDK release what it holds for this activity once the screen is destroyed.
        UMShareAPI.get(jzContext).release();
    }
}
