/*
 * Parses a consultation result payload into one object with four parts: consulting doctors, an
 * evaluation, a result block and recommended doctors. The outer parse walks the hzdoc and tjdoc
 * arrays through Utils.JSonArray, whose callback builds one nested item per element. It passes the
 * pingjia and result objects to their nested parsers. Each nested parse accepts null and returns
 * an empty instance, so whenever the outer object is non-null, pingjia and result end up non-null
 * even if their keys are absent.
 */
package com.torsatro.mobile.min.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

//会诊结果
public class ConsultationResult {
    public List<Hzdoc>  hzdocList; // 问诊医生列表
    public PingJia pingjia; // 评价
    public Result result; // 会诊结果
    public List<TuiJianDoc> tuiJianDocList; // 推荐医生

    /**
     * Both lists are created here so they start non-null, even when parse receives null and
     * returns the bare model.
     */
    public ConsultationResult() {
        hzdocList = new ArrayList<>();
        tuiJianDocList = new ArrayList<>();
    }

    public static ConsultationResult parse(JSONObject jData) {
        // Declared final so the anonymous JsonInterface callbacks below can capture it and append
        // to its lists.
        final ConsultationResult model = new ConsultationResult();
        if (jData != null) {
            model.hzdocList.clear();
            Utils.JSonArray(jData.optJSONArray("hzdoc"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    model.hzdocList.add(Hzdoc.parse(jData));
                }
            });
            // optJSONObject gives null for a missing or non-object value. PingJia.parse then
            // returns an instance with null fields, so pingjia is never left null.
            model.pingjia = PingJia.parse(jData.optJSONObject("pingjia"));
            model.result = Result.parse(jData.optJSONObject("result"));
            model.tuiJianDocList.clear();
            Utils.JSonArray(jData.optJSONArray("tjdoc"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    model.tuiJianDocList.add(TuiJianDoc.parse(jData));
                }
            });
        }
        return model;
    }

    public static class Hzdoc {
        public String docId; // 医生ID
        public String docName; // 医生姓名
        public int firstDoc; // 是否首个医生（1-是）

        public static Hzdoc parse(JSONObject jData) {
            Hzdoc model = new Hzdoc();
            if (jData != null) {
                model.docId = jData.optString("docId");
                model.docName = jData.optString("docName");
                model.firstDoc = jData.optInt("firstDoc", 0);
            }
            return model;
        }
    }

    public static class PingJia {
        public String caseId; // 病例编号
        public String context; // 评价
        /**
         * parse falls back to 0 when satisfied is absent or not numeric, which reads as not
         * satisfied.
         */
        public int satisfied; // 目前患者满意或者不错意（患者是否满意，1是0否）

        public static PingJia parse(JSONObject jData) {
            PingJia model = new PingJia();
            if (jData != null) {
                model.caseId = jData.optString("caseId");
                model.context = jData.optString("context");
                model.satisfied = jData.optInt("satisfied", 0);
            }
            return model;
        }
    }

    public static class Result {
        public String caseRsult; // 会诊结论
        public String tjOutdoc; // 线下就诊
        public String caseName; //线上会诊or 会诊

        public static Result parse(JSONObject jData) {
            Result model = new Result();
            if (jData != null) {
                model.caseRsult = jData.optString("caseRsult");
                model.tjOutdoc = jData.optString("tjOutdoc");
                model.caseName = jData.optString("caseName");
            }
            return model;
        }
    }

    public static class TuiJianDoc {
        public String docId; // 医生ID
        public String docName; // 医生姓名

        public static TuiJianDoc parse(JSONObject jData) {
            TuiJianDoc model = new TuiJianDoc();
            if (jData != null) {
                model.docId = jData.optString("docId");
                model.docName = jData.optString("docName");
            }
            return model;
        }
    }


}
