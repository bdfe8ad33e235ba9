/*
 * Knowledge categories, each pairing a display label with a numeric type code starting at 0.
 */
package com.torsatro.mobile.constant.enums;

public enum KnowledgeType {
    ALL("全部", 0), SPORTS("运动", 1), WEIGHT("减肥", 2), DEPARTMENT("妇科", 3);
    public String text;
    public int type;

    KnowledgeType(String text, int type) {
        this.text = text;
        this.type = type;
    }
}
