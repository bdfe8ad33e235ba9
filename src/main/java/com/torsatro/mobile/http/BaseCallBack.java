/*
 * Callback contract for AsyncRequest: the optional dialog, adapter and refresh layout fields let
 * request code reset the UI before callbackBase delivers the result.
 */
package com.torsatro.mobile.http;

import com.torsatro.mobile.base.MultiRecyclerAdapter;
import com.torsatro.mobile.custom.MySwipeRefreshLayout;
import com.torsatro.mobile.dialogs.LoadingDialog;

import org.json.JSONObject;

public abstract class BaseCallBack {
    public LoadingDialog callbackDialog;
    public MultiRecyclerAdapter ptrAdapter;
    public MySwipeRefreshLayout ptrLayout;
    public Boolean isRefreshing;//加载更多时，是刷新还是加载更多操作
    public abstract void callbackBase(JSONObject jObject, String errMsg, int errCode, boolean isSusess);
}
