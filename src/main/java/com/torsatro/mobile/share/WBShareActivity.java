package com.torsatro.mobile.share;

import com.umeng.socialize.media.WBShareCallBackActivity;

/**
 * 微博分享结果返回
 */
public class WBShareActivity extends WBShareCallBackActivity {
    //这个Activity目的,只是为了微博回调接收,做接口指定用的
}
