package com.torsatro.mobile.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.torsatro.mobile.R;
import com.torsatro.mobile.doctor.DoctorTabActivity;
import com.torsatro.mobile.main.ArticleDetailActivity;
import com.torsatro.mobile.main.MainActivity;
import com.torsatro.mobile.main.WebViewActivity;
import com.torsatro.mobile.model.UserHome;

/**
 * Page transitions: forward opens slide in from the right, back slides out to the right.
 */
public class AnimUtils {

    public static void toLeftAnim(Context context, Class<?> cls) {
        toLeftAnim(context, new Intent(context, cls));
    }

    public static void toLeftAnim(Context context, Intent intent) {
        start(context, intent, R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void toLeftAnim(Context context, Intent intent, boolean finish) {
        toLeftAnim(context, intent);
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void toLeftAnimForResult(Context context, Intent intent, int requestCode) {
        Activity activity = (Activity) context;
        activity.startActivityForResult(intent, requestCode);
        activity.overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * Closes the current page.
     */
    public static void toRightAnim(Context context) {
        finish(context, R.anim.slide_in_left, R.anim.slide_out_right);
    }

    /**
     * Closes the current page with RESULT_OK and the given data (may be null).
     */
    public static void toRightForResult(Context context, Intent data) {
        ((Activity) context).setResult(Activity.RESULT_OK, data);
        toRightAnim(context);
    }

    public static void toFadeIn(Context context, Class<?> cls) {
        start(context, new Intent(context, cls), R.anim.fade_in, R.anim.fade_out);
    }

    public static void toFadeIn(Context context, Class<?> cls, boolean finish) {
        toFadeIn(context, cls);
        if (finish && context instanceof Activity) {
            ((Activity) context).finish();
        }
    }

    public static void toFadeOut(Context context) {
        finish(context, R.anim.fade_in, R.anim.fade_out);
    }

    /**
     * The patients' main page becomes the root of the task, so back leaves the app.
     */
    public static void toMainLeft(Context context) {
        Intent intent = new Intent(context, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        toLeftAnim(context, intent);
    }

    /**
     * The doctors' main page becomes the root of the task, so back leaves the app.
     */
    public static void toDoctorMainLeft(Context context) {
        Intent intent = new Intent(context, DoctorTabActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        toLeftAnim(context, intent);
    }

    public static void showWebView(Context context, String title, String url) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        toLeftAnim(context, intent);
    }

    /**
     * A banner opens its link (exUrl) in the web page, or else the article with its id; a push
     * (banner null) opens its action address in the web page.
     */
    public static void parseHomeBanner(Context context, UserHome.Banner banner, String action) {
        if (banner == null) {
            if (!TextUtils.isEmpty(action)) {
                showWebView(context, "", action);
            }
        } else if (!TextUtils.isEmpty(banner.exUrl)) {
            showWebView(context, banner.title, banner.exUrl);
        } else if (!TextUtils.isEmpty(banner.id)) {
            Intent intent = new Intent(context, ArticleDetailActivity.class);
            intent.putExtra("articleId", banner.id);
            intent.putExtra("articleTitle", banner.title);
            toLeftAnim(context, intent);
        }
    }

    private static void start(Context context, Intent intent, int enterAnim, int exitAnim) {
        if (context instanceof Activity) {
            context.startActivity(intent);
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        }
    }

    private static void finish(Context context, int enterAnim, int exitAnim) {
        if (context instanceof Activity) {
            ((Activity) context).finish();
            ((Activity) context).overridePendingTransition(enterAnim, exitAnim);
        }
    }
}
