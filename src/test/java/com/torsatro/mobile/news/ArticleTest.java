/*
 * Drives the article screens under Robolectric against the test backend. Each test signs in where
 * it needs to, starts an activity with the extras it reads, and waits for the backend's answer. It
 * then taps views or dialog items and checks the toasts, the next started intent, the AudioPlayer
 * state, or the backend store's "collections" and "comments" lists. The row, dialog, idle, media,
 * visible and newsTab helpers come from NewsListTest, so layout and looper handling are shared.
 * Audio tests call media before playing so the shadow media player can prepare the tracks.
 */
package com.torsatro.mobile.news;

import android.app.DialogFragment;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.common.JuZiToast;
import com.torsatro.mobile.dialogs.NewsArticleDialog;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.jzvd.JZVideoPlayer;
import com.torsatro.mobile.jzvd.play.MyJZVideoPlayerStandard;
import com.torsatro.mobile.main.ArticleCommentActivity;
import com.torsatro.mobile.main.ArticleDetailActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.MusicPlayActivity;
import com.torsatro.mobile.main.NewsVideoActivity;
import com.torsatro.mobile.main.RecommendListActivity;
import com.torsatro.mobile.min.RewardMoneyActivity;
import com.torsatro.mobile.music.service.AudioPlayer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.List;
import java.util.Scanner;

import static com.torsatro.mobile.news.NewsListTest.dialog;
import static com.torsatro.mobile.news.NewsListTest.idle;
import static com.torsatro.mobile.news.NewsListTest.media;
import static com.torsatro.mobile.news.NewsListTest.newsTab;
import static com.torsatro.mobile.news.NewsListTest.row;
import static com.torsatro.mobile.news.NewsListTest.visible;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** An article's dialogs, page, comments and video, and the audio player. */
public class ArticleTest extends AppTest {

