/*
 * Walks a submitted case through the doctor-side screens: reading it, opening the patient and past
 * cases, inviting doctors, discussing it, filling in the result and showing it. submit returns the
 * backend's own case records. Changes the screens make therefore show up in those objects (state,
 * hzDoc, tjInDoc, caseResult), and changes the test makes to them are what the screens load next.
 * giveResult writes a result straight into a record, so tests that only need a finished case skip
 * the result form.
 */
package com.torsatro.mobile.doctor;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsatro.mobile.R;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.main.WebViewActivity;
import com.torsatro.mobile.min.ConsultationResultActivity;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A case on the doctor's side: read it, discuss it, invite, give the result, see it. */
public class CaseTest extends DoctorTestBase {

    @Test
    public void consultatingOpensTheCaseThePatientThePastAndTheResultForm() {
        JsonObject sent = submit("前额").get(0);
        DoctorConsultatingActivity ing = start(DoctorConsultatingActivity.class, consultation(sent));
        click(ing, R.id.tv_read_illness);
        // opens checks which screen was started and returns its intent, so the case id that intent
        // carries can be compared.
        Intent read = opens(ing, ReadillnessActivity.class);
        assertEquals(sent.get("id").getAsString(), read.getStringExtra("ConsultationId"));
        click(ing, R.id.tv_previous_result);
        opens(ing, PreviousConsulationActivity.class);
        click(ing, R.id.tv_user_message);
        // Each row of the patient's information screen passes the patient's id "1" on to its own
        // screen.
        PersonInformationActivity person = start(PersonInformationActivity.class, opens(ing, PersonInformationActivity.class));
        int[] rows = {R.id.rl_person_case, R.id.rl_invest_question, R.id.rl_gauges};
        Class<?>[] screens = {CaseListActivity.class, InvestQuestionActivity.class, LiangBiaoActivity.class};
        for (int i = 0; i < rows.length; i++) {
            click(person, rows[i]);
            assertEquals("1", opens(person, screens[i]).getStringExtra("userId"));
        }
        click(ing, R.id.tv_fill_result);
        Intent fill = opens(ing, ConsulationCommentActivity.class);
        // Returning RESULT_OK from the result form finishes the consulting screen, since the case
        // has moved on.
        shadowOf(ing).receiveResult(fill, Activity.RESULT_OK, null);
        assertTrue(ing.isFinishing());

        // Heart-rate and lung-time values turn the same case into a sports case, so reading it
        // opens the sports case screen instead.
        sent.addProperty("heartRate", "130");
        sent.addProperty("maxHeartRate", "175");
        sent.addProperty("lungTime", "2026-01-10");
        DoctorConsultatingActivity sports = start(DoctorConsultatingActivity.class, consultation(sent));
        click(sports, R.id.tv_read_illness);
        opens(sports, SportsCaseActivity.class);
        click(sports, R.id.tv_invite_doctor);
        opens(sports, InviteDoctorActivity.class);
        // Starting an invitation also finishes the consulting screen.
        assertTrue(sports.isFinishing());
    }

    @Test
    public void previousConsultationsListThePatientsCasesAndOpenTheirResults() {
        List<JsonObject> sent = submit("前额", "两侧");
        // Only the first case gets a result; the list shows the second, result-less case in row 0
        // and the first case in row 1.
        giveResult(sent.get(0), "2", "");
        PreviousConsulationActivity previous = start(PreviousConsulationActivity.class, consultation(sent.get(1)));
        await(() -> rows(previous, R.id.recyclerView) == 2);
        row(previous, R.id.recyclerView, 0).findViewById(R.id.tv_result).performClick();
        assertEquals("还没有给会诊结果", toast());
        row(previous, R.id.recyclerView, 0).findViewById(R.id.tv_case).performClick();
        opens(previous, ReadillnessActivity.class);
        row(previous, R.id.recyclerView, 1).findViewById(R.id.tv_result).performClick();

        DoctorConsultationActivity shown = start(DoctorConsultationActivity.class, opens(previous, DoctorConsultationActivity.class));
        await(() -> "考虑紧张性头痛".equals(text(shown, R.id.tv_case_result)));
        // With one doctor in hzDoc, the header names just that doctor, without the count used when
        // there are several.
        assertEquals("您的[头痛]病历经过了李医生大夫会诊结果如下：", text(shown, R.id.tv_case_name));
        assertEquals("多休息", text(shown, R.id.tv_evelator_content));
    }

