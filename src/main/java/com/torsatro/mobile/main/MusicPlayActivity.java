/*
 * Plays the article audio held by the AudioPlayer singleton. The screen shows cover, title, author
 * and a seek bar for whatever track the player holds, and turns its buttons into player calls.
 * initDataAfterOnCreate fills the views from getPlayMusic() and then registers this activity as a
 * player listener, and onDestroy removes it. Player callbacks keep the views in step, while the
 * SeekBar callbacks share isDraggingProgress with onPublish so a drag is not overwritten.
 * Positions, durations and seek offsets are in milliseconds.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.LoadingDialog;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.mobile.music.service.OnPlayerEventListener;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.view.CircleImageView;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 音乐播放的界面
 */
public class MusicPlayActivity extends BaseActivity implements OnPlayerEventListener, SeekBar.OnSeekBarChangeListener{
    //类成员声明
    private ImageView iv_back_close;//关闭按钮

    private CircleImageView iv_doctor_icon;//音乐播放封面
    private TextView tv_title_name;//音乐的标题
    private TextView tv_author_name;//医生名称

    private TextView tv_current_time;//当前的播放时间进度
    private SeekBar music_seekBar;//音乐控制进度条
    private TextView tv_total_time;//音乐的时长

    private ImageView iv_music_back;//后退按钮
    private ImageView iv_music_pre;//上一首歌曲按钮
    private ImageView iv_music_play_pause;//暂停或开始按钮
    private ImageView iv_music_next;//下一首歌曲按钮
    private ImageView iv_music_forward;//前进按钮

    private TextView tv_text;//原文按钮
    private TextView tv_comment;//评论按钮
    private TextView tv_collect;//收藏按钮
    private TextView tv_share;//分享按钮
    /**
     * This is the article the player reported last, and it is null when no track is loaded. The
     * buttons read their nid, title, picture and collect values from it.
     */
    private NewsArticle newsArticle;
    // 判断进度条是否正在被拖动
    private boolean isDraggingProgress;
    /**
     * This is the progress value, in ms, at which tv_current_time was last written.
     * onProgressChanged rewrites the label only after progress has moved a full second from it.
     */
    private int mLastProgress;
    /**
     * The dialog is shown while a track is preparing or after next/prev, and onPlayerStart
     * dismisses it.
     */
    private LoadingDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate so it is in place when BaseActivity's onCreate
        // runs.
        setContentView(R.layout.act_music_play);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        iv_back_close = $(R.id.iv_back_close);

        iv_doctor_icon = $(R.id.iv_doctor_icon);
        tv_title_name = $(R.id.tv_title_name);
        tv_author_name = $(R.id.tv_author_name);

        tv_current_time = $(R.id.tv_current_time);
        music_seekBar = $(R.id.music_seekBar);
        tv_total_time = $(R.id.tv_total_time);

        iv_music_back = $(R.id.iv_music_back);
        iv_music_pre = $(R.id.iv_music_pre);
        iv_music_play_pause = $(R.id.iv_music_play_pause);
        iv_music_next = $(R.id.iv_music_next);
        iv_music_forward = $(R.id.iv_music_forward);

        tv_text = $(R.id.tv_text);
        tv_comment = $(R.id.tv_comment);
        tv_collect = $(R.id.tv_collect);
        tv_share = $(R.id.tv_share);

