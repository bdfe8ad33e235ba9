/*
 * Base fragment that inflates the layout given to setContentLayout, keeps that view across view
 * recreation, registers itself with the default EventBus, and then calls the subclass hooks
 * initViewAfterOnCreate followed by initDataAfterOnCreate. setContentLayout must run before
 * onCreateView, or the inflate gets a zero resource id. Network requests go through
 * noOkHttpRequest. It sends the shared params map and tags each request with the class's simple
 * name, so onDestroy can cancel them all at once. When offline it sends nothing and updates the
 * refresh layout and the MultiRecyclerAdapter's empty and footer views instead. Hiding and
 * showing, and pausing and resuming, all lead to onFragmentPause and onFragmentResume.
 */
package com.torsatro.mobile.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.torsatro.mobile.R;
import com.torsatro.mobile.common.Global;
import com.torsatro.mobile.common.JuZiToast;
import com.torsatro.mobile.common.other.GlideRoundTransform;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.custom.PreferManager;
import com.torsatro.mobile.dialogs.LoadingDialog;
import com.torsatro.mobile.enums.ErrorViewType;
import com.torsatro.mobile.enums.MoreViewType;
import com.torsatro.mobile.enums.UpdateType;
import com.torsatro.mobile.http.AsyncRequest;
import com.torsatro.mobile.http.TRequestRawCallBack;
import com.torsatro.mobile.utils.Utils;
import com.yanzhenjie.nohttp.RequestMethod;

