/*
 * Keeps the logged-in user's session and profile in one process-wide singleton. Most values are
 * stored through PreferManager under the string keys below, so they survive restarts. The getters
 * for user id, phone and password keep the stored value in a field and read preferences again only
 * while that field is empty. The other stored getters read PreferManager on every call. Calling
 * setLogin(false) runs cleanData, which blanks the user's identity and profile. Version code and
 * name are read once when the singleton is built, while baseInfo, userModel and the download flag
 * live only in memory.
 */
package com.torsatro.mobile.common;

import android.content.Context;
import android.text.TextUtils;

import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.utils.Utils;

public class Global {

    /**
     * Preference key for the login flag; isLogin() falls back to false if the key was never
     * written.
     */
    private static final String IS_LOGIN = "isLogin";

    private static final String IS_DOCTOR = "isDoctor";

    private static final String USER_ID = "userid";

    private static final String TOKEN = "token";

    private static final String USER_PHONE = "userPhone";

    private static final String USER_PASSWORD = "userPassword";

    private static final String REAL_NAME = "realName";

    private static final String TOUXIANG = "touXiang";

    private static final String DOCTORNAME = "doctorName";

    /**
     * 医生首页 新回复条数
     */
    private static final String NEWS_NUM = "Doctor_NewsNum";

    /**
     * 医生首页 本组排行
     */
    private static final String GROUP_NO = "Doctor_Group";

    /**
     * 为空时从sharedPreferences中读取
     */
    private String userId;

    /**
     * 为空时从sharedPreferences中读取
     */
    private String phone;

    /**
     * 为空时从sharedPreferences中读取
     */
    private String password;

    private String imageUrl;

    private String userName;

    /**
     * 图片的地址
     */
    private String photoPath;

    /**
     * Created lazily by getInstance; LOCK is held only while it is being created.
     */
    private static Global instance = null;

    private static final Object LOCK = new Object();

    private Boolean isLogin;

    private Boolean isDoctor;

    private int versionCode;

    private String versionName;

    private boolean downloading;

    public BaseInfo getBaseInfo() {
        return baseInfo;
    }

    public void setBaseInfo(BaseInfo baseInfo) {
        this.baseInfo = baseInfo;
    }

    private BaseInfo baseInfo;

    private UserModel userModel;

    /**
     * Reads the version code and name once, so versionCode() and versionName() return these cached
     * values for the life of the process.
     */
    private Global(Context jzContext) {
        versionCode = Utils.getVersionCode(jzContext);
        versionName = Utils.getVersionName(jzContext);
    }

    /**
     * Double-checked creation: the outer null test avoids taking the lock after the first call,
     * and the inner test stops two racing threads from both constructing. Only the first caller's
     * application context is used; contexts passed on later calls are ignored.
     */
    public static Global getInstance(Context mContext) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new Global(mContext.getApplicationContext());
                }
            }
        }
        return instance;
    }

    /**
     * Reads the persisted flag from preferences, so the result reflects what setLogin last stored.
     */
    public boolean isLogin() {
        return PreferManager.getBoolean(IS_LOGIN, false);
    }

    /**
     * A logout also wipes the stored profile through cleanData, while a login leaves existing
     * profile values as they are.
     */
    public void setLogin(boolean isLogin) {
        this.isLogin = isLogin;
        PreferManager.setBoolean(IS_LOGIN, isLogin);
        if (!isLogin) {
            cleanData();
        }
    }

    public boolean isDoctor() {
        return PreferManager.getBoolean(IS_DOCTOR, false);
    }

    public void setDoctor(boolean isDoctor) {
        PreferManager.setBoolean(IS_DOCTOR, isDoctor);
    }

    /**
     * Because the cache is used only when it is non-empty, an empty value forces a preference
     * read. After cleanData sets "" in both places, that read also returns "".
     */
    public String userId() {
        if (TextUtils.isEmpty(userId)) {
            userId = PreferManager.getString(USER_ID, "");
        }
        return userId;
    }

    public String token() {
        return PreferManager.getString(TOKEN, "");
    }

    public void setToken(String token) {
        PreferManager.setString(TOKEN, token);
    }

    /**
     * Writes both the cache and preferences, so userId() returns the new value without reading
     * preferences again.
     */
    public void setUserId(String userId) {
        this.userId = userId;
        PreferManager.setString(USER_ID, userId);
    }

    public String phone() {
        if (TextUtils.isEmpty(phone)) {
            phone = PreferManager.getString(USER_PHONE, "");
        }
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
        PreferManager.setString(USER_PHONE, phone);
    }


    public String password() {
        if (TextUtils.isEmpty(password)) {
            password = PreferManager.getString(USER_PASSWORD, "");
        }
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
        PreferManager.setString(USER_PASSWORD, password);
    }

    public String getUserName() {
        return PreferManager.getString(REAL_NAME, "");
    }

    public void setUserName(String realName) {
        PreferManager.setString(REAL_NAME, realName);
    }

    public String getDoctorName() {
        return PreferManager.getString(Global.DOCTORNAME, "");
    }

    public void setDoctorName(String doctorName) {
        PreferManager.setString(Global.DOCTORNAME, doctorName);
    }


    public String getImageUrl() {
        return PreferManager.getString(TOUXIANG, "");
    }

    public void setImageUrl(String touXiang) {
        PreferManager.setString(TOUXIANG, touXiang);
    }

    public String getDoctorNewsNum() {
        return PreferManager.getString(Global.NEWS_NUM, "");
    }

    public void setDoctorNewsNum(String newsNum) {
        PreferManager.setString(Global.NEWS_NUM, newsNum);
    }

    public String getDoctorGroup() {
        return PreferManager.getString(Global.GROUP_NO, "");
    }

    public void setDoctorGroup(String group) {
        PreferManager.setString(Global.GROUP_NO, group);
    }

    public int versionCode() {
        return versionCode;
    }

    public String versionName() {
        return versionName;
    }

    /**
     * In-memory only, so it starts as false in each new process.
     */
    public boolean isDownloading() {
        return downloading;
    }

    public void setDownloading(boolean downloading) {
        this.downloading = downloading;
    }

    /**
     * Blanks the user id, token, avatar, name, phone and password, and resets the doctor flag to
     * false. It sets the two doctor counters to "0" rather than empty. The doctor name key and the
     * login flag are not touched here; setLogin stores the flag before calling this.
     */
    public void cleanData() {
        setUserId("");
        setToken("");
        setImageUrl("");
        setUserName("");
        setPhone("");
        setPassword("");
        setDoctor(false);
        setDoctorGroup("0");
        setDoctorNewsNum("0");
    }

    /**
     * Held in memory only; it is null until set and is not cleared by cleanData.
     */
    public UserModel getUserModel() {
        return userModel;
    }

    public void setUserModel(UserModel userModel) {
        this.userModel = userModel;
    }

}
