/*
 * Shows a paged list of doctors filtered by a department code, keshi, loaded from
 * "doctor/findDoctorAll". onRefresh restarts at page 1 and replaces the list. onLoadMore requests
 * current_page, which each successful reply advances, and appends to the list. Tapping the title
 * opens a department popup, and a choice there sets keshi and refreshes. Row actions from the
 * adapter are forwarded to the host activity through OnDoctorSelectedListener, which onAttach
 * requires the activity to implement.
 */
package com.torsatro.mobile.doctor;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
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
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.doctor.model.DoctorFriend;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.interfaces.OnLoadMoreListener;
import com.torsatro.mobile.main.adapter.DepartmentPopAdapter;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;
import com.torsatro.mobile.view.CustomPopWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * 描述：个人思客友
 */
public class DoctorFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    private TextView tv_doctor_title;

    /**
     * "0" matches the baseId of the "全部专业" entry that onClick prepends, so the list starts
     * unfiltered.
     */
    private String keshi = "0";
    /**
     * Keeps this fragment from inserting the "全部专业" entry into the department list more than once.
     */
    private boolean isAddDeparment;
    private OnDoctorSelectedListener onDoctorSelectedListener;

    /**
     * The flag is stored in the arguments Bundle so it is still there when the framework recreates
     * the fragment.
     */
    public static DoctorFragment getInstance(boolean isAddComment) {//创建新的实例，并在Bundle保存状态信息
        DoctorFragment doctorFragment = new DoctorFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAddComment", isAddComment);
        doctorFragment.setArguments(bundle);
        return doctorFragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_doctor_friend);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.ptr_recycleview);

        //设置刷线颜色
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        tv_doctor_title = $(R.id.tv_doctor_title);
        registerOnClickListener(this, tv_doctor_title);

    }

    private List<DoctorFriend> doctorFriendList = new ArrayList<>();

    @Override
    public void initDataAfterOnCreate() {
        boolean isAddComment = getArguments().getBoolean("isAddComment", false);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        // Both row actions go straight to the host activity's listener set in onAttach.
        multiAdapter = new DoctorFriendAdapter(jzContext, doctorFriendList, true, isAddComment, new DoctorFriendAdapter.DoctorFollowInterface() {
            @Override
            public void choseAddDoctor(final DoctorFriend doctorFriend) {
                onDoctorSelectedListener.onDoctorSelected(doctorFriend);

            }
            @Override
            public void choseDeleteDoctor(DoctorFriend doctorFriend) {
                onDoctorSelectedListener.onDoctorDelete(doctorFriend);
            }
        });
        recycleView.setAdapter(multiAdapter);

        refreshLayout.setOnRefreshListener(this);
        multiAdapter.setOnLoadMoreListener(this);
        // The first page loads as soon as the views are set up.
        onRefresh();
    }

    @Override
    public void netWorkAvailable() {
        if (multiAdapter.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Resets paging. The callback raises current_page after each success, so the next
        // onLoadMore asks for page 2.
        current_page = 1;
        refreshLayout.showRefresh(true);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("keshi", keshi);
        hashMap.put("userId", global.userId());
        hashMap.put("pageSize", records_of_page);
        hashMap.put("pageNum", current_page);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestCallBack.isRefreshing = true;
        requestData("doctor/findDoctorAll", null, requestCallBack);
    }

    /**
     * Asks for current_page unchanged, since the last successful reply has already advanced it.
     * isRefreshing is false, so results are appended.
     */
    @Override
    public void onLoadMore() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("keshi", keshi);
        hashMap.put("userId", global.userId());
        hashMap.put("pageSize", records_of_page);
        hashMap.put("pageNum", current_page);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestCallBack.isRefreshing = false;
        requestData("doctor/findDoctorAll", null, requestCallBack);
    }


    private TRequestRawCallBack requestCallBack = new TRequestRawCallBack() {
        @Override
        public void callback(JSONObject jData, String msg, int code, boolean isSuccess) {
            if (isSuccess) {
                // The page is advanced only on success, so a failed load-more retries the same
                // page. For example, a refresh loads page 1 and moves to 2, then a load-more loads
                // page 2 and moves to 3.
                ++current_page;
                if(isRefreshing) {
                    doctorFriendList.clear();
                }
                // Utils.JSonArray is given the page size, and its result, hasMore, tells the
                // adapter whether to keep offering load-more.
                hasMore = Utils.JSonArray(jData.optJSONArray("retData"), records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        doctorFriendList.add(DoctorFriend.parse(jData));
                    }
                });
                multiAdapter.refreshData(doctorFriendList, hasMore);
            } else
                showToast(msg);
        }
    };

    /**
     * Posts a follow from the current user to this doctor and reloads from page 1 on success.
     */
    private void followDoctor(DoctorFriend doctorFriend) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("toUserId", doctorFriend.userId);
        hashMap.put("forUserId", global.userId());
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("doctor/followDoctor", "关注中...", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean isSuccess) {
                if (isSuccess) onRefresh();
                else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_doctor_title:
                final BaseInfo baseInfo = global.getBaseInfo();
                if (baseInfo != null && baseInfo.departmentList != null) {
                    for (int i = 0; i < baseInfo.departmentList.size(); i++) {
                        BaseInfo.Department depart = baseInfo.departmentList.get(i);
                        if (depart != null) {
                            // Only the first non-null department is checked, and both branches
                            // break. If its baseId is not "0", the "全部专业" entry (baseId "0") is
                            // prepended once. An empty list gets nothing added.
                            if (!"0".equals(depart.baseId)) {
                                if(!isAddDeparment) {
                                    BaseInfo.Department department = new BaseInfo.Department("0", "0", "全部专业", "科室");
                                    baseInfo.departmentList.add(0, department);
                                }
                                isAddDeparment = true;
                                break;
                            } else {
                                break;
                            }
                        }
                    }


                    // The popup is anchored under the title, and its list is bound to the same
                    // departmentList, so rows line up with indexes.
                    View titleView = LayoutInflater.from(jzContext).inflate(R.layout.doctor_register_popwindow, null);
                    CustomPopWindow.PopupWindowBuilder popupBuilder = new CustomPopWindow.PopupWindowBuilder(jzContext);

                    final CustomPopWindow titlePopWindow = popupBuilder.setView(titleView).setOutsideTouchable(true).create();
                    titlePopWindow.showAsDropDown(tv_doctor_title);

                    ListView titleListView = titleView.findViewById(R.id.listView);
                    titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            titlePopWindow.dismiss();
                            // position indexes departmentList directly, including the prepended
                            // entry at index 0.
                            BaseInfo.Department choseDepartment = baseInfo.departmentList.get(position);
                            tv_doctor_title.setText(choseDepartment.name);
                            // Changing the filter then calling onRefresh restarts paging from page
                            // 1 for the new department.
                            keshi = choseDepartment.baseId;
                            onRefresh();
                        }
                    });
                    titleListView.setAdapter(new DepartmentPopAdapter(jzContext, baseInfo.departmentList));
                }
                break;
        }
        // The base class still gets every click, so views it handles keep working.
        super.onClick(v);
    }



    /**
     * Contract the host activity must implement to receive add and delete choices from the list
     * rows.
     */
    public interface OnDoctorSelectedListener {
        void onDoctorSelected(DoctorFriend doctorFriend);
        void onDoctorDelete(DoctorFriend doctorFriend);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // Casting here makes a host activity that lacks the interface fail as soon as it
            // attaches, rather than on the first row tap.
            onDoctorSelectedListener = (OnDoctorSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnArticleSelectedListener");
        }
    }
}
