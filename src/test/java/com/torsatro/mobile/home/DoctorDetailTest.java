/*
 * Robolectric tests of the patient's view of a doctor: the doctor's home page, the follow request
 * screen and the doctor's lecture list. Tests sign in as the patient, seed the store with
 * questionnaires, follows and an audio file, and check the Intents, toasts and stored follows each
 * tap yields. Consulting depends on follows in both directions, so the order of the follows in the
 * consult test matters. The audio tests wait on AudioPlayer before reading the bottom bar.
 */
package com.torsatro.mobile.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.model.WenJuan;
import com.torsatro.mobile.main.ArticleDetailActivity;
import com.torsatro.mobile.main.ChoseRecordActivity;
import com.torsatro.mobile.main.CommitWenJuanActivity;
import com.torsatro.mobile.main.DoctorArticleActivity;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.main.FollowDoctorActivity;
import com.torsatro.mobile.music.service.AudioPlayer;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** main/DoctorDetailActivity (doctor/lookDoctor), FollowDoctorActivity, DoctorArticleActivity. */
public class DoctorDetailTest extends HomeTestBase {

    /**
     * Waits for the title suffix; the missing-doctor test starts the screen directly instead of
     * through this helper.
     */
    private static DoctorDetailActivity detail(String docId) {
        DoctorDetailActivity detail = start(DoctorDetailActivity.class, new Intent().putExtra("docId", docId));
        await(() -> text(detail, R.id.tv_title).endsWith("医生的主页"));
        return detail;
    }

    @Test
    public void theDoctorsPageShowsLabelsArticlesAndIntroduction() {
        signIn("13800000001");
        // An audio file is set up and two questionnaires are seeded, one for doctor "2" and one
        // for "3", so the page must offer only the first.
        audio("news-103.mp3");
        JsonArray questionnaires = JsonParser.parseString("[{\"id\":\"w2\",\"quesName\":\"问卷\",\"type\":1,\"docId\":\"2\"},"
                + "{\"id\":\"w3\",\"quesName\":\"问卷\",\"type\":1,\"docId\":\"3\"}]").getAsJsonArray();
        backend().store().catalogue.getAsJsonObject("questions").add("wenjuan", questionnaires);
        DoctorDetailActivity detail = detail("2");
        assertEquals("李医生医生的主页", text(detail, R.id.tv_title));
        // One label view for each of the doctor's two stored labels.
        assertEquals(2, ((LinearLayout) detail.findViewById(R.id.ll_doctor_lable)).getChildCount());
        assertEquals("粉丝：0", text(detail, R.id.tv_fans));
        assertEquals("北京协和医院", text(detail, R.id.tv_hospital));
        click(detail, R.id.rl_introduce);
        assertTrue(shown(detail.findViewById(R.id.ll_doctor_introduce)));
        assertEquals("《运动与心脏》", text(detail, R.id.tv_doctorWrote));

        click(detail, R.id.rl_wenjuan);
        LinearLayout offered = detail.findViewById(R.id.ll_doctor_wenjuan);
        assertTrue(shown(offered));
        // A single child, because the questionnaire for doctor "3" is left out.
        assertEquals(1, offered.getChildCount());
        offered.getChildAt(0).performClick();
        Intent commit = nextActivity(detail);
        assertEquals(CommitWenJuanActivity.class.getName(), target(commit));
        assertEquals("w2", ((WenJuan) commit.getSerializableExtra("WenJuan")).id);

        RecyclerView articles = detail.findViewById(R.id.recyclerView_article);
        // Three articles: the first opens an article detail, the second is queued in the player,
        // as its toast and the playing state show.
        assertEquals(3, rows(articles));
        View latest = row(articles, 0);
        assertEquals("冠心病患者的日常饮食", text(latest, R.id.tv_title));
        latest.findViewById(R.id.rl_content).performClick();
        assertEquals(ArticleDetailActivity.class.getName(), target(nextActivity(detail)));
        row(articles, 1).findViewById(R.id.rl_content).performClick();
        assertEquals("已添加到播放列表", toast());
        await(() -> AudioPlayer.get().isPlaying());
        assertTrue(shown(detail.findViewById(R.id.rl_video_bottom)));
        click(detail, R.id.iv_video_close);
        assertFalse(shown(detail.findViewById(R.id.rl_video_bottom)));

        // The search icon opens the share dialog, found by its tag.
        click(detail, R.id.iv_search);
        assertNotNull(detail.getFragmentManager().findFragmentByTag("userShareDialog"));
        click(detail, R.id.rl_article_more);
        Intent more = nextActivity(detail);
        assertEquals(DoctorArticleActivity.class.getName(), target(more));
        assertEquals("李医生", more.getStringExtra("docName"));
    }

