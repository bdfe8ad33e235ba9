/*
 * Parses a doctor profile into instance string fields and two int flags. The profile's article and
 * questionnaire arrays go into two static lists shared by the whole class. Each parse with a
 * non-null input first clears both lists and then refills them, so they always reflect the most
 * recent profile parsed, not any particular DoctorDetail instance. WenJuan reads the questionnaire
 * entries.
 */
package com.torsatro.mobile.main.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DoctorDetail implements Serializable {
    /**
     * These are static, so they are shared by every DoctorDetail. Java serialization does not
     * write static fields, so they are not part of a serialized DoctorDetail. A later parse
     * empties and replaces what an earlier parse stored.
     */
    public static List<NewsArticle> doctorArticles = new ArrayList<>();
    public static List<WenJuan> wenJuanList = new ArrayList<>();
    public String academicResearch, accomplished, certificateUrl, dclabel, departmentId, departmentName,
            docName, doctorWrote, fansNumber, hospital, imageUrl, location, medicalBackground,
            name, titleName, userName;
    public int isLook, isYj;

    public static DoctorDetail parse(JSONObject jData) {
        final DoctorDetail doctorDetail = new DoctorDetail();
        if (jData != null) {
            doctorDetail.academicResearch = jData.optString("academicResearch");
            doctorDetail.accomplished = jData.optString("accomplished");
            doctorDetail.certificateUrl = jData.optString("certificateUrl");
            doctorDetail.dclabel = jData.optString("dclabel");
            doctorDetail.departmentId = jData.optString("departmentId");
            doctorDetail.departmentName = jData.optString("departmentName");
            doctorDetail.docName = jData.optString("docName");
            doctorDetail.doctorWrote = jData.optString("doctorWrote");
            doctorDetail.fansNumber = jData.optString("fansNumber");
            doctorDetail.hospital = jData.optString("hospital");
            doctorDetail.imageUrl = jData.optString("imageUrl");
            // optInt without a default gives 0 when "isLook" or "isYj" is missing or not numeric.
            doctorDetail.isLook = jData.optInt("isLook");
            doctorDetail.isYj = jData.optInt("isYj");
            doctorDetail.location = jData.optString("location");
            doctorDetail.medicalBackground = jData.optString("medicalBackground");
            doctorDetail.name = jData.optString("name");
            doctorDetail.titleName = jData.optString("titleName");
            doctorDetail.userName = jData.optString("userName");
            // The list is cleared before refilling, so entries from the previous profile do not
            // pile up. A null input skips this block entirely, and both lists keep their old
            // contents.
            doctorArticles.clear();
            Utils.JSonArray(jData.optJSONArray("news"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    doctorArticles.add(NewsArticle.parse(jData));
                }
            });
            // The questionnaire list is reset in the same way as the article list, then filled
            // from the "wenjuan" key.
            wenJuanList.clear();
            Utils.JSonArray(jData.optJSONArray("wenjuan"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    wenJuanList.add(WenJuan.parse(jData));
                }
            });
        }
        return doctorDetail;
    }


    /**
     * One questionnaire entry. A missing "type" becomes 0, and the strings become "" when their
     * keys are absent.
     */
    public static class WenJuan implements Serializable {
        public String createTime, quesName, id;
        public int type;

        public static WenJuan parse(JSONObject jData) {
            WenJuan wenJuan = new WenJuan();
            if (jData != null) {
                wenJuan.createTime = jData.optString("createTime");
                wenJuan.id = jData.optString("id");
                wenJuan.quesName = jData.optString("quesName");
                wenJuan.type = jData.optInt("type");
            }
            return wenJuan;
        }
    }
}
