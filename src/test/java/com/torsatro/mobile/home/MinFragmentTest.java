/*
 * Checks the 我的 tab of MainActivity: which rows need a signed-in user and which screen each row
 * opens. GATED lists the gated row ids in a fixed order, and the logged-in test pairs it index by
 * index with its own array of expected screens, so both arrays must change together. open starts
 * MainActivity, switches to the tab and returns the fragment view. tap clicks a view there and
 * returns the Intent that main started next.
 */
package com.torsatro.mobile.home;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alibaba.sdk.android.feedback.impl.FeedbackActivity;
import com.torsatro.mobile.R;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.doctor.CaseListActivity;
import com.torsatro.mobile.doctor.InvestQuestionActivity;
import com.torsatro.mobile.doctor.LiangBiaoActivity;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.MinFragment;
import com.torsatro.mobile.main.WebViewActivity;
import com.torsatro.mobile.min.ConsultationActivity;
import com.torsatro.mobile.min.MyCollectionActivity;
import com.torsatro.mobile.min.MyDoctorActivity;
import com.torsatro.mobile.min.MySettingActivity;
import com.torsatro.mobile.min.PersonInformationActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** main/MinFragment, the "我的" tab of MainActivity. */
public class MinFragmentTest extends HomeTestBase {

    /**
     * The information row and the edit icon lead to the same screen, which is why
     * PersonInformationActivity appears twice among the expected screens.
     */
    private static final int[] GATED = {R.id.rl_person_information, R.id.iv_my_edit, R.id.rl_consultation_result,
            R.id.rl_health_records, R.id.rl_my_doctor, R.id.rl_my_collection, R.id.rl_my_liangbiao, R.id.rl_my_wenjuan};

    private MainActivity main;

    private View open() {
        main = start(MainActivity.class, new Intent());
        click(main, R.id.tv_min);
        return fragment(main, MinFragment.class).getView();
    }

    private Intent tap(View tab, int id) {
        tab.findViewById(id).performClick();
        return nextActivity(main);
    }

    @Test
    public void loggedOutTheGatedRowsGoToLogin() {
        View tab = open();
        // Signed out, the name shows as empty and every gated row leads to LoginActivity. Settings
        // opens without a sign-in.
        assertEquals("", text(tab, R.id.tv_user_name));
        for (int id : GATED) {
            assertEquals(LoginActivity.class.getName(), target(tap(tab, id)));
        }
        assertEquals(MySettingActivity.class.getName(), target(tap(tab, R.id.rl_my_set)));
    }

    @Test
    public void loggedInTheRowsOpenTheirScreens() {
        signIn("13800000001");
        View tab = open();
        assertEquals("张三", text(tab, R.id.tv_user_name));
        Class<?>[] screens = {PersonInformationActivity.class, PersonInformationActivity.class, ConsultationActivity.class,
                CaseListActivity.class, MyDoctorActivity.class, MyCollectionActivity.class, LiangBiaoActivity.class,
                InvestQuestionActivity.class};
        for (int i = 0; i < GATED.length; i++) {
            Intent intent = tap(tab, GATED[i]);
            assertEquals(screens[i].getName(), target(intent));
            // Rows that pass a userId must pass the signed-in user's id, "1".
            if (intent.hasExtra("userId")) {
                assertEquals("1", intent.getStringExtra("userId"));
            }
        }
        // Health records marks its start with isFromMin. The scale row passes LiangBiaoSource 2,
        // where the home tab passes 1.
        assertTrue(tap(tab, R.id.rl_health_records).getBooleanExtra("isFromMin", false));
        assertEquals(2, tap(tab, R.id.rl_my_liangbiao).getIntExtra("LiangBiaoSource", 0));
    }

    @Test
    public void feedbackRecommendAndAboutOpenWithoutLogin() {
        View tab = open();
        tab.findViewById(R.id.rl_feedback).performClick();
        Application app = RuntimeEnvironment.getApplication();
        // The feedback screen's Intent is taken from the application's started activities, not
        // from main's.
        assertEquals(FeedbackActivity.class.getName(), target(shadowOf(app).getNextStartedActivity()));
        tab.findViewById(R.id.rl_my_recommend).performClick();
        // The share dialog is added through the fragment manager, so the main looper is run before
        // looking it up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.getFragmentManager().findFragmentByTag("userShareDialog") instanceof UserShareDialog);
        Intent about = tap(tab, R.id.rl_about);
        assertEquals(WebViewActivity.class.getName(), target(about));
        assertEquals("关于我们", about.getStringExtra("title"));
    }
}
