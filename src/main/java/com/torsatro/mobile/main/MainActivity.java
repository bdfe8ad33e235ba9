/*
 * Hosts the four main tabs and a mini audio-player bar at the bottom of the screen. Tab clicks go
 * through showFragment, which creates each fragment on first use and afterwards only hides or
 * shows it, while refreshTextView keeps exactly one tab label selected. The player bar follows the
 * AudioPlayer singleton: onResume and showHideVideoView read its state, onPublish updates the
 * elapsed time, and the PLAY_MUSIC and CLOSE_MUSIC events show or hide the bar. On start it
 * re-logs in with the stored credentials, and a gesture detector turns the fragments'
 * pull-to-refresh on or off depending on the swipe direction.
 */
package com.torsatro.mobile.main;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.GestureDetectorCompat;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.component.scrollgesture.ScrollGestureListener;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.mobile.music.service.OnPlayerEventListener;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;

import java.util.HashMap;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

@SuppressWarnings("unchecked")
public class MainActivity extends BaseActivity implements OnPlayerEventListener {

    private TextView tv_treatment;
    private TextView tv_knowledge;
    private TextView tv_message;
    /**
     * The "mine" tab label; shown as written in the layout ids.
     */
    private TextView tv_min;
    /**
     * Currently selected tab label; refreshTextView dereferences it, so it must be set before the
     * first showFragment call.
     */
    private TextView tv_last;
    private RelativeLayout rl_video_bottom;
    private ImageView iv_music_icon;
    private TextView tv_video_name;
    private TextView tv_video_time;
    private ImageView iv_play_pause;
    private ImageView iv_video_close;

    private HomeFragment homeFragment;
    private NewsFragment newsFragment;
    private MessageFragment messageFragment;
    private MinFragment minFragment;

