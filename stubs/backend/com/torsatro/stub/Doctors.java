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
 * The doctor's side: cases, discussions, results, fans and friends.
 * <p>
 * Works on the cases of {@link Records} (a doctor's cases: writeDoc or one of hzDoc; pending are
 * states 0..2, processed 3 and 4), the follows of {@link Home}, and keeps "talks" (a case's
 * discussion: id, caseId, userId (the doctor), context, docAgree, createTime) and "remarks" (what a
 * user notes about another: userId, toUserId, remarkName, lableName). The data file's "doctors" has
 * the medical wiki ("wikit": lemmaId, lemmaTitle, lemmaCroppedTitle, lemmaDesc, content) and the
 * doctor help ("pom": symId, answer (one of the case's answers, or "" for any), result).
 */
final class Doctors {
    private Doctors() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
        // The doctor's home: the counts and all the doctor's cases.
        Records.CASE_LISTS.put("1", call -> {
            String me = doctor(call).get("userId").getAsString();
            JsonArray groups = new JsonArray();
            int wait = 0;
            for (JsonObject item : cases(call.store, me)) {
                groups.add(row(item, me));
                wait += pending(item) ? 1 : 0;
            }
            int news = 0;
            for (JsonElement article : News.articles(call.store)) {
                news += me.equals(Store.text(article.getAsJsonObject(), "userId")) ? 1 : 0;
            }
            JsonObject home = new JsonObject();
            home.addProperty("isLook", fans(call.store, me).size());
            home.addProperty("newsNum", news);
            home.addProperty("allgroup", groups.size());
            home.addProperty("waitgroup", wait);
            home.addProperty("dogroup", groups.size() - wait);
            home.add("groupList", groups);
            return home;
        });
        // state 0..2: pending; 3 or 4: processed.
        actions.put("doctor/serachDocCaseByState", call -> {
            String me = doctor(call).get("userId").getAsString();
            boolean pending = call.integer("state", 0) < 3;
            JsonArray list = new JsonArray();
            for (JsonObject item : cases(call.store, me)) {
                if (pending(item) == pending) {
                    list.add(row(item, me));
                }
            }
            return News.page(call, list);
        });
        // The consultations of one patient record, by every doctor.
        actions.put("doctor/serachDocCaseByHealthId", call -> {
            String healthId = call.need("healthId", "请选择患者");
            JsonArray list = new JsonArray();
            for (JsonObject item : newestFirst(call.store.list("cases"))) {
                if (healthId.equals(Store.text(item, "healthId"))) {
                    list.add(Records.row(item));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("groupList", list);
            return answer;
        });
        actions.put("doctor/getTalkCase", call -> {
            String caseId = Records.consultation(call).get("id").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject talk : call.store.list("talks")) {
                if (caseId.equals(Store.text(talk, "caseId"))) {
                    list.add(talk(call.store, talk));
                }
            }
            return list;
        });
        actions.put("doctor/saveTalkCase", call -> {
            JsonObject item = Records.consultation(call);
            String docId = call.str("docId");
            if (!ids(Store.text(item, "hzDoc")).contains(docId)) {
                throw new BackendServer.Fail("您不是该病历的会诊医生");
            }
            JsonObject talk = new JsonObject();
            talk.addProperty("id", call.store.nextId());
            talk.addProperty("caseId", item.get("id").getAsString());
            talk.addProperty("userId", docId);
            talk.addProperty("context", call.need("context", "请填写评论内容"));
            talk.addProperty("docAgree", call.str("docAgree"));
            talk.addProperty("createTime", Store.now());
            call.store.list("talks").add(talk);
            return talk(call.store, talk);
        });
        // Invites doctors to the case (caseId): they join hzDoc and the case goes to the discussion (2).
        actions.put("doctor/selectOtherDoctor", call -> {
            JsonObject item = call.store.find("cases", "id", call.str("caseId"));
            if (item == null) {
                throw new BackendServer.Fail("会诊不存在");
            }
            if (item.get("state").getAsInt() >= 3) {
                throw new BackendServer.Fail("会诊已经完成");
            }
            List<String> invited = ids(call.need("forUserId", "请选择会诊医生"));
            List<String> doctors = ids(Store.text(item, "hzDoc"));
            for (String id : invited) {
                JsonObject user = call.store.user(id);
                if (user == null || user.get("isDoctor").getAsInt() != 1) {
                    throw new BackendServer.Fail("医生不存在");
                }
                if (!doctors.contains(id)) {
                    doctors.add(id);
                }
            }
            item.addProperty("hzDoc", String.join(",", doctors));
            item.addProperty("state", 2);
            return null;
        });
        // The result: the case is done (3) and the patient (userId) gets a message.
        actions.put("doctor/upResultCase", call -> {
            JsonObject item = Records.consultation(call);
            String result = call.need("result", "请填写会诊结果");
            if (!Store.text(item, "userId").equals(call.str("userId"))) {
                throw new BackendServer.Fail("会诊不存在");
            }
            if (item.get("state").getAsInt() >= 3) {
                throw new BackendServer.Fail("会诊结果已经提交");
            }
            for (String id : ids(call.str("tjInDoc"))) {
                JsonObject user = call.store.user(id);
                if (user == null || user.get("isDoctor").getAsInt() != 1) {
                    throw new BackendServer.Fail("推荐的医生不存在");
                }
            }
            item.addProperty("caseResult", result);
            item.addProperty("tjInDoc", String.join(",", ids(call.str("tjInDoc"))));
            item.addProperty("tjOutDoc", call.str("tjOutDoc"));
            item.addProperty("state", 3);
            Home.addMessage(call.store, Store.text(item, "userId"), "1",
                    "您的[" + Store.text(item, "caseName") + "]病历已有会诊结果，请查看", "");
            return null;
        });
        // Doctor help: the first rule of the case's symptom whose answer the case holds.
        actions.put("symptom/getUserPom", call -> {
            JsonObject item = call.store.find("cases", "diseaseId", call.str("diseaseId"));
            if (item == null) {
                throw new BackendServer.Fail("会诊不存在");
            }
            List<String> answers = new ArrayList<>();
            for (JsonElement answer : item.getAsJsonArray("answer")) {
                answers.add(Store.text(answer.getAsJsonObject(), "answer"));
            }
            JsonObject help = new JsonObject();
            help.addProperty("result", "");
            for (JsonElement element : catalogue(call.store, "pom")) {
                JsonObject rule = element.getAsJsonObject();
                if (Store.text(rule, "symId").equals(Store.text(item, "symId"))
                        && (Store.text(rule, "answer").isEmpty() || answers.contains(Store.text(rule, "answer")))) {
                    help.addProperty("result", Store.text(rule, "result"));
                    break;
                }
            }
            return help;
        });
        actions.put("symptom/searchWikit", call -> {
            String title = call.str("title").trim();
            JsonArray list = new JsonArray();
            for (JsonElement element : catalogue(call.store, "wikit")) {
                JsonObject lemma = element.getAsJsonObject();
                if (Store.text(lemma, "lemmaTitle").contains(title) || Store.text(lemma, "lemmaDesc").contains(title)) {
                    JsonObject row = lemma.deepCopy();
                    row.remove("content");
                    row.addProperty("lemmaUrl", call.baseUrl + "symptom/wikitPage?id=" + Store.text(lemma, "lemmaId"));
                    list.add(row);
                }
            }
            return News.page(call, list);
        });
        actions.put("symptom/wikitPage", call -> {
            for (JsonElement element : catalogue(call.store, "wikit")) {
                JsonObject lemma = element.getAsJsonObject();
                if (Store.text(lemma, "lemmaId").equals(call.str("id"))) {
                    return new BackendServer.Page("<html><head><meta charset=\"utf-8\"><title>" + Store.text(lemma, "lemmaTitle")
                            + "</title></head><body><h3>" + Store.text(lemma, "lemmaTitle") + "</h3>" + Store.text(lemma, "content")
                            + "</body></html>");
                }
            }
            throw new BackendServer.Fail("页面不存在");
        });
        // A doctor's profile (DoctorInforActivity); answers the user as login does.
        actions.put("user/appUpdateUser", call -> {
            JsonObject user = doctor(call);
            String phone = call.str("phone").trim();
            if (!phone.matches("1\\d{10}")) {
                throw new BackendServer.Fail("请输入正确的手机号");
            }
            JsonObject owner = call.store.find("users", "phone", phone);
            if (owner != null && owner != user) {
                throw new BackendServer.Fail("该手机号已被绑定");
            }
            user.addProperty("docName", call.need("docName", "请输入姓名"));
            user.addProperty("hospital", call.need("hospital", "请输入医院名称"));
            user.addProperty("phone", phone);
            user.addProperty("accomplished", call.str("accomplished"));
            user.addProperty("titleName", call.str("titleName"));
            user.addProperty("titleId", baseId(call.store, "title", call.str("titleName")));
            user.addProperty("location", call.str("location"));
            // Lists as the app sends them, with or without a trailing ','.
            user.addProperty("departmentId", String.join(",", ids(call.str("departmentId"))));
            user.addProperty("departmentName", String.join(",", ids(call.str("departmentName"))));
            user.addProperty("dclabel", String.join(",", ids(call.str("dclabel"))));
            for (String field : Arrays.asList("imageUrl", "certificateUrl1")) {
                if (!call.str(field).isEmpty()) {
                    user.addProperty(field, call.str(field));
                }
            }
            return user.deepCopy();
        });
        actions.put("doctor/updateDoctorDn", call -> {
            JsonObject user = doctor(call);
            String background = call.need("medicalBackground", "请输入医学背景介绍");
            String research = call.need("academicResearch", "请输入学术研究成果");
            String wrote = call.need("doctorWrote", "请输入医生寄语");
            user.addProperty("medicalBackground", background);
            user.addProperty("academicResearch", research);
            user.addProperty("doctorWrote", wrote);
            JsonObject answer = new JsonObject();
            answer.addProperty("medicalBackground", background);
            answer.addProperty("academicResearch", research);
            answer.addProperty("doctorWrote", wrote);
            return answer;
        });
        // The user's fans, newest first: state 2 when followed back; the remark as userRemark.
        actions.put("user/getUserToUser", call -> {
            String me = user(call).get("userId").getAsString();
            JsonArray list = new JsonArray();
            for (JsonObject follow : newestFirst(fans(call.store, me))) {
                JsonObject fan = call.store.user(Store.text(follow, "forUserId"));
                if (fan == null) {
                    continue;
                }
                String id = Store.text(fan, "userId");
                JsonObject row = new JsonObject();
                row.addProperty("userId", id);
                row.addProperty("fromUserid", id);
                row.addProperty("name", name(fan));
                row.addProperty("imageUrl", Store.text(fan, "imageUrl"));
                row.addProperty("phone", Store.text(fan, "phone"));
                row.add("isDoctor", fan.get("isDoctor"));
                row.addProperty("context", Store.text(follow, "context"));
                row.addProperty("state", Home.follow(call.store, me, id) != null ? 2 : 1);
                JsonObject remark = remark(call.store, me, id);
                row.addProperty("userRemark", remark == null ? "" : Store.text(remark, "remarkName"));
                row.addProperty("lableName", remark == null ? "" : Store.text(remark, "lableName"));
                list.add(row);
            }
            return list;
        });
        // Sent as remarkName and touserId; read back as userRemark (user/getUserToUser).
        actions.put("user/saveUserRemark", call -> {
            String me = user(call).get("userId").getAsString();
            String to = call.str("touserId");
            if (call.store.user(to) == null) {
                throw new BackendServer.Fail("用户不存在");
            }
            JsonObject remark = remark(call.store, me, to);
            if (remark == null) {
                remark = new JsonObject();
                remark.addProperty("userId", me);
                remark.addProperty("toUserId", to);
                call.store.list("remarks").add(remark);
            }
            remark.addProperty("remarkName", call.str("remarkName"));
            remark.addProperty("lableName", call.str("lableName"));
            return null;
        });
        // Ends a follow: fromUserId (DoctorFriendAdapter) or forUserId follows toUserId.
        actions.put("doctor/delUserToUser", call -> {
            String from = call.str("fromUserId").isEmpty() ? call.str("forUserId") : call.str("fromUserId");
            String to = call.str("toUserId");
            JsonObject follow = Home.follow(call.store, from, to);
            if (follow == null) {
                throw new BackendServer.Fail("您没有关注该医生");
            }
            call.store.list("follows").remove(follow);
            call.store.user(to).addProperty("fansNumber", String.valueOf(fans(call.store, to).size()));
            return null;
        });
    }

    /** The doctor's cases (written to them or where they were invited), newest first. */
    private static List<JsonObject> cases(Store store, String me) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : store.list("cases")) {
            if (me.equals(Store.text(item, "writeDoc")) || ids(Store.text(item, "hzDoc")).contains(me)) {
                list.add(item);
            }
        }
        return newestFirst(list);
    }

    /** A case row for this doctor: firstDoc 1 for the doctor the patient wrote to, 0 for the invited. */
    private static JsonObject row(JsonObject item, String me) {
        JsonObject row = Records.row(item);
        row.addProperty("firstDoc", me.equals(Store.text(item, "writeDoc")) ? 1 : 0);
        return row;
    }

    private static boolean pending(JsonObject item) {
        return item.get("state").getAsInt() < 3;
    }

    private static List<JsonObject> newestFirst(List<JsonObject> items) {
        List<JsonObject> list = new ArrayList<>(items);
        list.sort(Comparator.comparing((JsonObject i) -> Store.text(i, "createTime"))
                .thenComparing(i -> Long.parseLong(Store.text(i, "id"))).reversed());
        return list;
    }

    /** A talk as TalkCase reads it, with the doctor's current name and picture. */
    private static JsonObject talk(Store store, JsonObject talk) {
        JsonObject row = talk.deepCopy();
        JsonObject doctor = store.user(Store.text(talk, "userId"));
        row.addProperty("docName", doctor == null ? "" : name(doctor));
        row.addProperty("imgUrl", doctor == null ? "" : Store.text(doctor, "imageUrl"));
        return row;
    }

    private static List<JsonObject> fans(Store store, String userId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject follow : store.list("follows")) {
            if (userId.equals(Store.text(follow, "toUserId"))) {
                list.add(follow);
            }
        }
        return list;
    }

    private static JsonObject remark(Store store, String userId, String toUserId) {
        for (JsonObject remark : store.list("remarks")) {
            if (userId.equals(Store.text(remark, "userId")) && toUserId.equals(Store.text(remark, "toUserId"))) {
                return remark;
            }
        }
        return null;
    }

    /** The user of the call's userId; refused when there is none. */
    private static JsonObject user(Call call) {
        JsonObject user = call.store.user(call.str("userId"));
        if (user == null) {
            throw new BackendServer.Fail("请先登录");
        }
        return user;
    }

    private static JsonObject doctor(Call call) {
        JsonObject user = user(call);
        if (user.get("isDoctor").getAsInt() != 1) {
            throw new BackendServer.Fail("您还不是认证医生");
        }
        return user;
    }

    /** The base info baseId of the named entry ("0" for none). */
    private static String baseId(Store store, String kind, String name) {
        for (JsonElement entry : store.catalogue.getAsJsonObject("baseInfo").getAsJsonArray(kind)) {
            if (name.equals(Store.text(entry.getAsJsonObject(), "name"))) {
                return Store.text(entry.getAsJsonObject(), "baseId");
            }
        }
        return "0";
    }

    /** The non-empty entries of a ','-joined list. */
    private static List<String> ids(String joined) {
        List<String> list = new ArrayList<>();
        for (String id : joined.split(",")) {
            if (!id.trim().isEmpty()) {
                list.add(id.trim());
            }
        }
        return list;
    }

    private static JsonArray catalogue(Store store, String name) {
        JsonArray array = store.catalogue.getAsJsonObject("doctors").getAsJsonArray(name);
        return array == null ? new JsonArray() : array;
    }

    private static String name(JsonObject user) {
        return Store.text(user, "docName").isEmpty() ? Store.text(user, "name") : Store.text(user, "docName");
    }
}
