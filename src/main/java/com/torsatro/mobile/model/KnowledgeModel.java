/*
 * Parses one knowledge entry JSON object into public fields. A null argument returns an instance
 * with null Strings and zero counts.
 */
package com.torsatro.mobile.model;

import org.json.JSONObject;

public class KnowledgeModel {
    public String author; // 作者
    /**
     * optInt without a fallback gives 0 when the key is missing or not numeric, and it converts
     * numeric strings, so "chickLikeNum": "12" becomes 12.
     */
    public int chickLikeNum;
    public int chickNum; //点击量
    public String createTime; // 发布时间
    public String keyWords; // 关键字
    public int newsType; // 知识类型
    public String nid; // id
    public String picture; // 图片
    public String title; // 标题

    public static KnowledgeModel parse(JSONObject jData) {
        KnowledgeModel model = new KnowledgeModel();
        if(jData != null){
            model.author = jData.optString("author");
            model.chickLikeNum = jData.optInt("chickLikeNum");
            model.chickNum = jData.optInt("chickNum");
            model.createTime = jData.optString("createTime");
            model.keyWords = jData.optString("keyWords");
            model.newsType = jData.optInt("newsType");
            model.nid = jData.optString("nid");
            model.picture = jData.optString("picture");
            model.title = jData.optString("title");
        }
        return model;
    }
}
