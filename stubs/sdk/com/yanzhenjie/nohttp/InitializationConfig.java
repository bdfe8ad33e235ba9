// Stand-in for NoHttp's InitializationConfig: timeouts, retry count and TLS factory for all requests.
package com.yanzhenjie.nohttp;

import android.content.Context;

import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import javax.net.ssl.SSLSocketFactory;

public class InitializationConfig {
    private final int connectTimeout;
    private final int readTimeout;
    private final int retry;
    private final SSLSocketFactory sslSocketFactory;

    private InitializationConfig(Builder builder) {
        connectTimeout = builder.connectTimeout;
        readTimeout = builder.readTimeout;
        retry = builder.retry;
        sslSocketFactory = builder.sslSocketFactory;
    }

    public int getConnectTimeout() {
        return connectTimeout;
    }

    public int getReadTimeout() {
        return readTimeout;
    }

    public int getRetry() {
        return retry;
    }

    public SSLSocketFactory getSSLSocketFactory() {
        return sslSocketFactory;
    }

    /**
     * Used when NoHttp.initialize was never called.
     */
    static InitializationConfig defaults() {
        return new Builder().build();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {
        private int connectTimeout = 10 * 1000;
        private int readTimeout = 10 * 1000;
        private int retry = 0;
        private SSLSocketFactory sslSocketFactory;

        private Builder() {
        }

        public Builder connectionTimeout(int timeout) {
            connectTimeout = timeout;
            return this;
        }

        public Builder readTimeout(int timeout) {
            readTimeout = timeout;
            return this;
        }

        /**
         * Ignored: the store is not kept, whereas NoHttp caches responses in it.
         */
        public Builder cacheStore(DBCacheStore cacheStore) {
            return this;
        }

        /**
         * Ignored: cookies are not kept, whereas NoHttp stores them in this store.
         */
        public Builder cookieStore(DBCookieStore cookieStore) {
            return this;
        }

        /**
         * Ignored: requests always go through HttpURLConnection, not OkHttp as in NoHttp.
         */
        public Builder networkExecutor(OkHttpNetworkExecutor executor) {
            return this;
        }

        public Builder sslSocketFactory(SSLSocketFactory factory) {
            sslSocketFactory = factory;
            return this;
        }

        public Builder retry(int count) {
            retry = Math.max(0, count);
            return this;
        }

        public InitializationConfig build() {
            return new InitializationConfig(this);
        }
    }
}
