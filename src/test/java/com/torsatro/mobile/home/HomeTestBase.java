package com.torsatro.mobile.home;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.torsatro.mobile.AppTest;
import com.torsatro.mobile.base.MultiRecyclerAdapter;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import static org.robolectric.Shadows.shadowOf;

/** Helpers of the home tests: rows of lists, fragments of the tab screens, follows. */
abstract class HomeTestBase extends AppTest {

    /** Lays the view out at full length, as if scrolled through. */
    static <V extends View> V layout(V view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    /** The row at the adapter position, laid out. */
    static View row(RecyclerView list, int position) {
        return layout(list).findViewHolderForAdapterPosition(position).itemView;
    }

    /** The rows shown (with the load-more footer if any); 0 for the empty view. */
    static int rows(RecyclerView list) {
        MultiRecyclerAdapter<?, ?> adapter = (MultiRecyclerAdapter<?, ?>) list.getAdapter();
        return adapter.noData() ? 0 : adapter.getItemCount();
    }

    /** The content of the popup window shown last. */
    static View popup() {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
    }

    static void pick(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    static String target(Intent intent) {
        return intent.getComponent().getClassName();
    }

    /** Makes the audio file of the data file playable for the player. */
    static void audio(String media) {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(backend().baseUrl() + "files/" + media),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** A follow as doctor/followDoctor stores it. */
    static void follow(String from, String to) {
        JsonObject follow = new JsonObject();
        follow.addProperty("id", backend().store().nextId());
        follow.addProperty("forUserId", from);
        follow.addProperty("toUserId", to);
        follow.addProperty("context", "");
        follow.addProperty("createTime", "2026-03-01 10:00:00");
        backend().store().list("follows").add(follow);
    }
}
