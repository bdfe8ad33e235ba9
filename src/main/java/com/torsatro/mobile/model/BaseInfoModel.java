/*
 * Builds base dictionary data from one JSON object: seven arrays of code entries, each parsed into
 * its own list. The nested types all share the same six String fields and an identical parse; they
 * differ only in which JSON key feeds them and which list they fill. The outer parse reads the
 * arrays in a fixed sequence, skips absent arrays and non-object elements, and keeps each list in
 * payload order. Callers can therefore index a list directly or search it by code or name.
 */
package com.torsatro.mobile.model;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseInfoModel {
    public List<KnowledgeType> knowledgeTypeList; // 知识分类
    public List<TitleType> titleTypeList; // 医生职称
    public List<RegionType> regionTypeList; // 地区
    public List<DoctorType> doctorTypeList; // 医生科室
    public List<DepartmentType> departmentTypeList;//医院科室
    public List<LevelType> levelTypeList;//医院级别
    public List<MedicalType> medicalTypeList;//工作单位


    /**
     * All seven lists are created up front, so they are non-null even when parse gets null or a
     * key is absent, and callers can iterate without null checks.
     */
    public BaseInfoModel() {
        knowledgeTypeList = new ArrayList<>();
        titleTypeList = new ArrayList<>();
        regionTypeList = new ArrayList<>();
        doctorTypeList = new ArrayList<>();
        departmentTypeList = new ArrayList<>();
        levelTypeList = new ArrayList<>();
        medicalTypeList= new ArrayList<>();
    }

    /**
     * Entry type for the knType array. Its parse, like those of the six sibling classes, has no
     * null check and relies on the caller passing a non-null element. Each missing key becomes an
     * empty string.
     */
    public static class KnowledgeType {
        public String baseId;
        public String code;
        public String createDate;
        public String name;
        public String remark;
        public String type;

        /**
         * Copies six keys into fields. Example: {"code":"01","name":"x"} gives code "01" and name
         * "x", with empty strings for baseId, createDate, remark and type.
         */
        public static KnowledgeType parse(JSONObject jsonObject) {
            KnowledgeType model = new KnowledgeType();
            model.baseId = jsonObject.optString("baseId");
            model.code = jsonObject.optString("code");
            model.createDate = jsonObject.optString("createDate");
            model.name = jsonObject.optString("name");
            model.remark = jsonObject.optString("remark");
            model.type = jsonObject.optString("type");
            return model;
        }
    }

    /**
     * Entry type for the title array, filling titleTypeList.
     */
    public static class TitleType {
        public String baseId;
        public String code;
        public String createDate;
        public String name;
        public String remark;
        public String type;

        public static TitleType parse(JSONObject jsonObject) {
            TitleType model = new TitleType();
            model.baseId = jsonObject.optString("baseId");
            model.code = jsonObject.optString("code");
            model.createDate = jsonObject.optString("createDate");
            model.name = jsonObject.optString("name");
            model.remark = jsonObject.optString("remark");
            model.type = jsonObject.optString("type");
            return model;
        }
    }

    /**
     * Entry type for the region array, filling regionTypeList.
     */
    public static class RegionType {
        public String baseId;
        public String code;
        public String createDate;
        public String name;
        public String remark;
        public String type;

        public static RegionType parse(JSONObject jsonObject) {
            RegionType model = new RegionType();
            model.baseId = jsonObject.optString("baseId");
            model.code = jsonObject.optString("code");
            model.createDate = jsonObject.optString("createDate");
            model.name = jsonObject.optString("name");
            model.remark = jsonObject.optString("remark");
            model.type = jsonObject.optString("type");
            return model;
        }
    }

    /**
     * Entry type for the dcLable array, filling doctorTypeList.
     */
    public static class DoctorType {
        public String baseId;
        public String code;
        public String createDate;
        public String name;
        public String remark;
        public String type;

        public static DoctorType parse(JSONObject jsonObject) {
            DoctorType model = new DoctorType();
            model.baseId = jsonObject.optString("baseId");
            model.code = jsonObject.optString("code");
            model.createDate = jsonObject.optString("createDate");
            model.name = jsonObject.optString("name");
            model.remark = jsonObject.optString("remark");
            model.type = jsonObject.optString("type");
            return model;
        }
    }

    /**
     * Entry type for the department array, filling departmentTypeList.
     */
    public static class DepartmentType {
        public String baseId;
        public String code;
        public String createDate;
        public String name;
        public String remark;
        public String type;
        public static DepartmentType parse(JSONObject jsonObject) {
            DepartmentType model = new DepartmentType();
            model.baseId = jsonObject.optString("baseId");
            model.code = jsonObject.optString("code");
            model.createDate = jsonObject.optString("createDate");
            model.name = jsonObject.optString("name");
            model.remark = jsonObject.optString("remark");
            model.type = jsonObject.optString("type");
            return model;
        }
    }

    /**
     * Entry type for the hsLevel array, filling levelTypeList.
     */
    public static class LevelType {
        public String baseId;
        public String code;
        public String createDate;
        public String name;
        public String remark;
        public String type;
        public static LevelType parse(JSONObject jsonObject) {
            LevelType model = new LevelType();
            model.baseId = jsonObject.optString("baseId");
            model.code = jsonObject.optString("code");
            model.createDate = jsonObject.optString("createDate");
            model.name = jsonObject.optString("name");
            model.remark = jsonObject.optString("remark");
            model.type = jsonObject.optString("type");
            return model;
        }
    }


    /**
     * Entry type for the tc array, filling medicalTypeList.
     */
    public static class MedicalType {
        public String baseId;
        public String code;
        public String createDate;
        public String name;
        public String remark;
        public String type;
        public static MedicalType parse(JSONObject jsonObject) {
            MedicalType model = new MedicalType();
            model.baseId = jsonObject.optString("baseId");
            model.code = jsonObject.optString("code");
            model.createDate = jsonObject.optString("createDate");
            model.name = jsonObject.optString("name");
            model.remark = jsonObject.optString("remark");
            model.type = jsonObject.optString("type");
            return model;
        }
    }

    /**
     * Each of the seven blocks below follows one pattern. optJSONArray returns null when the key
     * is missing or holds a non-array value, and that list is then left empty. A null jsonObject
     * returns the model with all seven lists empty.
     */
    public static BaseInfoModel parse(JSONObject jsonObject) {
        BaseInfoModel model = new BaseInfoModel();
        if (jsonObject != null) {
            JSONArray knType = jsonObject.optJSONArray("knType");
            // Example: a knType array [{"code":"a"}, 5, null, {"code":"b"}] yields two
            // KnowledgeType entries, a then b. optJSONObject returns null for the number and for
            // the null element, and both are skipped.
            if (knType != null && knType.length() > 0) {
                for (int i = 0; i < knType.length(); i++) {
                    JSONObject knObject = knType.optJSONObject(i);
                    // This check keeps null away from the nested parse, which has no null guard of
                    // its own.
                    if (knObject != null) {
                        KnowledgeType knowledgeType = KnowledgeType.parse(knObject);
                        model.knowledgeTypeList.add(knowledgeType);
                    }
                }
            }

            // The arrays are read independently, so a missing or malformed title array does not
            // affect the lists parsed before or after it.
            JSONArray title = jsonObject.optJSONArray("title");
            if (title != null && title.length() > 0) {
                for (int i = 0; i < title.length(); i++) {
                    JSONObject titleObject = title.optJSONObject(i);
                    if (titleObject != null) {
                        TitleType titleType = TitleType.parse(titleObject);
                        model.titleTypeList.add(titleType);
                    }
                }
            }

            JSONArray region = jsonObject.optJSONArray("region");
            if (region != null && region.length() > 0) {
                for (int i = 0; i < region.length(); i++) {
                    JSONObject regionObject = region.optJSONObject(i);
                    if (regionObject != null) {
                        RegionType regionType = RegionType.parse(regionObject);
                        model.regionTypeList.add(regionType);
                    }
                }
            }

            // The key is spelled dcLable here. It feeds doctorTypeList, the doctor department
            // list.
            JSONArray dcLable = jsonObject.optJSONArray("dcLable");
            if (dcLable != null && dcLable.length() > 0) {
                for (int i = 0; i < dcLable.length(); i++) {
                    JSONObject dcLableObject = dcLable.optJSONObject(i);
                    if (dcLableObject != null) {
                        DoctorType doctorType = DoctorType.parse(dcLableObject);
                        model.doctorTypeList.add(doctorType);
                    }
                }
            }
            // department fills departmentTypeList, the hospital department list, which is separate
            // from the dcLable doctor list above.
            JSONArray department = jsonObject.optJSONArray("department");
            if (department != null && department.length() > 0) {
                for (int i = 0; i < department.length(); i++) {
                    JSONObject departmentObject = department.optJSONObject(i);
                    if (departmentObject != null) {
                        DepartmentType departmentType = DepartmentType.parse(departmentObject);
                        model.departmentTypeList.add(departmentType);
                    }
                }
            }
            // hsLevel fills levelTypeList. Entries are only appended to the fresh model created in
            // this call, so parsing again builds a new model rather than adding to an old one.
            JSONArray hsLevel = jsonObject.optJSONArray("hsLevel");
            if (hsLevel != null && hsLevel.length() > 0) {
                for (int i = 0; i < hsLevel.length(); i++) {
                    JSONObject hsLevelObject = hsLevel.optJSONObject(i);
                    if (hsLevelObject != null) {
                        LevelType levelType = LevelType.parse(hsLevelObject);
                        model.levelTypeList.add(levelType);
                    }
                }
            }
            // The tc array fills medicalTypeList, the last of the seven lists.
            JSONArray tc = jsonObject.optJSONArray("tc");
            if (tc != null && tc.length() > 0) {
                for (int i = 0; i < tc.length(); i++) {
                    JSONObject tcObject = tc.optJSONObject(i);
                    if (tcObject != null) {
                        MedicalType medicalType = MedicalType.parse(tcObject);
                        model.medicalTypeList.add(medicalType);
                    }
                }
            }
        }
        // The result is always the new instance created above, never null.
        return model;
    }
}
