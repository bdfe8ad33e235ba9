// Stand-in for Alibaba's feedback SDK: no feedback service here; it opens FeedbackActivity, which says so.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;
import android.content.Intent;

public class FeedbackAPI {
    private static Application application;

    public static void init(Application app, String appKey, String appSecret) {
        application = app;
    }

    public static void openFeedbackActivity() {
        if (application == null) {
            return;
        }
        Intent intent = new Intent(application, FeedbackActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
