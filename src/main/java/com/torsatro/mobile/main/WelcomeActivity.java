/*
 * Shows a swipeable guide built from the drawables in ImageAdapter, with a confirm button that
 * records the current version code and then opens the right start screen. The page listener shows
 * the button, fading it in, on the first page and hides it on any other.
 */
package com.torsatro.mobile.main;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.doctor.DoctorTabActivity;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.Utils;

/**
 * <p>Title: WelcomActivity
 * <p>Description: WelcomActivity
 */
public class WelcomeActivity extends BaseActivity {

	private TextView tv_confirm;
	private ViewPager viewPager;
	private ImageAdapter imageAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.act_welcome);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		viewPager = $(R.id.viewPager);
		tv_confirm = $(R.id.tv_confirm);
		tv_confirm.setOnClickListener(this);
		imageAdapter = new ImageAdapter();
		viewPager.setAdapter(imageAdapter);
		// Keeps one page on each side of the current one created.
		viewPager.setOffscreenPageLimit(1);
		viewPager.addOnPageChangeListener(changeListener);
	}

	@Override
	public void initDataAfterOnCreate() {
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_confirm:
				toMainActivity();
				break;
		}
	}

	/**
	 * Stores the app's version code under "show_guide", then opens DoctorTabActivity for a
	 * logged-in doctor, MainActivity for any other logged-in user, and LoginActivity when nobody
	 * is logged in.
	 */
	private void toMainActivity() {
		PreferManager.setInt("show_guide", Utils.getVersionCode(jzContext));
		if (global.isLogin()) {
			if (global.isDoctor()) {
				AnimUtils.toFadeIn(this, DoctorTabActivity.class, true);
			} else {
				AnimUtils.toFadeIn(this, MainActivity.class, true);
			}
		}else {
			AnimUtils.toFadeIn(this, LoginActivity.class, true);
		}
	}

	private ViewPager.OnPageChangeListener changeListener = new ViewPager.SimpleOnPageChangeListener() {
		@Override
		public void onPageSelected(int position) {
			// Only page 0 shows the button; its alpha goes from 0 to 1 over 500 ms.
			if (position == 0) {
				tv_confirm.setVisibility(View.VISIBLE);
				//动画
				ObjectAnimator.ofFloat(tv_confirm, "Alpha", 0, 1).setDuration(500).start();
			} else {
				tv_confirm.setVisibility(View.GONE);
			}
			super.onPageSelected(position);
		}
	};

	private class ImageAdapter extends PagerAdapter {

		/**
		 * Holds one drawable, so getCount returns 1 and position 0 is the only page.
		 */
		private final int[] images = new int[]{
				R.drawable.welcome_1,
		};

		public int getCount() {
			return images.length;
		}

		@Override
		public View instantiateItem(ViewGroup container, int position) {
			// Each page is a new full-size ImageView stretched by FIT_XY; the view itself is
			// returned as the page key, which isViewFromObject compares by identity and
			// destroyItem removes.
			ImageView imageView = new ImageView(container.getContext());
			ImageLoader.getInstance().loadLocalImage(jzContext, imageView, images[position]);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			return imageView;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}
}
