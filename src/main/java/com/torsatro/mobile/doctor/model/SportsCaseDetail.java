/*
 * Holds the fields of one SportsCaseDetail, mostly strings, filled by a static parse from a JSON
 * object; sex is the only int. Vital signs such as heartRate, oxygen, sbp and dbp stay strings, so
 * callers must convert them before any arithmetic.
 */
package com.torsatro.mobile.doctor.model;

import org.json.JSONObject;

public class SportsCaseDetail {
    public String age;//年龄
    /**
     * backStand and sportExercise are read as strings, not booleans, so their meaning is whatever
     * text the JSON carries.
     */
    public String backStand;//是否站立
    public String cardiogram;//心电图
    public String caseId;//心病id
    public String caseName;//心病名称
    public String caseQuestion;//病例描述
    public String city;//城市
    public String dbp;//舒张压
    public String heartRate;//心率
    public String height;//身高
    public String lungTime;//测量时间
    public String maxHeartRate;//最大运动心率
    public String name;//名字
    public String oxygen;//血氧
    public String sbp;//收缩压
    public int sex;//性别
    public String sportExercise;//运动方不方便
    public String weight;//体重

    public SportsCaseDetail() {

    }

    /**
     * Returns a new instance for any input. With null jData every field keeps its default: null
     * for strings and 0 for sex.
     */
    public static SportsCaseDetail parse(final JSONObject jData) {
        SportsCaseDetail sportsCaseDetail = new SportsCaseDetail();
        if (jData != null) {
            sportsCaseDetail.age = jData.optString("age");
            sportsCaseDetail.backStand = jData.optString("backStand");
            sportsCaseDetail.cardiogram = jData.optString("cardiogram");
            sportsCaseDetail.caseId = jData.optString("caseId");
            sportsCaseDetail.caseName = jData.optString("caseName");
            sportsCaseDetail.caseQuestion = jData.optString("caseQuestion");
            sportsCaseDetail.city = jData.optString("city");
            sportsCaseDetail.dbp= jData.optString("dbp");
            sportsCaseDetail.heartRate = jData.optString("heartRate");
            sportsCaseDetail.height = jData.optString("height");
            sportsCaseDetail.lungTime = jData.optString("lungTime");
            sportsCaseDetail.maxHeartRate = jData.optString("maxHeartRate");
            sportsCaseDetail.name = jData.optString("name");
            sportsCaseDetail.oxygen = jData.optString("oxygen");
            sportsCaseDetail.sbp = jData.optString("sbp");
            sportsCaseDetail.sex = jData.optInt("sex");
            sportsCaseDetail.sportExercise = jData.optString("sportExercise");
            sportsCaseDetail.weight = jData.optString("weight");
        }
        return sportsCaseDetail;
    }
}
