/*
 * Parses one exercise record JSON object into a Serializable holder with public fields. Only sex
 * and state become ints. The vitals (blood pressure, heart rate, oxygen, breath-hold time) and the
 * cardiogram code stay Strings as sent. A null argument returns an instance whose fields are all
 * null or 0.
 */
package com.torsatro.mobile.min.model;

import java.io.Serializable;

import org.json.JSONObject;

//运动记录
public class SportRecords implements Serializable {
    public String age; // 病例人群年龄
    public String backStand; // 背景
    /**
     * Kept as the raw String, so comparisons against the 1 or 2 codes must use text, not ints.
     */
    public String cardiogram; // 心电图（1-正常，2-不正常）
    public String caseId; // 病例编号
    public String caseName; // 病例标题
    public String caseQuestion; // 目的
    public String city; // 病例人群城市-地区
    public String dbp; // 血压舒张压

    public String heartRate; // 心率
    public String height; // 病例人群身高
    public String lungTime; // 屏气时长
    public String maxHeartRate; // 最大心率
    public String name; // 病例人群姓名
    public String oxygen; // 血氧
    public String sbp; // 血压收缩压
    public int sex; // 病例人群性别（0-女，1-男）
    /**
     * optInt also converts a numeric string, so "state": "2" gives 2. A missing or non-numeric
     * value falls back to 0, the unpublished state.
     */
    public int state; // 状态（0未发布，1已发布未点击咨询，2已发布已点击咨询）
    public String sportExercise; // 重点运动指导
    public String weight; // 病例人群体重

    public static SportRecords parse(JSONObject jData) {
        SportRecords model = new SportRecords();
        if (jData != null) {
            model.age = jData.optString("age");
            model.cardiogram = jData.optString("cardiogram");
            model.caseId = jData.optString("caseId");
            model.caseName = jData.optString("caseName");
            model.caseQuestion = jData.optString("caseQuestion");
            model.city = jData.optString("city");
            model.dbp = jData.optString("dbp");
            model.heartRate = jData.optString("heartRate");
            model.height = jData.optString("height");
            model.lungTime = jData.optString("lungTime");
            model.maxHeartRate = jData.optString("maxHeartRate");
            model.name = jData.optString("name");
            model.oxygen = jData.optString("oxygen");
            model.sbp = jData.optString("sbp");
            model.sex = jData.optInt("sex",0);
            model.state = jData.optInt("state",0);
            model.weight = jData.optString("weight");
            model.sportExercise=jData.optString("sportExercise");
            model.backStand=jData.optString("backStand");
        }
        return model;
    }

}
