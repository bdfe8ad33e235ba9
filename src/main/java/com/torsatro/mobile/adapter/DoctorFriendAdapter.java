/*
 * Shows DoctorFriend records as rows and gives the right-hand icon one of three jobs, chosen by
 * the two constructor flags. With isAddComment it is a checkbox whose picks are kept in
 * pickedDoctors and reported to the host. With only isFromDoctor it is a follow button that posts
 * a follow request. Otherwise it deletes the friend through a request and drops the row on
 * success. isAddComment is checked first in both fillData and the click handler, so it wins when
 * both flags are true, and each network callback changes the list or row only when bSuccess is
 * true.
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
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.dialogs.LoadingDialog;
import com.torsatro.mobile.doctor.model.DoctorFriend;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.DoctorDetailActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.Utils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONObject;

public class DoctorFriendAdapter extends MultiRecyclerAdapter<DoctorFriend, DoctorFriendAdapter.ViewHolder> {
    /**
     * True when the icon acts as a follow button. It has no effect while isAddComment is true.
     */
    private boolean isFromDoctor;
    private boolean isAddComment;
    /**
     * Receives pick and unpick events only in isAddComment mode. The follow and delete modes make
     * their own requests instead.
     */
    private DoctorFollowInterface doctorFollowInterface;
    /** Picked doctors by userId, so that a recycled or reloaded row shows its own doctor's mark. */
    private HashMap<String, DoctorFriend> pickedDoctors = new HashMap<String, DoctorFriend>();

    public DoctorFriendAdapter(Context context, List<DoctorFriend> doctorFriends, boolean isFromDoctor, boolean isAddComment, DoctorFollowInterface doctorFollowInterface) {
        super(context, doctorFriends);
        this.isFromDoctor = isFromDoctor;
        this.isAddComment = isAddComment;
        this.doctorFollowInterface = doctorFollowInterface;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.frag_doctor_friend_item, parent, false));
    }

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

    @Override
    public void fillData(final ViewHolder viewHolder, int postion) {
        final DoctorFriend doctorFriend = list.get(postion);
        ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, viewHolder.iv_doctor_icon, doctorFriend.imageUrl,
                R.drawable.user_face_default);
        viewHolder.tv_doctor_name.setText(doctorFriend.userName);
        // Plain string concatenation, so a null field prints as the text null; for example, a null
        // hospital with department X shows "null X".
        viewHolder.tv_hospital.setText(doctorFriend.hospital + " " + doctorFriend.departmentName);
        // The else branch clears the text, which matters because a recycled view may still hold
        // the previous doctor's line.
        if (!TextUtils.isEmpty(doctorFriend.accomplished)) {
            viewHolder.tv_accomplished.setText("擅长：" + doctorFriend.accomplished);
        } else {
            viewHolder.tv_accomplished.setText("");
        }
        if (isAddComment) {
            viewHolder.iv_collection.setImageResource(R.drawable.check_box_selector);
            // The mark comes from pickedDoctors rather than from the view, so a picked doctor
            // scrolled off screen and back keeps its tick. Two records sharing a userId also share
            // one mark.
            viewHolder.iv_collection.setSelected(pickedDoctors.containsKey(doctorFriend.userId));
        } else if (isFromDoctor) {
            viewHolder.iv_collection.setImageResource(R.drawable.button_collect_selector);
            // In follow mode a state of 1 shows the icon selected, and any other state shows it
            // unselected.
            viewHolder.iv_collection.setSelected(doctorFriend.state == 1);
        } else {
            viewHolder.iv_collection.setImageResource(R.drawable.choosecase_delete);
        }
        // Tag views are rebuilt on every bind. Without this clear, a recycled row would keep the
        // old doctor's tags ahead of the new ones.
        viewHolder.ll_doc_lable.removeAllViews();
        String label = doctorFriend.dclabel;
        if (!TextUtils.isEmpty(label)) {
            // dclabel is comma-separated, so "A,B" gives two tag views in that order. String.split
            // drops trailing empty pieces, so "A,B," also gives two.
            String[] tagList = label.split(",");
            TextView textTag;
            LinearLayout.LayoutParams params;
            for (int i = 0; i < tagList.length; i++) {
                textTag = new TextView(jzContext);
                textTag.setText(tagList[i]);
                textTag.setTextColor(ContextCompat.getColor(jzContext, R.color.white));
                // setTextSize(float) reads its value as sp, while setPadding takes raw pixels.
                // Only the right margin is sized through AppUtils.dip2px.
                textTag.setTextSize(8);
                textTag.setBackgroundResource(R.drawable.btn_bg_blue);
                textTag.setPadding(8, 1, 8, 1);
                params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                params.rightMargin = AppUtils.dip2px(jzContext, 5);
                textTag.setLayoutParams(params);
                viewHolder.ll_doc_lable.addView(textTag);
            }
        }
        // Opens the doctor detail screen keyed by this record's userId under the extra docId.
        viewHolder.view_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(jzContext, DoctorDetailActivity.class);
                mIntent.putExtra("docId", doctorFriend.userId);
                AnimUtils.toLeftAnim(jzContext, mIntent);
            }
        });

        // The listener is replaced on every bind, so it acts on the current doctorFriend and
        // viewHolder rather than on a record the view showed earlier.
        viewHolder.iv_collection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择病例进去选择医生
                if (isAddComment) {
                    // In pick mode pickedDoctors records whether this doctor is chosen. The host
                    // gets add or delete calls, a delete with the object it was added with.
                    if (pickedDoctors.containsKey(doctorFriend.userId)) {
                        viewHolder.iv_collection.setSelected(false);
                        doctorFollowInterface.choseDeleteDoctor(pickedDoctors.remove(doctorFriend.userId));
                    } else {
                        viewHolder.iv_collection.setSelected(true);
                        pickedDoctors.put(doctorFriend.userId, doctorFriend);
                        doctorFollowInterface.choseAddDoctor(doctorFriend);
                    }
                    // This return keeps pick mode from ever reaching the follow or delete requests
                    // below.
                    return;
                }
                // 是由医生页面过来的-收藏医生页
                if (isFromDoctor) {
                    followDoctor(viewHolder, doctorFriend);
                } else {
                    deleteFriend(doctorFriend);
                }
            }
        });
    }

    /**
     * Implemented by the host to keep its own chosen set in step with pickedDoctors. For each
     * userId, an add is followed by at most one delete before the next add.
     */
    public interface DoctorFollowInterface {
        void choseAddDoctor(DoctorFriend doctorFriend);

        void choseDeleteDoctor(DoctorFriend doctorFriend);
    }

    /**
     * 删除医生朋友
     */
    private void deleteFriend(final DoctorFriend doctorFriend) {
        // A new dialog is made for each request and is dismissed in the callback whatever the
        // result.
        final LoadingDialog loadingDialog = new LoadingDialog(jzContext);
        // The inner map names the friendship by both user ids. It is sent as one serialized string
        // under jsonValue, next to the from and version fields, and the LinkedHashMap keeps those
        // three in insertion order.
        HashMap<String, Object> jsonValue = new HashMap<String, Object>();
        jsonValue.put("toUserId", doctorFriend.userId);
        jsonValue.put("fromUserId", doctorFriend.fromUserId);
        LinkedHashMap<String, Object> paramsKey = new LinkedHashMap<String, Object>();
        paramsKey.put("jsonValue", GsonUtil.toJson(jsonValue));
        paramsKey.put("from", "2");
        paramsKey.put("version", Utils.getVersionName(jzContext));
        loadingDialog.showDialog("删除中...");
        // The caller's simple class name is passed first, together with the relative path
        // doctor/delUserToUser and the POST method.
        AsyncRequest.getInstance().execute_With_Url(jzContext.getClass().getSimpleName(), paramsKey, "doctor/delUserToUser", RequestMethod.POST, new TRequestRawCallBack() {

            @Override
            public void callback(JSONObject jData, final String msg, int status,
                                  boolean bSuccess) {
                loadingDialog.dismiss();
                if (bSuccess) {
                    // List.remove(Object) removes the first element found equal by equals.
                    // notifyDataSetChanged then rebinds every row, since the positions after the
                    // removed one shift down by one.
                    list.remove(doctorFriend);
                    notifyDataSetChanged();
                }
            }
        });
    }

    /**
     * 关注医生
     */
    private void followDoctor(final ViewHolder viewHolder, final DoctorFriend doctorFriend) {
        // Same request shape as deleteFriend, except that forUserId comes from
        // Global.getInstance(jzContext).userId() instead of from a field of the record.
        final LoadingDialog loadingDialog = new LoadingDialog(jzContext);
        HashMap<String, Object> jsonValue = new HashMap<String, Object>();
        jsonValue.put("toUserId", doctorFriend.userId);
        jsonValue.put("forUserId", Global.getInstance(jzContext).userId());
        LinkedHashMap<String, Object> paramsKey = new LinkedHashMap<String, Object>();
        paramsKey.put("jsonValue", GsonUtil.toJson(jsonValue));
        paramsKey.put("from", "2");
        paramsKey.put("version", Utils.getVersionName(jzContext));
        loadingDialog.showDialog("关注中...");
        AsyncRequest.getInstance().execute_With_Url(jzContext.getClass().getSimpleName(), paramsKey, "doctor/followDoctor", RequestMethod.POST, new TRequestRawCallBack() {

            @Override
            public void callback(JSONObject jData, final String msg, int status,
                                  boolean bSuccess) {
                // The dialog is dismissed before the result check, so it closes on failure too.
                loadingDialog.dismiss();
                if (bSuccess) {
                    // Only a successful reply flips the icon. A failed request leaves it as it
                    // was. The doctor keeps the follow, so a rebound row shows it too.
                    doctorFriend.state = 1;
                    viewHolder.iv_collection.setSelected(!viewHolder.iv_collection.isSelected());
                }
            }
        });
    }
}
