/*
 * Drives the doctor-listing screens through the HomeTestBase helpers. Each test signs a user in,
 * starts a screen and waits until its RecyclerView reports the expected row count. It then reads
 * row texts and clicks views to check the Intent the screen starts next. The search tests type
 * through the search helper, and the history test reads the saved history from PreferManager. The
 * follow test writes follow records straight into the backend store before starting the screen, so
 * the data exists before the list loads.
 */
package com.torsatro.mobile.home;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.main.ArticleCommentActivity;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.main.SearchActivity;
import com.torsatro.mobile.main.TreatmentActivity;
import com.torsatro.mobile.min.MyDoctorActivity;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/** main/TreatmentActivity (doctor/findHome), main/SearchActivity (doctor/findDoctorAll), min/MyDoctorActivity. */
public class DoctorListsTest extends HomeTestBase {

    @Test
    public void treatmentListsDoctorsWithTheirLatestArticle() {
        signIn("13800000001");
        TreatmentActivity treatment = start(TreatmentActivity.class, new Intent());
        RecyclerView list = treatment.findViewById(R.id.ptr_recycleview);
        // rows counts the load-more footer along with the items, so 4 is the adapter's item count
        // and need not equal the number of doctors.
        await(() -> rows(list) == 4);
        View first = row(list, 0);
        assertEquals("李医生", text(first, R.id.tv_doctor_name));
        assertEquals("冠心病患者的日常饮食", text(first, R.id.tv_knowledge_title));
        assertEquals("2026.04.04", text(first, R.id.tv_time));

        // The comment view inside the row is clicked on its own and opens ArticleCommentActivity
        // keyed by the article id "nid". A click on the whole row opens the doctor by "docId"
        // instead.
        first.findViewById(R.id.tv_comment).performClick();
        Intent comments = nextActivity(treatment);
        assertEquals(ArticleCommentActivity.class.getName(), target(comments));
        assertEquals("104", comments.getStringExtra("nid"));
        first.performClick();
        assertEquals("2", nextActivity(treatment).getStringExtra("docId"));

        // Choosing the doctor entry in the category popup relabels the category, and the search
        // button then hands that label on as the SearchType extra.
        click(treatment, R.id.tv_category);
        popup().findViewById(R.id.tv_doctor).performClick();
        assertEquals("医生", text(treatment, R.id.tv_category));
        click(treatment, R.id.tv_search);
        Intent search = nextActivity(treatment);
        assertEquals(SearchActivity.class.getName(), target(search));
        assertEquals("医生", search.getStringExtra("SearchType"));
    }

    /**
     * Sets the text and fires IME_ACTION_SEARCH on the field, so a search runs as it would from
     * the keyboard's search key, without a button.
     */
    private static void search(SearchActivity search, String value) {
        EditText field = search.findViewById(R.id.et_search);
        field.setText(value);
        field.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
    }

    @Test
    public void searchFindsDoctorsByHospitalAndKeepsTheHistory() {
        signIn("13800000001");
        // Started with SearchType set, the screen shows that category and matches the query
        // against hospitals, where the keyword finds exactly one doctor.
        SearchActivity search = start(SearchActivity.class, new Intent().putExtra("SearchType", "医院"));
        assertEquals("医院", text(search, R.id.tv_category));
        RecyclerView list = search.findViewById(R.id.recycleview);
        search(search, "华山");
        await(() -> rows(list) == 1);
        View row = row(list, 0);
        assertEquals("王医生", text(row, R.id.tv_doctor_name));
        assertEquals("擅长：运动损伤与术后康复", text(row, R.id.tv_accomplished));
        row.performClick();
        assertEquals("3", nextActivity(search).getStringExtra("docId"));
        // Searching a doctor's name in the hospital category yields no rows, yet both terms are
        // saved. The stored JSON array lists the newest term first.
        search(search, "王医生");
        await(() -> rows(list) == 0);
        assertEquals("[\"王医生\",\"华山\"]", PreferManager.getString("search_history", ""));

        // A fresh screen rebuilds its tags from the stored history. The tag at index 1 is the
        // older term, and clicking it reruns that search.
        SearchActivity again = start(SearchActivity.class, new Intent());
        ViewGroup tags = again.findViewById(R.id.flowlayout);
        assertEquals("华山", ((TextView) tags.getChildAt(1)).getText().toString());
        tags.getChildAt(1).performClick();
        RecyclerView results = again.findViewById(R.id.recycleview);
        await(() -> rows(results) == 1);

        // Clearing empties the tags at once and also the stored history, since a further new
        // screen shows no tags either.
        click(again, R.id.iv_clear);
        assertEquals(0, tags.getChildCount());
        ViewGroup cleared = start(SearchActivity.class, new Intent()).findViewById(R.id.flowlayout);
        assertEquals(0, cleared.getChildCount());
    }

    @Test
    public void searchFiltersByDepartmentAndRegion() {
        signIn("13800000001");
        // The filter popups are used below, so the test waits for the global base info before the
        // screen starts.
        await(() -> global().getBaseInfo() != null);
        SearchActivity search = start(SearchActivity.class, new Intent());
        RecyclerView list = search.findViewById(R.id.recycleview);
        search(search, "医生");
        await(() -> rows(list) == 4);
        // Picking index 2 of the area popup relabels the tab, and the same query then narrows from
        // 4 rows to 1.
        click(search, R.id.tv_area_title);
        pick((ListView) popup().findViewById(R.id.listView), 2);
        assertEquals("广州", text(search, R.id.tv_area_title));
        search(search, "医生");
        await(() -> rows(list) == 1);
        assertEquals("赵医生", text(row(list, 0), R.id.tv_doctor_name));
        // A department picked from the title popup, combined with the chosen region, leaves no
        // match.
        click(search, R.id.tv_doctor_title);
        pick((ListView) popup().findViewById(R.id.listView), 0);
        search(search, "医生");
        await(() -> rows(list) == 0);
    }

    @Test
    public void myDoctorsListsTheFollowedDoctors() {
        signIn("13800000001");
        // User 1 follows 3 and 2, and 2 follows 1 back. The first listed doctor is therefore a
        // mutual follow, and the other is only followed.
        follow("1", "3");
        follow("1", "2");
        follow("2", "1");
        MyDoctorActivity mine = start(MyDoctorActivity.class, new Intent());
        RecyclerView list = mine.findViewById(R.id.ptr_recycleview);
        await(() -> rows(list) == 2);
        assertEquals("互相关注", text(row(list, 0), R.id.tv_follow_status));
        View second = row(list, 1);
        assertEquals("王医生", text(second, R.id.tv_doctor_name));
        assertEquals("已关注", text(second, R.id.tv_follow_status));
        second.performClick();
        Intent detail = nextActivity(mine);
        assertEquals(DoctorDetailActivity.class.getName(), target(detail));
        assertEquals("3", detail.getStringExtra("docId"));
    }
}
