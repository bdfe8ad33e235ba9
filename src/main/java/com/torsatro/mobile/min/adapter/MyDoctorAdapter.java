/*
 * Lists doctors with avatar, name, title, hospital and a follow-status badge, and opens the
 * doctor's detail screen on tap. fillData reads everything from the MyDoctor at the position; the
 * adapter keeps no state beyond what it inherits.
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
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.min.model.MyDoctor;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.view.CircleImageView;

import java.util.List;

public class MyDoctorAdapter extends MultiRecyclerAdapter<MyDoctor, MyDoctorAdapter.DoctorViewHolder> {
    public MyDoctorAdapter(Context context, List<MyDoctor> list) {
        super(context, list);
    }

    @Override
    public DoctorViewHolder getHolder(ViewGroup parent, int viewType) {

        return new DoctorViewHolder(inflater.inflate(R.layout.act_my_doctor_item, parent, false));
    }

    @Override
    public void fillData(DoctorViewHolder viewHolder, int position) {
        final MyDoctor doctorModel = list.get(position);
        // The avatar goes through the shared ImageLoader instance, with user_face_default passed
        // as the default drawable.
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext,viewHolder.iv_doctor_icon,doctorModel.imageUrl,R.drawable.user_face_default);
        viewHolder.tv_doctor_name.setText(doctorModel.userName);
        viewHolder.tv_doctor_work.setText(doctorModel.titleName);
        viewHolder.tv_doctor_hospital.setText(doctorModel.hospital);

        // State 1 shows the followed icon and label; any other state, including 0, shows the
        // mutual-follow icon and label. Both branches set image and text so recycled rows don't
        // keep a stale status.
        if (doctorModel.state==1){
            viewHolder.iv_follow_icon.setImageResource(R.drawable.mydoctor_havefollow);
            viewHolder.tv_follow_status.setText("已关注");
        }else {
            viewHolder.iv_follow_icon.setImageResource(R.drawable.mydoctor_mutualfollow);
            viewHolder.tv_follow_status.setText("互相关注");
        }
        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The detail screen gets both the id and the name, under the docId and docName
                // keys.
                Intent intent = new Intent(jzContext, DoctorDetailActivity.class);
                intent.putExtra("docId", doctorModel.userId);
                intent.putExtra("docName", doctorModel.userName);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }

    /**
     * Package-private holder; its view fields are initialized when the holder is constructed,
     * after super(inflate) has run.
     */
    class DoctorViewHolder extends BaseViewHoder {
        RelativeLayout view_parent = $(R.id.view_parent);
        CircleImageView iv_doctor_icon = $(R.id.iv_doctor_icon);
        TextView tv_doctor_name = $(R.id.tv_doctor_name);
        TextView tv_doctor_work = $(R.id.tv_doctor_work);
        TextView tv_doctor_hospital = $(R.id.tv_doctor_hospital);
        ImageView iv_follow_icon = $(R.id.iv_follow_icon);
        TextView tv_follow_status = $(R.id.tv_follow_status);

        public DoctorViewHolder(View inflate) {
            super(inflate);
        }
    }
}
