/*
 * Lists health cases for picking one, each row showing name, birth date, a check icon and a delete
 * icon. getHolder inflates the row layout and fillData binds the case at a position with three
 * click handlers: the row opens the case detail screen, the check icon makes that case the only
 * selected one and tells the listener, and the delete icon just hands the case to the listener.
 * Selection lives in each HealthCase's isSelected flag inside the shared list, so every redraw
 * reads it from there.
 */
package com.torsatro.mobile.min.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.HealthCaseDetailActivity;
import com.torsatro.mobile.doctor.model.HealthCase;
import com.torsatro.mobile.utils.AnimUtils;

import java.util.List;

public class ChoseRecordAdapter extends MultiRecyclerAdapter<HealthCase, ChoseRecordAdapter.ViewHolder> {

    /**
     * Receives check and delete taps; fillData calls it with no null check, so it must be
     * non-null.
     */
    private ChoseRecordListener choseRecordListener;

    public ChoseRecordAdapter(Context context, List<HealthCase> list, ChoseRecordListener choseRecordListener) {
        super(context, list);
        this.choseRecordListener = choseRecordListener;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_chose_record_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, final int position) {
        final HealthCase model = list.get(position);
        viewHolder.tv_name.setText(model.name);
        viewHolder.tv_birth.setText(model.birth);
        // Reset from the flag on every bind, so a recycled row never keeps another case's
        // checkmark.
        viewHolder.iv_check.setSelected(model.isSelected);
        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(jzContext, HealthCaseDetailActivity.class);
                intent.putExtra("caseId", model.id);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });

        viewHolder.iv_check.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Compares by reference, so only the tapped instance ends up selected: with B
                // checked in [A, B, C], tapping C clears A and B, calls checkRecord(C) once, then
                // sets C. During that callback C's flag is still false.
                for (HealthCase healthCase : list) {
                        if (healthCase==model){
                            choseRecordListener.checkRecord(model);
                        }
                    healthCase.isSelected = healthCase == model;
                }
                // Redraws every row because the previously checked row may be anywhere in the
                // list.
                notifyDataSetChanged();
            }
        });

        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                choseRecordListener.deleteRecord(model);
            }
        });
    }

    public interface ChoseRecordListener {
        void checkRecord(HealthCase model);

        void deleteRecord(HealthCase model);
    }


    public class ViewHolder extends BaseViewHoder {
        RelativeLayout view_parent = $(R.id.view_parent);
        TextView tv_name = $(R.id.tv_name);
        TextView tv_birth = $(R.id.tv_birth);
        ImageView iv_check = $(R.id.iv_check);
        ImageView iv_delete = $(R.id.iv_delete);


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
