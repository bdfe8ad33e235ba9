/*
 * Shows a searchable list of news articles fetched from the server. Entering the screen runs
 * requestNews with an empty keyword, and each search key press on the keyboard runs it again with
 * the typed text. The response callback rebuilds articleList, the same list instance handed to the
 * adapter, and then refreshes the adapter. The adapter's listener either opens an article dialog
 * or hands the list to AudioPlayer and posts PLAY_MUSIC. Later CLOSE_MUSIC and PRE_NEXT_MUSIC
 * events redraw the rows.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.NewsArticleDialog;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.adapter.ExcellentArticleAdapter;
import com.torsatro.mobile.main.model.NewsArticle;
import com.torsatro.mobile.music.service.AudioPlayer;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 搜索新闻
 */
public class NewsSearchActivity extends BaseActivity {
    private EditText et_search;
    /**
     * Shared by the adapter, which is built around this same instance, and by requestCallBack,
     * which refills it in place.
     */
    private List<NewsArticle> articleList = new ArrayList<>();
    private ExcellentArticleAdapter excellentArticleAdapter;
    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean isSuccess) {
            if (isSuccess) {
                // Clearing first makes each successful response replace the list rather than
                // append to it; a failed request leaves the previous results on screen.
                articleList.clear();
                Utils.JSonArray(jArray, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int position) {
                        articleList.add(NewsArticle.parse(jData));
                    }
                });
                excellentArticleAdapter.refreshData(articleList, false);
            } else {
                showToast(msg);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before the base onCreate runs, so anything it does with views sees
        // this layout.
        setContentView(R.layout.act_news_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        et_search = $(R.id.et_search);
        recycleView = $(R.id.search_recycleView);

        backWithTitle("推荐");
    }

    @Override
    public void initDataAfterOnCreate() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);

        excellentArticleAdapter = new ExcellentArticleAdapter(jzContext, articleList);
        recycleView.setAdapter(excellentArticleAdapter);
        excellentArticleAdapter.setNewsMoreListener(new ExcellentArticleAdapter.NewsMoreInterface() {
            @Override
            public void newsMoreClick(NewsArticle newsArticle) {
                if (newsArticle != null) {
                    NewsArticleDialog newsArticleDialog = NewsArticleDialog.newInstance(newsArticle);
                    FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
                    fragmentTransaction.add(newsArticleDialog, "userShareDialog");
                    // commitAllowingStateLoss lets the dialog be added even after the activity has
                    // saved its state, at the cost of losing it on restore.
                    fragmentTransaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void playNewsVideoListener(List<NewsArticle> newsArticleList, int position) {
                /* 保存列表到Music */
                AudioPlayer.get().addAndPlay(newsArticleList, position);
                // The player now holds this list, so other event-bus subscribers are told that
                // playback started.
                eventBus.post(UpdateType.PLAY_MUSIC);
                showToast("已添加到播放列表");

                // Redraws every row, since which article is playing has changed.
                excellentArticleAdapter.notifyDataSetChanged();
            }
        });

        /* 搜索键监听 */
        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isAction = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    Utils.hideSoftInput(jzContext, et_search);
                    // The text is trimmed, so "  flu " is sent as "flu", and whitespace-only input
                    // sends "", the same request as the initial load of all news.
                    requestNews(et_search.getText().toString().trim());
                    isAction = true;
                }
                // True consumes only the search action; any other editor action returns false so
                // default handling still runs.
                return isAction;
            }
        });

        /* 刚进页面 加载所有新闻 */
        requestNews("");
    }

    /* 按关键字搜索新闻 */
    private void requestNews(String searchStr) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("type", "1");
        hashMap.put("search", searchStr);
        // params is a shared map reused by every request, so it is cleared to keep keys from
        // earlier calls out of this one.
        params.clear();
        // The whole body is one "jsonValue" entry holding JSON such as
        // {"type":"1","search":"flu"}.
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("news/appSecondByNewsSerach", null, requestCallBack);
    }

    @Subscribe
    @Override
    public void onEvent(UpdateType updateType) {
        // Only these two events need a redraw here; every event, including these, still reaches
        // the base handler below.
        if (updateType == UpdateType.CLOSE_MUSIC || updateType == UpdateType.PRE_NEXT_MUSIC) {
            excellentArticleAdapter.notifyDataSetChanged();
        }

        super.onEvent(updateType);
    }
}
