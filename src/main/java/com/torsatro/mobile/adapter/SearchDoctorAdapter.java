/*
 * Renders doctor search results. Each row shows the avatar, name, hospital with department, a
 * prefixed specialty line, and a row of label chips built from a comma-separated string. The
 * collection icon in the item layout is hidden on every bind. Tapping a row opens
 * DoctorDetailActivity with the doctor's userId sent under docId.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.model.DoctorFriend;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.ImageLoader;

import java.util.List;

/**
 * @描述:搜索医生的适配器
 */

public class SearchDoctorAdapter extends MultiRecyclerAdapter<DoctorFriend, SearchDoctorAdapter.ViewHolder> {

    public SearchDoctorAdapter(Context context, List<DoctorFriend> list) {
        super(context, list);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.frag_doctor_friend_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder holder, int position) {
        final DoctorFriend doctorFriend = list.get(position);
        // The avatar is loaded through the shared ImageLoader instance, with user_face_default as
        // the fallback drawable.
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, holder.iv_doctor_icon, doctorFriend.imageUrl, R.drawable.user_face_default);

        holder.tv_doctor_name.setText(doctorFriend.userName);
        // Hospital and department are joined with a single space; Java string concatenation prints
        // a null field as the text null.
        holder.tv_hospital.setText(doctorFriend.hospital + " " + doctorFriend.departmentName);
        holder.tv_accomplished.setText("擅长：" + doctorFriend.accomplished);
        holder.iv_collection.setVisibility(View.GONE);
        // Holders are recycled, so chips added for an earlier row must be cleared before new ones
        // are added; without this, labels would pile up across binds.
        holder.ll_doc_lable.removeAllViews();
        /**
         * 设置医生标签
         */
        String label = doctorFriend.dclabel;
        if (!TextUtils.isEmpty(label)) {
            // A label like A,B,C yields three chips. String.split drops trailing empty pieces but
            // keeps middle ones, so A,,B yields an empty chip between A and B. A space after a
            // comma stays part of the next chip's text.
            String[] tagList = label.split(",");
            for (int i = 0; i < tagList.length; i++) {
                TextView textTag = new TextView(jzContext);
                textTag.setText(tagList[i]);
                textTag.setTextColor(ContextCompat.getColor(jzContext,R.color.white));
                // setTextSize(int) is in scaled pixels, setPadding is in raw pixels, and the right
                // margin goes through AppUtils.dip2px with 5.
                textTag.setTextSize(8);
                textTag.setBackgroundResource(R.drawable.btn_bg_blue);
                textTag.setPadding(8,1,8,1);
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
                params.rightMargin = AppUtils.dip2px(jzContext,5);
                textTag.setLayoutParams(params);
                holder.ll_doc_lable.addView(textTag);
            }
        }

        holder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, DoctorDetailActivity.class);
                // The doctor's userId is what the detail screen receives under docId.
                intent.putExtra("docId", doctorFriend.userId);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        RelativeLayout view_parent = $(R.id.view_parent);
        ImageView iv_doctor_icon = $(R.id.iv_doctor_icon);
        TextView tv_doctor_name = $(R.id.tv_doctor_name);
        TextView tv_hospital = $(R.id.tv_hospital);
        TextView tv_accomplished = $(R.id.tv_accomplished);
        LinearLayout ll_doc_lable = $(R.id.ll_doc_lable);
        ImageView iv_collection = $(R.id.iv_collection);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
