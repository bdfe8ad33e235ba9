/*
 * Maps the numeric news category ids 1 to 5 to constants with display labels. getType scans
 * values() for a matching id and falls back to MOTION for any unknown id, so getType(9) returns
 * MOTION.
 */
package com.torsatro.mobile.enums;

public enum NewsCategory {
    MOTION(1,"运动"),
    health_care(2,"心脏"),
    gynaecology(3,"健康"),
    recovery(4,"肿瘤"),
    medical(5,"医知");

    private int value;
    private String text;

    private NewsCategory(int value,String text) {
        this.value = value;
        this.text = text;
    }

    public int getValue() {
        return this.value;
    }

    public String getText() {
        return text;
    }

    public static NewsCategory getType(int value) {
        NewsCategory[] list = NewsCategory.values();
        for (NewsCategory type : list) {
            if(type.getValue() == value){
                return type;
            }
        }
        return MOTION;
    }
}
