/*
 * Builds the home-screen model from one JSON response: the "doctor", "gauge" and "home" arrays
 * become lists of UserDoctor, LiangBiao and Banner, and each element is read by that nested
 * class's own parse. Every parse method here accepts a null object and returns an instance with
 * unset fields, so a null response yields a UserHome with three empty lists. Fields are read with
 * the opt accessors, so a missing key gives a default value instead of throwing.
 */
package com.torsatro.mobile.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class UserHome {

    /**
     * The lists are created here rather than in parse, so a UserHome returned by parse never holds
     * null lists even when jData or an array is absent.
     */
    public List<UserDoctor> userDoctorList = new ArrayList<>();
    public List<LiangBiao> liangBiaoList = new ArrayList<>();
    public List<Banner> bannerList = new ArrayList<>();
    /**
     * Each array goes to Utils.JSonArray with a callback that parses one element and appends the
     * result to the matching list.
     */
    public static UserHome parse(JSONObject jData) {
        final UserHome userHome = new UserHome();
        if (jData != null) {
            Utils.JSonArray(jData.optJSONArray("doctor"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    userHome.userDoctorList.add(UserDoctor.parse(jData));
                }
            });
            Utils.JSonArray(jData.optJSONArray("gauge"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    userHome.liangBiaoList.add(LiangBiao.parse(jData));
                }
            });
            Utils.JSonArray(jData.optJSONArray("home"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    userHome.bannerList.add(Banner.parse(jData));
                }
            });
        }
        return userHome;
    }


    public static class UserDoctor {
        public String articleNum;
        public String collect;
        public String commentNum;
        public String dclabel;
        public String departmentName;
        public String docName;
        public String fansNum;
        public String hospital;
        public String imageUrl;
        public int showVideo;
        public String titleName;
        public String userId;

        /**
         * optString returns an empty string for a missing key, so after a non-null jData these
         * text fields are non-null; with a null jData they all stay null.
         */
        public static UserDoctor parse(JSONObject jData) {
            final UserDoctor data = new UserDoctor();
            if (jData != null) {
                data.articleNum = jData.optString("articleNum");
                data.collect = jData.optString("collect");
                data.commentNum = jData.optString("commentNum");
                data.dclabel = jData.optString("dclabel");
                data.departmentName = jData.optString("departmentName");
                data.docName = jData.optString("docName");
                data.fansNum = jData.optString("fansNum");
                data.hospital = jData.optString("hospital");
                data.imageUrl = jData.optString("imageUrl");
                // optInt gives 0 when the key is absent or not numeric.
                data.showVideo = jData.optInt("showVideo");
                data.titleName = jData.optString("titleName");
                data.userId = jData.optString("userId");
            }
            return data;
        }

    }

    public static class LiangBiao {
        public String baseId;
        public String code;
        public String name;
        public String type;

        /**
         * Same null-tolerant pattern as UserDoctor.parse: missing keys become empty strings.
         */
        public static LiangBiao parse(JSONObject jData) {
            final LiangBiao data = new LiangBiao();
            if (jData != null) {
                data.baseId = jData.optString("baseId");
                data.code = jData.optString("code");
                data.name = jData.optString("name");
                data.type = jData.optString("type");
            }
            return data;
        }
    }

    public static class Banner {

        public String exUrl;
        public String id;
        public String title;
        public String url;

        /**
         * Same pattern again: a null jData returns a Banner whose four fields are null.
         */
        public static Banner parse(JSONObject jData) {
            final Banner data = new Banner();
            if (jData != null) {
                data.exUrl = jData.optString("exUrl");
                data.id = jData.optString("id");
                data.title = jData.optString("title");
                data.url = jData.optString("url");
            }
            return data;
        }
    }

}
