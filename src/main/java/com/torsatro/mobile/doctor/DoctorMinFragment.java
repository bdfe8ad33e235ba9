/*
 * Doctor's "mine" tab: a header with avatar, name and consultation and article counts, above rows
 * that open the doctor's own screens. onResume refreshes the header from the global login state on
 * every resume and clears it when logged out. onClick routes each row. Settings and about open for
 * anyone; the other rows send a logged-out user to LoginActivity with a fade instead of opening
 * the target screen.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.main.DoctorArticleActivity;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.min.MySettingActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.ImageLoader;

public class DoctorMinFragment extends BaseFragment{

    private TextView tv_title,tv_number, tv_user_name;
    private ImageView iv_my_icon;
    private RelativeLayout rl_my_data, rl_my_wenjuan,rl_my_article,
                           rl_doctor_follow, rl_doctor_friend,rl_my_set, rl_withdrawdeposit,rl_about;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_doctor_min);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_title = $(R.id.tv_title);
        // status_bar_padding is an inherited field; it is looked up here so initStatusBar can size
        // it.
        status_bar_padding = $(R.id.status_bar_padding);
        iv_my_icon = $(R.id.iv_my_icon);
        tv_user_name = $(R.id.tv_user_name);
        tv_number = $(R.id.tv_number);
        rl_my_data = $(R.id.rl_my_data);
        rl_my_article = $(R.id.rl_my_article);
        rl_my_wenjuan = $(R.id.rl_my_wenjuan);
        rl_doctor_follow = $(R.id.rl_doctor_follow);
        rl_doctor_friend = $(R.id.rl_doctor_friend);
        rl_my_set = $(R.id.rl_my_set);
        rl_withdrawdeposit = $(R.id.rl_withdrawdeposit);
        rl_about = $(R.id.rl_about);

        tv_title.setText("我的");
        registerOnClickListener(this, rl_my_data, rl_my_wenjuan,rl_my_article,
                                rl_doctor_follow, rl_doctor_friend,rl_my_set, rl_withdrawdeposit,rl_about);
    }

    @Override
    public void initDataAfterOnCreate() {
        initStatusBar();
    }

    /**
     * From KitKat on, the padding view takes the height in status_bar_height and is passed to
     * AppUtils.statusBarMuUiFlyMe. On older versions it collapses to zero height. LinearLayout
     * params are used, so its parent is expected to be a LinearLayout.
     */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,status_bar_height));
            AppUtils.statusBarMuUiFlyMe(getActivity(), status_bar_padding);
        } else {
            status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        if(global.isLogin()){
            // Counts are read from global on each resume; for example, 2 groups and 5 articles
            // read as "会诊2个  文章5个".
            tv_number.setText("会诊" + global.getDoctorGroup() + "个  文章" + global.getDoctorNewsNum() + "个");
            UserModel userModel = global.getUserModel();
            // With no cached user model, the phone number stands in for the name and the avatar
            // keeps whatever it showed before.
            if(userModel != null){
                ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext,iv_my_icon, userModel.imageUrl, R.drawable.user_face_default);
                tv_user_name.setText(userModel.docName);
            }else {
                tv_user_name.setText(global.phone());
            }
        }else {
            // When logged out, the header is reset so a previous user's name, avatar and counts do
            // not stay on screen.
            tv_number.setText("");
            iv_my_icon.setImageResource(R.drawable.user_face_default);
            tv_user_name.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_my_data:
                // This login guard repeats on every row except settings and about; its return also
                // skips super.onClick.
                if(!global.isLogin()){
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }
                AnimUtils.toLeftAnim(jzContext, DoctorPersonActivity.class);
                break;
            case R.id.rl_my_wenjuan:
                //调研问卷
                if(!global.isLogin()){
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }
                Intent intentQuestion = new Intent(jzContext, InvestQuestionActivity.class);
                // The questionnaire screen receives the user id and isDoctor set to true.
                intentQuestion.putExtra("userId", global.userId());
                intentQuestion.putExtra("isDoctor", true);
                AnimUtils.toLeftAnim(jzContext, intentQuestion);
                break;
            case R.id.rl_my_article:
                //我的文章
                if(!global.isLogin()){
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }
                Intent intent = new Intent(jzContext, DoctorArticleActivity.class);
                // docId is the logged-in user's id; docName is null when no user model is cached.
                intent.putExtra("docId", global.userId());
                UserModel articleUser = global.getUserModel();
                intent.putExtra("docName", articleUser != null ? articleUser.docName : null);
                AnimUtils.toLeftAnim(jzContext, intent);
                break;
            case R.id.rl_doctor_follow:
                //我的关注
                if(!global.isLogin()){
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }
                AnimUtils.toLeftAnim(jzContext, DoctorFansActivity.class);
                break;
            case R.id.rl_doctor_friend:
                //我的好友
                if(!global.isLogin()){
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }
                AnimUtils.toLeftAnim(jzContext, DoctorFriendActivity.class);
                break;
            case R.id.rl_my_set:
                //设置
                AnimUtils.toLeftAnim(jzContext, MySettingActivity.class);
                break;
            case R.id.rl_withdrawdeposit:
                //提现管理
                if(!global.isLogin()){
                    AnimUtils.toFadeIn(jzContext, LoginActivity.class);
                    return;
                }
                AnimUtils.toLeftAnim(jzContext, PresentManageActivity.class);
                break;
            case R.id.rl_about:
                //关于
                AnimUtils.showWebView(jzContext,"关于我们","http://www.clinic.example/about.html");
                break;
        }
        super.onClick(v);
    }
}
