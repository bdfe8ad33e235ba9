/*
 * Sets up app-wide services when the process starts and keeps a saved session current. onCreate
 * stores the singleton, runs initConfig, registers a connectivity receiver, configures the share
 * and feedback SDKs, then fires two background requests. The base-info reply is stored in Global.
 * The login reply refreshes Global's user fields and posts REGIST_JPUSH on the event bus, which
 * this same object receives in onEvent to bind the push alias to the user id. The receiver posts
 * NETWORK_TO_ENABLE onto the same bus, and the memory callbacks trim Glide's caches.
 */
package com.torsatro.mobile;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.support.multidex.MultiDexApplication;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;
import com.bumptech.glide.Glide;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.common.log.Log;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.NoHttpUtils;
import com.torsatro.mobile.http.TRequestCallBack;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.jpush.JPushUtils;
import com.torsatro.mobile.main.model.BaseInfo;
import com.torsatro.mobile.main.model.UserModel;
import com.torsatro.mobile.music.service.PlayService;
import com.torsatro.mobile.utils.CrashHandler;
import com.torsatro.mobile.utils.GsonUtil;
import com.torsatro.mobile.utils.SDCardUtils;
import com.torsatro.mobile.utils.Utils;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.UMShareAPI;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * application
 **/
public class SjhzApplication extends MultiDexApplication {
    /**
     * Default EventBus, assigned in initConfig and null until then; the connectivity receiver and
     * the login callback both post through it.
     */
    private EventBus eventBus;
    /**
     * Set at the start of onCreate and not reassigned anywhere in this class, so getInstance
     * returns null only before that point.
     */
    private static SjhzApplication instance;

    public static SjhzApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Stored first because the request callbacks below read Global through instance.
        instance = this;

