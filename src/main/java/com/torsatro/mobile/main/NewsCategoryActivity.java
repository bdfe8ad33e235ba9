/*
 * Lists the articles of one news category passed in the intent and lets the user play an article's
 * audio through the shared AudioPlayer. A bottom bar shows and controls whatever is playing. The
 * activity registers itself as a player listener when it sets up the list and removes itself in
 * onDestroy; onPublish updates the bar's time and stops playback when it reaches the end. Starting
 * playback posts PLAY_MUSIC and closing posts CLOSE_MUSIC on the event bus; onEvent answers by
 * showing the bar or redrawing the rows. onResume resyncs the bar with the player each time the
 * screen comes back to the front.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.common.log.Log;
import com.torsatro.mobile.dialogs.NewsArticleDialog;
import com.torsatro.mobile.enums.NewsCategory;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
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

public class NewsCategoryActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnPlayerEventListener {
    private NewsArticleAdapter newsArticleAdapter;
    private List<NewsArticle> articleList = new ArrayList<>();
    /**
     * Read from the "NewsCategory" extra; it supplies the screen title and the newsType sent with
     * each request.
     */
    private NewsCategory newsCategory;

    /**
     * Bottom player bar: tapping it opens the player screen, and it is hidden on close or when
     * playback ends.
     */
    private RelativeLayout rl_video_bottom;
    private ImageView iv_music_icon, iv_play_pause, iv_video_close;
    private TextView tv_video_name, tv_video_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_news_category);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.news_recycleView);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        rl_video_bottom = $(R.id.rl_video_bottom);
        iv_music_icon = $(R.id.iv_music_icon);
        tv_video_name = $(R.id.tv_video_name);
        tv_video_time = $(R.id.tv_video_time);
        iv_play_pause = $(R.id.iv_play_pause);
        iv_video_close = $(R.id.iv_video_close);

        registerOnClickListener(this, rl_video_bottom, iv_play_pause, iv_video_close);
    }

    @Override
    public void initDataAfterOnCreate() {

        // Without the extra, the title, adapter, player listener and first load are all skipped.
        newsCategory = (NewsCategory) intent.getSerializableExtra("NewsCategory");
        if (newsCategory != null) {
            backWithTitle(newsCategory.getText());
            // At start the bar is shown only if something is already playing or preparing.
            if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
                showHideVideoView(true);
            }
            // The time text starts at a preset string until onResume or onPublish fills it.
            tv_video_time.setText(R.string.play_time_start);
            // Paired with the removal in onDestroy.
            AudioPlayer.get().addOnPlayEventListener(this);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(linearLayoutManager);
            newsArticleAdapter = new NewsArticleAdapter(jzContext, articleList);
            recycleView.setAdapter(newsArticleAdapter);

            newsArticleAdapter.setNewsMoreListener(new NewsArticleAdapter.NewsMoreInterface() {
                @Override
                public void newsMoreClick(NewsArticle newsArticle) {
                    if (newsArticle != null) {
                        NewsArticleDialog dialogFragment = NewsArticleDialog.newInstance(newsArticle);
                        FragmentTransaction ft = getFragmentManager().beginTransaction();
                        // commitAllowingStateLoss lets the dialog be added even after the
                        // activity's state has been saved, instead of throwing.
                        ft.add(dialogFragment, "userShareDialog");
                        ft.commitAllowingStateLoss();
                    }
                }

                @Override
                public void playNewsVideoListener(List<NewsArticle> articleList, int playPosition) {

                    // The whole list and the tapped index are passed to the player.
                    AudioPlayer.get().addAndPlay(articleList, playPosition);
                    // onEvent answers PLAY_MUSIC by showing the bar with the new item's cover and
                    // title.
                    eventBus.post(UpdateType.PLAY_MUSIC);
                    showToast("已添加到播放列表");
                    newsArticleAdapter.notifyDataSetChanged();
                }
            });
            refreshLayout.setOnRefreshListener(this);
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {

        // This screen has no load-more: each refresh asks for the same current_page with 30 rows,
        // sent as a string, and replaces the list.
        refreshLayout.showRefresh(true);
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("newsType",newsCategory.getValue());
        hashMap.put("pageNum",current_page);
        hashMap.put("pageSize","30");
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestCallBack.isRefreshing = true;
        requestData("news/appFindNewsByNewsType", null, requestCallBack);
    }


    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String message, int status, boolean isSuccess) {
            if (isSuccess) {
                // Every successful answer replaces the whole list with the "news" array from
                // jData.
                articleList.clear();
                Utils.JSonArray(jData.optJSONArray("news"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int i) {
                        articleList.add(NewsArticle.parse(jData));
                    }
                });
                // false is passed as the adapter's more-pages flag, matching the single-page
                // loading here.
                newsArticleAdapter.refreshData(articleList, false);
            } else {
                showToast(message);
            }

        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        // The icon shows the action a tap would take: pause while playing or preparing, play
        // otherwise.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }
        NewsArticle music = AudioPlayer.get().getPlayMusic();
        // The cover, title and "position--duration" time are filled only when the player has a
        // current item.
        if (music != null) {
            ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, music.picture);
            tv_video_name.setText(music.title);
            String startTime = AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getCurrentPosition());
            String endTime = AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration());
            tv_video_time.setText(startTime + "--" + endTime);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rl_video_bottom:
                // Opens the full player screen with a fade.
                AnimUtils.toFadeIn(jzContext, MusicPlayActivity.class);
                break;
            case R.id.iv_play_pause:
                // The icon is switched to the opposite action before the player is paused or
                // started.
                if (AudioPlayer.get().isPlaying()) {
                    iv_play_pause.setImageResource(R.drawable.music_play_icon);
                    AudioPlayer.get().pausePlayer();
                } else {
                    iv_play_pause.setImageResource(R.drawable.music_pause_icon);
                    AudioPlayer.get().startPlayer();
                }
                break;
            case R.id.iv_video_close:
                // Close hides the bar and stops playback; CLOSE_MUSIC then makes onEvent redraw
                // the rows.
                rl_video_bottom.setVisibility(View.GONE);
                AudioPlayer.get().stopPlayer();
                eventBus.post(UpdateType.CLOSE_MUSIC);
                break;
        }
        // The click is passed on to the base class after this screen's own ids are handled.
        super.onClick(view);
    }

    /**
     * Of the player callbacks, only onPublish does any work here; change, start, pause and
     * buffering reports are ignored.
     */
    @Override
    public void onChange(NewsArticle music) {

    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayerPause() {

    }

    @Override
    public void onPublish(int progress) {

        // Logs each progress report together with the player's duration.
        Log.e("player", "progress..." + progress + ",,,Duration..." + AudioPlayer.get().getMediaPlayer().getDuration());
        if (AudioPlayer.get().isPlaying()) {
            // While playing, the text reads "position--duration"; a progress equal to the duration
            // gives the same text on both sides, which ends playback below.
            String startTime = AppUtils.formatVideoTime(progress);
            String endTime = AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration());
            tv_video_time.setText(startTime + "--" + endTime);
            // This compares the formatted texts, not the raw numbers; on a match the bar is
            // hidden, the rows are redrawn and the player is stopped.
            if (TextUtils.equals(startTime, endTime)) {
                showHideVideoView(false);
                newsArticleAdapter.notifyDataSetChanged();
                AudioPlayer.get().stopPlayer();
            }
        } else {
            // When not playing, only the position is shown.
            tv_video_time.setText(AppUtils.formatVideoTime(progress));
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    @Subscribe
    @Override
    public void onEvent(UpdateType updateType) {
        // PLAY_MUSIC shows the bar; CLOSE_MUSIC and PRE_NEXT_MUSIC only redraw the rows; any other
        // type only reaches the base class.
        if (updateType == UpdateType.PLAY_MUSIC) {
            showHideVideoView(true);
        } else if (updateType == UpdateType.CLOSE_MUSIC || updateType == UpdateType.PRE_NEXT_MUSIC) {
            newsArticleAdapter.notifyDataSetChanged();
        }
        super.onEvent(updateType);
    }

    private void showHideVideoView(boolean isShow) {

        // The icon is updated whether the bar is being shown or hidden.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }
        if (isShow) {
            // Showing the bar also refills the cover and title from the player's current item, so
            // a new track replaces the old one's details.
            if (rl_video_bottom.getVisibility() != View.VISIBLE) {
                rl_video_bottom.setVisibility(View.VISIBLE);
            }
            NewsArticle music = AudioPlayer.get().getPlayMusic();
            if (music != null) {
                ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, music.picture);
                tv_video_name.setText(music.title);
            }
        } else {
            rl_video_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Removes the listener added in initDataAfterOnCreate, so the player stops calling into
        // this destroyed activity.
        AudioPlayer.get().removeOnPlayEventListener(this);
        super.onDestroy();
    }
}
