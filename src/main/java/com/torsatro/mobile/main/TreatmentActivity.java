/*
 * Shows a pull-to-refresh list of Treatment entries loaded from doctor/findHome for the current
 * user, and lets the user pick a search category and open SearchActivity with it. onRefresh marks
 * the shared callback as refreshing and sends the request. The callback clears the list on a
 * refresh, parses each retData element with Treatment.parse and hands the list to the adapter.
 * refreshLayout, recycleView, multiAdapter and params are not declared here; the first three are
 * assigned in the two init methods before use.
 */
package com.torsatro.mobile.main;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.TreatmentAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.HorizontalDividerItemDecoration;
import com.torsatro.mobile.enums.ErrorViewType;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.model.Treatment;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;
import com.torsatro.mobile.view.CustomPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TreatmentActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private TextView tv_category;
    private ImageView iv_back;
    private TextView tv_search;
    private List<Treatment> treatmentList = new ArrayList<>();
    /**
     * Category label chosen in the popup and passed to SearchActivity as SearchType. It stays null
     * until the user picks a category.
     */
    private String choseType;

    /**
     * One callback instance is reused for every load, so its isRefreshing flag decides whether the
     * old rows are cleared before the new ones are appended.
     */
    private TRequestRawCallBack requestRawCallBack = new TRequestRawCallBack() {
        @Override
        public void callback(JSONObject jData, String msg, int code, boolean success) {
            if (success) {
                if (isRefreshing) {
                    treatmentList.clear();
                }
                // Each element of the retData array is parsed and appended in order. The adapter
                // then receives the full list together with the callback's hasMore value.
                Utils.JSonArray(jData.optJSONArray("retData"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        treatmentList.add(Treatment.parse(jData));
                    }
                });
                multiAdapter.refreshData(treatmentList, hasMore);
            } else {
                // On failure the existing rows stay in treatmentList, and the adapter's empty view
                // is set to the load-failure state.
                multiAdapter.setEmptyView(ErrorViewType.LOAD_FAIL);
                showToast(msg);
            }
        }
    };

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentView(R.layout.frag_treatment);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        iv_back = $(R.id.iv_back);
        tv_category = $(R.id.tv_category);
        tv_search = $(R.id.tv_search);
        // refreshLayout and recycleView are assigned here so initDataAfterOnCreate can configure
        // them.
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.ptr_recycleview);
        registerOnClickListener(this, iv_back, tv_category, tv_search);
    }

    @Override
    public void initDataAfterOnCreate() {
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        multiAdapter = new TreatmentAdapter(jzContext, treatmentList);
        // A transparent divider sized by divide_line leaves a gap between rows without drawing a
        // line.
        recycleView.addItemDecoration(new HorizontalDividerItemDecoration.Builder(jzContext).color(Color.TRANSPARENT).sizeResId
                (R.dimen.divide_line).build());
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(multiAdapter);
        refreshLayout.setOnRefreshListener(this);

        // The first load starts as soon as the list is set up.
        onRefresh();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                AnimUtils.toRightAnim(jzContext);
                break;
            case R.id.tv_category:
                // The category popup opens at offset (20, -20) from tv_category. Each of its three
                // options sets choseType and the label to the same text, then closes the popup.
                View typeView = LayoutInflater.from(jzContext).inflate(R.layout.treatment_categoty_change, null);
                final CustomPopWindow.PopupWindowBuilder popupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(jzContext);
                final CustomPopWindow customPopWindow = popupWindowBuilder.setView(typeView)
                        .setOutsideTouchable(true)
                        .create().showAsDropDown(tv_category, 20, -20);
                TextView tv_default = typeView.findViewById(R.id.tv_default);
                TextView tv_doctor = typeView.findViewById(R.id.tv_doctor);
                TextView tv_hospital = typeView.findViewById(R.id.tv_hospital);
                tv_default.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        choseType = "默认";
                        tv_category.setText("默认");
                        customPopWindow.dismiss();
                    }
                });
                tv_doctor.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        choseType = "医生";
                        tv_category.setText("医生");
                        customPopWindow.dismiss();
                    }
                });
                tv_hospital.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        choseType = "医院";
                        tv_category.setText("医院");
                        customPopWindow.dismiss();
                    }
                });
                break;
            case R.id.tv_search:
                Intent intent = new Intent(jzContext, SearchActivity.class);
                intent.putExtra("SearchType", choseType);
                AnimUtils.toLeftAnim(jzContext, intent);
                break;
        }
        super.onClick(v);
    }

    /**
     * 网络连接成功后刷新数据
     */
    @Override
    public void netWorkAvailable() {
        // Reloads only while the adapter holds no data, so rows already on screen are not
        // refetched when the connection returns.
        if (multiAdapter.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // The refresh spinner is shown explicitly because onRefresh is also called directly from
        // initDataAfterOnCreate and netWorkAvailable, not only by a pull gesture.
        refreshLayout.showRefresh(true);
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("userId", global.userId());
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // The flag is set before the request so the callback replaces the list rather than
        // appending to it.
        requestRawCallBack.isRefreshing = true;
        requestData("doctor/findHome", null, requestRawCallBack);
    }
}
