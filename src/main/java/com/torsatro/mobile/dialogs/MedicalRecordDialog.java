/*
 * Lets the user pick between a common and a sports medical record, then opens the matching add
 * screen. All four views share this fragment as their click listener, and onClick dispatches on
 * the view id. tv_common and tv_sports act as a pair of radio buttons: selecting one marks it
 * selected in the deep text colour and clears the other to the lighter colour. tv_sure then reads
 * tv_common's selected flag to choose which activity to open.
 */
package com.torsatro.mobile.dialogs;

import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseDialogFragment;
import com.torsatro.mobile.main.AddCommonMedicalActivity;
import com.torsatro.mobile.main.AddSportsMedicalActivity;
import com.torsatro.mobile.utils.AnimUtils;

public class MedicalRecordDialog extends BaseDialogFragment implements View.OnClickListener{

    /**
     * These are kept as fields because onClick has to change the state of both views and read
     * tv_common's selection.
     */
    private TextView tv_common,tv_sports;

    @Override
    protected int getLayoutID() {
        return R.layout.dlg_medical_record;
    }

    @Override
    protected void initView(View customView) {
        TextView tv_cancel = customView.findViewById(R.id.tv_cancel);
        TextView tv_sure = customView.findViewById(R.id.tv_sure);
        tv_common = customView.findViewById(R.id.tv_common);
        tv_sports = customView.findViewById(R.id.tv_sports);

        tv_cancel.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_common.setOnClickListener(this);
        tv_sports.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.tv_cancel:
                dismiss();
                break;
            case R.id.tv_common:
                tv_common.setSelected(true);
                tv_common.setTextColor(ContextCompat.getColor(getActivity(),R.color.text_deep));
                tv_sports.setSelected(false);
                tv_sports.setTextColor(ContextCompat.getColor(getActivity(),R.color.text_lighter));
                break;
            case R.id.tv_sports:
                tv_sports.setSelected(true);
                tv_sports.setTextColor(ContextCompat.getColor(getActivity(),R.color.text_deep));
                tv_common.setSelected(false);
                tv_common.setTextColor(ContextCompat.getColor(getActivity(),R.color.text_lighter));
                break;
            case R.id.tv_sure:
                // Any state other than tv_common selected leads to the sports screen. That
                // includes neither option having been tapped, unless the layout starts with
                // tv_common selected.
                boolean isSelected = tv_common.isSelected();
                if(isSelected){
                    AnimUtils.toLeftAnim(getActivity(), AddCommonMedicalActivity.class);
                }else{
                    AnimUtils.toLeftAnim(getActivity(), AddSportsMedicalActivity.class);
                }
                dismiss();
                break;
        }
    }
}
