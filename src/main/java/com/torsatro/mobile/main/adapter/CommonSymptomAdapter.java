/*
 * Lists common symptoms by name, using the same row layout as BanSuiSymptomAdapter, and hands a
 * tapped symptom to the listener.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.model.CommonSymptom;

import java.util.List;

/**
 * <p>Title: CommonSymptomAdapter
 * <p>Description: CommonSymptomAdapter
 */

public class CommonSymptomAdapter extends MultiRecyclerAdapter<CommonSymptom, CommonSymptomAdapter.ViewHolder> {

    /**
     * Must be non-null; it is called directly on each tap.
     */
    private ChoseSymptomListener choseSymptomListener;

    public CommonSymptomAdapter(Context context, List<CommonSymptom> list, ChoseSymptomListener choseSymptomListener) {
        super(context, list);
        this.choseSymptomListener = choseSymptomListener;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_common_symptom_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final CommonSymptom commonSymptom = list.get(position);
        viewHolder.tv_symptom.setText(commonSymptom.sname);
        // Unlike BanSuiSymptomAdapter, the tapped item stays in the list, and any change to the
        // data is left to the listener. Each bind replaces the row's click listener, so the
        // captured symptom always matches the item now at that position.
        viewHolder.tv_symptom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseSymptomListener.choseSymptom(commonSymptom);
            }
        });
    }

    public interface ChoseSymptomListener {
        void choseSymptom(CommonSymptom commonSymptom);
    }

    public class ViewHolder extends BaseViewHoder {
        TextView tv_symptom = $(R.id.tv_symptom);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
