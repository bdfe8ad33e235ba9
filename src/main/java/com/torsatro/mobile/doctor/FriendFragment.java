/*
 * Lists the current user's doctor friends in a paged, pull-to-refresh RecyclerView, filtered by a
 * department chosen from a drop-down under the title. onRefresh and onLoadMore post the same
 * request and differ only in the page number and the isRefreshing flag on the shared callback.
 * That flag decides whether doctorFriendList is replaced or appended to before it is handed to the
 * adapter. Add and delete taps in the adapter are forwarded to the host activity, which must
 * implement OnFriendSelectedListener.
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
import com.torsatro.mobile.common.log.Log;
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
 * 我的好友
 */
public class FriendFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    private TextView tv_doctor_title;
    private OnFriendSelectedListener onFriendSelectedListener;
    /**
     * isAddDeparment records that the synthetic all-departments entry has been inserted. keshi is
     * the department filter sent with each page request; it starts at "0", the baseId of that all
     * entry.
     */
    private boolean isAddDeparment;
    private String keshi = "0";

    private List<DoctorFriend> doctorFriendList = new ArrayList<>();
    /**
     * One callback serves both refresh and load-more: a refresh clears the list before parsing,
     * while a load-more appends.
     */
    private TRequestRawCallBack requestCallBack = new TRequestRawCallBack() {
        @Override
        public void callback(JSONObject jData, String msg, int code, boolean success) {
            if (success) {
                // current_page advances only on success, so it names the next page to fetch. A
                // refresh asks for page 1 and leaves the counter at 2, and the next load-more asks
                // for page 2. After a failure the same page is requested again.
                current_page++;
                if (isRefreshing) doctorFriendList.clear();
                // Each retData entry is parsed into a DoctorFriend. The result of Utils.JSonArray,
                // given the page size, becomes hasMore, which is passed to the adapter with the
                // list.
                hasMore = Utils.JSonArray(jData.optJSONArray("retData"), records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jObj, int i) {
                        doctorFriendList.add(DoctorFriend.parse(jObj));
                    }
                });
                Log.e("devtag", "hasMore..." + hasMore);
                multiAdapter.refreshData(doctorFriendList, hasMore);
            } else {
                showToast(msg);
            }
        }
    };

    /**
     * The flag is carried in the arguments bundle so it survives fragment recreation;
     * initDataAfterOnCreate reads it back with false as the default.
     */
    public static FriendFragment getInstance(boolean isAddComment) {
        FriendFragment friendFragment = new FriendFragment();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isAddComment", isAddComment);
        friendFragment.setArguments(bundle);
        return friendFragment;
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
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        tv_doctor_title = $(R.id.tv_doctor_title);

        registerOnClickListener(this, tv_doctor_title);
    }

    @Override
    public void initDataAfterOnCreate() {
        boolean isAddComment = getArguments().getBoolean("isAddComment", false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);

        // Adapter add and delete callbacks go straight to the host activity's listener, which is
        // set in onAttach.
        multiAdapter = new DoctorFriendAdapter(jzContext, doctorFriendList, false, isAddComment, new DoctorFriendAdapter.DoctorFollowInterface() {
            @Override
            public void choseAddDoctor(DoctorFriend doctorFriend) {
                onFriendSelectedListener.onFriendSelected(doctorFriend);
            }

            @Override
            public void choseDeleteDoctor(DoctorFriend doctorFriend) {
                onFriendSelectedListener.onFriendDelete(doctorFriend);
            }
        });

        recycleView.setAdapter(multiAdapter);

        refreshLayout.setOnRefreshListener(this);
        multiAdapter.setOnLoadMoreListener(this);
        onRefresh();
    }

    @Override
    public void netWorkAvailable() {
        // When the network comes back, the list reloads only if nothing is shown yet, so a filled
        // list is not reset to page 1.
        if (multiAdapter.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1 with the current keshi filter and shows the spinner;
        // the page size is records_of_page.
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

        requestData("doctor/getMyDoctorInfo", null, requestCallBack);
    }
    @Override
    public void onLoadMore() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("keshi", keshi);
        hashMap.put("userId", global.userId());
        hashMap.put("pageSize", records_of_page);
        hashMap.put("pageNum", current_page);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // Load-more reuses current_page, which the last successful response has already advanced.
        requestCallBack.isRefreshing = false;
        requestData("doctor/getMyDoctorInfo", null, requestCallBack);
    }

    private void deleteFriend(DoctorFriend doctorFriend) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("toUserId", doctorFriend.userId);
        hashMap.put("forUserId", doctorFriend.fromUserId);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("doctor/delUserToUser", "删除中...", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean success) {
                if (success) {
                    onRefresh();
                } else {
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
                // Without department data the drop-down is not shown.
                if (baseInfo == null || baseInfo.departmentList == null) break;
                // The all entry is inserted at index 0 of the global department list itself, at
                // most once. A later click finds baseId "0" there and breaks at once, and
                // isAddDeparment blocks a second insertion during the same pass after the list has
                // shifted. Example: [A, B] becomes [all, A, B] on the first click.
                for (int i = 0; i < baseInfo.departmentList.size(); i++) {
                    BaseInfo.Department department = baseInfo.departmentList.get(i);
                    if (department != null) {
                        if ("0".equals(department.baseId)) break;
                        if (!isAddDeparment) {
                            BaseInfo.Department allDepartment = new BaseInfo.Department("0", "0", "全部专业", "科室");
                            baseInfo.departmentList.add(0, allDepartment);
                        }
                        isAddDeparment = true;
                    }
                }
                View titleView = LayoutInflater.from(jzContext).inflate(R.layout.doctor_register_popwindow, null);
                CustomPopWindow.PopupWindowBuilder popupBuilder = new CustomPopWindow.PopupWindowBuilder(jzContext);
                final CustomPopWindow titlePopWindow = popupBuilder.setView(titleView)
                        .setOutsideTouchable(true)
                        .create();
                titlePopWindow.showAsDropDown(tv_doctor_title);
                ListView titleListView = titleView.findViewById(R.id.listView);
                titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        titlePopWindow.dismiss();
                        // The pop-up list adapter is built on the same departmentList, so the
                        // clicked position indexes it directly. The chosen baseId becomes the
                        // filter and the list reloads from page 1.
                        BaseInfo.Department department = baseInfo.departmentList.get(position);
                        tv_doctor_title.setText(department.name);
                        keshi = department.baseId;
                        onRefresh();
                    }
                });
                titleListView.setAdapter(new DepartmentPopAdapter(jzContext, baseInfo.departmentList));
                break;
        }
        super.onClick(v);
    }


   public interface OnFriendSelectedListener{
       void onFriendSelected(DoctorFriend doctorFriend);

       void onFriendDelete(DoctorFriend doctorFriend);
   }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // A host that does not implement the listener fails here on attach, rather than later
            // when an item is tapped.
            onFriendSelectedListener = (OnFriendSelectedListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString() + " must implement OnArticleSelectedListener");
        }
    }

}
