/*
 * Drives the doctor's tab screen: switching between its home, message and mine tabs, the home page
 * counts and case lists, the mine page rows and the press-back-twice exit. Two tests sign in as
 * DOCTOR first. The home fragment loads the doctor and the cases from the test backend, so cases
 * are prepared before the screen starts, and assertions await the loaded text.
 */
package com.torsatro.mobile.doctor;

import android.content.Intent;
import android.os.Looper;
import android.support.design.widget.AppBarLayout;
import android.view.View;
import android.widget.LinearLayout;

import com.google.gson.JsonObject;
import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.main.DoctorArticleActivity;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.MessageFragment;
import com.torsatro.mobile.main.WebViewActivity;
import com.torsatro.mobile.min.MySettingActivity;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** doctor/DoctorTabActivity, DoctorHomeFragment, DoctorMinFragment and the titled screens. */
public class DoctorTabTest extends DoctorTestBase {

    @Test
    public void tabsSwitchTheLoginIsRenewedAndBackTwiceExits() throws Exception {
        signIn(DOCTOR);
        user("2").addProperty("docName", "李大夫");
        DoctorTabActivity tab = start(DoctorTabActivity.class, new Intent());
        // Starting the tab renews the login, so the stored user model picks up the name changed in
        // the store.
        await(() -> "李大夫".equals(global().getUserModel().docName));
        assertTrue(fragment(tab, DoctorHomeFragment.class).isVisible());
        click(tab, R.id.tv_message);
        assertTrue(fragment(tab, MessageFragment.class).isVisible());
        click(tab, R.id.tv_min);
        assertTrue(fragment(tab, DoctorMinFragment.class).isVisible());

        tab.onBackPressed();
        // The first back press only shows a toast and keeps the screen open.
        assertEquals("再按一次退出三甲慧诊", toast());
        assertFalse(tab.isFinishing());
        try {
            tab.onBackPressed();
            assertTrue(tab.isFinishing());
        } finally {
            // The exit stops the shared request queue: the next tests get a new one.
            Field instance = AsyncRequest.class.getDeclaredField("mInstance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
    }

    @Test
    public void homeShowsTheDoctorTheCountsAndTheCaseListsAndOpensACaseByItsState() {
        List<JsonObject> sent = submit("前额", "两侧", "后脑");
        sent.get(1).addProperty("state", 2);
        // The third case is evaluated and marked deleted by the patient, yet it must still count
        // as processed.
        sent.get(2).addProperty("state", 4);
        sent.get(2).addProperty("userDel", 1);
        sent.get(0).addProperty("createTime", "2026-01-01 08:00:00");
        // A copy written and discussed by doctor 3 belongs to another doctor, so it must not add
        // to these counts.
        JsonObject other = sent.get(0).deepCopy();
        other.addProperty("id", "9");
        other.addProperty("writeDoc", "3");
        other.addProperty("hzDoc", "3");
        backend().store().list("cases").add(other);
        follow("1", "2", "", "2026-03-01 10:00:00");
        DoctorTabActivity tab = start(DoctorTabActivity.class, new Intent());
        View home = fragment(tab, DoctorHomeFragment.class).getView();
        // The lists load asynchronously, and the total label is the signal that the counts are in.
        await(() -> text(home, R.id.tv_all_group).equals("全部病例(3个)"));
        assertEquals("李医生医生的个人主页", text(home, R.id.tv_title));
        assertEquals(2, ((LinearLayout) home.findViewById(R.id.ll_doctor_lable)).getChildCount());
        assertEquals("粉丝：1", text(home, R.id.tv_fans));
        assertEquals("您现在还有2个病历需要处理。", text(home, R.id.tv_deal_number));
        assertEquals("待处理病例(2个)", text(home, R.id.tv_wait_group));
        assertEquals("已处理病例(1个)", text(home, R.id.tv_dog_group));
        assertEquals("3", global().getDoctorGroup());
        // Newest first: the case of 01-01 last.
        assertEquals("待处理", text(row(home, R.id.recyclerView, 2), R.id.tv_case_status));
        // Each row opens the screen for its state: a pending case opens the consulting screen, a
        // discussed case the discussion, and an evaluated case the result.
        row(home, R.id.recyclerView, 2).findViewById(R.id.ll_parent).performClick();
        opens(tab, DoctorConsultatingActivity.class);
        row(home, R.id.recyclerView, 1).findViewById(R.id.ll_parent).performClick();
        opens(tab, ConsultationActivity.class);
        row(home, R.id.recyclerView, 0).findViewById(R.id.ll_parent).performClick();
        Intent done = opens(tab, DoctorConsultationActivity.class);
        // The result screen receives the list item itself, a DoctorHome.Group, under the key
        // "Consultation".
        assertEquals(sent.get(2).get("id").getAsString(), ((DoctorHome.Group) done.getSerializableExtra("Consultation")).id);

        // The group labels filter the list: pending shows two rows and processed shows one.
        home.findViewById(R.id.tv_wait_group).performClick();
        await(() -> rows(home, R.id.recyclerView) == 2);
        assertEquals("讨论中", text(row(home, R.id.recyclerView, 0), R.id.tv_case_status));
        home.findViewById(R.id.tv_dog_group).performClick();
        await(() -> rows(home, R.id.recyclerView) == 1);
        assertEquals("已评价", text(row(home, R.id.recyclerView, 0), R.id.tv_case_status));

        home.findViewById(R.id.iv_search).performClick();
        // Idling lets the dialog fragment's transaction commit before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(tab.getFragmentManager().findFragmentByTag("userShareDialog"));

        // Pull to refresh only while the header is expanded.
        AppBarLayout bar = home.findViewById(R.id.appBarLayout);
        // Collapsing without animation and laying the window out again lets the bar apply its new
        // offset before the refresh layout's enabled state is checked.
        bar.setExpanded(false, false);
        layout(tab.getWindow().getDecorView());
        assertFalse(home.findViewById(R.id.refreshLayout).isEnabled());
        bar.setExpanded(true, false);
        layout(tab.getWindow().getDecorView());
        assertTrue(home.findViewById(R.id.refreshLayout).isEnabled());
    }

    /**
     * Measures and lays out the whole window at a fixed 1080 by 1920 size, then runs pending
     * main-looper work, so layout-driven callbacks have run before the caller asserts.
     */
    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void minShowsTheCountsAndTheNameAndItsRowsOpenTheirScreens() {
        signIn(DOCTOR);
        DoctorTabActivity tab = start(DoctorTabActivity.class, new Intent());
        // The news count comes from the tab's own load, so waiting for it means the mine page has
        // its numbers.
        await(() -> "6".equals(global().getDoctorNewsNum()));
        click(tab, R.id.tv_min);
        View min = fragment(tab, DoctorMinFragment.class).getView();
        assertEquals("会诊0个  文章6个", text(min, R.id.tv_number));
        assertEquals("李医生", text(min, R.id.tv_user_name));

        int[] ids = {R.id.rl_my_data, R.id.rl_my_wenjuan, R.id.rl_my_article, R.id.rl_doctor_follow,
                R.id.rl_doctor_friend, R.id.rl_my_set, R.id.rl_withdrawdeposit, R.id.rl_about};
        Class<?>[] screens = {DoctorPersonActivity.class, InvestQuestionActivity.class, DoctorArticleActivity.class,
                DoctorFansActivity.class, DoctorFriendActivity.class, MySettingActivity.class,
                PresentManageActivity.class, WebViewActivity.class};
        // Each row's intent is kept so that its extras can be checked after the loop.
        Intent[] opened = new Intent[ids.length];
        for (int i = 0; i < ids.length; i++) {
            min.findViewById(ids[i]).performClick();
            opened[i] = nextActivity(tab);
            assertEquals(screens[i].getName(), opened[i].getComponent().getClassName());
        }
        // The questionnaire screen opens in doctor mode, and the article screen receives the
        // doctor's id and name.
        assertTrue(opened[1].getBooleanExtra("isDoctor", false));
        assertEquals("2", opened[2].getStringExtra("docId"));
        assertEquals("李医生", opened[2].getStringExtra("docName"));
        assertEquals("提现管理", text(start(PresentManageActivity.class, opened[6]), R.id.tv_title));
        MySettingActivity settings = start(MySettingActivity.class, opened[5]);
        click(settings, R.id.rl_message_notification);
        assertEquals("消息通知", text(start(DoctorNotificationActivity.class, opens(settings, DoctorNotificationActivity.class)), R.id.tv_title));
        // Nothing opens it.
        assertEquals("填写会诊结果", text(start(AddConsulationActivity.class, new Intent()), R.id.tv_title));

        // Once logged out, the friends row sends the user to the login screen instead.
        global().setLogin(false);
        min.findViewById(R.id.rl_doctor_friend).performClick();
        opens(tab, LoginActivity.class);
    }
}
