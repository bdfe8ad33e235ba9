/*
 * Shows one doctor's profile page. It reads a doctor id from the launching intent, posts it with
 * the current user id to the doctor/lookDoctor endpoint, and fills the header, tag chips, article
 * list, introduction texts and questionnaire rows from the parsed DoctorDetail. Header fields come
 * from the instance kept in doctorDetail, while articles and questionnaires are read from static
 * lists on DoctorDetail; the buttons that need the instance do nothing until the request has
 * succeeded. A bottom mini-player mirrors the shared AudioPlayer: the activity listens to it for
 * progress and reacts to PLAY_MUSIC, CLOSE_MUSIC and PRE_NEXT_MUSIC bus events.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.DataErrorView;
import com.torsatro.mobile.dialogs.NewsArticleDialog;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.doctor.model.WenJuan;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.main.adapter.ExcellentArticleAdapter;
import com.torsatro.mobile.main.model.DoctorDetail;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.mobile.music.service.OnPlayerEventListener;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.view.CircleImageView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @desc 医生详情页面
 */
public class DoctorDetailActivity extends BaseActivity implements OnPlayerEventListener {

    private ImageView iv_share;
    private CircleImageView iv_doctor_icon;

    private TextView tv_doctor_name;
    // 医生标签布局
    private LinearLayout ll_doctor_lable;
    private TextView tv_doctor_title;

    private TextView tv_fans;
    private TextView tv_hospital;

    private TextView tv_doctor_desc;

    private RelativeLayout rl_article_more;
    private RecyclerView recyclerView_article;
    /**
     * Handed to the adapter at construction; initViewData appends the static article list to it
     * and then calls refreshData.
     */
    private List<NewsArticle> doctorArticleList = new ArrayList<>();
    // 没有文章数据展示
    private DataErrorView nodataView;

    private TextView tv_follow, tv_consultation;

    /**
     * Flipped on each tap of rl_introduce; true shows ll_doctor_introduce with the down arrow,
     * false hides it with the right arrow.
     */
    private boolean isOpenIntroduce;
    private RelativeLayout rl_introduce;
    private ImageView iv_doctor_introduce;
    private LinearLayout ll_doctor_introduce;
    private TextView tv_medicalBackground, tv_academicResearch, tv_doctorWrote;

    private RelativeLayout rl_wenjuan;
    private ImageView iv_doctor_wenjuan;
    private LinearLayout ll_doctor_wenjuan;
    /**
     * Same toggle as isOpenIntroduce, but it only flips when the questionnaire list has at least
     * one entry.
     */
    private boolean isOpenWenJuan;

    // 底部音乐小窗口
    private RelativeLayout rl_video_bottom;
    private ImageView iv_music_icon;
    private TextView tv_video_name, tv_video_time;
    private ImageView iv_play_pause;
    private ImageView iv_video_close;

    /**
     * Read from the "docId" extra; when it is empty the request, adapter setup and player listener
     * registration are all skipped.
     */
    private String docId;
    /**
     * Null until the detail loads, then the doctor name followed by the page-title suffix; used as
     * both title and text of the share dialog.
     */
    private String shareTitle;
    /**
     * Stays null until a successful response is parsed; several onClick branches break out while
     * it is null.
     */
    private DoctorDetail doctorDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so any view lookups made during the base
        // class's creation can find these views.
        setContentView(R.layout.act_doctor_detail);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // The share button reuses the layout's iv_search view, so onClick matches it under
        // R.id.iv_search.
        iv_share = $(R.id.iv_search);
        iv_share.setImageResource(R.drawable.nav_share);
        iv_share.setVisibility(View.VISIBLE);
        iv_doctor_icon = $(R.id.iv_doctor_icon);
        tv_doctor_name = $(R.id.tv_doctor_name);
        ll_doctor_lable = $(R.id.ll_doctor_lable);
        tv_doctor_title = $(R.id.tv_doctor_title);
        tv_fans = $(R.id.tv_fans);
        tv_hospital = $(R.id.tv_hospital);
        tv_doctor_desc = $(R.id.tv_doctor_desc);
        rl_article_more = $(R.id.rl_article_more);
        recyclerView_article = $(R.id.recyclerView_article);
        tv_follow = $(R.id.tv_follow);
        tv_consultation = $(R.id.tv_consultation);
        rl_introduce = $(R.id.rl_introduce);
        iv_doctor_introduce = $(R.id.iv_doctor_introduce);
        ll_doctor_introduce = $(R.id.ll_doctor_introduce);
        tv_medicalBackground = $(R.id.tv_medicalBackground);
        tv_academicResearch = $(R.id.tv_academicResearch);
        tv_doctorWrote = $(R.id.tv_doctorWrote);

