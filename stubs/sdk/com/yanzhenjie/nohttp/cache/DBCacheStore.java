// Stand-in for NoHttp's database response cache: only the on/off switch; responses are never cached.
package com.yanzhenjie.nohttp.cache;

import android.content.Context;

public class DBCacheStore {
    private boolean enable = true;

    public DBCacheStore(Context context) {
    }

    public DBCacheStore setEnable(boolean enable) {
        this.enable = enable;
        return this;
    }
}
