/*
 * Lists one doctor's news articles, identified by the "docId" intent extra, with pull-to-refresh
 * and a bottom bar that mirrors the shared AudioPlayer. Setup runs only when docId is present. It
 * then registers this activity as a player listener, removed again in onDestroy, builds the
 * adapter and starts the first load through onRefresh. Play taps on list items push the list into
 * AudioPlayer and post PLAY_MUSIC, which shows the bar. onPublish ticks update the bar's time text
 * and hide it once the track reaches its end. onResume resynchronises the bar after returning from
 * other screens.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.content.Intent;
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
import com.torsatro.mobile.dialogs.NewsArticleDialog;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.adapter.ExcellentArticleAdapter;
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
 * 显示医生新闻列表
 */
public class RecommendListActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnPlayerEventListener {
    private String docId;
    private ExcellentArticleAdapter excellentArticleAdapter;
    /**
     * The same instance is given to the adapter and refilled in place by requestCallBack.
     */
    private List<NewsArticle> articleList = new ArrayList<>();
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean isSuccess) {
            if (isSuccess) {
                // Clearing before parsing makes each refresh replace the list with the returned
                // page; on failure the old rows stay.
                articleList.clear();
                Utils.JSonArray(jArray, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int position) {
                        articleList.add(NewsArticle.parse(jData));
                    }
                });
                excellentArticleAdapter.refreshData(articleList, false);
            } else {
                showToast(msg);
            }
        }
    };
    private ImageView iv_search;
    private ImageView iv_doctor_icon;

    /* 播放视频 */
    private RelativeLayout rl_video_bottom;
    private ImageView iv_music_icon, iv_play_pause, iv_video_close;
    private TextView tv_video_name, tv_video_time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_edit_recommend);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        iv_search = $(R.id.iv_search);
        // The search icon slot is reused to show a "more" image; tapping it opens the doctor's
        // detail screen.
        iv_search.setImageResource(R.drawable.nav_more_normal);
        iv_search.setVisibility(View.VISIBLE);
        iv_doctor_icon = $(R.id.iv_doctor_icon);
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.news_recycleView);
        refreshLayout.setColorSchemeResources(R.color.theme_color);

        rl_video_bottom = $(R.id.rl_video_bottom);
        iv_music_icon = $(R.id.iv_music_icon);
        tv_video_name = $(R.id.tv_video_name);
        tv_video_time = $(R.id.tv_video_time);
        iv_play_pause = $(R.id.iv_play_pause);
        iv_video_close = $(R.id.iv_video_close);

        // Only the whole bar, the play/pause button and the close button react to taps; the icon
        // and texts inside the bar do not.
        registerOnClickListener(this, iv_search, rl_video_bottom, iv_play_pause, iv_video_close);
    }

    @Override
    public void initDataAfterOnCreate() {
        docId = intent.getStringExtra("docId");

        if (!TextUtils.isEmpty(docId)) {
            // If something is already playing or preparing when the screen opens, the bar is shown
            // at once.
            if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
                showHideVideoView(true);
            }
            // This placeholder time is shown until the first onPublish tick replaces it.
            tv_video_time.setText(R.string.play_time_start);
            // Paired with the removal in onDestroy; it is only registered when docId is present.
            AudioPlayer.get().addOnPlayEventListener(this);

            backWithTitle(intent.getStringExtra("title"));

            String docIconUrl = intent.getStringExtra("docIcon");
            ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_doctor_icon, docIconUrl);

            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recycleView.setLayoutManager(linearLayoutManager);

            excellentArticleAdapter = new ExcellentArticleAdapter(jzContext, articleList);
            recycleView.setAdapter(excellentArticleAdapter);
            excellentArticleAdapter.setNewsMoreListener(new ExcellentArticleAdapter.NewsMoreInterface() {
                @Override
                public void newsMoreClick(NewsArticle newsArticle) {
                    if (newsArticle != null) {
                        NewsArticleDialog newsArticleDialog = NewsArticleDialog.newInstance(newsArticle);
                        FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                        fragmentTransaction.add(newsArticleDialog, "userShareDialog");
                        fragmentTransaction.commitAllowingStateLoss();
                    }
                }

                @Override
                public void playNewsVideoListener(List<NewsArticle> newsArticleList, int position) {
                    /* 添加到Music 进行播放 */
                    AudioPlayer.get().addAndPlay(newsArticleList, position);
                    eventBus.post(UpdateType.PLAY_MUSIC);
                    showToast("已添加到播放列表");

                    excellentArticleAdapter.notifyDataSetChanged();
                }
            });

            refreshLayout.setOnRefreshListener(this);

            // The first load goes through the same path as a pull-to-refresh.
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        refreshLayout.showRefresh(true);

        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("newsType", "0");
        // current_page is inherited and not changed here, so every refresh asks for the same page
        // of up to 30 items.
        hashMap.put("pageNum", current_page);
        hashMap.put("pageSize", "30");
        hashMap.put("userId", global.userId());
        hashMap.put("docId", docId);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // The callback is flagged as a refresh before the request is sent.
        requestCallBack.isRefreshing = true;
        requestData("news/appFindNewsAllDocId", null, requestCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                Intent intent = new Intent(jzContext, DoctorDetailActivity.class);
                intent.putExtra("docId", docId);
                AnimUtils.toLeftAnim(jzContext, intent);
                break;
            case R.id.iv_play_pause:
                // The icon shows the action a tap will take next: while playing, it switches to
                // the play image and pauses; otherwise it switches to the pause image and starts.
                if (AudioPlayer.get().isPlaying()) {
                    iv_play_pause.setImageResource(R.drawable.music_play_icon);
                    AudioPlayer.get().pausePlayer();
                } else {
                    iv_play_pause.setImageResource(R.drawable.music_pause_icon);
                    AudioPlayer.get().startPlayer();
                }
                break;
            case R.id.rl_video_bottom:
                AnimUtils.toFadeIn(jzContext, MusicPlayActivity.class);
                break;
            case R.id.iv_video_close:
                rl_video_bottom.setVisibility(View.GONE);
                AudioPlayer.get().stopPlayer();
                // The bar is hidden and playback stopped before CLOSE_MUSIC is posted, so
                // subscribers such as onEvent redraw their rows to match.
                eventBus.post(UpdateType.CLOSE_MUSIC);
                break;
        }

        super.onClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Playback may have changed on another screen, such as the full player, so the button is
        // resynced on every return.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }

        NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
        if (newsArticle != null) {
            ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
            tv_video_name.setText(newsArticle.title);

            // Both values come straight from the MediaPlayer and are shown as
            // "position--duration".
            int startTime = AudioPlayer.get().getMediaPlayer().getCurrentPosition();
            int endTime = AudioPlayer.get().getMediaPlayer().getDuration();
            tv_video_time.setText(AppUtils.formatVideoTime(startTime) + "--" + AppUtils.formatVideoTime(endTime));
        }
    }

    @Subscribe
    @Override
    public void onEvent(UpdateType updateType) {
        // A play started anywhere, including this list, shows the bar.
        if (updateType == UpdateType.PLAY_MUSIC) {
            showHideVideoView(true);
        } else if (updateType == UpdateType.CLOSE_MUSIC || updateType == UpdateType.PRE_NEXT_MUSIC) {
            excellentArticleAdapter.notifyDataSetChanged();
        }

        super.onEvent(updateType);
    }

    /**
     * Only onPublish reacts to player callbacks; the other callbacks are left empty.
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
        // While playing, the bar shows "position--duration". When both format to the same text,
        // the track counts as finished: the bar is hidden, rows are redrawn and playback is
        // stopped. The comparison uses formatted text, so the end is detected at the formatter's
        // resolution rather than the exact millisecond.
        if (AudioPlayer.get().isPlaying()) {
            String startTime = AppUtils.formatVideoTime(progress);
            String endTime = AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration());
            tv_video_time.setText(startTime + "--" + endTime);

            if (TextUtils.equals(startTime, endTime)) {
                showHideVideoView(false);
                excellentArticleAdapter.notifyDataSetChanged();
                AudioPlayer.get().stopPlayer();
            }
        } else {
            // When not playing, only the current position is shown, without the duration.
            tv_video_time.setText(AppUtils.formatVideoTime(progress));
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    /**
     * The play/pause icon is resynced on every call; isShow only decides whether the bar is
     * visible and filled with the current item's image and title.
     */
    private void showHideVideoView(boolean isShow) {
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }

        if (isShow) {
            if (rl_video_bottom.getVisibility() != View.VISIBLE) {
                rl_video_bottom.setVisibility(View.VISIBLE);
            }

            NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
            if (newsArticle != null) {
                ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
                tv_video_name.setText(newsArticle.title);
            }
        } else {
            // Hiding the bar does not touch playback; callers stop the player themselves when
            // needed.
            rl_video_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // The listener is removed before the base teardown so the shared player stops calling into
        // this finished activity.
        AudioPlayer.get().removeOnPlayEventListener(this);
        super.onDestroy();
    }
}
