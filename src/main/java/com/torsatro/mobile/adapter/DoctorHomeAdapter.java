/*
 * Lists DoctorHome.Group consultations as cards with a date, a status badge, a name and an
 * optional question. fillData maps the numeric state to a badge style and text. On a tap, the
 * state also picks one of three screens, each of which receives the whole group under the extra
 * Consultation. Only the row at position 0 shows the top divider line.
 */
package com.torsatro.mobile.adapter;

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
import com.torsatro.mobile.doctor.ConsultationActivity;
import com.torsatro.mobile.doctor.DoctorConsultatingActivity;
import com.torsatro.mobile.doctor.DoctorConsultationActivity;
import com.torsatro.mobile.doctor.model.DoctorHome;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.TimeUtils;

import java.util.List;

public class DoctorHomeAdapter extends MultiRecyclerAdapter<DoctorHome.Group, DoctorHomeAdapter.ConsultationViewHolder> {

    public DoctorHomeAdapter(Context context, List<DoctorHome.Group> consultations) {
        super(context, consultations);
    }

    @Override
    public ConsultationViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ConsultationViewHolder(inflater.inflate(R.layout.act_consulation_item, parent, false));
    }

    public class ConsultationViewHolder extends BaseViewHoder {
        View view_line;
        LinearLayout ll_parent;
        TextView tv_date;
        TextView tv_case_status;
        TextView tv_name;
        TextView tv_desc;
        ImageView iv_delete_case;

        public ConsultationViewHolder(View itemView) {
            super(itemView);
            view_line = $(R.id.view_line);
            ll_parent = $(R.id.ll_parent);
            tv_date = $(R.id.tv_date);
            tv_case_status = $(R.id.tv_case_status);
            tv_name = $(R.id.tv_name);
            tv_desc = $(R.id.tv_desc);
            iv_delete_case = $(R.id.iv_delete_case);
        }

    }


    @Override
    public void fillData(ConsultationViewHolder holder, int postion) {
        final DoctorHome.Group consultation = list.get(postion);
        // createTime is formatted by TimeUtils with the pattern yyyy年MM月dd日, a year-month-day date
        // written with Chinese unit characters.
        holder.tv_date.setText(TimeUtils.getDataStrByServer(consultation.createTime, "yyyy年MM月dd日"));
        // State 3 gets the finished badge and the af_text color. Every other state gets the other
        // badge and the theme color. Its text is then chosen by value, and 0, 1, 2 and 4 each have
        // their own label.
        if (consultation.state == 3) {
            holder.tv_case_status.setBackgroundResource(R.drawable.btn_consulation_finish);
            holder.tv_case_status.setTextColor(ContextCompat.getColor(jzContext, R.color.af_text));
            holder.tv_case_status.setText("已完成");
            holder.iv_delete_case.setVisibility(View.GONE);
        } else {
            holder.tv_case_status.setBackgroundResource(R.drawable.btn_consulation_elevator);
            holder.tv_case_status.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
            if (consultation.state == 0) {
                holder.tv_case_status.setText("待处理");
                holder.iv_delete_case.setVisibility(View.GONE);
            } else if (consultation.state == 1) {
                holder.tv_case_status.setText("处理中");
                holder.iv_delete_case.setVisibility(View.GONE);
            } else if (consultation.state == 2) {
                holder.tv_case_status.setText("讨论中");
                holder.iv_delete_case.setVisibility(View.GONE);
            } else if (consultation.state == 4) {
                holder.tv_case_status.setText("已评价");
                holder.iv_delete_case.setVisibility(View.VISIBLE);
            }
        }
        holder.tv_name.setText(consultation.caseName);
        // An empty or null question hides the line entirely instead of leaving a blank gap. The
        // else branch makes it visible again for a recycled view.
        if (TextUtils.isEmpty(consultation.caseQuestion)) {
            holder.tv_desc.setVisibility(View.GONE);
        } else {
            holder.tv_desc.setText(consultation.caseQuestion);
            holder.tv_desc.setVisibility(View.VISIBLE);
        }
        holder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // States 3 and 4 open DoctorConsultationActivity and state 2 opens
                // ConsultationActivity. Any other value, such as 0 or 1, opens
                // DoctorConsultatingActivity.
                if (consultation.state == 3 || consultation.state == 4) {
                    // 已完成的
                    Intent intent = new Intent(jzContext, DoctorConsultationActivity.class);
                    // The group travels as an extra, so DoctorHome.Group must be Serializable or
                    // Parcelable.
                    intent.putExtra("Consultation", consultation);
                    AnimUtils.toLeftAnim(jzContext, intent);
                    return;
                }
                if (consultation.state == 2) {
                    Intent intent = new Intent(jzContext, ConsultationActivity.class);
                    intent.putExtra("Consultation", consultation);
                    AnimUtils.toLeftAnim(jzContext, intent);
                } else {
                    Intent intent = new Intent(jzContext, DoctorConsultatingActivity.class);
                    intent.putExtra("Consultation", consultation);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
        // This runs after the state branch above, so the delete icon ends up INVISIBLE on every
        // row, still taking its space, whatever that branch chose.
        holder.iv_delete_case.setVisibility(View.INVISIBLE);
        // Only the first row shows view_line. For example, position 0 shows it and position 3
        // hides it with GONE, which also frees its space.
        if (postion == 0) {
            holder.view_line.setVisibility(View.VISIBLE);
        } else {
            holder.view_line.setVisibility(View.GONE);
        }
    }
}
