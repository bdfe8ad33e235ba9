/*
 * Shows NewsModel.JingPinKe courses as rows with a cover image, title, user and start time, and
 * opens ExcellentClassActivity for the tapped course. Each bind sets every view and the click
 * listener again, because recycled holders still carry the state of an earlier row.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.ExcellentClassActivity;
import com.torsatro.mobile.main.model.NewsModel;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.ImageLoader;

import java.util.List;

public class ExcellentClassAdapter extends MultiRecyclerAdapter<NewsModel.JingPinKe, ExcellentClassAdapter.ViewHolder> {
    public ExcellentClassAdapter(Context ctx, List<NewsModel.JingPinKe> lst) {
        super(ctx, lst);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_jingpinke_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final NewsModel.JingPinKe jingPinKe = list.get(position);
        // Loads the cover without animation and passes img_default as the default image.
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, viewHolder.iv_class_image, jingPinKe.classUrl, R.drawable.img_default);
        viewHolder.tv_class_title.setText(jingPinKe.className);
        viewHolder.tv_class_user.setText(jingPinKe.adaptUser);
        viewHolder.tv_class_time.setText(jingPinKe.startTime);


        // The whole row is the tap target; the course's sid goes out as classId, with className
        // alongside it, and jingPinKe is captured per bind so a recycled row opens the course it
        // currently shows.
        viewHolder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(jzContext, ExcellentClassActivity.class);
                intent.putExtra("classId", jingPinKe.sid);
                intent.putExtra("className", jingPinKe.className);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });

        // The divider shows only between rows: with 3 courses, positions 0 and 1 show it and
        // position 2 hides it. Both branches are needed because holders are reused.
        if (position == list.size() - 1) {
            viewHolder.view_line.setVisibility(View.GONE);
        } else {
            viewHolder.view_line.setVisibility(View.VISIBLE);
        }

    }

    public class ViewHolder extends BaseViewHoder {
        LinearLayout ll_parent = $(R.id.ll_parent);
        ImageView iv_class_image = $(R.id.iv_class_image);
        TextView tv_class_title = $(R.id.tv_class_title);
        TextView tv_class_user = $(R.id.tv_class_user);
        TextView tv_class_time = $(R.id.tv_class_time);
        View view_line = $(R.id.view_line);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
