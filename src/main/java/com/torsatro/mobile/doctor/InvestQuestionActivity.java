/*
 * Lists questionnaires for one user. The userId, isDoctor and DoctorWenJuan extras decide how the
 * adapter is built and which type is requested. question/serachWenJuanList then fills wenJuanList
 * and the adapter is refreshed. Without a userId no adapter is attached and nothing is requested.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.WenJuanAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.WenJuan;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;


public class InvestQuestionActivity extends BaseActivity{

    private List<WenJuan> wenJuanList = new ArrayList<>();
    private String userId;
    private boolean isDoctor;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_invest_question);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        recycleView = $(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        backWithTitle("问卷");
    }

    @Override
    public void initDataAfterOnCreate() {
        userId = intent.getStringExtra("userId");
        isDoctor = intent.getBooleanExtra("isDoctor",false);
        // Only the adapter reads this flag; the request depends on isDoctor alone.
        // PersonInformationActivity sets DoctorWenJuan to true but never sets isDoctor, so that
        // path requests type "1".
        boolean doctorWenJuan = intent.getBooleanExtra("DoctorWenJuan", false);

        if (!TextUtils.isEmpty(userId)){
            multiAdapter = new WenJuanAdapter(jzContext,wenJuanList,userId,isDoctor,doctorWenJuan);
            recycleView.setAdapter(multiAdapter);
            requestInvestQuestion();
        }
    }

    private void requestInvestQuestion() {

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", userId);
        // type is "2" when the caller marked the viewer as a doctor and "1" otherwise, which
        // includes an absent isDoctor extra.
        if(isDoctor){
            hashMap.put("type", "2");
        }else {
            hashMap.put("type", "1");
        }
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("question/serachWenJuanList", "加载中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                if(success){
                    // Clearing before the refill keeps a repeated load from doubling the entries.
                    wenJuanList.clear();
                    Utils.JSonArray(jArray, new JsonInterface() {
                        @Override
                        public void parse(JSONObject jData, int index) {
                            wenJuanList.add(WenJuan.parse(jData));
                        }
                    });
                    // false goes where InviteDoctorActivity passes its more-pages flag; this
                    // request sends no paging parameters.
                    multiAdapter.refreshData(wenJuanList,false);
                }else {
                    showToast(msg);
                }
            }
        });
    }
}
