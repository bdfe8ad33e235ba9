/*
 * Shows one type of knowledge article as a paged, pull-to-refresh list under an image banner, with
 * the type taken from the fragment arguments. onRefresh and onLoadMore build the same request and
 * differ only in the page number and the isRefreshing flag they set on one shared callback. The
 * callback turns the answer's "pic" array into banner ads and its "news" array into list rows. It
 * clears both lists first on a refresh and appends otherwise. The waiting and refreshAsked flags
 * keep a load-more and a refresh from overlapping: a pull made while a load-more is pending is
 * replayed once that answer arrives.
 */
package com.torsatro.mobile.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.KnowledgeAdapter;
import com.torsatro.mobile.base.BaseFragment;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.interfaces.OnLoadMoreListener;
import com.torsatro.mobile.model.KnowledgeAd;
import com.torsatro.mobile.model.KnowledgeModel;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;
import com.torsatro.mobile.view.convenientbanner.ConvenientBanner;
import com.torsatro.mobile.view.convenientbanner.holder.CBViewHolderCreator;
import com.torsatro.mobile.view.convenientbanner.holder.Holder;
import com.torsatro.mobile.view.convenientbanner.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class MyKnowledgeFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * The adapter is built with this same list object, so clearing or adding here changes the rows
     * that refreshData is handed.
     */
    private List<KnowledgeModel> knowledgeModelList = new ArrayList<>();
    /**
     * Set from the "type" argument in initDataAfterOnCreate and sent as newsType on every request.
     */
    private int knowledgeType;
    private ConvenientBanner knowledge_banner;
    private TextView tv_ad_title;
    /**
     * This list itself is passed to initBannerData, so the banner's page and click listeners read
     * it live, by index.
     */
    private List<KnowledgeAd> knowledgeAdList = new ArrayList<>();
    /**
     * A request of this list is on its way, so the shared callback's flag is its kind; a pull made
     * meanwhile waits for its answer (refreshAsked).
     */
    private boolean waiting, refreshAsked;

    /**
     * Stores the type under "type", the key that initDataAfterOnCreate reads back from
     * getArguments.
     */
    public static MyKnowledgeFragment newInstance(int type) {
        MyKnowledgeFragment frag = new MyKnowledgeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("type", type);
        frag.setArguments(bundle);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        setContentLayout(R.layout.frag_knowledge_tab);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {

        knowledge_banner = $(R.id.knowledge_banner);
        tv_ad_title = $(R.id.tv_ad_title);
        refreshLayout = $(R.id.refreshLayout);
        recycleView = $(R.id.ptr_recycleview);
        refreshLayout.setColorSchemeResources(R.color.theme_color);
        recycleView.setNestedScrollingEnabled(false);
    }

    @Override
    public void initDataAfterOnCreate() {

        knowledgeType = getArguments().getInt("type");
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);
        multiAdapter = new KnowledgeAdapter(jzContext, knowledgeModelList);
        recycleView.setAdapter(multiAdapter);
        refreshLayout.setOnRefreshListener(this);
        multiAdapter.setOnLoadMoreListener(this);
        onRefresh();
    }

    @Override
    public void netWorkAvailable() {

        // Reloads only when the list shows nothing, so a reconnect does not throw away rows
        // already loaded.
        if (multiAdapter.isEmpty()) {
            onRefresh();
        }
    }

    @Override
    public void onRefresh() {
        // Only a pending load-more defers the pull; if the pending request is itself a refresh, a
        // new refresh is sent at once.
        if (waiting && !requestCallBack.isRefreshing) {
            refreshAsked = true;
            return;
        }
        // A refresh always asks for page one; the callback then advances current_page.
        current_page = 1;
        refreshLayout.showRefresh(true);
        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("newsType",knowledgeType);
        hashMap.put("pageNum",current_page);
        hashMap.put("pageSize",records_of_page);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // Set before sending because the callback reads this flag to choose between replacing and
        // appending.
        requestCallBack.isRefreshing = true;
        // waiting is true only when a network is found, so with none, later pulls and load-mores
        // are not held back.
        waiting = Utils.netWorkAvailable(jzContext);
        requestData("news/appFindNewsByNewsType", null, requestCallBack);
    }

    @Override
    public void onLoadMore() {
        // While a refresh is on its way none is sent: its answer rebinds the rows, which ask again.
        if (waiting) {
            return;
        }

        HashMap<String,Object> hashMap=new HashMap<>();
        hashMap.put("newsType",knowledgeType);
        // current_page already names the next page here because each successful answer bumps it:
        // after the refresh of page 1 it is 2, so this asks for page 2.
        hashMap.put("pageNum",current_page);
        hashMap.put("pageSize",records_of_page);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // Tells the callback to append this page instead of replacing the rows.
        requestCallBack.isRefreshing = false;
        waiting = Utils.netWorkAvailable(jzContext);
        requestData("news/appFindNewsByNewsType", null, requestCallBack);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String message, int status, boolean isSuccess) {
            // Cleared before anything else, whatever the outcome, so a failed answer does not
            // block further loads.
            waiting = false;
            if (isSuccess) {
                current_page++;
                // Both lists are cleared only for a refresh answer; a load-more answer also adds
                // its "pic" ads to the banner list.
                if (isRefreshing) {
                    knowledgeModelList.clear();
                    knowledgeAdList.clear();
                }
                // The banner and rows are rebuilt only when the answer carries a data object.
                if (jData != null) {
                    Utils.JSonArray(jData.optJSONArray("pic"), new JsonInterface() {
                        @Override
                        public void parse(JSONObject jData, int i) {
                            knowledgeAdList.add(KnowledgeAd.parse(jData));
                        }
                    });
                    // The banner is rebuilt from the whole accumulated ad list, not just this
                    // page's ads.
                    initBannerData(knowledgeAdList);

                    // The "news" rows are parsed with the page size as an extra argument, and the
                    // returned flag goes to the adapter as whether more pages exist.
                    hasMore = Utils.JSonArray(jData.optJSONArray("news"), records_of_page, new JsonInterface() {
                        @Override
                        public void parse(JSONObject jData, int i) {
                            knowledgeModelList.add(KnowledgeModel.parse(jData));
                        }
                    });
                    multiAdapter.refreshData(knowledgeModelList, hasMore);
                }
            } else {
                showToast(message);
            }
            // A pull deferred in onRefresh is replayed here, after success or failure, now that
            // waiting is false.
            if (refreshAsked) {
                refreshAsked = false;
                onRefresh();
            }
        }
    };

    /**
     * banner
     */
    private void initBannerData(final List<KnowledgeAd> knowledgeAds) {

        // The caption starts at the first ad's title; after that, onPageSelected keeps it matched
        // to the shown page by index.
        if (knowledgeAds!=null&&knowledgeAds.size()>0){
            tv_ad_title.setText(knowledgeAds.get(0).title);
        }

        // setPages gets the holder creator and the ads; the indicator drawables, right alignment
        // and page listener are chained on its result.
        knowledge_banner.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView();
            }
        }, knowledgeAds).setPageIndicator(new int[]{R.drawable.circle_un_selected_bg, R.drawable.circle_selected_bg})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                    @Override
                    public void onPageScrolled(int i, float v, int i1) {
                    }

                    @Override
                    public void onPageSelected(int i) {
                        // i indexes the same list the pages were built from.
                        tv_ad_title.setText(knowledgeAds.get(i).title);
                    }

                    @Override
                    public void onPageScrollStateChanged(int i) {
                    }
                });
        knowledge_banner.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                // The click position indexes the same list; a null entry opens nothing.
                KnowledgeAd knowledgeAd=knowledgeAds.get(position);
                if (knowledgeAd!=null){
                    // Opens the article detail screen, passing the ad's nid as the article id
                    // along with its title.
                    Intent intent = new Intent(jzContext, ArticleDetailActivity.class);
                    intent.putExtra("articleId", knowledgeAd.nid);
                    intent.putExtra("articleTitle", knowledgeAd.title);
                    AnimUtils.toLeftAnim(jzContext, intent);
                }
            }
        });
        // Pages turn by themselves every 4000 ms only when there are two or more ads; a single ad
        // stays still.
        if (knowledgeAds.size() > 1) {
            knowledge_banner.startTurning(4000);
        }
    }

    /**
     * Banner
     */
    private class BannerHolderView implements Holder<KnowledgeAd> {
        /**
         * Holds the view made in createView, which UpdateUI then fills.
         */
        private ImageView imageView;

        @Override
        public View createView(Context context) {
            // 你可以通过layout文件来创建，也可以像我一样用代码创建，不一定是Image，任何控件都可以进行翻页
            imageView = new ImageView(context);
            // FIT_XY stretches the picture to fill the page, ignoring its aspect ratio.
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            return imageView;
        }

        @Override
        public void UpdateUI(Context context, int position, KnowledgeAd data) {
            // Loads the ad's picture into the held view, passing img_banner_default_white as the
            // default drawable.
            loadImage(imageView, data.picture, R.drawable.img_banner_default_white);
        }
    }
}
