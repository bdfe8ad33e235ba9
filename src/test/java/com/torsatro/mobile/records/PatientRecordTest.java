/*
 * Drives the patient-record screens under Robolectric against the test backend, checking both what
 * the screens show and what lands in the backend's healthRecords collection. Each test signs in as
 * phone 13800000001 first, then usually adds records through RecordsBase.addRecord. That helper
 * fills AddRecordActivity as a woman born 1990-05-12, with relationship popup row 1 and phone
 * 13800000002, and the later assertions rely on those values. Lists load asynchronously, so tests
 * await a row count before touching any row.
 */
package com.torsatro.mobile.records;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.CaseListActivity;
import com.torsatro.mobile.doctor.HealthCaseDetailActivity;
import com.torsatro.mobile.main.AddRecordActivity;
import com.torsatro.mobile.main.ChoseRecordActivity;
import com.torsatro.mobile.main.CommonSymptomActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The patients a user keeps: AddRecordActivity, ChoseRecordActivity, CaseListActivity, HealthCaseDetailActivity. */
public class PatientRecordTest extends RecordsBase {

    @Test
    public void addRecordSavesTheNewPatient() {
        signIn("13800000001");
        addRecord("李四");
        // get(0) is the record just added through AddRecordActivity, and it belongs to the
        // signed-in user "1".
        JsonObject record = stored("healthRecords").get(0);
        assertEquals("1", record.get("userId").getAsString());
        assertEquals("李四", record.get("name").getAsString());
        // Tapping tv_woman_sex in addRecord is what stores sex 2.
        assertEquals(2, record.get("sex").getAsInt());
        // The picker was set with month 4, which is May because DatePicker months count from zero,
        // so birth reads 05.
        assertEquals("1990-05-12", record.get("birth").getAsString());
        // Row 1 of the relationship popup is stored as patients "2".
        assertEquals("2", record.get("patients").getAsString());
    }

    @Test
    public void addRecordRefusesAMissingFieldAndABadPhone() {
        signIn("13800000001");
        AddRecordActivity add = start(AddRecordActivity.class, new Intent());
        // With an empty form the name is checked before the sex, and each toast names the first
        // field still missing.
        click(add, R.id.tv_comit_medical);
        assertEquals("请输入姓名", toast());
        type(add, R.id.et_name, "李四");
        click(add, R.id.tv_comit_medical);
        assertEquals("请选择性别", toast());
        // The form only checks that a phone is there; the backend checks that it is one.
        fillRecord("王五", "12345");
        // The bad phone passes the form and is refused only after the request returns, so the
        // toast is awaited rather than read at once.
        await(() -> "请输入正确的手机号".equals(toast()));
        assertEquals(0, stored("healthRecords").size());
    }

    @Test
    public void choseRecordNeedsAPickThenGoesOnToTheSymptoms() {
        signIn("13800000001");
        addRecord("李四");
        ChoseRecordActivity chose = start(ChoseRecordActivity.class, new Intent().putExtra("doctorId", "2"));
        // rows ignores the adapter's placeholder row, so a count of 1 means the added record has
        // loaded.
        await(() -> rows(chose, R.id.recycleview) == 1);
        click(chose, R.id.tv_commit);
        assertEquals("请选择患者信息", toast());

        // Ticking iv_check on row 0 is what selects the patient; the commit above had nothing
        // ticked.
        row(chose, R.id.recycleview, 0).findViewById(R.id.iv_check).performClick();
        click(chose, R.id.tv_commit);
        Intent next = nextActivity(chose);
        assertEquals(CommonSymptomActivity.class.getName(), next.getComponent().getClassName());
        // patientId is the stored record's id, while doctorId is passed straight through from this
        // screen's own Intent.
        assertEquals(stored("healthRecords").get(0).get("id").getAsString(), next.getStringExtra("patientId"));
        assertEquals("2", next.getStringExtra("doctorId"));

        click(chose, R.id.rl_add_record);
        assertEquals(AddRecordActivity.class.getName(), next(chose));
    }

    @Test
    public void choseRecordDeletesARecord() {
        signIn("13800000001");
        addRecord("李四");
        addRecord("王五");
        ChoseRecordActivity chose = start(ChoseRecordActivity.class, new Intent().putExtra("doctorId", "2"));
        await(() -> rows(chose, R.id.recycleview) == 2);
        // Row 0 is 李四, added first, so the record left both in the store and in the list must be
        // 王五.
        row(chose, R.id.recycleview, 0).findViewById(R.id.iv_delete).performClick();
        await(() -> rows(chose, R.id.recycleview) == 1);
        assertEquals("王五", stored("healthRecords").get(0).get("name").getAsString());
        assertEquals("王五", ((TextView) row(chose, R.id.recycleview, 0).findViewById(R.id.tv_name)).getText().toString());
    }

    @Test
    public void caseListFromMinOpensTheRecordDetail() {
        signIn("13800000001");
        addRecord("李四");
        // buildActivity keeps the controller so the same list can be paused and resumed near the
        // end of the test.
        ActivityController<CaseListActivity> shown = Robolectric.buildActivity(CaseListActivity.class,
                new Intent().putExtra("isFromMin", true).putExtra("userId", "1")).setup();
        CaseListActivity list = shown.get();
        await(() -> rows(list, R.id.ptr_recycleview) == 1);
        // Opened with isFromMin, the list also shows the add-record entry.
        assertEquals(View.VISIBLE, list.findViewById(R.id.rl_add_record).getVisibility());
        row(list, R.id.ptr_recycleview, 0).performClick();
        Intent open = nextActivity(list);
        assertEquals(HealthCaseDetailActivity.class.getName(), open.getComponent().getClassName());

        HealthCaseDetailActivity detail = start(HealthCaseDetailActivity.class, open);
        TextView relation = detail.findViewById(R.id.tv_relationship);
        // The detail fills in after a request, so the relationship text is awaited as the sign it
        // has loaded; 父母 is what relationship row 1 shows.
        await(() -> "父母".equals(relation.getText().toString()));
        assertEquals("李四", text(detail, R.id.tv_name));
        assertEquals("女", text(detail, R.id.tv_sex));
        // tv_age shows the stored birth date, not an age worked out from it.
        assertEquals("1990-05-12", text(detail, R.id.tv_age));
        assertEquals("13800000002", text(detail, R.id.tv_phone));

        // The record is gone when the list shows again: its row goes too.
        stored("healthRecords").clear();
        // Pausing and resuming makes the list load again, this time from the emptied store.
        shown.pause().resume();
        await(() -> rows(list, R.id.ptr_recycleview) == 0);
        // With no data the adapter shows its placeholder row at position 0, and that row has no
        // tv_name view.
        assertNull(row(list, R.id.ptr_recycleview, 0).findViewById(R.id.tv_name));
    }
}
