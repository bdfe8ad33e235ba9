/*
 * Result callback for a request: typed payload or code plus message.
 */
package com.torsatro.mobile.network;

public interface HttpListener<T> {

    void onSucceed(T jData);

    void onFailed(int responseCode, String errorMessage);

}
