/*
 * Shows knowledge articles as rows with a rounded cover picture, a media-type icon, a title and
 * count labels. fillData loads the cover with Glide and picks the icon and labels from the model's
 * numbers. A tap opens ArticleDetailActivity with the article's nid and title.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.BitmapTransformation;
import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.common.other.GlideRoundTransform;
import com.torsatro.mobile.main.ArticleDetailActivity;
import com.torsatro.mobile.model.KnowledgeModel;
import com.torsatro.mobile.utils.AnimUtils;

import java.util.List;

/**
 * 知识库适配器
 *
 */
public class KnowledgeAdapter extends MultiRecyclerAdapter<KnowledgeModel, KnowledgeAdapter.ViewHolder> {
    public KnowledgeAdapter(Context context, List<KnowledgeModel> pKnowledgeList) {
        super(context, pKnowledgeList);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {

        return new ViewHolder(inflater.inflate(R.layout.item_knowledge_list, parent, false));
    }

    public class ViewHolder extends BaseViewHoder {
        RelativeLayout rl_parent;
        ImageView iv_knowledge_icon;
        ImageView iv_knowledge_type;
        TextView tv_knowledge_title;
        TextView tv_forward;
        TextView tv_comment;
        TextView tv_collect;

        public ViewHolder(View itemView) {
            super(itemView);
            rl_parent = $(R.id.rl_parent);
            iv_knowledge_icon = $(R.id.iv_knowledge_icon);
            iv_knowledge_type = $(R.id.iv_knowledge_type);
            tv_knowledge_title = $(R.id.tv_knowledge_title);
            tv_forward = $(R.id.tv_forward);
            tv_comment = $(R.id.tv_comment);
            tv_collect = $(R.id.tv_collect);
        }
    }

    @Override
    public void fillData(ViewHolder holder, int position) {
        final KnowledgeModel knowledgeModel = list.get(position);
        // Glide shows img_default while loading and on error. A GlideRoundTransform built with 5
        // is given as the only BitmapTransformation in the array.
        Glide.with(jzContext).load(knowledgeModel.picture).dontAnimate()
                .placeholder(R.drawable.img_default)
                .error(R.drawable.img_default)
                .dontAnimate()
                .transform(new BitmapTransformation[]{new GlideRoundTransform(jzContext, 5)})
                .into(holder.iv_knowledge_icon);
        // newsType 1 gets the knowledge_video icon, and any other value, 0 included, gets
        // knowledge_sound.
        if (knowledgeModel.newsType == 1) {
            holder.iv_knowledge_type.setImageResource(R.drawable.knowledge_video);
        } else {
            holder.iv_knowledge_type.setImageResource(R.drawable.knowledge_sound);
        }
        holder.tv_knowledge_title.setText(knowledgeModel.title);
        // A zero count shows a fixed word label in place of a number. Any other value prints in
        // decimal through concatenation with "", so a chickNum of 12 gives "12".
        if (knowledgeModel.chickNum == 0) {
            holder.tv_forward.setText("转发");
        } else {
            holder.tv_forward.setText(knowledgeModel.chickNum + "");
        }
        // The same zero-or-number rule applies to chickLikeNum on the collect label.
        if (knowledgeModel.chickLikeNum == 0) {
            holder.tv_collect.setText("收藏");
        } else {
            holder.tv_collect.setText(knowledgeModel.chickLikeNum + "");
        }
        holder.rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, ArticleDetailActivity.class);
                // The detail screen gets the id under articleId and the title under articleTitle.
                intent.putExtra("articleId",knowledgeModel.nid);
                intent.putExtra("articleTitle",knowledgeModel.title);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }
}
