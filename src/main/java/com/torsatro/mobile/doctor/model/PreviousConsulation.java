/*
 * Records one earlier consultation entry parsed from JSON. Most values are kept as strings; only
 * state and symId are ints. Serializable lets whole entries pass through Java serialization.
 */
package com.torsatro.mobile.doctor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class PreviousConsulation implements Serializable {
    public String caseDept;
    public String caseName;
    public String caseResult;
    public String createTime;
    public String diseaseId;
    public String docName;
    public String healthId;
    public String heartRate;
    public String id; //签收id
    public String maxHeartRate;
    public String lungTime;
    public int state; //阅读状态
    /**
     * symId is an int here, while DoctorHome.Group and Readillness.Disease read the same key as a
     * string. parse therefore uses optInt, and any non-numeric value ends up as 0.
     */
    public int symId;
    public String writeDoc;

    /**
     * Returns a new instance for any input; null leaves the strings null and both ints 0.
     */
    public static PreviousConsulation parse(final JSONObject jData)
    {
        PreviousConsulation previousConsulation = new PreviousConsulation();
        if(jData != null)
        {
            previousConsulation.caseDept = jData.optString("caseDept");
            previousConsulation.caseName = jData.optString("caseName");
            previousConsulation.caseResult = jData.optString("caseResult");
            previousConsulation.createTime = jData.optString("createTime");
            previousConsulation.diseaseId = jData.optString("diseaseId");
            previousConsulation.docName = jData.optString("docName");
            previousConsulation.healthId = jData.optString("healthId");
            previousConsulation.heartRate = jData.optString("heartRate");
            previousConsulation.id = jData.optString("id");
            previousConsulation.lungTime = jData.optString("lungTime");
            previousConsulation.maxHeartRate = jData.optString("maxHeartRate");
            previousConsulation.state = jData.optInt("state");
            previousConsulation.symId = jData.optInt("symId");
            previousConsulation.writeDoc = jData.optString("writeDoc");
        }
        return previousConsulation;
    }
}
