/*
 * Lets a user pick one common symptom, answer its follow-up questions and add accompanying
 * symptoms before moving on. The symptom grid is loaded from symptom/symptonList at start. Picking
 * an entry requests symptom/symptonWt for that id, swaps the grid for the chosen panel, fills the
 * accompanying grid and opens CommonSymptomDialog, whose reported answers land in
 * choseQuestionList and checkSymptomList. Accompanying picks follow the main symptom in
 * choseSymptomList and are marked by id "0". The next button needs a main symptom and answers,
 * opens one of two follow-up screens for a result, and a RESULT_OK from it closes this screen too.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.common.log.Log;
import com.torsatro.mobile.dialogs.CommonSymptomDialog;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.main.adapter.BanSuiSymptomAdapter;
import com.torsatro.mobile.main.adapter.ChoseSymptomAdapter;
import com.torsatro.mobile.main.adapter.CommonSymptomAdapter;
import com.torsatro.mobile.main.model.ChoseSymptom;
import com.torsatro.mobile.main.model.CommonSymptom;
import com.torsatro.mobile.main.model.SymptomDetail;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommonSymptomActivity extends BaseActivity {

    private LinearLayout ll_symptom;
    private RecyclerView symptom_view;
    private LinearLayout ll_chose;
    private RecyclerView chose_view;
    private TextView tv_bansui_title;
    private RecyclerView accompany_view;
    private TextView tv_next;

    /**
     * Request code for the follow-up screen; onActivityResult finishes this screen only for this
     * code.
     */
    public static final int SAVE_SYMPTOM = 4113;

    private CommonSymptomAdapter commonSymptomAdapter;
    private ChoseSymptomAdapter choseSymptomAdapter;
    private BanSuiSymptomAdapter banSuiSymptomAdapter;

    private List<CommonSymptom> commonSymptomList = new ArrayList<>();
    /**
     * After a successful detail request, holds the main symptom at index 0, followed by
     * accompanying entries whose id is "0".
     */
    private List<CommonSymptom> choseSymptomList = new ArrayList<>();

    /**
     * Answers handed to each new dialog; refilled with a copy of what the dialog last reported.
     */
    private List<ChoseSymptom> checkSymptomList = new ArrayList<>();

    /**
     * Accompanying symptom names offered in the accompany grid, replaced from each detail
     * response.
     */
    private List<String> bansuiList = new ArrayList<>();

    /**
     * Answers last reported by the dialog; must be non-empty before the next button proceeds, and
     * are sent on as JSON.
     */
    private List<ChoseSymptom> choseQuestionList = new ArrayList<>();

    /**
     * Stays null until the first detail request succeeds, so initChoseSymptomDialog does nothing
     * before that.
     */
    private SymptomDetail symptomDetail;

    private String patientId;
    private String doctorId;
    /**
     * Main symptom currently picked; null before any pick and again after the main symptom is
     * deleted from the chosen panel.
     */
    private CommonSymptom choseCommonSymptom;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_common_symptom);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        ll_symptom = $(R.id.ll_symptom);
        symptom_view = $(R.id.symptom_view);
        ll_chose = $(R.id.ll_chose);
        chose_view = $(R.id.chose_view);
        tv_bansui_title = $(R.id.tv_bansui_title);
        accompany_view = $(R.id.accompany_view);
        tv_next = $(R.id.tv_next);

        backWithTitle("常见症状");

        registerOnClickListener(this, tv_next);

    }

    @Override
    public void initDataAfterOnCreate() {
        patientId = intent.getStringExtra("patientId");
        doctorId = intent.getStringExtra("doctorId");
        commonSymptomAdapter = new CommonSymptomAdapter(jzContext, commonSymptomList, new CommonSymptomAdapter.ChoseSymptomListener() {
            @Override
            public void choseSymptom(CommonSymptom commonSymptom) {
                choseCommonSymptom = commonSymptom;
                // A newly picked main symptom starts without the answers given for another.
                checkSymptomList.clear();
                choseQuestionList.clear();
                //查询二级问题接口
                choseSymptomRequest(commonSymptom);
            }
        });
        // Each of the three grids uses four columns with nested scrolling turned off.
        symptom_view.setLayoutManager(new GridLayoutManager(jzContext, 4));
        symptom_view.setNestedScrollingEnabled(false);
        symptom_view.setAdapter(commonSymptomAdapter);

        chose_view.setLayoutManager(new GridLayoutManager(jzContext, 4));
        chose_view.setNestedScrollingEnabled(false);
        choseSymptomAdapter = new ChoseSymptomAdapter(jzContext, choseSymptomList, new ChoseSymptomAdapter.DeleteSymptomListener() {
            @Override
            public void deleteSymptom(CommonSymptom commonSymptom) {
                if (commonSymptom != null) {
                    // Removing an accompanying symptom returns its name to the accompany grid.
                    // Removing the main symptom instead unsets it, drops back to the symptom grid
                    // and empties the accompany list.
                    if ("0".equals(commonSymptom.id)) {
                        // contains and remove go through CommonSymptom.equals, so an entry is
                        // moved back only while the list still holds it.
                        if (choseSymptomList.contains(commonSymptom)) {
                            choseSymptomList.remove(commonSymptom);
                            choseSymptomAdapter.notifyDataSetChanged();
                            bansuiList.add(commonSymptom.sname);
                            banSuiSymptomAdapter.notifyDataSetChanged();
                        }

                    } else {
                        choseCommonSymptom = null;
                        ll_symptom.setVisibility(View.VISIBLE);
                        ll_chose.setVisibility(View.GONE);
                        bansuiList.clear();
                        banSuiSymptomAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void clickSymptom(CommonSymptom commonSymptom) {
                //伴随症状点击后移回伴随列表，主症状则重新显示问题对话框

                if ("0".equals(commonSymptom.id)) {
                    if (choseSymptomList.contains(commonSymptom)) {
                        choseSymptomList.remove(commonSymptom);
                        choseSymptomAdapter.notifyDataSetChanged();
                        bansuiList.add(commonSymptom.sname);
                        banSuiSymptomAdapter.notifyDataSetChanged();

                    }
                } else {
                    // Tapping the main symptom reopens the dialog with the answers kept in
                    // checkSymptomList.
                    initChoseSymptomDialog();
                }
            }
        });
        chose_view.setAdapter(choseSymptomAdapter);

        accompany_view.setLayoutManager(new GridLayoutManager(jzContext, 4));
        accompany_view.setNestedScrollingEnabled(false);
        banSuiSymptomAdapter = new BanSuiSymptomAdapter(jzContext, bansuiList, new BanSuiSymptomAdapter.ClickSymptomListener() {
            @Override
            public void clickSymptom(String symptom) {
                if (!TextUtils.isEmpty(symptom)) {
                    // Accompanying entries are built with id "0", the marker the delete, click and
                    // next handlers test to tell them from the main symptom.
                    choseSymptomList.add(new CommonSymptom("0", "0", 0, symptom));
                    choseSymptomAdapter.notifyDataSetChanged();
                }

            }
        });
        accompany_view.setAdapter(banSuiSymptomAdapter);

        requestSymptomData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_next:
                // Both a picked main symptom and at least one answer reported by the dialog are
                // required; this early return also skips super.onClick.
                if (choseCommonSymptom == null || choseQuestionList.size() == 0) {
                    showToast("请选择症状");
                    return;
                } else {
                    //说明选择了二级问题，点击进行三级问题
                    StringBuffer banSuiBuffer = new StringBuffer();
                    if (choseSymptomList.size() > 0) {
                        for (int i = 0; i < choseSymptomList.size(); i++) {
                            CommonSymptom commonSymptom = choseSymptomList.get(i);
                            if (commonSymptom != null) {
                                if ("0".equals(commonSymptom.id)) {
                                    // Only id "0" entries are joined, each followed by a comma
                                    // unless it is the last list element; for [main, "Fever",
                                    // "Cough"], i=1 adds "Fever," and i=2 adds "Cough", giving
                                    // "Fever,Cough".
                                    if (i == choseSymptomList.size() - 1) {
                                        banSuiBuffer.append(commonSymptom.sname);
                                    } else {
                                        banSuiBuffer.append(commonSymptom.sname).append(",");
                                    }
                                }
                            }
                        }
                    }
                    //此处开始跳转
                    Intent intent;
                    // A recovery value of 1 opens SportsSymptomActivity; any other value opens
                    // SymptomDescActivity, and both receive the same extras.
                    if (choseCommonSymptom.recovery == 1) {
                        intent = new Intent(jzContext, SportsSymptomActivity.class);
                    } else {
                        intent = new Intent(jzContext, SymptomDescActivity.class);
                    }
                    intent.putExtra("symptomQuestion", GsonUtil.toJson(choseQuestionList));
                    intent.putExtra("doctorId", doctorId);
                    intent.putExtra("patientId", patientId);
                    // putExtra accepts the object itself only because CommonSymptom is
                    // Serializable or Parcelable.
                    intent.putExtra("CommonSymptom", choseCommonSymptom);
                    intent.putExtra("bansui", banSuiBuffer.toString());
                    // Started for a result under SAVE_SYMPTOM so onActivityResult can close this
                    // screen afterwards.
                    AnimUtils.toLeftAnimForResult(jzContext, intent, SAVE_SYMPTOM);
                }
                break;
            default:
                break;
        }
        super.onClick(v);
    }

    private void requestSymptomData() {
        // params is a shared request map, so it is emptied before each call; the list request
        // sends an empty JSON object.
        params.clear();
        params.put("jsonValue", "{}");
        requestData("symptom/symptonList", "加载中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray datas, String msg, int code, boolean isTrue) {
                if (isTrue) {
                    // Cleared before parsing so a repeated load replaces the grid instead of
                    // appending to it.
                    commonSymptomList.clear();
                    Utils.JSonArray(datas, new JsonInterface() {
                        @Override
                        public void parse(JSONObject jData, int position) {
                            commonSymptomList.add(CommonSymptom.parse(jData));
                        }
                    });
                    // Passes false in the slot the message screens fill with their hasMore flag.
                    commonSymptomAdapter.refreshData(commonSymptomList, false);
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * A null symptom sends no request and leaves the screen unchanged.
     */
    private void choseSymptomRequest(final CommonSymptom commonSymptom) {
        if (commonSymptom != null) {
            Map<String, Object> map = new HashMap<>();
            // The request body is {"id": <symptom id>}, serialized into the jsonValue parameter.
            map.put("id", commonSymptom.id);
            params.clear();
            params.put("jsonValue", GsonUtil.toJson(map));
            requestData("symptom/symptonWt", "加载中...", new TRequestCallBack() {
                @Override
                public void callback(JSONObject jData, JSONArray datas, String msg, int code, boolean isTrue) {
                    if (isTrue) {
                        //查询到二级症状和伴随症状，刷新界面
                        ll_symptom.setVisibility(View.GONE);
                        ll_chose.setVisibility(View.VISIBLE);
                        symptomDetail = SymptomDetail.parse(jData);
                        // Reset to the picked symptom alone, dropping accompanying picks made for
                        // a previous symptom.
                        choseSymptomList.clear();
                        choseSymptomList.add(commonSymptom);
                        choseSymptomAdapter.refreshData(choseSymptomList, false);
                        bansuiList.clear();
                        bansuiList.addAll(symptomDetail.banSuiList);
                        // With no names, the title becomes INVISIBLE, which keeps its layout
                        // space.
                        if (bansuiList.size() > 0) {
                            tv_bansui_title.setVisibility(View.VISIBLE);
                            banSuiSymptomAdapter.refreshData(bansuiList, false);
                        } else {
                            tv_bansui_title.setVisibility(View.INVISIBLE);
                        }
                        // The question dialog opens as soon as the panel is filled.
                        initChoseSymptomDialog();

                    } else {
                        showToast(msg);
                    }
                }
            });
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        //判断是否直接保存数据
        if (resultCode == RESULT_OK) {
            // A RESULT_OK under SAVE_SYMPTOM closes this screen as well; any other result keeps it
            // open with its picks intact.
            if (requestCode == SAVE_SYMPTOM) {
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    private void initChoseSymptomDialog() {
        if (symptomDetail != null) {
            // Passes the current checkSymptomList: empty right after a new main pick, and holding
            // the last reported answers when reopened through the main symptom.
            CommonSymptomDialog commonSymptomDialog = CommonSymptomDialog.newInstance(choseCommonSymptom, symptomDetail, checkSymptomList);
            FragmentTransaction fragmentTransaction = getFragmentManager().beginTransaction();
            fragmentTransaction.add(commonSymptomDialog, "commonSymptomDialog");
            // commitAllowingStateLoss does not throw when the activity state is already saved,
            // such as a response arriving in the background, but the dialog may then be lost on
            // restore.
            fragmentTransaction.commitAllowingStateLoss();
            // The commit only schedules the transaction, so this listener is attached before the
            // dialog is created.
            commonSymptomDialog.setChoseQuestionListener(new CommonSymptomDialog.ChoseQuestionListener() {
                @Override
                public void choseQuestion(List<ChoseSymptom> choseQuestions) {
                    // choseQuestionList takes the dialog's list itself, while checkSymptomList
                    // keeps its own copy of the entries.
                    choseQuestionList = choseQuestions;
                    checkSymptomList.clear();
                    checkSymptomList.addAll(choseQuestions);
                    Log.e("symptomDebug", "aaaaa" + choseQuestionList.size());
                    Log.e("symptomDebug", "bbbbb" + checkSymptomList.size());
                }
            });
        }
    }
}
