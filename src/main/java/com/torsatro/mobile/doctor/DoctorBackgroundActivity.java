/*
 * Lets a doctor edit three background texts, prefilled from the cached user model, and save them
 * together. Save checks the fields in order and stops at the first empty one with a toast, so at
 * most one message shows per tap. A filled form goes to doctor/updateDoctorDn as one JSON string.
 * On success the cached model takes the values echoed back by the server, not the typed text, and
 * the screen calls AnimUtils.toRightAnim.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生--背景资料
 */
public class DoctorBackgroundActivity extends BaseActivity {

    private UserModel userModel;

    private EditText et_introduce, et_fruit, et_message;
    private TextView tv_btn_save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_background);
        // The layout is set before the base onCreate, so view lookups made from there find these
        // views.
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_introduce = $(R.id.et_introduce);
        et_fruit = $(R.id.et_fruit);
        et_message = $(R.id.et_message);
        tv_btn_save = $(R.id.tv_btn_save);

        registerOnClickListener(this, tv_btn_save);

        backWithTitle("背景资料");
    }

    @Override
    public void initDataAfterOnCreate() {
        // With no cached model the fields start empty, and a save still sends the request but
        // updates nothing locally.
        userModel = global.getUserModel();
        if (userModel != null) {
            et_introduce.setText(userModel.medicalBackground);
            et_fruit.setText(userModel.academicResearch);
            et_message.setText(userModel.doctorWrote);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_save:
                // 医生背景信息--更新

                // 医学背景介绍
                String introduce = et_introduce.getText().toString();
                if (TextUtils.isEmpty(introduce)) {
                    showToast("请输入医学背景介绍");
                    // break leaves the switch, so a failed check also skips the super.onClick call
                    // in default.
                    break;
                }

                // 学术研究成果
                String fruit = et_fruit.getText().toString();
                if (TextUtils.isEmpty(fruit)) {
                    showToast("请输入学术研究成果");
                    break;
                }

                // 医生自己的寄语
                String message = et_message.getText().toString();
                if (TextUtils.isEmpty(message)) {
                    showToast("请输入医生寄语");
                    break;
                }

                // Keys mirror the model's field names, e.g. {"userId":...,
                // "medicalBackground":..., ...}, and the map is sent as a JSON string under
                // jsonValue.
                Map<String, Object> map = new HashMap<>();
                map.put("userId", global.userId());
                map.put("medicalBackground", introduce);
                map.put("academicResearch", fruit);
                map.put("doctorWrote", message);
                // params is shared across requests, so stale keys are cleared before the new one
                // is added.
                params.clear();
                params.put("jsonValue", GsonUtil.toJson(map));
                requestData("doctor/updateDoctorDn", "提交中", new TRequestCallBack() {
                    @Override
                    public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                        if (success) {
                            if (userModel != null) {
                                // Values come from jData, the server's response, so the model
                                // holds what the server returned rather than the text in the
                                // fields.
                                userModel.medicalBackground = jData.optString("medicalBackground");
                                userModel.academicResearch = jData.optString("academicResearch");
                                userModel.doctorWrote = jData.optString("doctorWrote");
                            }

                            AnimUtils.toRightAnim(jzContext);
                        } else {
                            showToast(msg);
                        }
                    }
                });
                // falls through
            default:
                super.onClick(v);
                break;
        }
    }
}
