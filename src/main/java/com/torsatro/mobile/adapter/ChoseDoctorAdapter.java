/*
 * Renders doctor rows for a chooser list in one of three modes fixed at construction. With
 * isAddComment set, the action icon is a check box whose ticks live in pickedDoctors and are
 * reported to the owner as add or delete. Otherwise the icon is a follow toggle when isFromDoctor
 * is set, or a delete icon, and a tap on it goes to doctorFollow. fillData also rebuilds the
 * comma-separated labels and opens the doctor detail screen on a row tap.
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

import java.util.HashMap;
import java.util.List;

public class ChoseDoctorAdapter extends MultiRecyclerAdapter<DoctorFriend, ChoseDoctorAdapter.ViewHolder> {

    /**
     * Owner callback, called on every action-icon tap in every mode.
     */
    private DoctorFollowInterface doctorFollowInterface;
    //哪个activity启动
    private boolean isFromDoctor;
    //是否是加号加人
    private boolean isAddComment;
    /** Ticked doctors by userId, so that a recycled row shows its own doctor's tick. */
    private HashMap<String, DoctorFriend> pickedDoctors = new HashMap<String, DoctorFriend>();

    /**
     * The two flags pick the mode, and isAddComment wins when both are true.
     */
    public ChoseDoctorAdapter(Context context, List<DoctorFriend> list, boolean isFromDoctor, boolean isAddComment, DoctorFollowInterface doctorFollowInterface) {
        super(context, list);

        this.isFromDoctor = isFromDoctor;
        this.isAddComment = isAddComment;
        this.doctorFollowInterface = doctorFollowInterface;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.act_chose_doctor_item, parent, false));
    }

    @Override
    public void fillData(final ViewHolder viewHolder, int position) {
        final DoctorFriend doctorFriend = list.get(position);
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, viewHolder.iv_doctor_icon, doctorFriend.imageUrl, R.drawable.user_face_default);
        viewHolder.tv_doctor_name.setText(doctorFriend.userName);
        viewHolder.tv_hospital.setText(doctorFriend.hospital);
        // A null accomplished value shows as the text null after the prefix, by Java string
        // concatenation.
        viewHolder.tv_accomplished.setText("擅长：" + doctorFriend.accomplished);

        if (isAddComment){

            viewHolder.iv_collection.setImageResource(R.drawable.check_box_selector);
            // The tick comes from pickedDoctors rather than from the view, because a recycled
            // holder still carries the previous row's selected state.
            viewHolder.iv_collection.setSelected(pickedDoctors.containsKey(doctorFriend.userId));
        }else {
            if (isFromDoctor){
                viewHolder.iv_collection.setImageResource(R.drawable.button_collect_selector);
                // Only state 1 shows as followed; any other value shows as unselected.
                viewHolder.iv_collection.setSelected(doctorFriend.state == 1);
            }else {
                viewHolder.iv_collection.setImageResource(R.drawable.choosecase_delete);
            }
        }

        // Cleared first because a recycled row still holds the label views of the doctor it showed
        // before.
        viewHolder.ll_doc_lable.removeAllViews();
        String label = doctorFriend.dclabel;
        if (!TextUtils.isEmpty(label)) {
            // split drops trailing empty parts but keeps inner ones: "A,B," gives two labels,
            // while "A,,B" gives three, one of them empty.
            String[] labels = label.split(",");
            for (int i = 0; i < labels.length; i++) {
                TextView tv_label = new TextView(jzContext);
                tv_label.setText(labels[i]);
                tv_label.setTextColor(ContextCompat.getColor(jzContext,R.color.white));
                // setTextSize(float) takes sp; the padding below is in raw pixels, while the right
                // margin goes through AppUtils.dip2px.
                tv_label.setTextSize(8);
                tv_label.setBackgroundResource(R.drawable.btn_bg_blue);
                tv_label.setPadding(8,1,8,1);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                layoutParams.rightMargin = AppUtils.dip2px(jzContext,10);
                tv_label.setLayoutParams(layoutParams);
                viewHolder.ll_doc_lable.addView(tv_label);
            }
        }

        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(jzContext, DoctorDetailActivity.class);
                // The detail screen receives the doctor's userId under docId.
                intent.putExtra("docId", doctorFriend.userId);
                AnimUtils.toLeftAnim(jzContext, intent);
            }
        });

        //关注、取消关注
        viewHolder.iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In check-box mode pickedDoctors records the tick, reported as add or delete (a
                // delete with the object it was added with). Otherwise the owner decides through
                // doctorFollow.
                if (isAddComment){
                    // Keyed by userId, so two rows with the same userId share one tick and both
                    // show it on their next bind.
                    if (pickedDoctors.containsKey(doctorFriend.userId)){
                        viewHolder.iv_collection.setSelected(false);
                        doctorFollowInterface.choseDeleteDoctor(pickedDoctors.remove(doctorFriend.userId));
                    } else {
                        viewHolder.iv_collection.setSelected(true);
                        pickedDoctors.put(doctorFriend.userId, doctorFriend);
                        doctorFollowInterface.choseAddDoctor(doctorFriend);
                    }
                }else {
                    doctorFollowInterface.doctorFollow(doctorFriend);
                }
            }
        });
    }

    /**
     * Implemented by the owner: choseAddDoctor and choseDeleteDoctor fire only in check-box mode,
     * and doctorFollow only outside it.
     */
    public interface DoctorFollowInterface {
        void doctorFollow(DoctorFriend doctorFriend);
        void choseAddDoctor(DoctorFriend doctorFriend);
        void choseDeleteDoctor(DoctorFriend doctorFriend);
    }

    /**
     * Caches the row's views, each looked up by id once per holder.
     */
    public class ViewHolder extends BaseViewHoder {

        RelativeLayout view_parent;
        ImageView iv_doctor_icon;
        TextView tv_doctor_name;
        TextView tv_hospital;
        TextView tv_accomplished;
        LinearLayout ll_doc_lable;
        ImageView iv_collection;

        public ViewHolder(View itemView) {
            super(itemView);

            view_parent = $(R.id.view_parent);
            iv_doctor_icon = $(R.id.iv_doctor_icon);
            tv_doctor_name = $(R.id.tv_doctor_name);
            tv_hospital = $(R.id.tv_hospital);
            tv_accomplished = $(R.id.tv_accomplished);
            ll_doc_lable = $(R.id.ll_doc_lable);
            iv_collection = $(R.id.iv_collection);

        }
    }
}
