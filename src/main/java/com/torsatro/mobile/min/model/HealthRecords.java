/*
 * Reads one JSON object into a health record summary. parse has no null check, so callers must
 * pass a non-null object.
 */
package com.torsatro.mobile.min.model;

import org.json.JSONObject;

// 健康档案
public class HealthRecords {
    public String age; // 病例人群年龄
    public String caseId; // 病例编号
    public String caseName; // 病例标题
    public String createTime; // 创建时间
    public String name; // 病例人群姓名
    public int sex; // 病例人群性别（0-女，1-男）
    public int type; // 病历类型（1-共享数据，2-独立数据）
    public static HealthRecords parse(JSONObject jData) {
        HealthRecords model = new HealthRecords();
        model.age = jData.optString("age");
        model.caseId = jData.optString("caseId");
        model.caseName = jData.optString("caseName");
        model.createTime = jData.optString("createTime");
        model.name = jData.optString("name");
        model.sex = jData.optInt("sex",0);
        // Defaults to 1 rather than 0, so a record whose type key is missing or not numeric counts
        // as shared data.
        model.type = jData.optInt("type",1);
        return model;
    }

}
