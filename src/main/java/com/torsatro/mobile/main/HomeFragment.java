/*
 * Home screen that shows a rotating image banner, a horizontal list of doctors and a three-column
 * grid of LiangBiao items, all filled from one server response. Loading goes through onRefresh,
 * both on first display and on pull-to-refresh: it posts the user id to "doctor/findNewHome", and
 * requestCallBack parses the result into userHome. On success the callback rebuilds the banner and
 * refills the two lists that the adapters were given at creation. Banner rotation is started after
 * each data load and on resume, and stopped on pause; the search and "more" icons open other
 * screens.
 */
package com.torsatro.mobile.main;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.main.adapter.HomeFamousAdapter;
import com.torsatro.mobile.main.adapter.HomeLiangBiaoAdapter;
import com.torsatro.mobile.model.UserHome;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.LayoutUtils;
import com.torsatro.mobile.view.convenientbanner.ConvenientBanner;
import com.torsatro.mobile.view.convenientbanner.holder.CBViewHolderCreator;
import com.torsatro.mobile.view.convenientbanner.holder.Holder;
import com.torsatro.mobile.view.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class HomeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener{
	
	private ImageView iv_search;
	private ImageView iv_doctor_more;
	
	private UserHome userHome;
	/**
	 * Both lists belong to this fragment and are handed to the adapters once, in
	 * initDataAfterOnCreate; later loads clear and refill them in place rather than replacing the
	 * objects.
	 */
	private List<UserHome.UserDoctor> userDoctorList = new ArrayList<UserHome.UserDoctor>();
	private List<UserHome.LiangBiao> liangBiaoList = new ArrayList<UserHome.LiangBiao>();
	
	private RecyclerView doctor_recycleview;
	private HomeFamousAdapter homeFamousAdapter;
	private RecyclerView liangbiao_recycleview;
	private HomeLiangBiaoAdapter homeLiangBiaoAdapter;
	private ConvenientBanner mConvenientBanner;
	
	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		setContentLayout(R.layout.frag_home);
		super.onCreate(savedInstanceState);
	}
	
	@Override
	public void initViewAfterOnCreate() {
		status_bar_padding = $(R.id.status_bar_padding);
		iv_search = $(R.id.iv_search);
		iv_search.setVisibility(View.VISIBLE);
		refreshLayout = $(R.id.refreshLayout);
		
		mConvenientBanner = $(R.id.converBanner);
		iv_doctor_more = $(R.id.iv_doctor_more);
		doctor_recycleview = $(R.id.doctor_recycleview);
		liangbiao_recycleview = $(R.id.liangbiao_recycleview);
		
		// Taps on both icons are routed to onClick below.
		registerOnClickListener(this, iv_search, iv_doctor_more);
	}

	@Override
	public void initDataAfterOnCreate() {
		initStatusBar();
		refreshLayout.setColorSchemeResources(R.color.theme_color);
		
		// Doctors scroll sideways in a single row; nested scrolling is turned off for both lists.
		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
		doctor_recycleview.setLayoutManager(linearLayoutManager);
		doctor_recycleview.setNestedScrollingEnabled(false);
		homeFamousAdapter = new HomeFamousAdapter(jzContext, userDoctorList);
		doctor_recycleview.setAdapter(homeFamousAdapter);
		
		// LiangBiao items are laid out three per row.
		liangbiao_recycleview.setLayoutManager(new GridLayoutManager(jzContext, 3));
		liangbiao_recycleview.setNestedScrollingEnabled(false);
		homeLiangBiaoAdapter = new HomeLiangBiaoAdapter(jzContext, liangBiaoList);
		liangbiao_recycleview.setAdapter(homeLiangBiaoAdapter);
		
		refreshLayout.setOnRefreshListener(this);
		// The first load is started by calling the refresh handler directly, so it follows the
		// same request path as a pull-to-refresh.
		onRefresh();
	}

	/**
	 * From KitKat on, the padding view is given the status_bar_height value; on older versions it
	 * is collapsed to zero height.
	 */
	private void initStatusBar(){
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
		case R.id.iv_search:
			AnimUtils.toLeftAnim(jzContext, SearchActivity.class);
			break;
		case R.id.iv_doctor_more:
			AnimUtils.toLeftAnim(jzContext, TreatmentActivity.class);
			break;
		default:
			break;
		}
		// The base onClick runs after every click, including ids not handled here.
		super.onClick(v);
	}

	@Override
	public void onRefresh() {
		refreshLayout.showRefresh(true);
		
		HashMap<String, Object> hashMap = new HashMap<String, Object>();
		hashMap.put("userId", global.userId());
		// Entries left over from an earlier request are cleared so that only the single
		// "jsonValue" entry, a JSON string holding userId, is sent.
		params.clear();
		params.put("jsonValue", GsonUtil.toJson(hashMap));
		requestCallBack.isRefreshing = true;
		requestData("doctor/findNewHome", null, requestCallBack);
	}
	
	/**
	 * createView stores its ImageView in a field, and UpdateUI draws into that same view, so each
	 * holder is only usable after its own createView call. The banner's url is loaded with a
	 * default placeholder image.
	 */
	private class BannerImageHolderView implements Holder<UserHome.Banner> {
		private ImageView imageView;

		@Override
		public View createView(Context context) {
			imageView = new ImageView(context);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			return imageView;
		}

		@Override
		public void UpdateUI(Context context, int position, UserHome.Banner advertise) {
			ImageLoader.getInstance().loadDontAnimateImageWithDefault(jzContext, imageView, advertise.url, R.drawable.img_banner_default_white);
		}
	}
	
	private void setBannerData() {
		// The banner is sized from the stored "screen_width" (1080 if none is stored) with a 0.56
		// ratio. It is rebuilt with the current bannerList on every successful load.
		mConvenientBanner.setLayoutParams(LayoutUtils.getParamL_H(mConvenientBanner, PreferManager.getInt("screen_width", 1080), 0.56));
		mConvenientBanner.setPages(new CBViewHolderCreator<BannerImageHolderView>() {
			@Override
			public BannerImageHolderView createHolder() {
				return new BannerImageHolderView();
			}
		}, userHome.bannerList).setPageIndicator(
				new int[] { R.drawable.circle_un_selected_bg, R.drawable.circle_selected_bg }).setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
		mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(int position) {
				// The clicked position indexes the bannerList of the latest userHome, and null
				// entries are ignored.
				UserHome.Banner banner = userHome.bannerList.get(position);
				if (banner != null) {
					AnimUtils.parseHomeBanner(jzContext, banner, "");
				}
			}
		});
		// Rotation starts as soon as pages are set, so each successful load also restarts it.
		startRun();
	}
	
	/**
	 * 开启轮播
	 */
	public void startRun() {
		if (mConvenientBanner != null) {
			// Pages advance every 4000 ms; the null check covers calls made before the view lookup
			// has run.
			mConvenientBanner.startTurning(4000);
		}
	}

	/**
	 * 停止轮播
	 */
	public void stopRun() {
		// Stopping is skipped when the banner is not currently turning.
		if (mConvenientBanner != null && mConvenientBanner.isTurning()) {
			mConvenientBanner.stopTurning();
		}
	}
	
	@Override
	protected void onFragmentResume() {
		super.onFragmentResume();
		// Rotation is tied to the fragment's visibility: it resumes here and halts in
		// onFragmentPause.
		startRun();
	}
	
	@Override
	protected void onFragmentPause() {
		super.onFragmentPause();
		stopRun();
	}
	
	private TRequestCallBack requestCallBack = new TRequestCallBack() {

		@Override
		public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
			if (success) {
				// If parsing yields null, nothing is updated and the earlier data stays on screen;
				// no message is shown.
				userHome = UserHome.parse(jData);
				if (userHome != null) {
					setBannerData();
					
					userDoctorList.clear();
					userDoctorList.addAll(userHome.userDoctorList);
					// The adapters already hold these same list objects, so the refresh call only
					// has to redraw them.
					homeFamousAdapter.refreshData(userDoctorList, false);
					
					liangBiaoList.clear();
					liangBiaoList.addAll(userHome.liangBiaoList);
					homeLiangBiaoAdapter.refreshData(liangBiaoList, false);
				}
			} else {
				// On failure the server's message is shown and the existing lists are left
				// untouched.
				showToast(msg);
			}
		}
	};
}
