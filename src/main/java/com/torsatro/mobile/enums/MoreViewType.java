/*
 * Load-more footer states, each carrying the prompt text that getText returns for the list footer.
 */
package com.torsatro.mobile.enums;

/**
 * 加载更多状态类型
 */
public enum MoreViewType {
    LOADING("正在加载中..."),
    RELOAD("数据加载失败，点击重试"),
    NOMORE("没有更多数据了");
    private String text;

    private MoreViewType(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
