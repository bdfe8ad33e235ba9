/*
 * Shows a list of image path strings, one per row. getHolder inflates the row layout, and fillData
 * loads the path at that position into the row's image view without an animation.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.utils.ImageLoader;

import java.util.List;

/**
 * CaseDataAdapter
 */
public class CaseDataAdapter extends MultiRecyclerAdapter<String, CaseDataAdapter.ConsultationViewHolder> {

    public CaseDataAdapter(Context context, List<String> list) {
        super(context, list);
    }

    @Override
    public ConsultationViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ConsultationViewHolder(inflater.inflate(R.layout.act_case_data_item, parent, false));
    }

    @Override
    public void fillData(ConsultationViewHolder viewHolder, int position) {
        final String path = list.get(position);

        // The string is passed unchanged to ImageLoader.
        ImageLoader.getInstance().loadDontAnimateImage(jzContext, viewHolder.iv_data, path);
    }

    /**
     * Holds the row's single image view, looked up by id once when the holder is created.
     */
    public class ConsultationViewHolder extends BaseViewHoder {

        ImageView iv_data;

        public ConsultationViewHolder(View itemView) {
            super(itemView);

            iv_data = $(R.id.iv_data);
        }
    }
}
