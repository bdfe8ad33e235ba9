/*
 * Parses a symptom's detail JSON into two lists: accompanying symptom strings from the "bszz"
 * array and Question objects from the "went" array. A Utils helper hands each array element to a
 * callback that appends it, so list order follows the order in which the helper passes elements.
 */
package com.torsatro.mobile.main.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.interfaces.JsonStrInterface;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SymptomDetail {
  public static SymptomDetail parse(JSONObject jData){
    // Declared final so the anonymous callbacks can append to its lists; the lists already exist
    // from construction, even though their declarations come after this method.
    final SymptomDetail entity = new SymptomDetail();
    if (jData != null) {
      Utils.JSonArrayStr(jData.optJSONArray("bszz"), new JsonStrInterface() {
        @Override
        public void parse(String jData, int position) {
          entity.banSuiList.add(jData);
        }
      });
      Utils.JSonArray(jData.optJSONArray("went"), new JsonInterface() {
        @Override
        public void parse(JSONObject jData, int position) {
          entity.questionList.add(Question.parse(jData));
        }
      });
    }
    return entity;
  }

  public List<String> banSuiList = new ArrayList<>();         // 伴随症状
  public List<Question> questionList = new ArrayList<>();     // 症状问题

  public static class Question {
    public static Question parse(JSONObject jData){
      Question entity = new Question();
      if (jData != null) {
        entity.id = jData.optString("id");
        entity.quesName = jData.optString("quesName");
        entity.quesOptions = jData.optString("quesOptions");
        entity.symid = jData.optString("symid");
        // A missing type falls back to 0, the single-choice case.
        entity.type = jData.optInt("type", 0);
      }
      return entity;
    }

    public String id;
    public String quesName;
    public String quesOptions;
    public int type;        // 1为多选，0为单选
    public String symid;
  }
}
