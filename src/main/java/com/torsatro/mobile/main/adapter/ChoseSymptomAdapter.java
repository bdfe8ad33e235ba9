/*
 * Lists chosen symptoms by name, each with a delete icon. Taps are only reported: the text goes to
 * clickSymptom and the icon to deleteSymptom. The adapter itself never changes its list, so the
 * listener must update the data and refresh.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.model.CommonSymptom;

import java.util.List;

/**
 * <p>Title: ChoseSymptomAdapter
 * <p>Description: choseSymptomAdapter
 */

public class ChoseSymptomAdapter extends MultiRecyclerAdapter<CommonSymptom, ChoseSymptomAdapter.ViewHolder> {

    /**
     * Receives both kinds of tap and must be non-null before any row is tapped.
     */
    private DeleteSymptomListener deleteSymptomListener;

    public ChoseSymptomAdapter(Context context, List<CommonSymptom> list, DeleteSymptomListener deleteSymptomListener) {
        super(context, list);
        this.deleteSymptomListener = deleteSymptomListener;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_chose_symptom_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final CommonSymptom commonSymptom = list.get(position);
        viewHolder.tv_symptom.setText(commonSymptom.sname);
        // Both listeners are set on every bind, replacing the ones left by the row's previous
        // item, so the captured symptom matches the current position.
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSymptomListener.deleteSymptom(commonSymptom);
            }
        });
        viewHolder.tv_symptom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                deleteSymptomListener.clickSymptom(commonSymptom);
            }
        });
    }

    public interface DeleteSymptomListener {
        void clickSymptom(CommonSymptom commonSymptom);
        void deleteSymptom(CommonSymptom commonSymptom);
    }

    public class ViewHolder extends BaseViewHoder {
        TextView tv_symptom = $(R.id.tv_symptom);
        ImageView iv_delete = $(R.id.iv_delete);


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