    @Test
    public void moreDialogCollectsUncollectsSharesAndComments() throws Exception {
        // Collecting needs a signed-in user; the last test shows that, without one, the backend
        // answers 请先登录 and stores nothing.
        signIn("13800000001");
        RecommendListActivity doctor = start(RecommendListActivity.class, new Intent().putExtra("docId", "2"));
        RecyclerView list = doctor.findViewById(R.id.news_recycleView);
        // The list fills asynchronously; waiting for all six rows guarantees row(list, 0) has a
        // view before more() taps it.
        await(() -> list.getAdapter().getItemCount() == 6);
        // The answer comes after the dialog is gone; let it make the process's first JuZiToast.
        Field toasts = JuZiToast.class.getDeclaredField("instance");
        toasts.setAccessible(true);
        // The null receiver works because the field is static.
        toasts.set(null, null);
        more(doctor, list, R.id.tv_collect);
        // An await, not an assert, because the collect answer arrives after the tap has returned.
        await(() -> "收藏成功".equals(toast()));
        assertEquals("101", collections().get(0).get("nid").getAsString());
        // The same item toggles, so this second tap removes the row the first tap stored, leaving
        // the list empty.
        more(doctor, list, R.id.tv_collect);
        await(() -> "取消收藏成功".equals(toast()));
        assertTrue(collections().isEmpty());

        more(doctor, list, R.id.tv_share);
        // Lets the dialog fragment transaction run so dialog() can find the share sheet by its
        // tag.
        idle();
        DialogFragment share = dialog(doctor);
        assertTrue(share instanceof UserShareDialog);
        share.getDialog().findViewById(R.id.tv_wechat).performClick();
        idle();
        // No await here, unlike collecting: once the looper is idle the share toast is already
        // shown.
        assertEquals("分享成功", toast());

        more(doctor, list, R.id.tv_comment);
        // The comment item opens ArticleCommentActivity with the tapped row's nid, 101 for the
        // first row of doctor 2.
        Intent next = nextActivity(doctor);
        assertEquals(ArticleCommentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", next.getStringExtra("nid"));
    }

    @Test
    public void shareSheetSharesToEachPlatform() {
        // The detail page's iv_search button opens the share sheet; each pass opens it fresh and
        // taps one platform.
        ArticleDetailActivity detail = start(ArticleDetailActivity.class, new Intent()
                .putExtra("articleId", "104").putExtra("articleTitle", "冠心病患者的日常饮食"));
        for (int platform : new int[]{R.id.tv_wechat, R.id.tv_circle, R.id.tv_sina, R.id.tv_qq}) {
            // Counting shown toasts proves each platform adds exactly one toast, since the text
            // alone would still match the previous pass.
            int shown = ShadowToast.shownToastCount();
            click(detail, R.id.iv_search);
            dialog(detail).getDialog().findViewById(platform).performClick();
            idle();
            assertEquals(shown + 1, ShadowToast.shownToastCount());
            assertEquals("分享成功", toast());
            // After a share the sheet is gone, so the next pass's click opens a new one.
            assertNull(dialog(detail));
        }
    }

    @Test
    public void articlePageLoadsFromTheBackendAndRunsItsActions() throws Exception {
        signIn("13800000001");
        ArticleDetailActivity detail = start(ArticleDetailActivity.class, new Intent()
                .putExtra("articleId", "102").putExtra("articleTitle", "高血压患者的运动处方（音频）"));
        assertEquals("高血压患者的运动处方（音频）", text(detail, R.id.tv_title));
        WebView web = detail.findViewById(R.id.webView);
        // The page URL is the backend base plus the chapter path, with the article id and from=app
        // as the query.
        String url = backend().baseUrl() + "news/wz/chapter.html?nid=102&from=app";
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        String page;
        // Fetches the same page from the test backend; the \A delimiter makes Scanner return the
        // whole stream as one token.
        try (InputStream in = new URL(url).openStream()) {
            page = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        }
        assertTrue(page.contains("<h2>高血压患者的运动处方（音频）</h2>"));
        assertTrue(page.contains("<audio controls src=\"" + backend().baseUrl() + "files/news-102.mp3\">"));

        WebViewClient client = shadowOf(web).getWebViewClient();
        // The fragment after # selects the action: 0 reward, 1 share sheet, 2 comments, 3 collect
        // toggle.
        String action = backend().baseUrl() + "news/wz/action#";
        // True means the WebViewClient handled the URL itself instead of letting the WebView load
        // it.
        assertTrue(client.shouldOverrideUrlLoading(web, action + "0"));
        assertEquals(RewardMoneyActivity.class.getName(), nextActivity(detail).getComponent().getClassName());
        client.shouldOverrideUrlLoading(web, action + "1");
        // Idling commits the share dialog before dialog() looks it up.
        idle();
        assertTrue(dialog(detail) instanceof UserShareDialog);
        dialog(detail).dismiss();
        client.shouldOverrideUrlLoading(web, action + "2");
        assertEquals("102", nextActivity(detail).getStringExtra("nid"));
        client.shouldOverrideUrlLoading(web, action + "3");
        await(() -> "收藏成功".equals(toast()));
        assertEquals("102", collections().get(0).get("nid").getAsString());
        // Index 3 toggles, so this second call removes the collection the first call made.
        client.shouldOverrideUrlLoading(web, action + "3");
        await(() -> "取消收藏成功".equals(toast()));
        assertTrue(collections().isEmpty());

        click(detail, R.id.tv_btn_comment);
        assertEquals(ArticleCommentActivity.class.getName(), nextActivity(detail).getComponent().getClassName());
    }

    @Test
    public void commentsRefuseAnEmptyOneThenListWrittenCommentsAndReplies() {
        signIn("13800000001");
        ArticleCommentActivity comments = start(ArticleCommentActivity.class, new Intent().putExtra("nid", "101"));
        RecyclerView list = comments.findViewById(R.id.recyclerView);
        // With the field empty, send is refused with a toast before any request is made.
        click(comments, R.id.tv_send_comment);
        assertEquals("请输入评论内容", toast());

        send(comments, "很有用");
        await(() -> "很有用".equals(text(row(list, 0), R.id.tv_content)));
        assertEquals("张三", text(row(list, 0), R.id.tv_user_name));
        // Tapping a row's reply button makes the next send a reply to that comment; the reply
        // shows under its parent as "name：text" in tv_son.
        row(list, 0).findViewById(R.id.tv_comment).performClick();
        send(comments, "谢谢分享");
        await(() -> "张三：谢谢分享".equals(text(row(list, 0), R.id.tv_son)));
        List<JsonObject> stored = backend().store().list("comments");
        // Stored entries 0 and 1 are the comment and its reply, linked by the reply's deptCid
        // holding the parent's cid.
        assertEquals(stored.get(0).get("cid"), stored.get(1).get("deptCid"));

        send(comments, "第二条");
        // The newest top-level comment lists first, which pushes 很有用 down to row 1.
        await(() -> "第二条".equals(text(row(list, 0), R.id.tv_content)));
        assertEquals("很有用", text(row(list, 1), R.id.tv_content));
        // The third send is top-level again, so reply mode covers only the one send after the tap.
        assertEquals("", stored.get(2).get("deptCid").getAsString());
    }

    @Test
    public void videoShowsItsNewsPlaysFullScreenAndCollectsCommentsShares() {
        signIn("13800000001");
        NewsVideoActivity video = start(NewsVideoActivity.class, new Intent().putExtra("nid", "107"));
        await(() -> "核心力量训练示范（视频）".equals(text(video, R.id.tv_title)));
        assertEquals("2026-07-07 10:00:00", text(video, R.id.tv_time));
        assertEquals("平板支撑与臀桥的标准动作。", text(video, R.id.tv_desc).trim());
        MyJZVideoPlayerStandard player = video.findViewById(R.id.jz_video);
        assertEquals(backend().baseUrl() + "files/news-107.mp4", player.url);
        // Gives the mp4 a 60 000 ms length; the shadow player cannot prepare a source it has no
        // info for, so playback would not reach PLAYING.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(player.url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        // Tapping the thumbnail starts playback; idle runs the queued prepare and start callbacks.
        player.thumbImageView.performClick();
        idle();
        assertEquals(JZVideoPlayer.CURRENT_STATE_PLAYING, player.currentState);

        click(video, R.id.tv_collect);
        await(() -> "收藏成功".equals(toast()));
        assertEquals("107", collections().get(0).get("nid").getAsString());
        click(video, R.id.tv_comment);
        assertEquals("107", nextActivity(video).getStringExtra("nid"));
        click(video, R.id.iv_share);
        assertTrue(dialog(video) instanceof UserShareDialog);
        dialog(video).dismiss();

        player.startWindowFullscreen();
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_FULLSCREEN, player.currentScreen);
        // The first back press only leaves full screen and keeps the activity; the second one
        // finishes it.
        video.onBackPressed();
        assertEquals(JZVideoPlayer.SCREEN_WINDOW_NORMAL, player.currentScreen);
        assertFalse(video.isFinishing());
        video.onBackPressed();
        assertTrue(video.isFinishing());
    }

