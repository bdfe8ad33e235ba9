/*
 * Doctor's home page, with a header showing the signed-in doctor's profile and case counts, and a
 * pull-to-refresh list of case groups filtered by three tabs. Each onResume repaints the profile
 * from the global user model and reloads the list. requestFlag decides what onRefresh sends. Flag
 * 0 calls the summary endpoint, whose callback updates the counts, the tab labels and the list.
 * Flags 1 and 2 query by server state 1 or 3 and replace only the list. Both callbacks write the
 * shared groupList shown by the adapter, and pull-to-refresh is switched on and off as the app bar
 * expands and collapses.
 */
package com.torsatro.mobile.doctor;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.DoctorHomeAdapter;
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.common.listener.AppBarStateChangeListener;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.Utils;
import com.torsatro.mobile.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorHomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private TextView tv_title;
    private ImageView iv_share;
    private CircleImageView iv_doctor_icon;
    private TextView tv_doctor_name;
    private LinearLayout ll_doctor_lable;
    private TextView tv_doctor_title;
    private TextView tv_fans;
    private TextView tv_hospital;
    private TextView tv_doctor_desc;
    private TextView tv_deal_number;
    private TextView tv_all_group;
    private TextView tv_wait_group;
    private TextView tv_dog_group;
    private AppBarLayout appBarLayout;
    private DoctorHome doctorHome;
    /**
     * Shared with the adapter; each successful callback clears it and refills it.
     */
    private List<DoctorHome.Group> groupList = new ArrayList<>();
    /**
     * Index order matches the requestFlag values and the positions used by changeTextViewStatus: 0
     * all, 1 pending, 2 handled.
     */
    private TextView[] textViews;
    /**
     * In onRefresh, flag 2 is sent to the server as state 3, not 2.
     */
    private int requestFlag = 0;  // 0 全部病例，1 待处理病例，2 已处理病例
    /**
     * Set in initViewData and stays null until a user model is present; the share dialog uses it
     * as both title and text.
     */
    private String shareTitle;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentLayout(R.layout.act_doctor_home);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_title = $(R.id.tv_title);
        status_bar_padding = $(R.id.status_bar_padding);
        // The share icon reuses the search button's id, which is why onClick matches
        // R.id.iv_search for sharing.
        iv_share = $(R.id.iv_search);
        iv_share.setImageResource(R.drawable.nav_share);
        iv_share.setVisibility(View.VISIBLE);
        iv_doctor_icon = $(R.id.iv_doctor_icon);
        tv_doctor_name = $(R.id.tv_doctor_name);
        ll_doctor_lable = $(R.id.ll_doctor_lable);
        tv_doctor_title = $(R.id.tv_doctor_title);
        tv_fans = $(R.id.tv_fans);
        tv_hospital = $(R.id.tv_hospital);
        tv_doctor_desc = $(R.id.tv_doctor_desc);
        tv_deal_number = $(R.id.tv_deal_number);
        tv_all_group = $(R.id.tv_all_group);
        tv_wait_group = $(R.id.tv_wait_group);
        tv_dog_group = $(R.id.tv_dog_group);
        appBarLayout = $(R.id.appBarLayout);
        recycleView = $(R.id.recyclerView);
        textViews = new TextView[]{tv_all_group, tv_wait_group, tv_dog_group};
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        multiAdapter = new DoctorHomeAdapter(jzContext, groupList);
        recycleView.setAdapter(multiAdapter);
        refreshLayout = $(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(this);
        // Only the EXPANDED and COLLAPSED states change the setting; in between, the last setting
        // stays.
        appBarLayout.addOnOffsetChangedListener(new AppBarStateChangeListener() {
            @Override
            public void onStateChanged(AppBarLayout appBarLayout, State state, int i) {
                if (state == State.EXPANDED) {
                    refreshLayout.setEnabled(true);
                } else if (state == State.COLLAPSED) {
                    refreshLayout.setEnabled(false);
                }
            }
        });
        // Highlights the "all" tab to match the initial requestFlag of 0.
        changeTextViewStatus(0);
        registerOnClickListener(this, iv_share, tv_all_group, tv_wait_group, tv_dog_group);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Only the status bar is set up here; profile data and the list are loaded in onResume.
        initStatusBar();

    }


    protected void initStatusBar() {
        // On API 19 and above, the padding view is given status_bar_height so the content sits
        // below the status bar; below API 19 it gets zero height.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, status_bar_height));
            AppUtils.statusBarMuUiFlyMe(getActivity(), status_bar_padding);
        } else {
            status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
        }

    }

    private void initViewData() {
        if (global.getUserModel() != null) {
            // Builds the title as docName plus a fixed suffix, e.g. docName "A" gives "A医生的个人主页";
            // a null docName would print as "null".
            shareTitle = global.getUserModel().docName + "医生的个人主页";
            tv_title.setText(global.getUserModel().docName + "医生的个人主页");
            ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_doctor_icon, global.getUserModel().imageUrl, R.drawable.user_face_default);
            tv_doctor_name.setText(global.getUserModel().docName);
            // Old tags are removed first, because this method runs on every resume and would
            // otherwise add the same tags again.
            ll_doctor_lable.removeAllViews();
            String doctorLabel = global.getUserModel().dclabel;
            if (!TextUtils.isEmpty(doctorLabel)) {
                // Adds one tag per comma-separated part; String.split drops trailing empty parts,
                // so "a,b," gives two tags, while "a,,b" gives an empty middle tag.
                String[] arrays = doctorLabel.split(",");
                LinearLayout.LayoutParams params;
                for (int i = 0; i < arrays.length; i++) {
                    TextView textTag = new TextView(jzContext);
                    textTag.setText(arrays[i]);
                    textTag.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
                    textTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10.0f);
                    textTag.setBackgroundResource(R.drawable.bg_selector_white);
                    // Each tag gets 3dp of horizontal padding and a 5dp right margin that
                    // separates it from the next tag.
                    textTag.setPadding(AppUtils.dip2px(jzContext, 3f), 0, AppUtils.dip2px(jzContext, 3f), 0);
                    params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    params.rightMargin = AppUtils.dip2px(jzContext, 5f);
                    textTag.setLayoutParams(params);
                    ll_doctor_lable.addView(textTag);
                }
            }
            tv_doctor_title.setText(global.getUserModel().departmentName);
            tv_hospital.setText(global.getUserModel().hospital);
            tv_doctor_desc.setText(global.getUserModel().accomplished);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        initViewData();
        // Reloads with the current requestFlag, so returning to the page keeps the tab the user
        // chose.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        refreshLayout.showRefresh(true);
        // Flag 1 queries state 1 and flag 2 queries state 3; any other value sends no request.
        switch (requestFlag) {
            case 0:
                requestAllDoctorCase();
                break;
            case 1:
                requestCaseByStatus(1);
                break;
            case 2:
                requestCaseByStatus(3);
                break;
        }
    }

    /**
     * 病例首页,查询所有病例
     */
    private void requestAllDoctorCase() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", global.userId());
        hashMap.put("type", "1");
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // The same callback object is reused for every summary request and is marked as refreshing
        // before each send.
        requestCallBack.isRefreshing = true;
        // Passes no loading message, unlike the search screen.
        requestData("doctor/serachDocCase", null, requestCallBack);
    }

    /**
     * 病例首页,根据状态查询病例
     */
    private void requestCaseByStatus(int status) {
        HashMap<String, Object> hashMap = new HashMap<>();
        // Only page 1 with up to 30 cases is requested for a filtered tab.
        hashMap.put("pageSize", "30");
        hashMap.put("state", status + "");
        hashMap.put("type", "1");
        hashMap.put("userId", global.userId());
        hashMap.put("pageNum", "1");
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        statusRequestCallBack.isRefreshing = true;
        requestData("doctor/serachDocCaseByState", null, statusRequestCallBack);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
            if (success) {
                groupList.clear();
                doctorHome = DoctorHome.parse(jData);
                if (doctorHome != null) {
                    // Stores the unread count and the total case count on global, where other code
                    // can read them.
                    global.setDoctorNewsNum(doctorHome.newsNum);
                    global.setDoctorGroup(doctorHome.allgroup);
                    tv_fans.setText("粉丝：" + doctorHome.isLook);
                    // Counts go straight into the text, e.g. waitgroup 4 gives "您现在还有4个病历需要处理。"
                    // and "待处理病例(4个)".
                    tv_deal_number.setText("您现在还有" + doctorHome.waitgroup + "个病历需要处理。");
                    tv_all_group.setText("全部病例(" + doctorHome.allgroup + "个)");
                    tv_wait_group.setText("待处理病例(" + doctorHome.waitgroup + "个)");
                    tv_dog_group.setText("已处理病例(" + doctorHome.dogroup + "个)");
                    groupList.addAll(doctorHome.groupList);
                    multiAdapter.refreshData(groupList, false);
                }
            } else {
                showToast(msg);
            }
        }
    };
    private TRequestCallBack statusRequestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
            if (success) {
                // Replaces only the list; the counts and tab labels from the last summary reply
                // stay as they were.
                groupList.clear();
                Utils.JSonArray(jArray, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        groupList.add(DoctorHome.Group.parse(jData));
                    }
                });
                multiAdapter.refreshData(groupList, false);
            } else {
                showToast(msg);
            }
        }
    };


    /**
     * 改变三个按钮样式
     */
    private void changeTextViewStatus(int position) {
        // The tab at the given position gets the theme color and the others get the deep text
        // color; a position outside 0–2 leaves all three deep.
        if (textViews != null && textViews.length > 0) {
            for (int i = 0; i < textViews.length; i++) {
                if (i == position) {
                    textViews[i].setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
                } else {
                    textViews[i].setTextColor(ContextCompat.getColor(jzContext, R.color.text_deep));
                }
            }
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // shareTitle fills both the first and second arguments, and the last two are empty
                // strings.
                UserShareDialog userShareDialog = UserShareDialog.newInstance(shareTitle, shareTitle, "", "");
                // Casts the context to Activity to reach the platform fragment manager that the
                // dialog is shown with.
                userShareDialog.show(((Activity) jzContext).getFragmentManager(), "userShareDialog");
                break;
            case R.id.tv_all_group:
                // Each tab sets the flag, recolors the tabs and reloads; tapping the tab that is
                // already active reloads it as well.
                requestFlag = 0;
                changeTextViewStatus(0);
                onRefresh();
                break;
            case R.id.tv_wait_group:
                requestFlag = 1;
                changeTextViewStatus(1);
                onRefresh();
                break;
            case R.id.tv_dog_group:
                requestFlag = 2;
                changeTextViewStatus(2);
                onRefresh();
                break;
        }
        super.onClick(v);
    }
}
