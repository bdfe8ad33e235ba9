/*
 * Loads one consultation's interrogation record and fills a detail screen with it: patient health
 * data, disease details, the main symptom with its accompanying symptoms, a question-and-answer
 * summary and a horizontal list of inspection items. initDataAfterOnCreate reads the consultation
 * id, status, doctor id and patient id from the launching intent, sets up the inspection list and
 * posts the id to the interrogation endpoint. The callback parses the reply into a Readillness and
 * hands it to initViewData. The title-bar button either shows a waiting dialog or opens the result
 * screen, depending on the status value.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.InspectionDataAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.CustomDialog;
import com.torsatro.mobile.doctor.model.Readillness;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.CallBackInterface;
import com.torsatro.mobile.min.ConsultationResultActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReadillnessActivity extends BaseActivity {
    private TextView tv_name,
            tv_sex,
            tv_age,
            tv_city_name,// 地址
            tv_weight,// 体重
            tv_height,// 身高
            tv_pressure_min,// 血压范围
            tv_pressure_max,// 血压范围
            tv_symptom,//症状
            tv_symptom_desc,// 症状描述

            tv_medical_history,
            tv_parents_history,
            tv_hospital_name,
            tv_used_drugs,
            tv_describe,
            tv_remark;

    private RecyclerView recyclerView;
    private Readillness readillness;
    private InspectionDataAdapter inspectionDataAdapter;
    /**
     * Shared with inspectionDataAdapter. The parsed inspection items are appended here and the
     * adapter is refreshed with this same list.
     */
    private List<Readillness.DiseaseList> diseaseLists = new ArrayList<>();
    /**
     * These values are copied from intent extras and passed on unchanged when the result screen is
     * opened. status defaults to 0 when its extra is missing, which selects the first waiting
     * dialog.
     */
    private String consultationId;
    private int status;
    private String docId, patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so the views looked up with $ belong to
        // act_readinless.
        setContentView(R.layout.act_readinless);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // The right-hand title text is the entry point to the consultation result.
        // registerOnClickListener routes its clicks to onClick below.
        TextView tv_right = $(R.id.tv_right);
        tv_right.setText("会诊结果");
        tv_right.setVisibility(View.VISIBLE);

        tv_name = $(R.id.tv_name);
        tv_sex = $(R.id.tv_sex);
        tv_age = $(R.id.tv_age);
        tv_city_name = $(R.id.tv_city_name);
        tv_weight = $(R.id.tv_weight);
        tv_height = $(R.id.tv_height);
        tv_pressure_min = $(R.id.tv_pressure_min);
        tv_pressure_max = $(R.id.tv_pressure_max);
        tv_symptom = $(R.id.tv_symptom);
        tv_symptom_desc = $(R.id.tv_symptom_desc);

        tv_medical_history = $(R.id.tv_medical_history);
        tv_parents_history = $(R.id.tv_parents_history);

        tv_hospital_name = $(R.id.tv_hospital_name);
        tv_used_drugs = $(R.id.tv_used_drugs);
        tv_describe = $(R.id.tv_describe);
        recyclerView = $(R.id.recyclerView);
        tv_remark = $(R.id.tv_remark);


        backWithTitle("会诊详情");

        registerOnClickListener(this, tv_right);
    }

    @Override
    public void initDataAfterOnCreate() {
        consultationId = intent.getStringExtra("ConsultationId");
        status = intent.getIntExtra("status", 0);
        docId = intent.getStringExtra("docId");
        patientId = intent.getStringExtra("patientId");

        // Without a consultation id the method returns before the adapter is created or any
        // request is sent. In that case inspectionDataAdapter stays null and the screen shows only
        // its layout.
        if (!TextUtils.isEmpty(consultationId)) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            inspectionDataAdapter = new InspectionDataAdapter(jzContext, diseaseLists);
            recyclerView.setAdapter(inspectionDataAdapter);
        } else {
            return;
        }

        // The request body is a JSON object with the single key id, serialized to a string and
        // sent as the jsonValue parameter.
        Map<String, Object> map = new HashMap<>();
        map.put("id", consultationId);

        params.clear();
        params.put("jsonValue", GsonUtil.toJson(map));
        requestData("symptom/symptonInterrogation", "加载中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                if (success) {
                    // The parsed record is kept in a field so initViewData can read it. If parse
                    // yields null, initViewData does nothing.
                    readillness = Readillness.parse(jData);
                    initViewData();
                } else {
                    showToast(msg);
                }
            }
        });

    }

    private void initViewData() {
        // Each section is filled only when its part of the record is present. For example, a reply
        // without a disease object leaves the hospital, drug, description and remark fields as the
        // layout defines them.
        if (null != readillness) {
            Readillness.Health health = readillness.health;
            if (null != health) {
                tv_name.setText(health.name);
                // A sex code of 2 shows 女. Any other value, including 0, shows 男.
                tv_sex.setText(health.sex == 2 ? "女" : "男");
                // The birth value is shown as given in the age field; no age is computed here.
                tv_age.setText(health.birth);
                tv_city_name.setText(health.city);
                tv_weight.setText(health.weight);
                tv_height.setText(health.height);

                // The minimum field receives sbp and the maximum field receives dbp, exactly as
                // the record names them.
                tv_pressure_min.setText(health.sbp);
                tv_pressure_max.setText(health.dbp);
                tv_medical_history.setText(health.pastHistory);
                tv_parents_history.setText(health.parentsHistory);
            }

            Readillness.Disease disease = readillness.disease;
            if (null != disease) {
                tv_hospital_name.setText(disease.hospitalGrade);
                tv_used_drugs.setText(disease.useDrugs);
                tv_describe.setText(disease.illness);
                tv_remark.setText(disease.remark);
            }

            Readillness.Symptom symptom = readillness.symptom;
            if (null != symptom) {
                // The symptom line joins the main symptom name and the accompanying symptoms with
                // 伴随. A null part appears as the text "null" through string concatenation.
                tv_symptom.setText(symptom.sname + " 伴随 " + symptom.bssym); // 症状
            }

            // Builds one line per non-null answer in the form "question: answer" followed by CRLF.
            // For example, two answers give "Q1: A1\r\nQ2: A2\r\n". An empty or missing list
            // leaves the field empty.
            List<Readillness.Answer> answerList = readillness.answers;
            StringBuffer stringBuffer = new StringBuffer();
            if (null != answerList && answerList.size() > 0) {
                for (int i = 0; i < answerList.size(); i++) {
                    Readillness.Answer answer = answerList.get(i);
                    if (null != answer) {
                        stringBuffer.append(answer.quesName).append(": "); //问题
                        stringBuffer.append(answer.answer).append("\r\n");  //答案
                    }
                }
            }
            tv_symptom_desc.setText(stringBuffer.toString());

            // The items are appended, not substituted, so the adapter's list grows with each call.
            diseaseLists.addAll(readillness.diseaseLists);
            inspectionDataAdapter.refreshData(diseaseLists, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // 0 shows the pending-request dialog and 1 or 2 show the in-progress dialog. 3 or
                // 4 open the result screen, and any other value only reaches the base handler.
                switch (status) {
                    case 0:
                        // The dialog has one confirm button and cannot be dismissed by touching
                        // outside it. Its callback is empty, so confirming only closes it.
                        new CustomDialog.Builder(jzContext)
                                .setMessage("会诊状态\r\n您的会诊请求正在等待医生处理！")
                                .setConfirmText("确定")
                                .setSingleBtn(true)
                                .touchOutSideCancel(false)
                                .callBack(new CallBackInterface() {
                                    @Override
                                    public void callback(boolean result) {

                                    }
                                }).createDialog().show();
                        // Every branch still hands the click to the base class after its own work.
                        super.onClick(v);
                        break;
                    case 1:
                    case 2:
                        new CustomDialog.Builder(jzContext)
                                .setMessage("会诊状态\r\n医生正在为你会诊，请耐心等待会诊结果！")
                                .setConfirmText("确定")
                                .setSingleBtn(true)
                                .touchOutSideCancel(false)
                                .callBack(new CallBackInterface() {
                                    @Override
                                    public void callback(boolean result) {

                                    }
                                }).createDialog().show();
                        super.onClick(v);
                        break;
                    case 3:
                    case 4:
                        // The result screen gets the status under the key "Status", while this
                        // screen reads it under "status".
                        Intent intent = new Intent(jzContext, ConsultationResultActivity.class);
                        intent.putExtra("ConsultationId", consultationId);
                        intent.putExtra("Status", status);
                        intent.putExtra("docId", docId);
                        intent.putExtra("patientId", patientId);

                        // AnimUtils.toLeftAnim receives the prepared intent and is the call that
                        // opens the result screen.
                        AnimUtils.toLeftAnim(jzContext, intent);
                        super.onClick(v);
                        break;
                    default:
                        super.onClick(v);
                }
                break;
            default:
                super.onClick(v);
        }
    }
}
