/*
 * Shared fixtures for the doctor-side Robolectric tests. They seed the fake backend's store with a
 * health record, cases and follows, drive the patient's screens to create consultations, and read
 * RecyclerView rows after forcing a layout. submit leaves the doctor signed in, so tests that need
 * consultations call it before opening any doctor screen. The row helpers rely on the list being
 * laid out, and rows relies on the list's adapter being a MultiRecyclerAdapter.
 */
package com.torsatro.mobile.doctor;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.main.SymptomDescActivity;
import com.torsatro.mobile.main.model.CommonSymptom;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Helpers of the doctor tests: the patient's consultations, list rows, fragments. */
abstract class DoctorTestBase extends AppTest {
    /**
     * Sign-in phone of the test doctor; MineTest checks this account's edits on the stored user
     * "2".
     */
    static final String DOCTOR = "13900000001";

    /**
     * The test patient sends a consultation about 头痛 to doctor 2 for each part (头痛的部位) from
     * SymptomDescActivity; then the test doctor signs in. Answers the stored cases.
     */
    static List<JsonObject> submit(String... parts) {
        // The patient signs in first so the consultations are sent from that account, and the
        // record is stored before any screen starts so the patientId extra points at an existing
        // record.
        signIn("13800000001");
        JsonObject record = JsonParser.parseString("{id:'90',userId:'1',name:'李四',sex:2,birth:'1990-05-12'}").getAsJsonObject();
        backend().store().list("healthRecords").add(record);
        List<JsonObject> sent = new ArrayList<>();
        for (String part : parts) {
            // One screen per part: the part goes in as the answer to question "102", so each
            // argument yields its own case, in argument order.
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), SymptomDescActivity.class)
                    .putExtra("symptomQuestion", "[{\"id\":\"101\",\"v\":\"1-7天\"},{\"id\":\"102\",\"v\":\"" + part + "\"}]")
                    .putExtra("doctorId", "2").putExtra("patientId", record.get("id").getAsString())
                    .putExtra("CommonSymptom", new CommonSymptom("恶心,呕吐", "1", 0, "头痛")).putExtra("bansui", "恶心");
            SymptomDescActivity desc = start(SymptomDescActivity.class, intent);
            type(desc, R.id.et_symptom_description, "头痛三天，" + part);
            click(desc, R.id.tv_save);
            // The screen finishing is taken as the sign that the save went through; only then is
            // the last entry of "cases" read.
            await(desc::isFinishing);
            List<JsonObject> cases = backend().store().list("cases");
            // The newest entry is the case just sent, so with two parts sent holds two cases in
            // the order given.
            sent.add(cases.get(cases.size() - 1));
        }
        // The doctor signs in last, so callers begin on the doctor's side with the cases already
        // stored.
        signIn(DOCTOR);
        return sent;
    }

    /** The case as the doctor's lists hand it on (DoctorHome.Group under "Consultation"). */
    static Intent consultation(JsonObject stored) {
        // Gson maps the stored JSON onto DoctorHome.Group by field name and drops fields the class
        // lacks.
        return new Intent().putExtra("Consultation", new Gson().fromJson(stored, DoctorHome.Group.class));
    }

    /** The Intent that the activity started last, checked to open this screen. */
    static Intent opens(Activity activity, Class<?> screen) {
        Intent intent = nextActivity(activity);
        // Compares class names, so the start of any other screen fails here.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Measures and lays out at a fixed 1080 by 8000 px so the RecyclerView binds view holders; a
     * list never laid out has no holder for findViewHolderForAdapterPosition to find.
     */
    static View row(View root, int listId, int position) {
        RecyclerView list = root.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 8000);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Same lookup from the activity's decor view, for lists placed directly in the activity.
     */
    static View row(Activity activity, int listId, int position) {
        return row(activity.getWindow().getDecorView(), listId, position);
    }

    /**
     * The adapter must be a MultiRecyclerAdapter or the cast fails; when it reports noData the
     * answer is 0 whatever getItemCount says.
     */
    static int rows(View root, int listId) {
        MultiRecyclerAdapter<?, ?> adapter = (MultiRecyclerAdapter<?, ?>) ((RecyclerView) root.findViewById(listId)).getAdapter();
        return adapter.noData() ? 0 : adapter.getItemCount();
    }

    static int rows(Activity activity, int listId) {
        return rows(activity.getWindow().getDecorView(), listId);
    }

    /** The view of the pager's fragment of this type, once its list shows this many rows. */
    static View pager(FragmentActivity activity, Class<? extends Fragment> type, int count) {
        View pager = activity.findViewById(R.id.viewPager);
        // The pager is measured and laid out on every poll so the ViewPager populates its pages;
        // the wait ends once the fragment exists, has a view and its list shows exactly count
        // rows.
        await(() -> {
            pager.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            pager.layout(0, 0, 1080, 1920);
            Fragment fragment = fragment(activity, type);
            return fragment != null && fragment.getView() != null && rows(fragment.getView(), R.id.ptr_recycleview) == count;
        });
        // Looked up again because the lambda cannot hand its local fragment back out.
        return fragment(activity, type).getView();
    }

    /** Picks the row of the popup list shown last (doctor_register_popwindow). */
    static void popupPick(int position) {
        // Reads the latest popup Robolectric recorded, so it must follow the click that opened
        // that popup.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.listView);
        // The row view is built from the adapter instead of taken from the list, so the click
        // works on a ListView never laid out; position also serves as the id.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    /** A follow as doctor/followDoctor stores it. */
    static void follow(String from, String to, String context, String time) {
        // Writes the follow straight into the store, bypassing the app: from is the follower, to
        // the followed user.
        JsonObject follow = new JsonObject();
        follow.addProperty("id", backend().store().nextId());
        follow.addProperty("forUserId", from);
        follow.addProperty("toUserId", to);
        follow.addProperty("context", context);
        follow.addProperty("createTime", time);
        backend().store().list("follows").add(follow);
    }

    /**
     * Clicks the first ClickableSpan; the text must be Spanned and hold at least one, or the cast
     * or index fails.
     */
    static void tapLink(TextView text) {
        ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class)[0].onClick(text);
    }

    /**
     * The stored user looked up by id, such as "2" for the test doctor.
     */
    static JsonObject user(String id) {
        return backend().store().user(id);
    }
}
