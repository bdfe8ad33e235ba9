package com.torsatro.stub;

import com.google.gson.JsonObject;

import java.util.Map;
import java.util.UUID;

/** Accounts: base info, login, registration, passwords and profiles. */
final class Accounts {
    private Accounts() {
    }

    static void register(Map<String, BackendServer.Action> actions) {
        actions.put("baseInfo/info", new BackendServer.Action() {
            @Override
            public Object handle(Call call) {
                return call.store.catalogue.getAsJsonObject("baseInfo").deepCopy();
            }
        });
        actions.put("user/appLogin", new BackendServer.Action() {
            @Override
            public Object handle(Call call) {
                String name = call.need("userName", "请输入手机号");
                JsonObject user = call.store.find("users", "phone", name);
                if (user == null) {
                    user = call.store.user(name);
                }
                if (user == null || !call.str("passWord").equals(user.get("passWord").getAsString())) {
                    throw new BackendServer.Fail("用户名或密码错误");
                }
                return login(user);
            }
        });
    }

    /** A new token for the user; answers the user's fields as UserModel.parse reads them. */
    static JsonObject login(JsonObject user) {
        user.addProperty("token", UUID.randomUUID().toString());
        return user.deepCopy();
    }
}
