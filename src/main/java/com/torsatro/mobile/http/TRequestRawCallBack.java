/*
 * Adds list-state handling on top of BaseCallBack, then passes the result to callback unchanged.
 * It stops the refresh indicator and, on failure with an adapter attached, shows a load-fail empty
 * view when refreshing or a retry footer when loading more.
 */
package com.torsatro.mobile.http;

import com.torsatro.mobile.enums.ErrorViewType;
import com.torsatro.mobile.enums.MoreViewType;

import org.json.JSONObject;

public abstract class TRequestRawCallBack extends BaseCallBack {
    @Override
    public void callbackBase(JSONObject jObject, String errMsg, int errCode, boolean isSusess) {
        if (ptrLayout != null) {
            ptrLayout.showRefresh(false);
        }
        if (ptrAdapter != null && !isSusess) {
            // isRefreshing must be non-null whenever ptrAdapter is set, because the Boolean is
            // unboxed here.
            if (isRefreshing) {
                ptrAdapter.setEmptyView(ErrorViewType.LOAD_FAIL);
            } else {
                ptrAdapter.setMoreView(MoreViewType.RELOAD);
            }
        }
        callback(jObject, errMsg, errCode, isSusess);
    }

    public abstract void callback(JSONObject jObject, String errMsg, int errCode, boolean isSusess);
}
