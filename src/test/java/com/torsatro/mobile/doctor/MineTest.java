/*
 * Robolectric tests of the signed-in doctor's own screens: avatar and profile editors, the fans
 * list and a fan's page, and the doctor and friend lists. Each test signs in as DOCTOR, seeds the
 * store where a list needs data, and drives the screens by clicks and typed text. Saved edits are
 * checked twice, on the stored user "2" and on the user model held in global(). Asynchronous work
 * is waited out with await, or by idling the main looper, before rows or toasts are read.
 */
package com.torsatro.mobile.doctor;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.torsatro.mobile.R;
import com.torsatro.mobile.main.DoctorDetailActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The screens of the doctor's Min tab: own data, fans and their data, doctors and friends. */
public class MineTest extends DoctorTestBase {

    /**
     * After takePhoto answers the picker, the test waits until the app's image URL points under
     * the backend's files path, then checks that URL reached both the stored user and the cached
     * model.
     */
    @Test
    public void anAvatarFromTheGalleryIsUploadedAndTheRowsOpenTheEditors() throws Exception {
        signIn(DOCTOR);
        DoctorPersonActivity person = start(DoctorPersonActivity.class, new Intent());
        click(person, R.id.rl_chose_icon);
        takePhoto(person, false);
        await(() -> global().getImageUrl().startsWith(backend().baseUrl() + "files/"));
        assertEquals(global().getImageUrl(), user("2").get("imageUrl").getAsString());
        assertEquals(global().getImageUrl(), global().getUserModel().imageUrl);

        // Each row only starts its editor; opens checks the started Intent without running that
        // editor.
        click(person, R.id.rl_base_info);
        opens(person, DoctorInforActivity.class);
        click(person, R.id.rl_specialty);
        opens(person, DoctorSpecialtyActivity.class);
        click(person, R.id.rl_background_information);
        opens(person, DoctorBackgroundActivity.class);
    }

    /** Native graphics: the legacy BitmapFactory decodes any file. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aGalleryFileThatIsNoImageIsRefusedAndAPhotoOutlivesTheScreen() throws Exception {
        // A text file named .jpg comes back as a gallery pick; decoding fails and the refusal
        // toast appears once the main looper runs the posted work.
        signIn(DOCTOR);
        ActivityController<DoctorPersonActivity> person = Robolectric.buildActivity(DoctorPersonActivity.class, new Intent()).setup();
        Intent pick = choose(person.get(), R.id.rl_item2);
        File note = new File(person.get().getCacheDir(), "note.jpg");
        Files.write(note.toPath(), "no image".getBytes(StandardCharsets.UTF_8));
        // The result is delivered for the Intent that choose started, so it arrives under that
        // request's code.
        shadowOf(person.get()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(note)));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("获取图片失败，请重试", toast());

        // The screen is recreated while the camera app is in front.
        Intent shoot = choose(person.get(), R.id.rl_item1);
        // The camera's part is played by writing a 40 by 30 JPEG to the path the app put in
        // EXTRA_OUTPUT.
        try (FileOutputStream out = new FileOutputStream(((Uri) shoot.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // After recreate the result goes straight to the new instance with null data, so the
        // upload can succeed only if the output path lasted across the recreate.
        person.recreate();
        person.get().onActivityResult(257, Activity.RESULT_OK, null);
        await(() -> global().getImageUrl().startsWith(backend().baseUrl() + "files/"));
    }

    /** Taps the avatar row and this item of its TakePhotoDialog; answers the Intent started. */
    private static Intent choose(DoctorPersonActivity person, int item) {
        // The dialog is a framework DialogFragment, found by tag on the framework fragment manager
        // rather than the support one.
        click(person, R.id.rl_chose_icon);
        ((DialogFragment) person.getFragmentManager().findFragmentByTag("takePhotoDialog")).getDialog()
                .findViewById(item).performClick();
        return nextActivity(person);
    }

