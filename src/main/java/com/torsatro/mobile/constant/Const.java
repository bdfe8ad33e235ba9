/*
 * Holds app-wide constants: the preferences file name, the SD card folder name, request codes for
 * activity results, keys for third-party sharing, and addresses of web pages.
 */
package com.torsatro.mobile.constant;

public class Const {

    /**
     * sharedPreferences的文件名字
     */
    public static final String SHARED_PREFERENCES_NAME = "SJHZ";

    /**
     * sdcard上存储文件夹的名字
     */
    public static final String SDCARD_FOLDER_NAME = "SJHZ";

    /**
     * The codes are consecutive: 256 is 0x100, followed by 0x101 and 0x102, so the three results
     * stay distinct.
     */
    public static class RequestCode {
        /**
         * 从相册中选择图片的code
         */
        public static final int IMG_CHOOSE_ALBUM = 256;
        /**
         * 拍照的Code
         */
        public static final int IMG_TAKE_PHOTO = 0x101;
        /**
         * 查看大图的Code
         */
        public static final int IMG_CROP_IMG = 0x102;
    }

    public final static String WX_APPID = "YOUR_WX_APPID";

    public final static String QQ_APPID = "YOUR_QQ_APPID";

    public final static String SINA_WB_APPKEY = "YOUR_SINA_WB_APPKEY";

    public static final String USER_PROTOCOL = "http://www.health-consult.example/user_protocol.html";

    public static final String DOCTOR_PROTOCOL = "http://www.health-consult.example/doctor_protocol.html";

    public static final String ABOUT_URL = "http://www.health-consult.example/about.html";
}
