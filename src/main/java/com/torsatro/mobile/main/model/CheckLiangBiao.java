/*
 * Holds an id string and the list of answer entries to be submitted for it. Objects are built only
 * through constructors, since the class has no JSON parsing.
 */
package com.torsatro.mobile.main.model;

import java.util.ArrayList;
import java.util.List;

public class CheckLiangBiao {

    public String qid;
    public List<CheckAnswer> answer = new ArrayList<>();

    public  CheckLiangBiao(String qid, List<CheckAnswer> answer){
        this.qid = qid;
        // Replaces the default empty list with the caller's list itself, so a null argument leaves
        // answer null.
        this.answer = answer;
    }

    public static class CheckAnswer {
        public String id, v, s;
        public int n;

        public CheckAnswer(String id, int n, String s, String v){
            this.id = id;
            this.n = n;
            this.s = s;
            this.v = v;
        }
    }
}
