/*
 * Shows one course screen and a mini player bar. It reads classId and className from the intent,
 * requests "news/appOneClass", and fills the header and article list from the first parsed
 * ExcellentClass. The bottom bar mirrors the shared AudioPlayer singleton. It is kept in step by
 * onPublish progress calls, by UpdateType events received in onEvent, and by a resync in onResume.
 * The player listener is registered in initDataAfterOnCreate and removed in onDestroy, so
 * callbacks only arrive while the screen exists.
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
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.dialogs.NewsArticleDialog;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.adapter.ExcellentArticleAdapter;
import com.torsatro.mobile.main.model.ExcellentClass;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.mobile.music.service.OnPlayerEventListener;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.LayoutUtils;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 名医课堂
 */
public class ExcellentClassActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnPlayerEventListener {

    /**
     * classId is sent as the request key. className is shown as the title and in the name view
     * until the server's name replaces it.
     */
    private String classId, className;
    /**
     * Starts empty and is handed to the adapter at construction. Loaded articles reach the adapter
     * through refreshData rather than being added here.
     */
    private List<NewsArticle> articleList = new ArrayList<>();
    private ExcellentArticleAdapter excellentArticleAdapter;
    /**
     * Cleared and refilled on every successful response; only the first entry is ever displayed.
     */
    private List<ExcellentClass> excellentClassList = new ArrayList<>();
    private ImageView iv_image;
    private TextView tv_user_name, tv_user_introduce, tv_class_desc, tv_people_desc, tv_video_name, tv_video_time;
    private ImageView iv_music_icon, iv_play_pause, iv_video_close;
    /**
     * Container of the mini player bar. Tapping it opens MusicPlayActivity; it is hidden on close
     * or when a track reaches its end.
     */
    private RelativeLayout rl_video_bottom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_excellent_class);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // refreshLayout and recycleView are not declared in this class. They are filled here so
        // onRefresh and the list setup in initDataAfterOnCreate can use them.
        refreshLayout = $(R.id.refreshLayout);
        iv_image = $(R.id.iv_image);
        tv_user_name = $(R.id.tv_user_name);
        tv_user_introduce = $(R.id.tv_user_introduce);
        tv_class_desc = $(R.id.tv_class_desc);
        tv_people_desc = $(R.id.tv_people_desc);
        recycleView = $(R.id.class_recycleView);
        rl_video_bottom = $(R.id.rl_video_bottom);
        iv_music_icon = $(R.id.iv_music_icon);
        tv_video_name = $(R.id.tv_video_name);
        tv_video_time = $(R.id.tv_video_time);
        iv_play_pause = $(R.id.iv_play_pause);
        iv_video_close = $(R.id.iv_video_close);
        // One listener serves all three views; onClick tells them apart by id.
        registerOnClickListener(this, rl_video_bottom, iv_play_pause, iv_video_close);
    }

    @Override
    public void initDataAfterOnCreate() {
        classId = intent.getStringExtra("classId");
        className = intent.getStringExtra("className");
        // With no classId the method returns before the player listener, the adapter and the first
        // request are set up, so the screen stays empty.
        if (TextUtils.isEmpty(classId)) {
            return;
        }
        // If audio is already playing or preparing when the screen opens, the bar is shown at once
        // instead of waiting for a PLAY_MUSIC event.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            showHideVideoView(true);
        }
        // The time label starts from the fixed placeholder until the first progress callback
        // arrives.
        tv_video_time.setText(R.string.play_time_start);
        // From here onPublish receives progress; the matching removal is in onDestroy.
        AudioPlayer.get().addOnPlayEventListener(this);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        excellentArticleAdapter = new ExcellentArticleAdapter(jzContext, articleList);
        recycleView.setAdapter(excellentArticleAdapter);
        // "More" opens a share dialog for one article, and "play" queues the tapped list from the
        // given position.
        excellentArticleAdapter.setNewsMoreListener(new ExcellentArticleAdapter.NewsMoreInterface() {
            @Override
            public void newsMoreClick(NewsArticle newsArticle) {
                if (newsArticle != null) {
                    NewsArticleDialog newsArticleDialog = NewsArticleDialog.newInstance(newsArticle);
                    FragmentTransaction transaction = getFragmentManager().beginTransaction();
                    transaction.add(newsArticleDialog, "userShareDialog");
                    // commitAllowingStateLoss lets the dialog be added even after the activity
                    // state was saved, at the cost that it may not come back after a restore.
                    transaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void playNewsVideoListener(List<NewsArticle> newsList, int position) {
                // The whole list plus the tapped position goes to the player. Posting PLAY_MUSIC
                // lets subscribers, including onEvent here, show the player bar.
                AudioPlayer.get().addAndPlay(newsList, position);
                eventBus.post(UpdateType.PLAY_MUSIC);
                showToast("已添加到播放列表");
                // Rows are redrawn after the queue changes.
                excellentArticleAdapter.notifyDataSetChanged();
            }
        });
        recycleView.setNestedScrollingEnabled(false);

        refreshLayout.setColorSchemeResources(R.color.theme_color);
        refreshLayout.setOnRefreshListener(this);
        tv_user_name.setText(className);
        backWithTitle(className);
        // The first load uses the same path as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {
        refreshLayout.showRefresh(true);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("classId", classId);
        // params is shared across requests, so it is cleared before use. The body is one JSON
        // string under "jsonValue", built from a map holding only classId.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestCallBack.isRefreshing = true;
        requestData("news/appOneClass", null, requestCallBack);
    }

    /**
     * A single callback instance serves every refresh. On success it rebuilds excellentClassList
     * from jArray; on failure it shows the server message. An empty array leaves the previous
     * header and list untouched.
     */
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
            if (success) {
                excellentClassList.clear();
                Utils.JSonArray(jArray, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        excellentClassList.add(ExcellentClass.parse(jData));
                    }
                });
                // Only index 0 is used; any further classes in the array are parsed but never
                // shown.
                if (excellentClassList.size() > 0) {
                    initViewData(excellentClassList.get(0));
                }
            } else {
                showToast(msg);
            }
        }
    };

    private void initViewData(ExcellentClass excellentClass) {
        /**设置图片宽高*/
        iv_image.setLayoutParams(LayoutUtils.getParamL_H(iv_image, PreferManager.getInt("screen_width", 1080), 0.56));
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_image, excellentClass.classUrl, R.drawable.img_default);
        // The server's class name replaces the one taken from the intent.
        tv_user_name.setText(excellentClass.className);
        tv_user_introduce.setText(excellentClass.introduce);
        tv_class_desc.setText(excellentClass.synopsis);
        tv_people_desc.setText(excellentClass.adaptUser);
        excellentArticleAdapter.refreshData(excellentClass.articleList,false);
    }

    @Override
    protected void onResume() {
        // Player state may have changed while another screen was in front. The icon shows pause
        // while playing or preparing, and play otherwise.
        super.onResume();
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }
        // With no current track, getPlayMusic yields null and the cover, title and time labels
        // keep their old values.
        NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
        if (newsArticle != null) {
            ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
            tv_video_name.setText(newsArticle.title);
            // Time reads as "elapsed--total", both formatted by AppUtils from media player
            // milliseconds.
            tv_video_time.setText(AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getCurrentPosition()) + "--" + AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration()));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_play_pause://播放,暂停
                // Only isPlaying decides here, so a tap while the player is still preparing takes
                // the start branch.
                if (AudioPlayer.get().isPlaying()) {
                    iv_play_pause.setImageResource(R.drawable.music_play_icon);
                    AudioPlayer.get().pausePlayer();
                } else {
                    iv_play_pause.setImageResource(R.drawable.music_pause_icon);
                    AudioPlayer.get().startPlayer();
                }
                break;
            case R.id.iv_video_close://隐藏布局
                // Closing hides the bar, stops playback and posts CLOSE_MUSIC so other screens and
                // this list can update.
                rl_video_bottom.setVisibility(View.GONE);
                AudioPlayer.get().stopPlayer();
                eventBus.post(UpdateType.CLOSE_MUSIC);
                break;
            case R.id.rl_video_bottom:
                AnimUtils.toFadeIn(jzContext, MusicPlayActivity.class);
                break;
        }
        // The base handler runs after the switch for every click.
        super.onClick(v);
    }

    @Override
    @Subscribe
    public void onEvent(UpdateType updateType) {
        // PLAY_MUSIC shows the bar. CLOSE_MUSIC and PRE_NEXT_MUSIC only redraw the list; hiding
        // the bar on close happens in onClick.
        if (updateType == UpdateType.PLAY_MUSIC) {
            showHideVideoView(true);
        } else if (updateType == UpdateType.CLOSE_MUSIC || updateType == UpdateType.PRE_NEXT_MUSIC) {
            excellentArticleAdapter.notifyDataSetChanged();
        }
        super.onEvent(updateType);
    }

    /**
     * These listener callbacks are left empty; track changes reach this screen through
     * PRE_NEXT_MUSIC events and the resync in onResume.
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
        // While playing, the label shows "elapsed--total". The end is detected when both values
        // format to the same text, so the check works at the resolution of formatVideoTime rather
        // than exact milliseconds.
        if (AudioPlayer.get().isPlaying()) {/**正在播放中*/
            String startTime = AppUtils.formatVideoTime(progress);
            String endTime = AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration());
            tv_video_time.setText(startTime + "--" + endTime);
            if (TextUtils.equals(startTime, endTime)) {
                // At the end of a track the bar is hidden, rows are redrawn and the player is
                // stopped.
                showHideVideoView(false);
                excellentArticleAdapter.notifyDataSetChanged();
                AudioPlayer.get().stopPlayer();
            }
        } else {
            // When paused or preparing, only the elapsed time is shown.
            tv_video_time.setText(AppUtils.formatVideoTime(progress));
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    /**
     * @param isShow 显示底部布局
     */
    private void showHideVideoView(boolean isShow) {
        // The play or pause icon is refreshed first, whichever way isShow goes.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }
        if (isShow) {
            // The visibility is set only when it differs from the current state.
            if (rl_video_bottom.getVisibility() != View.VISIBLE)
                rl_video_bottom.setVisibility(View.VISIBLE);
            NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
            // With no current track the previous cover and title stay on screen.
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
        // The AudioPlayer singleton keeps its listeners, so removing this one stops progress calls
        // into a destroyed activity.
        AudioPlayer.get().removeOnPlayEventListener(this);
        super.onDestroy();
    }
}
