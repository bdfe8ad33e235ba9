/*
 * Holds one doctor entry parsed from JSON. parse returns an instance with null Strings and state 0
 * when given null, and empty strings for keys that are absent.
 */
package com.torsatro.mobile.min.model;

import org.json.JSONObject;

public class MyDoctor {
        public String accomplished; // 从业年限
        public String departmentName; // 科室
        public String hospital; // 医院
        public String imageUrl; // 头像
        /**
         * Starts at 0, and parse overwrites it with the same fallback. The flag is set only when
         * the payload carries a value such as 1 or "1", which optInt converts to the int 1.
         */
        public int state=0; // 是否是线下就诊医生（1-是）
        public String titleName; // 职称
        public String userId; // ID
        public String userName; // 姓名

        public static MyDoctor parse(JSONObject jData) {
                MyDoctor model = new MyDoctor();
                if (jData != null) {
                        model.accomplished = jData.optString("accomplished");
                        model.departmentName = jData.optString("departmentName");
                        model.hospital = jData.optString("hospital");
                        model.imageUrl = jData.optString("imageUrl");
                        model.state = jData.optInt("state",0);
                        model.titleName = jData.optString("titleName");
                        model.userId = jData.optString("userId");
                        model.userName = jData.optString("userName");
                }
                return model;
        }
}
