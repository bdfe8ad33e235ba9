/*
 * Lists courses from the server and filters them by the text typed in a search field. It loads
 * once with an empty search term when set up. It loads again each time the keyboard's search
 * action is pressed, using the trimmed field text. Each answer replaces the whole list from the
 * top-level array, and the adapter is told there are no more pages.
 */
package com.torsatro.mobile.main;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.adapter.ExcellentClassAdapter;
import com.torsatro.mobile.main.model.NewsModel;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NewsClassSearchActivity extends BaseActivity {

    private EditText et_search;
    private ExcellentClassAdapter excellentClassAdapter;
    /**
     * This is the same list given to the adapter; it is cleared and refilled on each answer.
     */
    private List<NewsModel.JingPinKe> classList=new ArrayList<>();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_news_class_search);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {

        et_search=$(R.id.et_search);
        recycleView=$(R.id.search_recycleView);
        // The adapter is attached here; the layout manager follows in initDataAfterOnCreate,
        // before any request is sent.
        excellentClassAdapter=new ExcellentClassAdapter(jzContext,classList);
        recycleView.setAdapter(excellentClassAdapter);

        backWithTitle("精品课");
    }

    @Override
    public void initDataAfterOnCreate() {

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recycleView.setLayoutManager(linearLayoutManager);

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {

            // Only the search action runs a query; returning false for any other action leaves it
            // to the field's default handling.
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Utils.hideSoftInput(jzContext,et_search);
                // Hides the keyboard and searches the trimmed text; an empty field sends the same
                // request as the first load.
                requestNews(et_search.getText().toString().trim());
                return true;
            }
                return false;
            }
        });

        // The first load sends an empty search term.
        requestNews("");
    }

    private void requestNews(String content){

        HashMap<String,Object> hashMap=new HashMap<>();
        // Every request sends type "2", as a string, alongside the search term.
        hashMap.put("type","2");
        hashMap.put("search",content);
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        // All searches share one callback, so whichever answer arrives last decides what is shown.
        requestData("news/appSecondByNewsSerach", null, requestCallBack);
    }

    private TRequestCallBack requestCallBack = new TRequestCallBack() {
        @Override
        public void callback(JSONObject jData, JSONArray jArray, String message, int status, boolean isSuccess) {
            if (isSuccess) {
                classList.clear();
                // Rows come from jArray, the top-level array, not from a field of jData.
                Utils.JSonArray(jArray, new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int i) {
                        classList.add(NewsModel.JingPinKe.parse(jData));
                    }
                });
                excellentClassAdapter.refreshData(classList,false);
            } else {
                showToast(message);
            }

        }
    };
}
