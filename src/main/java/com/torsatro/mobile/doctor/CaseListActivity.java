/*
 * Lists the health records of the user whose id arrives in the intent. The list is fetched again
 * on every onResume. The callback clears and refills healthCases, which the adapter also holds,
 * and then refreshes the adapter. The add-record entry is visible only when isFromMin is true, and
 * it opens AddRecordActivity.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.HealthCase;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.AddRecordActivity;
import com.torsatro.mobile.min.adapter.HealthCaseAdapter;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：档案列表
 */

public class CaseListActivity extends BaseActivity{
    private RelativeLayout rl_add_record;

    /**
     * Read from the "isFromMin" extra, defaulting to false. It sets whether the add-record row is
     * visible and is also passed to the adapter.
     */
    private boolean isFromMin;
    private String userId;

    /**
     * The same list instance is given to the adapter, and the request callback rebuilds it in
     * place.
     */
    private List<HealthCase> healthCases = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_health_case);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        rl_add_record = $(R.id.rl_add_record);
        recycleView = $(R.id.ptr_recycleview);
        backWithTitle("我的档案");
        registerOnClickListener(this,rl_add_record);
    }

    @Override
    public void initDataAfterOnCreate() {
        // The extras are read here, before the first onResume request, so userId is set when
        // requestHealthRecord runs.
        isFromMin = intent.getBooleanExtra("isFromMin",false);
        userId = intent.getStringExtra("userId");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        multiAdapter = new HealthCaseAdapter(jzContext,healthCases,isFromMin);
        recycleView.setAdapter(multiAdapter);
        rl_add_record.setVisibility(isFromMin ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Requesting on every resume means the list refreshes after returning from
        // AddRecordActivity, not only on first display.
        requestHealthRecord();
    }

    private void requestHealthRecord(){
        Map<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId",userId);

        // params is shared with the base class, so it is cleared so that no key from an earlier
        // request is sent along.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("symptom/serHealthList","加载中...",requestRawCallBack);
    }
    private TRequestRawCallBack requestRawCallBack = new TRequestRawCallBack() {
        @Override
        public void callback(JSONObject jData, String msg, int code, boolean success) {
            if (success) {
                // The list is cleared before parsing so that repeated resumes replace the rows
                // instead of appending duplicates.
                healthCases.clear();
                JSONArray retData = jData.optJSONArray("retData");
                Utils.JSonArray(retData, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        healthCases.add(HealthCase.parse(jData));
                    }
                });
                // The adapter is refreshed also when no case came back, so the cleared rows go.
                multiAdapter.refreshData(healthCases,false);
            }else{
                showToast(msg);
            }
        }
    };
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_add_record:
                // The only click handled here opens AddRecordActivity. Other views go to the base
                // handler below.
                AnimUtils.toLeftAnim(jzContext, AddRecordActivity.class);
                break;
        }
        super.onClick(v);
    }
}
