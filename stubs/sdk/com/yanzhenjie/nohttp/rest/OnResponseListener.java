// Stand-in for NoHttp's OnResponseListener: request callbacks, all called on the main thread.
package com.yanzhenjie.nohttp.rest;

public interface OnResponseListener<T> {

    void onStart(int what);

    /**
     * Any HTTP status that came back, error codes included.
     */
    void onSucceed(int what, Response<T> response);

    /**
     * No HTTP answer (connection refused, timeout, unknown host...); see Response.getException().
     */
    void onFailed(int what, Response<T> response);

    void onFinish(int what);
}
