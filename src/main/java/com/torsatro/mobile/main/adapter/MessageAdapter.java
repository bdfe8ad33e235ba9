/*
 * Shows Message items with an unread dot, text and time, and lets the user delete a row. A delete
 * changes only the adapter's own list and is not reported to any listener.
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

public class MessageAdapter extends MultiRecyclerAdapter<Message, MessageAdapter.ViewHolder> {
    public MessageAdapter(Context ctx, List<Message> lst) {
        super(ctx, lst);
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_consultation_message_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final Message message = list.get(position);
        // state 0 shows the red dot; any other value hides it with INVISIBLE, which keeps its
        // space so the row text stays in the same place.
        viewHolder.iv_red_point.setVisibility(message.state==0?View.VISIBLE:View.INVISIBLE);
        viewHolder.tv_msg_content.setText(message.context);
        viewHolder.tv_msg_time.setText(message.createTime);
        viewHolder.iv_delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes by object rather than by position, so the row removed is the one bound
                // to this listener even after earlier deletes have shifted positions; the whole
                // list is then redrawn.
                if (list.contains(message)){
                    list.remove(message);
                    notifyDataSetChanged();
                }
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        ImageView iv_red_point = $(R.id.iv_red_point);//小红点
        TextView tv_msg_content = $(R.id.tv_msg_content);//消息内容
        TextView tv_msg_time = $(R.id.tv_msg_time);//消息时间
        ImageView iv_delete = $(R.id.iv_delete);//删除

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
