/*
 * Shows one questionnaire with the user's saved answers, lets the user change them and posts them
 * back to the server. After the screen starts, initDataAfterOnCreate reads the WenJuan extra and
 * requests the questions. initViewData then builds one block per question (single choice, multiple
 * choice, number or images). Each block keeps its own answer list, and the click, text and upload
 * handlers edit that list in place. Submitting serializes the per-question entries in
 * liangBiaoAnswerList. Image answers take a longer route: the adapter's add callback stores that
 * question's lists in the chose* fields, the picker or camera result is re-encoded as a JPEG and
 * uploaded, and the upload callback writes the returned server path back through those same
 * fields.
 */
package com.torsatro.mobile.main;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.adapter.WenJuanImageAdapter;
import com.torsatro.mobile.base.BaseActivity;
import com.torsatro.mobile.constant.Const;
import com.torsatro.mobile.dialogs.LoadingDialog;
import com.torsatro.mobile.dialogs.TakePhotoDialog;
import com.torsatro.mobile.dialogs.UserShareDialog;
import com.torsatro.mobile.doctor.model.WenJuan;
import com.torsatro.mobile.doctor.model.WenJuanQuestion;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.main.model.CheckLiangBiao;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.ImageUtils;
import com.torsatro.mobile.utils.SDCardUtils;
import com.torsatro.mobile.utils.Utils;
import com.yanzhenjie.nohttp.FileBinary;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * One screen per questionnaire. All answer state lives in the fields below and in the lists that
 * initViewData's listeners capture.
 */
public class CommitWenJuanActivity extends BaseActivity {

