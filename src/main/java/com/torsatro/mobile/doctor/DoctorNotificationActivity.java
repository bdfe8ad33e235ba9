/*
 * Notification screen that only inflates its layout and sets its title through backWithTitle;
 * initDataAfterOnCreate is empty, so nothing is loaded.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;

public class DoctorNotificationActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_doctor_notification);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        backWithTitle("消息通知");
    }

    @Override
    public void initDataAfterOnCreate() {

    }
}
