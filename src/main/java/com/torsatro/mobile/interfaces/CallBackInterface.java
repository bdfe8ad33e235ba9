package com.torsatro.mobile.interfaces;

/**
 * Callback that hands the implementer a single boolean login flag.
 */
public interface CallBackInterface {
    void callback(boolean isLogin);
}