    /**
     * Container that receives one inflated block per question, in question order.
     */
    private LinearLayout ll_content;
    /**
     * Reused as the share button: it is made visible with the share icon, and onClick handles it
     * under its id.
     */
    private ImageView iv_search;
    /**
     * Doubles as the submit button, labelled 提交 once the questions have loaded.
     */
    private TextView tv_view_results;//查看结果
    /**
     * Shown while an image upload runs and dismissed in the upload callback whatever the outcome.
     */
    private LoadingDialog loadingDialog;
    /**
     * Passed in through the intent under the key WenJuan. Its id and type select the questions to
     * load, and quesName is the title and share text.
     */
    private WenJuan wenJuan;
    /**
     * Parsed result of the detail request. Its wenTiId is sent as wenjuanId on submit.
     */
    private WenJuanQuestion wenJuanQuestion;
    /**
     * Holds one CheckLiangBiao per rendered question, added in render order. Each entry wraps a
     * list that the listeners keep editing, so later edits appear here without re-adding. This
     * list is serialized as the values field on submit.
     */
    private List<CheckLiangBiao> liangBiaoAnswerList = new ArrayList<>();//答案集合
    /**
     * Path of the JPEG re-encoded from the picked or captured image. uploadImages sends the file
     * at this path.
     */
    private String newPhotoPath;//新图片路径
    /**
     * File the camera app is asked to write the full photo into. onActivityResult reads it back
     * after IMG_TAKE_PHOTO.
     */
    private String photoPath;
    /**
     * After an add tap, this points at the shown image list of the question being edited: server
     * paths followed by the 添加 placeholder.
     */
    private List<String> choseImages = new ArrayList<>();
    /**
     * Adapter of the question whose images are being edited, refreshed after an upload.
     */
    private WenJuanImageAdapter choseImageAdapter;
    /**
     * Question whose add tile was tapped last. Its quesId decides which entry an upload result
     * replaces.
     */
    private WenJuanQuestion.Question choseQuestion;
    /**
     * After an add tap, the same list object as that question's checkImages, which is also the
     * list wrapped by its entry in liangBiaoAnswerList.
     */
    private List<CheckLiangBiao.CheckAnswer> choseCheckImages = new ArrayList<>();
    /**
     * Submit is refused while this is false.
     */
    private boolean isHasNumber = true;
    /**
     * Title and text passed to the share dialog, taken from the questionnaire name.
     */
    private String shareTitle;//分享文本

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The content view is set before the base class's onCreate runs.
        setContentView(R.layout.act_commit_liangbiao);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        ll_content = $(R.id.ll_content);
        iv_search = $(R.id.iv_search);
        // The toolbar's search icon is shown and given the share drawable, so it acts as a share
        // button.
        iv_search.setVisibility(View.VISIBLE);
        iv_search.setImageResource(R.drawable.nav_share);
        tv_view_results = $(R.id.tv_view_results);
        // Placeholder title. initDataAfterOnCreate replaces it with the questionnaire name once
        // the extra is read.
        backWithTitle("详情");
        // Both views are routed to this activity's onClick, which tells them apart by view id.
        registerOnClickListener(this, iv_search, tv_view_results);
    }

    @Override
    public void initDataAfterOnCreate() {
        // Created once here and used only for the image upload progress.
        loadingDialog = new LoadingDialog(jzContext);

        wenJuan = (WenJuan)intent.getSerializableExtra("WenJuan");
        // Without the extra, nothing is requested and the submit label is never set to 提交 or made
        // visible.
        if (wenJuan != null) {
            shareTitle = wenJuan.quesName;
            backWithTitle(wenJuan.quesName);
            requestLiangBiaoDetail();
        }
    }

    /**
     * 请求量表详情
     */
    private void requestLiangBiaoDetail() {
        // The server expects all parameters as one JSON string under the key jsonValue. The map is
        // serialized first and then put into the shared params.
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("userId", global.userId());
        hashMap.put("quesId", wenJuan.id);
        hashMap.put("type", wenJuan.type);

        // params is shared by every requestData call in this activity, so it is cleared to drop
        // any keys left from an earlier request.
        params.clear();
        params.put("jsonValue", GsonUtil.toJson(hashMap));
        requestData("question/serachWenJuanAnswer", "加载中...", new TRequestCallBack() {
            @Override
            public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                // Only a successful load shows the submit button, so on failure the user gets just
                // the toast and cannot submit.
                if (success){
                    wenJuanQuestion = WenJuanQuestion.parse(jData);
                    tv_view_results.setVisibility(View.VISIBLE);
                    tv_view_results.setText("提交");
                    // Builds the question views from the freshly parsed wenJuanQuestion.
                    initViewData();
                } else {
                    showToast(msg);
                }
            }
        });
    }

    /**
     * Builds the question views from wenJuanQuestion. For each non-null question it inflates a
     * title row with an option container and fills it by quesType. Each case creates a fresh
     * answer list that its listeners capture, prefills it from the saved answer, then wraps it
     * with the quesId in a CheckLiangBiao and appends that to liangBiaoAnswerList. A quesType
     * outside 1 to 4 still gets an inflated block, but its title is not set and no answer entry is
     * added.
     */
    private void initViewData() {
        if (wenJuanQuestion != null) {
            ll_content.removeAllViews();
            List<WenJuanQuestion.Question> questionList = wenJuanQuestion.questionList;
            // With no questions the container stays empty and liangBiaoAnswerList gets no entries.
            if (questionList == null || questionList.size() <= 0) {
                return;
            }

            // Numbers in titles come from i + 1, so a null question still uses up a number. For
            // example, questions [Q1, null, Q3] are titled 1 and 3.
            for (int i=0; i<questionList.size(); i++) {
                final WenJuanQuestion.Question question = questionList.get(i);
                if (question != null) {
                    View typeTitle = View.inflate(jzContext, R.layout.act_wenjuan_type_1, null);
                    TextView tv_title = typeTitle.findViewById(R.id.tv_title);
                    ll_content.addView(typeTitle);

                    final LinearLayout ll_option = typeTitle.findViewById(R.id.ll_option);
                    // The option container starts empty, so only the rows added by the case below
                    // appear.
                    ll_option.removeAllViews();
                    switch (question.quesType) {
                        case 1://单选
                            // Holds this question's chosen option, or nothing. The click listeners
                            // below edit it, and the entry added after the loop wraps this same
                            // list.
                            final List<CheckLiangBiao.CheckAnswer> checkAnswerList = new ArrayList<>();
                            tv_title.setText((i + 1) + "、" + question.quesWt + "[单选]");
                            final List<WenJuanQuestion.Answer> answers = question.answerList;
                            if (answers != null && answers.size() > 0) {
                                for (int j=0; j<answers.size(); j++) {
                                    final WenJuanQuestion.Answer answer = answers.get(j);
                                    if (answer != null) {
                                        View radioType = View.inflate(jzContext, R.layout.act_wenjuan_type_2, null);
                                        RelativeLayout view_parent = radioType.findViewById(R.id.view_parent);
                                        TextView tv_answer_name = radioType.findViewById(R.id.tv_answer_name);
                                        final ImageView iv_status = radioType.findViewById(R.id.iv_status);
                                        // Options without a tag are labelled by their 1-based
                                        // position. The third option, for example, shows as 3、
                                        // followed by its text. j counts null options too.
                                        if (TextUtils.isEmpty(answer.tag)) {
                                            tv_answer_name.setText(j + 1 + "、" + answer.context);
                                        } else {
                                            tv_answer_name.setText(answer.tag + "、" + answer.context);
                                        }
                                        // The option whose id equals the saved answerId starts
                                        // selected, and its answer goes into the list. Every other
                                        // option has its isSelected flag reset so the model
                                        // matches the rows.
                                        if (question.answerId.equals(answer.id)) {
                                            answer.isSelected = true;
                                            iv_status.setSelected(true);
                                            CheckLiangBiao.CheckAnswer checkAnswer = new CheckLiangBiao.CheckAnswer(answer.id, question.quesType, answer.tag, answer.context);
                                            checkAnswerList.add(checkAnswer);
                                        } else {
                                            answer.isSelected = false;
                                            iv_status.setSelected(false);
                                        }
                                        ll_option.addView(radioType);

                                        // Each tap either clears the tapped option or makes it the
                                        // only selected one. isSelected on the Answer models is
                                        // the source of truth, and the icons are kept in step with
                                        // it.
                                        view_parent.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Tapping the selected option deselects it, so a
                                                // single-choice question can end up with no answer.
                                                // Its entry then wraps an empty list.
                                                if (answer.isSelected) {
                                                    answer.isSelected = false;
                                                    iv_status.setSelected(false);
                                                    // The loop breaks right after remove, so the
                                                    // for-each iterator never advances over the changed
                                                    // list.
                                                    for(CheckLiangBiao.CheckAnswer model:checkAnswerList){
                                                        String id = model.id;
                                                        if (id.equals(answer.id)) {
                                                            checkAnswerList.remove(model);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    // Null answers have no row, so rows are counted
                                                    // apart from i.
                                                    int row = 0;
                                                    // This inner i shadows the question index. It walks
                                                    // all options, while row tracks the matching child
                                                    // of ll_option.
                                                    for(int i=0; i<answers.size(); i++){
                                                        WenJuanQuestion.Answer model = answers.get(i);
                                                        if (model == null) continue;
                                                        //选中当前项，取消其他项
                                                        if (model == answer) {
                                                            answer.isSelected = true;
                                                            iv_status.setSelected(true);
                                                            CheckLiangBiao.CheckAnswer checkAnswer = new CheckLiangBiao.CheckAnswer(model.id, question.quesType, model.tag, model.context);
                                                            checkAnswerList.add(checkAnswer);
                                                        } else {
                                                            // An entry is removed only for an option that was
                                                            // selected, so at most one stale answer is dropped
                                                            // for each tap.
                                                            if (model.isSelected) {
                                                                for(CheckLiangBiao.CheckAnswer checkAnswer:checkAnswerList){
                                                                    String id = checkAnswer.id;
                                                                    if(id.equals(model.id)){
                                                                        checkAnswerList.remove(checkAnswer);
                                                                        break;
                                                                    }
                                                                }
                                                            }
                                                            // Looks up the other option's row icon by its child
                                                            // position. With options [A, null, B] and A tapped,
                                                            // B sits at i 2 but row 1.
                                                            ImageView iv_status = ll_option.getChildAt(row).findViewById(R.id.iv_status);
                                                            iv_status.setSelected(false);
                                                            model.isSelected = false;
                                                        }
                                                        row++;
                                                    }
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            // Added even when nothing is preselected. The empty list then fills
                            // through the click listener above.
                            CheckLiangBiao checkLiangBiao = new CheckLiangBiao(question.quesId, checkAnswerList);
                            liangBiaoAnswerList.add(checkLiangBiao);
                            break;
                        case 2://多选
                            final List<CheckLiangBiao.CheckAnswer> checkAnswers = new ArrayList<>();
                            // The saved multiple-choice answer is a comma-separated id list. For
                            // example, a1,a3 preselects the options with ids a1 and a3. An empty
                            // value leaves the list empty, so nothing is preselected.
                            List<String> answerIds = new ArrayList<>();
                            if (!TextUtils.isEmpty(question.answerId)) {
                                answerIds = Arrays.asList(question.answerId.split(","));
                            }
                            tv_title.setText((i + 1) + "、" + question.quesWt + "[多选]");
                            final List<WenJuanQuestion.Answer> answers2 = question.answerList;
                            if (answers2 != null && answers2.size() > 0) {
                                for (int j=0; j<answers2.size(); j++) {
                                    final WenJuanQuestion.Answer answer = answers2.get(j);
                                    if (answer != null) {
                                        View checkBoxType = View.inflate(jzContext, R.layout.act_wenjuan_type_2, null);
                                        RelativeLayout view_parent = checkBoxType.findViewById(R.id.view_parent);
                                        TextView tv_answer_name = checkBoxType.findViewById(R.id.tv_answer_name);
                                        final ImageView iv_status = checkBoxType.findViewById(R.id.iv_status);
                                        if (TextUtils.isEmpty(answer.tag)) {
                                            tv_answer_name.setText(j + 1 + "、" + answer.context);
                                        } else {
                                            tv_answer_name.setText(answer.tag + "、" + answer.context);
                                        }
                                        if (answerIds.contains(answer.id)) {
                                            answer.isSelected = true;
                                            iv_status.setSelected(true);
                                            CheckLiangBiao.CheckAnswer checkAnswer = new CheckLiangBiao.CheckAnswer(answer.id, question.quesType, answer.tag, answer.context);
                                            checkAnswers.add(checkAnswer);
                                        } else {
                                            answer.isSelected = false;
                                            iv_status.setSelected(false);
                                        }
                                        ll_option.addView(checkBoxType);

                                        view_parent.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View view) {
                                                // Each option toggles on its own. Deselecting
                                                // removes the first answer with the same id, and
                                                // selecting appends a new answer.
                                                if (answer.isSelected) {
                                                    answer.isSelected = false;
                                                    iv_status.setSelected(false);
                                                    for(CheckLiangBiao.CheckAnswer model : checkAnswers){
                                                        String id = model.id;
                                                        if(id.equals(answer.id)){
                                                            checkAnswers.remove(model);
                                                            break;
                                                        }
                                                    }
                                                } else {
                                                    answer.isSelected = true;
                                                    iv_status.setSelected(true);
                                                    CheckLiangBiao.CheckAnswer checkAnswer = new CheckLiangBiao.CheckAnswer(answer.id, question.quesType, answer.tag, answer.context);
                                                    checkAnswers.add(checkAnswer);
                                                }
                                            }
                                        });
                                    }
                                }
                            }

                            CheckLiangBiao checkMultiple = new CheckLiangBiao(question.quesId, checkAnswers);
                            liangBiaoAnswerList.add(checkMultiple);

                            break;
                        case 3://输入数字
                            // Holds at most one answer, whose id and tag are the question id and
                            // an empty string, with the typed text as its value.
                            final List<CheckLiangBiao.CheckAnswer> checkNumbers = new ArrayList<>();
                            tv_title.setText((i + 1) + "、" + question.quesWt + "[数字]");
                            View numberType = View.inflate(jzContext, R.layout.act_wenjuan_type_number, null);
                            final EditText et_answer_content = numberType.findViewById(R.id.et_answer_content);
                            // Prefills the field with the saved value. The answer added below uses
                            // that saved value even when it is empty.
                            et_answer_content.setText(question.answerValue);
                            ll_option.addView(numberType);

                            CheckLiangBiao.CheckAnswer checkAnswer = new CheckLiangBiao.CheckAnswer(question.quesId, question.quesType, "", question.answerValue);
                            checkNumbers.add(checkAnswer);
                            if (TextUtils.isEmpty(question.answerValue)) {
                                // isHasNumber is one flag for the whole screen, true with no number
                                // question. It is cleared by a number question that loads empty, and
                                // changed by every later edit in any number field.
                                isHasNumber = false;
                            }

                            // Only afterTextChanged does any work. The other two callbacks are
                            // empty because the TextWatcher interface requires them.
                            et_answer_content.addTextChangedListener(new TextWatcher() {
                                @Override
                                public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

                                }

                                @Override
                                public void afterTextChanged(Editable editable) {
                                    String number = editable.toString();
                                    if (!TextUtils.isEmpty(number)) {
                                        isHasNumber = true;
                                        // Each non-empty edit replaces the single answer. Clearing
                                        // the field leaves the last value in the list but sets the
                                        // flag that blocks submit. For example, typing 12 and then
                                        // deleting both digits leaves the answer 1 in place, and
                                        // submit is refused.
                                        checkNumbers.clear();
                                        CheckLiangBiao.CheckAnswer checkAnswer = new CheckLiangBiao.CheckAnswer(question.quesId, question.quesType, "", number);
                                        checkNumbers.add(checkAnswer);
                                    } else {
                                        isHasNumber = false;
                                    }
                                }
                            });

                            CheckLiangBiao checkNumber = new CheckLiangBiao(question.quesId, checkNumbers);
                            liangBiaoAnswerList.add(checkNumber);
                            break;
                        case 4://上传图片
                            // This question's image answers, one per server path, excluding the 添加
                            // placeholder. The adapter callbacks and uploadImages rebuild it in
                            // place.
                            final List<CheckLiangBiao.CheckAnswer> checkImages = new ArrayList<>();
                            tv_title.setText((i + 1) + "、" + question.quesWt + "[图片]");
                            // The list shown by this question's adapter. Server paths come first
                            // and the 添加 placeholder is last. uploadImages and deleteImage edit it
                            // through choseImages or the captured reference.
                            final List<String> images = new ArrayList<>();
                            if (!TextUtils.isEmpty(question.answerValue)) {
                                // Duplicate paths in the saved value are dropped and the first
                                // order is kept. For example, p1,p2,p1 becomes [p1, p2].
                                List<String> answerValues = Arrays.asList(question.answerValue.split(","));
                                if (answerValues != null && answerValues.size() > 0) {
                                    for (String value : answerValues) {
                                        if (!images.contains(value)) {
                                            images.add(value);
                                        }
                                    }
                                }
                                if (images != null && images.size() > 0) {
                                    for (String imagePath : images) {
                                        if (!"添加".equals(imagePath)) {
                                            CheckLiangBiao.CheckAnswer checkImage = new CheckLiangBiao.CheckAnswer(question.quesId, question.quesType, "", imagePath);
                                            if (!checkImages.contains(checkImage)) {
                                                checkImages.add(checkImage);
                                            }
                                        }
                                    }
                                }
                            }

                            // The 添加 placeholder is kept last. Uploads insert new paths at size()
                            // - 1, just before it, and every loop that builds answers skips it.
                            images.add("添加");

                            View imageType = View.inflate(jzContext, R.layout.act_wenjuan_type_4, null);
                            final RecyclerView recyclerView = imageType.findViewById(R.id.recyclerView);
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(jzContext);
                            linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                            recyclerView.setLayoutManager(linearLayoutManager);
                            // The horizontal image strip sits inside the page's vertical layout
                            // and has nested scrolling turned off.
                            recyclerView.setNestedScrollingEnabled(false);
                            final WenJuanImageAdapter wenJuanImageAdapter = new WenJuanImageAdapter(jzContext, images, true);
                            recyclerView.setAdapter(wenJuanImageAdapter);
                            wenJuanImageAdapter.notifyDataSetChanged();

                            wenJuanImageAdapter.setUploadImageListener(new WenJuanImageAdapter.UploadImageListener() {
                                @Override
                                public void uploadImage() {
                                    choseQuestion = question;
                                    choseImages = images;
                                    choseCheckImages = checkImages;
                                    choseImageAdapter = wenJuanImageAdapter;
                                    choseImageOperation();
                                }

                                @Override
                                public void deleteImage(String imagePath) {
                                    // Removes only the first matching path, so one tap deletes one
                                    // copy.
                                    if (images.contains(imagePath)) {
                                        images.remove(imagePath);
                                    }
                                    // Deleting also makes this question the current image target,
                                    // so a later upload goes to this question.
                                    choseQuestion = question;
                                    choseImages = images;
                                    choseCheckImages = checkImages;
                                    choseImageAdapter = wenJuanImageAdapter;
                                    choseImageAdapter.notifyDataSetChanged();

                                    // Drops this question's entry from liangBiaoAnswerList. It is
                                    // re-added below at the end of the list, which moves image
                                    // answers after entries that came later in render order.
                                    for (int j=0; j<liangBiaoAnswerList.size(); j++) {
                                        CheckLiangBiao checkLiangBiao = liangBiaoAnswerList.get(j);
                                        if (checkLiangBiao != null) {
                                            if (question.quesId.equals(checkLiangBiao.qid)) {
                                                if (liangBiaoAnswerList.contains(checkLiangBiao)) {
                                                    liangBiaoAnswerList.remove(checkLiangBiao);
                                                }
                                            }
                                        }
                                    }

                                    // choseImages is this question's images here, which always
                                    // still holds at least the placeholder. With every photo
                                    // deleted, checkImages is emptied and an entry with no answers
                                    // is re-added.
                                    if (choseImages != null && choseImages.size() > 0) {
                                        checkImages.clear();
                                        for (int i=0; i<choseImages.size(); i++) {
                                            if (!TextUtils.isEmpty(choseImages.get(i))) {
                                                if (!"添加".equals(choseImages.get(i))) {
                                                    CheckLiangBiao.CheckAnswer checkImage = new CheckLiangBiao.CheckAnswer(question.quesId, question.quesType, "", choseImages.get(i));
                                                    checkImages.add(checkImage);
                                                }
                                            }
                                        }
                                        CheckLiangBiao imageAnswer = new CheckLiangBiao(question.quesId, checkImages);
                                        // The rebuilt entry is added unless the list already
                                        // contains one equal to it.
                                        if (!liangBiaoAnswerList.contains(imageAnswer)) {
                                            liangBiaoAnswerList.add(imageAnswer);
                                        }
                                    }
                                }
                            });
                            ll_option.addView(imageType);

                            // checkImages is the same list that choseCheckImages points to after a
                            // pick. Upload results therefore land in this entry.
                            CheckLiangBiao checkImage = new CheckLiangBiao(question.quesId, checkImages);
                            liangBiaoAnswerList.add(checkImage);
                            break;
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search: //分享
                // The questionnaire name serves as both share title and text, and the remaining
                // two arguments are empty strings.
                UserShareDialog userShareDialog = UserShareDialog.newInstance(shareTitle, shareTitle, "", "");
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(userShareDialog, "userShareDialog");
                // commitAllowingStateLoss lets the dialog be added even after the activity's state
                // has been saved, where a plain commit would throw.
                transaction.commitAllowingStateLoss();
                break;
            case R.id.tv_view_results: //提交
                // Refuses submit while isHasNumber is false, that is, when a number field loaded
                // empty or was last cleared. This path returns early, so super.onClick is not
                // reached.
                if (!isHasNumber) {
                    showToast("请填写完整结果");
                    return;
                }

                // type is always sent as 0. The answers are serialized to a JSON string first and
                // then nested as the string value of values inside the outer JSON.
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("userId", global.userId());
                hashMap.put("type", "0");
                // This button is only made visible after a successful load, so wenJuanQuestion has
                // been parsed by the time it can be tapped.
                hashMap.put("wenjuanId", wenJuanQuestion.wenTiId);
                hashMap.put("values",GsonUtil.toJson(liangBiaoAnswerList));

                params.clear();
                params.put("jsonValue", GsonUtil.toJson(hashMap));
                requestData("question/saveAnswer", "提交中...", new TRequestCallBack() {
                    @Override
                    public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean success) {
                        if (success){
                            AnimUtils.toRightAnim(jzContext);
                        } else {
                            showToast(msg);
                        }
                    }
                });
                break;
        }
        // Runs for the share button and after the submit request has been started. It does not run
        // when submit was refused.
        super.onClick(v);
    }

    /**
     * 上传图片
     */
    private void choseImageOperation() {
        // The dialog is shown only while the context is still alive. Otherwise the tap does
        // nothing.
        if (!AppUtils.isContextDestroyed(jzContext)) {
            TakePhotoDialog takePhotoDialog = new TakePhotoDialog();
            takePhotoDialog.show(getFragmentManager(), "takePhotoDialog");
            // The listener is attached after show(). It is only needed once the user picks an
            // option in the dialog.
            takePhotoDialog.setOnClickChooseListener(new TakePhotoDialog.OnClickChooseListener() {
                @Override
                public void onChooseImg() {
                    // Opens the gallery for any image type. The result returns under
                    // IMG_CHOOSE_ALBUM with the content Uri in the intent data.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
                    startActivityForResult(intent, Const.RequestCode.IMG_CHOOSE_ALBUM);
                }

                @Override
                public void onTakePhoto() {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // Names the target file by the current time in milliseconds, with no
                    // extension. The path is kept in photoPath because the camera result carries
                    // no data.
                    photoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()));
                    // EXTRA_OUTPUT asks the camera app to write the full-size photo to this file
                    // rather than return a thumbnail.
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(photoPath)));
                    // Any exception while starting the camera is reported as a camera-permission
                    // toast.
                    try {
                        intent.putExtra("return-data", false);
                        startActivityForResult(intent, Const.RequestCode.IMG_TAKE_PHOTO);
                    } catch (Exception e) {
                        showToast("请打开相机权限");
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed pickers are ignored, so newPhotoPath keeps its last value and
        // nothing is uploaded.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case Const.RequestCode.IMG_CHOOSE_ALBUM: //相册选取
                    // Each result gets a new timestamped JPEG path, so earlier uploads are not
                    // overwritten.
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()) + ".jpg");
                    // Resolves the picked content Uri to a file path, so the image can be checked,
                    // decoded and re-encoded.
                    String absPath = Utils.getRealFilePath(jzContext, data.getData());
                    File file = new File(absPath);
                    // A missing or zero-length file is not uploaded. Instead, a media scan is
                    // requested for that path and an invalid-image toast is shown.
                    if (file.exists() && file.length() != 0){
                        // Decodes the image scaled against the screen height and saves it as a
                        // JPEG at newPhotoPath. The upload sends this copy, not the original file.
                        Bitmap bitmap = ImageUtils.decodeBitmap(absPath, screen_height);
                        ImageUtils.saveJPGE_After(bitmap, newPhotoPath);
                        uploadImages();
                    } else {
                        jzContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + absPath)));
                        showToast("无效的图片资源");
                    }
                    break;
                case Const.RequestCode.IMG_TAKE_PHOTO: //拍照选取
                    // String.valueOf of the time plus .jpg gives the same timestamped name as the
                    // album branch.
                    newPhotoPath = SDCardUtils.getImgPath(jzContext, String.valueOf(System.currentTimeMillis()+".jpg"));
                    Bitmap takeBitmap = ImageUtils.decodeBitmap(photoPath, screen_height);
                    // If the captured file cannot be decoded, the method returns before anything
                    // is saved or uploaded.
                    if (takeBitmap == null){
                        showToast("获取图片失败，请重试");
                        return;
                    }
                    ImageUtils.saveJPGE_After(ImageUtils.decodeBitmap(photoPath, screen_height), newPhotoPath);
                    uploadImages();
                    break;
            }
        }
    }

    private void uploadImages() {
        // Nothing is sent until onActivityResult has set a path.
        if (!TextUtils.isEmpty(newPhotoPath)) {
            loadingDialog.showDialog("图片上传中");
            final File file = new File(newPhotoPath);
            // Multipart POST to the file upload endpoint. The re-encoded JPEG goes under the key
            // file, together with the user id, app version and fixed type and from values.
            Request<String> request = NoHttp.createStringRequest(Utils.appendUrl("file/upload"), RequestMethod.POST);
            request.add("type", "inspection");
            request.add("from", "2");
            request.add("version", Utils.getVersionName(jzContext));
            request.add("userId", global.userId());
            request.add("file", new FileBinary(file, newPhotoPath));
            AsyncRequest.getInstance().execute_Immediate(simpleName, request, new TRequestRawCallBack() {
                @Override
                public void callback(JSONObject jData, String msg, int code, boolean success) {
                    // Dismissed before the outcome is checked, so the dialog closes on failure
                    // too.
                    loadingDialog.dismiss();
                    if (success) {
                        // retData holds the uploaded file's server path, which becomes the stored
                        // answer value.
                        String inspectionImagePath = jData.optString("retData");
                        // Inserts just before the trailing 添加 placeholder. For example, [p1, 添加]
                        // becomes [p1, p2, 添加].
                        choseImages.add(choseImages.size()-1, inspectionImagePath);
                        choseImageAdapter.notifyDataSetChanged();

                        // Removes the current question's entry, chosen by choseQuestion's quesId.
                        // It is rebuilt and re-added below.
                        for (int j=0; j<liangBiaoAnswerList.size(); j++) {
                            CheckLiangBiao checkLiangBiao = liangBiaoAnswerList.get(j);
                            if (checkLiangBiao != null) {
                                if (choseQuestion.quesId.equals(checkLiangBiao.qid)) {
                                    if (liangBiaoAnswerList.contains(checkLiangBiao)) {
                                        liangBiaoAnswerList.remove(checkLiangBiao);
                                    }
                                }
                            }
                        }

                        if (choseImages != null && choseImages.size() > 0) {
                            // choseCheckImages is the same list as that question's checkImages.
                            // Clearing and refilling it also updates the entry that deleteImage
                            // and the submit button use.
                            choseCheckImages.clear();
                            for (int i=0; i<choseImages.size(); i++) {
                                if (!TextUtils.isEmpty(choseImages.get(i))) {
                                    if (!"添加".equals(choseImages.get(i))) {
                                        CheckLiangBiao.CheckAnswer checkImage = new CheckLiangBiao.CheckAnswer(choseQuestion.quesId, choseQuestion.quesType, "", choseImages.get(i));
                                        choseCheckImages.add(checkImage);
                                    }
                                }
                            }

                            // Wraps the refilled shared list and appends it unless an equal entry
                            // is already present. Like deleteImage, this moves the image entry to
                            // the end of liangBiaoAnswerList.
                            CheckLiangBiao imageAnswer = new CheckLiangBiao(choseQuestion.quesId, choseCheckImages);
                            if (!liangBiaoAnswerList.contains(imageAnswer)) {
                                liangBiaoAnswerList.add(imageAnswer);
                            }
                        }
                    } else {
                        // On failure, the image lists and answer entries are left as they were.
                        showToast(msg);
                    }
                }
            });
        }
    }
}
