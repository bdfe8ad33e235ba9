/*
 * Lists LiangBiao items either by a code, for LiangBiaoSource 1, or by a user id, for any other
 * source; an absent extra counts as 3. The source chosen in initDataAfterOnCreate also decides
 * which key requestGauges sends, and it is passed to the adapter. Replies from
 * question/serachLiangbiaoList replace liangBiaoList and refresh the adapter.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.LiangBiaoAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.LiangBiao;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


public class LiangBiaoActivity extends BaseActivity {

    private List<LiangBiao> liangBiaoList = new ArrayList<>();
    private int liangBiaoSource;
    private String userId;
    private String code;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_gauges);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initViewAfterOnCreate() {
        recycleView = $(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        backWithTitle("量表");
    }
    @Override
    public void initDataAfterOnCreate() {
        // With no extra the source is 3, the same value PersonInformationActivity passes, so both
        // take the userId branch.
        liangBiaoSource = intent.getIntExtra("LiangBiaoSource",3);
        if(liangBiaoSource == 1){
            code = intent.getStringExtra("code");
            // A missing key returns before any adapter is set, leaving the screen empty and
            // sending nothing. In source 1, userId stays null and reaches the adapter as null.
            if(TextUtils.isEmpty(code)) return;
        }else{
            userId = intent.getStringExtra("userId");
            if(TextUtils.isEmpty(userId)) return;
        }
        multiAdapter = new LiangBiaoAdapter(jzContext,liangBiaoList,userId,liangBiaoSource);
        recycleView.setAdapter(multiAdapter);
        requestGauges();
    }

    private void requestGauges() {

        HashMap<String, Object> hashMap = new HashMap<>();
        // Exactly one key is sent: code for source 1, userId otherwise. For example, source 3 with
        // userId "42" sends only userId.
        if(liangBiaoSource == 1){
            hashMap.put("code", code);
        }else {
            hashMap.put("userId", userId);
        }

        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("question/serachLiangbiaoList", "加载中...", new TRequestCallBack() {
            // Inside this callback, code names the int parameter, which hides the code field.
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                if(success){
                    // Cleared first so a repeated load replaces rather than doubles the entries;
                    // refreshData gets false because no paging parameters are sent.
                    liangBiaoList.clear();
                    Utils.JSonArray(jArray, new JsonInterface() {
                        @Override
                        public void parse(JSONObject jData, int index) {
                            liangBiaoList.add(LiangBiao.parse(jData));
                        }
                    });
                    multiAdapter.refreshData(liangBiaoList,false);
                }else {
                    showToast(msg);
                }
            }
        });

    }

}
