/*
 * Knowledge screen that pages among four MyKnowledgeFragment instances, created with indices 0 to
 * 3, inside a ViewPager with four tab labels. Tapping a label jumps the pager to its page, and
 * Utils.addChangeListener connects the pager, the indicator line and the labels. The selected page
 * index is kept as the tag of linear_line through indexInteface.
 */
package com.torsatro.mobile.main;

import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.common.FragPagerAdapter;
import com.torsatro.mobile.interfaces.IndexInteface;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.Utils;

public class KnowledgeFragment extends BaseFragment {
	
	public MyKnowledgeFragment allKnowledgeFragment;
	private MyKnowledgeFragment departmentKnowledgeFragment;
	private MyKnowledgeFragment sportsKnowledgeFragment;
	private MyKnowledgeFragment weightKnowledgeFragment;
	
	private TextView tv_all;
	private TextView tv_sports;
	private TextView tv_reduce_weight;
	private TextView tv_department;
	private LinearLayout linear_line;
	private ViewPager knowledge_viewpager;
	
	private BaseFragment fragments[];
	private FragPagerAdapter fragPagerAdapter;
	private TextView tv_title;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		setContentLayout(R.layout.frag_knowledge);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViewAfterOnCreate() {
		tv_title = $(R.id.tv_title);
		status_bar_padding = $(R.id.status_bar_padding);
		tv_all = $(R.id.tv_all);
		tv_sports = $(R.id.tv_sports);
		tv_reduce_weight = $(R.id.tv_reduce_weight);
		tv_department = $(R.id.tv_department);
		linear_line = $(R.id.linear_line);
		knowledge_viewpager = $(R.id.knowledge_viewpager);
		
		tv_title.setText("知识");
		registerOnClickListener(this, tv_all, tv_sports, tv_reduce_weight, tv_department);
	}
	
	@Override
	public void initDataAfterOnCreate() {
		initStatusBar();

		allKnowledgeFragment = MyKnowledgeFragment.newInstance(0);
		sportsKnowledgeFragment = MyKnowledgeFragment.newInstance(1);
		weightKnowledgeFragment = MyKnowledgeFragment.newInstance(2);
		departmentKnowledgeFragment = MyKnowledgeFragment.newInstance(3);
		// Array order fixes page positions (all, sports, weight, department). It must match the
		// indices used in onClick and the label order given to addChangeListener.
		fragments = new BaseFragment[] {allKnowledgeFragment, sportsKnowledgeFragment, weightKnowledgeFragment, departmentKnowledgeFragment};
		fragPagerAdapter = new FragPagerAdapter(getChildFragmentManager(), fragments);
		knowledge_viewpager.setAdapter(fragPagerAdapter);
		// A limit of 4 is at least the three other pages, so the ViewPager keeps every page alive
		// instead of recreating it on swipes.
		knowledge_viewpager.setOffscreenPageLimit(fragments.length);
		
		Utils.addChangeListener(knowledge_viewpager, indexInteface, linear_line, tv_all, tv_sports, tv_reduce_weight, tv_department);
		// The tag starts at 0 to match the first page, before any page change has fired.
		linear_line.setTag(0);
	}
	
	private IndexInteface indexInteface = new IndexInteface() {
		
		@Override
		public void callBack(int index, String text) {
			// This keeps the tag equal to the index reported on each page change.
			linear_line.setTag(index);
		}
	};
	
	/**
	 * This has the same status-bar sizing as the home screen: status_bar_height from KitKat on,
	 * and zero height before it.
	 */
	protected void initStatusBar(){
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, status_bar_height));
			AppUtils.statusBarMuUiFlyMe(getActivity(), status_bar_padding);
		} else {
			status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
		}
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_all:
			// Each label's page number mirrors its position in the fragments array, for example
			// sports is at index 1.
			knowledge_viewpager.setCurrentItem(0);
			break;
		case R.id.tv_department:
			knowledge_viewpager.setCurrentItem(3);
			break;
		case R.id.tv_reduce_weight:
			knowledge_viewpager.setCurrentItem(2);
			break;
		case R.id.tv_sports:
			knowledge_viewpager.setCurrentItem(1);
			break;
		default:
			break;
		}
		// The base click handling runs for every view after the page switch.
		super.onClick(v);
	}
}
