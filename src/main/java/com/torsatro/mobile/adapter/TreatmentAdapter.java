/*
 * Binds the user's treatment records. Each row always shows the doctor's avatar, name, department
 * and hospital. It adds an article block only when the record has a non-empty title. That block
 * shows a cover, date, video marker, forward and comment counts with text labels at zero, and a
 * collected or not-collected icon. Its comment count opens ArticleCommentActivity with nid.
 * Tapping the row opens DoctorDetailActivity with the doctor's userId and name.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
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
import com.torsatro.mobile.main.ArticleCommentActivity;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.model.Treatment;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.TimeUtils;
import com.torsatro.mobile.view.CircleImageView;

import java.util.List;

/**
 * 我的就诊适配器
 */

public class TreatmentAdapter extends MultiRecyclerAdapter<Treatment, TreatmentAdapter.ViewHolder> {

    public TreatmentAdapter(Context context, List<Treatment> list) {
        super(context, list);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_treatment_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder holder, int position) {
        final Treatment treatment = list.get(position);
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, holder.iv_doctor_icon, treatment.imageUrl, R.drawable.user_face_default);
        holder.tv_doctor_name.setText(treatment.docName);
        holder.tv_doctor_work.setText(treatment.departmentName);
        holder.tv_doctor_hospital.setText(treatment.hospital);

        // title alone decides whether the article block is shown; picture, counts and the other
        // article fields are not checked.
        if (!TextUtils.isEmpty(treatment.title)) {
            holder.rl_article_content.setVisibility(View.VISIBLE);
            holder.tv_knowledge_title.setText(treatment.title);
            ImageLoader.getInstance().loadDontAnimateImage(jzContext, holder.iv_knowledge_icon, treatment.picture);
            holder.tv_time.setText(TimeUtils.getDataStrByServer(treatment.createTime,"yyyy.MM.dd"));

            // INVISIBLE, unlike GONE, keeps the marker's space reserved when the item is not a
            // video.
            if (treatment.showVideo == 1) {
                holder.iv_article_type.setVisibility(View.VISIBLE);
            } else {
                holder.iv_article_type.setVisibility(View.INVISIBLE);
            }

            // A zero count shows a word instead of a number: chickedNum 0 prints 转发 and 12 prints
            // 12. The comment count below follows the same rule with 评论.
            if (treatment.chickedNum == 0) {
                holder.tv_forward.setText("转发");
            } else {
                holder.tv_forward.setText(String.valueOf(treatment.chickedNum));
            }

            if (treatment.commentNum == 0) {
                holder.tv_comment.setText("评论");
            } else {
                holder.tv_comment.setText(String.valueOf(treatment.commentNum));
            }

            // Only collect == 1 counts as collected; 0 or any other value shows btn_collect.
            if (treatment.collect == 1) {
                Drawable selectedDrawable = jzContext.getResources().getDrawable(R.drawable.btn_alreadycollected);
                // setCompoundDrawables draws using the drawable's own bounds, which start empty,
                // so setBounds must come first or the icon is not drawn.
                selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
                holder.tv_collection.setCompoundDrawables(selectedDrawable, null, null, null);
            } else {
                Drawable selectedDrawable = jzContext.getResources().getDrawable(R.drawable.btn_collect);
                selectedDrawable.setBounds(0, 0, selectedDrawable.getMinimumWidth(), selectedDrawable.getMinimumHeight());
                holder.tv_collection.setCompoundDrawables(selectedDrawable, null, null, null);
            }

            // The listener captures this row's treatment, so the nid sent is the one for the bound
            // record.
            holder.tv_comment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(jzContext, ArticleCommentActivity.class);
                    intent.putExtra("nid",treatment.nid);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            });
        } else {
            // GONE takes the block out of layout, so a record without a title shrinks to the
            // doctor header.
            holder.rl_article_content.setVisibility(View.GONE);
        }

        holder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Besides userId as docId, this also sends docName, which SearchDoctorAdapter does
                // not send to the same screen.
                Intent intent = new Intent(jzContext, DoctorDetailActivity.class);
                intent.putExtra("docId", treatment.userId);
                intent.putExtra("docName", treatment.docName);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        LinearLayout view_parent = $(R.id.view_parent);
        CircleImageView iv_doctor_icon = $(R.id.iv_doctor_icon);
        TextView tv_doctor_name = $(R.id.tv_doctor_name);
        TextView tv_doctor_work = $(R.id.tv_doctor_work);
        TextView tv_doctor_hospital = $(R.id.tv_doctor_hospital);
        RelativeLayout rl_article_content = $(R.id.rl_article_content);
        ImageView iv_knowledge_icon = $(R.id.iv_knowledge_icon);
        TextView tv_knowledge_title = $(R.id.tv_knowledge_title);
        TextView tv_time = $(R.id.tv_time);
        TextView tv_forward = $(R.id.tv_forward);
        TextView tv_comment = $(R.id.tv_comment);
        TextView tv_collection = $(R.id.tv_collection);
        ImageView iv_article_type = $(R.id.iv_article_type);


        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
