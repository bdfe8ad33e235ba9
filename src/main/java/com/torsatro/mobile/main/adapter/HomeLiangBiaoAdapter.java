/*
 * Lists UserHome.LiangBiao items with an icon and a name, and opens LiangBiaoActivity with the
 * item's code when a row is tapped. The icons do not come from the data: they are picked from a
 * fixed table by row position.
 */
package com.torsatro.mobile.main.adapter;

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
import com.torsatro.mobile.doctor.LiangBiaoActivity;
import com.torsatro.mobile.model.UserHome;
import com.torsatro.mobile.utils.AnimUtils;

import java.util.List;

public class HomeLiangBiaoAdapter extends MultiRecyclerAdapter<UserHome.LiangBiao, HomeLiangBiaoAdapter.ViewHolder> {
    /**
     * Ten icons indexed by row position in fillData. The icon follows the row, not the item, so
     * reordering the list changes which icon an item shows. The list must hold at most ten items,
     * because position 10 or higher would index past the array and throw
     * ArrayIndexOutOfBoundsException.
     */
    private int[] resId = {
            R.drawable.liangbiao_1,
            R.drawable.liangbiao_2,
            R.drawable.liangbiao_3,
            R.drawable.liangbiao_4,
            R.drawable.liangbiao_5,
            R.drawable.liangbiao_6,
            R.drawable.liangbiao_7,
            R.drawable.liangbiao_8,
            R.drawable.liangbiao_9,
            R.drawable.liangbiao_10};
    public HomeLiangBiaoAdapter(Context ctx, List<UserHome.LiangBiao> lst) {
        super(ctx, lst);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_home_liangbiao_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final UserHome.LiangBiao liangBiao = list.get(position);
        // Position 0 gets liangbiao_1 and position 9 gets liangbiao_10.
        viewHolder.iv_liangbiao_icon.setImageResource(resId[position]);
        viewHolder.tv_liangbiao_name.setText(liangBiao.name);
        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(jzContext, LiangBiaoActivity.class);
                intent.putExtra("code", liangBiao.code);
                // This adapter always sends LiangBiaoSource as 1, next to the item's code.
                intent.putExtra("LiangBiaoSource", 1);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        RelativeLayout view_parent = $(R.id.view_parent);
        ImageView iv_liangbiao_icon = $(R.id.iv_liangbiao_icon);
        TextView tv_liangbiao_name = $(R.id.tv_liangbiao_name);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
