/*
 * Lists plain symptom strings; tapping one reports it through the listener and then drops it from
 * the adapter's list.
 */
package com.torsatro.mobile.main.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseViewHoder;
import com.torsatro.mobile.base.MultiRecyclerAdapter;

import java.util.List;

/**
 * <p>Title: BanSuiSymptomAdapter
 * <p>Description: BanSuiSymptomAdapter
 */

public class BanSuiSymptomAdapter extends MultiRecyclerAdapter<String, BanSuiSymptomAdapter.ViewHolder> {

	private ClickSymptomListener clickSymptomListener;

	public BanSuiSymptomAdapter(Context context, List<String> list, ClickSymptomListener clickSymptomListener) {
		super(context, list);
		this.clickSymptomListener = clickSymptomListener;
	}

	@Override
	public ViewHolder getHolder(ViewGroup parent, int viewType) {
		return new ViewHolder(inflater.inflate(R.layout.act_common_symptom_item, parent, false));
	}

	@Override
	public void fillData(ViewHolder viewHolder, final int position) {
		final String model = list.get(position);
		viewHolder.tv_symptom.setText(model);
		viewHolder.tv_symptom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// The listener runs before removal, so the symptom is still in the list when it is
				// called. remove(Object) drops the first equal string, so with duplicates an
				// earlier copy may go instead of the tapped row. notifyDataSetChanged then redraws
				// every row.
				clickSymptomListener.clickSymptom(model);
				list.remove(model);
				notifyDataSetChanged();
			}
		});
	}

	public interface ClickSymptomListener {
		void clickSymptom(String symptom);
	}


	public class ViewHolder extends BaseViewHoder {
		TextView tv_symptom = $(R.id.tv_symptom);

		public ViewHolder(View itemView) {
			super(itemView);
		}
	}
}
