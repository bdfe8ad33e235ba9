/*
 * Binds a list of LiangBiao items to rows that show each item's quesName. Tapping a row opens one
 * of two screens, chosen by the source value given to the constructor. Sources 1 and 2 open
 * CommitLiangBiaoActivity with only the item. Any other value opens WenJuanDetailActivity with the
 * item, isFromWenJuan set to false and the patient userId. Both fields are set once in the
 * constructor and read on every click, so all rows of one adapter take the same path.
 */
package com.torsatro.mobile.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.doctor.WenJuanDetailActivity;
import com.torsatro.mobile.doctor.model.LiangBiao;
import com.torsatro.mobile.main.CommitLiangBiaoActivity;
import com.torsatro.mobile.utils.AnimUtils;

import java.util.List;

/**
 * @描述:量表的适配器
 */

public class LiangBiaoAdapter extends MultiRecyclerAdapter<LiangBiao, LiangBiaoAdapter.ConsultationViewHolder> {
    /**
     * Only 1 and 2 are tested, so 0, negatives and any other number all fall through to the detail
     * branch.
     */
    private int liangBiaoSource;//liangBiao的来源 1、2--进入提交量表页面  其他--进入量表详情页面
    private String userId;//就诊人ID

    /**
     * userId is only forwarded on the detail path, so callers passing source 1 or 2 can give any
     * value here.
     */
    public LiangBiaoAdapter(Context context, List<LiangBiao> list, String userId, int liangBiaoSource) {
        super(context, list);
        this.liangBiaoSource = liangBiaoSource;
        this.userId = userId;
    }

    @Override
    public ConsultationViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ConsultationViewHolder(inflater.inflate(R.layout.act_liangbiao_item, parent, false));
    }

    @Override
    public void fillData(ConsultationViewHolder holder, int position) {
        // The item is captured as final so the listener made on this bind keeps this row's own
        // item.
        final LiangBiao liangBiao = list.get(position);
        holder.tv_name.setText(liangBiao.quesName);
        holder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (liangBiaoSource == 1 || liangBiaoSource == 2) {
                    Intent intent = new Intent(jzContext, CommitLiangBiaoActivity.class);
                    intent.putExtra("LiangBiao", liangBiao);
                    AnimUtils.toLeftAnim(jzContext, intent);
                } else {
                    Intent intent = new Intent(jzContext, WenJuanDetailActivity.class);
                    intent.putExtra("LiangBiao", liangBiao);
                    // The false flag and the LiangBiao key tell this call apart from
                    // WenJuanAdapter, which opens the same screen with true and a WenJuan key.
                    intent.putExtra("isFromWenJuan", false);
                    intent.putExtra("userId", userId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
    }

    public class ConsultationViewHolder extends BaseViewHoder {
        /**
         * These initialisers run right after super(itemView) returns, so whatever BaseViewHoder
         * sets up in its constructor is already in place for each lookup.
         */
        LinearLayout view_parent = $(R.id.view_parent);
        TextView tv_name = $(R.id.tv_name);

        public ConsultationViewHolder(View itemView) {
            super(itemView);
        }
    }

}
