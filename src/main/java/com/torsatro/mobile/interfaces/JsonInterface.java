package com.torsatro.mobile.interfaces;

import org.json.JSONObject;

/**
 * requestId lets one implementer tell results of different requests apart.
 */
public interface JsonInterface {
    /** 解析具有返回的 json对象 */
    void parse(JSONObject json, int requestId);
}
