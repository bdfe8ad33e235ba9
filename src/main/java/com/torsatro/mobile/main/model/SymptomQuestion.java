/*
 * One selectable option with an id, its text v and a selection flag; it is Serializable, so it can
 * pass through Java serialization.
 */
package com.torsatro.mobile.main.model;

import java.io.Serializable;

public class SymptomQuestion implements Serializable {
    public String id;
    public String v;
    public boolean isSelected;

    public SymptomQuestion(String id, String v, boolean isSelected) {
        this.id = id;
        this.v = v;
        this.isSelected = isSelected;
    }
}
