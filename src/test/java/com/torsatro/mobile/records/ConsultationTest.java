/*
 * Runs the patient's consultation screens under Robolectric against the in-memory backend: the
 * case list, the common and sports case screens, the result with its evaluation, the reward
 * payment and the picture viewer. Cases are sent through the symptom screens (submitCase from
 * RecordsBase, or submitSportsCase here), and each sent case is returned as the JsonObject held in
 * the store's cases list. giveResult writes the doctors' reply onto that object, and later checks
 * read the same object after the screens change it, as state 4 after an evaluation. open()
 * rebuilds the extras the list passes on, so a case screen can be started straight from a sent
 * case.
 */
package com.torsatro.mobile.records;

import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.PicturesBrowserActivity;
import com.torsatro.mobile.doctor.ReadillnessActivity;
import com.torsatro.mobile.doctor.SportsCaseActivity;
import com.torsatro.mobile.main.CommonSymptomActivity;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.main.SportsSymptomActivity;
import com.torsatro.mobile.main.model.CommonSymptom;
import com.torsatro.mobile.min.ConsultationActivity;
import com.torsatro.mobile.min.ConsultationResultActivity;
import com.torsatro.mobile.min.RewardMoneyActivity;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The patient's consultations: the list, the case screens, the result, the reward. */
public class ConsultationTest extends RecordsBase {

    @Test
    public void myConsultationsShowTheirStateOpenAndDelete() throws Exception {
        signIn("13800000001");
        addRecord("李四");
        JsonObject done = submitCase("头痛三天", false);
        submitSportsCase();
        giveResult(done);
        ConsultationActivity mine = start(ConsultationActivity.class, new Intent());
        // The list loads from the backend, so the test waits until both cases are rows before
        // reading them.
        await(() -> rows(mine, R.id.recyclerView) == 2);
        // The case given a result (state 3) shows as done, and the sports case that was only sent
        // shows as pending.
        assertEquals("已完成", label(mine, 0, R.id.tv_case_status));
        assertEquals("待处理", label(mine, 1, R.id.tv_case_status));
        // A pending case has its delete button hidden, so only a finished case can be removed from
        // the list.
        assertEquals(View.GONE, row(mine, R.id.recyclerView, 1).findViewById(R.id.iv_delete_case).getVisibility());

        row(mine, R.id.recyclerView, 1).performClick();
        assertEquals(SportsCaseActivity.class.getName(), next(mine));
        row(mine, R.id.recyclerView, 0).performClick();
        Intent open = nextActivity(mine);
        assertEquals(ReadillnessActivity.class.getName(), open.getComponent().getClassName());
        // A common case opens ReadillnessActivity with its store id and the doctor id "2".
        assertEquals(done.get("id").getAsString(), open.getStringExtra("ConsultationId"));
        assertEquals("2", open.getStringExtra("docId"));

        row(mine, R.id.recyclerView, 0).findViewById(R.id.iv_delete_case).performClick();
        // After deleting the finished case, one row is left and it is the pending one.
        await(() -> rows(mine, R.id.recyclerView) == 1);
        assertEquals("待处理", label(mine, 0, R.id.tv_case_status));
    }

    @Test
    public void readillnessShowsTheCaseItsImageAndItsState() throws Exception {
        signIn("13800000001");
        addRecord("李四");
        JsonObject sent = submitCase("头痛三天", true);
        // ReadillnessActivity reads its state from "status", while the result screen reads
        // "Status", so open() takes the key as a parameter.
        Intent open = open(sent, "status", 0);
        ReadillnessActivity read = start(ReadillnessActivity.class, open);
        await(() -> "李四".equals(text(read, R.id.tv_name)));
        assertEquals("头痛 伴随 恶心", text(read, R.id.tv_symptom));
        // Each answered question becomes "question: answer" followed by \r\n, including the last
        // one.
        assertEquals("头痛持续多久了？: 1-7天\r\n头痛的部位？: 前额\r\n", text(read, R.id.tv_symptom_desc));
        // In state 0 the right button only shows a dialog saying the case waits for a doctor.
        click(read, R.id.tv_right);
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString()
                .contains("等待医生处理"));

