package com.torsatro.mobile.interfaces;

import org.json.JSONObject;

/**
 * index is the position of the object in its JSON array.
 */
public interface JsonInterface {
    /** 解析具有返回的 json对象 */
    void parse(JSONObject json, int index);
}
