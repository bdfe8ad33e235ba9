/*
 * Shows encyclopedia entries from the inherited list as rows with a title and description. Tapping
 * a row opens WebViewActivity with that entry's title and URL, using the left-slide transition.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.model.Wikit;
import com.torsatro.mobile.main.WebViewActivity;
import com.torsatro.mobile.utils.AnimUtils;

import java.util.List;

/**
 * 百科adapter
 **/
public class WikitAdapter extends MultiRecyclerAdapter<Wikit, WikitAdapter.ViewHolder> {

    public WikitAdapter(Context context, List<Wikit> list) {
        super(context, list);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_wikit_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        // Captured as final so the click listener below opens the entry bound to this row, not
        // whatever the recycled holder shows later.
        final Wikit wikit = list.get(position);
        viewHolder.tv_title.setText(wikit.lemmaTitle);
        viewHolder.tv_desc.setText(wikit.lemmaDesc);
        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // WebViewActivity reads the "title" and "url" extras set here.
                Intent intent = new Intent(jzContext, WebViewActivity.class);
                intent.putExtra("title", wikit.lemmaTitle);
                intent.putExtra("url", wikit.lemmaUrl);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        LinearLayout view_parent = $(R.id.view_parent);
        TextView tv_title = $(R.id.tv_title);
        TextView tv_desc = $(R.id.tv_desc);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
