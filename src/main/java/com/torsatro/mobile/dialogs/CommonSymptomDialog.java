/*
 * Dialog that asks one single-choice question for each entry in a symptom's detail and returns the
 * answers. newInstance stores the symptom, its detail and any earlier answers in static fields.
 * initView reads those fields to build one row per question, each holding a TagFlowLayout of
 * options split from a semicolon-separated string. Earlier answers appear preselected, and a tap
 * selects one option in its row. The confirm button hands the answers to ChoseQuestionListener as
 * ChoseSymptom pairs only when every question has one.
 */
package com.torsatro.mobile.dialogs;

import android.annotation.SuppressLint;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseDialogFragment;
import com.torsatro.mobile.common.JuZiToast;
import com.torsatro.mobile.main.model.ChoseSymptom;
import com.torsatro.mobile.main.model.CommonSymptom;
import com.torsatro.mobile.main.model.SymptomDetail;
import com.torsatro.mobile.main.model.SymptomQuestion;
import com.zhy.view.flowlayout.FlowLayout;
import com.zhy.view.flowlayout.TagAdapter;
import com.zhy.view.flowlayout.TagFlowLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * @Description:选中常见症状详情弹框
 */
@SuppressLint("ValidFragment")
public class CommonSymptomDialog extends BaseDialogFragment {


    private LinearLayout ll_content;
    private TextView tv_add;
    /**
     * These fields are static, so every instance reads the values from the latest newInstance call
     * rather than its own.
     */
    private static CommonSymptom choseCommonSymptom;
    private static SymptomDetail symptomDetail;
    private static List<ChoseSymptom> checkSymptomList;
    /**
     * Currently selected answers across all rows, at most one per question; tag clicks and the
     * rendering of preselected tags fill it.
     */
    private List<SymptomQuestion> symptomQuestionList = new ArrayList<>();
    private List<ChoseSymptom> choseSymptomList = new ArrayList<>();
    private ChoseQuestionListener choseQuestionListener;

    public static CommonSymptomDialog newInstance(CommonSymptom commonSymptom, SymptomDetail symptomDetail, List<ChoseSymptom> checkSymptomList) {
        CommonSymptomDialog.choseCommonSymptom = commonSymptom;
        CommonSymptomDialog.symptomDetail = symptomDetail;
        CommonSymptomDialog.checkSymptomList = checkSymptomList;
        // The new instance keeps no copies of its own; initView relies on the static fields still
        // holding this call's values.
        return new CommonSymptomDialog();
    }

    public void setChoseQuestionListener(ChoseQuestionListener choseQuestionListener) {
        this.choseQuestionListener = choseQuestionListener;
    }

    @Override
    protected int getGravity() {
        return Gravity.CENTER;
    }

    @Override
    protected int getLayoutID() {
        return R.layout.dlg_common_symptom;
    }


