/*
 * Maps one JSON object from a consultation record payload into a Serializable holder whose public
 * fields are filled once by parse. Every field except sex stays a String, so values such as
 * height, sbp or dbp reach callers as text, and any arithmetic on them needs its own conversion.
 */
package com.torsatro.mobile.min.model;

import java.io.Serializable;

import org.json.JSONObject;

// 常用会诊记录
public class CommonRecords implements Serializable {
    public String age; // 病例人群年龄
    public String caseId; // 病例编号
    public String caseName; // 病例人群姓名
    public String city; // 病例人群城市-地区
    public String concomitantSysptiomDescription; // 伴随症状背景
    public String dbp; // 病例人群血压-舒张压
    public String graceQuestion; // 目的
    public String height; // 病例人群身高
    public String hospitalLevel; // 诊疗重心
    public String name; // 病例标题
    public String parentMedicalHistory; // 家庭病史背景
    public String pastMedicalHistory; // 既往病史
    public String remark; // 病例描述
    public String sbp; // 病例人群血压-收缩压
    /**
     * Stored as an int, unlike the other measurements. parse sets 0 when the key is missing or not
     * numeric, so an absent value reads the same as the 0 code.
     */
    public int sex; // 病例人群性别（0-女,1-男）
    public String sysptionDescription; // 本次病史背景
    public String usedDrugs; // 用药背景
    public String weight; // 病例人群体重

    /**
     * A null argument is allowed and returns a record with every String field null and sex 0. For
     * a non-null object, a missing key gives an empty string for that field instead of null.
     */
    public static CommonRecords parse(JSONObject jData) {
        CommonRecords model = new CommonRecords();
        if (jData != null) {
            model.age = jData.optString("age");
            model.caseId = jData.optString("caseId");
            model.caseName = jData.optString("caseName");
            model.city = jData.optString("city");
            model.concomitantSysptiomDescription = jData.optString("concomitantSysptiomDescription");
            model.dbp = jData.optString("dbp");
            model.graceQuestion = jData.optString("graceQuestion");
            model.height = jData.optString("height");
            model.hospitalLevel = jData.optString("hospitalLevel");
            model.name = jData.optString("name");
            model.parentMedicalHistory = jData.optString("parentMedicalHistory");
            model.pastMedicalHistory = jData.optString("pastMedicalHistory");
            model.remark = jData.optString("remark");
            model.sbp = jData.optString("sbp");
            model.sex = jData.optInt("sex",0);
            model.sysptionDescription = jData.optString("sysptionDescription");
            model.usedDrugs = jData.optString("usedDrugs");
            model.weight = jData.optString("weight");
        }
        return model;
    }
}
