/*
 * Parses a payload of top-level values kept as strings plus a list of case groups.
 * DoctorHome.parse reads the scalars, then passes the groupList array to Utils.JSonArray. Each
 * element that helper hands back goes to Group.parse, and the result is appended to groupList in
 * callback order. Both classes are Serializable, so the nested groups travel with their parent.
 */
package com.torsatro.mobile.doctor.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class DoctorHome implements Serializable {

    public String isLook;
    public String newsNum;
    /**
     * Initialised to an empty list, so it is never null after construction, including when parse
     * receives null jData. parse only appends to it.
     */
    public List<Group> groupList = new ArrayList<>();
    public String allgroup;
    public String waitgroup;
    public String dogroup;

    /**
     * The local is final because the anonymous JsonInterface callback captures it to append each
     * parsed Group.
     */
    public static DoctorHome parse(final JSONObject jData) {
        final DoctorHome doctorHome = new DoctorHome();
        if (jData != null) {
            doctorHome.isLook = jData.optString("isLook");
            doctorHome.newsNum = jData.optString("newsNum");
            doctorHome.allgroup = jData.optString("allgroup");
            doctorHome.waitgroup = jData.optString("waitgroup");
            doctorHome.dogroup = jData.optString("dogroup");
            // The callback's jData parameter shadows the outer one and holds a single array
            // element, which Group.parse turns into one list entry.
            Utils.JSonArray(jData.optJSONArray("groupList"), new JsonInterface() {
                @Override
                public void parse(final JSONObject jData, final int index) {
                    doctorHome.groupList.add(Group.parse(jData));
                }
            });
        }
        return doctorHome;
    }

    /**
     * One case group row. Its parse mirrors the outer one: it returns an empty Group for null
     * input, optString gives empty strings for absent keys, and optInt gives 0 for firstDoc, state
     * and type.
     */
    public static class Group implements Serializable {
        public String caseDept;
        public String caseId;//组id
        public String caseName;
        public String caseQuestion;
        public String caseResult;
        public String createTime;
        public String diseaseId;
        public String docName;//签收医生姓名
        public int firstDoc;        //第一个签收
        public String id;
        public String maxHeartRate;
        public String heartRate;
        public int state; //组状态 0签收 1 完成
        public int type;
        public String userId;
        public String writeDoc;//填写医生姓名
        public String healthId;
        public String symId;
        public String lungTime;


        public static Group parse(JSONObject jData) {
            Group group = new Group();

            if (jData != null) {
                group.caseDept = jData.optString("caseDept");
                group.caseId = jData.optString("caseId");
                group.caseName = jData.optString("caseName");
                group.caseQuestion = jData.optString("caseQuestion");
                group.caseResult = jData.optString("caseResult");
                group.createTime = jData.optString("createTime");
                group.docName = jData.optString("docName");
                group.firstDoc = jData.optInt("firstDoc");
                group.id = jData.optString("id");
                group.state = jData.optInt("state");
                group.type = jData.optInt("type");
                group.userId = jData.optString("userId");
                group.writeDoc = jData.optString("writeDoc");
                group.healthId = jData.optString("healthId");
                group.symId = jData.optString("symId");
                group.diseaseId = jData.optString("diseaseId");
                group.heartRate = jData.optString("heartRate");
                group.maxHeartRate = jData.optString("maxHeartRate");
                group.lungTime = jData.optString("lungTime");
            }

            return group;
        }
    }
}
