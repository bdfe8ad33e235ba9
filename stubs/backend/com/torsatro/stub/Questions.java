/*
 * Serves questionnaire and scale requests from the "questions" catalogue and the store's "answers"
 * list, working only on in-memory JSON. The two list actions filter catalogue items: by owning
 * doctor, publication type, follow relation, home-grid code, or an existing answer.
 * serachWenJuanAnswer merges an item's questions with the caller's stored answer for each
 * question. saveAnswer checks the posted values against each question's type and options, then
 * replaces the caller's single stored entry for that item. For a scale (an item with "results") it
 * also sums the option scores and takes the result of the last band whose min..max holds the
 * total; a plain questionnaire save returns null.
 */
package com.torsatro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Questionnaires (wenjuan) and scales (liangbiao): data.json "questions" holds both, each with its
 * questions (quesType 1 single, 2 multiple, 3 number, 4 images) and options; a scale's options carry
 * a score and the scale its results by score band. A user's answers are kept in
 * store.list("answers"): {id, userId, quesId, answers: [{qid, answerId, answerValue}], total,
 * result, coreSouce, createTime}, one per user and questionnaire.
 */
final class Questions {
    private Questions() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
        // type "2": the doctor's own questionnaires (drafts too); "1": those open to the patient
        // (published ones that no doctor or a followed doctor offers) and those already answered.
        actions.put("question/serachWenJuanList", call -> {
            String userId = call.str("userId");
            JsonArray list = new JsonArray();
            for (JsonElement element : catalogue(call.store, "wenjuan")) {
                JsonObject item = element.getAsJsonObject();
                String docId = item.get("docId").getAsString();
                boolean open;
                if ("2".equals(call.str("type"))) {
                    open = docId.equals(userId) && item.get("type").getAsInt() != 2;
                } else {
                    open = item.get("type").getAsInt() == 1 && (docId.isEmpty() || follows(call.store, userId, docId))
                            || answers(call.store, userId, item.get("id").getAsString()) != null;
                }
                if (open) {
                    list.add(summary(item));
                }
            }
            return list;
        });
        // By "code" (the home grid), else the scales that "userId" has answered.
        actions.put("question/serachLiangbiaoList", call -> {
            String code = call.str("code");
            JsonArray list = new JsonArray();
            for (JsonElement element : catalogue(call.store, "liangbiao")) {
                JsonObject item = element.getAsJsonObject();
                if (!code.isEmpty() ? code.equals(item.get("code").getAsString())
                        : answers(call.store, call.str("userId"), item.get("id").getAsString()) != null) {
                    list.add(summary(item));
                }
            }
            return list;
        });
        actions.put("question/serachWenJuanAnswer", call -> {
            JsonObject item = item(call.store, call.str("quesId"));
            JsonObject stored = answers(call.store, call.str("userId"), item.get("id").getAsString());
            JsonObject detail = new JsonObject();
            detail.addProperty("wenTiId", item.get("id").getAsString());
            detail.addProperty("wenTiName", item.get("quesName").getAsString());
            for (String key : new String[] {"total", "result", "coreSouce"}) {
                detail.addProperty(key, stored == null ? "" : stored.get(key).getAsString());
            }
            JsonArray questions = new JsonArray();
            JsonArray catalogue = item.getAsJsonArray("questions");
            for (int i = 0; i < catalogue.size(); i++) {
                JsonObject question = catalogue.get(i).getAsJsonObject();
                String qid = question.get("quesId").getAsString();
                JsonObject out = new JsonObject();
                out.addProperty("quesId", qid);
                out.addProperty("quesNum", i + 1);
                out.addProperty("quesType", question.get("quesType").getAsInt());
                out.addProperty("quesWt", question.get("quesWt").getAsString());
                JsonObject answer = stored == null ? null : answerOf(stored, qid);
                out.addProperty("answerId", answer == null ? "" : answer.get("answerId").getAsString());
                out.addProperty("answerValue", answer == null ? "" : answer.get("answerValue").getAsString());
                JsonArray options = new JsonArray();
                for (JsonElement option : options(question)) {
                    JsonObject o = option.getAsJsonObject();
                    JsonObject shown = new JsonObject();
                    shown.addProperty("id", o.get("id").getAsString());
                    shown.addProperty("tag", o.get("tag").getAsString());
                    shown.addProperty("context", o.get("context").getAsString());
                    shown.addProperty("wentiId", qid);
                    options.add(shown);
                }
                out.add("quesAnswer", options);
                questions.add(out);
            }
            detail.add("wenTiContext", questions);
            return detail;
        });
        // values: a JSON string [{"qid", "answer": [{"id", "v", "s", "n"}]}]; choices send option
        // ids, number and image questions their value. A scale needs one option per question and
        // is scored.
        actions.put("question/saveAnswer", call -> {
            String userId = call.need("userId", "请先登录");
            JsonObject item = item(call.store, call.str("wenjuanId"));
            boolean scale = item.has("results");
            JsonArray values = call.str("values").isEmpty() ? new JsonArray()
                    : JsonParser.parseString(call.str("values")).getAsJsonArray();
            JsonArray answers = new JsonArray();
            int total = 0;
            JsonArray questions = item.getAsJsonArray("questions");
            for (int i = 0; i < questions.size(); i++) {
                JsonObject question = questions.get(i).getAsJsonObject();
                String qid = question.get("quesId").getAsString();
                int type = question.get("quesType").getAsInt();
                List<String> ids = new ArrayList<>();
                List<String> texts = new ArrayList<>();
                for (JsonElement value : values) {
                    JsonObject entry = value.getAsJsonObject();
                    if (!qid.equals(entry.get("qid").getAsString()) || !entry.get("answer").isJsonArray()) {
                        continue;
                    }
                    for (JsonElement a : entry.getAsJsonArray("answer")) {
                        JsonObject answer = a.getAsJsonObject();
                        String id = answer.has("id") ? answer.get("id").getAsString() : "";
                        String v = answer.has("v") && !answer.get("v").isJsonNull() ? answer.get("v").getAsString().trim() : "";
                        if (type <= 2) {
                            JsonObject option = option(question, id);
                            if (option == null) {
                                throw new BackendServer.Fail("第" + (i + 1) + "题的选项不存在");
                            }
                            if (!ids.contains(id)) {
                                ids.add(id);
                                total += option.has("score") ? option.get("score").getAsInt() : 0;
                            }
                        } else if (!v.isEmpty()) {
                            if (type == 3 && !v.matches("\\d+(\\.\\d+)?")) {
                                throw new BackendServer.Fail("第" + (i + 1) + "题请填写数字");
                            }
                            if (!texts.contains(v)) {
                                texts.add(v);
                            }
                        }
                    }
                }
                if (type == 1 && ids.size() > 1) {
                    throw new BackendServer.Fail("第" + (i + 1) + "题只能选一项");
                }
                if (scale && ids.isEmpty()) {
                    throw new BackendServer.Fail("请回答第" + (i + 1) + "题");
                }
                JsonObject answer = new JsonObject();
                answer.addProperty("qid", qid);
                answer.addProperty("answerId", String.join(",", ids));
                answer.addProperty("answerValue", String.join(",", texts));
                answers.add(answer);
            }
            JsonObject stored = answers(call.store, userId, item.get("id").getAsString());
            if (stored == null) {
                stored = new JsonObject();
                stored.addProperty("id", call.store.nextId());
                stored.addProperty("userId", userId);
                stored.addProperty("quesId", item.get("id").getAsString());
                call.store.list("answers").add(stored);
            }
            stored.add("answers", answers);
            stored.addProperty("total", scale ? String.valueOf(total) : "");
            stored.addProperty("result", "");
            stored.addProperty("coreSouce", "");
            if (scale) {
                for (JsonElement band : item.getAsJsonArray("results")) {
                    JsonObject b = band.getAsJsonObject();
                    if (total >= b.get("min").getAsInt() && total <= b.get("max").getAsInt()) {
                        stored.addProperty("result", b.get("result").getAsString());
                        stored.addProperty("coreSouce", b.get("coreSouce").getAsString());
                    }
                }
            }
            stored.addProperty("createTime", Store.now());
            if (!scale) {
                return null;
            }
            JsonObject result = new JsonObject();
            for (String key : new String[] {"total", "result", "coreSouce"}) {
                result.add(key, stored.get(key));
            }
            return result;
        });
    }

    static JsonArray catalogue(Store store, String kind) {
        JsonObject questions = store.catalogue.getAsJsonObject("questions");
        JsonArray array = questions == null ? null : questions.getAsJsonArray(kind);
        return array == null ? new JsonArray() : array;
    }

    /** A questionnaire or scale by id (the ids of the two are distinct), else refused. */
    private static JsonObject item(Store store, String id) {
        for (String kind : new String[] {"wenjuan", "liangbiao"}) {
            for (JsonElement element : catalogue(store, kind)) {
                if (element.getAsJsonObject().get("id").getAsString().equals(id)) {
                    return element.getAsJsonObject();
                }
            }
        }
        throw new BackendServer.Fail("问卷不存在");
    }

    /** The list row as WenJuan.parse and LiangBiao.parse read it. */
    private static JsonObject summary(JsonObject item) {
        JsonObject row = new JsonObject();
        for (String key : new String[] {"id", "quesName", "type", "createTime", "docId"}) {
            row.add(key, item.get(key));
        }
        return row;
    }

    private static JsonArray options(JsonObject question) {
        return question.has("options") ? question.getAsJsonArray("options") : new JsonArray();
    }

    private static JsonObject option(JsonObject question, String id) {
        for (JsonElement option : options(question)) {
            if (option.getAsJsonObject().get("id").getAsString().equals(id)) {
                return option.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject answers(Store store, String userId, String quesId) {
        for (JsonObject stored : store.list("answers")) {
            if (stored.get("userId").getAsString().equals(userId) && stored.get("quesId").getAsString().equals(quesId)) {
                return stored;
            }
        }
        return null;
    }

    private static JsonObject answerOf(JsonObject stored, String qid) {
        for (JsonElement answer : stored.getAsJsonArray("answers")) {
            if (answer.getAsJsonObject().get("qid").getAsString().equals(qid)) {
                return answer.getAsJsonObject();
            }
        }
        return null;
    }

    private static boolean follows(Store store, String userId, String docId) {
        for (JsonObject follow : store.list("follows")) {
            if (follow.get("forUserId").getAsString().equals(userId) && follow.get("toUserId").getAsString().equals(docId)) {
                return true;
            }
        }
        return false;
    }
}
