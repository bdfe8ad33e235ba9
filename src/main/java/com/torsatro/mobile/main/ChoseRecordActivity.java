/*
 * Lets the user pick one of their health records as the patient, then moves on to the common
 * symptom screen with the patient and doctor ids. The list is fetched for the current user on
 * every resume, so records added on the new-record screen appear on return. Rows report a pick or
 * a delete through the adapter listener. A pick is kept in choseHealthCase and is required before
 * commit. A delete sends a request, drops the pick if it was that record, and then reloads the
 * list.
 */
package com.torsatro.mobile.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.HealthCase;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.min.adapter.ChoseRecordAdapter;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 选择档案
 */
public class ChoseRecordActivity extends BaseActivity {

    private RelativeLayout rl_add_record;
    private TextView tv_commit;

    private String doctorId;
    /**
     * The same list instance is handed to the adapter and refilled in place on each load.
     */
    private List<HealthCase> healthCases = new ArrayList<>();
    /**
     * Set by the adapter when a row is checked; it is null until then and is reset when that
     * record is deleted.
     */
    private HealthCase choseHealthCase;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_chose_record);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // recycleView and multiAdapter are fields of the base class, filled here and in
        // initDataAfterOnCreate.
        recycleView = $(R.id.recycleview);
        rl_add_record = $(R.id.rl_add_record);
        tv_commit = $(R.id.tv_commit);

        backWithTitle("选择患者信息");
        registerOnClickListener(this, rl_add_record, tv_commit);
    }

    @Override
    public void initDataAfterOnCreate() {
        // doctorId is only carried through to the symptom screen on commit.
        doctorId = intent.getStringExtra("doctorId");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        multiAdapter = new ChoseRecordAdapter(jzContext, healthCases, new ChoseRecordAdapter.ChoseRecordListener() {
            @Override
            public void checkRecord(HealthCase healthCase) {
                choseHealthCase = healthCase;
            }

            @Override
            public void deleteRecord(HealthCase healthCase) {
                deleteRecordRequest(healthCase);
            }
        });
        recycleView.setAdapter(multiAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume, including the first, picks up records created on the
        // add-record screen.
        requestHealthRecord();
    }

    /**
     * 加载健康档案
     */
    private void requestHealthRecord() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", global.userId());
        // params is shared by this screen's requests and is cleared first, so no key from a delete
        // request is sent with it.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("symptom/serHealthList", "加载中...", requestRawCallBack);
    }

    private TRequestRawCallBack requestRawCallBack = new TRequestRawCallBack() {
        @Override
        public void callback(JSONObject jData, String msg, int code, boolean success) {
            if (success) {
                // Old rows are dropped before parsing, so a reload replaces the list rather than
                // appending to it; each element of retData becomes one HealthCase.
                healthCases.clear();
                JSONArray retData = jData.optJSONArray("retData");
                Utils.JSonArray(retData, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        healthCases.add(HealthCase.parse(jData));
                    }
                });
                multiAdapter.refreshData(healthCases, false);
            } else {
                showToast(msg);
            }
        }
    };

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_add_record: // 新建健康档案
                AnimUtils.toLeftAnim(jzContext, AddRecordActivity.class);
                break;
            case R.id.tv_commit: // 提交
                // Commit is blocked until a row has been picked. The choice is kept as the object
                // from the list, and only its id is passed on.
                if (choseHealthCase == null) {
                    showToast("请选择患者信息");
                    return;
                }
                Intent intent = new Intent(jzContext, CommonSymptomActivity.class);
                intent.putExtra("patientId", choseHealthCase.id);
                intent.putExtra("doctorId", doctorId);
                AnimUtils.toLeftAnim(jzContext, intent);
                break;
            default:
                break;
        }
        super.onClick(view);
    }


    /**
     * 删除健康档案
     */
    private void deleteRecordRequest(final HealthCase healthCase) {
        // A null record is ignored and sends no request.
        if (healthCase != null) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("id", healthCase.id);
            params.clear();
            params.put("jsonValue", GsonUtil.toJson(hashMap));
            requestData("symptom/delHealth", "删除中...", new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code, boolean success) {
                    if (success) {
                        // The deleted record can no longer be the chosen patient.
                        if (choseHealthCase != null && choseHealthCase.id.equals(healthCase.id)) {
                            choseHealthCase = null;
                        }
                        // The list is reloaded from the server rather than edited locally, so it
                        // matches the server's state after the delete.
                        requestHealthRecord();
                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }
}
