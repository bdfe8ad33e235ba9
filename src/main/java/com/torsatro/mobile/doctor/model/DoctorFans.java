/*
 * Models one follower entry of a doctor, built from a JSON object by parse and Serializable so
 * whole instances can go through Java serialization.
 */
package com.torsatro.mobile.doctor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class DoctorFans implements Serializable {
    public String context;
    public String fromUserid;//user用户ID
    public String imageUrl;
    public int isDoctor;//0否1:是.
    public String lableName;//医生标签名字
    public String name;//姓名
    public String phone;
    public int state;//状态：1：正常0：标记为删除
    public String userId;//user表的userid
    public String userRemark;//用户标签

    /**
     * Returns a fresh instance even for null input. isDoctor and state come through optInt, so a
     * missing flag reads as 0, which the field comments treat as not a doctor and marked deleted.
     */
    public static DoctorFans parse(final JSONObject jData) {
        DoctorFans doctorFans = new DoctorFans();
        if (jData != null) {
            doctorFans.context = jData.optString("context");
            doctorFans.fromUserid = jData.optString("fromUserid");
            doctorFans.imageUrl = jData.optString("imageUrl");
            doctorFans.isDoctor = jData.optInt("isDoctor");
            doctorFans.lableName = jData.optString("lableName");
            doctorFans.name = jData.optString("name");
            doctorFans.phone = jData.optString("phone");
            doctorFans.state = jData.optInt("state");
            doctorFans.userId = jData.optString("userId");
            doctorFans.userRemark = jData.optString("userRemark");
        }
        return doctorFans;
    }
}
