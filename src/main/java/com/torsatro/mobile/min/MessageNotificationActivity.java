/*
 * Shows the message-notification screen with a back button and title, and loads no data.
 */
package com.torsatro.mobile.min;

import android.os.Bundle;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;

/**
 * Description：消息通知
 */
public class MessageNotificationActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_message_notification);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        backWithTitle("消息通知");
    }

    /**
     * Left empty: this screen makes no requests.
     */
    @Override
    public void initDataAfterOnCreate() {

    }
}
