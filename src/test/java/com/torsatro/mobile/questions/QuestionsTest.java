/*
 * Runs the questionnaire (WenJuan) and scale (LiangBiao) screens under Robolectric against the
 * in-memory backend from AppTest, and checks what they list, what they open next, what they store
 * and how scores show. Each test signs in, seeds or edits the backend store directly, starts a
 * screen with intent extras and waits for its data to load. It then clicks views and asserts on
 * rows, option marks, toasts, dialogs or the next started intent. The helpers force a layout so
 * RecyclerView rows exist as children, and idle the main looper after each click so posted work
 * has run before any assertion.
 */
package com.torsatro.mobile.questions;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.dialogs.LiangBiaoScoreDialog;
import com.torsatro.mobile.doctor.InvestQuestionActivity;
import com.torsatro.mobile.doctor.LiangBiaoActivity;
import com.torsatro.mobile.doctor.WenJuanDetailActivity;
import com.torsatro.mobile.doctor.model.LiangBiao;
import com.torsatro.mobile.doctor.model.WenJuan;
import com.torsatro.mobile.main.CommitLiangBiaoActivity;
import com.torsatro.mobile.main.CommitWenJuanActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Questionnaires and scales: lists, answering, scoring, and the doctor's read-only view. */
public class QuestionsTest extends AppTest {

    @Test
    public void aPatientSeesOpenQuestionnairesAndAnswersOne() {
        signIn("13800000001");
        InvestQuestionActivity list = questionnaires(new Intent().putExtra("userId", "1"));
        // Before any follow exists only one questionnaire is listed. Adding a follow from user 1
        // to user 2 also brings in user 2's questionnaire, so the list goes from one name to two.
        assertEquals("[饮食习惯问卷]", names(list));
        JsonObject follow = new JsonObject();
        follow.addProperty("forUserId", "1");
        follow.addProperty("toUserId", "2");
        // The store is written directly, and the screen already started does not reload, so a
        // fresh screen is started on the next line to fetch the list again.
        backend().store().list("follows").add(follow);
        list = questionnaires(new Intent().putExtra("userId", "1"));
        assertEquals("[运动习惯调查问卷, 饮食习惯问卷]", names(list));

        row(list, 0).performClick();
        Intent next = nextActivity(list);
        assertEquals(CommitWenJuanActivity.class.getName(), next.getComponent().getClassName());
        // The clicked row passes the whole WenJuan as a Serializable extra, and its id picks the
        // questions the answer form will load.
        assertEquals("1", ((WenJuan) next.getSerializableExtra("WenJuan")).id);
    }