        //init setting
        initConfig();
        // Uses the field receiver, which onTerminate unregisters again; it posts to eventBus, so
        // it has to come after initConfig.
        registerReceiver(netWorkReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));

        //获取分享需要的参数
        UMShareAPI.get(this);
        initPlatformConfig();

        // Both requests are asynchronous, and nothing here orders their two replies relative to
        // each other.
        requestBasInfo();
        requestUserData();

    }


    private void initConfig() {
        //事件总线
        eventBus = EventBus.getDefault();
        // Registered before any request is sent, so onEvent is already subscribed when the login
        // callback posts REGIST_JPUSH.
        eventBus.register(this);

        //偏好管理
        PreferManager.init(this);

        //获取屏幕高度
        Utils.initScreenSize(this);

        //初始化SDCard
        SDCardUtils.initPath(this);

        //初始化网络请求
        initNoHttp();

        //日志打印
        initLog();

        //JPush
        initJPushConfig();

        //崩溃处理
        initCrashHandler();

        //初始化服务
        initMusicService();
    }

    /**
     * Starts PlayService on every process start; nothing in this class stops it.
     */
    private void initMusicService(){
        Intent intent = new Intent(this,PlayService.class);
        startService(intent);
    }

    private void initPlatformConfig() {

        //初始化意见反馈
        FeedbackAPI.init(this, "YOUR_FEEDBACK_APP_KEY", "YOUR_FEEDBACK_APP_SECRET");
        // 微信 appid appsecret
        PlatformConfig.setWeixin("YOUR_WEIXIN_APP_ID", "YOUR_WEIXIN_APP_SECRET");

        // 新浪微博 appkey appsecret
        PlatformConfig.setSinaWeibo("YOUR_SINA_APP_KEY", "YOUR_SINA_APP_SECRET","https://sns.whalecloud.com/sina2/callback");

        PlatformConfig.setQQZone("YOUR_QQ_APP_ID", "YOUR_QQ_APP_KEY");
    }

    /**
     * JPush
     */
    private void initJPushConfig() {

        //JPush初始化
        JPushInterface.setDebugMode(false);
        JPushInterface.init(this);

        //自定义通知
        JPushUtils.setPushNotificationBuilder(this);
    }

    /**
     * 初始化NoHttp
     */
    private void initNoHttp() {
        //网络请求
        NoHttpUtils.initNoHttp(this);
    }

    /**
     * 初始化日志打印
     */
    private void initLog() {
        // The push-result and crash lines later in this class go through this same Log class.
        Log.isPrint = false;
    }

    /**
     * 基础信息
     */
    private void requestBasInfo() {
        // The base-info request is sent with no parameters.
        LinkedHashMap<String, Object> linkedHashmap = new LinkedHashMap<>();
        AsyncRequest.getInstance().execute_With_Url(getClass().getSimpleName(), linkedHashmap, "baseInfo/info", RequestMethod.POST, new TRequestRawCallBack() {
            @Override
            public void callback(JSONObject jData, String msg, int code, boolean isSuccess) {
                // Stores the parsed info whenever the reply has a data object, without checking
                // isSuccess.
                if (jData != null) {
                    BaseInfo baseInfo = BaseInfo.parse(jData);
                    Global.getInstance(instance).setBaseInfo(baseInfo);
                }
            }
        });
    }

    /**
     * 用户信息
     */
    private void requestUserData() {
        // Logs in again with the stored phone and password only when Global already reports a
        // login; otherwise nothing is sent.
        final Global global = Global.getInstance(this);
        if (global != null && global.isLogin()) {
            LinkedHashMap<String, Object> linkedHashmap = new LinkedHashMap<>();

            //动态数据
            HashMap<String, Object> jsonValue = new HashMap<>();
            jsonValue.put("userName", global.phone());
            jsonValue.put("passWord", global.password());
            linkedHashmap.clear();
            // The credentials travel as one JSON string under the single key jsonValue, built from
            // the userName and passWord entries.
            linkedHashmap.put("jsonValue", GsonUtil.toJson(jsonValue));
            AsyncRequest.getInstance().execute_With_Url(getClass().getSimpleName(), linkedHashmap, "user/appLogin", RequestMethod.POST, new TRequestCallBack() {
                @Override
                public void callback(JSONObject jData, JSONArray jArray, String msg, int code, boolean isSuccess) {
                    // Needs both isSuccess and a data object; any other reply leaves every stored
                    // Global field unchanged.
                    if (isSuccess && jData != null) {
                        global.setUserModel(UserModel.parse(jData));

                        Global.getInstance(instance).setUserId(jData.optString("userId"));
                        Global.getInstance(instance).setPhone(jData.optString("phone"));
                        // The password is carried over from the stored value, since the reply is
                        // not read for it.
                        Global.getInstance(instance).setPassword(global.password());
                        Global.getInstance(instance).setToken(jData.optString("token"));
                        Global.getInstance(instance).setUserName(jData.optString("userName"));
                        Global.getInstance(instance).setImageUrl(jData.optString("imageUrl"));

                        // The reply's docName key is stored as the doctor name.
                        Global.getInstance(instance).setDoctorName(jData.optString("docName"));

                        // Every field, userId included, is written before REGIST_JPUSH is posted,
                        // because onEvent reads userId from Global as soon as the event is
                        // delivered on this thread.
                        Global.getInstance(instance).setLogin(true);

                        //注册JPush
                        eventBus.post(UpdateType.REGIST_JPUSH);

                    }
                }
            });
        }
    }


    /**
     * 订阅事件
     *
     * @param type
     */
    @Subscribe
    public void onEvent(UpdateType type) {
        // Only REGIST_JPUSH is handled; every other UpdateType, NETWORK_TO_ENABLE included, falls
        // through to default and is ignored here.
        switch (type) {

            case REGIST_JPUSH:

                //恢复推送并设置别名
                if (JPushInterface.isPushStopped(this)) {
                    // Push is resumed if it had been stopped, and the alias is then bound to the
                    // current user id.
                    JPushInterface.resumePush(this);
                }
                JPushInterface.setAlias(this, Global.getInstance(instance).userId(), new TagAliasCallback() {

                    @Override
                    public void gotResult(int code, String alias, Set<String> tags) {
                        // A result code of 0 means the alias was set; any other code is only
                        // logged.
                        if (code == 0) {
                            Log.i("URL", "-激光推送登录成功-");
                        } else {
                            Log.i("URL", "-激光推送登录失败-");
                        }

                    }
                });
                break;

            default:
                break;
        }
    }

    @Override
    public void onTerminate() {
        super.onTerminate();
        // Undoes the three registrations made during start-up: event bus, connectivity receiver
        // and crash handler.
        eventBus.unregister(this);
        unregisterReceiver(netWorkReceiver);
        CrashHandler.uninstall();
    }

    @Override
    public void onTrimMemory(int level) {
        if (instance != null) {
            // At UI_HIDDEN Glide's memory cache is cleared entirely, and every level, this one
            // included, is then passed on to Glide.trimMemory.
            if (level == TRIM_MEMORY_UI_HIDDEN) {
                Glide.get(instance).clearMemory();
            }
            Glide.get(instance).trimMemory(level);
            super.onTrimMemory(level);
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (instance != null) {
            // The same full memory clear as in the UI_HIDDEN case.
            Glide.get(instance).clearMemory();
        }
    }

    private void initCrashHandler() {
        // Each exception handed to the handler is logged from the main thread, posted through a
        // Handler on the main Looper.
        CrashHandler.install(new CrashHandler.ExceptionHandler() {
            @Override
            public void handlerException(final Thread thread, final Throwable throwable) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        // Failures while logging are caught so the posted task itself does not
                        // throw.
                        try {
                            Log.e("AndroidRuntime", "---->CrashException:" + thread + "<---", throwable);
                        } catch (Throwable e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        });
    }


    /**
     * The field initialiser runs before onCreate, so the receiver already exists when
     * registerReceiver is called.
     */
    private BroadcastReceiver netWorkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();

            // Posts NETWORK_TO_ENABLE only when a connection is available; losing the connection
            // posts nothing.
            if (action.equals("android.net.conn.CONNECTIVITY_CHANGE")) {
                if (Utils.netWorkAvailable(context)) {
                    eventBus.post(UpdateType.NETWORK_TO_ENABLE);
                }
            }
        }
    };
}
