/*
 * Lists the current user's consultation cases in a pull-to-refresh RecyclerView. Each refresh,
 * whether from a pull or from onResume, posts the user id with type "0" to doctor/serachDocCase,
 * and the callback then rebuilds consultationList and hands it to the adapter. Deleting a row
 * through the adapter posts the case id to doctor/delCaseById and runs a refresh on success. Both
 * requests share the inherited params map, which each one clears before filling.
 */
package com.torsatro.mobile.min;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.min.adapter.ConsultationAdapter;
import com.torsatro.mobile.min.model.Consultation;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultationActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

  /**
   * Backing list handed to the adapter; only the refresh callback clears and refills it.
   */
  private List<Consultation> consultationList = new ArrayList<>();

  private RecyclerView recyclerView;

  @Override protected void onCreate(Bundle savedInstanceState) {
    setContentView(R.layout.act_consulation);
    super.onCreate(savedInstanceState);
  }

  @Override public void initViewAfterOnCreate() {
    this.refreshLayout = $(R.id.refreshLayout);
    this.recyclerView = $(R.id.recyclerView);
    backWithTitle("会诊结果");
  }

  @Override public void initDataAfterOnCreate() {
    this.refreshLayout.setOnRefreshListener(this);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
    linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
    this.recyclerView.setLayoutManager(linearLayoutManager);
    this.multiAdapter =
        new ConsultationAdapter(jzContext, consultationList, new ConsultationAdapter.DeleteRecordsInterface() {
          @Override public void deleteRecords(Consultation consultation) {
            requestDeleteRecords(consultation);
          }
        });
    recyclerView.setAdapter(multiAdapter);
  }

  /**
   * Reloads every time the screen returns to the foreground, including its first display, so
   * changes made on other screens show up here.
   */
  @Override protected void onResume() {
    super.onResume();
    onRefresh();
  }

  @Override public void onRefresh() {
    this.refreshLayout.showRefresh(true);
    HashMap<String, Object> map = new HashMap<>();
    map.put("userId", global.userId());
    map.put("type", "0");
    this.params.clear();
    this.params.put("jsonValue", GsonUtil.toJson(map));
    this.requestCallBack.isRefreshing = true;
    this.requestData("doctor/serachDocCase", null, requestCallBack);
  }

  private TRequestCallBack requestCallBack = new TRequestCallBack() {
    @Override
    public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
      if (success) {
        if (jData != null) {
          // The list is cleared only once a successful response with data arrives, so a failed
          // load keeps the old rows; without the clear, each refresh would append duplicates.
          consultationList.clear();
          Utils.JSonArray(jData.optJSONArray("groupList"), new JsonInterface() {
            @Override public void parse(JSONObject jData, int position) {
              consultationList.add(Consultation.parse(jData));
            }
          });
          multiAdapter.refreshData(consultationList, false);
        }
      } else {
        showToast(msg);
      }
    }
  };

  /**
   * 删除会诊病例
   */
  private void requestDeleteRecords(final Consultation consultation) {
    // The list is not edited locally: a successful delete triggers a full reload from the server,
    // and a failure only shows the message.
    HashMap<String, Object> map = new HashMap<>();
    map.put("id", consultation.id);
    params.clear();
    params.put("jsonValue", GsonUtil.toJson(map));
    this.requestData("doctor/delCaseById", "删除中...", new TRequestRawCallBack() {
      @Override public void callback(JSONObject jData, String msg, int code, boolean success) {
        if (success) {
          onRefresh();
        } else {
          showToast(msg);
        }
      }
    });
  }
}
