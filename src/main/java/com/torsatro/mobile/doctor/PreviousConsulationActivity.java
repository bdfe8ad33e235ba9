/*
 * Shows a vertical list of past consultation records for one health record. The group passed in
 * the launching intent supplies a healthId, which is sent as a JSON string under the jsonValue
 * parameter to the case-history endpoint. Each object in the returned groupList is parsed and
 * appended to consulationList. The adapter is built over that same list in initViewAfterOnCreate,
 * so the request callback only has to add entries and ask the adapter to refresh.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.PreviousConsulationAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.doctor.model.PreviousConsulation;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 会诊历史
 */
public class PreviousConsulationActivity extends BaseActivity {

    /**
     * Read from the "Consultation" extra. When that extra is absent it stays null and no request
     * is sent.
     */
    private DoctorHome.Group consultation;

    /**
     * This list is shared between the activity and its adapter. Entries are appended on each
     * successful response and are never cleared here.
     */
    private List<PreviousConsulation> consulationList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place for any base-class
        // setup that runs there.
        setContentView(R.layout.act_previous_consulating);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        recycleView = $(R.id.recyclerView);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);

        multiAdapter = new PreviousConsulationAdapter(jzContext, consulationList);
        recycleView.setAdapter(multiAdapter);

        backWithTitle("会诊历史");
    }

    @Override
    public void initDataAfterOnCreate() {
        this.consultation = (DoctorHome.Group) intent.getSerializableExtra("Consultation");
        if (null != consultation) {
            requestConsulationData();
        }
    }

    private void requestConsulationData() {
        Map<String, Object> map = new HashMap<>();
        map.put("healthId", consultation.healthId);

        // params is cleared first so that values put there earlier are not sent along with this
        // request.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(map));
        requestData("doctor/serachDocCaseByHealthId", "加载中..", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                if (success) {
                    // A successful reply with no data object leaves the list unchanged. A failed
                    // reply only shows the server message.
                    if (null != jData) {
                        Utils.JSonArray(jData.optJSONArray("groupList"), new JsonInterface() {
                            @Override
                            public void parse(JSONObject jData, int index) {
                                consulationList.add(PreviousConsulation.parse(jData));
                            }
                        });
                        multiAdapter.refreshData(consulationList, false);
                    }
                } else {
                    showToast(msg);
                }
            }
        });
    }
}
