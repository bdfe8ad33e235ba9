/*
 * Shows one medical case fetched by the "caseId" intent extra. When caseId is present, a
 * horizontal list for inspection items is set up and requestCase posts the id. On success it
 * parses a CommonCaseDetail and copies its fields into the text views. The comma-separated
 * inspectionDateUrl is split into dataList, which the adapter also holds.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.CaseDataAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.CommonCaseDetail;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：病例详情
 */

public class CommonCaseDetailActivity extends BaseActivity{
    private TextView tv_casename;
    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_city_name;
    private TextView tv_weight;
    private TextView tv_height;
    private TextView tv_pressure_min;
    private TextView tv_pressure_max;
    private TextView tv_medical_history;
    private TextView tv_parents_history;
    private TextView tv_hospital_name;
    private TextView tv_symptom_description;
    private TextView tv_follow_description;
    private TextView tv_used_drugs;
    private TextView tv_consultation;
    private TextView tv_remark;

    private String caseId;
    /**
     * Items split from inspectionDateUrl. The adapter receives this same list instance.
     */
    private List<String> dataList = new ArrayList<>();

    private CommonCaseDetail caseDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_case_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_casename = $(R.id.tv_casename);
        tv_name = $(R.id.tv_name);
        tv_sex = $(R.id.tv_sex);
        tv_age = $(R.id.tv_age);
        tv_city_name = $(R.id.tv_city_name);
        tv_weight = $(R.id.tv_weight);
        tv_height = $(R.id.tv_height);
        tv_pressure_min = $(R.id.tv_pressure_min);
        tv_pressure_max = $(R.id.tv_pressure_max);
        tv_medical_history = $(R.id.tv_medical_history);
        tv_parents_history = $(R.id.tv_parents_history);
        tv_hospital_name = $(R.id.tv_hospital_name);
        tv_symptom_description = $(R.id.tv_symptom_description);
        tv_follow_description = $(R.id.tv_follow_description);
        tv_used_drugs = $(R.id.tv_used_drugs);
        recycleView = $(R.id.recyclerView);
        tv_consultation = $(R.id.tv_consultation);
        tv_remark = $(R.id.tv_remark);
        backWithTitle("病例详情");

        // Nested scrolling is turned off for the list of inspection items.
        recycleView.setNestedScrollingEnabled(false);
    }

    @Override
    public void initDataAfterOnCreate() {
        caseId = intent.getStringExtra("caseId");
        // With an empty or missing caseId, no layout manager or adapter is set and nothing is
        // requested, so the screen stays blank.
        if(!TextUtils.isEmpty(caseId)) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recycleView.setLayoutManager(linearLayoutManager);
            multiAdapter = new CaseDataAdapter(jzContext, dataList);
            recycleView.setAdapter(multiAdapter);

            requestCase();
        }
    }

    private void requestCase(){
        Map<String,Object> hashMap = new HashMap<>();
        hashMap.put("caseId",caseId);
        // The request always sends type "1" together with the case id.
        hashMap.put("type","1");
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("comconCase/serachCase", "加载中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                if (success) {
                    // A success with null jData leaves caseDetail null and the screen unchanged.
                    if(jData != null){
                        caseDetail = CommonCaseDetail.parse(jData);
                        initViewData();
                    }
                }else{
                    showToast(msg);
                }
            }
        });
    }

    private void initViewData(){
        if(caseDetail != null){
            tv_casename.setText(caseDetail.caseName);
            tv_name.setText(caseDetail.name);
            // Only sex == 2 shows "女". Any other value, including an unset one, shows "男".
            tv_sex.setText(caseDetail.sex == 2 ? "女" : "男");
            tv_age.setText(caseDetail.age);
            tv_city_name.setText(caseDetail.city);
            tv_weight.setText(caseDetail.weight);
            tv_height.setText(caseDetail.height);
            tv_pressure_min.setText(caseDetail.sbp);
            tv_pressure_max.setText(caseDetail.dbp);
            tv_medical_history.setText(caseDetail.pastMedicalHistory);
            tv_parents_history.setText(caseDetail.parentMedicalHistory);
            tv_hospital_name.setText(caseDetail.hospitalLevel);
            tv_symptom_description.setText(caseDetail.sysptionDescription);
            tv_follow_description.setText(caseDetail.concomitantSysptiomDescription);
            tv_used_drugs.setText(caseDetail.usedDrugs);
            tv_consultation.setText(caseDetail.graceQuestion);
            tv_remark.setText(caseDetail.remark);
            if(!TextUtils.isEmpty(caseDetail.inspectionDateUrl)){
                // split drops trailing empty strings: "a.jpg,b.jpg" gives 2 items, "a.jpg," gives
                // 1, and ",," gives 0.
                String[] datas = caseDetail.inspectionDateUrl.split(",");
                // dataList is not cleared first. requestCase runs only once, from
                // initDataAfterOnCreate, so the list is filled once per screen.
                dataList.addAll(Arrays.asList(datas));
                // This guard matters for values made only of commas, which split into zero items
                // and leave the adapter untouched.
                if (dataList.size() > 0) {
                    multiAdapter.refreshData(dataList, false);
                }
            }
        }
    }
}
