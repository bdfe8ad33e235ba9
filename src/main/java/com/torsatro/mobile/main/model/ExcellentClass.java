/*
 * Parses a course record with six string fields and its article list. The articles come from the
 * "wenzhang" array, and each one is read by NewsArticle.parse.
 */
package com.torsatro.mobile.main.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class ExcellentClass {
    public String adaptUser, className, classUrl, introduce, sid, synopsis;
    public List<NewsArticle> articleList = new ArrayList<>();

    public static ExcellentClass parse(JSONObject jData) {
        // Final so the callback can append to articleList. The list starts empty, so a null input
        // returns a course with null strings and no articles.
        final ExcellentClass excellentClass = new ExcellentClass();
        if (jData != null) {
            excellentClass.adaptUser = jData.optString("adaptUser");
            excellentClass.className = jData.optString("className");
            excellentClass.classUrl = jData.optString("classUrl");
            excellentClass.introduce = jData.optString("introduce");
            excellentClass.sid = jData.optString("sid");
            excellentClass.synopsis = jData.optString("synopsis");
            // The articles are stored per instance, unlike the static article list in
            // DoctorDetail, so each ExcellentClass keeps its own articles.
            Utils.JSonArray(jData.optJSONArray("wenzhang"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    excellentClass.articleList.add(NewsArticle.parse(jData));
                }
            });
        }
        return excellentClass;
    }
}
