/*
 * Lists the user's collected articles with pull-to-refresh and page-by-page loading, and hosts a
 * bottom bar that mirrors and controls the shared AudioPlayer. onRefresh and onLoadMore post to
 * the same endpoint through one callback, whose isRefreshing flag decides whether the list is
 * replaced or appended to, and current_page advances only on success. The bar is updated from
 * player state in onResume, from onPublish progress ticks while this activity is a registered
 * listener, and from UpdateType events. Playback started from a row goes into the player queue and
 * announces itself with PLAY_MUSIC.
 */
package com.torsatro.mobile.min;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.dialogs.NewsArticleDialog;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.interfaces.OnLoadMoreListener;
import com.torsatro.mobile.main.MusicPlayActivity;
import com.torsatro.mobile.main.adapter.NewsArticleAdapter;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.mobile.music.service.OnPlayerEventListener;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Description：我的收藏
 */
public class MyCollectionActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnPlayerEventListener {
    private ImageView iv_music_icon, iv_play_pause, iv_video_close;
    private TextView tv_video_name, tv_video_time;
    private RelativeLayout rl_video_bottom;
    private NewsArticleAdapter newsArticleAdapter;
    /**
     * Backing list for newsArticleAdapter; a refresh clears it and each load-more page appends to
     * it.
     */
    private List<NewsArticle> newsArticleList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_my_collection);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.ptr_recycleview);
        refreshLayout.setColorSchemeResources(R.color.theme_color);

        backWithTitle("我的收藏");
        //音乐播放器
        rl_video_bottom = $(R.id.rl_video_bottom);
        iv_music_icon = $(R.id.iv_music_icon);
        tv_video_name = $(R.id.tv_video_name);
        tv_video_time = $(R.id.tv_video_time);
        iv_play_pause = $(R.id.iv_play_pause);
        iv_video_close = $(R.id.iv_video_close);
        registerOnClickListener(this, rl_video_bottom, iv_play_pause, iv_video_close);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The play/pause icon is reset from the player on each resume, since playback may have
        // changed while another screen was in front.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }

        // Name, cover and time text are refreshed only when the player has a current item; with
        // none the bar keeps its previous content.
        NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
        if (newsArticle != null) {
            ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
            tv_video_name.setText(newsArticle.title);
            tv_video_time.setText(AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getCurrentPosition()) +
                    "--" + AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration()));
        }
    }

    @Override
    public void initDataAfterOnCreate() {
        // The bar starts out shown only if the player is already playing or preparing; otherwise
        // it waits for a PLAY_MUSIC event.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            showHideVideoView(true);
        }
        tv_video_time.setText(R.string.play_time_start);
        // Registered here and removed in onDestroy, so onPublish and the other player callbacks
        // reach this activity only between those two points.
        AudioPlayer.get().addOnPlayEventListener(this);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);

        newsArticleAdapter = new NewsArticleAdapter(jzContext, newsArticleList);
        recycleView.setAdapter(newsArticleAdapter);

        newsArticleAdapter.setNewsMoreListener(new NewsArticleAdapter.NewsMoreInterface() {
            @Override
            public void newsMoreClick(NewsArticle newsArticle) {
                if (newsArticle != null) {
                    NewsArticleDialog newsArticleDialog = NewsArticleDialog.newInstance(newsArticle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(newsArticleDialog, "userShareDialog");
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // state has been saved, at the cost of that transaction not being restored.
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void playNewsVideoListener(List<NewsArticle> newsList, int position) {
                // Hands the whole list and the tapped index to the player, then posts PLAY_MUSIC,
                // which onEvent answers by showing the bar, and redraws the rows.
                AudioPlayer.get().addAndPlay(newsList, position);
                eventBus.post(UpdateType.PLAY_MUSIC);
                showToast("已添加到播放列表");
                newsArticleAdapter.notifyDataSetChanged();
            }
        });

        refreshLayout.setOnRefreshListener(this);
        newsArticleAdapter.setOnLoadMoreListener(this);
        // The first page is requested directly here; later pages come through onLoadMore.
        onRefresh();
    }

    @Override
    public void netWorkAvailable() {
        // A regained connection only triggers a reload when nothing has been loaded yet, so a
        // filled list is not thrown away.
        if (newsArticleAdapter.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // A refresh always restarts at page 1. Worked order: refresh sends page 1, success sets
        // current_page to 2, the next load-more sends 2 and its success sets 3.
        current_page = 1;
        refreshLayout.showRefresh(true);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("pageNum", current_page);
        hashMap.put("userId", global.userId());
        hashMap.put("pageSize", records_of_page);

        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // Tells the shared callback to clear newsArticleList before adding this response.
        requestCallBack.isRefreshing = true;
        requestData("news/appFindNewsByUserId", null, requestCallBack);
    }

    @Override
    public void onLoadMore() {
        HashMap<String, Object> hashMap = new HashMap<>();
        // current_page already points at the next page because the callback increments it after
        // each success; a failed load leaves it unchanged, so the next attempt asks for the same
        // page. Unlike onRefresh, no refresh indicator is shown.
        hashMap.put("pageNum", current_page);
        hashMap.put("userId", global.userId());
        hashMap.put("pageSize", records_of_page);

        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestCallBack.isRefreshing = false;
        requestData("news/appFindNewsByUserId", null, requestCallBack);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
            if (success) {
                current_page++;
                if (isRefreshing) {
                    newsArticleList.clear();
                }

                // Each JSON object becomes a NewsArticle appended in order; the value
                // Utils.JSonArray returns, given the page size, becomes hasMore and tells the
                // adapter whether to offer another page.
                hasMore = Utils.JSonArray(jArray, records_of_page, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        newsArticleList.add(NewsArticle.parse(jData));
                    }
                });
                newsArticleAdapter.refreshData(newsArticleList, hasMore);
            } else {
                showToast(msg);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_video_bottom:
                AnimUtils.toFadeIn(jzContext, MusicPlayActivity.class);
                break;
            case R.id.iv_play_pause:
                // The icon is switched before the player call, showing the state the tap asks for.
                if (AudioPlayer.get().isPlaying()) {
                    iv_play_pause.setImageResource(R.drawable.music_play_icon);
                    AudioPlayer.get().pausePlayer();
                } else {
                    iv_play_pause.setImageResource(R.drawable.music_pause_icon);
                    AudioPlayer.get().startPlayer();
                }
                break;

            case R.id.iv_video_close:
                // Closing hides the bar, stops playback and posts CLOSE_MUSIC, which onEvent
                // answers by redrawing the list.
                rl_video_bottom.setVisibility(View.GONE);
                AudioPlayer.get().stopPlayer();
                eventBus.post(UpdateType.CLOSE_MUSIC);
                break;
        }
        super.onClick(v);
    }

    @Override
    @Subscribe
    public void onEvent(UpdateType updateType) {
        if (updateType == UpdateType.PLAY_MUSIC) {//开始播放
            showHideVideoView(true);
        } else if (updateType == UpdateType.CLOSE_MUSIC || updateType == UpdateType.PRE_NEXT_MUSIC) {
            newsArticleAdapter.notifyDataSetChanged();
        } else if (updateType == UpdateType.COLLECT_ARTICLE) {
            // A COLLECT_ARTICLE event reloads from page 1 so the list matches the collection after
            // a change.
            onRefresh();
        }
        super.onEvent(updateType);
    }

    @Override
    public void onChange(NewsArticle music) {

    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerPause() {

    }

    /**
     * 刷新播放进度
     *
     * @param progress 当前进度
     */
    @Override
    public void onPublish(int progress) {
        // While playing, the text shows position and duration joined by "--"; otherwise only the
        // position is shown.
        if (AudioPlayer.get().isPlaying()) {
            String startTime = AppUtils.formatVideoTime(progress);
            String endTime = AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration());
            tv_video_time.setText(startTime + "--" + endTime);
            // The end check compares the formatted strings, so playback counts as finished once
            // position and duration format to the same text, even if the raw values still differ
            // slightly.
            if (TextUtils.equals(startTime, endTime)) {//当前播放结束
                showHideVideoView(false);
                newsArticleAdapter.notifyDataSetChanged();
                AudioPlayer.get().stopPlayer();
            }
        } else {
            tv_video_time.setText(AppUtils.formatVideoTime(progress));
        }

    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    /**
     * 显示或隐藏播放器
     *
     * @param isShow 是否显示
     */
    private void showHideVideoView(boolean isShow) {
        // The icon is set from player state whether the bar is being shown or hidden.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }

        if (isShow) {
            // Showing fills name and cover only when the player has a current item; hiding just
            // sets the bar to GONE.
            if (rl_video_bottom.getVisibility() != View.VISIBLE) {
                rl_video_bottom.setVisibility(View.VISIBLE);
            }

            NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
            if (newsArticle != null) {
                ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
                tv_video_name.setText(newsArticle.title);
            }
        } else {
            rl_video_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Undoes the listener registration from initDataAfterOnCreate before the base class's
        // onDestroy runs.
        AudioPlayer.get().removeOnPlayEventListener(this);
        super.onDestroy();
    }
}