        // The seek bar has its own listener, and the other ten views go through onClick.
        music_seekBar.setOnSeekBarChangeListener(this);
        registerOnClickListener(this, iv_back_close,
                iv_music_back, iv_music_pre, iv_music_play_pause,
                iv_music_next, iv_music_forward, tv_text,
                tv_comment, tv_collect, tv_share);
    }
    @Override
    public void initDataAfterOnCreate() {
        loadingDialog = new LoadingDialog(jzContext);
        // If the player is still preparing when this screen opens, the dialog stays up until
        // onPlayerStart dismisses it.
        if (AudioPlayer.get().isPreparing()) {
            loadingDialog.showDialog("加载中，请稍候...");
        }
        // The views are filled before registering, so the current track shows even if no event
        // arrives. A null getPlayMusic() result is handled in onChangeImpl.
        onChangeImpl(AudioPlayer.get().getPlayMusic());
        AudioPlayer.get().addOnPlayEventListener(this);
    }

    /**
     * Fills the views for the given track and resets the seek state. Startup, onChange and
     * onPlayerStart all use it.
     */
    private void onChangeImpl(NewsArticle music) {
        newsArticle = music;
        // newsArticle is replaced before this check, so a null track also clears the stored
        // article and leaves the views as they were.
        if (newsArticle == null) return;
        ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_doctor_icon, newsArticle.picture);
        tv_title_name.setText(newsArticle.title);
        tv_author_name.setText(newsArticle.author);

        // 读取当前的播放进度，并设置进度
        music_seekBar.setProgress((int) AudioPlayer.get().getAudioPosition());
        music_seekBar.setSecondaryProgress(0);
        // The bar uses the ms duration as its max, so a 185000 ms track gives a max of 185000 and
        // the total label shows formatVideoTime(185000).
        music_seekBar.setMax((int) newsArticle.duration);
        // The label and mLastProgress restart at zero, so the one-second check in
        // onProgressChanged writes the time again on the next jump.
        mLastProgress = 0;
        tv_current_time.setText(R.string.play_time_start);
        tv_total_time.setText(AppUtils.formatVideoTime(newsArticle.duration));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Preparing counts as playing here, so the pause icon shows while a track loads.
        if(AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()){
            iv_music_play_pause.setImageResource(R.drawable.icon_play_pause);
        }else{
            iv_music_play_pause.setImageResource(R.drawable.icon_play_open);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back_close://关闭按钮
                AnimUtils.toFadeOut(jzContext);
                break;
            case R.id.iv_music_back:
                // A skip is ignored unless a track is playing or paused. It seeks to the current
                // position minus 15000 ms (for example, 40000 becomes 25000), and a paused player
                // is resumed with playPause.
                if(AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()){
                    AudioPlayer.get().seekTo((int) AudioPlayer.get().getAudioPosition() - 15000);
                    if(AudioPlayer.get().isPausing()){
                        AudioPlayer.get().playPause();
                    }
                }
                break;
            case R.id.iv_music_forward:
                if(AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()){
                    // The forward skip adds 15000 ms instead, so 40000 becomes 55000.
                    AudioPlayer.get().seekTo((int) AudioPlayer.get().getAudioPosition() + 15000);
                    if(AudioPlayer.get().isPausing()){
                        AudioPlayer.get().playPause();
                    }
                }
                break;
            case R.id.iv_music_next://下一首
                // The dialog opens before the switch, and onPlayerStart closes it once the new
                // track starts.
                if(loadingDialog != null && !loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                AudioPlayer.get().next();
                // PRE_NEXT_MUSIC goes out on the event bus so other subscribers can react to the
                // track change.
                eventBus.post(UpdateType.PRE_NEXT_MUSIC);
                break;
            case R.id.iv_music_play_pause://开始暂停
                // The icon changes at once, and onPlayerPause and onPlayerStart set the same icons
                // again when the player confirms.
                if(AudioPlayer.get().isPlaying()){
                    iv_music_play_pause.setImageResource(R.drawable.icon_play_open);
                    AudioPlayer.get().pausePlayer();
                }else{
                    iv_music_play_pause.setImageResource(R.drawable.icon_play_pause);
                    AudioPlayer.get().startPlayer();
                }
                break;
            case R.id.iv_music_pre://前一首
                if(loadingDialog != null && !loadingDialog.isShowing()){
                    loadingDialog.show();
                }
                AudioPlayer.get().prev();
                eventBus.post(UpdateType.PRE_NEXT_MUSIC);
                break;
            case R.id.tv_collect://收藏
                collectArticle();
                break;
            case R.id.tv_comment://评论
                Intent intentComment = new Intent(jzContext, ArticleCommentActivity.class);
                intentComment.putExtra("nid", newsArticle.nid);
                AnimUtils.toLeftAnim(jzContext, intentComment);
                break;
            case R.id.tv_share://分享内容
                // The share link carries the article's nid and from=app as query parameters.
                String shareLink = "http://www.clinic.example/news/wz/chapter.html?" + "nid="
                        + newsArticle.nid + "&from=app";

                UserShareDialog userShareDialog = UserShareDialog.newInstance(newsArticle.title,
                        newsArticle.title,
                        newsArticle.picture,
                        shareLink);
                // commitAllowingStateLoss adds the dialog even after the activity state is saved,
                // where commit would throw IllegalStateException.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(userShareDialog, "userShareDialog");
                transaction.commitAllowingStateLoss();
                break;
            case R.id.tv_text:
                Intent intent = new Intent(jzContext, ArticleDetailActivity.class);
                // Passing the current collect flag lets the detail screen open with the same
                // collected state as this one.
                intent.putExtra("articleId", newsArticle.nid);
                intent.putExtra("articleTitle", newsArticle.title);
                intent.putExtra("isCollect", newsArticle.collect);
                AnimUtils.toLeftAnim(jzContext, intent);
                break;
            default:
                break;
        }
        super.onClick(v);
    }
    /**
     * 图文收藏
     */
    private void collectArticle() {
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("nid", newsArticle.nid);
        hashMap.put("uid", global.userId());
        // The request asks for the opposite of the current state: collect == 1 sends
        // collectiontType "0", and any other value sends "1".
        if (newsArticle.collect == 1) {
            hashMap.put("collectiontType", "0");
        } else {
            hashMap.put("collectiontType", "1");
        }
        // params is request state from the base class, so it is cleared first and then holds only
        // jsonValue, which is the map serialized to JSON.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("comment/opertionCollection", "", new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean success) {
                if (success) {
                    // On success the local flag and the icon flip to match what was sent; for
                    // example, a collect of 1 becomes 0 with the video_collect icon. On failure
                    // both stay unchanged and the server message is shown.
                    if (newsArticle.collect == 1) {
                        showToast("取消收藏成功");
                        newsArticle.collect = 0;
                        Drawable selectedDrawable = getResources().getDrawable(R.drawable.video_collect);
                        // setCompoundDrawables draws using the drawable's own bounds, so they are
                        // set to its minimum size first; otherwise the icon would have empty
                        // bounds.
                        selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
                        tv_collect.setCompoundDrawables(selectedDrawable, null, null, null);

                    } else {
                        showToast("收藏成功");
                        newsArticle.collect = 1;
                        Drawable selectedDrawable = getResources().getDrawable(R.drawable.btn_alreadycollected);
                        selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
                        tv_collect.setCompoundDrawables(selectedDrawable, null, null, null);
                    }
                } else {
                    showToast(msg);
                }
            }
        });
    }

    @Override
    public void onChange(NewsArticle music) {
        // A new track reported by the player gets the same refresh as at startup.
        onChangeImpl(music);
    }

    @Override
    public void onPlayerStart() {
        // This closes the dialog opened by next/prev or for a preparing track, then refreshes the
        // views for the track now playing.
        if(loadingDialog != null && loadingDialog.isShowing()){
            loadingDialog.dismiss();
        }
        iv_music_play_pause.setImageResource(R.drawable.icon_play_pause);
        onChangeImpl(AudioPlayer.get().getPlayMusic());
    }

    @Override
    public void onPlayerPause() {
        iv_music_play_pause.setImageResource(R.drawable.icon_play_open);
    }

    @Override
    public void onPublish(int progress) {
        // Player progress is ignored while the user drags, so the thumb stays under the finger
        // until onStopTrackingTouch seeks to it.
        if (!isDraggingProgress) {
            music_seekBar.setProgress(progress);
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {
        // The buffered percent becomes a position on the same ms scale: a max of 200000 at 25
        // percent gives 50000.
        music_seekBar.setSecondaryProgress(music_seekBar.getMax() * percent / 100);
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        if (seekBar == music_seekBar) {
            // This runs for both user and programmatic changes. The label is rewritten only when
            // progress differs from the last shown value by at least 1000 ms in either direction.
            // For example, starting from 0, a progress of 800 is skipped, while 1200 is shown and
            // stored.
            if (Math.abs(progress - mLastProgress) >= DateUtils.SECOND_IN_MILLIS) {
                tv_current_time.setText(AppUtils.formatVideoTime(progress));
                mLastProgress = progress;
            }
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        if (seekBar == music_seekBar) {
            isDraggingProgress = true;
        }
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        if (seekBar == music_seekBar) {
            isDraggingProgress = false;
            // A seek applies only to a playing or paused track; with nothing loaded, the thumb
            // snaps back to 0.
            if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPausing()) {
                AudioPlayer.get().seekTo(seekBar.getProgress());
            } else {
                seekBar.setProgress(0);
            }
        }
    }

    @Override
    public void onDestroy() {
        // AudioPlayer is a singleton that outlives this screen, so the listener is removed to stop
        // callbacks reaching a destroyed activity.
        AudioPlayer.get().removeOnPlayEventListener(this);
        super.onDestroy();
    }

}
