/*
 * Footer for a paged list with three child views: loading, tap to reload, and no more data. Each
 * to* method shows one of them and hides the other two. toReload also stores the listener that a
 * tap on the reload view calls. A tap switches to loading first and then runs the listener 200 ms
 * later through a Handler on the thread handling the click.
 */
package com.torsatro.mobile.custom;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.torsatro.mobile.R;
import com.torsatro.mobile.interfaces.OnLoadMoreListener;

public class MoreView extends FrameLayout {
    private View view_loading;
    private View view_reload;
    private View view_no_more;
    private OnLoadMoreListener listener;
    private FrameLayout contentView;

    public MoreView(Context context) {
        super(context);
        initData();
    }

    private void initData() {
        contentView = (FrameLayout) LayoutInflater.from(getContext()).inflate(R.layout.ptr_load_more, this);
        view_loading = contentView.findViewById(R.id.view_loading);
        view_reload = contentView.findViewById(R.id.view_reload);
        view_no_more = contentView.findViewById(R.id.view_no_more);
        view_reload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Until toReload has supplied a listener, taps on the reload view do nothing.
                if (listener != null) {
                    toLoading();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            listener.onLoadMore();
                        }
                    }, 200);
                }
            }
        });
    }


    public void toReload(OnLoadMoreListener mOnLoadMoreListener) {
        listener = mOnLoadMoreListener;
        view_loading.setVisibility(View.GONE);
        view_no_more.setVisibility(View.GONE);
        view_reload.setVisibility(View.VISIBLE);
    }

    public void toLoading() {
        view_reload.setVisibility(View.GONE);
        view_no_more.setVisibility(View.GONE);
        view_loading.setVisibility(View.VISIBLE);
    }

    public void toNoMore() {
        view_loading.setVisibility(View.GONE);
        view_reload.setVisibility(View.GONE);
        view_no_more.setVisibility(View.VISIBLE);
    }

    public void setNoMoreView(View noMoreView) {
        // The replacement takes the old view's place in the frame at full width and wrapped
        // height, and stays hidden until toNoMore is called.
        contentView.removeView(view_no_more);
        view_no_more = noMoreView;
        contentView.addView(view_no_more, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        view_no_more.setVisibility(View.GONE);
    }
}
