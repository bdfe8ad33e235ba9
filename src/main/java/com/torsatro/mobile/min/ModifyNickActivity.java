/*
 * Lets the user edit their nickname, prefilled from the cached user name. Saving sends the new
 * name to the server and, only after it succeeds, updates the cached name and leaves the screen; a
 * failure shows the server message and keeps the user here.
 */
package com.torsatro.mobile.min;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * Description：修改昵称
 */
public class ModifyNickActivity extends BaseActivity {
    private EditText et_content;
    private ImageView iv_close;
    private TextView tv_right;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_modify_nick);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_content = $(R.id.et_content);
        iv_close = $(R.id.iv_close);

        tv_right = $(R.id.tv_right);
        tv_right.setVisibility(View.VISIBLE);
        tv_right.setText("保存");
        backWithTitle("修改昵称");
        registerOnClickListener(this, tv_right, iv_close);
    }

    @Override
    public void initDataAfterOnCreate() {
        // The prefill comes from the locally cached name, not from a server request.
        et_content.setText(global.getUserName());
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_close:
                // The close icon only clears the field; nothing is sent.
                et_content.setText("");
                break;

            case R.id.tv_right:
                // Declared final so the callback below can read the submitted value.
                final String nickName = et_content.getText().toString();
                // TextUtils.isEmpty rejects only null or zero-length text, so a name made of
                // spaces passes this check.
                if (TextUtils.isEmpty(nickName)) {
                    showToast("请输入用户昵称");
                    return;
                }

                // With no user model the click returns quietly, and super.onClick is skipped for
                // this case.
                if (global.getUserModel() != null) {
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("userId", global.userId());
                    hashMap.put("name", nickName);
                    hashMap.put("type", "1");

                    params.clear();
                    params.put("jsonValue", GsonUtil.toJson(hashMap));
                    requestData("user/appUpdateUserName", "修改昵称中...", new TRequestRawCallBack() {
                        @Override
                        public void callback(JSONObject jData, String msg, int code, boolean success) {
                            if (success) {
                                // The cached name changes only on success, so a failed request
                                // leaves the old name in place.
                                global.setUserName(nickName);
                                AnimUtils.toRightAnim(jzContext);
                            } else {
                                showToast(msg);
                            }
                        }
                    });
                } else {
                    return;
                }
                break;
        }

        super.onClick(v);
    }
}
