package com.torsatro.mobile.home;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.google.gson.JsonObject;
import com.torsatro.mobile.AppTest;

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

    static boolean shown(View view) {
        return view.getVisibility() == View.VISIBLE;
    }

    static int rows(RecyclerView list) {
        return list.getAdapter().getItemCount();
    }

    @SuppressWarnings("unchecked")
    static <F extends Fragment> F fragment(FragmentActivity activity, Class<F> type) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return (F) fragment;
            }
        }
        return null;
    }

    static String target(Intent intent) {
        return intent.getComponent().getClassName();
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
