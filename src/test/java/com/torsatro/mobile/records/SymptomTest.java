/*
 * Walks the consultation flow from picking a symptom to the case the backend stores.
 * CommonSymptomActivity gathers a main symptom, its answered questions and its accompanying
 * symptoms, then hands them on as Intent extras. SymptomDescActivity and SportsSymptomActivity are
 * started directly with such extras through symptomIntent. They attach an image through
 * symptonImageDialog and a photo, then post the case, which the tests read back from the cases
 * collection. The private pick and answer helpers drive the symptom grid and its question dialog.
 */
package com.torsatro.mobile.records;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.torsatro.mobile.R;
import com.torsatro.mobile.main.CommonSymptomActivity;
import com.torsatro.mobile.main.SportsSymptomActivity;
import com.torsatro.mobile.main.SymptomDescActivity;
import com.torsatro.mobile.main.model.CommonSymptom;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Symptoms and the consultation sent: CommonSymptomActivity, SymptomDescActivity, SportsSymptomActivity. */
public class SymptomTest extends RecordsBase {

    @Test
    public void commonSymptomAsksTheQuestionsThenGoesOn() {
        signIn("13800000001");
        addRecord("李四");
        // Null symptom, answers and bansui leave only doctorId 2 and the first record's patientId
        // as meaningful extras.
        CommonSymptomActivity symptoms = start(CommonSymptomActivity.class,
                symptomIntent(CommonSymptomActivity.class, null, null, null));
        // The grid is filled from a request, so 8 rows mean the symptoms have loaded.
        await(() -> rows(symptoms, R.id.symptom_view) == 8);
        click(symptoms, R.id.tv_next);
        assertEquals("请选择症状", toast());

        // Grid position 0 is 头痛, as the sname checked further down shows.
        pick(symptoms, 0);
        Dialog questions = dialog(symptoms, "commonSymptomDialog");
        questions.findViewById(R.id.tv_add).performClick();
        // Adding with no option ticked is refused and the dialog stays open for answer.
        assertEquals("请选择症状问题", toast());
        answer(questions);
        // The first accompanying symptom, 恶心, joins the main one, so chose_view then holds two
        // rows.
        row(symptoms, R.id.accompany_view, 0).findViewById(R.id.tv_symptom).performClick();
        assertEquals(2, rows(symptoms, R.id.chose_view));
        click(symptoms, R.id.tv_next);
        Intent next = nextActivity(symptoms);
        assertEquals(SymptomDescActivity.class.getName(), next.getComponent().getClassName());
        // answer ticks the first option of each question, giving 1天以内 for question 101 and 前额 for
        // 102.
        assertEquals("[{\"id\":\"101\",\"v\":\"1天以内\"},{\"id\":\"102\",\"v\":\"前额\"}]",
                next.getStringExtra("symptomQuestion"));
        assertEquals("恶心", next.getStringExtra("bansui"));
        assertEquals("头痛", ((CommonSymptom) next.getSerializableExtra("CommonSymptom")).sname);

        // Deleting the main symptom goes back to the grid and drops it and its answers; a recovery
        // symptom goes on to the sports form once its own questions are answered.
        row(symptoms, R.id.chose_view, 0).findViewById(R.id.iv_delete).performClick();
        assertEquals(View.VISIBLE, symptoms.findViewById(R.id.ll_symptom).getVisibility());
        // Clearing the recorded starts lets the null checks below see only what later taps start.
        shadowOf(symptoms).clearNextStartedActivities();
        click(symptoms, R.id.tv_next);
        // With no symptom chosen, Next starts no screen.
        assertNull(nextActivity(symptoms));
        pick(symptoms, 6);
        // Cancelling leaves the symptom at grid position 6 chosen but unanswered, and Next still
        // starts nothing.
        dialog(symptoms, "commonSymptomDialog").cancel();
        click(symptoms, R.id.tv_next);
        assertNull(nextActivity(symptoms));
        // Tapping the chosen symptom reopens its question dialog.
        row(symptoms, R.id.chose_view, 0).findViewById(R.id.tv_symptom).performClick();
        answer(dialog(symptoms, "commonSymptomDialog"));
        click(symptoms, R.id.tv_next);
        next = nextActivity(symptoms);
        assertEquals(SportsSymptomActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("doctorId"));
    }

