/*
 * Checks HomeFragment, the first tab of MainActivity: its banners, doctor list, scale list, search
 * and more buttons, and pull-to-refresh. Each test calls open, which signs in, starts
 * MainActivity, keeps the fragment's root view in home and waits until the scale list reports 6
 * rows. The list helper looks up RecyclerViews in that view. Clicks are checked through the Intent
 * that MainActivity starts next.
 */
package com.torsatro.mobile.home;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonArray;
import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.LiangBiaoActivity;
import com.torsatro.mobile.main.ArticleDetailActivity;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.main.HomeFragment;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.SearchActivity;
import com.torsatro.mobile.main.TreatmentActivity;
import com.torsatro.mobile.main.WebViewActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** main/HomeFragment (doctor/findNewHome), the first tab of MainActivity. */
public class HomeFragmentTest extends HomeTestBase {

    private MainActivity main;
    private View home;

    private void open() {
        signIn("13800000001");
        main = start(MainActivity.class, new Intent());
        home = fragment(main, HomeFragment.class).getView();
        // The doctor list is later read without its own wait, so the tests rely on it being filled
        // once this wait ends.
        await(() -> rows(list(R.id.liangbiao_recycleview)) == 6);
    }

    private RecyclerView list(int id) {
        return home.findViewById(id);
    }

    @Test
    public void bannersOpenTheirArticleOrTheirPage() throws Exception {
        open();
        // The banner is laid out first so its pager has page views to click. The pager is the
        // banner's first child.
        ViewPager pages = (ViewPager) ((ViewGroup) layout(home.findViewById(R.id.converBanner))).getChildAt(0);
        pages.getChildAt(0).performClick();
        Intent article = nextActivity(main);
        assertEquals(ArticleDetailActivity.class.getName(), target(article));
        assertEquals("101", article.getStringExtra("articleId"));

        pages.getChildAt(1).performClick();
        Intent page = nextActivity(main);
        assertEquals(WebViewActivity.class.getName(), target(page));
        assertEquals("三甲名医在线会诊", page.getStringExtra("title"));
        // The url extra is opened and read as UTF-8 to check that the page it points to really
        // serves the expected text.
        try (InputStream in = new URL(page.getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("互相关注后"));
        }
    }

    @Test
    public void doctorsScalesSearchAndMoreOpenTheirScreens() {
        open();
        RecyclerView doctors = list(R.id.doctor_recycleview);
        assertEquals(4, rows(doctors));
        View first = row(doctors, 0);
        assertEquals("李医生", text(first, R.id.tv_doctor_name));
        first.performClick();
        Intent detail = nextActivity(main);
        assertEquals(DoctorDetailActivity.class.getName(), target(detail));
        assertEquals("2", detail.getStringExtra("docId"));

        // The scale at position 2 passes code "3" and LiangBiaoSource 1. The same row in the 我的
        // tab passes source 2.
        View scale = row(list(R.id.liangbiao_recycleview), 2);
        assertEquals("睡眠质量量表", text(scale, R.id.tv_liangbiao_name));
        scale.performClick();
        Intent scales = nextActivity(main);
        assertEquals(LiangBiaoActivity.class.getName(), target(scales));
        assertEquals("3", scales.getStringExtra("code"));
        assertEquals(1, scales.getIntExtra("LiangBiaoSource", 0));

        home.findViewById(R.id.iv_search).performClick();
        assertEquals(SearchActivity.class.getName(), target(nextActivity(main)));
        home.findViewById(R.id.iv_doctor_more).performClick();
        assertEquals(TreatmentActivity.class.getName(), target(nextActivity(main)));
    }

    @Test
    public void pullToRefreshShowsTheMostFollowedDoctorsFirst() {
        open();
        // A new follow of doctor 4, followed by a manual onRefresh, must move that doctor to the
        // top, since the list puts the most followed first.
        follow("1", "4");
        fragment(main, HomeFragment.class).onRefresh();
        RecyclerView doctors = list(R.id.doctor_recycleview);
        await(() -> "赵医生".equals(text(row(doctors, 0), R.id.tv_doctor_name)));

        // A refresh with no doctors and no scales empties both lists on screen.
        backend().store().list("users").forEach(user -> user.addProperty("isDoctor", 0));
        // With no user marked as a doctor and an empty scale array in the catalogue, neither list
        // gets any data.
        backend().store().catalogue.getAsJsonObject("questions").add("liangbiao", new JsonArray());
        fragment(main, HomeFragment.class).onRefresh();
        RecyclerView scales = list(R.id.liangbiao_recycleview);
        await(() -> rows(doctors) == 0);
        // Each empty list holds a single child, its empty view, where the name lookups give null.
        assertEquals(1, doctors.getChildCount());
        assertNull(text(doctors.getChildAt(0), R.id.tv_doctor_name));
        assertEquals(1, scales.getChildCount());
        assertNull(text(scales.getChildAt(0), R.id.tv_liangbiao_name));
    }
}
