/*
 * Shows the act_present_manage layout and sets the title through backWithTitle;
 * initDataAfterOnCreate loads nothing.
 */
package com.torsatro.mobile.doctor;

import android.os.Bundle;

import com.torsatro.mobile.R;
import com.torsatro.mobile.base.BaseActivity;


public class PresentManageActivity extends BaseActivity{

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.act_present_manage);
        super.onCreate(savedInstanceState);
    }
    @Override
    public void initViewAfterOnCreate() {
        backWithTitle("提现管理");
    }
    @Override
    public void initDataAfterOnCreate() {

    }
}
