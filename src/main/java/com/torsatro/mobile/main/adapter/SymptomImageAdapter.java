/*
 * Binds symptom photo slots. A slot with an empty path shows the upload placeholder and hides its
 * close button. A slot with a path loads that image and shows the close button. Tapping an empty
 * slot asks the ClickImageListener to add a photo, and tapping close asks it to delete that slot's
 * SymptomImage. The adapter never changes its list itself, so the listener must update the list
 * and refresh the adapter.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.model.SymptomImage;
import com.torsatro.mobile.utils.ImageLoader;

import java.util.List;

/**
 * 症状图片
 */
public class SymptomImageAdapter extends MultiRecyclerAdapter<SymptomImage, SymptomImageAdapter.ViewHolder> {

    public SymptomImageAdapter(Context context, List<SymptomImage> list, ClickImageListener clickImageListener) {
        super(context, list);
        this.clickImageListener = clickImageListener;
    }

    /**
     * Supplied in the constructor and called directly from both click handlers, so it must be
     * non-null.
     */
    private ClickImageListener clickImageListener;

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_symptom_image_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final SymptomImage symptomImage = list.get(position);
        viewHolder.tv_name.setText(symptomImage.name);
        // An empty or null path marks a slot with no photo yet, so the close button is hidden and
        // only the placeholder is shown.
        if (TextUtils.isEmpty(symptomImage.path)) {
            viewHolder.iv_icon.setImageResource(R.drawable.upload_photos);
            viewHolder.iv_close.setVisibility(View.GONE);
        } else {
            viewHolder.iv_close.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, viewHolder.iv_icon, symptomImage.path,
                    R.drawable.upload_photos);
        }

        viewHolder.iv_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps on a slot that already has a photo do nothing. Only empty slots ask for a
                // new image.
                if(TextUtils.isEmpty(symptomImage.path)) {
                    clickImageListener.clickImage();
                }

            }
        });
        viewHolder.iv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The model object itself is passed, so the listener can find and remove it from
                // the list it shares with this adapter.
                clickImageListener.deleteImage(symptomImage);

            }
        });
    }


    public class ViewHolder extends BaseViewHoder {
        ImageView iv_icon = $(R.id.iv_icon);
        TextView tv_name = $(R.id.tv_name);
        ImageView iv_close = $(R.id.iv_close);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    public interface ClickImageListener {
        public void clickImage();

        void deleteImage(SymptomImage symptomImage);
    }

}
