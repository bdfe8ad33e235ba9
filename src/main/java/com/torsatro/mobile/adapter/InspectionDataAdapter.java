/*
 * Shows inspection images from Readillness.DiseaseList entries as rows, each with a picture and
 * the entry's type as its name. Tapping a row opens PicturesBrowserActivity with that entry's url
 * under imagePath. Binding reads list, inflater and jzContext from the MultiRecyclerAdapter base.
 */
package com.torsatro.mobile.adapter;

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
import com.torsatro.mobile.doctor.PicturesBrowserActivity;
import com.torsatro.mobile.doctor.model.Readillness;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.ImageLoader;

import java.util.List;

public class InspectionDataAdapter extends MultiRecyclerAdapter<Readillness.DiseaseList, InspectionDataAdapter.ViewHolder> {

    public InspectionDataAdapter(Context context, List<Readillness.DiseaseList> pictures) {
        super(context, pictures);
    }

    public class ViewHolder extends BaseViewHoder {
        LinearLayout view_parent;
        ImageView iv_image;
        TextView tv_name;

        public ViewHolder(View itemView) {
            super(itemView);
            view_parent = $(R.id.view_parent);
            iv_image = $(R.id.iv_image);
            tv_name = $(R.id.tv_name);
        }
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_inspection_data_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder holder, int postion) {
        final Readillness.DiseaseList diseases = list.get(postion);
        holder.tv_name.setText(diseases.type);
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, holder.iv_image,diseases.url,R.drawable.upload_photos);
        // A new listener is set on every bind, so a recycled row opens the image of its current
        // entry, captured here in the final diseases.
        holder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, PicturesBrowserActivity.class);
                // Only the url string is passed, not the entry, so the browser receives just this
                // one image path.
                intent.putExtra("imagePath",diseases.url);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }
}
