/*
 * Lists the comments of one article, identified by the "nid" extra, and lets the user post a
 * top-level comment or a reply. Loading posts nid to "comment/findCommentById", and
 * requestCallBack rebuilds commentList from the returned array before refreshing the adapter.
 * Tapping reply in the adapter opens the keyboard and stores the parent id in deptCid. Sending
 * posts the text, nid, user id and deptCid; on success it clears the input, resets deptCid and
 * reloads the list.
 */
package com.torsatro.mobile.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.adapter.ArticleCommentAdapter;
import com.torsatro.mobile.main.model.Comment;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章评论
 */
public class ArticleCommentActivity extends BaseActivity {

    private EditText et_comment;//评论内容
    private TextView tv_send_comment;//发送评论
    private RecyclerView recyclerView;
    private ArticleCommentAdapter articleCommentAdapter;
    /**
     * The same list instance is handed to the adapter and refilled in place on every reload.
     */
    private List<Comment> commentList = new ArrayList<>();
    private String nid;//文章id
    /**
     * This is null for a top-level comment and set when a comment's reply action is tapped, until
     * the reply is sent.
     */
    private String deptCid;//上级评论id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_article_comment);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        recyclerView = $(R.id.recyclerView);
        et_comment = $(R.id.et_comment);
        tv_send_comment = $(R.id.tv_send_comment);

        LinearLayoutManager manager = new LinearLayoutManager(jzContext);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        backWithTitle("评论");

        registerOnClickListener(this, tv_send_comment);
    }

    @Override
    public void initDataAfterOnCreate() {
        articleCommentAdapter = new ArticleCommentAdapter(jzContext, commentList, new ArticleCommentAdapter.ReplyCommentInterface() {
            @Override
            public void replyComment(Comment comment) {
                AppUtils.showSoftKeyboard(et_comment);
                // The parent id stays set until a send succeeds, so every later send is treated as
                // a reply to this comment until then.
                deptCid = comment.cid;
            }
        });
        recyclerView.setAdapter(articleCommentAdapter);

        // nid is read only after the adapter is attached, so the first response always has an
        // adapter to refresh.
        nid = intent.getStringExtra("nid");
        requestComment();
    }

    private void requestComment() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("nid", nid);
        // Cleared so that the fields of an earlier send request are not posted along with the
        // query.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("comment/findCommentById", "加载中", requestCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_send_comment://发送
                AppUtils.hideSoftKeyboard(et_comment);
                sendComment();
                break;
        }
        // Every click is also passed on to the base class after the local handling.
        super.onClick(v);
    }

    private void sendComment() {
        String content = et_comment.getText().toString();
        // An empty message is refused, and any pending reply target in deptCid is kept.
        if (TextUtils.isEmpty(content)) {
            showToast("请输入评论内容");
        } else {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("content", content);
            hashMap.put("nid", nid);
            hashMap.put("uid", global.userId());
            hashMap.put("deptCid", deptCid);
            params.clear();
            params.put("jsonValue", GsonUtil.toJson(hashMap));
            requestData("comment/appSaveComment", "发送中...", new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code, boolean success) {
                    if (success) {
                        et_comment.setText("");
                        // Resetting to null makes the next message a top-level comment again.
                        deptCid = null;
                        requestComment();
                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
            if (success) {
                // The list is cleared before parsing, so a reload replaces the old entries instead
                // of adding duplicates. On failure the old list is left as it was.
                commentList.clear();
                Utils.JSonArray(jArray, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int i) {
                        commentList.add(Comment.parse(jData));
                    }
                });
                articleCommentAdapter.refreshData(commentList, false);
            } else {
                showToast(msg);
            }
        }
    };

}
