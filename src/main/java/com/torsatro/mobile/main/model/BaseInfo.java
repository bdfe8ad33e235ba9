/*
 * Parses a server response into eight lists of reference records, each filled from one JSON array
 * inside the response's "retData" object. parse creates an empty BaseInfo and hands each array to
 * Utils.JSonArray together with an anonymous JsonInterface callback. Each callback turns the
 * object it receives into a record with that record type's own static parse and appends it to the
 * matching list. Every nested record type reads the same four string keys: "baseId", "code",
 * "name" and "remark". Relation also reads "type", and two of the types carry a selection flag
 * that parse never sets.
 */
package com.torsatro.mobile.main.model;

import com.torsatro.mobile.interfaces.JsonInterface;
import com.torsatro.mobile.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class BaseInfo {
    /**
     * Each list starts as an empty ArrayList and is only appended to by parse. A null input, or
     * one without a "retData" object, therefore yields a BaseInfo whose eight lists are all empty.
     * The lists are public and mutable, so callers can change them after parsing.
     */
    public List<KnowledgeType> knowledgeTypeList = new ArrayList<>();
    public List<Title> titleList = new ArrayList<>();
    public List<Region> regionList = new ArrayList<>();
    public List<DoctorLable> doctorLableList = new ArrayList<>();
    public List<Department> departmentList = new ArrayList<>();
    public List<Level> levelList = new ArrayList<>();
    public List<MedicalRecord> medicalRecordList = new ArrayList<>();
    public List<Relation> relationList = new ArrayList<>();

    /**
     * Never returns null. The eight arrays are processed in a fixed order (knType, title, region,
     * dcLable, department, hsLevel, tc, relation), and each one only touches its own list, so the
     * order does not change the result.
     */
    public static BaseInfo parse(JSONObject jData) {
        // Declared final so the anonymous callbacks below can capture it and append to its lists.
        final BaseInfo baseInfo = new BaseInfo();
        if (jData != null) {
            // The records live one level down, under "retData", not at the top of the response.
            // optJSONArray returns null when a key is missing or is not an array, and that null is
            // passed straight to Utils.JSonArray.
            JSONObject retData = jData.optJSONObject("retData");
            if (retData != null) {
                Utils.JSonArray(retData.optJSONArray("knType"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        baseInfo.knowledgeTypeList.add(KnowledgeType.parse(jData));
                    }
                });
                Utils.JSonArray(retData.optJSONArray("title"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        baseInfo.titleList.add(Title.parse(jData));
                    }
                });
                Utils.JSonArray(retData.optJSONArray("region"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        baseInfo.regionList.add(Region.parse(jData));
                    }
                });
                // The array key "dcLable" fills doctorLableList, and the key spelling differs from
                // the field name.
                Utils.JSonArray(retData.optJSONArray("dcLable"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        baseInfo.doctorLableList.add(DoctorLable.parse(jData));
                    }
                });
                Utils.JSonArray(retData.optJSONArray("department"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        baseInfo.departmentList.add(Department.parse(jData));
                    }
                });
                // The key "hsLevel" fills levelList.
                Utils.JSonArray(retData.optJSONArray("hsLevel"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        baseInfo.levelList.add(Level.parse(jData));
                    }
                });
                // The key "tc" fills medicalRecordList.
                Utils.JSonArray(retData.optJSONArray("tc"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        baseInfo.medicalRecordList.add(MedicalRecord.parse(jData));
                    }
                });
                Utils.JSonArray(retData.optJSONArray("relation"), new JsonInterface() {
                    @Override
                    public void parse(JSONObject jData, int index) {
                        baseInfo.relationList.add(Relation.parse(jData));
                    }
                });
            }
        }
        return baseInfo;
    }

    /**
     * 知识类型
     */
    public static class KnowledgeType {
        public String baseId, code, name, remark;

        /**
         * Always returns an object. For a null input all four fields stay null. For an object that
         * lacks a key, optString yields "" for it. For example, {"code":"1","name":"A"} gives code
         * "1", name "A", and baseId and remark both "".
         */
        public static KnowledgeType parse(JSONObject jData) {
            KnowledgeType knowledgeType = new KnowledgeType();
            if (jData != null) {
                knowledgeType.baseId = jData.optString("baseId");
                knowledgeType.code = jData.optString("code");
                knowledgeType.name = jData.optString("name");
                knowledgeType.remark = jData.optString("remark");
            }
            return knowledgeType;
        }
    }

    /**
     * 职位
     */
    public static class Title {
        public String baseId, code, name, remark;

        public static Title parse(JSONObject jData) {
            Title title = new Title();
            if (jData != null) {
                title.baseId = jData.optString("baseId");
                title.code = jData.optString("code");
                title.name = jData.optString("name");
                title.remark = jData.optString("remark");
            }
            return title;
        }
    }

    /**
     * 区域
     */
    public static class Region {
        public String baseId, code, name, remark;

        public static Region parse(JSONObject jData) {
            Region region = new Region();
            if (jData != null) {
                region.baseId = jData.optString("baseId");
                region.code = jData.optString("code");
                region.name = jData.optString("name");
                region.remark = jData.optString("remark");
            }
            return region;
        }
    }

    /**
     * 医生标签
     */
    public static class DoctorLable {
        public String baseId,code, name, remark;
        /**
         * Not read from JSON, so it is false after parse. Only code outside parse can change it.
         */
        public boolean isSelect;

        public static DoctorLable parse(JSONObject jData) {
            DoctorLable doctorLable = new DoctorLable();
            if (jData != null) {
                doctorLable.baseId = jData.optString("baseId");
                doctorLable.code = jData.optString("code");
                doctorLable.name = jData.optString("name");
                doctorLable.remark = jData.optString("remark");
            }
            return doctorLable;
        }
    }

    /**
     * 科室
     */
    public static class Department {
        public String baseId, code, name, remark;
        /**
         * Like DoctorLable.isSelect, this flag is never set by parse and starts out false.
         */
        public boolean isSelect;

        public Department() {
        }

        /**
         * Builds a Department directly from values rather than from JSON. isSelect still starts
         * false.
         */
        public Department(String baseId, String code, String name, String remark) {
            this.baseId = baseId;
            this.code = code;
            this.name = name;
            this.remark = remark;
        }

        public static Department parse(JSONObject jData) {
            Department department = new Department();
            if (jData != null) {
                department.baseId = jData.optString("baseId");
                department.code = jData.optString("code");
                department.name = jData.optString("name");
                department.remark = jData.optString("remark");
            }
            return department;
        }
    }

    /**
     * 医院等级
     */
    public static class Level {
        public String baseId, code, name, remark;

        public static Level parse(JSONObject jData) {
            Level level = new Level();
            if (jData != null) {
                level.baseId = jData.optString("baseId");
                level.code = jData.optString("code");
                level.name = jData.optString("name");
                level.remark = jData.optString("remark");
            }
            return level;
        }
    }

    /**
     * 病历
     */
    public static class MedicalRecord {
        public String baseId, code, name, remark;

        public static MedicalRecord parse(JSONObject jData) {
            MedicalRecord medicalRecord = new MedicalRecord();
            if (jData != null) {
                medicalRecord.baseId = jData.optString("baseId");
                medicalRecord.code = jData.optString("code");
                medicalRecord.name = jData.optString("name");
                medicalRecord.remark = jData.optString("remark");
            }
            return medicalRecord;
        }
    }

    public static class Relation {
        /**
         * The same four keys as the other records, plus "type", which is read the same way and
         * becomes "" when absent.
         */
        public String baseId, code, name, remark, type;

        public static Relation parse(JSONObject jData) {
            Relation relation = new Relation();
            if (jData != null) {
                relation.baseId = jData.optString("baseId");
                relation.code = jData.optString("code");
                relation.name = jData.optString("name");
                relation.remark = jData.optString("remark");
                relation.type = jData.optString("type");
            }
            return relation;
        }
    }
}
