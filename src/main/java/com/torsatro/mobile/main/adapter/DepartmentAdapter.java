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
import com.torsatro.mobile.main.model.BaseInfo.Department;

import java.util.ArrayList;
import java.util.List;

/**
 * <p>Title: DepartmentAdapter
 * <p>Description: DepartmentAdapter
 *
 */

public class DepartmentAdapter extends BaseRecyleAdapter<BaseInfo.Department, DepartmentAdapter.ViewHolder> {

	private ChoseDepartmentInterface choseDepartmentInterface;

	/**
	 * This holds the departments currently counted as chosen: those marked isSelect when the
	 * adapter is made, then as they are tapped. Binding adds a selected item once only.
	 */
	private List<Department> checkDepartments = new ArrayList<>();

	public void setChoseDepartmentListenr(ChoseDepartmentInterface choseDepartmentListenr) {
		this.choseDepartmentInterface = choseDepartmentListenr;
	}

	public DepartmentAdapter(Context context, List<Department> list) {
		super(context, list);
		// Items already marked isSelect count as chosen from the start, bound or not.
		if (list != null) {
			for (Department department : list) {
				if (department.isSelect) {
					checkDepartments.add(department);
				}
			}
		}
	}

	@Override
	public ViewHolder getHolder(ViewGroup parent, int viewType) {
		// With a null parent, the item root's layout_params from the XML are ignored.
		return new ViewHolder(inflater.inflate(R.layout.dialog_department_item, null, false));
	}

	@Override
	public void fillData(ViewHolder viewHolder, int position) {
		final Department department = list.get(position);
		viewHolder.tv_name.setText(department.name);
		viewHolder.tv_name.setBackgroundResource(R.drawable.dlg_department_property);
		viewHolder.tv_name.setEnabled(true);
		viewHolder.tv_name.setSelected(department.isSelect);
		if (department.isSelect && !checkDepartments.contains(department)) {
			checkDepartments.add(department);
		}
		if (department.isSelect) {
			viewHolder.tv_name.setTextColor(ContextCompat.getColor(jzContext, R.color.theme_color));
		} else {
			viewHolder.tv_name.setTextColor(ContextCompat.getColor(jzContext, R.color.text_deep));
		}
		viewHolder.tv_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// "运动治疗技术" toggles on its own and can stay selected alongside another department.
				// All other departments are single-choice among themselves.
				if ("运动治疗技术".equals(department.name)) {
					if (department.isSelect) {
						if (checkDepartments.contains(department)) {
							checkDepartments.remove(department);
							department.isSelect = false;
						}
					} else {
						checkDepartments.add(department);
						department.isSelect = true;
					}
					// The listener receives this adapter's own list object, not a copy. It must be
					// set before the first tap.
					choseDepartmentInterface.choseDepartmentListenr(checkDepartments);
					notifyDataSetChanged();
				} else {
					for (Department model : list) {
						if (!"运动治疗技术".equals(model.name)) {
							if (model == department) {
								if (department.isSelect) {
									if (checkDepartments.contains(model)) {
										checkDepartments.remove(model);
									}
								} else {
									checkDepartments.add(model);
								}
								// This fires once per tap, when the loop reaches the tapped
								// department.
								choseDepartmentInterface.choseDepartmentListenr(checkDepartments);
							} else {
								if (checkDepartments.contains(model)) {
									checkDepartments.remove(model);
								}
							}
							if (!"运动治疗技术".equals(model.name)) {
								// Each department other than "运动治疗技术" ends up selected only if it
								// is the tapped one and was not selected before. The special
								// department is skipped, so its flag and its place in the list stay.
								model.isSelect = model == department && checkDepartments.contains(model);
								notifyDataSetChanged();
							}
						}

					}
				}

			}
		});
	}

	public interface ChoseDepartmentInterface {
		void choseDepartmentListenr(List<Department> departments);
	}

	public class ViewHolder extends BaseViewHoder {
		TextView tv_name = $(R.id.tv_name);

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}

}
