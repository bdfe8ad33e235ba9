/*
 * Static helpers that convert between JSON text and objects through one shared Gson instance.
 * Failures are caught and printed, and the caller gets null (or a partial list) instead of an
 * exception. parseObj and the Map form of toJson also log their input or output under TAG.
 */
package com.torsatro.mobile.utils;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.google.gson.JsonSyntaxException;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GsonUtil {
    public static final String TAG = "mJsonData";

    private GsonUtil() {}

    private static Gson getInstance() {
        return SingleGson.gson;
    }

    /**
     * Holder class: the JVM creates the Gson only when getInstance first touches it, and class
     * initialisation makes that creation thread-safe.
     */
    private static class SingleGson {
        private static Gson gson = new Gson();
    }

    // *********************************************************************//
    // ******************************外部方法*********************************//
    // *********************************************************************//

    /** 解析JSON -- 返回一个对象实例Bean */
    public static <T> T parseObj(String jsonData, Class<T> cls) {
        T obj = null;
        try {
            // A JsonSyntaxException leaves obj null, which is what the caller receives.
            obj = getInstance().fromJson(jsonData, cls);
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        Log.e(TAG, jsonData + "\n" + (obj == null ? "null" : obj.toString()));
        return obj;
    }

    /** JSON转为List集合 */
    public static <T> ArrayList<T> getList(String json, Class<T> cls) {
        ArrayList<T> mList = null;
        try {
            // The list is created before parsing. A syntax error on, say, the third element
            // returns the first two parsed objects, and an error in the outer parse returns an
            // empty list.
            mList = new ArrayList<T>();
            JsonArray array = new JsonParser().parse(json).getAsJsonArray();
            for (JsonElement elem : array) {
                mList.add(getInstance().fromJson(elem, cls));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
        }
        return mList;
    }

    public static <T> String toJson(Map<String, T> map) {
        // Stays null if serialisation throws; String.valueOf below then logs the text "null".
        String jsonData = null;
        try {
            jsonData = getInstance().toJson(map);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Log.e(TAG, String.valueOf(jsonData));
        return jsonData;
    }

    public static String toJson(List<?> list) {
        String json = null;
        try {
            json = getInstance().toJson(list);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

    public static String toJson(Object object) {
        String json = null;
        try {
            json = getInstance().toJson(object);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return json;
    }

}
