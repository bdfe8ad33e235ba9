/*
 * Empty-list states, each carrying the Chinese prompt text that getText returns for display.
 */
package com.torsatro.mobile.enums;

/**
 * 列表没数据时异常提示类型
 */
public enum ErrorViewType {
    NET_EXCEPTION("网络异常"),
    LOADING("数据加载中"),
    LOAD_FAIL("加载失败"),
    NO_DATA("没有数据");
    private String text;

    private ErrorViewType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
