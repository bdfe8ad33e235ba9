/*
 * Parses one comment and, recursively, its replies found under the "son" key. Each reply becomes
 * its own Comment in sonList, so the nesting depth of the result follows the nesting in the JSON.
 */
package com.torsatro.mobile.main.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class Comment {
    public String nid, cid;
    public String content, createTime, deptCid, name, uid, userImageUrl;
    public List<Comment> sonList = new ArrayList<>();

    public static Comment parse(JSONObject jData) {
        // Final so the callback can append to its sonList.
        final Comment comment = new Comment();
        if (jData != null) {
            comment.cid = jData.optString("cid");
            comment.content = jData.optString("content");
            comment.createTime = jData.optString("createTime");
            comment.deptCid = jData.optString("deptCid");
            comment.name = jData.optString("name");
            comment.nid = jData.optString("nid");
            comment.uid = jData.optString("uid");
            comment.userImageUrl = jData.optString("userImageUrl");
            // Recursion: each reply object goes through this same parse, which in turn reads that
            // reply's own "son" array. A null input skips everything and returns a Comment with
            // null strings and an empty sonList.
            Utils.JSonArray(jData.optJSONArray("son"), new JsonInterface() {
                @Override
                public void parse(JSONObject jData, int index) {
                    comment.sonList.add(Comment.parse(jData));
                }
            });
        }
        return comment;
    }
}