    @Test
    public void aDoctorSeesOwnQuestionnairesAndOpensTheDetail() {
        signIn("13900000001");
        // With isDoctor set, the same screen lists the doctor's own questionnaires, and a row
        // opens the detail screen instead of the answer form.
        InvestQuestionActivity list = questionnaires(new Intent().putExtra("userId", "2").putExtra("isDoctor", true));
        assertEquals("[运动习惯调查问卷, 术后随访问卷]", names(list));
        row(list, 1).performClick();
        Intent next = nextActivity(list);
        assertEquals(WenJuanDetailActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(next.getBooleanExtra("isFromWenJuan", false));
        assertEquals("2", next.getStringExtra("userId"));
    }

    @Test
    public void aQuestionnaireIsAnsweredWithImagesAndSubmitted() throws Exception {
        signIn("13800000001");
        CommitWenJuanActivity form = start(CommitWenJuanActivity.class,
                new Intent().putExtra("WenJuan", new WenJuan("", "1", "运动习惯调查问卷", 1)));
        ViewGroup content = form.findViewById(R.id.ll_content);
        // The form builds one view per question after its request returns, so the test waits for
        // all four instead of reading them at once.
        await(() -> content.getChildCount() == 4);
        click(options(content, 0).getChildAt(1));
        click(options(content, 0).getChildAt(2));
        // The first question keeps a single choice: picking option 2 after option 1 clears option
        // 1, and that question is stored with answerId 113.
        assertFalse(options(content, 0).getChildAt(1).findViewById(R.id.iv_status).isSelected());
        click(options(content, 1).getChildAt(0));
        click(options(content, 1).getChildAt(2));
        // The second question toggles its options. Clicking 0, then 2, then 0 again leaves only
        // option 2 selected, which is stored as answerId 123.
        click(options(content, 1).getChildAt(0));

        RecyclerView images = options(content, 3).findViewById(R.id.recyclerView);
        // Each upload adds one image before the add tile. The first goes from 1 item to 2 and the
        // second from 2 to 3; deleting position 1 removes the second image, so 2 items remain and
        // only the first URL is stored.
        String first = upload(form, images);
        String second = upload(form, images);
        assertTrue(first.startsWith(backend().baseUrl() + "files/") && !first.equals(second));
        click(item(images, 1).findViewById(R.id.iv_delete_image));
        assertEquals(2, images.getAdapter().getItemCount());

        click(form, R.id.tv_view_results);
        // With the number question still empty, submitting only shows this toast and keeps the
        // form open.
        assertEquals("请填写完整结果", toast());
        ((TextView) options(content, 2).findViewById(R.id.et_answer_content)).setText("30");
        click(form, R.id.tv_view_results);
        await(form::isFinishing);
        JsonObject stored = backend().store().list("answers").get(0);
        // Choice questions carry the chosen option id in answerId, while the number and image
        // questions leave answerId empty and carry their text or image URL in answerValue.
        assertEquals("[{\"qid\":\"11\",\"answerId\":\"113\",\"answerValue\":\"\"},"
                + "{\"qid\":\"12\",\"answerId\":\"123\",\"answerValue\":\"\"},"
                + "{\"qid\":\"13\",\"answerId\":\"\",\"answerValue\":\"30\"},"
                + "{\"qid\":\"14\",\"answerId\":\"\",\"answerValue\":\"" + first + "\"}]", stored.get("answers").toString());
        share(form);
    }

    @Test
    public void theHomeGridAndMyScalesListScales() {
        signIn("13800000001");
        LiangBiaoActivity grid = scales(new Intent().putExtra("code", "1").putExtra("LiangBiaoSource", 1));
        // LiangBiaoSource 1 with a code gives the home grid, source 2 with a userId gives the
        // user's own scales, and source 3 is used further down for the doctor's view.
        assertEquals("[焦虑自评量表]", names(grid));
        row(grid, 0).performClick();
        Intent next = nextActivity(grid);
        assertEquals(CommitLiangBiaoActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("101", ((LiangBiao) next.getSerializableExtra("LiangBiao")).id);

        // The user's own scales stay empty until an answer for scale 103 is stored, and then that
        // scale is listed.
        assertEquals("[]", names(scales(new Intent().putExtra("userId", "1").putExtra("LiangBiaoSource", 2))));
        answer("1", "103", "[]", "", "");
        assertEquals("[睡眠质量量表]", names(scales(new Intent().putExtra("userId", "1").putExtra("LiangBiaoSource", 2))));
    }

    @Test
    public void aScaleIsAnsweredAndScored() {
        signIn("13800000001");
        CommitLiangBiaoActivity form = start(CommitLiangBiaoActivity.class,
                new Intent().putExtra("LiangBiao", new LiangBiao("", "101", "焦虑自评量表", 1)));
        ViewGroup content = form.findViewById(R.id.ll_content);
        // Only questions 1 and 3 are answered first, so the check reports question 2 by its
        // 1-based number. The toast may come after the click returns, so it is awaited.
        await(() -> content.getChildCount() == 3);
        click(options(content, 0).getChildAt(1));
        click(options(content, 2).getChildAt(3));
        click(form, R.id.tv_view_results);
        await(() -> "请回答第2题".equals(toast()));

        click(options(content, 1).getChildAt(2));
        Dialog dialog = submitScale(form);
        // The expected totals match the picked option positions: 1+2+3 = 6 here, and 1+2+0 = 3
        // after the third answer changes below.
        assertEquals("总分6\n中重度焦虑，建议到心理科就诊\n6-9分", ((TextView) dialog.findViewById(R.id.message)).getText().toString());
        click(dialog.findViewById(R.id.tv_cancel));
        // Cancelling the score dialog leaves the form open so an answer can still be changed and
        // submitted again.
        assertFalse(form.isFinishing());

        click(options(content, 2).getChildAt(0));
        dialog = submitScale(form);
        assertTrue(((TextView) dialog.findViewById(R.id.message)).getText().toString().startsWith("总分3\n轻度焦虑"));
        // Two submissions, the first of them cancelled, leave exactly one stored answer at this
        // point.
        assertEquals(1, backend().store().list("answers").size());
        click(dialog.findViewById(R.id.tv_confirm));
        assertTrue(form.isFinishing());
    }

    @Test
    public void aDoctorReadsAPatientsAnswers() throws Exception {
        String image = backend().baseUrl() + "files/x.jpg";
        // Answers are seeded straight into the store before the doctor signs in. A comma-separated
        // answerId such as "121,124" marks several options of one question.
        answer("1", "1", "[{\"qid\":\"11\",\"answerId\":\"112\",\"answerValue\":\"\"},{\"qid\":\"12\",\"answerId\":\"121,124\",\"answerValue\":\"\"},"
                + "{\"qid\":\"13\",\"answerId\":\"\",\"answerValue\":\"45\"},{\"qid\":\"14\",\"answerId\":\"\",\"answerValue\":\"" + image + "\"}]", "", "");
        answer("1", "104", "[{\"qid\":\"1041\",\"answerId\":\"10411\",\"answerValue\":\"\"},{\"qid\":\"1042\",\"answerId\":\"10422\",\"answerValue\":\"\"},"
                + "{\"qid\":\"1043\",\"answerId\":\"10431\",\"answerValue\":\"\"},{\"qid\":\"1044\",\"answerId\":\"10441\",\"answerValue\":\"\"}]", "1", "存在运动风险，运动前请咨询医生");
        signIn("13900000001");
        InvestQuestionActivity patients = questionnaires(new Intent().putExtra("userId", "1").putExtra("DoctorWenJuan", true));
        assertEquals("[运动习惯调查问卷, 饮食习惯问卷]", names(patients));
        row(patients, 0).performClick();
        WenJuanDetailActivity detail = start(WenJuanDetailActivity.class, nextActivity(patients));
        ViewGroup content = detail.findViewById(R.id.ll_content);
        await(() -> content.getChildCount() == 4);
        // The seeded 112 selects the second of three options, and 121,124 select the first and
        // fourth of four.
        assertEquals("[false, true, false]", marks(options(content, 0)));
        assertEquals("[true, false, false, true]", marks(options(content, 1)));
        assertEquals("45", ((TextView) options(content, 2).findViewById(R.id.tv_answer_content)).getText().toString());
        RecyclerView images = options(content, 3).findViewById(R.id.recyclerView);
        click(item(images, 0).findViewById(R.id.view_parent));
        assertEquals(image, nextActivity(detail).getStringExtra("imagePath"));
        // The results button is hidden for a questionnaire. For a scale, opened from source 3
        // below, it appears once its answer has loaded.
        assertFalse(detail.findViewById(R.id.tv_view_results).isShown());
        share(detail);

        LiangBiaoActivity list = scales(new Intent().putExtra("userId", "1").putExtra("LiangBiaoSource", 3));
        row(list, 0).performClick();
        Intent next = nextActivity(list);
        assertEquals(WenJuanDetailActivity.class.getName(), next.getComponent().getClassName());
        // An ActivityController is kept, unlike start(), so that the screen's instance state can
        // be saved further down.
        ActivityController<WenJuanDetailActivity> controller = Robolectric.buildActivity(WenJuanDetailActivity.class, next).setup();
        WenJuanDetailActivity scale = controller.get();
        await(() -> scale.findViewById(R.id.tv_view_results).isShown());
        click(scale, R.id.tv_view_results);
        Dialog score = ((DialogFragment) scale.getFragmentManager().findFragmentByTag("scoreDialog")).getDialog();
        assertEquals("总分1", text(score, R.id.tv_content));
        // The score range shows "1-4分" because answer() fills coreSouce only when a total is
        // given.
        assertEquals("1-4分", text(score, R.id.tv_coreSouce));
        assertEquals("存在运动风险，运动前请咨询医生", text(score, R.id.tv_result));

        // The process is killed while the score shows (its statics are gone); the system brings the dialog back.
        Bundle state = new Bundle();
        // The state must be saved before the statics are cleared, since the saved Bundle is all
        // the rebuilt screen receives.
        controller.saveInstanceState(state);
        // Clears every static, non-final field of LiangBiaoScoreDialog, as a new process would
        // have them. The checks on the restored dialog pass only if its texts come back without
        // those fields.
        for (Field field : LiangBiaoScoreDialog.class.getDeclaredFields()) {
            if (Modifier.isStatic(field.getModifiers()) && !Modifier.isFinal(field.getModifiers())) {
                field.setAccessible(true);
                field.set(null, null);
            }
        }
        WenJuanDetailActivity restored = Robolectric.buildActivity(WenJuanDetailActivity.class, next).setup(state).get();
        // Idling lets the restored fragment manager re-create and show the dialog before it is
        // looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        score = ((DialogFragment) restored.getFragmentManager().findFragmentByTag("scoreDialog")).getDialog();
        assertEquals("总分1", text(score, R.id.tv_content));
        assertEquals("存在运动风险，运动前请咨询医生", text(score, R.id.tv_result));
    }

    @Test
    public void aQuestionnaireWithoutANumberQuestionIsSubmitted() {
        signIn("13800000001");
        // 饮食习惯问卷 without its number question.
        backend().store().catalogue.getAsJsonObject("questions").getAsJsonArray("wenjuan").get(2).getAsJsonObject()
                .getAsJsonArray("questions").remove(1);
        CommitWenJuanActivity form = start(CommitWenJuanActivity.class,
                new Intent().putExtra("WenJuan", new WenJuan("", "3", "饮食习惯问卷", 1)));
        ViewGroup content = form.findViewById(R.id.ll_content);
        await(() -> content.getChildCount() == 1);
        click(options(content, 0).getChildAt(1));
        click(form, R.id.tv_view_results);
        await(form::isFinishing);
        // With no number question, submitting needs no typed value, and the stored list has only
        // the one choice answer.
        assertEquals("[{\"qid\":\"31\",\"answerId\":\"312\",\"answerValue\":\"\"}]",
                backend().store().list("answers").get(0).get("answers").toString());
    }

    private static InvestQuestionActivity questionnaires(Intent intent) {
        return loaded(start(InvestQuestionActivity.class, intent));
    }

    private static LiangBiaoActivity scales(Intent intent) {
        return loaded(start(LiangBiaoActivity.class, intent));
    }

    /** Waits for the screen's request: its loading dialog closes when the answer arrives. */
    private static <T extends Activity> T loaded(T activity) {
        // The latest dialog right after start is the loading dialog the screen shows while its
        // request runs, and its closing marks the list as loaded.
        Dialog loading = ShadowDialog.getLatestDialog();
        await(() -> !loading.isShowing());
        return activity;
    }

    private static String names(Activity list) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        layout(rows);
        List<String> names = new ArrayList<>();
        // When the adapter reports no data, any child it draws is not a named row, so the result
        // is "[]".
        for (int i = 0; !((MultiRecyclerAdapter<?, ?>) rows.getAdapter()).noData() && i < rows.getChildCount(); i++) {
            names.add(((TextView) rows.getChildAt(i).findViewById(R.id.tv_name)).getText().toString());
        }
        return names.toString();
    }

    private static View row(Activity list, int position) {
        RecyclerView rows = list.findViewById(R.id.recyclerView);
        return item(rows, position);
    }

    private static View item(RecyclerView rows, int position) {
        layout(rows);
        return rows.getChildAt(position);
    }

    private static void layout(View view) {
        // The width is fixed at 1080 and the height capped at 1920, so only rows that fit become
        // children. getChildAt(position) matches the adapter position only while the list is
        // unscrolled.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
        view.layout(0, 0, 1080, view.getMeasuredHeight());
    }

    private static ViewGroup options(ViewGroup content, int question) {
        // Each question view keeps its options, or its answer field and image list, inside
        // ll_option.
        return content.getChildAt(question).findViewById(R.id.ll_option);
    }

    private static void click(View view) {
        view.performClick();
        // Idling runs work posted by the click, such as a screen update or a request callback,
        // before the caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String marks(ViewGroup options) {
        List<Boolean> marks = new ArrayList<>();
        for (int i = 0; i < options.getChildCount(); i++) {
            // An option counts as chosen when its iv_status view is selected. The result reads as,
            // for example, "[false, true, false]".
            marks.add(options.getChildAt(i).findViewById(R.id.iv_status).isSelected());
        }
        return marks.toString();
    }

    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    /** The add tile, the take-photo dialog, a photo from the camera, then the upload. */
    private static String upload(Activity form, RecyclerView images) throws Exception {
        int count = images.getAdapter().getItemCount();
        // The last item is the add tile, and clicking it opens the take-photo dialog handled by
        // takePhoto.
        click(item(images, count - 1).findViewById(R.id.view_parent));
        takePhoto(form, true);
        await(() -> images.getAdapter().getItemCount() == count + 1);
        // After the upload, the new image sits at the old tile position, count - 1. Clicking it
        // opens the picture screen, whose imagePath is the uploaded URL.
        click(item(images, count - 1).findViewById(R.id.view_parent));
        return nextActivity(form).getStringExtra("imagePath");
    }

    private static Dialog submitScale(Activity form) {
        // Resetting first keeps a CustomDialog left over from an earlier submission from being
        // returned.
        ShadowDialog.reset();
        click(form, R.id.tv_view_results);
        await(() -> ShadowDialog.getLatestDialog() instanceof com.torsatro.mobile.dialogs.CustomDialog);
        return ShadowDialog.getLatestDialog();
    }

    private static void share(Activity activity) {
        // iv_search opens the share sheet, found by its tag, and picking a target ends with the
        // success toast.
        click(activity, R.id.iv_search);
        Dialog sheet = ((DialogFragment) activity.getFragmentManager().findFragmentByTag("userShareDialog")).getDialog();
        click(sheet.findViewById(R.id.tv_wechat));
        assertEquals("分享成功", toast());
    }

    /** Stored answers as question/saveAnswer keeps them. */
    private static void answer(String userId, String quesId, String answers, String total, String result) {
        // Builds one stored answer record with a fresh store id, with the answers parsed from the
        // JSON text. coreSouce is set to "1-4分" only when a total is given.
        JsonObject stored = new JsonObject();
        stored.addProperty("id", backend().store().nextId());
        stored.addProperty("userId", userId);
        stored.addProperty("quesId", quesId);
        stored.add("answers", JsonParser.parseString(answers));
        stored.addProperty("total", total);
        stored.addProperty("result", result);
        stored.addProperty("coreSouce", total.isEmpty() ? "" : "1-4分");
        stored.addProperty("createTime", "2026-03-01 10:00:00");
        backend().store().list("answers").add(stored);
    }
}
