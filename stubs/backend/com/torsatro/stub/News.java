package com.torsatro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.List;
import java.util.Map;

/** News, courses, audio and video articles, collections and comments. */
final class News {
    private News() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
        // The knowledge tab: banner, courses (精品课) and the recommended doctors with their articles.
        actions.put("news/appSecondByNewsType", call -> {
            JsonObject data = new JsonObject();
            data.add("pic", catalogue(call.store, "banners").deepCopy());
            JsonArray courses = new JsonArray();
            for (JsonElement course : catalogue(call.store, "courses")) {
                courses.add(course(course.getAsJsonObject()));
            }
            data.add("jinpingke", courses);
            data.add("tuijian", recommendations(call, ""));
            return data;
        });
        // One category (newsType 1..5, 0 for all): a page of "news", and on the first page the
        // category's first articles as the ad banner ("pic").
        actions.put("news/appFindNewsByNewsType", call -> {
            int type = call.integer("newsType", 0);
            JsonArray all = new JsonArray();
            for (JsonElement item : articles(call.store)) {
                if (type == 0 || item.getAsJsonObject().get("newsType").getAsInt() == type) {
                    all.add(article(call, item.getAsJsonObject()));
                }
            }
            JsonArray pic = new JsonArray();
            for (int i = 0; call.integer("pageNum", 1) == 1 && i < all.size() && i < 3; i++) {
                JsonObject ad = new JsonObject();
                for (String key : new String[]{"nid", "title", "picture"}) {
                    ad.add(key, all.get(i).getAsJsonObject().get(key));
                }
                pic.add(ad);
            }
            JsonObject data = new JsonObject();
            data.add("pic", pic);
            data.add("news", page(call, all));
            return data;
        });
        // Search, an empty word lists all: type 1 articles, 2 courses, 3 recommended doctors.
        actions.put("news/appSecondByNewsSerach", call -> {
            String word = call.str("search").trim();
            String type = call.str("type");
            JsonArray list = new JsonArray();
            if ("1".equals(type)) {
                for (JsonElement item : articles(call.store)) {
                    if (matches(item.getAsJsonObject(), word, "title", "keyWords", "author")) {
                        list.add(article(call, item.getAsJsonObject()));
                    }
                }
            } else if ("2".equals(type)) {
                for (JsonElement course : catalogue(call.store, "courses")) {
                    if (matches(course.getAsJsonObject(), word, "className", "synopsis", "introduce", "adaptUser")) {
                        list.add(course(course.getAsJsonObject()));
                    }
                }
            } else if ("3".equals(type)) {
                list = recommendations(call, word);
            } else {
                throw new BackendServer.Fail("搜索类型错误");
            }
            return list;
        });
        actions.put("news/appFindNewsAllDocId", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement item : articles(call.store)) {
                if (item.getAsJsonObject().get("userId").getAsString().equals(call.str("docId"))) {
                    list.add(article(call, item.getAsJsonObject()));
                }
            }
            return page(call, list);
        });
        // One course with its articles ("wenzhang"), as an array of one.
        actions.put("news/appOneClass", call -> {
            for (JsonElement item : catalogue(call.store, "courses")) {
                JsonObject course = item.getAsJsonObject();
                if (course.get("sid").getAsString().equals(call.str("classId"))) {
                    JsonObject answer = course(course);
                    JsonArray articles = new JsonArray();
                    for (JsonElement nid : course.getAsJsonArray("articles")) {
                        articles.add(article(call, find(call.store, nid.getAsString())));
                    }
                    answer.add("wenzhang", articles);
                    JsonArray list = new JsonArray();
                    list.add(answer);
                    return list;
                }
            }
            throw new BackendServer.Fail("课程不存在");
        });
        actions.put("news/appOneNews", call -> {
            JsonObject item = need(call);
            JsonObject news = article(call, item);
            news.addProperty("content", item.get("content").getAsString());
            news.addProperty("createUser", item.get("userId").getAsString());
            news.addProperty("updateTime", item.get("createTime").getAsString());
            news.addProperty("updateUser", item.get("userId").getAsString());
            return news;
        });
        // collectiontType "1" collects the article for uid, "0" drops it.
        actions.put("comment/opertionCollection", call -> {
            String uid = call.need("uid", "请先登录");
            String nid = need(call).get("nid").getAsString();
            List<JsonObject> collections = call.store.list("collections");
            JsonObject old = null;
            for (JsonObject collection : collections) {
                if (collection.get("uid").getAsString().equals(uid) && collection.get("nid").getAsString().equals(nid)) {
                    old = collection;
                }
            }
            if ("1".equals(call.str("collectiontType"))) {
                if (old == null) {
                    JsonObject collection = new JsonObject();
                    collection.addProperty("uid", uid);
                    collection.addProperty("nid", nid);
                    collection.addProperty("createTime", Store.now());
                    collections.add(collection);
                }
            } else if ("0".equals(call.str("collectiontType"))) {
                collections.remove(old);
            } else {
                throw new BackendServer.Fail("操作类型错误");
            }
            return null;
        });
        // The user's collected articles, the latest first.
        actions.put("news/appFindNewsByUserId", call -> {
            String uid = call.need("userId", "请先登录");
            JsonArray list = new JsonArray();
            List<JsonObject> collections = call.store.list("collections");
            for (int i = collections.size() - 1; i >= 0; i--) {
                if (collections.get(i).get("uid").getAsString().equals(uid)) {
                    list.add(article(call, find(call.store, collections.get(i).get("nid").getAsString())));
                }
            }
            return page(call, list);
        });
        // The article's comments, the latest first, each with its replies ("son") in order.
        actions.put("comment/findCommentById", call -> comments(call.store, need(call).get("nid").getAsString(), ""));
        actions.put("comment/appSaveComment", call -> {
            String content = call.need("content", "请输入评论内容").trim();
            String uid = call.need("uid", "请先登录");
            String nid = need(call).get("nid").getAsString();
            String parent = call.str("deptCid");
            JsonObject reply = call.store.find("comments", "cid", parent);
            if (!parent.isEmpty() && (reply == null || !reply.get("nid").getAsString().equals(nid))) {
                throw new BackendServer.Fail("评论不存在");
            }
            JsonObject comment = new JsonObject();
            comment.addProperty("cid", call.store.nextId());
            comment.addProperty("nid", nid);
            comment.addProperty("uid", uid);
            comment.addProperty("content", content);
            comment.addProperty("deptCid", parent);
            comment.addProperty("createTime", Store.now());
            call.store.list("comments").add(comment);
            return null;
        });
        // The article page that ArticleDetailActivity shows; its links "#0".."#3" are the app's
        // reward, share, comment and collect actions.
        actions.put("news/wz/chapter.html", call -> {
            JsonObject item = find(call.store, call.str("nid"));
            if (item == null) {
                return new BackendServer.Page("<html><body><p>文章不存在</p></body></html>");
            }
            JsonObject article = article(call, item);
            String media = article.get("addressUrl").getAsString();
            String tag = article.get("lclassify").getAsInt() == 3 ? "video" : "audio";
            return new BackendServer.Page("<html><head><meta charset=\"utf-8\"><title>" + item.get("title").getAsString()
                    + "</title></head><body><h2>" + item.get("title").getAsString() + "</h2><p>"
                    + item.get("author").getAsString() + " " + item.get("createTime").getAsString() + "</p>"
                    + (media.isEmpty() ? "" : "<" + tag + " controls src=\"" + media + "\"></" + tag + ">")
                    + item.get("content").getAsString()
                    + "<p><a href=\"action#0\">打赏</a> <a href=\"action#1\">分享</a> <a href=\"action#2\">评论</a> "
                    + "<a href=\"action#3\">收藏</a></p></body></html>");
        });
    }

    static JsonArray articles(Store store) {
        return catalogue(store, "articles");
    }

    private static JsonArray catalogue(Store store, String name) {
        return store.catalogue.getAsJsonObject("news").getAsJsonArray(name);
    }

    /** The catalogue article with this nid, or null. */
    static JsonObject find(Store store, String nid) {
        for (JsonElement item : articles(store)) {
            if (item.getAsJsonObject().get("nid").getAsString().equals(nid)) {
                return item.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject need(Call call) {
        JsonObject item = find(call.store, call.str("nid"));
        if (item == null) {
            throw new BackendServer.Fail("文章不存在");
        }
        return item;
    }

    /**
     * An article as NewsArticle.parse reads it, with "collect" 1 when the caller's user collected it
     * (call.str("userId"), else the user of the request's token).
     */
    static JsonObject article(Call call, JsonObject item) {
        JsonObject article = item.deepCopy();
        article.remove("content");
        article.remove("media");
        String media = item.get("media").getAsString();
        article.addProperty("addressUrl", media.isEmpty() ? "" : call.baseUrl + "files/" + media);
        String uid = call.str("userId");
        JsonObject user = call.token.isEmpty() ? null : call.store.find("users", "token", call.token);
        if (uid.isEmpty() && user != null) {
            uid = user.get("userId").getAsString();
        }
        boolean collected = false;
        for (JsonObject collection : call.store.list("collections")) {
            collected |= collection.get("uid").getAsString().equals(uid)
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

    /** A course as JingPinKe and ExcellentClass read it (its article ids left out). */
    private static JsonObject course(JsonObject course) {
        JsonObject answer = course.deepCopy();
        answer.remove("articles");
        return answer;
    }

    /**
     * The recommended doctors (Tuijian) with their articles; with a word, the doctors whose name,
     * hospital or department has it (all their articles) and the others' articles that have it.
     */
    private static JsonArray recommendations(Call call, String word) {
        JsonArray list = new JsonArray();
        for (JsonElement item : catalogue(call.store, "recommendations")) {
            JsonObject doctor = call.store.user(item.getAsJsonObject().get("userId").getAsString());
            boolean all = matches(doctor, word, "docName", "hospital", "departmentName");
            JsonArray news = new JsonArray();
            for (JsonElement article : articles(call.store)) {
                if (article.getAsJsonObject().get("userId").equals(doctor.get("userId"))
                        && (all || matches(article.getAsJsonObject(), word, "title", "keyWords"))) {
                    news.add(article(call, article.getAsJsonObject()));
                }
            }
            if (news.size() > 0) {
                JsonObject tuijian = doctor.deepCopy();
                for (String secret : new String[]{"passWord", "token", "phone"}) {
                    tuijian.remove(secret);
                }
                tuijian.add("certificateUrl", doctor.get("certificateUrl1"));
                tuijian.add("signName", item.getAsJsonObject().get("signName"));
                tuijian.add("signUrl", doctor.get("imageUrl"));
                tuijian.add("news", news);
                list.add(tuijian);
            }
        }
        return list;
    }

    private static boolean matches(JsonObject item, String word, String... fields) {
        for (String field : fields) {
            if (item.has(field) && item.get(field).getAsString().contains(word)) {
                return true;
            }
        }
        return false;
    }

    /** The comments on nid under the parent cid ("" for the top level), with their replies. */
    private static JsonArray comments(Store store, String nid, String parent) {
        JsonArray list = new JsonArray();
        List<JsonObject> all = store.list("comments");
        for (int n = 0; n < all.size(); n++) {
            JsonObject stored = all.get(parent.isEmpty() ? all.size() - 1 - n : n);
            if (stored.get("nid").getAsString().equals(nid) && stored.get("deptCid").getAsString().equals(parent)) {
                JsonObject comment = stored.deepCopy();
                JsonObject user = store.user(stored.get("uid").getAsString());
                String docName = user == null ? "" : user.get("docName").getAsString();
                comment.addProperty("name", user == null ? "" : docName.isEmpty() ? user.get("userName").getAsString() : docName);
                comment.addProperty("userImageUrl", user == null ? "" : user.get("imageUrl").getAsString());
                comment.add("son", comments(store, nid, stored.get("cid").getAsString()));
                list.add(comment);
            }
        }
        return list;
    }
}
