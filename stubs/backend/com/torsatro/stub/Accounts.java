package com.torsatro.stub;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.Random;
import java.util.UUID;

/** Accounts: base info, login, registration, passwords and profiles. */
final class Accounts {
    /** The string fields of a stored user (data.json "users"), "" until set. */
    private static final String[] FIELDS = {"phone", "passWord", "userName", "name", "docName", "imageUrl", "thirdId",
            "accomplished", "dclabel", "departmentId", "departmentName", "hospital", "titleId", "titleName", "location",
            "certificateUrl1", "medicalBackground", "academicResearch", "doctorWrote", "witness", "yjBackGround",
            "orderNumber", "tcNumber"};
    private static final Random RANDOM = new Random();

    private Accounts() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
        actions.put("baseInfo/info", call -> {
            return call.store.catalogue.getAsJsonObject("baseInfo").deepCopy();
        });
        actions.put("user/appLogin", call -> {
            String name = call.need("userName", "请输入手机号");
            JsonObject user = call.store.find("users", "phone", name);
            if (user == null) {
                user = call.store.user(name);
            }
            if (user == null || !call.str("passWord").equals(user.get("passWord").getAsString())) {
                throw new BackendServer.Fail("用户名或密码错误");
            }
            return login(user);
        });
        // No SMS can be sent here: the code is kept per phone and printed.
        actions.put("user/appSendSms", call -> {
            String mobile = call.need("mobile", "请输入手机号");
            if (!mobile.matches("1\\d{10}")) {
                throw new BackendServer.Fail("请输入正确手机号码");
            }
            JsonObject sms = call.store.find("smsCodes", "mobile", mobile);
            if (sms == null) {
                sms = new JsonObject();
                sms.addProperty("mobile", mobile);
                call.store.list("smsCodes").add(sms);
            }
            sms.addProperty("code", String.format("%06d", RANDOM.nextInt(1000000)));
            sms.addProperty("createTime", Store.now());
            System.out.println("SMS code for " + mobile + ": " + sms.get("code").getAsString());
            return null;
        });
        // Phone sign-up (Register: mobile, verCode...; a doctor with isDoctor 1) or, without a mobile,
        // a platform sign-up by thirdId (LoginActivity).
        actions.put("user/appRegUser", call -> {
            String mobile = call.str("mobile");
            if (mobile.isEmpty()) {
                String thirdId = call.need("thirdId", "请输入手机号");
                if (call.store.find("users", "thirdId", thirdId) != null) {
                    throw new BackendServer.Fail("该账号已注册");
                }
            } else {
                call.need("passWord", "请输入密码");
                if (call.store.find("users", "phone", mobile) != null) {
                    throw new BackendServer.Fail("该手机号已注册");
                }
                useCode(call, mobile);
            }
            JsonObject user = new JsonObject();
            user.addProperty("userId", call.store.nextId());
            for (String field : FIELDS) {
                user.addProperty(field, call.str(field));
            }
            user.addProperty("phone", mobile);
            if (user.get("name").getAsString().isEmpty()) {
                user.addProperty("name", call.str("docName"));
            }
            user.addProperty("isDoctor", call.integer("isDoctor", 0) == 1 ? 1 : 0);
            user.addProperty("isYj", call.integer("isYj", 0) == 1 ? 1 : 0);
            user.addProperty("fansNumber", "0");
            user.addProperty("createDate", Store.now());
            call.store.list("users").add(user);
            return login(user);
        });
        actions.put("user/thirdLogin", call -> {
            JsonObject user = call.store.find("users", "thirdId", call.need("third", "授权失败"));
            // {} tells the app that this platform account has not signed up yet.
            return user == null ? new JsonObject() : login(user);
        });
        actions.put("user/appFindPassWord", call -> {
            String mobile = call.need("mobile", "请输入手机号");
            String password = call.need("newPwd", "请输入新密码");
            JsonObject user = call.store.find("users", "phone", mobile);
            if (user == null) {
                throw new BackendServer.Fail("该手机号未注册");
            }
            useCode(call, mobile);
            user.addProperty("passWord", password);
            return null;
        });
        actions.put("user/bindPhone", call -> {
            String mobile = call.need("mobile", "请输入手机号");
            String password = call.need("newPwd", "请输入新密码");
            JsonObject user = user(call);
            JsonObject owner = call.store.find("users", "phone", mobile);
            if (owner != null && owner != user) {
                throw new BackendServer.Fail("该手机号已被绑定");
            }
            useCode(call, mobile);
            user.addProperty("phone", mobile);
            user.addProperty("passWord", password);
            return login(user);
        });
        // type 1: the nickname (userName); type 2: a doctor's specialty (accomplished).
        actions.put("user/appUpdateUserName", call -> {
            JsonObject user = user(call);
            String value = call.need("name", "请输入内容");
            user.addProperty("2".equals(call.str("type")) ? "accomplished" : "userName", value);
            return null;
        });
    }

    /** A new token for the user; answers the user's fields as UserModel.parse reads them. */
    static JsonObject login(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        return user.deepCopy();
    }

    /** For file/upload: an avatar (type "uhead") sent with a userId becomes that user's imageUrl. */
    static void uploaded(Call call, String url) {
        JsonObject user = call.store.user(call.str("userId"));
        if (user != null && "uhead".equals(call.str("type"))) {
            user.addProperty("imageUrl", url);
        }
    }

    /** The stored user named by the call's userId; refused when there is none. */
    private static JsonObject user(Call call) {
        JsonObject user = call.store.user(call.str("userId"));
        if (user == null) {
            throw new BackendServer.Fail("用户不存在，请重新登录");
        }
        return user;
    }

    /** Checks the SMS code sent to the phone (call's verCode) and uses it up. */
    private static void useCode(Call call, String mobile) {
        String code = call.need("verCode", "请输入手机验证码");
        JsonObject sms = call.store.find("smsCodes", "mobile", mobile);
        if (sms == null || !sms.get("code").getAsString().equals(code)) {
            throw new BackendServer.Fail("验证码错误");
        }
        call.store.list("smsCodes").remove(sms);
    }
}