    @Test
    public void musicPlayerShowsTheTrackAndItsControlsWork() {
        // Registers 120 000 ms of audio for articles 106 and 116, the two tracks this test moves
        // between.
        media("106", "116");
        signIn("13800000001");
        RecommendListActivity doctor = start(RecommendListActivity.class, new Intent().putExtra("docId", "3"));
        RecyclerView list = doctor.findViewById(R.id.news_recycleView);
        await(() -> list.getAdapter().getItemCount() == 6);
        // Row 1 of doctor 3's list is the audio article; tapping it starts playback and shows the
        // bottom player bar.
        row(list, 1).findViewById(R.id.rl_content).performClick();
        idle();
        assertTrue(visible(doctor, R.id.rl_video_bottom));
        click(doctor, R.id.rl_video_bottom);
        // nextActivity only returns the intent, so start launches MusicPlayActivity with it as the
        // real launch would.
        MusicPlayActivity music = start(MusicPlayActivity.class, nextActivity(doctor));
        assertEquals("跑步损伤的自我处理（音频）", text(music, R.id.tv_title_name));
        assertEquals("王医生", text(music, R.id.tv_author_name));
        // The 120 000 ms registered by media() shows as 02:00 and becomes the seek bar's max.
        assertEquals("02:00", text(music, R.id.tv_total_time));
        SeekBar seekBar = music.findViewById(R.id.music_seekBar);
        assertEquals(120000, seekBar.getMax());

        // Forward jumps 15 s (0 → 15 000 ms, shown as 00:15); back then returns to 0.
        click(music, R.id.iv_music_forward);
        assertEquals(15, AudioPlayer.get().getAudioPosition() / 1000);
        assertEquals("00:15", text(music, R.id.tv_current_time));
        click(music, R.id.iv_music_back);
        assertEquals(0, AudioPlayer.get().getAudioPosition() / 1000);
        click(music, R.id.iv_music_play_pause);
        assertTrue(AudioPlayer.get().isPausing());
        click(music, R.id.iv_music_play_pause);
        assertTrue(AudioPlayer.get().isPlaying());
        // The tracking-touch calls wrap setProgress as a user drag would; after idle the player
        // sits at 60 000 ms, that is 60 s.
        music.onStartTrackingTouch(seekBar);
        seekBar.setProgress(60000);
        music.onStopTrackingTouch(seekBar);
        idle();
        assertEquals(60, AudioPlayer.get().getAudioPosition() / 1000);
        // Next moves to the other registered track (116), and pre comes back to 106.
        click(music, R.id.iv_music_next);
        assertEquals("拉伸的常见误区（音频）", text(music, R.id.tv_title_name));
        click(music, R.id.iv_music_pre);
        assertEquals("跑步损伤的自我处理（音频）", text(music, R.id.tv_title_name));

        click(music, R.id.tv_collect);
        await(() -> "收藏成功".equals(toast()));
        assertEquals("106", collections().get(0).get("nid").getAsString());
        click(music, R.id.tv_text);
        Intent text = nextActivity(music);
        assertEquals(ArticleDetailActivity.class.getName(), text.getComponent().getClassName());
        // The text button opens the article page with isCollect 1, because the track was collected
        // just before.
        assertEquals(1, text.getIntExtra("isCollect", 0));
        click(music, R.id.tv_comment);
        assertEquals("106", nextActivity(music).getStringExtra("nid"));
        click(music, R.id.tv_share);
        assertTrue(dialog(music) instanceof UserShareDialog);
    }

