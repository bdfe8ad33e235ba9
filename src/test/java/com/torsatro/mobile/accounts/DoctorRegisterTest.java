/*
 * Walks the doctor sign-up. RegisterActivity, with the doctor box checked, passes its Intent on to
 * DoctorRegisterActivity, where title and region popups and department and label grids are filled
 * from the base info. Two photos are then attached through the TakePhotoDialog, and the submit
 * stores a doctor account on the backend. The pick and tap helpers each act and then idle the main
 * looper, so the UI reflects the choice before the next assertion. Two shorter tests cover the
 * label limit and rows that open nothing while the base info is absent.
 */
package com.torsatro.mobile.accounts;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.DoctorTabActivity;
import com.torsatro.mobile.main.DoctorRegisterActivity;
import com.torsatro.mobile.main.RegisterActivity;

import java.io.IOException;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** main/DoctorRegisterActivity: pickers from the base info, photos, sign-up as a doctor. */
public class DoctorRegisterTest extends AppTest {

    /**
     * Opens a picker by clicking its row, then clicks an item of the ListView inside the latest
     * popup window. position indexes that list, so position 2 on the title row picks the third
     * title.
     */
    private static void pick(Activity screen, int row, int position) {
        click(screen, row);
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.listView);
        shadowOf(list).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Clicks the tv_name view inside the grid cell at an adapter position.
     * findViewHolderForAdapterPosition returns null for a cell that is not laid out, so only
     * positions already on screen can be used.
     */
    private static void tap(Activity screen, int grid, int position) {
        RecyclerView recycler = screen.findViewById(grid);
        recycler.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aDoctorSignsUpWithPickersAndPhotos() throws IOException {
        // The pickers and grids are filled from the base info, which loads in the background at
        // start; without it the rows open nothing, as the last test shows.
        await(() -> global().getBaseInfo() != null);
        RegisterActivity register = start(RegisterActivity.class, new Intent());
        // RegisterTest.sendCode and fill complete the first step with a received code. The
        // agreement box must be checked and the doctor box clicked so that submitting leads on to
        // DoctorRegisterActivity.
        RegisterTest.fill(register, RegisterTest.sendCode(register, "13700000003"), "abc123", "abc123");
        ((android.widget.CheckBox) register.findViewById(R.id.cb_xieyi)).setChecked(true);
        click(register, R.id.cb_doctor);
        click(register, R.id.tv_register);
        DoctorRegisterActivity doctor = start(DoctorRegisterActivity.class, nextActivity(register));

        type(doctor, R.id.et_doctor_name, "周医生");
        type(doctor, R.id.et_hospital_name, "四川华西医院");
        type(doctor, R.id.et_accomplished, "骨科康复");
        // Title position 2 and region position 1 map to the names checked here and, after the
        // submit, to titleId 3 and the stored location.
        pick(doctor, R.id.rl_title, 2);
        assertEquals("主治医师", ((TextView) doctor.findViewById(R.id.tv_doctor_title)).getText().toString());
        pick(doctor, R.id.rl_location, 1);
        assertEquals("上海", ((TextView) doctor.findViewById(R.id.tv_location)).getText().toString());
        // Department taps toggle: the first selects, the second deselects, and the third selects
        // again, so the final department is position 1, stored as departmentId 2. The two label
        // taps pick positions 0 and 1, which are saved comma-joined as dclabel.
        tap(doctor, R.id.department_recycleView, 1);
        // A second tap takes the department back
        tap(doctor, R.id.department_recycleView, 1);
        RecyclerView departments = doctor.findViewById(R.id.department_recycleView);
        assertFalse(departments.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.tv_name).isSelected());
        tap(doctor, R.id.department_recycleView, 1);
        tap(doctor, R.id.lables_recycleView, 0);
        tap(doctor, R.id.lables_recycleView, 1);
        // Submitting without an avatar is refused with a toast that shows at once, with no wait.
        click(doctor, R.id.tv_doctor_register);
        assertEquals("请设置头像", toast());

        // The avatar comes from the gallery branch of takePhoto and the certificate from the
        // camera branch. Each preview row becomes visible only once its image is handled
        // asynchronously, hence the awaits.
        click(doctor, R.id.tv_chose_touxiang);
        takePhoto(doctor, false);
        await(() -> doctor.findViewById(R.id.rl_touxiang_image).getVisibility() == View.VISIBLE);
        click(doctor, R.id.tv_chose_certificate);
        takePhoto(doctor, true);
        await(() -> doctor.findViewById(R.id.rl_certificate_image).getVisibility() == View.VISIBLE);
        click(doctor, R.id.tv_doctor_register);
        // peekNextStartedActivity is used inside the wait so that the started Intent is not
        // consumed before nextActivity checks it.
        await(() -> shadowOf(doctor).peekNextStartedActivity() != null);

        assertEquals(DoctorTabActivity.class.getName(), nextActivity(doctor).getComponent().getClassName());
        // The backend's store is read directly: each picker and input must reach the new user's
        // fields, and the password typed in the first step must be carried through.
        JsonObject user = backend().store().find("users", "phone", "13700000003");
        assertEquals(user.get("userId").getAsString(), global().userId());
        assertEquals(1, user.get("isDoctor").getAsInt());
        assertEquals("周医生", user.get("docName").getAsString());
        assertEquals("四川华西医院", user.get("hospital").getAsString());
        assertEquals("3", user.get("titleId").getAsString());
        assertEquals("主治医师", user.get("titleName").getAsString());
        assertEquals("上海", user.get("location").getAsString());
        assertEquals("2", user.get("departmentId").getAsString());
        assertEquals("康复科", user.get("departmentName").getAsString());
        assertEquals("心血管,运动康复", user.get("dclabel").getAsString());
        assertEquals("abc123", user.get("passWord").getAsString());
        // Both uploaded images must be served from the backend's files path, so each URL starts
        // with its base URL followed by files/.
        for (String url : new String[] {user.get("imageUrl").getAsString(), user.get("certificateUrl1").getAsString()}) {
            assertTrue(url, url.startsWith(backend().baseUrl() + "files/"));
        }
    }

    @Test
    public void aDoctorSignUpRefusesMoreThanThreeLabels() {
        await(() -> global().getBaseInfo() != null);
        // An empty Register extra lets the screen open directly, without the first registration
        // step.
        DoctorRegisterActivity doctor = start(DoctorRegisterActivity.class,
                new Intent().putExtra("Register", new com.torsatro.mobile.model.Register()));
        type(doctor, R.id.et_doctor_name, "周医生");
        type(doctor, R.id.et_hospital_name, "四川华西医院");
        type(doctor, R.id.et_accomplished, "骨科康复");
        // Four label taps go past the limit of three. The refusal toast is read right after the
        // click, with no await, because this check does not wait for the backend.
        for (int i = 0; i < 4; i++) {
            tap(doctor, R.id.lables_recycleView, i);
        }
        click(doctor, R.id.tv_doctor_register);
        assertEquals("最多只能显示3个标签", toast());
    }

    @Test
    public void withoutTheBaseInfoTheTitleAndRegionRowsOpenNothing() {
        // Without waiting for the base info, clicks on the title and region rows must open no
        // popup and must not close the screen.
        DoctorRegisterActivity doctor = start(DoctorRegisterActivity.class, new Intent());
        click(doctor, R.id.rl_title);
        click(doctor, R.id.rl_location);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow());
        assertFalse(doctor.isFinishing());
    }
}
