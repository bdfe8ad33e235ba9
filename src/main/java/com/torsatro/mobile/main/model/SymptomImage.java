/*
 * Pairs a display name with a path string, both set in the constructor.
 */
package com.torsatro.mobile.main.model;

public class SymptomImage {
    public String name;
    public String path;

    public SymptomImage(String name, String path) {
        this.name = name;
        this.path = path;
    }
}
