/*
 * Parses one JSON object into a single flat holder that combines an article's details with the
 * author doctor's profile and counters. The counters become ints with an explicit 0 fallback. All
 * text, including the image fields, stays a String and is empty when its key is missing. A null
 * argument returns an instance with null Strings and zero counts.
 */
package com.torsatro.mobile.model;

import org.json.JSONObject;

public class Treatment {
    public int articleNum;//关联文章数
    public String author;//作者
    public int chickLikeNum;//点赞次数
    public int chickedNum;//被浏览次数
    public int collect;//收藏次数
    public int commentNum;//评论次数
    public String createTime;//创建时间
    public String dclabel;//医生标签
    public String departmentName;//科室
    public String docName;//医生名字
    public String hospital;//医院
    public int fansNum;//关注人数
    public String imageUrl;//图片
    public String nid;//ID
    public String picture;//文章图片
    /**
     * Any numeric value from the payload is kept as sent, and only a missing or non-numeric
     * showVideo becomes 0.
     */
    public int showVideo;//是否展示图片(1是，0否)
    public String title;//标题
    public String titleName;//职称/title
    public String userId;//ID
    public static  Treatment parse(JSONObject jsonObject) {
        Treatment model =new Treatment();
        if(jsonObject!=null){
            // Example: {"articleNum":"3"} sets 3, since optInt converts numeric strings, while
            // {"articleNum":"x"} sets the fallback 0.
            model.articleNum=jsonObject.optInt("articleNum",0);
            model.author=jsonObject.optString("author");
            model.chickLikeNum=jsonObject.optInt("chickLikeNum",0);
            model.chickedNum=jsonObject.optInt("chickedNum",0);
            model.collect=jsonObject.optInt("collect",0);
            model.commentNum=jsonObject.optInt("commentNum",0);
            model.createTime=jsonObject.optString("createTime");
            model.dclabel=jsonObject.optString("dclabel");
            model.departmentName=jsonObject.optString("departmentName");
            model.docName=jsonObject.optString("docName");
            model.hospital=jsonObject.optString("hospital");
            model.fansNum=jsonObject.optInt("fansNum",0);
            model.imageUrl=jsonObject.optString("imageUrl");
            model.nid=jsonObject.optString("nid");
            model.picture=jsonObject.optString("picture");
            model.showVideo=jsonObject.optInt("showVideo",0);
            model.title=jsonObject.optString("title");
            model.titleName=jsonObject.optString("titleName");
            model.userId=jsonObject.optString("userId");

        }
        return model;
    }

}
