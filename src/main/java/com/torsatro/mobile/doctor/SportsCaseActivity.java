/*
 * Shows the detail of one exercise-test consultation. It queries the same interrogation endpoint
 * as ReadillnessActivity with the consultation id taken from the launching intent. The parsed
 * Readillness fills patient health data and the test readings taken from its disease part
 * (tv_VO2max, tv_HRat, tv_HRmax, tv_CPXtime and the remark). It also fills the symptom line, a
 * question-and-answer summary and a horizontal inspection list. The title-bar button picks a
 * waiting dialog or the result screen from the status extra.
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

public class SportsCaseActivity extends BaseActivity {

    private TextView tv_name,
            tv_sex,
            tv_age,
            tv_city_name,// 地址
            tv_weight,// 体重
            tv_height,// 身高
            tv_pressure_min,// 血压范围
            tv_pressure_max,// 血压范围
            tv_symptom,//症状
            tv_symptom_desc,
            tv_VO2max,
            tv_HRat,
            tv_HRmax,
            tv_CPXtime,
            tv_remark;
    private RecyclerView recyclerView;
    private Readillness readillness;
    private InspectionDataAdapter inspectionDataAdapter;
    /**
     * This list is both the adapter's backing list and the target of each parsed response's
     * inspection items.
     */
    private List<Readillness.DiseaseList> diseaseLists = new ArrayList<>();
    private String consultationId;
    /**
     * Read from the "status" extra with a default of 0. Only onClick uses it, to pick a dialog or
     * open the result screen.
     */
    private int status;
    /**
     * Kept only to be forwarded to the result screen.
     */
    private String docId, patientId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout must be in place before super.onCreate, since the views bound with $ come
        // from act_sport_case.
        setContentView(R.layout.act_sport_case);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // The title-bar text acts as the button to the consultation result.
        // registerOnClickListener routes its taps to onClick.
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

        tv_VO2max = $(R.id.tv_VO2max);
        tv_HRat = $(R.id.tv_HRat);
        tv_HRmax = $(R.id.tv_HRmax);
        tv_CPXtime = $(R.id.tv_CPXtime);

        tv_symptom = $(R.id.tv_symptom);
        tv_symptom_desc = $(R.id.tv_symptom_desc);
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

        // An empty or missing id ends setup here: no layout manager, no adapter and no request, so
        // inspectionDataAdapter remains null.
        if (!TextUtils.isEmpty(consultationId)) {
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            recyclerView.setLayoutManager(linearLayoutManager);

            inspectionDataAdapter = new InspectionDataAdapter(jzContext, diseaseLists);
            recyclerView.setAdapter(inspectionDataAdapter);
        } else {
            return;
        }


        // Sent as {"id": consultationId}, serialized by GsonUtil into the jsonValue parameter
        // after earlier params are cleared.
        Map<String, Object> map = new HashMap<>();
        map.put("id", consultationId);

        params.clear();
        params.put("jsonValue", GsonUtil.toJson(map));
        requestData("symptom/symptonInterrogation", "加载中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                if (success) {
                    // On success the reply is parsed and the views are filled at once. On failure
                    // only the server message is shown as a toast.
                    readillness = Readillness.parse(jData);
                    initViewData();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    private void initViewData() {
        // A null record skips the whole fill, including the inspection list. A missing health,
        // disease or symptom part skips only its own fields.
        if (null != readillness) {
            Readillness.Health health = readillness.health;
            if (null != health) {
                tv_name.setText(health.name);
                // Only a sex code of 2 gives 女; every other code gives 男.
                tv_sex.setText(health.sex == 2 ? "女" : "男");
                tv_age.setText(health.birth);
                tv_city_name.setText(health.city);
                tv_weight.setText(health.weight);
                tv_height.setText(health.height);

                // sbp goes to the minimum field and dbp to the maximum field, as assigned here.
                tv_pressure_min.setText(health.sbp);
                tv_pressure_max.setText(health.dbp);
            }

            Readillness.Disease disease = readillness.disease;
            if (null != disease) {
                // The disease part here supplies exercise-test values: oxygen, heartRate,
                // maxHeartRate and lungTime fill the four test fields in that order.
                tv_VO2max.setText(disease.oxygen);
                tv_HRat.setText(disease.heartRate);
                tv_HRmax.setText(disease.maxHeartRate);
                tv_CPXtime.setText(disease.lungTime);
                tv_remark.setText(disease.remark);
            }

            Readillness.Symptom symptom = readillness.symptom;
            if (null != symptom) {
                tv_symptom.setText(symptom.sname + " 伴随 " + symptom.bssym); // 症状
            }

            // Each non-null answer adds "question: answer" and CRLF. With one answer of quesName Q
            // and answer A, the text is "Q: A\r\n". No answers gives an empty string.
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

            // The inspection items are appended and the adapter is refreshed with the same list it
            // was built on.
            diseaseLists.addAll(readillness.diseaseLists);
            inspectionDataAdapter.refreshData(diseaseLists, false);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_right:
                // 0 shows the pending-request dialog, 1 or 2 show the in-progress dialog, and 3 or
                // 4 open the result screen. Other values fall to the base handler.
                switch (status) {
                    case 0:
                        // The single-button dialog cannot be closed by an outside touch, and its
                        // empty callback means confirming has no further effect.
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
                        // The local intent shadows the inherited intent field. The status is
                        // forwarded under "Status", not the "status" key this screen reads.
                        Intent intent = new Intent(jzContext, ConsultationResultActivity.class);
                        intent.putExtra("ConsultationId", consultationId);
                        intent.putExtra("Status", status);
                        intent.putExtra("docId", docId);
                        intent.putExtra("patientId", patientId);

                        // The result screen is started through AnimUtils.toLeftAnim, which
                        // receives the prepared intent.
                        AnimUtils.toLeftAnim(jzContext, intent);
                        super.onClick(v);
                        break;
                    default:
                        // Statuses outside 0 to 4 show nothing and pass the click to the base
                        // class only.
                        super.onClick(v);
                }
                break;
            default:
                super.onClick(v);
        }
    }
}
