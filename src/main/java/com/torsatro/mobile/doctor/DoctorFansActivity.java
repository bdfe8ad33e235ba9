/*
 * Lists the users who follow the current user and lets them be followed back. Each onResume, and
 * each network recovery while the adapter is empty, calls onRefresh. onRefresh posts the user id
 * to "user/getUserToUser", and the callback replaces doctorFansList and hands it to the adapter.
 * Tapping follow on a row posts to "doctor/followDoctor" and reloads the whole list on success.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.DoctorFansAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.doctor.model.DoctorFans;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 描述：关注我的人
 */
public class DoctorFansActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * The same list object is given to the adapter and refilled in place by the callback before
     * refreshData is called.
     */
    private List<DoctorFans> doctorFansList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_fans);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.ptr_recycleview);
        //设置刷线颜色
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        backWithTitle("我的粉丝");
    }

    @Override
    public void initDataAfterOnCreate() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);


        // The adapter's follow action on a row is routed to doctorReceiveFollow.
        multiAdapter = new DoctorFansAdapter(jzContext, doctorFansList, new DoctorFansAdapter.DoctorFollowInterface() {
            @Override
            public void doctorFollow(DoctorFans doctorFans) {
                doctorReceiveFollow(doctorFans);
            }
        });
        recycleView.setAdapter(multiAdapter);

        refreshLayout.setOnRefreshListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, including the first, keeps the list current after returning
        // from other screens.
        onRefresh();
    }

    @Override
    public void netWorkAvailable() {
        // After connectivity returns, data is fetched again only when nothing is shown yet.
        if (multiAdapter.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.showRefresh(true);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", global.userId());
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // isRefreshing tells the callback to clear the list before adding rows. There is no paging
        // here, so each reply is the full list.
        requestCallBack.isRefreshing = true;
        requestData("user/getUserToUser", null, requestCallBack);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean isSuccess) {
            if (isSuccess) {
                if (isRefreshing) {
                    doctorFansList.clear();
                }
                Utils.JSonArray(jArray, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        doctorFansList.add(DoctorFans.parse(jData));
                    }
                });
                // hasMore is passed as false because this list is loaded in one request and never
                // offers load-more.
                multiAdapter.refreshData(doctorFansList, false);
            } else
                showToast(msg);
        }
    };


    /**
     * toUserId is the follower in the row and forUserId is the current user. A successful follow
     * triggers a full onRefresh so the row's state is reloaded.
     */
    private void doctorReceiveFollow(DoctorFans doctorFans) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("toUserId", doctorFans.userId);
        hashMap.put("forUserId", global.userId());
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("doctor/followDoctor", "接受中...", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean isSuccess) {
                if (isSuccess) {
                    onRefresh();
                } else
                    showToast(msg);
            }
        });
    }

}
