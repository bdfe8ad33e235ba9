/*
 * Shows the signed-in user's avatar and name and routes taps on the profile rows.
 * initViewAfterOnCreate binds the rows and makes this fragment their click listener.
 * initDataAfterOnCreate sizes the status-bar spacer. onResume reloads the avatar and name from the
 * shared global login state each time the tab comes back. onClick sends each row to its screen
 * through AnimUtils, and rows that carry user data check global.isLogin() first.
 */
package com.torsatro.mobile.main;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.doctor.CaseListActivity;
import com.torsatro.mobile.doctor.InvestQuestionActivity;
import com.torsatro.mobile.doctor.LiangBiaoActivity;
import com.torsatro.mobile.min.ConsultationActivity;
import com.torsatro.mobile.min.MyCollectionActivity;
import com.torsatro.mobile.min.MyDoctorActivity;
import com.torsatro.mobile.min.MySettingActivity;
import com.torsatro.mobile.min.PersonInformationActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.ImageLoader;

/**
 * Profile tab. Rows that need a user send logged-out users to LoginActivity instead of their
 * screen; settings, recommend, about and feedback open without a login.
 */
public class MinFragment extends BaseFragment implements View.OnClickListener {
    private TextView tv_title;
    private RelativeLayout rl_person_information;
    private RelativeLayout rl_my_doctor;
    private RelativeLayout rl_consultation_result;
    private RelativeLayout rl_health_records;
    private RelativeLayout rl_my_collection;
    private RelativeLayout rl_my_wenjuan;
    private RelativeLayout rl_my_liangbiao;
    private RelativeLayout rl_about;
    private RelativeLayout rl_my_set;
    private RelativeLayout rl_my_recommend;
    private RelativeLayout rl_feedback;

    private ImageView iv_my_icon;
    private ImageView iv_my_edit;
    private TextView tv_user_name;
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // The layout id is set before super.onCreate is called, so it is already in place when
        // BaseFragment's onCreate runs.
        setContentLayout(R.layout.frag_min);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_title = $(R.id.tv_title);
        // status_bar_padding and status_bar_height are not declared in this class; they come from
        // BaseFragment, and initStatusBar sizes this view.
        status_bar_padding = $(R.id.status_bar_padding);

        rl_person_information = $(R.id.rl_person_information);
        iv_my_icon = $(R.id.iv_my_icon);
        iv_my_edit = $(R.id.iv_my_edit);
        tv_user_name = $(R.id.tv_user_name);

        rl_consultation_result = $(R.id.rl_consultation_result);
        rl_health_records = $(R.id.rl_health_records);
        rl_my_doctor = $(R.id.rl_my_doctor);
        rl_my_collection = $(R.id.rl_my_collection);
        rl_my_liangbiao = $(R.id.rl_my_liangbiao);
        rl_my_wenjuan = $(R.id.rl_my_wenjuan);

        rl_my_set = $(R.id.rl_my_set);
        rl_my_recommend = $(R.id.rl_my_recommend);
        rl_feedback = $(R.id.rl_feedback);
        rl_about = $(R.id.rl_about);

        tv_title.setText("我的");

