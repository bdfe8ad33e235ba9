/*
 * Assembles one read-illness payload from a single JSON object into five parts. The answer and
 * diseaseList arrays become lists, while the disease, health and symptom objects each go to their
 * nested parse. Every nested parse returns a fresh, empty object on null, so those three fields
 * are never null after Readillness.parse, even when their keys are missing. The top-level parse
 * itself has no null guard, so the caller must supply a non-null object.
 */
package com.torsatro.mobile.doctor.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Readillness {
    /**
     * The field initialisers give every part a non-null starting value. parse replaces the three
     * object parts and only appends to the two lists.
     */
    public List<Answer> answers = new ArrayList<>();
    public Disease disease = new Disease();
    public List<DiseaseList> diseaseLists = new ArrayList<>();
    public Health health = new Health();
    public Symptom symptom = new Symptom();

    public static Readillness parse(final JSONObject jData){
        final Readillness readillness = new Readillness();
        // The JSON key is answer, singular, while the field is answers. Each element the helper
        // passes to the callback is parsed by Answer.parse and appended in callback order.
        Utils.JSonArray(jData.optJSONArray("answer"), new JsonInterface() {
            @Override
            public void parse(JSONObject jData, int index) {
                readillness.answers.add(Answer.parse(jData));
            }
        });
        // optJSONObject yields null when disease is missing or not an object, and Disease.parse
        // then returns an empty Disease rather than null.
        readillness.disease = Disease.parse(jData.optJSONObject("disease"));
        // The key is diseaseList, and each element becomes one DiseaseList entry.
        Utils.JSonArray(jData.optJSONArray("diseaseList"), new JsonInterface() {
            @Override
            public void parse(JSONObject jData, int index) {
                readillness.diseaseLists.add(DiseaseList.parse(jData));
            }
        });
        // health and symptom follow the same rule: a missing object still produces an empty
        // instance, which overwrites the initialiser value.
        readillness.health = Health.parse(jData.optJSONObject("health"));
        readillness.symptom = Symptom.parse(jData.optJSONObject("symptom"));
        return readillness;
    }

    /**
     * One question-and-answer row. Like every nested parse here, its parse returns an empty
     * instance for null input, with type 0 when absent.
     */
    public static class Answer{
        public String answer;
        public String id; //问答id
        public String quesName;        /**问题名**/
        public String quesOptions;        /**问题选项内容**/
        public String symid;
        public int type; /**状态：0：正在编辑1：可以使用2：删除状态**/

        public static Answer parse(final JSONObject jData){
            Answer answer = new Answer();
            if(jData != null){
                answer.answer = jData.optString("answer");
                answer.id = jData.optString("id");
                answer.quesName = jData.optString("quesName");
                answer.quesOptions = jData.optString("quesOptions");
                answer.symid = jData.optString("symid");
                answer.type = jData.optInt("type");
            }
            return answer;
        }
    }

    /**
     * All measurements, such as heart rate and oxygen, are kept as strings, so numeric JSON values
     * arrive in string form and nothing is range-checked here.
     */
    public static class Disease{
        public String healthId;
        public  String heartRate;/**心率**/
        public  String hospitalGrade;        /**医院等级**/
        public  String illness;        /**主要症状**/
        public  String lungTime;        /**测量时间**/
        public  String maxHeartRate;        /**最大运动心率**/
        public  String oxygen;        /**血氧**/
        public  String remark;        /**病例备注**/
        public  String symId;        /**心脏病**/
        public  String useDrugs;       /**已用药品**/

        public static Disease parse(final JSONObject jData){
            Disease disease = new Disease();
            if(jData != null ){
                disease.healthId = jData.optString("healthId");
                disease.heartRate = jData.optString("heartRate");
                disease.hospitalGrade = jData.optString("hospitalGrade");
                disease.illness = jData.optString("illness");
                disease.lungTime = jData.optString("lungTime");
                disease.maxHeartRate = jData.optString("maxHeartRate");
                disease.oxygen = jData.optString("oxygen");
                disease.remark = jData.optString("remark");
                disease.symId = jData.optString("symId");
                disease.useDrugs = jData.optString("useDrugs");
            }
            return disease;
        }
    }

    /**
     * One entry of the diseaseList array. type is a string here, unlike the int type of Answer.
     */
    public static class DiseaseList{

        public String diseaseId;/**病案ID**/
        public String type;
        public String url;/**报告url**/

        public static DiseaseList parse(final JSONObject jData){
            DiseaseList diseaseList = new DiseaseList();
            if(jData != null){
                diseaseList.diseaseId = jData.optString("diseaseId");
                diseaseList.type = jData.optString("type");
                diseaseList.url = jData.optString("url");
            }
            return diseaseList;
        }
    }

    /**
     * Has the same field set as HealthCaseDetail minus id and userId, and is parsed the same way,
     * but it tolerates a null object.
     */
    public static class Health{
        public String birth;
        public String city;
        public String dbp;
        public String height;
        public String name;
        public String parentsHistory;
        public String pastHistory;
        public String patients;
        public String phone;
        public String sbp;
        public int sex;
        public String weight;

        public static Health parse(final JSONObject jData){
            Health health = new Health();
            if(jData != null){
                health.birth = jData.optString("birth");
                health.city = jData.optString("city");
                health.dbp = jData.optString("dbp");
                health.height = jData.optString("height");
                health.name = jData.optString("name");
                health.parentsHistory = jData.optString("parentsHistory");
                health.pastHistory = jData.optString("pastHistory");
                health.patients = jData.optString("patients");
                health.phone = jData.optString("phone");
                health.sbp = jData.optString("sbp");
                // The explicit fallback 0 equals optInt's own default.
                health.sex = jData.optInt("sex",0);
                health.weight = jData.optString("weight");
            }
            return health;
        }
    }

    /**
     * Holds the symptom block: bansui, bssym, recovery and sname are copied as strings, empty when
     * a key is absent.
     */
    public static class Symptom{

        public String bansui;
        public String bssym;/**症状**/
        public String recovery;
        public String sname;/**名称**/

        public static Symptom parse(final JSONObject jData){
            Symptom symptom = new Symptom();
            if(jData != null){
                symptom.bansui = jData.optString("bansui");
                symptom.bssym = jData.optString("bssym");
                symptom.recovery = jData.optString("recovery");
                symptom.sname = jData.optString("sname");
            }
            return symptom;
        }
    }
}
