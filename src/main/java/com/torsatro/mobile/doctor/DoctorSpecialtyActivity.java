/*
 * Edits the doctor's specialty text. The field is prefilled from the cached user model; saving
 * posts the text to the server, copies it into that model and closes the screen. Empty text is
 * refused with a toast, and nothing is sent when no user model is cached.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

public class DoctorSpecialtyActivity extends BaseActivity{
    private EditText et_special;
    private TextView tv_btn_save;
    private UserModel userModel;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_special);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_special = $(R.id.et_special);
        tv_btn_save = $(R.id.tv_btn_save);

        registerOnClickListener(this,tv_btn_save);
        backWithTitle("擅长");
    }

    @Override
    public void initDataAfterOnCreate() {
        // The model is kept in a field so the success callback can write the saved text back into
        // it.
        userModel = global.getUserModel();
        if (userModel != null){
            et_special.setText(userModel.accomplished);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_btn_save:
                final String special = et_special.getText().toString();
                if (TextUtils.isEmpty(special)) {
                    showToast("请输入擅长");
                    return;
                }
                if (userModel != null) {
                    // Request body: userId, the specialty text under "name", and type "2",
                    // serialized into one JSON string under jsonValue. params is cleared first so
                    // fields from an earlier request are not sent along.
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("userId", global.userId());
                    hashMap.put("name", special);
                    hashMap.put("type", "2");
                    params.clear();
                    params.put("jsonValue", GsonUtil.toJson(hashMap));
                    requestData("user/appUpdateUserName", "修改擅长...", new TRequestRawCallBack() {
                        @Override
                        public void callback(JSONObject jData, String msg, int code, boolean success) {
                            if (success){
                                if (userModel != null) {
                                    // Only after the server reports success is the local model
                                    // updated and the screen closed with a slide-right transition;
                                    // on failure the user stays with the typed text and sees the
                                    // server message.
                                    userModel.accomplished = special;
                                }
                                AnimUtils.toRightAnim(jzContext);
                            }else {
                                showToast(msg);
                            }
                        }
                    });
                    break;
                }
                // With no cached user model the click ends here, skipping both the request and the
                // base onClick.
                return;
        }
        super.onClick(v);
    }
}
