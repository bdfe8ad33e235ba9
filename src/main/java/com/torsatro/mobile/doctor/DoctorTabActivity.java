/*
 * Hosts the doctor's three bottom tabs (home, messages, me) in one frame layout, and logs in again
 * with stored credentials on start. showFragment creates each tab fragment the first time it is
 * picked, hides whichever fragment was shown before and shows the new one. refreshTextView then
 * moves the selected state to the matching tab label. Back must be pressed twice within two
 * seconds to leave, which also cancels pending network requests and ends the process.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.main.MessageFragment;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorTabActivity extends BaseActivity{
    private TextView tv_treatment, tv_message, tv_min, tv_last;
    private long lastClickTime;
    private DoctorHomeFragment doctorHomeFragment;
    private MessageFragment messageFragment;

    private DoctorMinFragment minFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_main);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initViewAfterOnCreate() {
        tv_treatment = $(R.id.tv_treatment);
        tv_message = $(R.id.tv_message);
        tv_min = $(R.id.tv_min);

        registerOnClickListener(this,tv_treatment, tv_message, tv_min);
        // tv_last starts as the home tab, so the first refreshTextView always has a previous label
        // to deselect.
        tv_last = tv_treatment;
    }

    @Override
    public void initDataAfterOnCreate() {
        setTranslucentStatusBar(this);
        requestUserData();
        showFragment(0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_treatment: //首页
                showFragment(0);
                break;
            case R.id.tv_message: //消息
                showFragment(1);
                break;
            case R.id.tv_min: //我
                showFragment(2);
                break;
        }
        super.onClick(v);
    }

    private void showFragment(int index) {
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        if (lastFragment != null) {
            transaction.hide(lastFragment);
        }
        switch (index) {
            case 0:
               // Picking the tab that is already visible returns before the commit, so the queued
               // hide of lastFragment is dropped and nothing changes. Each tab fragment is created
               // and added once and is only shown or hidden after that.
               if (doctorHomeFragment != null && doctorHomeFragment.isVisible())return;
                if (doctorHomeFragment == null) {
                    doctorHomeFragment = new DoctorHomeFragment();
                    transaction.add(R.id.frame_layout, doctorHomeFragment);
                }
                transaction.show(doctorHomeFragment);
                lastFragment = doctorHomeFragment;
                refreshTextView(tv_treatment);
                break;
            case 1:
                if (messageFragment != null && messageFragment.isVisible())return;
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    transaction.add(R.id.frame_layout, messageFragment);
                }
                transaction.show(messageFragment);
                lastFragment = messageFragment;
                refreshTextView(tv_message);
                break;
            case 2:
                if (minFragment != null && minFragment.isVisible())return;
                if (minFragment == null) {
                    minFragment = new DoctorMinFragment();
                    transaction.add(R.id.frame_layout, minFragment);
                }
                transaction.show(minFragment);
                lastFragment = minFragment;
                refreshTextView(tv_min);
                break;
        }
        // commitAllowingStateLoss lets the switch go through even after the activity state has
        // been saved, at the cost that the change may not be restored.
        transaction.commitAllowingStateLoss();
    }

    private void refreshTextView(TextView tv_current) {
        tv_last.setSelected(false);
        tv_current.setSelected(true);
        this.tv_last = tv_current;
    }
    @Override
    public void onBackPressed() {
        // lastClickTime starts at 0, so the first press always shows the toast. A second press
        // 1500 ms later satisfies lastClickTime + 2000 > now and exits. One 2500 ms later shows
        // the toast again and restarts the window, because the time is recorded on every press.
        if (lastClickTime + 2000 > System.currentTimeMillis()) {
            super.onBackPressed();
            // Pending requests are cancelled and the queue is stopped. The process is then killed
            // outright rather than just finishing this activity.
            AsyncRequest.getInstance().getRequestQueue().cancelAll();
            AsyncRequest.getInstance().getRequestQueue().stop();
            Process.killProcess(Process.myPid());
        } else {
            showToast("再按一次退出三甲慧诊");
        }
        lastClickTime = System.currentTimeMillis();
    }

    /**
     * 进入首页自动登录
     */
    private void requestUserData() {
        // When a login is remembered, the stored phone and password are posted to user/appLogin
        // without a progress message. Only a successful reply with data replaces the global user
        // model; failures change nothing.
        if (global.isLogin()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("userName", global.phone());
            hashMap.put("passWord", global.password());
            params.clear();
            params.put("jsonValue", GsonUtil.toJson(hashMap));
            requestData("user/appLogin", null, new TRequestCallBack() {
                @Override
                public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                    if (success && jData != null) {
                        global.setUserModel(UserModel.parse(jData));
                    }
                }
            });
        }
    }
}
