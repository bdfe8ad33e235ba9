/*
 * Lists the server API endpoints. Apart from BASE_URL and ARTICLE_DETAIL_URL, each value is a
 * relative path with no leading slash, meant to be joined to BASE_URL. BASE_URL ends in a slash,
 * so plain concatenation gives exactly one separator. ARTICLE_DETAIL_URL is already absolute and
 * ends in "nid=", so a caller appends the article id; for example, id 42 gives
 * "...chapter.html?nid=42". Some constants share a path. NEWS_CATEGORY_URL and NEWS_URL are both
 * news/appFindNewsByNewsType, so editing one does not change the other.
 */
package com.torsatro.mobile.constant;

/**
 * ARTICLE_DETAIL_URL is built by concatenating BASE_URL with a literal, which makes it a
 * compile-time constant just like the others. Java inlines such constants into the classes that
 * use them, so after changing BASE_URL those classes must be recompiled to pick up the new host.
 */
public class URL {

    /**
     * 正式服务器
     */
    public static final String BASE_URL = "https://www.health-consult.example/";

    /**
     *  登录
     */
    public static final String LOGIN_URL = "user/appLogin";

    /**
     *  第三方登录
     */
    public static final String THIRD_LOGIN_URL = "user/thirdLogin";

    /**
     *  注册
     */
    public static final String REG_USER_URL = "user/appRegUser";

    /**
     *  绑定手机号
     */
    public static final String BIND_PHONE_URL = "user/bindPhone";

    /**
     *  用户基本信息
     */
    public static final String BASE_INFO_URL = "baseInfo/info";

    /**
     * 上传图片
     */
    public static final String UPLOAD_URL = "file/upload";

    /**
     * 发送短信
     */
    public static final String SEND_SMS_URL = "user/appSendSms";

    /**
     * 修改用户信息
     */
    public static final String UPDATE_USER_URL = "user/appUpdateUser";

    /**
     * 查找密码
     */
    public static final String FIND_PASSWORD_URL = "user/appFindPassWord";


    /**
     * 医生主页(有web)
     */
    public static final String DOCTOR_HOME_URL = "doctor/findHome";

    /**
     * 文章详情(web)
     */
    public static final String ARTICLE_DETAIL_URL = BASE_URL + "news/wz/chapter.html?nid=";

    /**
     * 查询全部医生
     */
    public static final String DOCTOR_ALL_URL = "doctor/findDoctorAll";

    /**
     *  专家约谈 查询帮助 -- 封装成弹框
     */
    public static final String DOCTOR_HELP_URL = "symptom/getUserPom";

    /**
     *   小蝶主页
     */
    public static final String NEW_HOME_URL = "doctor/findNewHome";

    /**
     * 常见病例数据
     */
    public static final String SEARCH_CASE_URL = "comconCase/serachAllCase";

    /**
     * 运动病例首页数据
     */
    public static final String SEARCH_URL = "comconCase/selectDoc";


    /**
     *   专家约谈 机构分享
     */
    public static final String DOCTOR_DETAIL_ARTICLE = "news/appFindNewsDocId";

    /**
     * 新闻首页栏目的接口
     */
    public static final String NEWS_HOME_URL = "news/appSecondByNewsType";

    /**
     * 新闻首页栏目的接口
     */
    public static final String NEWS_CATEGORY_URL = "news/appFindNewsByNewsType";

    /**
     * 新闻分类二级页面的接口
     */
    public static final String NEWS_SEARCH_URL = "news/appSecondByNewsSerach";

    /**
     * 新闻栏目实现接口
     */
    public static final String NEWS_URL = "news/appFindNewsByNewsType";

    /**
     *   视频
     */
    public static final String NEWS_VIDEO_URL = "news/appOneNews";

    /**
     * 单个分类详情
     */
    public static final String CLASS_DETAIL_URL = "news/appOneClass";

    /**
     * 新闻二级页面的接口(医生)
     */
    public static final String DOCTOR_DETAIL = "doctor/lookDoctor";

    /**
     * 找医生
     */
    public static final String SEARCH_WIKIT_URL = "symptom/searchWikit";

    /**
     * 疾病症状
     */
    public static final String SYMPTON_LIST_URL = "symptom/symptonList";

    /**
     * 查询问卷
     */
    public static final String WENJUAN_LIST_URL = "question/serachWenJuanList";

    /**
     * 查询问卷题目
     */
    public static final String WENJUAN_DETAIL_URL = "question/serachWenJuanAnswer";

    /**
     * 保存问卷答案
     */
    public static final String SAVE_ANSWER_URL = "question/saveAnswer";

    /**
     * 基因档案
     */
    public static final String LIANGBIAO_LIST_URL = "question/serachLiangbiaoList";

    /**
     * 症状二级页面
     */
    public static final String SYMPTON_DETAIL_URL = "symptom/symptonWt";

