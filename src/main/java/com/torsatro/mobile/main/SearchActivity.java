/*
 * Provides doctor and hospital search: the keyboard search action or a tap on a history tag calls
 * requestSearch, which posts the keyword with the chosen type and optional department and region
 * ids to doctor/findDoctorAll and refills the result list. Search history lives in preferences as
 * a JSON string array under "search_history", loaded once into historyList and shown as tags
 * through an adapter that wraps that same list. Popups set choseType, keshi and diqu, which only
 * affect the next search. Clearing history empties both the list and the stored value.
 */
package com.torsatro.mobile.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.SearchDoctorAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.doctor.model.DoctorFriend;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.adapter.DepartmentPopAdapter;
import com.torsatro.mobile.main.adapter.LocationAdapter;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;
import com.torsatro.mobile.view.CustomPopWindow;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchActivity extends BaseActivity {
  private TextView tv_category, tv_cancel;
  private EditText et_search;
  private ImageView iv_clear;
  private TagFlowLayout flowlayout;
  private RecyclerView recycleview;
  private TextView tv_doctor_title, tv_area_title;

  /**
   * Newest term first; the tag adapter wraps this list itself, so it is changed in place and the
   * adapter notified instead of being replaced.
   */
  private List<String> historyList = new ArrayList<>();
  private TagAdapter tagAdapter;
  private int choseType;//0默认 1医生 2医院
  /**
   * Base ids picked in the department and region popups; while empty they are left out of the
   * request, and nothing here resets them once set.
   */
  private String keshi, diqu;

  private List<DoctorFriend> doctorFriendList = new ArrayList<>();

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.act_search);
    super.onCreate(savedInstanceState);
  }

  @Override public void initViewAfterOnCreate() {
    tv_category = $(R.id.tv_category);
    tv_doctor_title = $(R.id.tv_doctor_title);
    tv_area_title = $(R.id.tv_area_title);
    et_search = $(R.id.et_search);
    iv_clear = $(R.id.iv_clear);
    tv_cancel = $(R.id.tv_cancel);
    flowlayout = $(R.id.flowlayout);
    recycleview = $(R.id.recycleview);
    recycleview.setNestedScrollingEnabled(false);

    registerOnClickListener(this, tv_category, tv_doctor_title, tv_area_title, iv_clear, tv_cancel);
  }

  @Override public void initDataAfterOnCreate() {

    // History is read before the listeners are attached, so the tags are already present when the
    // first search is saved.
    getHistoryList();

    String searchType = intent.getStringExtra("SearchType");
    // A SearchType other than the three handled values leaves choseType at its default 0 and the
    // label as the layout set it.
    if (TextUtils.isEmpty(searchType) || "默认".equals(searchType)) {
      choseType = 0;
      tv_category.setText("默认");
    } else if ("医生".equals(searchType)) {
      choseType = 1;
      tv_category.setText("医生");
    } else if ("医院".equals(searchType)) {
      choseType = 2;
      tv_category.setText("医院");
    }

    et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_SEARCH) {

          String searchStr = et_search.getText().toString().trim();
          if (!TextUtils.isEmpty(searchStr)) {
            Utils.hideSoftInput(jzContext, et_search);
            // A repeated term keeps its old position rather than moving to the front; a new term
            // is inserted at index 0.
            if (!historyList.contains(searchStr)) {
              historyList.add(0, searchStr);
            }
            // Saved after every non-blank search, even when the list is unchanged.
            saveHistoryList();
            requestSearch(searchStr);
          }

          // The search action is consumed even for blank input, so the keyboard does not fall back
          // to its default handling.
          return true;
        }
        return false;
      }
    });

    // The adapter is built over doctorFriendList, which requestSearch clears and refills on each
    // successful search.
    multiAdapter = new SearchDoctorAdapter(jzContext, doctorFriendList);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    recycleview.setLayoutManager(linearLayoutManager);
    recycleview.setAdapter(multiAdapter);

  }

  private void requestSearch(String value) {
    HashMap<String, Object> hashMap = new HashMap<>();
    hashMap.put("userId", global.userId());
    // Sent as a string, e.g. choseType 1 becomes "1".
    hashMap.put("type", choseType + "");
    hashMap.put("value", value);
    if (!TextUtils.isEmpty(keshi)) {
      hashMap.put("keshi", keshi);
    }
    if (!TextUtils.isEmpty(diqu)) {
      hashMap.put("diqu", diqu);
    }

    params.clear();
    params.put("jsonValue", GsonUtil.toJson(hashMap));
    requestData("doctor/findDoctorAll", "搜索中...", new TRequestCallBack() {
      @Override public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
        if (success) {
          // Old results are dropped only on success; a failed request leaves the previous list and
          // shows no message.
          doctorFriendList.clear();
          Utils.JSonArray(jArray, new JsonInterface() {
            @Override public void parse(JSONObject jData, int index) {
              doctorFriendList.add(DoctorFriend.parse(jData));
            }
          });
          multiAdapter.refreshData(doctorFriendList, false);
        }
      }
    });
  }

  private void saveHistoryList() {
    // An empty list is never written, so clearing the history goes through the iv_clear case
    // instead.
    if (historyList != null && historyList.size() > 0) {
      Gson gson = new Gson();
      String strJson = gson.toJson(historyList);
      PreferManager.setString("search_history", strJson);
      // the adapter is missing only when an empty string was stored
      if (tagAdapter != null) {
        tagAdapter.notifyDataChanged();
      }
    }
  }

  /**
   * The tag adapter and tag click listener are created unless an empty string is stored; with no
   * history yet the list starts empty ("[]").
   */
  private void getHistoryList() {
    // The "[]" default makes a first run parse to an empty list rather than skip the adapter
    // setup.
    String strJson = PreferManager.getString("search_history", "[]");
    if (!TextUtils.isEmpty(strJson)) {
      Gson gson = new Gson();
      // A TypeToken is needed so Gson yields a List of String despite erasure.
      List<String> datalist = gson.fromJson(strJson, new TypeToken<List<String>>() {
      }.getType());
      historyList.clear();
      historyList.addAll(datalist);
      tagAdapter = new TagAdapter<String>(historyList) {
        @Override
        public View getView(FlowLayout parent, int position, String s) {
          TextView tv = (TextView) LayoutInflater.from(jzContext).inflate(R.layout.item_hot_word,
              flowlayout, false);
          tv.setText(s);
          return tv;
        }
      };
      flowlayout.setAdapter(tagAdapter);
      flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
        @Override public boolean onTagClick(View view, int position, FlowLayout parent) {
          // Guards the index lookup for a list that may have been emptied since the tags were
          // drawn.
          if (historyList != null && historyList.size() > 0) {
            requestSearch(historyList.get(position));
          }
          return true;
        }
      });
    }
  }

  @Override public void onClick(View v) {
    switch (v.getId()) {
      case R.id.tv_cancel:  //返回
        AnimUtils.toRightAnim(jzContext);
        break;
      case R.id.tv_category:
        // The popup is rebuilt on each tap; a choice only changes the label and the type sent with
        // the next search, without searching again.
        View typeView = LayoutInflater.from(jzContext).inflate(R.layout.treatment_categoty_change,
            null);
        CustomPopWindow.PopupWindowBuilder popupWindowBuilder =
            new CustomPopWindow.PopupWindowBuilder(jzContext);
        final CustomPopWindow customPopWindow =
            popupWindowBuilder.setView(typeView).setOutsideTouchable(true).create().showAsDropDown(tv_category, 20, -20);
        TextView tv_default = typeView.findViewById(R.id.tv_default);
        TextView tv_doctor = typeView.findViewById(R.id.tv_doctor);
        TextView tv_hospital = typeView.findViewById(R.id.tv_hospital);
        tv_default.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            choseType = 0;
            tv_category.setText("默认");
            customPopWindow.dismiss();
          }
        });
        tv_doctor.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            choseType = 1;
            tv_category.setText("医生");
            customPopWindow.dismiss();
          }
        });
        tv_hospital.setOnClickListener(new View.OnClickListener() {
          @Override public void onClick(View view) {
            choseType = 2;
            tv_category.setText("医院");
            customPopWindow.dismiss();
          }
        });

        break;
      case R.id.tv_doctor_title:  //科室
        // The department popup appears only once base info with a department list is available;
        // otherwise the tap does nothing.
        final BaseInfo baseInfo = global.getBaseInfo();
        if (baseInfo != null && baseInfo.departmentList != null) {
          View titleView = LayoutInflater.from(jzContext).inflate(R.layout.doctor_register_popwindow,
              null);
          final CustomPopWindow titlePopWindow = new CustomPopWindow.PopupWindowBuilder(
              jzContext).setView(
              titleView)
              .setOutsideTouchable(true)
              .create();
          titlePopWindow.showAsDropDown(tv_doctor_title);
          final ListView titleListView = titleView.findViewById(R.id.listView);
          titleListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long l) {
              titlePopWindow.dismiss();
              // position indexes the same departmentList given to the adapter below, so rows and
              // entries line up.
              BaseInfo.Department choseDepartment = baseInfo.departmentList.get(position);
              if (choseDepartment != null) {
                tv_doctor_title.setText(choseDepartment.name);
                keshi = choseDepartment.baseId;
              }
            }
          });
          titleListView.setAdapter(new DepartmentPopAdapter(jzContext, baseInfo.departmentList));
        }

        break;
      case R.id.tv_area_title:  //地区
        final BaseInfo baseInfoRegion = global.getBaseInfo();
        // Same pattern as the department popup, using the region list and writing the chosen id to
        // diqu.
        if (baseInfoRegion != null && baseInfoRegion.regionList != null) {
          View regionView = LayoutInflater.from(
              jzContext).inflate(R.layout.doctor_register_popwindow, null);

          CustomPopWindow.PopupWindowBuilder builder = new CustomPopWindow.PopupWindowBuilder(
              jzContext);

          final CustomPopWindow regionPopwindow = builder.setView(
              regionView)
              .setOutsideTouchable(true)
              .create();
          regionPopwindow.showAsDropDown(tv_area_title);
          ListView regionListView = regionView.findViewById(R.id.listView);
          regionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> adapterView, View view, int position,
                long l) {
              regionPopwindow.dismiss();
              BaseInfo.Region choseRegion = baseInfoRegion.regionList.get(position);
              if (choseRegion != null) {
                tv_area_title.setText(choseRegion.name);
                diqu = choseRegion.baseId;
              }
            }
          });
          regionListView.setAdapter(new LocationAdapter(jzContext, baseInfoRegion.regionList));
        }
        break;
      case R.id.iv_clear:   //清除搜索记录
        // saveHistoryList skips empty lists, so the stored history is cleared here.
        historyList.clear();
        // Writing an empty JSON array makes the next load parse to an empty list.
        PreferManager.setString("search_history", "[]");
        if (tagAdapter != null) {
          tagAdapter.notifyDataChanged();
        }
        break;
    }
    // Runs after every case, including the popup ones.
    super.onClick(v);
  }
}
