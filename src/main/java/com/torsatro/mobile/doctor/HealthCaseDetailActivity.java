/*
 * Shows one health case record. initViewAfterOnCreate binds the text views and sets the title.
 * initDataAfterOnCreate reads the caseId extra and, when it is non-empty, posts it to
 * symptom/serHealthById. A successful reply is parsed into healthCaseDetail and initViewData
 * copies its fields into the views; a failed one only shows the server message as a toast. The
 * relationship label is not taken from the reply but looked up in the global base info by the
 * record's patients value.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.HealthCaseDetail;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;


public class HealthCaseDetailActivity extends BaseActivity{

    private TextView tv_name;
    private TextView tv_sex;
    private TextView tv_age;
    private TextView tv_city_name;
    private TextView tv_weight;
    private TextView tv_height;
    private TextView tv_pressure_min;
    private TextView tv_pressure_max;
    private TextView tv_parents_history;
    private TextView tv_medical_history;
    private TextView tv_relationship;
    private TextView tv_phone;
    private HealthCaseDetail healthCaseDetail;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already attached whatever the base
        // class does in its own onCreate.
        setContentView(R.layout.act_health_case_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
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
        tv_relationship = $(R.id.tv_relationship);
        tv_phone = $(R.id.tv_phone);
        backWithTitle("病历详情");
    }

    @Override
    public void initDataAfterOnCreate() {
        String caseId = intent.getStringExtra("caseId");
        // An absent or empty caseId sends no request, and the views keep their layout text.
        if(!TextUtils.isEmpty(caseId)) requestCaseDetail(caseId);
    }

    private void requestCaseDetail(String caseId) {

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("id", caseId);
        // params is an inherited map shared by this activity's requests; clearing it first keeps
        // keys from an earlier request out of this one, which then carries only jsonValue, the map
        // above as a GsonUtil JSON string.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("symptom/serHealthById", "加载中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                if(success){
                    healthCaseDetail = HealthCaseDetail.parse(jData);
                    initViewData();
                }else {
                    showToast(msg);
                }
            }
        });
    }

    private void initViewData() {

        // When healthCaseDetail is null, no view is touched.
        if(healthCaseDetail != null){

            tv_name.setText(healthCaseDetail.name);
            // Sex code 2 shows the female label; every other value, including 0 or an unknown
            // code, shows the male label.
            tv_sex.setText(healthCaseDetail.sex == 2 ? "女" : "男");
            tv_age.setText(healthCaseDetail.birth);
            tv_city_name.setText(healthCaseDetail.city);
            tv_weight.setText(healthCaseDetail.weight);
            tv_height.setText(healthCaseDetail.height);
            tv_pressure_min.setText(healthCaseDetail.sbp);
            tv_pressure_max.setText(healthCaseDetail.dbp);
            tv_medical_history.setText(healthCaseDetail.pastHistory);
            tv_parents_history.setText(healthCaseDetail.parentsHistory);

            // The loop does not stop at a match, so if several relations share the patient's id
            // the last one's name wins. With no base info, an empty list or no match, the
            // relationship view keeps its previous text.
            if(global.getBaseInfo() != null && global.getBaseInfo().relationList.size() > 0){
                for (int i = 0; i < global.getBaseInfo().relationList.size(); i++) {
                    BaseInfo.Relation relation = global.getBaseInfo().relationList.get(i);
                    if(relation != null && relation.baseId.equals(healthCaseDetail.patients)){
                        tv_relationship.setText(relation.name);
                    }
                }
            }

            tv_phone.setText(healthCaseDetail.phone);
        }
    }
}
