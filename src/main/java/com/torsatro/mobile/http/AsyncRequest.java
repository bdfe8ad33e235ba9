/*
 * Sends HTTP requests through one NoHttp request queue per instance and turns each outcome into a
 * single BaseCallBack.callbackBase call. The public entry points build a String request from the
 * params and action URL via Utils, optionally attach a binary, text or JSON body, and hand it to
 * the private execute. execute tags the request with the caller's cancel sign and a stored token
 * header, then queues it. The listener clears the callback's dialog and refresh spinner before
 * mapping the HTTP status or transport exception to a message and code. getInstance lazily creates
 * a shared instance.
 */
package com.torsatro.mobile.http;

import android.text.TextUtils;
import android.util.Log;

import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.utils.TimeUtils;
import com.torsatro.mobile.utils.Utils;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;
import com.yanzhenjie.nohttp.rest.RequestQueue;
import com.yanzhenjie.nohttp.rest.Response;
import com.yanzhenjie.nohttp.rest.SimpleResponseListener;

import java.io.InputStream;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步，网络请求封装(NoHttp)
 */
public class AsyncRequest {
    private static AsyncRequest mInstance;
    /**
     * CPU count feeds the clamped thread count below, which always falls between 2 and 4: 8 cores
     * gives min(7,4)=4, and 2 cores gives min(1,4)=1, which is raised to 2.
     */
    private static final int CPU_COUNT = Runtime.getRuntime().availableProcessors();
    /**
     * 线程池数量
     */
    private static final int CORE_POOL_SIZE = Math.max(2, Math.min(CPU_COUNT - 1, 4));
    private RequestQueue requestQueue = null;

    public AsyncRequest() {
        // Each instance gets its own queue, so requests added here run on CORE_POOL_SIZE worker
        // threads.
        requestQueue = NoHttp.newRequestQueue(CORE_POOL_SIZE);
    }

    /**
     * Returns the shared instance, built on the first call; the class lock is taken only while
     * mInstance is still null.
     */
    public static AsyncRequest getInstance() {
        if (mInstance == null) {
            synchronized (AsyncRequest.class) {
                if (mInstance == null) {
                    mInstance = new AsyncRequest();
                }
            }
        }
        return mInstance;
    }

    /**
     * Exposes the queue so callers can act on queued requests directly, for example those tagged
     * with a className sign in execute.
     */
    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    //=============================== Api外部调用方法 ================================================
    public void execute_With_Url(String className, HashMap<String, Object> params, String action_url, RequestMethod requestMethod, BaseCallBack finalCallback) {
        // Parameters are applied by Utils.addParams using the caller's HTTP method; the request
        // then goes through the same queueing and response mapping as every other entry point.
        String requestUrl = Utils.appendUrl(action_url);
        Request<String> request = Utils.addParams(params, requestUrl, requestMethod);
        execute(className, request, finalCallback);
    }

    /**
     * 以二进制流作为请求体提交
     */
    public void executeImage(String className, HashMap<String, Object> params, String action_url, InputStream inputStream, BaseCallBack finalCallback) {
        // Always POST: the parameters are added first, then the stream is set as the request body
        // with type application/octet-stream.
        String requestUrl = Utils.appendUrl(action_url);
        Request<String> request = Utils.addParams(params, requestUrl, RequestMethod.POST);
        request.setDefineRequestBody(inputStream, "application/octet-stream");
        execute(className, request, finalCallback);
    }

    /**
     * Posts jsonStr as a text/plain body, starting from an empty parameter map.
     */
    public void executeText(String className, String action_url, String jsonStr, BaseCallBack finalCallback) {
        String requestUrl = Utils.appendUrl(action_url);
        Request<String> request = Utils.addParams(new HashMap<String, Object>(), requestUrl, RequestMethod.POST);
        request.setDefineRequestBody(jsonStr, "text/plain");
        execute(className, request, finalCallback);
    }

    /**
     * Same as executeText, except that the string is set through NoHttp's JSON body setter.
     */
    public void executeJson(String className, String action_url, String jsonStr, BaseCallBack finalCallback) {
        String requestUrl = Utils.appendUrl(action_url);
        Request<String> request = Utils.addParams(new HashMap<String, Object>(), requestUrl, RequestMethod.POST);
        request.setDefineRequestBodyForJson(jsonStr);
        execute(className, request, finalCallback);
    }

    //=============================== 外部调用方法 ================================================
    public void execute_Immediate(String className, Request<String> request, BaseCallBack finalCallback) {
        // Runs a request the caller built itself, skipping URL and parameter building but still
        // getting the cancel sign, token header and response mapping.
        execute(className, request, finalCallback);
    }

