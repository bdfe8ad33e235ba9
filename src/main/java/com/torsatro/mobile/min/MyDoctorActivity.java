/*
 * Shows the user's doctors in a vertical list with pull-to-refresh. Every load goes through
 * onRefresh, which sends the user id to one endpoint; the callback replaces doctorModels with the
 * parsed response and hands it to the adapter without paging.
 */
package com.torsatro.mobile.min;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.min.adapter.MyDoctorAdapter;
import com.torsatro.mobile.min.model.MyDoctor;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：我的医生
 */
public class MyDoctorActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Backing list for multiAdapter; cleared and refilled on each successful load.
     */
    private ArrayList<MyDoctor> doctorModels = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_doctor);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.ptr_recycleview);
        refreshLayout.setColorSchemeResources(R.color.theme_color);

        backWithTitle("我的医生");
    }

    @Override
    public void initDataAfterOnCreate() {
        multiAdapter = new MyDoctorAdapter(jzContext, doctorModels);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(multiAdapter);

        refreshLayout.setOnRefreshListener(this);
        // The first load runs right away; later loads come from the pull gesture or a regained
        // connection.
        onRefresh();
    }

    @Override
    public void netWorkAvailable() {
        // Reloads after reconnecting only when the list is still empty, so existing rows are kept.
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
        // isRefreshing is always set true here because this screen has no load-more, so every
        // successful response replaces the list.
        requestCallBack.isRefreshing = true;
        requestData("doctor/getMyDoctorInfo", null, requestCallBack);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
            if (success) {
                if (isRefreshing) {
                    doctorModels.clear();
                }
                // Unlike the paged collection screen, no page size is passed and the return value
                // is not used; all doctors arrive in one response.
                Utils.JSonArray(jArray, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        doctorModels.add(MyDoctor.parse(jData));
                    }
                });
                // false is passed for the more-data flag, so the adapter offers no further page.
                multiAdapter.refreshData(doctorModels, false);
            } else {
                showToast(msg);
            }
        }
    };
}
