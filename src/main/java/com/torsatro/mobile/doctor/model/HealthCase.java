/*
 * Holds a health case summary parsed from JSON. parse reads four string fields and needs a
 * non-null object, while isSelected is never set by parse and starts false.
 */
package com.torsatro.mobile.doctor.model;

import java.io.Serializable;

import org.json.JSONObject;

public class HealthCase implements Serializable {
    public String birth;
    public String id;
    public String name;
    public String sex;
    public boolean isSelected;
    public static HealthCase parse(final JSONObject jData) {
        HealthCase healthCase = new HealthCase();
        healthCase.birth = jData.optString("birth");
        healthCase.id = jData.optString("id");
        healthCase.name = jData.optString("name");
        healthCase.sex = jData.optString("sex");
        return healthCase;
    }
}