        // The first image row opens the picture viewer with the URL of the case's first
        // diseaseList entry.
        row(read, R.id.recyclerView, 0).findViewById(R.id.view_parent).performClick();
        Intent picture = nextActivity(read);
        assertEquals(PicturesBrowserActivity.class.getName(), picture.getComponent().getClassName());
        assertEquals(sent.getAsJsonArray("diseaseList").get(0).getAsJsonObject().get("url").getAsString(),
                picture.getStringExtra("imagePath"));

        // putExtra changes the same intent, so this screen starts with status 3, and its right
        // button leads to the result screen with Status 3.
        ReadillnessActivity done = start(ReadillnessActivity.class, open.putExtra("status", 3));
        click(done, R.id.tv_right);
        Intent result = nextActivity(done);
        assertEquals(ConsultationResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(3, result.getIntExtra("Status", 0));
    }

    @Test
    public void sportsCaseShowsTheHeartRates() throws Exception {
        signIn("13800000001");
        addRecord("李四");
        JsonObject sent = submitSportsCase();
        SportsCaseActivity sports = start(SportsCaseActivity.class, open(sent, "status", 4));
        // The heart rates come from the values typed in submitSportsCase, 130 at rest and 175 at
        // peak.
        await(() -> "130".equals(text(sports, R.id.tv_HRat)));
        assertEquals("175", text(sports, R.id.tv_HRmax));
        assertEquals("运动后胸闷 伴随 心悸", text(sports, R.id.tv_symptom));
        click(sports, R.id.tv_right);
        assertEquals(ConsultationResultActivity.class.getName(), next(sports));
    }

    @Test
    public void resultShowsTheDoctorsTakesTheEvaluationAndLeadsOn() throws Exception {
        signIn("13800000001");
        addRecord("李四");
        JsonObject sent = submitCase("头痛三天", false);
        giveResult(sent);
        Intent open = open(sent, "Status", 3);
        ConsultationResultActivity result = start(ConsultationResultActivity.class, open);
        await(() -> "考虑偏头痛，注意休息".equals(text(result, R.id.tv_case_result)));
        // hzDoc "2,3" gives the two doctors counted in the heading.
        assertEquals("您的[头痛] 病历经过李医生、王医生等2位大夫会诊结果如下：", text(result, R.id.tv_case_name));
        TextView recommended = result.findViewById(R.id.tv_case_tuijian);
        ((Spanned) recommended.getText()).getSpans(0, recommended.length(), ClickableSpan.class)[0].onClick(recommended);
        Intent doctor = nextActivity(result);
        assertEquals(DoctorDetailActivity.class.getName(), doctor.getComponent().getClassName());
        // The span opens the profile of the doctor set in tjInDoc by giveResult.
        assertEquals("4", doctor.getStringExtra("docId"));

        click(result, R.id.tv_commit_evelator);
        // Submitting with no rating chosen only shows a toast.
        await(() -> "请选择满意程度".equals(toast()));
        click(result, R.id.tv_dissatisfied);
        type(result, R.id.et_evelator_content, "等太久了");
        click(result, R.id.tv_commit_evelator);
        await(() -> result.findViewById(R.id.ll_evelator).getVisibility() == View.GONE);
        assertEquals(4, sent.get("state").getAsInt());
        // The dissatisfied choice is stored as satisfied 3, and the case moves to state 4 on the
        // same object the test holds.
        assertEquals(3, sent.getAsJsonObject("pingjia").get("satisfied").getAsInt());

        ConsultationResultActivity again = start(ConsultationResultActivity.class, open.putExtra("Status", 4));
        // Opened again with Status 4, the screen shows the stored rating and text instead of the
        // input.
        await(() -> "张三给了不满意的评价\n\n等太久了".equals(text(again, R.id.et_evelator_content)));

        // The buttons below are pressed on the first result screen, which is still running.
        click(result, R.id.tv_reward);
        assertEquals(RewardMoneyActivity.class.getName(), next(result));
        click(result, R.id.tv_return_visit);
        Intent visit = nextActivity(result);
        assertEquals(CommonSymptomActivity.class.getName(), visit.getComponent().getClassName());
        // A return visit starts a new common-symptom case for the same record (healthId) and the
        // same doctor.
        assertEquals(sent.get("healthId").getAsString(), visit.getStringExtra("patientId"));
        assertEquals("2", visit.getStringExtra("doctorId"));
    }

