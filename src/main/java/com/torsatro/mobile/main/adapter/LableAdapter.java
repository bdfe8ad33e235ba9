/*
 * Shows doctor labels as toggle chips and keeps a running list of the selected ones, which it
 * reports to the host on every tap. Selection is held in two places, the isSelect flag on each
 * BaseInfo.DoctorLable and the lables list, and the constructor, fillData and the click handler
 * each update both so they agree. The host registers with setChoseLableListenr, and every tap
 * calls that listener.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseRecyleAdapter;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.main.model.BaseInfo;

import java.util.ArrayList;
import java.util.List;

public class LableAdapter extends BaseRecyleAdapter<BaseInfo.DoctorLable, LableAdapter.ViewHolder> {
    private ChoseLableInterface choseLableInterface;
    /**
     * Selected labels in the order they were chosen. The host receives this same list object, not
     * a copy, so the list it holds keeps changing after the callback.
     */
    private List<BaseInfo.DoctorLable> lables=new ArrayList<>();

    public LableAdapter(Context ctx, List<BaseInfo.DoctorLable> lst) {
        super(ctx, lst);
        // Items already marked isSelect count as selected from the start, bound or not.
        if (lst != null) {
            for (BaseInfo.DoctorLable lable : lst) {
                if (lable.isSelect) {
                    lables.add(lable);
                }
            }
        }
    }

    public void setChoseLableListenr(ChoseLableInterface choseLableInterface) {
        this.choseLableInterface = choseLableInterface;
    }

    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        // The item is inflated with a null parent, so the layout params of its root are not
        // resolved against the RecyclerView.
        return new ViewHolder(inflater.inflate(R.layout.dialog_department_item, null, false));
    }

    @Override
    public void fillData(ViewHolder viewHolder, int position) {
        final BaseInfo.DoctorLable lable = list.get(position);
        viewHolder.tv_name.setText(lable.name);
        // Background, enabled state and selected state are reset on every bind so a recycled chip
        // does not keep another label's look.
        viewHolder.tv_name.setBackgroundResource(R.drawable.dlg_department_property);
        viewHolder.tv_name.setEnabled(true);
        viewHolder.tv_name.setSelected(lable.isSelect);
        // Binding keeps lables in step with an item marked isSelect after the adapter was made.
        if (lable.isSelect&&!lables.contains(lable)){
            lables.add(lable);
        }
        if (lable.isSelect) {
            viewHolder.tv_name.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
        } else {
            viewHolder.tv_name.setTextColor(ContextCompat.getColor(jzContext, R.color.text_deep));
        }
        viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A selected label is cleared and removed; an unselected one is flagged and
                // appended. The contains check guards the removal, and the add needs no check
                // because, while the flag and the list agree, an unselected label is not in
                // lables.
                if (lable.isSelect) {
                    lable.isSelect = false;
                    if (lables.contains(lable)){
                        lables.remove(lable);
                    }
                } else {
                    lable.isSelect = true;
                    lables.add(lable);
                }
                // The host gets the updated list after each toggle, and the whole list then
                // rebinds so every chip shows its new color.
                choseLableInterface.choseLableListenr(lables);
                notifyDataSetChanged();
            }
        });

    }

    public interface ChoseLableInterface {
        void choseLableListenr(List<BaseInfo.DoctorLable> lableList);
    }

    public class ViewHolder extends BaseViewHoder {
        TextView tv_name = $(R.id.tv_name);//标签名字

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
