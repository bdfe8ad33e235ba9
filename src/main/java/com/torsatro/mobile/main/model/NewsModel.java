/*
 * Parses a page response into three independent lists. The "jinpingke" array becomes JingPinKe
 * courses, the "pic" array becomes banners parsed by UserHome.Banner.parse, and the "tuijian"
 * array becomes Tuijian doctor entries. Each Tuijian in turn parses its own "news" array with
 * NewsArticle.parse, so the result is a two-level tree: the model holds the doctors, and each
 * doctor holds its articles. All lists start empty and are only appended to, so a null input
 * returns an empty model.
 */
package com.torsatro.mobile.main.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.model.UserHome;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NewsModel {
    public List<JingPinKe> jingPinKeList = new ArrayList<>();
    public List<UserHome.Banner> bannerList = new ArrayList<>();
    public List<Tuijian> tuijianList = new ArrayList<>();

    public static NewsModel parse(JSONObject jData) {
        // Final so the three callbacks can append to its lists.
        final NewsModel newsModel = new NewsModel();
        if (jData != null) {
            Utils.JSonArray(jData.optJSONArray("jinpingke"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    newsModel.jingPinKeList.add(JingPinKe.parse(jData));
                }
            });
            // Banner parsing is delegated to UserHome.Banner in another package. The "pic" key
            // feeds bannerList.
            Utils.JSonArray(jData.optJSONArray("pic"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    newsModel.bannerList.add(UserHome.Banner.parse(jData));
                }
            });
            // The order of the three arrays does not matter, because each callback writes only to
            // its own list.
            Utils.JSonArray(jData.optJSONArray("tuijian"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    newsModel.tuijianList.add(Tuijian.parse(jData));
                }
            });
        }
        return newsModel;
    }


    /**
     * A recommended doctor entry with the same profile keys as DoctorDetail plus "userId",
     * "signName" and "signUrl". Its articles are kept per instance rather than in a static list.
     */
    public static class Tuijian {
        public String userId, academicResearch, accomplished, certificateUrl, dclabel, departmentId, departmentName,
                docName, doctorWrote, fansNumber, hospital, imageUrl, location, medicalBackground,
                name, titleName, userName, signName, signUrl;
        /**
         * 0 when "isYj" is missing or not numeric.
         */
        public int isYj;
        public List<NewsArticle> newsList = new ArrayList<>();


        public static Tuijian parse(JSONObject jData) {
            // Final so the "news" callback can append to newsList. A null input returns null
            // strings, isYj 0 and an empty newsList.
            final Tuijian tuijian = new Tuijian();
            if (jData != null) {
                tuijian.userId = jData.optString("userId");
                tuijian.imageUrl = jData.optString("imageUrl");
                tuijian.dclabel = jData.optString("dclabel");
                tuijian.titleName = jData.optString("titleName");
                tuijian.docName = jData.optString("docName");
                tuijian.departmentId = jData.optString("departmentId");
                tuijian.departmentName = jData.optString("departmentName");
                tuijian.accomplished = jData.optString("accomplished");
                tuijian.certificateUrl = jData.optString("certificateUrl");
                tuijian.hospital = jData.optString("hospital");
                tuijian.location = jData.optString("location");
                tuijian.isYj = jData.optInt("isYj");
                tuijian.userName = jData.optString("userName");
                tuijian.name = jData.optString("name");
                tuijian.fansNumber = jData.optString("fansNumber");
                tuijian.medicalBackground = jData.optString("medicalBackground");
                tuijian.academicResearch = jData.optString("academicResearch");
                tuijian.doctorWrote = jData.optString("doctorWrote");
                tuijian.signName = jData.optString("signName");
                tuijian.signUrl = jData.optString("signUrl");
                // Each Tuijian gets its own article list from its own "news" array, so articles
                // from different doctors never mix.
                Utils.JSonArray(jData.optJSONArray("news"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        tuijian.newsList.add(NewsArticle.parse(jData));
                    }
                });

            }
            return tuijian;
        }
    }


    /**
     * A course entry with eight string fields and four int fields, read directly from JSON with no
     * nested arrays.
     */
    public static class JingPinKe {
        public String className, classUrl, sid, adaptUser, endTime, startTime, synopsis, introduce;
        /**
         * classNumber, classPrice, states and isFree fall back to 0 when missing or not numeric.
         * For example, {"classPrice":"30"} gives 30 because optInt converts numeric strings, while
         * an absent "isFree" gives 0.
         */
        public int classNumber, classPrice, states, isFree;


        public static JingPinKe parse(JSONObject jData) {
            JingPinKe jingPinKe = new JingPinKe();
            if (jData != null) {
                jingPinKe.className = jData.optString("className");
                jingPinKe.classUrl = jData.optString("classUrl");
                jingPinKe.sid = jData.optString("sid");
                jingPinKe.classNumber = jData.optInt("classNumber");
                jingPinKe.classPrice = jData.optInt("classPrice");
                jingPinKe.startTime = jData.optString("startTime");
                jingPinKe.endTime = jData.optString("endTime");
                jingPinKe.states = jData.optInt("states");
                jingPinKe.isFree = jData.optInt("isFree");
                jingPinKe.synopsis = jData.optString("synopsis");
                jingPinKe.introduce = jData.optString("introduce");
                jingPinKe.adaptUser = jData.optString("adaptUser");
            }
            return jingPinKe;
        }
    }
}
