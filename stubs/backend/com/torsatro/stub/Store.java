package com.torsatro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The stand-in backend's memory: the catalogue read from the data file, and the collections that
 * actions create and change (users, records, cases, comments, follows...), each a list of objects.
 */
public class Store {
    /** The data file as read: the read-only catalogue (base info, doctors' articles, symptoms...). */
    public final JsonObject catalogue;
    private final Map<String, List<JsonObject>> collections = new HashMap<>();
    private long lastId = 1000;

    private Store(JsonObject catalogue) {
        this.catalogue = catalogue;
        JsonArray users = catalogue.getAsJsonArray("users");
        for (JsonElement user : users) {
            list("users").add(user.getAsJsonObject().deepCopy());
        }
    }

    static Store load(String path) throws IOException {
        String text = new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8);
        return new Store(JsonParser.parseString(text).getAsJsonObject());
    }

    /** A stored collection by name, created empty on first use. */
    public List<JsonObject> list(String name) {
        List<JsonObject> list = collections.get(name);
        if (list == null) {
            list = new ArrayList<>();
            collections.put(name, list);
        }
        return list;
    }

    /** A catalogue array from the data file (empty when the file has none). */
    public JsonArray catalogue(String name) {
        JsonArray array = catalogue.getAsJsonArray(name);
        return array == null ? new JsonArray() : array;
    }

    public String nextId() {
        return String.valueOf(++lastId);
    }

    /** The first object in the collection whose field equals the value, or null. */
    public JsonObject find(String collection, String field, String value) {
        for (JsonObject item : list(collection)) {
            if (item.has(field) && !item.get(field).isJsonNull() && item.get(field).getAsString().equals(value)) {
                return item;
            }
        }
        return null;
    }

    public JsonObject user(String userId) {
        return find("users", "userId", userId);
    }

    /** A field as text; "" when absent or null. */
    public static String text(JsonObject item, String field) {
        JsonElement value = item.get(field);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    /** The backend's time format. */
    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
