/*
 * Shows consultations as rows with a formatted creation date, a status badge, the case name and an
 * optional question text. fillData turns the numeric state into the badge's background, text color
 * and label, and uses the same state to decide whether the delete icon shows. Tapping a row opens
 * one of two detail screens depending on whether the consultation carries heart and lung data,
 * passing the same id, state, doctor and patient extras to either. Tapping delete only hands the
 * consultation to the DeleteRecordsInterface.
 */
package com.torsatro.mobile.min.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.ReadillnessActivity;
import com.torsatro.mobile.doctor.SportsCaseActivity;
import com.torsatro.mobile.min.model.Consultation;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.TimeUtils;

import java.util.List;

public class ConsultationAdapter extends MultiRecyclerAdapter<Consultation, ConsultationAdapter.ConsultationViewHolder> {
    /**
     * Receives delete taps; called with no null check, so it must be non-null.
     */
    private DeleteRecordsInterface deleteRecordsInterface;

    public ConsultationAdapter(Context context, List<Consultation> list, DeleteRecordsInterface deleteRecordsInterface) {
        super(context, list);
        this.deleteRecordsInterface = deleteRecordsInterface;
    }

    @Override
    public ConsultationViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ConsultationViewHolder(inflater.inflate(R.layout.act_consulation_item, parent, false));
    }

    @Override
    public void fillData(ConsultationViewHolder viewHolder, int position) {
        final Consultation consultation = list.get(position);

        // The server time is reformatted with the pattern yyyy年MM月dd日, putting the year, month and
        // day characters after each number.
        viewHolder.tv_date.setText(TimeUtils.getDataStrByServer(consultation.createTime,"yyyy年MM月dd日"));
        // State 3 alone gets the finished badge style and the completed label; every other state
        // shares the theme-colored style and picks its label below.
        if (consultation.state == 3) {
            viewHolder.tv_case_status.setBackgroundResource(R.drawable.btn_consulation_finish);
            viewHolder.tv_case_status.setTextColor(ContextCompat.getColor(jzContext, R.color.af_text));
            viewHolder.tv_case_status.setText("已完成");
            viewHolder.iv_delete_case.setVisibility(View.VISIBLE);
        } else {
            viewHolder.tv_case_status.setBackgroundResource(R.drawable.btn_consulation_elevator);
            viewHolder.tv_case_status.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
            // States 0, 1 and 2 (pending, processing, under discussion) hide delete; state 4
            // (rated) shows it, as state 3 does above.
            if (consultation.state == 0) {
                viewHolder.tv_case_status.setText("待处理");
                viewHolder.iv_delete_case.setVisibility(View.GONE);
            } else if (consultation.state == 1) {
                viewHolder.tv_case_status.setText("处理中");
                viewHolder.iv_delete_case.setVisibility(View.GONE);
            } else if (consultation.state == 2) {
                viewHolder.tv_case_status.setText("讨论中");
                viewHolder.iv_delete_case.setVisibility(View.GONE);
            } else if (consultation.state == 4) {
                viewHolder.tv_case_status.setText("已评价");
                viewHolder.iv_delete_case.setVisibility(View.VISIBLE);
            }
        }

        viewHolder.tv_name.setText(consultation.caseName);
        // Both branches set visibility because holders are recycled: a row hidden for an empty
        // question must be shown again when reused for one with text.
        if (TextUtils.isEmpty(consultation.caseQuestion)) {
            viewHolder.tv_desc.setVisibility(View.GONE);
        } else {
            viewHolder.tv_desc.setVisibility(View.VISIBLE);
            viewHolder.tv_desc.setText(consultation.caseQuestion);
        }
        viewHolder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // heartRate, maxHeartRate and lungTime must all be non-empty to open
                // SportsCaseActivity; if any one is null or empty, for example lungTime, the tap
                // goes to ReadillnessActivity instead.
                if (!TextUtils.isEmpty(consultation.heartRate) && !TextUtils.isEmpty(consultation.maxHeartRate) && !TextUtils.isEmpty(consultation.lungTime)) {
                    Intent intent = new Intent(jzContext, SportsCaseActivity.class);
                    intent.putExtra("ConsultationId", consultation.id);
                    intent.putExtra("status", consultation.state);
                    intent.putExtra("docId", consultation.writeDoc);
                    intent.putExtra("patientId", consultation.healthId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                } else {
                    Intent intent = new Intent(jzContext, ReadillnessActivity.class);
                    intent.putExtra("ConsultationId", consultation.id);
                    intent.putExtra("status", consultation.state);
                    intent.putExtra("docId", consultation.writeDoc);
                    intent.putExtra("patientId", consultation.healthId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
        viewHolder.iv_delete_case.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only forwards the consultation; the adapter does not remove the item or refresh
                // itself.
                deleteRecordsInterface.deleteRecords(consultation);
            }
        });
    }

    public interface DeleteRecordsInterface {
        void deleteRecords(Consultation consultation);
    }

    public class ConsultationViewHolder extends BaseViewHoder {
        LinearLayout ll_parent = $(R.id.ll_parent);
        TextView tv_date = $(R.id.tv_date);
        TextView tv_case_status = $(R.id.tv_case_status);
        TextView tv_name = $(R.id.tv_name);
        TextView tv_desc = $(R.id.tv_desc);
        ImageView iv_delete_case = $(R.id.iv_delete_case);


        public ConsultationViewHolder(View itemView) {
            super(itemView);
        }
    }
}
