// Stand-in for NoHttp's RequestMethod: the HTTP methods the app sends.
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST;

    /**
     * Whether this method carries a request body; otherwise params go into the query.
     */
    public boolean allowRequestBody() {
        return this == POST;
    }
}
