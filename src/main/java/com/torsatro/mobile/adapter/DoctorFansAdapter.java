/*
 * Binds a list of DoctorFans records to rows of a RecyclerView through the MultiRecyclerAdapter
 * base, which supplies the data list, inflater and context used here. getHolder inflates each row,
 * and the ViewHolder looks up its views once. fillData then writes one record into those views and
 * sets fresh click handlers. A tap on the follow control goes to the DoctorFollowInterface given
 * to the constructor, so the host makes the request. A tap on the row opens a user detail screen
 * with the record itself.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.UserInformationActivity;
import com.torsatro.mobile.doctor.model.DoctorFans;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.ImageLoader;

import java.util.List;

/**
 * 医生粉丝页面适配器
 *
 */
public class DoctorFansAdapter extends MultiRecyclerAdapter<DoctorFans, DoctorFansAdapter.ViewHolder> {
    /**
     * Host callback for follow taps. It is called without a null check, so a null passed to the
     * constructor fails only when the control is tapped.
     */
    private DoctorFollowInterface doctorFollowInterface;

    public DoctorFansAdapter(Context context, List<DoctorFans> mData, DoctorFollowInterface doctorFollowInterface) {
        super(context, mData);
        this.doctorFollowInterface = doctorFollowInterface;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(inflater.inflate(R.layout.act_doctor_fans_item, parent, false));
    }

    public class ViewHolder extends BaseViewHoder {
        RelativeLayout view_parent;
        ImageView iv_my_icon;
        TextView tv_user_name;
        TextView tv_user_desc;
        TextView tv_follow_status;
        TextView tv_follow_receive;

        public ViewHolder(View itemView) {
            super(itemView);

            view_parent = $(R.id.view_parent);
            iv_my_icon = $(R.id.iv_my_icon);
            tv_user_name = $(R.id.tv_user_name);
            tv_user_desc = $(R.id.tv_user_desc);
            tv_follow_status = $(R.id.tv_follow_status);
            tv_follow_receive = $(R.id.tv_follow_receive);
        }
    }

    @Override
    public void fillData(ViewHolder holder, int position) {
        final DoctorFans doctorFans = list.get(position);
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, holder.iv_my_icon, doctorFans.imageUrl,
                R.drawable.user_face_default);
        // TextUtils.isEmpty treats null and zero-length alike, so either kind of remark falls back
        // to the record's name, while any other remark is shown instead of the name.
        if (!TextUtils.isEmpty(doctorFans.userRemark)) {
            holder.tv_user_name.setText(doctorFans.userRemark);
        } else {
            holder.tv_user_name.setText(doctorFans.name);
        }
        holder.tv_user_desc.setText(doctorFans.context);
        // Exactly one of the two follow views is visible per row: state 2 shows the status text,
        // and every other state shows the follow control. Both visibilities are set on each bind
        // because the view may be recycled from another record.
        if (doctorFans.state == 2) {
            holder.tv_follow_status.setVisibility(View.VISIBLE);
            holder.tv_follow_receive.setVisibility(View.GONE);
        } else {
            holder.tv_follow_status.setVisibility(View.GONE);
            holder.tv_follow_receive.setVisibility(View.VISIBLE);
        }
        // Handlers are replaced on every bind, so a recycled view acts on its current record,
        // captured here as the final doctorFans.
        holder.tv_follow_receive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doctorFollowInterface.doctorFollow(doctorFans);
            }
        });

        holder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, UserInformationActivity.class);
                // Passing the object itself as an extra requires DoctorFans to be Serializable or
                // Parcelable.
                intent.putExtra("doctorFans", doctorFans);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }

    public interface DoctorFollowInterface {
        void doctorFollow(DoctorFans doctorFans);
    }
}
