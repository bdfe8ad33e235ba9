/*
 * Shows a scale questionnaire passed in through the intent, lets the user change single-choice
 * answers and submits the answers. initDataAfterOnCreate reads the LiangBiao extra and calls
 * requestLiangBiaoDetail. Its success callback stores the parsed WenJuanQuestion and calls
 * initViewData, which inflates one block per question into ll_content. initViewData also fills
 * liangBiaoAnswerList with one CheckLiangBiao per question. Each entry holds the same answer list
 * that that question's option click listeners edit, so the submit branch of onClick serialises the
 * current choices without rebuilding anything. Submitting reads liangBiao and wenJuanQuestion,
 * which come from the intent and from a successful detail load.
 */
package com.torsatro.mobile.main;

import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.WenJuanImageAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.dialogs.CustomDialog;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.doctor.model.LiangBiao;
import com.torsatro.mobile.doctor.model.WenJuanQuestion;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.interfaces.CallBackInterface;
import com.torsatro.mobile.main.model.CheckLiangBiao;
import com.torsatro.mobile.main.model.CommitLiangBiaoResult;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.GsonUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 说明:提交量表
 */
public class CommitLiangBiaoActivity extends BaseActivity {
    /**
     * Scale taken from the "LiangBiao" intent extra; its id and type go into both the detail
     * request and the submit request.
     */
    private LiangBiao liangBiao;
    /**
     * Parsed detail response; null until requestLiangBiaoDetail succeeds, and the source of the
     * question blocks and of the wenTiId sent on submit.
     */
    private WenJuanQuestion wenJuanQuestion;
    /**
     * Set to the scale name and passed as both text arguments of the share dialog; stays null if
     * no LiangBiao extra arrived.
     */
    private String shareTitle;
    private ImageView iv_search;
    private LinearLayout ll_content;
    private TextView tv_view_results;
    /**
     * One entry per non-null question, in question order, appended by initViewData and serialised
     * as the "values" field on submit.
     */
    private List<CheckLiangBiao> liangBiaoAnswerList = new ArrayList<>();
    private int type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initViewAfterOnCreate looks up views of this layout with $, so the layout has to be set
        // before those lookups run.
        setContentView(R.layout.act_commit_liangbiao);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        // The search icon in the title bar is reused as the share button by switching it to the
        // share drawable.
        ll_content = $(R.id.ll_content);
        iv_search = $(R.id.iv_search);
        iv_search.setVisibility(View.VISIBLE);
        iv_search.setImageResource(R.drawable.nav_share);