    @Test
    public void theResultIsFilledWithHelpAndRecommendedDoctorsAndReachesThePatient() {
        JsonObject sent = submit("前额").get(0);
        ConsulationCommentActivity comment = start(ConsulationCommentActivity.class, consultation(sent));
        click(comment, R.id.tv_doctor_help);
        TextView content = help(comment);
        assertTrue(content.getText().toString().startsWith("你的症状可以考虑为紧张性头痛疾病"));
        // The link in the help text searches the wiki for the suggested illness.
        tapLink(content);
        assertEquals("紧张性头痛", opens(comment, DoctorHelpActivity.class).getStringExtra("searchTip"));

        click(comment, R.id.iv_add);
        Intent add = nextActivity(comment);
        DoctorFriendActivity friends = start(DoctorFriendActivity.class, add);
        // Rows 1 and 2 of the doctor list are marked before committing, which sets the friend
        // screen's result intent.
        View doctors = pager(friends, DoctorFragment.class, 3);
        row(doctors, R.id.ptr_recycleview, 1).findViewById(R.id.iv_collection).performClick();
        row(doctors, R.id.ptr_recycleview, 2).findViewById(R.id.iv_collection).performClick();
        click(friends, R.id.tv_commit);
        // The friend screen's result is handed back by hand, as the platform would do on return.
        shadowOf(comment).receiveResult(add, Activity.RESULT_OK, shadowOf(friends).getResultIntent());
        assertEquals(2, rows(comment, R.id.recyclerView));
        // Unmarking row 1 removes that doctor, leaving a single recommendation.
        row(comment, R.id.recyclerView, 1).findViewById(R.id.iv_collection).performClick();
        assertEquals("赵医生", text(row(comment, R.id.recyclerView, 0), R.id.tv_doctor_name));

        click(comment, R.id.tv_commit);
        assertEquals("请填写会诊结果", toast());
        type(comment, R.id.et_result, "考虑紧张性头痛");
        type(comment, R.id.et_comment, "多休息");
        click(comment, R.id.tv_commit);
        await(comment::isFinishing);
        assertEquals("您的问诊结果提交成功", toast());
        // Submitting sets the case to state 3 and stores only the remaining recommended doctor's
        // id.
        assertEquals(3, sent.get("state").getAsInt());
        assertEquals("4", sent.get("tjInDoc").getAsString());
        // The patient's result screen, opened with the same id and status 3, must show the text
        // the doctor typed.
        ConsultationResultActivity patient = start(ConsultationResultActivity.class, new Intent()
                .putExtra("ConsultationId", sent.get("id").getAsString()).putExtra("Status", 3));
        await(() -> "考虑紧张性头痛".equals(text(patient, R.id.tv_case_result)));
    }

    @Test
    public void aHelpDialogKeepsItsOwnIllnessWhenItsScreenIsRecreated() {
        List<JsonObject> sent = submit("前额", "两侧");
        // The second case is of another illness, so its help comes from its own answers.
        sent.get(1).addProperty("diseaseId", "99");
        // Built through a controller so that the same screen can be recreated later.
        ActivityController<ConsulationCommentActivity> first = Robolectric.buildActivity(ConsulationCommentActivity.class,
                consultation(sent.get(0))).setup();
        click(first.get(), R.id.tv_doctor_help);
        assertTrue(help(first.get()).getText().toString().startsWith("你的症状可以考虑为紧张性头痛疾病"));
        ConsulationCommentActivity second = start(ConsulationCommentActivity.class, consultation(sent.get(1)));
        click(second, R.id.tv_doctor_help);
        assertTrue(help(second).getText().toString().startsWith("你的症状可以考虑为偏头痛疾病"));
        // The recreated dialog must still show the first case's illness, even though the second
        // screen has since loaded another one.
        first.recreate();
        assertTrue(help(first.get()).getText().toString().startsWith("你的症状可以考虑为紧张性头痛疾病"));
    }

    /** The text view of the help dialog, once the screen shows it. */
    private static TextView help(Activity comment) {
        // The dialog is shown asynchronously, so its fragment is awaited by tag before it is read.
        await(() -> comment.getFragmentManager().findFragmentByTag("doctorHelpDialog") != null);
        DialogFragment help = (DialogFragment) comment.getFragmentManager().findFragmentByTag("doctorHelpDialog");
        return help.getDialog().findViewById(R.id.tv_content);
    }

