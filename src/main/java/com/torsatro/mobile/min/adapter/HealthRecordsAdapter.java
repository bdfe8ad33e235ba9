/*
 * Lists health records with case name, age, sex and record type, and delegates both row taps and
 * delete taps to a HealthRecordInterface instead of acting itself. The isFromDoctor flag given at
 * construction hides the delete icon on every row when true.
 */
package com.torsatro.mobile.min.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.min.model.HealthRecords;

import java.util.List;

public class HealthRecordsAdapter extends MultiRecyclerAdapter<HealthRecords, HealthRecordsAdapter.RecordViewHolder> {
    private HealthRecordInterface healthRecordInterface;
    private boolean isFromDoctor;

    public HealthRecordsAdapter(Context context, List<HealthRecords> list, boolean isFromDoctor, HealthRecordInterface healthRecordInterface) {
        super(context, list);
        this.healthRecordInterface = healthRecordInterface;
        this.isFromDoctor=isFromDoctor;
    }

    @Override
    public RecordViewHolder getHolder(ViewGroup parent, int viewType) {
        return new RecordViewHolder(inflater.inflate(R.layout.act_health_records_item, parent, false));
    }

    @Override
    public void fillData(RecordViewHolder viewHolder, int position) {
        final HealthRecords healthRecords = list.get(position);
        viewHolder.tv_case_name.setText(healthRecords.caseName);
        // The age gets the years suffix, so 45 shows as 45岁.
        viewHolder.tv_age.setText(healthRecords.age + "岁");
        // Only sex code 2 shows female; any other value, including 0, shows male.
        viewHolder.tv_sex.setText(2 == healthRecords.sex ? "女" : "男");
        // Type 1 shows the ordinary record label; every other type shows the sports rehabilitation
        // label.
        viewHolder.tv_record.setText(1 == healthRecords.type ? "普通病历" : "运动康复病历");
        // Hidden when isFromDoctor is true and visible otherwise, set again on each bind for
        // recycled rows.
        viewHolder.iv_delete.setVisibility(isFromDoctor? View.GONE:View.VISIBLE);
        viewHolder.rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                healthRecordInterface.healthRecordDetail(healthRecords);
            }
        });
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                healthRecordInterface.deleteHealthRecord(healthRecords);
            }
        });
    }

    class RecordViewHolder extends BaseViewHoder {
        RelativeLayout rl_parent = $(R.id.rl_parent);
        TextView tv_case_name = $(R.id.tv_case_name);
        TextView tv_age = $(R.id.tv_age);
        TextView tv_sex = $(R.id.tv_sex);
        TextView tv_record = $(R.id.tv_record);
        ImageView iv_delete = $(R.id.iv_delete);


        public RecordViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Implemented by the hosting screen: healthRecordDetail handles row taps and
     * deleteHealthRecord handles delete taps, each receiving the bound record.
     */
    public interface HealthRecordInterface {
        void healthRecordDetail(HealthRecords healthRecords);

        void deleteHealthRecord(HealthRecords healthRecords);
    }
}
