/*
 * Holds one LiangBiao entry with its creation time, id, name and integer type. It is built either
 * directly through the four-argument constructor or from JSON by parse, and is Serializable as a
 * whole.
 */
package com.torsatro.mobile.doctor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class LiangBiao implements Serializable {
    public String createTime;
    public String id;//问答id
    public String quesName;
    public int type;

    public LiangBiao() {

    }

    public LiangBiao(String createTime, String id, String quesName, int type) {
        this.createTime = createTime;
        this.id = id;
        this.quesName = quesName;
        this.type = type;
    }

    /**
     * A null object returns an instance with null strings and type 0.
     */
    public static LiangBiao parse(final JSONObject jData) {
        LiangBiao liangBiao = new LiangBiao();
        if (jData != null) {
            liangBiao.createTime = jData.optString("createTime");
            liangBiao.id = jData.optString("id");
            liangBiao.quesName = jData.optString("quesName");
            liangBiao.type = jData.optInt("type");
        }
        return liangBiao;
    }
}
