/*
 * Callback that receives a JSON string and its position index.
 */
package com.torsatro.mobile.interfaces;

public interface JsonStrInterface {
	/** 解析没有返回的 json字符串 */
	void parse(String json, int index);
}