import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public abstract class BaseFragment extends Fragment implements View.OnClickListener
{
    private JuZiToast toast;

    protected Global global;
    protected int screen_width, screen_height, status_bar_height;
    /**
     * The same map object is passed with every request this fragment sends, so whatever entries
     * are left from one call are sent again with the next.
     */
    protected HashMap<String, Object> params = new HashMap<>();
    protected int current_page = 1, records_of_page = 20;
    protected Intent intent;
    protected EventBus eventBus;
    protected View contentView;
    protected Context jzContext;
    private int layoutResId;
    public MySwipeRefreshLayout refreshLayout;
    protected RecyclerView recycleView;
    protected MultiRecyclerAdapter multiAdapter;
    protected boolean hasMore;
    private LoadingDialog requestDialog;
    protected String simpleName;
    protected TextView status_bar_padding;//沉浸式状态条填充

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        jzContext = getActivity();
        requestDialog = new LoadingDialog(jzContext);
        // Screen metrics come from preferences, with defaults of 1080x1920 and a 25 px status bar
        // when nothing is stored.
        screen_width = PreferManager.getInt("screen_width", 1080);
        screen_height = PreferManager.getInt("screen_height", 1920);
        status_bar_height = PreferManager.getInt("status_bar_height", 25);

        toast = JuZiToast.getInstance(jzContext);
        global = Global.getInstance(jzContext);
        // The view is inflated only the first time. Later onCreateView calls on the same instance
        // return the cached view with its state intact.
        if (contentView == null) {
            contentView = inflater.inflate(layoutResId, container, false);
        }
        // A reused view may still be attached to the old container. Returning it while it still
        // has a parent makes Android throw "child already has a parent", so it is detached first.
        ViewGroup viewGroup = (ViewGroup) contentView.getParent();
        if (viewGroup != null) {
            viewGroup.removeView(contentView);
        }
        simpleName = getClass().getSimpleName();
        eventBus = EventBus.getDefault();
        // onCreateView can run more than once for one instance, and registering the same
        // subscriber twice makes EventBus throw.
        if (!eventBus.isRegistered(this)) {
            eventBus.register(this);
        }
        // Views are set up before data is loaded, so the data hook can use the views the first
        // hook found.
        initViewAfterOnCreate();
        initDataAfterOnCreate();
        return contentView;
    }

    /**
     * 处理通用EventBus回调,如需其他动作应重写此方法
     */
    @Subscribe
    public void onEvent(UpdateType updateType) {
        // Only NETWORK_TO_ENABLE is handled here; every other UpdateType is ignored unless a
        // subclass overrides this method.
        if (updateType == UpdateType.NETWORK_TO_ENABLE) {
            netWorkAvailable();
        }
    }

    /**
     * Unchecked cast: the type of the variable it is assigned to decides T, and a mismatch throws
     * ClassCastException at that assignment. It searches contentView, so it only works once
     * onCreateView has run.
     */
    protected <T> T $(int id) {
        return (T) contentView.findViewById(id);
    }

    protected <T> T $(View rootView,int id) {
        return (T) rootView.findViewById(id);
    }

    protected View $V(View rootView, int resId) {
        return rootView.findViewById(resId);
    }

    protected ImageView $IV(View rootView, int resId) {
        return rootView.findViewById(resId);
    }

    protected TextView $TV(View rootView, int resId) {
        return rootView.findViewById(resId);
    }

    @Override
    public void onDestroy() {
        // The cancel uses the same sign that noOkHttpRequest passes to execute_With_Url.
        // Unregistering here, not in onDestroyView, means events still arrive while the view is
        // torn down.
        AsyncRequest.getInstance().getRequestQueue().cancelBySign(simpleName);
        eventBus.unregister(this);
        super.onDestroy();
    }

    public abstract void initViewAfterOnCreate();

    public abstract void initDataAfterOnCreate();

    /**
     * 为布局设置资源文件
     */
    public void setContentLayout(int layoutResID) {
        this.layoutResId = layoutResID;
    }

    /**
     * 吐司 展示
     *
     * @param str
     */
    protected void showToast(String str) {
        // Null or empty text is dropped without showing a toast.
        if (!TextUtils.isEmpty(str)) {
            toast.show(str);
        }
    }

    /**
     * 注册点击事件
     *
     * @param clickView
     */
    protected void registerOnClickListener(BaseFragment listener, View... clickView) {
        for (View v : clickView) {
            v.setOnClickListener(listener);
        }
    }

    /**
     * 加载图片
     *
     * @param iv
     * @param url
     */
    protected void loadImage(ImageView iv, String url) {
        // getActivity() is null once the fragment is detached, and loading is skipped in that
        // case.
        if (getActivity() != null) {
            Glide.with(jzContext).load(url)
                    .dontAnimate()
                    .placeholder(R.drawable.img_default)
                    .into(iv);
        }
    }

    /**
     * 加载图片
     *
     * @param iv
     * @param url
     * @param defRes
     */
    protected void loadImage(ImageView iv, String url, int defRes) {
        if (getActivity() != null) {
            Glide.with(jzContext).load(url)
                    .dontAnimate()
                    .placeholder(defRes)
                    .error(defRes)
                    .into(iv);
        }
    }

    /**
     * 加载圆角图片
     *
     * @param iv
     * @param url
     * @param defRes
     */
    protected void loadImage(ImageView iv, String url, int defRes, int radiusDp) {
        if (getActivity() != null) {
            // defRes is shown both while loading and on failure, and the image corners are rounded
            // by radiusDp.
            Glide.with(jzContext).load(url)
                    .dontAnimate()
                    .placeholder(defRes)
                    .error(defRes)
                    .dontAnimate()
                    .transform(new GlideRoundTransform(getActivity(), radiusDp))
                    .into(iv);
        }
    }

    /**
     * 吐司 展示
     *
     * @param strID R.string....
     */
    protected void showToast(int strID) {
        showToast(getString(strID));
    }

    /**
     * @param action_url 接口url
     * @param dialogMsg  浮层提示语
     * @param listener   监听回调
     */
    protected void requestData(String action_url, String dialogMsg, TRequestRawCallBack listener, RequestMethod requestMethod) {
        noOkHttpRequest(action_url, dialogMsg, listener, requestMethod);
    }

    /**
     * @param action_url 接口url
     * @param dialogMsg  浮层提示语
     * @param listener   监听回调
     */
    protected void requestData(String action_url, String dialogMsg, TRequestRawCallBack listener) {
        noOkHttpRequest(action_url, dialogMsg, listener, RequestMethod.POST);
    }

    /**
     * 非OKHttp请求方式
     *
     * @param action_url 接口url
     * @param dialogMsg  浮层提示语
     * @param listener   监听回调
     */
    protected void noOkHttpRequest(String action_url, String dialogMsg, TRequestRawCallBack listener, RequestMethod requestMethod) {
        // The fragment's refreshLayout and multiAdapter are attached to the callback only when
        // isRefreshing is non-null. Otherwise the offline branch skips the list updates that
        // depend on ptrLayout and ptrAdapter.
        if (listener.isRefreshing != null){
            listener.ptrLayout = refreshLayout;
            listener.ptrAdapter = multiAdapter;
        }
        // Offline: no request is sent; the user sees a toast and the list widgets are reset.
        if (!Utils.netWorkAvailable(jzContext)) {
            showToast(R.string.net_work_disable);
            // The network error page replaces the list only when the adapter has no rows. Rows
            // that are already showing stay visible.
            if (listener.ptrAdapter != null && listener.ptrAdapter.noData()){
                listener.ptrAdapter.setEmptyView(ErrorViewType.NET_EXCEPTION);
            }
            if (listener.ptrLayout != null){
                listener.ptrLayout.showRefresh(false);
                // isRefreshing false means a load-more request, so the footer switches to RELOAD,
                // which lets the user retry through the load-more listener.
                if (listener.ptrAdapter != null && !listener.isRefreshing){
                    multiAdapter.setMoreView(MoreViewType.RELOAD);
                }
            }
            // The spinner is stopped even when the callback was not linked to the layout.
            if (refreshLayout != null) {
                refreshLayout.setRefreshing(false);
            }
        } else {
            //显示请求对话
            if (dialogMsg != null) {
                // With a null dialogMsg the request is sent without any loading dialog.
                listener.callbackDialog = requestDialog;
                listener.callbackDialog.showDialog(dialogMsg);
            }
            // simpleName is the sign that onDestroy later uses to cancel this fragment's pending
            // requests.
            AsyncRequest.getInstance().execute_With_Url(simpleName, params, action_url, requestMethod, listener);
        }
    }

    /**
     * 网络可用
     */
    public void netWorkAvailable() {

    }

    //点击事件,如有需要在子类中重写
    @Override
    public void onClick(View v) {

    }

    /**
     * 登录状态的转变,如有需要在 子类中重写
     * @param isLogin
     */
    public void loginStatusChange(boolean isLogin) {

    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onPause also calls onFragmentPause, so a fragment that is hidden and then paused gets
        // onFragmentPause twice. Subclasses should tolerate repeated calls.
        if (hidden) {
            onFragmentPause();
        } else {
            onFragmentResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        onFragmentPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        onFragmentResume();
    }

    protected void onFragmentResume() {

    }

    protected void onFragmentPause() {

    }

}
