/*
 * Plays one news video identified by the "nid" intent extra. initDataAfterOnCreate requests that
 * item. The callback parses it into newsVideo and then fills the title, time, HTML description,
 * player source and thumbnail. Taps on back, share, collect and comment are dispatched in onClick;
 * share does nothing until newsVideo has loaded. Playback is released in onPause, and the back key
 * is offered to the player before the activity handles it.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.jzvd.JZVideoPlayer;
import com.torsatro.mobile.jzvd.play.MyJZVideoPlayerStandard;
import com.torsatro.mobile.main.model.NewsVideo;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 播放新闻视频
 */
public class NewsVideoActivity extends BaseActivity {
    private String nid;
    private ImageView iv_back, iv_share;
    private MyJZVideoPlayerStandard jz_video;
    private TextView tv_title, tv_time, tv_desc;
    private TextView tv_collect, tv_comment;
    /**
     * A value of 1 means collected; the field starts at 0 and flips only in the success branch of
     * collectArticle.
     */
    private int isCollect;
    private NewsVideo newsVideo;
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean isSuccess) {
            if (isSuccess) {
                newsVideo = NewsVideo.parse(jData);
                // initViewData reads newsVideo, so it must run after the parse.
                initViewData();
            } else {
                showToast(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_news_video);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        iv_back = $(R.id.iv_back);
        iv_share = $(R.id.iv_share);
        jz_video = $(R.id.jz_video);
        tv_title = $(R.id.tv_title);
        tv_time = $(R.id.tv_time);
        tv_collect = $(R.id.tv_collect);
        tv_comment = $(R.id.tv_comment);
        tv_desc = $(R.id.tv_desc);

        registerOnClickListener(this, iv_back, iv_share, tv_collect, tv_comment);
    }

    @Override
    public void initDataAfterOnCreate() {
        // With no or an empty "nid" nothing is requested, the views stay blank and sharing stays
        // disabled.
        nid = intent.getStringExtra("nid");

        if (!TextUtils.isEmpty(nid)) {
            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("nid", nid);
            params.clear();
            params.put("jsonValue", GsonUtil.toJson(hashMap));
            requestData("news/appOneNews", "", requestCallBack);
        }
    }

    private void initViewData() {
        if (newsVideo != null) {
            tv_title.setText(newsVideo.title);

            tv_time.setText(newsVideo.createTime);

            // content holds HTML markup, so it is rendered as styled text rather than shown raw.
            tv_desc.setText(Html.fromHtml(newsVideo.content));

            jz_video.setUp(newsVideo.addressUrl, JZVideoPlayer.SCREEN_WINDOW_NORMAL);
            // The thumbnail goes into the player's own thumbImageView, so it shows until playback
            // starts.
            Glide.with(this).load(newsVideo.picture).into(jz_video.thumbImageView);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                // The boolean result is ignored here; the leave animation runs either way.
                JZVideoPlayer.backPress();
                AnimUtils.toRightAnim(jzContext);
                break;
            case R.id.iv_share:
                if (newsVideo != null) {
                    // The news id and "from=app" are appended as query parameters, so nid "42"
                    // yields "...?nid=42&from=app".
                    String shareLink = "http://www.newsapp.example/news/wz/chapter.html?nid=" + newsVideo.nid + "&from=app";
                    UserShareDialog userShareDialog = UserShareDialog.newInstance(newsVideo.title, newsVideo.content, newsVideo.picture, shareLink);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.add(userShareDialog, "userShareDialog");
                    fragmentTransaction.commitAllowingStateLoss();
                    break;
                }
                // With nothing loaded yet, returning here skips super.onClick for this tap,
                // whereas every other case breaks and reaches it.
                return;
            case R.id.tv_collect:
                collectArticle();
                break;
            case R.id.tv_comment:
                Intent intent = new Intent(jzContext, ArticleCommentActivity.class);
                // This forwards the id taken from the intent, not newsVideo.nid.
                intent.putExtra("nid", nid);
                AnimUtils.toLeftAnim(jzContext, intent);
                break;
        }

        super.onClick(v);
    }

    /* 活动不在前台停掉所有的视频播放 */
    @Override
    protected void onPause() {
        super.onPause();
        // Stops and releases every player once the screen leaves the foreground.
        JZVideoPlayer.releaseAllVideos();
    }

    /* 切换到全屏后返回键也响应到activity层 */
    @Override
    public void onBackPressed() {
        // True means the player handled the key, for example by leaving fullscreen, so the
        // activity stays open.
        if (JZVideoPlayer.backPress()) {
            return;
        }
        super.onBackPressed();
    }

    /* 收藏该条新闻 */
    private void collectArticle() {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("nid", nid);
        hashMap.put("uid", global.userId());
        // The requested type is the opposite of the current state: when isCollect is 1, "0"
        // (cancel) is sent; otherwise "1" (collect).
        hashMap.put("collectiontType", isCollect == 1 ? "0" : "1");
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // The loading text is chosen from the same state, so a cancel shows "取消收藏中...".
        requestData("comment/opertionCollection", isCollect == 1 ? "取消收藏中..." : "收藏中...", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean isSuccess) {
                // On failure there is no toast and isCollect is left as it was, so the next tap
                // retries the same operation.
                if (isSuccess) {
                    if (isCollect == 1) {
                        isCollect = 0;
                        showToast("取消收藏成功");
                    } else {
                        isCollect = 1;
                        showToast("收藏成功");
                    }
                }
            }
        });
    }
}