    @Test
    public void basicDataIsEditedWithThePickersAndSaved() {
        // Picks the second title and location in their popups, the second department and the third
        // label, and expects those values both stored and in the user model.
        DoctorInforActivity info = infor();
        click(info, R.id.rl_title);
        popupPick(1);
        click(info, R.id.rl_location);
        popupPick(1);
        // Grid taps go through pickIn so each selection is applied before the next tap.
        pickIn(info, R.id.department_recycleView, 1);
        pickIn(info, R.id.lables_recycleView, 2);
        click(info, R.id.tv_doctor_save);
        await(info::isFinishing);
        JsonObject doctor = user("2");
        assertEquals("副主任医师", doctor.get("titleName").getAsString());
        assertEquals("2", doctor.get("titleId").getAsString());
        assertEquals("上海", doctor.get("location").getAsString());
        assertEquals("2", doctor.get("departmentId").getAsString());
        assertEquals("心血管,运动康复,高血压", doctor.get("dclabel").getAsString());
        assertEquals("康复科", global().getUserModel().departmentName);
    }

    @Test
    public void basicDataKeepsItsListsCleanAndRefusesTooManyLabelsAndATakenPhone() {
        // Saved unchanged, so the stored department and labels are exactly those loaded for the
        // doctor.
        DoctorInforActivity untouched = infor();
        click(untouched, R.id.tv_doctor_save);
        await(untouched::isFinishing);
        // Sent as "1," and "心内科," when the grids are not touched.
        assertEquals("1", user("2").get("departmentId").getAsString());
        assertEquals("心内科", user("2").get("departmentName").getAsString());
        assertEquals("心血管,运动康复", user("2").get("dclabel").getAsString());

        // infor() is not repeated: the doctor is still signed in and the base info already loaded.
        DoctorInforActivity info = start(DoctorInforActivity.class, new Intent());
        pickIn(info, R.id.lables_recycleView, 2);
        // The two stored labels plus positions 2 and 3 make four, above the limit of three, so the
        // save is refused at once with no await.
        pickIn(info, R.id.lables_recycleView, 3);
        click(info, R.id.tv_doctor_save);
        assertEquals("最多只能显示3个标签", toast());
        // Tapping position 3 again deselects it, leaving three labels, so the next refusal comes
        // from the phone already bound to another account.
        pickIn(info, R.id.lables_recycleView, 3);
        type(info, R.id.et_doctor_phone, "13800000001");
        click(info, R.id.tv_doctor_save);
        await(() -> "该手机号已被绑定".equals(toast()));
        assertFalse(info.isFinishing());
        // Positions 0 to 2 are tapped off, leaving no label, and the doctor's own phone passes, so
        // an empty label string is stored.
        for (int i = 0; i < 3; i++) {
            pickIn(info, R.id.lables_recycleView, i);
        }
        type(info, R.id.et_doctor_phone, "13900000001");
        click(info, R.id.tv_doctor_save);
        await(info::isFinishing);
        assertEquals("", user("2").get("dclabel").getAsString());
    }

    @Test
    public void basicDataDepartmentsAreTappedOffAndTheSportsTherapyStaysBesideAnother() {
        // Ids are saved in the order picked, not by grid position: position 5 then 1 gives "6,2"
        // and the names in the same order.
        DoctorInforActivity info = infor();
        // 心内科 (stored) is tapped off, then 运动治疗技术 and 康复科 are picked.
        pickIn(info, R.id.department_recycleView, 0);
        // Read after pickIn idled the looper, so the selected flag shows the tap's effect.
        assertFalse(row(info, R.id.department_recycleView, 0).findViewById(R.id.tv_name).isSelected());
        pickIn(info, R.id.department_recycleView, 5);
        pickIn(info, R.id.department_recycleView, 1);
        click(info, R.id.tv_doctor_save);
        await(info::isFinishing);
        assertEquals("6,2", user("2").get("departmentId").getAsString());
        assertEquals("运动治疗技术,康复科", user("2").get("departmentName").getAsString());
    }

    @Test
    public void theSpecialtyIsRequiredAndSaved() {
        // A blank specialty is refused by toast without closing the screen; a new text is stored
        // as accomplished and copied into the user model.
        signIn(DOCTOR);
        DoctorSpecialtyActivity specialty = start(DoctorSpecialtyActivity.class, new Intent());
        assertEquals("冠心病、高血压的诊治与运动康复", text(specialty, R.id.et_special));
        type(specialty, R.id.et_special, "");
        click(specialty, R.id.tv_btn_save);
        assertEquals("请输入擅长", toast());
        type(specialty, R.id.et_special, "心力衰竭的康复");
        click(specialty, R.id.tv_btn_save);
        await(specialty::isFinishing);
        assertEquals("心力衰竭的康复", user("2").get("accomplished").getAsString());
        assertEquals("心力衰竭的康复", global().getUserModel().accomplished);
    }

