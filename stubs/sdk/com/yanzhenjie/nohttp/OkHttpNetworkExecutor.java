// Stand-in for NoHttp's OkHttp network executor: a marker that the config builder accepts;
// requests are always sent with HttpURLConnection.
package com.yanzhenjie.nohttp;

public class OkHttpNetworkExecutor {
}
