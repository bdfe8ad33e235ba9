/*
 * A serializable pair of strings, set only by the constructor.
 */
package com.torsatro.mobile.main.model;

import java.io.Serializable;

public class ChoseSymptom implements Serializable {

    public String id, v;

    public ChoseSymptom(String id, String v) {
        this.id = id;
        this.v = v;
    }
}
