/*
 * Holds one entry with id, picture and title parsed from JSON. parse returns an instance with null
 * fields for a null argument and empty strings for missing keys.
 */
package com.torsatro.mobile.model;

import org.json.JSONObject;

public class KnowledgeAd {
    public String nid; // ID
    public String picture; // 图片
    public String title; // 标题

    public static KnowledgeAd parse(JSONObject jData) {
        KnowledgeAd model = new KnowledgeAd();
        if(jData != null){
            model.nid = jData.optString("nid");
            model.picture = jData.optString("picture");
            model.title = jData.optString("title");
        }
        return model;
    }
}