    @Override
    protected void initView(View customView) {
        //初始化控件
        TextView tv_top_title = customView.findViewById(R.id.tv_top_title);
        if (choseCommonSymptom != null) {
            tv_top_title.setText("请选择" + choseCommonSymptom.sname + "的详细信息");
        }
        ll_content = customView.findViewById(R.id.ll_content);
        tv_add = customView.findViewById(R.id.tv_add);

        // symptomDetail and its questionList must be non-null here; with no questions, the content
        // area keeps whatever the layout declares.
        if (symptomDetail.questionList.size() > 0) {
            ll_content.removeAllViews();
            //遍历添加View，显示每个选项布局
            for (int i = 0; i < symptomDetail.questionList.size(); i++) {
                //问题数据
                SymptomDetail.Question question = symptomDetail.questionList.get(i);
                //单个View
                final View itemView = View.inflate(getActivity(), R.layout.dlg_common_symptom_item, null);
                //问题标题
                TextView tv_title = itemView.findViewById(R.id.tv_title);
                tv_title.setText(question.quesName);
                final TagFlowLayout flowlayout = itemView.findViewById(R.id.flowlayout);
                //有答案,对答案数据分割
                if (!TextUtils.isEmpty(question.quesOptions)) {
                    // Options arrive as one string: for example, "mild;severe" gives two tags,
                    // mild and severe. A trailing semicolon adds no empty tag, because split drops
                    // trailing empty strings.
                    final String[] arrays = question.quesOptions.split(";");
                    final List<SymptomQuestion> dataList = new ArrayList<>();
                    if (arrays != null && arrays.length > 0) {
                        for (int j = 0; j < arrays.length; j++) {
                            SymptomQuestion symptomQuestion = new SymptomQuestion(question.id, arrays[j], false);
                            //回显已经选中过的选项
                            if (checkSymptomList != null && checkSymptomList.size() > 0) {
                                for (int m = 0; m < checkSymptomList.size(); m++) {
                                    ChoseSymptom checkStmptom = checkSymptomList.get(m);
                                    //判断answer是否已经被选中,相等即为选中
                                    if (checkStmptom != null && arrays[j].equals(checkStmptom.v)
                                            && question.id.equals(checkStmptom.id)) {
                                        symptomQuestion.isSelected = true;
                                    }
                                }
                            }
                            // Duplicate options are skipped, as judged by SymptomQuestion.equals.
                            if (!dataList.contains(symptomQuestion)) {
                                dataList.add(symptomQuestion);
                            }
                        }
                    }
                    final TagAdapter<SymptomQuestion> tagAdapter = new TagAdapter<SymptomQuestion>(dataList) {
                        @Override
                        public View getView(FlowLayout parent, int position, SymptomQuestion questionItem) {
                            View view = LayoutInflater.from(getActivity()).inflate(R.layout.dlg_symptom_question_item, flowlayout, false);
                            TextView tv_name = view.findViewById(R.id.tv_name);
                            tv_name.setBackgroundResource(R.drawable.btn_bg_symptom_question_selector);
                            tv_name.setText(questionItem.v);
                            tv_name.setEnabled(true);
                            tv_name.setSelected(questionItem.isSelected);

                            //回显已选中数据
                            if (questionItem.isSelected && !symptomQuestionList.contains(questionItem)) {
                                symptomQuestionList.add(questionItem);
                            }
                            return view;
                        }
                    };
                    flowlayout.setAdapter(tagAdapter);
                    flowlayout.setOnTagClickListener(new TagFlowLayout.OnTagClickListener() {
                        @Override
                        public boolean onTagClick(View view, int position, FlowLayout parent) {
                            SymptomQuestion model = dataList.get(position);
                            for (SymptomQuestion click : dataList) {
                                // Identity comparison makes the tapped option the only selected
                                // one in this row; tapping an option that is already selected
                                // keeps it selected.
                                click.isSelected = (click == model);
                                if (click.isSelected) {
                                    if (!symptomQuestionList.contains(click)) {
                                        symptomQuestionList.add(click);
                                    }
                                } else {
                                    if (symptomQuestionList.contains(click)) {
                                        symptomQuestionList.remove(click);
                                    }
                                }
                            }
                            // Redraws the tags so their selected states follow isSelected; getView
                            // runs again and adds back only missing entries.
                            tagAdapter.notifyDataChanged();
                            return true;
                        }
                    });
                }
                ll_content.addView(itemView);
            }
        }
        tv_add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm requires exactly one answer per question: for example, three questions
                // with two answered shows the toast and keeps the dialog open.
                if (symptomQuestionList.size() == 0 || symptomDetail.questionList.size() != symptomQuestionList.size()) {
                    JuZiToast.getInstance(getActivity()).show("请选择症状问题");
                    return;
                }
                //组装提交数据
                for (int i = 0; i < symptomQuestionList.size(); i++) {
                    SymptomQuestion symptomQuestion = symptomQuestionList.get(i);
                    choseSymptomList.add(new ChoseSymptom(symptomQuestion.id, symptomQuestion.v));
                }
                // The listener must be set before confirm is tapped; it is called before the
                // dialog dismisses.
                choseQuestionListener.choseQuestion(choseSymptomList);
                dismiss();
            }
        });
    }

    public interface ChoseQuestionListener {
        /**
         * Receives one ChoseSymptom per question, pairing the question id with the chosen option
         * text.
         */
        void choseQuestion(List<ChoseSymptom> choseSymptomList);
    }
}
