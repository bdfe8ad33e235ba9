/*
 * Splits a response into two message lists: the "caseMsg" array fills messageList, and the "xtMsg"
 * array fills noticeList. Both lists use the nested MessageNotice.Message type, not the top-level
 * Message class in the same package.
 */
package com.torsatro.mobile.main.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class MessageNotice {
    public List<Message> messageList = new ArrayList<>();
    public List<Message> noticeList = new ArrayList<>();

    public static MessageNotice parse(JSONObject jData) {
        // Final so both callbacks can append to its lists. A null input returns two empty lists.
        final MessageNotice messageNotice = new MessageNotice();
        if (jData != null) {
            Utils.JSonArray(jData.optJSONArray("caseMsg"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    messageNotice.messageList.add(Message.parse(jData));
                }
            });
            // Both arrays are parsed by the same Message.parse, so the two lists differ only in
            // which key they came from.
            Utils.JSonArray(jData.optJSONArray("xtMsg"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    messageNotice.noticeList.add(Message.parse(jData));
                }
            });
        }
        return messageNotice;
    }

    /**
     * Inside MessageNotice, the simple name Message refers to this nested class, which hides the
     * top-level Message with the same fields. Code outside must write MessageNotice.Message to get
     * this type.
     */
    public static class Message {
        public String action, context, createTime, id, userId;
        public int state;

        public static Message parse(JSONObject jData) {
            Message message = new Message();
            if (jData != null) {
                message.action = jData.optString("action");
                message.context = jData.optString("context");
                message.createTime = jData.optString("createTime");
                message.id = jData.optString("id");
                message.state = jData.optInt("state", 0);
                message.userId = jData.optString("userId");
            }
            return message;
        }
    }
}
