/*
 * Binds consultation notification messages to rows, showing each message's text and time with a
 * read-state dot.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.model.Message;

import java.util.List;

/**
 * 咨询消息通知
 */
public class NoticeAdapter extends MultiRecyclerAdapter<Message, NoticeAdapter.ViewHolder> {

    public NoticeAdapter(Context context, List<Message> list) {
        super(context, list);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_consultation_notice_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        Message message=list.get(position);
        // A dot marks state 0. Any other state hides the dot with INVISIBLE rather than GONE, so
        // the dot's space is kept and the text stays aligned across rows.
        viewHolder.iv_red_point.setVisibility(message.state==0?View.VISIBLE:View.INVISIBLE);
        viewHolder.tv_notice_content.setText(message.context);
        viewHolder.tv_notice_time.setText(message.createTime);
    }

    public class ViewHolder extends BaseViewHoder {
        ImageView iv_red_point=$(R.id.iv_red_point);
        TextView tv_notice_content=$(R.id.tv_notice_content);
        TextView tv_notice_time=$(R.id.tv_notice_time);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
