/*
 * Shows a paged list of messages of type "1" for the current user, fetched from
 * comment/findMessage. onRefresh starts again from page 1, while onLoadMore asks for the page held
 * in the inherited current_page. Both use one shared callback, whose isRefreshing flag decides
 * whether the list is cleared before new rows are added. Each successful response advances
 * current_page and passes the new hasMore value to the adapter.
 */
package com.torsatro.mobile.main;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.interfaces.OnLoadMoreListener;
import com.torsatro.mobile.main.adapter.MessageAdapter;
import com.torsatro.mobile.main.model.Message;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class ConsultationMsgActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener
        , OnLoadMoreListener {


    /**
     * Backing list shared with MessageAdapter and rebuilt by the callback.
     */
    private List<Message> messageList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_consultation_message);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // refreshLayout, recycleView, multiAdapter, current_page, records_of_page and hasMore are
        // inherited rather than declared here.
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.ptr_recycleview);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        backWithTitle("慧诊消息");
    }

    @Override
    public void initDataAfterOnCreate() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        multiAdapter = new MessageAdapter(jzContext, messageList);
        recycleView.setAdapter(multiAdapter);
        this.refreshLayout.setOnRefreshListener(this);
        multiAdapter.setOnLoadMoreListener(this);

        // The first page is requested as soon as data setup ends.
        onRefresh();
    }

    @Override
    public void netWorkAvailable() {
        // After reconnecting, data is fetched again only when nothing is shown, so pages already
        // loaded are kept.
        if (multiAdapter.isEmpty()) {
            onRefresh();
        }
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray datas, String msg, int code, boolean isTrue) {
            if (isTrue) {
                // The page counter advances only on success, so a failed load-more asks for the
                // same page again; a refresh sends 1 and leaves 2, and the next load-more sends 2
                // and leaves 3.
                current_page++;
                if (isRefreshing)
                    messageList.clear();
                // Rows are appended to messageList, and the result of JSonArray, given the page
                // size, becomes hasMore for the adapter.
                hasMore = Utils.JSonArray(datas, records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int position) {
                        messageList.add(Message.parse(jData));
                    }
                });
                multiAdapter.refreshData(messageList, hasMore);
            } else {
                showToast(msg);
            }
        }
    };

    @Override
    public void onRefresh() {
        current_page = 1;
        refreshLayout.showRefresh(true);
        Map<String, Object> map = new HashMap<>();
        map.put("pageNum", current_page);
        map.put("userId", global.userId());
        map.put("pageSize", records_of_page);
        map.put("type", "1");
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(map));
        // Set before the request so the shared callback clears old rows when the first page
        // arrives.
        requestCallBack.isRefreshing = true;
        requestData("comment/findMessage", null, requestCallBack);
    }

    @Override
    public void onLoadMore() {
        Map<String, Object> map = new HashMap<>();
        // current_page is not reset here; it is the page left by the last successful response.
        map.put("pageNum", current_page);
        map.put("userId", global.userId());
        map.put("pageSize", records_of_page);
        map.put("type", "1");
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(map));
        requestCallBack.isRefreshing = false;
        requestData("comment/findMessage", null, requestCallBack);
    }
}
