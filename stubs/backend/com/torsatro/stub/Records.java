/*
 * Handles health records, symptom catalogue reads, consultations ("cases"), medical records and
 * orders, all kept as JSON objects in Store lists and reached through actions registered by name.
 * newCase builds a consultation from the caller's own health record, the chosen doctor, the
 * symptom and the checked answers. Later actions find the case by id and change its state,
 * "pingjia" or "userDel" in place. doctor/serachDocCase dispatches through CASE_LISTS by "type",
 * which this file fills only for "0". pay/createOrder stores an order with state 0 and returns a
 * payInfo query string built locally, and no payment is made anywhere in this code.
 */
package com.torsatro.stub;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Health records, symptoms and the patient's consultations.
 * <p>
 * State: "healthRecords" (the patients a user keeps: id, userId, name, sex 1 male / 2 female, birth,
 * city, weight, height, sbp, dbp, pastHistory, parentsHistory, patients (relation baseId), phone),
 * "cases" (consultations, see {@link #newCase}), "medicalCases" (common type 1 and sports type 2
 * medical records) and "orders" (rewards, never paid here).
 * <p>
 * A case holds the fields of {@link #row} (min/model/Consultation, doctor/model/DoctorHome.Group;
 * id = caseId = diseaseId, type 1 common / 2 sports, heartRate... "" on a common one) and what
 * symptom/symptonInterrogation answers: "health" (the record as sent), "answer", "diseaseList"
 * (images), "bssym", hospitalGrade, useDrugs, illness, symdescription, remark. It moves 0 (new) to
 * 1, 2 (the doctors' side) and 3 (a result: "caseResult", "tjInDoc" the recommended doctors' userIds
 * joined by ',', "tjOutDoc"), then 4 when the patient evaluates it ("pingjia" {caseId, context,
 * satisfied}). "hzDoc" holds the consulting doctors' userIds joined by ',', writeDoc first; "userDel"
 * marks a case that the patient deleted.
 */
final class Records {
    /** doctor/serachDocCase by its "type": "0" the patient's cases (here); the doctor's side adds "1". */
    static final Map<String, BackendServer.Action> CASE_LISTS = new ConcurrentHashMap<>();

    private static final String[] ROW_FIELDS = {"id", "caseId", "caseName", "caseQuestion", "caseResult",
            "caseDept", "createTime", "docName", "state", "type", "userId", "writeDoc", "firstDoc", "healthId",
            "symId", "diseaseId", "oxygen", "heartRate", "maxHeartRate", "lungTime"};

    private Records() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
        actions.put("symptom/serHealthList", call -> {
            String userId = call.need("userId", "请先登录");
            JsonArray list = new JsonArray();
            for (JsonObject record : call.store.list("healthRecords")) {
                if (userId.equals(record.get("userId").getAsString())) {
                    list.add(record.deepCopy());
                }
            }
            return list;
        });
        actions.put("symptom/saveHealth", call -> {
            JsonObject user = user(call);
            required(call, "name", "请输入姓名", "birth", "请选择年龄", "city", "请输入所在城市", "weight", "请输入体重",
                    "height", "请输入身高", "sbp", "请输入血压", "dbp", "请输入血压", "phone", "请输入手机号");
            int sex = call.integer("sex", 0);
            if (sex != 1 && sex != 2) {
                throw new BackendServer.Fail("请选择性别");
            }
            if (!isDate(call.str("birth"))) {
                throw new BackendServer.Fail("出生日期不正确");
            }
            if (!named(call.store.catalogue.getAsJsonObject("baseInfo").getAsJsonArray("relation"), "baseId",
                    call.str("patients"))) {
                throw new BackendServer.Fail("请选择与患者关系");
            }
            if (!call.str("phone").matches("1\\d{10}")) {
                throw new BackendServer.Fail("请输入正确的手机号");
            }
            JsonObject record = copy(call, "name", "birth", "city", "weight", "height", "sbp", "dbp", "pastHistory",
                    "parentsHistory", "patients", "phone");
            record.addProperty("id", call.store.nextId());
            record.addProperty("userId", user.get("userId").getAsString());
            record.addProperty("sex", sex);
            record.addProperty("createTime", Store.now());
            call.store.list("healthRecords").add(record);
            return null;
        });
        actions.put("symptom/delHealth", call -> {
            call.store.list("healthRecords").remove(record(call, call.str("id")));
            return null;
        });
        actions.put("symptom/serHealthById", call -> record(call, call.str("id")).deepCopy());
        actions.put("symptom/symptonList", call -> {
            JsonArray list = new JsonArray();
            for (JsonElement item : symptoms(call.store)) {
                JsonObject symptom = item.getAsJsonObject();
                JsonObject row = copy(symptom, "id", "sname", "recovery");
                row.addProperty("bansui", join(symptom.getAsJsonArray("bszz")));
                list.add(row);
            }
            return list;
        });
        actions.put("symptom/symptonWt", call -> {
            JsonObject symptom = symptom(call.store, call.str("id"));
            JsonObject detail = new JsonObject();
            detail.add("bszz", symptom.get("bszz").deepCopy());
            JsonArray went = new JsonArray();
            for (JsonElement question : symptom.getAsJsonArray("went")) {
                JsonObject copy = question.getAsJsonObject().deepCopy();
                copy.addProperty("symid", symptom.get("id").getAsString());
                went.add(copy);
            }
            detail.add("went", went);
            return detail;
        });
        actions.put("symptom/saveSymptonWt", call -> {
            call.store.list("cases").add(newCase(call));
            return null;
        });
        actions.put("symptom/symptonInterrogation", call -> interrogation(call.store, consultation(call)));
        CASE_LISTS.put("0", call -> {
            String userId = call.need("userId", "请先登录");
            JsonArray groups = new JsonArray();
            for (JsonObject item : call.store.list("cases")) {
                if (userId.equals(item.get("userId").getAsString()) && !item.has("userDel")) {
                    groups.add(row(item));
                }
            }
            JsonObject answer = new JsonObject();
            answer.add("groupList", groups);
            return answer;
        });
        actions.put("doctor/serachDocCase", call -> {
            BackendServer.Action list = CASE_LISTS.get(call.str("type"));
            if (list == null) {
                throw new BackendServer.Fail("查询类型不正确");
            }
            return list.handle(call);
        });
        actions.put("doctor/delCaseById", call -> {
            JsonObject item = consultation(call);
            if (item.get("state").getAsInt() < 3) {
                throw new BackendServer.Fail("会诊尚未完成，不能删除");
            }
            // Gone from the patient's list; the doctors keep their history.
            item.addProperty("userDel", 1);
            return null;
        });
        actions.put("doctor/getCaseResult", call -> result(call.store, consultation(call)));
        actions.put("doctor/saveTalkAssess", call -> {
            JsonObject item = consultation(call);
            int state = item.get("state").getAsInt();
            if (state != 3) {
                throw new BackendServer.Fail(state == 4 ? "已经评价过了" : "会诊尚未完成，不能评价");
            }
            int satisfied = call.integer("satisfied", 0);
            if (satisfied < 1 || satisfied > 3) {
                throw new BackendServer.Fail("请选择满意程度");
            }
            JsonObject pingjia = new JsonObject();
            pingjia.addProperty("caseId", item.get("id").getAsString());
            pingjia.addProperty("context", call.str("context"));
            pingjia.addProperty("satisfied", satisfied);
            pingjia.addProperty("type", call.str("type"));
            item.add("pingjia", pingjia);
            item.addProperty("state", 4);
            return null;
        });
        actions.put("pay/createOrder", call -> {
            JsonObject user = user(call);
            if (!call.str("payType").equals("wx") && !call.str("payType").equals("zfb")) {
                throw new BackendServer.Fail("请选择支付方式");
            }
            if (call.integer("orderPrice", 0) <= 0) {
                throw new BackendServer.Fail("请选择打赏金额");
            }
            JsonObject order = copy(call, "payType", "orderName", "orderPrice");
            order.addProperty("orderId", call.store.nextId());
            order.addProperty("userId", user.get("userId").getAsString());
            order.addProperty("state", 0);
            order.addProperty("createTime", Store.now());
            call.store.list("orders").add(order);
            JsonObject answer = new JsonObject();
            answer.addProperty("payInfo", "orderId=" + order.get("orderId").getAsString() + "&payType="
                    + call.str("payType") + "&price=" + call.integer("orderPrice", 0));
            return answer;
        });
        actions.put("comconCase/add", call -> {
            required(call, "caseName", "请填写病历名", "name", "请填写姓名", "sexName", "请选择性别", "age", "请填写年龄",
                    "city", "请选择城市", "weight", "请填写体重", "height", "请填写身高", "sbp", "请填写血压", "dbp", "请填写血压",
                    "postMedicalHistory", "请填写既往病史", "hospitalLevel", "请选择医院", "sysptionDescription", "请填写症状描述",
                    "concomitantSysptiomDescription", "请填写伴随症状描述", "usedDrugs", "请填写使用过药物",
                    "graceQuestion", "请填写会诊问题");
            JsonObject item = medicalCase(call, 1, "parentMedicalHistory", "hospitalLevel", "sysptionDescription",
                    "concomitantSysptiomDescription", "usedDrugs", "graceQuestion", "remark");
            item.addProperty("pastMedicalHistory", call.str("postMedicalHistory"));
            item.addProperty("inspectionDateUrl", call.str("inspectionDateUrl1"));
            return null;
        });
        actions.put("sportCase/add", call -> {
            required(call, "caseName", "请填写运动评估名", "name", "请填写姓名", "sexName", "请选择性别", "age", "请填写年龄",
                    "city", "请填写城市名称", "weight", "请填写体重", "height", "请填写身高", "sbp", "请填写血压", "dbp", "请填写血压",
                    "oxygen", "请填写摄氧量", "heartRate", "请填写无氧阀心率", "maxHeartRate", "请填写实测极限心率",
                    "lungTime", "请填写运动心肺检测时间", "caseQuestion", "请填写会诊问题");
            medicalCase(call, 2, "oxygen", "heartRate", "maxHeartRate", "lungTime", "cardiogram", "sportExercise",
                    "backStand", "caseQuestion").addProperty("state", 0);
            return null;
        });
        actions.put("comconCase/serachAllCase", call -> {
            String userId = call.need("userId", "请先登录");
            JsonArray list = new JsonArray();
            for (JsonObject item : call.store.list("medicalCases")) {
                if (userId.equals(item.get("userId").getAsString())) {
                    list.add(copy(item, "caseId", "caseName", "createTime", "name", "age", "sex", "type"));
                }
            }
            return list;
        });
        actions.put("comconCase/serachCase", call -> medicalCase(call).deepCopy());
        actions.put("comconCase/delCase", call -> {
            call.store.list("medicalCases").remove(medicalCase(call));
            return null;
        });
    }

    /** A consultation from saveSymptonWt (SymptomDescActivity, SportsSymptomActivity), state 0. */
    private static JsonObject newCase(Call call) {
        JsonObject user = user(call);
        JsonObject doctor = call.store.user(call.str("docId"));
        if (doctor == null || doctor.get("isDoctor").getAsInt() != 1) {
            throw new BackendServer.Fail("请选择会诊医生");
        }
        JsonObject health = call.store.find("healthRecords", "id", call.str("patientId"));
        if (health == null || !health.get("userId").equals(user.get("userId"))) {
            throw new BackendServer.Fail("请选择患者信息");
        }
        JsonObject symptom = symptom(call.store, call.str("symptomId"));
        String id = call.store.nextId();
        JsonObject item = copy(call, "caseDept", "hospitalGrade", "useDrugs", "illness", "symdescription", "remark",
                "oxygen", "heartRate", "maxHeartRate", "lungTime");
        item.addProperty("id", id);
        item.addProperty("caseId", id);
        item.addProperty("diseaseId", id);
        item.addProperty("caseName", symptom.get("sname").getAsString());
        String question = call.str("illness");
        item.addProperty("caseQuestion", question.isEmpty() ? call.str("remark") : question);
        item.addProperty("caseResult", "");
        item.addProperty("tjInDoc", "");
        item.addProperty("tjOutDoc", "");
        item.addProperty("createTime", Store.now());
        item.addProperty("state", 0);
        item.addProperty("type", symptom.get("recovery").getAsInt() == 1 ? 2 : 1);
        item.addProperty("firstDoc", 1);
        item.addProperty("userId", user.get("userId").getAsString());
        item.addProperty("writeDoc", doctor.get("userId").getAsString());
        item.addProperty("hzDoc", doctor.get("userId").getAsString());
        item.addProperty("docName", doctor.get("docName").getAsString());
        item.addProperty("healthId", health.get("id").getAsString());
        item.addProperty("symId", symptom.get("id").getAsString());
        item.addProperty("bssym", call.str("bsSymptom"));
        // The record as it was when the case was sent.
        item.add("health", health.deepCopy());
        item.add("answer", answers(call.str("wt"), symptom));
        JsonArray images = new JsonArray();
        String[] urls = call.str("pics").split(",");
        String[] names = call.str("picNames").split(",");
        for (int i = 0; i < urls.length; i++) {
            if (!urls[i].trim().isEmpty()) {
                JsonObject image = new JsonObject();
                image.addProperty("diseaseId", id);
                image.addProperty("type", i < names.length ? names[i] : "");
                image.addProperty("url", urls[i].trim());
                images.add(image);
            }
        }
        item.add("diseaseList", images);
        return item;
    }

    /** The answers sent as [{id, v}], one for each of the symptom's questions, among its options. */
    private static JsonArray answers(String wt, JsonObject symptom) {
        JsonArray sent;
        try {
            sent = JsonParser.parseString(wt).getAsJsonArray();
        } catch (RuntimeException e) {
            sent = new JsonArray();
        }
        JsonArray answers = new JsonArray();
        for (JsonElement item : symptom.getAsJsonArray("went")) {
            JsonObject question = item.getAsJsonObject();
            String answer = null;
            for (JsonElement element : sent) {
                JsonObject choice = element.getAsJsonObject();
                if (choice.get("id").getAsString().equals(question.get("id").getAsString())) {
                    answer = choice.get("v").getAsString();
                }
            }
            if (answer == null || !(";" + question.get("quesOptions").getAsString() + ";").contains(";" + answer + ";")) {
                throw new BackendServer.Fail("请选择症状问题");
            }
            JsonObject row = question.deepCopy();
            row.addProperty("symid", symptom.get("id").getAsString());
            row.addProperty("answer", answer);
            answers.add(row);
        }
        return answers;
    }

    /** A case as min/model/Consultation and doctor/model/DoctorHome.Group read it. */
    static JsonObject row(JsonObject item) {
        return copy(item, ROW_FIELDS);
    }

    /** symptom/symptonInterrogation: the case as doctor/model/Readillness reads it. */
    static JsonObject interrogation(Store store, JsonObject item) {
        JsonObject answer = new JsonObject();
        answer.add("answer", item.get("answer").deepCopy());
        JsonObject disease = copy(item, "healthId", "symId", "hospitalGrade", "useDrugs", "illness", "remark",
                "oxygen", "heartRate", "maxHeartRate", "lungTime");
        answer.add("disease", disease);
        answer.add("diseaseList", item.get("diseaseList").deepCopy());
        answer.add("health", item.get("health").deepCopy());
        JsonObject symptom = symptom(store, item.get("symId").getAsString());
        JsonObject about = copy(symptom, "sname", "recovery");
        about.addProperty("bansui", join(symptom.getAsJsonArray("bszz")));
        about.addProperty("bssym", item.get("bssym").getAsString());
        answer.add("symptom", about);
        return answer;
    }

    /** doctor/getCaseResult: the result as min/model/ConsultationResult reads it. */
    static JsonObject result(Store store, JsonObject item) {
        JsonObject answer = new JsonObject();
        JsonArray hzdoc = doctors(store, item.get("hzDoc").getAsString());
        for (JsonElement doctor : hzdoc) {
            JsonObject row = doctor.getAsJsonObject();
            row.addProperty("firstDoc", row.get("docId").equals(item.get("writeDoc")) ? 1 : 0);
        }
        answer.add("hzdoc", hzdoc);
        answer.add("tjdoc", doctors(store, item.get("tjInDoc").getAsString()));
        JsonObject result = new JsonObject();
        result.addProperty("caseRsult", item.get("caseResult").getAsString());
        result.addProperty("tjOutdoc", item.get("tjOutDoc").getAsString());
        result.addProperty("caseName", item.get("caseName").getAsString());
        answer.add("result", result);
        if (item.has("pingjia")) {
            answer.add("pingjia", item.get("pingjia").deepCopy());
        }
        return answer;
    }

    private static JsonArray doctors(Store store, String ids) {
        JsonArray list = new JsonArray();
        for (String id : ids.split(",")) {
            JsonObject user = store.user(id.trim());
            if (user != null) {
                JsonObject doctor = new JsonObject();
                doctor.addProperty("docId", id.trim());
                doctor.addProperty("docName", user.get("docName").getAsString());
                list.add(doctor);
            }
        }
        return list;
    }

    /** A case by the "id" sent, else refused. */
    static JsonObject consultation(Call call) {
        JsonObject item = call.store.find("cases", "id", call.str("id"));
        if (item == null) {
            throw new BackendServer.Fail("会诊不存在");
        }
        return item;
    }

    private static JsonObject record(Call call, String id) {
        JsonObject record = call.store.find("healthRecords", "id", id);
        if (record == null) {
            throw new BackendServer.Fail("档案不存在");
        }
        return record;
    }

    /** Stores a medical record of the type (1 common, 2 sports) with the shared fields and these. */
    private static JsonObject medicalCase(Call call, int type, String... fields) {
        JsonObject item = copy(call, fields);
        JsonObject shared = copy(call, "caseName", "name", "age", "city", "weight", "height", "sbp", "dbp");
        for (Map.Entry<String, JsonElement> entry : shared.entrySet()) {
            item.add(entry.getKey(), entry.getValue());
        }
        item.addProperty("caseId", call.store.nextId());
        item.addProperty("type", type);
        item.addProperty("userId", user(call).get("userId").getAsString());
        // Sent as sexName "1" male / "0" female; read as sex 1 male / 2 female.
        item.addProperty("sex", "1".equals(call.str("sexName")) ? 1 : 2);
        item.addProperty("createTime", Store.now());
        call.store.list("medicalCases").add(item);
        return item;
    }

    /** A medical record by the "caseId" and "type" sent, else refused. */
    private static JsonObject medicalCase(Call call) {
        for (JsonObject item : call.store.list("medicalCases")) {
            if (item.get("caseId").getAsString().equals(call.str("caseId"))
                    && item.get("type").getAsString().equals(call.str("type"))) {
                return item;
            }
        }
        throw new BackendServer.Fail("病历不存在");
    }

    private static JsonObject user(Call call) {
        JsonObject user = call.store.user(call.str("userId"));
        if (user == null) {
            throw new BackendServer.Fail("请先登录");
        }
        return user;
    }

    private static JsonArray symptoms(Store store) {
        return store.catalogue.getAsJsonObject("records").getAsJsonArray("symptoms");
    }

    private static JsonObject symptom(Store store, String id) {
        for (JsonElement item : symptoms(store)) {
            if (item.getAsJsonObject().get("id").getAsString().equals(id)) {
                return item.getAsJsonObject();
            }
        }
        throw new BackendServer.Fail("请选择症状");
    }

    /** Refuses with the message of the first empty key; pairs of key, message. */
    private static void required(Call call, String... pairs) {
        for (int i = 0; i < pairs.length; i += 2) {
            call.need(pairs[i], pairs[i + 1]);
        }
    }

    private static JsonObject copy(Call call, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            copy.addProperty(key, call.str(key));
        }
        return copy;
    }

    private static JsonObject copy(JsonObject from, String... keys) {
        JsonObject copy = new JsonObject();
        for (String key : keys) {
            if (from.has(key)) {
                copy.add(key, from.get(key).deepCopy());
            }
        }
        return copy;
    }

    private static boolean named(JsonArray items, String key, String value) {
        for (JsonElement item : items) {
            if (item.getAsJsonObject().get(key).getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }

    private static String join(JsonArray items) {
        List<String> names = new ArrayList<>();
        for (JsonElement item : items) {
            names.add(item.getAsString());
        }
        return String.join(",", names);
    }

    private static boolean isDate(String text) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
        format.setLenient(false);
        try {
            return !format.parse(text).after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
