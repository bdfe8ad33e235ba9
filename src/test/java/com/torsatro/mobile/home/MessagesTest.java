/*
 * Covers the message tab of MainActivity, the consultation message and notice screens, and the
 * push receiver's handling of an opened notification. message writes a consultation message for
 * user 1 straight into the store and returns that same JsonObject, so a test can watch its state
 * change when the app marks it read. opened sends the NOTIFICATION_OPENED broadcast to the app's
 * own package and runs the main looper so the receiver handles it. It then returns the activity
 * the receiver started.
 */
package com.torsatro.mobile.home;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.DoctorTabActivity;
import com.torsatro.mobile.main.ConsultationMsgActivity;
import com.torsatro.mobile.main.ConsultationNoticeActivity;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.MessageFragment;
import com.torsatro.mobile.main.WebViewActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** main/MessageFragment, ConsultationMsgActivity, ConsultationNoticeActivity, jpush/MyPushReceiver. */
public class MessagesTest extends HomeTestBase {

    /** A consultation message, as another area stores one for the patient. */
    private static JsonObject message(int n) {
        JsonObject message = new JsonObject();
        message.addProperty("id", backend().store().nextId());
        message.addProperty("userId", "1");
        message.addProperty("type", "1");
        message.addProperty("context", "会诊消息" + n);
        message.addProperty("action", "");
        // State 0 is unread, which the tab shows with a red point; reading the message sets the
        // stored state to 1.
        message.addProperty("state", 0);
        // The minute is n padded to two digits, so for n up to 59 a higher number is a later time,
        // e.g. 5 gives 10:05.
        message.addProperty("createTime", String.format("2026-03-01 10:%02d:00", n));
        backend().store().list("messages").add(message);
        return message;
    }

    @Test
    public void theMessageTabListsBothKindsAndReadingOneMarksItRead() {
        signIn("13800000001");
        JsonObject stored = message(5);
        MainActivity main = start(MainActivity.class, new Intent());
        click(main, R.id.tv_message);
        View tab = fragment(main, MessageFragment.class).getView();
        RecyclerView messages = tab.findViewById(R.id.msg_recycleView);
        RecyclerView notices = tab.findViewById(R.id.notice_recycleView);
        // One consultation message and two notices are expected. The notices are not written here,
        // so they come from the store's initial data.
        await(() -> rows(messages) == 1 && rows(notices) == 2);
        assertEquals("春节期间会诊结果的回复时间会有延迟，敬请谅解。", text(row(notices, 0), R.id.tv_message_content));
        assertEquals("02-10 09:00", text(row(notices, 0), R.id.tv_message_time));
        View unread = row(messages, 0);
        assertEquals("03-01 10:05", text(unread, R.id.tv_message_time));
        assertTrue(shown(unread.findViewById(R.id.iv_red_point)));

        // Clicking the row marks the stored message read. The test waits first for the store to
        // change, then for the list to redraw without the red point.
        unread.findViewById(R.id.rl_parent).performClick();
        await(() -> stored.get("state").getAsInt() == 1);
        await(() -> !shown(row(messages, 0).findViewById(R.id.iv_red_point)));

        tab.findViewById(R.id.iv_consultation_msg).performClick();
        assertEquals(ConsultationMsgActivity.class.getName(), target(nextActivity(main)));
        tab.findViewById(R.id.iv_consultation_notice).performClick();
        assertEquals(ConsultationNoticeActivity.class.getName(), target(nextActivity(main)));
    }

    @Test
    public void consultationMessagesLoadPageByPage() {
        signIn("13800000001");
        for (int i = 1; i <= 25; i++) {
            message(i);
        }
        ConsultationMsgActivity screen = start(ConsultationMsgActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.ptr_recycleview);
        // 21 rows is a page of 20 messages plus the load-more footer that rows counts, with the
        // newest, number 25, first.
        await(() -> rows(list) == 21);
        assertEquals("会诊消息25", text(row(list, 0), R.id.tv_msg_content));
        // Laying the list out at full length brings the footer into view and the rest loads. The
        // last 5 messages arrive and the footer goes, leaving 25 rows with number 1 last.
        layout(list);
        await(() -> rows(list) == 25);
        assertEquals("会诊消息1", text(row(list, 24), R.id.tv_msg_content));
    }

    @Test
    public void systemNoticesAreListedForEveryUser() {
        // The second account also sees the two notices, so notices are not tied to one user.
        signIn("13900000001");
        ConsultationNoticeActivity screen = start(ConsultationNoticeActivity.class, new Intent());
        RecyclerView list = screen.findViewById(R.id.ptr_recycleview);
        await(() -> rows(list) == 2);
        // The notice screen shows the full stored time, unlike the month-day form on the tab.
        assertEquals("2026-01-06 09:00:00", text(row(list, 1), R.id.tv_notice_time));
        assertTrue(shown(row(list, 1).findViewById(R.id.iv_red_point)));
    }

    private static Intent opened(String extra) {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(new Intent("cn.jpush.android.intent.NOTIFICATION_OPENED")
                .setPackage(app.getPackageName()).putExtra("cn.jpush.android.EXTRA", extra));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void anOpenedNotificationGoesToItsPageOrTheRightMainScreen() {
        // Type 1 with an action URL opens that URL in WebViewActivity even signed out, while type
        // 2 signed out leads to login. Signed in, an empty action opens MainActivity for the first
        // account. For the second account, even a non-JSON extra leads to DoctorTabActivity.
        Intent page = opened("{\"type\":\"1\",\"action\":\"http://127.0.0.1/notice.html\"}");
        assertEquals(WebViewActivity.class.getName(), target(page));
        assertEquals("http://127.0.0.1/notice.html", page.getStringExtra("url"));
        assertEquals(LoginActivity.class.getName(), target(opened("{\"type\":\"2\"}")));
        signIn("13800000001");
        assertEquals(MainActivity.class.getName(), target(opened("{\"type\":\"1\",\"action\":\"\"}")));
        signIn("13900000001");
        assertEquals(DoctorTabActivity.class.getName(), target(opened("not json")));
    }
}
