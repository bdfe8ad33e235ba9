/*
 * Handles JPush broadcast intents by branching on the action string. Most branches only log the
 * extras, such as the registration ID, custom messages, notifications, rich-push callbacks and
 * connection changes. Only a notification-opened intent does more: its EXTRA JSON is parsed in
 * onClickNotificationPush. A type "1" payload with a non-empty action is handed to
 * AnimUtils.parseHomeBanner. Every other outcome, including a missing or other type, an empty
 * action or any exception, falls back to jumpToMainPage, which picks the doctor tab, main or login
 * screen from the Global login and role state.
 */
package com.torsatro.mobile.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.doctor.DoctorTabActivity;
import com.torsatro.mobile.main.LoginActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.utils.AnimUtils;

import org.json.JSONObject;

public class MyPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {

        if (null == context || null == intent) {
            return;
        }

        Bundle bundle = intent.getExtras();
        // Comparing the constant against getAction() means a null action causes no exception; it
        // simply falls through to the final unhandled-intent branch.
        if ("cn.jpush.android.intent.REGISTRATION".equals(intent.getAction())) {
            String regId = bundle.getString("cn.jpush.android.REGISTRATION_ID");
            Log.d(TAG, "[MyPushReceiver] 接收Registration Id : " + regId);

        } else if ("cn.jpush.android.intent.MESSAGE_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyPushReceiver] 接收到推送下来的自定义消息: " + bundle.getString("cn.jpush.android.MESSAGE"));
            String title = bundle.getString("cn.jpush.android.TITLE");
            String message = bundle.getString("cn.jpush.android.MESSAGE");
            String result = bundle.getString("cn.jpush.android.EXTRA");
            Log.d(TAG, "[MyPushReceiver] 接收到推送下来的自定义消息-->> title: " + title + " message: " + message + " result: " + result);
        } else if ("cn.jpush.android.intent.NOTIFICATION_RECEIVED".equals(intent.getAction())) {
            Log.d(TAG, "[MyPushReceiver] 接收到推送下来的通知");
            int notificationId = bundle.getInt("cn.jpush.android.NOTIFICATION_ID");
            String message = bundle.getString("cn.jpush.android.ALERT");
            String result = bundle.getString("cn.jpush.android.EXTRA");
            Log.d(TAG, "[MyPushReceiver] 接收到推送下来的通知-->> notificationId " + notificationId + " message: " + message + " result: " + result);
        } else if ("cn.jpush.android.intent.NOTIFICATION_OPENED".equals(intent.getAction())) {
            Log.d(TAG, "[MyPushReceiver] 用户点击打开了通知");
            String result = bundle.getString("cn.jpush.android.EXTRA");
            Log.d(TAG, "推送接到的参数-->" + result);
            // The raw EXTRA string is passed on unparsed, so any parse error surfaces in
            // onClickNotificationPush's catch rather than here.
            onClickNotificationPush(context, result);
        } else if ("cn.jpush.android.intent.ACTION_RICHPUSH_CALLBACK".equals(intent.getAction())) {
            Log.d(TAG, "[MyPushReceiver] 用户收到到RICH PUSH CALLBACK: " + bundle.getString("cn.jpush.android.EXTRA"));

        } else if ("cn.jpush.android.intent.CONNECTION".equals(intent.getAction())) {
            boolean connected = intent.getBooleanExtra("cn.jpush.android.CONNECTION_CHANGE", false);
            Log.w(TAG, "[MyPushReceiver]" + intent.getAction() + " connected state change to " + connected);
        } else {
            Log.d(TAG, "[MyPushReceiver] Unhandled intent - " + intent.getAction());
        }
    }

    private void onClickNotificationPush(Context context, String result) {

        try {
            JSONObject jsonObject = new JSONObject(result);

            // optString returns an empty string for an absent key, so the isEmpty check treats a
            // missing type the same as an empty one.
            String type = jsonObject.optString("type");
            if (!TextUtils.isEmpty(type)) {
                // Example: {"type":"1","action":"x"} goes to parseHomeBanner with "x", while
                // {"type":"1"} or {"type":"2"} both end at jumpToMainPage.
                if ("1".equals(type)) {
                    String action = jsonObject.optString("action");     //跳转地址

                    if (TextUtils.isEmpty(action)) {
                        jumpToMainPage(context);
                    } else {
                        AnimUtils.parseHomeBanner(context, null, action);
                    }

                } else {
                    jumpToMainPage(context);
                }
            } else {
                jumpToMainPage(context);
            }

        } catch (Exception e) {
            e.printStackTrace();
            jumpToMainPage(context);
        }
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set on each intent because the receiver's context is not an
     * Activity, and Android requires a new task when starting an activity from such a context.
     */
    private void jumpToMainPage(Context context) {
        // Login is checked before role, so a logged-out user always lands on LoginActivity
        // whatever isDoctor returns.
        if (Global.getInstance(context).isLogin()) {
            if (Global.getInstance(context).isDoctor()) {
                Intent intent = new Intent(context, DoctorTabActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            } else {
                Intent intent = new Intent(context, MainActivity.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            Intent loginIntent = new Intent(context, LoginActivity.class);
            loginIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(loginIntent);
        }
    }
}
