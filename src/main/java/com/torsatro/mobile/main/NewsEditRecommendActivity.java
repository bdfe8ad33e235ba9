/*
 * Shows a searchable list of recommended news items with a bottom mini-player bar tied to the
 * shared AudioPlayer singleton. During setup the screen registers itself as a player listener,
 * binds NewsRecommendAdapter to recommendList and runs an empty search. Each search sends one JSON
 * "jsonValue" parameter, and the callback replaces the contents of recommendList. Playing an item
 * queues its list in AudioPlayer and posts PLAY_MUSIC, which onEvent handles by showing the bar.
 * Progress callbacks keep the time label current and hide the bar when position reaches duration,
 * and onDestroy removes the listener.
 */
package com.torsatro.mobile.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.adapter.NewsRecommendAdapter;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.main.model.NewsModel;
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
 * 热点搜索
 */
public class NewsEditRecommendActivity extends BaseActivity implements OnPlayerEventListener {
    private EditText et_search;
    private RelativeLayout rl_video_bottom;
    private ImageView iv_music_icon, iv_play_pause, iv_video_close;
    private TextView tv_video_name, tv_video_time;

    private NewsRecommendAdapter newsRecommendAdapter;
    /**
     * The same list instance is passed to the adapter, so the callback refills it in place rather
     * than replacing it.
     */
    private List<NewsModel.Tuijian> recommendList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is in place before any base-class setup
        // runs.
        setContentView(R.layout.act_news_edit_recommend);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_search = $(R.id.et_search);
        // recycleView is an inherited field; the rest of the base class works with it.
        recycleView = $(R.id.search_recycleView);

