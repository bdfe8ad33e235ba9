package com.torsatro.mobile.jpush;

import android.app.Notification;
import android.content.Context;

import com.torsatro.mobile.R;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

/**
 * Look of JPush notifications.
 */
public class JPushUtils {

    /**
     * Push notifications show the app icon, sound and vibrate, and close when tapped.
     */
    public static void setPushNotificationBuilder(Context context) {
        BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
        builder.statusBarDrawable = R.drawable.ic_launcher;
        builder.notificationFlags = Notification.FLAG_AUTO_CANCEL;
        builder.notificationDefaults = Notification.DEFAULT_ALL;
        JPushInterface.setDefaultPushNotificationBuilder(builder);
    }
}