    @Test
    public void symptomDescSendsTheConsultationWithItsImage() throws Exception {
        signIn("13800000001");
        addRecord("李四");
        SymptomDescActivity desc = start(SymptomDescActivity.class,
                symptomIntent(SymptomDescActivity.class, HEADACHE, HEADACHE_ANSWERS, "恶心,头晕"));
        // Row 0 is the tile that adds an image; option tv_item_1 gives the image type 验血 that the
        // stored case carries.
        row(desc, R.id.recyclerView, 0).findViewById(R.id.iv_icon).performClick();
        dialog(desc, "symptonImageDialog").findViewById(R.id.tv_item_1).performClick();
        takePhoto(desc, true);
        // After the photo is taken the list holds the new image as well, so it has two rows.
        await(() -> rows(desc, R.id.recyclerView) == 2);
        type(desc, R.id.et_supply, "夜间加重");
        click(desc, R.id.rl_chose_hospital);
        // Row 0 of the hospital popup is stored as hospitalGrade 三级甲等.
        popupPick(0);
        fill(desc, R.id.et_used_drugs, "布洛芬", R.id.et_symptom_description, "头痛三天");
        click(desc, R.id.tv_save);
        await(desc::isFinishing);
        assertEquals("问诊提交成功，请等待医生会诊", toast());
        assertEquals(Activity.RESULT_OK, shadowOf(desc).getResultCode());

        JsonObject sent = stored("cases").get(0);
        // writeDoc is the doctorId extra, and a new case is stored with state 0.
        assertEquals("2", sent.get("writeDoc").getAsString());
        assertEquals(0, sent.get("state").getAsInt());
        assertEquals("头痛三天", sent.get("caseQuestion").getAsString());
        assertEquals("三级甲等", sent.get("hospitalGrade").getAsString());
        // bssym carries the bansui extra unchanged, here two symptoms joined by a comma.
        assertEquals("恶心,头晕", sent.get("bssym").getAsString());
        // Each HEADACHE_ANSWERS entry's v becomes the answer of the matching stored entry; index 1
        // is question 102, 前额.
        assertEquals("前额", sent.getAsJsonArray("answer").get(1).getAsJsonObject().get("answer").getAsString());
        JsonObject image = sent.getAsJsonArray("diseaseList").get(0).getAsJsonObject();
        assertEquals("验血", image.get("type").getAsString());
        // The image URL lies under the backend's files/ path, so the photo was uploaded before the
        // case was sent.
        assertTrue(image.get("url").getAsString().startsWith(backend().baseUrl() + "files/"));
    }

    @Test
    public void sportsSymptomChecksTheFieldsAndSendsTheHeartRates() throws Exception {
        signIn("13800000001");
        addRecord("李四");
        CommonSymptom chest = new CommonSymptom("气促,心悸,头晕", "7", 1, "运动后胸闷");
        SportsSymptomActivity sports = start(SportsSymptomActivity.class, symptomIntent(SportsSymptomActivity.class,
                chest, "[{\"id\":\"701\",\"v\":\"10分钟以内\"},{\"id\":\"702\",\"v\":\"能\"}]", "心悸"));
        // Fields are checked in order: VO2max first, then the heart rate in et_HRat.
        click(sports, R.id.tv_comit_medical);
        assertEquals("请输入最大摄氧量", toast());
        type(sports, R.id.et_VO2max, "32");
        click(sports, R.id.tv_comit_medical);
        assertEquals("请输入无氧阀心率", toast());

        row(sports, R.id.recyclerView, 0).findViewById(R.id.iv_icon).performClick();
        // Option tv_item_2 gives the image type 心电图 checked at the end.
        dialog(sports, "symptonImageDialog").findViewById(R.id.tv_item_2).performClick();
        takePhoto(sports, false);
        await(() -> rows(sports, R.id.recyclerView) == 2);
        fill(sports, R.id.et_HRat, "130", R.id.et_HRmax, "175", R.id.et_CPXtime, "2026-01-10");
        click(sports, R.id.tv_comit_medical);
        await(sports::isFinishing);

        JsonObject sent = stored("cases").get(0);
        // et_HRat is stored as heartRate and et_HRmax as maxHeartRate.
        assertEquals("130", sent.get("heartRate").getAsString());
        assertEquals("175", sent.get("maxHeartRate").getAsString());
        assertEquals("心悸", sent.get("bssym").getAsString());
        assertEquals("心电图", sent.getAsJsonArray("diseaseList").get(0).getAsJsonObject().get("type").getAsString());
    }

    @Test
    public void aConsultationForAnUnknownRecordIsRefused() {
        signIn("13800000001");
        addRecord("李四");
        SymptomDescActivity desc = start(SymptomDescActivity.class,
                symptomIntent(SymptomDescActivity.class, HEADACHE, HEADACHE_ANSWERS, "").putExtra("patientId", "999"));
        click(desc, R.id.tv_save);
        // The refusal arrives after the request, hence the await, and no case is stored.
        await(() -> "请选择患者信息".equals(toast()));
        assertEquals(0, stored("cases").size());
    }

    /** Taps the symptom of the grid and waits for its questions. */
    private static void pick(CommonSymptomActivity symptoms, int position) {
        row(symptoms, R.id.symptom_view, position).findViewById(R.id.tv_symptom).performClick();
        // ll_chose becomes visible once the symptom is taken, so callers can then look up its
        // question dialog.
        await(() -> symptoms.findViewById(R.id.ll_chose).getVisibility() == View.VISIBLE);
    }

    /** Picks the first option of each question, then adds. */
    private static void answer(Dialog questions) {
        ViewGroup content = questions.findViewById(R.id.ll_content);
        for (int i = 0; i < content.getChildCount(); i++) {
            // Each question's options sit in its own flowlayout, and child 0 is the first option.
            ViewGroup tags = content.getChildAt(i).findViewById(R.id.flowlayout);
            tags.getChildAt(0).performClick();
        }
        // tv_add then commits the ticked answers together with the dialog's symptom.
        questions.findViewById(R.id.tv_add).performClick();
    }
}
