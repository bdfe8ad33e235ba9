// Stand-in for NoHttp's database cookie store: only the on/off switch; cookies are not kept.
package com.yanzhenjie.nohttp.cookie;

import android.content.Context;

public class DBCookieStore {
    private boolean enable = true;

    public DBCookieStore(Context context) {
    }

    public DBCookieStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
