package com.torsatro.mobile.interfaces;

/**
 * Callback that hands the implementer a single boolean result.
 */
public interface CallBackInterface {
    void callback(boolean result);
}
