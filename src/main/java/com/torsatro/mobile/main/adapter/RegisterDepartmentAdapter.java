/*
 * Shows departments as selectable chips. department.isSelect drives each chip's look, and
 * checkDepartments mirrors which departments are selected. The department matched by the name
 * literal toggles on its own, so it can be selected alongside one other department. All other
 * departments are mutually exclusive. After each tap the current checkDepartments is sent to the
 * ChoseDepartmentInterface, and the list is rebound so every chip reflects the new isSelect
 * values.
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

public class RegisterDepartmentAdapter extends BaseRecyleAdapter<BaseInfo.Department, RegisterDepartmentAdapter.ViewHolder> {
    public RegisterDepartmentAdapter(Context context, List<BaseInfo.Department> list) {
        super(context, list);
    }
    /**
     * Selected departments, kept in selection order. The listener receives this same list object
     * on every tap, not a copy.
     */
    private List<BaseInfo.Department> checkDepartments = new ArrayList<>();
    public void setChoseDepartmentListenr(ChoseDepartmentInterface choseDepartmentInterface){
        this.choseDepartmentInterface=choseDepartmentInterface;
    }
    /**
     * The listener is called on every chip tap, so it must be set before the first tap.
     */
    private ChoseDepartmentInterface choseDepartmentInterface;
    @Override
    public ViewHolder getHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.dialog_department_item, null,false));
    }

    @Override
    public void fillData(final ViewHolder viewHolder, int position) {
        final BaseInfo.Department department=list.get(position);
        viewHolder.tv_name.setText(department.name);
        // Background and enabled state are reset on each bind because holders are reused between
        // positions.
        viewHolder.tv_name.setBackgroundResource(R.drawable.dlg_department_property);
        viewHolder.tv_name.setEnabled(true);
        viewHolder.tv_name.setSelected(department.isSelect);
        // Departments already marked isSelect in the data are added here during binding, so they
        // count as selected before any tap. The contains check keeps repeated binds from adding
        // duplicates.
        if (department.isSelect){
            if (!checkDepartments.contains(department)){
                checkDepartments.add(department);
            }
        }
        if (department.isSelect){
            viewHolder.tv_name.setTextColor(ContextCompat.getColor(jzContext,R.color.theme_color));
        }else {
            viewHolder.tv_name.setTextColor(ContextCompat.getColor(jzContext,R.color.text_deep));
        }

        viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // 运动治疗技术可多选，其余科室单选
                if ("运动治疗技术".equals(department.name)){
                    // Tapping the multi-select department only toggles that department. It never
                    // touches the single-select departments.
                    if (department.isSelect){
                        if (checkDepartments.contains(department)){
                            checkDepartments.remove(department);
                            department.isSelect=false;
                        }
                    }else {
                        checkDepartments.add(department);
                        department.isSelect=true;
                    }
                    choseDepartmentInterface.choseDepartmentListenr(checkDepartments);
                    notifyDataSetChanged();
                }else {
                    // Single-select path: the tapped department is toggled, and every other
                    // single-select department is cleared and dropped from checkDepartments.
                    for (BaseInfo.Department model:list){
                        if (!"运动治疗技术".equals(model.name)){
                            // The tapped department is found by reference, not by name or id.
                            if (model==department){
                                if (department.isSelect){
                                    if (checkDepartments.contains(model)){
                                        checkDepartments.remove(model);
                                    }
                                }else {
                                    checkDepartments.add(model);
                                }
                                choseDepartmentInterface.choseDepartmentListenr(checkDepartments);
                            }else {
                                // Any other single-select department that was selected is dropped,
                                // which keeps at most one of them in checkDepartments.
                                if (checkDepartments.contains(model)){
                                    checkDepartments.remove(model);
                                }
                            }
                            if (!"运动治疗技术".equals(model.name)){
                                // After the loop, only the tapped department can be true, and only
                                // if it is now in checkDepartments. For example, with A selected,
                                // tapping B clears A and selects B. Tapping B again leaves no
                                // single-select department selected.
                                model.isSelect=model==department&&checkDepartments.contains(model);
                                notifyDataSetChanged();
                            }
                        }

                    }
                }
            }
        });
    }

    public class ViewHolder extends BaseViewHoder {
        TextView tv_name=$(R.id.tv_name);

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the current selection after each tap.
     */
    public  interface ChoseDepartmentInterface{
        void choseDepartmentListenr(List<BaseInfo.Department> departments);
    }
}
