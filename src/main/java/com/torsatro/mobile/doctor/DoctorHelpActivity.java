/*
 * Search screen for medical reference entries. A query is taken from the "searchTip" extra when
 * the screen opens, or from the text field when the keyboard's search action is used. Each query
 * is posted to "symptom/searchWikit", and a successful reply replaces the contents of a two-column
 * grid. Every request asks only for page 1 with 24 items.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.WikitAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.doctor.model.Wikit;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.SpaceGridItemDecoration;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 医生助手 搜索界面
 */
public class DoctorHelpActivity extends BaseActivity {
    private EditText et_search;
    /**
     * Backing list handed to the adapter; it is cleared and refilled only on a successful reply.
     */
    private List<Wikit> wikitList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_help);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_search = $(R.id.et_search);
        recycleView = $(R.id.recyclerView);
        backWithTitle("医学资料");
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed; other actions return false so the default
                // handling still runs. The text is sent as typed, including when it is empty.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchStr = et_search.getText().toString();
                    Utils.hideSoftInput(jzContext, et_search);
                    requestWikit(searchStr);
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void initDataAfterOnCreate() {
        String searchContent = intent.getStringExtra("searchTip");
        // Only a non-empty tip is shown in the field, but the request below is still sent with
        // whatever value the extra held, including null.
        if (!TextUtils.isEmpty(searchContent)) {
            et_search.setText(searchContent);
        }
        recycleView.setLayoutManager(new GridLayoutManager(jzContext, 2));
        // Adds 10dp gaps for a grid of 2 columns; the 2 must match the span count of the
        // GridLayoutManager.
        recycleView.addItemDecoration(new SpaceGridItemDecoration((int) AppUtils.dp2px(jzContext,10f), 2));
        multiAdapter = new WikitAdapter(jzContext, wikitList);
        recycleView.setAdapter(multiAdapter);
        requestWikit(searchContent);
    }

    private void requestWikit(String title) {
        HashMap<String, Object> map = new HashMap<>();
        map.put("title", title);
        // Fixed to the first 24 results; no further pages are requested.
        map.put("pageSize", "24");
        map.put("pageNum", "1");
        // params is a shared request field, so it is cleared to keep keys from an earlier request
        // out of this one.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(map));
        requestData("symptom/searchWikit", "加载中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                if (success) {
                    // The list is cleared only on success, so a failed search keeps the previous
                    // results and shows the server message.
                    wikitList.clear();
                    Utils.JSonArray(jArray, new JsonInterface() {
                        @Override
                        public void parse(JSONObject jData, int index) {
                            wikitList.add(Wikit.parse(jData));
                        }
                    });
                    multiAdapter.refreshData(wikitList, false);
                } else {
                    showToast(msg);
                }
            }
        });
    }


}
