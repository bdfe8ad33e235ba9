/*
 * Holds a user profile read from JSON: identity, contact and login fields, plus doctor details
 * such as hospital, department, title and background. parse fills every String field by key with
 * optString, so absent keys become empty strings, and the two int flags with optInt, which
 * defaults to 0.
 */
package com.torsatro.mobile.main.model;

import org.json.JSONObject;

public class UserModel {
    /**
     * jObj must not be null: unlike the other parse methods nearby there is no null check, so a
     * null argument throws NullPointerException at the first optString call.
     */
    public static UserModel parse(JSONObject jObj){
        UserModel entity = new UserModel();
        entity.accomplished = jObj.optString("accomplished");
        entity.certificateUrl1 = jObj.optString("certificateUrl1");
        entity.dclabel = jObj.optString("dclabel");
        entity.createDate = jObj.optString("createDate");
        entity.departmentName = jObj.optString("departmentName");
        entity.docName = jObj.optString("docName");
        entity.hospital = jObj.optString("hospital");
        entity.imageUrl = jObj.optString("imageUrl");
        // isDoctor and isYj are read as ints and fall back to 0 when the key is missing or its
        // value is not numeric.
        entity.isDoctor = jObj.optInt("isDoctor", 0);
        entity.isYj = jObj.optInt("isYj", 0);
        entity.location = jObj.optString("location");
        entity.name = jObj.optString("name");
        entity.orderNumber = jObj.optString("orderNumber");
        entity.passWord = jObj.optString("passWord");
        entity.phone = jObj.optString("phone");
        entity.tcNumber = jObj.optString("tcNumber");
        entity.thirdId = jObj.optString("thirdId");
        entity.titleName = jObj.optString("titleName");
        entity.token = jObj.optString("token");
        entity.userId = jObj.optString("userId");
        entity.userName = jObj.optString("userName");
        entity.witness = jObj.optString("witness");
        entity.yjBackGround = jObj.optString("yjBackGround");
        entity.fansNumber = jObj.optString("fansNumber");
        entity.medicalBackground = jObj.optString("medicalBackground");
        entity.academicResearch = jObj.optString("academicResearch");
        entity.doctorWrote = jObj.optString("doctorWrote");
        return entity;
    }

    public String accomplished;
    public String certificateUrl1;
    public String dclabel;
    public String createDate;
    public String departmentName;
    public String docName;
    public String hospital;
    public String imageUrl;
    public int isDoctor;
    public int isYj;
    public String location;
    public String name;
    public String orderNumber;
    public String passWord;
    public String phone;
    public String tcNumber;
    public String thirdId;
    public String titleName;
    public String token;
    public String userId;
    public String userName;
    public String witness;
    public String yjBackGround;
    public String fansNumber;       // 粉丝数量
    public String medicalBackground;        // 学习背景
    public String academicResearch;         // 学术成就
    public String doctorWrote;
}
