package com.torsatro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * Home: the patient's home, doctors, follows and messages. Follows are store.list("follows")
 * {id, forUserId (the follower), toUserId, context, createTime}; messages are store.list("messages")
 * {id, userId (the receiver), type "1" consultation / "2" system notice, context, action, state, createTime}.
 */
final class Home {
    private Home() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
        actions.put("doctor/findNewHome", call -> {
            JsonObject home = call.store.catalogue.getAsJsonObject("home");
            JsonObject result = new JsonObject();
            JsonArray banners = new JsonArray();
            for (JsonElement item : home.getAsJsonArray("banners")) {
                JsonObject banner = item.getAsJsonObject().deepCopy();
                banner.remove("content");
                if (item.getAsJsonObject().has("content")) {
                    banner.addProperty("exUrl", call.baseUrl + "home/banner?id=" + Store.text(banner, "id"));
                }
                banners.add(banner);
            }
            result.add("home", banners);
            // Famous doctors: the most followed first.
            List<JsonObject> doctors = doctors(call.store);
            doctors.sort(Comparator.comparingInt((JsonObject d) -> -fans(call.store, Store.text(d, "userId"))));
            JsonArray famous = new JsonArray();
            for (JsonObject doctor : doctors) {
                famous.add(withLatestArticle(call, doctor));
            }
            result.add("doctor", famous);
            // The scales grid: the scales of the questionnaire catalogue, by their code.
            JsonArray gauges = new JsonArray();
            for (JsonElement scale : Questions.catalogue(call.store, "liangbiao")) {
                JsonObject gauge = new JsonObject();
                gauge.addProperty("baseId", Store.text(scale.getAsJsonObject(), "id"));
                gauge.addProperty("code", Store.text(scale.getAsJsonObject(), "code"));
                gauge.addProperty("name", Store.text(scale.getAsJsonObject(), "quesName"));
                gauge.addProperty("type", Store.text(scale.getAsJsonObject(), "type"));
                gauges.add(gauge);
            }
            result.add("gauge", gauges);
            return result;
        });
        actions.put("home/banner", call -> {
            for (JsonElement item : call.store.catalogue.getAsJsonObject("home").getAsJsonArray("banners")) {
                JsonObject banner = item.getAsJsonObject();
                if (Store.text(banner, "id").equals(call.str("id")) && banner.has("content")) {
                    return new BackendServer.Page("<html><head><meta charset=\"utf-8\"><title>" + banner.get("title").getAsString()
                            + "</title></head><body>" + banner.get("content").getAsString() + "</body></html>");
                }
            }
            throw new BackendServer.Fail("页面不存在");
        });
        actions.put("doctor/findHome", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject doctor : doctors(call.store)) {
                list.add(withLatestArticle(call, doctor));
            }
            return list;
        });
        actions.put("doctor/findDoctorAll", call -> {
            String me = call.str("userId");
            String type = call.str("type");
            String value = call.str("value").trim();
            String region = regionName(call.store, call.str("diqu"));
            JsonArray list = new JsonArray();
            for (JsonObject doctor : doctors(call.store)) {
                String name = name(doctor);
                String hospital = Store.text(doctor, "hospital");
                boolean matches = value.isEmpty()
                        || ("1".equals(type) && name.contains(value))
                        || ("2".equals(type) && hospital.contains(value))
                        || (!"1".equals(type) && !"2".equals(type) && (name.contains(value) || hospital.contains(value)
                        || Store.text(doctor, "departmentName").contains(value) || Store.text(doctor, "dclabel").contains(value)
                        || Store.text(doctor, "accomplished").contains(value)));
                if (!Store.text(doctor, "userId").equals(me) && matches && inDepartment(doctor, call.str("keshi"))
                        && (region == null || region.equals(Store.text(doctor, "location")))) {
                    JsonObject row = doctorRow(doctor, me);
                    row.addProperty("state", follow(call.store, me, Store.text(doctor, "userId")) != null ? 1 : 0);
                    list.add(row);
                }
            }
            return News.page(call, list);
        });
        actions.put("doctor/lookDoctor", call -> {
            JsonObject doctor = call.store.user(call.str("docId"));
            if (doctor == null || doctor.get("isDoctor").getAsInt() != 1) {
                throw new BackendServer.Fail("医生不存在");
            }
            String me = call.str("userId");
            JsonObject detail = doctor.deepCopy();
            detail.remove("passWord");
            detail.remove("token");
            detail.addProperty("docName", name(doctor));
            detail.addProperty("certificateUrl", Store.text(doctor, "certificateUrl1"));
            detail.addProperty("fansNumber", String.valueOf(fans(call.store, Store.text(doctor, "userId"))));
            boolean following = follow(call.store, me, Store.text(doctor, "userId")) != null;
            detail.addProperty("isLook", !following ? 0 : follow(call.store, Store.text(doctor, "userId"), me) == null ? 1 : 2);
            List<JsonObject> articles = articles(call.store, Store.text(doctor, "userId"));
            JsonArray news = new JsonArray();
            for (JsonObject article : articles.subList(0, Math.min(3, articles.size()))) {
                news.add(News.article(call, article));
            }
            detail.add("news", news);
            // The doctor's published questionnaires (type 1; 0 is a draft).
            JsonArray wenjuan = new JsonArray();
            for (JsonElement item : Questions.catalogue(call.store, "wenjuan")) {
                if (Store.text(doctor, "userId").equals(Store.text(item.getAsJsonObject(), "docId"))
                        && "1".equals(Store.text(item.getAsJsonObject(), "type"))) {
                    wenjuan.add(item.deepCopy());
                }
            }
            detail.add("wenjuan", wenjuan);
            return detail;
        });
        actions.put("doctor/followDoctor", call -> {
            String from = call.need("forUserId", "请先登录");
            String to = call.need("toUserId", "请选择要关注的人");
            JsonObject followed = call.store.user(to);
            if (call.store.user(from) == null || followed == null) {
                throw new BackendServer.Fail("用户不存在");
            }
            if (from.equals(to)) {
                throw new BackendServer.Fail("不能关注自己");
            }
            if (follow(call.store, from, to) != null) {
                throw new BackendServer.Fail("您已经关注过了");
            }
            JsonObject follow = new JsonObject();
            follow.addProperty("id", call.store.nextId());
            follow.addProperty("forUserId", from);
            follow.addProperty("toUserId", to);
            follow.addProperty("context", call.str("context"));
            follow.addProperty("createTime", Store.now());
            call.store.list("follows").add(follow);
            followed.addProperty("fansNumber", String.valueOf(fans(call.store, to)));
            return null;
        });
        actions.put("doctor/getMyDoctorInfo", call -> {
            String me = call.str("userId");
            List<JsonObject> follows = new ArrayList<>();
            for (JsonObject follow : call.store.list("follows")) {
                if (me.equals(Store.text(follow, "forUserId"))) {
                    follows.add(follow);
                }
            }
            follows.sort(Comparator.comparing((JsonObject f) -> Store.text(f, "createTime")).thenComparing(f -> Long.parseLong(Store.text(f, "id"))).reversed());
            JsonArray list = new JsonArray();
            for (JsonObject follow : follows) {
                JsonObject doctor = call.store.user(Store.text(follow, "toUserId"));
                if (doctor != null && doctor.get("isDoctor").getAsInt() == 1 && inDepartment(doctor, call.str("keshi"))) {
                    JsonObject row = doctorRow(doctor, me);
                    row.addProperty("state", follow(call.store, Store.text(doctor, "userId"), me) != null ? 2 : 1);
                    list.add(row);
                }
            }
            return News.page(call, list);
        });
        actions.put("comment/findMessageTop10", call -> {
            JsonObject result = new JsonObject();
            result.add("caseMsg", firstTen(messages(call.store, call.str("userId"), "1")));
            result.add("xtMsg", firstTen(messages(call.store, call.str("userId"), "2")));
            return result;
        });
        actions.put("comment/findMessage", call -> {
            JsonArray list = new JsonArray();
            for (JsonObject message : messages(call.store, call.str("userId"), call.str("type"))) {
                list.add(message.deepCopy());
            }
            return News.page(call, list);
        });
        actions.put("comment/updateMessage", call -> {
            JsonObject message = call.store.find("messages", "id", call.str("id"));
            if (message == null || !Store.text(message, "userId").equals(call.str("userId"))) {
                throw new BackendServer.Fail("消息不存在");
            }
            message.addProperty("state", 1);
            return null;
        });
    }

    /** Adds a message for a user (any area may call it when something happens for that user). */
    static JsonObject addMessage(Store store, String userId, String type, String context, String action) {
        JsonObject message = new JsonObject();
        message.addProperty("id", store.nextId());
        message.addProperty("userId", userId);
        message.addProperty("type", type);
        message.addProperty("context", context);
        message.addProperty("action", action);
        message.addProperty("state", 0);
        message.addProperty("createTime", Store.now());
        store.list("messages").add(message);
        return message;
    }

    /** The user's messages of one type, newest first; the data file's system notices reach every user once. */
    private static List<JsonObject> messages(Store store, String userId, String type) {
        if (store.user(userId) == null) {
            throw new BackendServer.Fail("请先登录");
        }
        for (JsonElement item : store.catalogue.getAsJsonObject("home").getAsJsonArray("notices")) {
            JsonObject notice = item.getAsJsonObject();
            boolean delivered = false;
            for (JsonObject message : store.list("messages")) {
                delivered |= userId.equals(Store.text(message, "userId")) && Store.text(notice, "id").equals(Store.text(message, "noticeId"));
            }
            if (!delivered) {
                JsonObject message = addMessage(store, userId, "2", Store.text(notice, "context"), Store.text(notice, "action"));
                message.addProperty("noticeId", Store.text(notice, "id"));
                message.addProperty("createTime", Store.text(notice, "createTime"));
            }
        }
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject message : store.list("messages")) {
            if (userId.equals(Store.text(message, "userId")) && type.equals(Store.text(message, "type"))) {
                list.add(message);
            }
        }
        list.sort(Comparator.comparing((JsonObject m) -> Store.text(m, "createTime")).thenComparing(m -> Long.parseLong(Store.text(m, "id"))).reversed());
        return list;
    }

    private static JsonArray firstTen(List<JsonObject> messages) {
        JsonArray list = new JsonArray();
        for (JsonObject message : messages.subList(0, Math.min(10, messages.size()))) {
            list.add(message.deepCopy());
        }
        return list;
    }

    private static List<JsonObject> doctors(Store store) {
        List<JsonObject> doctors = new ArrayList<>();
        for (JsonObject user : store.list("users")) {
            if (user.has("isDoctor") && user.get("isDoctor").getAsInt() == 1) {
                doctors.add(user);
            }
        }
        return doctors;
    }

    /** A doctor as DoctorFriend and MyDoctor read one; fromUserId is the asking user. */
    private static JsonObject doctorRow(JsonObject doctor, String me) {
        JsonObject row = new JsonObject();
        for (String field : Arrays.asList("userId", "name", "accomplished", "dclabel", "departmentName", "hospital", "imageUrl", "titleName")) {
            row.addProperty(field, Store.text(doctor, field));
        }
        row.addProperty("userName", name(doctor));
        row.addProperty("fromUserId", me);
        return row;
    }

    /** A doctor as UserHome.UserDoctor and Treatment read one, with the latest article's fields. */
    private static JsonObject withLatestArticle(Call call, JsonObject doctor) {
        JsonObject row = new JsonObject();
        for (String field : Arrays.asList("userId", "dclabel", "departmentName", "hospital", "imageUrl", "titleName")) {
            row.addProperty(field, Store.text(doctor, field));
        }
        row.addProperty("docName", name(doctor));
        row.addProperty("fansNum", fans(call.store, Store.text(doctor, "userId")));
        List<JsonObject> articles = articles(call.store, Store.text(doctor, "userId"));
        row.addProperty("articleNum", articles.size());
        if (!articles.isEmpty()) {
            JsonObject article = News.article(call, articles.get(0));
            for (String field : Arrays.asList("nid", "title", "picture", "createTime", "author", "chickLikeNum", "collect")) {
                row.add(field, article.get(field));
            }
            row.add("chickedNum", article.get("chickNum"));
            int comments = 0;
            for (JsonObject comment : call.store.list("comments")) {
                comments += Store.text(comment, "nid").equals(Store.text(article, "nid")) ? 1 : 0;
            }
            row.addProperty("commentNum", comments);
            row.addProperty("showVideo", article.get("lclassify").getAsInt() == 3 ? 1 : 0);
        }
        return row;
    }

    /** The doctor's articles, newest first. */
    private static List<JsonObject> articles(Store store, String doctorId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement item : News.articles(store)) {
            if (doctorId.equals(Store.text(item.getAsJsonObject(), "userId"))) {
                list.add(item.getAsJsonObject());
            }
        }
        list.sort(Comparator.comparing((JsonObject a) -> Store.text(a, "createTime")).reversed());
        return list;
    }

    /** The follow of from to to, or null. */
    static JsonObject follow(Store store, String from, String to) {
        for (JsonObject follow : store.list("follows")) {
            if (from.equals(Store.text(follow, "forUserId")) && to.equals(Store.text(follow, "toUserId"))) {
                return follow;
            }
        }
        return null;
    }

    private static int fans(Store store, String userId) {
        int fans = 0;
        for (JsonObject follow : store.list("follows")) {
            fans += userId.equals(Store.text(follow, "toUserId")) ? 1 : 0;
        }
        return fans;
    }

    /** keshi: a department baseId; empty or "0" is every department (departmentId may list several, "3,6"). */
    private static boolean inDepartment(JsonObject doctor, String keshi) {
        return keshi.isEmpty() || "0".equals(keshi) || Arrays.asList(Store.text(doctor, "departmentId").split(",")).contains(keshi);
    }

    /** The region name of a base info region id (doctors keep the name as their location), or null for none. */
    private static String regionName(Store store, String diqu) {
        if (diqu.isEmpty() || "0".equals(diqu)) {
            return null;
        }
        for (JsonElement region : store.catalogue.getAsJsonObject("baseInfo").getAsJsonArray("region")) {
            if (diqu.equals(Store.text(region.getAsJsonObject(), "baseId"))) {
                return Store.text(region.getAsJsonObject(), "name");
            }
        }
        return diqu;
    }

    private static String name(JsonObject user) {
        String docName = Store.text(user, "docName");
        return docName.isEmpty() ? Store.text(user, "userName") : docName;
    }
}
