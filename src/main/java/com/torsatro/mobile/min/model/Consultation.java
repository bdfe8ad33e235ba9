/*
 * Turns one JSON object describing a consultation into a Serializable record with public fields,
 * reading the object key by key in parse. The codes state and type become ints. Everything else,
 * including measurements such as oxygen and heart rate, is kept as a String.
 */
package com.torsatro.mobile.min.model;

import java.io.Serializable;

import org.json.JSONObject;

public class Consultation implements Serializable {
    public String caseDept; // 诊疗重心
    public String caseId; // 病例编号
    public String caseName; // 病例标题
    public String caseQuestion; // 描述
    public String caseResult; // 会诊内容
    public String createTime; // 创建时间
    public String docName; // 问诊医生姓名
    public String id; // 主键ID
    /**
     * parse sets 0 when the key is absent or not numeric, so a missing status cannot be told apart
     * from a real 0.
     */
    public int state; // 状态
    public int type; // 收藏类型（1-展示，2-收藏）
    public String userId; // 人员ID
    public String writeDoc; // 是否填写阶段
    public String oxygen;// 血氧
    public String heartRate	; //	心率
    public String maxHeartRate	;//最大心率
    public String lungTime	;//屏息时长
    public String healthId	;//健康档案编号
    public String symId	;//症状code*
    public String diseaseId	;

    /**
     * There is no null check here, so jData must be non-null or the first optString call throws
     * NullPointerException. Missing String keys yield empty strings, not null.
     */
    public static Consultation parse(JSONObject jData) {
        Consultation model = new Consultation();
        model.caseDept = jData.optString("caseDept");
        model.caseId = jData.optString("caseId");
        model.caseName = jData.optString("caseName");
        model.caseQuestion = jData.optString("caseQuestion");
        model.caseResult = jData.optString("caseResult");
        model.createTime = jData.optString("createTime");
        model.docName = jData.optString("docName");
        model.id = jData.optString("id");
        model.state = jData.optInt("state",0);
        model.type = jData.optInt("type",0);
        model.userId = jData.optString("userId");
        model.writeDoc = jData.optString("writeDoc");
        model.oxygen = jData.optString("oxygen");
        model.heartRate = jData.optString("heartRate");
        model.maxHeartRate = jData.optString("maxHeartRate");
        model.lungTime = jData.optString("lungTime");
        model.healthId = jData.optString("healthId");
        model.symId = jData.optString("symId");
        model.diseaseId = jData.optString("diseaseId");
        return model;
    }


}