        backWithTitle("热点搜索");
        rl_video_bottom = $(R.id.rl_video_bottom);
        iv_music_icon = $(R.id.iv_music_icon);
        tv_video_name = $(R.id.tv_video_name);
        tv_video_time = $(R.id.tv_video_time);
        iv_play_pause = $(R.id.iv_play_pause);
        iv_video_close = $(R.id.iv_video_close);
        // Clicks on the bar, the play/pause button and the close button all go to onClick below.
        registerOnClickListener(this, rl_video_bottom, iv_play_pause, iv_video_close);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The icon shows the action that is available: pause while playing or preparing, otherwise
        // play.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing())
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        else iv_play_pause.setImageResource(R.drawable.music_play_icon);
        // The bar is refreshed on every resume because the current track and position may have
        // changed while this screen was hidden. The time reads "position--duration".
        NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
        if (newsArticle != null) {
            ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
            tv_video_name.setText(newsArticle.title);
            tv_video_time.setText(AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getCurrentPosition()) + "--" + AppUtils.formatVideoTime(AudioPlayer.get
                    ().getMediaPlayer().getDuration()));
        }
    }

    @Override
    public void initDataAfterOnCreate() {
        // At startup the bar is forced visible only when something is playing or preparing.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing())
            showHideVideoView(true);
        // This placeholder time shows until the first onPublish callback arrives.
        tv_video_time.setText(R.string.play_time_start);
        // This registration is paired with the removal in onDestroy. Without that removal, the
        // player would keep calling into a destroyed activity.
        AudioPlayer.get().addOnPlayEventListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        newsRecommendAdapter = new NewsRecommendAdapter(jzContext, recommendList);
        recycleView.setAdapter(newsRecommendAdapter);

        newsRecommendAdapter.setNewsRecommendInter(new NewsRecommendAdapter.NewsRecommendInter() {
            @Override
            public void playNewsVideoListener(List<NewsArticle> newsList, int position) {
                AudioPlayer.get().addAndPlay(newsList, position);
                eventBus.post(UpdateType.PLAY_MUSIC);
                showToast("已添加到播放列表");
                // All rows are redrawn so they reflect the new player state.
                newsRecommendAdapter.notifyDataSetChanged();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean flag = false;
                // Only the search action is consumed, and it returns true. Other actions return
                // false so the default handling still runs. The query is trimmed, so a blank query
                // behaves like the initial load.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftInput(jzContext, et_search);
                    flag = true;
                    requestNews(et_search.getText().toString().trim());
                }
                return flag;
            }
        });
        // The initial load is an unfiltered search with an empty string.
        requestNews("");
    }

    //网络请求
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean isSuccess) {
            // On success the list is cleared before parsing, so a new search replaces the results
            // rather than appending to them. On failure the old results stay and only msg is
            // toasted.
            if (isSuccess) {
                recommendList.clear();
                Utils.JSonArray(jArray, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        recommendList.add(NewsModel.Tuijian.parse(jData));
                    }
                });
                newsRecommendAdapter.refreshData(recommendList, false);
            } else showToast(msg);
        }
    };

    /**
     * The query is wrapped in a map with fixed type "3" and serialized into the single "jsonValue"
     * parameter. For "abc" the value holds "type":"3" and "search":"abc", with key order following
     * the HashMap's iteration. The shared params map is cleared first so keys from earlier
     * requests are not sent.
     */
    private void requestNews(String content) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", "3");
        hashMap.put("search", content);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("news/appSecondByNewsSerach", null, requestCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_pause:
                // The button toggles playback and switches the icon to the action now available.
                if (AudioPlayer.get().isPlaying()) {//播放中
                    iv_play_pause.setImageResource(R.drawable.music_play_icon);
                    AudioPlayer.get().pausePlayer();
                } else {
                    iv_play_pause.setImageResource(R.drawable.music_pause_icon);
                    AudioPlayer.get().startPlayer();
                }
                break;
            // Closing hides the bar and stops playback. It then posts CLOSE_MUSIC so other
            // subscribers, including onEvent here, redraw their lists.
            case R.id.iv_video_close:
                rl_video_bottom.setVisibility(View.GONE);
                AudioPlayer.get().stopPlayer();
                eventBus.post(UpdateType.CLOSE_MUSIC);
                break;
            case R.id.rl_video_bottom:
                AnimUtils.toFadeIn(jzContext, MusicPlayActivity.class);
                break;
        }
        // The click is passed on to the base class after this screen's own ids are handled.
        super.onClick(v);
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
     * While playing, the label shows "position--duration". When the two formatted strings match,
     * playback counts as finished: the bar is hidden, the rows are redrawn and the player is
     * stopped. The check compares formatted text, not raw milliseconds. When not playing, only the
     * position is shown.
     */
    @Override
    public void onPublish(int progress) {
        if (AudioPlayer.get().isPlaying()) {
            String startTime = AppUtils.formatVideoTime(progress);
            String endTime = AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration());
            tv_video_time.setText(startTime + "--" + endTime);
            if (TextUtils.equals(startTime, endTime)) {
                showHideVideoView(false);
                newsRecommendAdapter.notifyDataSetChanged();
                AudioPlayer.get().stopPlayer();
            }
        } else tv_video_time.setText(AppUtils.formatVideoTime(progress));
    }

    @Override
    public void onBufferingUpdate(int percent) {
    }

    @Subscribe
    @Override
    public void onEvent(UpdateType updateType) {
        // PLAY_MUSIC shows the bar. Closing or changing tracks only redraws rows, because the
        // player state shown by items has changed.
        if (updateType == UpdateType.PLAY_MUSIC) {
            showHideVideoView(true);
        } else if (updateType == UpdateType.CLOSE_MUSIC || updateType == UpdateType.PRE_NEXT_MUSIC) {
            newsRecommendAdapter.notifyDataSetChanged();
        }
        super.onEvent(updateType);
    }

    //显示隐藏播放
    private void showHideVideoView(boolean isShow) {
        // The icon is synced on every call. Showing the bar fills the artwork and title from the
        // current track but leaves the time label to onPublish, while hiding it just sets the bar
        // to GONE.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing())
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        else iv_play_pause.setImageResource(R.drawable.music_play_icon);
        if (isShow) {
            if (rl_video_bottom.getVisibility() != View.VISIBLE)
                rl_video_bottom.setVisibility(View.VISIBLE);
            NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
            if (newsArticle != null) {
                ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
                tv_video_name.setText(newsArticle.title);
            }
        } else rl_video_bottom.setVisibility(View.GONE);
    }

    @Override
    protected void onDestroy() {
        AudioPlayer.get().removeOnPlayEventListener(this);
        super.onDestroy();
    }
}
