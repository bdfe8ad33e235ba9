/*
 * Maps one article JSON object onto a serializable record with five string fields and four int
 * fields.
 */
package com.torsatro.mobile.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DoctorArticle implements Serializable {
    public String nid, createTime, picture, title, author;
    public int showVideo, chickLikeNum, chickNum, collect;

    public static DoctorArticle parse(JSONObject jData) {
        DoctorArticle doctorArticle = new DoctorArticle();
        if (jData != null) {
            doctorArticle.author = jData.optString("author");
            // The four counters (chickLikeNum, chickNum, collect and showVideo) fall back to 0
            // when missing or not numeric. For example, {"chickNum":"12"} gives chickNum 12,
            // because optInt converts numeric strings.
            doctorArticle.chickLikeNum = jData.optInt("chickLikeNum",0);
            doctorArticle.chickNum = jData.optInt("chickNum",0);
            doctorArticle.collect = jData.optInt("collect",0);
            doctorArticle.createTime = jData.optString("createTime");
            doctorArticle.nid = jData.optString("nid");
            doctorArticle.picture = jData.optString("picture");
            doctorArticle.showVideo = jData.optInt("showVideo",0);
            doctorArticle.title = jData.optString("title");
        }
        return doctorArticle;
    }
}
