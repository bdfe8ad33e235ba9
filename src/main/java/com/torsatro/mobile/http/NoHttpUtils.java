/*
 * Configures NoHttp globally for the app. It sets an OkHttp-backed executor, 30-second connect and
 * read timeouts, disabled database cache and cookie stores, and three connection retries, then
 * turns off NoHttp debug logging under a fixed log tag. Call it before AsyncRequest.getInstance,
 * because the queue created there depends on the configuration applied here.
 */
package com.torsatro.mobile.http;

import android.content.Context;

import com.yanzhenjie.nohttp.InitializationConfig;
import com.yanzhenjie.nohttp.Logger;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.OkHttpNetworkExecutor;
import com.yanzhenjie.nohttp.cache.DBCacheStore;
import com.yanzhenjie.nohttp.cookie.DBCookieStore;

import javax.net.ssl.SSLSocketFactory;

public class NoHttpUtils {

	public static void initNoHttp(Context context) {
		SSLSocketFactory sslSocketFactory = null;

		//新建一个okHttpNetworkExecutor
		OkHttpNetworkExecutor executor = new OkHttpNetworkExecutor();

		InitializationConfig config = InitializationConfig.newBuilder(context)
			// 全局连接超时时间，单位毫秒。
			.connectionTimeout(30 * 1000)
			// 全局服务器响应超时时间，单位毫秒。
			.readTimeout(30 * 1000)
			.cacheStore(
				new DBCacheStore(context)
					.setEnable(false)// 如果不使用缓存，设置false禁用。
			)
			.cookieStore(
				new DBCookieStore(context)
					.setEnable(false)// 如果不维护cookie，设置false禁用。
			)
			// 配置OkHttpExecutor。
			.networkExecutor(executor)
			// 配置https证书。
			.sslSocketFactory(sslSocketFactory)
			// 全局连接服务器重试次数。
			.retry(3)
			.build();
		// The built config takes effect only here; the Logger settings follow and apply to
		// NoHttp's own logging.
		NoHttp.initialize(config);
		Logger.setDebug(false);// 关闭NoHttp调试模式。
		Logger.setTag("NoHttpLogger");// 设置NoHttp的Log的Tag。
	}
}
