/*
 * Copies three string keys from a submission response into a result object.
 */
package com.torsatro.mobile.main.model;

import org.json.JSONObject;

public class CommitLiangBiaoResult {
    public String coreSouce;
    public String result;
    public String total;

    public static CommitLiangBiaoResult parse(JSONObject jData) {
        CommitLiangBiaoResult commitLiangBiaoResult = new CommitLiangBiaoResult();
        // Unlike the other parse methods, this one has no null check. jData must be non-null, or
        // the first optString call throws NullPointerException.
        commitLiangBiaoResult.coreSouce = jData.optString("coreSouce");
        commitLiangBiaoResult.result = jData.optString("result");
        commitLiangBiaoResult.total = jData.optString("total");
        return commitLiangBiaoResult;
    }
}
