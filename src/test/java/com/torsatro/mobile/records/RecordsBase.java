package com.torsatro.mobile.records;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.R;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.AddRecordActivity;
import com.torsatro.mobile.main.SymptomDescActivity;
import com.torsatro.mobile.main.model.CommonSymptom;

import java.io.IOException;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the records tests: list rows, dialogs, and the records and cases that a patient adds. */
abstract class RecordsBase extends AppTest {
    static final CommonSymptom HEADACHE = new CommonSymptom("恶心,呕吐,头晕,发热,视物模糊", "1", 0, "头痛");
    static final String HEADACHE_ANSWERS = "[{\"id\":\"101\",\"v\":\"1-7天\"},{\"id\":\"102\",\"v\":\"前额\"}]";

    /** The row at the position of the activity's RecyclerView, laid out. */
    static View row(Activity activity, int listId, int position) {
        RecyclerView list = activity.findViewById(listId);
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(6000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 6000);
        return list.getLayoutManager().findViewByPosition(position);
    }

    /** The data rows of the activity's list (an empty MultiRecyclerAdapter shows one placeholder row). */
    static int rows(Activity activity, int listId) {
        MultiRecyclerAdapter<?, ?> adapter = (MultiRecyclerAdapter<?, ?>) ((RecyclerView) activity.findViewById(listId)).getAdapter();
        return adapter.isEmpty() ? 0 : adapter.getItemCount();
    }

    /** Types each (id, text) pair into the activity. */
    static void fill(Activity activity, Object... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            type(activity, (Integer) pairs[i], (String) pairs[i + 1]);
        }
    }

    /** The class name of the activity that the activity started last. */
    static String next(Activity activity) {
        return nextActivity(activity).getComponent().getClassName();
    }

    /** The dialog of the (framework) DialogFragment shown under the tag. */
    static Dialog dialog(Activity activity, String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((DialogFragment) activity.getFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /** Picks the row of the last popup's list (lv_hospital). */
    static void popupPick(int position) {
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.lv_hospital);
        list.performItemClick(null, position, position);
    }

    static List<JsonObject> stored(String collection) {
        return backend().store().list(collection);
    }

    /** The Intent of CommonSymptomActivity's next step, for doctor 2 and the record added first. */
    static Intent symptomIntent(Class<?> screen, CommonSymptom symptom, String answers, String bansui) {
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("symptomQuestion", answers)
                .putExtra("doctorId", "2").putExtra("patientId", stored("healthRecords").get(0).get("id").getAsString())
                .putExtra("CommonSymptom", symptom).putExtra("bansui", bansui);
    }

    /** Sends a consultation about 头痛 from SymptomDescActivity; answers the stored case. */
    static JsonObject submitCase(String illness, boolean withImage) throws IOException {
        SymptomDescActivity desc = start(SymptomDescActivity.class,
                symptomIntent(SymptomDescActivity.class, HEADACHE, HEADACHE_ANSWERS, "恶心"));
        if (withImage) {
            row(desc, R.id.recyclerView, 0).findViewById(R.id.iv_icon).performClick();
            dialog(desc, "symptonImageDialog").findViewById(R.id.tv_item_3).performClick();
            takePhoto(desc, true);
            await(() -> rows(desc, R.id.recyclerView) == 2);
        }
        type(desc, R.id.et_symptom_description, illness);
        click(desc, R.id.tv_save);
        await(desc::isFinishing);
        List<JsonObject> cases = stored("cases");
        return cases.get(cases.size() - 1);
    }

    /** Adds a patient record through AddRecordActivity, as from ChoseRecordActivity (female, 父母). */
    static void addRecord(String name) {
        AddRecordActivity add = fillRecord(name, "13800000002");
        await(add::isFinishing);
    }

    /** Fills AddRecordActivity and submits it. */
    static AddRecordActivity fillRecord(String name, String phone) {
        await(() -> global().getBaseInfo() != null);
        AddRecordActivity add = start(AddRecordActivity.class, new Intent());
        type(add, R.id.et_name, name);
        click(add, R.id.tv_woman_sex);
        click(add, R.id.rl_chose_age);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        date.updateDate(1990, 4, 12);
        date.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        fill(add, R.id.et_city_name, "北京", R.id.et_weight, "60", R.id.et_height, "165",
                R.id.et_pressure_min, "80", R.id.et_pressure_max, "120", R.id.et_phone, phone);
        click(add, R.id.rl_chose_relation);
        popupPick(1);
        click(add, R.id.tv_comit_medical);
        return add;
    }
}
