/*
 * Renders UserHome.UserDoctor entries as cards with an avatar, name and hospital, and a tap on a
 * card opens DoctorDetailActivity for that doctor. The adapter keeps no state beyond what
 * MultiRecyclerAdapter provides, so each bind depends only on the item at its position.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.model.UserHome;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.ImageLoader;

import java.util.List;

public class HomeFamousAdapter extends MultiRecyclerAdapter<UserHome.UserDoctor, HomeFamousAdapter.ViewHolder> {
    public HomeFamousAdapter(Context ctx, List<UserHome.UserDoctor> lst) {
        super(ctx, lst);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_home_famous_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final UserHome.UserDoctor userDoctor = list.get(position);
        // Loads the avatar without animation and passes user_face_default as the default image.
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, viewHolder.iv_doctor_icon, userDoctor.imageUrl, R.drawable.user_face_default);
        viewHolder.tv_doctor_name.setText(userDoctor.docName);
        viewHolder.tv_doctor_hospital.setText(userDoctor.hospital);

        // userDoctor is captured per bind, so a recycled card opens the doctor it currently shows.
        // The doctor's userId goes out as the docId extra, with docName alongside it.
        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(jzContext, DoctorDetailActivity.class);
                intent.putExtra("docId", userDoctor.userId);
                intent.putExtra("docName", userDoctor.docName);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        LinearLayout view_parent = $(R.id.view_parent);
        ImageView iv_doctor_icon = $(R.id.iv_doctor_icon);
        TextView tv_doctor_name = $(R.id.tv_doctor_name);
        TextView tv_doctor_hospital = $(R.id.tv_doctor_hospital);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