    @Test
    public void theBackgroundNeedsItsThreeFieldsAndIsSaved() {
        signIn(DOCTOR);
        DoctorBackgroundActivity background = start(DoctorBackgroundActivity.class, new Intent());
        assertEquals("北京医科大学医学博士", text(background, R.id.et_introduce));
        // The two arrays run in step: each field is blanked in turn while the others keep their
        // text, so each toast belongs to one field, and the text is put back before the next pass.
        int[] fields = {R.id.et_introduce, R.id.et_fruit, R.id.et_message};
        String[] refusals = {"请输入医学背景介绍", "请输入学术研究成果", "请输入医生寄语"};
        for (int i = 0; i < fields.length; i++) {
            String kept = text(background, fields[i]);
            type(background, fields[i], "");
            click(background, R.id.tv_btn_save);
            assertEquals(refusals[i], toast());
            type(background, fields[i], kept);
        }
        type(background, R.id.et_fruit, "心脏康复的随机对照研究");
        click(background, R.id.tv_btn_save);
        await(background::isFinishing);
        assertEquals("心脏康复的随机对照研究", user("2").get("academicResearch").getAsString());
        assertEquals("心脏康复的随机对照研究", global().getUserModel().academicResearch);
    }

    /**
     * Waits until global() holds the base info before the editor starts, so the editor opens with
     * it available.
     */
    private static DoctorInforActivity infor() {
        signIn(DOCTOR);
        await(() -> global().getBaseInfo() != null);
        return start(DoctorInforActivity.class, new Intent());
    }

    /**
     * Taps the cell's name view, not the row, and idles the main looper so the tap's posted work
     * is done before the next step.
     */
    private static void pickIn(Activity activity, int grid, int position) {
        row(activity, grid, position).findViewById(R.id.tv_name).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }


    @Test
    public void fansAreListedAndFollowedBack() {
        // Users 1 and 3 follow the doctor and the doctor follows back only 3, so two fans are
        // listed: row 0 already shows the follow status, row 1 carries the message and offers to
        // follow back.
        signIn(DOCTOR);
        follow("1", "2", "想请您看看我的病历", "2026-03-01 10:00:00");
        follow("3", "2", "", "2026-03-02 10:00:00");
        follow("2", "3", "", "2026-03-02 11:00:00");
        DoctorFansActivity fans = start(DoctorFansActivity.class, new Intent());
        await(() -> rows(fans, R.id.ptr_recycleview) == 2);
        View doctor = row(fans, R.id.ptr_recycleview, 0);
        assertTrue(shown(doctor.findViewById(R.id.tv_follow_status)));
        View patient = row(fans, R.id.ptr_recycleview, 1);
        assertEquals("想请您看看我的病历", text(patient, R.id.tv_user_desc));
        // Following back stores a follow towards the patient and the row rebinds with the status
        // shown.
        patient.findViewById(R.id.tv_follow_receive).performClick();
        await(() -> shown(row(fans, R.id.ptr_recycleview, 1).findViewById(R.id.tv_follow_status)));
        assertNotNull(backend().store().find("follows", "toUserId", "1"));

        // The row is fetched again since the list rebound after the follow.
        row(fans, R.id.ptr_recycleview, 1).findViewById(R.id.view_parent).performClick();
        opens(fans, UserInformationActivity.class);
    }

    @Test
    public void aFanGetsARemarkAndALabelAndLeadsToTheirRecords() {
        // A single fan is stored because fanRow waits for exactly one row.
        signIn(DOCTOR);
        follow("1", "2", "", "2026-03-01 10:00:00");
        UserInformationActivity info = start(UserInformationActivity.class, fanRow());
        assertEquals("13800000001", text(info, R.id.tv_phone));
        click(info, R.id.tv_tongshi);
        assertEquals("同事", text(info, R.id.tv_labes));
        // The label and remark are saved with tv_right, then a second page opened the same way
        // must load both back.
        type(info, R.id.et_memo_name, "李四的家属");
        click(info, R.id.tv_right);
        await(info::isFinishing);

        UserInformationActivity again = start(UserInformationActivity.class, fanRow());
        assertEquals("李四的家属", text(again, R.id.et_memo_name));
        assertEquals("同事", text(again, R.id.tv_labes));
        // The three record entries are checked only by their extras: the fan's userId,
        // DoctorWenJuan true and LiangBiaoSource 3.
        click(again, R.id.rl_person_case);
        Intent cases = opens(again, CaseListActivity.class);
        assertEquals("1", cases.getStringExtra("userId"));
        click(again, R.id.rl_invest_question);
        assertTrue(nextActivity(again).getBooleanExtra("DoctorWenJuan", false));
        click(again, R.id.rl_gauges);
        assertEquals(3, nextActivity(again).getIntExtra("LiangBiaoSource", 0));
    }

