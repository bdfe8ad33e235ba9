/*
 * Runs the medical record flow under Robolectric against the in-memory backend. From
 * HealthRecordsActivity the add button opens medicalRecordDialog, whose choice decides which add
 * screen starts. addCommon and addSports fill and save those forms and wait for them to finish.
 * Saved records are checked in the store's medicalCases list and then through a freshly started
 * list, its delete button, the edit screens and the detail screens opened by caseId. The list
 * screen is started again after each save because a running screen does not reload.
 */
package com.torsatro.mobile.records;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.CommonCaseDetailActivity;
import com.torsatro.mobile.doctor.SportsCaseDetailActivity;
import com.torsatro.mobile.main.AddCommonMedicalActivity;
import com.torsatro.mobile.main.AddSportsMedicalActivity;
import com.torsatro.mobile.min.HealthRecordsActivity;
import com.torsatro.mobile.min.model.SportRecords;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Medical records: HealthRecordsActivity, MedicalRecordDialog, the two add screens and the two detail screens. */
public class MedicalRecordTest extends RecordsBase {

    @Test
    public void aCommonRecordIsCheckedSavedWithItsImageAndListed() throws Exception {
        signIn("13800000001");
        HealthRecordsActivity records = start(HealthRecordsActivity.class, new Intent());
        click(records, R.id.rl_add_record);
        Dialog choice = dialog(records, "medicalRecordDialog");
        choice.findViewById(R.id.tv_common).performClick();
        // With "common" picked first, confirming opens the common add screen. Confirming without a
        // pick, as in the sports test, opens the sports one.
        choice.findViewById(R.id.tv_sure).performClick();
        Intent add = nextActivity(records);
        assertEquals(AddCommonMedicalActivity.class.getName(), add.getComponent().getClassName());

        AddCommonMedicalActivity common = start(AddCommonMedicalActivity.class, add);
        click(common, R.id.tv_comit_medical);
        // Submitting an empty form stops at the missing record name.
        assertEquals("请填写病历名", toast());
        click(common, R.id.rl_chose_data);
        takePhoto(common, true);
        // The picked photo shows only after its upload, so the preview is awaited.
        await(() -> common.findViewById(R.id.iv_inspection_data).getVisibility() == View.VISIBLE);
        addCommon(common);

        JsonObject saved = stored("medicalCases").get(0);
        // The woman button is stored as sex 2 and listed as female. Age 45 is shown with its
        // suffix.
        assertEquals(2, saved.get("sex").getAsInt());
        assertEquals("高血压", saved.get("pastMedicalHistory").getAsString());
        // The inspection image is stored as the backend URL of its upload.
        assertTrue(saved.get("inspectionDateUrl").getAsString().startsWith(backend().baseUrl() + "files/"));
        HealthRecordsActivity again = start(HealthRecordsActivity.class, new Intent());
        await(() -> rows(again, R.id.ptr_recycleview) == 1);
        View row = row(again, R.id.ptr_recycleview, 0);
        assertEquals("普通病历", ((TextView) row.findViewById(R.id.tv_record)).getText().toString());
        assertEquals("女", ((TextView) row.findViewById(R.id.tv_sex)).getText().toString());
        assertEquals("45岁", ((TextView) row.findViewById(R.id.tv_age)).getText().toString());

        // Opened again for editing, the form holds the stored history.
        row.performClick();
        // The row click starts the edit screen only after the full record is fetched, so the test
        // waits for an intent that carries commonRecords.
        await(() -> shadowOf(again).peekNextStartedActivity() != null
                && shadowOf(again).peekNextStartedActivity().hasExtra("commonRecords"));
        AddCommonMedicalActivity editing = start(AddCommonMedicalActivity.class, nextActivity(again));
        assertEquals("高血压", text(editing, R.id.et_medical_history));
    }

