/*
 * Shows a paged list of one doctor's articles, fetched from "news/appFindNewsAllDocId", with a
 * bottom playback bar that mirrors the shared AudioPlayer. onRefresh resets the page to 1, while
 * onLoadMore sends the current page. Both share one callback, which advances the page on success
 * and clears the list only after a refresh. The bar is updated from player progress callbacks,
 * from eventBus UpdateType events and again in onResume. The player listener added in
 * initDataAfterOnCreate is removed in onDestroy.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.NewsArticleDialog;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.interfaces.OnLoadMoreListener;
import com.torsatro.mobile.main.adapter.NewsArticleAdapter;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.mobile.music.service.OnPlayerEventListener;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageLoader;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

public class DoctorArticleActivity extends BaseActivity implements
		SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener, OnPlayerEventListener {
	private String docId;
	private String docName;
	private List<NewsArticle> doctorArticleList = new ArrayList<>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, so it is already inflated whatever the base
		// onCreate does with views.
		setContentView(R.layout.act_doctor_article);
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initViewAfterOnCreate() {
		refreshLayout = $(R.id.refreshLayout);
		recycleView = $(R.id.ptr_recycleview);
		refreshLayout.setColorSchemeResources(R.color.theme_color);
		rl_video_bottom = $(R.id.rl_video_bottom);
		iv_music_icon = $(R.id.iv_music_icon);
		tv_video_name = $(R.id.tv_video_name);
		tv_video_time = $(R.id.tv_video_time);
		iv_play_pause = $(R.id.iv_play_pause);
		iv_video_close = $(R.id.iv_video_close);
		// All three bar views route to this activity's onClick, which dispatches on the view id.
		registerOnClickListener(this, rl_video_bottom, iv_play_pause, iv_video_close);
	}

	@Override
	protected void onResume() {
		super.onResume();

		// The player is a shared singleton and may have changed while this activity was not in
		// front, so the icon and track info are re-read on every resume.
		if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
			iv_play_pause.setImageResource(R.drawable.music_pause_icon);
		} else {
			iv_play_pause.setImageResource(R.drawable.music_play_icon);
		}

		NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
		if (newsArticle != null) {
			ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
			tv_video_name.setText(newsArticle.title);
			// Shows elapsed time and total duration joined by "--", both taken straight from the
			// MediaPlayer.
			tv_video_time.setText(AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getCurrentPosition()) + "--" +
					AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration()));
		}
	}

	@Override
	public void initDataAfterOnCreate() {
		// The bar is shown at start only if something is already playing or preparing.
		if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
			showHideVideoView(true);
		}

		// This placeholder is replaced in onResume, which runs after creation, whenever the player
		// holds a track.
		tv_video_time.setText(R.string.play_time_start);
		AudioPlayer.get().addOnPlayEventListener(this);

		docId = intent.getStringExtra("docId");
		docName = intent.getStringExtra("docName");

		backWithTitle(docName + "的讲堂");

		LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recycleView.setLayoutManager(linearLayoutManager);
		// The adapter wraps the same list instance that the request callback clears and fills.
		multiAdapter = new NewsArticleAdapter(jzContext, doctorArticleList);
		recycleView.setAdapter(multiAdapter);
		((NewsArticleAdapter) multiAdapter).setNewsMoreListener(new NewsArticleAdapter.NewsMoreInterface() {
			@Override
			public void newsMoreClick(NewsArticle newsArticle) {
				if (newsArticle != null) {
					NewsArticleDialog newsArticleDialog = NewsArticleDialog.newInstance(newsArticle);
					FragmentTransaction transaction = getFragmentManager().beginTransaction();
					transaction.add(newsArticleDialog, "userShareDialog");
					// commitAllowingStateLoss lets the dialog be added even after the activity's
					// state has been saved, where a plain commit would throw.
					transaction.commitAllowingStateLoss();
				}
			}

			@Override
			public void playNewsVideoListener(List<NewsArticle> newsList, int position) {
				// The PLAY_MUSIC event reaches onEvent, which shows the bar; the redraw lets rows
				// reflect the new playing item.
				AudioPlayer.get().addAndPlay(newsList, position);
				eventBus.post(UpdateType.PLAY_MUSIC);
				showToast("已添加到播放列表");
				multiAdapter.notifyDataSetChanged();
			}
		});
		refreshLayout.setOnRefreshListener(this);
		multiAdapter.setOnLoadMoreListener(this);
		onRefresh();
	}

	@Override
	public void netWorkAvailable() {
		// Reloads after connectivity returns only if nothing has been loaded yet.
		if (multiAdapter.isEmpty()) {
			onRefresh();
		}
	}

	@Override
	public void onRefresh() {
		// The page is reset here, and isRefreshing tells the callback to drop the old rows before
		// adding the new ones.
		current_page = 1;
		refreshLayout.showRefresh(true);

		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("pageNum", current_page);
		hashMap.put("userId", global.userId());
		hashMap.put("pageSize", records_of_page);
		hashMap.put("docId", docId);

		// params is shared, so it is cleared first; the whole query travels as one JSON string
		// under "jsonValue".
		params.clear();
		params.put("jsonValue", GsonUtil.toJson(hashMap));
		requestCallBack.isRefreshing = true;
		requestData("news/appFindNewsAllDocId", null, requestCallBack);
	}

	@Override
	public void onLoadMore() {
		// current_page is not incremented here; it was already advanced by the last successful
		// response, so a failed load retries the same page.
		HashMap<String, Object> hashMap = new HashMap<>();
		hashMap.put("pageNum", current_page);
		hashMap.put("userId", global.userId());
		hashMap.put("pageSize", records_of_page);
		hashMap.put("docId", docId);

		params.clear();
		params.put("jsonValue", GsonUtil.toJson(hashMap));
		requestCallBack.isRefreshing = false;
		requestData("news/appFindNewsAllDocId", null, requestCallBack);
	}

	// request callback
	private TRequestCallBack requestCallBack = new TRequestCallBack() {
		@Override
		public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
			if (success) {
				// After page 1 loads, current_page becomes 2, so the next onLoadMore asks for page
				// 2.
				current_page++;
				if (isRefreshing) {
					doctorArticleList.clear();
				}
				// After a refresh this is 0, so the difference below counts only the items from
				// this response.
				int sizeBefore = doctorArticleList.size();
				Utils.JSonArray(jArray, new JsonInterface() {
					@Override
					public void parse(JSONObject jData, int index) {
						doctorArticleList.add(NewsArticle.parse(jData));
					}
				});
				// a full page means there may be more to load
				hasMore = doctorArticleList.size() - sizeBefore == records_of_page;
				// With a page size of 10, a response of 10 items keeps load-more on and 7 turns it
				// off. An exact multiple costs one more request, which returns 0 items and ends
				// paging.
				multiAdapter.refreshData(doctorArticleList, hasMore);
			} else {
				// On failure, the page number and list stay as they were.
				showToast(msg);
			}
		}
	};

	/**
	 * Views of the bottom playback bar, looked up in initViewAfterOnCreate.
	 */
	private RelativeLayout rl_video_bottom;
	private ImageView iv_music_icon;
	private ImageView iv_play_pause;
	private ImageView iv_video_close;
	private TextView tv_video_name;
	private TextView tv_video_time;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.rl_video_bottom:
				AnimUtils.toFadeIn(jzContext, MusicPlayActivity.class);
				break;
			case R.id.iv_play_pause:
				// The icon is set to the state the player is about to enter.
				if (AudioPlayer.get().isPlaying()) {
					iv_play_pause.setImageResource(R.drawable.music_play_icon);
					AudioPlayer.get().pausePlayer();
				} else {
					iv_play_pause.setImageResource(R.drawable.music_pause_icon);
					AudioPlayer.get().startPlayer();
				}
				break;
			case R.id.iv_video_close:
				// Hides the bar and stops playback; the posted CLOSE_MUSIC event makes onEvent
				// redraw the list.
				rl_video_bottom.setVisibility(View.GONE);
				AudioPlayer.get().stopPlayer();
				eventBus.post(UpdateType.CLOSE_MUSIC);
				break;
		}
		super.onClick(v);
	}

	@Override
	public void onChange(NewsArticle music) {

	}

	@Override
	public void onPlayerStart() {

	}

	@Override
	public void onPlayerPause() {

	}

	@Override
	public void onPublish(int progress) {
		// The end of a track is detected by comparing formatted strings, so any progress that
		// formats like the duration counts as finished. The bar is then hidden, rows are redrawn
		// and the player is stopped.
		if (AudioPlayer.get().isPlaying()) {
			String startTime = AppUtils.formatVideoTime(progress);
			String endTime = AppUtils.formatVideoTime(AudioPlayer.get().getMediaPlayer().getDuration());
			tv_video_time.setText(startTime + "--" + endTime);
			if (TextUtils.equals(startTime, endTime)) {
				showHideVideoView(false);
				multiAdapter.notifyDataSetChanged();
				AudioPlayer.get().stopPlayer();
			}
		} else {
			// When not playing, only the position is shown, without the duration.
			tv_video_time.setText(AppUtils.formatVideoTime(progress));
		}
	}

	@Override
	public void onBufferingUpdate(int percent) {

	}

	/**
	 * 根据播放事件更新播放栏或刷新列表
	 */
	@Override
	@Subscribe
	public void onEvent(UpdateType updateType) {
		// PLAY_MUSIC shows the bar; CLOSE_MUSIC and PRE_NEXT_MUSIC redraw rows; COLLECT_ARTICLE
		// reloads from page 1.
		if (updateType == UpdateType.PLAY_MUSIC) {
			showHideVideoView(true);
		} else if (updateType == UpdateType.CLOSE_MUSIC || updateType == UpdateType.PRE_NEXT_MUSIC) {
			multiAdapter.notifyDataSetChanged();
		} else if (updateType == UpdateType.COLLECT_ARTICLE) {
			onRefresh();
		}
		super.onEvent(updateType);
	}

	private void showHideVideoView(boolean isShow) {
		// The icon is synced with the player whether the bar is being shown or hidden.
		if (AudioPlayer.get().isPlaying() || AudioPlayer.get().isPreparing()) {
			iv_play_pause.setImageResource(R.drawable.music_pause_icon);
		} else {
			iv_play_pause.setImageResource(R.drawable.music_play_icon);
		}
		if (isShow) {
			// Track info is reloaded on each call, even when the bar is already visible.
			if (rl_video_bottom.getVisibility() != View.VISIBLE) {
				rl_video_bottom.setVisibility(View.VISIBLE);
			}
			NewsArticle newsArticle = AudioPlayer.get().getPlayMusic();
			if (newsArticle != null) {
				ImageLoader.getInstance().loadDontAnimateImage(jzContext, iv_music_icon, newsArticle.picture);
				tv_video_name.setText(newsArticle.title);
			}
		} else {
			rl_video_bottom.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		// AudioPlayer.get() returns a shared instance, so without this removal it would keep
		// calling back into a destroyed activity.
		AudioPlayer.get().removeOnPlayEventListener(this);
		super.onDestroy();
	}
}
