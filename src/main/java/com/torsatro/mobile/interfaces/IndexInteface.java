/*
 * Callback carrying an integer index together with a string value.
 */
package com.torsatro.mobile.interfaces;

/** 一些自定义接口
 */
public interface IndexInteface {
    void callBack(int index, String str);
}
