/*
 * A serializable symptom record that is built either from JSON through parse or directly from
 * values through the four-argument constructor.
 */
package com.torsatro.mobile.main.model;

import java.io.Serializable;

import org.json.JSONObject;

public class CommonSymptom implements Serializable {

    public String bansui, id, sname;
    public int recovery;

    public CommonSymptom(){

    }

    public CommonSymptom(String bansui, String id, int recovery, String sname){
        this.bansui = bansui;
        this.id = id;
        this.recovery = recovery;
        this.sname = sname;
    }

    public static CommonSymptom parse(JSONObject jData) {
        CommonSymptom commonSymptom = new CommonSymptom();
        if (jData != null) {
            commonSymptom.bansui = jData.optString("bansui");
            commonSymptom.id = jData.optString("id");
            // A missing or non-numeric "recovery" gives the explicit default 0. The string fields
            // become "" when their keys are absent, and they stay null only when the input itself
            // is null.
            commonSymptom.recovery = jData.optInt("recovery", 0);
            commonSymptom.sname = jData.optString("sname");
        }
        return commonSymptom;
    }
}
