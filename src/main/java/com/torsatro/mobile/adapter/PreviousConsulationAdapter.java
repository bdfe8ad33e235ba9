/*
 * Shows past consultations as rows with a formatted creation date and the case name. Each row has
 * two tap targets. The case link picks between SportsCaseActivity and ReadillnessActivity based on
 * three exercise fields, and both targets get the same four extras. The result link calls toShow
 * with a notice while state is 0. Otherwise it opens DoctorConsultationActivity with the whole
 * record and isFromPrevious set to true.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.DoctorConsultationActivity;
import com.torsatro.mobile.doctor.ReadillnessActivity;
import com.torsatro.mobile.doctor.SportsCaseActivity;
import com.torsatro.mobile.doctor.model.PreviousConsulation;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.TimeUtils;

import java.util.List;

/**
 * 上次会诊适配器
 */

public class PreviousConsulationAdapter extends MultiRecyclerAdapter<PreviousConsulation, PreviousConsulationAdapter.ViewHolder> {

    public PreviousConsulationAdapter(Context context, List<PreviousConsulation> list) {
        super(context, list);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_previous_consulation_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder holder, int position) {
        final PreviousConsulation consulation = list.get(position);
        // createTime goes through TimeUtils.getDataStrByServer with a pattern that gives a
        // four-digit year and two-digit month and day, each followed by its Chinese unit.
        holder.tv_time.setText(TimeUtils.getDataStrByServer(consulation.createTime, "yyyy年MM月dd日"));
        holder.tv_name.setText(consulation.caseName);
        holder.tv_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three fields must be non-empty, and TextUtils.isEmpty treats null and ""
                // alike. For example, heartRate and maxHeartRate set but lungTime null sends the
                // row to ReadillnessActivity.
                if (!TextUtils.isEmpty(consulation.heartRate) && !TextUtils.isEmpty(consulation.maxHeartRate) && !TextUtils.isEmpty(consulation.lungTime)){
                    Intent intent = new Intent(jzContext, SportsCaseActivity.class);
                    // Both branches send the same keys: id as ConsultationId, state as status,
                    // writeDoc as docId and healthId as patientId. Renaming a key means changing
                    // it in both branches.
                    intent.putExtra("ConsultationId", consulation.id);
                    intent.putExtra("status", consulation.state);
                    intent.putExtra("docId", consulation.writeDoc);
                    intent.putExtra("patientId", consulation.healthId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }else {
                    Intent intent = new Intent(jzContext, ReadillnessActivity.class);
                    intent.putExtra("ConsultationId", consulation.id);
                    intent.putExtra("status", consulation.state);
                    intent.putExtra("docId", consulation.writeDoc);
                    intent.putExtra("patientId", consulation.healthId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
        holder.tv_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only state 0 blocks the result screen; every other value, including negatives,
                // opens it.
                if (consulation.state == 0) {
                    toShow("还没有给会诊结果");
                } else {
                    Intent intent = new Intent(jzContext, DoctorConsultationActivity.class);
                    // Unlike the case link, the result screen receives the whole record rather
                    // than separate ids, plus a flag marking that it was opened from this list.
                    intent.putExtra("consulation",consulation);
                    intent.putExtra("isFromPrevious", true);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        TextView tv_time = $(R.id.tv_time);
        TextView tv_name = $(R.id.tv_name);
        TextView tv_desc = $(R.id.tv_desc);
        TextView tv_case = $(R.id.tv_case);
        TextView tv_result = $(R.id.tv_result);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