    @Test
    public void doctorsArePagedFilteredAndFollowedAndFriendsDeleted() {
        signIn(DOCTOR);
        // Twenty copies of doctor "3" with new ids and phones make the doctor list run past one
        // page; the doctor also follows user "4".
        for (int i = 0; i < 20; i++) {
            // deepCopy leaves the stored doctor as it was while each copy gets its own userId and
            // phone.
            JsonObject doctor = user("3").deepCopy();
            doctor.addProperty("userId", String.valueOf(100 + i));
            doctor.addProperty("phone", "1391000" + (1000 + i));
            backend().store().list("users").add(doctor);
        }
        follow("2", "4", "", "2026-03-01 10:00:00");
        DoctorFriendActivity friends = start(DoctorFriendActivity.class, new Intent());
        assertEquals(View.INVISIBLE, friends.findViewById(R.id.tv_commit).getVisibility());
        // 21 rows before the load-more row at position 20 is bound, 23 once page 2 is appended.
        View doctors = pager(friends, DoctorFragment.class, 21);
        // The load-more row asks for page 2.
        row(doctors, R.id.ptr_recycleview, 20);
        await(() -> rows(doctors, R.id.ptr_recycleview) == 23);

        // 陈医生 has no specialty; the row showed another doctor's before.
        user("5").addProperty("accomplished", "");
        // The fifth title in the popup narrows the list to one doctor.
        doctors.findViewById(R.id.tv_doctor_title).performClick();
        popupPick(4);
        await(() -> rows(doctors, R.id.ptr_recycleview) == 1);
        View row = row(doctors, R.id.ptr_recycleview, 0);
        assertEquals("陈医生", text(row, R.id.tv_doctor_name));
        assertEquals("", text(row, R.id.tv_accomplished));
        // Unfollowed at first; the tap follows and the doctor's stored fan count becomes 1.
        assertFalse(row.findViewById(R.id.iv_collection).isSelected());
        row.findViewById(R.id.iv_collection).performClick();
        await(() -> row.findViewById(R.id.iv_collection).isSelected());
        assertEquals("1", user("5").get("fansNumber").getAsString());
        // Rebound, as on a scroll, the row still shows the follow.
        ((RecyclerView) doctors.findViewById(R.id.ptr_recycleview)).getAdapter().notifyDataSetChanged();
        // row lays the list out again, so position 0 is rebound from the adapter's data.
        assertTrue(row(doctors, R.id.ptr_recycleview, 0).findViewById(R.id.iv_collection).isSelected());
        row.findViewById(R.id.view_parent).performClick();
        // The row opens the detail with the doctor's user id as docId.
        assertEquals("5", nextActivity(friends).getStringExtra("docId"));

        click(friends, R.id.tv_friend);
        // The friend tab lists two followed doctors; removing the first one's follow drops its fan
        // count back to 0 and leaves one row.
        View mine = pager(friends, FriendFragment.class, 2);
        assertEquals("陈医生", text(row(mine, R.id.ptr_recycleview, 0), R.id.tv_doctor_name));
        row(mine, R.id.ptr_recycleview, 0).findViewById(R.id.iv_collection).performClick();
        await(() -> rows(mine, R.id.ptr_recycleview) == 1);
        assertEquals("0", user("5").get("fansNumber").getAsString());
        assertEquals("赵医生", text(row(mine, R.id.ptr_recycleview, 0), R.id.tv_doctor_name));
        row(mine, R.id.ptr_recycleview, 0).findViewById(R.id.view_parent).performClick();
        opens(friends, DoctorDetailActivity.class);
    }

    /** The Intent that the first row of the fans list starts. */
    private static Intent fanRow() {
        // Waits for exactly one fan, so callers store a single follow first.
        DoctorFansActivity fans = start(DoctorFansActivity.class, new Intent());
        await(() -> rows(fans, R.id.ptr_recycleview) == 1);
        row(fans, R.id.ptr_recycleview, 0).findViewById(R.id.view_parent).performClick();
        return nextActivity(fans);
    }
}
