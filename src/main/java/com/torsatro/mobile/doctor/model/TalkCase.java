/*
 * Holds the six string fields of one TalkCase entry, read from a JSON object by parse.
 */
package com.torsatro.mobile.doctor.model;

import org.json.JSONObject;

public class TalkCase {
    public String context;
    public String createTime;
    public String docName;
    public String id;
    public String imgUrl;
    public String userId;

    public TalkCase() {

    }

    /**
     * Tolerates null input by returning an instance whose fields stay null; otherwise absent keys
     * become empty strings.
     */
    public static TalkCase parse(final JSONObject jData) {
        TalkCase talkCase = new TalkCase();
        if (jData != null) {
            talkCase.context = jData.optString("context");
            talkCase.createTime = jData.optString("createTime");
            talkCase.docName = jData.optString("docName");
            talkCase.id = jData.optString("id");
            talkCase.imgUrl = jData.optString("imgUrl");
            talkCase.userId = jData.optString("userId");
        }
        return talkCase;
    }
}
