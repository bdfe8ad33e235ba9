/*
 * Builds the knowledge tab, which has a banner carousel, five category shortcuts, a course list
 * and a recommended-news list. Setup binds both vertical lists to adapters with nested scrolling
 * disabled, then calls onRefresh, the same path pull-to-refresh uses. One request returns a
 * payload parsed into NewsModel, which feeds the banner and replaces the contents of both lists.
 * The banner auto-turns every 4000 ms; turning starts after each load and on fragment resume and
 * stops on pause. Playing a news item hands its list to AudioPlayer and posts PLAY_MUSIC.
 */
package com.torsatro.mobile.main;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.enums.NewsCategory;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.main.adapter.ExcellentClassAdapter;
import com.torsatro.mobile.main.adapter.NewsRecommendAdapter;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.main.model.NewsModel;
import com.torsatro.mobile.model.UserHome;
import com.torsatro.mobile.music.service.AudioPlayer;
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

public class NewsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {
    private TextView tv_title, tv_search, tv_motion, tv_health_care, tv_gynaecology, tv_recovery, tv_medical;
    private ConvenientBanner mConvenientBanner;
    private RecyclerView jingpin_recycleView, edit_recycleView;
    private RelativeLayout rl_edit_more, rl_jingpin_more;
    /**
     * This holds the most recent parsed response. The banner click handler reads bannerList from
     * it, so a click always indexes the latest load.
     */
    private NewsModel newsModel;
    private NewsRecommendAdapter newsRecommendAdapter;
    /**
     * Each list is handed to its adapter once and refilled in place by the request callback.
     */
    private List<NewsModel.JingPinKe> classList = new ArrayList<>();
    private List<NewsModel.Tuijian> recommendList = new ArrayList<>();
    private ExcellentClassAdapter excellentClassAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_news);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        tv_title = $(R.id.tv_title);
        status_bar_padding = $(R.id.status_bar_padding);
        refreshLayout = $(R.id.refreshLayout);
        tv_search = $(R.id.tv_search);
        mConvenientBanner = $(R.id.converBanner);
        tv_motion = $(R.id.tv_motion);
        tv_health_care = $(R.id.tv_health_care);
        tv_gynaecology = $(R.id.tv_gynaecology);
        tv_recovery = $(R.id.tv_recovery);
        tv_medical = $(R.id.tv_medical);
        rl_edit_more = $(R.id.rl_edit_more);
        edit_recycleView = $(R.id.edit_recycleView);
        rl_jingpin_more = $(R.id.rl_jingpin_more);
        jingpin_recycleView = $(R.id.jingpin_recycleView);

        tv_title.setText("知识");
        registerOnClickListener(this, tv_search, tv_motion, tv_health_care, tv_gynaecology,
                tv_recovery, tv_medical, rl_edit_more, rl_jingpin_more);

        refreshLayout.setColorSchemeResources(R.color.theme_color);
    }

    @Override
    public void initDataAfterOnCreate() {
        initStatusBar();

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        jingpin_recycleView.setLayoutManager(linearLayoutManager);
        excellentClassAdapter = new ExcellentClassAdapter(jzContext, classList);
        jingpin_recycleView.setAdapter(excellentClassAdapter);
        // Nested scrolling is turned off on both lists so they move with the outer page instead of
        // scrolling independently.
        jingpin_recycleView.setNestedScrollingEnabled(false);

        LinearLayoutManager layoutManager = new LinearLayoutManager(jzContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        edit_recycleView.setLayoutManager(layoutManager);
        newsRecommendAdapter = new NewsRecommendAdapter(jzContext, recommendList);
        edit_recycleView.setAdapter(newsRecommendAdapter);
        edit_recycleView.setNestedScrollingEnabled(false);

        newsRecommendAdapter.setNewsRecommendInter(new NewsRecommendAdapter.NewsRecommendInter() {
            @Override
            public void playNewsVideoListener(List<NewsArticle> newsList, int position) {
                AudioPlayer.get().addAndPlay(newsList, position);
                eventBus.post(UpdateType.PLAY_MUSIC);
                showToast("已添加到播放列表");
                newsRecommendAdapter.notifyDataSetChanged();
            }
        });

        refreshLayout.setOnRefreshListener(this);
        // The first load goes through the same method as pull-to-refresh.
        onRefresh();
    }

    /**
     * On KitKat and later, the padding view takes the inherited status_bar_height. Below KitKat
     * its height is zero.
     */
    protected void initStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, status_bar_height));
            AppUtils.statusBarMuUiFlyMe(getActivity(), status_bar_padding);
        } else status_bar_padding.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0));
    }

    //网络请求
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean isSuccess) {
            // A null parse leaves the banner and both lists untouched. Otherwise the banner is
            // rebuilt, and each list is cleared and refilled so repeated refreshes do not append
            // duplicates.
            if (isSuccess) {
                newsModel = NewsModel.parse(jData);
                if (newsModel != null) {
                    setBannerData();
                    classList.clear();
                    classList.addAll(newsModel.jingPinKeList);
                    excellentClassAdapter.refreshData(classList, false);

                    recommendList.clear();
                    recommendList.addAll(newsModel.tuijianList);
                    newsRecommendAdapter.refreshData(recommendList, false);
                }
            } else showToast(msg);
        }
    };

    @Override
    public void onRefresh() {
        // The request asks for newsType "0" with page size "30". pageNum is the inherited
        // current_page, put in the map as is rather than converted to a string. The callback's
        // isRefreshing flag is set before each request, and the shared params map is cleared
        // first.
        refreshLayout.showRefresh(true);
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("newsType", "0");
        hashMap.put("pageNum", current_page);
        hashMap.put("pageSize", "30");
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestCallBack.isRefreshing = true;
        requestData("news/appSecondByNewsType", null, requestCallBack);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_search:
                AnimUtils.toLeftAnim(jzContext, NewsSearchActivity.class);
                break;
            // The five category shortcuts differ only in the index passed to NewsCategory.getType,
            // 1 through 5, in the order they are listed here. The result is passed under the
            // "NewsCategory" extra.
            case R.id.tv_motion://运动
                Intent intent1 = new Intent(jzContext, NewsCategoryActivity.class);
                intent1.putExtra("NewsCategory", NewsCategory.getType(1));
                AnimUtils.toLeftAnim(jzContext, intent1);
                break;
            case R.id.tv_health_care://养生
                Intent intent2 = new Intent(jzContext, NewsCategoryActivity.class);
                intent2.putExtra("NewsCategory", NewsCategory.getType(2));
                AnimUtils.toLeftAnim(jzContext, intent2);
                break;
            case R.id.tv_gynaecology://妇科
                Intent intent3 = new Intent(jzContext, NewsCategoryActivity.class);
                intent3.putExtra("NewsCategory", NewsCategory.getType(3));
                AnimUtils.toLeftAnim(jzContext, intent3);
                break;
            case R.id.tv_recovery://康复
                Intent intent4 = new Intent(jzContext, NewsCategoryActivity.class);
                intent4.putExtra("NewsCategory", NewsCategory.getType(4));
                AnimUtils.toLeftAnim(jzContext, intent4);
                break;
            case R.id.tv_medical://医疗
                Intent intent5 = new Intent(jzContext, NewsCategoryActivity.class);
                intent5.putExtra("NewsCategory", NewsCategory.getType(5));
                AnimUtils.toLeftAnim(jzContext, intent5);
                break;
            case R.id.rl_edit_more://热点
                AnimUtils.toLeftAnim(jzContext, NewsEditRecommendActivity.class);
                break;
            case R.id.rl_jingpin_more://精品
                AnimUtils.toLeftAnim(jzContext, NewsClassSearchActivity.class);
                break;
        }
        // The click is passed on to the base class after this fragment's own ids are handled.
        super.onClick(v);
    }

    //设置轮播图
    private void setBannerData() {
        // The banner is sized from the stored "screen_width", which falls back to 1080, with a
        // 0.43 ratio. This runs on every load.
        mConvenientBanner.setLayoutParams(LayoutUtils.getParamL_H(mConvenientBanner, PreferManager.getInt("screen_width", 1080), 0.43));
        // The pages are reset from the current bannerList on each load. The indicator uses the
        // unselected and selected circle drawables and is aligned to the right.
        mConvenientBanner.setPages(new CBViewHolderCreator<BannerImageHolderView>() {
            @Override
            public BannerImageHolderView createHolder() {
                return new BannerImageHolderView();
            }
        }, newsModel.bannerList).setPageIndicator(new int[]{R.drawable.circle_un_selected_bg, R.drawable.circle_selected_bg})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT);
        mConvenientBanner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // position indexes the bannerList of the latest response. Null entries are
                // ignored, and non-null ones are routed through AnimUtils.parseHomeBanner with an
                // empty third argument.
                UserHome.Banner advertise = newsModel.bannerList.get(position);
                if (advertise != null) AnimUtils.parseHomeBanner(jzContext, advertise, "");
            }
        });
        startRun();
    }

    /**
     * Each page gets one ImageView that stretches to fit. UpdateUI loads the banner url rounded
     * with radius 10 and uses the white default image as placeholder.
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
            ImageLoader.getInstance().loadRoundImage(jzContext, imageView, advertise.url, R.drawable.img_banner_default_white, 10);
        }
    }

    /**
     * The null guard makes calls before the banner is looked up do nothing. 4000L is the turning
     * interval in milliseconds.
     */
    public void startRun() {
        if (mConvenientBanner != null)
            mConvenientBanner.startTurning(4000L);
    }

    /**
     * The banner is stopped only when it is actually turning.
     */
    public void stopRun() {
        if (mConvenientBanner != null && mConvenientBanner.isTurning())
            mConvenientBanner.stopTurning();
    }

    @Override
    protected void onFragmentResume() {
        super.onFragmentResume();
        startRun();
    }

    @Override
    protected void onFragmentPause() {
        super.onFragmentPause();
        stopRun();
    }

    @Override
    public void onEvent(UpdateType updateType) {
        // Closing or changing tracks changes the player state shown in the news rows, so all rows
        // are redrawn.
        if (updateType == UpdateType.CLOSE_MUSIC || updateType == UpdateType.PRE_NEXT_MUSIC)
            newsRecommendAdapter.notifyDataSetChanged();
        super.onEvent(updateType);
    }
}
