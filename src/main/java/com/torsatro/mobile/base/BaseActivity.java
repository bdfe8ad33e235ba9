/*
 * Base for all activities, giving them a shared setup in onCreate and one path for network
 * requests. onCreate reads cached screen metrics, creates the loading dialog and toast, registers
 * with EventBus, sets the status bar colour, and only then calls the subclass hooks
 * initViewAfterOnCreate and initDataAfterOnCreate. Requests go through noOkHttpRequest, which adds
 * common params, tags the request with the class name, and wires the callback to the page's
 * refresh layout and list adapter. onDestroy cancels that tag and unregisters. The class also
 * offers helpers for the title bar, toasts and click registration.
 */
package com.torsatro.mobile.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.torsatro.mobile.R;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.common.JuZiToast;
import com.torsatro.mobile.component.statusbar.StatusBarCompat;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.dialogs.LoadingDialog;
import com.torsatro.mobile.enums.ErrorViewType;
import com.torsatro.mobile.enums.MoreViewType;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.utils.AnimUtils;
import com.torsatro.mobile.utils.AppUtils;
import com.torsatro.mobile.utils.StatusBarFlyMeUtils;
import com.torsatro.mobile.utils.StatusBarUtil;
import com.torsatro.mobile.utils.Utils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 所有Activity 父类
 * 点击效果 跳转  Click 类
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The fragment shown last, so a subclass can hide it when it switches to another.
     */
    protected BaseFragment lastFragment;     //上一次选择的 fragment
    /**
     * Read from PreferManager in onCreate, so the value is whatever was cached there, or the
     * default when nothing was saved.
     */
    protected int screen_width;                     //屏幕宽度
    protected int screen_height;                    //屏幕高度
    protected int status_bar_height;                //状态栏高度

    protected Intent intent;
    protected Context jzContext;
    protected String simpleName;
    protected EventBus eventBus;
    /**
     * Shared by every request from this activity; "from" and "version" are added on each call, and
     * other keys stay until clearParams runs.
     */
    protected LinkedHashMap<String, Object> params;
    private LoadingDialog requestDialog;
    protected MySwipeRefreshLayout refreshLayout;
    /**
     * Subclasses can set this when paging to record whether more pages exist.
     */
    protected boolean hasMore;
    protected RecyclerView recycleView;
    protected MultiRecyclerAdapter multiAdapter;

    /**
     * Paging starts at page 1, with 20 records per page.
     */
    protected int current_page = 1;
    protected int records_of_page = 20;

    private JuZiToast toast;
    protected Global global;

    public BaseActivity() {
        params = new LinkedHashMap<>();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // jzContext must be set before LoadingDialog and JuZiToast are built below, because both
        // are created from it.
        jzContext = this;
        requestDialog = new LoadingDialog(jzContext);
        // Defaults apply when nothing is cached: 1080 × 1920 px with a 25 px status bar.
        screen_width = PreferManager.getInt("screen_width", 1080);
        screen_height = PreferManager.getInt("screen_height", 1920);
        status_bar_height = PreferManager.getInt("status_bar_height", 25);
        toast = JuZiToast.getInstance(jzContext);
        global = Global.getInstance(this);
        // Never null afterwards, so subclasses can read extras without a null check.
        intent = getIntent() == null ? new Intent() : getIntent();
        eventBus = EventBus.getDefault();
        // Registration is undone in onDestroy; events of type UpdateType then reach onEvent.
        eventBus.register(this);
        // The simple class name tags every request so onDestroy can cancel exactly this page's
        // requests.
        simpleName = getClass().getSimpleName();
        initStatusBarColor();
        // The subclass hooks run last, so the status bar, dialog, toast and params are all ready
        // when they run.
        initViewAfterOnCreate();        //初始化view
        initDataAfterOnCreate();        //初始化数据
    }

    @Override
    protected void onDestroy() {
        // Cancelling by tag keeps late responses from calling back into a destroyed activity.
        AsyncRequest.getInstance().getRequestQueue().cancelBySign(simpleName);
        eventBus.unregister(this);
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                // Only the title bar's back icon is handled here; subclasses override onClick for
                // other views and can call super for the back icon.
                AnimUtils.toRightAnim(jzContext);
                break;
        }
    }

    /**
     * 接收事件：网络恢复可用时回调
     */
    @Subscribe
    public void onEvent(UpdateType type) {
        // Of the UpdateType values, only NETWORK_TO_ENABLE is acted on here, by calling the
        // netWorkAvailable hook.
        switch (type) {
            case NETWORK_TO_ENABLE:
                netWorkAvailable();
                break;
        }
    }

    /**
     * The cast is unchecked, so a wrong target type fails with ClassCastException at the
     * assignment, not here.
     */
    @SuppressWarnings("unchecked")
    protected <T> T $(int id) {
        return (T) findViewById(id);
    }

    @SuppressWarnings("unchecked")
    protected <T> T $(View parentView, int id) {
        return (T) parentView.findViewById(id);
    }

    /**
     * 设置状态栏的颜色
     */
    private void initStatusBarColor() {
        if (AppUtils.isMeizuFlymeOS()) {
            setStatusBarColor(ContextCompat.getColor(this, R.color.white));
            StatusBarFlyMeUtils.setStatusBarDarkIcon(this, true);
        } else {
            setStatusBarColor(ContextCompat.getColor(this, R.color.status_bar_bg));
        }
    }

    /**
     * 设置状态栏颜色
     *
     * @param color
     */
    public void setStatusBarColor(int color) {
        StatusBarUtil.setColor(this, color);
    }

    /**
     * 沉浸式状态栏
     */
    public void setTranslucentStatusBar(Activity activity) {
        StatusBarCompat.translucentStatusBar(activity);
    }

    protected void requestData(String action_url, String loadingText, TRequestRawCallBack requestCallBack, RequestMethod method) {
        noOkHttpRequest(action_url, loadingText, requestCallBack, method);
    }

    /**
     * post 异步 网络请求
     *
     * @param action_url      URL地址
     * @param loadingText     进度条说明 null 表示不显示进度条
     * @param requestCallBack CallBAck
     */
    protected void requestData(String action_url, String loadingText, TRequestRawCallBack requestCallBack) {
        // This overload always uses POST.
        noOkHttpRequest(action_url, loadingText, requestCallBack, RequestMethod.POST);
    }

    /**
     * 发起网络请求，无网络时提示并重置刷新状态
     */
    private void noOkHttpRequest(String action_url, String loadingText, TRequestRawCallBack requestCallBack, RequestMethod method) {
        // A callback that already carries an adapter switches it to the loading footer before the
        // network check.
        if (requestCallBack.ptrAdapter != null) {
            requestCallBack.ptrAdapter.setMoreView(MoreViewType.LOADING);
        }
        // A non-null isRefreshing means the request belongs to the page's pull-to-refresh list, so
        // the callback gets this activity's refreshLayout and multiAdapter.
        if (requestCallBack.isRefreshing != null) {
            requestCallBack.ptrLayout = refreshLayout;
            requestCallBack.ptrAdapter = multiAdapter;
        }
        // Offline path: show a toast and reset the list UI instead of sending the request.
        if (!Utils.netWorkAvailable(jzContext)) {
            showToast(R.string.net_work_disable);
            // The network-error empty view replaces the list only when it has no data, so rows
            // already shown stay visible.
            if (requestCallBack.ptrAdapter != null && requestCallBack.ptrAdapter.noData()) {
                requestCallBack.ptrAdapter.setEmptyView(ErrorViewType.NET_EXCEPTION);
            }
            if (requestCallBack.ptrLayout != null) {
                requestCallBack.ptrLayout.showRefresh(false);
                // When not refreshing, the failed request was a load-more, so the footer changes
                // to RELOAD to let the user retry.
                if (requestCallBack.ptrAdapter != null && !requestCallBack.isRefreshing) {
                    multiAdapter.setMoreView(MoreViewType.RELOAD);
                }
            }
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            // A null loadingText sends the request with no dialog; the dialog is handed to the
            // callback through callbackDialog.
            if (loadingText != null) {
                requestCallBack.callbackDialog = requestDialog;
                requestCallBack.callbackDialog.showDialog(loadingText);
            }
            // These keys are written into the shared params map on every request, so they are sent
            // along with whatever the subclass put in.
            params.put("from", "2");
            params.put("version", Utils.getVersionName(jzContext));
            AsyncRequest.getInstance().execute_With_Url(simpleName, params, action_url, method, requestCallBack);
        }
    }

    protected void registerOnClickListener(BaseActivity mActivity, View... views) {
        for (View view : views) {
            view.setOnClickListener(mActivity);
        }
    }

    /**
     * 吐丝消息提示框
     *
     * @param str 提示语
     */
    protected void showToast(String str) {
        // Empty or null messages are dropped, so callers can pass optional text directly.
        if (!TextUtils.isEmpty(str)) {
            toast.show(str);
        }
    }

    /**
     * 吐丝消息提示框
     *
     * @param strId 提示语资源文件id
     */
    protected void showToast(int strId) {
        showToast(getString(strId));
    }

    /**
     * 设置页面标题
     */
    protected void setTitleStrId(int resId) {
        // A resId of 0 or a layout without tv_title leaves the current title unchanged.
        TextView tv = findViewById(R.id.tv_title);
        // 若传参为空 则采用原有标题
        if (resId != 0 && tv != null)
            tv.setText(getString(resId));
    }

    /**
     * 设置页面标题
     */
    protected View setTitleStr(String text) {
        TextView tv = findViewById(R.id.tv_title);
        // 若传参为空 则采用原有标题
        if (text != null && tv != null)
            tv.setText(text);
        // Returned even when null, so callers must allow for layouts without tv_title.
        return tv;
    }

    /**
     * 设置标题 并 返回
     */
    protected void backWithTitle(String text) {
        TextView tv = findViewById(R.id.tv_title);
        // 若传参为空 则采用原有标题
        if (text != null && tv != null)
            tv.setText(text);
        // The back icon is made visible and its clicks go to onClick, which closes the page.
        getLeftIV().setOnClickListener(this);
    }

    protected ImageView getLeftIV() {
        ImageView iv = findViewById(R.id.iv_left);
        if (iv != null)
            iv.setVisibility(View.VISIBLE);
        return iv;
    }

    public void clearParams() {
        if (params != null && params.size() > 0)
            params.clear();
    }

    /**
     * 显示右边的text
     */
    protected TextView getRightTV(int resId) {
        return getRightTV(getString(resId));
    }

    /**
     * 显示右边的text
     */
    protected TextView getRightTV(String text) {
        TextView tv = findViewById(R.id.tv_right);
        if (!TextUtils.isEmpty(text) && tv != null) {
            tv.setVisibility(View.VISIBLE);
            tv.setText(text);
        }
        return tv;
    }

    /**
     * 获取尺寸
     *
     * @param resId Res id.
     * @return the size
     */
    protected int getSize(int resId) {
        return getResources().getDimensionPixelSize(resId);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Runs only for touches no view consumed, so tapping empty space hides the soft keyboard.
        InputMethodManager imeManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imeManager.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        return super.onTouchEvent(event);
    }

    /**
     * 网络连接
     */
    public void netWorkAvailable() {
    }

    /**
     * 登录状态是否改变，变为登录 ：true  登出 ： false
     */
    public void loginStatusChange(boolean isLogin) {

    }

    /**
     * Called at the end of onCreate, before initDataAfterOnCreate.
     */
    public abstract void initViewAfterOnCreate();

    public abstract void initDataAfterOnCreate();

}
