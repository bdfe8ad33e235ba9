/*
 * Shows the message thread of one consultation and lets the doctor post to it. The consultation
 * arrives as a DoctorHome.Group under the "Consultation" extra in initDataAfterOnCreate, and its
 * id keys both the doctor/getTalkCase load and the doctor/saveTalkCase post. talkCaseList is the
 * one list the adapter is built on: a load clears and refills it, a successful post appends a
 * locally built entry, and each change is followed by refreshData. The thread reloads on every
 * onResume and on the 刷新 button, while the other buttons open the case record, the patient profile
 * or the comment screen with fields from the same consultation.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.TalkCaseAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.doctor.model.TalkCase;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 会诊中
 */
public class ConsultationActivity extends BaseActivity {

    /**
     * Backing list for the adapter; this same instance is cleared, refilled and appended to, then
     * handed back through refreshData after each change.
     */
    private List<TalkCase> talkCaseList = new ArrayList<>();

    private TextView tv_read, tv_person, tv_comment, tv_send_comment;
    private EditText et_content;
    /**
     * Set once from the intent extra; every request and every button case below reads its fields.
     */
    private DoctorHome.Group consultation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate, so any view lookups made from there already
        // find these views.
        setContentView(R.layout.act_consulation_ing);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // tv_right sits in the shared title bar; here it becomes a refresh button, handled in
        // onClick by reloading the thread.
        TextView tv_right = $(R.id.tv_right);
        tv_right.setText("刷新");
        tv_right.setVisibility(View.VISIBLE);

        tv_read = $(R.id.tv_read);
        tv_person = $(R.id.tv_person);
        tv_comment = $(R.id.tv_comment);
        // recycleView and multiAdapter are inherited fields, filled here and in
        // initDataAfterOnCreate.
        recycleView = $(R.id.recyclerView);
        et_content = $(R.id.et_content);
        tv_send_comment = $(R.id.tv_send_comment);

        backWithTitle("会诊中");

        // All five views route their clicks to this activity's onClick.
        registerOnClickListener(this, tv_read, tv_person, tv_comment, tv_send_comment, tv_right);
    }

    @Override
    public void initDataAfterOnCreate() {
        consultation = (DoctorHome.Group) intent.getSerializableExtra("Consultation");
        // With no consultation the list gets neither a layout manager nor an adapter.
        if (consultation != null) {
            // The comment button shows only when firstDoc equals 1; any other value, such as 0 or
            // 2, hides it.
            if (consultation.firstDoc == 1) {
                tv_comment.setVisibility(View.VISIBLE);
            } else {
                tv_comment.setVisibility(View.GONE);
            }

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(linearLayoutManager);
            // The adapter is built on talkCaseList itself, so later clears and adds on that list
            // are what it redraws.
            multiAdapter = new TalkCaseAdapter(jzContext, talkCaseList);
            recycleView.setAdapter(multiAdapter);
        }
    }

    /**
     * 加载会诊留言信息
     */
    private void requestTalkCase() {
        // The server takes the request fields as one JSON string under the jsonValue key, here
        // {"id": ...}.
        Map<String, Object> map = new HashMap<>();
        map.put("id", consultation.id);

        // params is shared across requests, so it is cleared first to drop keys left from an
        // earlier call such as a sent comment.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(map));
        requestData("doctor/getTalkCase", "加载中...", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean success) {
                // On failure or an empty body the rows already shown are left as they are.
                if (success && jData != null) {
                    // Clearing before parsing keeps a reload from duplicating rows already in the
                    // list.
                    talkCaseList.clear();
                    Utils.JSonArray(jData.optJSONArray("retData"), new JsonInterface() {
                        @Override
                        public void parse(JSONObject jData, int index) {
                            // Each object passed to parse becomes one TalkCase, appended in the
                            // order received.
                            talkCaseList.add(TalkCase.parse(jData));
                        }
                    });

                    // The adapter is refreshed also when no message came back, so the cleared
                    // rows go.
                    multiAdapter.refreshData(talkCaseList, false);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every resume, so the thread loads on first start and reloads after returning
        // from the comment, profile or record screens.
        requestTalkCase();
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_comment:
                Intent intentComment = new Intent(jzContext, ConsulationCommentActivity.class);
                intentComment.putExtra("Consultation", consultation);
                AnimUtils.toLeftAnim(jzContext, intentComment);
                break;
            case R.id.tv_person:
                Intent intentPerson = new Intent(jzContext, PersonInformationActivity.class);
                intentPerson.putExtra("userId", consultation.userId);
                AnimUtils.toLeftAnim(jzContext, intentPerson);
                break;
            case R.id.tv_read:
                // 查看病历或运动病历
                if (!TextUtils.isEmpty(consultation.heartRate) && !TextUtils.isEmpty(consultation.maxHeartRate) && !TextUtils.isEmpty(consultation.lungTime)) {
                    Intent intent = new Intent(jzContext, SportsCaseActivity.class);
                    intent.putExtra("ConsultationId", consultation.id);
                    intent.putExtra("status", consultation.state);
                    intent.putExtra("docId", consultation.writeDoc);
                    intent.putExtra("patientId", consultation.healthId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                } else {
                    Intent intent = new Intent(jzContext, ReadillnessActivity.class);
                    intent.putExtra("ConsultationId", consultation.id);
                    intent.putExtra("status", consultation.state);
                    intent.putExtra("docId", consultation.writeDoc);
                    intent.putExtra("patientId", consultation.healthId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
                break;
            case R.id.tv_right:
                // Manual reload through the same clear-and-refill path that onResume uses.
                requestTalkCase();
                break;
            case R.id.tv_send_comment:
                // 发送留言
                String content = et_content.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast("请填写评论内容");
                    // Returning here also skips the super.onClick call at the end of this method.
                    return;
                }

                Map<String, Object> map = new HashMap<>();
                // The sender is the logged-in doctor, and docAgree is always sent as the string
                // "0".
                map.put("docId", global.userId());
                map.put("id", consultation.id);
                map.put("context", content);
                map.put("docAgree", "0");

                params.clear();
                params.put("jsonValue", GsonUtil.toJson(map));
                requestData("doctor/saveTalkCase", "发送中", new TRequestRawCallBack() {
                    @Override
                    public void callback(JSONObject jData, String msg, int code, boolean success) {
                        if (success) {
                            // The input is cleared on any success, even without a body; on failure
                            // the typed text stays for another try.
                            et_content.setText("");
                            if (jData != null) {
                                JSONObject retData = jData.optJSONObject("retData");
                                if (retData != null) {
                                    // Instead of reloading, the new row is built locally: text and
                                    // time come from the server's retData, while name, image and
                                    // id come from the logged-in doctor.
                                    TalkCase talkCase = new TalkCase();
                                    talkCase.context = retData.optString("context");
                                    talkCase.createTime = retData.optString("createTime");
                                    talkCase.docName = global.getDoctorName();
                                    talkCase.imgUrl = global.getImageUrl();
                                    talkCase.userId = global.userId();
                                    talkCaseList.add(talkCase);
                                    multiAdapter.refreshData(talkCaseList, false);
                                }
                            }
                        } else {
                            showToast(msg);
                        }
                    }
                });
                break;
        }

        // Reached for every id except an empty comment, which returns early.
        super.onClick(v);
    }
}
