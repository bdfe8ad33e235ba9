/*
 * Collects and submits a doctor's consultation result for the DoctorHome.Group passed in the
 * "Consultation" extra. The help button asks the server for a hint and shows it in
 * DoctorHelpDialog, or opens DoctorHelpActivity when the hint is empty. The add button opens
 * DoctorFriendActivity for a result, and the doctors chosen there are appended to doctorFriends,
 * which the adapter's follow callback can shrink again. Submitting checks that a result was
 * entered, then posts it with the chosen doctors' ids joined by commas, the free-text comment and
 * the consultation's ids.
 */
package com.torsatro.mobile.doctor;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.ChoseDoctorAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.DoctorHelpDialog;
import com.torsatro.mobile.doctor.model.DoctorFriend;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 类描述：填写会诊结果
 */

public class ConsulationCommentActivity extends BaseActivity{
    /**
     * Request code for opening DoctorFriendActivity, matched again in onActivityResult.
     */
    public static final int CHOSE_DOCTOR_CODE = 0x1000;

    /**
     * Read from the intent in initDataAfterOnCreate. The help and submit handlers dereference it,
     * so the "Consultation" extra must be present before those buttons are used.
     */
    private DoctorHome.Group consultation;

    private TextView tv_doctor_help;
    private EditText et_result;
    private ImageView iv_add;
    private EditText et_comment;
    private TextView tv_commit;
    /**
     * Shared with the adapter: onActivityResult appends to it, and doctorFollow removes from it.
     */
    private List<DoctorFriend> doctorFriends = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_consulation_comment);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_doctor_help = $(R.id.tv_doctor_help);
        et_result = $(R.id.et_result);
        iv_add = $(R.id.iv_add);
        et_comment = $(R.id.et_comment);
        recycleView = $(R.id.recyclerView);
        tv_commit = $(R.id.tv_commit);
        registerOnClickListener(this,tv_doctor_help,iv_add,tv_commit);
        backWithTitle("填写会诊结果");
    }

    @Override
    public void initDataAfterOnCreate() {
        consultation = (DoctorHome.Group) intent.getSerializableExtra("Consultation");
        recycleView.setNestedScrollingEnabled(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        multiAdapter = new ChoseDoctorAdapter(jzContext,doctorFriends,false,false,new ChoseDoctorAdapter.DoctorFollowInterface() {
            @Override
            public void doctorFollow(DoctorFriend doctorFriend) {
                // A doctor is removed and the list redrawn only when it is present. Otherwise
                // nothing changes.
                if(doctorFriends.size()>0 && doctorFriends.contains(doctorFriend)){
                    doctorFriends.remove(doctorFriend);
                    multiAdapter.refreshData(doctorFriends,false);
                }
            }
            @Override
            public void choseAddDoctor(DoctorFriend doctorFriend) {

            }

            @Override
            public void choseDeleteDoctor(DoctorFriend doctorFriend) {

            }
        });
        recycleView.setAdapter(multiAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_doctor_help: //医生帮助
                Map<String, Object> map = new HashMap<>();
                // The hint is requested by the consultation's symptom and disease ids.
                map.put("symId", consultation.symId);
                map.put("diseaseId", consultation.diseaseId);

                params.clear();
                params.put("jsonValue", GsonUtil.toJson(map));
                requestData("symptom/getUserPom", "加载中...", new TRequestCallBack() {
                    @Override
                    public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                        if (success) {
                            String result = jData.optString("result");
                            // A non-empty hint opens in a dialog. commitAllowingStateLoss adds it
                            // without throwing if the activity state has already been saved. An
                            // empty hint opens DoctorHelpActivity instead.
                            if(!TextUtils.isEmpty(result)){
                                DoctorHelpDialog doctorHelpDialog = DoctorHelpDialog.newInstance(result);
                                FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                                fragmentTransaction.add(doctorHelpDialog, "doctorHelpDialog");
                                fragmentTransaction.commitAllowingStateLoss();
                            }else {
                                AnimUtils.toLeftAnim(jzContext, DoctorHelpActivity.class);
                            }
                        } else {
                            showToast(msg);
                        }
                    }
                });
                break;
            case R.id.iv_add://选择医生
                Intent intent = new Intent(jzContext, DoctorFriendActivity.class);
                // The flag is sent to DoctorFriendActivity, and its reply arrives under
                // CHOSE_DOCTOR_CODE.
                intent.putExtra("isAddComment",true);
                AnimUtils.toLeftAnimForResult(jzContext, intent, CHOSE_DOCTOR_CODE);
                break;
            case R.id.tv_commit: //提交会诊结果
                String result = et_result.getText().toString();
                // An empty result stops here with a toast. The return also skips super.onClick.
                if (TextUtils.isEmpty(result)) {
                    showToast("请填写会诊结果");
                    return;
                }
                Map<String,Object> hashMap = new HashMap<>();
                hashMap.put("result",result);
                hashMap.put("id",consultation.id);
                // Joins the userIds with commas and no trailing comma: ids 11, 12 and 13 give
                // "11,12,13". An empty list sends "".
                if(doctorFriends.size()>0){
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i = 0; i < doctorFriends.size();i++){
                        DoctorFriend doctorFriend = doctorFriends.get(i);
                        if(i == doctorFriends.size() -1){
                            stringBuffer.append(doctorFriend.userId);
                        }else{
                            stringBuffer.append(doctorFriend.userId);
                            stringBuffer.append(",");
                        }
                    }
                    hashMap.put("tjInDoc",stringBuffer.toString());
                }else{
                    hashMap.put("tjInDoc","");
                }
                // The comment text is sent as it is, even when it is empty.
                hashMap.put("tjOutDoc",et_comment.getText().toString());
                hashMap.put("userId",consultation.userId);
                params.clear();
                params.put("jsonValue",GsonUtil.toJson(hashMap));

                requestData("doctor/upResultCase", "提交中...", new TRequestRawCallBack() {
                    @Override
                    public void callback(JSONObject jData, String msg, int code, boolean success) {
                        if (success) {
                            showToast("您的问诊结果提交成功");
                            // After a successful submit, the screen closes through
                            // toRightForResult, with null passed as data.
                            AnimUtils.toRightForResult(jzContext,null);
                        }else {
                            showToast(msg);
                        }
                    }
                });
                break;
        }
        super.onClick(v);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK replies with this screen's request code are handled. The super call runs
        // in every case.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == CHOSE_DOCTOR_CODE){
                ArrayList<DoctorFriend> doctorFriendList = data.getParcelableArrayListExtra("ChoseDoctorList");
                // New picks are appended to the doctors already chosen, with no check for repeats.
                doctorFriends.addAll(doctorFriendList);
                if(doctorFriends.size()>0){
                    multiAdapter.refreshData(doctorFriends,false);
                }

            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