        tv_view_results = $(R.id.tv_view_results);
        backWithTitle("详情");
        // Both views route to this activity's onClick, which tells them apart by id.
        registerOnClickListener(this, iv_search, tv_view_results);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Without the extra nothing is requested, the title stays "详情", and the submit branch has
        // no scale to read.
        liangBiao = (LiangBiao) intent.getSerializableExtra("LiangBiao");
        if (liangBiao != null) {
            shareTitle = liangBiao.quesName;
            backWithTitle(liangBiao.quesName);
            requestLiangBiaoDetail();
        }
    }

    /**
     * 说明:加载详情
     */
    private void requestLiangBiaoDetail() {
        // The request body is a single "jsonValue" parameter holding this map as a JSON string.
        HashMap<String, Object> hashMap = new HashMap<String, Object>();
        hashMap.put("userId", global.userId());
        hashMap.put("quesId", liangBiao.id);
        hashMap.put("type", liangBiao.type);
        // params is shared with other requests, so it is cleared first to keep keys from an
        // earlier request out of this one.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("question/serachWenJuanAnswer", "加载中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean state) {
                if (state) {
                    // The submit button is shown and labelled "提交" only after a successful load,
                    // after which the questions are drawn.
                    wenJuanQuestion = WenJuanQuestion.parse(jData);
                    tv_view_results.setVisibility(View.VISIBLE);
                    tv_view_results.setText("提交");
                    initViewData();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    private void initViewData() {
        if (wenJuanQuestion != null) {
            // Clearing first means each call redraws from scratch rather than appending question
            // blocks.
            ll_content.removeAllViews();
            List<WenJuanQuestion.Question> questionList = wenJuanQuestion.questionList;
            if (questionList != null && questionList.size() > 0) {
                for (int i = 0; i < questionList.size(); i++) {
                    final WenJuanQuestion.Question question = questionList.get(i);
                    if (question != null) {
                        // Every question gets the same title-plus-options layout; only what is put
                        // into ll_option differs by quesType.
                        View view_type = View.inflate(jzContext, R.layout.act_wenjuan_type_1, null);
                        final TextView tv_title = view_type.findViewById(R.id.tv_title);
                        ll_content.addView(view_type);
                        final LinearLayout ll_option = view_type.findViewById(R.id.ll_option);
                        ll_option.removeAllViews();
                        // Answer list for this question only; it is captured by the click
                        // listeners below and shared with the CheckLiangBiao added after the
                        // switch. It starts with the preselected answer, if any.
                        final List<CheckLiangBiao.CheckAnswer> checkAnswerList=new ArrayList<>();
                        switch (question.quesType) {
                            //单选
                            case 1:
                                // Titles number questions from 1, e.g. the third question reads
                                // "3、<text>[单选]".
                                tv_title.setText((i + 1) + "、" + question.quesWt + "[单选]");
                                final List<WenJuanQuestion.Answer> answers = question.answerList;
                                if (answers != null && answers.size() > 0) {
                                    for (int j = 0; j < answers.size(); j++) {
                                        final WenJuanQuestion.Answer answer = answers.get(j);
                                        if (answer!=null) {
                                            View radioType = View.inflate(jzContext, R.layout.act_wenjuan_type_2, null);
                                            RelativeLayout view_parent = radioType.findViewById(R.id.view_parent);
                                            TextView tv_answer_name = radioType.findViewById(R.id.tv_answer_name);
                                            final ImageView iv_status = radioType.findViewById(R.id.iv_status);
                                            // An answer without a tag is labelled by its 1-based
                                            // position, e.g. "2、<context>"; otherwise the tag is
                                            // used as the label.
                                            if (TextUtils.isEmpty(answer.tag)) {
                                                tv_answer_name.setText((j + 1) + "、" + answer.context);
                                            } else {
                                                tv_answer_name.setText(answer.tag + "、" + answer.context);
                                            }
                                            // The saved single answer id marks the matching option
                                            // as chosen and seeds checkAnswerList, so an untouched
                                            // question still submits its earlier answer.
                                            if (question.answerId != null && question.answerId.equals(answer.id)) {
                                                answer.isSelected = true;
                                                iv_status.setSelected(true);
                                                CheckLiangBiao.CheckAnswer checkAnswer=new CheckLiangBiao.CheckAnswer(answer.id,question.quesNum,answer.tag,answer.context);
                                                checkAnswerList.add(checkAnswer);
                                            } else {
                                                answer.isSelected = false;
                                                iv_status.setSelected(false);
                                            }
                                            // Only non-null answers add a child here, so child
                                            // positions in ll_option skip null answers.
                                            ll_option.addView(radioType);
                                            view_parent.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    // Tapping the chosen option clears it, leaving the
                                                    // question with no answer in checkAnswerList.
                                                    if (answer.isSelected){
                                                        answer.isSelected=false;
                                                        iv_status.setSelected(false);
                                                        for (CheckLiangBiao.CheckAnswer checkAnswer:checkAnswerList){
                                                            if (checkAnswer.id.equals(answer.id)){
                                                                // The loop breaks right after remove, since going on
                                                                // with the for-each after changing the list would
                                                                // throw ConcurrentModificationException.
                                                                checkAnswerList.remove(checkAnswer);
                                                                break;
                                                            }
                                                        }
                                                    }else {
                                                        // Tapping another option selects it and clears every
                                                        // other selected option. The result is that
                                                        // checkAnswerList ends up holding just the tapped
                                                        // answer.
                                                        int row = 0;
                                                        for (int i = 0; i < answers.size(); i++) {
                                                            final WenJuanQuestion.Answer model=answers.get(i);
                                                            // Null answers have no row, so rows are counted apart from i.
                                                            if (model == null) continue;
                                                            // Answers are compared by reference, so only the
                                                            // object bound to this listener counts as the tapped
                                                            // option.
                                                            if (model==answer){
                                                                answer.isSelected=true;
                                                                iv_status.setSelected(true);
                                                                CheckLiangBiao.CheckAnswer checkAnswer=new CheckLiangBiao.CheckAnswer(model.id,question.quesNum,model.tag,model.context);
                                                                checkAnswerList.add(checkAnswer);
                                                            }else {
                                                                if (model.isSelected){
                                                                    for (CheckLiangBiao.CheckAnswer checkAnswer:checkAnswerList){
                                                                        if (checkAnswer.id.equals(model.id)){
                                                                            checkAnswerList.remove(checkAnswer);
                                                                            break;
                                                                        }
                                                                    }
                                                                }
                                                                // row tracks the child index of this answer. For
                                                                // answers [A, null, B], tapping B clears A through
                                                                // child 0 while i is 0; i = 1 is skipped without
                                                                // moving row, and B is at row 1.
                                                                View optionView =ll_option.getChildAt(row);
                                                                final ImageView iv_status = optionView.findViewById(R.id.iv_status);
                                                                iv_status.setSelected(false);
                                                                model.isSelected=false;
                                                            }
                                                            row++;
                                                        }

                                                    }
                                                }
                                            });
                                        }
                                    }
                                }
                                break;
                            //多选
                            case 2:
                                // The saved multi-choice answers arrive as one comma-separated
                                // string, e.g. "3,7" selects the options whose ids are "3" and
                                // "7".
                                List<String> answerIds = new ArrayList<>();
                                if (!TextUtils.isEmpty(question.answerId)) {
                                    answerIds = Arrays.asList(question.answerId.split(","));
                                }
                                tv_title.setText((i + 1) + "、" + question.quesWt + "[多选]");
                                List<WenJuanQuestion.Answer> answers2 = question.answerList;
                                if (answers2 != null && answers2.size() > 0) {
                                    for (int j = 0; j < answers2.size(); j++) {
                                        WenJuanQuestion.Answer answer = answers2.get(j);
                                        if (answer!=null) {
                                            View checkBoxType = View.inflate(jzContext, R.layout.act_wenjuan_type_2, null);
                                            TextView tv_answer_name = checkBoxType.findViewById(R.id.tv_answer_name);
                                            ImageView iv_status = checkBoxType.findViewById(R.id.iv_status);
                                            if (TextUtils.isEmpty(answer.tag)) {
                                                tv_answer_name.setText((j + 1) + "、" + answer.context);
                                            } else {
                                                tv_answer_name.setText(answer.tag + "、" + answer.context);
                                            }
                                            // Multi-choice options only show the saved selection:
                                            // no click listener is set and checkAnswerList stays
                                            // empty, so this question's CheckLiangBiao carries no
                                            // answers.
                                            if (answerIds.contains(answer.id)) {
                                                iv_status.setSelected(true);
                                            } else {
                                                iv_status.setSelected(false);
                                            }
                                            ll_option.addView(checkBoxType);
                                        }
                                    }
                                }
                                break;
                            //数字
                            case 3:
                                tv_title.setText((i + 1) + "、" + question.quesWt + "[数字]");
                                View numberType = View.inflate(jzContext, R.layout.act_wenjuan_type_3, null);
                                TextView tv_answer_content = numberType.findViewById(R.id.tv_answer_content);
                                // Number answers are shown as the saved answerValue text; nothing
                                // is added to checkAnswerList.
                                tv_answer_content.setText(question.answerValue);
                                ll_option.addView(numberType);
                                break;
                            //图片
                            case 4:
                                tv_title.setText((i + 1) + "、" + question.quesWt + "[图片]");
                                // With no saved value no image row is added, leaving just the
                                // title.
                                if (!TextUtils.isEmpty(question.answerValue)) {
                                    // answerValue is split on commas into one adapter item per
                                    // image.
                                    List<String> images = Arrays.asList(question.answerValue.split(","));
                                    View imageType = View.inflate(jzContext, R.layout.act_wenjuan_type_4, null);
                                    RecyclerView recyclerView = imageType.findViewById(R.id.recyclerView);
                                    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
                                    linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                                    recyclerView.setLayoutManager(linearLayoutManager);
                                    // Turning off nested scrolling keeps this horizontal list from
                                    // taking part in nested scrolling with an outer scrolling
                                    // parent.
                                    recyclerView.setNestedScrollingEnabled(false);
                                    WenJuanImageAdapter wenJuanImageAdapter = new WenJuanImageAdapter(jzContext, images, false);
                                    recyclerView.setAdapter(wenJuanImageAdapter);
                                    wenJuanImageAdapter.notifyDataSetChanged();
                                    ll_option.addView(imageType);
                                }
                                break;
                            default:
                                break;
                        }
                        // Added for every non-null question whatever its type, so the submitted
                        // values keep one entry per question even when its answer list is empty.
                        CheckLiangBiao checkLiangBiao=new CheckLiangBiao(question.quesId,checkAnswerList);
                        liangBiaoAnswerList.add(checkLiangBiao);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                //分享
                UserShareDialog userShareDialog = UserShareDialog.newInstance(shareTitle, shareTitle, "", "");
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(userShareDialog, "userShareDialog");
                // commitAllowingStateLoss lets the dialog be added even after the activity state
                // has been saved, at the cost of that transaction not being kept in the saved
                // state.
                transaction.commitAllowingStateLoss();
                break;
            case R.id.tv_view_results:
                HashMap<String, Object> hashMap = new HashMap<String, Object>();
                hashMap.put("userId", global.userId());
                hashMap.put("type", liangBiao.type);
                hashMap.put("wenjuanId", wenJuanQuestion.wenTiId);
                // The answers are serialised to a JSON string and then embedded as a string value
                // in the outer map, so "values" is encoded twice inside jsonValue.
                hashMap.put("values", GsonUtil.toJson(liangBiaoAnswerList));
                params.clear();
                params.put("jsonValue", GsonUtil.toJson(hashMap));
                requestData("question/saveAnswer", "提交中...", new TRequestCallBack() {
                    @Override
                    public void callback(JSONObject data, JSONArray arr, String msg, int code, boolean state) {
                        if (state) {
                            CommitLiangBiaoResult result = CommitLiangBiaoResult.parse(data);
                            if (result!=null) {
                                // On success the dialog shows the total score on the first line,
                                // followed by result and coreSouce on their own lines.
                                new CustomDialog.Builder(jzContext)
                                        .setTitle("提交成功")
                                        .setMessage("总分" + result.total + "\n" + result.result + "\n" + result.coreSouce)
                                        .setConfirmText("确定")
                                        .setCancelText("再来一次")
                                        .touchOutSideCancel(false)
                                        .callBack(new CallBackInterface() {
                                            @Override
                                            public void callback(boolean state) {
                                                // Only the confirm button (state true) calls
                                                // AnimUtils.toRightAnim; the "再来一次" button does
                                                // nothing in this callback.
                                                if (state) {
                                                    AnimUtils.toRightAnim(jzContext);
                                                }
                                            }
                                        })
                                        .createDialog().show();
                            }
                        } else {
                            showToast(msg);
                        }
                    }
                });
                break;
        }
        // The base onClick runs after the switch for every click, including share and submit.
        super.onClick(v);
    }
}
