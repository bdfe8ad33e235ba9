/*
 * Holds one WenJuan entry with the same shape as LiangBiao: creation time, id, name and int type.
 * It can be constructed directly or from JSON, and is Serializable.
 */
package com.torsatro.mobile.doctor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class WenJuan implements Serializable {
    public String createTime;
    public String id; //问答id
    public String quesName; //问卷名称
    public int type ; //状态：0：正在编辑1：可以使用2：删除状态

    public WenJuan() {

    }

    public WenJuan(String createTime, String id, String quesName, int type) {
        this.createTime = createTime;
        this.id = id;
        this.quesName = quesName;
        this.type = type;
    }

    /**
     * Unlike LiangBiao.parse, there is no null check here, so jData must not be null.
     */
    public static WenJuan parse(final JSONObject jData) {
        WenJuan wenJuan = new WenJuan();
        wenJuan.createTime = jData.optString("createTime");
        wenJuan.id = jData.optString("id");
        wenJuan.quesName = jData.optString("quesName");
        wenJuan.type = jData.optInt("type");
        return wenJuan;
    }
}