    /**
     * Fed every touch in dispatchTouchEvent; created in initScrollGesture, so it is null before
     * initDataAfterOnCreate runs.
     */
    private GestureDetectorCompat mDetector;
    /**
     * Time of the previous back press in milliseconds, starting at 0 so that the first press never
     * exits.
     */
    private long lastClickTime;

    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place for anything the base
        // class does during its own onCreate.
        setContentView(R.layout.activity_main);
        super.onCreate(savedInstanceState);
    }

    public void initViewAfterOnCreate() {
        tv_treatment = $(R.id.tv_treatment);
        tv_knowledge = $(R.id.tv_knowledge);
        tv_message = $(R.id.tv_message);
        tv_min = $(R.id.tv_min);
        rl_video_bottom = $(R.id.rl_video_bottom);
        iv_music_icon = $(R.id.iv_music_icon);
        tv_video_name = $(R.id.tv_video_name);
        tv_video_time = $(R.id.tv_video_time);
        iv_play_pause = $(R.id.iv_play_pause);
        iv_video_close = $(R.id.iv_video_close);
        registerOnClickListener(this, tv_treatment, tv_knowledge, tv_message, tv_min, rl_video_bottom, iv_play_pause, iv_video_close);
        // Starts on the first tab so that refreshTextView has a label to deselect on the first
        // showFragment(0).
        tv_last = tv_treatment;
    }

    public void initDataAfterOnCreate() {
        setTranslucentStatusBar(this);
        showFragment(0);
        initScrollGesture();
        requestUserData();
        tv_video_time.setText(R.string.play_time_start);
        // Registers for playback callbacks such as onPublish; onDestroy removes this registration
        // again.
        AudioPlayer.get().addOnPlayEventListener(this);
    }

    protected void onResume() {
        super.onResume();
        // Playback may have changed on another screen while this one was paused, so the play/pause
        // icon is re-read from the player here; preparing counts as playing.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }
        NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
        if (newsArticle != null) {
            ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
            tv_video_name.setText(newsArticle.title);
            // Shows position and total length as "position--duration", both read from the
            // MediaPlayer.
            tv_video_time.setText(AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getCurrentPosition()) + "--" + AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration()));
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_video_bottom:
                AnimUtils.toFadeIn(jzContext, MusicPlayActivity.class);
                break;
            case R.id.iv_play_pause:
                // The icon is switched first and then the player is toggled, so the icon shows the
                // action the next tap will perform.
                if (AudioPlayer.get().isPlaying()) {
                    iv_play_pause.setImageResource(R.drawable.music_play_icon);
                    AudioPlayer.get().pausePlayer();
                } else {
                    iv_play_pause.setImageResource(R.drawable.music_pause_icon);
                    AudioPlayer.get().startPlayer();
                }
                break;
            case R.id.iv_video_close:
                rl_video_bottom.setVisibility(View.GONE);
                AudioPlayer.get().stopPlayer();
                // Tells other subscribers that the player bar was closed; onEvent in this class
                // also hides the bar on this event.
                eventBus.post(UpdateType.CLOSE_MUSIC);
                break;
            case R.id.tv_treatment:
                showFragment(0);
                break;
            case R.id.tv_knowledge:
                showFragment(1);
                break;
            case R.id.tv_message:
                showFragment(2);
                break;
            case R.id.tv_min:
                showFragment(3);
                break;
        }
        // The base class still receives every click after the tab and player cases are handled.
        super.onClick(v);
    }

    private void showFragment(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // lastFragment is inherited; it is hidden before the target fragment is shown.
        if (lastFragment != null) {
            transaction.hide(lastFragment);
        }
        switch (index) {
            case 0:
                // Returning here drops the uncommitted transaction, so tapping the tab that is
                // already showing changes nothing.
                if (homeFragment != null && homeFragment.isVisible()) return;
                if (homeFragment == null) {
                    homeFragment = new HomeFragment();
                    // Each fragment is added to frame_layout only once; later switches hide and
                    // show it, so its views and state are kept.
                    transaction.add(R.id.frame_layout, homeFragment);
                }
                transaction.show(homeFragment);
                lastFragment = homeFragment;
                refreshTextView(tv_treatment);
                break;
            case 1:
                if (newsFragment != null && newsFragment.isVisible()) return;
                if (newsFragment == null) {
                    newsFragment = new NewsFragment();
                    transaction.add(R.id.frame_layout, newsFragment);
                }
                transaction.show(newsFragment);
                lastFragment = newsFragment;
                refreshTextView(tv_knowledge);
                break;
            case 2:
                if (messageFragment != null && messageFragment.isVisible()) return;
                if (messageFragment == null) {
                    messageFragment = new MessageFragment();
                    transaction.add(R.id.frame_layout, messageFragment);
                }
                transaction.show(messageFragment);
                lastFragment = messageFragment;
                refreshTextView(tv_message);
                break;
            case 3:
                if (minFragment != null && minFragment.isVisible()) return;
                if (minFragment == null) {
                    minFragment = new MinFragment();
                    transaction.add(R.id.frame_layout, minFragment);
                }
                transaction.show(minFragment);
                lastFragment = minFragment;
                refreshTextView(tv_min);
                break;
        }
        // Unlike commit, this does not throw after the state has been saved, but the change may be
        // lost if the activity is later restored.
        transaction.commitAllowingStateLoss();
    }

    private void refreshTextView(TextView tv_current) {
        tv_last.setSelected(false);
        // Only the tapped label is selected. For example, going from tab 0 to tab 2 deselects
        // tv_treatment and selects tv_message.
        tv_current.setSelected(true);
        tv_last = tv_current;
    }
    /*************************************惯用分割线********************************************/

    private void changeStatusBarColor(int position) {
        // Positions 0 and 1 pass false and position 2 passes true to the status-bar icon helper;
        // other positions and API levels below KitKat leave it unchanged.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            switch (position) {
                case 0://小米 魅族更改状态栏图标颜色
                case 1:
                    AppUtils.statusBarMuUiFlyMeWhite(this, false);
                    break;
                case 2:
                    AppUtils.statusBarMuUiFlyMeWhite(this, true);
                    break;
            }
        }
    }

    private void initScrollGesture() {
        mDetector = new GestureDetectorCompat(this, new ScrollGestureListener(new ScrollGestureListener.ScrollCallBack() {
            @Override
            public void scrollDirection(int direction) {
                switch (direction) {
                    case 1://上滑
                        // Each fragment and its refreshLayout are checked because fragments are
                        // created only when their tab is first opened.
                        if (homeFragment != null && homeFragment.refreshLayout != null) {
                            homeFragment.refreshLayout.setEnabled(true);
                        }
                        if (newsFragment != null && newsFragment.refreshLayout != null) {
                            newsFragment.refreshLayout.setEnabled(true);
                        }
                        break;
                    // A downward swipe and a tap (case 4) disable pull-to-refresh in both
                    // fragments; an upward or sideways swipe enables it again.
                    case 2://下滑
                        if (homeFragment != null && homeFragment.refreshLayout != null) {
                            homeFragment.refreshLayout.setEnabled(false);
                        }
                        if (newsFragment != null && newsFragment.refreshLayout != null) {
                            newsFragment.refreshLayout.setEnabled(false);
                        }
                        break;
                    case 3://左右划
                        if (homeFragment != null && homeFragment.refreshLayout != null) {
                            homeFragment.refreshLayout.setEnabled(true);
                        }
                        if (newsFragment != null && newsFragment.refreshLayout != null) {
                            newsFragment.refreshLayout.setEnabled(true);
                        }
                        break;
                    case 4://点击
                        if (homeFragment != null && homeFragment.refreshLayout != null) {
                            homeFragment.refreshLayout.setEnabled(false);
                        }
                        if (newsFragment != null && newsFragment.refreshLayout != null) {
                            newsFragment.refreshLayout.setEnabled(false);
                        }
                        break;
                }
            }
        }));
    }

    // 获取点击事件
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Every event goes to the gesture detector before the normal dispatch, so swipes are seen
        // whichever child view takes the touch.
        mDetector.onTouchEvent(ev);
        super.dispatchTouchEvent(ev);
        return false;
    }

    @Override
    public void onBackPressed() {
        // Exits only when this press comes within 2000 ms of the previous one. For example, a
        // press at t=10000 sets lastClickTime, and a second press at t=11500 passes because 12000
        // > 11500.
        if (lastClickTime + 2000 > System.currentTimeMillis()) {//双击退出数据初始化
            super.onBackPressed();
            // Pending network requests are cancelled and the queue stopped before the process is
            // killed.
            AsyncRequest.getInstance().getRequestQueue().cancelAll();
            AsyncRequest.getInstance().getRequestQueue().stop();
            android.os.Process.killProcess(android.os.Process.myPid());
            showHideVideoView(false);
            AudioPlayer.get().stopPlayer();
        } else {
            showToast("再按一次退出三甲慧诊");
        }
        // Updated on every press, so the 2000 ms window always counts from the most recent press.
        lastClickTime = System.currentTimeMillis();
    }

    @Override
    @Subscribe
    public void onEvent(UpdateType updateType) {
        // Other update types are left to the base class alone.
        if (updateType == UpdateType.PLAY_MUSIC) {
            showHideVideoView(true);
        } else if (updateType == UpdateType.CLOSE_MUSIC) {
            showHideVideoView(false);
        }
        super.onEvent(updateType);
    }

    /**
     * 登录状态处理
     */
    private void requestUserData() {
        if (global.isLogin()) {
            HashMap<String, Object> hashMap = new HashMap<>();
            // The phone number is used as the login name, and userId only when no phone is stored.
            hashMap.put("userName", TextUtils.isEmpty(global.phone()) ? global.userId() : global.phone());
            hashMap.put("passWord", global.password());
            // params is the shared request map of the base class; it is cleared so that fields
            // from an earlier request are not sent again.
            params.clear();
            params.put("jsonValue", GsonUtil.toJson(hashMap));

            requestData("user/appLogin", null, new TRequestCallBack() {
                @Override
                public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                    // A failed request or a missing data object leaves the stored login state as
                    // it is.
                    if (success && jData != null) {
                        global.setUserModel(UserModel.parse(jData));
                        // optString yields an empty string for a missing key, so absent fields
                        // overwrite the stored values with empty strings.
                        Global.getInstance(jzContext).setUserId(jData.optString("userId"));
                        Global.getInstance(jzContext).setPhone(jData.optString("phone"));
                        // The password is kept from local storage because the response does not
                        // supply one.
                        Global.getInstance(jzContext).setPassword(global.password());
                        Global.getInstance(jzContext).setToken(jData.optString("token"));
                        Global.getInstance(jzContext).setUserName(jData.optString("userName"));
                        Global.getInstance(jzContext).setImageUrl(jData.optString("imageUrl"));
                        Global.getInstance(jzContext).setDoctorName(jData.optString("docName"));
                        Global.getInstance(jzContext).setLogin(true);
                    }
                }
            });
        }
    }

    /********************************music*********************************/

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
        // The total is added only when the current article has a positive duration, and the shown
        // total comes from the MediaPlayer, not from the article.
        if (AudioPlayer.get().getPlayMusic() != null && AudioPlayer.get().getPlayMusic().duration > 0) {
            tv_video_time.setText(AppUtils.formatVideoTime(progress) + "--" + AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration()));
        } else {
            tv_video_time.setText(AppUtils.formatVideoTime(progress));
        }
    }

    @Override
    public void onBufferingUpdate(int percent) {

    }

    /**
     * 显示
     */
    public void showHideVideoView(boolean isShow) {
        // The icon is synchronised with the player whether the bar is being shown or hidden.
        if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
            iv_play_pause.setImageResource(R.drawable.music_pause_icon);
        } else {
            iv_play_pause.setImageResource(R.drawable.music_play_icon);
        }
        if (isShow) {
            // The bar is made visible only when it is not visible already; the title and picture
            // are refreshed every time.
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
        // Removes the listener that was added in initDataAfterOnCreate, so the player singleton
        // stops calling into this activity once it is destroyed.
        AudioPlayer.get().removeOnPlayEventListener(this);
        super.onDestroy();
    }
}
