package com.torsatro.mobile.http;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Splits the response's retData: an object is handed on as jData (else an empty object), an array
 * as jArray (else null).
 */
public abstract class TRequestCallBack extends TRequestRawCallBack {
    @Override
    public void callback(JSONObject jObject, String errMsg, int errCode, boolean isSusess) {
        JSONObject jData = jObject == null ? null : jObject.optJSONObject("retData");
        JSONArray jArray = jObject == null ? null : jObject.optJSONArray("retData");
        callback(jData == null ? new JSONObject() : jData, jArray, errMsg, errCode, isSusess);
    }

    public abstract void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean isSusess);
}
