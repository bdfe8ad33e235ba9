/*
 * Maps one message JSON object onto five string fields and an int state.
 */
package com.torsatro.mobile.main.model;

import org.json.JSONObject;

public class Message {
    public String action, context, createTime, id, userId;
    public int state;

    public static Message parse(JSONObject jData) {
        Message message = new Message();
        if (jData != null) {
            message.action = jData.optString("action");
            message.context = jData.optString("context");
            message.createTime = jData.optString("createTime");
            message.id = jData.optString("id");
            // A missing or non-numeric "state" gives 0, and the string fields become "" when their
            // keys are absent.
            message.state = jData.optInt("state", 0);
            message.userId = jData.optString("userId");
        }
        return message;
    }
}
