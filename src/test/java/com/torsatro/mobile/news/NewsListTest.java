/*
 * Tests the knowledge tab and the news, search, course, collection and knowledge screens it leads
 * to. It also supplies static helpers that ArticleTest imports. row lays a RecyclerView out 40 000
 * px tall so positions get views; tab lays out a ViewPager inside await until one page's list
 * reaches a row count. dialog finds the shown dialog by the tag "userShareDialog", media registers
 * 120 000 ms audio per nid with ShadowMediaPlayer, and idle drains the main looper. Tests wait for
 * rows, tap, then check the next intent, a toast, AudioPlayer state or the backend store.
 */
package com.torsatro.mobile.news;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.enums.NewsCategory;
import com.torsatro.mobile.main.ArticleDetailActivity;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.main.ExcellentClassActivity;
import com.torsatro.mobile.main.KnowledgeFragment;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.NewsCategoryActivity;
import com.torsatro.mobile.main.NewsClassSearchActivity;
import com.torsatro.mobile.main.NewsEditRecommendActivity;
import com.torsatro.mobile.main.NewsFragment;
import com.torsatro.mobile.main.NewsSearchActivity;
import com.torsatro.mobile.main.NewsVideoActivity;
import com.torsatro.mobile.main.RecommendListActivity;
import com.torsatro.mobile.min.MyCollectionActivity;
import com.torsatro.mobile.music.service.AudioPlayer;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The knowledge tab, the news lists it opens, the collection list and the knowledge pages. */
public class NewsListTest extends AppTest {

