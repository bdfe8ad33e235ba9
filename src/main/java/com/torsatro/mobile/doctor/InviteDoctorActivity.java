/*
 * Lets the user pick consultation doctors from a paged, department-filtered list of their doctors
 * and send the picks as invitations for one consultation case. onRefresh and onLoadMore post the
 * same query to doctor/getMyDoctorInfo. They differ only in page number and in the isRefreshing
 * flag on the shared requestCallBack, which fills the list and advances current_page. The adapter
 * reports ticks and unticks into choseDoctorList. The invite button joins those ids, posts them
 * with the Consultation extra's id, and opens ConsultationActivity on success.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.DoctorFriendAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.doctor.model.DoctorFriend;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.interfaces.OnLoadMoreListener;
import com.torsatro.mobile.main.adapter.DepartmentPopAdapter;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;
import com.torsatro.mobile.view.CustomPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;


public class InviteDoctorActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private TextView tv_doctor_title;
    private List<DoctorFriend> doctorFriendList = new ArrayList<>();
    /**
     * The picked doctors, the ones invited.
     */
    private List<DoctorFriend> choseDoctorList = new ArrayList<>();
    /**
     * Department filter sent as keshi with every list request. It stays "0" until a department is
     * picked from the popup, then holds that department's baseId.
     */
    private String keshi = "0";
    private TextView tv_invite;
    /**
     * Case passed in as the Consultation extra. Its id goes out with the invitation, and the same
     * object is handed on to ConsultationActivity.
     */
    private DoctorHome.Group consultation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_invite_doctor);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initViewAfterOnCreate() {
        tv_doctor_title = $(R.id.tv_doctor_title);
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.recyclerView);
        tv_invite = $(R.id.tv_invite);
        registerOnClickListener(this,tv_doctor_title,tv_invite);
        backWithTitle("选择会诊医生");
    }

    @Override
    public void initDataAfterOnCreate() {

        consultation = (DoctorHome.Group) intent.getSerializableExtra("Consultation");

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);

        multiAdapter = new DoctorFriendAdapter(jzContext, doctorFriendList, false, true, new DoctorFriendAdapter.DoctorFollowInterface() {
            @Override
            public void choseAddDoctor(DoctorFriend doctor) {
                // add does not check for duplicates, and remove below drops only the first element
                // equal to the doctor, so the list follows the adapter's add and delete calls one
                // for one.
                choseDoctorList.add(doctor);
            }

            @Override
            public void choseDeleteDoctor(DoctorFriend doctor) {
                choseDoctorList.remove(doctor);
            }
        });
        recycleView.setAdapter(multiAdapter);

        refreshLayout.setOnRefreshListener(this);
        multiAdapter.setOnLoadMoreListener(this);
        // The first page loads as soon as data setup ends, with keshi still "0".
        onRefresh();
    }
    @Override
    public void netWorkAvailable() {
        // Reloads only while the adapter is empty, so a list already on screen is not reset when
        // the network comes back.
        if(multiAdapter.isEmpty()) onRefresh();
    }
    @Override
    public void onRefresh() {
        // A refresh restarts at page 1. On success the callback raises current_page to 2, which is
        // the page the next onLoadMore asks for.
        current_page = 1;
        refreshLayout.showRefresh(true);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("keshi", keshi);
        hashMap.put("userId", global.userId());
        hashMap.put("pageSize", records_of_page);
        hashMap.put("pageNum", current_page);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // requestCallBack is one shared object, so this flag holds whatever the latest request
        // set. Here it tells the callback to clear the old rows before adding page 1.
        requestCallBack.isRefreshing = true;
        requestData("doctor/getMyDoctorInfo", null, requestCallBack);

    }
    @Override
    public void onLoadMore() {

        // current_page stays as the last successful response left it, so a failed load-more asks
        // for the same page again next time.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("keshi", keshi);
        hashMap.put("userId", global.userId());
        hashMap.put("pageSize", records_of_page);
        hashMap.put("pageNum", current_page);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestCallBack.isRefreshing = false;
        requestData("doctor/getMyDoctorInfo", null, requestCallBack);
    }
    /**
     * Initialized with the instance, before onCreate, so it already exists when
     * initDataAfterOnCreate calls onRefresh.
     */
    private TRequestRawCallBack requestCallBack= new TRequestRawCallBack() {
        @Override
        public void callback(JSONObject jData, String msg, int code, boolean success) {
            if(success){
                // The page counter moves only on success; for example, after pages 1 and 2 load,
                // current_page is 3.
                current_page ++;
                if(isRefreshing) doctorFriendList.clear();
                // The rows sit under retData in the raw reply. Utils.JSonArray hands each one to
                // parse, and its result, computed with records_of_page, is kept as hasMore and
                // passed to the adapter with the list.
                hasMore = Utils.JSonArray(jData.optJSONArray("retData"), records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        doctorFriendList.add(DoctorFriend.parse(jData));
                    }
                });
                multiAdapter.refreshData(doctorFriendList,hasMore);
            }else {
                showToast(msg);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_doctor_title:
                final BaseInfo baseInfo = global.getBaseInfo();
                // Without base info or a department list no popup opens; the break still reaches
                // super.onClick.
                if(baseInfo == null || baseInfo.departmentList == null ) break;
                View titleView = LayoutInflater.from(jzContext).inflate(R.layout.doctor_register_popwindow,null);
                CustomPopWindow.PopupWindowBuilder popupBuilder = new CustomPopWindow.PopupWindowBuilder(jzContext);
                final CustomPopWindow titlePopWindow = popupBuilder.setView(titleView).setOutsideTouchable(true).create();
                titlePopWindow.showAsDropDown(tv_doctor_title);
                ListView titleListView = titleView.findViewById(R.id.listView);
                titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                        titlePopWindow.dismiss();
                        // position indexes departmentList directly, which lines up because the
                        // popup adapter is built from that same list.
                        BaseInfo.Department choseDepartment = baseInfo.departmentList.get(position);
                        tv_doctor_title.setText(choseDepartment.name);
                        keshi = choseDepartment.baseId;
                        // Picking a department restarts paging from page 1, and the refresh
                        // callback replaces the old rows.
                        onRefresh();
                    }
                });
                titleListView.setAdapter(new DepartmentPopAdapter(jzContext,baseInfo.departmentList));
                break;
            case R.id.tv_invite:

                // No pick stops here with a prompt, and nothing is sent.
                if(choseDoctorList.size() <= 0){
                    showToast("请选择会诊医生");break;
                }
                // Ids are joined with commas and no trailing comma. Picks with userIds a, b and c
                // give "a,b,c", and a single pick gives just its id.
                StringBuffer stringBuffer = new StringBuffer();
                for (int i = 0; i < choseDoctorList.size(); i++) {
                    DoctorFriend doctorFriend = choseDoctorList.get(i);
                    if(i == choseDoctorList.size() -1){
                        stringBuffer.append(doctorFriend.userId);
                    }else {
                        stringBuffer.append(doctorFriend.userId).append(",");
                    }
                }

                final HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("caseId", consultation.id);
                hashMap.put("firstDoc", "1");
                hashMap.put("type", "0");
                hashMap.put("forUserId", stringBuffer.toString());
                params.clear();
                params.put("jsonValue", GsonUtil.toJson(hashMap));
                requestData("doctor/selectOtherDoctor", "邀请中...", new TRequestRawCallBack() {
                    @Override
                    public void callback(JSONObject jData, String msg, int code, boolean success) {
                        if(success){

                            Intent intent = new Intent(jzContext,ConsultationActivity.class);
                            // The same case object goes on as the Consultation extra.
                            intent.putExtra("Consultation",consultation);
                            AnimUtils.toLeftAnim(jzContext,intent,true);
                        }else {
                            showToast(msg);
                        }
                    }
                });


                break;
        }
        // Runs after the switch for every click, including each break taken above.
        super.onClick(v);
    }
}
