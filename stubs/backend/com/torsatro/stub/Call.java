package com.torsatro.stub;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** One request as the app sends it: form params, the parsed "jsonValue", uploads and the token header. */
public class Call {
    public final Store store;
    public final Map<String, String> form;
    public final Map<String, Upload> files;
    public final JsonObject json;
    public final String token;
    public final String baseUrl;

    Call(Store store, Map<String, String> form, Map<String, Upload> files, JsonObject json, String token, String baseUrl) {
        this.store = store;
        this.form = form;
        this.files = files;
        this.json = json;
        this.token = token;
        this.baseUrl = baseUrl;
    }

    /** A value from jsonValue, else from the form; "" when absent or null. */
    public String str(String key) {
        JsonElement value = json.get(key);
        if (value != null && !value.isJsonNull()) {
            return value.isJsonPrimitive() ? value.getAsString() : value.toString();
        }
        String field = form.get(key);
        return field == null ? "" : field;
    }

    public int integer(String key, int fallback) {
        try {
            return Integer.parseInt(str(key).trim());
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    /** A required value: refused with the message when empty. */
    public String need(String key, String message) {
        String value = str(key);
        if (value.trim().isEmpty()) {
            throw new BackendServer.Fail(message);
        }
        return value;
    }

    /** A multipart file part. */
    public static class Upload {
        public final String fileName;
        public final byte[] bytes;

        Upload(String fileName, byte[] bytes) {
            this.fileName = fileName;
            this.bytes = bytes;
        }
    }
}