        // Twelve views share this fragment as listener, and a view left out here never reaches
        // onClick. rl_person_information and iv_my_edit both lead to the same case.
        registerOnClickListener(this, rl_person_information, iv_my_edit, rl_consultation_result,
                rl_health_records, rl_my_doctor, rl_my_collection, rl_my_liangbiao, rl_my_wenjuan, rl_my_set,
                rl_my_recommend, rl_feedback, rl_about);
    }

    @Override
    public void initDataAfterOnCreate() {
        // initStatusBar writes to status_bar_padding, so that view must already be bound by
        // initViewAfterOnCreate.
        initStatusBar();
    }

    protected void initStatusBar() {
        // From API 19 the padding view is given the status bar height so content starts below the
        // bar. Below 19 it collapses to 0 so no empty strip shows.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, status_bar_height));
            AppUtils.statusBarMuUiFlyMe(getActivity(), status_bar_padding);
        } else {
            status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
    }

    @Override
    public void onResume() {
        // The refresh runs on every resume rather than once, so a login, logout or profile edit
        // made on another screen shows when the user comes back to this tab.
        super.onResume();
        if(global.isLogin()) {
            ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext,
                    iv_my_icon, global.getImageUrl(), R.drawable.user_face_default);
            // The name falls back to the phone number when the user name is null or empty, since
            // TextUtils.isEmpty treats both alike.
            if(!TextUtils.isEmpty(global.getUserName())) {
                tv_user_name.setText(global.getUserName());
            }else {
                tv_user_name.setText(global.phone());
            }
        }else {
            // When logged out, the default face and a blank name replace whatever a previous
            // session left in these views.
            iv_my_icon.setImageResource(R.drawable.user_face_default);
            tv_user_name.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        // Logged-out branches return before super.onClick(v), so the base handler is reached only
        // by taps that open their target, by rows needing no login, and by unknown ids through
        // default.
        switch (v.getId()) {
            case R.id.rl_person_information:
            case R.id.iv_my_edit://个人资料
                if(!global.isLogin()){
                    // Login opens with a fade (toFadeIn) while target screens slide in with
                    // toLeftAnim.
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }else {
                    AnimUtils.toLeftAnim(jzContext, PersonInformationActivity.class);
                }
                break;
            case R.id.rl_about://关于我们
                // About opens an in-app web view of a fixed page under the given title, with no
                // login check.
                AnimUtils.showWebView(jzContext, "关于我们", "http://www.clinic.example/about.html");
                break;
            case R.id.rl_consultation_result://会诊结果
                if(!global.isLogin()){
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }else {
                    AnimUtils.toLeftAnim(jzContext, ConsultationActivity.class);
                }
                break;
            case R.id.rl_feedback://反馈
                // Feedback is handed to the feedback library's own activity, with no login check.
                FeedbackAPI.openFeedbackActivity();
                break;
            case R.id.rl_health_records://健康档案
                if(!global.isLogin()){
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }else {
                    // CaseListActivity receives isFromMin set to true and the logged-in user id
                    // from the global state.
                    Intent intent = new Intent(jzContext, CaseListActivity.class);
                    intent.putExtra("isFromMin", true);
                    intent.putExtra("userId", global.userId());
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
                break;

            case R.id.rl_my_collection://我的收藏
                if(!global.isLogin()){//判断有木有登录
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }else {
                    AnimUtils.toLeftAnim(jzContext, MyCollectionActivity.class);
                }
                break;
            case R.id.rl_my_doctor://我的医生
                if(!global.isLogin()){//判断有木有登录
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }else {
                    AnimUtils.toLeftAnim(jzContext, MyDoctorActivity.class);
                }
                break;
            case R.id.rl_my_liangbiao://我的量表
                if(!global.isLogin()){//判断有木有登录
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }else {
                    Intent intentGauges = new Intent(jzContext, LiangBiaoActivity.class);
                    intentGauges.putExtra("userId", global.userId());
                    // LiangBiaoSource is a fixed 2 from this entry point, while the questionnaire
                    // row below passes only userId.
                    intentGauges.putExtra("LiangBiaoSource", 2);
                    AnimUtils.toLeftAnim(jzContext, intentGauges);
                }
                break;
            case R.id.rl_my_set://打开设置
                AnimUtils.toLeftAnim(jzContext, MySettingActivity.class);
                break;
            case R.id.rl_my_recommend://推荐给好友
                // Empty link and icon: the share sheet offers the app's home page.
                UserShareDialog.newInstance(getString(R.string.app_name), getString(R.string.app_name), "", "")
                        .show(getActivity().getFragmentManager(), "userShareDialog");
                break;
            case R.id.rl_my_wenjuan://我的问卷
                if(!global.isLogin()){//判断有木有登录
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }else {
                    Intent intentQuestion = new Intent(jzContext, InvestQuestionActivity.class);
                    intentQuestion.putExtra("userId", global.userId());
                    AnimUtils.toLeftAnim(jzContext, intentQuestion);
                }
                break;
            default:
                break;
        }
        super.onClick(v);
    }
}