    @Test
    public void knowledgeTabShowsBannerCoursesAndDoctorsAndOpensTheirScreens() {
        signIn("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        NewsFragment news = newsTab(main);
        View tab = news.getView();
        RecyclerView courses = tab.findViewById(R.id.jingpin_recycleView);
        RecyclerView doctors = tab.findViewById(R.id.edit_recycleView);
        // Both lists load asynchronously; waiting on both counts keeps row() from returning null
        // below.
        await(() -> courses.getAdapter().getItemCount() == 3 && doctors.getAdapter().getItemCount() == 4);
        ViewGroup banner = tab.findViewById(R.id.converBanner);
        // The banner has no size in a test; measuring and laying it out at 1080×400 creates its
        // page views so the first page can be clicked.
        banner.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        banner.layout(0, 0, 1080, 400);
        ((ViewGroup) banner.getChildAt(0)).getChildAt(0).performClick();
        // The first banner page opens article 101.
        assertEquals("101", nextActivity(main).getStringExtra("articleId"));

        View course = row(courses, 0);
        assertEquals("心脏康复精品课", text(course, R.id.tv_class_title));
        course.findViewById(R.id.ll_parent).performClick();
        Intent next = nextActivity(main);
        assertEquals(ExcellentClassActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("1", next.getStringExtra("classId"));

        View doctor = row(doctors, 0);
        // The first doctor row holds six article children in ll_content.
        assertEquals(6, ((ViewGroup) doctor.findViewById(R.id.ll_content)).getChildCount());
        doctor.findViewById(R.id.rl_recommend).performClick();
        next = nextActivity(main);
        assertEquals(RecommendListActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("docId"));
        assertEquals("李医生的心脏课堂", next.getStringExtra("title"));

        tab.findViewById(R.id.tv_recovery).performClick();
        assertEquals(NewsCategory.recovery, nextActivity(main).getSerializableExtra("NewsCategory"));
        int[] links = {R.id.tv_search, R.id.rl_edit_more, R.id.rl_jingpin_more};
        Class<?>[] screens = {NewsSearchActivity.class, NewsEditRecommendActivity.class, NewsClassSearchActivity.class};
        // links and screens are paired by index: search, more recommendations, more courses.
        for (int i = 0; i < links.length; i++) {
            tab.findViewById(links[i]).performClick();
            assertEquals(screens[i].getName(), nextActivity(main).getComponent().getClassName());
        }

        // Removing the third course and refreshing proves onRefresh reloads: the count drops from
        // 3 to 2, and the spinner must stop afterwards.
        backend().store().catalogue.getAsJsonObject("news").getAsJsonArray("courses").remove(2);
        news.onRefresh();
        await(() -> courses.getAdapter().getItemCount() == 2);
        assertFalse(((SwipeRefreshLayout) tab.findViewById(R.id.refreshLayout)).isRefreshing());
    }

    /** Opens the knowledge tab of MainActivity. */
    static NewsFragment newsTab(MainActivity main) {
        // Clicking the tab first ensures NewsFragment has been added; the scan returns the first
        // one found, or null if none is.
        click(main, R.id.tv_knowledge);
        for (Fragment fragment : main.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof NewsFragment) {
                return (NewsFragment) fragment;
            }
        }
        return null;
    }

    @Test
    public void recommendedRowsOpenArticlesAndVideosAndPlayTheDoctorsAudio() {
        media("106", "116");
        signIn("13800000001");
        MainActivity main = start(MainActivity.class, new Intent());
        RecyclerView doctors = newsTab(main).getView().findViewById(R.id.edit_recycleView);
        await(() -> doctors.getAdapter().getItemCount() == 4);
        // Row 1 is the second doctor; children 0, 2 and 4 are article 105, video 107 and an audio
        // entry.
        ViewGroup articles = row(doctors, 1).findViewById(R.id.ll_content);
        articles.getChildAt(0).performClick();
        Intent next = nextActivity(main);
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("105", next.getStringExtra("articleId"));
        articles.getChildAt(2).performClick();
        next = nextActivity(main);
        assertEquals(NewsVideoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("107", next.getStringExtra("nid"));

        // Playing the audio entry adds it to the playlist with a toast, starts playback and shows
        // the bottom bar.
        articles.getChildAt(4).performClick();
        idle();
        assertEquals("已添加到播放列表", toast());
        assertTrue(AudioPlayer.get().isPlaying());
        assertEquals("拉伸的常见误区（音频）", AudioPlayer.get().getPlayMusic().title);
        assertTrue(visible(main, R.id.rl_video_bottom));
        assertEquals("拉伸的常见误区（音频）", text(main, R.id.tv_video_name));
        // prev moves to the other track registered by media(), 106.
        AudioPlayer.get().prev();
        idle();
        assertEquals("跑步损伤的自我处理（音频）", AudioPlayer.get().getPlayMusic().title);
    }

    @Test
    public void categoryListsItsOwnArticles() {
        NewsCategoryActivity category = start(NewsCategoryActivity.class,
                new Intent().putExtra("NewsCategory", NewsCategory.medical));
        assertEquals("医知", text(category, R.id.tv_title));
        RecyclerView list = category.findViewById(R.id.news_recycleView);
        // The medical category shows only its own three articles, in order.
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("健康体检报告怎么看", text(row(list, 0), R.id.tv_title));
        assertEquals("乳房自检方法（视频）", text(row(list, 2), R.id.tv_title));
    }

    @Test
    public void searchScreensListAllThenFilterByTheWord() {
        NewsSearchActivity articles = start(NewsSearchActivity.class, new Intent());
        RecyclerView list = articles.findViewById(R.id.search_recycleView);
        // Unfiltered, the article search lists all 22 articles; 血糖 narrows them to three.
        await(() -> list.getAdapter().getItemCount() == 22);
        search(articles, "血糖");
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("糖尿病患者如何控制血糖", text(row(list, 0), R.id.tv_title));
        search(articles, "没有这个词");
        // With no match, waits until row 0 has no title instead of waiting on a count.
        await(() -> text(row(list, 0), R.id.tv_title) == null);

        NewsClassSearchActivity courses = start(NewsClassSearchActivity.class, new Intent());
        RecyclerView classes = courses.findViewById(R.id.search_recycleView);
        await(() -> classes.getAdapter().getItemCount() == 3);
        search(courses, "康复");
        await(() -> classes.getAdapter().getItemCount() == 2);
        assertEquals("运动损伤与康复", text(row(classes, 1), R.id.tv_class_title));

        NewsEditRecommendActivity hot = start(NewsEditRecommendActivity.class, new Intent());
        RecyclerView doctors = hot.findViewById(R.id.search_recycleView);
        await(() -> doctors.getAdapter().getItemCount() == 4);
        search(hot, "跑鞋");
        // The recommendation search keeps only doctors with a matching article, and only that
        // article as the row's child.
        await(() -> doctors.getAdapter().getItemCount() == 1);
        ViewGroup found = row(doctors, 0).findViewById(R.id.ll_content);
        assertEquals(1, found.getChildCount());
        assertEquals("如何选择合适的跑鞋", text(found.getChildAt(0), R.id.tv_news_name));
    }

    @Test
    public void recommendListShowsTheDoctorsArticlesAndOpensTheDoctor() {
        RecommendListActivity doctor = start(RecommendListActivity.class, new Intent()
                .putExtra("docId", "4").putExtra("title", "赵医生的控糖课堂").putExtra("docIcon", ""));
        assertEquals("赵医生的控糖课堂", text(doctor, R.id.tv_title));
        RecyclerView list = doctor.findViewById(R.id.news_recycleView);
        await(() -> list.getAdapter().getItemCount() == 4);
        assertEquals("糖尿病患者如何控制血糖", text(row(list, 0), R.id.tv_title));
        // On this screen iv_search opens the doctor's detail with the same docId.
        click(doctor, R.id.iv_search);
        Intent next = nextActivity(doctor);
        assertEquals(DoctorDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("4", next.getStringExtra("docId"));
    }

    @Test
    public void excellentClassShowsTheCourseAndPlaysItsAudio() {
        // The course's audio tracks are articles 102 and 103; row 1 plays 103's title.
        media("102", "103");
        ExcellentClassActivity course = start(ExcellentClassActivity.class, new Intent()
                .putExtra("classId", "1").putExtra("className", "心脏康复精品课"));
        RecyclerView list = course.findViewById(R.id.class_recycleView);
        await(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("心脏病患者及家属", text(course, R.id.tv_people_desc));
        row(list, 1).findViewById(R.id.rl_content).performClick();
        idle();
        assertEquals("心脏康复的三个阶段（音频）", AudioPlayer.get().getPlayMusic().title);
        assertTrue(visible(course, R.id.rl_video_bottom));
        click(course, R.id.iv_play_pause);
        assertTrue(AudioPlayer.get().isPausing());
        click(course, R.id.iv_video_close);
        assertFalse(visible(course, R.id.rl_video_bottom));
        assertEquals(null, AudioPlayer.get().getPlayMusic());

        // An unknown classId gets the 课程不存在 toast.
        start(ExcellentClassActivity.class, new Intent().putExtra("classId", "9"));
        await(() -> "课程不存在".equals(toast()));
    }

    @Test
    public void myCollectionPagesAndReloadsWhenACollectionChanges() {
        signIn("13800000001");
        // Puts 21 collections, nids 101 to 121, straight into the store before the screen loads
        // them.
        for (int nid = 101; nid <= 121; nid++) {
            JsonObject collection = new JsonObject();
            collection.addProperty("uid", "1");
            collection.addProperty("nid", String.valueOf(nid));
            backend().store().list("collections").add(collection);
        }
        MyCollectionActivity collected = start(MyCollectionActivity.class, new Intent());
        RecyclerView list = collected.findViewById(R.id.ptr_recycleview);
        await(() -> list.getAdapter().getItemCount() == 21);
        assertEquals("宫颈癌疫苗知识", text(row(list, 0), R.id.tv_title));
        // Laying out row 20 brings the bottom into view; the await then waits until that row has a
        // title.
        row(list, 20);
        await(() -> list.getAdapter().getItemCount() == 21 && text(row(list, 20), R.id.tv_title) != null);
        assertEquals("运动前如何做好热身", text(row(list, 20), R.id.tv_title));

        row(list, 0).findViewById(R.id.iv_more).performClick();
        idle();
        DialogFragment more = dialog(collected);
        more.getDialog().findViewById(R.id.tv_collect).performClick();
        // Removing the first collection reloads the list, so a different article becomes row 0 and
        // the store keeps 20.
        await(() -> "肿瘤患者的营养支持".equals(text(row(list, 0), R.id.tv_title)));
        assertEquals("取消收藏成功", toast());
        assertEquals(20, backend().store().list("collections").size());
    }

    @Test
    public void knowledgeFragmentShowsAdsAndPagedArticlesPerTab() {
        // A bare FragmentActivity hosts KnowledgeFragment alone; commitNow attaches it
        // synchronously so its views exist at once.
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        KnowledgeFragment knowledge = new KnowledgeFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, knowledge).commitNow();
        ViewPager pager = host.findViewById(R.id.knowledge_viewpager);
        // The "all" page lists 22 articles; the list's parent holds the ad header with
        // tv_ad_title.
        RecyclerView list = tab(pager, 22);
        View all = (View) list.getParent();
        assertEquals("运动前如何做好热身", text(all, R.id.tv_ad_title));
        row(list, 21).findViewById(R.id.rl_parent).performClick();
        Intent next = nextActivity(host);
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("乳房自检方法（视频）", next.getStringExtra("articleTitle"));

        // tv_sports switches the pager to page 1, whose list has six rows.
        click(host, R.id.tv_sports);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("运动前如何做好热身", text(row(tab(pager, 6), 0), R.id.tv_knowledge_title));

        // A load-more asked while a refresh is on its way: each of the 21 articles left shows once.
        backend().store().catalogue.getAsJsonObject("news").getAsJsonArray("articles").remove(0);
        knowledge.allKnowledgeFragment.onRefresh();
        knowledge.allKnowledgeFragment.onLoadMore();
        // Expects exactly 21, not more, so the overlapping refresh and load-more leave no
        // duplicates.
        await(() -> list.getAdapter().getItemCount() == 21);
    }

    /** The list of the knowledge tab that shows this many rows, once loaded. */
    private static RecyclerView tab(ViewPager pager, int rows) {
        // A one-element array lets the lambda hand back its result, since captured locals must be
        // effectively final.
        RecyclerView[] found = new RecyclerView[1];
        await(() -> {
            // Measuring and laying out on every poll picks up pages and adapters created since the
            // last try.
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1920);
            for (int i = 0; i < pager.getChildCount(); i++) {
                RecyclerView list = pager.getChildAt(i).findViewById(R.id.ptr_recycleview);
                // Pages without an adapter yet are skipped; if several lists match, the last one
                // checked wins.
                if (list.getAdapter() != null && list.getAdapter().getItemCount() == rows) {
                    found[0] = list;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Lays the list out tall enough for its rows and returns the row at position (null if none). */
    static View row(RecyclerView list, int position) {
        // Measuring again on each call also picks up adapter changes made since the last call, so
        // await lambdas can call row repeatedly.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 40000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    static boolean visible(Activity activity, int id) {
        // True only for VISIBLE; INVISIBLE and GONE both give false.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The dialog that the list rows and the screens show (tag "userShareDialog"). */
    static DialogFragment dialog(Activity activity) {
        // Looks in the framework fragment manager, not the support one; it gives null once the
        // dialog is gone, which the share test checks.
        return (DialogFragment) activity.getFragmentManager().findFragmentByTag("userShareDialog");
    }

    /** Lets the player prepare the audio of these articles. */
    static void media(String... nids) {
        for (String nid : nids) {
            // Each nid maps to files/news-<nid>.mp3 under the backend base; 120 000 ms shows as
            // 02:00 in the player.
            String url = backend().baseUrl() + "files/news-" + nid + ".mp3";
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(120000, 0));
        }
    }

    static void idle() {
        // Runs every task queued on the main looper, so posted callbacks and fragment commits
        // finish before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void search(Activity activity, String word) {
        EditText box = activity.findViewById(R.id.et_search);
        // setText followed by IME_ACTION_SEARCH stands in for typing and pressing the keyboard's
        // search key.
        box.setText(word);
        box.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }
}