    @Test
    public void rewardNeedsAnAmountAndPaysThroughTheStandIns() {
        signIn("13800000001");
        RewardMoneyActivity reward = start(RewardMoneyActivity.class, new Intent());
        click(reward, R.id.rl_wechat_pay);
        // Either pay row first needs an amount.
        assertEquals("请选择打赏金额", toast());
        click(reward, R.id.tv_five);
        click(reward, R.id.rl_wechat_pay);
        // After picking 5, paying records an order even though the payment itself fails with a
        // toast.
        await(() -> "未安装微信或微信版本过低".equals(toast()));

        click(reward, R.id.tv_more);
        // tv_more opens a dialog, found by its tag, for typing a custom amount.
        Dialog pay = dialog(reward, "payDialog");
        pay.findViewById(R.id.tv_confirm).performClick();
        assertEquals("请输入打赏金额", toast());
        ((TextView) pay.findViewById(R.id.et_money)).setText("30");
        pay.findViewById(R.id.tv_confirm).performClick();
        // A confirmed custom amount replaces the text of the tv_more button.
        assertEquals("30", text(reward, R.id.tv_more));
        click(reward, R.id.rl_zfb_pay);
        await(() -> "支付错误:支付码支付失败".equals(toast()));
        // Orders are kept in the order they were placed: 5 from the first row, then 30 from the
        // second with its payType.
        assertEquals("5", stored("orders").get(0).get("orderPrice").getAsString());
        assertEquals("30", stored("orders").get(1).get("orderPrice").getAsString());
        assertEquals("zfb", stored("orders").get(1).get("payType").getAsString());
    }

    @Test
    public void aPictureOpensAndATapClosesIt() {
        PicturesBrowserActivity browser = start(PicturesBrowserActivity.class,
                new Intent().putExtra("imagePath", backend().baseUrl() + "files/none.jpg"));
        View photo = browser.findViewById(R.id.iv_photoView);
        // The view is measured to the full screen size, so the tap at its centre falls inside it.
        photo.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        photo.layout(0, 0, 1080, 1920);
        tap(photo, 540, 960);
        await(browser::isFinishing);
    }

    /** Sends a consultation about 运动后胸闷 from SportsSymptomActivity. */
    private static JsonObject submitSportsCase() {
        // The intent carries the chosen symptom, its answers as JSON and the picked accompanying
        // symptom, as the symptom list would pass them.
        SportsSymptomActivity sports = start(SportsSymptomActivity.class, symptomIntent(SportsSymptomActivity.class,
                new CommonSymptom("气促,心悸,头晕", "7", 1, "运动后胸闷"),
                "[{\"id\":\"701\",\"v\":\"10分钟以内\"},{\"id\":\"702\",\"v\":\"能\"}]", "心悸"));
        // fill() takes pairs of view id and text.
        fill(sports, R.id.et_VO2max, "32", R.id.et_HRat, "130", R.id.et_HRmax, "175",
                R.id.et_CPXtime, "2026-01-10");
        click(sports, R.id.tv_comit_medical);
        await(sports::isFinishing);
        // The newly sent case is the last one in the stored cases list.
        return stored("cases").get(stored("cases").size() - 1);
    }

    /** The result, as the doctors' side (not here) gives it: doctors 2 and 3 recommend doctor 4. */
    private static void giveResult(JsonObject sent) {
        // State 3 is the finished state that the list shows as done and that lets the result
        // screen open.
        sent.addProperty("state", 3);
        sent.addProperty("caseResult", "考虑偏头痛，注意休息");
        sent.addProperty("hzDoc", "2,3");
        sent.addProperty("tjInDoc", "4");
    }

    /** The extras that the consultation list and the case screens pass on. */
    private static Intent open(JsonObject sent, String statusKey, int status) {
        // patientId is taken from the case's healthId, which ties the case to its health record.
        return new Intent().putExtra("ConsultationId", sent.get("id").getAsString()).putExtra(statusKey, status)
                .putExtra("docId", "2").putExtra("patientId", sent.get("healthId").getAsString());
    }

    private static String label(ConsultationActivity mine, int position, int id) {
        return ((TextView) row(mine, R.id.recyclerView, position).findViewById(id)).getText().toString();
    }

    private static void tap(View view, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // Down and up at the same point, 50 ms apart, make a single tap.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        // Advancing the main looper by one second also runs tasks posted with a delay, such as a
        // tap only confirmed after a timeout, before finishing is checked.
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }
}