    @Test
    public void consultingNeedsTheDoctorAndThePatientToFollowEachOther() {
        // No follow refuses the consult, a one-way follow from the patient refuses with another
        // message, and only after the doctor follows back does consult open the record chooser.
        signIn("13800000001");
        DoctorDetailActivity detail = detail("2");
        assertEquals("关注", text(detail, R.id.tv_follow));
        click(detail, R.id.tv_consultation);
        assertEquals("互相关注后才可以咨询！", toast());

        click(detail, R.id.tv_follow);
        // Started from the Intent the detail page started, so the follow screen gets the same
        // docId.
        FollowDoctorActivity follow = start(FollowDoctorActivity.class, nextActivity(detail));
        assertEquals("我是13800000001~", text(follow, R.id.et_content));
        click(follow, R.id.tv_right);
        await(follow::isFinishing);
        assertEquals("发送成功", toast());
        // The follows list starts empty, so its first entry is the one just sent.
        JsonObject stored = backend().store().list("follows").get(0);
        assertEquals("1", stored.get("forUserId").getAsString());
        assertEquals("2", stored.get("toUserId").getAsString());
        assertEquals("我是13800000001~", stored.get("context").getAsString());

        // Reopened so the page reloads the follow state and the fan count.
        detail = detail("2");
        assertEquals("已关注", text(detail, R.id.tv_follow));
        assertEquals("粉丝：1", text(detail, R.id.tv_fans));
        click(detail, R.id.tv_consultation);
        assertEquals("医生未关注您，暂时无法咨询，请耐心等待！", toast());

        // The doctor's follow back is stored directly and a fresh page picks it up.
        follow("2", "1");
        detail = detail("2");
        click(detail, R.id.tv_consultation);
        Intent consult = nextActivity(detail);
        assertEquals(ChoseRecordActivity.class.getName(), target(consult));
        assertEquals("2", consult.getStringExtra("doctorId"));
    }

    @Test
    public void withoutTheDetailFollowConsultAndMoreDoNothing() {
        // No sign-in and a docId with no doctor: after the missing-doctor toast, follow, consult
        // and more start no screen.
        DoctorDetailActivity detail = start(DoctorDetailActivity.class, new Intent().putExtra("docId", "1"));
        await(() -> "医生不存在".equals(toast()));
        click(detail, R.id.tv_follow);
        click(detail, R.id.tv_consultation);
        click(detail, R.id.rl_article_more);
        assertNull(nextActivity(detail));
    }

    @Test
    public void aFollowWithoutAMessageOrASecondFollowIsRefused() {
        signIn("13800000001");
        // After iv_close the send is refused, nothing is stored, and tv_left closes the screen.
        FollowDoctorActivity follow = start(FollowDoctorActivity.class, new Intent().putExtra("docId", "3"));
        click(follow, R.id.iv_close);
        click(follow, R.id.tv_right);
        assertEquals("请输入好友提示语", toast());
        assertTrue(backend().store().list("follows").isEmpty());
        click(follow, R.id.tv_left);
        assertTrue(follow.isFinishing());

        // With a follow already stored, a second send is refused: the screen stays open and the
        // store still holds one follow.
        follow("1", "3");
        FollowDoctorActivity again = start(FollowDoctorActivity.class, new Intent().putExtra("docId", "3"));
        click(again, R.id.tv_right);
        await(() -> "您已经关注过了".equals(toast()));
        assertFalse(again.isFinishing());
        assertEquals(1, backend().store().list("follows").size());
    }

    @Test
    public void aDoctorsLecturesListTheArticlesAndPlayTheAudio() {
        // Six lectures of doctor "2" are listed; the first opens its article by id, the second
        // plays its audio named in the bottom bar, and the bar's buttons pause the player and hide
        // the bar.
        signIn("13800000001");
        audio("news-102.mp3");
        Intent intent = new Intent().putExtra("docId", "2").putExtra("docName", "李医生");
        DoctorArticleActivity lectures = start(DoctorArticleActivity.class, intent);
        assertEquals("李医生的讲堂", text(lectures, R.id.tv_title));
        RecyclerView list = lectures.findViewById(R.id.ptr_recycleview);
        await(() -> rows(list) == 6);
        row(list, 0).findViewById(R.id.rl_content).performClick();
        Intent article = nextActivity(lectures);
        assertEquals(ArticleDetailActivity.class.getName(), target(article));
        assertEquals("101", article.getStringExtra("articleId"));

        row(list, 1).findViewById(R.id.rl_content).performClick();
        assertEquals("已添加到播放列表", toast());
        await(() -> AudioPlayer.get().isPlaying());
        assertEquals("高血压患者的运动处方（音频）", text(lectures, R.id.tv_video_name));
        click(lectures, R.id.iv_play_pause);
        assertTrue(AudioPlayer.get().isPausing());
        click(lectures, R.id.iv_video_close);
        assertFalse(shown(lectures.findViewById(R.id.rl_video_bottom)));
    }
}
