/*
 * Holds one news or video item and builds it from a JSON object through parse, which copies each
 * field by its key. String fields are read with optString and the two int fields with optInt, so
 * missing keys give empty strings or 0 rather than exceptions.
 */
package com.torsatro.mobile.main.model;

import org.json.JSONObject;

public class NewsVideo {
   public String addressUrl;
   public String author;
   public String chickLikeNum;
   public String chickNum;
   public String content;
   public String createTime;
   public String createUser;
   public String keyWords;
   public int lclassify;
   public int newsType;
   public String nid;
   public String picture;
   public String title;
   public String updateTime;
   public String updateUser;

   /**
    * Returns a new instance even for null input; in that case every String field stays null and
    * both ints stay 0, unlike the empty strings a present but sparse object yields.
    */
   public static NewsVideo parse(JSONObject jData){
      NewsVideo entity = new NewsVideo();
      if (jData != null) {
         entity.addressUrl = jData.optString("addressUrl");
         entity.author = jData.optString("author");
         entity.chickLikeNum = jData.optString("chickLikeNum");
         entity.chickNum = jData.optString("chickNum");
         entity.content = jData.optString("content");
         entity.createTime = jData.optString("createTime");
         entity.createUser = jData.optString("createUser");
         entity.keyWords = jData.optString("keyWords");
         entity.lclassify = jData.optInt("lclassify");
         entity.newsType = jData.optInt("newsType");
         entity.nid = jData.optString("nid");
         entity.picture = jData.optString("picture");
         entity.title = jData.optString("title");
         entity.updateTime = jData.optString("updateTime");
         entity.updateUser = jData.optString("updateUser");
      }
      return entity;
   }
}
