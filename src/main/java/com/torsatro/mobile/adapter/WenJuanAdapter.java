/*
 * Lists WenJuan items by quesName. A tap opens either a detail screen or a submit screen,
 * depending on two flags fixed at construction. If isDoctor or doctorWenJuan is true,
 * WenJuanDetailActivity gets the item, isFromWenJuan true and the userId. Only when both flags are
 * false does CommitWenJuanActivity open, with just the item.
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
import com.torsatro.mobile.doctor.model.WenJuan;
import com.torsatro.mobile.main.CommitWenJuanActivity;
import com.torsatro.mobile.utils.AnimUtils;

import java.util.List;

/**
 * @描述:问卷的适配器
 */

public class WenJuanAdapter extends MultiRecyclerAdapter<WenJuan, WenJuanAdapter.ViewHolder> {
    private boolean isDoctor;//true--医生  false--患者

    /**
     * Either flag alone routes to the detail screen; isDoctor false with doctorWenJuan true still
     * opens the details.
     */
    private boolean doctorWenJuan;//判断是不是医生版的问卷列表
    private String userId;//就诊人ID

    /**
     * userId is sent only on the detail path, so it can be empty for patient lists where both
     * flags are false.
     */
    public WenJuanAdapter(final Context context, List<WenJuan> list, String userId, boolean isDoctor ,boolean doctorWenJuan) {
        super(context, list);
        this.userId = userId;
        this.isDoctor = isDoctor;
        this.doctorWenJuan = doctorWenJuan;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_wenjuan_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder holder, int position) {
        // Captured as final so this bind's click listener sends this row's own item.
        final WenJuan wenJuan = list.get(position);
        holder.tv_name.setText(wenJuan.quesName);
        holder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isDoctor || doctorWenJuan) {
                    Intent intent = new Intent(jzContext, WenJuanDetailActivity.class);
                    intent.putExtra("WenJuan", wenJuan);
                    // true here, with the WenJuan key, tells this call apart from
                    // LiangBiaoAdapter, which opens the same screen with false and a LiangBiao
                    // key.
                    intent.putExtra("isFromWenJuan", true);
                    intent.putExtra("userId", userId);
                    AnimUtils.toLeftAnim(jzContext, intent);
                } else {
                    Intent intent = new Intent(jzContext, CommitWenJuanActivity.class);
                    intent.putExtra("WenJuan", wenJuan);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        /**
         * These initialisers run right after super(itemView) returns, so the holder's base setup
         * is done before each view lookup.
         */
        LinearLayout view_parent = $(R.id.view_parent);
        TextView tv_name = $(R.id.tv_name);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

}
