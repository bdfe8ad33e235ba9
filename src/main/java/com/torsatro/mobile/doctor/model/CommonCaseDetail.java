/*
 * Holds one ordinary case's patient and case fields as public strings plus an int sex, filled by
 * the static parse factory from a JSON object. Callers get instances through parse; the empty
 * constructor leaves every string null and sex 0.
 */
package com.torsatro.mobile.doctor.model;

import org.json.JSONObject;

/**
 * 普通病例详情
 */
public class CommonCaseDetail {

    public String age;//年龄
    public String caseId;//心病id
    public String caseName;//心病名称
    public String city;//城市
    public String concomitantSysptiomDescription;//伴随症状
    public String dbp;//舒张压
    public String graceQuestion;//警报问题
    public String height;//身高
    public String hospitalLevel;//医院等级
    public String inspectionDateUrl;
    public String name;//姓名
    public String parentMedicalHistory;//家族病史
    public String pastMedicalHistory;//既往病史
    public String remark;
    public String sbp;
    public int sex;
    public String sysptionDescription;//主要症状
    public String usedDrugs;//用药情况
    public String weight;

    public CommonCaseDetail() {

    }

    /**
     * Always returns a new object, never null. A null jData yields an instance whose strings stay
     * null, while a present object gives an empty string for each missing key, because optString
     * falls back to an empty string.
     */
    public static CommonCaseDetail parse(final JSONObject jData) {
        CommonCaseDetail caseDetail = new CommonCaseDetail();
        if (jData != null) {
            caseDetail.age = jData.optString("age");
            caseDetail.caseId = jData.optString("caseId");
            caseDetail.caseName = jData.optString("caseName");
            caseDetail.city = jData.optString("city");
            caseDetail.concomitantSysptiomDescription = jData.optString("concomitantSysptiomDescription");
            caseDetail.dbp = jData.optString("dbp");
            caseDetail.graceQuestion = jData.optString("graceQuestion");
            caseDetail.height = jData.optString("height");
            caseDetail.hospitalLevel = jData.optString("hospitalLevel");
            caseDetail.inspectionDateUrl = jData.optString("inspectionDateUrl");
            caseDetail.name = jData.optString("name");
            caseDetail.parentMedicalHistory = jData.optString("parentMedicalHistory");
            caseDetail.pastMedicalHistory = jData.optString("pastMedicalHistory");
            caseDetail.remark = jData.optString("remark");
            caseDetail.sbp = jData.optString("sbp");
            // sex is read with optInt, so an absent or non-numeric value becomes 0, which cannot
            // be told apart from a real 0.
            caseDetail.sex = jData.optInt("sex");
            caseDetail.sysptionDescription = jData.optString("sysptionDescription");
            caseDetail.usedDrugs = jData.optString("usedDrugs");
            caseDetail.weight = jData.optString("weight");
        }
        return caseDetail;
    }
}
