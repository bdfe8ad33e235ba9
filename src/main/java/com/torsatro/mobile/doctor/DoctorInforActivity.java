/*
 * Lets a logged-in doctor edit their profile and save it to the server. initDataAfterOnCreate
 * fills the fields from the cached user model. It also marks departments and labels in the base
 * info lists as selected by matching names from the user's comma-separated strings. The two grid
 * adapters call back with the current selection: the label string updates at once, while the
 * department list is kept until save. Title and region are picked from dropdown lists, and save
 * sends every field as one JSON value, storing the returned user model on success.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.adapter.DepartmentAdapter;
import com.torsatro.mobile.main.adapter.LableAdapter;
import com.torsatro.mobile.main.adapter.LocationAdapter;
import com.torsatro.mobile.main.adapter.TitleAdapter;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.view.CustomPopWindow;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class DoctorInforActivity extends BaseActivity{

    private EditText et_doctor_name,et_hospital_name,et_doctor_phone,et_accomplished;
    private RecyclerView department_recycleView, lables_recycleView;
    private RelativeLayout rl_title, rl_location;
    private TextView tv_doctor_title, tv_location, tv_doctor_save;
    private BaseInfo baseInfo;
    /**
     * Last non-empty label selection reported by the label adapter; it stays null until that grid
     * reports one, so the three-label limit on save only applies after the labels were edited.
     */
    private List<BaseInfo.DoctorLable> checklableList;
    /**
     * Null until the department grid reports a selection; save uses that null to keep the
     * prefilled id and name strings unchanged.
     */
    private List<BaseInfo.Department> choseDepartments;
    private UserModel userModel;
    /**
     * Comma-joined label names sent as dclabel; every change is also written into
     * userModel.dclabel.
     */
    private String choseLable;
    /**
     * Comma-joined department ids and names in matching order; both stay null when base info has
     * no departments and the grid is never touched.
     */
    private String choseDepartmentIds, choseDepartmentNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_info);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_doctor_name = $(R.id.et_doctor_name);
        department_recycleView = $(R.id.department_recycleView);
        et_hospital_name = $(R.id.et_hospital_name);
        et_doctor_phone = $(R.id.et_doctor_phone);
        et_accomplished = $(R.id.et_accomplished);
        rl_title = $(R.id.rl_title);
        tv_doctor_title = $(R.id.tv_doctor_title);
        rl_location = $(R.id.rl_location);
        tv_location = $(R.id.tv_location);
        lables_recycleView = $(R.id.lables_recycleView);
        tv_doctor_save = $(R.id.tv_doctor_save);

        // The activity itself handles clicks on the title row, the region row and the save button;
        // see onClick.
        registerOnClickListener(this, rl_title, rl_location, tv_doctor_save);
        backWithTitle("基本资料");
    }

    @Override
    public void initDataAfterOnCreate() {
        // Without a cached user model nothing is filled and no adapters are set, so both grids
        // stay empty and a save sends null department strings and a null label string.
        if(global.getUserModel() != null){
            userModel = global.getUserModel();
            et_doctor_name.setText(userModel.docName);
            et_hospital_name.setText(userModel.hospital);
            et_doctor_phone.setText(userModel.phone);
            tv_doctor_title.setText(userModel.titleName);
            tv_location.setText(userModel.location);
            et_accomplished.setText(userModel.accomplished);
            baseInfo = global.getBaseInfo();
            if (baseInfo != null) {
                if(baseInfo.departmentList != null && baseInfo.departmentList.size() > 0){
                    StringBuffer departmentIds = new StringBuffer();
                    StringBuffer departmentNames = new StringBuffer();
                    // Each department is marked selected when its name appears in the user's
                    // departmentName, and an empty departmentName clears every flag. The flags
                    // live on the objects in baseInfo.departmentList, which the adapter then
                    // shows. Ids and names get a trailing comma here, so baseIds 3 and 7 give
                    // "3,7,".
                    for(int i = 0; i < baseInfo.departmentList.size(); i ++){
                        BaseInfo.Department department = baseInfo.departmentList.get(i);
                        if(TextUtils.isEmpty(userModel.departmentName)){
                            department.isSelect = false;
                        }else {
                            // Split again on each pass and compared by exact string, so "A, B"
                            // yields " B" and would not match a department named "B".
                            List<String> departments = Arrays.asList(userModel.departmentName.split(","));
                            if(department != null && departments.contains(department.name)){
                                department.isSelect = true;
                                departmentNames.append(department.name).append(",");
                                departmentIds.append(department.baseId).append(",");
                            }else {
                                department.isSelect = false;
                            }
                        }
                    }
                    choseDepartmentIds = departmentIds.toString();
                    choseDepartmentNames = departmentNames.toString();
                }
                // Departments use a two-column grid; labels use three columns.
                department_recycleView.setLayoutManager(new GridLayoutManager(jzContext, 2));
                DepartmentAdapter departmentAdapter = new DepartmentAdapter(jzContext, baseInfo.departmentList);
                department_recycleView.setAdapter(departmentAdapter);
                department_recycleView.setNestedScrollingEnabled(false);
                // The adapter reports the current selection here. Save rebuilds the id and name
                // strings from it once the grid has been touched.
                departmentAdapter.setChoseDepartmentListenr(new DepartmentAdapter.ChoseDepartmentInterface() {
                    @Override
                    public void choseDepartmentListenr(List<BaseInfo.Department> department) {
                        choseDepartments = department;
                    }
                });

                // Same matching as for departments, against dclabel. The result follows the order
                // of doctorLableList, keeps a trailing comma and drops names that are not in the
                // list. For example, "B,A,X" with known labels A and B becomes "A,B,", which is
                // written back into userModel.dclabel.
                if(baseInfo.doctorLableList != null && baseInfo.doctorLableList.size() > 0){
                    StringBuffer stringBuffer = new StringBuffer();
                    for(int i = 0; i < baseInfo.doctorLableList.size(); i ++){
                        BaseInfo.DoctorLable doctorLable = baseInfo.doctorLableList.get(i);
                        if(TextUtils.isEmpty(userModel.dclabel)){
                            doctorLable.isSelect = false;
                        }else {
                            List<String> lables = Arrays.asList(userModel.dclabel.split(","));
                            if (doctorLable != null && lables.contains(doctorLable.name)) {
                                doctorLable.isSelect = true;
                                stringBuffer.append(doctorLable.name).append(",");
                            } else {
                                doctorLable.isSelect = false;
                            }
                        }
                    }
                    choseLable = stringBuffer.toString();
                    userModel.dclabel = choseLable;
                }
                lables_recycleView.setLayoutManager(new GridLayoutManager(jzContext, 3));
                LableAdapter lableAdapter = new LableAdapter(jzContext, baseInfo.doctorLableList);
                lables_recycleView.setAdapter(lableAdapter);
                lables_recycleView.setNestedScrollingEnabled(false);
                lableAdapter.setChoseLableListenr(new LableAdapter.ChoseLableInterface() {
                    @Override
                    public void choseLableListenr(List<BaseInfo.DoctorLable> lables) {
                        // The label string is rebuilt from the adapter's list without a trailing
                        // comma, so names A and B give "A,B". A null or empty list sets it to "".
                        if(lables != null && lables.size() > 0){
                            checklableList = lables;
                            StringBuffer stringBuffer = new StringBuffer();
                            for(int i = 0; i < lables.size(); i ++){
                                BaseInfo.DoctorLable doctorLable = lables.get(i);
                                if(i == lables.size() - 1){
                                    stringBuffer.append(doctorLable.name);
                                }else {
                                    stringBuffer.append(doctorLable.name).append(",");
                                }
                            }
                            choseLable = stringBuffer.toString();
                            userModel.dclabel = choseLable;
                        }else {
                            choseLable = "";
                            userModel.dclabel = "";
                        }
                    }
                });
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.rl_title:
                //头衔
                if(baseInfo != null && baseInfo.titleList != null){
                    View titleView = LayoutInflater.from(jzContext).inflate(R.layout.doctor_register_popwindow, null);
                    CustomPopWindow.PopupWindowBuilder popupBuilder = new CustomPopWindow.PopupWindowBuilder(jzContext);
                    final CustomPopWindow titlePopWindow = popupBuilder.setView(titleView)
                            .setOutsideTouchable(true)
                            .create();
                    titlePopWindow.showAsDropDown(rl_title);
                    ListView titleListView = titleView.findViewById(R.id.listView);
                    titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            // position indexes titleList, the same list the TitleAdapter is built
                            // from. Only the name is shown and saved; titleId is sent as "0".
                            BaseInfo.Title choseTitle = baseInfo.titleList.get(position);
                            tv_doctor_title.setText(choseTitle.name);
                            titlePopWindow.dismiss();
                        }
                    });
                    titleListView.setAdapter(new TitleAdapter(jzContext, baseInfo.titleList));
                }
                break;
            case R.id.rl_location:
                //地区
                if(baseInfo != null && baseInfo.regionList != null){
                    View regionView = LayoutInflater.from(jzContext).inflate(R.layout.doctor_register_popwindow, null);
                    CustomPopWindow.PopupWindowBuilder popupWindowBuilder = new CustomPopWindow.PopupWindowBuilder(jzContext);
                    final CustomPopWindow regionPopWindow = popupWindowBuilder.setView(regionView)
                            .setOutsideTouchable(true)
                            .create();
                    regionPopWindow.showAsDropDown(rl_location);
                    ListView regionListView = regionView.findViewById(R.id.listView);
                    regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                        @Override
                        public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                            BaseInfo.Region choseRegion = baseInfo.regionList.get(position);
                            tv_location.setText(choseRegion.name);
                            regionPopWindow.dismiss();
                        }
                    });
                    regionListView.setAdapter(new LocationAdapter(jzContext, baseInfo.regionList));
                }
                break;
            case R.id.tv_doctor_save:
                //保存
                if(checklableList != null && checklableList.size() > 3){
                    showToast("最多只能显示3个标签");
                    return;
                }
                // The picked departments are rebuilt without a trailing comma, with ids and names
                // in the same order. baseIds 3 and 7 give "3,7", none gives "". A null selection
                // (grid untouched) leaves the prefilled strings as they are.
                if(choseDepartments != null){
                    StringBuffer departmentIds = new StringBuffer();
                    StringBuffer departmentNames = new StringBuffer();
                    for(int i = 0; i < choseDepartments.size(); i ++){
                        BaseInfo.Department department = choseDepartments.get(i);
                        if(i == choseDepartments.size() - 1){
                            departmentIds.append(department.baseId);
                            departmentNames.append(department.name);
                        }else {
                            departmentIds.append(department.baseId).append(",");
                            departmentNames.append(department.name).append(",");
                        }
                    }
                    choseDepartmentIds = departmentIds.toString();
                    choseDepartmentNames = departmentNames.toString();
                }
                // Every field is read from the views or the choice strings at save time. The map
                // is serialized with GsonUtil into the single jsonValue parameter.
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("userId", global.userId());
                hashMap.put("docName", et_doctor_name.getText().toString());
                hashMap.put("titleId", "0");
                hashMap.put("accomplished",et_accomplished.getText().toString());
                hashMap.put("titleName", tv_doctor_title.getText().toString());
                hashMap.put("departmentId", choseDepartmentIds);
                hashMap.put("location", tv_location.getText().toString());
                // The image URL comes from global and cannot be edited here. certificateUrl1 is
                // always sent empty and isDoctor as "1".
                hashMap.put("imageUrl", global.getImageUrl());
                hashMap.put("hospital", et_hospital_name.getText().toString());
                hashMap.put("dclabel", choseLable);
                hashMap.put("certificateUrl1","");
                hashMap.put("departmentName", choseDepartmentNames);
                hashMap.put("phone", et_doctor_phone.getText().toString());
                hashMap.put("isDoctor","1");
                // params is inherited from the base class; clearing it keeps entries from earlier
                // requests out of this one.
                params.clear();
                params.put("jsonValue", GsonUtil.toJson(hashMap));
                requestData("user/appUpdateUser", "保存中...", new TRequestRawCallBack() {
                    @Override
                    public void callback(JSONObject jData, String msg, int code, boolean success) {
                        // On success, retData replaces the cached user model, which
                        // DoctorMinFragment reads on resume. On failure, the server message is
                        // shown and the form keeps its values.
                        if (success) {
                            global.setUserModel(UserModel.parse(jData.optJSONObject("retData")));
                            AnimUtils.toRightAnim(jzContext);
                        } else {
                            showToast(msg);
                        }
                    }
                });
                break;
        }
        super.onClick(v);
    }
}
