/*
 * Holds one Wikit lemma result, with title, cropped title, description, id and URL as strings.
 * parse reads it from JSON and requires a non-null object.
 */
package com.torsatro.mobile.doctor.model;

import org.json.JSONObject;

public class Wikit {
    public String lemmaCroppedTitle;
    public String lemmaDesc;
    public String lemmaId;
    public String lemmaTitle;
    public String lemmaUrl;


    public static Wikit parse(final JSONObject jData) {
        Wikit wikit = new Wikit();
        wikit.lemmaCroppedTitle = jData.optString("lemmaCroppedTitle");
        wikit.lemmaDesc = jData.optString("lemmaDesc");
        wikit.lemmaId = jData.optString("lemmaId");
        wikit.lemmaTitle = jData.optString("lemmaTitle");
        wikit.lemmaUrl = jData.optString("lemmaUrl");
        return wikit;
    }
}