    /**
     * When finalCallback is null, nothing is queued, so the request is never sent.
     */
    private void execute(String className, Request<String> request, final BaseCallBack finalCallback) {
        if (finalCallback != null) {
            // Using className as the cancel sign lets every request started by one caller be
            // cancelled together.
            request.setCancelSign(className);
            // The token is read from PreferManager on each request, with an empty default, so a
            // token saved later applies to all later requests.
            request.setHeader("token", PreferManager.getString("token", ""));
            // Every request is queued with what=0; the listener tells requests apart by its
            // captured finalCallback, not by what.
            requestQueue.add(0, request, new SimpleResponseListener<String>() {
                @Override
                public void onSucceed(int what, Response<String> response) {
                    // The dialog and refresh spinner are cleared before any status handling, so
                    // they close whatever the outcome, and again in onFailed.
                    if (finalCallback.callbackDialog != null && finalCallback.callbackDialog.isShowing()) {
                        finalCallback.callbackDialog.dismiss();
                    }
                    if (finalCallback.ptrLayout != null) {
                        finalCallback.ptrLayout.showRefresh(false);
                    }
                    // Only 200 goes on to body parsing; 403, 404, 500, 503 and 504 each get a
                    // fixed message with code -1 and success false.
                    switch (response.responseCode()) {
                        case 200:
                            sendSuccessResultCallback(response.get(), finalCallback);
                            break;
                        case 403://无访问服务器权限
                            finalCallback.callbackBase(new JSONObject(), "无访问服务器权限 403 ", -1, false);
                            break;
                        case 404://无法访问服务器
                            finalCallback.callbackBase(new JSONObject(), "无法访问服务器 404 ", -1, false);
                            break;
                        case 500://服务器内部错误
                            finalCallback.callbackBase(new JSONObject(), "服务器内部错误 500 ", -1, false);
                            break;
                        case 503://后台服务不可用
                            finalCallback.callbackBase(new JSONObject(), "后台服务不可用 503 ", -1, false);
                            break;
                        case 504://服务器异常
                            finalCallback.callbackBase(new JSONObject(), "服务器异常 504 ", -1, false);
                            break;
                        // Any other status, such as 400: a body containing '{' is parsed and
                        // passed with code 0 but success false; a body without a brace, or one
                        // that fails to parse, reports code -1.
                        default:
                            String text = response.get();
                            if (text.contains("{")) {
                                try {
                                    finalCallback.callbackBase(new JSONObject(text), "原始数据", 0, false);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    finalCallback.callbackBase(new JSONObject(), "服务器异常", -1, false);
                                }
                            } else {
                                finalCallback.callbackBase(new JSONObject(), "服务器异常", -1, false);
                            }
                            break;
                    }
                    super.onSucceed(what, response);
                }

                @Override
                public void onFailed(int what, Response<String> response) {
                    if (finalCallback.callbackDialog != null && finalCallback.callbackDialog.isShowing()) {
                        finalCallback.callbackDialog.dismiss();
                    }
                    if (finalCallback.ptrLayout != null) {
                        finalCallback.ptrLayout.showRefresh(false);
                    }
                    // A timeout and a refused connection each get their own message; a missing
                    // response, a missing exception or any other exception all report an unknown
                    // error with code -1.
                    if (response == null || response.getException() == null) {
                        finalCallback.callbackBase(new JSONObject(), "未知异常", -1, false);
                    } else {
                        if (response.getException() instanceof SocketTimeoutException) {
                            finalCallback.callbackBase(new JSONObject(), "请求超时", -1, false);
                        } else if (response.getException() instanceof ConnectException) {
                            finalCallback.callbackBase(new JSONObject(), "连接服务器失败", -1, false);
                        } else {
                            finalCallback.callbackBase(new JSONObject(), "未知异常", -1, false);
                        }
                    }
                    super.onFailed(what, response);
                }
            });
        }
    }

    /**
     * Does nothing for a null callback, and an empty body reports -1. For a body such as
     * {"retCode":0,"retMsg":"ok"} the callback gets msg "ok", code 0 and success true;
     * {"retMsg":"x"} without retCode gives code -1 and success false.
     */
    public void sendSuccessResultCallback(String response, BaseCallBack finalCallback) {
        if (finalCallback != null) {
            if (TextUtils.isEmpty(response)) {
                finalCallback.callbackBase(new JSONObject(), "返回的数据为空", -1, false);
                return;
            }
            try {
                // Only bodies starting with '{' are parsed; any other body fails.
                if (response.trim().startsWith("{")) {
                    Log.i("JZURL 时间：" + TimeUtils.getTimeStr(System.currentTimeMillis()), Utils.uniCodeToCn(response));
                    JSONObject jData = new JSONObject(response);
                    String msg = jData.optString("retMsg");
                    int code = jData.optInt("retCode", -1);
                    finalCallback.callbackBase(jData, msg, code, code == 0 ? true : false);
                } else {
                    finalCallback.callbackBase(new JSONObject(), "服务器异常", -1, false);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                finalCallback.callbackBase(new JSONObject(), "服务器异常", -1, false);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
