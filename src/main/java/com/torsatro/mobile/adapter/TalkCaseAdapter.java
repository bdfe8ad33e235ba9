/*
 * Binds consultation discussion entries to read-only rows. Each row shows the poster's avatar
 * (with a default face), the doctor name, the creation date formatted as yyyy年MM月dd日, and the
 * message body. No click listener is set, so rows only display data.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.model.TalkCase;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.TimeUtils;

import java.util.List;

/**
 * @描述:会诊讨论的适配器
 */

public class TalkCaseAdapter extends MultiRecyclerAdapter<TalkCase, TalkCaseAdapter.ConsultationViewHolder> {

    public TalkCaseAdapter(Context context, List<TalkCase> list) {
        super(context, list);
    }

    @Override
    public ConsultationViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ConsultationViewHolder(inflater.inflate(R.layout.act_talk_case_item, parent, false));
    }

    @Override
    public void fillData(ConsultationViewHolder holder, int position) {
        // Every view is written on each bind, so a recycled holder keeps nothing from the row it
        // showed before.
        TalkCase talkCase = list.get(position);
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, holder.iv_icon, talkCase.imgUrl, R.drawable.user_face_default);
        holder.tv_name.setText(talkCase.docName);
        holder.tv_date.setText(TimeUtils.getDataStrByServer(talkCase.createTime, "yyyy年MM月dd日"));
        holder.tv_content.setText(talkCase.context);
    }

    public class ConsultationViewHolder extends BaseViewHoder {
        ImageView iv_icon = $(R.id.iv_icon);
        TextView tv_name = $(R.id.tv_name);
        TextView tv_date = $(R.id.tv_date);
        TextView tv_content = $(R.id.tv_content);

        public ConsultationViewHolder(View itemView) {
            super(itemView);
        }
    }

}
