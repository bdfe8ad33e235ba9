// Stand-in for Umeng's UMShareAPI: platform sign-in answers with a local account for this device.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private UMShareAPI() {
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Answers onStart, then onComplete with name, iconurl, openid and uid of the local account.
     */
    public void getPlatformInfo(Activity activity, final SHARE_MEDIA platform, final UMAuthListener listener) {
        String deviceId = Settings.Secure.getString(activity.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = "device";
        }
        // Built locally, not fetched from the platform as in Umeng; e.g. QQ with no ANDROID_ID
        // gives local-qq-device.
        String uid = "local-" + platform.name().toLowerCase() + "-" + deviceId;
        final Map<String, String> data = new HashMap<>();
        data.put("name", platform.name() + " user");
        data.put("iconurl", "");
        data.put("openid", uid);
        data.put("uid", uid);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                listener.onComplete(platform, 0, data);
            }
        });
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /**
     * Empty; Umeng passes the result on to the platform's handler.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void release() {
    }
}
