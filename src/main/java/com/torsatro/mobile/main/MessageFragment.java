/*
 * Shows the message tab: two lists, consultation messages and notices, filled from a single
 * request. requestMessageData loads both into lists that the adapters share, and tapping an item
 * that is not in state 1 calls updateMessageStatus, which reloads both lists when it succeeds. The
 * two icons open the full message and notice screens.
 */
package com.torsatro.mobile.main;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.adapter.MessageNoticeAdapter;
import com.torsatro.mobile.main.model.MessageNotice;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息
 */

@SuppressWarnings("unchecked")
public class MessageFragment extends BaseFragment {

    private TextView tv_title;
    private ImageView iv_consultation_msg;//会诊消息(图标)
    private ImageView iv_consultation_notice;//会诊通知(图标)
    private RecyclerView msg_recycleView;
    private RecyclerView notice_recycleView;
    private MessageNoticeAdapter messageAdapter;
    private MessageNoticeAdapter noticeAdapter;
    /**
     * Result of the most recent successful load; null until the first one.
     */
    private MessageNotice messageNotice;//数据集合
    /**
     * The same list instance is handed to messageAdapter, so it is cleared and refilled in place
     * and never replaced.
     */
    private List<MessageNotice.Message> messageList = new ArrayList<>();
    private List<MessageNotice.Message> noticeList = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_message);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_title= $(R.id.tv_title);
        status_bar_padding = $(R.id.status_bar_padding);
        iv_consultation_msg = $(R.id.iv_consultation_msg);
        iv_consultation_notice = $(R.id.iv_consultation_notice);
        msg_recycleView = $(R.id.msg_recycleView);
        notice_recycleView = $(R.id.notice_recycleView);
        tv_title.setText("消息");
        registerOnClickListener(this, iv_consultation_msg, iv_consultation_notice);
    }

    @Override
    public void initDataAfterOnCreate() {
        initStatusBar();
        LinearLayoutManager msgManager = new LinearLayoutManager(jzContext);
        msgManager.setOrientation(LinearLayoutManager.VERTICAL);
        msg_recycleView.setLayoutManager(msgManager);
        // Nested scrolling is turned off so the list scrolls together with its parent instead of
        // on its own.
        msg_recycleView.setNestedScrollingEnabled(false);
        messageAdapter = new MessageNoticeAdapter(jzContext, messageList, new MessageNoticeAdapter.UpdateMessageListener() {
            @Override
            public void updateMessage(MessageNotice.Message message) {
                // Only items whose state is not 1 cause a server update; tapping an item in state
                // 1 sends nothing.
                if (message.state != 1) {
                    updateMessageStatus(message);
                }
            }
        });
        msg_recycleView.setAdapter(messageAdapter);
        LinearLayoutManager noticeManager = new LinearLayoutManager(jzContext);
        noticeManager.setOrientation(LinearLayoutManager.VERTICAL);
        notice_recycleView.setLayoutManager(noticeManager);
        notice_recycleView.setNestedScrollingEnabled(false);
        noticeAdapter = new MessageNoticeAdapter(jzContext, noticeList, new MessageNoticeAdapter.UpdateMessageListener() {
            @Override
            public void updateMessage(MessageNotice.Message message) {
                // Same rule as the message list: only items whose state is not 1 cause a server
                // update.
                if (message.state != 1) {
                    updateMessageStatus(message);
                }
            }
        });
        notice_recycleView.setAdapter(noticeAdapter);
        // Runs after both adapters exist, because the callback refreshes both of them.
        requestMessageData();
    }

    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // status_bar_padding and status_bar_height are inherited; from KitKat on, the padding
            // view takes the status bar height, and below that it collapses to 0.
            status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, status_bar_height));
            AppUtils.statusBarMuUiFlyMe(getActivity(), status_bar_padding);
        } else {
            status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
        }
    }

    private void requestMessageData() {
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("userId",global.userId());
        // params is the request map shared with the base class; clearing it stops fields from an
        // earlier request, such as the message id, from being sent.
        params.clear();
        params.put("jsonValue",GsonUtil.toJson(hashMap));
        requestData("comment/findMessageTop10", "加载中", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                if (success) {
                    messageNotice = MessageNotice.parse(jData);
                    // If the result cannot be parsed, both lists keep their earlier contents.
                    if (messageNotice != null) {
                        messageList.clear();
                        // Both lists are replaced in full from one response, so the message list
                        // and the notice list always come from the same load.
                        messageList.addAll(messageNotice.messageList);
                        messageAdapter.refreshData(messageList, false);
                        noticeList.clear();
                        noticeList.addAll(messageNotice.noticeList);
                        noticeAdapter.refreshData(noticeList, false);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_consultation_msg: //会诊消息
                AnimUtils.toLeftAnim(jzContext, ConsultationMsgActivity.class);
                break;
            case R.id.iv_consultation_notice: //会诊通知
                AnimUtils.toLeftAnim(jzContext, ConsultationNoticeActivity.class);
                break;
        }
        super.onClick(v);
    }
    /******************************************惯用分割线****************************************/

    private void updateMessageStatus(MessageNotice.Message message) {
        HashMap<String,Object> hashMap = new HashMap<>();
        hashMap.put("userId",global.userId());
        // The server identifies the item by this id; on success requestMessageData runs again, so
        // both lists are reloaded to show the new state.
        hashMap.put("id",message.id);
        params.clear();
        params.put("jsonValue",GsonUtil.toJson(hashMap));
        requestData("comment/updateMessage", "更新中...", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean success) {
                if (success) {
                    requestMessageData();
                }
            }
        });
    }
}
