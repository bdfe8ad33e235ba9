package com.torsatro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.Map;

/** News, courses, audio and video articles, collections and comments. */
final class News {
    private News() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
        actions.put("news/appFindNewsAllDocId", new BackendServer.Action() {
            @Override
            public Object handle(Call call) {
                JsonArray list = new JsonArray();
                for (JsonElement item : articles(call.store)) {
                    if (item.getAsJsonObject().get("userId").getAsString().equals(call.str("docId"))) {
                        list.add(article(call, item.getAsJsonObject()));
                    }
                }
                return page(call, list);
            }
        });
    }

    static JsonArray articles(Store store) {
        return store.catalogue.getAsJsonObject("news").getAsJsonArray("articles");
    }

    /** An article as NewsArticle.parse reads it, with "collect" 1 when the caller's user collected it. */
    static JsonObject article(Call call, JsonObject item) {
        JsonObject article = item.deepCopy();
        article.remove("content");
        article.remove("media");
        String media = item.get("media").getAsString();
        article.addProperty("addressUrl", media.isEmpty() ? "" : call.baseUrl + "files/" + media);
        boolean collected = false;
        for (JsonObject collection : call.store.list("collections")) {
            collected |= collection.get("uid").getAsString().equals(call.str("userId"))
                    && collection.get("nid").getAsString().equals(item.get("nid").getAsString());
        }
        article.addProperty("collect", collected ? 1 : 0);
        return article;
    }

    /** Page pageNum (from 1) of pageSize items; the whole list when no pageSize is sent. */
    static JsonArray page(Call call, JsonArray all) {
        int size = call.integer("pageSize", all.size());
        int from = (call.integer("pageNum", 1) - 1) * size;
        JsonArray page = new JsonArray();
        for (int i = Math.max(from, 0); i < all.size() && i < from + size; i++) {
            page.add(all.get(i));
        }
        return page;
    }
}
