/*
 * Lists health cases by name and birth date; tapping a row opens HealthCaseDetailActivity for that
 * case's id. The isFromMin flag, fixed at construction, controls whether each row shows its delete
 * icon.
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

public class HealthCaseAdapter extends MultiRecyclerAdapter<HealthCase, HealthCaseAdapter.ViewHolder> {

    /**
     * Set once in the constructor; true shows the delete icon on every row, false hides it on
     * every row.
     */
    private boolean isFromMin;

    public HealthCaseAdapter(Context context, List<HealthCase> list, boolean isFromMin) {
        super(context, list);
        this.isFromMin = isFromMin;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_health_case_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        // Declared final so the click listener below can capture it.
        final HealthCase healthCase = list.get(position);
        viewHolder.tv_name.setText(healthCase.name);
        viewHolder.tv_birth.setText(healthCase.birth);
        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(jzContext, HealthCaseDetailActivity.class);
                // The detail screen receives the case through the caseId extra, the same key
                // ChoseRecordAdapter uses.
                intent.putExtra("caseId", healthCase.id);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });

        // Set on every bind rather than once, so recycled rows always match the flag.
        viewHolder.iv_delete.setVisibility(isFromMin ? View.VISIBLE : View.GONE);
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Deleting is not handled here
            }
        });
    }


    public class ViewHolder extends BaseViewHoder {
        RelativeLayout view_parent = $(R.id.view_parent);
        TextView tv_name = $(R.id.tv_name);
        TextView tv_birth = $(R.id.tv_birth);
        ImageView iv_delete = $(R.id.iv_delete);


        public ViewHolder(View itemView) {
            super(itemView);

        }
    }
}
