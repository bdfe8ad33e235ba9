/*
 * Maps one news or article JSON object onto string and int fields. DoctorDetail, ExcellentClass
 * and NewsModel.Tuijian all use it to parse their nested article arrays.
 */
package com.torsatro.mobile.main.model;

import org.json.JSONObject;

public class NewsArticle {
    public String nid, createTime, title, addressUrl, author, keyWords, userName, picture;
    public int chickNum, chickLikeNum, newsType, lclassify, collect;
    /**
     * parse does not assign duration, so it is 0 on every object parse returns.
     */
    public long duration;

    public static NewsArticle parse(JSONObject jData) {
        NewsArticle newsArticle = new NewsArticle();
        if (jData != null) {
            newsArticle.addressUrl = jData.optString("addressUrl");
            newsArticle.author = jData.optString("author");
            // Only "collect" gives an explicit default, but optInt without a default also gives 0.
            // As a result, all five int fields are 0 when their keys are missing or not numeric.
            newsArticle.collect = jData.optInt("collect",0);
            newsArticle.chickLikeNum = jData.optInt("chickLikeNum");
            newsArticle.chickNum = jData.optInt("chickNum");
            newsArticle.createTime = jData.optString("createTime");
            newsArticle.keyWords = jData.optString("keyWords");
            newsArticle.lclassify = jData.optInt("lclassify");
            newsArticle.newsType = jData.optInt("newsType");
            newsArticle.nid = jData.optString("nid");
            newsArticle.picture = jData.optString("picture");
            newsArticle.title = jData.optString("title");
            newsArticle.userName = jData.optString("userName");
        }
        return newsArticle;
    }
}