    @Test
    public void helpWithoutAMatchOpensTheWikiAndADoneCaseTakesNoOtherResult() {
        // This area has no matching illness in the help answers.
        JsonObject sent = submit("全头").get(0);
        ConsulationCommentActivity comment = start(ConsulationCommentActivity.class, consultation(sent));
        // Drains screens started while the form opened, so the next peek sees only what the help
        // button starts.
        while (nextActivity(comment) != null) {
            continue;
        }
        click(comment, R.id.tv_doctor_help);
        // With no match, the help button opens the wiki directly instead of a dialog.
        await(() -> shadowOf(comment).peekNextStartedActivity() != null);
        opens(comment, DoctorHelpActivity.class);

        type(comment, R.id.et_result, "考虑紧张性头痛");
        click(comment, R.id.tv_commit);
        await(comment::isFinishing);
        // A second form on the same finished case is refused, and the stored result stays as it
        // was first written.
        ConsulationCommentActivity again = start(ConsulationCommentActivity.class, consultation(sent));
        type(again, R.id.et_result, "改为偏头痛");
        click(again, R.id.tv_commit);
        await(() -> "会诊结果已经提交".equals(toast()));
        assertEquals("考虑紧张性头痛", sent.get("caseResult").getAsString());
    }

    @Test
    public void theWikiSearchesAndOpensAnEntry() throws Exception {
        DoctorHelpActivity help = start(DoctorHelpActivity.class, new Intent().putExtra("searchTip", "头痛"));
        // The search tip passed in gives three entries before any typing.
        await(() -> rows(help, R.id.recyclerView) == 3);
        EditText search = help.findViewById(R.id.et_search);
        search.setText("冠心病");
        // The search runs on the keyboard's search action, not on each keystroke.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> rows(help, R.id.recyclerView) == 1);
        row(help, R.id.recyclerView, 0).findViewById(R.id.view_parent).performClick();
        Intent page = opens(help, WebViewActivity.class);
        assertEquals("冠心病", page.getStringExtra("title"));
        // The entry's URL is fetched from the test backend and must carry the entry's text.
        try (InputStream in = new URL(page.getStringExtra("url")).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("压榨样疼痛"));
        }
    }

    @Test
    public void invitedDoctorsArePickedByDepartmentAndJoinTheDiscussion() {
        JsonObject sent = submit("前额").get(0);
        follow("2", "3", "", "2026-03-01 10:00:00");
        follow("2", "5", "", "2026-03-01 10:00:00");
        InviteDoctorActivity invite = start(InviteDoctorActivity.class, consultation(sent));
        // Two rows show before any department is picked.
        await(() -> rows(invite, R.id.recyclerView) == 2);
        click(invite, R.id.tv_invite);
        assertEquals("请选择会诊医生", toast());
        // 陈医生 is picked under 肿瘤科; under 康复科 王医生's row shows no mark until it is picked.
        String[] names = {"陈医生", "王医生"};
        int[] departments = {3, 1};
        for (int i = 0; i < names.length; i++) {
            click(invite, R.id.tv_doctor_title);
            // popupPick chooses the department at the given position in the title popup.
            popupPick(departments[i]);
            String name = names[i];
            await(() -> rows(invite, R.id.recyclerView) == 1 && name.equals(text(row(invite, R.id.recyclerView, 0), R.id.tv_doctor_name)));
            View mark = row(invite, R.id.recyclerView, 0).findViewById(R.id.iv_collection);
            assertFalse(mark.isSelected());
            mark.performClick();
        }
        click(invite, R.id.tv_invite);
        // A valid invitation finishes this screen and opens the discussion.
        await(invite::isFinishing);
        opens(invite, ConsultationActivity.class);
        // The invited ids are stored in exactly this order, and the case moves to state 2.
        assertEquals("2,5,3", sent.get("hzDoc").getAsString());
        assertEquals(2, sent.get("state").getAsInt());
    }

    @Test
    public void theDoctorsDiscussTheCaseAndTheFirstFillsInTheResult() {
        // Giving doctor 2 a phone-like user name checks that comment rows take the doctor's name
        // from another field.
        user("2").addProperty("userName", "13900000001");
        JsonObject sent = submit("前额").get(0);
        // A doctor list plus state 2 puts the case into discussion without going through the
        // invite screen.
        sent.addProperty("hzDoc", "2,3");
        sent.addProperty("state", 2);
        ConsultationActivity talk = start(ConsultationActivity.class, consultation(sent));
        click(talk, R.id.tv_send_comment);
        // An empty comment is refused before anything is sent.
        assertEquals("请填写评论内容", toast());
        type(talk, R.id.et_content, "建议查头颅CT");
        click(talk, R.id.tv_send_comment);
        await(() -> rows(talk, R.id.recyclerView) == 1);
        assertEquals("建议查头颅CT", text(row(talk, R.id.recyclerView, 0), R.id.tv_content));
        assertEquals("李医生", text(row(talk, R.id.recyclerView, 0), R.id.tv_name));

        // The invited doctor 3 opens it from the home list and answers; a refresh shows it.
        signIn("13900000002");
        DoctorTabActivity tab = start(DoctorTabActivity.class, new Intent());
        View home = fragment(tab, DoctorHomeFragment.class).getView();
        await(() -> rows(home, R.id.recyclerView) == 1);
        row(home, R.id.recyclerView, 0).findViewById(R.id.ll_parent).performClick();
        ConsultationActivity other = start(ConsultationActivity.class, opens(tab, ConsultationActivity.class));
        // The result button stays hidden for the invited doctor, while the first screen shows it.
        assertEquals(View.GONE, other.findViewById(R.id.tv_comment).getVisibility());
        await(() -> rows(other, R.id.recyclerView) == 1);
        type(other, R.id.et_content, "同意");
        click(other, R.id.tv_send_comment);
        await(() -> rows(other, R.id.recyclerView) == 2);
        // The first screen sees the new comment only after its refresh button reloads the list.
        click(talk, R.id.tv_right);
        await(() -> rows(talk, R.id.recyclerView) == 2);
        assertEquals("王医生", text(row(talk, R.id.recyclerView, 1), R.id.tv_name));

        assertTrue(shown(talk.findViewById(R.id.tv_comment)));
        click(talk, R.id.tv_comment);
        opens(talk, ConsulationCommentActivity.class);
        click(talk, R.id.tv_person);
        opens(talk, PersonInformationActivity.class);
        click(talk, R.id.tv_read);
        opens(talk, ReadillnessActivity.class);

        // This account is not in hzDoc, so the backend refuses its comment.
        signIn("13900000003");
        ConsultationActivity outsider = start(ConsultationActivity.class, consultation(sent));
        type(outsider, R.id.et_content, "我也看看");
        click(outsider, R.id.tv_send_comment);
        await(() -> "您不是该病历的会诊医生".equals(toast()));
    }

    @Test
    public void theResultShowsTheDoctorsTheRecommendationAndTheEvaluation() {
        JsonObject sent = submit("前额").get(0);
        // Two doctors and one recommendation make the header count the doctors and the
        // recommendation name the friend.
        giveResult(sent, "2,3", "4");
        DoctorConsultationActivity result = start(DoctorConsultationActivity.class, consultation(sent));
        await(() -> "考虑紧张性头痛".equals(text(result, R.id.tv_case_result)));
        assertEquals("您的[头痛]病历经过了李医生、王医生等2位大夫会诊结果如下：", text(result, R.id.tv_case_name));
        assertEquals("多休息", text(result, R.id.tv_evelator_content));
        TextView recommended = result.findViewById(R.id.tv_case_tuijian);
        assertEquals("李医生、王医生大夫推荐了他的朋友赵医生大夫，建议您去找他查看", recommended.getText().toString());
        tapLink(recommended);
        // The recommended name links to that doctor's detail screen, carrying id "4".
        assertEquals("4", opens(result, DoctorDetailActivity.class).getStringExtra("docId"));

        // An evaluation together with state 4 appends a rating line and its text after the
        // doctors' advice.
        sent.add("pingjia", JsonParser.parseString("{\"context\":\"解释得很清楚\",\"satisfied\":2}"));
        sent.addProperty("state", 4);
        DoctorConsultationActivity rated = start(DoctorConsultationActivity.class, consultation(sent));
        await(() -> text(rated, R.id.tv_evelator_content).endsWith("给了一般的评价\n\n解释得很清楚"));
    }

    /** The result as ConsulationCommentActivity gives it, by these doctors, recommending those. */
    private static void giveResult(JsonObject sent, String doctors, String recommended) {
        // State 3 is the state a submitted result leaves behind, as the form test above checks.
        sent.addProperty("state", 3);
        sent.addProperty("caseResult", "考虑紧张性头痛");
        sent.addProperty("tjOutDoc", "多休息");
        sent.addProperty("hzDoc", doctors);
        sent.addProperty("tjInDoc", recommended);
    }
}
