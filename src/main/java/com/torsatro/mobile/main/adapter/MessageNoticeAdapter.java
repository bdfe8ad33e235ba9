/*
 * Shows MessageNotice.Message notices with an unread dot, content and a formatted time, and hands
 * a tapped notice to the listener given to the constructor. A tap changes nothing in the adapter
 * itself, so any change of state or refresh is left to the listener.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.main.model.MessageNotice;
import com.torsatro.mobile.utils.TimeUtils;

import java.util.List;

public class MessageNoticeAdapter extends MultiRecyclerAdapter<MessageNotice.Message, MessageNoticeAdapter.ViewHolder> {
    /**
     * Given at construction and called on each row tap.
     */
    private UpdateMessageListener updateMessageListener;

    public MessageNoticeAdapter(Context ctx, List<MessageNotice.Message> lst, UpdateMessageListener listener) {
        super(ctx, lst);
        this.updateMessageListener = listener;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.frag_message_item, parent, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final MessageNotice.Message message = list.get(position);
        // The dot is visible only for state 0; INVISIBLE keeps its width for other states, so the
        // text does not shift.
        viewHolder.iv_red_point.setVisibility(message.state == 0 ? View.VISIBLE : View.INVISIBLE);
        viewHolder.tv_message_content.setText(message.context);
        // TimeUtils.getDataStrByServer rewrites the server time string in the MM-dd HH:mm pattern:
        // month and day, then 24-hour time.
        viewHolder.tv_message_time.setText(TimeUtils.getDataStrByServer(message.createTime, "MM-dd HH:mm"));
        viewHolder.rl_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                updateMessageListener.updateMessage(message);
            }
        });
    }

    /**
     * A single callback that carries the tapped notice, the same object held in the adapter's
     * list.
     */
    public interface UpdateMessageListener {
        void updateMessage(MessageNotice.Message message);

    }

    public class ViewHolder extends BaseViewHoder {
        RelativeLayout rl_parent = $(R.id.rl_parent);//父布局
        ImageView iv_red_point = $(R.id.iv_red_point);//小红点
        TextView tv_message_content = $(R.id.tv_message_content);//消息内容
        TextView tv_message_time = $(R.id.tv_message_time);//消息时间

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