    @Test
    public void aSportsRecordIsSavedThenOpenedForEditing() throws Exception {
        signIn("13800000001");
        HealthRecordsActivity records = start(HealthRecordsActivity.class, new Intent());
        click(records, R.id.rl_add_record);
        dialog(records, "medicalRecordDialog").findViewById(R.id.tv_sure).performClick();
        AddSportsMedicalActivity sports = start(AddSportsMedicalActivity.class, nextActivity(records));
        click(sports, R.id.tv_chose_cardiogram);
        takePhoto(sports, false);
        await(() -> sports.findViewById(R.id.iv_cardiogram).getVisibility() == View.VISIBLE);
        addSports(sports);

        HealthRecordsActivity again = start(HealthRecordsActivity.class, new Intent());
        await(() -> rows(again, R.id.ptr_recycleview) == 1);
        row(again, R.id.ptr_recycleview, 0).performClick();
        await(() -> shadowOf(again).peekNextStartedActivity() != null
                && shadowOf(again).peekNextStartedActivity().hasExtra("sportRecords"));
        Intent edit = nextActivity(again);
        assertEquals(AddSportsMedicalActivity.class.getName(), edit.getComponent().getClassName());
        // The heart rate typed into the form comes back as the heartRate of the SportRecords
        // extra.
        assertEquals("130", ((SportRecords) edit.getSerializableExtra("sportRecords")).heartRate);
        AddSportsMedicalActivity editing = start(AddSportsMedicalActivity.class, edit);
        assertEquals("175", text(editing, R.id.et_HRmax));
        // The edit screen restores the typed values and the cardiogram preview from the extra.
        assertEquals(View.VISIBLE, editing.findViewById(R.id.iv_cardiogram).getVisibility());
        editing.onBackPressed();
        // Backing out of an edit asks for confirmation before leaving.
        assertEquals("是否放弃编辑病历",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.message)).getText().toString());
    }

    @Test
    public void healthRecordsDeletesARecord() {
        signIn("13800000001");
        // A record saved without a photo is accepted, so only the form fields are needed here.
        addCommon(start(AddCommonMedicalActivity.class, new Intent()));
        HealthRecordsActivity records = start(HealthRecordsActivity.class, new Intent());
        await(() -> rows(records, R.id.ptr_recycleview) == 1);
        row(records, R.id.ptr_recycleview, 0).findViewById(R.id.iv_delete).performClick();
        await(() -> rows(records, R.id.ptr_recycleview) == 0);
        // Deleting the row also removes the record from the store.
        assertEquals(0, stored("medicalCases").size());
    }

    @Test
    public void theDetailScreensShowARecordByItsId() {
        signIn("13800000001");
        addCommon(start(AddCommonMedicalActivity.class, new Intent()));
        addSports(start(AddSportsMedicalActivity.class, new Intent()));
        CommonCaseDetailActivity common = start(CommonCaseDetailActivity.class,
                new Intent().putExtra("caseId", stored("medicalCases").get(0).get("caseId").getAsString()));
        await(() -> "头晕半年".equals(text(common, R.id.tv_casename)));
        assertEquals("女", text(common, R.id.tv_sex));
        assertEquals("高血压", text(common, R.id.tv_medical_history));
        // This is the first entry of the hospital popup picked in addCommon.
        assertEquals("三级甲等", text(common, R.id.tv_hospital_name));
        SportsCaseDetailActivity sports = start(SportsCaseDetailActivity.class,
                new Intent().putExtra("caseId", stored("medicalCases").get(1).get("caseId").getAsString()));
        await(() -> "心肺评估".equals(text(sports, R.id.tv_sports_name)));
        assertEquals("男", text(sports, R.id.tv_sex));
        assertEquals("130", text(sports, R.id.tv_HRat));
    }

    /** Fills the rest of AddCommonMedicalActivity (female, 45) and saves it. */
    private static void addCommon(AddCommonMedicalActivity common) {
        // Typing starts only once global().getBaseInfo() is non-null, so the form is filled after
        // that load.
        await(() -> global().getBaseInfo() != null);
        fill(common, R.id.et_casename, "头晕半年", R.id.et_name, "李四");
        click(common, R.id.tv_woman_sex);
        type(common, R.id.et_age, "45");
        body(common);
        type(common, R.id.et_medical_history, "高血压");
        click(common, R.id.rl_chose_hospital);
        // Picks the first entry of the popup opened by the hospital row.
        popupPick(0);
        fill(common, R.id.et_symptom_description, "站起时头晕", R.id.et_follow_description, "耳鸣",
                R.id.et_used_drugs, "无", R.id.et_consultation, "需要做什么检查");
        click(common, R.id.tv_comit_medical);
        await(common::isFinishing);
    }

    /** Fills the rest of AddSportsMedicalActivity (male, 50) and saves it. */
    private static void addSports(AddSportsMedicalActivity sports) {
        fill(sports, R.id.et_sports_name, "心肺评估", R.id.et_name, "王五");
        click(sports, R.id.tv_man_sex);
        type(sports, R.id.et_age, "50");
        body(sports);
        fill(sports, R.id.et_VO2max, "30", R.id.et_HRat, "130", R.id.et_HRmax, "175", R.id.et_CPXtime, "12",
                R.id.et_consultation_problem, "能否跑步");
        click(sports, R.id.tv_comit_medical);
        await(sports::isFinishing);
    }

    private static void body(Activity form) {
        // Fields both add forms share: city, weight, height and the two blood pressure values.
        fill(form, R.id.et_city_name, "北京", R.id.et_weight, "60", R.id.et_height, "165",
                R.id.et_pressure_min, "80", R.id.et_pressure_max, "130");
    }
}