    /**
     * 沟通记录
     */
    public static final String CONSULTATION_DETAIL_URL = "symptom/symptonInterrogation";

    /**
     * 保存问卷记录
     */
    public static final String SAVE_SYMPTON_URL = "symptom/saveSymptonWt";

    /**
     * 保存沟通记录
     */
    public static final String SAVE_TALK_CASE_URL = "doctor/saveTalkCase";

    /**
     * 病例详情
     */
    public static final String CASE_DETAIL_URL = "comconCase/serachCase";

    /**
     * 图文咨询详情
     */
    public static final String TALK_CASE_URL = "doctor/getTalkCase";

    /**
     * 保存常见
     */
    public static final String ADD_COMMON_MEDICAL_URL = "comconCase/add";

    /**
     * 删除病例
     */
    public static final String DELETE_CASE_URL = "comconCase/delCase";

    /**
     * 保存运动
     */
    public static final String ADD_SPORTS_MEDICAL_URL = "sportCase/add";

    /**
     * 我的病例
     */
    public static final String DOCTOR_CASE_URL = "doctor/serachDocCase";

    /**
     * 针对我的问诊
     */
    public static final String CASE_STATUS_URL = "doctor/serachDocCaseByState";

    /**
     * 按健康档案查询病例
     */
    public static final String SEARCH_HEALTH_URL = "doctor/serachDocCaseByHealthId";

    /**
     * 支付下单
     */
    public static final String PAY_ORDER_URL = "pay/createOrder";

    /**
     *  加载 修改 初始化 健康档案记录
     */
    public static final String HEALTH_ID_URL = "symptom/serHealthById";

    /**
     *  加载 症状表列表(若加载下一页，带maxId参数)
     */
    public static final String HEALTH_LIST_URL = "symptom/serHealthList";

    /**
     *  添加 新健康档案
     */
    public static final String ADD_RECORD_URL = "symptom/saveHealth";

    /**
     *  删除 健康档案
     */
    public static final String DELETE_RECORD_URL = "symptom/delHealth";

    /**
     *  谁帮我查看
     */
    public static final String SAVE_USERREMARK_URL = "user/saveUserRemark";

    /**
     * 备注昵称
     */
    public static final String UPDATE_SPECIAL_URL = "user/appUpdateUserName";

    /**
     * 粉丝列表
     */
    public static final String DOCTOR_FANS_URL = "user/getUserToUser";

    /**
     * Holds the same path, doctor/getMyDoctorInfo, as DOCTOR_FRIEND_URL, so both constants name
     * one server endpoint and must be edited together to stay aligned.
     */
    public static final String MY_DOCTOR = "doctor/getMyDoctorInfo";

    /**
     * 病例分析结果查看
     */
    public static final String CASE_RESULT_URL = "doctor/getCaseResult";

    /**
     * 录入分析结果
     */
    public static final String RESULT_CASE_URL = "doctor/upResultCase";

    /**
     * 删除病例分析结果
     */
    public static final String DELETE_CASE_RESULT_URL = "doctor/delCaseById";

    /**
     *  修改背景头像
     */
    public static final String DOCTOR_BACKGROUND_URL = "doctor/updateDoctorDn";

    /**
     *  医生跟自己切换
     */
    public static final String DOCTOR_FRIEND_URL = "doctor/getMyDoctorInfo";

    /**
     *  删除好友
     */
    public static final String DELETE_FRIEND_URL = "doctor/delUserToUser";

    /**
     *  我的文章
     */
    public static final String MY_COLLECT_ARTICLE = "news/appFindNewsByUserId";

    /**
     *  收藏某篇文章
     */
    public static final String COLLECTION_ARTICLE = "comment/opertionCollection";

    /**
     *  所有文章评论
     */
    public static final String ARTICLE_COMMENT_URL = "comment/findCommentById";

    /**
     *  文章评论
     */
    public static final String SAVE_COMMENT_URL = "comment/appSaveComment";

    /**
     *  消息
     */
    public static final String FIND_MESSAGE_URL = "comment/findMessage";

    /**
     *  消息
     */
    public static final String UPDATE_MESSAGE_URL = "comment/updateMessage";

    /**
     *  ICON 列表 问答数 取消数
     */
    public static final String MESSAGE_URL = "comment/findMessageTop10";

    /**
     *  选择第三方医生接口
     */
    public static final String INVITE_DOCTOR_URL = "doctor/selectOtherDoctor";

    /**
     *  所有文章
     */
    public static final String DOCTOR_ALL_ARTICLE = "news/appFindNewsAllDocId";

    /**
     *  保存谈好病例的结论
     */
    public static final String EVALUATE_CASE_RESULT_URL = "doctor/saveTalkAssess";

    /**
     *  收藏医生
     */
    public static final String FOLLOW_DOCTOR = "doctor/followDoctor";

}
