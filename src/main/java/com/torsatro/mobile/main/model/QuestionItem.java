/*
 * Pairs an answer text with whether it is currently selected; both fields are public and can be
 * changed.
 */
package com.torsatro.mobile.main.model;

public class QuestionItem {
    public String item;
    public boolean isSelected;

    public QuestionItem(String item, boolean isSelected) {
        this.item = item;
        this.isSelected = isSelected;
    }
}
