/*
 * Parses a WenJuan result into a three-level tree. The top object holds summary strings and a list
 * of Question, and each Question holds a list of Answer options. WenJuanQuestion.parse walks the
 * wenTiContext array and Question.parse walks each quesAnswer array through Utils.JSonArray, so
 * the nesting follows the JSON arrays one to one. Every level returns a fresh object on null
 * input.
 */
package com.torsatro.mobile.doctor.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class WenJuanQuestion {
    public String coreSouce;
    public String result;
    public String total;
    public String wenTiId;
    public String wenTiName;
    /**
     * Filled from the JSON key wenTiContext, not questionList. It stays empty until parse appends
     * to it.
     */
    public List<Question> questionList = new ArrayList<>();

    public static WenJuanQuestion parse(final JSONObject jData){
        final WenJuanQuestion wenJuanQuestion = new WenJuanQuestion();
        if(jData != null){
            wenJuanQuestion.coreSouce = jData.optString("coreSouce");
            wenJuanQuestion.result = jData.optString("result");
            wenJuanQuestion.total = jData.optString("total");
            wenJuanQuestion.wenTiId = jData.optString("wenTiId");
            wenJuanQuestion.wenTiName = jData.optString("wenTiName");
            // Each array element handed back to the callback becomes one Question appended to
            // questionList.
            Utils.JSonArray(jData.optJSONArray("wenTiContext"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    wenJuanQuestion.questionList.add(Question.parse(jData));
                }
            });
        }
        return wenJuanQuestion;
    }

    public static class Question{
        public String answerId;
        public String answerValue;
        public String quesId;
        public int quesNum;
        public int quesType;//问题类型（0：主观题，1：单选题，2：多选题）
        public String quesWt;
        public List<Answer> answerList = new ArrayList<>();

        public static Question parse(final JSONObject jData){
            final Question question = new Question();
            if(jData != null){
                question.answerId = jData.optString("answerId");
                question.answerValue = jData.optString("answerValue");
                question.quesId = jData.optString("quesId");
                question.quesNum = jData.optInt("quesNum");
                question.quesType = jData.optInt("quesType");
                question.quesWt = jData.optString("quesWt");
                // Options come from the quesAnswer key, and each becomes an Answer in answerList
                // regardless of quesType. A subjective question therefore still carries options if
                // the JSON has them.
                Utils.JSonArray(jData.optJSONArray("quesAnswer"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        question.answerList.add(Answer.parse(jData));
                    }
                });
            }
            return question;
        }
    }

    public static class Answer{
        public String context;
        public String id;
        public String tag;//答案选项（A,B,C,D）
        public String wentiId;//问题id
        /**
         * Not read from JSON; parse leaves it false, so selection state exists only on the client
         * object.
         */
        public boolean isSelected;

        public static Answer parse(final JSONObject jData){
            Answer answer = new Answer();
            if(jData != null){
                answer.context = jData.optString("context");
                answer.id = jData.optString("id");
                answer.tag = jData.optString("tag");
                answer.wentiId = jData.optString("wentiId");
            }
            return answer;
        }
    }
}