    @Test
    public void mainPlayerBarAndMediaButtonsControlThePlayer() {
        media("102", "103");
        signIn("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView doctors = newsTab(main).getView().findViewById(R.id.edit_recycleView);
        await(() -> doctors.getAdapter().getItemCount() == 4);
        ((ViewGroup) row(doctors, 0).findViewById(R.id.ll_content)).getChildAt(1).performClick();
        idle();
        assertTrue(visible(main, R.id.rl_video_bottom));
        assertEquals("高血压患者的运动处方（音频）", text(main, R.id.tv_video_name));
        click(main, R.id.iv_play_pause);
        assertTrue(AudioPlayer.get().isPausing());
        click(main, R.id.iv_play_pause);
        assertTrue(AudioPlayer.get().isPlaying());
        click(main, R.id.rl_video_bottom);
        assertEquals(MusicPlayActivity.class.getName(), nextActivity(main).getComponent().getClassName());

        // NEXT and PREVIOUS step through the playlist between 102 and 103; PLAY_PAUSE and
        // HEADSETHOOK each toggle play and pause.
        mediaButton(KeyEvent.KEYCODE_MEDIA_NEXT);
        assertEquals("心脏康复的三个阶段（音频）", AudioPlayer.get().getPlayMusic().title);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PREVIOUS);
        assertEquals("高血压患者的运动处方（音频）", AudioPlayer.get().getPlayMusic().title);
        mediaButton(KeyEvent.KEYCODE_MEDIA_PLAY_PAUSE);
        assertTrue(AudioPlayer.get().isPausing());
        mediaButton(KeyEvent.KEYCODE_HEADSETHOOK);
        assertTrue(AudioPlayer.get().isPlaying());

        // Closing the bar hides it and clears the current track, so getPlayMusic returns null.
        click(main, R.id.iv_video_close);
        assertFalse(visible(main, R.id.rl_video_bottom));
        assertNull(AudioPlayer.get().getPlayMusic());
    }

    @Test
    public void backendRefusesCollectingLoggedOutAndUnknownArticles() {
        // No signIn here: the first half checks the logged-out answer.
        RecommendListActivity doctor = start(RecommendListActivity.class, new Intent().putExtra("docId", "2"));
        RecyclerView list = doctor.findViewById(R.id.news_recycleView);
        await(() -> list.getAdapter().getItemCount() == 6);
        more(doctor, list, R.id.tv_collect);
        await(() -> "请先登录".equals(toast()));
        assertTrue(collections().isEmpty());

        signIn("13800000001");
        ArticleCommentActivity comments = start(ArticleCommentActivity.class, new Intent().putExtra("nid", "999"));
        await(() -> "文章不存在".equals(toast()));
        // Clears earlier toasts so the next await waits for a new 文章不存在 instead of matching the
        // old one.
        ShadowToast.reset();
        send(comments, "评论");
        await(() -> "文章不存在".equals(toast()));
        // A comment on unknown article 999 is refused, so the comments list stays empty.
        assertTrue(backend().store().list("comments").isEmpty());
        ShadowToast.reset();
        start(NewsVideoActivity.class, new Intent().putExtra("nid", "999"));
        await(() -> "文章不存在".equals(toast()));
    }

    /** Opens the "more" dialog of the list's first article and taps one of its items. */
    private static void more(android.app.Activity activity, RecyclerView list, int item) {
        row(list, 0).findViewById(R.id.iv_more).performClick();
        // Idling commits the dialog fragment before dialog() looks it up by tag.
        idle();
        DialogFragment more = dialog(activity);
        assertTrue(more instanceof NewsArticleDialog);
        more.getDialog().findViewById(item).performClick();
    }

    private static void send(ArticleCommentActivity comments, String text) {
        // Types into et_comment and then taps send, the same path a user takes.
        type(comments, R.id.et_comment, text);
        click(comments, R.id.tv_send_comment);
    }

    private static void mediaButton(int key) {
        // Broadcasts an ACTION_UP key event as ACTION_MEDIA_BUTTON; idle then lets the receiver
        // run before the caller asserts.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_MEDIA_BUTTON)
                .putExtra(Intent.EXTRA_KEY_EVENT, new KeyEvent(KeyEvent.ACTION_UP, key)));
        idle();
    }

    private static List<JsonObject> collections() {
        // The backend store's collection rows; each test reads nid from them.
        return backend().store().list("collections");
    }
}
