/*
 * Static helpers that the screens share. They save screen metrics through PreferManager, check the
 * network and package, and build server URLs and NoHttp string requests. They also walk JSON
 * arrays through caller callbacks, unescape Unicode text, resolve picked-file paths, and wire a
 * tab strip with a moving indicator to a ViewPager. None of the methods keeps state between calls.
 */
package com.torsatro.mobile.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.constant.URL;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.interfaces.IndexInteface;
import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.interfaces.JsonStrInterface;
import com.yanzhenjie.nohttp.NoHttp;
import com.yanzhenjie.nohttp.RequestMethod;
import com.yanzhenjie.nohttp.rest.Request;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * General helpers: network, version, server URL, request parameters, JSON lists, files, input.
 */
public class Utils {

    /**
     * Stores screen_width, screen_height and status_bar_height (px) for the screens to read.
     */
    public static void initScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        PreferManager.setInt("screen_width", dm.widthPixels);
        PreferManager.setInt("screen_height", dm.heightPixels);
        int resId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // When the platform dimension is missing nothing is written, so any earlier stored value
        // stays.
        if (resId > 0) {
            PreferManager.setInt("status_bar_height", context.getResources().getDimensionPixelSize(resId));
        }
    }

    public static boolean netWorkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing service and no active network both count as offline.
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    public static String getVersionName(Context context) {
        PackageInfo info = getPackageInfo(context);
        // A missing package or version name gives "" instead of null, just as getVersionCode gives
        // 0.
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = getPackageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // The lookup is for the app's own package; callers receive null here and fall back to
            // their defaults.
            return null;
        }
    }

    /**
     * The server is URL.BASE_URL unless the system property torsatro.baseUrl names another one.
     */
    public static String appendUrl(String action) {
        String baseUrl = System.getProperty("torsatro.baseUrl");
        // An empty property counts as unset. The action is appended as is, so any separator must
        // already be in the base or the action.
        return (baseUrl == null || baseUrl.length() == 0 ? URL.BASE_URL : baseUrl) + action;
    }

    public static Request<String> addParams(HashMap<String, Object> params, String url, RequestMethod method) {
        Request<String> request = NoHttp.createStringRequest(url, method);
        if (params != null) {
            for (Map.Entry<String, Object> entry : params.entrySet()) {
                // String.valueOf turns a null value into the text "null"; parameters are added in
                // HashMap iteration order, which is unspecified.
                request.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return request;
    }

    /**
     * Turns \\uXXXX escapes back into characters.
     */
    public static String uniCodeToCn(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = Pattern.compile("\\\\u([0-9a-fA-F]{4})").matcher(text);
        StringBuffer sb = new StringBuffer();
        while (matcher.find()) {
            char c = (char) Integer.parseInt(matcher.group(1), 16);
            // quoteReplacement is needed because a decoded $ or backslash would otherwise be read
            // by appendReplacement as a group reference or an escape.
            matcher.appendReplacement(sb, Matcher.quoteReplacement(String.valueOf(c)));
        }
        matcher.appendTail(sb);
        return sb.toString();
    }

    /**
     * Hands each object of the array to the parser in order; null arrays and non-object items are
     * skipped.
     */
    public static void JSonArray(JSONArray array, JsonInterface jsonInterface) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item != null) {
                // i is the position in the array, so skipped items leave gaps in the indexes the
                // parser sees.
                jsonInterface.parse(item, i);
            }
        }
    }

    /**
     * Same as JSonArray; returns whether a full page came back (there may be more).
     */
    public static boolean JSonArray(JSONArray array, int pageSize, JsonInterface jsonInterface) {
        if (array == null) {
            return false;
        }
        JSonArray(array, jsonInterface);
        // With pageSize 10, 10 items give true, 7 give false and an empty array gives false.
        return array.length() >= pageSize;
    }

    public static void JSonArrayStr(JSONArray array, JsonStrInterface jsonStrInterface) {
        if (array == null) {
            return;
        }
        for (int i = 0; i < array.length(); i++) {
            // Every position is passed, including non-string values, which optString turns into
            // text.
            jsonStrInterface.parse(array.optString(i), i);
        }
    }

    /**
     * File path of a picked image (file:// or a MediaStore content Uri); "" when there is none.
     */
    public static String getRealFilePath(Context context, Uri uri) {
        // A null Uri and one that cannot be resolved both give "".
        String path = uri == null ? null : PathUtils.getPath(context, uri);
        return path == null ? "" : path;
    }

    public static void hideSoftInput(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
    }

    /**
     * 60 s countdown for a "get code" button: disabled and showing the seconds left, then restored.
     */
    public static SecondsTimer countTimer(final TextView textView) {
        // The original text is captured before the timer changes it, so onFinished can restore it.
        final CharSequence text = textView.getText();
        return new SecondsTimer(new SecondsTimer.TimeCallback() {
            @Override
            public void onTick(int second) {
                textView.setEnabled(false);
                textView.setText(second + "s");
            }

            @Override
            public void onFinished() {
                textView.setEnabled(true);
                textView.setText(text);
            }
        });
    }

    /**
     * Tab strip over a ViewPager: the indicator follows the pages, the selected tab is coloured
     * and indexInteface hears each selection with the tab's text.
     */
    public static void addChangeListener(ViewPager viewPager, final IndexInteface indexInteface, final LinearLayout indicator, final TextView... tabs) {
        // Styles the tab of the current page at once, before any page change fires.
        selectTab(viewPager.getCurrentItem(), tabs);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Every tab is treated as being as wide as the first. Before layout that width is
                // 0 and the indicator is left alone.
                int tabWidth = tabs[0].getWidth();
                if (tabWidth > 0) {
                    ViewGroup.LayoutParams lp = indicator.getLayoutParams();
                    if (lp != null && lp.width != tabWidth) {
                        lp.width = tabWidth;
                        indicator.setLayoutParams(lp);
                    }
                    // The indicator slides with the swipe: with tabs 200 px wide, position 1 and
                    // offset 0.5 put it at 300 px.
                    indicator.setTranslationX((position + positionOffset) * tabWidth);
                }
            }

            @Override
            public void onPageSelected(int position) {
                selectTab(position, tabs);
                if (indexInteface != null) {
                    // Needs at least as many tabs as pages, since the selected position indexes
                    // tabs directly.
                    indexInteface.callBack(position, tabs[position].getText().toString());
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    private static void selectTab(int position, TextView... tabs) {
        for (int i = 0; i < tabs.length; i++) {
            // Every tab is reset on each call: the tab at position becomes selected and
            // theme-coloured, and all others are cleared to text_deep.
            tabs[i].setSelected(i == position);
            tabs[i].setTextColor(ContextCompat.getColor(tabs[i].getContext(), i == position ? R.color.theme_color : R.color.text_deep));
        }
    }
}
