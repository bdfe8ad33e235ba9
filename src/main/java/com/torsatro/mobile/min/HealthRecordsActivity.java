/*
 * Shows the user's health records in a vertical list and lets the user open, delete or add
 * records. The list is fetched on every onResume, and each successful fetch replaces
 * healthRecordses before the adapter is refreshed. Opening a row first fetches that record's
 * detail, then starts the common or sports editor with the parsed record as an Intent extra. A
 * successful delete triggers a fresh fetch of the whole list instead of removing the row locally.
 */
package com.torsatro.mobile.min;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.MedicalRecordDialog;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.AddCommonMedicalActivity;
import com.torsatro.mobile.main.AddSportsMedicalActivity;
import com.torsatro.mobile.min.adapter.HealthRecordsAdapter;
import com.torsatro.mobile.min.model.CommonRecords;
import com.torsatro.mobile.min.model.HealthRecords;
import com.torsatro.mobile.min.model.SportRecords;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：健康档案
 */
public class HealthRecordsActivity extends BaseActivity {
    private RelativeLayout rl_add_record;
    /**
     * Backing list handed to the adapter; it is cleared and refilled on each successful list
     * fetch, so it holds only the latest server result.
     */
    private List<HealthRecords> healthRecordses = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate runs, so it is already in place for whatever the
        // base class does there.
        setContentView(R.layout.act_health_records);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        recycleView = $(R.id.ptr_recycleview);
        recycleView.setNestedScrollingEnabled(false);
        rl_add_record = $(R.id.rl_add_record);

        backWithTitle("健康档案");
        // Only rl_add_record is wired here; row taps reach this activity through the adapter's
        // HealthRecordInterface instead.
        registerOnClickListener(this, rl_add_record);
    }

    @Override
    public void initDataAfterOnCreate() {
        // The adapter reports row actions through this interface: a detail tap leads to
        // requestHealthRecordsDetail and a delete leads to deleteCommonRecords.
        multiAdapter = new HealthRecordsAdapter(jzContext, healthRecordses, false, new HealthRecordsAdapter.HealthRecordInterface() {
            @Override
            public void healthRecordDetail(HealthRecords healthRecords) {
                requestHealthRecordsDetail(healthRecords);
            }

            @Override
            public void deleteHealthRecord(HealthRecords healthRecords) {
                deleteCommonRecords(healthRecords);
            }
        });

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        recycleView.setAdapter(multiAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading on every resume means records added or edited on screens started from here
        // show up once the user comes back.
        requestHealthRecord();
    }

    /**
     * 查询所有个人记录
     */
    private void requestHealthRecord() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", global.userId());

        // params is shared by all requests in this activity, so it is cleared first to keep keys
        // from an earlier request out of this one.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("comconCase/serachAllCase", "加载中...", requestRawCallBack);
    }

    /**
     * 查询个人档案详情
     *
     * @param healthRecords 类型
     */
    private void requestHealthRecordsDetail(final HealthRecords healthRecords) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("caseId", healthRecords.caseId);
        hashMap.put("type", healthRecords.type);

        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("comconCase/serachCase", "请求中...", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean success) {
                if (success) {
                    // Type 1 opens the common-record editor; every other type value falls through
                    // to the sports editor.
                    if (healthRecords.type == 1) {
                        if (jData != null) {
                            // The record is parsed from the retData object and passed whole as an
                            // extra under the key commonRecords.
                            CommonRecords commonRecords = CommonRecords.parse(jData.optJSONObject("retData"));
                            Intent intent = new Intent(jzContext, AddCommonMedicalActivity.class);
                            intent.putExtra("commonRecords", commonRecords);
                            AnimUtils.toLeftAnim(jzContext, intent);
                        }
                    } else {
                        if (jData != null) {
                            SportRecords sportRecords = SportRecords.parse(jData.optJSONObject("retData"));
                            Intent intent = new Intent(jzContext, AddSportsMedicalActivity.class);
                            intent.putExtra("sportRecords", sportRecords);
                            AnimUtils.toLeftAnim(jzContext, intent);
                        }
                    }
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * 删除个人记录
     *
     * @param healthRecords 类型
     */
    private void deleteCommonRecords(HealthRecords healthRecords) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("caseId", healthRecords.caseId);
        hashMap.put("type", healthRecords.type);

        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("comconCase/delCase", "删除中...", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean success) {
                if (success) {
                    // After a successful delete the full list is fetched again, so the screen
                    // shows the server's state.
                    requestHealthRecord();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Created as a field initializer, so it already exists when onResume first calls
     * requestHealthRecord.
     */
    private TRequestRawCallBack requestRawCallBack = new TRequestRawCallBack() {
        @Override
        public void callback(JSONObject jData, String msg, int code, boolean success) {
            if (success) {
                // Clearing before parsing keeps a reload from appending duplicates of rows already
                // shown.
                healthRecordses.clear();
                JSONArray retData = jData.optJSONArray("retData");
                Utils.JSonArray(retData, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        healthRecordses.add(HealthRecords.parse(jData));
                    }
                });
                // All records come back in one response, so false is passed for the more-data flag
                // and no paging happens.
                multiAdapter.refreshData(healthRecordses, false);
            } else {
                showToast(msg);
            }
        }
    };


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_add_record:
                MedicalRecordDialog medicalRecordDialog = new MedicalRecordDialog();
                medicalRecordDialog.show(getFragmentManager(), "medicalRecordDialog");
                break;
        }
        super.onClick(v);
    }
}