        rl_wenjuan = $(R.id.rl_wenjuan);
        iv_doctor_wenjuan = $(R.id.iv_doctor_wenjuan);
        ll_doctor_wenjuan = $(R.id.ll_doctor_wenjuan);

        iv_share.setOnClickListener(this);
        rl_article_more.setOnClickListener(this);

        tv_follow.setOnClickListener(this);
        tv_consultation.setOnClickListener(this);
        rl_introduce.setOnClickListener(this);
        rl_wenjuan.setOnClickListener(this);

        rl_video_bottom = $(R.id.rl_video_bottom);
        iv_music_icon = $(R.id.iv_music_icon);
        tv_video_name = $(R.id.tv_video_name);
        tv_video_time = $(R.id.tv_video_time);
        iv_play_pause = $(R.id.iv_play_pause);
        iv_video_close = $(R.id.iv_video_close);
        // The mini-player's container, play/pause and close views use the same onClick switch as
        // the buttons above.
        registerOnClickListener(this, rl_video_bottom, iv_play_pause, iv_video_close);
    }

    @Override
    public void initDataAfterOnCreate() {
        docId = intent.getStringExtra("docId");
        backWithTitle("个人诊所");

        // With no doctor id nothing below runs: no request is sent and no player listener is
        // added, although onDestroy still removes the listener.
        if (!TextUtils.isEmpty(docId)) {
            // 有歌曲在播放，显示音乐小窗口
            if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
                showHideVideoView(true);
            }
            // Initial time text, replaced once onPublish starts reporting progress.
            tv_video_time.setText(R.string.play_time_start);
            // 为音频播放器添加监听事件
            AudioPlayer.get().addOnPlayEventListener(this);

            // nodataView must exist before setEmptyView below hands it to the adapter.
            initDataLoadView();
            // 禁用RecyclerView嵌套滚动
            recyclerView_article.setNestedScrollingEnabled(false);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
            linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
            recyclerView_article.setLayoutManager(linearLayoutManager);
            // multiAdapter is an inherited field, hence the cast to reach setNewsMoreListener.
            multiAdapter = new ExcellentArticleAdapter(jzContext, doctorArticleList);
            recyclerView_article.setAdapter(multiAdapter);
            ((ExcellentArticleAdapter) multiAdapter).setNewsMoreListener(new ExcellentArticleAdapter.NewsMoreInterface() {
                @Override
                public void newsMoreClick(NewsArticle newsArticle) {
                    if (newsArticle != null) {
                        NewsArticleDialog newsArticleDialog = NewsArticleDialog.newInstance(newsArticle);
                        FragmentTransaction transaction = getFragmentManager().beginTransaction();
                        // The same "userShareDialog" tag is used for the share dialog;
                        // commitAllowingStateLoss still commits after state has been saved, but
                        // the dialog is then not restored.
                        transaction.add(newsArticleDialog, "userShareDialog");
                        transaction.commitAllowingStateLoss();
                    }
                }

                @Override
                public void playNewsVideoListener(List<NewsArticle> newsList, int position) {
                    // The whole visible list and the tapped index go to the player; PLAY_MUSIC is
                    // then posted, and this activity's own onEvent answers it by showing the
                    // mini-player.
                    AudioPlayer.get().addAndPlay(newsList, position);
                    // 发送通知  显示播放在控制器
                    eventBus.post(UpdateType.PLAY_MUSIC);
                    showToast("已添加到播放列表");
                    multiAdapter.notifyDataSetChanged();
                }
            });
            multiAdapter.setEmptyView(nodataView);

            HashMap<String, Object> hashMap = new HashMap<>();
            hashMap.put("docId", docId);
            hashMap.put("userId", global.userId());
            // params is a shared map, so it is cleared before the one "jsonValue" entry is added,
            // a JSON object with the keys docId and userId.
            params.clear();
            params.put("jsonValue", GsonUtil.toJson(hashMap));
            // The response arrives in requestCallBack, which fills the page through initViewData.
            requestData("doctor/lookDoctor", "加载中...", requestCallBack);
        }
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
            // Only on success is jData parsed; on failure the server message is shown
            // and the views keep their defaults.
            if (success) {
                doctorDetail = DoctorDetail.parse(jData);
                initViewData();
            } else {
                showToast(msg);
            }
        }
    };

    private void initViewData() {
        if (doctorDetail != null) {
            // For a name N the title becomes N followed by the page suffix; the same string is
            // later handed to the share dialog.
            shareTitle = doctorDetail.docName + "医生的主页";
            backWithTitle(doctorDetail.docName + "医生的主页");

            ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, iv_doctor_icon, doctorDetail.imageUrl, R.drawable.user_face_default);
            tv_doctor_name.setText(doctorDetail.docName);
            // Old chips are removed first, so running initViewData again does not duplicate them.
            ll_doctor_lable.removeAllViews();
            String docLable = doctorDetail.dclabel;
            if (!TextUtils.isEmpty(docLable)) {
                // Each comma-separated piece becomes one chip: "a,b" gives two chips, "a,b," also
                // gives two because split drops trailing empty strings, but ",a" gives an empty
                // first chip.
                String[] strs = docLable.split(",");
                for (int i = 0; i < strs.length; i++) {
                    TextView textTag = new TextView(jzContext);
                    textTag.setText(strs[i]);
                    textTag.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
                    textTag.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 10);
                    textTag.setBackgroundResource(R.drawable.bg_selector_white);
                    // Each chip gets 3dp padding left and right and a 5dp right margin to separate
                    // it from the next one.
                    textTag.setPadding(AppUtils.dip2px(jzContext, 3), 0, AppUtils.dip2px(jzContext, 3), 0);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    layoutParams.rightMargin = AppUtils.dip2px(jzContext, 5);
                    textTag.setLayoutParams(layoutParams);
                    ll_doctor_lable.addView(textTag);
                }
            }
            tv_fans.setText("粉丝：" + doctorDetail.fansNumber);
            tv_doctor_title.setText(doctorDetail.departmentName);
            tv_hospital.setText(doctorDetail.hospital);
            tv_doctor_desc.setText(doctorDetail.accomplished);
            // Only 0 shows the follow prompt; 1 and every other value show the followed label,
            // though onClick treats 1 and the rest differently for consultation.
            if (doctorDetail.isLook == 0) {
                tv_follow.setText("关注");
            } else {
                tv_follow.setText("已关注");
            }
            // 医生的文章
            doctorArticleList.addAll(DoctorDetail.doctorArticles);
            multiAdapter.refreshData(doctorArticleList, false);
            // An empty article list hides the "more" row; nothing in this class shows it again.
            if (DoctorDetail.doctorArticles.size() == 0) {
                rl_article_more.setVisibility(View.GONE);
            }
            // 学术背景
            if (!TextUtils.isEmpty(doctorDetail.medicalBackground)) {
                // Each introduction text is made visible only when non-empty; empty ones keep
                // whatever visibility the layout gives them.
                tv_medicalBackground.setVisibility(View.VISIBLE);
                tv_medicalBackground.setText(doctorDetail.medicalBackground);
            }
            // 学术成就
            if (!TextUtils.isEmpty(doctorDetail.academicResearch)) {
                tv_academicResearch.setVisibility(View.VISIBLE);
                tv_academicResearch.setText(doctorDetail.academicResearch);
            }
            // 医生著述
            if (!TextUtils.isEmpty(doctorDetail.doctorWrote)) {
                tv_doctorWrote.setVisibility(View.VISIBLE);
                tv_doctorWrote.setText(doctorDetail.doctorWrote);
            }
            // Cleared before rebuilding, like the tag chips, so rows are not duplicated.
            ll_doctor_wenjuan.removeAllViews();
            // 展示问卷列表，显示在布局中
            if (DoctorDetail.wenJuanList.size() > 0) {
                for (int i = 0; i < DoctorDetail.wenJuanList.size(); i++) {
                    // final so the row's click listener can capture this entry.
                    final DoctorDetail.WenJuan wenJuan = DoctorDetail.wenJuanList.get(i);
                    View itemView = View.inflate(jzContext, R.layout.act_doctor_detail_wenjuan_item, null);
                    TextView tv_wenjuan_name = itemView.findViewById(R.id.tv_wenjuan_name);
                    tv_wenjuan_name.setText(wenJuan.quesName);

                    ll_doctor_wenjuan.addView(itemView);
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The row's fields (createTime, id, quesName, type) are copied into
                            // the doctor.model WenJuan type, which is the type sent to
                            // CommitWenJuanActivity under the "WenJuan" key.
                            WenJuan customWenJuan = new WenJuan(wenJuan.createTime, wenJuan.id, wenJuan.quesName, wenJuan.type);
                            Intent intent = new Intent(jzContext, CommitWenJuanActivity.class);
                            intent.putExtra("WenJuan", customWenJuan);
                            AnimUtils.toLeftAnim(jzContext, intent);
                        }
                    });
                }
            }

        }
    }

    private void initDataLoadView() {
        // This view becomes the adapter's empty view, shown with the "no articles yet" message
        // when the list holds nothing.
        nodataView = new DataErrorView(jzContext);
        nodataView.setDataErrorLog(R.drawable.user_face_default);
        nodataView.setDataErrorMsg("暂时未添加任何文章");
    }

    @Override
    public void onClick(View v) {
        // The article, follow and consultation branches read doctorDetail, so they do nothing
        // until the detail request has succeeded.
        switch (v.getId()) {
            case R.id.iv_search:
                // Before the detail loads shareTitle is null, and that null is passed for both
                // title and text.
                UserShareDialog userShareDialog = UserShareDialog.newInstance(shareTitle, shareTitle, "", "");
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(userShareDialog, "userShareDialog");
                transaction.commitAllowingStateLoss();
                break;
            case R.id.rl_article_more:
                if (doctorDetail == null) {
                    break;
                }
                Intent intent = new Intent(jzContext, DoctorArticleActivity.class);
                intent.putExtra("docId", docId);
                intent.putExtra("docName", doctorDetail.docName);
                AnimUtils.toLeftAnim(jzContext, intent);
                break;
            case R.id.tv_follow:
                if (doctorDetail == null) {
                    break;
                }
                // Only isLook 0 opens the follow screen; any other value makes the button do
                // nothing.
                if (doctorDetail.isLook == 0) {
                    Intent intentFollow = new Intent(jzContext, FollowDoctorActivity.class);
                    intentFollow.putExtra("docId", docId);
                    AnimUtils.toLeftAnim(jzContext, intentFollow);
                }
                break;
            case R.id.tv_consultation:
                if (doctorDetail == null) {
                    break;
                }
                // Consultation needs a value other than 0 or 1: 0 and 1 each show a toast, and
                // anything else opens ChoseRecordActivity with the id under "doctorId". The return
                // paths skip super.onClick.
                if (doctorDetail.isLook == 0) {
                    showToast("互相关注后才可以咨询！");
                    return;
                } else if (doctorDetail.isLook == 1) {
                    showToast("医生未关注您，暂时无法咨询，请耐心等待！");
                    return;
                } else {
                    Intent intentRecord = new Intent(jzContext, ChoseRecordActivity.class);
                    intentRecord.putExtra("doctorId", docId);
                    AnimUtils.toLeftAnim(jzContext, intentRecord);
                }
                break;
            case R.id.rl_introduce:
                // Each tap flips the section, so two taps restore the collapsed state and the
                // right-arrow icon.
                isOpenIntroduce = !isOpenIntroduce;
                ll_doctor_introduce.setVisibility(isOpenIntroduce ? View.VISIBLE : View.GONE);
                if (isOpenIntroduce) {
                    iv_doctor_introduce.setImageResource(R.drawable.btn_down);
                } else {
                    iv_doctor_introduce.setImageResource(R.drawable.btn_into);
                }
                break;
            case R.id.rl_wenjuan:
                // With no questionnaires the tap returns early, skipping super.onClick and leaving
                // the section as it was.
                if (DoctorDetail.wenJuanList.size() > 0) {
                    isOpenWenJuan = !isOpenWenJuan;
                    ll_doctor_wenjuan.setVisibility(isOpenWenJuan ? View.VISIBLE : View.GONE);
                    if (isOpenWenJuan) {
                        iv_doctor_wenjuan.setImageResource(R.drawable.btn_down);
                    } else {
                        iv_doctor_wenjuan.setImageResource(R.drawable.btn_into);
                    }
                } else {
                    return;
                }
                break;
            case R.id.iv_play_pause:
                // The icon shows the next available action: pausing sets the play icon and
                // resuming sets the pause icon.
                if (AudioPlayer.get().isPlaying()) {
                    iv_play_pause.setImageResource(R.drawable.music_play_icon);
                    // 暂停播放
                    AudioPlayer.get().pausePlayer();
                } else {
                    iv_play_pause.setImageResource(R.drawable.music_pause_icon);
                    // 重新播放
                    AudioPlayer.get().startPlayer();
                }
                break;
            case R.id.iv_video_close:
                rl_video_bottom.setVisibility(View.GONE);
                // After the stop, CLOSE_MUSIC is posted, and this activity's onEvent answers it by
                // refreshing the article rows.
                AudioPlayer.get().stopPlayer();
                // 通知控制器，取消显示
                eventBus.post(UpdateType.CLOSE_MUSIC);
                break;
            case R.id.rl_video_bottom:
                // 跳转到音乐播放页面
                AnimUtils.toFadeIn(jzContext, MusicPlayActivity.class);
                break;
        }
        // Reached by every case that ends with break, including ids the switch does not match; the
        // early returns above skip it.
        super.onClick(v);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Playback may have changed while another screen was in front, so the icon and track text
        // are synced again on every resume.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }

        NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
        if (newsArticle != null) {
            // 加载数据
            ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
            tv_video_name.setText(newsArticle.title);
            // The text has the form "current--total", built from the media player's position and
            // duration.
            tv_video_time.setText(AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getCurrentPosition()) + "--" + AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration()));
        }
    }

    @Subscribe
    @Override
    public void onEvent(UpdateType event) {
        // PLAY_MUSIC shows the mini-player; CLOSE_MUSIC and PRE_NEXT_MUSIC only rebind the article
        // rows. Every event is still passed on to super.onEvent.
        if (event == UpdateType.PLAY_MUSIC) {
            showHideVideoView(true);
        } else if (event == UpdateType.CLOSE_MUSIC || event == UpdateType.PRE_NEXT_MUSIC) {
            multiAdapter.notifyDataSetChanged();
        }
        super.onEvent(event);
    }

    /**
     * The player callbacks below are required by OnPlayerEventListener; only onPublish does any
     * work.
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
        // While playing, the text shows "current--total"; while paused or preparing, only the
        // formatted progress is shown.
        if (AudioPlayer.get().isPlaying()) {
            String currentTime = AppUtils.formatVideoTime(progress);
            String totalTime = AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration());
            tv_video_time.setText(currentTime + "--" + totalTime);

            // The end of the track is detected when the two formatted strings match, meaning the
            // progress has reached the duration at the formatter's resolution. The window is then
            // hidden, the rows are refreshed and the player is stopped.
            if (TextUtils.equals(currentTime, totalTime)) {
                showHideVideoView(false);
                multiAdapter.notifyDataSetChanged();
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
     * 显示或隐藏底部的播放音乐的小窗口
     *
     * @param isShow 是否显示
     */
    private void showHideVideoView(boolean isShow) {
        // The icon is synced on both paths, so hiding the window also leaves it matching the
        // current play state.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }

        if (isShow) {
            // Visibility is changed only when needed; the track picture and title are reloaded on
            // every call that shows the window.
            if (rl_video_bottom.getVisibility() != View.VISIBLE) {
                rl_video_bottom.setVisibility(View.VISIBLE);
            }
            NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
            if (newsArticle != null) {
                // 加载数据
                ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
                tv_video_name.setText(newsArticle.title);
            }
        } else {
            rl_video_bottom.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistered before super.onDestroy so the shared player keeps no reference to this
        // activity once it is destroyed.
        AudioPlayer.get().removeOnPlayEventListener(this);
        super.onDestroy();
    }
}
