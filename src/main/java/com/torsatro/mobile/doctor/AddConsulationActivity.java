/*
 * Shows a screen titled for entering a consultation result: it sets a layout and a back button
 * with that title, and loads no data.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;

/**
 * 类描述：填写会诊结果
 */

public class AddConsulationActivity extends BaseActivity{
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_person_message);
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewAfterOnCreate() {
        backWithTitle("填写会诊结果");
    }

    @Override
    public void initDataAfterOnCreate() {

    }
}
