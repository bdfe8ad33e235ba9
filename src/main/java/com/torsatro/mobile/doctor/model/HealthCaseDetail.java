/*
 * Holds one health case's details, filled field by field from a JSON object by the static parse
 * method.
 */
package com.torsatro.mobile.doctor.model;

import org.json.JSONObject;

public class HealthCaseDetail {
    public String birth;
    public String city;
    public String dbp;
    public String height;
    public String id;
    public String name;
    public String parentsHistory;
    public String pastHistory;
    public String patients;
    public String phone;
    public String sbp;
    public int sex;
    public String userId;
    public String weight;
    /**
     * Has no null guard, so jData must be non-null. Missing keys become empty strings.
     */
    public static HealthCaseDetail parse(final JSONObject jData){
        HealthCaseDetail healthCaseDetail = new HealthCaseDetail();
        healthCaseDetail.birth = jData.optString("birth");
        healthCaseDetail.city = jData.optString("city");
        healthCaseDetail.dbp = jData.optString("dbp");
        healthCaseDetail.height = jData.optString("height");
        healthCaseDetail.name = jData.optString("name");
        healthCaseDetail.id = jData.optString("id");
        healthCaseDetail.parentsHistory = jData.optString("parentsHistory");
        healthCaseDetail.pastHistory = jData.optString("pastHistory");
        healthCaseDetail.patients = jData.optString("patients");
        healthCaseDetail.phone = jData.optString("phone");
        healthCaseDetail.sbp = jData.optString("sbp");
        // The explicit fallback 0 matches optInt's own default, so an absent or non-numeric sex
        // gives 0 either way.
        healthCaseDetail.sex = jData.optInt("sex",0);
        healthCaseDetail.userId = jData.optString("userId");
        healthCaseDetail.weight = jData.optString("weight");
        return healthCaseDetail;
    }
}
